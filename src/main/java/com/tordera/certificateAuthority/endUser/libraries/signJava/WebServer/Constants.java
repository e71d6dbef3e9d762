/*
 * Static settings that Crypto reads once at startup: where the server key is and how to open it,
 * which CA list and CA certificate bundle to load, proxy settings, and the default OCSP and TSP
 * hosts.
 */
package com.tordera.certificateAuthority.endUser.libraries.signJava.WebServer;

public class Constants {
	/**
	 * A non-empty name makes Crypto read the key from this file under the code's directory; an
	 * empty one makes it look up the key media type and device below instead.
	 */
	public static String SERVER_PK_FILE_NAME = "Key-6-Server.pfx";
	public static String SERVER_PK_JKS_ALIAS = "";
	public static String SERVER_PK_KEY_MEDIA_TYPE_NAME = "";
	public static String SERVER_PK_KEY_MEDIA_DEVICE_NAME = "";
	public static String SERVER_PK_PASSWORD = "PK_PASSWORD_PLACEHOLDER";
	public static String[] SERVER_PK_CERTIFICATES_FILE_NAMES = new String[]{};
	public static String SERVER_PK_CA_ISSUER_CN = "Тестовий ЦСК АТ \"ІІТ\"";
	
	public static String CAS_JSON_FILE_NAME = "CAs.Test.All.json";
	public static String CA_CERTIFICATES_FILE_NAME = "CACertificates.Test.All.p7b";
	
	public static boolean PROXY_USE = false;
	public static String PROXY_ADDRESS = "";
	public static String PROXY_PORT = "3128";
	public static String PROXY_USER = "";
	public static String PROXY_PASSWORD = "";
	public static String DEFAULT_OCSP_SERVER = "czo.gov.ua";
	public static String DEFAULT_TSP_SERVER = "acskidd.gov.ua";
}
