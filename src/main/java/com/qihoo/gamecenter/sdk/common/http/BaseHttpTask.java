package com.qihoo.gamecenter.sdk.common.http;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.qihoo.gamecenter.sdk.common.task.TaskCallback;

/**
 * A server request run off the main thread: a subclass fetches in doInBackground with
 * httpClient, and the answer goes to the callback given to execute.
 */
public abstract class BaseHttpTask extends AsyncTask<String, Void, String> {

    protected final Context context;
    protected final Intent intent;
    protected final HttpTransport httpClient;
    private TaskCallback callback;

    public BaseHttpTask(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
        this.httpClient = ConfigStore.getTransport(context);
    }

    /** Runs the request with params; the callback gets its answer on the main thread. */
    public void execute(TaskCallback callback, String... params) {
        this.callback = callback;
        executeOnExecutor(THREAD_POOL_EXECUTOR, params);
    }

    @Override
    protected void onPostExecute(String result) {
        if (callback != null) {
            callback.onResult(result, context);
        }
    }
}
