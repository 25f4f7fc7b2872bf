package com.pririza;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.pririza.download.task.DownloadTask;
import com.pririza.util.log.Logger;

import java.io.File;

/**
 * Hands a downloaded package to the system installer, through the app's provider
 * PACKAGE.update.files.
 */
public class InstallManager {
    private static final InstallManager INSTANCE = new InstallManager();

    public static InstallManager getInstance() {
        return INSTANCE;
    }

    public void install(Context context, DownloadTask task) {
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".update.files", new File(task.filePath));
        Logger.log("INSTALL: " + uri);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, task.mimeType);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
