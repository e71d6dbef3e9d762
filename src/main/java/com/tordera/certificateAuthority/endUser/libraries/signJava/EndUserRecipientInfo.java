/*
 * Immutable-by-getter record of recipient info type, issuer, serial and public key ID.
 */
package com.tordera.certificateAuthority.endUser.libraries.signJava;

public class EndUserRecipientInfo
{
	/**
	 * Package-private, so other classes in this package can read or change these fields directly.
	 */
	int infoType;
	String issuer;
	String serial;
	String publicKeyID;

	public EndUserRecipientInfo(int infoType, String issuer, String serial, String publicKeyID)
	{
		this.infoType = infoType;
		this.issuer = issuer;
		this.serial = serial;
		this.publicKeyID = publicKeyID;
	}

	public int GetInfoType()
	{
		return infoType;
	}

	public String GetIssuer()
	{
		return issuer;
	}

	public String GetSerial()
	{
		return serial;
	}

	public String GetPublicKeyID()
	{
		return publicKeyID;
	}
}
