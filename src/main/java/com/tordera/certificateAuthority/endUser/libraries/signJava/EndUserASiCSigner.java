/*
 * Carries three values set once by the constructor: a signature reference, a byte-array hash of
 * attributes and ASiC data; the getters return the same references, so the hash array is shared
 * with callers, not copied.
 */
package com.tordera.certificateAuthority.endUser.libraries.signJava;

public class EndUserASiCSigner
{

	private String signatureReference;
	private byte[] attrsHash;
    private String asicData;

	public EndUserASiCSigner(String signatureReference, byte[] attrsHash, String asicData)
	{
		this.signatureReference = signatureReference;
		this.attrsHash = attrsHash;
		this.asicData = asicData;
	}

	public String GetSignatureReference()
	{
		return this.signatureReference;
	}
	public byte[] GetAttrsHash()
	{
		return this.attrsHash;
	}
	public String GetASiCData()
	{
		return this.asicData;
	}

}
