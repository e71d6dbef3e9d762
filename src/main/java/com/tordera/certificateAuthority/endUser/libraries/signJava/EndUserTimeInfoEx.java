package com.tordera.certificateAuthority.endUser.libraries.signJava;

import java.util.Calendar;
import java.util.Date;

public class EndUserTimeInfoEx
{
    private boolean isTimeAvail;
    private boolean isTimeStamp;
    private Date time;
    private boolean isSignTimeStampAvail;
    private Date signTimeStamp;
    
    /**
     * Expects year minus 1900, zero-based month, day, hour, minute and second, read in the default
     * time zone. Milliseconds are zeroed.
     */
    private static Date timeArrayToDate(short[] timeArray)
    {
    	Calendar cal = Calendar.getInstance();
		cal.set(timeArray[0] + 1900, timeArray[1], timeArray[2], timeArray[3], timeArray[4], timeArray[5]);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
    }
    
	/**
	 * Конструктор EndUserTimeInfoEx.
	 * @param isTimeAvail наличие даты и времени;
	 * @param isTimeStamp метка времени;
	 * @param timeArray дата и время в массиве (год, месяц, день, часы, минуты, секунды)<br>
	 * Год - год с 1900;<br>
	 * Месяц - месяцы с 0;
	 * @param isSignTimeStampAvail наличие метки времени подписи;
	 * @param signTimeStampArray дата и время в массиве метки времени подписи (год, месяц, день, часы, минуты, секунды)<br>
	 * Год - год с 1900;<br>
	 * Месяц - месяцы с 0.
	 */
	public EndUserTimeInfoEx(boolean isTimeAvail, boolean isTimeStamp, short[] timeArray, boolean isSignTimeStampAvail, short[] signTimeStampArray)
	{
		this.isTimeAvail = isTimeAvail;
		this.isTimeStamp = isTimeStamp;
		this.time = timeArrayToDate(timeArray);
		this.isSignTimeStampAvail = isSignTimeStampAvail;
		// Converted even when isSignTimeStampAvail is false, so a six-element array must always be
		// passed.
		this.signTimeStamp = timeArrayToDate(signTimeStampArray);
	}
	
	public boolean IsTimeAvail(){return isTimeAvail;}
	public boolean IsTimeStamp(){return isTimeStamp;}
	public Date GetTime(){Date returnValue = new Date(); returnValue.setTime(time.getTime()); return returnValue;}
	public boolean IsSignTimeStampAvail(){return isSignTimeStampAvail;}
	/**
	 * Returns the stored Date itself, unlike GetTime, which returns a copy.
	 */
	public Date GetSignTimeStamp(){return signTimeStamp;}
}
