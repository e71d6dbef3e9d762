package com.tordera.certificateAuthority.endUser.libraries.signJava;

/** Класс, описывающий статистику SC Client */
public class EndUserSCClientStatistic {
	/**
	 * The values are stored as given, with no check on sign or range, and cannot be changed
	 * afterwards.
	 */
	private long activeSessions;
	private long gatedSessions;
	private long unprotectedData;
	private long protectedData;
	public EndUserSCClientStatistic(long activeSessions, long gatedSessions,
			long unprotectedData, long protectedData)
	{
		this.activeSessions = activeSessions;
		this.gatedSessions = gatedSessions;
		this.unprotectedData = unprotectedData;
		this.protectedData = protectedData;
	}
	/** Возвращает количество активных сессий */
	public long GetActiveSessions() { return activeSessions; }
	/** Возвращает количество шлюзовых сессий */
	public long GetGatedSessions() { return gatedSessions; }
	/** Возвращает объем переданных незащищеннных данных */
	public long GetUnprotectedData() { return unprotectedData; }
	/** Возвращает объем переданных защищеннных данных */
	public long GetProtectedData() { return protectedData; }
}
