package ua.gov.lanrizo.kpp.cbsender;

import com.tordera.certificateAuthority.endUser.libraries.signJava.EndUser;
import com.tordera.certificateAuthority.endUser.libraries.signJava.EndUserCMPSettings;
import com.tordera.certificateAuthority.endUser.libraries.signJava.EndUserCertificateInfoEx;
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
    String signS = "UA1_SIGN\u0000";
    String sertS = "CERTCRYPT\u0000";
    String sign1S = "UA1_CRYPT\u0000";

    EndUser ee = null;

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
        if (ee != null && ee.IsInitialized())
            return true;
        ee = new EndUser();
        ee.SetUIMode(false);
        ee.SetCharset("UTF-8");
        try {

            ee.Initialize();
            EndUserFileStoreSettings fileStoreSettings = ee.GetFileStoreSettings();

            if (fileStoreSettings==null||cryptSetting) {
                fileStoreSettings = ee.CreateFileStoreSettings();
                fileStoreSettings.SetExpireTime(3600);
                fileStoreSettings.SetSaveLoadedCerts(true);
                fileStoreSettings.SetAutoRefresh(true);
                fileStoreSettings.SetPath(crt);
            }
            ee.SetFileStoreSettings(fileStoreSettings);


            EndUserOCSPSettings ocspSettings = ee.GetOCSPSettings();
            if (ocspSettings==null||cryptSetting) {
                ocspSettings = ee.CreateOCSPSettings();
                ocspSettings.SetPort("80");
                ocspSettings.SetAddress(ca);
                ocspSettings.SetBeforeStore(true);
                ocspSettings.SetUseOCSP(true);
                ee.SetOCSPSettings(ocspSettings);
            }
            EndUserTSPSettings tspSettings = ee.GetTSPSettings();
            if (tspSettings==null||cryptSetting) {
                tspSettings = ee.CreateTSPSettings();
                tspSettings.SetPort("80");
                tspSettings.SetAddress(ca);
                tspSettings.SetGetStamps(true);
            }
            ee.SetTSPSettings(tspSettings);

            EndUserCMPSettings cmpSettings = ee.GetCMPSettings();
            if (cmpSettings==null||cryptSetting) {
                cmpSettings = ee.CreateCMPSettings();
                cmpSettings.SetCommonName(ca);
                cmpSettings.SetPort("80");
                cmpSettings.SetAddress(ca);
                cmpSettings.SetUseCMP(true);
            }
            ee.SetCMPSettings(cmpSettings);

            EndUserLDAPSettings ldapSettings = ee.GetLDAPSettings();

            if (ldapSettings==null||cryptSetting) {
                ldapSettings = ee.CreateLDAPSettings();
                ldapSettings.SetPassword("password");
                ldapSettings.SetUser("user");
                ldapSettings.SetPort("389");
                ldapSettings.SetAddress(ca);
                ldapSettings.SetAnonymous(true);
                ldapSettings.SetUseLDAP(true);
                ee.SetLDAPSettings(ldapSettings);
            }

            EndUserProxySettings proxySettings = ee.GetProxySettings();
            if (proxySettings==null||cryptSetting){
                proxySettings = ee.CreateProxySettings();
                proxySettings.SetUseProxy(false);
                ee.SetProxySettings(proxySettings);
            }
            EndUserModeSettings modeSettings = ee.CreateModeSettings();
            modeSettings.SetOfflineMode(false);
            ee.SetModeSettings(modeSettings);
            return true;
        } catch (Exception e) {
            lastErr = e.getMessage();
        }
        return false;
    }

    public byte[] sign(byte[] data, String key, String pass) throws Exception {

        readKeyFile(0, key, pass);
        String signdata = ee.SignInternal(true, data);
        byte[] sign = ee.BASE64Decode(signdata);
        int len = sign.length;
        byte[] blen = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(len).array();
        byte[] signSb = signS.getBytes();

        byte[] buf = new byte[sign.length + 4 + signSb.length];
        System.arraycopy(signSb, 0, buf, 0, signSb.length);
        System.arraycopy(blen, 0, buf, signSb.length, 4);
        System.arraycopy(sign, 0, buf, signSb.length + 4, sign.length);
        return buf;
    }

    public byte[] sign(byte[] data, byte[] key, String pass) {
        try {
            ee.ReadPrivateKeyBinary(key, pass);
            String signdata = ee.SignInternal(true, data);
            byte[] sign = ee.BASE64Decode(signdata);
            int len = sign.length;
            byte[] blen = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(len).array();
            byte[] signSb = signS.getBytes();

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

        String signdata = ee.SignInternal(true, data);
        byte[] sign = ee.BASE64Decode(signdata);
        int len = sign.length;
        byte[] blen = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(len).array();
        byte[] signSb = signS.getBytes();

        byte[] buf = new byte[sign.length + 4 + signSb.length];
        System.arraycopy(signSb, 0, buf, 0, signSb.length);
        System.arraycopy(blen, 0, buf, signSb.length, 4);
        System.arraycopy(sign, 0, buf, signSb.length + 4, sign.length);
        return buf;
    }

    byte[] criptDpUaKey(byte[] signData,
                        String issuerTo,
                        String serialTo,
                        String pks2,
                        String pps2)
            throws Exception {
        ee.ReadPrivateKeyFile(pks2, pps2);

        return criptDp(signData, issuerTo, serialTo);
    }

    private void readKeyFile(int cnt, String pks2, String pps2) throws Exception {
        try {
            ee.ReadPrivateKeyFile(pks2, pps2);
        } catch (EndUserException e) {
            // 51: certificates for the key are missing, fetch them from the CA and retry once;
            // any other error, or a failed retry, is thrown
            if (e.GetErrorCode() == 51) {
                if (cnt > 0)
                    throw new RuntimeException("not read Certificates");
                EndUserPrivateKeyInfo endUserPrivateKeyInfo = ee.GetKeyInfoFile(pks2, pps2);
                ArrayList<String> arrayList = new ArrayList<String>(Collections.singletonList(ca));
                ArrayList<String> arrayListPort = new ArrayList<String>(Collections.singletonList("80"));
                byte[] bytes = ee.GetCertificatesByKeyInfo(endUserPrivateKeyInfo, arrayList, arrayListPort);
                ee.SaveCertificates(bytes);
                readKeyFile(1, pks2, pps2);
            } else
                throw e;
        }
    }


    public byte[] criptDp(byte[] indata,
                          String issuerTo,
                          String serialTo) throws Exception {

        byte[] encryptionCert = findCrtToEnvelop();

        ArrayList<byte[]> srt = new ArrayList<byte[]>();
        byte[] crtTo = ee.GetCertificate(issuerTo, serialTo);
        srt.add(crtTo);
        String criptdata = ee.EnvelopToRecipientsWithDynamicKey(srt, false, false, indata);
        byte[] data = ee.BASE64Decode(criptdata);
        if (encryptionCert == null) {
            System.out.println("Відсутній сертифікат відправника");
            throw new Exception("Відсутній сертифікат відправника");
        }
        byte[] certLength = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(encryptionCert.length).array();
        byte[] certSb = sertS.getBytes();
        byte[] buf = new byte[encryptionCert.length + 4 + certSb.length];
        System.arraycopy(certSb, 0, buf, 0, certSb.length);
        System.arraycopy(certLength, 0, buf, certSb.length, 4);
        System.arraycopy(encryptionCert, 0, buf, certSb.length + 4, encryptionCert.length);
        byte[] sign1Sb = sign1S.getBytes();
        byte[] datLength = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(data.length).array();
        byte[] buf2 = new byte[buf.length + data.length + sign1Sb.length + 4];
        System.arraycopy(buf, 0, buf2, 0, buf.length);
        System.arraycopy(sign1Sb, 0, buf2, buf.length, sign1Sb.length);
        System.arraycopy(datLength, 0, buf2, buf.length + sign1Sb.length, 4);
        System.arraycopy(data, 0, buf2, buf.length + sign1Sb.length + 4, data.length);
        return buf2;
    }

    public byte[] mail(byte[] data, String fname, String email, String tin) {
        try {
            String tt = "TRANSPORTABLE\u0000";
            byte[] ttb = tt.getBytes();
            String heder = "CERTYPE=UA1\r\n" +
                    "RCV_NAME=\r\n" +
                    "EDRPOU=" +tin+ "\r\n" +
                    "FILENAME=" + fname + "\r\n" +
                    "RCV_EMAIL=" + email + "\r\n" +
                    "PRG_TYPE=TaxReportAndr\r\n" +
                    "PRG_VER=1.0\r\n" +
                    "SND_DATE=" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + "\r\n\u0000";

            byte[] hederb = heder.getBytes();
            ByteBuffer byteBuffer = ByteBuffer.allocate(4);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.putInt(hederb.length);
            byte[] ttbLength = byteBuffer.array();


            byte[] buf = new byte[data.length + ttb.length + hederb.length + 4];
            System.arraycopy(ttb, 0, buf, 0, ttb.length);
            System.arraycopy(ttbLength, 0, buf, ttb.length, 4);
            System.arraycopy(hederb, 0, buf, ttb.length + 4, hederb.length);
            System.arraycopy(data, 0, buf, ttb.length + 4 + hederb.length, data.length);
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
                info = ee.EnumOwnCertificates(i);
            } catch (EndUserException e) {
                if (e.GetErrorCode() == 51) {
                    System.out.println("51 ");
                }
            }
            if (info == null)
                break;
            int keyUsageType = info.GetKeyUsageType();
            // 16: key usage for encryption
            if (keyUsageType == 16) {
                byte[] encryptionCert = ee.GetCertificate(info.GetIssuer(), info.GetSerial());
                return encryptionCert;
            }
            i++;
        }
        return null;
    }

    private String findCrt(String id) {
        try {
            int count = ee.GetEndUserCertificatesCount();
            for (int i = 0; i < count; i++) {
                EndUserOwnerInfo en = ee.EnumEndUserCertificatesCount(i);
                if (en.GetSerial().equals(id))
                    return en.GetIssuer();

            }
        } catch (Exception ioe) {
            ioe.printStackTrace();
        }
        return null;
    }

    public byte[] developUaKey(byte[] data, String pks2, String pps2) throws Exception {
        ee.ReadPrivateKeyFile(pks2, pps2);
        return develop(data);
    }

    public byte[] develop(byte[] data) throws Exception {
        if (chkTypeBloc(data).equals(CONST_SIGN))
            data = getBytesAfterBloc(data, CONST_SIGN);
        if (chkTypeBloc(data).equals(CONST_CRYPT)) {
            data = getBytesFromBloc(data, CONST_CRYPT);
            EndUserSenderInfo e = ee.Develop(DatatypeConverter.printBase64Binary(data));
            data = e.GetData();
        }
        return data;
    }

    public byte[] extractData(byte[] data) throws Exception {
        while (chkTypeBloc(data).equals(CONST_SIGN)) {
            data = getBytesFromBloc(data, CONST_SIGN);
            EndUserSignInfo sd = ee.VerifyInternal(DatatypeConverter.printBase64Binary(data));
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

    public boolean mailaddtarnsport(String fname, String tin, String email, InputStream dt) {

        DateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        try {
            String date = formatter.format(new Date());
            byte[] data = Utils.read(dt);
            byte[] ttb = CONST_TR.getBytes();
            String heder = "CERTYPE=UA1\r\n" +
                    "RCV_NAME=\r\n" +
                    "EDRPOU=" + tin + "\r\n" +
                    "FILENAME=" + fname + "\r\n" +
                    "RCV_EMAIL=" + email + "\r\n" +
                    "PRG_TYPE=TaxReport\r\n" +
                    "PRG_VER=1.0\r\n" +
                    "SND_DATE=" + date + "\r\n\u0000";

            byte[] hederb = heder.getBytes();
            ByteBuffer byteBuffer = ByteBuffer.allocate(4);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.putInt(hederb.length);
            byte[] ttbLength = byteBuffer.array();


            byte[] buf = new byte[data.length + ttb.length + hederb.length + 4];
            System.arraycopy(ttb, 0, buf, 0, ttb.length);
            System.arraycopy(ttbLength, 0, buf, ttb.length, 4);
            System.arraycopy(hederb, 0, buf, ttb.length + 4, hederb.length);
            System.arraycopy(data, 0, buf, ttb.length + 4 + hederb.length, data.length);
            try (FileOutputStream fos4 = new FileOutputStream(fname)) {
                fos4.write(buf);
            }

            return true;
        } catch (IOException e) {
            e.printStackTrace();
            lastErr = e.getMessage();

        }
        return false;
    }

    private static byte[] getdataFromblok(byte[] data, String heder) {

        Integer ln_heder = heder.getBytes().length;
        Integer bloc_ln = ByteBuffer.wrap(getbuteln(data, ln_heder, 4)).order(ByteOrder.LITTLE_ENDIAN).getInt();
        return getbuteln(data, ln_heder + 4, bloc_ln);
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

    public String getPatchToCrt() throws Exception {
        return ee.GetFileStoreSettings().GetPath();
    }

    public void reloadCrt() throws Exception {
        ee.RefreshFileStore(true);
    }
}
