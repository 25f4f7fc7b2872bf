package com.qihoo.gamecenter.sdk.pay.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads the pay server's times, "yyyy-MM-dd HH:mm:ss".
 */
public class DateUtils {

    public static Date parse(String text) throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(text);
    }
}
