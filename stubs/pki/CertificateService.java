// A stand-in for the certificate service of the CA, for runs and tests here; it is not a real CA's
// service. It answers POST /certificates, whose body is the key information of EndUser (the public
// keys of a key file, DER in BASE64, one a line), with the certificates that the test CA issued
// (stubs/pki/issued.p7b, written by TestPki) for those public keys, DER one after another; a key
// information with no key it knows gets 404. It listens on this machine only. Run from the
// repository root (ports below 1024, such as 80, need root):
//   java stubs/pki/CertificateService.java 80
package pki;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.List;

public class CertificateService {
    static final String ISSUED = "stubs/pki/issued.p7b";

    public static HttpServer start(int port) throws Exception {
        Collection<? extends Certificate> issued;
        try (InputStream in = new FileInputStream(ISSUED)) {
            issued = CertificateFactory.getInstance("X.509").generateCertificates(in);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/certificates", exchange -> {
            List<String> keys = Arrays.asList(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.US_ASCII).split("\\s+"));
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try {
                for (Certificate cert : issued)
                    if (keys.contains(Base64.getEncoder().encodeToString(cert.getPublicKey().getEncoded())))
                        answer.write(cert.getEncoded());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            exchange.sendResponseHeaders(answer.size() > 0 ? 200 : 404, answer.size() > 0 ? answer.size() : -1);
            exchange.getResponseBody().write(answer.toByteArray());
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0]));
        System.out.println("CA certificate service stand-in at http://localhost:" + args[0] + "/certificates");
    }
}
