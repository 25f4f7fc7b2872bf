/*
 * Static logging facade. d, i, v and w reach the Android log only when TEST is set, e always does,
 * and every level is also appended to a daily file while file writing is on. writeLogFile switches
 * file writing, takes cid from a CidInfo and, when enabling, prunes old files. Until cid is set,
 * writeLogtoFile writes nothing. Files go to HmMessageSdkLog on external storage as
 * "<day>-<cid>.log", and deleteFiles reads the day back from the name to drop files older than
 * SDCARD_LOG_FILE_SAVE_DAYS.
 */
package com.veltefen.messagesdk.utils;

import android.util.Log;

import com.veltefen.messagesdk.entity.CidInfo;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class LogUtil {
    private static String MSG_SDK_LOG_DIR = "HmMessageSdkLog";
    /**
     * Public and also set by writeLogFile; while it is null, no log line reaches a file.
     */
    public static String cid;
    private static boolean LOG_WRITE_TO_FILE = false;
    private static int SDCARD_LOG_FILE_SAVE_DAYS = 10;
    /**
     * SimpleDateFormat keeps parse state, so these shared instances are used only inside the
     * static synchronized methods, which share one class lock.
     */
    private static SimpleDateFormat sdfDayTime = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    private static SimpleDateFormat sdfDay = new SimpleDateFormat("yyyy-MM-dd");
    public static boolean TEST = false;

    public static void d(String Tag, String text) {
        if (TEST)
            Log.d(Tag, text);
        if (LOG_WRITE_TO_FILE)
            writeLogtoFile("d", Tag, text);
    }

    public static void deleteFiles() {
        Date dateOverdue = getDateOverdue(); // 清理超过保存天数的日志
        File dir = new File(FileAccess.getSDPath(), MSG_SDK_LOG_DIR);
        File files[] = dir.listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                String fileName = file.getName();
                Date date;
                // The text before the last "-" is parsed as the day; DateFormat.parse ignores
                // trailing text, so a cid containing "-" still yields the leading date.
                date = getDateFromString(fileName.substring(0, fileName.lastIndexOf("-")));
                // Names that do not parse give null and those files are kept.
                if (file.exists() && date != null) {
                    // The file date is midnight of its day, while the cutoff is now minus ten
                    // days. A file from exactly ten days back falls before the cutoff and is
                    // removed, leaving today and the nine days before it.
                    if (date.before(dateOverdue)) { // 如果日期早于过期日期
                        file.delete();
                    }
                }
            }
        }
    }

    public static void e(String Tag, String text) {
        // Errors always go to the Android log, unlike the other levels, which are gated by TEST.
        Log.e(Tag, text);
        if (LOG_WRITE_TO_FILE)
            writeLogtoFile("e", Tag, text);
    }

    private static synchronized Date getDateFromString(String dstr) {
        Date time = null;
        try {
            time = sdfDay.parse(dstr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    private static Date getDateOverdue() {
        Date date = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // A day below 1 is resolved by the lenient Calendar into the previous month: the 3rd minus
        // 10 gives -7, which becomes the date ten days earlier.
        c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH)
                - SDCARD_LOG_FILE_SAVE_DAYS);
        return c.getTime();
    }

    public static void i(String Tag, String text) {
        if (TEST)
            Log.i(Tag, text);
        if (LOG_WRITE_TO_FILE)
            writeLogtoFile("i", Tag, text);
    }

    public static void v(String Tag, String text) {
        if (TEST)
            Log.v(Tag, text);
        if (LOG_WRITE_TO_FILE)
            writeLogtoFile("v", Tag, text);
    }

    public static void w(String Tag, String text) {
        if (TEST)
            Log.w(Tag, text);
        if (LOG_WRITE_TO_FILE)
            writeLogtoFile("w", Tag, text);
    }

    /**
     * Pruning happens only here, once for each call that enables file logging; a null cidInfo
     * keeps the earlier cid.
     */
    public static void writeLogFile(boolean write, CidInfo cidInfo) {
        LOG_WRITE_TO_FILE = write;
        if (cidInfo != null) {
            cid = cidInfo.getCid();
        }
        if (LOG_WRITE_TO_FILE) {
            deleteFiles();
        }
    }

    private static synchronized void writeLogtoFile(String logtype, String tag, String text) { // 新建或打开日志文件
        // Messages logged before a cid is known are kept out of the file entirely.
        if (cid == null) {
            return;
        }
        Date nowtime = new Date();
        String needWriteFiel = sdfDay.format(nowtime);
        String needWriteMessage = sdfDayTime.format(nowtime) + "-" + logtype
                + "-" + tag + ":" + text;
        File dir = new File(FileAccess.getSDPath(), MSG_SDK_LOG_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // One file per day and cid; every message of that day is appended to it.
        File file = new File(dir.getPath(), needWriteFiel + "-" + cid + ".log");
        try {
            // The file is opened in append mode and closed again for every single message.
            FileWriter fw = new FileWriter(file, true);
            BufferedWriter bw = new BufferedWriter(fw);
            try {
                bw.write(needWriteMessage);
                bw.newLine();
            } finally {
                bw.close();
                fw.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
