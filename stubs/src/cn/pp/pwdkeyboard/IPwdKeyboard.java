/*
 * Stand-in for the PP pay password keyboard SDK (not served by any registry): what the
 * keyboard tells its owner.
 */
package cn.pp.pwdkeyboard;

public interface IPwdKeyboard {
    void onShow();

    /** value is the typed password, len its length, ok 1 when the user confirmed it. */
    void onDismiss(String value, int len, int ok);

    void onPwdChange(int len, int reason);
}
