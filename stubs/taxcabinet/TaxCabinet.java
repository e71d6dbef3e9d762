// A stand-in for the tax cabinet server that cbsender posts to, for runs and tests here; it is not
// the real server. It opens each report with the tax service's test key (stubs/taxcabinet/SFS.pfx)
// through the project's own EndUser, and answers with receipts signed by the tax service and
// encrypted for the sender. Run from the repository root:
//   java -cp "target/classes:target/lib/*" stubs/taxcabinet/TaxCabinet.java 8090
package taxcabinet;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tordera.certificateAuthority.endUser.libraries.signJava.EndUser;
import com.tordera.certificateAuthority.endUser.libraries.signJava.EndUserCryptoHeader;
import com.tordera.certificateAuthority.endUser.libraries.signJava.EndUserError;
import com.tordera.certificateAuthority.endUser.libraries.signJava.EndUserException;
import com.tordera.certificateAuthority.endUser.libraries.signJava.EndUserPrivateKeyContext;
import com.tordera.certificateAuthority.endUser.libraries.signJava.EndUserSignInfo;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class TaxCabinet {
    static final String SFS_KEY = "stubs/taxcabinet/SFS.pfx";
    static final String SFS_PASSWORD = "12345";
    static final String CA_CERTIFICATES = "src/main/resources/crt/CACertificates.p7b";
    static final ObjectMapper MAPPER = new ObjectMapper();

    final EndUser endUser = new EndUser();
    final EndUserPrivateKeyContext sfs;
    final AtomicLong ids = new AtomicLong();
    /** The receipts of each report id: file name to the signed receipt (a UA1_SIGN block). */
    final Map<Long, Map<String, byte[]>> receipts = new ConcurrentHashMap<>();

    /** What a report content holds once opened. */
    static class Opened {
        byte[] data;
        byte[] senderCert;
        boolean decrypted;
        List<String> signers = new ArrayList<>();
        List<String> sentBy = new ArrayList<>();
    }

    TaxCabinet() throws Exception {
        endUser.Initialize();
        endUser.SaveCertificates(Files.readAllBytes(Paths.get(CA_CERTIFICATES)));
        sfs = endUser.CtxReadPrivateKeyBinary(endUser.CtxCreate(), Files.readAllBytes(Paths.get(SFS_KEY)), SFS_PASSWORD);
    }

    /** Starts the stand-in on a port of this machine (loopback); endpoints report, reportBank and kvt_by_id. */
    public static HttpServer start(int port) throws Exception {
        TaxCabinet cabinet = new TaxCabinet();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", cabinet::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("Tax cabinet stand-in at http://localhost:" + server.getAddress().getPort() + "/");
    }

    void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath();
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (!path.equals("/report") && !path.equals("/reportBank") && !path.equals("/kvt_by_id")) {
                answer(exchange, 404, "Not found: " + path);
                return;
            }
            if (!exchange.getRequestMethod().equals("POST")) {
                answer(exchange, 405, "POST only");
                return;
            }
            Map<String, Object> result;
            try {
                result = path.equals("/kvt_by_id") ? kvtById(body) : report(body);
            } catch (IllegalArgumentException | JsonProcessingException e) {
                answer(exchange, 400, "Bad request: " + e.getMessage());
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            answer(exchange, 200, MAPPER.writeValueAsString(result));
        } catch (Exception e) {
            System.out.println("TaxCabinet: " + e);
        }
    }

    static void answer(HttpExchange exchange, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    /** A JSON list of {"fname", "contentBase64"}: opens every file, and answers the receipt of the whole report. */
    Map<String, Object> report(byte[] body) throws Exception {
        List<Map<String, String>> files = MAPPER.readValue(body, new TypeReference<List<Map<String, String>>>() {});
        if (files.isEmpty())
            throw new IllegalArgumentException("no files");
        List<byte[]> contents = new ArrayList<>();
        for (Map<String, String> file : files) {
            if (file.get("fname") == null || file.get("contentBase64") == null)
                throw new IllegalArgumentException("fname and contentBase64 are needed");
            contents.add(Base64.getDecoder().decode(file.get("contentBase64")));
        }
        StringBuilder text = new StringBuilder();
        Opened opened = null;
        try {
            for (int i = 0; i < files.size(); i++) {
                opened = open(contents.get(i));
                text.append("File ").append(files.get(i).get("fname")).append(" (").append(opened.data.length)
                        .append(" bytes) signed by ").append(String.join(", ", opened.signers))
                        .append("; sent by ").append(String.join(", ", opened.sentBy)).append('\n');
            }
        } catch (Exception e) {
            return status("ERROR_DECRYPT", "Can't open the report: " + e.getMessage(), null);
        }
        long id = ids.incrementAndGet();
        String fname = files.get(0).get("fname") + ".kvt";
        text.insert(0, "Receipt of report " + id + ", received by the tax cabinet stand-in "
                + new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date()) + "\n");
        text.append("Encrypted for ").append(endUser.ParseCertificateEx(opened.senderCert).GetSubjCN()).append('\n');
        byte[] receipt = endUser.AppendCryptoHeader("UA1", 1,
                endUser.BASE64Decode(endUser.CtxSign(sfs, 1, text.toString().getBytes(StandardCharsets.UTF_8), false, true)));
        receipts.put(id, Collections.singletonMap(fname, receipt));
        Map<String, Object> result = status("OK", "Report accepted", id);
        result.put("kvt1Base64", endUser.BASE64Encode(wrap(receipt, opened.senderCert)));
        result.put("kvt1Fname", fname);
        return result;
    }

    /** The bare Base64 of a protected decimal id: answers the receipts of that report. */
    Map<String, Object> kvtById(byte[] body) throws Exception {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.startsWith("\""))
            text = MAPPER.readValue(text, String.class);
        if (text.isEmpty())
            throw new IllegalArgumentException("empty body");
        byte[] content = Base64.getDecoder().decode(text);
        Opened opened;
        try {
            opened = open(content);
        } catch (Exception e) {
            return status("ERROR_DECRYPT", "Can't open the request: " + e.getMessage(), null);
        }
        String id = new String(opened.data, StandardCharsets.UTF_8);
        Map<String, byte[]> found = id.matches("\\d{1,18}") ? receipts.get(Long.parseLong(id)) : null;
        if (found == null)
            return status("NOT_KVT", "No receipts for id " + id, null);
        List<Map<String, Object>> kvtList = new ArrayList<>();
        for (Map.Entry<String, byte[]> receipt : found.entrySet()) {
            Map<String, Object> kvt = new LinkedHashMap<>();
            kvt.put("kvtBase64", endUser.BASE64Encode(wrap(receipt.getValue(), opened.senderCert)));
            kvt.put("kvtFname", receipt.getKey());
            kvt.put("numKvt", kvtList.size() + 1);
            kvt.put("finalKvt", kvtList.size() + 1 == found.size() ? 1 : 0);
            kvt.put("status", 1); // 1: accepted
            kvtList.add(kvt);
        }
        Map<String, Object> result = status("OK", "Receipts of report " + id, Long.parseLong(id));
        result.put("kvtList", kvtList);
        return result;
    }

    static Map<String, Object> status(String status, String message, Long id) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("message", message);
        result.put("status", status);
        result.put("id", id);
        return result;
    }

    /**
     * Takes the crypto headers off as Sender writes them: 1 a signature (verified; the signer is
     * noted), 2 the envelope to the tax service (decrypted with its key), 4 the sender's key agreement
     * certificate; until the data starts with no header.
     */
    Opened open(byte[] data) throws Exception {
        Opened opened = new Opened();
        while (true) {
            EndUserCryptoHeader header;
            try {
                header = endUser.ParseCryptoHeader(data);
            } catch (EndUserException e) {
                if (e.GetErrorCode() != EndUserError.ERROR_BAD_PARAMETER)
                    throw e;
                break;
            }
            if (header.GetHeaderType() == 1) {
                EndUserSignInfo info = endUser.VerifyInternal(endUser.BASE64Encode(header.GetCryptoData()));
                (opened.decrypted ? opened.signers : opened.sentBy).add(info.GetOwnerInfo().GetSubjCN());
                data = info.GetData();
            } else if (header.GetHeaderType() == 2) {
                data = endUser.CtxDevelop(sfs, endUser.BASE64Encode(header.GetCryptoData()), null).GetData();
                opened.decrypted = true;
            } else {
                opened.senderCert = header.GetCryptoData();
                data = Arrays.copyOfRange(data, header.GetHeaderSize() + header.GetCryptoData().length, data.length);
            }
        }
        if (!opened.decrypted || opened.senderCert == null || opened.signers.isEmpty())
            throw new Exception("not signed, encrypted to the tax service and with the sender's certificate");
        opened.data = data;
        return opened;
    }

    /**
     * A receipt for the sender: the signed receipt enveloped to the sender's certificate in a
     * UA1_CRYPT block, after a UA1_SIGN block with the tax service's detached signature of it.
     */
    byte[] wrap(byte[] receipt, byte[] senderCert) throws Exception {
        byte[] crypt = endUser.AppendCryptoHeader("UA1", 2, endUser.BASE64Decode(
                endUser.CtxEnvelop(sfs, new ArrayList<>(Collections.singletonList(senderCert)), 1, false, true, receipt)));
        byte[] sign = endUser.AppendCryptoHeader("UA1", 1, endUser.BASE64Decode(endUser.CtxSign(sfs, 1, crypt, true, true)));
        return endUser.Concatenate(sign, crypt);
    }
}
