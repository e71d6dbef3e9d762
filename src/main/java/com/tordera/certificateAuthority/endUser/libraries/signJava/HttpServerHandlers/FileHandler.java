/*
 * Serves regular files from a base directory over GET, mapping the request path onto that
 * directory. Other methods get 400; anything that is not a regular file inside the directory gets
 * 404, and any exception while resolving or sending gives 500.
 */
package com.tordera.certificateAuthority.endUser.libraries.signJava.HttpServerHandlers;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;

public class FileHandler extends BaseHandler {
    /**
     * Base directory; its canonical form bounds which files may be served.
     */
    private String path;
	
	public FileHandler(String path) {
		this.path = path;
	}
	
    @Override
    public void handle(HttpExchange httpExchange) throws IOException {
        if (!isRequestMethodAllowed(httpExchange, "GET")) {
            makeResponse(httpExchange, 400, "400 Bad Request");
            return;
        }
        
        try {
			String name = httpExchange.getRequestURI().getPath();
			// The URI path is already decoded and starts with "/", and File joins it beneath the
			// base, so "/a/b.txt" maps to path/a/b.txt.
			File file = new File(path, name);
			
			// Files outside the served directory, and folders, are treated as missing
			boolean insideBase = file.getCanonicalFile().toPath()
					.startsWith(new File(path).getCanonicalFile().toPath());
			
			if (!insideBase || !file.isFile()) {
				makeResponse(httpExchange, 404, "404 Not Found");
	            return;
			}
			
			makeResponse(httpExchange, 200, file.toPath());
		} catch (Exception e) {
			makeResponse(httpExchange, 500, "500 Internal Server Error");
		}
    }
	
}
