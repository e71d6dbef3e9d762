package com.tordera.certificateAuthority.endUser.libraries.signJava;

/** Класс, описывающий настройки TSP */
public class EndUserTSPSettings {
    private boolean getStamps;
    private java.lang.String address;
    private java.lang.String port;
    /**
     * The constructor is package-private, so instances come only from this package. The port is
     * kept as a string and is not validated.
     */
    EndUserTSPSettings(boolean getStamps, java.lang.String address, 
                                java.lang.String port)
    {
	    this.getStamps = getStamps;
	    this.address = address;
	    this.port = port;
    }
    /** Возвращает признак получения TSP меток */
    public boolean GetGetStamps() { return getStamps; }
    /** Устанавливает признак получения TSP меток */
    public void SetGetStamps(boolean getStamps) { this.getStamps = getStamps; }
    /** Возвращает адрес TSP-сервера  */
    public java.lang.String GetAddress() { return address; }
    /** Устанавливает адрес TSP-сервера */
    public void SetAddress(java.lang.String address) { this.address = address; }
    /** Возвращает порт TSP-сервера  */
    public java.lang.String GetPort() { return port; }
    /** Устанавливает порт TSP-сервера  */
    public void SetPort(java.lang.String port) { this.port = port; }
}
