package com.tordera.certificateAuthority.endUser.libraries.signJava;

import java.util.Calendar;
import java.util.Date;

public class EndUserCRLInfo
{

	private String issuer;
	private String issuerCN;
	private int crlNumber;
	private Date thisUpdate;
	private Date nextUpdate;

	/**
	 * Only code in this package can construct it. Each time array needs six elements: years since
	 * 1900, zero-based month, day, hour, minute and second.
	 */
	EndUserCRLInfo(String issuer, String issuerCN, int crlNumber, short thisUpdate[], short nextUpdate[])
	{
		this.issuer = issuer;
		this.issuerCN = issuerCN;
		this.crlNumber = crlNumber;

		Calendar calendar = Calendar.getInstance();
		// Calendar is lenient by default, so month 12 rolls over to January of the next year.
		calendar.set(thisUpdate[0] + 1900, thisUpdate[1], thisUpdate[2], thisUpdate[3], thisUpdate[4], thisUpdate[5]);
		calendar.set(Calendar.MILLISECOND, 0);
		this.thisUpdate = calendar.getTime();

		calendar = Calendar.getInstance();
		calendar.set(nextUpdate[0] + 1900, nextUpdate[1], nextUpdate[2], nextUpdate[3], nextUpdate[4], nextUpdate[5]);
		calendar.set(Calendar.MILLISECOND, 0);
		this.nextUpdate = calendar.getTime();
	} 
	
	public String GetIssuer()           { return this.issuer; }
    public String GetIssuerCN()         { return this.issuerCN; }
    public int GetCRLNumber()           { return this.crlNumber; }
    public Date GetThisUpdate()          { return this.thisUpdate; }
    public Date GetNextUpdate()          { return this.nextUpdate; }

}
