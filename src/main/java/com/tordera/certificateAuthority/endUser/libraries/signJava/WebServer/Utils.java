/*
 * Console and file helpers for the test web server. Messages go to standard output with a local
 * timestamp, and answers are read line by line from one shared reader of standard input. Each file
 * helper resolves its name against the current directory before touching the disk. Failures come
 * back as null or false, with the exception printed, not thrown; readFileString is the exception
 * and turns a failed read into an IOException. copyFile and readFiles are built on readFile, so
 * they fail or skip in the same cases it does.
 */
package com.tordera.certificateAuthority.endUser.libraries.signJava.WebServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;

public class Utils {
    public static void printMessage(String message)
    {
        // Date.toLocaleString formats with the JVM's default locale, so the timestamp's layout
        // depends on where the server runs.
        message = '[' + new Date().toLocaleString() + "] " + message;
        System.out.println("IIT EU Test" + message);
    }

    // One reader for all answers: a reader of its own for each would lose the lines it read ahead
    private static final BufferedReader input = new BufferedReader(new InputStreamReader(System.in));

    public static String readMessage()
    {
        try {
            // readLine gives null once standard input is closed; only an exception is turned into
            // an empty string.
            return input.readLine();
        }
        catch (Exception ex) {
            return "";
        }
    }

    public static String readMessage(String message)
    {
        printMessage(message);
        return readMessage();
    }

    public static boolean readBoolean(String message)
    {
        // Only the exact answer "true" counts: "True", " true" or a null at the end of input all
        // give false.
        return "true".equals(readMessage(message));
    }

    public static void printResult(String message, boolean result)
    {
        if (result)
            printMessage(message + " - PASSED");
        else
            printMessage(message + " - FAILED");
    }

    public static void onError(String error)
    {
        printMessage(error);
        // This stops the whole JVM, so no caller code after onError runs.
        System.exit(-1);
    }

    public static String getFileAbsolutePath(String fileName)
    {
        return new File(fileName).getAbsolutePath();
    }

    public static boolean isFileExists(String fileName)
    {
        fileName = getFileAbsolutePath(fileName);
        return new File(fileName).exists();
    }

    public static byte[] readFile(String fileName)
    {
        fileName = getFileAbsolutePath(fileName);

        File file = new File(fileName);
        // The array is sized once from the file's current length; a missing file has length 0 and
        // then fails on open, which returns null.
        byte[] data = new byte[(int)file.length()];

        FileInputStream fileInputStream = null;

        try {
            fileInputStream = new FileInputStream(file);

            int bytesRead = fileInputStream.read(data);
            // One read call must fill the whole array, or null is returned; for an empty file both
            // sides are 0, so an empty array comes back.
            if (bytesRead == file.length())
                return data;
        }
        catch (Exception ex) {
            printMessage(ex.toString());
        }
        finally {
            try {
                if (fileInputStream != null)
                    fileInputStream.close();
            } catch (Exception ignored) { }
        }

        return null;
    }

    public static String readFileString(String fileName) throws IOException
    {
        fileName = Utils.getFileAbsolutePath(fileName);
        byte[] data = Utils.readFile(fileName);
        // readFile has already printed the cause; this adds the path to the thrown exception.
        if (data == null)
            throw new IOException("Can't read file " + fileName);
        return new String(data, StandardCharsets.UTF_8);
    }

    public static boolean writeFile(String fileName, byte[] data)
    {
        fileName = Utils.getFileAbsolutePath(fileName);

        File file = new File(fileName);
        FileOutputStream fileOutputStream = null;

        try {
            fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(data);
            // Closing here lets a failure on close return false; the close in finally then runs a
            // second time, quietly.
            fileOutputStream.close();
        }
        catch (Exception ex) {
            printMessage(ex.toString());
            return false;
        }
        finally {
            try {
                if (fileOutputStream != null)
                    fileOutputStream.close();
            } catch (Exception ignored) { }
        }

        return true;
    }

    public static boolean copyFile(String srcFileName, String dstFileName)
    {
        srcFileName = Utils.getFileAbsolutePath(srcFileName);
        dstFileName = Utils.getFileAbsolutePath(dstFileName);

        // The whole source file is held in memory; an unreadable source returns false before
        // anything is written.
        byte[] data = Utils.readFile(srcFileName);
        if (data == null)
            return false;

        return Utils.writeFile(dstFileName, data);
    }

    public static byte[] readStream(InputStream is) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (;;) {
                // The stream is left open for the caller. Because errors give null, an empty array
                // means an empty stream, not a failure.
                int r = is.read(buffer);
                if (r == -1) break;
                out.write(buffer, 0, r);
            }
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    // ignoreExt is a '|'-separated list of file name endings to skip
    public static HashMap<String, byte[]> readFiles(String folderName, String ignoreExt) {
        File folder = new File(getFileAbsolutePath(folderName));
        // The pipe is escaped because split takes a regex: ".tmp|.bak" gives [".tmp", ".bak"],
        // while null or "" gives no endings at all.
        String[] ignoreExts = ignoreExt != null && !ignoreExt.equals("") ? ignoreExt.split("\\|") : new String[0] ;
        HashMap<String, byte[]> files = new HashMap<>();

        File[] folderFiles = folder.listFiles();
        // listFiles gives null when the folder doesn't exist or isn't a directory; the result is
        // then an empty map, not an error.
        if (folderFiles == null)
            return files;

        for (File file: folderFiles) {

            // Subfolders are skipped, not read, so only the folder's own files are returned.
            if (file.isDirectory())
                continue;

            boolean ignore = false;
            for (String ext: ignoreExts) {
                // This is a plain suffix match, so the ending "log" also skips "catalog".
                if (file.getName().endsWith(ext)) {
                    ignore = true;
                    break;
                }
            }

            if (ignore)
                continue;

            byte[] data = readFile(file.getAbsolutePath());
            // A file that can't be read is left out of the map without stopping the loop.
            if (data == null)
                continue;

            // Keys are bare file names, which are unique within one folder.
            files.put(file.getName(), data);
        }

        return files;
    }
}
