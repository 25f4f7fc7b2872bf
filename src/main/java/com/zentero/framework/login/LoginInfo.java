package com.zentero.framework.login;

/**
 * The signed-in account as the account server knows it: its id and Q and T cookies.
 */
public class LoginInfo {
    public String qid;
    public String qCookie;
    public String tCookie;
}
