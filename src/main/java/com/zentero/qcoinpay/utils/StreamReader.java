package com.zentero.qcoinpay.utils;

import java.io.InputStream;
import java.security.MessageDigest;

/**
 * MD5 of what a stream holds, as lower-case hex.
 */
public class StreamReader {

    public static String getMd5(InputStream in) throws Exception {
        MessageDigest md = MessageDigest.getInstance("MD5");
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            md.update(buffer, 0, n);
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : md.digest()) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
