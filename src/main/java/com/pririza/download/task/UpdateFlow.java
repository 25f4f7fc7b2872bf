package com.pririza.download.task;

import com.pririza.util.log.Logger;

/**
 * The flow of one update, from the check to the install; it ends early when the app is up to date.
 */
public class UpdateFlow {
    private static final UpdateFlow INSTANCE = new UpdateFlow();

    public static UpdateFlow getInstance() {
        return INSTANCE;
    }

    public void finish() {
        Logger.log("FLOW: finish, nothing to update");
    }
}
