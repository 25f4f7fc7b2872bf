package com.qihoo.gamecenter.sdk.login.plugin.util;

/**
 * Checks a resident ID number: the rules of rentebex's IdCardValidator (length, checksum, a birth
 * date that is a date and not in the future), the name left out.
 */
public class IdCardValidator {

    public static boolean isValid(String idCard) {
        try {
            return rentebex.utils.IdCardValidator.isValid(idCard, "-");
        } catch (Exception e) {
            return false;
        }
    }
}
