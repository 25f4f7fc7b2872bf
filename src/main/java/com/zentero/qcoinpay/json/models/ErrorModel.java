package com.zentero.qcoinpay.json.models;

import com.zentero.qcoinpay.main.BlankAct;

/**
 * The last error of a pay screen, sent back to the caller when the flow ends.
 */
public class ErrorModel {
    public BlankAct.ErrorChannel channel;
    public String pcErrorCode;
    public String ucErrorCode;
    public String errorMsg;
}
