package com.tordera.certificateAuthority.endUser.libraries.signJava;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Класс, разворачивающий ресурсы  */
public class EndUserResourceExtractor {
	/**
	 * The platform flags are set once in the static block below. They choose the resource folder,
	 * the zip name, the library list and the install directory name.
	 */
	private static boolean isWindows;
	private static boolean isSunOS;
	private static boolean isMacOS;
	private static boolean isFreeBSD;
	private static boolean isARM;
	private static boolean isSPARC;
	private static boolean isX86;
	private static String path = "";
	private static boolean preLoad = false;
	private static String version = "1.3.57";
	static {
		try {
			String osName = System.getProperty("os.name").toLowerCase();
			String osArch = System.getProperty("os.arch").toLowerCase();
			isWindows = osName.indexOf("win") >= 0;
			isSunOS = osName.indexOf("sunos") >= 0;
			isMacOS = osName.indexOf("mac") >= 0;
			isFreeBSD = osName.indexOf("freebsd") >= 0;
			isARM = osArch.indexOf("arm") >= 0;
			isSPARC = osArch.indexOf("sparc") >= 0;
			// Only these three exact names count as 32-bit x86. Any other arch that is not ARM or
			// SPARC is treated as 64-bit, so "amd64" gives "/64", ".64" and "-x64-".
			isX86 = "x86".compareTo(osArch) == 0
					|| "i386".compareTo(osArch) == 0
					|| "i686".compareTo(osArch) == 0 ? true : false;
		} catch (Exception ex) {
			// This branch runs only if os.name or os.arch cannot be read. The class then falls
			// back to 32-bit x86 Windows, and the Mac, SunOS and FreeBSD flags stay false.
			isWindows = true;
			isSPARC = false;
			isARM = false;
			isX86 = true;
		}
	}
	/**
	 * Each map holds a "required" and an "optional" list. Only the required files decide whether
	 * an existing install is reused.
	 */
	private final static Map winResourcesNames = Collections.unmodifiableMap(new HashMap(){{
		put("required", new String[] {"EUSignJava.dll", "EUSignCP.dll",
				"CSPBase.dll", "CSPIBase.dll", "CSPExtension.dll", "PKIFormats.dll",
				"KM.dll", "CAConnectors.dll", "LDAPClient.dll", "RF.dll"});
		put("optional", new String[] {"CAGUI.dll", "KM.EKeyAlmaz1C.dll", 
				"KM.EKeyCrystal1.dll", "KM.FileSystem.dll", "KM.TCTEllipseSCard.dll",
				"KM.PKCS11.dll"});
	}});
	private final static Map nixResourcesNames = Collections.unmodifiableMap(new HashMap(){{
		put("required", new String[] {"libEUSignJavaUtils.so", "libosi.so",
				"libEUSignJava.so", "euscp.so", "cspb.so", 
				"cspib.so", "cspe.so", "pkif.so", "km.so", "cac.so", "ldapc.so"});
		put("optional", new String[] {"cagui.so", "libusb.so", 
				"km.ekc1.so", "ekc1.so", "km.fs.so", "osplm.ini"});
	}});
	private final static Map macResourcesNames = Collections.unmodifiableMap(new HashMap(){{
		put("required", new String[] {"libEUSignJavaUtils.dylib", "osi.dylib",
				"libEUSignJava.dylib", "euscp.dylib", "cspb.dylib", 
				"cspib.dylib", "cspe.dylib", "pkif.dylib", "km.dylib", "cac.dylib", "ldapc.dylib"});
		put("optional", new String[] {"cagui.dylib", "libusb.dylib", 
				"km.ekc1.dylib", "ekc1.dylib", "km.fs.dylib", "osplm.ini"});
	}});
	/**
	 * A 64-bit Linux system gives "/Libraries/Nix/64", while 32-bit x86 Windows gives
	 * "/Libraries/Win" with no suffix.
	 */
	private static String GetResourcesLocation() {
		String result;
		if (isWindows) {
			result = "/Libraries/Win";
		} else if (isMacOS) {
			result = "/Libraries/Mac";
		} else {
			result = "/Libraries/Nix";
		}
		if (isSunOS)
			result += "/SunOS";
		else if (isFreeBSD)
			result += "/FreeBSD";
		if (isARM)
			result += "/arm";
		else if (isSPARC)
			result += "/sparc";
		else if (isX86)
		{
		}
		else
			result += "/64";
		return result;
	}
	/**
	 * This uses the same rules as GetResourcesLocation, so ARM FreeBSD gives
	 * "EUSignJavaLibs.Nix.FreeBSD.arm.zip".
	 */
	private static String GetLibrariesZipFileName() {
		String result = "EUSignJavaLibs";
		if (isWindows) {
			result += ".Win";
		} else if (isMacOS) {
			result += ".Mac";
		} else {
			result += ".Nix";
		}
		if (isSunOS)
			result += ".SunOS";
		else if (isFreeBSD)
			result += ".FreeBSD";
		if (isARM)
			result += ".arm";
		else if (isSPARC)
			result += ".sparc";
		else if (isX86)
		{
		}
		else
			result += ".64";
		return result + ".zip";
	}
	private static Map GetResources() {
		Map result;
		if (isWindows) {
			result = winResourcesNames;
		} else if (isMacOS) {
			result = macResourcesNames;
		} else {
			result = nixResourcesNames;
		}
		return result;
	}
	static Class extractorClass;
	/**
	 * A ClassNotFoundException is wrapped in NoClassDefFoundError, and any Throwable is rethrown
	 * unchecked, so callers need no throws clause.
	 */
	static Class loadClass(String name){
		try {
			try {
				return Class.forName(name);
			} catch( ClassNotFoundException e ){
				throw new NoClassDefFoundError().initCause(e);
			}
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}
	/**
	 * Required names come first, so index 0 is always the first required file.
	 */
	private static String[] GetResourcesNames() {
		Map resources = GetResources();
		String[] required = (String[])resources.get("required");
		String[] optional = (String[])resources.get("optional");
		String[] result = new String[required.length+optional.length];
		System.arraycopy(required, 0, result, 0, required.length);
		System.arraycopy(optional, 0, result, required.length, optional.length);
		return result;
	}
	private static boolean IsResourceExistsInJar(String resource) {
		// This only checks that the resource can be opened.
		InputStream in = (extractorClass != null ? extractorClass : (extractorClass = loadClass("com.tordera.certificateAuthority.endUser.libraries.signJava.EndUserResourceExtractor"))).getResourceAsStream(resource);
		if (in != null)
				return true;
		else
			return false;
	}
	private static boolean IsResourceExistsInFileSystem(String resource) {
		File file = new File(resource);
		if (file.exists())
			return true;
		else
			return false;
	}
	/**
	 * Compares the SHA-256 of path/name with the raw digest stored in the jar at
	 * /Hashes/name.hash. A read error, a missing hash resource or a hash longer than 32 bytes all
	 * give false. A shorter hash file is compared as if padded with zero bytes.
	 */
	private static boolean CheckFileHash(String path, String name) {
		byte[] buffer = new byte[1024];
		try {
			InputStream in = new FileInputStream(new File(path+"/"+name));
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			int readed = 0;
			while((readed = in.read(buffer)) != -1)
				md.update(buffer, 0, readed);
			byte[] digest = md.digest();
			in.close();
			in = (extractorClass != null ? extractorClass : (extractorClass = loadClass("com.tordera.certificateAuthority.endUser.libraries.signJava.EndUserResourceExtractor"))).getResourceAsStream("/Hashes/" + name + ".hash");
			byte[] hash = new byte[digest.length];
			int srcPos = 0;
			while ((readed = in.read(buffer)) != -1)
			{
				if ((srcPos + readed) > hash.length)
				{
					in.close();
					return false;
				}
				System.arraycopy(buffer, 0, hash, srcPos, readed);
				srcPos += readed;
			}
			in.close();
			return Arrays.equals(digest, hash);
		}
		catch (Exception ex)
		{
			return false;
		}
	}
	/**
	 * Only existence is checked, not content or hash.
	 */
	private static boolean CheckRequiredResources(String path) {
		String[] required = (String[])GetResources().get("required");
		for (int i = 0; i < required.length; i++) {
			if (!IsResourceExistsInFileSystem(path+'/'+required[i]))
				return false;
		}
		return true;
	}
	private static void WriteResourceToFile(String resource,
			String file) throws Exception {
		byte[] buf = new byte[1024];
		int len = -1;
		InputStream in = (extractorClass != null ? extractorClass : (extractorClass = loadClass("com.tordera.certificateAuthority.endUser.libraries.signJava.EndUserResourceExtractor"))).getResourceAsStream(resource);
		// A resource missing from the jar is skipped silently, so an absent optional file leaves
		// nothing behind.
		if (in == null)
			return;
		File resourceFile = new File(file);
		BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(resourceFile));
		while ((len = in.read(buf)) != -1)
			out.write(buf, 0, len);
		out.close();
	}
	private static void WriteResourceToFile(URL resource,
			String file) throws Exception {
		byte[] buf = new byte[1024];
		int len = -1;
		InputStream in = resource.openStream();
		File resourceFile = new File(file);
		BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(resourceFile));
		while ((len = in.read(buf)) != -1)
			out.write(buf, 0, len);
		out.close();
		in.close();
	}
	/**
	 * Downloads the platform zip into installPath and rejects it unless its hash matches. It then
	 * unpacks every entry into installPath.
	 */
	private static void WriteResourcesToPath(URL codebaseURL,
			String installPath) throws Exception {
		String fileName = installPath+"/"+GetLibrariesZipFileName();
		WriteResourceToFile(codebaseURL, fileName);
		byte[] buf = new byte[1024];
		if (!CheckFileHash(installPath, GetLibrariesZipFileName()))
			throw new IOException();
		String basePath = new File(installPath).getCanonicalPath() + File.separator;
		InputStream fin = new FileInputStream(new File(fileName));
		ZipInputStream zin = new ZipInputStream(fin);
		ZipEntry ze = zin.getNextEntry();
		while (ze != null) {
			String entryName = ze.getName();
			File file = new File(installPath+'/'+entryName);
			// An entry whose canonical path leaves installPath, such as "../x", aborts the whole
			// extraction.
			if (!file.getCanonicalPath().startsWith(basePath)) {
				zin.close();
				throw new IOException();
			}
			BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file));
			int len = -1;
			while ((len = zin.read(buf)) != -1)
				out.write(buf, 0, len);
			out.close();
			zin.closeEntry();
			ze = zin.getNextEntry();
		}
		zin.close();
	}
	private static void PreLoadResource(String filePath) throws Exception {
		if (!IsResourceExistsInFileSystem(filePath))
			return;
		// Only paths containing a native library extension are loaded, so "osplm.ini" is never
		// passed to System.load.
		if (filePath.indexOf(".dll") >= 0 || filePath.indexOf(".so") >= 0 || filePath.indexOf(".dylib") >= 0)
			{
			System.load(filePath);
			// After the utils library loads on Mac or Unix, the working directory is set to the
			// install path. A failure here is ignored.
			if (!isWindows && ((isMacOS && filePath.indexOf("libEUSignJavaUtils.dylib") >= 0) || filePath.indexOf("libEUSignJavaUtils.so") >= 0))
				try
				{
				new EndUserLibraryUtils().SetCurrentDirectory(GetInstallPath());
				}
			catch (Exception ex) { };
			}
	}
	/**
	 * Deletes depth-first and throws if any file or directory cannot be deleted.
	 */
	private static void RemoveDirectory(File fileOrDir) throws IOException {
		if (fileOrDir.isDirectory()) {
			File[] files = fileOrDir.listFiles();
			for (int i = 0; i < files.length; i++) {
				RemoveDirectory(files[i]);
			}
		}
		if (!fileOrDir.delete()) {
			throw new FileNotFoundException();
		}
	}
	/** Возвращает признак того, что платформа Windows */
	public static boolean IsWindows() { return isWindows; }
	/** Устанавливает путь, в котором развернуть ресурсы */
	public static void SetPath(String path) { EndUserResourceExtractor.path = path; }
	/** Возвращает путь, в котором развернуть ресурсы */
	public static String GetPath() { return path; }
	/** Устанавливает признак что после разворачивания ресурсов надо их предзагрузить */
	public static void SetPreLoad(boolean preLoad) { EndUserResourceExtractor.preLoad = preLoad; }
	/** Возвращает признак что после разворачивания ресурсов надо их предзагрузить */
	public static boolean GetPreLoad() { return preLoad; }
	/** Возвращает путь, в котором развернуты ресурсы */
	public static String GetInstallPath() {
		// With tmpdir "/tmp" on a 64-bit system this gives "/tmp/EUSign-x64-1.3.57". Only '/'
		// counts as a trailing separator.
		String tmpPath;
		if (path.equals(""))
			tmpPath = System.getProperty("java.io.tmpdir");
		else
			tmpPath = path;
		if (tmpPath.charAt(tmpPath.length()-1) != '/')
			tmpPath += "/";
		String installPath = tmpPath+"EUSign";
		if (isARM)
			installPath += "-arm-";
		else if (isSPARC)
			installPath += "-sparc-";
		else if (isX86)
			installPath += "-x86-";
		else
			installPath += "-x64-";
		// The version is part of the directory name, so each version extracts into its own
		// directory.
		installPath += version;
		return installPath;
	}
	/** Разворачивает ресурсы */
	public static String ExtractResources() throws Exception {
		// Extraction runs only when the directory is missing or lacks a required file; otherwise
		// the existing files are used as they are.
		String installPath = GetInstallPath();
		String codebase = GetResourcesLocation();
		String[] resourcesFiles = GetResourcesNames();
		File installDir = new File(installPath);
		if (!installDir.exists() || !CheckRequiredResources(installPath)) {
			installDir.mkdir();
			try {
				// If the first required file is in the jar, every file is copied from the jar.
				// Otherwise the zip is fetched relative to codebaseURL, which must be set before
				// this call.
				if (IsResourceExistsInJar(codebase+"/"+resourcesFiles[0])) {
					for (int i = 0; i < resourcesFiles.length; i++) {
					WriteResourceToFile(codebase+"/"+resourcesFiles[i],
							installPath+"/"+resourcesFiles[i]);
				}
				}
				else
					WriteResourcesToPath(new URL(codebaseURL, EndUserResourceExtractor.GetLibrariesZipFileName()), installPath);
			} catch (Exception ex) {
				// The directory is removed so the next call retries the whole extraction. An
				// exception from the removal replaces the original one.
				RemoveDirectory(installDir);
				throw ex;
			}
		}
		// Files load in list order, required before optional, and missing files are skipped.
		if (preLoad)
			for (int i = 0; i < resourcesFiles.length; i++) {
				PreLoadResource(installPath+"/"+resourcesFiles[i]);
			}
		return installPath;
	}
	/** Устанавливает настойки USB устройств 
     * @param type - тип устройства
     * @param settings - настройки
     @return Возвращает признак того, что настойки установлены */
	public static boolean SetUSBDevice(int type, byte[] settings) {
		// Only non-Windows platforms are handled; Windows and any exception both give false.
		if (!isWindows) {
			try {
				return new EndUserLibraryUtils().SetUSBDevice(type, settings);
			}
			catch (Exception ex)
			{
				return false;
			}
		}
		else
			return false;
	}
	/** Возвращает поток с настойками, считанными из файла 
	 * @param  settingsFile -  имя файла с настойками
	 @return Возвращает поток с настойками, считанными из файла */
	public static InputStream GetSettingsFile(String settingsFile) {
		InputStream result;
			try {
			// The result is null when no such settings resource exists.
			result = (extractorClass != null ? extractorClass : (extractorClass = loadClass("com.tordera.certificateAuthority.endUser.libraries.signJava.EndUserResourceExtractor"))).getResourceAsStream("/Settings/" + settingsFile);
		}
		catch (Exception ex)
		{
			return null;
		}
		return result;
	}
	/**
	 * On Mac the name is always "lib<name>.dylib", so "foo" gives "libfoo.dylib".
	 */
	public static String MapLibraryName(String libName) {
		if (isMacOS)
			return "lib" + libName + ".dylib";
		return System.mapLibraryName(libName);
	}
	public static URL codebaseURL = null;
	/**
	 * The unchecked cast lets a checked Throwable escape a method that declares none. The return
	 * type exists only so callers can write "throw rethrow(t)".
	 */
	private static  <T extends Throwable> RuntimeException rethrow( Throwable t ) throws T {
	    throw (T)t;
	}
}
