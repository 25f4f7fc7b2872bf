package com.qihoo.gamecenter.sdk.suspend.image.display;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.qihoo.gamecenter.sdk.common.util.IoUtils;
import com.qihoo.gamecenter.sdk.suspend.cache.bitmap.BroadcastRegistry;
import com.qihoo.gamecenter.sdk.suspend.log.SuspendLogger;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows a picture from its url in an ImageView: fetched off the main thread and set on it, unless
 * the view was given another url meanwhile. A kept picture stays in memory for the next display
 * and for the menu items that read it back.
 */
public class ImageDisplayManager {

    private static final String TAG = "ImageDisplayManager";
    private static ImageDisplayManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ExecutorService executor = Executors.newFixedThreadPool(2);

    public static synchronized ImageDisplayManager getInstance(Context context) {
        if (instance == null) {
            instance = new ImageDisplayManager();
        }
        return instance;
    }

    public void display(final String url, final ImageView view, final boolean keep) {
        if (TextUtils.isEmpty(url) || view == null) {
            return;
        }
        view.setTag(url);
        Bitmap cached = BroadcastRegistry.getInstance().getCachedBitmap(url);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                InputStream in = null;
                try {
                    in = new URL(url).openStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    if (bitmap == null) {
                        return;
                    }
                    if (keep) {
                        BroadcastRegistry.getInstance().putBitmap(url, bitmap);
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (url.equals(view.getTag())) {
                                view.setImageBitmap(bitmap);
                            }
                        }
                    });
                } catch (Exception e) {
                    SuspendLogger.error(TAG, "display failed: ", url, " ", e);
                } finally {
                    IoUtils.closeQuietly(in);
                }
            }
        });
    }

    /** Drops the kept pictures. */
    public void clear() {
        BroadcastRegistry.getInstance().clear();
    }

    /** Stops the fetches still running; a later display starts afresh. */
    public synchronized void release() {
        executor.shutdownNow();
        executor = Executors.newFixedThreadPool(2);
    }
}
