/*
 * Runs an embedded HTTP server for a signing demo: run() stores the Crypto singleton in a static
 * field, then binds handlers for login, logout, the versioned API, a proxy, and a catch-all that
 * serves pages and files. Session state lives in the DB singleton and fixes the order of calls. A
 * GET of the index page creates a session and embeds its auth token in the page. A POST to /login
 * makes that session logged in only if the token, a DB user/password pair, and a signature over
 * the token from exactly one signer all check out. The API handler serves document hashes, stored
 * signatures, tax reports and receipts only to logged-in sessions.
 */
package com.tordera.certificateAuthority.endUser.libraries.signJava.WebServer;

import com.tordera.certificateAuthority.endUser.libraries.signJava.EndUserOwnerInfo;
import com.tordera.certificateAuthority.endUser.libraries.signJava.EndUserSignInfo;
import com.tordera.certificateAuthority.endUser.libraries.signJava.HttpServerHandlers.BaseHandler;
import com.tordera.certificateAuthority.endUser.libraries.signJava.HttpServerHandlers.FileHandler;
import com.tordera.certificateAuthority.endUser.libraries.signJava.HttpServerHandlers.ProxyHandler;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class Server {

    /**
     * Prefix of the API context; APIHandler routes by exact comparison with this prefix plus
     * "/documents/" or "/taxreports/".
     */
    private static String API_PATH_V1 = "/api/v1";

    private int port;
    private String path;

    private HttpServer server;
    /**
     * Static so that the static APIHandler can reach it; run() assigns it before creating any
     * context, so every handler sees it set.
     */
    private static Crypto crypto = null;

    private class LoginPageHandler extends BaseHandler {
        private String path;

        public LoginPageHandler(String path) {
            this.path = path;
        }

        @Override
        public void handle(HttpExchange httpExchange) throws IOException {
            if (!isRequestMethodAllowed(httpExchange, "GET|POST")) {
                makeResponse(httpExchange, 400, "400 Bad Request");
                return;
            }

            // Looks up the session whose id getSession reads from the request; an unknown id means
            // the client skipped the index page, so it is redirected there.
            DB.Session session = DB.getInstance().getSession(getSession(httpExchange));
            if (session == null) {
                httpExchange.getResponseHeaders().set("Location", "/index.html");
                makeResponse(httpExchange, 301, "Moved Permanently");
                return;
            }

            // GET only re-renders the user info of a session that is already logged in; POST
            // performs the login and is refused for a session that is already logged in.
            if (httpExchange.getRequestMethod().equals("GET")) {
                if (!session.isLogin) {
                    httpExchange.getResponseHeaders().set("Location", "/index.html");
                    makeResponse(httpExchange, 403, "Forbidden");
                    return;
                }
            } else {
                if (session.isLogin) {
                    makeResponse(httpExchange, 400, "400 Bad Request");
                    return;
                }

                HashMap<String, String> params = getParamsFromUrlEncodedRequest(httpExchange);
                if (params == null) {
                    makeResponse(httpExchange, 400, "400 Bad Request");
                    return;
                }

                String token = params.get("token");
                String signature = params.get("signature");
                String username = params.get("username");
                String password = params.get("password");

                // The token must equal the one IndexPageHandler issued for this session, and DB
                // must hold a user with that name and password; both checks run before signature
                // verification.
                if (!session.authToken.equals(token) || DB.getInstance().getUser(username, password) == null) {
                    makeResponse(httpExchange, 403, "Forbidden");
                    return;
                }

                // The session token must be signed by exactly one signer
                ArrayList<EndUserSignInfo> signers;
                try {
                    // The signed data is the UTF-8 bytes of this session's own token, which ties
                    // the signature to this session.
                    byte[] data = session.authToken.getBytes("UTF-8");
                    signers = crypto.verifyExternal(data, signature);
                    if (signers.size() != 1) {
                        makeResponse(httpExchange, 403, "Forbidden");
                        return;
                    }
                } catch (Exception e) {
                    // Any exception from verification, such as a malformed signature, ends in 403
                    // with the exception text appended.
                    makeResponse(httpExchange, 403, "Forbidden - " + e.toString());
                    return;
                }

                EndUserOwnerInfo signer = signers.get(0).GetOwnerInfo();

                // The signer's details are cached as HTML on the session, so later GETs can render
                // them without verifying again.
                session.isLogin = true;
                session.userInfo = "<b>Subject:</b> " + signer.GetSubjCN() + "<br>" +
                                    "<b>DRFO:</b> " + signer.GetSubjDRFOCode() + "<br>" +
                                    "<b>EDRPOU:</b> " + signer.GetSubjEDRPOUCode() + "<br>" +
                                    "<b>Issuer:</b> " + signer.GetIssuerCN() + "<br>" +
                                    "<b>Serial:</b> " + signer.GetSerial() + "<br>";
            }

            // Both a GET from a logged-in session and a successful POST reach this point and
            // render the same page.
            File file = new File(this.path, "userinfo.html");
            if (!file.exists()) {
                makeResponse(httpExchange, 404, "404 Not Found");
                return;
            }

            String data = Utils.readFileString(file.getAbsolutePath());
            // String.replaceAll treats the first argument as a regular expression, and in the
            // replacement '$' and backslash act as group references and escapes; every occurrence
            // of the placeholder is replaced.
            data = data.replaceAll("<!--% user_info %-->", session.userInfo);

            // The session id is sent again with the page, so the browser keeps the logged-in
            // session.
            setSession(httpExchange, session.uuid);
            makeResponse(httpExchange, 200, data);
        }
    }

    /**
     * Accepts POST only; a known session is deleted from DB, so later requests with its id find no
     * session, and both known and unknown sessions end in a 301 to the index page.
     */
    private class LogoutPageHandler extends BaseHandler {
        @Override
        public void handle(HttpExchange httpExchange) throws IOException {
            if (!isRequestMethodAllowed(httpExchange, "POST")) {
                makeResponse(httpExchange, 400, "400 Bad Request");
                return;
            }

            DB.Session session = DB.getInstance().getSession(getSession(httpExchange));
            if (session == null) {
                httpExchange.getResponseHeaders().set("Location", "/index.html");
                makeResponse(httpExchange, 301, "Moved Permanently");
                return;
            }

            DB.getInstance().removeSession(session.uuid);

            httpExchange.getResponseHeaders().set("Location", "/index.html");
            makeResponse(httpExchange, 301, "Moved Permanently");
        }
    }

    /**
     * Static nested class; it reaches crypto and API_PATH_V1 only through the static fields.
     */
    private static class APIHandler extends BaseHandler {
        private String path;

        public APIHandler(String path) {
            this.path = path;
        }

        /**
         * Returns null if the body cannot be read or parsed, and also if the JSON is not an
         * object, because the cast failure is caught; callers answer null with 400.
         */
        private JSONObject getRequest(HttpExchange httpExchange) {
            try {
                String requestString = new String(Utils.readStream(httpExchange.getRequestBody()), StandardCharsets.UTF_8);
                return (JSONObject)new JSONParser().parse(requestString);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public void handle(HttpExchange httpExchange) throws IOException {
            if (!isRequestMethodAllowed(httpExchange, "GET|POST")) {
                makeResponse(httpExchange, 400, "400 Bad Request");
                return;
            }

            // Unlike the page handlers, no redirect is sent: API clients without a logged-in
            // session get a plain 403.
            DB.Session session = DB.getInstance().getSession(getSession(httpExchange));
            if (session == null) {
                makeResponse(httpExchange, 403, "Forbidden");
                return;
            }

            if (!session.isLogin) {
                makeResponse(httpExchange, 403, "Forbidden");
                return;
            }

            String documentsPath = new File(this.path, "Documents").getAbsolutePath();
            // Paths must match exactly, trailing slash included; "/api/v1/documents" without the
            // slash falls through to the final 400.
            String path = httpExchange.getRequestURI().getPath();

            if (path.equals(API_PATH_V1 + "/documents/")) {
                String documentsToSign = new File(documentsPath, "Sign").getAbsolutePath();
                // The Sign folder is read again on every request, for GET and POST alike; the
                // map's keys are the file names that clients send back as "name".
                HashMap<String, byte[]> filesData = Utils.readFiles(documentsToSign, "p7s");

                if (httpExchange.getRequestMethod().equals("GET")) {
                    Map<String, String> parameters = getQueryMap(httpExchange.getRequestURI().getQuery());
                    if (!parameters.containsKey("hashAlgo")) {
                        makeResponse(httpExchange, 400, "400 Bad Request");
                        return;
                    }

                    int hashAlgo;
                    try {
                        // The number is passed unchanged to crypto.hashData; for example,
                        // "?hashAlgo=abc" fails to parse and gets 400.
                        hashAlgo = Integer.parseInt(parameters.get("hashAlgo"));
                    } catch (NumberFormatException e) {
                        makeResponse(httpExchange, 400, "400 Bad Request");
                        return;
                    }

                    JSONArray documents = new JSONArray();

                    for (String fileName : filesData.keySet()) {
                        try {
                            JSONObject document = new JSONObject();
                            document.put("name", fileName);
                            // A failure to hash any one file aborts the whole listing with 500, so
                            // no partial list is returned.
                            document.put("hash", crypto.hashData(hashAlgo, filesData.get(fileName)));
                            documents.add(document);
                        } catch (Exception ex) {
                            makeResponse(httpExchange, 500, "500 Internal Server Error");
                            return;
                        }
                    }

                    JSONObject response = new JSONObject();
                    response.put("documents", documents);

                    makeResponse(httpExchange, 200, response.toJSONString());
                    return;
                }

                // Any method other than GET that passed the method check, which can only be POST,
                // lands here to submit signatures.
                JSONObject request = getRequest(httpExchange);

                if (request == null || !request.containsKey("documents")) {
                    makeResponse(httpExchange, 400, "400 Bad Request");
                    return;
                }

                JSONArray documents = (JSONArray)request.get("documents");
                if (documents == null || documents.size() == 0) {
                    makeResponse(httpExchange, 400, "400 Bad Request");
                    return;
                }

                // Each request entry is echoed back with a "signInfos" array added; an exception
                // in any entry answers 500 for the whole request, but signature files already
                // written for earlier entries stay on disk.
                for (int i = 0; i < documents.size(); ++i) {
                    try {
                        JSONObject document = (JSONObject)documents.get(i);
                        String fileName = (String)document.get("name");
                        String signature = (String)document.get("signature");

                        byte[] data = filesData.get(fileName);
                        // The signature is checked against the stored bytes of the file with that
                        // name; a name not in the map passes null data to verifyExternal.
                        ArrayList<EndUserSignInfo> results = crypto.verifyExternal(data, signature);

                        File signatureFile = new File(documentsToSign, fileName + ".p7s");
                        // The canonical parent of the target must be the canonical Sign folder.
                        // For example, the name "../x" resolves to Documents/x.p7s, whose parent
                        // is Documents, and the name "a/b" resolves under Sign/a; both get 400.
                        File signatureFolder = signatureFile.getCanonicalFile().getParentFile();
                        if (signatureFolder == null || !signatureFolder.equals(new File(documentsToSign).getCanonicalFile())) {
                            makeResponse(httpExchange, 400, "400 Bad Request");
                            return;
                        }

                        // The decoded signature is stored next to its document under the document
                        // name with ".p7s" appended.
                        Utils.writeFile(signatureFile.getAbsolutePath(), Base64.getDecoder().decode(signature));

                        JSONArray signInfos = new JSONArray();
                        // One JSON entry is built for each signer that verification returned.
                        for (EndUserSignInfo result: results) {
                            // A fresh formatter is created for each signer; it formats the time in
                            // the JVM's default time zone.
                            DateFormat dateFormatter = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

                            JSONObject signInfo = new JSONObject();
                            signInfo.put("subjCN", result.GetOwnerInfo().GetSubjCN());
                            signInfo.put("subjDRFOCode", result.GetOwnerInfo().GetSubjDRFOCode());
                            signInfo.put("subjEDRPOUCode", result.GetOwnerInfo().GetSubjEDRPOUCode());
                            signInfo.put("issuerCN", result.GetOwnerInfo().GetIssuerCN());
                            signInfo.put("serial", result.GetOwnerInfo().GetSerial());
                            signInfo.put("isTimeStamp", result.GetTimeInfo().IsTimeStamp());
                            signInfo.put("time", dateFormatter.format(result.GetTimeInfo().GetTime()));
                            signInfos.add(signInfo);
                            }
                            // The request's own document object is changed in place, and the same
                            // array becomes the response.
                            document.put("signInfos", signInfos);
                        } catch (Exception ex) {
                            makeResponse(httpExchange, 500, "500 Internal Server Error");
                            return;
                        }
                    }

                    JSONObject response = new JSONObject();
                    response.put("documents", documents);

                    makeResponse(httpExchange, 200, response.toJSONString());
                    return;
            } else if (path.equals(API_PATH_V1 + "/taxreports/")) {
                String taxReportsPath = new File(documentsPath, "TaxReports").getAbsolutePath();
                // Tax reports are read from Documents/TaxReports on every request, with "bin" as
                // the second argument.
                HashMap<String, byte[]> taxReportsData = Utils.readFiles(taxReportsPath, "bin");

                if (httpExchange.getRequestMethod().equals("GET")) {
                    JSONArray taxReports = new JSONArray();
                    for (String fileName : taxReportsData.keySet()) {
                        try {
                            JSONObject taxReport = new JSONObject();
                            taxReport.put("name", fileName);
                            // Raw report bytes are sent Base64 encoded under "data".
                            taxReport.put("data", Base64.getEncoder().encodeToString(taxReportsData.get(fileName)));
                            taxReports.add(taxReport);
                        } catch (Exception ex) {
                            makeResponse(httpExchange, 500, "500 Internal Server Error");
                            return;
                        }
                    }

                    JSONObject response = new JSONObject();
                    // The certificate from crypto.getEnvelopCert() is sent with the reports under
                    // "taxServerCert".
                    response.put("taxServerCert", crypto.getEnvelopCert());
                    response.put("taxReports", taxReports);

                    makeResponse(httpExchange, 200, response.toJSONString());
                    return;
                }

                JSONObject request = getRequest(httpExchange);

                if (request == null || !request.containsKey("taxReports")) {
                    makeResponse(httpExchange, 400, "400 Bad Request");
                    return;
                }

                JSONArray taxReports = (JSONArray)request.get("taxReports");
                if (taxReports == null || taxReports.size() == 0) {
                    makeResponse(httpExchange, 400, "400 Bad Request");
                    return;
                }

                JSONArray taxReceipts = new JSONArray();

                for (int i = 0; i < taxReports.size(); ++i) {
                    try {
                        JSONObject taxReport = (JSONObject)taxReports.get(i);
                        String fileName = (String)taxReport.get("name");
                        String taxReportData = (String)taxReport.get("data");

                        // The receipt text is built from fixed words and the report name; for a
                        // report named "r1" it contains "r1".
                        String taxReceiptData = "Receipt " + fileName + " recieved";
                        // Unprotecting the submitted report yields senderCert, which becomes the
                        // recipient of the protected receipt, so each receipt goes back to whoever
                        // sent that report.
                        Crypto.EndUserTaxReport tax = crypto.unprotectTaxReport(taxReportData);
                        taxReportData = crypto.protectTaxReceipt(tax.senderCert,"server@mail.com",fileName,taxReceiptData.getBytes("UTF-8"));

                        JSONObject taxReceipt = new JSONObject();
                        taxReceipt.put("name", fileName);
                        // taxReportData now holds the protected receipt from protectTaxReceipt,
                        // not the submitted report.
                        taxReceipt.put("data", taxReportData);

                        taxReceipts.add(taxReceipt);
                    } catch (Exception ex) {
                        // A failure on any one report answers 500, and receipts already built for
                        // earlier reports are discarded.
                        makeResponse(httpExchange, 500, "500 Internal Server Error");
                        return;
                    }
                }

                JSONObject response = new JSONObject();
                response.put("taxReceipts", taxReceipts);

                makeResponse(httpExchange, 200, response.toJSONString());
                return;
            } else {
                // Any other path under the API prefix, including prefix-only paths, gets 400.
                makeResponse(httpExchange, 400, "400 Bad Request");
                return;
            }
        }
    }

    /**
     * Serves the index page and, on each GET, creates a new DB session whose authToken is put into
     * the page; that token is what the client must sign to log in.
     */
    private class IndexPageHandler extends BaseHandler {
        private String path;

        public IndexPageHandler(String path) {
            this.path = path;
        }

        @Override
        public void handle(HttpExchange httpExchange) throws IOException {
            if (!isRequestMethodAllowed(httpExchange, "GET")) {
                makeResponse(httpExchange, 400, "400 Bad Request");
                return;
            }

            File file = new File(this.path, "index.html");
            if (!file.exists()) {
                makeResponse(httpExchange, 404, "404 Not Found");
                return;
            }

            DB.Session session = DB.getInstance().addSession();

            String data = Utils.readFileString(file.getAbsolutePath());
            // Every "<!--% token %-->" placeholder in the page is replaced by the new session's
            // token.
            data = data.replaceAll("<!--% token %-->", session.authToken);

            // The new session id is attached to the response, so the following /login POST finds
            // this session.
            setSession(httpExchange, session.uuid);
            makeResponse(httpExchange, 200, data);
        }
    }

    /**
     * Catch-all for paths that no longer context prefix claims; HttpServer sends each request to
     * the context with the longest matching path prefix.
     */
    private class DefaultHandler extends BaseHandler {
        private HttpHandler indexPageHandler;
        private HttpHandler filesHandler;

        public DefaultHandler(String path) {
            this.indexPageHandler = new IndexPageHandler(path);
            this.filesHandler = new FileHandler(path);
        }

        @Override
        public void handle(HttpExchange httpExchange) throws IOException {
            if (!isRequestMethodAllowed(httpExchange, "GET")) {
                makeResponse(httpExchange, 400, "400 Bad Request");
                return;
            }

            String path = httpExchange.getRequestURI().getPath();
            // Only "/" and "/index.html" create a session; every other GET is served by
            // FileHandler from the same folder.
            if (path.equals("/") || path.equals("/index.html")) {
                this.indexPageHandler.handle(httpExchange);
            } else {
                this.filesHandler.handle(httpExchange);
            }
        }
    }

    /**
     * Only stores the settings; nothing is bound or started until run() is called.
     */
    public Server(int port, String path) {
        this.port = port;
        this.path = path;
    }

    /**
     * Failures during startup are printed, not thrown, so a caller cannot tell from the call alone
     * whether the server is running.
     */
    public void run() {
        try {
            crypto = Crypto.getInstance();

            // A backlog of 0 lets the system choose its default queue length for pending
            // connections.
            server = HttpServer.create(new InetSocketAddress(port), 0);
            server.createContext("/login", new LoginPageHandler(this.path));
            server.createContext("/logout", new LogoutPageHandler());
            server.createContext(API_PATH_V1, new APIHandler(this.path));
            server.createContext("/proxyhandler", new ProxyHandler());
            // "/" matches every path not claimed by a longer context such as /login or /api/v1.
            server.createContext("/", new DefaultHandler(this.path));
            // A cached thread pool lets handlers run at the same time, so they share the DB
            // sessions and the static crypto instance across threads.
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();

            Utils.printMessage("Server started at http://localhost:" + port);
            Utils.printMessage("Users for 2FA (login|password):");
            // Prints each DB user as name and password separated by '|', for use in the login
            // form.
            for (DB.User user: DB.getInstance().getUsers()) {
                Utils.printMessage("    " + user.name + '|' + user.password);
            }
        } catch (Exception e) {
            Utils.printMessage("Start server failed. Error - " + e);
        }
    }
}
