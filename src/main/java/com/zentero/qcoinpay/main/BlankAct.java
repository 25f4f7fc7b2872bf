package com.zentero.qcoinpay.main;

/**
 * Names the server an error came from: the pay server (PC) or the account server (UC).
 */
public class BlankAct {

    public enum ErrorChannel {
        PC, UC
    }
}
