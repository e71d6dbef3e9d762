/*
 * Signs and encrypts either a report id or a list of files, posts the result to the exchange
 * server, and decrypts any receipts that come back. send is the entry point: it saves options,
 * prepares the out and in directories, copies certificates with extractCrt, initialises Crypt,
 * then takes the id branch or the file branch. Every message passes through nlog, which prints it,
 * mirrors it to an optional text area and buffers it in sblog. send's finally block appends that
 * buffer to cbsender.log and the LogEx result to exchange.log; sblog is never cleared, so each
 * send appends everything this instance has logged so far.
 */
package ua.gov.lanrizo.kpp.cbsender;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JTextArea;
import javax.xml.bind.DatatypeConverter;

public class Sender {

  /**
   * Set at the start of send; while null, nlog writes only to standard output and sblog.
   */
  JTextArea jTextArea1;
  private StringBuilder sblog = new StringBuilder();

  /**
   * Creates the directory if needed and fills in the CA bundle and two certificates from the
   * classpath /crt folder. Each file is copied only when absent, so files already there are kept.
   * Returns the absolute path with a trailing separator, the same form send compares with
   * Crypt.getPathToCrt.
   */
  public String extractCrt(String path) throws Exception {
    File dir = new File(path);
    if (!dir.exists()) {
      dir.mkdirs();
    }
    String allCrt = "/CACertificates.p7b";
    String crt1 = "/SFS1.cer";
    String crt2 = "/SFS2.cer";

    // The bundle resource is read before the existence check, so a missing resource fails here
    // even when the file already exists.
    InputStream in = getClass().getResourceAsStream("/crt" + allCrt);
    byte[] crtB = Utils.read(in);
    File crtFile = new File(dir.getAbsolutePath() + allCrt);
    Path pathsCrt = Paths.get(dir.getAbsolutePath() + allCrt);
    nlog(String.format("crtFile : %s , %s", crtFile.exists(), crtFile.getAbsolutePath()));
    if (!crtFile.exists()) {

      Files.write(pathsCrt, crtB);
      nlog(String.format("crtFile copy from Resource"));
    }

    crtFile = new File(dir.getAbsolutePath() + crt1);
    if (!crtFile.exists()) {

      in = getClass().getResourceAsStream("/crt" + crt1);
      crtB = Utils.read(in);
      Files.write(Paths.get(crtFile.getAbsolutePath()), crtB);
      nlog(String.format("crtFile copy from Resource " + crt1));
    }

    crtFile = new File(dir.getAbsolutePath() + crt2);
    if (!crtFile.exists()) {

      in = getClass().getResourceAsStream("/crt" + crt2);
      crtB = Utils.read(in);
      Files.write(Paths.get(crtFile.getAbsolutePath()), crtB);
      nlog(String.format("crtFile copy from Resource " + crt2));
    }

    // For path "crt" with process directory /app this returns "/app/crt/".
    return dir.getAbsolutePath() + File.separator;
  }

  public void send(MainOptions options, String wDir, JTextArea jTextArea1) {

    String allFiles = "";
    LogEx ex = null;
    // Runs outside the try, so an exception here escapes send without writing either log file.
    new Config().saveConfig(options);
    try {
      this.jTextArea1 = jTextArea1;
      // out receives the signed .p7s and encrypted .p7s.bin copies, and in receives decrypted
      // receipts. Both become absolute paths ending in a separator so file names can be
      // concatenated.
      String dirOut = wDir + File.separator + "out";
      String dirIn = wDir + File.separator + "in";
      
      File  dir = new File(dirOut);
      if (!dir.exists()) {
        dir.mkdirs();
      }
       dirOut = dir.getAbsolutePath() + File.separator;
      
       dir = new File(dirIn);
      if (!dir.exists()) {
        dir.mkdirs();
      }
      dirIn = dir.getAbsolutePath() + File.separator;

      // "crt" resolves against the process working directory, not wDir.
      String crt = extractCrt("crt");

      Crypt c = new Crypt(crt, options.acsk, options.crypt_setting);

      nlog(String.format("Starting send at %s...", options.url));
      c.init();
      String  pathToCrt = c.getPathToCrt();
      // If Crypt reports a different certificate directory, the certificates are copied there too
      // and Crypt reloads them.
      if(!pathToCrt.equals(crt)) {
           extractCrt(pathToCrt);
           c.reloadCrt();
      }

      Client client = Client.create();
      // Both timeouts are 1200000 ms, i.e. 20 minutes.
      client.setReadTimeout(1200000);
      client.setConnectTimeout(1200000);
      if (!options.id.isEmpty()) {
        Long id = Long.parseLong(options.id);

        nlog(String.format("Starting send at %s...", id));
        // Signs the decimal text of the id, e.g. id 42 signs the two bytes "42".
        byte[] signData = id.toString().getBytes();
        // Signatures nest: the accountant's (optional), then the director's, then the stamp's
        // (optional), each wrapping the previous output.
        if (!options.pkb.isEmpty() && !options.ppb.isEmpty()) {
          signData = c.sign(signData, options.pkb, options.ppb);
        }
        signData = c.sign(signData, options.pkd, options.ppd);

        if (!options.pks.isEmpty() && !options.pps.isEmpty()) {
          signData = c.sign(signData, options.pks, options.pps);
        }

        Files.write(Paths.get(dirOut + id + ".p7s"), signData);
        nlog(String.format("\\--> Sign ok at <%s>", id));

        byte[] cryptData = null;

        // Outside ACSK_USC, the data is encrypted to the Utils recipient and sealed with signLast.
        // Under ACSK_USC, it is encrypted with the pks2 key and then wrapped in the stamp
        // signature.
        if (!options.acsk.equals(Utils.ACSK_USC)) {
          cryptData = c.cryptDp(signData, Utils.issuerTo, Utils.serialTo);
          cryptData = c.signLast(cryptData);
        } else {
          cryptData = c.cryptDpUaKey(signData, Utils.issuerTo, Utils.serialTo, options.pks2, options.pps2);
          cryptData = c.sign(cryptData, options.pks, options.pps);
        }

        Files.write(Paths.get(dirOut + id + ".p7s.bin"), cryptData);
        nlog(String.format("\\--> Crypt ok at <%s>", id));

        nlog(String.format("connect to %s", options.url));
        String urlAdd = "kvt_by_id";

        WebResource webResource = client.resource(options.url + urlAdd);

        nlog(String.format("connect to %s", options.url + urlAdd));
        // The request body is the bare base64 string, sent with a JSON content type.
        String sendData = DatatypeConverter.printBase64Binary(cryptData);

        ClientResponse response = webResource.type("application/json").post(ClientResponse.class, sendData);

        // A non-200 reply is only logged; ex stays null, so nothing goes to exchange.log.
        if (response.getStatus() != 200) {
          nlog(String.format("%s Failed : HTTP error code : %s %s", options.url,
                  response.getStatus(), response.toString()));
        } else {
          String output = response.getEntity(String.class);
          ObjectMapper mapper = new ObjectMapper();
          ReturnReport report = mapper.readValue(output, ReturnReport.class);
          nlog(String.format("status = %s", report.getStatus()));
          // A null kvtList means no receipts; the report is still recorded in LogEx.
          if (report.getKvtList() == null) {
          } else {
            List<ReturnKvt> kvts = report.getKvtList();
            for (ReturnKvt kvt : kvts) {
              byte[] kvtSign = DatatypeConverter.parseBase64Binary(kvt.getKvtBase64());
              // The encrypted receipt is saved as name + ".kvt.bin", and its extracted content
              // under the bare name. resolveIn rejects names that leave the in directory.
              Files.write(resolveIn(dirIn, kvt.getKvtFname() + ".kvt.bin"), kvtSign);
              byte[] kvtData = options.acsk.equals(Utils.ACSK_USC) ? c.developUaKey(kvtSign, options.pks2, options.pps2) : c.develop(kvtSign);
              kvtData = c.extractData(kvtData);

              String kvtFile = kvt.getKvtFname();
              nlog(String.format("save kvt to %s status %s numKvt %s", kvtFile, kvt.getStatus(), kvt.getNumKvt()));
              Files.write(resolveIn(dirIn, kvtFile), kvtData);
            }
          }
          ex = new LogEx(id, report, allFiles);
        }

        // Returning inside the try still runs finally, so logs are written.
        return;
      }

      byte[] data = null;

      boolean isBank = false;

      List<InReportDao> list = new ArrayList<>();
      for (String file : options.files) {
        InReportDao ird = new InReportDao();
        nlog(String.format("\\--> Sign file at <%s>", file));
        File inFile = new File(file);
        // Collects names for LogEx, e.g. "a.xml;b.xml;".
        allFiles = allFiles + inFile.getName() + ";";
        try {
          data = Files.readAllBytes(Paths.get(file));
        } catch (Exception e) {
          nlog(String.format("Error read file %s", file));
          return;
        }

        byte[] signData = data;

        if (!options.pkb.isEmpty() && !options.ppb.isEmpty()) {
          signData = c.sign(signData, options.pkb, options.ppb);
        }
        signData = c.sign(signData, options.pkd, options.ppd);

        if (!options.pks.isEmpty() && !options.pps.isEmpty()) {
          signData = c.sign(signData, options.pks, options.pps);
        }

        Files.write(Paths.get(dirOut + inFile.getName() + ".p7s"), signData);
        nlog(String.format("\\--> Sign ok at <%s>", file));

        byte[] cryptData = null;

        if (!options.acsk.equals(Utils.ACSK_USC)) {
          cryptData = c.cryptDp(signData, Utils.issuerTo, Utils.serialTo);
          cryptData = c.signLast(cryptData);
        } else {
          cryptData = c.cryptDpUaKey(signData, Utils.issuerTo, Utils.serialTo, options.pks2, options.pps2);
          cryptData = c.sign(cryptData, options.pks, options.pps);
        }

        Files.write(Paths.get(dirOut + inFile.getName() + ".p7s.bin"), cryptData);
        nlog(String.format("\\--> Crypt ok at <%s>", file));

        ird.fName = inFile.getName();
        // Overwritten on each pass, so only the last file decides the endpoint: ["a.xml","@b.xml"]
        // posts to reportBank, the reverse order to report.
        isBank = inFile.getName().startsWith("@");
        ird.contentBase64 = DatatypeConverter.printBase64Binary(cryptData);
        list.add(ird);

      }
      String urlAdd = "report";
      if (isBank) {
        urlAdd = "reportBank";
      }
      WebResource webResource = client.resource(options.url + urlAdd);

      nlog(String.format("connect to %s", options.url + urlAdd));
      // Each InReportDao carries a file name and its encrypted bytes in base64. An empty files
      // list posts "[]" to report.
      String json = new ObjectMapper().writeValueAsString(list);

      ClientResponse response = webResource.type("application/json").post(ClientResponse.class, json);

      if (response.getStatus() != 200) {
        nlog(String.format("%s Failed : HTTP error code : %s %s", options.url,
                response.getStatus(), response.toString()));
        return;
      }
      String output = response.getEntity(String.class);

      ObjectMapper mapper = new ObjectMapper();
      ReturnReport report = mapper.readValue(output, ReturnReport.class);

      nlog(String.format("status = %s", report.getStatus()));
      nlog(String.format("id = %s", report.getId()));
      // A null kvt1Base64 means the server returned no receipt.
      if (report.getKvt1Base64() == null) {
      } else {
        nlog(String.format("extractData kvt %s", report.kvt1Fname));
        String kvtFile = report.kvt1Fname;
        byte[] kvtSign = DatatypeConverter.parseBase64Binary(report.getKvt1Base64());
        // Three copies land in in: the encrypted .p7s.bin, the decrypted signed .p7s, and the
        // extracted content under the bare name.
        Files.write(resolveIn(dirIn, kvtFile + ".p7s.bin"), kvtSign);
        byte[] kvtData = options.acsk.equals(Utils.ACSK_USC) ? c.developUaKey(kvtSign, options.pks2, options.pps2) : c.develop(kvtSign);
        Files.write(resolveIn(dirIn, kvtFile + ".p7s"), kvtData);
        kvtData = c.extractData(kvtData);

        nlog(String.format("save kvt to %s", kvtFile));
        Files.write(resolveIn(dirIn, kvtFile), kvtData);
      }
      ex = new LogEx(report.id, report, allFiles);

    } catch (Exception e) {
      // Any exception, including NumberFormatException from the id, is reduced to its message here
      // and not rethrown.
      nlog(String.format("Error %s", e.getMessage()));
    } finally {
      // append the session log and the exchange result to the working directory
      Path filePath = Paths.get(wDir + File.separator + "cbsender.log");

      // The files are created first because APPEND without CREATE fails on a missing file.
      try {
        if (!Files.exists(filePath)) {
          Files.createFile(filePath);
        }
        Files.write(filePath, sblog.toString().getBytes(), StandardOpenOption.APPEND);
        filePath = Paths.get(wDir + File.separator + "exchange.log");
        if (!Files.exists(filePath)) {
          Files.createFile(filePath);
        }
        if (ex != null) {
          Files.write(filePath, ex.toString().getBytes(), StandardOpenOption.APPEND);
        }

      } catch (IOException ex1) {
        // Failures while writing the logs go only to java.util.logging, not to sblog.
        Logger.getLogger(Sender.class.getName()).log(Level.SEVERE, null, ex1);
      }
    }
  }

  /**
   * Concatenates dir, which ends in a separator, with name, normalises the result and rejects
   * anything outside dir or equal to it. With dir "/w/in/", name "../x" gives "/w/x" and is
   * rejected, and name "" gives "/w/in" and is rejected. Path.startsWith compares whole name
   * elements, so "/w/inx" does not count as inside "/w/in".
   */
  private static Path resolveIn(String dir, String name) throws IOException {
    Path base = Paths.get(dir).toAbsolutePath().normalize();
    Path target = Paths.get(dir + name).toAbsolutePath().normalize();
    if (!target.startsWith(base) || target.equals(base)) {
      throw new IOException("Invalid file name " + name);
    }
    return target;
  }

  /**
   * Each entry starts on a new line with a timestamp whose "S" field is milliseconds. The returned
   * buffer is ignored by every caller here.
   */
  private StringBuilder nlog(Object message) {
    System.out.println(message);
    if (jTextArea1 != null) {
      jTextArea1.append(message.toString() + "\n");
    }
    String pattern = "dd.MM.yyyy HH:mm:ss.S";
    SimpleDateFormat format = new SimpleDateFormat(pattern);
    sblog.append("\n");
    sblog.append(format.format(new Date())).append("\t  ");
    sblog.append(message.toString());
    return sblog;

  }
}
