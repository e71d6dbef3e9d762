/*
 * Detects the operating system and processor once, in a static initializer, and from that picks
 * the native library file set and where to find it: bundled in the jar, on disk beside the jar, or
 * on the JVM library path. ExtractResources copies those files into an install folder named after
 * the processor and version, either from the jar or from a zip downloaded relative to codebaseURL
 * and checked against a SHA-256 hash resource. It then loads the files if preloading is on. All
 * state is static, so SetPath, SetPreLoad and codebaseURL must be set before ExtractResources or
 * GetInstallPath is called. LoadLibrary and MapLibraryName later load single libraries from the
 * same place, and GetSettingsFile serves the settings files bundled in the jar.
 */
package com.tordera.certificateAuthority.endUser.libraries.signJava;

import java.applet.Applet;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.security.CodeSource;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

@SuppressWarnings({"unused", "UnnecessaryContinue"})
public class EndUserResourceExtractor
{
	// The static initializer sets these flags once. The selection methods below test them in a
	// fixed order, so on each method Windows wins over macOS and Android.
	private static boolean isWindows;
	private static boolean isSunOS;
	private static boolean isMacOS;
	private static boolean isFreeBSD;
	private static boolean isAIX;
	private static boolean isAndroid;
	private static boolean isARM;
	private static boolean isSPARC;
	private static boolean isX86;
	private static boolean isARM64;
	// Empty means GetInstallPath falls back to the temporary directory. The static initializer may
	// set it to the jar's directory when the libraries lie beside the jar.
	private static String path = "";
	// When true, ExtractResources loads every library file right after it makes sure they exist.
	private static boolean preLoad = false;
	// True when the first required file exists in the jar under GetResourcesLocation(). It also
	// decides whether GetInstallPath adds the per-processor folder name, and on Android whether
	// the resources come from "/libs" or "/lib".
	private static boolean isExtractableResources = true;
	// True means libraries are loaded by absolute path with System.load. False means
	// System.loadLibrary, which searches the JVM library path.
	private static boolean loadFromPath = true;
	static private String version = "1.3.100";

	// Each map holds a "required" and an "optional" array. Element 0 of "required" is the probe
	// used to find the bundled libraries, so it must stay first.
	private static final Map winResourcesNames = Collections.unmodifiableMap(new HashMap()
	{
		{
			put("required", new String[]
			{
				"EUSignJava.dll",
				"EUSignCP.dll",
				"CSPBase.dll",
				"CSPIBase.dll",
				"CSPExtension.dll",
				"PKIFormats.dll",
				"KM.dll",
				"CAConnectors.dll",
				"LDAPClient.dll",
				"RF.dll"
			});
			// Optional files are copied when the jar has them. WriteResourceToFile skips those it
			// cannot find, and PreLoadResource ignores names that are not libraries, such as the
			// .cap files.
			put("optional", new String[]
			{
				"CAGUI.dll",
				"KM.EKeyAlmaz1C.dll",
				"KM.EKeyCrystal1.dll",
				"KM.FileSystem.dll",
				"KM.TCTEllipseSCard.dll",
				"KM.PKCS11.dll",
				"PKCS11.EKeyAlmaz1C.dll",
				"PKCS11.EKeyCrystal1.dll",
				"DSTU4145Parameters.cap",
				"ECDHParameters.cap",
				"GOST28147SBox.cap",
				"PRNGParameters.cap",
				"RSAParameters.cap"
			});
		}
	});
	private static final Map nixResourcesNames = Collections.unmodifiableMap(new HashMap()
	{
		{
			put("required", new String[]
			{
				"libEUSignJavaUtils.so",
				"libosi.so",
				"libEUSignJava.so",
				"euscp.so",
				"cspb.so",
				"cspib.so",
				"cspe.so",
				"pkif.so",
				"km.so",
				"cac.so",
				"ldapc.so"
			});
			put("optional", new String[]
			{
				"cagui.so",
				"libusb.so",
				"km.ekc1.so",
				"ekc1.so",
				"km.fs.so",
				"km.ncmg301.so",
				"ncmg301.so",
				"km.pkcs11.so",
				"pkcs11.ekc1.so",
				"pkcs11.eka1c.so",
				"osplm.ini",
				"DSTU4145Parameters.cap",
				"ECDHParameters.cap",
				"GOST28147SBox.cap",
				"PRNGParameters.cap",
				"RSAParameters.cap"
			});
		}
	});
	private static final Map macResourcesNames = Collections.unmodifiableMap(new HashMap()
	{
		{
			put("required", new String[]
			{
				"libEUSignJavaUtils.dylib",
				"osi.dylib",
				"libEUSignJava.dylib",
				"euscp.dylib",
				"cspb.dylib",
				"cspib.dylib",
				"cspe.dylib",
				"pkif.dylib",
				"km.dylib",
				"cac.dylib",
				"ldapc.dylib"
			});
			// cagui.bundle.zip is the only .zip in the lists. ExtractResources unpacks it into a
			// folder named without the ".zip".
			put("optional",	new String[]
			{
				"cagui.dylib",
				"cagui.bundle.zip",
				"libusb.dylib",
				"km.ekc1.dylib",
				"ekc1.dylib",
				"km.fs.dylib",
				"km.pkcs11.dylib",
				"pkcs11.ekc1.dylib",
				"pkcs11.eka1c.dylib",
				"osplm.ini",
				"DSTU4145Parameters.cap",
				"ECDHParameters.cap",
				"GOST28147SBox.cap",
				"PRNGParameters.cap",
				"RSAParameters.cap"
			});
		}
	});
	private static final Map androidResourcesNames = Collections.unmodifiableMap(new HashMap()
	{
		{
			put("required", new String[]
			{
				"libEUSignJavaUtils.so",
				"libosi.so",
				"libEUSignJava.so",
				"libeuscp.so",
				"libcspb.so",
				"libcspib.so",
				"libcspe.so",
				"libpkif.so",
				"libkm.so",
				"libcac.so",
				"libldapc.so"
			});
			put("optional", new String[]
			{
				"libcagui.so",
				"libusb.so",
				"libkm.ekc1.so",
				"libekc1.so",
				"libkm.fs.so",
				"libkm.pkcs11.so",
				"libpkcs11.ekc1.so",
				"libpkcs11.eka1c.so",
				"osplm.ini",
				"DSTU4145Parameters.cap",
				"ECDHParameters.cap",
				"GOST28147SBox.cap",
				"PRNGParameters.cap",
				"RSAParameters.cap"
			});
		}
	});
	// Base for resolving GetLibrariesZipFileName() when the jar has no libraries. If it is still
	// null, new URL(null, name) throws MalformedURLException and ExtractResources deletes the
	// install folder.
	public static URL codebaseURL = null;

	static
	{
		try
		{
			// A missing property makes toLowerCase throw, which lands in the catch below and falls
			// back to the Windows x86 defaults.
			String osNameLowerCase = System.getProperty("os.name").toLowerCase();
			String osArchLowerCase = System.getProperty("os.arch").toLowerCase();
			isWindows = (osNameLowerCase.indexOf("win") >= 0);
			isSunOS = (osNameLowerCase.indexOf("sunos") >= 0);
			isMacOS = (osNameLowerCase.indexOf("mac") >= 0);
			isFreeBSD = (osNameLowerCase.indexOf("freebsd") >= 0);
			isAIX = (osNameLowerCase.indexOf("aix") >= 0);
			isAndroid = GetIsAndroidSafe();
			isARM64 = (osArchLowerCase.indexOf("aarch64") >= 0);
			isARM = !isARM64 && (osArchLowerCase.indexOf("arm") >= 0);
			isSPARC = (osArchLowerCase.indexOf("sparc") >= 0);
			// Only these three exact names count as x86. An arch such as "amd64" or "x86_64"
			// leaves every arch flag false, and the path builders then choose the 64-bit names.
			isX86 = (("x86".compareTo(osArchLowerCase) == 0) || ("i386".compareTo(osArchLowerCase) == 0) || ("i686".compareTo(osArchLowerCase) == 0));
			// When EndUser is an Applet subclass and the platform is not Android, no probing is
			// done, and the defaults stay: extract from the jar and load by path.
			if (isAndroid || !Applet.class.isAssignableFrom(EndUser.class))
			{
				String resourcesLocation = GetResourcesLocation();
				String[] requiredResources = ((String[])GetResources().get("required"));
				isExtractableResources = IsResourceExistsInJar(resourcesLocation + "/" + requiredResources[0]);
				// Without bundled libraries the default is System.loadLibrary. The block below
				// switches back to loading by path when the first required file lies beside the
				// jar.
				if (!isExtractableResources)
					loadFromPath = false;
				if (!isExtractableResources && !isAndroid)
				{
					// This local variable hides the static field, which is why the field is
					// assigned through the class name.
					String path = GetJarLibraryPath();
					if (path != null && IsResourceExistsInFileSystem(path + "/" + requiredResources[0]))
					{
						EndUserResourceExtractor.path = path;
						loadFromPath = true;
					}
				}
			}
		}
		catch(Exception e)
		{
			// The catch resets only these flags. isMacOS, isSunOS, isFreeBSD, path, loadFromPath
			// and isExtractableResources keep whatever was assigned before the exception.
			isWindows = true;
			isSPARC = false;
			isAIX = false;
			isARM = false;
			isARM64 = false;
			isX86 = true;
			isAndroid = false;
		}
	}

	// Each property is read in its own try, so a missing property, whose null makes toLowerCase
	// throw, does not stop the other checks. Any one match makes the result true.
	private static boolean GetIsAndroidSafe()
	{
		boolean result = false;
		try
		{
			result |= (System.getProperty("java.vendor").toLowerCase().indexOf("android") >= 0);
		}
		catch(Exception ignored) { }
		try
		{
			result |= (System.getProperty("java.runtime.name").toLowerCase().indexOf("android") >= 0);
		}
		catch(Exception ignored) { }
		try
		{
			result |= (System.getProperty("java.specification.vendor").toLowerCase().indexOf("android") >= 0);
		}
		catch(Exception ignored) { }
		return result;
	}

	// Takes the directory of the jar this class was loaded from, for example /opt/app/sign.jar
	// gives /opt/app. Any failure, such as a missing code source, returns null.
	private static String GetJarLibraryPath()
	{
		try
		{
			CodeSource codeSource = EndUserResourceExtractor.class.getProtectionDomain().getCodeSource();
			File jarFile = new File(codeSource.getLocation().toURI().getPath());
			String jarDir = jarFile.getParentFile().getPath();
			if (jarDir.charAt(jarDir.length() - 1) == '/')
				jarDir = jarDir.substring(0,jarDir.length() - 1);
			return jarDir;
		}
		catch(Exception e)
		{
			return null;
		}
	}

	// Joins the base folder, an OS variant and an arch folder. For example, Linux on amd64 gives
	// "/Libraries/Nix/64", Solaris on SPARC gives "/Libraries/Nix/SunOS/sparc", and Android on
	// aarch64 with bundled files gives "/libs/arm64-v8a". 32-bit Windows x86 gives just
	// "/Libraries/Win".
	private static String GetResourcesLocation()
	{
		String result;
		if (isWindows)
			result = "/Libraries/Win";
		else if (isMacOS)
			result = "/Libraries/Mac";
		else if (isAndroid)
			result = (isExtractableResources ? "/libs" : "/lib");
		else
			result = "/Libraries/Nix";
		if (isSunOS)
			result += "/SunOS";
		else if(isFreeBSD)
			result += "/FreeBSD";
		else if(isAIX)
			result += "/AIX";
		if (isAndroid)
		{
			if (isARM)
				result += "/armeabi";
			else if (isARM64)
				result += "/arm64-v8a";
			else if (isX86)
				result += "/x86";
			else
				result += "/x86_64";
		}
		else
		{
			if (isARM)
				result += "/arm";
			else if (isSPARC)
				result += "/sparc";
			else if(!isX86)
				result += "/64";
		}
		return result;
	}

	// Follows the same rules as GetResourcesLocation, in dotted form. For example, Linux amd64
	// gives "EUSignJavaLibs.Nix.64.zip" and Windows x86 gives "EUSignJavaLibs.Win.zip". On Android
	// the name is empty, so the URL built from it resolves to codebaseURL itself.
	private static String GetLibrariesZipFileName()
	{
		if (isAndroid)
			return "";
		String result;
		if (isWindows)
			result = "EUSignJavaLibs.Win";
		else if (isMacOS)
			result = "EUSignJavaLibs.Mac";
		else
			result = "EUSignJavaLibs.Nix";
		if (isSunOS)
			result += ".SunOS";
		else if(isFreeBSD)
			result += ".FreeBSD";
		else if(isAIX)
			result += ".AIX";
		if (isARM)
			result += ".arm";
		else if(isSPARC)
			result += ".sparc";
		else if(!isX86)
			result += ".64";
		return result + ".zip";
	}

	private static Map GetResources()
	{
		if (isWindows)
			return winResourcesNames;
		if (isMacOS)
			return macResourcesNames;
		if (isAndroid)
			return androidResourcesNames;
		return nixResourcesNames;
	}

	// Required names come first, so element 0 is the same probe the static initializer uses, and
	// with preloading the required libraries load before the optional ones, in list order.
	private static String[] GetResourcesNames()
	{
		Map resources = GetResources();
		String[] required = ((String[])resources.get("required"));
		String[] optional = ((String[])resources.get("optional"));
		String[] result = new String[required.length + optional.length];
		System.arraycopy(required, 0, result, 0, required.length);
		System.arraycopy(optional, 0, result, required.length, optional.length);
		return result;
	}

	private static boolean IsResourceExistsInJar(String name)
	{
		if (EndUserResourceExtractor.class.getResource(name) != null)
			return true;
		return false;
	}

	private static boolean IsResourceExistsInFileSystem(String name)
	{
		if (new File(name).exists())
			return true;
		return false;
	}

	// Hashes the file on disk with SHA-256 and compares the digest byte for byte with the resource
	// /Hashes/<fileName>.hash. Any failure gives false, including a missing hash resource, whose
	// null stream throws.
	private static boolean CheckFileHash(String filePath, String fileName)
	{
		byte[] buffer = new byte[1024];
		int read;
		byte[] hash;
		try
		{
			InputStream inputStream = new FileInputStream(new File(filePath + "/" + fileName));
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			while ((read = inputStream.read(buffer)) != -1)
			{
				digest.update(buffer, 0, read);
			}
			hash = digest.digest();
			inputStream.close();
			inputStream = EndUserResourceExtractor.class.getResourceAsStream("/Hashes/" + fileName + ".hash");
			byte[] currentHash = new byte[hash.length];
			int currentOffset = 0;
			while ((read = inputStream.read(buffer)) != -1)
			{
				// A hash resource longer than the digest (32 bytes) is rejected here rather than
				// overrunning currentHash.
				if (currentOffset + read > currentHash.length)
				{
					inputStream.close();
					return false;
				}
				System.arraycopy(buffer, 0, currentHash, currentOffset, read);
				currentOffset += read;
			}
			inputStream.close();
			return Arrays.equals(hash, currentHash);
		}
		catch(Exception e)
		{
			return false;
		}
	}

	// Checks only that every required file exists, not its content, so a folder that passes is
	// reused as it is.
	private static boolean CheckRequiredResources(String path)
	{
		String[] requiredResources = ((String[])GetResources().get("required"));
		for (int i = 0; i < requiredResources.length; i++)
		{
			if (!IsResourceExistsInFileSystem(path + '/' + requiredResources[i]))
				return false;
		}
		return true;
	}

	// A missing resource returns without error, and that is how optional files absent from the jar
	// are skipped. try-with-resources closes both streams even when a write fails.
	private static void WriteResourceToFile(String sourceName, String targetName) throws Exception
	{
		byte[] buffer = (new byte[1024]);
		int read = -1;
		InputStream inputStream = EndUserResourceExtractor.class.getResourceAsStream(sourceName);
		if (inputStream == null)
			return;
		File targetFile = new File(targetName);
		try (inputStream; BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(targetFile)))
		{
			while ((read = inputStream.read(buffer)) != -1)
			{
				outputStream.write(buffer, 0, read);
			}
		}
	}

	private static void WriteResourceToFile(URL sourceUrl, String targetName) throws Exception
	{
		byte[] buffer = (new byte[1024]);
		int read = -1;
		InputStream inputStream = sourceUrl.openStream();
		File targetFile = new File(targetName);
		BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(targetFile));
		while ((read = inputStream.read(buffer)) != -1)
		{
			outputStream.write(buffer, 0, read);
		}
		outputStream.close();
		inputStream.close();
	}

	// Downloads the zip into targetPath, checks its hash, then writes every entry directly into
	// targetPath. A hash mismatch throws IOException, so ExtractResources deletes the whole
	// folder. The downloaded zip stays beside the extracted files.
	private static void WriteResourcesToPath(URL sourceUrl, String targetPath) throws Exception
	{
		String fileName = targetPath + "/" + GetLibrariesZipFileName();
		WriteResourceToFile(sourceUrl, fileName);
		byte[] buffer = (new byte[1024]);
		int read = -1;
		if (!CheckFileHash(targetPath, GetLibrariesZipFileName()))
			throw new IOException();
		FileInputStream inputStream = new FileInputStream(new File(fileName));
		ZipInputStream zipInputStream = new ZipInputStream(inputStream);
		ZipEntry entry = zipInputStream.getNextEntry();
		while (entry != null)
		{
			String entryName = entry.getName();
			File targetFile = new File(targetPath + '/' + entryName);
			BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(targetFile));
			while ((read = zipInputStream.read(buffer)) != -1)
			{
				outputStream.write(buffer, 0, read);
			}
			outputStream.close();
			zipInputStream.closeEntry();
			entry = zipInputStream.getNextEntry();
		}
		zipInputStream.close();
	}

	// Unpacks into a folder named after the zip without its last four characters, for example
	// ".../cagui.bundle.zip" gives ".../cagui.bundle". Directory entries are created with mkdir as
	// they are met, and file entries are copied in 1024-byte chunks.
	public static void UnzipFile(String zippedFilePath) throws Exception
	{
		byte[] buffer = new byte[1024];
		File inputZipFile = new File(zippedFilePath);
		try (ZipFile zipFile = new ZipFile(inputZipFile))
		{
			String outputFolder = zippedFilePath.substring(0, zippedFilePath.length() - 4);
			File outputFolderFile = new File(outputFolder);
			outputFolderFile.mkdir();
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements())
			{
				ZipEntry zipEntry = entries.nextElement();
				File outputZipEntryFile = new File(outputFolder, zipEntry.getName());
				if (zipEntry.isDirectory())
				{
					outputZipEntryFile.mkdir();
				}
				else
				{
					BufferedInputStream zipInputStream = new BufferedInputStream(zipFile.getInputStream(zipEntry));
					BufferedOutputStream zipOutputStream = new BufferedOutputStream(new FileOutputStream(outputZipEntryFile), buffer.length);
					int size;
					while ((size = zipInputStream.read(buffer, 0, buffer.length)) != -1)
					{
						zipOutputStream.write(buffer, 0, size);
					}
					zipOutputStream.close();
					zipInputStream.close();
				}
			}
		}
	}

	// name is a file path when loadFromPath is set, and a jar resource path otherwise. Missing
	// files and names without ".dll", ".so" or ".dylib" are skipped, which covers the .cap, .ini
	// and .zip entries.
	private static void PreLoadResource(String name) throws Exception
	{
		if (loadFromPath)
		{
			if (!IsResourceExistsInFileSystem(name))
				return;
		}
		else
		{
			if (!IsResourceExistsInJar(name))
				return;
		}
		if (name.indexOf(".dll") < 0 && name.indexOf(".so") < 0 && name.indexOf(".dylib") < 0)
			return;
		if (loadFromPath)
			System.load(name);
		else
		{
			// Turns a resource path into a library name for loadLibrary, for example
			// "/libs/arm64-v8a/libeuscp.so" gives "euscp".
			String libraryName = name.substring(name.lastIndexOf('/') + 1, name.lastIndexOf("."));
			if (libraryName.startsWith("lib"))
				libraryName = libraryName.substring(3);
			System.loadLibrary(libraryName);
		}
		// Once the utils library named in the test is loaded, the native current directory is set
		// to the install path through EndUserLibraryUtils. Errors from that call are ignored.
		if (!isWindows)
		{
			if ((isMacOS) && (name.indexOf("libEUSignJavaUtils.dylib") >= 0) || (name.indexOf("libEUSignJavaUtils.so")  >= 0))
			{
				try
				{
					new EndUserLibraryUtils().SetCurrentDirectory(GetInstallPath());
				}
				catch(Exception e)
				{

				}
			}
		}
	}

	// Deletes depth-first, children before their directory, and stops at the first file that will
	// not delete by throwing FileNotFoundException.
	private static void RemoveDirectory(File dir) throws IOException
	{
		if (dir.isDirectory())
		{
			File[] files = dir.listFiles();
			for (int i = 0; i < files.length; i++)
			{
				RemoveDirectory(files[i]);
			}
		}
		if (!dir.delete())
			throw new FileNotFoundException();
	}

	public static boolean IsWindows()
	{
		return isWindows;
	}

	// Takes effect only for GetInstallPath and ExtractResources calls made afterward, and it
	// replaces any jar directory the static initializer stored.
	public static void SetPath(String p)
	{
		path = p;
	}

	public static String GetPath()
	{
		return path;
	}

	public static void SetPreLoad(boolean p)
	{
		preLoad = p;
	}

	public static boolean GetPreLoad()
	{
		return preLoad;
	}

	// Adds a folder named by processor and version, so different architectures never share files.
	// For example, an empty path on Linux amd64 with tmpdir "/tmp" gives "/tmp/EUSign-x64-"
	// followed by version. When the libraries are not extractable, the base path is returned
	// unchanged.
	public static String GetInstallPath()
	{
		String result = null;
		if (path.equals(""))
			result = System.getProperty("java.io.tmpdir");
		else
			result = path;
		if (!isExtractableResources)
			return result;
		if (result.charAt(result.length() - 1) != '/')
			result += "/";
		result += "EUSign";
		if (isARM)
			result += "-arm-";
		else if (isSPARC)
			result += "-sparc-";
		else if(isX86)
			result += "-x86-";
		else
			result += "-x64-";
		result += version;
		return result;
	}

	// The order is: ownership check, extraction when needed, optional preload, then return of the
	// folder the libraries live in. Extraction runs only when the folder is missing or lacks a
	// required file. It copies from the jar or downloads the zip, then unpacks nested .zip files.
	public static String ExtractResources() throws Exception
	{
		String installPath = GetInstallPath();
		String resourcesLocation = GetResourcesLocation();
		String[] resourcesNames = GetResourcesNames();
		File installDirectory = new File(installPath);
		// A folder that another user owns is not used: in the shared temporary directory anyone
		// can make it first and put libraries of their own in it, which would then be loaded.
		if (isExtractableResources && installDirectory.exists() && !Files.getOwner(installDirectory.toPath()).equals(
			FileSystems.getDefault().getUserPrincipalLookupService().lookupPrincipalByName(System.getProperty("user.name"))))
			throw new IOException("The install folder " + installPath + " belongs to another user");
		// A folder that already holds every required file is reused without copying again and
		// without a hash check.
		if (isExtractableResources && (!installDirectory.exists() || !CheckRequiredResources(installPath)))
		{
			// mkdir makes a single level, so the parent, the temporary directory or the configured
			// path, must already exist.
			installDirectory.mkdir();
			try
			{
				boolean hasResources = IsResourceExistsInJar(resourcesLocation + "/" + resourcesNames[0]);
				if (hasResources)
				{
					for (int i = 0; i < resourcesNames.length; i++)
						WriteResourceToFile(resourcesLocation + "/" + resourcesNames[i], installPath + "/" + resourcesNames[i]);
				}
				else
				{
					WriteResourcesToPath(new URL(codebaseURL, GetLibrariesZipFileName()), installPath);
				}
				// Only names ending in ".zip" are unpacked, and only once they are on disk. The
				// result is a sibling folder next to the zip.
				for (int i = 0; i < resourcesNames.length; i++)
				{
					String fileName = installPath + "/" + resourcesNames[i];
					if (fileName.endsWith(".zip"))
					{
						if (IsResourceExistsInFileSystem(fileName))
							UnzipFile(fileName);
					}
				}
			}
			catch(Exception e)
			{
				// Any failure removes the partly written folder, so the next call starts a fresh
				// extraction instead of reusing a folder that passes CheckRequiredResources with
				// files missing or incomplete.
				RemoveDirectory(installDirectory);
				throw e;
			}
		}
		if (preLoad)
		{
			// When loading by name, the files were never copied to disk, so PreLoadResource is
			// given jar resource paths instead of install paths.
			String path = (loadFromPath ? installPath : resourcesLocation);
			for (int i = 0; i < resourcesNames.length; i++)
				PreLoadResource(path + "/" + resourcesNames[i]);
		}
		return installPath;
	}

	// Works only outside Windows, through the native utils library, which must already be loaded.
	// Windows and any exception both give false.
	public static boolean SetUSBDevice(int deviceID, byte[] deviceName)
	{
		if (!isWindows)
		{
			try
			{
				return (new EndUserLibraryUtils().SetUSBDevice(deviceID, deviceName));
			}
			catch(Exception e)
			{

			}
		}
		return false;
	}

	// Reads "/Settings/<fileName>" from the jar. The result is null when there is no such
	// resource, and the caller must close the stream.
	public static InputStream GetSettingsFile(String fileName)
	{
		try
		{
			return EndUserResourceExtractor.class.getResourceAsStream("/Settings/" + fileName);
		}
		catch(Exception e)
		{
			return null;
		}
	}

	// On macOS, AIX and Android the file name is built as "lib<name>" plus ".dylib" or ".so".
	// Elsewhere the JVM's own mapping applies, for example "euscp.dll" on Windows and
	// "libeuscp.so" on Linux.
	public static String MapLibraryName(String libraryName)
	{
		if (isMacOS)
			return "lib" + libraryName + ".dylib";
		if (isAIX)
			return "lib" + libraryName + ".so";
		if (isAndroid)
			return "lib" + libraryName + ".so";
		return System.mapLibraryName(libraryName);
	}

	// Uses the same load mode as ExtractResources, so it must run after extraction when
	// loadFromPath is set, or the file will not exist under GetInstallPath().
	public static void LoadLibrary(String libraryName)
	{
		if (loadFromPath)
			System.load(GetInstallPath() + "/" + MapLibraryName(libraryName));
		else
			System.loadLibrary(libraryName);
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
	 * The unchecked cast lets a checked Throwable escape a method that declares none. The return
	 * type exists only so callers can write "throw rethrow(t)".
	 */
	private static  <T extends Throwable> RuntimeException rethrow( Throwable t ) throws T {
		throw (T)t;
	}

}
