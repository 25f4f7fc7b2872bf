package com.umeng.sdk.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/** Starts an ad Activity from any context, telling it where the start came from. */
public class ActivityLauncher {
    public static void launch(Context context, Class<? extends Activity> activity, String source) {
        Intent intent = new Intent(context, activity);
        intent.putExtra("source", source);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
