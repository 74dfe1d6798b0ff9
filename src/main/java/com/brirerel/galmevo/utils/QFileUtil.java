/*
 * Two static file helpers: a chunked stream copy that logs an IOException and returns false, and a
 * name trimmer that cuts the text from the last dot.
 */
package com.brirerel.galmevo.utils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class QFileUtil {

    /**
     * Copies the file at oldPath to newPath, replacing it. Returns false when the copy failed.
     */
    public static boolean copyFile(String oldPath, String newPath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(oldPath);
            // Opening the output empties any existing file at newPath. If oldPath cannot be
            // opened, the exception comes first and the output is never created.
            out = new FileOutputStream(newPath);
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 only at end of file, and each write uses the count actually read,
            // which can be less than 8192.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            LogUtils.e("copyFile failed: " + e.getMessage());
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                LogUtils.e("copyFile close failed: " + e.getMessage());
            }
        }
    }

    /**
     * The file name without its last extension: "clip.mp4" gives "clip".
     */
    public static String getFileNameNoEx(String filename) {
        if (filename != null && filename.length() > 0) {
            // A leading dot gives an empty result, so ".mp4" returns "". Null, empty text and
            // names without a dot come back unchanged.
            int dot = filename.lastIndexOf('.');
            if (dot > -1) {
                return filename.substring(0, dot);
            }
        }
        return filename;
    }
}
