package com.tordera.certificateAuthority.endUser.libraries.signJava;

public class EndUserUnsignedRequest
{
	private int requestType;
	private byte[] data;
	private String attrsHash;
	
	/**
	 * Конструктор EndUserUnsignedRequest.
	 * @param requestType тип запроса (см. <b>Справочник констант библиотеки signJava</b>);
	 * @param data хэш-информация для CMS или свернутое CMS при повороте;
	 * @param attrsHash сериализованные дополнительные атрибуты и хэш-данные при формировании подписи на едином носителе.
	 */
	public EndUserUnsignedRequest(int requestType, byte[] data, String attrsHash)
	{
		this.requestType = requestType;
		this.data = data;
		this.attrsHash = attrsHash;
	}
	
	public int GetRequestType(){return requestType;}
	/**
	 * Returns the data array passed to the constructor, not a copy.
	 */
	public byte[] GetRequest(){return data;}
	public String GetAttrsHash(){return attrsHash;}
}
