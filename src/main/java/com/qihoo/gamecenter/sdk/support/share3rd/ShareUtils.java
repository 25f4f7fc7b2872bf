/*
 * Shrinks a bitmap proportionally so that its estimated size fits a byte limit, and returns null
 * when no new bitmap is made.
 */
package com.qihoo.gamecenter.sdk.support.share3rd;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.qihoo.gamecenter.sdk.support.utils.Logger;

public class ShareUtils {
	private static final String[] IMAGE_EXTENSIONS = new String[] {".png", ".jpg", ".jpeg", ".gif"};
	
	/**
	 * 压缩图片，以便符合大小限制
	 * @return 如果不需要压缩，则返回null，否则返回压缩之后的bitmap
	 */
	public static Bitmap compressBitmap(Bitmap bitmap, long maxsize) {
		if (bitmap == null || maxsize <= 0) {
			return null;
		}
		
		try {
			// Estimates 4 bytes per pixel; a 100×50 bitmap counts as 20,000 bytes.
			long bitmapsize = bitmap.getWidth() * bitmap.getHeight() * 4;
			if (bitmapsize <= 0) {
				return null;
			}
			
			if (bitmapsize <= maxsize) {
				return null;
			}
			
			// Scales each side by the square root so the area shrinks by the ratio: 4,000,000
			// bytes against a limit of 1,000,000 gives s = 0.5, so 1000×1000 becomes 500×500.
			double rate = (double) maxsize / (double) bitmapsize;
			double s = Math.sqrt(rate);
			Matrix matrix = new Matrix();
			matrix.postScale((float)s, (float)s);
			return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		} catch(Throwable e) {
			Logger.error("ShareUtils", "compress bmp error!", e);
			e.printStackTrace();
		}
	
		return null;
	}
}
