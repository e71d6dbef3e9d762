/*
 * Runs the web server end to end. start() copies the web folder into a temporary folder, starts
 * Server on a free port, and prepares a client EndUser holding the CA certificates and the
 * director's key, all kept in static fields shared by every test. Requests go through send(),
 * which optionally adds a Session cookie and a content type. The index page gives a session cookie
 * and a hidden token; loggedIn() signs that token with the director's key and posts it with the
 * password to /login. The API tests then use that session for documents and tax reports, while
 * other tests check file serving and /proxyhandler forwarding.
 */
package com.tordera.certificateAuthority.endUser.libraries.signJava.WebServer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.tordera.certificateAuthority.endUser.libraries.signJava.EndUser;
import com.tordera.certificateAuthority.endUser.libraries.signJava.EndUserCertificateInfoEx;
import com.tordera.certificateAuthority.endUser.libraries.signJava.EndUserPrivateKeyContext;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ua.gov.lanrizo.kpp.cbsender.Crypt;
import ua.gov.lanrizo.kpp.cbsender.Utils;

/** WebServer's pages and API, against a Server started as Main starts it, on a copy of the web folder. */
public class ServerTest {
    /**
     * These are relative paths, resolved against the working directory, as are "web" and the paths
     * under src/main/resources.
     */
    static final String KEYS = "src/test/resources/keys/";
    static String url;
    static Path web;
    static EndUser browser;
    static EndUserPrivateKeyContext director;
    final HttpClient client = HttpClient.newHttpClient();

    @BeforeAll
    static void start(@TempDir Path dir) throws Exception {
        web = dir.resolve("web");
        // Files.walk yields a folder before its contents, so each folder is created (empty) by
        // Files.copy before its files are copied into it.
        for (Path source : (Iterable<Path>)Files.walk(Paths.get("web"))::iterator)
            Files.copy(source, web.resolve(Paths.get("web").relativize(source).toString()));
        // A free port is found by binding port 0 and closing the socket, then handed to Server.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // A setup that failed is not kept: the next call sets up anew
        String password = Constants.SERVER_PK_PASSWORD;
        // With the wrong password Crypto setup must fail. Restoring the password before Server
        // starts shows the failure was not cached, because the server still comes up.
        Constants.SERVER_PK_PASSWORD = "wrong";
        assertThrows(Exception.class, Crypto::getInstance);
        Constants.SERVER_PK_PASSWORD = password;
        // run() returns with the server listening, which the lines after it and every test rely
        // on.
        new Server(port, web.toString()).run();
        url = "http://localhost:" + port;
        browser = new EndUser();
        browser.SaveCertificates(Files.readAllBytes(Paths.get("src/main/resources/crt/CACertificates.p7b")));
        // The director's key is read from its pfx into a new context and reused for every
        // signature in these tests.
        director = browser.CtxReadPrivateKeyBinary(browser.CtxCreate(), Files.readAllBytes(Paths.get(KEYS + "director.pfx")), "12345");
    }

    HttpResponse<String> send(String path, String session, String method, String body, String type) throws Exception {
        // A null body sends none. The method is passed explicitly so one helper serves GET, POST
        // and the logout call.
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url + path))
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
        if (session != null)
            request.header("Cookie", "Session=" + session);
        if (type != null)
            request.header("Content-Type", type);
        return client.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    static String session(HttpResponse<?> response) {
        // Takes everything after "Session=" in the first Set-Cookie header; get() throws if the
        // response set no cookie.
        return response.headers().firstValue("Set-Cookie").get().substring("Session=".length());
    }

    static String token(HttpResponse<String> index) {
        String body = index.body();
        // 20 is the length of name="token" value=", so start lands on the token's first character
        // and the token runs to the next quote.
        int start = body.indexOf("name=\"token\" value=\"") + 20;
        return body.substring(start, body.indexOf('"', start));
    }

    HttpResponse<String> login(String session, String token, String signature, String password) throws Exception {
        // The base64 signature may contain +, / and =, so it is URL-encoded; the token and
        // password are sent as they are, always for user1.
        return send("/login", session, "POST", "token=" + token + "&signature=" + URLEncoder.encode(signature, "UTF-8")
                + "&username=user1&password=" + password, "application/x-www-form-urlencoded");
    }

    /** A logged in session of the director. */
    String loggedIn() throws Exception {
        // Each call starts its own session, so tests never share a login.
        HttpResponse<String> index = send("/", null, "GET", null, null);
        String session = session(index);
        String signature = browser.CtxSign(director, 1, token(index).getBytes(StandardCharsets.UTF_8), true, true);
        assertEquals(200, login(session, token(index), signature, "password1").statusCode());
        return session;
    }

    JSONObject json(HttpResponse<String> response) throws Exception {
        // The body is the assertion message, so an error page appears in the test report.
        assertEquals(200, response.statusCode(), response.body());
        return (JSONObject)new JSONParser().parse(response.body());
    }

    @Test
    void indexGivesASessionAndItsToken() throws Exception {
        HttpResponse<String> index = send("/", null, "GET", null, null);
        assertEquals(200, index.statusCode());
        // The token on the page must be the auth token stored for that session.
        assertEquals(DB.getInstance().getSession(session(index)).authToken, token(index));

        IOException unread = assertThrows(IOException.class,
                () -> com.tordera.certificateAuthority.endUser.libraries.signJava.WebServer.Utils.readFileString(web + "/none.html"));
        assertTrue(unread.getMessage().contains("none.html"));
    }

    @Test
    void loginShowsTheSignerAndRefusesAWrongPasswordOrOtherData() throws Exception {
        HttpResponse<String> index = send("/", null, "GET", null, null);
        String session = session(index);
        String signature = browser.CtxSign(director, 1, token(index).getBytes(StandardCharsets.UTF_8), true, true);
        // A valid signature with the wrong password is refused with 403.
        assertEquals(403, login(session, token(index), signature, "wrong").statusCode());
        String other = browser.CtxSign(director, 1, "other".getBytes(), true, true);
        // A signature over other data is refused even with the right password, so the signed
        // content must match the token.
        assertEquals(403, login(session, token(index), other, "password1").statusCode());
        HttpResponse<String> user = login(session, token(index), signature, "password1");
        assertEquals(200, user.statusCode());
        assertTrue(user.body().contains("<b>Subject:</b> Директор Тестовий"), user.body());
        // After login, GET /login answers 200 for this session.
        assertEquals(200, send("/login", session, "GET", null, null).statusCode());
    }

    @Test
    void logoutEndsTheSession() throws Exception {
        String session = loggedIn();
        // Logout answers 301; afterwards /login also redirects and the API answers 403.
        assertEquals(301, send("/logout", session, "POST", "", null).statusCode());
        assertEquals(301, send("/login", session, "GET", null, null).statusCode());
        assertEquals(403, send("/api/v1/taxreports/", session, "GET", null, null).statusCode());
    }

    @Test
    void documentsGiveHashesAndTakeSignatures() throws Exception {
        String session = loggedIn();
        // With hashAlgo=3 the hash for contract.txt must equal the base64 SHA-256 of the file, as
        // the loop checks.
        JSONArray documents = (JSONArray)json(send("/api/v1/documents/?hashAlgo=3", session, "GET", null, null)).get("documents");
        assertEquals(2, documents.size());
        byte[] contract = Files.readAllBytes(web.resolve("Documents/Sign/contract.txt"));
        for (Object document : documents)
            if (((JSONObject)document).get("name").equals("contract.txt"))
                assertEquals(Base64.getEncoder().encodeToString(java.security.MessageDigest.getInstance("SHA-256").digest(contract)),
                        ((JSONObject)document).get("hash"));

        // The signature covers the file's bytes. The answer carries the signer's details, and a
        // .p7s file is written beside the document.
        String signature = browser.CtxSign(director, 1, contract, true, true);
        JSONObject signed = json(send("/api/v1/documents/", session, "POST",
                "{\"documents\":[{\"name\":\"contract.txt\",\"signature\":\"" + signature + "\"}]}", "application/json"));
        JSONObject signInfo = (JSONObject)((JSONArray)((JSONObject)((JSONArray)signed.get("documents")).get(0)).get("signInfos")).get(0);
        assertEquals("1234567890", signInfo.get("subjDRFOCode"));
        assertTrue(Files.exists(web.resolve("Documents/Sign/contract.txt.p7s")));
    }

    @Test
    void taxReportsGoOutWithTheServerCertificateAndProtectedReportsGetReceipts(@TempDir Path crt) throws Exception {
        String session = loggedIn();
        JSONObject reports = json(send("/api/v1/taxreports/", session, "GET", null, null));
        assertEquals(1, ((JSONArray)reports.get("taxReports")).size());
        // The server certificate arrives base64-encoded in taxServerCert.
        byte[] serverCert = Base64.getDecoder().decode((String)reports.get("taxServerCert"));
        EndUserCertificateInfoEx server = browser.ParseCertificateEx(serverCert);
        assertEquals(16, server.GetKeyUsageType());

        // The user protects the report as cbsender does, under a transport header
        Files.copy(Paths.get("src/main/resources/crt/CACertificates.p7b"), crt.resolve("CACertificates.p7b"));
        Files.write(crt.resolve("server.cer"), serverCert);
        Crypt crypt = new Crypt(crt.toString(), "", true);
        assertTrue(crypt.init());
        byte[] signed = crypt.sign("report".getBytes(), KEYS + "director.pfx", "12345");
        // The signed report is encrypted to the server certificate by issuer and serial, signed
        // again, then wrapped with the file name, e-mail and code.
        byte[] report = crypt.mail(crypt.signLast(crypt.cryptDp(signed, server.GetIssuer(), server.GetSerial())), "report.xml", "user@mail.com", "12345678");
        assertTrue(new String(report, StandardCharsets.ISO_8859_1).contains("SND_DATE=" + new SimpleDateFormat("yyyyMMdd").format(new Date())));
        JSONObject receipts = json(send("/api/v1/taxreports/", session, "POST", "{\"taxReports\":[{\"name\":\"report.xml\",\"data\":\""
                + Base64.getEncoder().encodeToString(report) + "\"}]}", "application/json"));
        // A report that the server's key can't open gets no receipt
        Files.copy(Paths.get("src/main/resources/crt/SFS1.cer"), crt.resolve("SFS1.cer"));
        // Reloads so that the newly copied SFS1.cer is known. The next report is encrypted to
        // Utils.issuerTo and serialTo instead of the server, which cannot open it, so the whole
        // request answers 500.
        crypt.reloadCrt();
        byte[] foreign = crypt.mail(crypt.signLast(crypt.cryptDp(signed, Utils.issuerTo, Utils.serialTo)), "report.xml", "user@mail.com", "12345678");
        assertEquals(500, send("/api/v1/taxreports/", session, "POST", "{\"taxReports\":[{\"name\":\"report.xml\",\"data\":\""
                + Base64.getEncoder().encodeToString(foreign) + "\"}]}", "application/json").statusCode());

        // The receipt is unwrapped in layers: strip the transport block and extract the signed
        // data, then strip the encryption block, decrypt and extract again to reach the text.
        byte[] receipt = Base64.getDecoder().decode((String)((JSONObject)((JSONArray)receipts.get("taxReceipts")).get(0)).get("data"));
        receipt = crypt.extractData(crypt.getBytesAfterBloc(receipt, Crypt.CONST_TR));
        receipt = crypt.extractData(crypt.develop(crypt.getBytesAfterBloc(receipt, Crypt.CONST_CERTCRYPT)));
        assertEquals("Receipt report.xml recieved", new String(receipt, StandardCharsets.UTF_8));
    }

    @Test
    void servesFilesOfTheWebFolderOnly() throws Exception {
        assertEquals(200, send("/Documents/Sign/order.txt", null, "GET", null, null).statusCode());
        Files.write(web.resolveSibling("secret.txt"), "secret".getBytes());
        // The URI keeps ".." as written; the file beside the web folder must not be served.
        HttpRequest outside = HttpRequest.newBuilder(URI.create(url + "/Documents/../../secret.txt")).build();
        assertEquals(404, client.send(outside, HttpResponse.BodyHandlers.ofString()).statusCode());
        HttpRequest folder = HttpRequest.newBuilder(URI.create(url + "/Documents/")).build();
        // A folder gets 404 instead of a listing. The request is sent asynchronously with a
        // 20-second limit, so a hung answer fails the test instead of blocking it.
        assertEquals(404, client.sendAsync(folder, HttpResponse.BodyHandlers.ofString()).get(20, TimeUnit.SECONDS).statusCode());
    }

    @Test
    void proxyHandlerForwardsToTheAddressNamed() throws Exception {
        HttpServer target = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // The target answers with the method and body it received, so the assertions show exactly
        // what was forwarded.
        target.createContext("/ocsp", exchange -> {
            byte[] body = ("answer to " + exchange.getRequestMethod() + " "
                    + new String(exchange.getRequestBody().readAllBytes())).getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        target.start();
        try {
            // The target address is URL-encoded into the address query parameter.
            String address = URLEncoder.encode("http://localhost:" + target.getAddress().getPort() + "/ocsp", "UTF-8");
            assertEquals("answer to POST request", send("/proxyhandler?address=" + address, null, "POST", "request", null).body());
            assertEquals("answer to GET ", send("/proxyhandler?address=" + address, null, "GET", null, null).body());
            // Without an address the proxy handler answers 400.
            assertEquals(400, send("/proxyhandler", null, "GET", null, null).statusCode());
        } finally {
            target.stop(0);
        }
    }
}
