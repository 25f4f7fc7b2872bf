package com.zentero.qcoinpay;

/**
 * The signed-in account the pay screens were opened for: its id and Q and T cookies, sent with
 * each request to the pay server.
 */
public class QcoinSession {

    public static class Account {
        public static String qid;
        public static String qCookie;
        public static String tCookie;
    }
}
