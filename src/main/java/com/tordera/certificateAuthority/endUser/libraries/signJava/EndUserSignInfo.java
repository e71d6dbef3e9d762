package com.tordera.certificateAuthority.endUser.libraries.signJava;

public class EndUserSignInfo
{
    private EndUserOwnerInfo ownerInfo;
    private EndUserTimeInfo timeInfo;
    private byte[] data;

	/**
	 * Конструктор EndUserSignInfo.
	 * @param ownerInfo информация об владельце ключа подписи;
	 * @param timeInfo информация о времени подписи;
	 * @param data данные сертификата.
	 */
    public EndUserSignInfo(EndUserOwnerInfo ownerInfo,
			EndUserTimeInfo timeInfo, byte[] data)
	{
		this.ownerInfo = ownerInfo;
		this.timeInfo = timeInfo;
		this.data = data;
	}

	public EndUserOwnerInfo GetOwnerInfo(){return ownerInfo;}
	public EndUserTimeInfo GetTimeInfo(){return timeInfo;}
	/**
	 * Returns the stored array itself, so changes made by the caller show up in this object.
	 */
	public byte[] GetData(){return data;}
	
	/**
	 * Функция получения данных подписанного сообщения.
	 * @return данные подписанного сообщения в String.
	 */
	public String GetDataString()
	{
		// Decodes with the platform default charset, so the text can differ between machines. A
		// null data array throws here.
		return new String(data);
	}
	
	/**
	 * Функция получения данных подписанного сообщения в заданной кодировке.
	 * @param charset кодировка, в которой необходимо преобразовать данные подписанного сообщения (см. String.getBytes(String charset));
	 * @return данные подписанного сообщения в String.
	 */
	public String GetDataString(String charset) throws Exception
	{
		// An unknown charset name throws UnsupportedEncodingException.
		return new String(data, charset);
	}
}
