package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;
import android.content.Intent;

/**
 * What the SDK keeps of a user's real-name check, by qid: the status the server gave (0 no data,
 * 1 minor, 2 adult) and whether the real-name screen was shown.
 */
public class RealNameUtils {

    private static final String FILE = "realname_state";

    /** The kind of check the real-name screen asks the server for: the intent's "smrzCode_". */
    public static String getIdCardCheckType(Intent intent) {
        return String.valueOf(intent.getIntExtra("smrzCode_", 0));
    }

    public static void saveAuthState(Context context, int status, String qid) {
        PrefsUtils.putInt(context, "status_" + qid, status, FILE);
    }

    public static boolean isRealNameShown(Context context, String qid) {
        return PrefsUtils.getInt(context, "shown_" + qid, 0, FILE) == 1;
    }

    public static void setRealNameShown(Context context, boolean shown, String qid) {
        PrefsUtils.putInt(context, "shown_" + qid, shown ? 1 : 0, FILE);
    }
}
