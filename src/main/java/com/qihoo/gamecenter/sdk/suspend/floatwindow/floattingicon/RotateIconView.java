/*
 * Spinning icon. loadFrames decodes four bitmaps from the SDK resource package, nextFrame steps to
 * the next bitmap and turns the drawing angle by 5 degrees, and onDraw rotates the canvas about
 * the view's center before drawing the current frame stretched to fill the view. A caller has to
 * call nextFrame repeatedly to animate it.
 */
package com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.qihoo.gamecenter.sdk.common.resource.ResourceLoader;

/**
 * 旋转的图片
 */
@SuppressLint("HandlerLeak")
public class RotateIconView extends View {

    private Context context;
    /**
     * 帧索引
     */
    private int frameIndex = 0;
    /**
     * In degrees. It climbs 0, 5, ... 360, then the next step (365) resets it to 0, so one turn
     * takes 73 calls.
     */
    private float angle = 0;
    /**
     * Stays null until loadFrames runs. Entries for frames that failed to load stay null and are
     * skipped when drawn.
     */
    private Bitmap[] frames = null;
    /**
     * Sized from the first frame that loads; later frames are drawn with the same source rect.
     */
    private final Rect srcRect = new Rect();
    /**
     * Filled with the view size on the first draw that has one, and not updated after that.
     */
    private final Rect dstRect = new Rect();

    /***
     * 默认的构造函数
     */
    public RotateIconView(Context context) {
        super(context);
        setContext(context);
    }

    public RotateIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setContext(context);
    }

    public RotateIconView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setContext(context);
    }

    /**
     * 绘制画布
     */
    private int drawFrame(Canvas canvas, Bitmap[] frames, int index, int width, int height) {
        if (frames == null) {
            return 0;
        }
        if (frames.length <= 0) {
            return 0;
        }

        // Out-of-range indexes fall back to frame 0.
        if (index >= frames.length) {
            index = 0;
        }
        if (index < 0) {
            index = 0;
        }

        Bitmap frame = frames[index];
        if (!(frame == null || frame.isRecycled())) {
            canvas.drawBitmap(frame, srcRect, dstRect, null);
        }

        return index;
    }

    /**
     * 加载位图
     */
    private Bitmap loadBitmap(int id) {
        byte[] data = ResourceLoader.loadBytes(context, "360sdk_res/res_698_5.dat", id);

        if (data == null || data.length == 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decoded as if made for 320 dpi and scaled to the screen density, so a 480 dpi device
        // gets 1.5 times the size.
        options.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;
        options.inDensity = 320;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        return bitmap;
    }

    /**
     * 加载帧
     */
    private void loadFrame(Bitmap[] frames, int index, int id) {
        if (frames == null) {
            return;
        }
        if (index < 0 || index >= frames.length) {
            return;
        }

        Bitmap frame = loadBitmap(id);
        if (frame == null) {
            return;
        }
        if (srcRect.width() == 0 || srcRect.height() == 0) {
            srcRect.right = frame.getWidth();
            srcRect.bottom = frame.getHeight();
        }

        frames[index] = frame;
    }

    public void release() {

    }

    protected void setContext(Context context) {
        if (context == null) {
            return;
        }
        this.context = context;
        // Both rects are emptied so that loadFrame and onDraw will size them again.
        srcRect.right = srcRect.left = srcRect.top = srcRect.bottom = 0;
        dstRect.right = dstRect.left = dstRect.top = dstRect.bottom = 0;
    }

    /**
     * 加载帧框架
     */
    public void loadFrames(final FloatingIconManager floatingIconManager) {
        // Loads only once; later calls keep the existing frames.
        if (frames == null) {
            frames = new Bitmap[4];
            loadFrame(frames, 0, 67108986);
            loadFrame(frames, 1, 67108987);
            loadFrame(frames, 2, 67108988);
            loadFrame(frames, 3, 67108989);
        }
    }

    /**
     * 下一帧
     */
    public void nextFrame() {
        if (frames == null || frames.length <= 0) {
            return;
        }
        frameIndex++;
        if (frameIndex >= frames.length) {
            frameIndex = 0;
        }
        angle += 5f;
        if (angle > 360) {
            angle = 0;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (canvas == null) {
            return;
        }
        if (getVisibility() != VISIBLE) {
            return;
        }

        int width = getWidth();
        int height = getHeight();

        if (width <= 0 || height <= 0) {
            return;
        }

        if (dstRect.width() <= 0 || dstRect.height() <= 0) {
            dstRect.left = dstRect.top = 0;
            dstRect.right = width;
            dstRect.bottom = height;
        }

        // Rotation is about the center of the view, so the frame spins in place.
        canvas.rotate(angle, width / 2, height / 2);
        drawFrame(canvas, frames, frameIndex, width, height);
    }
}
