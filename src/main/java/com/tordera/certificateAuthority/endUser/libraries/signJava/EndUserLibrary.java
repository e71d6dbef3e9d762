/*
 * Loads a native signing library at class initialization and exposes its functions as Java
 * methods. A static initializer gets a folder from EndUserResourceExtractor.ExtractResources,
 * switches the working directory to it on non-Windows systems, and loads the file that
 * MapLibraryName derives from the base name EUSignJava. It records the outcome in static fields
 * that every instance reads. Apart from the constructor and two getters, every method is a native
 * declaration, so none can run unless IsLibraryLoaded returns true; otherwise the JVM throws
 * UnsatisfiedLinkError. Java passes Strings and primitives by value, so results beyond the return
 * value come back through arrays the caller supplies.
 */
package com.tordera.certificateAuthority.endUser.libraries.signJava;

/**
 * The class holds no instance fields, so instances share all Java-side state through the static
 * fields below. Whatever a native method remembers between calls, such as a key read by
 * ReadPrivateKey or a stream begun by ContinueSign, lives outside Java and cannot be inspected
 * here.
 */
public class EndUserLibrary {
    /**
     * The six TIME_ indexes run from 0 to 5 without gaps. An array created with TIME_LENGTH
     * elements therefore has a valid slot for each of them: for t = new int[TIME_LENGTH],
     * t[TIME_YEAR] is t[0] and t[TIME_SECOND] is t[5]. No code in this class reads these
     * constants; they exist for callers.
     */
    public static final int TIME_YEAR = 0;
    public static final int TIME_MONTH = 1;
    public static final int TIME_DAY = 2;
    public static final int TIME_HOUR = 3;
    public static final int TIME_MINUTE = 4;
    public static final int TIME_SECOND = 5;
    /**
     * TIME_LENGTH is a count, one past TIME_SECOND, and not an index itself; a loop over the
     * fields stops before it.
     */
    public static final int TIME_LENGTH = 6;

    /**
     * Assigned once, in the static initializer, from ExtractResources. If that call throws, the
     * field keeps its default null. When loading succeeds, it names the folder the library file
     * was loaded from, and each constructor call passes it to the native side.
     */
    private static String installPath;
    /**
     * Defaults to false and is set true only after System.load has returned. Nothing outside the
     * static initializer writes it, so its value is fixed once class initialization ends.
     */
    private static boolean isLibraryLoaded;
    /**
     * Stays null when loading succeeds. On failure it holds getMessage() of the caught throwable,
     * and that can also be null, so a null here does not prove success. isLibraryLoaded is the
     * field that decides.
     */
    private static String libraryLoadErrorDescription;

    /**
     * An instance method over static state: every instance returns the same answer. Check it
     * before calling any native method, because with no library loaded those calls throw
     * UnsatisfiedLinkError instead of returning an int.
     */
    public boolean IsLibraryLoaded() {
        return isLibraryLoaded;
    }

    /**
     * Meaningful only when IsLibraryLoaded is false. The text can be the fixed message thrown when
     * changing the working directory fails, or the message of whatever exception or LinkageError
     * stopped extraction or loading.
     */
    public String GetLibraryLoadErrorDescription() {
        return libraryLoadErrorDescription;
    }

    /**
     * Creating the first instance triggers the static initializer, which catches load failures, so
     * construction succeeds whether or not the library loaded. The guard matters because
     * SetInstallPath is native. Without it, a failed load would make every constructor throw
     * UnsatisfiedLinkError.
     */
    public EndUserLibrary() {
        if (isLibraryLoaded) {
            // Runs once per new instance, before the caller can reach Initialize or any other
            // native method. Each instance therefore hands the same folder to the native side.
            SetInstallPath(installPath);
        }
    }

    /**
     * Takes no arguments; the only Java-side input the native code has received at this point is
     * the folder passed by the constructor.
     */
    public native int Initialize();

    /**
     * The only Java-visible query of the state Initialize affects; this class keeps no flag of its
     * own for it.
     */
    public native boolean IsInitialized();

    /**
     * Despite the name this is not Object.finalize: it is public, capitalized, takes nothing and
     * is native, so the garbage collector never calls it. Nothing in this class calls it either;
     * it runs only when a caller invokes it.
     */
    public native void Finalize();

    /**
     * Returns nothing, so a Java caller gets no result from it; DoesNeedSetSettings is the boolean
     * query about settings, and the Get/Set pairs below exchange individual values.
     */
    public native void SetSettings();

    public native void ShowCertificates();

    public native void ShowCRLs();

    /**
     * Takes no arguments, unlike ReadPrivateKeySilently, ReadPrivateKeyBinary and
     * ReadPrivateKeyFile, so every choice about which key to read is made outside Java.
     */
    public native int ReadPrivateKey();

    /**
     * Two int arrays and a String array let one call return two numbers and a text together with
     * the int result. A single int return value could not carry all of them.
     */
    public native int GetPrivateKeyMedia(int[] cntKeys, int[] activeKeyNumber, String[] info);

    /**
     * Every input is passed explicitly as type, port and path, so this call needs nothing from the
     * user at call time.
     */
    public native int ReadPrivateKeySilently(int type, int port, String path);

    /**
     * Every parameter is a String array, one per owner field. The native side can set each field
     * in an element the caller reads after the call returns.
     */
    public native int GetPrivateKeyOwnerInfo(String[] serial, String[] subjCN, String[] subjOrg,
                                             String[] subjOrgUnit, String[] subjTitle, String[] subjState, String[] subjLocality, String[] subjFullName,
                                             String[] subjAddress, String[] subjPhone, String[] subjEMail, String[] subjDNS, String[] subjEDRPOUCode,
                                             String[] subjDRFOCode, String[] subjNBUCode, String[] subjUnzrCode, String[] subjSpfmCode);

    /**
     * Reflects native state only: the Read methods and ResetPrivateKey change it without any Java
     * field following along.
     */
    public native boolean IsPrivateKeyReaded();

    /**
     * Returns nothing; IsPrivateKeyReaded is how a caller confirms the effect afterwards.
     */
    public native void ResetPrivateKey();

    /**
     * Returns nothing, so a Java caller gets no result back from this call.
     */
    public native void ShowOwnCertificate();

    /**
     * All strings and booleans arrive by value, so issuerType, the one array parameter, is the
     * only one through which anything can come back.
     */
    public native void ShowSignInfo(String caption, String subjCN,
                                    String subjOrg, String subjOrgUnit, String subjTitle,
                                    String subjState, String subjLocality, String subjFullName,
                                    String subjAddress, String subjPhone, String subjEMail,
                                    String subjDNS, String subjEDRPOUCode, String subjDRFOCode,
                                    String subjNBUCode,
                                    String issuerCN, String serial, boolean bStamp,
                                    boolean bOwn, short[] issuerType);

    /**
     * The signature comes back as a String through sign rather than as bytes. It is in the same
     * form that Verify and VerifyEx take as their first argument.
     */
    public native int Sign(byte[] data, String[] sign);

    /**
     * infoString is the single text output here; VerifyEx below trades it for one array per
     * certificate field.
     */
    public native int Verify(String sign, byte[] data, boolean bInternal,
                             String[] infoString);

    /**
     * Each String array receives one certificate field, and bStamp, certEnveloped and issuerType
     * add flags and a type code. The same Ex pattern recurs below for the internal, streaming,
     * file, hash, raw, develop and context verifies.
     */
    public native int VerifyEx(String sign, byte[] data,
                               String[] issuerCN, String[] serial, String[] infoOrg, String[] subjCN,
                               String[] subjOrg, String[] subjOrgUnit, String[] subjTitle,
                               String[] subjState, String[] subjLocality, String[] subjFullName,
                               String[] subjAddress, String[] subjPhone, String[] subjEMail,
                               String[] subjDNS, String[] subjEDRPOUCode, String[] subjDRFOCode,
                               String[] subjNBUCode, boolean[] bStamp, boolean[] certEnveloped,
                               short[] issuerType);

    /**
     * Differs from Sign by the extra bInternal flag. The output is again a String handed back
     * through sign.
     */
    public native int SignInternal(boolean bInternal, byte[] data,
                                   String[] sign);

    /**
     * data is byte[][] rather than byte[]: a plain byte[] parameter can only be filled, not
     * resized. A nested array lets the native side place a byte array of its own length in an
     * element for the caller to read.
     */
    public native int VerifyInternal(String sign, byte[][] data,
                                     boolean bInternal, String[] dataFormat);

    /**
     * Combines the byte[][] data output of VerifyInternal with the per-field outputs of the Ex
     * form.
     */
    public native int VerifyInternalEx(String sign, byte[][] data,
                                       String[] issuerCN, String[] serial, String[] infoOrg,
                                       String[] subjCN, String[] subjOrg, String[] subjOrgUnit,
                                       String[] subjTitle, String[] subjState, String[] subjLocality,
                                       String[] subjFullName, String[] subjAddress, String[] subjPhone,
                                       String[] subjEMail, String[] subjDNS, String[] subjEDRPOUCode,
                                       String[] subjDRFOCode, String[] subjNBUCode, boolean[] bStamp,
                                       boolean[] certEnveloped, short[] issuerType);

    /**
     * No handle or context is passed, so Java keeps nothing that ties this call to a later
     * EndSign. To run several streams at once, use the Ctx variants further down, which carry a
     * nativePointer.
     */
    public native int ContinueSign(byte[] data);

    /**
     * Java checks neither offset nor length against data.length. Both values reach native code
     * exactly as given.
     */
    public native int ContinueSignWithOffset(byte[] data, int offset,
                                             int length);

    /**
     * Closes the stream fed by ContinueSign or ContinueSignWithOffset and hands the signature back
     * as a String, like Sign.
     */
    public native int EndSign(String[] sign);

    /**
     * The verify stream starts with the signature; the data then follows in any number of
     * ContinueVerify or ContinueVerifyWithOffset calls, and EndVerify or EndVerifyEx ends it.
     */
    public native int BeginVerify(String sign);

    public native int ContinueVerify(byte[] data);

    /**
     * As with ContinueSignWithOffset, offset and length pass unchecked to native code.
     */
    public native int ContinueVerifyWithOffset(byte[] data, int offset,
                                               int length);

    /**
     * The streaming counterpart of VerifyInternal's flag and dataFormat output. The data itself is
     * not handed back, since it was supplied piecewise.
     */
    public native int EndVerify(boolean bInternal, String[] dataFormat);

    /**
     * Returns the same per-field outputs as VerifyEx, taking nothing but arrays because the
     * signature and data already arrived through BeginVerify and the Continue calls.
     */
    public native int EndVerifyEx(String[] issuerCN, String[] serial,
                                  String[] infoOrg, String[] subjCN, String[] subjOrg,
                                  String[] subjOrgUnit, String[] subjTitle, String[] subjState,
                                  String[] subjLocality, String[] subjFullName, String[] subjAddress,
                                  String[] subjPhone, String[] subjEMail, String[] subjDNS,
                                  String[] subjEDRPOUCode, String[] subjDRFOCode, String[] subjNBUCode,
                                  boolean[] bStamp, boolean[] certEnveloped, short[] issuerType);

    /**
     * Takes no handle, matching the handle-free Continue and End calls it belongs with; streams
     * begun through the Ctx methods use ResetOperationCtx instead.
     */
    public native void ResetOperation();

    /**
     * Works on two path Strings instead of byte arrays. Java never opens either file, so a wrong
     * path shows up only in the int result.
     */
    public native int SignFile(String filePath, String fileSign,
                               boolean bDetached);

    /**
     * The file counterpart of Verify: paths in, a single dataFormat text out.
     */
    public native int VerifyFileWithExternalSign(String filePath,
                                                 String fileSign, boolean bDetached, String[] dataFormat);

    /**
     * Same per-field outputs as VerifyEx, keyed by two file paths instead of a signature string
     * and data bytes.
     */
    public native int VerifyFileWithExternalSignEx(String filePath,
                                                   String fileSign, String[] issuerCN, String[] serial,
                                                   String[] infoOrg, String[] subjCN, String[] subjOrg,
                                                   String[] subjOrgUnit, String[] subjTitle,
                                                   String[] subjState, String[] subjLocality,
                                                   String[] subjFullName, String[] subjAddress,
                                                   String[] subjPhone, String[] subjEMail, String[] subjDNS,
                                                   String[] subjEDRPOUCode, String[] subjDRFOCode,
                                                   String[] subjNBUCode, boolean[] bStamp,
                                                   boolean[] certEnveloped, short[] issuerType);

    /**
     * Same parameter shapes as VerifyFileWithExternalSign. The two differ only in which native
     * function they reach.
     */
    public native int VerifyFileWithInternalSign(String filePath,
                                                 String fileSign, boolean bDetached, String[] dataFormat);

    /**
     * Same parameter list as VerifyFileWithExternalSignEx.
     */
    public native int VerifyFileWithInternalSignEx(String filePath,
                                                   String fileSign, String[] issuerCN, String[] serial,
                                                   String[] infoOrg, String[] subjCN, String[] subjOrg,
                                                   String[] subjOrgUnit, String[] subjTitle,
                                                   String[] subjState, String[] subjLocality,
                                                   String[] subjFullName, String[] subjAddress,
                                                   String[] subjPhone, String[] subjEMail, String[] subjDNS,
                                                   String[] subjEDRPOUCode, String[] subjDRFOCode,
                                                   String[] subjNBUCode, boolean[] bStamp,
                                                   boolean[] certEnveloped, short[] issuerType);

    /**
     * Takes no input at all: each parameter is an output array, filled from a certificate chosen
     * outside Java.
     */
    public native int SelectCertificateInfo(String[] issuerCN,
                                            String[] serial, String[] subjCN, String[] subjOrg,
                                            String[] subjOrgUnit, String[] subjTitle, String[] subjState,
                                            String[] subjLocality, String[] subjFullName,
                                            String[] subjAddress, String[] subjPhone, String[] subjEMail,
                                            String[] subjDNS, String[] subjEDRPOUCode,
                                            String[] subjDRFOCode, String[] subjNBUCode,
                                            String[] infoOrg);

    /**
     * A single boolean with no result; the mode is kept only on the native side, as this class
     * stores nothing for it.
     */
    public native void SetUIMode(boolean bUIMode);

    /**
     * The hash comes back as a String through hash, the same type SignHash and VerifyHash take.
     * The output can therefore be passed on directly.
     */
    public native int Hash(byte[] data, String[] hash);

    /**
     * Like ContinueSign it takes no handle; HashBeginWithParams is the only Begin method for
     * hashing in this class, and EndHash closes the stream.
     */
    public native int ContinueHash(byte[] data);

    /**
     * offset and length go to native code without any Java check against data.length.
     */
    public native int ContinueHashWithOffset(byte[] data, int offset,
                                             int length);

    public native int EndHash(String[] hash);

    /**
     * Takes a path and returns the hash as a String, so its result is interchangeable in type with
     * Hash and EndHash.
     */
    public native int HashFile(String filePath, String[] hash);

    /**
     * Accepts the String hash produced by Hash, EndHash or HashFile and returns a String signature
     * through sign.
     */
    public native int SignHash(String hash, String[] sign);

    /**
     * The hash counterpart of Verify; bIntenal plays the role bInternal plays there.
     */
    public native int VerifyHash(String hash, String sign, boolean bIntenal,
                                 String[] dataFormat);

    /**
     * Same per-field outputs as VerifyEx, with a hash String in place of the data bytes.
     */
    public native int VerifyHashEx(String hash, String sign,
                                   String[] issuerCN, String[] serial, String[] infoOrg,
                                   String[] subjCN, String[] subjOrg, String[] subjOrgUnit,
                                   String[] subjTitle, String[] subjState, String[] subjLocality,
                                   String[] subjFullName, String[] subjAddress, String[] subjPhone,
                                   String[] subjEMail, String[] subjDNS, String[] subjEDRPOUCode,
                                   String[] subjDRFOCode, String[] subjNBUCode, boolean[] bStamp,
                                   boolean[] certEnveloped, short[] issuerType);

    /**
     * Each call takes one int and returns one String through _type. Listing several entries takes
     * repeated calls with different ints.
     */
    public native int EnumKeyMediaTypes(int type, String[] _type);

    /**
     * Takes two ints, keyMedia and index, and returns one device name per call. Its type argument
     * can be varied in the same way as the int passed to EnumKeyMediaTypes.
     */
    public native int EnumKeyMediaDevices(int keyMedia, int index,
                                          String[] name);

    /**
     * Returns the same eight values, in the same order, that SetFileStoreSettings takes. A caller
     * can read them all, change one, and write them all back.
     */
    public native int GetFileStoreSettings(String[] path, boolean[] bCheckCRLs,
                                           boolean[] bAutoRefresh, boolean[] bOwnCRLsOnly,
                                           boolean[] bFullAndDeltaCRLs, boolean[] bAutoDownloadCRLs,
                                           boolean[] bSaveLoadedCerts, int[] expirePeriod);

    /**
     * All eight values are written together, so changing one means passing the other seven
     * unchanged, for example as read by GetFileStoreSettings.
     */
    public native int SetFileStoreSettings(String path, boolean bCheckCRLs,
                                           boolean bAutoRefresh, boolean bOwnCRLsOnly,
                                           boolean bFullAndDeltaCRLs, boolean bAutoDownloadCRLs,
                                           boolean bSaveLoadedCerts, int expirePeriod);

    /**
     * Same seven values, in the same order, as SetProxySettings takes; port is a String here, not
     * an int.
     */
    public native int GetProxySettings(boolean[] bUseProxy,
                                       boolean[] bAnonymous, String[] address, String[] port,
                                       String[] user, String[] password, boolean[] bSavePassword);

    /**
     * Writes all proxy values together; a partial change needs the others read back first through
     * GetProxySettings.
     */
    public native int SetProxySettings(boolean bUseProxy, boolean bAnonymous,
                                       String address, String port, String user, String password,
                                       boolean bSavePassword);

    /**
     * Mirrors SetOCSPSettings value for value.
     */
    public native int GetOCSPSettings(boolean[] bUseOCSP, boolean[] bBeforeStore,
                                      String[] address, String[] port);

    public native int SetOCSPSettings(boolean bUseOCSP, boolean bBeforeStore,
                                      String address, String port);

    /**
     * Mirrors SetTSPSettings value for value; port again travels as a String.
     */
    public native int GetTSPSettings(boolean[] bGetStamps, String[] address,
                                     String[] port);

    public native int SetTSPSettings(boolean bGetStamps, String address,
                                     String port);

    /**
     * Same six values, same order, as SetLDAPSettings.
     */
    public native int GetLDAPSettings(boolean[] bUseLDAP, String[] address,
                                      String[] port, boolean[] bAnonymous, String[] user,
                                      String[] password);

    public native int SetLDAPSettings(boolean bUseLDAP, String address,
                                      String port, boolean bAnonymous, String user, String password);

    /**
     * Same four values, same order, as SetCMPSettings.
     */
    public native int GetCMPSettings(boolean[] bUseCMP, String[] address,
                                     String[] commonName, String[] referenceNumber);

    public native int SetCMPSettings(boolean bUseCMP, String address,
                                     String commonName, String referenceNumber);

    /**
     * A plain boolean, with no int result and no error text, so it cannot report a native failure
     * separately.
     */
    public native boolean DoesNeedSetSettings();

    /**
     * The count comes back in an int array because the int return value is used for the result of
     * the call.
     */
    public native int GetCertificatesCount(int certType, int storageType,
                                           int[] count);

    /**
     * Takes the same certType and storageType pair as GetCertificatesCount, plus an index chosen
     * by the caller.
     */
    public native int EnumCertificates(int certType, int storageType,
                                       int index, String[] issuerCN, String[] serial, String[] subjFullName,
                                       String[] subjCN, String[] subjOrg, String[] subjOrgUnit,
                                       String[] subjTitle, String[] subjState, String[] subjLocality,
                                       String[] subjAddress, String[] subjPhone, String[] subjEMail,
                                       String[] subjDNS, String[] subjEDRPOUCode, String[] subjDRFOCode,
                                       String[] subjNBUCode, String[] infoOrg);

    /**
     * Takes no filter, unlike GetCertificatesCount, and returns the count through an int array.
     */
    public native int GetCRLsCount(int[] count);

    /**
     * Outputs issuerCN as a String and certificatesCount as an int, the same types
     * GetCRLDetailedInfo takes as its first two inputs.
     */
    public native int EnumCRLs(int index, String[] issuerCN,
                               String[] serial, int[] certificatesCount, short[] crlType,
                               short[] crlDataType);

    /**
     * identifierType and identifier are the only inputs; every other parameter is an output array.
     */
    public native int GetCertificateInfo(String identifierType,
                                         String identifier, String[] issuerCN, String[] serial,
                                         String[] infoOrg, String[] subjCN, String[] subjOrg,
                                         String[] subjOrgUnit, String[] subjTitle, String[] subjState,
                                         String[] subjLocality, String[] subjFullName,
                                         String[] subjAddress, String[] subjPhone, String[] subjEMail,
                                         String[] subjDNS, String[] subjEdrpouCode, String[] subjDrfoCode,
                                         String[] subjNBUCode, String[] subjSpfmCode,
                                         String[] subjUnzrCode, String[] subjURL, short[] type, short[] keyUsage,
                                         boolean[] bExtendedKeyUsage, short[] readMethod,
                                         short[] storageType, int[] dataSize,
                                         String[] publicKeyAlgorithm, String[] publicKeyID, boolean[] bPublicKeyInusreMechKeys,
                                         int[] subjType, String[] issuerAddress, String[] issuerPhone,
                                         String[] issuerEMail, String[] issuerWWW, String[] issuerEDRPOUCode,
                                         String[] issuerDRFOCode, String[] issuerNBUCode, String[] issuerSpfmCode,
                                         boolean[] bIssuerUnzr, boolean[] bIssuerResident,
                                         boolean[] bIssuerSpfm);

    /**
     * Its two inputs can be the issuerCN and certificatesCount values that EnumCRLs hands back for
     * one index.
     */
    public native int GetCRLDetailedInfo(String issuerCN,
                                         int certificatesCount, String[] serial, String[] crlURLs,
                                         short[] CRLType, short[] CRLDataType, int[] dataSize);

    /**
     * Same five values, same order, as SetPrivateKeyMediaSettings.
     */
    public native int GetPrivateKeyMediaSettings(int[] type,
                                                 boolean[] bSavePassword, int[] readerIndex, int[] tokenIndex,
                                                 String[] pkStorageType);

    public native int SetPrivateKeyMediaSettings(int type,
                                                 boolean bSavePassword, int readerIndex, int tokenIndex,
                                                 String pkStorageType);

    /**
     * Same shape as Sign: bytes in, a String signature out through sign.
     */
    public native int RawSign(byte[] data, String[] sign);

    /**
     * Same parameter shapes as Verify, aimed at signatures made by RawSign.
     */
    public native int RawVerify(String sign, byte[] data, boolean bIntenal,
                                String[] dataFormat);

    /**
     * Same per-field outputs as VerifyEx.
     */
    public native int RawVerifyEx(String sign, byte[] data,
                                  String[] issuerCN, String[] serial, String[] infoOrg, String[] subjCN,
                                  String[] subjOrg, String[] subjOrgUnit, String[] subjTitle,
                                  String[] subjState, String[] subjLocality, String[] subjFullName,
                                  String[] subjAddress, String[] subjPhone, String[] subjEMail,
                                  String[] subjDNS, String[] subjEDRPOUCode, String[] subjDRFOCode,
                                  String[] subjNBUCode, boolean[] bStamp, boolean[] certEnveloped,
                                  short[] issuerType);

    /**
     * Same shape as SignHash.
     */
    public native int RawSignHash(String hash, String[] sign);

    public native int RawVerifyHash(String hash, String sign,
                                    boolean bIntenal, String[] dataFormat);

    /**
     * Same per-field outputs as VerifyHashEx.
     */
    public native int RawVerifyHashEx(String hash, String sign,
                                      String[] issuerCN, String[] serial, String[] infoOrg,
                                      String[] subjCN, String[] subjOrg, String[] subjOrgUnit,
                                      String[] subjTitle, String[] subjState, String[] subjLocality,
                                      String[] subjFullName, String[] subjAddress, String[] subjPhone,
                                      String[] subjEMail, String[] subjDNS, String[] subjEDRPOUCode,
                                      String[] subjDRFOCode, String[] subjNBUCode, boolean[] bStamp,
                                      boolean[] certEnveloped, short[] issuerType);

    /**
     * Unlike SignFile it has no bDetached flag; only the two paths are passed.
     */
    public native int RawSignFile(String filePath, String fileSign);

    public native int RawVerifyFile(String filePath, String fileSign,
                                    boolean bIntenal, String[] dataFormat);

    /**
     * Same per-field outputs as the other Ex verifies, keyed by two file paths.
     */
    public native int RawVerifyFileEx(String filePath, String fileSign,
                                      String[] issuerCN, String[] serial, String[] infoOrg,
                                      String[] subjCN, String[] subjOrg, String[] subjOrgUnit,
                                      String[] subjTitle, String[] subjState, String[] subjLocality,
                                      String[] subjFullName, String[] subjAddress, String[] subjPhone,
                                      String[] subjEMail, String[] subjDNS, String[] subjEDRPOUCode,
                                      String[] subjDRFOCode, String[] subjNBUCode, boolean[] bStamp,
                                      boolean[] certEnveloped, short[] issuerType);

    /**
     * Bytes in, text out through base64; the counterpart of BASE64Decode.
     */
    public native int BASE64Encode(byte[] data, String[] base64);

    /**
     * Decoded bytes come back through byte[][] because a byte[] parameter could not be resized to
     * the decoded length.
     */
    public native int BASE64Decode(String base64, byte[][] data);

    /**
     * Sender and recipient are named by String subjects; the enveloped result comes back as a
     * String through enData.
     */
    public native int Envelop(String senderSubject, String userSubject,
                              boolean bBASE64Encode, byte[] data, String[] enData);

    /**
     * deData is a nested byte array and data a String array, so each can carry a value back to the
     * caller.
     */
    public native int Develop(String userSubject, byte[][] deData,
                              boolean bBASE64Encode, String[] data);

    /**
     * Adds the per-field outputs of the Ex methods to Develop's parameters, with userCN where the
     * others have issuerCN.
     */
    public native int DevelopEx(String userSubject, byte[][] deData,
                                String[] userCN, String[] serial, String[] infoOrg, String[] subjCN,
                                String[] subjOrg, String[] subjOrgUnit, String[] subjTitle,
                                String[] subjState, String[] subjLocality, String[] subjFullName,
                                String[] subjAddress, String[] subjPhone, String[] subjEMail,
                                String[] subjDNS, String[] subjEDRPOUCode, String[] subjDRFOCode,
                                String[] subjNBUCode, boolean[] bStamp, boolean[] certEnveloped,
                                short[] issuerType);

    /**
     * Takes exactly the same parameter list as ShowSignInfo, so values gathered for one can be
     * passed to the other.
     */
    public native void ShowSenderInfo(String caption, String subjCN,
                                      String subjOrg, String subjOrgUnit, String subjTitle,
                                      String subjState, String subjLocality, String subjFullName,
                                      String subjAddress, String subjPhone, String subjEMail,
                                      String subjDNS, String subjEDRPOUCode, String subjDRFOCode,
                                      String subjNBUCode,
                                      String issuerCN, String serial, boolean bStamp,
                                      boolean bOwn, short[] issuerType);

    /**
     * certificate is the only input; every other parameter is an output array for one field, flag
     * or number.
     */
    public native int ParseCertificate(byte[] certificate, String[] serial,
                                       String[] subjCN, String[] subjOrg, String[] subjOrgUnit,
                                       String[] subjTitle, String[] subjState, String[] subjLocality,
                                       String[] subjFullName, String[] subjAddress, String[] subjPhone,
                                       String[] subjEMail, String[] subjDNS, String[] subjEDRPOUCode,
                                       String[] subjDRFOCode, String[] subjNBUCode, String[] issuerCN,
                                       String[] issuerAddress, String[] issuerPhone,
                                       String[] issuerEMail, String[] issuerWWW,
                                       String[] issuerEDRPOUCode, String[] issuerDRFOCode,
                                       short[] type,
                                       short[] keyUsage, boolean[] bExtendedKeyUsage, short[] readMethod,
                                       short[] storageType, int[] dataSize, String[] publicKeyAlgorithm,
                                       String[] publicKeyID, boolean[] bPublicKeyInusreMechKeys,
                                       int[] subjType, String[] issuerNBUCode, String[] subjSpfmCode,
                                       String[] subjUnzrCode, String[] infoOrg, String[] subjURL,
                                       String[] subjBirthDay, String[] subjAuthority, String[] customIssuerCN,
                                       boolean[] bIssuerUnzr,
                                       boolean[] bIssuerResident, boolean[] bIssuerSpfm);

    /**
     * Returns nothing; the text can only come back through message.
     */
    public native void GetErrorDescription(int errorCode, String[] message);

    /**
     * Same as GetErrorDescription with an added language int.
     */
    public native void GetErrorLangDescription(int errorCode, int language,
                                               String[] message);

    /**
     * Takes the key as bytes and the password as a String. It offers an alternative to
     * ReadPrivateKeyFile that needs no file on disk.
     */
    public native int ReadPrivateKeyBinary(byte[] privateKey, String password);

    /**
     * Same as ReadPrivateKeyBinary except that the key is named by a path.
     */
    public native int ReadPrivateKeyFile(String privateKeyPath,
                                         String password);

    /**
     * The handle is a plain long, so Java cannot tell a live handle from a destroyed one. The
     * caller has to stop using the value after this call.
     */
    public native void SessionDestroy(long externalHandle);

    /**
     * Step 1 on the client side returns a handle through externalHandle and a message through
     * sendData. The shapes of the four create steps let each sendData become the receivedData of
     * the next step on the other side.
     */
    public native int ClientSessionCreateStep1(int keyType,
                                               long[] externalHandle, byte[][] sendData);

    /**
     * Takes the client's first message as receivedData and returns a server handle plus a reply
     * through sendData.
     */
    public native int ServerSessionCreateStep1(int keyType, byte[] receivedData,
                                               long[] externalHandle, byte[][] sendData);

    /**
     * Uses the handle from ClientSessionCreateStep1 by value and may produce one more message
     * through sendData.
     */
    public native int ClientSessionCreateStep2(long externalHandle,
                                               byte[] receivedData, byte[][] sendData);

    /**
     * The last step returns only an int, so nothing further travels back to the client from it.
     */
    public native int ServerSessionCreateStep2(long externalHandle,
                                               byte[] receivedData);

    /**
     * A boolean query on a handle; a handle obtained from a failed create step can be checked here
     * before use.
     */
    public native boolean SessionIsInitialized(long externalHandle);

    /**
     * Hands the session out as bytes through byte[][], so the result can be stored and later given
     * to SessionLoad.
     */
    public native int SessionSave(long externalHandle, byte[][] data);

    /**
     * Turns saved bytes back into a session and returns the handle through long[], since a long
     * parameter could not carry it out.
     */
    public native int SessionLoad(byte[] data, long[] externalHandle);

    /**
     * Returns only an int for the given handle.
     */
    public native int SessionCheckCertificates(long externalHandle);

    /**
     * Encrypted output comes back as a new array through encryptedData.
     */
    public native int SessionEncrypt(long externalHandle, byte[] data,
                                     byte[][] encryptedData);

    /**
     * Takes a single byte[] and returns only an int, so any result of this call can reach the
     * caller only by writing into the array passed in.
     */
    public native int SessionEncryptContinue(long externalHandle,
                                             byte[] encryptedData);

    /**
     * Decrypted output comes back as a new array through data.
     */
    public native int SessionDecrypt(long externalHandle,
                                     byte[] encryptedData, byte[][] data);

    /**
     * As with SessionEncryptContinue, the only channel back to Java is the array passed in.
     */
    public native int SessionDecryptContinue(long externalHandle, byte[] data);

    /**
     * A plain boolean test on bytes; unlike most calls here it cannot report a native failure
     * separately from a false answer.
     */
    public native boolean IsSignedData(byte[] data);

    public native boolean IsEnvelopedData(byte[] data);

    /**
     * Same field outputs as ParseCertificate, filled for the certificate tied to the given session
     * handle.
     */
    public native int SessionGetPeerCertificateInfo(long externalHandle,
                                                    String[] serial, String[] subjCN, String[] subjOrg,
                                                    String[] subjOrgUnit, String[] subjTitle, String[] subjState,
                                                    String[] subjLocality, String[] subjFullName,
                                                    String[] subjAddress, String[] subjPhone, String[] subjEMail,
                                                    String[] subjDNS, String[] subjEDRPOUCode,
                                                    String[] subjDRFOCode, String[] subjNBUCode,
                                                    String[] issuerCN, String[] issuerAddress,
                                                    String[] issuerPhone, String[] issuerEMail,
                                                    String[] issuerWWW, String[] issuerEDRPOUCode,
                                                    String[] issuerDRFOCode,
                                                    short[] type, short[] keyUsage,
                                                    boolean[] bExtendedKeyUsage, short[] readMethod,
                                                    short[] storageType, int[] dataSize,
                                                    String[] publicKeyAlgorithm, String[] publicKeyID, boolean[] bPublicKeyInusreMechKeys,
                                                    int[] subjType, String[] issuerNBUCode, String[] subjSpfmCode,
                                                    String[] subjUnzrCode, String[] infoOrg, String[] subjURL,
                                                    String[] subjBirthDay, String[] subjAuthority, String[] customIssuerCN,
                                                    boolean[] bIssuerUnzr,
                                                    boolean[] bIssuerResident, boolean[] bIssuerSpfm);

    /**
     * Takes one certificate as bytes; SaveCertificates below takes certificatesData instead.
     */
    public native int SaveCertificate(byte[] certificate);

    /**
     * bForceUpdate is the only input; the result is the int alone.
     */
    public native int RefreshFileStore(boolean bForceUpdate);

    /**
     * The mode flag comes back through a boolean array because the return value is the int result.
     */
    public native int GetModeSettings(boolean[] bOfflineMode);

    /**
     * Counterpart of GetModeSettings, taking the flag by value.
     */
    public native int SetModeSettings(boolean bOfflineMode);

    /**
     * Takes certificate bytes and returns only an int.
     */
    public native int CheckCertificate(byte[] certificate);

    /**
     * File counterpart of Envelop: both data and result are named by paths, with bUserStore added.
     */
    public native int EnvelopFile(String senderSubject, String userSubject,
                                  boolean bUserStore, String dataFile, String envelopedDataFile);

    /**
     * The resulting data file name comes back as a String through dataFile.
     */
    public native int DevelopFile(String userSubject, String envelopedDataFile,
                                  boolean bUserStore, String[] dataFile);

    /**
     * Adds the per-field outputs of DevelopEx to the file form.
     */
    public native int DevelopFileEx(String userSubject, String envelopedDataFile,
                                    String[] userCN, String[] serial, String[] infoOrg, String[] subjCN,
                                    String[] subjOrg, String[] subjOrgUnit, String[] subjTitle,
                                    String[] subjState, String[] subjLocality, String[] subjFullName,
                                    String[] subjAddress, String[] subjPhone, String[] subjEMail,
                                    String[] subjDNS, String[] subjEDRPOUCode, String[] subjDRFOCode,
                                    String[] subjNBUCode, boolean[] bStamp, boolean[] certEnveloped,
                                    short[] issuerType);

    /**
     * A boolean test on a path, so a missing file and an unsigned file both give false from Java's
     * view.
     */
    public native boolean IsSignedFile(String dataFile);

    public native boolean IsEnvelopedFile(String envelopedDataFile);

    /**
     * Takes issuerCN and serial as Strings, the form many methods here return them in, and hands
     * the certificate bytes back through byte[][].
     */
    public native int GetCertificate(String senderIssuerCN,
                                     String senderSerial, byte[][] senderCertificate);

    /**
     * Takes no input; the certificate comes back through the nested array.
     */
    public native int GetOwnCertificate(byte[][] senderCertificate);

    /**
     * The constructor is its only caller in this class. A direct call with another folder changes
     * nothing on the Java side, where installPath keeps its value.
     */
    public native void SetInstallPath(String path);

    /**
     * CertificateIndex is the only input; every other parameter receives one field of the indexed
     * certificate.
     */
    public native int EnumOwnCertificates(int CertificateIndex,
                                          String[] issuerCN, String[] serial, String[] subjCN, String[] subjOrg,
                                          String[] subjOrgUnit, String[] subjTitle, String[] subjState,
                                          String[] subjLocality, String[] subjFullName, String[] subjAddress,
                                          String[] subjPhone, String[] subjEMail, String[] subjDNS,
                                          String[] subjEDRPOUCode, String[] subjDRFOCode, String[] subjNBUCode,
                                          String[] issuerAddress, String[] issuerPhone, String[] issuerEMail,
                                          String[] issuerWWW, String[] issuerEDRPOUCode,
                                          String[] issuerDRFOCode,
                                          short[] type, short[] keyUsage,
                                          boolean[] bExtendedKeyUsage, short[] readMethod,
                                          short[] storageType, int[] dataSize,
                                          String[] issuerNBUCode, String[] subjSpfmCode,
                                          String[] publicKeyAlgorithm, String[] publicKeyID, String[] subjUnzrCode,
                                          String[] subjEMailArray, String[] subjDNSArray, String[] extKeyUsages,
                                          boolean[] bPublicKeyInusreMechKeys, boolean[] bKeyUsageDigitalSignature,
                                          boolean[] bKeyUsageNonRepudiation, int[] subjType,
                                          String[] infoOrg, int[] publicKeyType, int[] publicKeyBits,
                                          String[] subjURL, String[] subjBirthDay,
                                          String[] subjAuthority, String[] licenseID, String[] customIssuerCN,
                                          boolean[] bIssuerUnzr, int[] subjRole, String[] subjEDRCode);

    /**
     * Keyed by identifierType and identifier like GetCertificateInfo, with a longer set of output
     * arrays.
     */
    public native int GetCertificateInfoEx(String identifierType,
                                           String identifier, String[] issuerCN, String[] serial,
                                           String[] subjCN, String[] subjOrg, String[] subjOrgUnit,
                                           String[] subjTitle, String[] subjState, String[] subjLocality,
                                           String[] subjFullName, String[] subjAddress, String[] subjPhone,
                                           String[] subjEMail, String[] subjDNS, String[] subjEdrpouCode,
                                           String[] subjDrfoCode, String[] subjNBUCode,
                                           String[] subjSpfmCode, String[] issuerAddress, String[] issuerPhone,
                                           String[] issuerEMail, short[] type, short[] keyUsage,
                                           boolean[] bExtendedKeyUsage, short[] readMethod,
                                           short[] storageType, int[] dataSize,
                                           String[] issuerWWW, String[] issuerEDRPOUCode,
                                           String[] issuerDRFOCode, String[] issuerNBUCode, String[] publicKeyID,
                                           String[] subjEMailArray,
                                           String[] subjURL, String[] subjUnzrCode,
                                           boolean[] bPublicKeyInusreMechKeys,
                                           boolean[] bKeyUsageDigitalSignature,
                                           boolean[] bKeyUsageNonRepudiation, int[] subjType,
                                           String[] infoOrg, int[] publicKeyType, int[] publicKeyBits,
                                           String[] subjBirthDay, String[] subjAuthority,
                                           String[] licenseID, String[] customIssuerCN, String[] extKeyUsages,
                                           boolean[] bIssuerUnzr,
                                           int[] subjRole, String[] subjEDRCode);

    /**
     * A String[][] lets the native side supply an array of its own length for the certificates.
     */
    public native int GetReceiversCertificates(String[][] senderCertificates);

    /**
     * Inputs come first; subjPublicKeyInfo, issuerPublicKeyInfo, testKeyInfo, extensions and
     * requestData are nested byte arrays, and attributesString, password and infoStr are String
     * arrays. Each can therefore carry a result out.
     */
    public native int GeneratePrivateKey(boolean bFast, int algorithm,
                                         int keySerialNumber, String subjCN, int subjectType,
                                         int subjectRole, int keyUsageType, String subjEDRPOU,
                                         int subjDNSType, int subjAllowedIpType,
                                         String subjAllowedIp, byte[][] subjPublicKeyInfo,
                                         byte[][] issuerPublicKeyInfo, byte[][] testKeyInfo,
                                         String[] attributesString, byte[][] extensions,
                                         String[] password, byte[][] requestData,
                                         String[] infoStr);

    /**
     * request is the only input; every other parameter receives one field or flag of it.
     */
    public native int GetCRInfo(byte[] request, boolean[] bCMP,
                                boolean[] bNew, String[] subjCN, String[] subjOrg, String[] subjOrgUnit,
                                String[] subjTitle, String[] subjState, String[] subjLocality,
                                String[] subjFullName, String[] subjAddress, String[] subjPhone,
                                String[] subjEMail, String[] subjDNS, String[] subjEDRPOUCode,
                                String[] subjDRFOCode, String[] subjNBUCode, String[] subjSpfmCode, String[] subjUnzrCode,
                                String[] subjAuthority, String[] subjRole, String[] customType,
                                String[] subjEDRCode, String[] subjURL, boolean[] bPublicKeyInusreMechKeys,
                                short[] keyUsage, short[] algorithm, boolean[] bEdrDrfoBlank,
                                short[] publicKeyKeyUsage, short[] publicKeySignAlgo, int[] keySerialNumber,
                                int[] subjType, String[] gender, String[] publicKeyID,
                                String[] subjBirthDay, String[] subjPassport, String[] extKeyUsages,
                                String[] certificatePolicies, String[] customValue,
                                boolean[] bqualifiedJuridicalPerson, int[] organizationalCategory,
                                int[] subjRole2);

    /**
     * Each Silently method takes type, index and password explicitly. Its partner without
     * arguments, such as ChangePrivateKeyPassword, gets nothing from Java to pick the key.
     */
    public native int ChangePrivateKeyPasswordSilently(int type, int index,
                                                       String password, String newPassword);

    /**
     * Takes no arguments, unlike ChangePrivateKeyPasswordSilently, which receives type, index and
     * both passwords.
     */
    public native int ChangePrivateKeyPassword();

    /**
     * Needs two sets of type, index and password: one for the key being copied and one prefixed
     * root.
     */
    public native int BackupPrivateKeySilently(int type, int index,
                                               String password, int rootType, int rootIndex, String rootPassword);

    public native int BackupPrivateKey();

    /**
     * Same argument set as the other Silently calls; the result is the int alone.
     */
    public native int DestroyPrivateKeySilently(int type, int index,
                                                String password);

    public native int DestroyPrivateKey();

    /**
     * Returns the answer through a boolean array so that the int result stays free.
     */
    public native int IsHardwareKeyMediaSilently(int type, int index,
                                                 String password, boolean[] bIsHardwareKeyMedia);

    public native int IsHardwareKeyMedia(boolean[] bIsHardwareKeyMedia);

    /**
     * Same pattern as IsHardwareKeyMediaSilently, with bIsPrivateKeyExists as the output.
     */
    public native int IsPrivateKeyExistsSilently(int type, int index,
                                                 String password, boolean[] bIsPrivateKeyExists);

    public native int IsPrivateKeyExists(boolean[] bIsPrivateKeyExists);

    /**
     * Takes one block of bytes that can hold several certificates, unlike SaveCertificate.
     */
    public native int SaveCertificates(byte[] certificatesData);

    /**
     * bDelta is passed together with the CRL bytes to tell the native side which kind is given.
     */
    public native int SaveCRL(boolean bDelta, byte[] crlData);

    /**
     * The count is a short[] here rather than int[] as in GetCertificatesCount; issuerCN and
     * serial come back as Strings.
     */
    public native int GetCertificateByEmail(String subjEMail, int type,
                                            int storageType, short[] certificatesCount,
                                            String[] issuerCN, String[] serial);

    /**
     * Same shapes as GetCertificateByEmail, keyed by subjNBUCode instead.
     */
    public native int GetCertificateByNBUCode(String subjNBUCode, int type,
                                              int storageType, short[] certificatesCount,
                                              String[] issuerCN, String[] serial);

    /**
     * Takes an existing signature as bytes plus signInfo and returns the extended signature as a
     * String through appendedSign.
     */
    public native int AppendSign(byte[] sign, String signInfo,
                                 String[] appendedSign);

    /**
     * Takes no data or signature bytes, only bSaveData and signInfo.
     */
    public native int AppendSignInternal(boolean bSaveData,
                                         String signInfo, String[] appendedSign);

    /**
     * signIndex picks one signature within signInfo; its content comes back as a String.
     */
    public native int VerifySpecific(String signInfo, byte[] sign,
                                     int signIndex, boolean bInternal, String[] content);

    /**
     * Returns the bStamp, certEnveloped and issuerType outputs of the Ex pattern, without the
     * field arrays.
     */
    public native int VerifySpecificEx(String signInfo, byte[] sign,
                                       int signIndex, boolean[] bStamp, boolean[] certEnveloped,
                                       short[] issuerType);

    /**
     * content is byte[][] so the native side can return bytes of its own length.
     */
    public native int VerifySpecificInternal(String signInfo,
                                             int signIndex, byte[][] content, boolean bInternal,
                                             String[] contentInfo);

    public native int VerifySpecificInternalEx(String signInfo,
                                               int signIndex, byte[][] content, boolean[] bStamp,
                                               boolean[] certEnveloped, short[] issuerType);

    /**
     * Takes only a path and returns an int; nothing in Java keeps that path for later calls.
     */
    public native int AppendSignBegin(String filePath);

    /**
     * Takes signIndex and the signature; any data that follows is not passed here.
     */
    public native int VerifyDataSpecificBegin(int signIndex, String sign);

    /**
     * bInternal is passed together with the three path-like Strings.
     */
    public native int AppendSignFile(String filePath, String signInfo,
                                     String fileSign, boolean bInternal);

    /**
     * signIndex selects which signature in sign is checked against the content file.
     */
    public native int VerifyFileWithExternalSignSpecific(int signIndex,
                                                         String sign, String content, boolean bDetached,
                                                         String[] contentInfo);

    /**
     * Ex form of the call above, trading contentInfo for the three shared flags and type.
     */
    public native int VerifyFileWithExternalSignSpecificEx(
            int signIndex, String sign, String content, boolean[] bStamp,
            boolean[] certEnveloped, short[] issuerType);

    /**
     * Same shapes as VerifyFileWithExternalSignSpecific.
     */
    public native int VerifyFileWithInternalSignSpecific(int signIndex,
                                                         String sign, String fileSign, boolean bDetached,
                                                         String[] dataFormat);

    public native int VerifyFileWithInternalSignSpecificEx(
            int signIndex, String sign, String fileSign, boolean[] bStamp,
            boolean[] certEnveloped, short[] issuerType);

    /**
     * The hash-based counterpart of AppendSign, with the hash as a String.
     */
    public native int AppendSignHash(String hash, String signInfo,
                                     String[] appendedSign);

    /**
     * signIndex selects the signature inside sign to check against hash.
     */
    public native int VerifyHashSpecific(String hash, int signIndex,
                                         String sign, boolean bInternal, String[] dataFormat);

    public native int VerifyHashSpecificEx(String hash, int signIndex,
                                           String sign, boolean[] bStamp, boolean[] certEnveloped,
                                           short[] issuerType);

    /**
     * The count comes back through int[] so the int result stays free.
     */
    public native int GetSignsCount(String sign, int[] signsCount);

    /**
     * Takes the same sign String as GetSignsCount plus an index; signTime is the only int[] output
     * named for a time.
     */
    public native int GetSignerInfo(int index, String sign,
                                    String[] issuerCN, String[] serial, String[] infoOrg, String[] subjCN,
                                    String[] subjOrg, String[] subjOrgUnit, String[] subjTitle,
                                    String[] subjState, String[] subjLocality, String[] subjFullName,
                                    String[] subjAddress, String[] subjPhone, String[] subjEMail,
                                    String[] subjDNS, String[] subjEDRPOUCode, String[] subjDRFOCode,
                                    String[] subjNBUCode, String[] issuerAddress, String[] issuerPhone,
                                    String[] issuerEMail, String[] issuerWWW, String[] issuerEDRPOUCode,
                                    short[] type,
                                    short[] storageType, boolean[] bExtendedKeyUsage, short[] readMethod,
                                    short[] stampType, int[] signTime,
                                    String[] issuerDRFOCode, String[] issuerNBUCode, String[] publicKeyAlgorithm,
                                    String[] publicKeyID, String[] papCode, String[] papTitle,
                                    String[] subjSpfmCode, String[] subjUnzrCode,
                                    boolean[] bPublicKeyInusreMechKeys, boolean[] bKeyUsageDigitalSignature,
                                    boolean[] bKeyUsageNonRepudiation, int[] type2, String[] dataFormat,
                                    int[] result, int[] attributesCount, String[] attributesString,
                                    String[] attributesOID, String[] attributesParsedString,
                                    String[] attributesParsedTime, String[] licenseID,
                                    boolean[] bIssuerUnzr, int[] subjRole, String[] subjEDRCode);

    /**
     * Same index and sign inputs as GetSignerInfo; the certificate comes back as bytes.
     */
    public native int GetSignerCertificate(int index, String sign,
                                           byte[][] certificate);

    /**
     * File counterpart of GetSignsCount.
     */
    public native int GetFileSignsCount(String signFile, int[] signsCount);

    /**
     * File counterpart of GetSignerInfo with the same output list.
     */
    public native int GetFileSignerInfo(int index, String signFile,
                                        String[] issuerCN, String[] serial, String[] infoOrg, String[] subjCN,
                                        String[] subjOrg, String[] subjOrgUnit, String[] subjTitle,
                                        String[] subjState, String[] subjLocality, String[] subjFullName,
                                        String[] subjAddress, String[] subjPhone, String[] subjEMail,
                                        String[] subjDNS, String[] subjEDRPOUCode, String[] subjDRFOCode,
                                        String[] subjNBUCode, String[] issuerAddress, String[] issuerPhone,
                                        String[] issuerEMail, String[] issuerWWW, String[] issuerEDRPOUCode,
                                        short[] type,
                                        short[] storageType, boolean[] bExtendedKeyUsage, short[] readMethod,
                                        short[] stampType, int[] signTime,
                                        String[] issuerDRFOCode, String[] issuerNBUCode, String[] publicKeyAlgorithm,
                                        String[] publicKeyID, String[] papCode, String[] papTitle,
                                        String[] subjSpfmCode, String[] subjUnzrCode,
                                        boolean[] bPublicKeyInusreMechKeys, boolean[] bKeyUsageDigitalSignature,
                                        boolean[] bKeyUsageNonRepudiation, int[] type2, String[] dataFormat,
                                        int[] result, int[] attributesCount, String[] attributesString,
                                        String[] attributesOID, String[] attributesParsedString,
                                        String[] attributesParsedTime, String[] licenseID,
                                        boolean[] bIssuerUnzr, int[] subjRole, String[] subjEDRCode);

    /**
     * File counterpart of GetSignerCertificate.
     */
    public native int GetFileSignerCertificate(int index, String signFile,
                                               byte[][] certificate);

    /**
     * bOwn is the answer; the int is the result of the call itself.
     */
    public native int IsAlreadySigned(String sign, boolean[] bOwn);

    public native int IsFileAlreadySigned(String signFile, boolean[] bOwn);

    /**
     * paramsData is passed alongside the data. The output is a hash String like that of Hash.
     */
    public native int HashWithParams(byte[] paramsData, byte[] data,
                                     String[] hash);

    /**
     * The only Begin call for hashing; ContinueHash and EndHash carry no params, so any params
     * reach the native side only here.
     */
    public native int HashBeginWithParams(byte[] paramsData);

    /**
     * File counterpart of HashWithParams.
     */
    public native int HashFileWithParams(byte[] paramsData, String filePath,
                                         String[] hash);

    /**
     * Same type, index and password inputs as the other Silently calls.
     */
    public native int SetKeyMediaPasswordSilently(int type, int index,
                                                  String password);

    public native int SetKeyMediaPassword();

    /**
     * Takes sender and recipient subjects as arrays, unlike Envelop, which takes one of each.
     */
    public native int EnvelopEx(String[] senderSubjects,
                                String[] userSubjects, boolean bBASE64Encode, byte[] data,
                                String[] enData);

    /**
     * File counterpart of EnvelopEx.
     */
    public native int EnvelopFileEx(String[] senderSubjects,
                                    String[] userSubjects, boolean bUserStore, String dataFile,
                                    String envelopedDataFile);

    /**
     * Recipients are given as raw certificate bytes, one inner array per certificate, instead of
     * as subject strings.
     */
    public native int EnvelopToRecipients(byte[][] usersCertificates,
                                          boolean bBASE64Encode, byte[] data, String[] enData);

    /**
     * File counterpart of EnvelopToRecipients.
     */
    public native int EnvelopFileToRecipients(byte[][] usersCertificates,
                                              boolean bUserStore, String dataFile, String envelopedDataFile);

    /**
     * Adds bMasterKeys to the parameters of EnvelopEx.
     */
    public native int EnvelopExWithDynamicKey(String[] senderSubjects,
                                              String[] userSubjects, boolean bBASE64Encode,
                                              boolean bMasterKeys, byte[] data, String[] enData);

    /**
     * File counterpart of EnvelopExWithDynamicKey.
     */
    public native int EnvelopFileExWithDynamicKey(String[] senderSubjects,
                                                  String[] userSubjects, boolean bUserStore,
                                                  boolean bMasterKeys, String dataFile,
                                                  String envelopedDataFile);

    /**
     * Adds bMasterKeys to the parameters of EnvelopToRecipients.
     */
    public native int EnvelopToRecipientsWithDynamicKey(
            byte[][] usersCertificates, boolean bBASE64Encode,
            boolean bMasterKeys, byte[] data, String[] enData);

    /**
     * File counterpart of EnvelopToRecipientsWithDynamicKey.
     */
    public native int EnvelopFileToRecipientsWithDynamicKey(
            byte[][] usersCertificates, boolean bUserStore,
            boolean bMasterKeys, String dataFile, String envelopedDataFile);

    /**
     * The result comes back as a String through sign, the same type AppendSigner takes as its
     * first argument.
     */
    public native int CreateEmptySign(byte[] data, String[] sign);

    /**
     * signInfo is the only input; the result comes back through appendedSign.
     */
    public native int CreateSigner(String signInfo,
                                   String[] appendedSign);

    /**
     * Takes a signature String, data and signInfo; the combined result comes back through
     * appendedSign.
     */
    public native int AppendSigner(String sign, byte[] data,
                                   String signInfo, String[] appendedSign);

    /**
     * Adds an int flags value to the parameters of EnvelopToRecipients.
     */
    public native int EnvelopToRecipientsEx(byte[][] usersCertificates,
                                            int flags, boolean bBASE64Encode, byte[] data, String[] enData);

    /**
     * File counterpart of EnvelopToRecipientsEx.
     */
    public native int EnvelopFileToRecipientsEx(byte[][] usersCertificates,
                                                int flags, boolean bUserStore, String dataFile,
                                                String envelopedDataFile);

    /**
     * Recipients are given by a single String recipientsOCodes rather than by certificates or
     * subjects.
     */
    public native int EnvelopToRecipientsWithOCode(String recipientsOCodes,
                                                   int flags, boolean bBASE64Encode, byte[] data, String[] enData);

    /**
     * nativePointer is a long[] here but a plain long in EndSignCtx. This call is therefore the
     * one that can hand a context value back; the caller keeps the array and passes its element
     * on. Java checks neither offset nor length.
     */
    public native int ContinueSignCtxWithOffset(long[] nativePointer,
                                                byte[] data, int offset, int length);

    /**
     * Takes the context as a plain long, so whatever ContinueSignCtxWithOffset stored in the array
     * element is what goes here.
     */
    public native int EndSignCtx(long nativePointer, boolean bInternal,
                                 String[] sign);

    /**
     * Returns the context through long[] for the later ContinueVerifyCtxWithOffset and
     * EndVerifyCtx calls, which take it by value.
     */
    public native int BeginVerifyCtx(String sign, long[] nativePointer);

    /**
     * offset and length pass unchecked to native code, as in the other WithOffset calls.
     */
    public native int ContinueVerifyCtxWithOffset(long nativePointer,
                                                  byte[] data, int offset, int length);

    /**
     * Closes a verify begun with BeginVerifyCtx, keyed by the same long.
     */
    public native int EndVerifyCtx(long nativePointer, boolean bInternal,
                                   String[] dataFormat);

    /**
     * Ex form of EndVerifyCtx with the usual per-field outputs.
     */
    public native int EndVerifyCtxEx(long nativePointer, String[] issuerCN,
                                     String[] serial, String[] infoOrg, String[] subjCN,
                                     String[] subjOrg, String[] subjOrgUnit, String[] subjTitle,
                                     String[] subjState, String[] subjLocality, String[] subjFullName,
                                     String[] subjAddress, String[] subjPhone, String[] subjEMail,
                                     String[] subjDNS, String[] subjEDRPOUCode, String[] subjDRFOCode,
                                     String[] subjNBUCode, boolean[] bStamp, boolean[] certEnveloped,
                                     short[] issuerType);

    /**
     * The context-keyed counterpart of ResetOperation; it needs the same long that BeginVerifyCtx
     * or ContinueSignCtxWithOffset handed back.
     */
    public native void ResetOperationCtx(long nativePointer);

    /**
     * Adds bPSSMode to the bInternal flag of SignInternal.
     */
    public native int SignRSA(byte[] data, boolean bInternal,
                              boolean bPSSMode, String[] sign);

    /**
     * A handle-free stream like ContinueSignWithOffset, closed by EndRSASign rather than EndSign.
     */
    public native int ContinueRSASignWithOffset(byte[] data, int offset,
                                                int length);

    public native int EndRSASign(boolean bInternal, String[] sign);

    /**
     * File form of SignRSA, with bInternal and no bPSSMode.
     */
    public native int SignRSAFile(String filePath, String fileSign,
                                  boolean bInternal);

    /**
     * Same long[] context pattern as ContinueSignCtxWithOffset, closed by EndRSASignCtx.
     */
    public native int ContinueRSASignCtxWithOffset(long[] nativePointer,
                                                   byte[] data, int offset, int length);

    public native int EndRSASignCtx(long nativePointer, boolean bInternal,
                                    String[] sign);

    /**
     * type and fileStore are ints; the certificate comes back as bytes through byte[][].
     */
    public native int GetCertificateByKeyInfo(int type, int fileStore,
                                              byte[] request, byte[][] certificate);

    /**
     * The key info comes back as bytes through outeKeyInfo; its element type matches the byte[]
     * keyInfo that GetCertificatesByKeyInfo takes.
     */
    public native int GetKeyInfo(int type, int fileStore, String fileName,
                                 byte[][] outeKeyInfo);

    /**
     * Same output as GetKeyInfo, taken from key bytes and a password.
     */
    public native int GetKeyInfoBinary(byte[] data, String password,
                                       byte[][] outeKeyInfo);

    /**
     * Same as GetKeyInfoBinary, with the key named by a path.
     */
    public native int GetKeyInfoFile(String privateKeyPath, String password,
                                     byte[][] outeKeyInfo);

    /**
     * Takes key info bytes plus two String arrays and hands certificates back through byte[][].
     */
    public native int GetCertificatesByKeyInfo(byte[] keyInfo,
                                               String[] caCertificatesPaths, String[] certificatesSubjects,
                                               byte[][] certificates);

    /**
     * Takes a name and an int value; nothing on the Java side records the change.
     */
    public native int SetRuntimeParameterInt(String name, int value);

    /**
     * The value comes back as a String through value; bSystemStore chooses which store is read.
     */
    public native int GetStorageParameter(boolean bSystemStore,
                                          String name, String[] value);

    public native int SetStorageParameter(boolean bSystemStore,
                                          String name, String value);

    /**
     * The flag comes back through boolean[] so the int result stays free.
     */
    public native int GetOCSPAccessInfoModeSettings(boolean[] bModeCRL);

    public native int SetOCSPAccessInfoModeSettings(boolean bModeCRL);

    /**
     * Returns one caIDs entry with its address and port per index.
     */
    public native int EnumOCSPAccessInfoSettings(int index, String[] caIDs,
                                                 String[] infoAddress, String[] infoPort);

    public native int GetOCSPAccessInfoSettings(String caID,
                                                String[] infoAddress, String[] infoPort);

    /**
     * Keyed by caID; together with GetOCSPAccessInfoSettings and DeleteOCSPAccessInfoSettings it
     * manages one entry at a time.
     */
    public native int SetOCSPAccessInfoSettings(String caID,
                                                String infoAddress, String infoPort);

    public native int DeleteOCSPAccessInfoSettings(String caID);

    /**
     * Takes issuer and serial Strings and returns certificate bytes through outCertificate.
     */
    public native int CheckCertificateByIssuerAndSerial(String issuer,
                                                        String serial, byte[][] outCertificate);

    /**
     * Same output list as EnumOwnCertificates, filled from certificate bytes passed in.
     */
    public native int ParseCertificateEx(byte[] certificate, String[] serial,
                                         String[] subjCN, String[] subjOrg, String[] subjOrgUnit,
                                         String[] subjTitle, String[] subjState, String[] subjLocality,
                                         String[] subjFullName, String[] subjAddress, String[] subjPhone,
                                         String[] subjEMail, String[] subjDNS, String[] subjEDRPOUCode,
                                         String[] subjDRFOCode, String[] subjNBUCode, String[] issuerCN,
                                         String[] issuerAddress, String[] issuerPhone,
                                         String[] issuerEMail, String[] issuerWWW,
                                         String[] issuerEDRPOUCode, String[] issuerDRFOCode,
                                         short[] type,
                                         short[] keyUsage, boolean[] bExtendedKeyUsage, short[] readMethod,
                                         short[] storageType, int[] dataSize,
                                         String[] issuerNBUCode, String[] subjSpfmCode,
                                         String[] publicKeyAlgorithm, String[] publicKeyID, String[] subjUnzrCode,
                                         String[] subjEMailArray, String[] subjDNSArray, String[] extKeyUsages,
                                         boolean[] bPublicKeyInusreMechKeys, boolean[] bKeyUsageDigitalSignature,
                                         boolean[] bKeyUsageNonRepudiation, int[] subjType,
                                         String[] infoOrg, int[] publicKeyType, int[] publicKeyBits,
                                         String[] subjURL, String[] subjBirthDay,
                                         String[] subjAuthority, String[] licenseID, String[] customIssuerCN,
                                         boolean[] bIssuerUnzr, int[] subjRole, String[] subjEDRCode);

    /**
     * Returns a handle through long[] and a message through byte[][], like
     * ClientSessionCreateStep1, with sign and encryption info added.
     */
    public native int ClientDynamicKeySessionCreate(int keyType,
                                                    String keySignInfo, String keyEncInfo, byte[] data,
                                                    long[] externalHandle, byte[][] sendData);

    /**
     * Takes the request bytes and returns a handle, with no reply message out.
     */
    public native int ServerDynamicKeySessionCreate(int keyType,
                                                    byte[] reqestData, long[] externalHandle);

    /**
     * The header-carrying result comes back through processedData; pathList and reserved are
     * passed as bytes.
     */
    public native int AppendTransportHeader(String senderCN, String dbID,
                                            String userID, byte[] pathList, byte[] reserved,
                                            byte[][] processedData);

    /**
     * Returns the header length and the remaining data separately.
     */
    public native int ParseTransportHeader(byte[] processedData,
                                           int[] headerLen, byte[][] data);

    /**
     * Takes the encrypted data length and digest and returns the processed bytes through a nested
     * array.
     */
    public native int AppendCryptoHeader(String contentTransferEncoding,
                                         int encryptedDataLen, byte[] messageDigest,
                                         byte[][] processedEncryptedData);

    /**
     * The inverse shapes of AppendCryptoHeader: the same values come back as outputs.
     */
    public native int ParseCryptoHeader(byte[] encryptedData,
                                        String[] contentTransferEncoding, int[] headerLen,
                                        int[] encryptedDataLen, byte[][] messageDigest);

    /**
     * The state comes back through boolean[] so the int result stays free.
     */
    public native int SCClientIsRunning(boolean[] bIsRunning);

    public native int SCClientStart();

    public native int SCClientStop();

    /**
     * Returns only an int, while SCClientRemoveGate takes an int gateID; nothing in Java keeps a
     * gate list.
     */
    public native int SCClientAddGate(String KSAddress,
                                      int receiveTimeout, String TSPAddress, int TSPPort, String CMPAddress,
                                      String CMPPort);

    public native int SCClientRemoveGate(int gateID);

    /**
     * Four long counters come back through one-per-value arrays.
     */
    public native int SCClientGetStatistic(long[] totalConnections,
                                           long[] failedConnections, long[] activeConnections,
                                           long[] lastConnectionError);

    /**
     * index walks the entries of the JKS bytes one alias at a time.
     */
    public native int EnumJKSPrivateKeys(byte[] JKSPrivateKeysData,
                                         int index, String[] alias);

    /**
     * File counterpart of EnumJKSPrivateKeys.
     */
    public native int EnumJKSPrivateKeysFile(String JKSPrivateKeysPath,
                                             int index, String[] alias);

    /**
     * certificatesData is byte[][][] so the native side can return an array of certificates, each
     * a byte array of its own length.
     */
    public native int GetJKSPrivateKey(byte[] JKSPrivateKeysData,
                                       String alias, byte[][] keyData, byte[][][] certificatesData);

    /**
     * File counterpart of GetJKSPrivateKey.
     */
    public native int GetJKSPrivateKeyFile(String JKSPrivateKeysPath,
                                           String alias, byte[][] keyData, byte[][][] certificatesData);

    static {
        // Extraction, the directory change and the load share one try block. Any Exception from
        // them, or a library file that is missing, damaged or built for another machine (a
        // LinkageError), leaves isLibraryLoaded false and records its message, rather than making
        // class initialization fail.
        try {
            // Runs once, when the class is first initialized, before any constructor body. If
            // extraction throws, installPath stays null and the later steps are skipped.
            installPath = EndUserResourceExtractor.ExtractResources();

            // On Windows the working directory is left unchanged; only other systems switch to the
            // extraction folder before loading.
            if (!EndUserResourceExtractor.IsWindows()) {
                // Used only for the directory change.
                EndUserLibraryUtils libraryUtils = new EndUserLibraryUtils();

                // A false result becomes an Exception with a fixed message, so it reaches the same
                // catch as the other failures and becomes the recorded description.
                if (!libraryUtils.SetCurrentDirectory(installPath))
                    throw new Exception(
                            "Виникла помилка при підготовці до завантаження бібліотеки взаємодії");
            }
            // System.load takes a full file name and does not search java.library.path. The file
            // must therefore sit directly in installPath, joined with a forward slash to the name
            // MapLibraryName returns.
            System.load(installPath + "/"
                    + EndUserResourceExtractor.MapLibraryName("EUSignJava"));
            // Reached only when every earlier step returned normally, so a true value means
            // System.load completed.
            isLibraryLoaded = true;
        } catch (Exception | LinkageError e) {
            // Only the message is kept; the throwable and its type are dropped, and the message
            // can be null.
            libraryLoadErrorDescription = e.getMessage();
            // Leaves the flag false, so every instance and every IsLibraryLoaded call reports the
            // failure for the life of the class.
            isLibraryLoaded = false;
        }
    }
}
