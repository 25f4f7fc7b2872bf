package com.qihoo.gamecenter.sdk.common.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.qihoo.gamecenter.sdk.support.theme.ThemeManager;

import java.io.ByteArrayOutputStream;

/**
 * Art by its id in one of the SDK's resource packs (assets "360sdk_res/..."). The packs are not
 * shipped, so each id gives its placeholder of the SDK's skin (ThemeManager), as a drawable or
 * as the bytes of a 48 px PNG.
 */
public class ResourceLoader {

    private static final int SIZE = 48;

    public static Drawable loadDrawable(Context context, String pack, int id) {
        return ThemeManager.getInstance(context).getDrawable(id);
    }

    public static byte[] loadBytes(Context context, String pack, int id) {
        Drawable drawable = loadDrawable(context, pack, id);
        if (drawable == null) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, SIZE, SIZE);
        drawable.draw(new Canvas(bitmap));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
