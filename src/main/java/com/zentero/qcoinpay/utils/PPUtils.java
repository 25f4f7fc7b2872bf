/*
 * Static helpers for a payment client, grouped by job: numbering, screen size and orientation,
 * building error intents, encrypting and signing request parameters, reading SMS verification
 * codes, checking passwords, and handling the keyboard and scrolling. Native library loading is a
 * chain of calls. getSoPath picks an asset path for the device ABI, then hasLocalFile and
 * isSameFile (an MD5 comparison) decide whether copyAssetsToFile refreshes the copy in the app
 * files directory. If System.load fails, tryLoadOtherAbi tries the remaining ABI folders. The two
 * counters are static state shared by every caller in the process.
 */
package com.zentero.qcoinpay.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.zentero.framework.LogUtil;
import com.zentero.framework.MD5;
import com.zentero.framework.util.EncodingUtil;
import com.zentero.qcoinpay.common.ErrorMessages;
import com.zentero.qcoinpay.common.ErrorMessages.ErrorCode;
import com.zentero.qcoinpay.json.models.ErrorModel;
import com.zentero.qcoinpay.main.BlankAct;
import com.zentero.qcoinpay.payview.customview.CustomScrollView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.NoSuchPaddingException;

public class PPUtils {

	private static final String LOG_TAG = "PPUtils";
	/**
	 * Starts at 1. Each call returns the current value and then increments it, so the first call
	 * yields 1.
	 */
	private static int sequence = 1;

	public static int nextSequence() {
		return sequence++;
	}

	private static int counter = 1;

	public static int nextCounter() {
		return counter++;
	}

	/**
	 * Looks up the internal dimen resource id by reflection and converts it to pixels. Any failure
	 * leaves the result at 0.
	 */
	public static int getStatusBarHeight(Context context) {
		Class<?> c;
		Object obj;
		Field field;
		int x;
		int statusBarHeight = 0;
		try {
			c = Class.forName("com.android.internal.R$dimen");
			obj = c.newInstance();
			field = c.getField("status_bar_height");
			x = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = context.getResources().getDimensionPixelSize(x);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusBarHeight;
	}

	/**
	 * 按屏幕短边相对360dp的比例转换dp
	 * @param context
	 * @param dp
	 *            需要转换的dp,固定大小(如图标)
	 */
	public static int dp2px(Context context, float dp) {
		DisplayMetrics dm;
		float rate = 1;
		int pxValue = 0;
		dm = context.getResources().getDisplayMetrics();
		int w = dm.widthPixels;
		int h = dm.heightPixels;
		//避免因为横屏而忽略短边的尺寸
		w = w > h ? h : w;
		// The rate is the short side in dp divided by 360. For example, 1080x1920 px at density 3
		// gives 1080/3/360 = 1.0, so 10 dp becomes 30 px. A 1440 px short side at density 3 gives
		// 1.333, so 10 dp becomes 40 px.
		rate = w / dm.density / 360;
		dm = context.getResources().getDisplayMetrics();
		//按比例转换成实际显示应该有的值
		pxValue = (int) (dp * dm.density * rate + 0.5f);
		return pxValue;
	}

	/**
	 * Only one error code is added, chosen by channel, and a model on any other channel adds
	 * neither code. The message is added only when it is non-empty. The intent passed in is
	 * modified and returned.
	 */
	public static Intent putErrorExtras(Intent intent, ErrorModel model){
		LogUtil.debug(LOG_TAG, "combineErrorIntent model " + model.errorMsg);
		LogUtil.debug(LOG_TAG, "combineErrorIntent model " + model.pcErrorCode);
		LogUtil.debug(LOG_TAG, "combineErrorIntent model " + model.ucErrorCode);
		if (model.channel == BlankAct.ErrorChannel.PC) {
			intent.putExtra("pc_error_code", model.pcErrorCode);
		} else if (model.channel == BlankAct.ErrorChannel.UC) {
			intent.putExtra("uc_error_code", model.ucErrorCode);
		}

		if (!TextUtils.isEmpty(model.errorMsg)) {
			intent.putExtra("error_msg", model.errorMsg);
		}
		return intent;
	}

	/**
	 * Landscape and portrait values pass through unchanged. Any other value, such as undefined, is
	 * replaced by the orientation derived from display rotation, and the configuration object
	 * passed in is modified in place.
	 */
	public static Configuration fixOrientation(Context context,
			Configuration configuration) {
		if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
				|| configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
			return configuration;
		}
		configuration.orientation = getScreenOrientation(context);
		return configuration;
	}

	/**
	 * 获取当前的Configuration
	 */
	public static Configuration getCurrentConfiguration(Context context) {
		Configuration conf = context.getResources().getConfiguration();
		return PPUtils.fixOrientation(context, conf);
	}

	/**
	 * Orientation is inferred from rotation alone: 0 and 180 degrees count as portrait, 90 and 270
	 * as landscape, and unknown values fall back to portrait.
	 */
	public static int getScreenOrientation(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		switch (display.getRotation()) {
			case Surface.ROTATION_0:
			case Surface.ROTATION_180:
				return Configuration.ORIENTATION_PORTRAIT;
			case Surface.ROTATION_90:
			case Surface.ROTATION_270:
				return Configuration.ORIENTATION_LANDSCAPE;
			default:
				return Configuration.ORIENTATION_PORTRAIT;
		}
	}

	/**
	 * Draws the drawable at its intrinsic size. Translucent drawables get ARGB_8888 so alpha is
	 * kept; opaque ones get the smaller RGB_565.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight(),
				drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
						: Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * Mutates the caller's map: device info is added first, then every reset and secure key that
	 * is present is moved out of the map into a plaintext string. For example, a map holding
	 * imei=1 and version=2 gives "imei=1&version=2". That string is AES/CBC encrypted and then
	 * encoded with EncodingUtil.
	 */
	public static String getSecureString(Context context, HashMap params,
			String sKey16) throws NoSuchAlgorithmException,
			NoSuchPaddingException {
		try {
			DeviceInfoCollector infoCollector = new DeviceInfoCollector(
					context.getApplicationContext());
			infoCollector.putDeviceInfo(params);
			StringBuilder sb = new StringBuilder();
			// Reset keys always come before secure keys, each in array order, so the plaintext
			// layout follows the order of the two arrays.
			for (int i = 0; i < resetParamKeys.length; i++) {
				if (params.containsKey(resetParamKeys[i])) {
					sb.append(resetParamKeys[i] + "="
							+ (String) params.get(resetParamKeys[i]) + "&");
					params.remove(resetParamKeys[i]);
				}
			}
			for (int i = 0; i < secureParamKeys.length; i++) {
				if (params.containsKey(secureParamKeys[i])) {
					sb.append(secureParamKeys[i] + "="
							+ (String) params.get(secureParamKeys[i]) + "&");
					params.remove(secureParamKeys[i]);
				}
			}
			// Drops the trailing '&'. If no key matched, the plaintext is empty.
			if (sb.length() > 0) {
				sb.deleteCharAt(sb.length() - 1);
			}
			LogUtil.debug(LOG_TAG, "getSecureString length : " + sb.length());
			// 前16位为密钥,其余为向量
			AesCipher cipher = new AesCipher(sKey16.substring(0, 16),
					sKey16.substring(16, sKey16.length()),
					"AES/CBC/PKCS5Padding", 128);
			return EncodingUtil.encode(cipher.encrypt(sb.toString()));
		} catch (Exception e) {
			// On any failure, isapk=Y is left in the map (unless already present) before the
			// exception is rethrown.
			if (!params.containsKey("isapk")) {
				params.put("isapk", "Y");
			}
			throw e;
		}
	}

	private static String[] resetParamKeys = new String[] {
			"reset_question", "reset_answer", "reset_smscode",
			"reset_paypass", "reset_paypass_md5" };
	private static String[] secureParamKeys = new String[] { "imei",
			"imsi", "client_ip", "mac", "version", "isapk",
			"os_version", "phone_type", "lineNum", "location", "citycode" };

	public static class SmsFilter {
		public static final String TAG = "SMSFilter";

		/**
		 * A length of 0 or less defaults to 6. Returns null when the body matches no marker rule,
		 * or when an exception is logged before a code is found.
		 */
		public static String getSmsVerifyCode(Context context, String body,
				int verifyCodeLength) {
			String verifyCode = null;
			int codeLength;
			codeLength = verifyCodeLength <= 0 ? 6 : verifyCodeLength;
			try {
				String temp = "";
				// Marker rules are tried in fixed order and the first match wins. The search text
				// then starts at the first occurrence of that rule's leading marker, so digits
				// before it are ignored.
				if (body.contains(ErrorMessages
						.get(ErrorCode.message_tag_1))
						&& body.contains(ErrorMessages
								.get(ErrorCode.message_tag_2))) {
					temp = body.substring(
							body.indexOf(ErrorMessages
									.get(ErrorCode.message_tag_1)), body.length());
					verifyCode = PPUtils.getFixedNumber(temp, codeLength);
				} else if (body.contains(ErrorMessages
						.get(ErrorCode.message_tag_3))
						&& body.contains(ErrorMessages
								.get(ErrorCode.message_tag_5))) {
					temp = body.substring(
							body.indexOf(ErrorMessages
									.get(ErrorCode.message_tag_3)), body.length());
					verifyCode = PPUtils.getFixedNumber(temp, codeLength);
				} else if (body.contains(ErrorMessages
						.get(ErrorCode.message_tag_1))
						&& body.contains(ErrorMessages
								.get(ErrorCode.message_tag_4))) {
					temp = body.substring(
							body.indexOf(ErrorMessages
									.get(ErrorCode.message_tag_1)), body.length());
					verifyCode = PPUtils.getFixedNumber(temp, codeLength);
				} else if (body.contains(ErrorMessages
						.get(ErrorCode.message_tag_6))) {
					temp = body.substring(
							body.indexOf(ErrorMessages
									.get(ErrorCode.message_tag_6)), body.length());
					verifyCode = PPUtils.getFixedNumber(temp, codeLength);
				} else if (body.contains(ErrorMessages
						.get(ErrorCode.message_tag_7))) {
					temp = body.substring(
							body.indexOf(ErrorMessages
									.get(ErrorCode.message_tag_7)), body.length());
					verifyCode = PPUtils.getFixedNumber(temp, codeLength);
				} else {
					LogUtil.debug(TAG, "not our message.");
					return null;
				}
			} catch (Exception e) {
				LogUtil.error(TAG, "Exception", e);
			}
			return verifyCode;
		}
	}

	/**
	 * Returns null for null text, a non-positive size, or text shorter than size. Otherwise it
	 * returns the first run of exactly size ASCII digits. Inside a longer run it takes the leading
	 * digits, so "code 1234567" with size 6 gives "123456".
	 */
	public static String getFixedNumber(String result, int size) {
		if (result == null || size <= 0 || (result != null && result.length() < size)) {
			return null;
		}
		LogUtil.debug(LOG_TAG, "getFixedNumber, str length is : " + result.length());
		Pattern regex;
		Matcher matcher;
		String temp = "\\d{" + size + "}";
		regex = Pattern.compile(temp);
		matcher = regex.matcher(result);
		if (matcher.find()) {
			int indexOfMatchStr = matcher.start();
			return result.substring(indexOfMatchStr, indexOfMatchStr
					+ matcher.group().length());

		}
		return null;
	}

	/**
	 * Rules are checked in order: length 6 to 18, mixed character kinds, not the user name, not
	 * the old password, then matching confirmation. Only the first failing rule's message is
	 * returned, and "" means the password passed every check.
	 */
	public static String checkPassword(String password,
			String confirmPassword, String userName, String mOldPass) {
		ErrorCode code = null;
		if (password.length() < 6 || password.length() > 18) {
			code = ErrorCode.error_set_pwd_length;
		} else if (PPUtils.isAllDigits(password) || isAllLetters(password)
				|| isAllSymbols(password)) {
			code = ErrorCode.error_set_pwd_two_format;
		} else if (!(TextUtils.isEmpty(userName)) && password.equals(userName)) {
			code = ErrorCode.error_set_pwd_same_username;
		} else if (!TextUtils.isEmpty(mOldPass) && password.equals(mOldPass)) {
			code = ErrorCode.error_set_pwd_samepwd;
		} else if (!password.equals(confirmPassword)) {
			code = ErrorCode.error_set_pwd_pwddif;
		} else {
			return "";
		}
		return ErrorMessages.get(code);
	}

	/**
	 * An empty sequence returns true. The same holds for the two checks below.
	 */
	public static boolean isAllLetters(CharSequence str) {
		final int sz = str.length();
		for (int i = 0; i < sz; i++) {
			if (Character.isLetter(str.charAt(i)) == false) {
				return false;
			}
		}
		return true;
	}

	public static boolean isAllDigits(CharSequence str) {
		final int sz = str.length();
		for (int i = 0; i < sz; i++) {
			if (Character.isDigit(str.charAt(i)) == false) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Counts any character that is neither a letter nor a digit as a symbol, including spaces.
	 */
	public static boolean isAllSymbols(CharSequence str) {
		final int sz = str.length();
		for (int i = 0; i < sz; i++) {
			if (Character.isDigit(str.charAt(i)) || Character.isLetter(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}
	/**
	 * Entries are sorted by key with String.compareTo and joined as k=v&. The final '&' is removed
	 * and paySign is appended with no separator before the MD5 is taken. For example, {b=2, a=1}
	 * with sign "K" hashes "a=1&b=2K". A null value is appended as the text "null".
	 */
	public static String signParams(HashMap map, String paySign) {
		List<Map.Entry<String, String>> keys = new ArrayList<Map.Entry<String, String>>(
				map.entrySet());
		Collections.sort(keys,
				new Comparator<Map.Entry<String, String>>() {
					@Override
					public int compare(Map.Entry<String, String> o1,
                                       Map.Entry<String, String> o2) {
						return o1.getKey().toString()
								.compareTo(o2.getKey());
					}
				});

		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> m : keys) {
			sb.append((String) m.getKey());
			sb.append("=");
			sb.append((String) m.getValue());
			sb.append("&");
		}
 
		String result = sb.toString();
		// The check uses a snapshot, but sb still has the same content at this point, so removing
		// the last character drops exactly that '&'.
		if (result.endsWith("&")) {
			sb.deleteCharAt(sb.length() - 1);
		}
		sb.append(paySign);
		String md5 = MD5.getMD5(sb.toString());
		LogUtil.debug("PPUtils", "MD5Sign=" + md5);
		return md5;
	}

	/**
	 * Hides the keyboard only when a focused view with a window token exists. Exceptions are
	 * logged, not thrown.
	 */
	public static void hideSoftInput(Activity activity) {
		InputMethodManager imm;
		try {
			imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			View focusView = activity.getCurrentFocus();
			if (focusView != null && imm != null) {
				IBinder iBinder = focusView.getWindowToken();
				if (iBinder != null) {
					imm.hideSoftInputFromWindow(iBinder,
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		} catch (Exception e) {
			LogUtil.error(LOG_TAG, "Exception", e);
		}
	}

	public static void scrollAfterDelay(final Activity activity,
			final CustomScrollView scrollView, final int x, final int y) {
		scrollView.setEnabled(true);
		scrollView.setVerticalScrollBarEnabled(false);
		// The 100 ms wait runs on a worker thread so the UI thread is not blocked. The scroll
		// itself is posted back through runOnUiThread, since views must be touched on the UI
		// thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(100L);
				} catch (Exception e) {
					e.printStackTrace();
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						scrollView.scrollToPosition(0, x, y);
					}
				});
			}
		}).start();
	}

	public static void sendActionBroadcast(Context context, Intent intent,
			String actionName) {
		// The action is the package name concatenated directly with actionName, so the caller must
		// supply any separator. For example, "a.b" with ".X" gives "a.b.X".
		intent.setAction(context.getPackageName() + actionName);
		context.sendBroadcast(intent);
	}

	/**
	 * The copy is stored in the files directory under the bare libraryName, not lib<name>.so. It
	 * is re-copied when it is missing or when its MD5 differs from the asset's.
	 */
	public static void loadNativeLibrary(Context context, String libraryName) {
		String soFileName = getSoPath(libraryName);
		if (!hasLocalFile(context, libraryName)) {
			LogUtil.debug(LOG_TAG, "loadLib !ifHasSoLib");
			copyAssetsToFile(context, soFileName, libraryName);
		} else if (!isSameFile(context, soFileName, libraryName)) {
			LogUtil.debug(LOG_TAG, "loadLib !ifSameFile");
			String dPath = context.getFilesDir().getPath() + "/"
					+ libraryName;
			File f = new File(dPath);
			f.delete();
			copyAssetsToFile(context, soFileName, libraryName);
		} else {
			LogUtil.debug(LOG_TAG, "loadLib no copy");
		}
		LogUtil.debug(LOG_TAG, "loadLib try real load.");
		try {
			System.load(context.getFilesDir().getPath() + "/" + libraryName);
		} catch (Throwable throwable) {
			throwable.printStackTrace();
			tryLoadOtherAbi(context, libraryName, soFileName);
		}
	}

	/**
	 * Tries each ABI folder in listed order, skipping the one already attempted. Each attempt
	 * deletes the previous copy, copies the new asset, and loads it, and the loop stops at the
	 * first load that succeeds.
	 */
	private static void tryLoadOtherAbi(Context context, String libraryName,
			String soFileName) {
		String fileNameRule = "lib" + libraryName + ".so";
		String[] names = new String[] { "so/armeabi/" + fileNameRule,
				"so/armeabi-v7a/" + fileNameRule,
				"so/arm64-v8a/" + fileNameRule, "so/mips/" + fileNameRule,
				"so/mips64/" + fileNameRule, "so/x86/" + fileNameRule,
				"so/x86_64/" + fileNameRule };
		String dPath;
		File f;
		for (String fileName : names) {
			if (TextUtils.equals(soFileName, fileName)) {
				continue;
			}
			try {
				dPath = context.getFilesDir().getPath() + "/" + libraryName;
				f = new File(dPath);
				if (f.exists()) {
					f.delete();
				}
				copyAssetsToFile(context, fileName, libraryName);
				System.load(dPath);
				break;
			} catch (Throwable throwable) {
				throwable.printStackTrace();
			}
		}
	}

	/**
	 * Copies in 1 KB chunks into app-private storage, replacing any existing file of that name.
	 * Errors are only logged, so callers learn of a failure only when loading fails.
	 */
	public static void copyAssetsToFile(Context context, String soFileName,
			String tmpSoFileStr) {
		LogUtil.debug(LOG_TAG, "enter copyAssetstoFile.");
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			is = context.getAssets().open(soFileName);
			fos = context.openFileOutput(tmpSoFileStr, Context.MODE_PRIVATE);
			byte[] buffer = new byte[1024];
			int count;
			while ((count = is.read(buffer)) != -1) {
				fos.write(buffer, 0, count);
			}
		} catch (Exception e) {
			LogUtil.error(LOG_TAG, "Exception", e);
		} finally {
			try {
				is.close();
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private static boolean hasLocalFile(Context context, String fileName) {
		String dPath = context.getFilesDir().getPath() + "/" + fileName;
		File f = new File(dPath);
		return f.exists();
	}

	private static String getSoPath(String name) {
		// Uses the device's primary ABI. If that is empty, the path falls back to the armeabi
		// folder.
		String abi = Build.CPU_ABI;
		String libName = "lib" + name + ".so";
		if (TextUtils.isEmpty(abi)) {
			return "so/armeabi/" + libName;
		} else {
			return "so/" + abi + "/" + libName;
		}
	}

	private static boolean isSameFile(Context context, String soFileName,
			String tmpSoFileStr) {
		InputStream localStream =null;
		InputStream assetInputStream = null;
		// Each hash stays "" if its read fails. The result is true when both hashes are equal,
		// which includes the case where both reads fail.
		String assetsMD5 = "";
		String localFileMD5 = "";
		try {
			assetInputStream = context.getAssets().open(soFileName);
			assetsMD5 = StreamReader.getMd5(assetInputStream);

		} catch (Exception e) {
			LogUtil.error(LOG_TAG, "Exception", e);
		}finally {
			try {
				assetInputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			localStream = context.openFileInput(tmpSoFileStr);
			localFileMD5 = StreamReader.getMd5(localStream);
		} catch (Exception e) {
			LogUtil.error(LOG_TAG, "Exception", e);
		}finally {
			try {
				localStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		LogUtil.debug(LOG_TAG, "ifSameFile assetsmd5 : " + assetsMD5);
		LogUtil.debug(LOG_TAG, "ifSameFile localmd5 : " + localFileMD5);
		if (assetsMD5.equals(localFileMD5)) {
			return true;
		}
		return false;
	}
}
