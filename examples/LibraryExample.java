// An example of the signing library. It plays the browser's part for EndUserApplet, shows that
// EndUserLibrary is loaded (over the stand-in native library of stubs/native), and signs a file
// with a test key through EndUser, then verifies the signature. Run from the project's root:
//   mvn -B verify
//   java -cp "target/classes:target/lib/*" examples/LibraryExample.java
import com.tordera.certificateAuthority.endUser.libraries.signJava.*;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

@SuppressWarnings("removal") // java.applet: EndUserApplet is an Applet
public class LibraryExample {
    /** The browser's side of an applet: the code base it was loaded from. */
    static class Browser implements AppletStub {
        final URL codeBase;
        Browser(URL codeBase) { this.codeBase = codeBase; }
        public boolean isActive() { return true; }
        public URL getDocumentBase() { return codeBase; }
        public URL getCodeBase() { return codeBase; }
        public String getParameter(String name) { return null; }
        public AppletContext getAppletContext() { return null; }
        public void appletResize(int width, int height) { }
    }

    /** The page's applet; gives out the EndUserLibrary that init made. */
    static class Page extends EndUserApplet {
        EndUserLibrary library() { return library; }
        /** What SelectFolder's dialog does when the user chooses this folder. */
        void choose(String folder) { selectedFiles.add(new java.io.File(folder)); }
    }

    public static void main(String[] args) throws Exception {
        // An Applet refuses to be made in a headless JVM; this one is never shown, so needs no display.
        System.setProperty("java.awt.headless", "false");
        // Absolute paths only: loading the library makes its folder the process's working directory.
        Path root = Paths.get("").toAbsolutePath();

        Page applet = new Page();
        applet.setStub(new Browser(root.resolve("target/classes").toUri().toURL()));
        applet.init();
        EndUserLibrary library = applet.library();
        System.out.println("EndUserLibrary loaded: " + (library != null && library.IsLibraryLoaded())
                + (library != null && library.GetLibraryLoadErrorDescription() != null
                        ? " (" + library.GetLibraryLoadErrorDescription() + ")" : ""));
        System.out.println("install path: " + applet.GetInstallPath());

        // The user chooses a folder; the applet reads and writes only there
        String chosen = Files.createTempDirectory("library-example").toString();
        applet.choose(chosen);
        String folder = chosen + "/documents";
        applet.CreateFolder(folder);
        String file = folder + "/order.txt";
        applet.WriteFile(file, "Наказ №1 від 01.02.2025".getBytes(StandardCharsets.UTF_8));
        byte[] data = applet.ReadFile(file);
        System.out.println("read " + file + ": " + new String(data, StandardCharsets.UTF_8));

        EndUser endUser = new EndUser();
        endUser.Initialize();
        EndUserFileStoreSettings store = endUser.CreateFileStoreSettings();
        store.SetPath(root.resolve("src/main/resources/crt").toString()); // the CA certificates
        endUser.SetFileStoreSettings(store);
        byte[] pfx = Files.readAllBytes(root.resolve("src/test/resources/keys/director.pfx"));
        EndUserPrivateKeyContext key = endUser.CtxReadPrivateKeyBinary(endUser.CtxCreate(), pfx, "12345");
        String sign = endUser.CtxSign(key, 1, data, true, true); // detached, signer certificate in
        applet.WriteFile(file + ".p7s", endUser.BASE64Decode(sign));
        System.out.println("signed: " + file + ".p7s");

        String readSign = endUser.BASE64Encode(applet.ReadFile(file + ".p7s"));
        EndUserSignInfo info = endUser.VerifySpecific(readSign, applet.ReadFile(file), 0);
        EndUserOwnerInfo signer = info.GetOwnerInfo();
        System.out.println("verified, signer: " + signer.GetSubjCN() + ", DRFO " + signer.GetSubjDRFOCode()
                + ", issuer: " + signer.GetIssuerCN() + ", signed at " + info.GetTimeInfo().GetTime());
    }
}
