/*
 * Full-screen viewer that shows one attachment image centered over a half-transparent grey
 * backdrop, with a spinner until the image is ready. setImage decodes the file at full size on an
 * AsyncTask, then fades the image in and removes the spinner.
 */
package com.qihoo.gamecenter.sdk.support.cservice;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

public class ViewAttachmentLayout extends FrameLayout {
    private Activity activity;
    private ImageView imageView;
    private ProgressBar progressBar;

    public ViewAttachmentLayout(Context context) {
        super(context);
        // The context is cast to Activity, so any other Context throws ClassCastException here.
        activity = (Activity)context;
        initViews();
    }
    
    private void initViews() {
        // Alpha 125 of 255 leaves what lies behind about half visible.
        setBackgroundColor(Color.argb(125, 125, 125, 125));
        imageView = new ImageView(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, 
                LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        // The image is added before the spinner, so the spinner draws on top until it is removed.
        addView(imageView, params);
        progressBar = new ProgressBar(activity);
        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, 
                LayoutParams.WRAP_CONTENT);
        params2.gravity = Gravity.CENTER;
        addView(progressBar, params2);
    }
    
    public void setImage(String path) {
        // Decoding runs on a worker thread, and the view changes run in onPostExecute on the UI
        // thread.
        AsyncTask<String, Void, Bitmap> decodeTask = new AsyncTask<String, Void, Bitmap>() {
            
            private Bitmap decode(String... params) {
                return BitmapFactory.decodeFile(params[0]);
            }
            
            protected void onDecoded(Bitmap result) {
                imageView.setImageBitmap(result);
                imageView.startAnimation(new AlphaAnimation(0.0f, 1.0f));
                removeView(progressBar);
            }
            
            @Override
            protected Bitmap doInBackground(String... params) {
                return decode(params);
            }
            
            @Override
            protected void onPostExecute(Bitmap result) {
                onDecoded(result);
            }
        };
        decodeTask.execute(path);
    }
    
}
