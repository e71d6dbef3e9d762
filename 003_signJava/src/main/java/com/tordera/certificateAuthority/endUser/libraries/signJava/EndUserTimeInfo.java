package com.tordera.certificateAuthority.endUser.libraries.signJava;

import java.util.Calendar;
import java.util.Date;

public class EndUserTimeInfo
{
    private boolean isTimeAvail;
    private boolean isTimeStamp;
    private Date time;
    private short[] timeArray;
    
	/**
	 * Конструктор EndUserTimeInfo.
	 * @param isTimeAvail наличие даты и времени;
	 * @param isTimeStamp метка времени;
	 * @param timeArray дата и время в массиве (год, месяц, день, часы, минуты, секунды)<br>
	 * Год - год с 1900;<br>
	 * Месяц - месяцы с 0.
	 */
	public EndUserTimeInfo(boolean isTimeAvail, boolean isTimeStamp, short[] timeArray)
	{
		this.isTimeAvail = isTimeAvail;
		this.isTimeStamp = isTimeStamp;
		// Copied so later changes to the caller's array do not reach this object. A null array
		// throws here.
		this.timeArray = new short[timeArray.length];
		System.arraycopy(timeArray, 0, this.timeArray, 0, this.timeArray.length);
		
		Calendar cal = Calendar.getInstance();
		// Reads six elements: years since 1900 and a zero-based month. For example, {124, 0, 15,
		// 10, 30, 0} is 15 January 2024 10:30:00 in the default time zone.
		cal.set(timeArray[0] + 1900, timeArray[1], timeArray[2], timeArray[3], timeArray[4], timeArray[5]);
		// Calendar.getInstance starts from the current moment, so the milliseconds must be cleared
		// for equal arrays to give equal times.
		cal.set(Calendar.MILLISECOND, 0);
		this.time = cal.getTime();
	}
	
	/**
	 * Конструктор EndUserTimeInfo.
	 * @param isTimeAvail наличие даты и времени;
	 * @param isTimeStamp метка времени;
	 * @param time дата и время.
	 */
	public EndUserTimeInfo(boolean isTimeAvail, boolean isTimeStamp, Date time)
	{
		this.isTimeAvail = isTimeAvail;
		this.isTimeStamp = isTimeStamp;
		this.time = new Date();
		this.time.setTime(time.getTime());
		Calendar cal = Calendar.getInstance();
		cal.setTime(time);
		this.timeArray = new short[6];
		// Uses the same year-minus-1900 and zero-based-month encoding that the array constructor
		// reads.
		this.timeArray[0] = (short)(cal.get(Calendar.YEAR)-1900);
		this.timeArray[1] = (short)(cal.get(Calendar.MONTH));
		this.timeArray[2] = (short)(cal.get(Calendar.DATE));
		this.timeArray[3] = (short)(cal.get(Calendar.HOUR_OF_DAY));
		this.timeArray[4] = (short)(cal.get(Calendar.MINUTE));
		this.timeArray[5] = (short)(cal.get(Calendar.SECOND));
	}

	public boolean IsTimeAvail(){return isTimeAvail;}
	public boolean IsTimeStamp(){return isTimeStamp;}
	/**
	 * Returns a copy, so callers cannot change the stored time.
	 */
	public Date GetTime(){Date returnValue = new Date(); returnValue.setTime(time.getTime()); return returnValue;}
	public short[] GetTimeArray()
	{
		short[] returnValue = new short[timeArray.length];
		System.arraycopy(timeArray, 0, returnValue, 0, returnValue.length);
		return returnValue;
	}	
}
