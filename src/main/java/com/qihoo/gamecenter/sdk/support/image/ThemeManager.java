package com.qihoo.gamecenter.sdk.support.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.qihoo.gamecenter.sdk.support.utils.HttpUtils;

import org.json.JSONObject;

/**
 * Loads pictures from the network into image views (not the skin ThemeManager of
 * support.theme, whose drawables it shows meanwhile): the skin's loading drawable while the
 * picture downloads, its default one without an address, its failure one when the download
 * fails. A drawable id of 0 leaves the view as it is.
 */
public class ThemeManager {
    private static ThemeManager instance;
    private final Context appContext;

    private ThemeManager(Context context) {
        this.appContext = context.getApplicationContext();
    }

    public static synchronized ThemeManager getInstance(Context context) {
        if (instance == null) {
            instance = new ThemeManager(context);
        }
        return instance;
    }

    public void loadImage(final ImageView view, final String url, int defaultId, int loadingId, final int failId) {
        if (TextUtils.isEmpty(url)) {
            view.setTag(null);
            setSkin(view, defaultId);
            return;
        }
        setSkin(view, loadingId);
        view.setTag(url);
        HttpUtils.fetchUserInfo(appContext, false, url, new HttpUtils.HttpCallback() {
            public void onResult(JSONObject result) {
                if (!url.equals(view.getTag())) {
                    return;
                }
                Drawable drawable = result == null ? null : Drawable.createFromPath(result.optString("path"));
                if (drawable != null) {
                    view.setImageDrawable(drawable);
                } else {
                    setSkin(view, failId);
                }
            }
        });
    }

    public void display(ImageView view, String url, int defaultId, int loadingId, int failId) {
        loadImage(view, url, defaultId, loadingId, failId);
    }

    private void setSkin(ImageView view, int id) {
        if (id != 0) {
            view.setImageDrawable(com.qihoo.gamecenter.sdk.support.theme.ThemeManager.getInstance(appContext).getDrawable(id));
        }
    }
}
