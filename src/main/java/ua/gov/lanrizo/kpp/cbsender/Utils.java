/*
 * Holds the recipient certificate details that Sender passes to Crypt when encrypting, the acsk
 * value that switches encryption paths, and a helper that reads a stream fully into memory.
 */
package ua.gov.lanrizo.kpp.cbsender;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Utils {

    /**
     * serialTo and issuerTo are passed together as the recipient to cryptDp and cryptDpUaKey.
     */
    public static String serialTo = "20B4E4ED0D30998C0400000054FC1B00D2D57500";
    public static String issuerTo = "O=Інформаційно-довідковий департамент ДФС;OU=Управління (центр) сертифікації ключів ІДД ДФС;CN=Акредитований центр сертифікації ключів ІДД ДФС;Serial=UA-39384476-2018;C=UA;L=Київ";
    /**
     * The acsk value that switches Sender to the developUaKey and cryptDpUaKey path.
     */
    public static String ACSK_USC = "uakey.com.ua";

    /**
     * Copies the stream in 4096-byte chunks until read returns -1, then closes both streams and
     * ignores errors from close. A null stream throws NullPointerException at the first read,
     * which is what happens when extractCrt asks for a missing classpath resource.
     */
    public static byte[] read(InputStream ios) throws IOException {

        ByteArrayOutputStream ous = null;

        try {
            byte[] buffer = new byte[4096];
            ous = new ByteArrayOutputStream();
            int read = 0;
            while ((read = ios.read(buffer)) != -1) {
                ous.write(buffer, 0, read);
            }

        } finally {
            try {
                if (ous != null) {
                    ous.close();
                }

            } catch (IOException e) {
            }

            try {
                if (ios != null) {
                    ios.close();
                }
            } catch (IOException e) {
            }
        }

        return ous.toByteArray();
    }

 
}
