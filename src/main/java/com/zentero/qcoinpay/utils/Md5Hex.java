/*
 * Computes lowercase hex MD5 digests and hex dumps of byte arrays. md5Hex first turns the string
 * into one byte per character through utf16ToBytes, then hashes those bytes and formats the
 * 16-byte digest as 32 hex characters. bytesToHex is also used by utf16ToBytes for its debug
 * logging.
 */
package com.zentero.qcoinpay.utils;

import com.zentero.framework.LogUtil;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;

public class Md5Hex {

    /**
     * Null and empty input both give "". Otherwise the result has exactly two characters per input
     * byte.
     */
    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        } else if (bytes.length == 0) {
            return "";
        }
        BigInteger bi = null;
        byte[] buffer = new byte[bytes.length * 2];
        Arrays.fill(buffer, (byte)0x30);
        // A leading zero byte keeps BigInteger non-negative even when the first input byte has its
        // high bit set.
        byte[] to = new byte[bytes.length+1];
        to[0] = 0;
        System.arraycopy(bytes, 0, to, 1, bytes.length);
        bi = new BigInteger(to);
        byte[] b = bi.toString(16).getBytes();
        // The hex text is right-aligned into a buffer pre-filled with '0', which restores leading
        // zeros that toString(16) drops. For example, {0x0A} gives BigInteger 10, then "a", then
        // "0a".
        System.arraycopy(b, 0, buffer, buffer.length - b.length, b.length);
        return new String(buffer);
    }

    public static byte[] utf16ToBytes(String str) throws UnsupportedEncodingException{
        // 先取得utf16的byte数组
        int length = str.length();
        byte[] b = str.getBytes("UTF-16LE");
        LogUtil.debug("----", "b = "+bytesToHex(b));
        // Holds one byte per character, taken from the low (first) byte of each UTF-16LE pair.
        // Slots that are never filled stay zero.
        byte[] source = new byte[length];
        int ni = 0;
        for(int i= 0; i<b.length; i+=2){
            // 只取每个字符的低字节,跳过0xff和0xfe
            if(b[i] == (byte)0xFF || b[i] == (byte)0xFE){
                continue;
            }
            source[ni++] = b[i];

            if(ni == length){
                break;
            }
        }
        LogUtil.debug("----", "source = "+bytesToHex(source));
        return source;
    }

    /**
     * Returns null if hashing throws.
     */
    public static String md5Hex (String value){
        // md5
        try{
            byte[] b = utf16ToBytes(value);

            char[] hexChar = {
                    '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                    'a', 'b', 'c', 'd', 'e', 'f'
            };
            //字节数组转换为 十六进制 数
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(b);

            byte[] strBytes = digest.digest();
            char str[] = new char[16 * 2];
            int k = 0;
            for (int i = 0; i < 16; i++) {
                byte byte0 = strBytes[i];
                // The & 0xf after the shift discards the sign-extension bits of a negative byte,
                // so 0xAB yields 'a' then 'b'.
                str[k++] = hexChar[byte0 >>> 4 & 0xf];
                str[k++] = hexChar[byte0 & 0xf];
            }

            return new String(str);
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }
}
