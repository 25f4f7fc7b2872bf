/*
 * Reads small text files from external storage, mostly under hmcp-apkinfos and keyed by package
 * name, and turns them into a CidInfo, a raw config string or a PayStrInfo. Every path except the
 * system one is built from getSDPath, which gives null when storage is not mounted, so the path
 * then begins with "null". readSDFile joins all lines with no separator, so a multi-line file
 * arrives as one string. getOtherInfo also writes any auth URL it finds into the shared
 * Constants.SAASAUTH_URL, where other code reads it.
 */
package com.veltefen.messagesdk.utils;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.veltefen.messagesdk.Constants;
import com.veltefen.messagesdk.entity.CidInfo;
import com.veltefen.messagesdk.entity.PayStrInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONObject;

public class FileAccess {
    private static String Tag = FileAccess.class.getSimpleName();

    public static CidInfo getCidInfo(String packageName) {
        // Expects "cp,cid,tag": "a,b,c" gives cp "a", cid "b", tag "c". With "a,b,c,d", cid is
        // "b,c" and tag is "d", since cid runs up to the last comma. With one comma or none,
        // substring gets a bad range, throws, and null is returned.
        String str = readSDFile(getSDPath() + String.format("/hmcp-apkinfos/%s-cid", packageName));
        if (str != null && !str.equals("")) {
            String strCp = null;
            String strCid = null;
            String strTag = null;
            try {
                int positionCp = str.indexOf(",");
                strCp = str.substring(0, positionCp);
                strCid = str.substring(positionCp + 1, str.lastIndexOf(","));
                strTag = str.substring(str.lastIndexOf(",") + 1);
                return new CidInfo(strCp, strCid, strTag);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    public static String getConfigInfo(String packageName) {
        return readSDFile(getSDPath() + String.format("/hmcp-apkinfos/%s.info", packageName));
    }

    public static PayStrInfo getOtherInfo(String packageName) {
        PayStrInfo payStrInfo = null;
        String result = readSDFile(getSDPath() + String.format("/hmcp-apkinfos/AuthInfo/%s-AuthInfo.info", packageName));
        // The file holds Base64 of a JSON object with authUrl, clientType and payStr; missing keys
        // become "" or 0 through the opt calls.
        if (!TextUtils.isEmpty(result)) {
            try {
                String res = new String(Base64.decode(result.getBytes(), Base64.DEFAULT));
                JSONObject jsonObject = new JSONObject(res);
                String authUrl = jsonObject.optString("authUrl");
                int payType = jsonObject.optInt("clientType", 0);
                String payStr = jsonObject.optString("payStr");
                payStrInfo = new PayStrInfo(payType, payStr);
                // Only a non-empty authUrl overrides the global, so a file without one keeps
                // whatever value was set before.
                if (!TextUtils.isEmpty(authUrl)) {
                    Constants.SAASAUTH_URL = authUrl;
                }
                Log.d(Tag, res + ":" + Constants.SAASAUTH_URL);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return payStrInfo;
    }

    public static String getSDPath() {
        String sdDir = null;
        // "mounted" is the value of Environment.MEDIA_MOUNTED; in any other storage state null is
        // returned.
        boolean sdCardExist = Environment.getExternalStorageState().equals("mounted");
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return sdDir;
    }

    public static String getSystemInfo() {
        return readSDFile("/system/hmcp-info");
    }

    /**
     * Returns null only when the file does not exist; an existing empty file gives "".
     */
    public static String readSDFile(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            Log.e(Tag, filePath + " no exists");
            return null;
        } else {
            StringBuffer sb = new StringBuffer();
            BufferedReader reader = null;

            try {
                String tempStr;
                try {
                    reader = new BufferedReader(new FileReader(file));

                    // readLine strips line terminators, so the lines "a" and "b" come back as
                    // "ab".
                    while ((tempStr = reader.readLine()) != null) {
                        sb.append(tempStr);
                    }

                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // on a read error, whatever was read so far is returned
                return sb.toString();
            } finally {
                // Covers the path where readLine threw; on success the reader is already closed,
                // and a second close on a BufferedReader does nothing.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        // closing failure is ignored
                    }
                }

            }
        }
    }
}
