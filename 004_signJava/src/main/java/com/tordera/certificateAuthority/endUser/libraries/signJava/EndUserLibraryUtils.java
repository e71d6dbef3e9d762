package com.tordera.certificateAuthority.endUser.libraries.signJava;

public class EndUserLibraryUtils {
	public native boolean SetCurrentDirectory(String eusignJavaPath);

	public native boolean SetUSBDevice(int index, byte[] name);

	static {
		// Only Exception is caught. An UnsatisfiedLinkError from System.load still fails class
		// loading.
		try {
			String libraryPath = EndUserResourceExtractor.GetInstallPath();
			System.load(libraryPath + "/" + EndUserResourceExtractor.MapLibraryName("EUSignJavaUtils"));
		} catch (Exception e) {
		}
	}

}
