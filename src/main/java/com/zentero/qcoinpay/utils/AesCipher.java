package com.zentero.qcoinpay.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with a text key and IV, as the pay server expects its secret fields.
 */
public class AesCipher {
    private final SecretKeySpec key;
    private final IvParameterSpec iv;
    private final String transformation;

    public AesCipher(String key, String iv, String transformation, int keyBits) {
        byte[] k = new byte[keyBits / 8];
        byte[] given = key.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(given, 0, k, 0, Math.min(given.length, k.length));
        byte[] v = new byte[16];
        byte[] givenIv = iv.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(givenIv, 0, v, 0, Math.min(givenIv.length, v.length));
        this.key = new SecretKeySpec(k, "AES");
        this.iv = new IvParameterSpec(v);
        this.transformation = transformation;
    }

    public byte[] encrypt(String text) throws NoSuchAlgorithmException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance(transformation);
        try {
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
            return cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
