/*
 * Reads a per-package info file from shared storage to detect and configure a cloud-play
 * environment, then reports the game's presence over HTTP. getLoginInfo parses that JSON file and,
 * for versions 1.1.0 and 1.2.0, decrypts four of its fields with DES. The getters for bid, secret
 * key, version, channel and pay action each call getLoginInfo again, so every lookup re-reads the
 * file. getBaseUrl combines the bid, a cid file and an ext JSON file into a message address, and
 * attach runs a background timer that posts the DES-encrypted heartbeat JSON there. The only
 * shared state is the heartbeat timer, guarded by class-level synchronization.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import java.io.File;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class HmyHelper
{

	/**
	 * Returns -1 when the environment check fails, 1 when the info file's payaction field is
	 * exactly "1", and 0 otherwise, including when the file is missing or unreadable. The boolean
	 * and the path go straight to the detector, where the boolean only changes a log label and an
	 * empty path falls back to a default.
	 */
	public static int checkPayAction(Context paramContext,
			boolean paramBoolean, String paramString)
	{
		if (!VelteFenDetector.isVelteFenEnvironment(paramString, paramBoolean))
		{
			return -1;
		}
		final String payAction = getPayAction(paramContext);
		getVersion(paramContext);
		if ("1".equals(payAction))
		{
			return 1;
		}
		return 0;
	}

	private static String TAG = "HmyUtils";

	/**
	 * Holds the info file's fields as strings. After getLoginInfo they are plain text, decrypted
	 * when the file version requires it. The from and payAction fields are never decrypted.
	 */
	public static class LoginInfo
	{
		public String token = null;

		public String version = null;

		public String channelId = null;

		public String secretKey = null;

		public String from = null;

		public String payAction = null;

		public String bid = null;
	}

	/**
	 * Returns null for a null context, an empty or unparsable file, or a version other than empty,
	 * 1.0.0, 1.1.0 or 1.2.0 (compared ignoring case). An empty version or 1.0.0 returns the fields
	 * as read. For 1.1.0 and 1.2.0, token, channelId, secretKey and bid are replaced by their
	 * decrypted values, and a field that fails to decrypt becomes an empty string.
	 */
	public static LoginInfo getLoginInfo(Context context)
	{
		HmyLog.log("getHmyLoginInfo start ctx=" + context);
		if (context == null)
		{
			return null;
		}
		String info = readInfoFile(context);
		HmyLog.log("getHmyLoginInfo info=" + info);
		if(TextUtils.isEmpty(info)){
			return null;
		}
		try
		{
			LoginInfo localLoginInfo = new LoginInfo();
			JSONObject localJSONObject = new JSONObject(info);
			localLoginInfo.version = JsonFieldReader.getString(
					localJSONObject, "version");
			localLoginInfo.token = JsonFieldReader.getString(
					localJSONObject, "token");
			localLoginInfo.channelId = JsonFieldReader.getString(
					localJSONObject, "channelid");
			localLoginInfo.secretKey = JsonFieldReader.getString(
					localJSONObject, "secretkey");
			localLoginInfo.from = JsonFieldReader.getString(
					localJSONObject, "from");
			localLoginInfo.payAction = JsonFieldReader.getString(
					localJSONObject, "payaction");
			localLoginInfo.bid = JsonFieldReader.getString(
					localJSONObject, "bid");
			// An empty version skips this block and falls through to return the fields exactly as
			// stored.
			if (!TextUtils.isEmpty(localLoginInfo.version)){
				if ("1.0.0".equalsIgnoreCase(localLoginInfo.version))
				{
					return localLoginInfo;
				}
				if (("1.1.0".equalsIgnoreCase(localLoginInfo.version))
						|| ("1.2.0".equalsIgnoreCase(localLoginInfo.version)))
				{
					// 1.1.0 / 1.2.0 版本的字段是加密存放的
					HmyLog.log("start szhmy version decry123...");
					localLoginInfo.token = decryptWithFixedKey(localLoginInfo.token);
					HmyLog.log("info decry token 是否为空？"
							+ TextUtils.isEmpty(localLoginInfo.token));
					localLoginInfo.channelId = decryptWithFixedKey(localLoginInfo.channelId);
					HmyLog.log("info decry channelid="
							+ localLoginInfo.channelId);
					localLoginInfo.secretKey = decryptWithFixedKey(localLoginInfo.secretKey);
					HmyLog.log("info decry secretkey 是否为空？"
							+ TextUtils.isEmpty(localLoginInfo.secretKey));
					localLoginInfo.bid = decryptWithFixedKey(localLoginInfo.bid);
					HmyLog.log("info decry bid=" + localLoginInfo.bid);
					return localLoginInfo;
				}else{
					return null;
				}
			}
			return localLoginInfo;
			
		}
		catch (Exception localException)
		{

		}
		// JSON parse errors are caught above and end here, giving null.
		return null;
	}

	/**
	 * Builds the heartbeat JSON and encrypts it with the secret key from the info file. When that
	 * key is empty, it falls back to the built-in default key. The result is Base64 text; see
	 * encryptString for the cases that give an empty string.
	 */
	public static String buildEncryptedHeartbeat(Activity paramActivity)
	{
		HmyLog.log(" 定时心跳 postToHmyMsg ");
		String message = buildHeartbeatJson(paramActivity);
		HmyLog.log("上传心跳信息加密前：" + message);
		String str = getSecretKey(paramActivity);
		if (TextUtils.isEmpty(str)) {
			str = "<DEFKEY>";
		}
		message = encryptString(message, str);
		HmyLog.log("上传信息加密后：" + message);
		return message;
	}

	/**
	 * Uses the same key choice as the heartbeat, but for text supplied by the caller. A null or
	 * empty message returns an empty string without reading the info file.
	 */
	public static String encryptMessage(Context context, String message)
	{
		HmyLog.log("加密前=" + message);
		if (TextUtils.isEmpty(message))
		{
			return "";
		}
		String key = getSecretKey(context);
		if (TextUtils.isEmpty(key))
		{
			key = "<DEFKEY>";
		}
		String encryptStr = encryptString(message, key);
		HmyLog.log("加密后=" + encryptStr);
		return encryptStr;

	}

	/**
	 * Decrypts an info-file field with the built-in fixed key. Empty input and any failure give an
	 * empty string rather than null, so LoginInfo fields set on this path are never null.
	 */
	private static String decryptWithFixedKey(String text)
	{
		final String defValue = "";

		String ret = defValue;
		if (TextUtils.isEmpty(text))
		{
			return defValue;
		}

		try
		{
			final String key = "<FIXKEY>";
			ret = decryptString(text, key);
		}
		catch (Exception ex)
		{}

		return ret;
	}

	/**
	 * Encrypts the platform-default bytes of value with DES (see encryptDes) and Base64-encodes
	 * the cipher text with flag 0. If either argument is empty, the result is an empty string; any
	 * throwable is logged and also gives an empty string.
	 */
	public static String encryptString(String value, String secretKey)
	{
		String result = "";

		if (TextUtils.isEmpty(value) || TextUtils.isEmpty(secretKey))
		{
			return result;
		}

		try
		{
			result = new String(Base64Util.encode(
					encryptDes(value.getBytes(), secretKey.getBytes()),
					0));
		}
		catch (Throwable e)
		{
			CommonLog.error(TAG, "", e);
		}

		return result;
	}

	/**
	 * Uses the key bytes both as the DES key and as the CBC IV, with PKCS5 padding, so decryptDes
	 * must be given the same key. A null or empty source, or any exception from the cipher,
	 * returns null.
	 */
	public static byte[] encryptDes(byte[] source, byte[] key)
	{
		byte[] result = null;

		try
		{
			if (source == null || source.length <= 0)
			{
				return result;
			}

			IvParameterSpec iv = new IvParameterSpec(key);
			SecretKeySpec keySpec = new SecretKeySpec(key, "DES");
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, keySpec, iv);

			result = cipher.doFinal(source);
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Produces an object with gameinfo and otherinfo sub-objects built from the activity's
	 * package, app and device data. putOpt leaves out null values, and if a step throws, the keys
	 * added so far are still returned.
	 */
	private static String buildHeartbeatJson(Activity act)
	{
		final JSONObject json = new JSONObject();
		try
		{
			JSONObject gameinfoObject = new JSONObject();
			gameinfoObject.putOpt("g_timestamps", System.currentTimeMillis());
			gameinfoObject.putOpt("g_pkgname", DisplayUtils.getPkgName(act));
			gameinfoObject.putOpt("g_appname", DisplayUtils.getAppName(act));
			gameinfoObject.putOpt("g_gamever", DisplayUtils.getGameVersion(act));
			gameinfoObject.putOpt("g_appkey", DisplayUtils.getAppKey(act));
			gameinfoObject.putOpt("g_sdkver", DisplayUtils.getSdkVersion());
			json.put("gameinfo", gameinfoObject);

			JSONObject otherinfoObject = new JSONObject();
			otherinfoObject.putOpt("o_m2", DisplayUtils.getModel(act));
			otherinfoObject.putOpt("o_nettype",
					String.valueOf(DisplayUtils.getNetType(act)));
			json.put("otherinfo", otherinfoObject);
		}
		catch (Throwable e)
		{
			CommonLog.error(TAG, e);
		}

		return json.toString();
	}

	/**
	 * For an empty or 1.0.0 version, the file's bid is ignored and the built-in default bid is
	 * returned. Otherwise the bid field is returned, decrypted where the version requires it. When
	 * getLoginInfo gives null, the result is an empty string.
	 */
	public static String getBid(Context context)
	{
		HmyLog.log("start getHmyBid...");
		LoginInfo localLoginInfo = getLoginInfo(context);
		String str = "";
		if (localLoginInfo == null) {
			return str;
		}
		if ((TextUtils.isEmpty(localLoginInfo.version))
				|| ("1.0.0".equalsIgnoreCase(localLoginInfo.version))) {
			localLoginInfo.bid = "<DEFAULT_BID>";
		}
		HmyLog.log("start getHmyBid bid end =" + localLoginInfo.bid);
		return localLoginInfo.bid;
	}

	/**
	 * Base64-decodes the text and passes the bytes to decryptDes, then turns the plain bytes into
	 * a string in the platform charset. Empty arguments or any failure give an empty string.
	 */
	public static String decryptString(String encryptedStr, String secretKey)
	{
		String result = "";

		if (TextUtils.isEmpty(encryptedStr) || TextUtils.isEmpty(secretKey))
		{
			return result;
		}

		try
		{
			result = new String(decryptDes(
					Base64Util.decode(encryptedStr.getBytes(),
							0), secretKey.getBytes()));
		}
		catch (Throwable e)
		{}

		return result;
	}

	/**
	 * Mirrors encryptDes's cipher settings, again using the key bytes as both key and IV. The
	 * source is Base64-decoded with flag 0 before decryption. A null or empty source, or any
	 * exception, returns null.
	 */
	public static byte[] decryptDes(byte[] source, byte[] key)
	{
		byte[] result = null;

		try
		{
			if (source == null || source.length <= 0)
			{
				return result;
			}

			source = Base64Util.decode(source, 0);

			IvParameterSpec iv = new IvParameterSpec(key);
			SecretKeySpec keySpec = new SecretKeySpec(key, "DES");
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, keySpec, iv);

			result = cipher.doFinal(source);
		}
		catch (Throwable e)
		{}
		return result;
	}

	/**
	 * Returns secretKey after getLoginInfo's decryption, or an empty string when the info file
	 * cannot be used. Callers treat an empty result as the cue to use the default key.
	 */
	public static String getSecretKey(Context context)
	{
		HmyLog.log("getHmySecretKey start");
		String str = "";
		LoginInfo localLoginInfo = getLoginInfo(context);
		if (localLoginInfo == null){
			return str;
		}
		HmyLog.log("getHmySecretKey secretkey 是否为空？" + TextUtils.isEmpty(localLoginInfo.secretKey));
		str = localLoginInfo.secretKey;
		return str;
	}

	/**
	 * Returns the version string as stored, or an empty string when getLoginInfo gives null.
	 */
	public static String getVersion(Context context)
	{
		HmyLog.log("getHmyVersion start");
		String str = "";
		LoginInfo localLoginInfo = getLoginInfo(context);
		if (localLoginInfo == null){
			return str;
		}
		HmyLog.log("getHmyVersion end =" + localLoginInfo.version);
		return localLoginInfo.version;
	}

	/**
	 * Returns channelId, decrypted for versions 1.1.0 and 1.2.0, or an empty string when the info
	 * file cannot be used.
	 */
	public static String getChannelId(Context context)
	{
		HmyLog.log("getHmyChannelValue start");
		String str = "";
		LoginInfo localLoginInfo = getLoginInfo(context);
		if (localLoginInfo == null){
			return str;
		}
		HmyLog.log("getHmyChannelValue channelid=" + localLoginInfo.channelId);
		str = localLoginInfo.channelId;
		return str;
	}

	/**
	 * Reads baseUrl from the ext JSON file and appends /messageService/send/, then the bid, the
	 * cid and the MD5 of the device key, joined by File.separator ("/" on Android). For example,
	 * baseUrl "B", bid "b1" and cid "c1" give "B/messageService/send/b1/c1/" followed by the hash.
	 * An empty file or an empty baseUrl yields an empty string. If an exception occurs after
	 * baseUrl is read, the bare baseUrl is returned, trimmed.
	 */
	public static String getBaseUrl(Context context)
	{
		HmyLog.log("===========getHmyBaseUrl start=========" + context);
		String result = "";
		try
		{
			String baseUrlFilePath = getExtJsonPath(context);
			HmyLog.log("===========getHmyBaseUrl baseUrlFilePath========="
					+ baseUrlFilePath);
			String jsonContent = DisplayUtils.readFileText(baseUrlFilePath);
			HmyLog.log("===========getHmyBaseUrl baseUrlFilePath jsonContent========="
					+ jsonContent);
			if (!TextUtils.isEmpty(jsonContent))
			{
				JSONObject localJSONObject = new JSONObject(jsonContent);
				String baseUrl = JsonFieldReader.getString(localJSONObject,
						"baseUrl");
				result = baseUrl;
				HmyLog.log("===jsonContent 解析 baseUrl=" + baseUrl);
				if(TextUtils.isEmpty(baseUrl)){
					return "";
				}
				String deviceKey = Md5Util.md5(DisplayUtils
						.getDeviceKey(context));
				String bid = getBid(context);
				HmyLog.log("getHmyBaseUrl bid=" + bid);
				result = baseUrl + "/messageService/send/" + bid + File.separator
						+ getCid(context) + File.separator + deviceKey;
				HmyLog.log("getHmyBaseUrl final url temp = " + result);
			}
		}
		catch (Exception e)
		{}
		return result.trim();
	}

	/**
	 * Splits the text of the <package>-cid file on commas and returns the first part trimmed, so
	 * "123, abc" gives "123". Any exception while reading or splitting gives an empty string.
	 */
	public static String getCid(Context context)
	{
		HmyLog.log("===========getHmyCidValue start=========" + context);
		String cidValue = "";
		try
		{
			String cidFilePath = getCidFilePath(context);
			HmyLog.log("===========getHmyCidValue cidFilePath========="
					+ cidFilePath);
			String cidStr = DisplayUtils.readFileText(cidFilePath);
			HmyLog.log("===========getHmyCidValue cidFilePath cidStr========="
					+ cidStr);
			String[] tmpArray = cidStr.split(",");
			if (tmpArray != null && tmpArray.length > 0)
			{
				cidValue = tmpArray[0].trim();
			}
		}
		catch (Exception e)
		{
		}
		HmyLog.log("===========getHmyCidValue cidFilePath cid value ========="
				+ cidValue.trim());
		return cidValue.trim();
	}

	/**
	 * Works like the heartbeat, but the JSON comes from buildPayJson, which adds a phone_assistant
	 * object with pay set to 1. The same default-key fallback applies.
	 */
	public static String encryptPayMessage(Context context)
	{
		HmyLog.log("上传支付心跳的 数据 postToHmyPayMsg start");
		String message = buildPayJson(context);
		HmyLog.log("上传信息加密前：" + message);
		HmyLog.log("上传信息加密前length：" + message.length());
		String str = getSecretKey(context);
		if (TextUtils.isEmpty(str)) {
			str = "<DEFKEY>";
		}
		HmyLog.log("上传信息加密的key长度：" + str.length());
		message = encryptString(message, str);
		HmyLog.log("上传信息加密后end：" + message);
		HmyLog.log("上传信息加密后length：" + message.length());
		return message;
	}

	/**
	 * The info file sits at /sdcard/hmcp-apkinfos/<package>.info. If getPackageName throws, the
	 * package part is empty and the path ends in "/.info".
	 */
	private static String getInfoFilePath(Context context)
	{
		String pkgName = "";
		try{
			pkgName = context.getPackageName();
		}catch(Exception e){
			
		}
		final String path = "/sdcard/hmcp-apkinfos/" + pkgName + ".info";
		HmyLog.log("pkg getHmyInfoPath hmyInfoPath =" + path);
		return path;
	}

	/**
	 * Returns the trimmed file text, or an empty string when reading or trimming throws.
	 * getLoginInfo treats an empty result as no file.
	 */
	private static String readInfoFile(Context context)
	{
		String infoValue = "";
		try
		{
			String cidFilePath = getInfoFilePath(context);
			HmyLog.log("getHmyInfoValue cidFilePath=" + cidFilePath);
			String infoStr = DisplayUtils.readFileText(cidFilePath);
			infoValue = infoStr.trim();
			HmyLog.log("getHmyInfoValue 11info=" + infoValue);
		}
		catch (Exception e)
		{ }
		return infoValue;
	}

	/**
	 * Returns payaction as stored in the file, never decrypted, or an empty string when
	 * getLoginInfo gives null.
	 */
	private static String getPayAction(Context context)
	{
		HmyLog.log("getHmyPayAction start");
		LoginInfo localLoginInfo = getLoginInfo(context);
		String payAction = "";
		if(localLoginInfo == null){
			return payAction;
		}
		payAction = localLoginInfo.payAction;
		HmyLog.log("getHmyPayAction payaction=" + localLoginInfo.payAction);
		return payAction;
	}

	/**
	 * The path is /sdcard/hmcp-apkinfos/<bid>/<cid>-ext.json, so both the info file and the cid
	 * file are read to build it.
	 */
	private static String getExtJsonPath(Context context)
	{
		String bid = getBid(context);
		HmyLog.log("start getHmyExtjsonPath bid=" + bid);
		return "/sdcard/hmcp-apkinfos/" + bid + "/" + getCid(context) + "-ext.json";
	}

	/**
	 * Lives in the same folder as the info file and is named <package>-cid. The package part is
	 * empty if getPackageName throws.
	 */
	private static String getCidFilePath(Context context)
	{
		String pkgName = "";
		try{
			pkgName = context.getPackageName();
		}catch(Exception e){
		}
		return "/sdcard/hmcp-apkinfos/" + pkgName + "-cid";
	}

	private static String buildPayJson(Context act)
	{
		final JSONObject json = new JSONObject();
		try
		{
			JSONObject localJSONObject1 = new JSONObject();
			localJSONObject1.putOpt("pay", Integer.valueOf(1));
			json.put("phone_assistant", localJSONObject1);
			
			JSONObject localJSONObject2 = new JSONObject();
			localJSONObject2.putOpt("g_timestamps", Long.valueOf(System.currentTimeMillis()));
			localJSONObject2.putOpt("g_pkgname", DisplayUtils.getPkgName(act));
			localJSONObject2.putOpt("g_appname", DisplayUtils.getAppName(act));
			localJSONObject2.putOpt("g_gamever", DisplayUtils.getGameVersion(act));
			localJSONObject2.putOpt("g_appkey", DisplayUtils.getAppKey(act));
			localJSONObject2.putOpt("g_sdkver", DisplayUtils.getSdkVersion());
			json.put("gameinfo", localJSONObject2);
			
			JSONObject localJSONObject3 = new JSONObject();
			localJSONObject3.putOpt("o_m2", DisplayUtils.getModel(act));
			localJSONObject3.putOpt("o_nettype", String.valueOf(DisplayUtils.getNetType(act)));
			json.put("otherinfo", localJSONObject3);
		}
		catch (Throwable localThrowable)
		{
			CommonLog.error(TAG, localThrowable);
		}
		return json.toString();
	}

	/**
	 * Holds the single heartbeat timer. Only attach and detach touch it, and both are synchronized
	 * on the class.
	 */
	private static java.util.Timer heartbeat = null;

	/**
	 * In the cloud-play environment the game's presence is reported: every minute the encrypted
	 * heartbeat is posted to the environment's message address (getBaseUrl).
	 */
	public static synchronized void attach(final Activity activity)
	{
		// Cancelling first means repeated attach calls leave one timer running, not several.
		detach();
		// As a daemon thread, the timer does not keep the process alive. The file reads, hashing
		// and HTTP post all run on this thread, not the caller's.
		heartbeat = new java.util.Timer("hmy-heartbeat", true);
		// A delay of 0 sends the first heartbeat at once. A tick that finds an empty URL sends
		// nothing, and the next tick tries again.
		heartbeat.schedule(new java.util.TimerTask()
		{
			@Override
			public void run()
			{
				String url = getBaseUrl(activity);
				if (!TextUtils.isEmpty(url))
				{
					new com.qihoo.gamecenter.sdk.common.http.HttpTransport().post(url,
							buildEncryptedHeartbeat(activity));
				}
			}
		}, 0, 60 * 1000);
	}

	/**
	 * Cancelling stops future ticks, while a tick already running finishes. Does nothing when no
	 * timer exists.
	 */
	public static synchronized void detach()
	{
		if (heartbeat != null)
		{
			heartbeat.cancel();
			heartbeat = null;
		}
	}
}
