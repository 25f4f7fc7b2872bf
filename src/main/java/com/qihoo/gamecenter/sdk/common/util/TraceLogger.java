/*
 * Provides level-filtered logging to logcat and to an append-only trace file on external storage.
 * All output stays off until enableLogging accepts the channel string, which switches on every
 * level at once. After that, each level method writes to logcat and, through logWithLevel and
 * writeToTraceFile, appends a timestamped line to the file. The file stream opens lazily on the
 * first write and reopens after a write failure, and file writes are synchronized on the class.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.util.SparseArray;

import com.qihoo.gamecenter.sdk.common.ChannelInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Date;

public class TraceLogger {
	private static boolean verboseEnabled = false;
	private static boolean debugEnabled = false;
	private static boolean infoEnabled = false;
	private static boolean warnEnabled = false;
	private static boolean errorEnabled = false;
	private static boolean fileLogEnabled = false;
	/**
	 * These constants take debugEnabled's value at class initialization, which is false, and do
	 * not change when enableLogging later sets the flag.
	 */
	public static final boolean DEBUG = debugEnabled;
	public static final boolean DEBUG_ALT = debugEnabled;
	/**
	 * Maps the android.util.Log priority numbers (2 for VERBOSE up to 6 for ERROR) to the single
	 * letters written in each file line.
	 */
	private static SparseArray<String> levelNames = null;
	private static FileOutputStream traceStream = null;
	private static String traceFileSuffix = null;

	static {
		levelNames = new SparseArray<String>();

		levelNames.put(4, "I");
		levelNames.put(3, "D");
		levelNames.put(5, "W");
		levelNames.put(6, "E");
		levelNames.put(2, "V");
	}

	/**
	 * Writes one line: the RFC 2445 form of the local time, the level letter, a slash, the tag, a
	 * space and the text, ended by CRLF and encoded as UTF-8. Returns 0 on success. On failure,
	 * the stream is closed and cleared so the next call tries to open the file again, and -1 is
	 * returned; -1 is also returned when the file cannot be opened.
	 */
	private static synchronized int writeToTraceFile(int level, String tag,
			String text) {
		if (traceStream == null)
			openTraceFile();
		if (traceStream != null)
			try {
				Time t = new Time();
				t.setToNow();
				String log = t.format2445() + " " + levelNames.get(level) + "/" + tag
						+ " " + text + "\r\n";
				traceStream.write(log.getBytes("UTF-8"));
				traceStream.flush();
				return 0;
			} catch (Exception e) {
				e.printStackTrace();
				try {
					traceStream.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				traceStream = null;
			}
		return -1;
	}

	/**
	 * Writes only to the file: tag and text joined form the file tag, and the varargs become the
	 * line text. The level methods pass their already joined arguments as a single element, which
	 * joinArgs leaves unchanged.
	 */
	public static synchronized int logWithLevel(int level, String tag,
			String text, Object... args) {
		if (fileLogEnabled)
			return writeToTraceFile(level, tag + text, joinArgs(args));
		else
			return -1;
	}

	/**
	 * Every level method follows this shape: logcat gets tag+text as its tag and the joined
	 * arguments as the message, and the file gets the same through logWithLevel. The return value
	 * is 0 whatever happened.
	 */
	public static int verbose(String tag, String text, Object... args) {
		if (verboseEnabled) {
			android.util.Log.v(tag + text, joinArgs(args));
		}
		if (fileLogEnabled)
			logWithLevel(2, tag, text, joinArgs(args));
		return 0;
	}

	/**
	 * Returns the printed stack trace in the platform charset, or null for a null throwable or
	 * when printing fails.
	 */
	private static String stackTraceToString(Throwable t) {
		if (t == null)
			return null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			PrintStream ps = new PrintStream(baos);
			t.printStackTrace(ps);
			return baos.toString();
		} catch (Throwable ex) {

		}
		return null;

	}

	/**
	 * Concatenates with no separator, turning Throwables into their stack traces and nulls into
	 * "null", so ("a", null, 1) gives "anull1".
	 */
	private static String joinArgs(Object[] args) {
		StringBuilder sb = new StringBuilder();

		for (Object obj : args) {
			if (obj instanceof Throwable) {
				Throwable t = (Throwable) obj;
				obj = stackTraceToString(t);
			}
			sb.append((obj != null) ? obj.toString() : "null");
		}

		return sb.toString();
	}

	/**
	 * 渠道号校验通过时打开全部日志输出
	 */
	public static void enableLogging(Context context) {
		String md5Str = ChannelInfo.getChannel(context);
		boolean enable = false;
		// The channel must be 16 characters whose first 10 are "qch_" followed by the current
		// MMddHH, or "qch_000000". The MD5 of the remaining 6 characters must then equal the
		// prefix plus the key seed. A time-based channel therefore passes only during the hour its
		// digits name.
		if (!TextUtils.isEmpty(md5Str) && md5Str.length() == 16)
			if (md5Str.startsWith("qch_" + getTimeStampKey())
					|| md5Str.startsWith("qch_000000"))
				if ((ChannelInfo.getKeyPrefix() + getKeySeed()).equals(Md5Util.md5(md5Str
						.substring(10, md5Str.length()))))
					enable = true;
		// No code path sets these flags back to false, so once enabled, logging stays on for the
		// life of the process.
		if (enable) {
			verboseEnabled = true;
			debugEnabled = true;
			infoEnabled = true;
			warnEnabled = true;
			errorEnabled = true;
			fileLogEnabled = true;
		}
	}

	public static void setTraceSuffix(Context context, String relativePath) {
	}

	public static boolean isDebugEnabled() {
		return debugEnabled;
	}

	public static int debug(String tag, String text, Object... args) {
		if (debugEnabled) {
			android.util.Log.d(tag + text, joinArgs(args));
		}
		if (fileLogEnabled)
			logWithLevel(3, tag, text, joinArgs(args));
		return 0;
	}

	/**
	 * Opens only when external storage is in the mounted state. The file is trace.txt, or
	 * <suffix>_trace.txt when a suffix is set, in the storage root, opened for appending. If
	 * opening fails, traceStream stays null.
	 */
	private static void openTraceFile() {
		String state = Environment.getExternalStorageState();
		if (state.equals("mounted"))
			try {
				File trace = null;
				if (traceFileSuffix != null && traceFileSuffix.length() > 0) {
					traceFileSuffix = traceFileSuffix + "_trace.txt";
					trace = new File(Environment.getExternalStorageDirectory(),
							traceFileSuffix);
				} else
					trace = new File(Environment.getExternalStorageDirectory(),
							"trace.txt");
				traceStream = new FileOutputStream(trace, true);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return;
			}
	}

	public static int info(String tag, String text, Object... args) {
		if (infoEnabled) {
			Log.i(tag + text, joinArgs(args));
		}
		if (fileLogEnabled)
			logWithLevel(4, tag, text, joinArgs(args));
		return 0;

	}

	@SuppressLint({ "DefaultLocale" })
	private static String getKeySeed() {

		// Returned in lower case for the comparison in enableLogging.
		return "<KEY_SEED>".toLowerCase();
	}

	public static int warn(String tag, String text, Object... args) {
		if (warnEnabled) {
			Log.w(tag + text, joinArgs(args));
		}
		if (fileLogEnabled)
			logWithLevel(5, tag, text, joinArgs(args));
		return 0;
	}

	/**
	 * 返回当前时间的 MMddHH 字符串，各段不足两位时补0
	 */
	private static String getTimeStampKey() {
		String timeStamp = "";
		Date nowTime = new Date();
		// Date months run from 0 to 11, hence the +1, and all values follow the default time zone.
		// For example, month 3, day 5, hour 9 give "030509".
		int Month = nowTime.getMonth() + 1;
		int Day = nowTime.getDate();
		int Hour = nowTime.getHours();
		timeStamp = (Month < 10) ? (timeStamp + "0" + Month) : (timeStamp
				+ Month);
		timeStamp = (Day < 10) ? (timeStamp + "0" + Day) : (timeStamp + Day);
		timeStamp = (Hour < 10) ? (timeStamp + "0" + Hour) : (timeStamp + Hour);
		return timeStamp;
	}

	public static int error(String tag, String text, Object... args) {
		if (errorEnabled) {
			Log.e(tag + text, joinArgs(args));
		}
		if (fileLogEnabled)
			logWithLevel(6, tag, text, joinArgs(args));
		return 0;
	}

}
