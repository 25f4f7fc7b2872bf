/*
 * A horizontal, centred row with an image followed by a text. The constructor creates both child
 * views, and each setter forwards to one of them. setImageDrawable replaces the image's layout
 * params, so a margin set earlier by setImageMargin is lost on the next call. A null drawable
 * hides the image with GONE, which lets the text take the whole row.
 */
package com.qihoo.gamecenter.sdk.login.plugin.component;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.support.theme.ThemeManager;

/**
 * Horizontal, centred row holding an image and a text, both added by the constructor.
 */
public class PayImgTextView extends LinearLayout {    
        
    public void setImgScaleType(ImageView.ScaleType scaleType) {
        if (mImageView != null) {
            mImageView.setScaleType(scaleType);
        }
    }
    
    /**
     * Edits the image's current layout params and reapplies them, so its width and height stay as
     * they were.
     */
    public void setImageMargin(int rightMargin, int... margins) {
        if (mImageView != null) {
            LayoutParams params = (LayoutParams) mImageView.getLayoutParams();
            params.rightMargin = rightMargin;
            updateViewLayout(mImageView, params);
        }
    }

    public void setImageDrawable(Drawable drawable) {
        setImageDrawable(drawable, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }
    
    /**
     * w and h become the image's new layout size. When the drawable is null they are ignored and
     * the image is hidden instead.
     */
    public void setImageDrawable(Drawable drawable, int w, int h) {
        if (mImageView != null && drawable != null) {
            mImageView.setVisibility(View.VISIBLE);
            mImageView.setImageDrawable(drawable);
            LayoutParams params = new LayoutParams(w, h);
            // The extra gap is 5 dp converted to pixels for the screen, and it is added only when
            // mImageAlign matches 65282.
            if (mImageAlign == 65282) {
                params.rightMargin = DisplayUtils.dipToPx(getContext(), 5.0F);
            }
            updateViewLayout(mImageView, params);
        } else if (mImageView != null) {
            mImageView.setVisibility(View.GONE);
        }
    }
    
    /**
     * Looks the drawable up by id in the theme manager; if that yields null, setImageDrawable
     * hides the image.
     */
    public void setImageRes(int resid) {
        setImageDrawable(resManager.getDrawable(resid));
    }

    public void setSingleLine() {
        if (mTextView != null) {
            mTextView.setSingleLine();
        }
    }
    
    public void setSingleLine(boolean singleLine) {
        if (mTextView != null) {
            mTextView.setSingleLine(singleLine);
        }
    }
    
    public void setText(CharSequence text) {
        if (mTextView != null) {
            mTextView.setText(text);
        }
    }
    
    public void setEllipsize(TextUtils.TruncateAt ellipsize) {
        if (mTextView != null) {
            mTextView.setEllipsize(ellipsize);
        }
    }
        
    public void setTextColor(int color) {
        if (mTextView != null) {
            mTextView.setTextColor(color);
        }
    }
    
    public void setTextColor(ColorStateList colors) {
        if (mTextView != null) {
            mTextView.setTextColor(colors);
        }
    }

    public void setTextSize(float size) {
        if (mTextView != null) {
            mTextView.setTextSize(size);
        }
    }
    
    /**
     * unit is one of TypedValue's COMPLEX_UNIT values, while the one-argument form uses scaled
     * pixels.
     */
    public void setTextSize(int unit, float size) {
        if (mTextView != null) {
            mTextView.setTextSize(unit, size);
        }
    }

    /**
     * Read only by setImageDrawable, to decide on the extra right margin.
     */
    private int mImageAlign;
    private ImageView mImageView;
    private TextView mTextView;
    /**
     * Protected so subclasses can resolve themed drawables; it is set once from the constructor's
     * context.
     */
    protected ThemeManager resManager;

    public PayImgTextView(Context context) {
        super(context);
        resManager = ThemeManager.getInstance(context);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
        mImageView = new ImageView(context);
        mTextView = new TextView(context);
        // The image is added first, so it sits to the left of the text in the horizontal row.
        addView(mImageView);
        addView(mTextView);
    }

}
