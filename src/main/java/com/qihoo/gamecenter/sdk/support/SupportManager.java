package com.qihoo.gamecenter.sdk.support;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.support.bbs.BbsLauncher;
import com.qihoo.gamecenter.sdk.support.config.FeatureChecker;

/**
 * Opens the support pages that bulletins name by an inner address, such as the loan page.
 */
public class SupportManager {
    private static final SupportManager instance = new SupportManager();

    public static SupportManager getInstance() {
        return instance;
    }

    /**
     * Opens the loan page from the support settings in the web page screen, with the SDK's
     * parameters added. orientation is Configuration's orientation as text; without a loan page
     * nothing opens.
     */
    public void openLoan(Context context, String orientation, String sdkParam) {
        String url = FeatureChecker.getLoanUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (!TextUtils.isEmpty(sdkParam)) {
            url = url + (url.contains("?") ? "&" : "?") + sdkParam;
        }
        Intent intent = new Intent();
        intent.putExtra("screen_orientation",
                String.valueOf(Configuration.ORIENTATION_LANDSCAPE).equals(orientation));
        BbsLauncher.openUrl(context, intent, url, "loan");
    }
}
