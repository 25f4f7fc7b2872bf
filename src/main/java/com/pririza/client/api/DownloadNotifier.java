/*
 * Reflects download progress and completion as notifications titled with the host app's label. The
 * progress field remembers the last percent shown, so a notification is posted only when the whole
 * percent changes.
 */
package com.pririza.client.api;

import android.text.TextUtils;

import com.pririza.download.DownloadListener;
import com.pririza.download.task.DownloadTask;
import com.pririza.util.AppContext;
import com.pririza.util.ConfigUtil;
import com.pririza.util.notify.Notifications;

import java.io.File;

public class DownloadNotifier implements DownloadListener {
    private String title = "调试应用";
    int progress = -1;

    public DownloadNotifier(String packageName) {
        // Falls back to the default title when the label lookup returns null or an empty string.
        String label = ConfigUtil.getAppLabel(AppContext.get(), packageName);
        if (!TextUtils.isEmpty(label)) {
            title = label;
        }
    }

    @Override
    public void onProgress(DownloadTask info) {
        // A zero totalSize is skipped, which avoids a division by zero.
        if (info != null && info.totalSize != 0) {
            // Example: 512 of 2048 bytes gives 25. The multiplication is done on longs before the
            // division, so the percent is not truncated to 0.
            int p = (int) (info.downloadedSize * 100 / info.totalSize);
            if (progress != p) {
                Notifications.showProgress(AppContext.get(), title, p, 100L);
                progress = p;
            }
        }
    }

    @Override
    public void onFinish(DownloadTask task, boolean byUser) {
        // check file existent
        if (!byUser || task == null || task.filePath == null) {
            Notifications.showDone(AppContext.get(), title, false);
            return;
        }
        File file = new File(task.filePath);
        boolean validFile = file.exists();

        Notifications.showDone(AppContext.get(), title, validFile);
    }

}
