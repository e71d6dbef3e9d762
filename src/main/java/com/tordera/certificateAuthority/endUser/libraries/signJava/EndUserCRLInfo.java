/*
 * Holds one revocation list's issuer, number and update times, building each Date once in the
 * constructor from a six-element short array.
 */
package com.tordera.certificateAuthority.endUser.libraries.signJava;

import java.util.Date;

public class EndUserCRLInfo
{
	private String issuer;
	private String issuerCN;
	private int crlNumber;
	private Date thisUpdate;
	private Date nextUpdate;
	/**
	 * Each array needs at least six entries: year since 1900, zero-based month, day, hour, minute,
	 * second, read in the local time zone.
	 */
	EndUserCRLInfo(String issuer, String issuerCN, int crlNumber, short[] thisUpdate, short[] nextUpdate)
	{
		this.issuer = issuer;
		this.issuerCN = issuerCN;
		this.crlNumber = crlNumber;
		this.thisUpdate = new Date(0);
		// For example {124, 0, 15, 10, 30, 0} gives 15 January 2024, 10:30:00, with milliseconds
		// left at 0.
		this.thisUpdate.setYear(thisUpdate[0]);
		this.thisUpdate.setMonth(thisUpdate[1]);
		this.thisUpdate.setDate(thisUpdate[2]);
		this.thisUpdate.setHours(thisUpdate[3]);
		this.thisUpdate.setMinutes(thisUpdate[4]);
		this.thisUpdate.setSeconds(thisUpdate[5]);
		this.nextUpdate = new Date(0);
		this.nextUpdate.setYear(nextUpdate[0]);
		this.nextUpdate.setMonth(nextUpdate[1]);
		this.nextUpdate.setDate(nextUpdate[2]);
		this.nextUpdate.setHours(nextUpdate[3]);
		this.nextUpdate.setMinutes(nextUpdate[4]);
		this.nextUpdate.setSeconds(nextUpdate[5]);		
	}
	public String GetIssuer()
	{
		return issuer;
	}
	public String GetIssuerCN()
	{
		return issuerCN;
	}
	public int GetCRLNumber()
	{
		return crlNumber;
	}	
	/**
	 * Returns the stored Date, not a copy.
	 */
	public Date GetThisUpdate()
	{
		return thisUpdate;
	}
	public Date GetNextUpdate()
	{
		return nextUpdate;
	}
}
