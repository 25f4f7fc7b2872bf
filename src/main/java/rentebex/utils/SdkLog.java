package rentebex.utils;

import android.util.Log;

public class SdkLog {

	public static void log(String msg) {
		Log.d("KengSDK", msg);
	}

}
