/*
 * Receives a decoded bitmap together with the second string that was passed to BitmapLoadTask.
 */
package com.pririza.client.api.image;

import android.graphics.Bitmap;

public interface BitmapCallback {

    public void onBitmapLoaded(String fullPath, Bitmap bitmap);
}
