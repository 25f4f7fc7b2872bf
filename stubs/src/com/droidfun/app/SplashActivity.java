/*
 * Stand-in for the droidfun ad SDK's splash (start) ad screen, an outside ad service that cannot
 * be had here: it shows no ad and closes at once.
 */
package com.droidfun.app;

import android.app.Activity;
import android.os.Bundle;

public class SplashActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
