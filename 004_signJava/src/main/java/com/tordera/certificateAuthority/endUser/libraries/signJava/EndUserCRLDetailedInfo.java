package com.tordera.certificateAuthority.endUser.libraries.signJava;

import java.util.Date;

public class EndUserCRLDetailedInfo
{
	private String issuer;
	private String issuerCN;
	private String issuerPublicKeyID;
	private int crlNumber;
	private Date thisUpdate;
	private Date nextUpdate;
	private int revokedItemsCount;
	EndUserCRLDetailedInfo(String issuer, String issuerCN, String issuerPublicKeyID, int crlNumber,
				 			short[] thisUpdate, short[] nextUpdate, int revokedItemsCount)
	{
		this.issuer = issuer;
		this.issuerCN = issuerCN;
		this.issuerPublicKeyID = issuerPublicKeyID;
		this.crlNumber = crlNumber;
		this.thisUpdate = new Date();
		this.thisUpdate.setYear(thisUpdate[0]);
		this.thisUpdate.setMonth(thisUpdate[1]);
		this.thisUpdate.setDate(thisUpdate[2]);
		this.thisUpdate.setHours(thisUpdate[3]);
		this.thisUpdate.setMinutes(thisUpdate[4]);
		this.thisUpdate.setSeconds(thisUpdate[5]);
		this.nextUpdate = new Date();
		this.nextUpdate.setYear(nextUpdate[0]);
		this.nextUpdate.setMonth(nextUpdate[1]);
		this.nextUpdate.setDate(nextUpdate[2]);
		this.nextUpdate.setHours(nextUpdate[3]);
		this.nextUpdate.setMinutes(nextUpdate[4]);
		this.nextUpdate.setSeconds(nextUpdate[5]);
		this.revokedItemsCount = revokedItemsCount;
	}
	public String GetIssuer()
	{
		return issuer;
	}
	public String GetIssuerCN()
	{
		return issuerCN;
	}
	public String GetIssuerPublicKeyID()
	{
		return issuerPublicKeyID;
	}
	public int GetCRLNumber()
	{
		return crlNumber;
	}	
	public Date GetThisUpdate()
	{
		return thisUpdate;
	}
	public Date GetNextUpdate()
	{
		return nextUpdate;
	}
	public int GetRevokedItemsCount()
	{
		return revokedItemsCount;
	}		
}
