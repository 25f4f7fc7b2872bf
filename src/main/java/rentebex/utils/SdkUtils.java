package rentebex.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import rentebex.listener.JsonCallback;

public class SdkUtils {

	private static Context	context;

	/**
	 * The game's Activity, on which the SDK's dialogs show; set before any dialog is made.
	 */
	public static void setContext(Context context) {
		SdkUtils.context = context;
	}

	public static Context getContext() {
		return context;
	}

	/**
	 * A setting from the game's manifest (application meta-data), or defaultValue when it is not
	 * there.
	 */
	public static String getConfig(String key, String defaultValue) {
		try {
			Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			Object value = metaData == null ? null : metaData.get(key);
			return value == null ? defaultValue : String.valueOf(value);
		} catch (PackageManager.NameNotFoundException e) {
			return defaultValue;
		}
	}

	public static void showMessage(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Asks the SDK's server (setting KENGSDK_SERVER_URL) for its time, {"data":millis}, off the
	 * main thread; the callback answers on the main thread.
	 */
	public static void requestData(final JsonCallback callback) {
		final Handler main = new Handler(Looper.getMainLooper());
		final String url = getConfig("KENGSDK_SERVER_URL", "") + "/kengsdk/time";
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setConnectTimeout(10000);
					connection.setReadTimeout(10000);
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					try {
						InputStream in = connection.getInputStream();
						try {
							byte[] buffer = new byte[4096];
							for (int n; (n = in.read(buffer)) > 0;) {
								out.write(buffer, 0, n);
							}
						} finally {
							in.close();
						}
					} finally {
						connection.disconnect();
					}
					final JSONObject json = new JSONObject(out.toString("UTF-8"));
					main.post(new Runnable() {
						@Override
						public void run() {
							callback.onSuccess(json);
						}
					});
				} catch (final Exception e) {
					main.post(new Runnable() {
						@Override
						public void run() {
							callback.onError(String.valueOf(e));
						}
					});
				}
			}
		}).start();
	}

}
