/*
 * Queries the update server and acts on the results. queryUpdate builds the request URL when none
 * is set, sends a GET, and passes the JSON to both the request and ResponseHandler; it returns
 * true only when the response parses as JSON and otherwise logs an error code. handleUpdateInfo
 * reuses or builds a DownloadTask by its unique key, then installs a valid downloaded file or
 * starts the download. verifyAppStoreSignature checks a package signature and saves the result in
 * preferences.
 */
package com.pririza.core;

import android.text.TextUtils;

import com.pririza.InstallManager;
import com.pririza.download.DownloadManager;
import com.pririza.download.task.DownloadTask;
import com.pririza.bean.UpdateInfo;
import com.pririza.setting.InstallSettings;
import com.pririza.util.AppContext;
import com.pririza.util.FileUtil;
import com.pririza.util.KeyUtil;
import com.pririza.util.PrefUtil;
import com.pririza.util.SignatureUtil;
import com.pririza.util.UpdateLog;
import com.pririza.util.log.Logger;
import com.pririza.util.http.HttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateChecker {

    /**
     * Validate signature of current installed app store and store the result.
     */
    public boolean verifyAppStoreSignature() {
        boolean isCorrect = SignatureUtil.checkSignature("com.qihoo.appstore", null);
        // The result is saved in preferences as well as returned.
        PrefUtil.put("pref_key_is_appstore_signature_correct", Boolean.valueOf(isCorrect));
        return isCorrect;
    }
    
    /**
     * Handle an update information object.
     * <p>
     * If the apk file is not downloaded yet, this method launches the download work.
     * <p>
     * If the file is already downloaded and valid, this method launches the install work.
     * 
     * @param updateinfo
     * @return always true
     */
    public boolean handleUpdateInfo(UpdateInfo updateinfo) {
        
        // This is the same key buildDownloadTask assigns, so a task from an earlier call is reused
        // together with its filePath.
        DownloadTask downloadTask = DownloadManager.getInstance().getTask(KeyUtil.toKey(updateinfo.getUniqueKey()));
        if (downloadTask == null) { // no exist task
            downloadTask = updateinfo.buildDownloadTask();
        }
        
        // prepareSilent runs only when the global silent-install setting is off and the task
        // itself allows silent handling.
        if (!InstallSettings.getInstance().isSilentInstall() && downloadTask.isSilentAllowed()) {
            downloadTask.prepareSilent();
        }
        
        boolean isDownloaded = false;
        // A task needs both a non-empty path and a file that passes FileUtil.isValidFile to go to
        // install. buildDownloadTask sets no filePath, so a freshly built task goes to download.
        if (!TextUtils.isEmpty(downloadTask.filePath) && FileUtil.isValidFile(downloadTask.filePath)) {
            isDownloaded = true;
        } 
        
        if (isDownloaded) {
            Logger.log("INSTALL: begin");
            InstallManager.getInstance().install(AppContext.get(), downloadTask);
        } else {
            Logger.log("DOWNLOAD: begin");
            DownloadManager.getInstance().download(downloadTask);
        }
        return true;
    }
    
    public boolean queryUpdate(UpdateRequest request) {
        
        UrlBuilder.reportStart(AppContext.get(), 2001);
        
        // The URL is built from request.type only when the caller set none, and the result is
        // stored back into request.url.
        if (TextUtils.isEmpty(request.url)) {
            long startTime = System.currentTimeMillis();
            request.url = UrlBuilder.buildUrl(AppContext.get().getApplicationContext(), request.type);
            UpdateLog.log("UpdateWorker", "getCheckUpdateUrl time = " + (System.currentTimeMillis() - startTime) + "ms");
            
            long endTime = System.currentTimeMillis();
            Logger.log("REQUEST: url =" + request.url);
            Logger.log("COMPOSE URL PARAMS: " + (endTime - startTime) + "ms");
        }
        if (request != null && !TextUtils.isEmpty(request.url)) {
            HttpClient client = new HttpClient(false);
            long queryStart = System.currentTimeMillis();
            String response = client.get(request.url);
            Logger.log("RESPOSE: " + (System.currentTimeMillis() - queryStart) + "ms");
            Logger.log("RESPOSE: hijacked=" + client.hijacked);
            Logger.log("RESPOSE: response=" + response);
            // Error codes: 10002 means an empty response and 10003 means the JSON failed to parse.
            // Both are logged and the method returns false.
            int errNo = 0;
            if (!TextUtils.isEmpty(response)) {
                try {
                    JSONObject responseJson = new JSONObject(response);
                    // The caller's request is filled from the response before the same JSON goes
                    // to ResponseHandler.
                    request.parseJson(responseJson);
                    
                    ResponseHandler.getInstance().parseResponse(responseJson);
                    
                    UpdateLog.log("UpdateWorker", "queryUpdateInfo response = " + response);
                    return true;
                } catch (JSONException e) {
                    errNo = 10003;
                    e.printStackTrace();
                }
            } else {
                errNo = 10002;
            }
            
            Logger.logError(errNo);
        }
        
        // This is also reached with no error logged when the built URL is empty.
        return false;
    }
}
