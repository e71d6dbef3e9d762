/*
 * Holds the CMP connection settings: a use flag, the server address, the port as text, and a
 * common name. All four are given to the package-private constructor and can be read or replaced
 * through matching Get and Set methods.
 */
package com.tordera.certificateAuthority.endUser.libraries.signJava;

public class EndUserCMPSettings
{
	private boolean useCMP;
	private String address;
	/**
	 * The port is kept as a string, and nothing here checks that it is numeric.
	 */
	private String port;
	private String commonName;
	EndUserCMPSettings(boolean useCMP, String address, String port, String commonName)
	{
		this.useCMP = useCMP;
		this.address = address;
		this.port = port;
		this.commonName = commonName;
	}
	public boolean GetUseCMP()
	{
		return useCMP;
	}
	public void SetUseCMP(boolean value)
	{
		useCMP = value;
	}
	public String GetAddress()
	{
		return address;
	}
	public void SetAddress(String value)
	{
		address = value;
	}
	public String GetPort()
	{
		return port;
	}
	public void SetPort(String value)
	{
		port = value;
	}
	public String GetCommonName()
	{
		return commonName;
	}
	public void SetCommonName(String value)
	{
		commonName = value;
	}
}
