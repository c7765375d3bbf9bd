/*
 * File helpers that turn every failure into a false return: the exception is printed and not
 * thrown, and try-with-resources closes the streams on each path.
 */
package com.solroto.applite.duas.contas.ritmos.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtils {

    /**
     * Writes the text as UTF-8 to dirPath/fileName, replacing the file.
     */
    public static boolean writeString(String dirPath, String fileName, String data) {
        try (OutputStream mOut = new FileOutputStream(new File(dirPath, fileName))) {
            // Encoding the text can itself throw, and that case also ends as false.
            mOut.write(data.getBytes("UTF-8"));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean copyFile(File src, File dst) {
        try (InputStream mIn = new FileInputStream(src); OutputStream mOut = new FileOutputStream(dst)) {
            byte[] mBuffer = new byte[8192];
            int len;
            // The loop ends at -1, the end of the file; if a write fails, a partly copied file
            // stays behind.
            while ((len = mIn.read(mBuffer)) > 0) {
                mOut.write(mBuffer, 0, len);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
