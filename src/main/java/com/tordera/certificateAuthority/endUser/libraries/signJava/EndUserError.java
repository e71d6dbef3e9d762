/*
 * Defines integer status codes, grouped into numbered blocks, plus two helpers that sort a code
 * into failure or success. Only ERROR_NONE (0) counts as success, so isError treats every other
 * value as an error, including the WARNING_ codes.
 */
package com.tordera.certificateAuthority.endUser.libraries.signJava;

public class EndUserError {
	// Коды ошибок

	// Ошибка отсутствует
	public static final int ERROR_NONE = 0;

	/**
	 * These two codes sit at the top of the 16-bit range (65535 and 65534), far from the small
	 * numbered groups below.
	 */
	public static final int ERROR_UNKNOWN = 0xFFFF;
	public static final int ERROR_NOT_SUPPORTED = 0xFFFE;

	public static final int ERROR_NOT_INITIALIZED = 1;
	public static final int ERROR_BAD_PARAMETER = 2;
	public static final int ERROR_LIBRARY_LOAD = 3;
	public static final int ERROR_READ_SETTINGS = 4;
	public static final int ERROR_TRANSMIT_REQUEST = 5;
	public static final int ERROR_MEMORY_ALLOCATION = 6;
	/**
	 * Warnings share the numeric space with errors, so isError(7) returns true. Code that reads
	 * this value as an end-of-enumeration signal has to test for the value itself rather than rely
	 * on isError.
	 */
	public static final int WARNING_END_OF_ENUM = 7;
	public static final int ERROR_PROXY_NOT_AUTHORIZED = 8;
	public static final int ERROR_NO_GUI_DIALOGS = 9;
	public static final int ERROR_DOWNLOAD_FILE = 10;
	public static final int ERROR_WRITE_SETTINGS = 11;
	public static final int ERROR_CANCELED_BY_GUI = 12;
	public static final int ERROR_OFFLINE_MODE = 13;

	/**
	 * Each related group starts just after a multiple of 16: 17-24, 33-37, 49-55, 65-68, 81-85 and
	 * 97.
	 */
	public static final int ERROR_KEY_MEDIAS_FAILED = 17;
	public static final int ERROR_KEY_MEDIAS_ACCESS_FAILED = 18;
	public static final int ERROR_KEY_MEDIAS_READ_FAILED = 19;
	public static final int ERROR_KEY_MEDIAS_WRITE_FAILED = 20;
	public static final int WARNING_KEY_MEDIAS_READ_ONLY = 21;
	public static final int ERROR_KEY_MEDIAS_DELETE = 22;
	public static final int ERROR_KEY_MEDIAS_CLEAR = 23;
	public static final int ERROR_BAD_PRIVATE_KEY = 24;

	public static final int ERROR_PKI_FORMATS_FAILED = 33;
	public static final int ERROR_CSP_FAILED = 34;
	public static final int ERROR_BAD_SIGNATURE = 35;
	public static final int ERROR_AUTH_FAILED = 36;
	public static final int ERROR_NOT_RECEIVER = 37;

	public static final int ERROR_STORAGE_FAILED = 49;
	public static final int ERROR_BAD_CERT = 50;
	public static final int ERROR_CERT_NOT_FOUND = 51;
	public static final int ERROR_INVALID_CERT_TIME = 52;
	public static final int ERROR_CERT_IN_CRL = 53;
	public static final int ERROR_BAD_CRL = 54;
	public static final int ERROR_NO_VALID_CRLS = 55;

	public static final int ERROR_GET_TIME_STAMP = 65;
	public static final int ERROR_BAD_TSP_RESPONSE = 66;
	public static final int ERROR_TSP_SERVER_CERT_NOT_FOUND = 67;
	public static final int ERROR_TSP_SERVER_CERT_INVALID = 68;

	public static final int ERROR_GET_OCSP_STATUS = 81;
	public static final int ERROR_BAD_OCSP_RESPONSE = 82;
	public static final int ERROR_CERT_BAD_BY_OCSP = 83;
	public static final int ERROR_OCSP_SERVER_CERT_NOT_FOUND = 84;
	public static final int ERROR_OCSP_SERVER_CERT_INVALID = 85;

	public static final int ERROR_LDAP_ERROR = 97;

	// Проверка на ошибку
	public static boolean isError(int errorCode) {
		// Any nonzero value, positive or negative, counts as an error. For example, 21 (a
		// read-only warning) gives true.
		return (errorCode != EndUserError.ERROR_NONE);
	}

	// Проверка на успешное завершение
	public static boolean isSuccess(int errorCode) {
		// This is the negation of isError, so the two always disagree, and only 0 yields true.
		return !EndUserError.isError(errorCode);
	}
}
