package com.qihoo.gamecenter.sdk.suspend.manager;

import android.app.Activity;
import android.os.RemoteException;

import com.qihoo.gamecenter.sdk.suspend.config.SuspendInfo;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.FloatWindowHelper;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.FloatWindowHelper.FloatInfo;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.GameUnionFloatingIconCallbackImpl;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.FloatingIconManager;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.IconMenuCallback;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.MenuItemListener;
import com.qihoo.gamecenter.sdk.suspend.log.SuspendLogger;
import com.qihoo.gamecenter.sdk.suspend.model.menu.FloatMenuItem;
import com.qihoo.gamecenter.sdk.suspend.core.SuspendConfig;
import com.qihoo.gamecenter.sdk.suspend.prefs.FloatPrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * The floating icon over the game. QSuspendAgent gives it the game's Activity and start asks the
 * float server for the menu, then shows the icon with it. Turned off (by the quit dialog, or by
 * the personal centre until the game restarts), it shows nothing more; release takes it down.
 */
public class SuspendManager implements IconMenuCallback {

    private static final String TAG = "SuspendManager";
    private static SuspendManager instance;

    private Activity activity;
    private boolean floatEnabled = true;
    private List<FloatMenuItem> menuItems;
    private FloatInfo floatInfo;

    public static synchronized SuspendManager getInstance() {
        if (instance == null) {
            instance = new SuspendManager();
        }
        return instance;
    }

    public void init(Activity activity) {
        this.activity = activity;
    }

    public void start() {
        if (activity == null || !floatEnabled) {
            SuspendLogger.log(TAG, "start: no activity or turned off");
            return;
        }
        FloatWindowHelper.loadMenu(activity, SuspendConfig.getInstance(activity).getUid(), this);
    }

    /**
     * Shows the icon with the menu the server gave. Each entry's red point is kept where its item
     * view reads it; an entry past the fifth is reached through the "more" item.
     */
    @Override
    public void onItemsLoaded(List list, SuspendInfo info, FloatInfo floatInfo) {
        this.menuItems = list;
        this.floatInfo = floatInfo;
        if (activity == null || !floatEnabled || !info.enabled) {
            return;
        }
        String uid = SuspendConfig.getInstance(activity).getUid();
        List<MenuItemListener.MenuItem> items = new ArrayList<MenuItemListener.MenuItem>();
        for (FloatMenuItem entry : menuItems) {
            MenuItemListener.MenuItem item = new MenuItemListener.MenuItem();
            item.iconUrl = entry.getIconUrl();
            item.text = entry.getTitle();
            item.tag = entry;
            items.add(item);
            FloatPrefs.putBoolean(activity, "qlocal_" + entry.getItemId() + "_" + entry.getLocalName() + uid,
                    entry.hasRedPoint());
        }
        try {
            FloatPrefs.setRedPoint(activity, getCurrentKey(), info.redPoint);
        } catch (RemoteException e) {
            SuspendLogger.error(TAG, e);
        }
        MenuItemListener.MenuItem more = new MenuItemListener.MenuItem();
        more.text = "更多";
        more.localIcon = true;
        FloatingIconManager.getInstance(activity).show(items, more,
                new GameUnionFloatingIconCallbackImpl(activity), floatInfo);
    }

    public void setFloatEnabled(boolean enabled) {
        floatEnabled = enabled;
    }

    public void removeFloatView() {
        if (activity != null) {
            FloatingIconManager.getInstance(activity).destroyAndHide();
        }
    }

    public void release() {
        removeFloatView();
        activity = null;
    }

    /** The game's package: the key of the icon's red point and of the float stat events. */
    public String getCurrentKey() {
        return activity == null ? "" : activity.getPackageName();
    }

    public List<FloatMenuItem> getFloatMenuItems() {
        return menuItems;
    }

    public FloatInfo getFloatInfo() {
        return floatInfo;
    }
}
