package com.tordera.certificateAuthority.endUser.libraries.signJava.HttpServerHandlers;

import com.tordera.certificateAuthority.endUser.libraries.signJava.EndUserProxySettings;
import com.tordera.certificateAuthority.endUser.libraries.signJava.EndUserWeb;
import com.tordera.certificateAuthority.endUser.libraries.signJava.WebServer.Constants;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Forwards a request of the browser's signing library (to a CA's OCSP, TSP or CMP service) to the
 * address named by its "address" query parameter: GET is downloaded, POST uploaded with its body.
 * The answer is what came back.
 */
public class ProxyHandler extends BaseHandler {
    @Override
    public void handle(HttpExchange httpExchange) throws IOException {
        if (!isRequestMethodAllowed(httpExchange, "GET|POST")) {
            makeResponse(httpExchange, 400, "400 Bad Request");
            return;
        }

        Map<String, String> parameters = getQueryMap(httpExchange.getRequestURI().getRawQuery());
        if (!parameters.containsKey("address")) {
            makeResponse(httpExchange, 400, "400 Bad Request");
            return;
        }
        String address = URLDecoder.decode(parameters.get("address"), StandardCharsets.UTF_8.name());

        EndUserWeb web = new EndUserWeb(new EndUserProxySettings(Constants.PROXY_USE,
                Constants.PROXY_USER.equals(""), Constants.PROXY_ADDRESS, Constants.PROXY_PORT,
                Constants.PROXY_USER, Constants.PROXY_PASSWORD, !Constants.PROXY_PASSWORD.equals("")));
        byte[] response = httpExchange.getRequestMethod().equals("GET") ?
                web.DownloadFile(address) : web.UploadFile(address, getRequestData(httpExchange));
        if (response == null) {
            makeResponse(httpExchange, 502, "502 Bad Gateway");
            return;
        }

        makeResponse(httpExchange, 200, response);
    }
}
