/*
 * Wraps one shared EndUser crypto library for a web server. getInstance builds a single Crypto
 * object: initialize loads the CA list and CA certificates from files beside the code, configures
 * proxy, OCSP, TSP and per-issuer OCSP access points, and creates the library context, then
 * readPrivateKey gathers the server's certificates and opens its private key on that context. The
 * static endUser object and the context fields set during setup are used by every later call.
 * hashData and the two verify methods work on arbitrary data, while unprotectTaxReport peels the
 * typed headers of an incoming report with the server key and protectTaxReceipt builds a reply
 * from the same header types in reverse.
 */
package com.tordera.certificateAuthority.endUser.libraries.signJava.WebServer;

import com.tordera.certificateAuthority.endUser.libraries.signJava.EndUser;
import com.tordera.certificateAuthority.endUser.libraries.signJava.EndUserCMPSettings;
import com.tordera.certificateAuthority.endUser.libraries.signJava.EndUserCertificateInfoEx;
import com.tordera.certificateAuthority.endUser.libraries.signJava.EndUserContext;
import com.tordera.certificateAuthority.endUser.libraries.signJava.EndUserCryptoHeader;
import com.tordera.certificateAuthority.endUser.libraries.signJava.EndUserError;
import com.tordera.certificateAuthority.endUser.libraries.signJava.EndUserException;
import com.tordera.certificateAuthority.endUser.libraries.signJava.EndUserFileStoreSettings;
import com.tordera.certificateAuthority.endUser.libraries.signJava.EndUserHashContext;
import com.tordera.certificateAuthority.endUser.libraries.signJava.EndUserJKSPrivateKey;
import com.tordera.certificateAuthority.endUser.libraries.signJava.EndUserKeyMedia;
import com.tordera.certificateAuthority.endUser.libraries.signJava.EndUserLDAPSettings;
import com.tordera.certificateAuthority.endUser.libraries.signJava.EndUserModeSettings;
import com.tordera.certificateAuthority.endUser.libraries.signJava.EndUserOCSPAccessInfoModeSettings;
import com.tordera.certificateAuthority.endUser.libraries.signJava.EndUserOCSPAccessInfoSettings;
import com.tordera.certificateAuthority.endUser.libraries.signJava.EndUserOCSPSettings;
import com.tordera.certificateAuthority.endUser.libraries.signJava.EndUserPrivateKeyContext;
import com.tordera.certificateAuthority.endUser.libraries.signJava.EndUserPrivateKeyInfo;
import com.tordera.certificateAuthority.endUser.libraries.signJava.EndUserProxySettings;
import com.tordera.certificateAuthority.endUser.libraries.signJava.EndUserResourceExtractor;
import com.tordera.certificateAuthority.endUser.libraries.signJava.EndUserSenderInfo;
import com.tordera.certificateAuthority.endUser.libraries.signJava.EndUserSignInfo;
import com.tordera.certificateAuthority.endUser.libraries.signJava.EndUserTSPSettings;
import com.tordera.certificateAuthority.endUser.libraries.signJava.EndUserTransportHeader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class Crypto {
	
	/**
	 * Volatile so a thread that sees a non-null value outside the lock also sees the fully set-up
	 * object behind it.
	 */
	private static volatile Crypto instance = null;
	
    /**
     * Lazy, double-checked creation. The lock makes initialize and readPrivateKey run at most
     * once, even when several threads make the first call at the same time. The instance is
     * published only once both succeeded, so a failed setup is tried again by the next call.
     */
    public static Crypto getInstance() throws Exception {
        // Reading the field once into a local keeps the already-created path to a single volatile
        // read.
        Crypto localInstance = instance;
        if (localInstance == null) {
            synchronized (Crypto.class) {
                localInstance = instance;
                if (localInstance == null) {
                    localInstance = new Crypto();
                    localInstance.initialize();
                    localInstance.readPrivateKey(
                    		Constants.SERVER_PK_FILE_NAME, 
                    		Constants.SERVER_PK_KEY_MEDIA_TYPE_NAME, 
                    		Constants.SERVER_PK_KEY_MEDIA_DEVICE_NAME,
                    		Constants.SERVER_PK_PASSWORD,
                    		Constants.SERVER_PK_JKS_ALIAS,
                    		Constants.SERVER_PK_CERTIFICATES_FILE_NAMES,
                    		Constants.SERVER_PK_CA_ISSUER_CN
                    );
                    instance = localInstance;
                }
            }
        }
        return localInstance;
    }
	
	/**
	 * One entry of the CAs JSON array; every issuer CN it lists maps to the same OCSP, CMP and TSP
	 * endpoints.
	 */
	private static class CA {
		public String[] issuerCNs;
        public String address;
        public String ocspAccessPointAddress;
        public String ocspAccessPointPort;
        public String cmpAddress;
        public String tspAddress;
        public String tspAddressPort;
        public int cmpCompatibility;

        private String[] jsonArrayToStringArray(JSONArray array) {
            String[] arr = new String[array.size()];
            for (int i = 0; i < array.size(); i++) {
                // Each element is cast to String, so a non-string entry in the array throws
                // ClassCastException.
                arr[i] = (String)array.get(i);
            }
            return arr;
        }

        public CA(JSONObject ca) {
            // issuerCNs must be present as an array; without it the cast yields null and
            // jsonArrayToStringArray fails on size().
            issuerCNs = jsonArrayToStringArray((JSONArray)ca.get("issuerCNs"));
            address = (String)ca.get("address");
            ocspAccessPointAddress = (String)ca.get("ocspAccessPointAddress");
            ocspAccessPointPort = (String)ca.get("ocspAccessPointPort");
            cmpAddress = (String)ca.get("cmpAddress");
            tspAddress = (String)ca.get("tspAddress");
            tspAddressPort = (String)ca.get("tspAddressPort");
            if (ca.containsKey("cmpCompatibility")) {
                // json-simple parses JSON integers as Long, hence the cast before narrowing to
                // int, e.g. 2 becomes 2.
                cmpCompatibility = ((Long)ca.get("cmpCompatibility")).intValue();
            }
            else {
                // A missing key gives Integer.MAX_VALUE rather than 0.
                cmpCompatibility = Integer.MAX_VALUE;
            }
        }
    }
	
	/**
	 * Directory holding the code's jar or class folder; every relative file name in this class is
	 * resolved against it.
	 */
	private String rootDir;
	/**
	 * Static and created inside initialize, so a retried getInstance after a failed setup replaces
	 * it.
	 */
	private static EndUser endUser;
    private CA[] CAs;
	/**
	 * Created at the very end of initialize; readPrivateKey and hashData both build on it, so it
	 * must exist before they run.
	 */
	private EndUserContext context;
	private EndUserPrivateKeyContext pkContext;
	/**
	 * Base64 of the key's DSTU 4145 digital-signature certificate; its issuer CN must match a
	 * configured CA.
	 */
	private String signCert;
	/**
	 * Base64 of the key-agreement certificate; getEnvelopCert returns it and protectTaxReceipt
	 * embeds it twice in each reply.
	 */
	private String envCert;
	
    @SuppressWarnings("unchecked")
	private void initialize() throws Exception {
        try {
        	// Location of the code that holds EndUser, e.g. /a/b/lib.jar, which the cut at the
        	// last slash turns into /a/b; for a directory location ending in '/', only that
        	// trailing slash is dropped.
        	rootDir = EndUser
        			.class
        			.getProtectionDomain()
        			.getCodeSource()
        			.getLocation()
        			.toURI()
        			.getPath();
        	rootDir = rootDir.substring(0, rootDir.lastIndexOf('/'));
        	
        	String casPath = new File(rootDir, Constants.CAS_JSON_FILE_NAME).getAbsolutePath();
        	String caCertificatesPath = new File(rootDir, Constants.CA_CERTIFICATES_FILE_NAME).getAbsolutePath();
            // Both input files are checked before any parsing so a missing one fails with its full
            // path in the message.
            if (!Utils.isFileExists(casPath))
                throw new Exception("No CAs.json file at path " + casPath);
            if (!Utils.isFileExists(caCertificatesPath))
                throw new Exception("No CACertificates.p7b file at path " + caCertificatesPath);

            JSONParser parser = new JSONParser();

            // The file must hold a top-level JSON array; an object there fails the cast.
            JSONArray jsonCAs = (JSONArray)parser.parse(Utils.readFileString(casPath));

            CAs = new CA[jsonCAs.size()];
            for (int i = 0; i < jsonCAs.size(); i++)
                CAs[i] = new CA((JSONObject)jsonCAs.get(i));

            byte[] caCertificates = Utils.readFile(caCertificatesPath);

            // Created only after both files were read, so a bad CA file stops setup before the
            // library is touched.
            endUser = new EndUser();
            
            // Outside Windows, osplm.ini must sit beside the code and is copied into the library's
            // install path before Initialize runs; a missing file or a failed copy aborts setup.
            if (!EndUserResourceExtractor.IsWindows()) {
	            String dstPath = EndUserResourceExtractor.GetInstallPath();
	            File settingsFile = new File(rootDir, "osplm.ini");
	            if (!settingsFile.exists())
	                throw new Exception("No osplm.ini file at path " + settingsFile.getAbsolutePath());
	            if (!Utils.copyFile(settingsFile.getAbsolutePath(), new File(dstPath, "osplm.ini").getAbsolutePath()))
	            	throw new Exception("Copy osplm.ini file failed " + settingsFile.getAbsolutePath());
            }

            endUser.SetUIMode(false);
            endUser.SetLanguage(3);
            endUser.Initialize();
            endUser.SetCharset("UTF-8");
            endUser.SetUIMode(false);
            endUser.SetRuntimeParameter("SaveSettings", 0);
            endUser.SetRuntimeParameter("SignType", 144);

            EndUserModeSettings modeSettings = endUser.CreateModeSettings();
            modeSettings.SetOfflineMode(false);
            endUser.SetModeSettings(modeSettings);

            EndUserFileStoreSettings fileStoreSettings = endUser.CreateFileStoreSettings();
            fileStoreSettings.SetPath("");
            endUser.SetFileStoreSettings(fileStoreSettings);

            EndUserProxySettings proxySettings = endUser.CreateProxySettings();
            proxySettings.SetUseProxy(Constants.PROXY_USE);
            proxySettings.SetAddress(Constants.PROXY_ADDRESS);
            proxySettings.SetPort(Constants.PROXY_PORT);
            // Anonymous proxy access is chosen exactly when PROXY_USER is empty.
            proxySettings.SetAnonymous(Constants.PROXY_USER.equals(""));
            proxySettings.SetUser(Constants.PROXY_USER);
            proxySettings.SetSavePassword(Constants.PROXY_PASSWORD.equals(""));
            proxySettings.SetPassword(Constants.PROXY_PASSWORD);
            endUser.SetProxySettings(proxySettings);

            EndUserOCSPSettings ocspSettings = endUser.CreateOCSPSettings();
            // Default OCSP endpoint on port 80; per-issuer access points are registered below once
            // access-info mode is enabled.
            ocspSettings.SetUseOCSP(true);
            ocspSettings.SetBeforeStore(true);
            ocspSettings.SetAddress(Constants.DEFAULT_OCSP_SERVER);
            ocspSettings.SetPort("80");
            endUser.SetOCSPSettings(ocspSettings);

            EndUserOCSPAccessInfoModeSettings ocspInfoModeSettings = endUser.CreateOCSPAccessInfoModeSettings();
            ocspInfoModeSettings.SetEnabled(true);
            endUser.SetOCSPAccessInfoModeSettings(ocspInfoModeSettings);

            // One access-info entry per issuer CN, so a CA listing three CNs registers its OCSP
            // address and port three times.
            for (int i = 0; i < CAs.length; i++) {
                CA ca = CAs[i];
                for (int j = 0; j < ca.issuerCNs.length; j++) {
                    EndUserOCSPAccessInfoSettings ocspAccessSettings = endUser.CreateOCSPAccessInfoSettings();
                    ocspAccessSettings.SetIssuerCN(ca.issuerCNs[j]);
                    ocspAccessSettings.SetAddress(ca.ocspAccessPointAddress);
                    ocspAccessSettings.SetPort(ca.ocspAccessPointPort);
                    endUser.SetOCSPAccessInfoSettings(ocspAccessSettings);
                }
            }

            EndUserTSPSettings tspSettings = endUser.CreateTSPSettings();
            tspSettings.SetGetStamps(true);
            tspSettings.SetAddress(Constants.DEFAULT_TSP_SERVER);
            tspSettings.SetPort("80");
            endUser.SetTSPSettings(tspSettings);

            EndUserLDAPSettings ldapSettings = endUser.CreateLDAPSettings();
            endUser.SetLDAPSettings(ldapSettings);

            EndUserCMPSettings cmpSettings = endUser.CreateCMPSettings();
            endUser.SetCMPSettings(cmpSettings);

            // The CA certificates from the p7b bundle are stored only after every setting has been
            // applied.
            endUser.SaveCertificates(caCertificates);

            // Creating the context last means readPrivateKey can only run after initialize
            // succeeds, which is the order getInstance uses.
            context = endUser.CtxCreate();
        }
        catch (Exception e) {
            // Every failure is rewrapped with the original exception's text only; its type and
            // stack trace are not kept as a cause.
            throw new Exception("Crypto library initialization failed. " + e);
        }
    }
	
	/**
	 * Linear, case-sensitive search over all CAs and their issuer CNs; the first CA listing the CN
	 * wins, so a CN listed by two CAs resolves to the earlier one in the JSON, and no match gives
	 * null.
	 */
	private CA getCA(String caSubjectCN) {
        for (int i = 0; i < CAs.length; i++) {
            for (int j = 0; j < CAs[i].issuerCNs.length; j++) {
                if (caSubjectCN.equals(CAs[i].issuerCNs[j]))
                    return CAs[i];
            }
        }
        return null;
	}
	
    /**
     * Enumerates media types by index until the library returns an empty name, then enumerates the
     * devices of the matching type the same way; e.g. type at index 1 and device at index 0 give
     * EndUserKeyMedia(1, 0, password).
     */
    private EndUserKeyMedia getKeyMedia(String type, String device, String password)  throws Exception {
        String typeName;
        int typeIndex = 0;
        while (!(typeName = endUser.EnumKeyMediaTypes(typeIndex)).equals("")) {

            if (typeName.equals(type))
                break;
             typeIndex++;
        }
        
        // An empty name here means the type loop ran past the last type without a match.
        if (typeName.equals("")) {
            throw new Exception("Key media type \"" + type + "\" not found");
        }

         String devName;
         int devIndex = 0;
         while (!(devName = endUser.EnumKeyMediaDevices(typeIndex, devIndex)).equals("")) {

            if (devName.equals(device))
                return new EndUserKeyMedia(typeIndex, devIndex, password);
            devIndex++;
        }

        throw new Exception("Key media device \"" + device + "\" for type \"" + type + "\" not found");
    }

    /**
     * Gathers certificates from files, a JKS container or the CA's CMP server, saves them in the
     * library, opens the key into pkContext and picks out its signing and key-agreement
     * certificates.
     */
    private void readPrivateKey(String pkFileName, String pkTypeName, String pkDeviceName, String password, String jksAlias, String[] certsFilesNames, String caIssuerCN) throws Exception {
        byte[] pKey = null;
         ArrayList<byte[]> certs = new ArrayList<>();
        EndUserKeyMedia keyMedia = null;
        CA ca = null;
        // A null or empty file name means the key lives on a media device found by type and device
        // name.
        boolean fromFile = pkFileName != null && !pkFileName.equals("");
        try {
            // Every listed certificate file is resolved against rootDir and must exist, or the
            // whole read fails.
            if (certsFilesNames != null && certsFilesNames.length > 0) {
            	for (int i = 0; i < certsFilesNames.length; i++) {
	            	String certFilePath = new File(rootDir, certsFilesNames[i]).getAbsolutePath();
	                if (!Utils.isFileExists(certFilePath))
	                    throw new Exception("No certificate file at path " + certFilePath);
	                certs.add(Utils.readFile(certFilePath));
            	}
            }

            if (fromFile) {
            	String pkFilePath = new File(rootDir, pkFileName).getAbsolutePath();
                if (!Utils.isFileExists(pkFilePath))
                    throw new Exception("No private key file at path " + pkFilePath);
                pKey = Utils.readFile(pkFilePath);

                // With an alias the file is treated as a JKS container: its certificates join the
                // list and pKey is replaced by the extracted key.
                if (jksAlias != null && !jksAlias.equals("")) {
                    EndUserJKSPrivateKey jksPKey = endUser.GetJKSPrivateKey(pKey, jksAlias);

                    for (int i = 0; i < jksPKey.GetCertificatesCount(); i++)
                        certs.add(jksPKey.GetCertificate(i));

                    pKey = jksPKey.GetPrivateKey();
                }
            }
            else {
                keyMedia = getKeyMedia(pkTypeName, pkDeviceName, password);
            }

            // The CMP lookup runs only when no certificate came from files or the JKS and an
            // issuer CN is set, which holds for the values in Constants.
            if (certs.size() == 0 && caIssuerCN != null && !caIssuerCN.equals("")) {
                ca = getCA(caIssuerCN);
                if (ca == null)
                    throw new Exception("No CA configuration for \"" + caIssuerCN);
                // An empty cmpAddress skips the request and leaves the list empty.
                if (!ca.cmpAddress.equals("")) {
                    // Key info comes from the raw key bytes and password for a file, or from the
                    // media otherwise.
                    EndUserPrivateKeyInfo keyInfo = fromFile ? 
                    		endUser.GetKeyInfoBinary(pKey, password) : 
                    		endUser.GetKeyInfo(keyMedia);

                    ArrayList<String> cmpServers = new ArrayList<String>();
                    cmpServers.add(ca.cmpAddress);

                    ArrayList<String> cmpServersPorts = new ArrayList<String>();
                    // Server and port lists pair by position, so the single server uses port 80.
                    cmpServersPorts.add("80");

                    byte[] certsCMP = endUser.GetCertificatesByKeyInfo(keyInfo, cmpServers, cmpServersPorts);
                    byte[] cert;
                    // Walks the returned signed data by index until it yields null, keeping only
                    // end-user certificates and dropping CA ones.
                    for (int i = 0; (cert = endUser.GetCertificateFromSignedData(i, certsCMP)) != null; i++) {
                        EndUserCertificateInfoEx infoEx = endUser.ParseCertificateEx(cert);
                        if (infoEx.GetSubjType() == EndUser.SUBJECT_TYPE_END_USER)
                            certs.add(cert);
                    }
                }
            }

            // All collected certificates are saved before the key context is opened.
            for (int i = 0; i < certs.size(); i++)
                endUser.SaveCertificate(certs.get(i));

            // A file key is read from bytes with the password; a media key uses the media, which
            // already carries its password.
            pkContext = fromFile ? 
	            endUser.CtxReadPrivateKeyBinary(context, pKey, password) :
	            endUser.CtxReadPrivateKey(context, keyMedia);

            try {
                // Each lookup's failure is replaced by a message naming the missing DSTU 4145
                // usage, so a key must have both a signing and a key-agreement certificate.
                byte[] cert = endUser.CtxGetOwnCertificate(pkContext, EndUser.PUBLIC_KEY_DSTU4145, EndUser.KEY_USAGE_DIGITAL_SIGNATURE);
                signCert = endUser.BASE64Encode(cert);
            }
            catch (Exception e) {
                throw new Exception("Private key not support signing with DSTU4145");
            }

            try {
                byte[] cert = endUser.CtxGetOwnCertificate(pkContext, EndUser.PUBLIC_KEY_DSTU4145, EndUser.KEY_USAGE_KEY_AGREEMENT);
                envCert = endUser.BASE64Encode(cert);
            }
            catch (Exception e) {
                throw new Exception("Private key not support enveloping with DSTU4145");
            }

            // The signing certificate's issuer must match a configured CA, even when the
            // certificates came from files or a JKS.
            EndUserCertificateInfoEx infoEx = endUser.ParseCertificateEx(endUser.BASE64Decode(signCert));

            ca = getCA(infoEx.GetIssuerCN());
            if (ca == null)
                throw new Exception("No CA configuration for \"" + infoEx.GetIssuerCN());
        }
        catch (Exception e) {
            // On any failure the key context is freed and cleared, so a retried setup starts
            // without a stale key.
            if (pkContext != null) {
                endUser.CtxFreePrivateKey(pkContext);
                pkContext = null;
            }
            throw new Exception("Crypto library read private key failed. " + e);
        }
    }
 
    /**
     * Returns the Base64 key-agreement certificate found by readPrivateKey.
     */
    public String getEnvelopCert() {
        return envCert;
    }

    /**
     * Runs a one-shot begin, continue and end hash on the shared context; the hash context is
     * freed in finally on success and failure alike.
     */
    public String hashData(int hashAlgo, byte[] data) throws Exception {
        EndUserHashContext hashContext = null;
        try {
            hashContext = endUser.CtxHashBegin(context, hashAlgo, null);
            endUser.CtxHashContinue(hashContext, data);
            return endUser.CtxHashEnd(hashContext);
        }
        catch (Exception e) {
            throw new Exception("Crypto library hash with algo " + hashAlgo + " failed. " + e);
        }
        finally {
            if (hashContext != null)
                endUser.CtxHashFree(hashContext);
        }
    }

    /**
     * Verifies each signer of a detached signature against the same data, giving one result per
     * signer in index order; zero signers gives an empty list.
     */
    public ArrayList<EndUserSignInfo> verifyExternal(byte[] data, String signature) throws Exception {
        EndUserSignInfo signInfo = null;
        ArrayList<EndUserSignInfo> signInfos = new ArrayList<EndUserSignInfo>();

        int count = endUser.GetSignsCount(signature);
        for (int i = 0; i < count; i++) {
            signInfo = endUser.VerifySpecific(signature, data, i);
            signInfos.add(signInfo);
        }

        return signInfos;
    }

    /**
     * Verifies every signer of the signed data; if the content of the last verified signer is
     * itself signed, it is Base64-encoded and verified again, so nested layers are unwrapped one
     * by one. Results of all layers go into one list, outermost first.
     */
    public ArrayList<EndUserSignInfo> verifyInternal(String signedData) throws Exception {
        EndUserSignInfo signInfo = null;
        ArrayList<EndUserSignInfo> signInfos = new ArrayList<EndUserSignInfo>();

        while (true) {
            int count = endUser.GetSignsCount(signedData);
            for (int i = 0; i < count; i++) {
                signInfo = endUser.VerifySpecificInternal(signedData, i);
                signInfos.add(signInfo);
            }

            if (!endUser.IsSigned(signInfo.GetData()))
                break;

            signedData = endUser.BASE64Encode(signInfo.GetData());
        }
        return signInfos;
    }
    
    /**
     * Filled by unprotectTaxReport with the sender certificate from a type 4 header and every
     * signer it verified, in the order met.
     */
    public class EndUserTaxReport {    	
    	public byte[] data;
    	public byte[] senderCert;
    	ArrayList<EndUserSignInfo> signers;
    }

    /**
     * Strips the transport header, then peels crypto headers one at a time: type 1 verifies a
     * signature and continues with its content, type 2 decrypts with the server key, type 3
     * continues with the wrapped data, and type 4 records the sender certificate and continues
     * with what follows it.
     */
    public EndUserTaxReport unprotectTaxReport(String taxReportData) throws Exception  {
    	EndUserTaxReport taxReport = new EndUserTaxReport();

        EndUserTransportHeader transportHeader = endUser.ParseTransportHeader(endUser.BASE64Decode(taxReportData));
        byte[] data = transportHeader.GetCryptoData();
        taxReport.signers = new ArrayList<EndUserSignInfo>();
        // Parse headers while they go
        while (true) {
            EndUserCryptoHeader cryptoHeader;
            // Keeps the block with its header, which type 4 needs to find the bytes after the
            // certificate.
            byte[] block = data;
            // Only ERROR_BAD_PARAMETER from ParseCryptoHeader ends the loop; any other library
            // error propagates to the caller.
            try {
                cryptoHeader = endUser.ParseCryptoHeader(data);
                data = cryptoHeader.GetCryptoData();
            }
            catch (EndUserException ex) {
                // no more crypto headers
                if (ex.GetErrorCode() == EndUserError.ERROR_BAD_PARAMETER)
                    break;
                else
                    throw ex;
            }

            switch (cryptoHeader.GetHeaderType()) {
                case 3:
                    data = cryptoHeader.GetCryptoData();
                    break;
                case 2: {
                    // Decrypts with the server key context; the envelope is passed Base64-encoded
                    // and its content becomes the next layer.
                    EndUserSenderInfo senderInfo = endUser.CtxDevelop(pkContext, endUser.BASE64Encode(data), null);
                    data = senderInfo.GetData();
                    break;
                }
                case 1: {
                    // Verifies the signed payload with no external data and records the signer
                    // before continuing with its content.
                    EndUserSignInfo signInfo = endUser.VerifyInternal(endUser.BASE64Encode(data));
                    data = signInfo.GetData();
                    taxReport.signers.add(signInfo);
                    break;
                }
                case 4: {
                    data = cryptoHeader.GetCryptoData();
                    taxReport.senderCert = data;
                    // The blocks that follow the certificate's block come next.
                    data = Arrays.copyOfRange(block, cryptoHeader.GetHeaderSize() + data.length, block.length);
                    break;
                }
                default:
                    // Any other header type aborts the whole report.
                    throw new Exception("Invalid crypto header type");
            }
        }
        return taxReport;
    }

    /**
     * Builds the reply innermost first: sign the receipt under a type 1 header, envelop that to
     * the client under a type 2 header, put a type 4 header with the server's key-agreement
     * certificate in front, sign the whole sequence again under a type 1 header, and add a
     * transport header with file name, e-mail and the same certificate.
     */
    public String protectTaxReceipt(byte[] clientCert, String email, String fileName, byte[] data) throws Exception {
        ArrayList<byte[]> recipientCerts = new ArrayList<byte[]>();
        recipientCerts.add(clientCert);
        
        byte[] protectedData;
        // CtxSign and CtxEnvelop results are Base64-decoded before each header is appended.
        byte[] signedReceipt = endUser.BASE64Decode(endUser.CtxSign(pkContext, 1, data, false, true));
        protectedData = endUser.AppendCryptoHeader("UA1", 1, signedReceipt);
        // Enveloped only to clientCert, the single recipient in the list.
        byte[] envelopedReceipt = endUser.BASE64Decode(endUser.CtxEnvelop(pkContext, recipientCerts, 1, false, true, protectedData));
        protectedData = endUser.AppendCryptoHeader("UA1", 2, envelopedReceipt);
        byte[] certData = endUser.AppendCryptoHeader("UA1", 4, endUser.BASE64Decode(envCert));
        // The certificate header goes first, so a reader meets the sender certificate before the
        // encrypted block, which is the layout unprotectTaxReport's type 4 case relies on.
        protectedData = endUser.Concatenate(certData, protectedData);
        signedReceipt = endUser.BASE64Decode(endUser.CtxSign(pkContext, 1, protectedData, false, true));
        protectedData = endUser.AppendCryptoHeader("UA1", 1, signedReceipt);
        protectedData = endUser.AppendTransportHeader("UA1", fileName, email,  endUser.BASE64Decode(envCert), protectedData);
        
        return endUser.BASE64Encode(protectedData);
    }
}
