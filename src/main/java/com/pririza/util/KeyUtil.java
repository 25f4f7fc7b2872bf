package com.pririza.util;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class KeyUtil {

    /**
     * The download-task key of an update's unique key: its md5 in hex, also the package's file name.
     */
    public static String toKey(String uniqueKey) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(uniqueKey).getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
