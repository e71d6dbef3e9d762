/*
 * Holds a read-only snapshot of one certificate's details: issuer and subject names,
 * identification codes, validity and private-key periods, key data, usage and policy strings,
 * access points and limit values. Either constructor copies each argument into a private field and
 * turns each six-element short time array into a java.util.Date in the default time zone. After
 * construction no method changes state, and each method returns its field as stored. The first
 * constructor fills every field. The second never sets subjType, subjSubType, subjUNZR,
 * subjCountry, fingerprint, qscd, subjUserID or certHashType, so they keep the Java defaults of 0,
 * false or null.
 */
package com.tordera.certificateAuthority.endUser.libraries.signJava;

import java.util.Calendar;
import java.util.Date;

public class EndUserCertificateInfoEx 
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
	
	/**
	 * Validity start and end are built by the constructors from short arrays, and the getters hand
	 * out these same mutable Date objects.
	 */
	private Date   certBeginTime;
	private Date   certEndTime;
	
	/**
	 * Stored as given. Both constructors build privKeyBeginTime and privKeyEndTime from their
	 * arrays whatever this flag says, so those arrays must always be present.
	 */
	private boolean privKeyTimesAvail;
	private Date   privKeyBeginTime;
	private Date   privKeyEndTime;
	
	private int    publicKeyBits;
	private String publicKey;
	private String publicKeyID;
	private String issuerPublicKeyID;

	private String keyUsage;
	private String extKeyUsages;
	private String policies;

	private String crlDistribPoint1;
	private String crlDistribPoint2;

	private boolean powerCert;

	private boolean subjTypeAvail;
	private boolean subjCA;
	private int chainLength;
	private String UPN;
	
	private int publicKeyType;
	private int keyUsageType;
	
	private String RSAModul;
	private String RSAExponent;
	
	private String OCSPAccessInfo;
	private String issuerAccessInfo;
	private String TSPAccessInfo;

	/**
	 * Kept beside limitValue and limitValueCurrency without any cross-check. Nothing in this class
	 * reads it except IsLimitValueAvail.
	 */
	private boolean limitValueAvailable;
	private int limitValue;
	private String limitValueCurrency;

	/**
	 * The fields from here through certHashType are set only by the first constructor.
	 */
	private int subjType;
	private int subjSubType;
	private String subjUNZR;
	
	private String subjCountry;
	
	private String fingerprint;
	private boolean qscd;
	private String subjUserID;
	private int certHashType;
	
	/**
	 * The parameter order puts serial before issuerCN, which differs from the field order, so
	 * callers must follow this list exactly. The argument named extKeyUsage is stored in
	 * extKeyUsages.
	 */
	public EndUserCertificateInfoEx(
			String  issuer,
			String  serial,

			String  issuerCN,
			String  subject,
			String  subjCN,
			String  subjOrg,
			String  subjOrgUnit,
			String  subjTitle, 
			String  subjState, 
			String  subjLocality, 
			String  subjFullName, 
			String  subjAddress, 
			String  subjPhone, 
			String  subjEMail,
			String  subjDNS,
			String subjEDRPOUCode,
			String subjDRFOCode,
			String subjNBUCode,
			String subjSPFMCode,
			String subjOCode,
			String subjOUCode,
			String subjUserCode,
			short   certBeginTimes[], 
			short   certEndTimes[],

			boolean privKeyTimesAvail,
			short   privKeyBeginTimes[], 
			short   privKeyEndTimes[], 

			int     publicKeyBits, 
			String  publicKey, 
			String  publicKeyID,
			String  issuerPublicKeyID,

			String  keyUsage,
			String  extKeyUsage,
			String  policies,

			String  crlDistribPoint1,
			String  crlDistribPoint2,

			boolean powerCert, 

			boolean subjTypeAvail,
			boolean subjCA,
			int     chainLength,
			String  UPN,
			int publicKeyType,
			int keyUsageType,
			String RSAModul,
			String RSAExponent,
			String OCSPAccessInfo,
			String issuerAccessInfo,
			String TSPAccessInfo,
			boolean limitValueAvailable,
			int      limitValue,
			String limitValueCurrency,
			int subjType,
			int subjSubType,
			String subjUNZR,
			String subjCountry,
			String fingerprint, 
			boolean qscd,
			String subjUserID,
			int certHashType)
	{
		this.issuer = issuer;

		this.issuerCN = issuerCN;
		this.serial     = serial;

		this.subject    = subject;
		this.subjCN     = subjCN;
		this.subjOrg    = subjOrg;
		this.subjOrgUnit = subjOrgUnit;
		this.subjTitle    = subjTitle;
		this.subjState   = subjState;
		this.subjLocality = subjLocality;
		this.subjFullName = subjFullName;
		this.subjAddress = subjAddress;
		this.subjPhone   = subjPhone;
		this.subjEMail   = subjEMail;
        this.subjDNS     = subjDNS;

		this.subjEDRPOUCode = subjEDRPOUCode;
		this.subjDRFOCode = subjDRFOCode;
		this.subjNBUCode = subjNBUCode;
		this.subjSPFMCode = subjSPFMCode;
		this.subjOCode = subjOCode;
		this.subjOUCode = subjOUCode;
		this.subjUserCode = subjUserCode;

		// Time arrays: year since 1900, month, day, hour, minute, second
		Calendar calendar = Calendar.getInstance();

		// Calendar.getInstance starts at the current moment in the default zone, and set
		// overwrites year through second. The month is passed unchanged, so Calendar counts it
		// from 0, and the default lenient mode rolls values that are out of range into the next
		// unit. Example: {124, 0, 15, 10, 30, 0} gives 15 January 2024, 10:30:00 local time.
		calendar.set(1900 + certBeginTimes[0], certBeginTimes[1], certBeginTimes[2], certBeginTimes[3], certBeginTimes[4], certBeginTimes[5]);
		// The six-field set leaves the current millisecond in place, so it is cleared here.
		// Without this, two objects built from the same array would hold Dates that differ by up
		// to a second.
		calendar.set(Calendar.MILLISECOND, 0);

		this.certBeginTime = calendar.getTime();

		// Each date gets a fresh Calendar. Every conversion needs an array of at least six
		// elements: a shorter one throws ArrayIndexOutOfBoundsException and null throws
		// NullPointerException.
		calendar = Calendar.getInstance();

		calendar.set(1900 + certEndTimes[0], certEndTimes[1], certEndTimes[2], certEndTimes[3], certEndTimes[4], certEndTimes[5]);
		calendar.set(Calendar.MILLISECOND, 0);

		this.certEndTime = calendar.getTime();

		this.privKeyTimesAvail = privKeyTimesAvail;

		// This conversion runs even when privKeyTimesAvail is false, so the caller must still pass
		// six-element arrays.
		calendar = Calendar.getInstance();

		calendar.set(1900 + privKeyBeginTimes[0], privKeyBeginTimes[1], privKeyBeginTimes[2], privKeyBeginTimes[3], privKeyBeginTimes[4], privKeyBeginTimes[5]);
		calendar.set(Calendar.MILLISECOND, 0);

		this.privKeyBeginTime = calendar.getTime();

		calendar = Calendar.getInstance();

		calendar.set(1900 + privKeyEndTimes[0], privKeyEndTimes[1], privKeyEndTimes[2], privKeyEndTimes[3], privKeyEndTimes[4], privKeyEndTimes[5]);
		calendar.set(Calendar.MILLISECOND, 0);

		this.privKeyEndTime = calendar.getTime();

		this.publicKeyBits = publicKeyBits;
		this.publicKey     = publicKey;
		this.publicKeyID   = publicKeyID;
		this.issuerPublicKeyID   = issuerPublicKeyID;

		this.keyUsage = keyUsage;
		this.extKeyUsages = extKeyUsage;
		this.policies = policies;

		this.crlDistribPoint1 = crlDistribPoint1;
		this.crlDistribPoint2 = crlDistribPoint2;

		this.powerCert = powerCert;

		this.subjTypeAvail = subjTypeAvail;
		this.subjCA = subjCA;
		this.chainLength = chainLength;
		this.UPN = UPN;
		
		this.publicKeyType = publicKeyType;
		this.keyUsageType = keyUsageType;
		
		this.RSAModul = RSAModul;
		this.RSAExponent = RSAExponent;
		
		this.OCSPAccessInfo = OCSPAccessInfo;
		this.issuerAccessInfo = issuerAccessInfo;
		this.TSPAccessInfo = TSPAccessInfo;
		
		this.limitValueAvailable = limitValueAvailable;
		this.limitValue = limitValue;
		this.limitValueCurrency = limitValueCurrency;
		
		this.subjType = subjType;
		this.subjSubType = subjSubType;
		this.subjUNZR = subjUNZR;
		this.subjCountry = subjCountry;
		
		this.fingerprint = fingerprint;
		this.qscd = qscd;
		
		this.subjUserID = subjUserID;
		
		this.certHashType = certHashType;
	}

	// Конструктор с параметрами, который задает значения всем полям
	public EndUserCertificateInfoEx(String issuer, String serial, String issuerCN, String subject, String subjCN,
			String subjOrg, String subjOrgUnit, String subjTitle, String subjState, String subjLocality,
			String subjFullName, String subjAddress, String subjPhone, String subjEMail, String subjDNS,
			String subjEDRPOUCode, String subjDRFOCode, String subjNBUCode, String subjSPFMCode, String subjOCode,
			String subjOUCode, String subjUserCode, short[] certBeginTimeParts, short[] certEndTimeParts,
			boolean privKeyTimesAvail, short[] privKeyBeginTimeParts, short[] privKeyEndTimeParts,
			int publicKeyBits, String publicKey, String publicKeyID, String issuerPublicKeyID,
			String keyUsage, String extKeyUsages, String policies, String crlDistribPoint1, String crlDistribPoint2,
			boolean powerCert, boolean subjTypeAvail, boolean subjCA, int chainLength,
			String UPN, int publicKeyType, int keyUsageType,
			String RSAModul, String RSAExponent, String OCSPAccessInfo, String issuerAccessInfo, String TSPAccessInfo,
			boolean limitValueAvailable, int limitValue, String limitValueCurrency)
	{
		// The arguments are the first constructor's, in the same order, up to limitValueCurrency;
		// the fields after that are left at their defaults.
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
		// Starts from Date(0) and applies the deprecated setters, which work in the default time
		// zone. setYear adds 1900 to its argument and setMonth counts from 0, so element 0 is
		// again years since 1900.
		certBeginTime = new Date(0);
		certBeginTime.setYear(certBeginTimeParts[0]);
		certBeginTime.setMonth(certBeginTimeParts[1]);
		certBeginTime.setDate(certBeginTimeParts[2]);
		certBeginTime.setHours(certBeginTimeParts[3]);
		certBeginTime.setMinutes(certBeginTimeParts[4]);
		// Milliseconds stay 0 from new Date(0), so two objects built from equal parts are equal.
		certBeginTime.setSeconds(certBeginTimeParts[5]);
		certEndTime = new Date(0);
		certEndTime.setYear(certEndTimeParts[0]);
		certEndTime.setMonth(certEndTimeParts[1]);
		certEndTime.setDate(certEndTimeParts[2]);
		certEndTime.setHours(certEndTimeParts[3]);
		certEndTime.setMinutes(certEndTimeParts[4]);
		certEndTime.setSeconds(certEndTimeParts[5]);
		this.privKeyTimesAvail = privKeyTimesAvail;
		// The private-key dates are built in the same order of setters. Like the certificate
		// times, their arrays must be non-null with six elements even when privKeyTimesAvail is
		// false.
		privKeyBeginTime = new Date(0);
		privKeyBeginTime.setYear(privKeyBeginTimeParts[0]);
		privKeyBeginTime.setMonth(privKeyBeginTimeParts[1]);
		privKeyBeginTime.setDate(privKeyBeginTimeParts[2]);
		privKeyBeginTime.setHours(privKeyBeginTimeParts[3]);
		privKeyBeginTime.setMinutes(privKeyBeginTimeParts[4]);
		privKeyBeginTime.setSeconds(privKeyBeginTimeParts[5]);
		privKeyEndTime = new Date(0);
		privKeyEndTime.setYear(privKeyEndTimeParts[0]);
		privKeyEndTime.setMonth(privKeyEndTimeParts[1]);
		privKeyEndTime.setDate(privKeyEndTimeParts[2]);
		privKeyEndTime.setHours(privKeyEndTimeParts[3]);
		privKeyEndTime.setMinutes(privKeyEndTimeParts[4]);
		privKeyEndTime.setSeconds(privKeyEndTimeParts[5]);
		this.publicKeyBits = publicKeyBits;
		this.publicKey = publicKey;
		this.publicKeyID = publicKeyID;
		this.issuerPublicKeyID = issuerPublicKeyID;
		this.keyUsage = keyUsage;
		this.extKeyUsages = extKeyUsages;
		this.policies = policies;
		this.crlDistribPoint1 = crlDistribPoint1;
		this.crlDistribPoint2 = crlDistribPoint2;
		this.powerCert = powerCert;
		this.subjTypeAvail = subjTypeAvail;
		this.subjCA = subjCA;
		this.chainLength = chainLength;
		this.UPN = UPN;
		this.publicKeyType = publicKeyType;
		this.keyUsageType = keyUsageType;
		this.RSAModul = RSAModul;
		this.RSAExponent = RSAExponent;
		this.OCSPAccessInfo = OCSPAccessInfo;
		this.issuerAccessInfo = issuerAccessInfo;
		this.TSPAccessInfo = TSPAccessInfo;
		this.limitValueAvailable = limitValueAvailable;
		this.limitValue = limitValue;
		this.limitValueCurrency = limitValueCurrency;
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
	 * Returns the stored Date itself, so a caller that modifies it changes this object's value
	 * too. The same holds for the other three Date getters.
	 */
	public Date GetCertBeginTime()
	{
		return this.certBeginTime;
	}

	public Date GetCertEndTime()
	{
		return this.certEndTime;
	}

	/**
	 * Only reports the flag. GetPrivKeyBeginTime and GetPrivKeyEndTime return converted dates
	 * either way.
	 */
	public boolean IsPrivKeyTimesAvail()
	{
		return this.privKeyTimesAvail;
	}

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

	public String GetPolicies() 
	{
		return this.policies;
	}

	public String GetCrlDistribPoint1() 
	{
		return this.crlDistribPoint1;
	}

	public String GetCrlDistribPoint2() 
	{
		return this.crlDistribPoint2;
	}

	public boolean IsPowerCert() 
	{
		return this.powerCert;
	}

	public boolean IsSubjTypeAvail()
	{
		return this.subjTypeAvail;
	}

	public boolean IsSubjCA()
	{
		return this.subjCA;
	}

	public int GetChainLength()
	{
		return this.chainLength;
	}
	
	public String GetUPN() 
	{
		return this.UPN;
	}
	
	public int GetPublicKeyType()
	{
		return this.publicKeyType;
	}
	
	public int GetKeyUsageType()
	{
		return this.keyUsageType;
	}
	
	public String GetRSAModul() 
	{
		return this.RSAModul;
	}
	
	public String GetRSAExponent() 
	{
		return this.RSAExponent;
	}
	
	public String GetOCSPAccessInfo()
	{
		return this.OCSPAccessInfo;
	}
	
	public String GetIssuerAccessInfo()
	{
		return this.issuerAccessInfo;
	}
	
	public String GetTSPAccessInfo()
	{
		return this.TSPAccessInfo;
	}
	
	/**
	 * Returns limitValueAvailable. GetLimitValue and GetLimitValueCurrency return their fields
	 * whether or not this is true.
	 */
	public boolean IsLimitValueAvail()
	{
		return this.limitValueAvailable;
	}
	
	public int GetLimitValue()
	{
		return this.limitValue;
	}
	
	public String GetLimitValueCurrency()
	{
		return this.limitValueCurrency;
	}
	
	/**
	 * Returns 0 on objects from the second constructor, as do GetSubjSubType and GetCertHashType.
	 * On those objects GetSubjUNZR, GetCountry, GetFingerprint and GetSubjUserID return null and
	 * IsQSCD returns false.
	 */
	public int GetSubjType()
	{
		return this.subjType;
	}
	
	public int GetSubjSubType()
	{
		return this.subjSubType;
	}
	
	public String GetSubjUNZR()
	{
		return this.subjUNZR;
	}
	
	/**
	 * Returns subjCountry.
	 */
	public String GetCountry()
	{
		return this.subjCountry;
	}
	
	public String GetFingerprint()
	{
		return this.fingerprint;
	}
	
	public boolean IsQSCD()
	{
		return this.qscd;
	}
	
	public String GetSubjUserID()
	{
		return this.subjUserID;
	}
	
	public int GetCertHashType()
	{
		return this.certHashType;
	}
}
