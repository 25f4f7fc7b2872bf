package com.qihoo.gamecenter.sdk.support.cservice;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.common.util.Md5Util;
import com.qihoo.gamecenter.sdk.support.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A feedback thread (a question: id, time, content, status 2 new reply, 3 replied) or one post of
 * it (type 1 the user's, else the service's), with its attachment: the address the server gives,
 * and the local copy of the image once fetched.
 */
public class Question {
    public int id;
    public String time;
    public String content;
    public int type;
    public int status;
    public String attachmentUrl;
    public boolean hasAttachment;
    public String attachment;

    /** Fetches the attachment into the cache (off the main thread); then hasAttachment is set. */
    public void fetchAttachment(Context context) {
        if (TextUtils.isEmpty(attachmentUrl)) {
            return;
        }
        File file = new File(context.getCacheDir(), "cservice_" + Md5Util.md5(attachmentUrl));
        try {
            if (!file.exists()) {
                HttpURLConnection connection = (HttpURLConnection) new URL(
                        SdkConfig.resolveUrl(attachmentUrl)).openConnection();
                try (InputStream in = connection.getInputStream();
                        FileOutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    connection.disconnect();
                }
            }
            attachment = file.getPath();
            hasAttachment = true;
        } catch (Exception e) {
            Logger.error("Question", "attachment not fetched: ", attachmentUrl, e);
            file.delete();
        }
    }
}
