/*
 * Saves chosen option values to a Java properties file and loads a fixed set of them back into a
 * MainOptions object. Both methods take the file path from options.cfg. saveConfig walks
 * options.asMap() and skips null values and the files, id and cfg keys. It turns list values into
 * semicolon-terminated strings before writing. loadConfig fills ten string fields from the file.
 * Both methods share one Properties instance, so keys loaded earlier stay in it and are written
 * again by a later save. Failures are printed or ignored rather than thrown.
 */
package ua.gov.lanrizo.kpp.cbsender;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class Config {
    String propFileName = "cbsender.cfg";
    Properties prop = new Properties();

    public void saveConfig(MainOptions options) {
        propFileName=options.cfg;
        try {
            Iterator it = options.asMap().entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry en = (Map.Entry) it.next();
                if (en.getValue() != null) {
                    // The file list, id and config path are never stored, so loadConfig has
                    // nothing to restore for them.
                    if (!(en.getKey()).equals("files") && !(en.getKey()).equals("id") && !(en.getKey()).equals("cfg")) {
                        prop.put(en.getKey().toString(), convertValue(en.getValue()));
                    }
                }
            }

            try (FileOutputStream outStream = new FileOutputStream(propFileName)) {
                prop.store(outStream, "Properties CbSender");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public MainOptions loadConfig(MainOptions options) {
        propFileName = options.cfg;
        try {
            // If the file is missing or unreadable, the exception skips every assignment below and
            // options is returned unchanged.
            try (InputStream inStream = new FileInputStream(propFileName)) {
                prop.load(inStream);
            }
            String p = "acsk";
            // A missing key yields an empty string rather than null, replacing whatever the field
            // held before.
            options.acsk = prop.getProperty(p) != null ? prop.getProperty(p) : "";
            p = "pkb";
            options.pkb = prop.getProperty(p) != null ? prop.getProperty(p) : "";
            p = "pkd";
            options.pkd = prop.getProperty(p) != null ? prop.getProperty(p) : "";
            p = "pks";
            options.pks = prop.getProperty(p) != null ? prop.getProperty(p) : "";
            p = "pks2";
            options.pks2 = prop.getProperty(p) != null ? prop.getProperty(p) : "";
            p = "ppb";
            options.ppb = prop.getProperty(p) != null ? prop.getProperty(p) : "";
            p = "ppd";
            options.ppd = prop.getProperty(p) != null ? prop.getProperty(p) : "";
            p = "pps";
            options.pps = prop.getProperty(p) != null ? prop.getProperty(p) : "";
            p = "pps2";
            options.pps2 = prop.getProperty(p) != null ? prop.getProperty(p) : "";
            p = "url";
            options.url = prop.getProperty(p) != null ? prop.getProperty(p) : "";

        } catch (Exception ignored) {
        }
        return options;
    }

    /**
     * Lists become each element plus ";", so ["a","b"] gives "a;b;" and an empty list gives "".
     * The caller passes only non-null values.
     */
    private String convertValue(Object val) {
        String ret = "";
        if (val instanceof ArrayList) {
            ArrayList<String> list = (ArrayList<String>) val;
            for (String s : list)
                ret += s + ";";
        } else {
            ret = val.toString();
        }
        return ret;

    }
}
