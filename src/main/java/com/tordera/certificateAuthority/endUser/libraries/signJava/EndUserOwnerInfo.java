/*
 * Holds a fixed set of certificate-owner strings: the issuer and its common name, a serial, and
 * subject name parts and codes. The constructor stores each string as given, with no checks, so
 * any of them may be null or empty. There are no setters, so the values never change after
 * construction.
 */
package com.tordera.certificateAuthority.endUser.libraries.signJava;

public class EndUserOwnerInfo {

    private String issuer;
    private String issuerCN;
    private String serial;
    private String subject;
    private String subjCN;
    private String subjOrg;
    private String subjOrgUnit;
    private String subjTitle;
    private String subjState;
    private String subjLocality;
    private String subjFullName;
    private String subjAddress;
    private String subjPhone;
    private String subjEMail;
    private String subjDNS;
    private String subjEDRPOUCode;
    private String subjDRFOCode;
    
    /**
     * All seventeen parameters are Strings, so the compiler cannot catch two swapped arguments.
     * Callers must keep this exact order, which matches the field order above.
     */
    public EndUserOwnerInfo(String issuer, String issuerCN, String serial, String subject, String subjCN, 
    	    String subjOrg, String subjOrgUnit, String subjTitle, String subjState, 
    	    String subjLocality, String subjFullName, String subjAddress,
    	    String subjPhone, String subjEMail, String subjDNS, String subjEDRPOUCode, String subjDRFOCode) {      
        this.issuer = issuer;
        this.issuerCN = issuerCN;
        this.serial = serial;
        this.subject = subject;
        this.subjCN = subjCN;
        this.subjOrg = subjOrg;
        this.subjOrgUnit = subjOrgUnit;
        this.subjTitle = subjTitle;
        this.subjState = subjState;
        this.subjLocality = subjLocality;
        this.subjFullName = subjFullName;
        this.subjAddress = subjAddress;
        this.subjPhone = subjPhone;
        this.subjEMail = subjEMail;
        this.subjDNS = subjDNS;
        this.subjEDRPOUCode = subjEDRPOUCode;
        this.subjDRFOCode = subjDRFOCode;
    }
    
    /**
     * Returns the full issuer value. GetIssuerCN returns only the separate common-name string
     * passed in, and the two are not derived from each other here.
     */
    public String GetIssuer() {
        return issuer;
    }
    
    public String GetIssuerCN() {
        return issuerCN;
    }
    
    public String GetSerial() {
        return serial;
    }
    
    /**
     * The full subject value is stored apart from the subj* part fields below, and nothing here
     * keeps the two consistent.
     */
    public String GetSubject() {
        return subject;
    }
    
    public String GetSubjCN() {
        return subjCN;
    }
    
    public String GetSubjOrg() {
        return subjOrg;
    }
    
    public String GetSubjOrgUnit() {
        return subjOrgUnit;
    }
    
    public String GetSubjTitle() {
        return subjTitle;
    }
    
    public String GetSubjState() {
        return subjState;
    }
    
    public String GetSubjLocality() {
        return subjLocality;
    }
    
    public String GetSubjFullName() {
        return subjFullName;
    }
    
    public String GetSubjAddress() {
        return subjAddress;
    }
    
    public String GetSubjPhone() {
        return subjPhone;
    }
    
    public String GetSubjEMail() {
        return subjEMail;
    }
    
    public String GetSubjDNS() {
        return subjDNS;
    }

    public String GetSubjEDRPOUCode() {
        return subjEDRPOUCode;
    }
    
    public String GetSubjDRFOCode() {
        return subjDRFOCode;
    }
}
