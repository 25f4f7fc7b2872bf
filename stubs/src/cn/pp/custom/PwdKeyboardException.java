/*
 * Stand-in for the PP pay password keyboard SDK (not served by any registry): the error the
 * keyboard raises when it cannot show.
 */
package cn.pp.custom;

public class PwdKeyboardException extends Exception {
    public PwdKeyboardException(String message) {
        super(message);
    }
}
