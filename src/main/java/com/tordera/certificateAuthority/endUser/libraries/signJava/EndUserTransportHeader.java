/*
 * Holds a receipt number and a byte array given at construction, and exposes both through getters
 * with no setters.
 */
package com.tordera.certificateAuthority.endUser.libraries.signJava;

/** Класс, описывающий заголовок TRANSPORT */
public class EndUserTransportHeader {
    private int receiptNumber;
    private byte[] cryptoData;
    public EndUserTransportHeader(int receiptNumber, byte[] cryptoData)
    {
	    this.receiptNumber = receiptNumber;
	    // The array is kept by reference, so later changes by the caller show through
	    // GetCryptoData.
	    this.cryptoData = cryptoData;
    }
    /** Возвращает номер квитанции */
    public int GetReceiptNumber() { return receiptNumber; }
    /** Возвращает зашифрованные данные */
    public byte[] GetCryptoData() { return cryptoData; }
}
