package com.tordera.certificateAuthority.endUser.libraries.signJava;

// Криптографический заголовок данных
public class EndUserCryptoHeader {
	private String caType;
	private int headerType;
	private int headerSize;
	private byte[] cryptoData;

	// Конструктор с параметрами, который задает значения всем полям
	public EndUserCryptoHeader(String caType, int headerType, int headerSize, byte[] cryptoData) {
		this.caType = caType;
		this.headerType = headerType;
		this.headerSize = headerSize;
		// The array is kept by reference, so changes the caller makes later are seen through
		// GetCryptoData.
		this.cryptoData = cryptoData;
	}

	// Методы получения значения данного поля
	public String GetCAType()						{ return caType; }
	public int GetHeaderType()						{ return headerType; }
	public int GetHeaderSize()						{ return headerSize; }
	public byte[] GetCryptoData()					{ return cryptoData; }

}
