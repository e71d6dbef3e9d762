/*
 * Holds proxy connection settings as mutable fields. Each field has a getter and a setter that
 * read or overwrite it directly, without validation.
 */
package com.tordera.certificateAuthority.endUser.libraries.signJava;

public class EndUserProxySettings {
    private boolean useProxy;
    private boolean anonymous;
    private String address;
    /**
     * The port is kept as a String, so no numeric or range check happens here. A caller that
     * parses it must handle non-numeric or empty text.
     */
    private String port;
    private String user;
    /**
     * The password is held as an ordinary String in memory. savePassword is only a flag stored
     * next to it, and this class writes nothing anywhere.
     */
    private String password;
    private boolean savePassword;
    
    /**
     * Arguments are stored in the given order with no cross-checks, so user and password may be
     * set even when anonymous is true.
     */
    public EndUserProxySettings(boolean useProxy, boolean anonymous, String address, String port, String user, String password, boolean savePassword) {
        this.useProxy = useProxy;
        this.anonymous = anonymous;
        this.address = address;
        this.port = port;
        this.user = user;
        this.password = password;
        this.savePassword = savePassword;
    }
    
    public boolean GetUseProxy() {
        return useProxy;
    }
    
    public void SetUseProxy(boolean useProxy) {
        this.useProxy = useProxy;
    }
    
    public boolean GetAnonymous() {
        return anonymous;
    }
    
    public void SetAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }
    
    public String GetAddress() {
        return address;
    }
    
    public void SetAddress(String address) {
        this.address = address;
    }
        
    public String GetPort() {
        return port;
    }
    
    public void SetPort(String port) {
        this.port = port;
    }
    
    public String GetUser() {
        return user;
    }
    
    public void SetUser(String user) {
        this.user = user;
    }
    
    public String GetPassword() {
        return password;
    }
    
    public void SetPassword(String password) {
        this.password = password;
    }
    
    public boolean GetSavePassword() {
        return savePassword;
    }
    
    public void SetSavePassword(boolean savePassword) {
        this.savePassword = savePassword;
    }
}
