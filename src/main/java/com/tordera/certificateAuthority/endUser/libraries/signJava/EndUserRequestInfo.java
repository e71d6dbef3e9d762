/*
 * Holds the details of a certificate request: the raw request bytes with a type code and path, a
 * signer issuer and serial, subject name parts and codes, certificate and private-key validity
 * periods, public-key data, extended key usages, two CRL distribution points and a subject type.
 * Both constructors copy their arguments into fields and turn four short arrays into Date values,
 * the shorter one through deprecated Date setters and the longer one through Calendar. Only the
 * longer constructor also stores subjUNZR and subjCountry. Every other member is a getter, so no
 * field is reassigned after construction, though the byte array and Date objects handed out are
 * the stored instances.
 */
package com.tordera.certificateAuthority.endUser.libraries.signJava;

import java.util.Calendar;
import java.util.Date;

public class EndUserRequestInfo {

    private boolean simple;
    /**
     * The caller's array itself is kept, not a copy, and GetRequest returns that same array.
     */
    private byte[] requestData;
    private int requestType;
    private String requestPath;

    private boolean selfSigned;

    /**
     * signIssuer and signSerial are stored whatever selfSigned says, and nothing here ties them
     * together.
     */
    private String signIssuer;
    private String signSerial;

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
    private String subjNBUCode;
    private String subjSPFMCode;
    private String subjOCode;
    private String subjOUCode;
    private String subjUserCode;

    /**
     * certTimesAvail and privKeyTimesAvail only flag availability. The four Date fields below are
     * built from the arrays whatever the flags say.
     */
    private boolean certTimesAvail;
    private Date certBeginTime;
    private Date certEndTime;

    private boolean privKeyTimesAvail;
    private Date privKeyBeginTime;
    private Date privKeyEndTime;

    /**
     * Key type and size are kept as raw ints with no range check.
     */
    private int publicKeyType;
    private int publicKeyBits;

    private String RSAModul;
    private String RSAExponent;
    private String publicKey;

    private String publicKeyID;
    private String extKeyUsages;

    private String crlDistribPoint1;
    private String crlDistribPoint2;

    /**
     * subjType and subjSubType are stored whatever subjTypeAvail says.
     */
    private boolean subjTypeAvail;
    private int subjType;
    private int subjSubType;
    /**
     * Only the longer constructor sets subjUNZR and subjCountry; after the shorter one, both stay
     * null.
     */
    private String subjUNZR;
    private String subjCountry;

    /**
     * In this shorter constructor, each time array must hold at least six entries: years since
     * 1900, zero-based month, day, hours, minutes and seconds. Fewer entries throw
     * ArrayIndexOutOfBoundsException, and a null array throws NullPointerException. setYear also
     * counts from 1900, so [0] = 100 stands for 100 + 1900 = 2000, and month 0 is January while 11
     * is December.
     */
    public EndUserRequestInfo(int requestType, byte[] requestData, String requestPath, boolean simple,
    		boolean selfSigned, String signIssuer, String signSerial,
	String subject, String subjCN, String subjOrg, String subjOrgUnit, String subjTitle, String subjState, String subjLocality,
	String subjFullName, String subjAddress, String subjPhone, String subjEMail, String subjDNS, String subjEDRPOUCode,
	String subjDRFOCode, String subjNBUCode, String subjSPFMCode, String subjOCode, String subjOUCode, String subjUserCode,

	boolean certTimesAvail, short[] certBeginTimeparams, short[] certEndTimeparams, 
	boolean privKeyTimesAvail, short[] privKeyBeginTimeparams, short[] privKeyEndTimeparams,
	
	int publicKeyType, int publicKeyBits, String RSAModul, String RSAExponent, String publicKey, String publicKeyID,
        String extKeyUsages, String crlDistribPoint1, String crlDistribPoint2,
	boolean subjTypeAvail, int subjType, int subjSubType) {
        
        this.requestType = requestType;
        this.requestData = requestData;
        this.requestPath = requestPath;
        
        this.simple = simple;
        
        this.selfSigned = selfSigned;
        
        this.signIssuer = signIssuer;
        this.signSerial = signSerial;
        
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
        this.subjNBUCode = subjNBUCode;
        this.subjSPFMCode = subjSPFMCode;
        this.subjOCode = subjOCode;
        this.subjOUCode = subjOUCode;
        this.subjUserCode = subjUserCode;
        
        this.certTimesAvail = certTimesAvail;
        // Starts from the epoch, then overwrites fields one by one with the deprecated Date
        // setters, which work in the default time zone. Milliseconds stay 0, so equal arrays give
        // equal dates.
        this.certBeginTime = new Date(0);
        this.certBeginTime.setYear(certBeginTimeparams[0]);
        this.certBeginTime.setMonth(certBeginTimeparams[1]);
        // The setters only store the fields; the date is normalized when it is read, so day 32 in
        // a 31-day month moves into the next month whatever the order of the calls.
        this.certBeginTime.setDate(certBeginTimeparams[2]);
        this.certBeginTime.setHours(certBeginTimeparams[3]);
        this.certBeginTime.setMinutes(certBeginTimeparams[4]);
        this.certBeginTime.setSeconds(certBeginTimeparams[5]);
        // certEndTime is built field by field the same way, from certEndTimeparams. Nothing checks
        // that the end falls after the begin.
        this.certEndTime = new Date(0);
        this.certEndTime.setYear(certEndTimeparams[0]);
        this.certEndTime.setMonth(certEndTimeparams[1]);
        this.certEndTime.setDate(certEndTimeparams[2]);
        this.certEndTime.setHours(certEndTimeparams[3]);
        this.certEndTime.setMinutes(certEndTimeparams[4]);
        this.certEndTime.setSeconds(certEndTimeparams[5]);
        
        this.privKeyTimesAvail = privKeyTimesAvail;
        // The private-key dates follow the same six-step pattern and are built even when
        // privKeyTimesAvail is false.
        this.privKeyBeginTime = new Date(0);
        this.privKeyBeginTime.setYear(privKeyBeginTimeparams[0]);
        this.privKeyBeginTime.setMonth(privKeyBeginTimeparams[1]);
        this.privKeyBeginTime.setDate(privKeyBeginTimeparams[2]);
        this.privKeyBeginTime.setHours(privKeyBeginTimeparams[3]);
        this.privKeyBeginTime.setMinutes(privKeyBeginTimeparams[4]);
        this.privKeyBeginTime.setSeconds(privKeyBeginTimeparams[5]);
        this.privKeyEndTime = new Date(0);
        this.privKeyEndTime.setYear(privKeyEndTimeparams[0]);
        this.privKeyEndTime.setMonth(privKeyEndTimeparams[1]);
        this.privKeyEndTime.setDate(privKeyEndTimeparams[2]);
        this.privKeyEndTime.setHours(privKeyEndTimeparams[3]);
        this.privKeyEndTime.setMinutes(privKeyEndTimeparams[4]);
        this.privKeyEndTime.setSeconds(privKeyEndTimeparams[5]);
        
        this.publicKeyType = publicKeyType;
        this.publicKeyBits = publicKeyBits;
        this.RSAModul = RSAModul;
        this.RSAExponent = RSAExponent;
        this.publicKey = publicKey;
        this.publicKeyID = publicKeyID;
        
        this.extKeyUsages = extKeyUsages;
        
        this.crlDistribPoint1 = crlDistribPoint1;
        this.crlDistribPoint2 = crlDistribPoint2;
        
        this.subjTypeAvail = subjTypeAvail;
        this.subjType = subjType;
        this.subjSubType = subjSubType;
    }

    /**
     * This longer constructor takes the same arguments plus subjUNZR and subjCountry, and builds
     * the dates through Calendar instead of Date setters. The array layout and length rules match
     * the shorter constructor.
     */
    public EndUserRequestInfo(
        int requestType,
        byte[] requestData,
        String requestPath,
        boolean simple,
        boolean selfSigned,
        String signIssuer,
        String signSerial,
        String subject,
        String subjCN,
        String subjOrg,
        String subjOrgUnit,
        String subjTitle,
        String subjState,
        String subjLocality,
        String subjFullName,
        String subjAddress,
        String subjPhone,
        String subjEMail,
        String subjDNS,
        String subjEDRPOUCode,
        String subjDRFOCode,
        String subjNBUCode,
        String subjSPFMCode,
        String subjOCode,
        String subjOUCode,
        String subjUserCode,
        boolean certTimesAvail,
        short[] certBeginTime,
        short[] certEndTime,
        boolean privKeyTimesAvail,
        short[] privKeyBeginTime,
        short[] privKeyEndTime,
        int publicKeyType,
        int publicKeyBits,
        String RSAModul,
        String RSAExponent,
        String publicKey,
        String publicKeyID,
        String extKeyUsages,
        String crlDistribPoint1,
        String crlDistribPoint2,
        boolean subjTypeAvail,
        int subjType,
        int subjSubType,
        String subjUNZR,
        String subjCountry)
    {
        this.requestType = requestType;
        this.requestData = requestData;
        this.requestPath = requestPath;
        this.simple = simple;
        this.selfSigned = selfSigned;
        this.signIssuer = signIssuer;
        this.signSerial = signSerial;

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
        this.subjNBUCode = subjNBUCode;
        this.subjSPFMCode = subjSPFMCode;
        this.subjOCode = subjOCode;
        this.subjOUCode = subjOUCode;
        this.subjUserCode = subjUserCode;

        this.certTimesAvail = certTimesAvail;
        // Calendar.getInstance starts from the current time in the default time zone and locale.
        // set then overwrites year through second, with year = [0] + 1900 because the arrays count
        // years from 1900 (100 becomes 2000); the month stays zero-based, as Calendar expects.
        Calendar calendar = Calendar.getInstance();
        // Calendar is lenient by default, so out-of-range values roll over when getTime computes
        // the instant; for example, month 12 becomes month 0 of the next year.
        calendar.set( certBeginTime[0]+1900, certBeginTime[1], certBeginTime[2], certBeginTime[3], certBeginTime[4], certBeginTime[5] );
        // Without this line the current time's milliseconds would remain, so two objects built
        // from equal arrays could hold different Dates.
        calendar.set(Calendar.MILLISECOND, 0);
        this.certBeginTime = calendar.getTime();
        calendar = Calendar.getInstance();
        calendar.set( certEndTime[0]+1900, certEndTime[1], certEndTime[2], certEndTime[3], certEndTime[4], certEndTime[5] );
        calendar.set(Calendar.MILLISECOND, 0);
        this.certEndTime = calendar.getTime();

        this.privKeyTimesAvail = privKeyTimesAvail;
        calendar = Calendar.getInstance();
        calendar.set( privKeyBeginTime[0]+1900, privKeyBeginTime[1], privKeyBeginTime[2], privKeyBeginTime[3], privKeyBeginTime[4], privKeyBeginTime[5] );
        calendar.set(Calendar.MILLISECOND, 0);
        this.privKeyBeginTime = calendar.getTime();
        calendar = Calendar.getInstance();
        calendar.set( privKeyEndTime[0]+1900, privKeyEndTime[1], privKeyEndTime[2], privKeyEndTime[3], privKeyEndTime[4], privKeyEndTime[5] );
        calendar.set(Calendar.MILLISECOND, 0);
        this.privKeyEndTime = calendar.getTime();

        this.publicKeyType = publicKeyType;
        this.publicKeyBits = publicKeyBits;
        this.RSAModul = RSAModul;
        this.RSAExponent = RSAExponent;
        this.publicKey = publicKey;
        this.publicKeyID = publicKeyID;

        this.extKeyUsages = extKeyUsages;
        this.crlDistribPoint1 = crlDistribPoint1;
        this.crlDistribPoint2 = crlDistribPoint2;

        this.subjType = subjType;

        this.subjTypeAvail = subjTypeAvail;
        this.subjType = subjType;
        this.subjSubType = subjSubType;
        // Stored as given; these are the two fields the shorter constructor never sets.
        this.subjUNZR = subjUNZR;
        this.subjCountry = subjCountry;
    }
    
    public boolean IsSimple() {
        return simple;
    }

    /**
     * Returns the stored array itself, so changes made through it are seen by every later caller.
     */
    public byte[] GetRequest() {
        return requestData;
    }

    public int GetRequestType() {
        return requestType;
    }

    /**
     * Returns requestPath exactly as it was passed to the constructor.
     */
    public String GetDefaultRequestFileName() {
        return requestPath;
    }

    public boolean IsSelfSigned() {
        return selfSigned;
    }
    
    public String GetSignIssuer() {
        return signIssuer;
    }

    public String GetSignSerial() {
        return signSerial;
    }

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

    public String GetSubjNBUCode() {
    	return subjNBUCode;
    }

    public String GetSubjSPFMCode() {
    	return subjSPFMCode;
    }
    
    public String GetSubjOCode() {
    	return subjOCode;
    }

    public String GetSubjOUCode() {
    	return subjOUCode;
    }
    
    public String GetSubjUserCode() {
    	return subjUserCode;
    }
    
    /**
     * Only reports the flag; the begin and end times are returned whatever it says.
     */
    public boolean IsCertTimesAvail() {
        return certTimesAvail;
    }

    /**
     * Returns the stored Date instance, so calling its setters changes the value this object
     * reports.
     */
    public Date GetCertBeginTime() {
        return certBeginTime;
    }

    public Date GetCertEndTime() {
        return certEndTime;
    }

    /**
     * As with the certificate times, this flag and the two private-key Dates are independent.
     */
    public boolean IsPrivKeyTimesAvail() {
        return privKeyTimesAvail;
    }

    public Date GetPrivKeyBeginTime() {
        return privKeyBeginTime;
    }

    public Date GetPrivKeyEndTime() {
        return privKeyEndTime;
    }

    /**
     * Returns the raw int as passed in; this class does not map it to a key algorithm.
     */
    public int GetPublicKeyType() {
        return publicKeyType;
    }

    public int GetPublicKeyBits() {
        return publicKeyBits;
    }

    /**
     * The RSA modulus and exponent are kept as Strings exactly as given; no parsing or encoding
     * happens here.
     */
    public String GetRSAModul() {
        return RSAModul;
    }

    public String GetRSAExponent() {
        return RSAExponent;
    }

    public String GetPublicKey() {
        return publicKey;
    }

    public String GetPublicKeyID() {
        return publicKeyID;
    }
    
    public String GetExtKeyUsages() {
        return extKeyUsages;
    }
    
    public String GetCrlDistribPoint1() {
        return crlDistribPoint1;
    }
    
    public String GetCrlDistribPoint2() {
        return crlDistribPoint2;
    }
    
    /**
     * The flag is independent of GetSubjType and GetSubjSubType, which return whatever was stored.
     */
    public boolean IsSubjTypeAvail() {
        return subjTypeAvail;
    }

    public int GetSubjType() {
        return subjType;
    }

    public int GetSubjSubType() {
        return subjSubType;
    }

    /**
     * Returns null when the object came from the shorter constructor, which never assigns this
     * field.
     */
    public String GetSubjUNZR()
    {
        return subjUNZR;
    }

    /**
     * Likewise returns null after the shorter constructor.
     */
    public String GetSubjCountry()
    {
        return subjCountry;
    }
}
