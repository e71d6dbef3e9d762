/*
 * Declares the command-line flags, parsed through the options library's OptionsBase, that drive
 * Sender.send. send passes them to Config.saveConfig first. It then reads the id, url, acsk and
 * files fields, and the key and password pairs, to pick between a receipt request by id and a file
 * upload. Those fields also decide which signatures are applied and where the request is posted.
 */
package ua.gov.lanrizo.kpp.cbsender;

import com.google.devtools.common.options.Option;
import com.google.devtools.common.options.OptionsBase;

import java.util.List;

public class MainOptions extends OptionsBase {

    @Option(
            name = "help",
            abbrev = 'h',
            help = "Prints usage info.",
            defaultValue = "true"
    )
    public boolean help;

    /**
     * Passed as the third argument to the Crypt constructor in Sender.send.
     */
    @Option(
            name = "crypt_setting",
            help = "crypt_setting",
            defaultValue = "true"
    )
    public boolean crypt_setting;

    @Option(
            name = "c",
            abbrev = 'c',
            help = "console",
            category = "startup",
            defaultValue = "false"
    )
    public boolean console;

    /**
     * When non-empty, send parses this with Long.parseLong and requests receipts for that id
     * instead of uploading files. A non-numeric value throws, and send's catch logs the error.
     */
    @Option(
            name = "id",
            help = "id report to get kvt",
            category = "startup",
            defaultValue = ""
    )
    public String id;

    /**
     * send appends "kvt_by_id", "report" or "reportBank" straight onto this string, so the value
     * needs its trailing "/".
     */
    @Option(
            name = "url",
            abbrev = 'u',
            help = "The server url.",
            category = "startup",
            defaultValue = "https://cabinet.lanrizo.gov.ua/cabinet/public/api/exchange/"
    )
    public String url;

    /**
     * Passed to Crypt, and compared with Utils.ACSK_USC to choose which encryption and decryption
     * calls send makes.
     */
    @Option(
            name = "acsk",
            help = "The acsk .",
            category = "startup",
            defaultValue = "acskidd.gov.ua"
    )
    public String acsk;

    @Option(
            name = "cfg",
            help = "The config file",
            category = "startup",
            defaultValue = "cbsender.cfg_"
    )
    public String cfg;

    /**
     * send reads, signs and encrypts each entry, then uploads them together as one JSON array;
     * allowMultiple lets the flag repeat.
     */
    @Option(
            name = "file",
            abbrev = 'f',
            help = "Name file.",
            category = "startup",
            allowMultiple = true,
            defaultValue = ""
    )
    public List<String> files;

    /**
     * Paired with ppd, the director signature is applied in every send, between the optional
     * accountant and stamp signatures.
     */
    @Option(
            name = "pkd",
            help = "Private key director",
            category = "startup",
            defaultValue = ""
    )
    public String pkd;

    /**
     * The accountant signature is applied first, and only when both pkb and ppb are non-empty.
     */
    @Option(
            name = "pkb",
            help = "Private key accountant",
            category = "startup",
            defaultValue = ""
    )
    public String pkb;

    /**
     * The stamp signature is applied last when both pks and pps are non-empty; in the ACSK_USC
     * branch it also signs the encrypted data with no emptiness check.
     */
    @Option(
            name = "pks",
            help = "Private key stamp",
            category = "startup",
            defaultValue = ""
    )
    public String pks;

    /**
     * Used with pps2 only when acsk equals Utils.ACSK_USC, both to encrypt outgoing data and to
     * decrypt receipts.
     */
    @Option(
            name = "pks2",
            help = "Private key stamp2",
            category = "startup",
            defaultValue = ""
    )
    public String pks2;

    @Option(
            name = "ppd",
            help = "Password key director",
            category = "startup",
            defaultValue = ""
    )
    public String ppd;

    @Option(
            name = "ppb",
            help = "Password key accountant",
            category = "startup",
            defaultValue = ""
    )
    public String ppb;

    @Option(
            name = "pps",
            help = "Password key stamp",
            category = "startup",
            defaultValue = ""
    )
    public String pps;

    @Option(
            name = "pps2",
            help = "Password key stamp 2",
            category = "startup",
            defaultValue = ""
    )
    public String pps2;

}
