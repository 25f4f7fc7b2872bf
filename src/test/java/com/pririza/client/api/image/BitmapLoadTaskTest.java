package com.pririza.client.api.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import com.pririza.client.api.UpdateSdk;
import com.qihoo.updatesdk.lib.UpdateTipDialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BitmapLoadTaskTest {
    private String path;
    private Bitmap bitmap;
    /** Held here: the task holds it weakly. */
    private final BitmapCallback callback = (fullPath, loaded) -> {
        path = fullPath;
        bitmap = loaded;
    };

    private void load(String asset) throws Exception {
        UpdateSdk.getInstance().init(RuntimeEnvironment.getApplication(), -1);
        BitmapLoadTask task = new BitmapLoadTask(callback);
        task.execute((Object[]) new String[] {asset, "tip"});
        task.get();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theTipBannerLoadsFromAssets() throws Exception {
        load(UpdateTipDialogActivity.BANNER);
        assertEquals("tip", path);
        assertEquals(240, bitmap.getWidth());
    }

    @Test
    public void aMissingAssetCallsNothing() throws Exception {
        load("missing.png");
        assertNull(bitmap);
    }
}
