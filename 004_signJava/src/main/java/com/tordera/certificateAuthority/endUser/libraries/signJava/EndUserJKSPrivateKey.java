package com.tordera.certificateAuthority.endUser.libraries.signJava;

// Ключи и сертификаты хранилища JKS
public class EndUserJKSPrivateKey {
	private byte[] privateKey;
	private byte[][] certificates;

	// Конструктор с параметрами, который задает значения всем полям
	public EndUserJKSPrivateKey(byte[] privateKey, byte[][] certificates) {
		this.privateKey = privateKey;
		this.certificates = certificates;
	}

	// Методы получения значения данного поля
	public byte[] GetPrivateKey()						{ return privateKey; }
	/**
	 * Throws NullPointerException if the object was built with a null certificates array.
	 */
	public int GetCertificatesCount()					{ return certificates.length; }
	public byte[] GetCertificate(int index)		{
		// An index out of range gives null instead of an exception.
		if (index >= 0 && index < certificates.length)
			return certificates[index];
		return null;
	}

}
