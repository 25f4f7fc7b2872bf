package com.qihoo.gamecenter.sdk.common.net;

import com.qihoo.gamecenter.sdk.common.task.TaskCallback;

/**
 * The callback of a server task under the name the web screens use: a TaskCallback.
 */
public class RequestCallback extends TaskCallback {
}
