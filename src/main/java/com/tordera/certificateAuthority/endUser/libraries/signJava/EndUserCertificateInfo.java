/*
 * Holds the decoded fields of one certificate: issuer and serial, many subject name and code
 * strings, begin and end times for the certificate and the private key, the public key and an ECDH
 * key, key usages, policies, CRL distribution points and several flags. The constructor takes
 * every value positionally and turns the four six-element short time arrays into Date values
 * through Calendar. The getters only return what was stored, and with no setters nothing changes
 * after construction except through the returned Date objects.
 */
package com.tordera.certificateAuthority.endUser.libraries.signJava;

import java.util.Calendar;
import java.util.Date;

public class EndUserCertificateInfo
{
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
	private String subjNBUCode;
	private String subjSPFMCode;
	private String subjOCode;
	private String subjOUCode;
	private String subjUserCode;

	private Date certBeginTime;
	private Date certEndTime;
	/**
	 * Only reports whether the private-key times are meaningful; the constructor converts
	 * privKeyBeginTime and privKeyEndTime whatever this flag says, so callers check
	 * IsPrivKeyTimesAvail before relying on those Dates.
	 */
	private boolean privKeyTimesAvail;
	private Date privKeyBeginTime;
	private Date privKeyEndTime;
	private int publicKeyBits;
	private String publicKey;
	private String publicKeyID;
	/**
	 * Flags the ECDH key fields the same way: ecdhPublicKeyBits, ecdhPublicKey and ecdhPublicKeyID
	 * are stored as passed even when this is false.
	 */
	private boolean ecdhPublicKeyAvail;
	private int ecdhPublicKeyBits;
	private String ecdhPublicKey;
	private String ecdhPublicKeyID;
	private String issuerPublicKeyID;
	private String keyUsage;
	private String extKeyUsages;
	private String polices;
	private String crlDistribPoint1;
	private String crlDistribPoint2;
	private boolean powerCert;
	private boolean subjTypeAvail;
	private boolean subjCA;

	/**
	 * Arguments are purely positional: 43 of them, with 22 Strings in a row before the first time
	 * array, so two swapped String arguments still compile and land in the wrong fields. Every
	 * short[] time array needs at least six elements, including privKeyBeginTime and
	 * privKeyEndTime when privKeyTimesAvail is false, or the conversion below throws
	 * ArrayIndexOutOfBoundsException; a null array throws NullPointerException.
	 */
	public EndUserCertificateInfo(String issuer, String issuerCN, String serial, 
                                 String subject, String subjCN, String subjOrg, String subjOrgUnit,
                                 String subjTitle, String subjState, String subjLocality, String subjFullName,
                                 String subjAddress, String subjPhone, String subjEMail, String subjDNS,
                                 String subjEDRPOUCode, String subjDRFOCode, String subjNBUCode,
                                 String subjSPFMCode, String subjOCode, String subjOUCode, String subjUserCode,
                                 short certBeginTime[], short certEndTime[], boolean privKeyTimesAvail,
                                 short privKeyBeginTime[], short privKeyEndTime[], int publicKeyBits, String publicKey, String publicKeyID,
                                 boolean ecdhPublicKeyAvail, int ecdhPublicKeyBits, String ecdhPublicKey, String ecdhPublicKeyID,
                                 String issuerPublicKeyID, 
                                 String keyUsage, String extKeyUsages, String polices,
                                 String crlDistribPoint1, String crlDistribPoint2,
                                 boolean powerCert, boolean subjTypeAvail, boolean subjCA)
	{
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
		this.subjNBUCode = subjNBUCode;
		this.subjSPFMCode = subjSPFMCode;
		this.subjOCode = subjOCode;
		this.subjOUCode = subjOUCode;
		this.subjUserCode = subjUserCode;

		// Element 0 is years since 1900, element 1 a zero-based Calendar month, then day, hour,
		// minute and second, read in the default time zone; the default Calendar is lenient, so a
		// month element of 12 rolls over into January of the following year.
		Calendar calendar = Calendar.getInstance();
		calendar.set(certBeginTime[0] + 1900, certBeginTime[1], certBeginTime[2], certBeginTime[3], certBeginTime[4], certBeginTime[5]);
		// set() keeps the current time's milliseconds, so clearing them makes two conversions of
		// the same array equal.
		calendar.set(Calendar.MILLISECOND, 0);
		this.certBeginTime = calendar.getTime();

		calendar = Calendar.getInstance();
		calendar.set(certEndTime[0] + 1900, certEndTime[1], certEndTime[2], certEndTime[3], certEndTime[4], certEndTime[5]);
		calendar.set(Calendar.MILLISECOND, 0);
		this.certEndTime = calendar.getTime();

		this.privKeyTimesAvail = privKeyTimesAvail;

		calendar = Calendar.getInstance();
		calendar.set(privKeyBeginTime[0] + 1900, privKeyBeginTime[1], privKeyBeginTime[2], privKeyBeginTime[3], privKeyBeginTime[4], privKeyBeginTime[5]);
		calendar.set(Calendar.MILLISECOND, 0);
		this.privKeyBeginTime = calendar.getTime();

		calendar = Calendar.getInstance();
		calendar.set(privKeyEndTime[0] + 1900, privKeyEndTime[1], privKeyEndTime[2], privKeyEndTime[3], privKeyEndTime[4], privKeyEndTime[5]);
		calendar.set(Calendar.MILLISECOND, 0);
		this.privKeyEndTime = calendar.getTime();

		this.publicKeyBits = publicKeyBits;
		this.publicKey = publicKey;
		this.publicKeyID = publicKeyID;

		this.ecdhPublicKeyAvail = ecdhPublicKeyAvail;
		this.ecdhPublicKeyBits = ecdhPublicKeyBits;
		this.ecdhPublicKey = ecdhPublicKey;
		this.ecdhPublicKeyID = ecdhPublicKeyID;

		this.issuerPublicKeyID = issuerPublicKeyID;

		this.keyUsage = keyUsage;

		this.extKeyUsages = extKeyUsages;

		this.polices = polices;

		this.crlDistribPoint1 = crlDistribPoint1;
		this.crlDistribPoint2 = crlDistribPoint2;

		this.powerCert = powerCert;

		this.subjTypeAvail = subjTypeAvail;
		this.subjCA = subjCA;
	}

	public String GetIssuer() 
	{
		return this.issuer;
	}
	public String GetIssuerCN()
	{
		return this.issuerCN;
	}
	public String GetSerial()
	{
		return this.serial;
	}

    public String GetSubject()
	{
		return this.subject;
	}
    public String GetSubjCN()
	{
		return this.subjCN;
	}
    public String GetSubjOrg()
	{
		return this.subjOrg;
	}
    public String GetSubjOrgUnit()
	{
		return this.subjOrgUnit;
	}
    public String GetSubjTitle()
	{
		return this.subjTitle;
	}
    public String GetSubjState()
	{
		return this.subjState;
	}
    public String GetSubjLocality()
	{
		return this.subjLocality;
	}
    public String GetSubjFullName()
	{
		return this.subjFullName;
	}
    public String GetSubjAddress()
	{
		return this.subjAddress;
	}
    public String GetSubjPhone()
	{
		return this.subjPhone;
	}
    public String GetSubjEMail()
	{
		return this.subjEMail;
	}
    public String GetSubjDNS()
	{
		return this.subjDNS;
	}
    public String GetSubjEDRPOUCode()
	{
		return this.subjEDRPOUCode;
	}
    public String GetSubjDRFOCode()
	{
		return this.subjDRFOCode;
	}
    public String GetSubjNBUCode()
	{
		return this.subjNBUCode;
	}
    public String GetSubjSPFMCode()
	{
		return this.subjSPFMCode;
	}
    public String GetSubjOCode()
	{
		return this.subjOCode;
	}
    public String GetSubjOUCode()
	{
		return this.subjOUCode;
	}
	public String GetSubjUserCode()
	{
		return this.subjUserCode;
	}

	/**
	 * Returns the stored Date itself, not a copy, so a caller changing it alters what later calls
	 * return; the same holds for the other Date getters.
	 */
	public Date GetCertBeginTime()
	{
		return this.certBeginTime;
	}
	public Date GetCertEndTime()
	{
		return this.certEndTime;
	}
	public boolean IsPrivKeyTimesAvail()
	{
		return this.privKeyTimesAvail;
	}
	/**
	 * Holds a converted value even when IsPrivKeyTimesAvail is false.
	 */
	public Date GetPrivKeyBeginTime()
	{
		return this.privKeyBeginTime;
	}
	public Date GetPrivKeyEndTime()
	{
		return this.privKeyEndTime;
	}
	public int GetPublicKeyBits()
	{
		return this.publicKeyBits;
	}
	public String GetPublicKey()
	{
		return this.publicKey;
	}
	public String GetPublicKeyID()
	{
		return this.publicKeyID;
	}
	public boolean IsECDHPublicKeyAvail()
	{
		return this.ecdhPublicKeyAvail;
	}
	public int GetECDHPublicKeyBits()
	{
		return this.ecdhPublicKeyBits;
	}
	public String GetECDHPublicKey()
	{
		return this.ecdhPublicKey;
	}
	public String GetECDHPublicKeyID()
	{
		return this.ecdhPublicKeyID;
	}
	public String GetIssuerPublicKeyID()
	{
		return this.issuerPublicKeyID;
	}

	public String GetKeyUsage()
	{
		return this.keyUsage;
	}

	public String GetExtKeyUsages()
	{
		return this.extKeyUsages;
	}

	/**
	 * Returned as the single String passed in; nothing here splits it into separate policies.
	 */
	public String GetPolices()
	{
		return this.polices;
	}

	/**
	 * The two distribution points stay in separate fields in the order passed, with no merging or
	 * checking.
	 */
	public String GetCrlDistribPoint1()
	{
		return this.crlDistribPoint1;
	}
	public String GetCrlDistribPoint2()
	{
		return this.crlDistribPoint2;
	}

    public boolean IsPowerCert() { return this.powerCert; }

    /**
     * IsSubjCA is only meaningful when this returns true; the two flags are stored as passed with
     * no check between them.
     */
    public boolean IsSubjTypeAvail() { return this.subjTypeAvail; }
    public boolean IsSubjCA() { return this.subjCA; }

}
