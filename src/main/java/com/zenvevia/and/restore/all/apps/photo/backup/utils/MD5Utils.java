/*
 * Computes a file's MD5 by streaming it through MessageDigest in 8192-byte chunks and returns it
 * as hex. A missing file is reported by exception, while other read failures print a stack trace
 * and yield null.
 */
package com.zenvevia.and.restore.all.apps.photo.backup.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {

    /**
     * The file's MD5 as 32 lowercase hex digits, or null when it cannot be read.
     */
    public static String getMd5ByFile(File file) throws FileNotFoundException {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            // BigInteger with signum 1 reads the 16 digest bytes as unsigned and drops leading
            // zeros, and %032x pads them back: a digest starting 0x00 0x1f renders as "001f…", not
            // "1f…".
            return String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (FileNotFoundException e) {
            throw e;
        } catch (IOException | NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }
}
