package com.tordera.certificateAuthority.endUser.libraries.signJava;

/**
 * Mutable CMP settings with no validation. The port is kept as a string, and any value, null
 * included, is stored unchanged.
 */
public class EndUserCMPSettings
{

    private boolean useCMP;
    private String address;
    private String port;
    private String commonName;

    public EndUserCMPSettings(boolean useCMP, String address, String port, String commonName)
    {
        this.useCMP = useCMP;
        this.address = address;
        this.port = port;
        this.commonName = commonName;
    }

    public boolean GetUseCMP() { return this.useCMP; }
    public void SetUseCMP(boolean useCMP) { this.useCMP = useCMP; }
    public String GetAddress() { return this.address; }
    public void SetAddress(String address) { this.address = address; }
    public String GetPort() { return this.port; }
    public void SetPort(String port) { this.port = port; }
    public String GetCommonName() { return this.commonName; }
    public void SetCommonName(String commonName) { this.commonName = commonName; }

}
