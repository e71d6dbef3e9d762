package ua.gov.lanrizo.kpp.cbsender;

import com.tordera.certificateAuthority.endUser.libraries.signJava.EndUser;
import com.tordera.certificateAuthority.endUser.libraries.signJava.EndUserCMPSettings;
import com.tordera.certificateAuthority.endUser.libraries.signJava.EndUserCertificateInfoEx;
import com.tordera.certificateAuthority.endUser.libraries.signJava.EndUserError;
import com.tordera.certificateAuthority.endUser.libraries.signJava.EndUserException;
import com.tordera.certificateAuthority.endUser.libraries.signJava.EndUserFileStoreSettings;
import com.tordera.certificateAuthority.endUser.libraries.signJava.EndUserLDAPSettings;
import com.tordera.certificateAuthority.endUser.libraries.signJava.EndUserModeSettings;
import com.tordera.certificateAuthority.endUser.libraries.signJava.EndUserOCSPSettings;
import com.tordera.certificateAuthority.endUser.libraries.signJava.EndUserOwnerInfo;
import com.tordera.certificateAuthority.endUser.libraries.signJava.EndUserPrivateKeyInfo;
import com.tordera.certificateAuthority.endUser.libraries.signJava.EndUserProxySettings;
import com.tordera.certificateAuthority.endUser.libraries.signJava.EndUserSenderInfo;
import com.tordera.certificateAuthority.endUser.libraries.signJava.EndUserSignInfo;
import com.tordera.certificateAuthority.endUser.libraries.signJava.EndUserTSPSettings;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import javax.xml.bind.DatatypeConverter;

public class Crypt {
    public static String CONST_SIGN = "UA1_SIGN\u0000";
    public static String CONST_TR="TRANSPORTABLE\u0000";
    public static String CONST_CRYPT = "UA1_CRYPT\u0000";
    public static String CONST_CERTCRYPT = "CERTCRYPT\u0000";

    EndUser endUser = null;

    String keyBB;
    String passBB;
    String keyDD;
    String passDD;
    String keyPP;
    String passPP;
    String crt;
    String ca = "acskidd.gov.ua";
    String lastErr = "";
    boolean cryptSetting;

    public Crypt(String crt, String ca, boolean crypt_setting) {
        this.crt = crt;
        this.ca = ca;
        this.cryptSetting = crypt_setting;
    }


    public Crypt(String keyBB, String passBB, String keyDD, String passDD, String keyPP, String passPP, String crt, String ca) {
        this.keyBB = keyBB;
        this.passBB = passBB;
        this.keyPP = keyPP;
        this.passPP = passPP;
        this.keyDD = keyDD;
        this.passDD = passDD;
        this.crt = crt;
        this.ca = ca;
    }

    public boolean init() {
        if (endUser != null && endUser.IsInitialized())
            return true;
        endUser = new EndUser();
        endUser.SetUIMode(false);
        endUser.SetCharset("UTF-8");
        try {

            endUser.Initialize();
            EndUserFileStoreSettings fileStoreSettings = endUser.GetFileStoreSettings();

            if (fileStoreSettings==null||cryptSetting) {
                fileStoreSettings = endUser.CreateFileStoreSettings();
                fileStoreSettings.SetExpireTime(3600);
                fileStoreSettings.SetSaveLoadedCerts(true);
                fileStoreSettings.SetAutoRefresh(true);
                fileStoreSettings.SetPath(crt);
            }
            endUser.SetFileStoreSettings(fileStoreSettings);


            EndUserOCSPSettings ocspSettings = endUser.GetOCSPSettings();
            if (ocspSettings==null||cryptSetting) {
                ocspSettings = endUser.CreateOCSPSettings();
                ocspSettings.SetPort("80");
                ocspSettings.SetAddress(ca);
                ocspSettings.SetBeforeStore(true);
                ocspSettings.SetUseOCSP(true);
                endUser.SetOCSPSettings(ocspSettings);
            }
            EndUserTSPSettings tspSettings = endUser.GetTSPSettings();
            if (tspSettings==null||cryptSetting) {
                tspSettings = endUser.CreateTSPSettings();
                tspSettings.SetPort("80");
                tspSettings.SetAddress(ca);
                tspSettings.SetGetStamps(true);
            }
            endUser.SetTSPSettings(tspSettings);

            EndUserCMPSettings cmpSettings = endUser.GetCMPSettings();
            if (cmpSettings==null||cryptSetting) {
                cmpSettings = endUser.CreateCMPSettings();
                cmpSettings.SetCommonName(ca);
                cmpSettings.SetPort("80");
                cmpSettings.SetAddress(ca);
                cmpSettings.SetUseCMP(true);
            }
            endUser.SetCMPSettings(cmpSettings);

            EndUserLDAPSettings ldapSettings = endUser.GetLDAPSettings();

            if (ldapSettings==null||cryptSetting) {
                ldapSettings = endUser.CreateLDAPSettings();
                ldapSettings.SetPassword("password");
                ldapSettings.SetUser("user");
                ldapSettings.SetPort("389");
                ldapSettings.SetAddress(ca);
                ldapSettings.SetAnonymous(true);
                ldapSettings.SetUseLDAP(true);
                endUser.SetLDAPSettings(ldapSettings);
            }

            EndUserProxySettings proxySettings = endUser.GetProxySettings();
            if (proxySettings==null||cryptSetting){
                proxySettings = endUser.CreateProxySettings();
                proxySettings.SetUseProxy(false);
                endUser.SetProxySettings(proxySettings);
            }
            EndUserModeSettings modeSettings = endUser.CreateModeSettings();
            modeSettings.SetOfflineMode(false);
            endUser.SetModeSettings(modeSettings);
            return true;
        } catch (Exception e) {
            lastErr = e.getMessage();
        }
        return false;
    }

    public byte[] sign(byte[] data, String key, String pass) throws Exception {

        readKeyFile(0, key, pass);
        String signdata = endUser.SignInternal(true, data);
        byte[] sign = endUser.BASE64Decode(signdata);
        int len = sign.length;
        byte[] blen = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(len).array();
        byte[] signSb = CONST_SIGN.getBytes();

        byte[] buf = new byte[sign.length + 4 + signSb.length];
        System.arraycopy(signSb, 0, buf, 0, signSb.length);
        System.arraycopy(blen, 0, buf, signSb.length, 4);
        System.arraycopy(sign, 0, buf, signSb.length + 4, sign.length);
        return buf;
    }

    public byte[] sign(byte[] data, byte[] key, String pass) {
        try {
            endUser.ReadPrivateKeyBinary(key, pass);
            String signdata = endUser.SignInternal(true, data);
            byte[] sign = endUser.BASE64Decode(signdata);
            int len = sign.length;
            byte[] blen = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(len).array();
            byte[] signSb = CONST_SIGN.getBytes();

            byte[] buf = new byte[sign.length + 4 + signSb.length];
            System.arraycopy(signSb, 0, buf, 0, signSb.length);
            System.arraycopy(blen, 0, buf, signSb.length, 4);
            System.arraycopy(sign, 0, buf, signSb.length + 4, sign.length);
            return buf;
        } catch (Exception e) {
            e.printStackTrace();
            lastErr = e.getMessage();
            return null;
        }
    }


    public byte[] signLast(byte[] data) throws Exception {

        String signdata = endUser.SignInternal(true, data);
        byte[] sign = endUser.BASE64Decode(signdata);
        int len = sign.length;
        byte[] blen = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(len).array();
        byte[] signSb = CONST_SIGN.getBytes();

        byte[] buf = new byte[sign.length + 4 + signSb.length];
        System.arraycopy(signSb, 0, buf, 0, signSb.length);
        System.arraycopy(blen, 0, buf, signSb.length, 4);
        System.arraycopy(sign, 0, buf, signSb.length + 4, sign.length);
        return buf;
    }

    byte[] cryptDpUaKey(byte[] signData,
                        String issuerTo,
                        String serialTo,
                        String pks2,
                        String pps2)
            throws Exception {
        endUser.ReadPrivateKeyFile(pks2, pps2);

        return cryptDp(signData, issuerTo, serialTo);
    }

    private void readKeyFile(int cnt, String key, String pass) throws Exception {
        try {
            endUser.ReadPrivateKeyFile(key, pass);
        } catch (EndUserException e) {
            // Certificates for the key are missing: fetch them from the CA and retry once;
            // any other error, or a failed retry, is thrown
            if (e.GetErrorCode() == EndUserError.ERROR_CERT_NOT_FOUND) {
                if (cnt > 0)
                    throw new RuntimeException("not read Certificates");
                EndUserPrivateKeyInfo keyInfo = endUser.GetKeyInfoFile(key, pass);
                ArrayList<String> servers = new ArrayList<String>(Collections.singletonList(ca));
                ArrayList<String> ports = new ArrayList<String>(Collections.singletonList("80"));
                byte[] certificates = endUser.GetCertificatesByKeyInfo(keyInfo, servers, ports);
                endUser.SaveCertificates(certificates);
                readKeyFile(1, key, pass);
            } else
                throw e;
        }
    }


    public byte[] cryptDp(byte[] indata,
                          String issuerTo,
                          String serialTo) throws Exception {

        byte[] encryptionCert = findCrtToEnvelop();

        ArrayList<byte[]> recipientCerts = new ArrayList<byte[]>();
        byte[] crtTo = endUser.GetCertificate(issuerTo, serialTo);
        recipientCerts.add(crtTo);
        String cryptData = endUser.EnvelopToRecipientsWithDynamicKey(recipientCerts, false, false, indata);
        byte[] data = endUser.BASE64Decode(cryptData);
        if (encryptionCert == null) {
            System.out.println("Відсутній сертифікат відправника");
            throw new Exception("Відсутній сертифікат відправника");
        }
        byte[] certLength = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(encryptionCert.length).array();
        byte[] certSb = CONST_CERTCRYPT.getBytes();
        byte[] buf = new byte[encryptionCert.length + 4 + certSb.length];
        System.arraycopy(certSb, 0, buf, 0, certSb.length);
        System.arraycopy(certLength, 0, buf, certSb.length, 4);
        System.arraycopy(encryptionCert, 0, buf, certSb.length + 4, encryptionCert.length);
        byte[] cryptSb = CONST_CRYPT.getBytes();
        byte[] datLength = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(data.length).array();
        byte[] buf2 = new byte[buf.length + data.length + cryptSb.length + 4];
        System.arraycopy(buf, 0, buf2, 0, buf.length);
        System.arraycopy(cryptSb, 0, buf2, buf.length, cryptSb.length);
        System.arraycopy(datLength, 0, buf2, buf.length + cryptSb.length, 4);
        System.arraycopy(data, 0, buf2, buf.length + cryptSb.length + 4, data.length);
        return buf2;
    }

    public byte[] mail(byte[] data, String fname, String email, String tin) {
        try {
            byte[] ttb = CONST_TR.getBytes();
            String header = "CERTYPE=UA1\r\n" +
                    "RCV_NAME=\r\n" +
                    "EDRPOU=" +tin+ "\r\n" +
                    "FILENAME=" + fname + "\r\n" +
                    "RCV_EMAIL=" + email + "\r\n" +
                    "PRG_TYPE=TaxReportAndr\r\n" +
                    "PRG_VER=1.0\r\n" +
                    "SND_DATE=" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + "\r\n\u0000";

            byte[] headerBytes = header.getBytes();
            ByteBuffer byteBuffer = ByteBuffer.allocate(4);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.putInt(headerBytes.length);
            byte[] ttbLength = byteBuffer.array();


            byte[] buf = new byte[data.length + ttb.length + headerBytes.length + 4];
            System.arraycopy(ttb, 0, buf, 0, ttb.length);
            System.arraycopy(ttbLength, 0, buf, ttb.length, 4);
            System.arraycopy(headerBytes, 0, buf, ttb.length + 4, headerBytes.length);
            System.arraycopy(data, 0, buf, ttb.length + 4 + headerBytes.length, data.length);
            return buf;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private byte[] findCrtToEnvelop() throws Exception {
        Integer i = 0;
        while (true) {
            EndUserCertificateInfoEx info = null;
            try {
                info = endUser.EnumOwnCertificates(i);
            } catch (EndUserException e) {
                if (e.GetErrorCode() == EndUserError.ERROR_CERT_NOT_FOUND) {
                    System.out.println("51 ");
                }
            }
            if (info == null)
                break;
            if (info.GetKeyUsageType() == EndUser.KEY_USAGE_KEY_AGREEMENT) {
                return endUser.GetCertificate(info.GetIssuer(), info.GetSerial());
            }
            i++;
        }
        return null;
    }

    private String findCrt(String id) {
        try {
            int count = endUser.GetEndUserCertificatesCount();
            for (int i = 0; i < count; i++) {
                EndUserOwnerInfo en = endUser.EnumEndUserCertificatesCount(i);
                if (en.GetSerial().equals(id))
                    return en.GetIssuer();

            }
        } catch (Exception ioe) {
            ioe.printStackTrace();
        }
        return null;
    }

    public byte[] developUaKey(byte[] data, String pks2, String pps2) throws Exception {
        endUser.ReadPrivateKeyFile(pks2, pps2);
        return develop(data);
    }

    public byte[] develop(byte[] data) throws Exception {
        if (chkTypeBloc(data).equals(CONST_SIGN))
            data = getBytesAfterBloc(data, CONST_SIGN);
        if (chkTypeBloc(data).equals(CONST_CRYPT)) {
            data = getBytesFromBloc(data, CONST_CRYPT);
            EndUserSenderInfo e = endUser.Develop(DatatypeConverter.printBase64Binary(data));
            data = e.GetData();
        }
        return data;
    }

    public byte[] extractData(byte[] data) throws Exception {
        while (chkTypeBloc(data).equals(CONST_SIGN)) {
            data = getBytesFromBloc(data, CONST_SIGN);
            EndUserSignInfo sd = endUser.VerifyInternal(DatatypeConverter.printBase64Binary(data));
            System.out.println(String.format("SignInfo %s , %s",sd.GetOwnerInfo().GetSerial(),sd.GetOwnerInfo().GetSubjCN()));
            data =sd.GetData();

        }
        return data;
    }

    public byte[] getBytesAfterBloc(byte[] data, String constCrypt) {

        Integer ln_header = constCrypt.getBytes().length;
        Integer bloc_ln = ByteBuffer.wrap(getByteLn(data, ln_header, 4)).order(ByteOrder.LITTLE_ENDIAN).getInt();
        Integer dataLn = data.length - (ln_header + 4 + bloc_ln);
       return getByteLn(data, ln_header + 4 + bloc_ln, dataLn);
    }

    public static String chkTypeBloc(byte[] data) {
        byte[] c = CONST_CRYPT.getBytes();
        byte[] header = getByteLn(data, 0, c.length);
        if (Arrays.equals(header, c)) {
            return CONST_CRYPT;
        }
        c = CONST_TR.getBytes();
        header = getByteLn(data, 0, c.length);
        if (Arrays.equals(header, c)) {
            return CONST_TR;
        }
        c = CONST_SIGN.getBytes();
        header=getByteLn(data, 0, c.length);
        if (Arrays.equals( header, c)) {
            return CONST_SIGN;
        }
        c = CONST_CERTCRYPT.getBytes();
        header=getByteLn(data, 0, c.length);
        if (Arrays.equals( header, c)) {
            return CONST_CERTCRYPT;
        }
        return "";
    }


    public static byte[] getBytesFromBloc(byte[] data, String header) {

        Integer ln_header = header.getBytes().length;
        Integer bloc_ln = ByteBuffer.wrap(getByteLn(data, ln_header, 4)).order(ByteOrder.LITTLE_ENDIAN).getInt();
        return getByteLn(data, ln_header + 4, bloc_ln);
    }



    public static byte[] getByteLn(byte[] data, int start, int ln) {
        byte[] ltr = new byte[ln];
        for (int i = 0; i < ln; i++) {
            ltr[i] = data[i + start];
        }
        return ltr;
    }

    public boolean mailAddTransport(String fname, String tin, String email, InputStream dt) {

        DateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        try {
            String date = formatter.format(new Date());
            byte[] data = Utils.read(dt);
            byte[] ttb = CONST_TR.getBytes();
            String header = "CERTYPE=UA1\r\n" +
                    "RCV_NAME=\r\n" +
                    "EDRPOU=" + tin + "\r\n" +
                    "FILENAME=" + fname + "\r\n" +
                    "RCV_EMAIL=" + email + "\r\n" +
                    "PRG_TYPE=TaxReport\r\n" +
                    "PRG_VER=1.0\r\n" +
                    "SND_DATE=" + date + "\r\n\u0000";

            byte[] headerBytes = header.getBytes();
            ByteBuffer byteBuffer = ByteBuffer.allocate(4);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.putInt(headerBytes.length);
            byte[] ttbLength = byteBuffer.array();


            byte[] buf = new byte[data.length + ttb.length + headerBytes.length + 4];
            System.arraycopy(ttb, 0, buf, 0, ttb.length);
            System.arraycopy(ttbLength, 0, buf, ttb.length, 4);
            System.arraycopy(headerBytes, 0, buf, ttb.length + 4, headerBytes.length);
            System.arraycopy(data, 0, buf, ttb.length + 4 + headerBytes.length, data.length);
            try (FileOutputStream fos = new FileOutputStream(fname)) {
                fos.write(buf);
            }

            return true;
        } catch (IOException e) {
            e.printStackTrace();
            lastErr = e.getMessage();

        }
        return false;
    }

    private static byte[] getdataFromblok(byte[] data, String header) {

        Integer ln_header = header.getBytes().length;
        Integer bloc_ln = ByteBuffer.wrap(getbuteln(data, ln_header, 4)).order(ByteOrder.LITTLE_ENDIAN).getInt();
        return getbuteln(data, ln_header + 4, bloc_ln);
    }

    private static byte[] getbuteln(byte[] data, int start, int ln) {
        byte[] ltr = new byte[ln];
        for (int i = 0; i < ln; i++) {
            ltr[i] = data[i + start];
        }
        return ltr;
    }

    public String getLastErr() {
        return lastErr;
    }

    public String getPathToCrt() throws Exception {
        return endUser.GetFileStoreSettings().GetPath();
    }

    public void reloadCrt() throws Exception {
        endUser.RefreshFileStore(true);
    }
}
