package com.qihoo.gamecenter.sdk.common.layer;

import android.app.Activity;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

/**
 * The game screen's top layer, where the SDK lays views over the game (floating icon, bulletins,
 * marquee): the content frame of the Activity given to setActivity.
 */
public class LayerHelper {

    private static LayerHelper instance;

    private WeakReference<Activity> activity;
    private WeakReference<ViewGroup> layer = new WeakReference<ViewGroup>(null);

    private LayerHelper(Activity activity) {
        this.activity = new WeakReference<Activity>(activity);
    }

    public static synchronized LayerHelper getInstance(Activity activity) {
        if (instance == null || instance.activity.get() != activity) {
            instance = new LayerHelper(activity);
        }
        return instance;
    }

    public void init() {
        Activity game = activity.get();
        if (game != null) {
            layer = new WeakReference<ViewGroup>(
                    (ViewGroup) game.findViewById(android.R.id.content));
        }
    }

    public ViewGroup getLayer() {
        return layer.get();
    }
}
