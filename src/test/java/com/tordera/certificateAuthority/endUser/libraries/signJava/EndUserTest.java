/*
 * Checks, against real key files and the certificate store under src/main/resources/crt, the
 * EndUser behaviour the cbsender and WebServer code depend on. Covered are nested and detached
 * signatures, envelopes to and from the tax service, fetching certificates for a key that holds
 * none, crypto and transport headers, and the error code of each refusal. Every test starts from a
 * fresh EndUser built by setUp. Failures are checked by catching EndUserException and comparing
 * GetErrorCode with an EndUserError constant.
 */
package com.tordera.certificateAuthority.endUser.libraries.signJava;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.sun.net.httpserver.HttpServer;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.security.KeyPairGenerator;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import pki.CertificateService;
import pki.TestPki;
import ua.gov.lanrizo.kpp.cbsender.Utils;

/** The rules of EndUser that Crypt (cbsender) and Crypto (WebServer) rest on. */
public class EndUserTest {
    static final String KEYS = "src/test/resources/keys/";
    EndUser endUser;

    @BeforeEach
    void setUp() throws Exception {
        // A new, initialized object for each test, so a key read in one test doesn't carry into
        // the next.
        endUser = new EndUser();
        endUser.Initialize();
        EndUserFileStoreSettings settings = endUser.CreateFileStoreSettings();
        settings.SetPath("src/main/resources/crt");
        // The store path is where GetCertificate and the verify calls look up certificates,
        // including the CA and tax service ones used below.
        endUser.SetFileStoreSettings(settings);
    }

    static byte[] read(String name) throws Exception {
        return Files.readAllBytes(Paths.get(name));
    }

    int code(EndUserException e) {
        return e.GetErrorCode();
    }

    @Test
    void signsAttachedAndDetachedAndVerifiesNestedSigners() throws Exception {
        byte[] data = "report".getBytes();
        endUser.ReadPrivateKeyFile(KEYS + "director.pfx", "12345");
        // With the director's key read, this signs data with the signed data kept inside the
        // result.
        String inner = endUser.SignInternal(true, data);
        endUser.ReadPrivateKeyFile(KEYS + "stamp.pfx", "12345");
        // The second signature wraps the decoded first one, so the stamp's signed data is itself a
        // signed object.
        String outer = endUser.SignInternal(true, endUser.BASE64Decode(inner));

        // VerifyInternal reports the outer signer, the stamp; its data is the director's
        // signature, which IsSigned confirms.
        EndUserSignInfo stamp = endUser.VerifyInternal(outer);
        assertEquals("Печатка ТОВ \"Тест\"", stamp.GetOwnerInfo().GetSubjCN());
        assertEquals("12345678", stamp.GetOwnerInfo().GetSubjEDRPOUCode());
        assertEquals(true, endUser.IsSigned(stamp.GetData()));
        // Verifying the inner signature gives the director and the original bytes, which are no
        // longer signed.
        EndUserSignInfo director = endUser.VerifySpecificInternal(endUser.BASE64Encode(stamp.GetData()), 0);
        assertEquals("1234567890", director.GetOwnerInfo().GetSubjDRFOCode());
        assertEquals("Тестовий ЦСК АТ \"ІІТ\"", director.GetOwnerInfo().GetIssuerCN());
        assertArrayEquals(data, director.GetData());
        assertEquals(false, endUser.IsSigned(director.GetData()));

        EndUserPrivateKeyContext key = endUser.CtxReadPrivateKeyBinary(endUser.CtxCreate(), read(KEYS + "accountant.pfx"), "12345");
        // The signature is made from a key context with no key read into endUser, and the data is
        // kept out of it, so it must be passed back in when verifying.
        String detached = endUser.CtxSign(key, 1, data, true, true);
        assertEquals(1, endUser.GetSignsCount(detached));
        EndUserSignInfo accountant = endUser.VerifySpecific(detached, data, 0);
        assertEquals("Бухгалтер Тестовий", accountant.GetOwnerInfo().GetSubjCN());
        assertEquals(true, accountant.GetTimeInfo().IsTimeAvail());
        // The same detached signature checked against other data must fail with a bad-signature
        // code.
        EndUserException other = assertThrows(EndUserException.class, () -> endUser.VerifySpecific(detached, "other".getBytes(), 0));
        assertEquals(EndUserError.ERROR_BAD_SIGNATURE, code(other));
    }

    @Test
    void envelopsToTheTaxServiceAndToAKeyWithItsOwnCertificate() throws Exception {
        byte[] data = "secret".getBytes();
        // The recipient certificate cbsender encrypts to, looked up in the store by issuer and
        // serial.
        byte[] sfs1 = endUser.GetCertificate(Utils.issuerTo, Utils.serialTo);
        EndUserCertificateInfoEx info = endUser.ParseCertificateEx(sfs1);
        assertEquals(Utils.serialTo, info.GetSerial());
        // The test expects 16 here, the same value later used to pick the director's certificate.
        assertEquals(16, info.GetKeyUsageType());

        // Enveloped with a dynamic key, the data can then be opened with the tax service's own key
        // file.
        String envelope = endUser.EnvelopToRecipientsWithDynamicKey(new ArrayList<>(Collections.singletonList(sfs1)), false, false, data);
        EndUserPrivateKeyContext sfs = endUser.CtxReadPrivateKeyBinary(endUser.CtxCreate(), read("stubs/taxcabinet/SFS.pfx"), "12345");
        assertArrayEquals(data, endUser.CtxDevelop(sfs, envelope, null).GetData());

        endUser.ReadPrivateKeyFile(KEYS + "director.pfx", "12345");
        byte[] directorCert = null;
        // The loop runs until EnumOwnCertificates returns null; the last own certificate with
        // usage type 16 is the one kept.
        for (int i = 0; endUser.EnumOwnCertificates(i) != null; i++)
            if (endUser.EnumOwnCertificates(i).GetKeyUsageType() == 16)
                directorCert = endUser.GetCertificate(endUser.EnumOwnCertificates(i).GetIssuer(), endUser.EnumOwnCertificates(i).GetSerial());
        // This is the reverse direction: the tax service's key envelops an answer to the
        // director's certificate.
        String answer = endUser.CtxEnvelop(sfs, new ArrayList<>(Collections.singletonList(directorCert)), 1, false, true, data);
        // Develop uses the director key read into endUser and also names the sender of the answer.
        EndUserSenderInfo sender = endUser.Develop(answer);
        assertArrayEquals(data, sender.GetData());
        assertEquals("ДПС України", sender.GetOwnerInfo().GetSubjCN());

        // The tax service's key is the sender of this answer but not a recipient, so it can't open
        // it.
        EndUserException notReceiver = assertThrows(EndUserException.class, () -> endUser.CtxDevelop(sfs, answer, null));
        assertEquals(EndUserError.ERROR_NOT_RECEIVER, code(notReceiver));
    }

    static int freePort() throws Exception {
        // Port 0 lets the system choose an unused port; closing the socket leaves it free for a
        // server, or unanswered when no server is started on it.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Crypt's order for a key file without certificates: 51, then the CA's certificates, then the key again. */
    @Test
    void keyWithoutCertificatesReadsOnceTheCAGaveThem() throws Exception {
        String port = String.valueOf(freePort());
        HttpServer ca = CertificateService.start(Integer.parseInt(port));
        try {
            String key = KEYS + "director-nocerts.pfx";
            // Before the CA is asked, the key file alone can't be read, since it holds no
            // certificate.
            EndUserException missing = assertThrows(EndUserException.class, () -> endUser.ReadPrivateKeyFile(key, "12345"));
            assertEquals(EndUserError.ERROR_CERT_NOT_FOUND, code(missing));
            ArrayList<String> servers = new ArrayList<>(List.of("localhost")), ports = new ArrayList<>(List.of(port));
            // The certificates for the key are fetched from the local CA and saved, after which
            // the same ReadPrivateKeyFile call succeeds.
            endUser.SaveCertificates(endUser.GetCertificatesByKeyInfo(endUser.GetKeyInfoFile(key, "12345"), servers, ports));
            endUser.ReadPrivateKeyFile(key, "12345");
            String sign = endUser.SignInternal(true, "report".getBytes());
            assertEquals("Директор Тестовий", endUser.VerifyInternal(sign).GetOwnerInfo().GetSubjCN());

            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            // A freshly generated key that the CA never issued a certificate for.
            byte[] unknown = TestPki.withoutCertificates(List.of(generator.generateKeyPair().getPrivate()), "12345".toCharArray());
            EndUserPrivateKeyInfo info = endUser.GetKeyInfoBinary(unknown, "12345");
            EndUserException notIssued = assertThrows(EndUserException.class, () -> endUser.GetCertificatesByKeyInfo(info, servers, ports));
            // When the CA has nothing for the key, the failure is a transmit error, not a
            // missing-certificate one.
            assertEquals(EndUserError.ERROR_TRANSMIT_REQUEST, code(notIssued));
            EndUserException stillMissing = assertThrows(EndUserException.class, () -> endUser.ReadPrivateKeyBinary(unknown, "12345"));
            assertEquals(EndUserError.ERROR_CERT_NOT_FOUND, code(stillMissing));

            ArrayList<String> closed = new ArrayList<>(List.of(String.valueOf(freePort())));
            // A port with no server gives the same transmit error as a CA that has no certificate.
            EndUserException noServer = assertThrows(EndUserException.class, () -> endUser.GetCertificatesByKeyInfo(info, servers, closed));
            assertEquals(EndUserError.ERROR_TRANSMIT_REQUEST, code(noServer));
        } finally {
            // The CA server is stopped even when an assertion fails, so its port is released.
            ca.stop(0);
        }
    }

    @Test
    void parsesCryptoAndTransportHeadersUntilNoneIsLeft() throws Exception {
        byte[] cert = endUser.GetCertificate(Utils.issuerTo, Utils.serialTo);
        // The built layers are a transport header around a type 1 crypto header, whose data is a
        // type 4 header with the certificate followed by a type 2 header with the envelope.
        byte[] data = endUser.Concatenate(endUser.AppendCryptoHeader("UA1", 4, cert),
                endUser.AppendCryptoHeader("UA1", 2, "enveloped".getBytes()));
        data = endUser.AppendTransportHeader("UA1", "report.xml", "a@b.c", cert, endUser.AppendCryptoHeader("UA1", 1, data));

        byte[] crypto = endUser.ParseTransportHeader(data).GetCryptoData();
        EndUserCryptoHeader sign = endUser.ParseCryptoHeader(crypto);
        assertEquals(1, sign.GetHeaderType());
        assertEquals("UA1", sign.GetCAType());
        EndUserCryptoHeader certHeader = endUser.ParseCryptoHeader(sign.GetCryptoData());
        assertEquals(4, certHeader.GetHeaderType());
        assertArrayEquals(cert, certHeader.GetCryptoData());
        // The type 2 header starts right after the type 4 block, whose length is its header size
        // plus the certificate's length.
        byte[] rest = Arrays.copyOfRange(sign.GetCryptoData(), certHeader.GetHeaderSize() + cert.length, sign.GetCryptoData().length);
        EndUserCryptoHeader crypt = endUser.ParseCryptoHeader(rest);
        assertEquals(2, crypt.GetHeaderType());
        assertArrayEquals("enveloped".getBytes(), crypt.GetCryptoData());

        // Plain bytes with no header are refused with a bad-parameter code, which ends the parse
        // loop.
        EndUserException none = assertThrows(EndUserException.class, () -> endUser.ParseCryptoHeader(crypt.GetCryptoData()));
        assertEquals(EndUserError.ERROR_BAD_PARAMETER, code(none));
        // Crypto data with no transport header in front is refused with the same code.
        EndUserException noTransport = assertThrows(EndUserException.class, () -> endUser.ParseTransportHeader(crypto));
        assertEquals(EndUserError.ERROR_BAD_PARAMETER, code(noTransport));
    }

    @Test
    void refusesWrongPasswordUnknownCertificateForeignCAAndNoSignature() throws Exception {
        EndUserException password = assertThrows(EndUserException.class, () -> endUser.ReadPrivateKeyFile(KEYS + "director.pfx", "wrong"));
        assertEquals(EndUserError.ERROR_BAD_PRIVATE_KEY, code(password));

        EndUserException unknown = assertThrows(EndUserException.class, () -> endUser.GetCertificate(Utils.issuerTo, "0102"));
        assertEquals(EndUserError.ERROR_CERT_NOT_FOUND, code(unknown));

        EndUser stranger = new EndUser();
        // A separate EndUser signs with a key whose CA is not in endUser's store.
        stranger.ReadPrivateKeyFile(KEYS + "stranger.pfx", "12345");
        String sign = stranger.SignInternal(true, "data".getBytes());
        EndUserException foreign = assertThrows(EndUserException.class, () -> endUser.VerifyInternal(sign));
        // Verifying that signature fails because its signer's certificate can't be found, not
        // because the signature is bad.
        assertEquals(EndUserError.ERROR_CERT_NOT_FOUND, code(foreign));

        // Base64 of unsigned data is refused as a format error.
        EndUserException noSign = assertThrows(EndUserException.class, () -> endUser.VerifyInternal(endUser.BASE64Encode("data".getBytes())));
        assertEquals(EndUserError.ERROR_PKI_FORMATS_FAILED, code(noSign));
    }
}
