package com.tordera.certificateAuthority.endUser.libraries.signJava;

/**
 * Port is kept as a String and is not parsed or range-checked here.
 */
public class EndUserTSPSettings
{
	private boolean getStamps;
	private String address;
	private String port;
	
	public EndUserTSPSettings(boolean getStamps, String address, String port)
	{
		this.getStamps = getStamps;
		this.address = address;
		this.port = port;
	}

	public boolean GetGetStamps(){return getStamps;}
	public void SetGetStamps(boolean getStamps){this.getStamps = getStamps;}
	public String GetAddress(){return address;}
	public void SetAddress(String address){this.address = address;}
	public String GetPort(){return port;}
	public void SetPort(String port){this.port = port;}
}
