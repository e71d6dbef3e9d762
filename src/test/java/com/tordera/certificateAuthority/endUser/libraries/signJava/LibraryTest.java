/*
 * Exercises the signing library's helper classes, directly and through reflection. The key media
 * checker keeps static state that it reads once, so checker() defines a fresh copy of the class
 * for each settings text, and call() invokes that copy's static boolean methods by name. The
 * extractor, unzip, HTTP client and applet tests all rely on the compiled classes folder found by
 * classes(). Tests that change state held by the whole JVM (the extractor path, proxy system
 * properties, the working directory) restore it in finally blocks so later tests see the defaults.
 */
package com.tordera.certificateAuthority.endUser.libraries.signJava;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.applet.AppletStub;
import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

/** The rules of the library's helpers: key media access, resource extraction, HTTP, the applet. */
@SuppressWarnings("removal") // java.applet: EndUserApplet is an Applet
class LibraryTest {
    /** The folder of the compiled library classes (target/classes). */
    static final Path CLASSES = classes();

    /**
     * JUnit gives each test a fresh temporary folder, and settings folders, zips and applet files
     * all go under it.
     */
    @TempDir
    Path dir;

    /**
     * Turns the code source location of EndUser into a file path; its parent is the install path
     * that the extractor tests expect. Any failure, such as a missing code source or a URL that is
     * not a file, becomes an IllegalStateException raised while the class initialises.
     */
    static Path classes() {
        try {
            return Paths.get(EndUser.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A checker class of its own (its state is static, read once) that finds these settings, or none. */
    Class<?> checker(String settings) throws Exception {
        // Each call makes its own subfolder, so two checkers in one test never share a settings
        // file.
        Path root = Files.createTempDirectory(dir, "settings");
        // With null, no Settings folder exists at all, which is the first test's "no settings"
        // case.
        if (settings != null) {
            Files.createDirectories(root.resolve("Settings"));
            Files.write(root.resolve("Settings/PermittedKeyMedias.xml"), settings.getBytes(UTF_8));
        }
        // The settings folder comes first so the XML resource is found there. The parent is the
        // platform loader, not the test's loader, so this loader defines the checker class anew
        // and its static state is read again instead of being reused.
        URL[] urls = {root.toUri().toURL(), CLASSES.toUri().toURL()};
        return new URLClassLoader(urls, ClassLoader.getPlatformClassLoader())
                .loadClass(EndUserKeyMediaAccessChecker.class.getName());
    }

    /**
     * Builds a parameter list of String types as long as args. So call(checker,
     * "IsBinaryKeyPermitted") finds the no-argument method and two arguments find the (String,
     * String) one. The null receiver requires the methods to be static, and the result is unboxed
     * from Boolean.
     */
    static boolean call(Class<?> checker, String method, String... args) throws Exception {
        Class<?>[] types = new Class<?>[args.length];
        Arrays.fill(types, String.class);
        return (Boolean) checker.getMethod(method, types).invoke(null, (Object[]) args);
    }

    @Test
    void keyMediaWithoutUsableSettingsAreAllPermittedAndOnlyAllLetsTheUserSelect() throws Exception {
        // Three cases: no file, a truncated XML that can't be parsed, and a file naming only the
        // type всі. In every case any media and binary keys are permitted, and selection is
        // allowed only in the third. The settings text is each assertion's message, so a failure
        // names its case.
        for (String settings : new String[] {null, "<media><type name=", "<media><type name=\"всі\"/></media>"}) {
            Class<?> checker = checker(settings);
            assertTrue(call(checker, "IsKeyMediaPermitted", "е.ключ ІІТ Алмаз-1К", "001"), settings);
            assertTrue(call(checker, "IsBinaryKeyPermitted"), settings);
            // The null check guards contains(); for a missing file the expected answer is false.
            assertEquals(settings != null && settings.contains("всі"), call(checker, "IsSelectKeyMediaPermitted"), settings);
        }
    }

    @Test
    void keyMediaAreLimitedToListedTypesAndTheirListedDevices() throws Exception {
        // A type listed without devices permits any device, and a type with devices permits only
        // those. Binary keys pass only when двійкові дані is listed without devices: here it has
        // device x, so they are refused, while the bare entry further down permits them.
        Class<?> checker = checker("<media><type name=\"файлова система\"/>"
                + "<type name=\"е.ключ\"><device>A1</device><device>B2</device></type>"
                + "<type name=\"двійкові дані\"><device>x</device></type></media>");
        assertTrue(call(checker, "IsKeyMediaPermitted", "файлова система", "any"));
        assertTrue(call(checker, "IsKeyMediaPermitted", "е.ключ", "B2"));
        // C3 is not one of the devices listed under е.ключ.
        assertFalse(call(checker, "IsKeyMediaPermitted", "е.ключ", "C3"));
        // A type missing from the list is refused whatever device is named.
        assertFalse(call(checker, "IsKeyMediaPermitted", "смарт-карта", "A1"));
        assertFalse(call(checker, "IsBinaryKeyPermitted"));
        assertFalse(call(checker, "IsSelectKeyMediaPermitted"));

        assertTrue(call(checker("<media><type name=\"двійкові дані\"/></media>"), "IsBinaryKeyPermitted"));
        assertFalse(call(checker("<media><type name=\"е.ключ\"/></media>"), "IsBinaryKeyPermitted"));
    }

    @Test
    void extractorLoadsFromBesideTheClassesUnderPlatformNames() throws Exception {
        // Expected names take the lib prefix and .so suffix, for example EUSignJava becomes
        // libEUSignJava.so.
        assertEquals("libEUSignJava.so", EndUserResourceExtractor.MapLibraryName("EUSignJava"));
        assertEquals("libEUSignJavaUtils.so", EndUserResourceExtractor.MapLibraryName("EUSignJavaUtils"));
        // With no path set, the install path is the parent of the classes folder, and the native
        // utils library must already be there; ExtractResources then reports that same folder.
        String install = EndUserResourceExtractor.GetInstallPath();
        assertEquals(CLASSES.getParent().toString(), install);
        assertTrue(Files.isRegularFile(Paths.get(install, EndUserResourceExtractor.MapLibraryName("EUSignJavaUtils"))));
        assertEquals(install, EndUserResourceExtractor.ExtractResources());

        // The extractor's path is static and shared by every test in this JVM, so the old value is
        // saved and put back even when an assertion fails.
        String path = EndUserResourceExtractor.GetPath();
        try {
            EndUserResourceExtractor.SetPath(dir.toString());
            assertEquals(dir.toString(), EndUserResourceExtractor.GetInstallPath());
        } finally {
            EndUserResourceExtractor.SetPath(path);
        }
    }

    @Test
    void unzipFileExtractsIntoAFolderNamedAfterTheZip() throws Exception {
        // The folder is the zip's name without ".zip", so cagui.bundle.zip unpacks into
        // cagui.bundle beside it. A directory entry with no data, a nested file and a root file
        // are all included.
        Path zip = dir.resolve("cagui.bundle.zip");
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("Contents/"));
            out.putNextEntry(new ZipEntry("Contents/Info.plist"));
            out.write("plist".getBytes(UTF_8));
            out.putNextEntry(new ZipEntry("readme.txt"));
            out.write("readme".getBytes(UTF_8));
        }
        EndUserResourceExtractor.UnzipFile(zip.toString());
        assertEquals("plist", Files.readString(dir.resolve("cagui.bundle/Contents/Info.plist")));
        assertEquals("readme", Files.readString(dir.resolve("cagui.bundle/readme.txt")));

        // Bytes with no zip structure must surface as a ZipException rather than pass silently.
        Files.write(dir.resolve("bad.zip"), "not a zip".getBytes(UTF_8));
        assertThrows(ZipException.class, () -> EndUserResourceExtractor.UnzipFile(dir.resolve("bad.zip").toString()));
    }

    /**
     * Keeps null as null, so a failed request shows up as a null actual value instead of a
     * NullPointerException.
     */
    static String text(byte[] data) {
        return data == null ? null : new String(data, UTF_8);
    }

    @Test
    void webPostsAndGetsReadsRedirectsAsAnswersAndGivesNullOnFailure() throws Exception {
        // Port 0 lets the system pick a free loopback port. The handler keeps only the last
        // request's method, URI, body, Referer and Proxy-Authorization in seen, and String.valueOf
        // turns an absent header into "null".
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        Map<String, String> seen = new ConcurrentHashMap<>();
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
            seen.put("request", exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
            seen.put("referer", String.valueOf(exchange.getRequestHeaders().getFirst("Referer")));
            seen.put("proxy", String.valueOf(exchange.getRequestHeaders().getFirst("Proxy-Authorization")));
            // /missing answers 404, /moved answers 302 pointing to /file, and anything else
            // answers 200; every body names the path requested.
            int status = path.equals("/missing") ? 404 : path.equals("/moved") ? 302 : 200;
            if (status == 302)
                exchange.getResponseHeaders().set("Location", "/file");
            byte[] answer = ("answer to " + path).getBytes(UTF_8);
            exchange.sendResponseHeaders(status, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        String port = String.valueOf(server.getAddress().getPort());
        String base = "http://127.0.0.1:" + port;
        try {
            // A client with no proxy host or credentials, so requests go straight to the test
            // server.
            EndUserWeb web = new EndUserWeb(new EndUserProxySettings(false, true, "", "", "", "", false));
            assertEquals("answer to /report", text(web.UploadFile(base + "/report", "signed report".getBytes(UTF_8))));
            // UploadFile sends a POST whose body is the data and whose Referer is the target URL
            // itself.
            assertEquals("POST /report signed report", seen.get("request"));
            assertEquals(base + "/report", seen.get("referer"));
            assertEquals("answer to /file", text(web.DownloadFile(base + "/file")));
            // DownloadFile sends a GET with an empty body, hence the trailing space in the
            // recorded request.
            assertEquals("GET /file ", seen.get("request"));
            // The redirect is not followed: the body returned is the 302 answer's own, "answer to
            // /moved", not the one from /file.
            assertEquals("answer to /moved", text(web.DownloadFile(base + "/moved")));

            // A 404 on either method, or an address that is not a URL, gives null rather than an
            // exception.
            assertNull(web.DownloadFile(base + "/missing"));
            assertNull(web.UploadFile(base + "/missing", "x".getBytes(UTF_8)));
            assertNull(web.DownloadFile("no address"));

            // The test server acts as the proxy. The request for an outside host therefore arrives
            // with the absolute URL as its target, carrying Basic credentials built from the user
            // name and password.
            EndUserWeb proxied = new EndUserWeb(new EndUserProxySettings(true, false, "127.0.0.1", port, "user", "secret", false));
            try {
                assertEquals("answer to /doc", text(proxied.DownloadFile("http://ca.example/doc")));
                assertEquals("GET http://ca.example/doc ", seen.get("request"));
                assertEquals("Basic " + Base64.getEncoder().encodeToString("user:secret".getBytes(UTF_8)), seen.get("proxy"));
            } finally {
                // These system properties apply to the whole JVM, so they are cleared for the HTTP
                // tests that follow.
                System.clearProperty("http.proxyHost");
                System.clearProperty("http.proxyPort");
            }
        } finally {
            server.stop(0);
        }
    }

    /** The browser's side: the applet's code base is the classes folder. */
    static AppletStub browser(URL codeBase) {
        // Answers each AppletStub call by its return type: methods returning URL (code base and
        // document base) give codeBase, boolean ones give true, and all others give null.
        return (AppletStub) Proxy.newProxyInstance(LibraryTest.class.getClassLoader(), new Class<?>[] {AppletStub.class},
                (proxy, method, args) -> method.getReturnType() == URL.class ? codeBase
                        : method.getReturnType() == boolean.class ? Boolean.TRUE : null);
    }

    /** An Applet is refused by a headless JVM; it is never shown, so no display is needed. */
    static EndUserApplet applet() {
        // Set before the Applet constructor runs; the property then stays changed for the rest of
        // the JVM.
        System.setProperty("java.awt.headless", "false");
        return new EndUserApplet();
    }

    @Test
    void libraryThatCantBeLoadedSaysWhy() throws Exception {
        // classes of their own, whose install path holds no libraries
        ClassLoader loader = new URLClassLoader(new URL[] {CLASSES.toUri().toURL()}, ClassLoader.getPlatformClassLoader());
        // SetPath is called on this loader's own extractor class, so only these fresh classes look
        // in dir. The shared extractor keeps its path, and the library here finds nothing and
        // reports dir in its error.
        loader.loadClass(EndUserResourceExtractor.class.getName()).getMethod("SetPath", String.class).invoke(null, dir.toString());
        Class<?> library = loader.loadClass(EndUserLibrary.class.getName());
        Object instance = library.getConstructor().newInstance();
        assertEquals(false, library.getMethod("IsLibraryLoaded").invoke(instance));
        assertTrue(((String)library.getMethod("GetLibraryLoadErrorDescription").invoke(instance)).contains(dir.toString()));
    }

    @Test
    void appletInitLoadsTheLibraryFromItsInstallPath() throws Exception {
        EndUserApplet applet = applet();
        // The stub hands the classes folder to init() as the code base, and the library is then
        // loaded from that folder's parent.
        URL codeBase = CLASSES.toUri().toURL();
        applet.setStub(browser(codeBase));
        try {
            applet.init();
        } finally {
            // Loading made the install path the process's working directory; other tests read relative paths.
            new EndUserLibraryUtils().SetCurrentDirectory(System.getProperty("user.dir"));
        }
        // Checked after the finally, so the working directory is restored even if init() throws.
        assertEquals(codeBase, EndUserResourceExtractor.codebaseURL);
        // The load error description is the failure message, so a failed load shows its cause.
        assertTrue(applet.library.IsLibraryLoaded(), applet.library.GetLibraryLoadErrorDescription());
        assertEquals(CLASSES.getParent().toString(), applet.GetInstallPath());
    }

    @Test
    void appletFileHelpersKeepFoldersReplaceFilesAndThrowTheFilesOwnErrors() throws Exception {
        EndUserApplet applet = applet();
        String folder = dir.resolve("documents").toString();
        applet.CreateFolder(folder);
        // Reads and writes are allowed only under folders recorded in selectedFiles.
        applet.selectedFiles.add(new File(folder)); // as SelectFolder's dialog adds the user's choice
        applet.WriteFile(folder + "/a.txt", "first, longer".getBytes(UTF_8));
        // Creating a folder that already exists keeps the files in it.
        applet.CreateFolder(folder);
        assertArrayEquals("first, longer".getBytes(UTF_8), applet.ReadFile(folder + "/a.txt"));
        // The shorter content replaces the whole file; the result has no leftover tail of "first,
        // longer".
        applet.WriteFile(folder + "/a.txt", "second".getBytes(UTF_8));
        assertArrayEquals("second".getBytes(UTF_8), applet.ReadFile(folder + "/a.txt"));

        // A missing file, or a missing parent folder for a write, raises FileNotFoundException.
        assertThrows(FileNotFoundException.class, () -> applet.ReadFile(folder + "/none.txt"));
        assertThrows(FileNotFoundException.class, () -> applet.WriteFile(folder + "/none/a.txt", new byte[1]));

        // A file outside what the user chose is neither read nor written
        Files.write(dir.resolve("a.txt"), "own".getBytes(UTF_8));
        // The test folder is the parent of the chosen folder, so it is outside the choice.
        assertThrows(SecurityException.class, () -> applet.ReadFile(dir + "/a.txt"));
        // The path with ".." starts under the chosen folder but leads out of it, and it is refused
        // too.
        assertThrows(SecurityException.class, () -> applet.WriteFile(folder + "/../a.txt", new byte[1]));
        // The file kept its content, so the refused write changed nothing.
        assertEquals("own", Files.readString(dir.resolve("a.txt")));
    }
}
