/*
 * Mutable holder for the issuer CN, address and port used for OCSP access. All three are plain
 * strings that are stored as given without any validation, so port may hold any text or null.
 */
package com.tordera.certificateAuthority.endUser.libraries.signJava;

public class EndUserOCSPAccessInfoSettings
{
	private String issuerCN;
	private String address;
	private String port;

	public EndUserOCSPAccessInfoSettings(String issuerCN, String address, String port)
	{
		this.issuerCN = issuerCN;
		this.address = address;
		this.port = port;
	}

	public String GetIssuerCN()
	{
		return issuerCN;
	}

	public void SetIssuerCN(String issuerCN)
	{
		this.issuerCN = issuerCN;
	}

	public String GetAddress()
	{
		return address;
	}

	public void SetAddress(String address)
	{
		this.address = address;
	}

	public String GetPort()
	{
		return port;
	}

	public void SetPort(String port)
	{
		this.port = port;
	}
}
