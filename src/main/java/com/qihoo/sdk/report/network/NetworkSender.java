package com.qihoo.sdk.report.network;

import android.content.Context;

import com.qihoo.sdk.report.QHConfig;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.common.SdkUtil;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Posts records to the stats server at QHConfig's address.
 */
public class NetworkSender {

    private static String userAgent;

    public static boolean isInitialized() {
        return userAgent != null;
    }

    public static void init(Context context) {
        userAgent = QHStatAgent.TAG + "/" + QHStatAgent.sdkVersion + " (" + context.getPackageName() + ")";
    }

    /**
     * @return whether the server took the content
     */
    public static boolean send(Context context, JSONObject content) {
        String url = QHConfig.getServerUrl();
        if (url == null) {
            SdkUtil.log(QHStatAgent.TAG, "no server address set");
            return false;
        }
        if (!isInitialized()) {
            init(context);
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty("User-Agent", userAgent);
            OutputStream out = connection.getOutputStream();
            out.write(content.toString().getBytes("UTF-8"));
            out.close();
            return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            SdkUtil.logException(QHStatAgent.TAG, "send failed", e);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
