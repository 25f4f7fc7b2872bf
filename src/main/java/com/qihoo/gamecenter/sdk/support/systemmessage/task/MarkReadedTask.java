package com.qihoo.gamecenter.sdk.support.systemmessage.task;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.config.SdkConfig;

import org.json.JSONObject;

/**
 * Tells the message server that the user given to execute has read the messages "a,b,".
 */
public class MarkReadedTask extends PendingTask<MarkReadedTask.MarkReadedResult> {

    public MarkReadedTask(Context context, TaskCallbacks.TaskListener<MarkReadedResult> listener) {
        super(context, TaskCallbacks.TASK_MARK_READED, listener);
    }

    @Override
    protected MarkReadedResult run(String... params) {
        JSONObject json = request(SdkConfig.getServerUrl() + "/10/sysmsg/markread?",
                "qid", params[0], "ids", params[1]);
        if (json == null) {
            return null;
        }
        MarkReadedResult result = new MarkReadedResult();
        result.resultCode = json.optInt("errno", -1);
        return result;
    }

    public static class MarkReadedResult {
        private int resultCode;

        public int getResultCode() {
            return resultCode;
        }
    }
}
