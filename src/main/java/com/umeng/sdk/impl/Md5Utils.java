package com.umeng.sdk.impl;

import java.math.BigInteger;
import java.security.MessageDigest;

public class Md5Utils {
    public static String md5Short(String s) {
        String result = null;
        try {
            if (s == null || s.length() == 0) {
                return null;
            }
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(s.getBytes("UTF-8"));
            BigInteger hash = new BigInteger(1, md5.digest());//1代表绝对值
            result = hash.toString(16);//转换为16位的进制
            while (result.length() < 32) { //长度不足32，那么补0
                result = "0" + result;
            }

            // cut middle 16 character
            result = result.substring(8, 8 + 16);
            result = result.toLowerCase();
        } catch (Exception e) {

        }

        return result;
    }
}
