package com.qihoo.gamecenter.sdk.security.policy;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.qihoo.gamecenter.sdk.common.util.TraceLogger;

/**
 * The security policy set at the start: a game built debuggable is warned of in the trace log,
 * since its traffic and memory can be read.
 */
public class SecurityPolicy {

    public static void init(Context context) {
        if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            TraceLogger.warn("SecurityPolicy", "the game is built debuggable");
        }
    }
}
