package com.zentero.qcoinpay.utils;

/**
 * Where the pay screens' packed resources are, and the version the pay page shows.
 */
public class ResPaths {
    public static String baseDir = "";
    public static final String VERSION = "1.0.0";
}
