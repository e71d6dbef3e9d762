/*
 * Holds summary details of one CRL: issuer names and key ID, CRL number, this-update and
 * next-update times and the revoked entry count, all fixed at construction and read back through
 * getters.
 */
package com.tordera.certificateAuthority.endUser.libraries.signJava;

import java.util.Calendar;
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

	/**
	 * Package-private, so only code in this package builds instances. Each time array needs at
	 * least six elements: years since 1900 (so 100 gives 2000), zero-based Calendar month, day,
	 * hour, minute and second, read in the default time zone.
	 */
	EndUserCRLDetailedInfo(String issuer, String issuerCN, String issuerPublicKeyID, int crlNumber,
		                   short thisUpdate[], short nextUpdate[], int revokedItemsCount)
	{
		this.issuer = issuer;
		this.issuerCN = issuerCN;
		this.issuerPublicKeyID = issuerPublicKeyID;
		this.crlNumber = crlNumber;

		Calendar calendar = Calendar.getInstance();
		calendar.set(thisUpdate[0] + 1900, thisUpdate[1], thisUpdate[2], thisUpdate[3], thisUpdate[4], thisUpdate[5]);
		// Calendar.getInstance() starts from the current time and set() leaves its milliseconds
		// alone, so clearing them makes equal arrays give equal Dates.
		calendar.set(Calendar.MILLISECOND, 0);
		this.thisUpdate = calendar.getTime();

		calendar = Calendar.getInstance();
		calendar.set(nextUpdate[0] + 1900, nextUpdate[1], nextUpdate[2], nextUpdate[3], nextUpdate[4], nextUpdate[5]);
		calendar.set(Calendar.MILLISECOND, 0);
		this.nextUpdate = calendar.getTime();

		this.revokedItemsCount = revokedItemsCount;
	} 
	
	public String GetIssuer()             { return this.issuer; }
    public String GetIssuerCN()           { return this.issuerCN; }
    public String GetIssuerPublicKeyID()   { return this.issuerPublicKeyID; }
    public int GetCRLNumber()             { return this.crlNumber; }
    public Date GetThisUpdate()            { return this.thisUpdate; }
    public Date GetNextUpdate()            { return this.nextUpdate; }
    public int GetRevokedItemsCount()     { return this.revokedItemsCount; }

}
