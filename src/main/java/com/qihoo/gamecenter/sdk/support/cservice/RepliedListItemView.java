/*
 * Draws one message of a feedback conversation as a centered time line above a chat bubble. The
 * bubble holds a status icon, the text and an optional attachment thumbnail. bind styles the
 * bubble by message type, restyling only when the type differs from the last one bound. Each row
 * reuses a single, lazily created attachment view. The thumbnail is decoded on an AsyncTask at
 * about 80dp tall, and refreshAttachment starts that decode only while no image has finished
 * loading.
 */
package com.qihoo.gamecenter.sdk.support.cservice;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.support.theme.ThemeManager;

public class RepliedListItemView extends LinearLayout {
	private ThemeManager themeHelper;
	private Context context;
	private TextView timeView;
	private TextView contentView;
	private FrameLayout bubbleContainer;
	private LinearLayout bubble;
	private ImageView statusIcon;
	private Question question;
	private AttachmentImageView attachmentView;
	/**
	 * Type whose styling is currently applied; -1 makes the first bind apply styling unless the
	 * question's type is itself -1.
	 */
	private int lastStyle = -1;
	
	public RepliedListItemView(Context context) {
		super(context);
        this.context = context;
        this.setOrientation(LinearLayout.VERTICAL);
        initViews();
	}
	
	private void initViews() {
		themeHelper = ThemeManager.from(context);
		timeView = new TextView(context);
		timeView.setSingleLine();
		timeView.setGravity(Gravity.CENTER);
		timeView.setTextColor(Color.LTGRAY);
		addView(timeView, generateDefaultLayoutParams());
		
		bubbleContainer = new FrameLayout(context);
		addView(bubbleContainer, generateDefaultLayoutParams());
		bubble = new LinearLayout(context);
	    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
	            LayoutParams.WRAP_CONTENT, 
	            LayoutParams.WRAP_CONTENT);
		bubbleContainer.addView(bubble, params);
		statusIcon = new ImageView(context);
		statusIcon.setScaleType(ScaleType.FIT_XY);
		statusIcon.setImageDrawable(themeHelper.getDrawable(0x4000001f));
		LinearLayout.LayoutParams subParams = new LayoutParams(
		        DisplayUtils.dpToPx(context, 30), 
		        DisplayUtils.dpToPx(context, 30));
	    bubble.addView(statusIcon, subParams);
		contentView = new TextView(context);
		contentView.setTextColor(Color.BLACK);
		contentView.setGravity(Gravity.CENTER_VERTICAL);
		contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 
		        DisplayUtils.fontSize(this.context, 13.3f));
		bubble.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams contentParams = new LayoutParams(
		        LayoutParams.WRAP_CONTENT, 
		        LayoutParams.WRAP_CONTENT);
        bubble.addView(contentView, contentParams);
	}

	public RepliedListItemView bind(Question q) {
		question = q;
		timeView.setText(q.time);
		contentView.setText(q.content);
		FrameLayout.LayoutParams params = 
	        (FrameLayout.LayoutParams)bubble.getLayoutParams();
		// Type 1 puts the bubble on the right with no status icon and wider right text padding;
		// every other type goes on the left with the icon shown and wider left padding.
		if (lastStyle != q.type) {
		    if (q.type == 1) {
	            bubbleContainer.setPadding(
	                    DisplayUtils.dpToPx(context, 20), 0, DisplayUtils.dpToPx(context, 20), 0);
	            contentView.setBackgroundDrawable(
	                    themeHelper.getDrawable(0xc0000000));
	            params.gravity = Gravity.RIGHT;
	            // Padding follows the background drawable, which can otherwise reset it.
	            contentView.setPadding(
	                    DisplayUtils.dpToPx(context, 10),
	                    DisplayUtils.dpToPx(context, 5),
	                    DisplayUtils.dpToPx(context, 17),
	                    DisplayUtils.dpToPx(context, 5));
	            statusIcon.setVisibility(View.GONE);
	        } else {
	            bubbleContainer.setPadding(
	                    DisplayUtils.dpToPx(context, 20), 0, DisplayUtils.dpToPx(context, 20), 0);
	            contentView.setBackgroundDrawable(
	                    themeHelper.getDrawable(0xc0000001));
	            params.gravity = Gravity.LEFT;
	            contentView.setPadding(
	                    DisplayUtils.dpToPx(context, 17),
	                    DisplayUtils.dpToPx(context, 5),
	                    DisplayUtils.dpToPx(context, 10),
	                    DisplayUtils.dpToPx(context, 5));
	            statusIcon.setVisibility(View.VISIBLE);
	        }
		    lastStyle = q.type;
		}
		
		if (q.hasAttachment) {
		    // The attachment view is created once per row and moved on rebind. reset cancels any
		    // pending decode, and the view is detached first because addView throws if a child
		    // still has a parent.
		    if (attachmentView == null) {
		        attachmentView = new AttachmentImageView(context);
		        themeHelper.applyBackground(attachmentView, 0xc0000035);
		        attachmentView.setPadding(3, 2, 3, 4);
		        attachmentView.setScaleType(ScaleType.CENTER_INSIDE);
		    } else {
		        attachmentView.reset();
                ViewParent parent = attachmentView.getParent();
                if (parent != null && parent instanceof ViewGroup) {
                    ViewGroup vg = (ViewGroup)parent;
                    vg.removeView(attachmentView);
                }
		    }
		    
		    // Added last, so the 60dp-square thumbnail sits after the text inside the bubble.
		    bubble.addView(attachmentView, new LinearLayout.LayoutParams(
		            DisplayUtils.dpToPx(context, 60), 
		            DisplayUtils.dpToPx(context, 60)));
		    refreshAttachment();
		} else {
		    // Without an attachment the view is removed and reset, so a recycled row shows no
		    // stale image or pending decode.
		    if (attachmentView != null) {
		        bubble.removeView(attachmentView);
	            attachmentView.reset();
		    }
		}
		return this;
	}
	
	public void refreshAttachment() {
	    // attachmentView exists only after a bind, so question is set whenever this check passes;
	    // an already loaded image is not decoded again.
	    if (attachmentView != null && question.hasAttachment) {
            if (!attachmentView.loaded) {
                attachmentView.loadImage(question.attachment);
            }
        }
	}
	
    private class AttachmentImageView extends ImageView {
        private Bitmap bitmap;
        /**
         * Set once a decoded image is shown; reset clears it so the next refreshAttachment loads
         * again.
         */
        private boolean loaded = false;
        private AsyncTask loadTask;
        
        public AttachmentImageView(Context context) {
            super(context);
        }
        
        /**
         * Hides the view and clears the loaded flag and the bitmap reference; the bitmap is not
         * recycled here.
         */
        public void reset() {
            if (loadTask != null) {
                loadTask.cancel(true);
                loadTask = null;
            }
            setVisibility(View.INVISIBLE);
            loaded = false;
            if (bitmap != null) {
                bitmap = null;
            }
        }
        
        public void loadImage(final String imagePath) {
            if (loadTask != null) {
                loadTask.cancel(true);
                loadTask = null;
            }
            loadTask = new AsyncTask<String, Void, Bitmap>() {
                private Bitmap decode(String... params) {
                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    // First pass reads only the dimensions. Example: a 480x640 file with an 80dp
                    // target of 160px gives targetWidth 480*160/640 = 120 and inSampleSize 640/160
                    // = 4, so the second pass decodes about 120x160.
                    opt.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(params[0], opt);
                    /* 等比例缩放位图 */
                    int targetHeight = DisplayUtils.dpToPx(mContext, 80);
                    int targetWidth = opt.outWidth * targetHeight / opt.outHeight;
                    opt.inSampleSize = opt.outHeight / targetHeight;
                    opt.outWidth = targetWidth;
                    opt.outHeight = targetHeight;
                    opt.inJustDecodeBounds = false;
                    opt.inPurgeable = true;
                    opt.inInputShareable = true;
                    return BitmapFactory.decodeFile(params[0], opt);
                }
                
                // The new bitmap is displayed before the previous one is recycled, so the view
                // never draws a recycled bitmap; the field then holds the new one for the next
                // swap.
                protected void onDecoded(Bitmap result) {
                    AttachmentImageView.this.setImageBitmap(result);
                    AttachmentImageView.this.setVisibility(View.VISIBLE);
                    AttachmentImageView.this.loaded = true;
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                        bitmap = null;
                    }
                    bitmap = result;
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
            loadTask.execute(new String[] {imagePath});
        }
        
    }
}
