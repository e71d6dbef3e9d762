/*
 * Holds a surname, a name, a birth date and a UNZR string; the birth date is built from a
 * six-element short array into a local-time Date.
 */
package com.tordera.certificateAuthority.endUser.libraries.signJava;

import java.util.Calendar;
import java.util.Date;

public class EndUserIDCardBasicUserInfo 
{
	private String subjSurname;
	private String subjName;
	private Date    subjDateOfBirth;
	private String subjUNZR;
	
	public EndUserIDCardBasicUserInfo(
			String subjSurname,
			String subjName,
			short[] subjDateOfBirth,
			String subjUNZR) 
	{
		this.subjSurname = subjSurname;
		this.subjName = subjName;
		
		Calendar calendar = Calendar.getInstance();
		
		// The array carries hour, minute and second even for a birth date. Example: {90, 2, 1, 0,
		// 0, 0} gives 1 March 1990, midnight local time, since the month counts from 0.
		calendar.set(
				subjDateOfBirth[0] + 1900,
				subjDateOfBirth[1],
				subjDateOfBirth[2],
				subjDateOfBirth[3],
				subjDateOfBirth[4],
				subjDateOfBirth[5]);
		
		// Without this, the current millisecond would remain in the stored date.
		calendar.set(Calendar.MILLISECOND, 0);
		
		this.subjDateOfBirth = calendar.getTime();
		
		this.subjUNZR = subjUNZR;
	}
	
	public String GetSubjSurname()
	{
		return this.subjSurname;
	}
	
	public String GetSubjName()
	{
		return this.subjName;
	}
	
	public Date GetSubjDateOfBirth()
	{
		return this.subjDateOfBirth;
	}
	
	public String GetSubjUNZR()
	{
		return this.subjUNZR;
	}
}
