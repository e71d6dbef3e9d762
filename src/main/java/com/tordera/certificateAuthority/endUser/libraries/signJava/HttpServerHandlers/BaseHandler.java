/*
 * Shared plumbing for the HTTP handlers: checking the request method, reading and setting the
 * "Session=" cookie, sending byte, text or file responses, and parsing query strings and form
 * bodies into maps. Subclasses call these helpers from their own handle, and the default handle
 * rejects every request with 400. Each makeResponse variant sends the headers and closes the body,
 * so it has to be the last thing done with an exchange.
 */
package com.tordera.certificateAuthority.endUser.libraries.signJava.HttpServerHandlers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseHandler implements HttpHandler {
	protected static String HEADER_COOKIE = "Cookie";
	protected static String HEADER_SET_COOKIE = "Set-Cookie";
	/**
	 * The prefix includes the "=", so the session value is everything after it.
	 */
	protected static String SESSION_COOKIE = "Session=";
	
    /**
     * methods is a pipe-separated list such as "GET|POST"; the request method must match one entry
     * exactly, case included.
     */
    protected boolean isRequestMethodAllowed(HttpExchange httpExchange, String methods) {
        for (String method : methods.split("\\|")) {
            if (httpExchange.getRequestMethod().equals(method)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Returns null when there is no Cookie header or no header value starts with the prefix; a
     * value "Session=abc" yields "abc", and the first matching value wins.
     */
    protected String getSession(HttpExchange httpExchange) {
        List<String> cookies = httpExchange.getRequestHeaders().getOrDefault(HEADER_COOKIE, null);
        
        if (cookies == null)
        	return null;
        
        for (String cookie : cookies) {
        	if (cookie.startsWith(SESSION_COOKIE)) {
        		return cookie.substring(SESSION_COOKIE.length());
        	}
        }
        
        return null;
    }
    
    protected void setSession(HttpExchange httpExchange, String session) {
        // set replaces any Set-Cookie header already staged on this response rather than adding a
        // second one.
        httpExchange.getResponseHeaders().set(HEADER_SET_COOKIE, SESSION_COOKIE+session);
    }
    
    protected void makeResponse(HttpExchange httpExchange, int code, byte[] response) throws IOException {
    	// A length of 0 makes the server send the body chunked, so the byte count need not be
    	// known up front; closing the stream ends the exchange.
    	httpExchange.sendResponseHeaders(code, 0);
        OutputStream outStream = httpExchange.getResponseBody();
        
        outStream.write(response);
        outStream.close();
    }
    
    protected void makeResponse(HttpExchange httpExchange, int code, String response) throws IOException {
    	makeResponse(httpExchange, code, response != null ? response.getBytes() : null);
    }
    
    /**
     * The file is opened before the headers go out, so one that can't be read sends no 200; the
     * response is closed on every path.
     */
    protected void makeResponse(HttpExchange httpExchange, int code, Path response) throws IOException {
        try (InputStream inStream = Files.newInputStream(response)) {
            httpExchange.sendResponseHeaders(200, 0);
            try (OutputStream outStream = httpExchange.getResponseBody()) {
                inStream.transferTo(outStream);
            }
        }
    }
    
    /**
     * Each pair must contain "="; values stay URL-encoded, and a repeated name keeps its last
     * value. No query gives an empty map.
     */
    public static Map<String, String> getQueryMap(String query) {
        String[] params = query != null ? query.split("&") : new String[0];
        Map<String, String> map = new HashMap<String, String>();
        
        for (String param : params) {
            // "a=1" gives name "a" and value "1"; "a=" also works, because the -1 limit keeps the
            // trailing empty string as the value.
            String name = param.split("=")[0];
            String value = param.split("=", -1)[1];
            map.put(name, value);
        }
        
        return map;
    }
    
    /**
     * Reads the body to end of stream in 1024-byte chunks and returns all of it as one array.
     */
    protected byte[] getRequestData(HttpExchange httpExchange) throws IOException {
        InputStream inStream = httpExchange.getRequestBody();
        
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        
        int len;
        byte[] data = new byte[1024];
        while ((len = inStream.read(data, 0, data.length)) != -1) {
            buffer.write(data, 0, len);
        }

        buffer.flush();
        
        return buffer.toByteArray();
    }
    
    /**
     * Returns null unless Content-Type is exactly "application/x-www-form-urlencoded" (a charset
     * suffix fails the check) and every pair splits into exactly two parts. "a=1&b=2" gives {a=1,
     * b=2}, but "a=1&b=" or an empty body gives null, because split drops the trailing empty part.
     */
    protected HashMap<String, String> getParamsFromUrlEncodedRequest(HttpExchange httpExchange) throws IOException {
        String contentType = httpExchange.getRequestHeaders().getFirst("Content-Type");
        
        if (!"application/x-www-form-urlencoded".equals(contentType)) {
            return null;
        }
        
        HashMap<String,String> params = new HashMap<String,String>(); 
        
        String data = new String(getRequestData(httpExchange));
        
        for (String token : data.split("\\&")) {
            String[] param = token.split("\\=");
            
            if (param.length != 2) {
                return null;
            }
            
            // Name and value are decoded only after splitting, so an encoded "=" or "&" inside
            // them survives the split.
            String name = URLDecoder.decode(param[0], StandardCharsets.UTF_8.name());
            String value = URLDecoder.decode(param[1], StandardCharsets.UTF_8.name());
            
            params.put(name, value);
        }
        
        return params;
    }
    
    @Override
    public void handle(HttpExchange httpExchange) throws IOException {
    	// Fallback for any handler that does not override handle.
    	makeResponse(httpExchange, 400, "Bad request");
    }
}
