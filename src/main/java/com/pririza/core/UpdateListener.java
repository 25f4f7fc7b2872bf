package com.pririza.core;

import com.pririza.bean.UpdateInfo;

/**
 * Answers of one update task, on the main thread: first the parsed reply, then the end.
 */
public interface UpdateListener {

    /**
     * @param completeOrder set [0] to true once the reply is handled
     * @return the order handed on to onComplete
     */
    int handleResponse(UpdateRequest reqObject, Boolean[] completeOrder);

    void onComplete(boolean userCanceled, int completeOrder, UpdateRequest reqObject, UpdateInfo updateInfo);
}
