package com.pririza.core;

import com.pririza.util.log.Logger;

import org.json.JSONObject;

/**
 * Reads what every update reply shares: a server error is reported.
 */
public class ResponseHandler {
    private static final ResponseHandler INSTANCE = new ResponseHandler();

    public static ResponseHandler getInstance() {
        return INSTANCE;
    }

    public void parseResponse(JSONObject json) {
        int errNo = json.optInt("errno");
        if (errNo != 0) {
            Logger.logError(errNo);
        }
    }
}
