/*
 * An AsyncTask that decodes an image from the app's assets on a background thread and hands it, on
 * the main thread, to a BitmapCallback held weakly. The parameters are two strings: the asset path
 * at index 0, and a value passed back as fullPath at index 1.
 */
package com.pririza.client.api.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.pririza.util.AppContext;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class BitmapLoadTask extends AsyncTask {
    private WeakReference callbackRef;
    private String[] assetParams;

    public BitmapLoadTask(BitmapCallback callback) {
        // The weak reference does not keep the callback alive, and if it has been collected the
        // result is dropped.
        callbackRef = new WeakReference(callback);
    }

    protected Bitmap decodeBitmap(String... params) {
        Bitmap bmp = null;
        // The parameters are stored for onBitmapDecoded, which runs later on the main thread.
        assetParams = params;
        InputStream is = null;
        try {
            is = AppContext.get().getResources().getAssets().open(params[0]);
            bmp = BitmapFactory.decodeStream(is);
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // The stream is closed whether or not decoding succeeded.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bmp;
    }

    protected void onBitmapDecoded(Bitmap result) {
        super.onPostExecute(result);
        if (result == null) return;
        
        BitmapCallback callback = (BitmapCallback) callbackRef.get();
        if (callback != null) {
            callback.onBitmapLoaded(assetParams[1], result);
        }
    }
    
    @Override
    protected Object doInBackground(Object... params) {
        return decodeBitmap((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        onBitmapDecoded((Bitmap) result);
    }

}
