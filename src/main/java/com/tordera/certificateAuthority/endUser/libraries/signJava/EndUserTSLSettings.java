/*
 * Holds three settings, the useTSL and autoDownloadTSL flags and the tslAddress string, all set by
 * the constructor and each with its own getter and setter.
 */
package com.tordera.certificateAuthority.endUser.libraries.signJava;

public class EndUserTSLSettings
{
	private boolean useTSL;
	private boolean autoDownloadTSL;
	/**
	 * Stored exactly as given, with no check, so a null or empty string is kept as is.
	 */
	private String tslAddress;
	
	public EndUserTSLSettings(boolean useTSL, boolean autoDownloadTSL, String tslAddress)
	{
		this.useTSL = useTSL;
		this.autoDownloadTSL = autoDownloadTSL;
		this.tslAddress = tslAddress;
	}
	
	public boolean GetUseTSL(){return useTSL;}
	public void SetUseTSL(boolean useTSL){this.useTSL = useTSL;}
	public boolean GetAutoDownloadTSL(){return autoDownloadTSL;}
	public void SetAutoDownloadTSL(boolean autoDownloadTSL){this.autoDownloadTSL = autoDownloadTSL;} 
	public String GetTSLAddress(){return tslAddress;}
	public void SetTSLAddress(String tslAddress){this.tslAddress = tslAddress;}
}
