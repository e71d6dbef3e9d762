/*
 * Starts the web server from a port and a path given on the command line.
 */
package com.tordera.certificateAuthority.endUser.libraries.signJava.WebServer;

public class Main {
	public static void main( String[] args ){
		if (args.length != 2) {
        	Utils.printMessage("Invalid parameters. Usage: port path");
        	return;
        }

		// A non-numeric port throws NumberFormatException.
		int port = Integer.parseInt(args[0]);
    	String path = args[1];
    	
    	Server server = new Server(port, path);
    	server.run();
    }
}
