// Stand-in: the test certificate authority that writes the keys and certificates the runs and
// tests use. NOT a real CA - every key here is freshly generated and worthless outside tests.
//
// Run from the repo root:  java -cp "target/lib/*" stubs/pki/TestPki.java
//
// All keys are EC P-256 (secp256r1), certificates are X.509 v3 signed SHA256withECDSA, valid from
// now - 1 day to now + 20 years. Key files are PKCS#12 with two private-key entries, "sign"
// (digitalSignature|nonRepudiation) and "enc" (keyAgreement), each chained [leaf, issuing CA].
// Leaf certificates carry DRFO / EDRPOU codes in a SubjectDirectoryAttributes extension.
// It also writes director-nocerts.pfx (the director's two keys without certificates) and
// stubs/pki/issued.p7b, the certificates the test CA issued, which CertificateService serves.
package pki;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERBMPString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.Attribute;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.SubjectDirectoryAttributes;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSAbsentContent;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS12PfxPduBuilder;
import org.bouncycastle.pkcs.PKCS12SafeBagBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS12SafeBagBuilder;
import org.bouncycastle.pkcs.jcajce.JcePKCS12MacCalculatorBuilder;
import org.bouncycastle.pkcs.jcajce.JcePKCSPBEOutputEncryptorBuilder;

public class TestPki {
    static final ASN1ObjectIdentifier DRFO = new ASN1ObjectIdentifier("1.2.804.2.1.1.1.11.1.4.1.1");
    static final ASN1ObjectIdentifier EDRPOU = new ASN1ObjectIdentifier("1.2.804.2.1.1.1.11.1.4.2.1");
    static final SecureRandom RND = new SecureRandom();
    static final BouncyCastleProvider BC = new BouncyCastleProvider();
    static final Date NOT_BEFORE = Date.from(Instant.now().minusSeconds(86400));
    static final Date NOT_AFTER = Date.from(ZonedDateTime.now(ZoneOffset.UTC).plusYears(20).toInstant());
    static final String KEYS = "src/test/resources/keys/";

    /** A CA: its key pair and self-signed certificate. */
    record Ca(KeyPair keys, X509Certificate cert) {}

    public static void main(String[] args) throws Exception {
        Ca sfsCa = ca(name("O", "Інформаційно-довідковий департамент ДФС",
                "OU", "Управління (центр) сертифікації ключів ІДД ДФС",
                "CN", "Акредитований центр сертифікації ключів ІДД ДФС",
                "SERIALNUMBER", "UA-39384476-2018", "C", "UA", "L", "Київ"));
        Ca testCa = ca(name("O", "АТ \"ІІТ\"", "CN", "Тестовий ЦСК АТ \"ІІТ\"",
                "SERIALNUMBER", "UA-21560766-2026", "C", "UA", "L", "Харків"));
        Ca strangerCa = ca(name("O", "Сторонній ЦСК", "CN", "Сторонній ЦСК", "C", "UA"));

        char[] pw = "12345".toCharArray();
        String org = "ТОВ \"Тест\"";
        List<X509Certificate> issued = new ArrayList<>();
        issued.addAll(List.of(keyFile(KEYS + "director.pfx", pw, testCa, org, "Директор Тестовий", "1234567890", "12345678", null)));
        issued.addAll(List.of(keyFile(KEYS + "accountant.pfx", pw, testCa, org, "Бухгалтер Тестовий", "2345678901", "12345678", null)));
        issued.addAll(List.of(keyFile(KEYS + "stamp.pfx", pw, testCa, org, "Печатка ТОВ \"Тест\"", "", "12345678", null)));
        issued.addAll(List.of(keyFile(KEYS + "stamp2.pfx", pw, testCa, org, "Печатка 2 ТОВ \"Тест\"", "", "12345678", null)));
        keyFile(KEYS + "stranger.pfx", pw, strangerCa, org, "Чужий Користувач", "3456789012", "", null);

        X509Certificate[] sfs = keyFile("stubs/taxcabinet/SFS.pfx", pw, sfsCa,
                "Державна податкова служба України", "ДПС України", "", "43005393",
                new BigInteger("20B4E4ED0D30998C0400000054FC1B00D2D57500", 16));
        write("src/main/resources/crt/SFS1.cer", sfs[1].getEncoded());
        write("src/main/resources/crt/SFS2.cer", sfs[0].getEncoded());

        byte[] p7b = p7b(List.of(sfsCa.cert(), testCa.cert()));
        write("src/main/resources/crt/CACertificates.p7b", p7b);
        write("src/main/resources/CACertificates.Test.All.p7b", p7b);

        issued.addAll(List.of(keyFile("src/main/resources/Key-6-Server.pfx", "PK_PASSWORD_PLACEHOLDER".toCharArray(),
                testCa, "АТ \"ІІТ\"", "Тестовий сервер", "", "21560766", null)));
        write("stubs/pki/issued.p7b", p7b(issued));

        KeyStore director = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(KEYS + "director.pfx")) {
            director.load(in, pw);
        }
        write(KEYS + "director-nocerts.pfx", withoutCertificates(
                List.of((PrivateKey) director.getKey("sign", pw), (PrivateKey) director.getKey("enc", pw)), pw));

        write(KEYS + "ca-test.cer", testCa.cert().getEncoded());
        write(KEYS + "ca-stranger.cer", strangerCa.cert().getEncoded());
    }

    /** A certificates-only PKCS#7 (.p7b). */
    static byte[] p7b(List<X509Certificate> certs) throws Exception {
        CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
        gen.addCertificates(new JcaCertStore(certs));
        return gen.generate(new CMSAbsentContent()).getEncoded(ASN1Encoding.DER);
    }

    /** A PKCS#12 key file that holds the keys (aliases "key0", "key1"...) and no certificate. */
    public static byte[] withoutCertificates(List<PrivateKey> keys, char[] pw) throws Exception {
        PKCS12PfxPduBuilder pfx = new PKCS12PfxPduBuilder();
        for (int i = 0; i < keys.size(); i++) {
            PKCS12SafeBagBuilder bag = new JcaPKCS12SafeBagBuilder(keys.get(i),
                    new JcePKCSPBEOutputEncryptorBuilder(PKCSObjectIdentifiers.pbeWithSHAAnd3_KeyTripleDES_CBC).setProvider(BC).build(pw));
            bag.addBagAttribute(PKCSObjectIdentifiers.pkcs_9_at_friendlyName, new DERBMPString("key" + i));
            bag.addBagAttribute(PKCSObjectIdentifiers.pkcs_9_at_localKeyId, new DEROctetString(new byte[] {(byte) i}));
            pfx.addData(bag.build());
        }
        return pfx.build(new JcePKCS12MacCalculatorBuilder().setProvider(BC), pw).getEncoded(ASN1Encoding.DER);
    }

    /** Builds a name from (attribute, value) pairs, keeping the given RDN order. */
    static X500Name name(String... kv) {
        X500NameBuilder b = new X500NameBuilder(BCStyle.INSTANCE);
        for (int i = 0; i < kv.length; i += 2) b.addRDN(BCStyle.INSTANCE.attrNameToOID(kv[i]), kv[i + 1]);
        return b.build();
    }

    static KeyPair ecKeyPair() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("EC");
        g.initialize(new ECGenParameterSpec("secp256r1"), RND);
        return g.generateKeyPair();
    }

    /** Random positive 20-byte serial whose first byte is 0x01..0x7F. */
    static BigInteger randomSerial() {
        byte[] b = new byte[20];
        RND.nextBytes(b);
        b[0] = (byte) (1 + RND.nextInt(0x7F));
        return new BigInteger(1, b);
    }

    static X509Certificate sign(X509v3CertificateBuilder b, KeyPair issuerKeys) throws Exception {
        return new JcaX509CertificateConverter().getCertificate(
                b.build(new JcaContentSignerBuilder("SHA256withECDSA").build(issuerKeys.getPrivate())));
    }

    static Ca ca(X500Name subject) throws Exception {
        KeyPair kp = ecKeyPair();
        JcaX509ExtensionUtils ext = new JcaX509ExtensionUtils();
        X509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(subject, randomSerial(),
                NOT_BEFORE, NOT_AFTER, subject, kp.getPublic())
                .addExtension(Extension.basicConstraints, true, new BasicConstraints(true))
                .addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign))
                .addExtension(Extension.subjectKeyIdentifier, false, ext.createSubjectKeyIdentifier(kp.getPublic()));
        return new Ca(kp, sign(b, kp));
    }

    static X509Certificate leaf(Ca ca, PublicKey key, X500Name subject, int keyUsage,
                                String drfo, String edrpou, BigInteger serial) throws Exception {
        Vector<Attribute> attrs = new Vector<>();
        if (!drfo.isEmpty()) attrs.add(new Attribute(DRFO, new DERSet(new DERPrintableString(drfo))));
        if (!edrpou.isEmpty()) attrs.add(new Attribute(EDRPOU, new DERSet(new DERPrintableString(edrpou))));
        JcaX509ExtensionUtils ext = new JcaX509ExtensionUtils();
        X509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(ca.cert(),
                serial != null ? serial : randomSerial(), NOT_BEFORE, NOT_AFTER, subject, key)
                .addExtension(Extension.keyUsage, true, new KeyUsage(keyUsage))
                .addExtension(Extension.subjectKeyIdentifier, false, ext.createSubjectKeyIdentifier(key))
                .addExtension(Extension.authorityKeyIdentifier, false, ext.createAuthorityKeyIdentifier(ca.cert().getPublicKey()))
                .addExtension(Extension.subjectDirectoryAttributes, false, new SubjectDirectoryAttributes(attrs));
        return sign(b, ca.keys());
    }

    /**
     * Writes a PKCS#12 key file with "sign" and "enc" entries issued by {@code ca}.
     * {@code encSerial} fixes the serial of the "enc" certificate (null = random).
     * Returns {sign cert, enc cert}.
     */
    static X509Certificate[] keyFile(String path, char[] pw, Ca ca, String org, String cn,
                                     String drfo, String edrpou, BigInteger encSerial) throws Exception {
        X500Name subject = name("O", org, "CN", cn, "C", "UA", "L", "Київ");
        KeyPair signKeys = ecKeyPair(), encKeys = ecKeyPair();
        X509Certificate signCert = leaf(ca, signKeys.getPublic(), subject,
                KeyUsage.digitalSignature | KeyUsage.nonRepudiation, drfo, edrpou, null);
        X509Certificate encCert = leaf(ca, encKeys.getPublic(), subject,
                KeyUsage.keyAgreement, drfo, edrpou, encSerial);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(null, null);
        ks.setKeyEntry("sign", signKeys.getPrivate(), pw, new Certificate[] {signCert, ca.cert()});
        ks.setKeyEntry("enc", encKeys.getPrivate(), pw, new Certificate[] {encCert, ca.cert()});
        File f = new File(path);
        f.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            ks.store(out, pw);
        }
        System.out.println("wrote " + path);
        return new X509Certificate[] {signCert, encCert};
    }

    static void write(String path, byte[] data) throws Exception {
        File f = new File(path);
        f.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
        System.out.println("wrote " + path);
    }
}
