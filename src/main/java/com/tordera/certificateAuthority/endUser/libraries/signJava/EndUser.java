package com.tordera.certificateAuthority.endUser.libraries.signJava;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPublicKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.asn1.ua.DSTU4145Params;
import org.bouncycastle.asn1.x500.AttributeTypeAndValue;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.SubjectDirectoryAttributes;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.OriginatorInfoGenerator;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyAgreeEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JceKeyAgreeRecipientId;
import org.bouncycastle.cms.jcajce.JceKeyAgreeRecipientInfoGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.GOST3411Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.jcajce.provider.asymmetric.util.EC5Util;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * The library's core: keys, signatures, envelopes, hashes, the certificate store and the headers of
 * the tax exchange format. The cryptography is done in Java with Bouncy Castle: EC keys on P-256
 * stand for DSTU 4145 keys (public key type 1), signatures are CMS SignedData (ECDSA with SHA-256)
 * and envelopes CMS EnvelopedData (ECDH with AES). Errors are EndUserException with the codes of
 * EndUserError. Binary results that the API returns as String are BASE64.
 */
public class EndUser
{
	private static final Provider BC = new BouncyCastleProvider();
	private static final String SIGN_ALGORITHM = "SHA256withECDSA";
	private static final String TRANSPORT_HEADER = "TRANSPORTABLE";
	private static final String CERT_CRYPT_HEADER = "CERTCRYPT";
	// Key usage types as EndUserCertificateInfoEx reports them
	public static final int KEY_USAGE_DIGITAL_SIGNATURE = 1;
	public static final int KEY_USAGE_KEY_AGREEMENT = 16;
	public static final int PUBLIC_KEY_DSTU4145 = 1;
	private static final int SUBJECT_TYPE_CA = 1;
	public static final int SUBJECT_TYPE_END_USER = 4;
	// Where the test certificate authority writes DRFO and EDRPOU codes (subject directory attributes)
	private static final ASN1ObjectIdentifier OID_DRFO = new ASN1ObjectIdentifier("1.2.804.2.1.1.1.11.1.4.1.1");
	private static final ASN1ObjectIdentifier OID_EDRPOU = new ASN1ObjectIdentifier("1.2.804.2.1.1.1.11.1.4.2.1");

	/** A private key that was read, with its own certificates. */
	private static class Key
	{
		List<PrivateKey> keys = new ArrayList<PrivateKey>();
		List<X509Certificate> certs = new ArrayList<X509Certificate>();

		int find(int keyUsage)
		{
			for (int i = 0; i < certs.size(); i++)
				if ((GetKeyUsageType(certs.get(i)) & keyUsage) != 0)
					return i;
			return -1;
		}
	}

	private boolean initialized = false;
	private Charset charset = Charset.defaultCharset();
	private Map<String, Integer> runtimeParameters = new HashMap<String, Integer>();
	private EndUserFileStoreSettings fileStoreSettings;
	private EndUserProxySettings proxySettings;
	private EndUserOCSPSettings ocspSettings;
	private EndUserOCSPAccessInfoModeSettings ocspAccessInfoModeSettings;
	private Map<String, EndUserOCSPAccessInfoSettings> ocspAccessInfoSettings = new ConcurrentHashMap<String, EndUserOCSPAccessInfoSettings>();
	private EndUserTSPSettings tspSettings;
	private EndUserLDAPSettings ldapSettings;
	private EndUserCMPSettings cmpSettings;
	private EndUserModeSettings modeSettings;

	private List<X509Certificate> fileStore = new CopyOnWriteArrayList<X509Certificate>();
	private CopyOnWriteArrayList<X509Certificate> savedCertificates = new CopyOnWriteArrayList<X509Certificate>();
	private Key ownKey;
	private AtomicLong handles = new AtomicLong();
	private Map<Long, Key> keyContexts = new ConcurrentHashMap<Long, Key>();
	private Map<Long, Digest> hashContexts = new ConcurrentHashMap<Long, Digest>();

	// Initialization and settings

	public void Initialize() throws EndUserException
	{
		initialized = true;
	}

	public boolean IsInitialized()
	{
		return initialized;
	}

	/** No dialogs are shown and no messages written by this library, so the UI mode and language change nothing. */
	public void SetUIMode(boolean uiMode)
	{
	}

	public void SetLanguage(int language)
	{
	}

	public void SetCharset(String charset)
	{
		this.charset = Charset.forName(charset);
	}

	public void SetRuntimeParameter(String name, int value)
	{
		runtimeParameters.put(name, value);
	}

	public EndUserFileStoreSettings CreateFileStoreSettings()
	{
		return new EndUserFileStoreSettings("", false, false, false, false, false, false, 3600);
	}

	public EndUserFileStoreSettings GetFileStoreSettings()
	{
		return fileStoreSettings;
	}

	/** Keeps the settings and loads every .cer and .p7b file of the store's folder. */
	public void SetFileStoreSettings(EndUserFileStoreSettings settings) throws EndUserException
	{
		fileStoreSettings = settings;
		RefreshFileStore(true);
	}

	public void RefreshFileStore(boolean reload) throws EndUserException
	{
		List<X509Certificate> certs = new ArrayList<X509Certificate>();
		String path = fileStoreSettings != null ? fileStoreSettings.GetPath() : null;
		File[] files = path != null && !path.equals("") ? new File(path).listFiles() : null;
		for (int i = 0; files != null && i < files.length; i++)
		{
			String name = files[i].getName().toLowerCase();
			if (!name.endsWith(".cer") && !name.endsWith(".p7b"))
				continue;
			try
			{
				certs.addAll(ReadCertificates(Files.readAllBytes(files[i].toPath())));
			}
			catch (Exception e)
			{
				throw new EndUserException("Bad certificate file " + files[i], EndUserError.ERROR_STORAGE_FAILED);
			}
		}
		fileStore.clear();
		fileStore.addAll(certs);
	}

	public EndUserProxySettings CreateProxySettings()
	{
		return new EndUserProxySettings(false, true, "", "", "", "", false);
	}

	public EndUserProxySettings GetProxySettings()
	{
		return proxySettings;
	}

	public void SetProxySettings(EndUserProxySettings settings)
	{
		proxySettings = settings;
	}

	public EndUserOCSPSettings CreateOCSPSettings()
	{
		return new EndUserOCSPSettings(false, false, "", "");
	}

	public EndUserOCSPSettings GetOCSPSettings()
	{
		return ocspSettings;
	}

	public void SetOCSPSettings(EndUserOCSPSettings settings)
	{
		ocspSettings = settings;
	}

	public EndUserOCSPAccessInfoModeSettings CreateOCSPAccessInfoModeSettings()
	{
		return new EndUserOCSPAccessInfoModeSettings(false);
	}

	public void SetOCSPAccessInfoModeSettings(EndUserOCSPAccessInfoModeSettings settings)
	{
		ocspAccessInfoModeSettings = settings;
	}

	public EndUserOCSPAccessInfoSettings CreateOCSPAccessInfoSettings()
	{
		return new EndUserOCSPAccessInfoSettings("", "", "");
	}

	/** One access point per issuer CN: a second one for the same CN replaces the first. */
	public void SetOCSPAccessInfoSettings(EndUserOCSPAccessInfoSettings settings)
	{
		ocspAccessInfoSettings.put(settings.GetIssuerCN(), settings);
	}

	public EndUserTSPSettings CreateTSPSettings()
	{
		return new EndUserTSPSettings(false, "", "");
	}

	public EndUserTSPSettings GetTSPSettings()
	{
		return tspSettings;
	}

	public void SetTSPSettings(EndUserTSPSettings settings)
	{
		tspSettings = settings;
	}

	public EndUserLDAPSettings CreateLDAPSettings()
	{
		return new EndUserLDAPSettings(false, "", "", true, "", "");
	}

	public EndUserLDAPSettings GetLDAPSettings()
	{
		return ldapSettings;
	}

	public void SetLDAPSettings(EndUserLDAPSettings settings)
	{
		ldapSettings = settings;
	}

	public EndUserCMPSettings CreateCMPSettings()
	{
		return new EndUserCMPSettings(false, "", "", "");
	}

	public EndUserCMPSettings GetCMPSettings()
	{
		return cmpSettings;
	}

	public void SetCMPSettings(EndUserCMPSettings settings)
	{
		cmpSettings = settings;
	}

	public EndUserModeSettings CreateModeSettings()
	{
		return new EndUserModeSettings(false);
	}

	public void SetModeSettings(EndUserModeSettings settings)
	{
		modeSettings = settings;
	}

	// Data helpers

	public String BASE64Encode(byte[] data)
	{
		return Base64.getEncoder().encodeToString(data);
	}

	public byte[] BASE64Decode(String data) throws EndUserException
	{
		try
		{
			return Base64.getMimeDecoder().decode(data);
		}
		catch (IllegalArgumentException e)
		{
			throw new EndUserException("Bad BASE64 data", EndUserError.ERROR_BAD_PARAMETER);
		}
	}

	public byte[] Concatenate(byte[] first, byte[] second)
	{
		byte[] result = new byte[first.length + second.length];
		System.arraycopy(first, 0, result, 0, first.length);
		System.arraycopy(second, 0, result, first.length, second.length);
		return result;
	}

	// Certificates

	private static List<X509Certificate> ReadCertificates(byte[] data) throws Exception
	{
		List<X509Certificate> certs = new ArrayList<X509Certificate>();
		for (Certificate cert : CertificateFactory.getInstance("X.509").generateCertificates(new ByteArrayInputStream(data)))
			certs.add((X509Certificate)cert);
		return certs;
	}

	private static X509Certificate ReadCertificate(byte[] data) throws EndUserException
	{
		try
		{
			return ReadCertificates(data).get(0);
		}
		catch (Exception e)
		{
			throw new EndUserException("Bad certificate", EndUserError.ERROR_BAD_CERT);
		}
	}

	private List<X509Certificate> GetStore()
	{
		List<X509Certificate> store = new ArrayList<X509Certificate>(fileStore);
		store.addAll(savedCertificates);
		return store;
	}

	public void SaveCertificate(byte[] certificate) throws EndUserException
	{
		savedCertificates.addIfAbsent(ReadCertificate(certificate));
	}

	/** Saves every certificate of a certificate file or of a PKCS#7 (.p7b) bundle. */
	public void SaveCertificates(byte[] certificates) throws EndUserException
	{
		try
		{
			for (X509Certificate cert : ReadCertificates(certificates))
				savedCertificates.addIfAbsent(cert);
		}
		catch (Exception e)
		{
			throw new EndUserException("Bad certificates", EndUserError.ERROR_BAD_CERT);
		}
	}

	/** Finds a certificate of the store by its issuer and serial, as ParseCertificateEx writes them. */
	public byte[] GetCertificate(String issuer, String serial) throws EndUserException
	{
		for (X509Certificate cert : GetStore())
			if (FormatName(cert.getIssuerX500Principal().getEncoded()).equals(issuer)
					&& FormatSerial(cert.getSerialNumber()).equalsIgnoreCase(serial))
				return GetEncoded(cert);
		throw new EndUserException("Certificate not found", EndUserError.ERROR_CERT_NOT_FOUND);
	}

	private List<X509Certificate> GetEndUserCertificates()
	{
		List<X509Certificate> certs = new ArrayList<X509Certificate>();
		for (X509Certificate cert : GetStore())
			if (cert.getBasicConstraints() < 0)
				certs.add(cert);
		return certs;
	}

	public int GetEndUserCertificatesCount()
	{
		return GetEndUserCertificates().size();
	}

	public EndUserOwnerInfo EnumEndUserCertificatesCount(int index) throws EndUserException
	{
		List<X509Certificate> certs = GetEndUserCertificates();
		if (index < 0 || index >= certs.size())
			throw new EndUserException("No more certificates", EndUserError.WARNING_END_OF_ENUM);
		return GetOwnerInfo(certs.get(index));
	}

	/** Returns the certificate at index of a signed data (a .p7b or a signature), or null past the last. */
	public byte[] GetCertificateFromSignedData(int index, byte[] signedData) throws EndUserException
	{
		try
		{
			List<X509Certificate> certs = ReadCertificates(signedData);
			return index >= 0 && index < certs.size() ? GetEncoded(certs.get(index)) : null;
		}
		catch (Exception e)
		{
			throw new EndUserException("Bad signed data", EndUserError.ERROR_PKI_FORMATS_FAILED);
		}
	}

	private static byte[] GetEncoded(X509Certificate cert) throws EndUserException
	{
		try
		{
			return cert.getEncoded();
		}
		catch (Exception e)
		{
			throw new EndUserException("Bad certificate", EndUserError.ERROR_BAD_CERT);
		}
	}

	/** An issuer or subject: its attributes in the certificate's order, joined by ';'. */
	private static String FormatName(byte[] encodedName)
	{
		return FormatName(X500Name.getInstance(encodedName), null);
	}

	/** With an attribute type, only that attribute's value ("" when absent). */
	private static String FormatName(X500Name name, ASN1ObjectIdentifier type)
	{
		StringBuilder result = new StringBuilder();
		for (RDN rdn : name.getRDNs())
		{
			for (AttributeTypeAndValue value : rdn.getTypesAndValues())
			{
				ASN1Encodable encodable = value.getValue();
				String text = encodable instanceof ASN1String ? ((ASN1String)encodable).getString() : encodable.toString();
				if (type != null)
				{
					if (type.equals(value.getType()))
						return text;
					continue;
				}
				String attribute = BCStyle.SERIALNUMBER.equals(value.getType()) ?
						"Serial" : BCStyle.INSTANCE.oidToDisplayName(value.getType());
				if (result.length() > 0)
					result.append(';');
				result.append(attribute != null ? attribute : value.getType().getId()).append('=').append(text);
			}
		}
		return result.toString();
	}

	private static String FormatSerial(BigInteger serial)
	{
		return serial.toString(16).toUpperCase();
	}

	private static int GetKeyUsageType(X509Certificate cert)
	{
		boolean[] usage = cert.getKeyUsage();
		int type = 0;
		if (usage != null && usage[0])
			type |= KEY_USAGE_DIGITAL_SIGNATURE;
		if (usage != null && usage[4])
			type |= KEY_USAGE_KEY_AGREEMENT;
		return type;
	}

	/** A code from the certificate's subject directory attributes ("" when absent). */
	private static String GetCode(X509Certificate cert, ASN1ObjectIdentifier type)
	{
		byte[] extension = cert.getExtensionValue(Extension.subjectDirectoryAttributes.getId());
		if (extension == null)
			return "";
		for (Object item : SubjectDirectoryAttributes.getInstance(
				ASN1OctetString.getInstance(extension).getOctets()).getAttributes())
		{
			org.bouncycastle.asn1.x509.Attribute attribute = (org.bouncycastle.asn1.x509.Attribute)item;
			if (attribute.getAttrType().equals(type))
				return ((ASN1String)attribute.getAttributeValues()[0]).getString();
		}
		return "";
	}

	private static EndUserOwnerInfo GetOwnerInfo(X509Certificate cert)
	{
		X500Name issuer = X500Name.getInstance(cert.getIssuerX500Principal().getEncoded());
		X500Name subject = X500Name.getInstance(cert.getSubjectX500Principal().getEncoded());
		return new EndUserOwnerInfo(FormatName(issuer, null), FormatName(issuer, BCStyle.CN),
				FormatSerial(cert.getSerialNumber()), FormatName(subject, null), FormatName(subject, BCStyle.CN),
				FormatName(subject, BCStyle.O), FormatName(subject, BCStyle.OU), FormatName(subject, BCStyle.T),
				FormatName(subject, BCStyle.ST), FormatName(subject, BCStyle.L), FormatName(subject, BCStyle.CN),
				FormatName(subject, BCStyle.STREET), FormatName(subject, BCStyle.TELEPHONE_NUMBER),
				FormatName(subject, BCStyle.E), "", GetCode(cert, OID_EDRPOU), GetCode(cert, OID_DRFO));
	}

	private static short[] GetTimeArray(Date time)
	{
		return new EndUserTimeInfo(true, false, time).GetTimeArray();
	}

	public EndUserCertificateInfoEx ParseCertificateEx(byte[] certificate) throws EndUserException
	{
		X509Certificate cert = ReadCertificate(certificate);
		EndUserOwnerInfo owner = GetOwnerInfo(cert);
		X500Name subject = X500Name.getInstance(cert.getSubjectX500Principal().getEncoded());
		boolean ca = cert.getBasicConstraints() >= 0;
		int bits = cert.getPublicKey() instanceof ECPublicKey ?
				((ECPublicKey)cert.getPublicKey()).getParams().getOrder().bitLength() : 0;
		String fingerprint;
		try
		{
			fingerprint = FormatSerial(new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(cert.getEncoded())));
		}
		catch (Exception e)
		{
			throw new EndUserException("Bad certificate", EndUserError.ERROR_BAD_CERT);
		}
		short[] begin = GetTimeArray(cert.getNotBefore());
		short[] end = GetTimeArray(cert.getNotAfter());
		return new EndUserCertificateInfoEx(owner.GetIssuer(), owner.GetSerial(), owner.GetIssuerCN(),
				owner.GetSubject(), owner.GetSubjCN(), owner.GetSubjOrg(), owner.GetSubjOrgUnit(),
				owner.GetSubjTitle(), owner.GetSubjState(), owner.GetSubjLocality(), owner.GetSubjFullName(),
				owner.GetSubjAddress(), owner.GetSubjPhone(), owner.GetSubjEMail(), owner.GetSubjDNS(),
				owner.GetSubjEDRPOUCode(), owner.GetSubjDRFOCode(), "", "", "", "", "",
				begin, end, false, begin, end,
				bits, BASE64Encode(cert.getPublicKey().getEncoded()), "", "",
				"", "", "", "", "", false, true, ca, cert.getBasicConstraints(), "",
				PUBLIC_KEY_DSTU4145, GetKeyUsageType(cert), "", "", "", "", "", false, 0, "",
				ca ? SUBJECT_TYPE_CA : SUBJECT_TYPE_END_USER, 0, "", FormatName(subject, BCStyle.C),
				fingerprint, false, "", 0);
	}

	/**
	 * Checks that a CA certificate of the store issued the certificate and that it is valid now.
	 */
	private void CheckCertificate(X509Certificate cert) throws EndUserException
	{
		try
		{
			cert.checkValidity();
		}
		catch (Exception e)
		{
			throw new EndUserException("Certificate is not valid now", EndUserError.ERROR_INVALID_CERT_TIME);
		}
		for (X509Certificate ca : GetStore())
		{
			if (ca.getBasicConstraints() < 0 || !ca.getSubjectX500Principal().equals(cert.getIssuerX500Principal()))
				continue;
			try
			{
				cert.verify(ca.getPublicKey());
				return;
			}
			catch (Exception ignored) { }
		}
		throw new EndUserException("CA certificate not found for " + FormatName(cert.getIssuerX500Principal().getEncoded()),
				EndUserError.ERROR_CERT_NOT_FOUND);
	}

	// Private keys

	private static KeyStore LoadKeyStore(byte[] key, String password) throws EndUserException
	{
		try
		{
			KeyStore store = KeyStore.getInstance("PKCS12");
			store.load(new ByteArrayInputStream(key), password != null ? password.toCharArray() : null);
			return store;
		}
		catch (Exception e)
		{
			if (e.getCause() instanceof UnrecoverableKeyException)
				throw new EndUserException("Wrong password or damaged key", EndUserError.ERROR_BAD_PRIVATE_KEY);
			throw new EndUserException("Bad private key container", EndUserError.ERROR_KEY_MEDIAS_READ_FAILED);
		}
	}

	/**
	 * Reads a key container (PKCS#12 or JKS): each key entry with the certificate at the head of its
	 * chain, or null where the container holds no certificates for it.
	 */
	private static Key LoadKey(byte[] key, String password) throws EndUserException
	{
		KeyStore store = LoadKeyStore(key, password);
		Key result = new Key();
		try
		{
			for (Enumeration<String> aliases = store.aliases(); aliases.hasMoreElements(); )
			{
				String alias = aliases.nextElement();
				if (!store.isKeyEntry(alias))
					continue;
				PrivateKey privateKey = (PrivateKey)store.getKey(alias, password.toCharArray());
				Certificate[] chain = store.getCertificateChain(alias);
				result.keys.add(privateKey);
				result.certs.add(chain != null && chain.length > 0 ? (X509Certificate)chain[0] : null);
			}
		}
		catch (Exception e)
		{
			throw new EndUserException("Wrong password or damaged key", EndUserError.ERROR_BAD_PRIVATE_KEY);
		}
		if (result.keys.isEmpty())
			throw new EndUserException("No private key in the container", EndUserError.ERROR_BAD_PRIVATE_KEY);
		return result;
	}

	/** The public key of key index: its certificate's, else the curve's generator times the private value. */
	private static PublicKey GetPublicKey(Key key, int index) throws EndUserException
	{
		if (key.certs.get(index) != null)
			return key.certs.get(index).getPublicKey();
		try
		{
			ECParameterSpec params = ((ECPrivateKey)key.keys.get(index)).getParams();
			org.bouncycastle.math.ec.ECPoint point = EC5Util.convertSpec(params).getG().multiply(((ECPrivateKey)key.keys.get(index)).getS());
			return KeyFactory.getInstance("EC").generatePublic(new ECPublicKeySpec(EC5Util.convertPoint(point.normalize()), params));
		}
		catch (Exception e)
		{
			throw new EndUserException("Bad private key", EndUserError.ERROR_BAD_PRIVATE_KEY);
		}
	}

	/**
	 * A key without its certificates takes them from the store, by public key. Own certificates go
	 * to the store, so that GetCertificate finds them.
	 */
	private Key ReadKey(byte[] key, String password) throws EndUserException
	{
		Key result = LoadKey(key, password);
		for (int i = 0; i < result.certs.size(); i++)
		{
			PublicKey publicKey = GetPublicKey(result, i);
			for (X509Certificate cert : GetStore())
				if (result.certs.get(i) == null && cert.getPublicKey().equals(publicKey))
					result.certs.set(i, cert);
			if (result.certs.get(i) == null)
				throw new EndUserException("Certificates of the key are not found", EndUserError.ERROR_CERT_NOT_FOUND);
			savedCertificates.addIfAbsent(result.certs.get(i));
		}
		return result;
	}

	private static byte[] ReadFile(String fileName) throws EndUserException
	{
		try
		{
			return Files.readAllBytes(new File(fileName).toPath());
		}
		catch (Exception e)
		{
			throw new EndUserException("Can't read key file " + fileName, EndUserError.ERROR_KEY_MEDIAS_READ_FAILED);
		}
	}

	/** A new key lets go of the key read before: after a failed read no key is held. */
	public void ReadPrivateKeyFile(String fileName, String password) throws EndUserException
	{
		ownKey = null;
		ownKey = ReadKey(ReadFile(fileName), password);
	}

	public void ReadPrivateKeyBinary(byte[] key, String password) throws EndUserException
	{
		ownKey = null;
		ownKey = ReadKey(key, password);
	}

	/** The key information: the public keys of the container, each DER-encoded and BASE64, one a line. */
	public EndUserPrivateKeyInfo GetKeyInfoBinary(byte[] key, String password) throws EndUserException
	{
		StringBuilder info = new StringBuilder();
		Key container = LoadKey(key, password);
		for (int i = 0; i < container.keys.size(); i++)
			info.append(BASE64Encode(GetPublicKey(container, i).getEncoded())).append('\n');
		return new EndUserPrivateKeyInfo(info.toString().getBytes());
	}

	public EndUserPrivateKeyInfo GetKeyInfoFile(String fileName, String password) throws EndUserException
	{
		return GetKeyInfoBinary(ReadFile(fileName), password);
	}

	/** Key media (tokens, smart cards) are devices that are not here. */
	public EndUserPrivateKeyInfo GetKeyInfo(EndUserKeyMedia keyMedia) throws EndUserException
	{
		throw new EndUserException("Key media not found", EndUserError.ERROR_KEY_MEDIAS_ACCESS_FAILED);
	}

	/**
	 * Posts the key information to each CA server in turn (http://server:port/certificates) and gives
	 * back the certificates of the first that answers with them.
	 */
	public byte[] GetCertificatesByKeyInfo(EndUserPrivateKeyInfo keyInfo, ArrayList<String> servers, ArrayList<String> ports) throws EndUserException
	{
		for (int i = 0; i < servers.size(); i++)
		{
			try
			{
				HttpURLConnection connection = (HttpURLConnection)new URL("http://" + servers.get(i) + ":" + ports.get(i) + "/certificates").openConnection();
				connection.setDoOutput(true);
				connection.getOutputStream().write(keyInfo.data);
				if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
					return connection.getInputStream().readAllBytes();
			}
			catch (Exception ignored) { }
		}
		throw new EndUserException("No CA server of " + servers + " gave the certificates", EndUserError.ERROR_TRANSMIT_REQUEST);
	}

	/**
	 * Takes the certificates of alias from a JKS container. The key stays in the container, which is
	 * given back as the private key, to be read with its password.
	 */
	public EndUserJKSPrivateKey GetJKSPrivateKey(byte[] container, String alias) throws EndUserException
	{
		KeyStore store = LoadKeyStore(container, null);
		try
		{
			Certificate[] chain = store.getCertificateChain(alias);
			if (chain == null)
				throw new EndUserException("No key " + alias + " in the container", EndUserError.ERROR_BAD_PARAMETER);
			byte[][] certs = new byte[chain.length][];
			for (int i = 0; i < chain.length; i++)
				certs[i] = chain[i].getEncoded();
			return new EndUserJKSPrivateKey(container, certs);
		}
		catch (EndUserException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new EndUserException("Bad JKS container", EndUserError.ERROR_KEY_MEDIAS_READ_FAILED);
		}
	}

	public String EnumKeyMediaTypes(int typeIndex)
	{
		return "";
	}

	public String EnumKeyMediaDevices(int typeIndex, int devIndex)
	{
		return "";
	}

	/** The own certificates of the key read, one an index; null past the last. */
	public EndUserCertificateInfoEx EnumOwnCertificates(int index) throws EndUserException
	{
		Key key = GetOwnKey();
		return index >= 0 && index < key.certs.size() ? ParseCertificateEx(GetEncoded(key.certs.get(index))) : null;
	}

	private Key GetOwnKey() throws EndUserException
	{
		if (ownKey == null)
			throw new EndUserException("Private key is not read", EndUserError.ERROR_BAD_PRIVATE_KEY);
		return ownKey;
	}

	// Contexts

	public EndUserContext CtxCreate()
	{
		return new EndUserContext(handles.incrementAndGet());
	}

	public EndUserPrivateKeyContext CtxReadPrivateKeyBinary(EndUserContext context, byte[] key, String password) throws EndUserException
	{
		long handle = handles.incrementAndGet();
		keyContexts.put(handle, ReadKey(key, password));
		return new EndUserPrivateKeyContext(handle);
	}

	public EndUserPrivateKeyContext CtxReadPrivateKey(EndUserContext context, EndUserKeyMedia keyMedia) throws EndUserException
	{
		throw new EndUserException("Key media not found", EndUserError.ERROR_KEY_MEDIAS_ACCESS_FAILED);
	}

	public void CtxFreePrivateKey(EndUserPrivateKeyContext context)
	{
		keyContexts.remove(context.GetHandle());
	}

	private Key GetKey(EndUserPrivateKeyContext context) throws EndUserException
	{
		Key key = context != null ? keyContexts.get(context.GetHandle()) : null;
		if (key == null)
			throw new EndUserException("Private key context is not valid", EndUserError.ERROR_BAD_PARAMETER);
		return key;
	}

	public byte[] CtxGetOwnCertificate(EndUserPrivateKeyContext context, int publicKeyType, int keyUsage) throws EndUserException
	{
		Key key = GetKey(context);
		int index = publicKeyType == PUBLIC_KEY_DSTU4145 ? key.find(keyUsage) : -1;
		if (index < 0)
			throw new EndUserException("Own certificate not found", EndUserError.ERROR_CERT_NOT_FOUND);
		return GetEncoded(key.certs.get(index));
	}

	/** Hash algorithms: 1 GOST 34.311, 2 SHA-1, 3 SHA-256. */
	public EndUserHashContext CtxHashBegin(EndUserContext context, int hashAlgo, byte[] certificate) throws EndUserException
	{
		Digest digest;
		switch (hashAlgo)
		{
			case 1: digest = new GOST3411Digest(ExpandSBox(DSTU4145Params.getDefaultDKE())); break;
			case 2: digest = new SHA1Digest(); break;
			case 3: digest = new SHA256Digest(); break;
			default: throw new EndUserException("Unknown hash algorithm " + hashAlgo, EndUserError.ERROR_BAD_PARAMETER);
		}
		long handle = handles.incrementAndGet();
		hashContexts.put(handle, digest);
		return new EndUserHashContext(handle);
	}

	/** The 64-byte DKE S-box of DSTU 4145, one 4-bit value a byte as GOST 28147 takes it. */
	private static byte[] ExpandSBox(byte[] dke)
	{
		byte[] sBox = new byte[dke.length * 2];
		for (int i = 0; i < dke.length; i++)
		{
			sBox[i * 2] = (byte)((dke[i] >> 4) & 0xf);
			sBox[i * 2 + 1] = (byte)(dke[i] & 0xf);
		}
		return sBox;
	}

	private Digest GetDigest(EndUserHashContext context) throws EndUserException
	{
		Digest digest = hashContexts.get(context.GetHandle());
		if (digest == null)
			throw new EndUserException("Hash context is not valid", EndUserError.ERROR_BAD_PARAMETER);
		return digest;
	}

	public void CtxHashContinue(EndUserHashContext context, byte[] data) throws EndUserException
	{
		GetDigest(context).update(data, 0, data.length);
	}

	public String CtxHashEnd(EndUserHashContext context) throws EndUserException
	{
		Digest digest = GetDigest(context);
		byte[] hash = new byte[digest.getDigestSize()];
		digest.doFinal(hash, 0);
		return BASE64Encode(hash);
	}

	public void CtxHashFree(EndUserHashContext context)
	{
		hashContexts.remove(context.GetHandle());
	}

	// Signing and verifying

	private String Sign(Key key, byte[] data, boolean external, boolean appendCert) throws EndUserException
	{
		int index = key.find(KEY_USAGE_DIGITAL_SIGNATURE);
		if (index < 0)
			throw new EndUserException("The key can't sign", EndUserError.ERROR_CERT_NOT_FOUND);
		X509Certificate cert = key.certs.get(index);
		try
		{
			CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
			generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(
					new JcaDigestCalculatorProviderBuilder().setProvider(BC).build()).build(
							new JcaContentSignerBuilder(SIGN_ALGORITHM).setProvider(BC).build(key.keys.get(index)), cert));
			if (appendCert)
				generator.addCertificates(new JcaCertStore(java.util.Collections.singletonList(cert)));
			return BASE64Encode(generator.generate(new CMSProcessableByteArray(data), !external).getEncoded());
		}
		catch (Exception e)
		{
			throw new EndUserException("Sign failed: " + e.getMessage(), EndUserError.ERROR_CSP_FAILED);
		}
	}

	/** Signs with the key read by ReadPrivateKey...; the data goes into the signature. */
	public String SignInternal(boolean appendCert, byte[] data) throws EndUserException
	{
		return Sign(GetOwnKey(), data, false, appendCert);
	}

	public String CtxSign(EndUserPrivateKeyContext context, int signAlgo, byte[] data, boolean external, boolean appendCert) throws EndUserException
	{
		return Sign(GetKey(context), data, external, appendCert);
	}

	private static CMSSignedData ParseSignedData(byte[] sign, byte[] data) throws EndUserException
	{
		try
		{
			return data != null ? new CMSSignedData(new CMSProcessableByteArray(data), sign) : new CMSSignedData(sign);
		}
		catch (Exception e)
		{
			throw new EndUserException("Data is not a signature", EndUserError.ERROR_PKI_FORMATS_FAILED);
		}
	}

	public int GetSignsCount(String sign) throws EndUserException
	{
		return ParseSignedData(BASE64Decode(sign), null).getSignerInfos().size();
	}

	public boolean IsSigned(byte[] data)
	{
		try
		{
			return new CMSSignedData(data).getSignerInfos().size() > 0;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * Verifies signer index of a signature: the signer certificate comes from the signature or from the
	 * store, and a CA certificate of the store must have issued it.
	 */
	private EndUserSignInfo Verify(byte[] sign, byte[] data, int index) throws EndUserException
	{
		CMSSignedData signedData = ParseSignedData(sign, data);
		List<SignerInformation> signers = new ArrayList<SignerInformation>(signedData.getSignerInfos().getSigners());
		if (index < 0 || index >= signers.size())
			throw new EndUserException("No signer " + index, EndUserError.ERROR_BAD_PARAMETER);
		SignerInformation signer = signers.get(index);
		X509Certificate cert = null;
		try
		{
			Collection<X509CertificateHolder> holders = signedData.getCertificates().getMatches(signer.getSID());
			if (!holders.isEmpty())
				cert = new JcaX509CertificateConverter().getCertificate(holders.iterator().next());
		}
		catch (Exception e)
		{
			throw new EndUserException("Bad signer certificate", EndUserError.ERROR_BAD_CERT);
		}
		for (X509Certificate stored : GetStore())
			if (cert == null && signer.getSID().match(GetHolder(stored)))
				cert = stored;
		if (cert == null)
			throw new EndUserException("Signer certificate not found", EndUserError.ERROR_CERT_NOT_FOUND);
		CheckCertificate(cert);
		try
		{
			if (!signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(BC).build(cert)))
				throw new Exception();
		}
		catch (Exception e)
		{
			throw new EndUserException("Signature is not valid", EndUserError.ERROR_BAD_SIGNATURE);
		}
		Attribute signingTime = signer.getSignedAttributes() != null ?
				signer.getSignedAttributes().get(CMSAttributes.signingTime) : null;
		EndUserTimeInfo timeInfo = signingTime != null ?
				new EndUserTimeInfo(true, false, Time.getInstance(signingTime.getAttrValues().getObjectAt(0)).getDate()) :
				new EndUserTimeInfo(false, false, new Date());
		byte[] content = data != null ? data : (byte[])signedData.getSignedContent().getContent();
		return new EndUserSignInfo(GetOwnerInfo(cert), timeInfo, content);
	}

	private static X509CertificateHolder GetHolder(X509Certificate cert) throws EndUserException
	{
		try
		{
			return new JcaX509CertificateHolder(cert);
		}
		catch (Exception e)
		{
			throw new EndUserException("Bad certificate", EndUserError.ERROR_BAD_CERT);
		}
	}

	public EndUserSignInfo VerifyInternal(String sign) throws EndUserException
	{
		return Verify(BASE64Decode(sign), null, 0);
	}

	public EndUserSignInfo VerifySpecificInternal(String sign, int index) throws EndUserException
	{
		return Verify(BASE64Decode(sign), null, index);
	}

	/** Verifies signer index of a detached signature of data. */
	public EndUserSignInfo VerifySpecific(String sign, byte[] data, int index) throws EndUserException
	{
		return Verify(BASE64Decode(sign), data, index);
	}

	// Enveloping and developing

	/**
	 * Envelops data to the recipients' key agreement certificates (ECDH, AES-256). The sender key is
	 * the own key agreement key, or, with senderKey null, a new key made for this envelope only.
	 */
	private String Envelop(Key key, List<byte[]> recipientCerts, boolean signData, boolean appendCert, byte[] data) throws EndUserException
	{
		X509Certificate senderCert = null;
		KeyPair senderKeys;
		try
		{
			if (key != null)
			{
				int index = key.find(KEY_USAGE_KEY_AGREEMENT);
				if (index < 0)
					throw new EndUserException("The key can't envelop", EndUserError.ERROR_CERT_NOT_FOUND);
				senderCert = key.certs.get(index);
				senderKeys = new KeyPair(senderCert.getPublicKey(), key.keys.get(index));
			}
			else
			{
				KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", BC);
				generator.initialize(new ECGenParameterSpec("P-256"));
				senderKeys = generator.generateKeyPair();
			}
			if (signData)
				data = BASE64Decode(Sign(key != null ? key : GetOwnKey(), data, false, appendCert));
			JceKeyAgreeRecipientInfoGenerator recipients = new JceKeyAgreeRecipientInfoGenerator(
					CMSAlgorithm.ECDH_SHA256KDF, senderKeys.getPrivate(), senderKeys.getPublic(), CMSAlgorithm.AES256_WRAP).setProvider(BC);
			for (byte[] recipientCert : recipientCerts)
				recipients.addRecipient(ReadCertificate(recipientCert));
			CMSEnvelopedDataGenerator generator = new CMSEnvelopedDataGenerator();
			generator.addRecipientInfoGenerator(recipients);
			if (appendCert && senderCert != null)
				generator.setOriginatorInfo(new OriginatorInfoGenerator(GetHolder(senderCert)).generate());
			return BASE64Encode(generator.generate(new CMSProcessableByteArray(data),
					new JceCMSContentEncryptorBuilder(CMSAlgorithm.AES256_CBC).setProvider(BC).build()).getEncoded());
		}
		catch (EndUserException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new EndUserException("Envelop failed: " + e.getMessage(), EndUserError.ERROR_CSP_FAILED);
		}
	}

	public String EnvelopToRecipientsWithDynamicKey(ArrayList<byte[]> recipientCerts, boolean signData, boolean appendCert, byte[] data) throws EndUserException
	{
		return Envelop(null, recipientCerts, signData, appendCert, data);
	}

	public String CtxEnvelop(EndUserPrivateKeyContext context, ArrayList<byte[]> recipientCerts, int recipientAppendType,
			boolean signData, boolean appendCert, byte[] data) throws EndUserException
	{
		return Envelop(GetKey(context), recipientCerts, signData, appendCert, data);
	}

	/** Decrypts an envelope with the key agreement key of key; the sender is the one named, or the one the envelope carries. */
	private EndUserSenderInfo Develop(Key key, byte[] envelope, byte[] senderCert) throws EndUserException
	{
		int index = key.find(KEY_USAGE_KEY_AGREEMENT);
		if (index < 0)
			throw new EndUserException("The key can't develop", EndUserError.ERROR_CERT_NOT_FOUND);
		CMSEnvelopedData enveloped;
		try
		{
			enveloped = new CMSEnvelopedData(envelope);
		}
		catch (Exception e)
		{
			throw new EndUserException("Data is not an envelope", EndUserError.ERROR_PKI_FORMATS_FAILED);
		}
		RecipientInformation recipient = enveloped.getRecipientInfos().get(new JceKeyAgreeRecipientId(key.certs.get(index)));
		if (recipient == null)
			throw new EndUserException("The key is not a recipient", EndUserError.ERROR_NOT_RECEIVER);
		byte[] data;
		try
		{
			data = recipient.getContent(new JceKeyAgreeEnvelopedRecipient(key.keys.get(index)).setProvider(BC));
		}
		catch (Exception e)
		{
			throw new EndUserException("Decryption failed", EndUserError.ERROR_CSP_FAILED);
		}
		X509Certificate sender = senderCert != null ? ReadCertificate(senderCert) : null;
		try
		{
			if (sender == null && enveloped.getOriginatorInfo() != null && !enveloped.getOriginatorInfo().getCertificates().getMatches(null).isEmpty())
				sender = new JcaX509CertificateConverter().getCertificate(
						(X509CertificateHolder)enveloped.getOriginatorInfo().getCertificates().getMatches(null).iterator().next());
		}
		catch (Exception e)
		{
			throw new EndUserException("Bad sender certificate", EndUserError.ERROR_BAD_CERT);
		}
		return new EndUserSenderInfo(sender != null ? GetOwnerInfo(sender) : null, new EndUserTimeInfo(false, false, new Date()), data);
	}

	public EndUserSenderInfo Develop(String envelope) throws EndUserException
	{
		return Develop(GetOwnKey(), BASE64Decode(envelope), null);
	}

	public EndUserSenderInfo CtxDevelop(EndUserPrivateKeyContext context, String envelope, byte[] senderCert) throws EndUserException
	{
		return Develop(GetKey(context), BASE64Decode(envelope), senderCert);
	}

	// Headers: a block is a name, a zero byte, a 4-byte little-endian length and the content

	private byte[] AppendBlock(String name, byte[] content)
	{
		ByteArrayOutputStream block = new ByteArrayOutputStream();
		byte[] header = (name + "\u0000").getBytes();
		block.write(header, 0, header.length);
		block.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(content.length).array(), 0, 4);
		block.write(content, 0, content.length);
		return block.toByteArray();
	}

	/** The name of the block at the start of data, or null when none is there. */
	private static String GetBlockName(byte[] data)
	{
		for (int i = 0; i < data.length && i < 32; i++)
		{
			if (data[i] == 0)
			{
				String name = new String(data, 0, i);
				if (!name.matches("[A-Z0-9_]+") || data.length < i + 5)
					return null;
				int length = ByteBuffer.wrap(data, i + 1, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
				return length >= 0 && length <= data.length - i - 5 ? name : null;
			}
		}
		return null;
	}

	private static byte[] GetBlockContent(byte[] data, String name)
	{
		int start = name.length() + 5;
		int length = ByteBuffer.wrap(data, name.length() + 1, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
		byte[] content = new byte[length];
		System.arraycopy(data, start, content, 0, length);
		return content;
	}

	/** Header types: 1 signed data (caType_SIGN), 2 enveloped data (caType_CRYPT), 4 the sender's certificate (CERTCRYPT). */
	public byte[] AppendCryptoHeader(String caType, int headerType, byte[] data) throws EndUserException
	{
		switch (headerType)
		{
			case 1: return AppendBlock(caType + "_SIGN", data);
			case 2: return AppendBlock(caType + "_CRYPT", data);
			case 4: return AppendBlock(CERT_CRYPT_HEADER, data);
			default: throw new EndUserException("Unknown crypto header type " + headerType, EndUserError.ERROR_BAD_PARAMETER);
		}
	}

	/** The crypto header at the start of data; code ERROR_BAD_PARAMETER when data starts with none. */
	public EndUserCryptoHeader ParseCryptoHeader(byte[] data) throws EndUserException
	{
		String name = GetBlockName(data);
		int headerType = 0;
		String caType = "UA1";
		if (CERT_CRYPT_HEADER.equals(name))
			headerType = 4;
		else if (name != null && name.endsWith("_SIGN"))
			headerType = 1;
		else if (name != null && name.endsWith("_CRYPT"))
			headerType = 2;
		if (headerType == 0)
			throw new EndUserException("No crypto header", EndUserError.ERROR_BAD_PARAMETER);
		if (headerType != 4)
			caType = name.substring(0, name.lastIndexOf('_'));
		return new EndUserCryptoHeader(caType, headerType, name.length() + 5, GetBlockContent(data, name));
	}

	/**
	 * A transport header: key=value lines as cbsender's Crypt writes them, with the EDRPOU code of the
	 * certificate.
	 */
	public byte[] AppendTransportHeader(String caType, String fileName, String email, byte[] certificate, byte[] data) throws EndUserException
	{
		String header = "CERTYPE=" + caType + "\r\n" +
				"RCV_NAME=\r\n" +
				"EDRPOU=" + GetCode(ReadCertificate(certificate), OID_EDRPOU) + "\r\n" +
				"FILENAME=" + fileName + "\r\n" +
				"RCV_EMAIL=" + email + "\r\n" +
				"PRG_TYPE=EndUser\r\n" +
				"PRG_VER=1.0\r\n" +
				"SND_DATE=" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + "\r\n\u0000";
		return Concatenate(AppendBlock(TRANSPORT_HEADER, header.getBytes(charset)), data);
	}

	/** Takes the transport header off: the crypto data is all that follows it. */
	public EndUserTransportHeader ParseTransportHeader(byte[] data) throws EndUserException
	{
		if (!TRANSPORT_HEADER.equals(GetBlockName(data)))
			throw new EndUserException("No transport header", EndUserError.ERROR_BAD_PARAMETER);
		int headerLength = TRANSPORT_HEADER.length() + 5 + GetBlockContent(data, TRANSPORT_HEADER).length;
		byte[] cryptoData = new byte[data.length - headerLength];
		System.arraycopy(data, headerLength, cryptoData, 0, cryptoData.length);
		return new EndUserTransportHeader(0, cryptoData);
	}
}
