/*
 * Holds an issuer string and a date of issue, converting a six-element short array into a
 * local-time Date in the constructor.
 */
package com.tordera.certificateAuthority.endUser.libraries.signJava;

import java.util.Calendar;
import java.util.Date;

public class EndUserIDCardAdditionalInfo 
{
	private String issuer;
	private Date dateOfIssue;

	public EndUserIDCardAdditionalInfo(
			String    issuer, 
			short[] dateOfIssue)
	{
		this.issuer = issuer;

		Calendar calendar = Calendar.getInstance();

		// Element 0 is offset by 1900, and the month passes unchanged, counted from 0. Example:
		// {95, 11, 31, 0, 0, 0} becomes 31 December 1995, midnight local time.
		calendar.set(
				dateOfIssue[0] + 1900, 
				dateOfIssue[1], 
				dateOfIssue[2],
				dateOfIssue[3],
				dateOfIssue[4],
				dateOfIssue[5]);

		// Clears the millisecond left from the current time so the Date depends only on the array.
		calendar.set(Calendar.MILLISECOND, 0);

		this.dateOfIssue = calendar.getTime();
	}

	public String GetIssuer()
	{
		return this.issuer;
	}

	public Date GetDateOfIssue()
	{
		return this.dateOfIssue;
	}
}
