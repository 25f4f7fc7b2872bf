/*
 * Stand-in for the Heepay pay plugin (not served by any registry). Billing is not rebuilt: the
 * payment is not made, and no result comes back.
 */
package com.heepay.plugin.api;

import android.app.Activity;
import android.util.Log;

public class HPlugin {

    public static void pay(Activity activity, String params) {
        Log.d("HPlugin", "stand-in: no payment made for " + params);
    }
}
