package com.tordera.certificateAuthority.endUser.libraries.signJava;

public class EndUserLibraryUtils {
	public native boolean SetCurrentDirectory(String eusignJavaPath);

	public native boolean SetUSBDevice(int index, byte[] name);

	static {
		// An Exception, like an UnsatisfiedLinkError from System.load, fails class loading with its
		// cause.
		try {
			String libraryPath = EndUserResourceExtractor.GetInstallPath();
			System.load(libraryPath + "/" + EndUserResourceExtractor.MapLibraryName("EUSignJavaUtils"));
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

}
