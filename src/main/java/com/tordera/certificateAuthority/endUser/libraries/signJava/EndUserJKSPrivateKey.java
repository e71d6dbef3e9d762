/*
 * Pairs one private key's bytes with an array of certificate byte arrays and gives count and index
 * access to the certificates.
 */
package com.tordera.certificateAuthority.endUser.libraries.signJava;

public class EndUserJKSPrivateKey 
{
	private byte[] privateKey;
	private byte[][] certificates;
	
	public EndUserJKSPrivateKey(byte[] privateKey, byte[][] certificates)
	{
		this.privateKey = privateKey;
		this.certificates = certificates;
	}
	
	public byte[] GetPrivateKey()
	{
		return this.privateKey;
	}
	
	public int GetCertificatesCount()
	{
		// Reads length directly, so a null certificates array throws NullPointerException here.
		return this.certificates.length;
	}
	
	public byte[] GetCertificate(int iIndex)
	{
		// Both bounds are checked, so -1 or any index at or past the count returns null.
		if((iIndex >= 0) && (iIndex < this.certificates.length))
			return this.certificates[iIndex];
		
		return null;
	}
}
