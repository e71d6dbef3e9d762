/*
 * Holds a document number and an expiration date, converting a six-element short array into a
 * local-time Date in the constructor.
 */
package com.tordera.certificateAuthority.endUser.libraries.signJava;

import java.util.Calendar;
import java.util.Date;

public class EndUserIDCardBasicInfo 
{
	private String documentNumber;
	private Date docExpirationDate;

	public EndUserIDCardBasicInfo(
			String    documentNumber, 
			short[] docExpirationDate)
	{
		this.documentNumber = documentNumber;

		Calendar calendar = Calendar.getInstance();

		// Year is element 0 plus 1900, and the month counts from 0. Example: {130, 5, 30, 23, 59,
		// 59} gives 30 June 2030, 23:59:59 local time. A shorter array throws.
		calendar.set(
				docExpirationDate[0] + 1900, 
				docExpirationDate[1], 
				docExpirationDate[2],
				docExpirationDate[3],
				docExpirationDate[4],
				docExpirationDate[5]);

		calendar.set(Calendar.MILLISECOND, 0);

		this.docExpirationDate = calendar.getTime();
	}

	public String GetDocumentNumber()
	{
		return this.documentNumber;
	}

	public Date GetDocExpirationDate()
	{
		return this.docExpirationDate;
	}
}
