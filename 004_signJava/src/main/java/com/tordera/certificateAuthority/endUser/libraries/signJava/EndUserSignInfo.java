package com.tordera.certificateAuthority.endUser.libraries.signJava;

/** Класс, описывающий данные подписи */
public class EndUserSignInfo {
    private EndUserOwnerInfo ownerInfo;
	private EndUserTimeInfo timeInfo;
	/**
	 * The data array is shared, not copied. GetDataString without an encoding uses the platform
	 * default charset, so its result can differ between machines.
	 */
	private byte[] data;
	public EndUserSignInfo(EndUserOwnerInfo ownerInfo, 
			EndUserTimeInfo timeInfo, byte[] data)
	{
		this.ownerInfo = ownerInfo;
		this.timeInfo = timeInfo;
		this.data = data;
	}
	/** Возвращает информацию о владельце */
	public EndUserOwnerInfo GetOwnerInfo() { return ownerInfo; }
	/** Возвращает информацию о времени подписи */
	public EndUserTimeInfo GetTimeInfo() { return timeInfo; }
	/** Возвращает данные */
	public byte[] GetData() { return data; }
	/** Возвращает данные в виде строки */
	public String GetDataString() { return new String(data); }
	/** Возвращает данные в виде строки по заданной кодировке 
	 * @param encoding - кодировка, например Windows-1251 или UTF-8 */
	public String GetDataString(String encoding) throws Exception { return new String(data, encoding); }
}
