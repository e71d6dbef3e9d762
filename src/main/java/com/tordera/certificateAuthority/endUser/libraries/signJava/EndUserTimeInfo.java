package com.tordera.certificateAuthority.endUser.libraries.signJava;

import java.util.Date;

/** Класс, описывающий время операции */
public class EndUserTimeInfo {
	private boolean isTimeAvail;
	private boolean isTimeStamp;
	private Date time;
	private short[] timeArray;
	/**
	 * timeArray must hold at least six values: year, month, day, hour, minute, second. They go
	 * straight to the Date setters, so the year is an offset from 1900 and the month counts from
	 * 0.
	 */
	public EndUserTimeInfo(boolean isTimeAvail, boolean isTimeStamp, short[] timeArray)
	{
		this.isTimeAvail = isTimeAvail;
		this.isTimeStamp = isTimeStamp;
		// The array is copied, so later changes by the caller do not reach this object.
		this.timeArray = new short[timeArray.length];
		System.arraycopy(timeArray, 0, this.timeArray, 0, this.timeArray.length);
		time = new Date(0);
		time.setYear(timeArray[0]);
		time.setMonth(timeArray[1]);
		time.setDate(timeArray[2]);
		time.setHours(timeArray[3]);
		time.setMinutes(timeArray[4]);
		time.setSeconds(timeArray[5]);
	}
	/**
	 * The fields are read in the local time zone, with the same year and month convention as the
	 * other constructor.
	 */
	public EndUserTimeInfo(boolean isTimeAvail, boolean isTimeStamp, Date time)
	{
		this.isTimeAvail = isTimeAvail;
		this.isTimeStamp = isTimeStamp;
		this.time = new Date();
		this.time.setTime(time.getTime());
		this.timeArray = new short[6];
		timeArray[0] = (short)time.getYear();
		timeArray[1] = (short)time.getMonth();
		timeArray[2] = (short)time.getDate();
		timeArray[3] = (short)time.getHours();
		timeArray[4] = (short)time.getMinutes();
		timeArray[5] = (short)time.getSeconds();
	}
	/** Возвращает признак доступности информации о времени */
	public boolean IsTimeAvail() { return isTimeAvail; }
	/** Возвращает признак того, что это метка времени */
	public boolean IsTimeStamp() { return isTimeStamp; }
	/** Возвращает время выполнения операции */
	public Date GetTime() {
		// A copy is returned so callers cannot change the stored time.
		Date result = new Date();
		result.setTime(time.getTime());
		return result;
	}
	/** Возвращает время выполнения операции как массив значений типа short:
	 * timeArray[0] - год
	 * timeArray[1] - месяц
	 * timeArray[2] - день
	 * timeArray[3] - час
	 * timeArray[4] - минута
	 * timeArray[5] - секунда */
	public short[] GetTimeArray() {
		short[] result = new short[timeArray.length];
		System.arraycopy(timeArray, 0, result, 0, result.length);
		return result;
	}
}
