package com.tordera.certificateAuthority.endUser.libraries.signJava;

/**
 * Same fields and getters as EndUserSignInfo. The constructor passes all three arguments straight
 * through.
 */
public class EndUserSenderInfo extends EndUserSignInfo
{
	/**
	 * Конструктор EndUserSenderInfo.
	 * @param ownerInfo информация об владельце ключа подписи;
	 * @param timeInfo информация о времени подписи;
	 * @param data данные сертификата.
	 */
    public EndUserSenderInfo(EndUserOwnerInfo ownerInfo, EndUserTimeInfo timeInfo, byte[] data)
    {
    	super(ownerInfo, timeInfo, data);
    }
}
