package com.tordera.certificateAuthority.endUser.libraries.signJava;

import java.util.Date;

// Информация о сертификате (расширенная)
public class EndUserCertificateInfoEx {
	// Информация сертификата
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
	// Время действия закрытого ключа сертификата
	private boolean privKeyTimesAvail;
	/**
	 * These are filled from their parts regardless of privKeyTimesAvail.
	 */
	private Date privKeyBeginTime;
	private Date privKeyEndTime;
	// Информация об открытом ключе сертификата
	private int publicKeyBits;
	private String publicKey;
	private String publicKeyID;
	private String issuerPublicKeyID;
	// Использование ключей сертификатом
	private String keyUsage;
	private String extKeyUsages;
	// Информация о политиках сертификата
	private String policies;
	// Адреса точек распределения списков отозванных сертификатов
	private String crlDistribPoint1;
	private String crlDistribPoint2;
	// Тип сертификата
	private boolean powerCert;
	/**
	 * subjCA and chainLength are stored whether or not subjTypeAvail is set.
	 */
	private boolean subjTypeAvail;
	private boolean subjCA;
	private int chainLength;
	// Имя пользователя (UPN) - Microsoft extension
	private String UPN;
	// Тип открытого ключа, тип использования ключа, параметры RSA и адреса служб
	private int publicKeyType;
	private int keyUsageType;
	private String RSAModul;
	private String RSAExponent;
	private String OCSPAccessInfo;
	private String issuerAccessInfo;
	private String TSPAccessInfo;
	// Информация об ограничении на сумму операций
	private boolean limitValueAvailable;
	/**
	 * limitValue and limitValueCurrency are stored whether or not limitValueAvailable is set.
	 */
	private int limitValue;
	private String limitValueCurrency;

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
		// Each parts array needs at least six entries, or indexing throws. The order is year,
		// month, day, hour, minute, second. Values go straight into the deprecated Date setters
		// and are read in the local time zone.
		certBeginTime = new Date();
		// setYear adds 1900 and setMonth counts from 0, so {124, 0, 15, 10, 30, 0} gives 15
		// January 2024, 10:30:00.
		certBeginTime.setYear(certBeginTimeParts[0]);
		certBeginTime.setMonth(certBeginTimeParts[1]);
		certBeginTime.setDate(certBeginTimeParts[2]);
		certBeginTime.setHours(certBeginTimeParts[3]);
		certBeginTime.setMinutes(certBeginTimeParts[4]);
		// Milliseconds are kept from new Date(), so two objects built from equal parts can differ
		// below one second when compared.
		certBeginTime.setSeconds(certBeginTimeParts[5]);
		certEndTime = new Date();
		certEndTime.setYear(certEndTimeParts[0]);
		certEndTime.setMonth(certEndTimeParts[1]);
		certEndTime.setDate(certEndTimeParts[2]);
		certEndTime.setHours(certEndTimeParts[3]);
		certEndTime.setMinutes(certEndTimeParts[4]);
		certEndTime.setSeconds(certEndTimeParts[5]);
		this.privKeyTimesAvail = privKeyTimesAvail;
		// The private key dates are built whether or not privKeyTimesAvail is set, so these arrays
		// must be non-null in every case.
		privKeyBeginTime = new Date();
		privKeyBeginTime.setYear(privKeyBeginTimeParts[0]);
		privKeyBeginTime.setMonth(privKeyBeginTimeParts[1]);
		privKeyBeginTime.setDate(privKeyBeginTimeParts[2]);
		privKeyBeginTime.setHours(privKeyBeginTimeParts[3]);
		privKeyBeginTime.setMinutes(privKeyBeginTimeParts[4]);
		privKeyBeginTime.setSeconds(privKeyBeginTimeParts[5]);
		privKeyEndTime = new Date();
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

	// Методы получения значения данного поля
	public String GetIssuer()					{ return issuer; }
	public String GetIssuerCN()					{ return issuerCN; }
	public String GetSerial()					{ return serial; }
	public String GetSubject()					{ return subject; }
	public String GetSubjCN() 					{ return subjCN; }
	public String GetSubjOrg()					{ return subjOrg; }
	public String GetSubjOrgUnit()				{ return subjOrgUnit; }
	public String GetSubjTitle()				{ return subjTitle; }
	public String GetSubjState()				{ return subjState; }
	public String GetSubjLocality()				{ return subjLocality; }
	public String GetSubjFullName()				{ return subjFullName; }
	public String GetSubjAddress()				{ return subjAddress; }
	public String GetSubjPhone()				{ return subjPhone; }
	public String GetSubjEMail()				{ return subjEMail; }
	public String GetSubjDNS() 					{ return subjDNS; }
	public String GetSubjEDRPOUCode()			{ return subjEDRPOUCode; }
	public String GetSubjDRFOCode()				{ return subjDRFOCode; }
	public String GetSubjNBUCode()				{ return subjNBUCode; }
	public String GetSubjSPFMCode()				{ return subjSPFMCode; }
	public String GetSubjOCode()				{ return subjOCode; }
	public String GetSubjOUCode()  				{ return subjOUCode; }
	public String GetSubjUserCode() 			{ return subjUserCode; }
	/**
	 * The stored Date itself is returned, so a caller that changes it changes this object too.
	 */
	public Date GetCertBeginTime()				{ return certBeginTime; }
	public Date GetCertEndTime()				{ return certEndTime; }
	public boolean IsPrivKeyTimesAvail()		{ return privKeyTimesAvail; }
	public Date GetPrivKeyBeginTime()			{ return privKeyBeginTime; }
	public Date GetPrivKeyEndTime()				{ return privKeyEndTime; }
	public int GetPublicKeyBits()				{ return publicKeyBits; }
	public String GetPublicKey()				{ return publicKey; }
	public String GetPublicKeyID()				{ return publicKeyID; }
	public String GetIssuerPublicKeyID() 		{ return issuerPublicKeyID; }
	public String GetKeyUsage()					{ return keyUsage; }
	public String GetExtKeyUsages()				{ return extKeyUsages; }
	public String GetPolicies()					{ return policies; }
	public String GetCrlDistribPoint1() 		{ return crlDistribPoint1; }
	public String GetCrlDistribPoint2() 		{ return crlDistribPoint2; }
	public boolean IsPowerCert()				{ return powerCert; }
	public boolean IsSubjTypeAvail()			{ return subjTypeAvail; }
	public boolean IsSubjCA()					{ return subjCA; }
	public int GetChainLength()					{ return chainLength; }
	public String GetUPN()						{ return UPN; }
	public int GetPublicKeyType()				{ return publicKeyType; }
	public int GetKeyUsageType()				{ return keyUsageType; }
	public String GetRSAModul()					{ return RSAModul; }
	public String GetRSAExponent()				{ return RSAExponent; }
	public String GetOCSPAccessInfo()			{ return OCSPAccessInfo; }
	public String GetIssuerAccessInfo()			{ return issuerAccessInfo; }
	public String GetTSPAccessInfo()			{ return TSPAccessInfo; }
	public boolean IsLimitValueAvail()			{ return limitValueAvailable; }
	public int GetLimitValue()					{ return limitValue; }
	public String GetLimitValueCurrency()		{ return limitValueCurrency; }

}
