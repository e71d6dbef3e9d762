/*
 * Drives cbsender end to end against a TaxCabinet HTTP server that one class-wide setup starts on
 * a free port. Each test parses options the way CbSender does and runs Sender.send or a
 * WorkerSender, using a fresh temporary directory as the working directory. It then checks what
 * appeared there: signed copies under out, receipts under in, and lines of cbsender.log and
 * exchange.log. The server and its report ids are shared by all tests, while the directories are
 * not.
 */
package ua.gov.lanrizo.kpp.cbsender;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JTextArea;
import javax.swing.SwingWorker;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import taxcabinet.TaxCabinet;

/**
 * cbsender's sends, receipts, window and settings, as CbSender joins them (options parsed from
 * arguments, then Sender or WorkerSender), each in a fresh working directory, against the stand-in
 * tax cabinet.
 */
public class CbSenderTest {
    /**
     * Resolved against the JVM's current directory and ended with a separator so key names can be
     * appended; the tests therefore expect to run from the project root, which TaxCabinet also
     * needs for the key and certificate files it reads by relative path.
     */
    static final String KEYS = Paths.get("src/test/resources/keys").toAbsolutePath() + File.separator;
    static HttpServer cabinet;
    static String url;

    /**
     * A new directory for each test, removed by JUnit afterwards, so logs, out, in and
     * cbsender.cfg never carry over from one test to the next.
     */
    @TempDir
    Path wDir;

    @BeforeAll
    static void startCabinet() throws Exception {
        int port;
        // Binding port 0 lets the system pick a free port; the socket is closed before TaxCabinet
        // binds that same number.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        cabinet = TaxCabinet.start(port);
        // The trailing slash lets answerThatIsNot200IsLogged append nothere/ and reach a path that
        // TaxCabinet answers with 404.
        url = "http://localhost:" + port + "/";
    }

    @AfterAll
    static void stopCabinet() {
        cabinet.stop(0);
    }

    /** The three keys, --cfg in the working directory, the url, and more arguments. */
    MainOptions options(String url, String... more) {
        // 12345 is the password TestPki gives every key file; --cfg points inside wDir so saved
        // settings stay in the test's own directory.
        List<String> args = new ArrayList<>(Arrays.asList("-c", "--url", url,
                "--pkd", KEYS + "director.pfx", "--ppd", "12345", "--pks", KEYS + "stamp.pfx", "--pps", "12345",
                "--pkb", KEYS + "accountant.pfx", "--ppb", "12345", "--cfg", wDir.resolve("cbsender.cfg").toString()));
        args.addAll(Arrays.asList(more));
        return CbSender.parse(args.toArray(new String[0]));
    }

    String file(String name) throws Exception {
        // The content is "<report>" + name + "</report>", so for a.xml it is 8 + 5 + 9 = 22 bytes,
        // the size the receipts below expect; the returned path is what --file takes.
        return Files.writeString(wDir.resolve(name), "<report>" + name + "</report>").toString();
    }

    String read(String name) throws Exception {
        return Files.readString(wDir.resolve(name));
    }

    void send(MainOptions options) {
        // Runs on the test thread with wDir as the working directory; the checks read its results
        // right after it returns.
        new Sender().send(options, wDir.toString(), null);
    }

    @Test
    void sendsTwoFilesAndSavesTheReceiptOfTheCabinet() throws Exception {
        send(options(url, "--file", file("a.xml"), "--file", file("b.xml")));

        for (String name : Arrays.asList("a.xml", "b.xml")) {
            // Both outputs written for each file must start with a signature block.
            assertEquals(Crypt.CONST_SIGN, Crypt.chkTypeBloc(Files.readAllBytes(wDir.resolve("out/" + name + ".p7s"))));
            assertEquals(Crypt.CONST_SIGN, Crypt.chkTypeBloc(Files.readAllBytes(wDir.resolve("out/" + name + ".p7s.bin"))));
        }
        // TaxCabinet answers one receipt per report, named after its first file, so b.xml shows up
        // only inside the text of a.xml.kvt.
        String receipt = read("in/a.xml.kvt");
        assertTrue(receipt.startsWith("Receipt of report "), receipt);
        assertTrue(receipt.contains("File a.xml (22 bytes) signed by Печатка ТОВ \"Тест\", Директор Тестовий, Бухгалтер Тестовий"), receipt);
        assertTrue(receipt.contains("File b.xml"), receipt);
        assertTrue(Files.exists(wDir.resolve("in/a.xml.kvt.p7s.bin")));
        assertTrue(read("cbsender.log").contains("save kvt to a.xml.kvt"));
        assertTrue(read("exchange.log").contains("status=OK, id="));
    }

    @Test
    void fetchesTheReceiptsOfAReportByItsId() throws Exception {
        send(options(url, "--file", file("a.xml")));
        // Without MULTILINE, ^ matches only at the very start of exchange.log, so this takes the
        // id from the log's first line.
        Matcher sent = Pattern.compile("^id=(\\d+)").matcher(read("exchange.log"));
        assertTrue(sent.find());
        // With the receipt deleted, only the fetch by id below can write it again.
        Files.delete(wDir.resolve("in/a.xml.kvt"));

        send(options(url, "--id", sent.group(1)));
        assertTrue(read("in/a.xml.kvt").startsWith("Receipt of report " + sent.group(1) + ","));
        assertTrue(Files.exists(wDir.resolve("in/a.xml.kvt.kvt.bin")));
        // TaxCabinet lists the one stored receipt under a.xml.kvt with status 1 and numKvt 1,
        // which this log line echoes.
        assertTrue(read("cbsender.log").contains("save kvt to a.xml.kvt status 1 numKvt 1"));

        // TaxCabinet counts ids from 1 across the whole class, so 999999 has no receipts and comes
        // back as NOT_KVT with that message.
        send(options(url, "--id", "999999"));
        assertTrue(read("cbsender.log").contains("status = NOT_KVT"));
        assertTrue(read("exchange.log").contains("id=999999, ReturnReport{message=No receipts for id 999999"));
    }

    @Test
    void workerSenderLogsIntoItsTextAreaAndEnablesItsButtonAgain() throws Exception {
        JTextArea textArea = new JTextArea();
        JButton start = new JButton("Start");
        WorkerSender worker = new WorkerSender(options(url, "--file", file("a.xml")), wDir.toString(), textArea, start);
        // Counts down only when the worker's state turns DONE; the comment below explains why this
        // wait follows get.
        CountDownLatch done = new CountDownLatch(1);
        worker.addPropertyChangeListener(e -> {
            if (e.getNewValue() == SwingWorker.StateValue.DONE)
                done.countDown();
        });
        worker.execute();
        // get rethrows a failure of the background work wrapped in an exception, and the timeout
        // keeps a hung send from blocking the test.
        worker.get(2, TimeUnit.MINUTES);
        // done() runs on the event thread before the state change to DONE is told
        assertTrue(done.await(1, TimeUnit.MINUTES));

        // WorkerSender received this button in its constructor and must leave it enabled once
        // finished.
        assertTrue(start.isEnabled());
        assertTrue(textArea.getText().contains("status = OK\n"), textArea.getText());
        assertTrue(textArea.getText().contains("save kvt to a.xml.kvt"));
        assertTrue(Files.exists(wDir.resolve("in/a.xml.kvt")));
    }

    @Test
    void settingsSavedWithCfgLoadBackThroughConfig() throws Exception {
        // A normal send with --cfg also writes the settings file that the next lines read back.
        send(options(url, "--acsk", "acskidd.gov.ua", "--file", file("a.xml")));

        // as the window loads them: the file that --cfg names, on a new Config
        MainOptions loaded = new Config().loadConfig(CbSender.parse("--cfg", wDir.resolve("cbsender.cfg").toString()));
        assertEquals(url, loaded.url);
        assertEquals("acskidd.gov.ua", loaded.acsk);
        assertEquals(KEYS + "director.pfx", loaded.pkd);
        assertEquals(KEYS + "stamp.pfx", loaded.pks);
        assertEquals(KEYS + "accountant.pfx", loaded.pkb);
        assertEquals("12345", loaded.ppb);
        // A key that was never given loads back as an empty string, not null.
        assertEquals("", loaded.pks2);
    }

    @Test
    void uakeyPathEncryptsWithTheSecondStampKey() throws Exception {
        // TaxCabinet writes into the receipt the subject of the key agreement certificate carried
        // in the report. With acsk set to Utils.ACSK_USC and pks2 given, the last assertion shows
        // that this certificate came from the second stamp key, while the signature still came
        // from the first.
        send(options(url, "--acsk", Utils.ACSK_USC, "--pks2", KEYS + "stamp2.pfx", "--pps2", "12345", "--file", file("u.xml")));

        String receipt = read("in/u.xml.kvt");
        assertTrue(receipt.contains("File u.xml (22 bytes) signed by Печатка ТОВ \"Тест\""), receipt);
        assertTrue(receipt.contains("Encrypted for Печатка 2 ТОВ \"Тест\""), receipt);
    }

    @Test
    void fileThatCantBeReadIsNotSent() throws Exception {
        send(options(url, "--file", wDir.resolve("missing.xml").toString()));

        String log = read("cbsender.log");
        assertTrue(log.contains("Error read file " + wDir.resolve("missing.xml")), log);
        // The absence of a "connect to" line shows the send stopped before any request.
        assertFalse(log.contains("connect to"), log);
        // The in directory must exist even here, since File.list on a missing directory gives null
        // and this line would throw.
        assertEquals(0, wDir.resolve("in").toFile().list().length);
    }

    @Test
    void wrongStampPasswordSendsNothing() throws Exception {
        send(options(url, "--pps", "nope", "--file", file("a.xml")));

        // Reading the stamp key fails before anything is posted, so no receipt arrives, and
        // exchange.log exists but stays empty.
        assertTrue(read("cbsender.log").contains("Error Wrong password or damaged key"), read("cbsender.log"));
        assertEquals(0, wDir.resolve("in").toFile().list().length);
        assertEquals("", read("exchange.log"));
    }

    @Test
    void answerThatIsNot200IsLogged() throws Exception {
        send(options(url + "nothere/", "--file", file("a.xml")));

        // TaxCabinet answers 404 for any path other than its three endpoints.
        assertTrue(read("cbsender.log").contains("Failed : HTTP error code : 404"));
        assertEquals(0, wDir.resolve("in").toFile().list().length);
        assertEquals("", read("exchange.log"));
    }
}
