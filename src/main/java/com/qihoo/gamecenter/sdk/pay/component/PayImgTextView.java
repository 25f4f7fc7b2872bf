/*
 * A horizontal row with a content block (icon, title and an optional trailing number text) and a
 * check mark image at the far end. buildLayout creates every child and, from the layout type,
 * stacks the content block vertically or horizontally. The setters then fill in or toggle those
 * children. Most setters do nothing before buildLayout has run, but setIsShowLastNum dereferences
 * its view directly and needs buildLayout first. Setting an image widens the content block to fill
 * the row beside the check mark.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;

public class PayImgTextView extends LinearLayout {

    private TextView titleView;
    private ImageView iconView;
    private ImageView checkImgView;
    private TextView lastNumView;
    private LinearLayout contentLayout;
    /**
     * Saved so setImageDrawable can add icon spacing for type 65282.
     */
    private int layoutType;

    /**
     * Fetched in the constructor and used for the check mark and setImageRes; subclasses can use
     * it too.
     */
    protected PayResources resources;

    public PayImgTextView(Context context) {
        super(context);
        resources = PayResources.getInstance(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void buildLayout(int layoutType){
        removeAllViews();

        // Because of Math.abs in the orientation choice, -65281 stacks vertically as well.
        // Rebuilding drops all earlier children together with any text, image or visibility set on
        // them.
        this.layoutType = layoutType;
        contentLayout = new LinearLayout(getContext());
        // layout type 65281 stacks the icon and the texts vertically
        contentLayout.setOrientation((Math.abs(layoutType) == 65281) ? VERTICAL : HORIZONTAL);
        // Weight 1 lets the content block take the space the check mark leaves.
        contentLayout.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        contentLayout.setGravity(Gravity.CENTER_VERTICAL);

        LayoutParams iconLayoutParams = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        iconView = new ImageView(getContext());
        iconView.setLayoutParams(iconLayoutParams);

        // The title and the last-number text share this one params object, so changing it for one
        // changes it for both.
        LayoutParams textViewLayoutParams = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        titleView = new TextView(getContext());
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setLayoutParams(textViewLayoutParams);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.adjustTextSize(getContext(), 14.7f));

        lastNumView = new TextView(getContext());
        lastNumView.setLayoutParams(textViewLayoutParams);
        // Stays hidden until setIsShowLastNum(true).
        lastNumView.setVisibility(GONE);
        lastNumView.setSingleLine();
        lastNumView.setGravity(Gravity.CENTER_VERTICAL);
        lastNumView.setTextColor(0xFF666666);
        lastNumView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.adjustTextSize(getContext(), 14.7f));

        checkImgView = new ImageView(getContext());
        // A 15dp square check mark, hidden until setCheckImgVisible shows it.
        LayoutParams checkImgViewParams = new LayoutParams(DisplayUtils.dipToPx(getContext(), 15), DisplayUtils.dipToPx(getContext(),15));
        checkImgView.setLayoutParams(checkImgViewParams);
        checkImgView.setImageDrawable((resources.getDrawable(1073741890)));
        checkImgView.setVisibility(GONE);

        contentLayout.addView(iconView);
        contentLayout.addView(titleView);
        contentLayout.addView(lastNumView);

        // Added after the content block, so the check mark sits at the end of the row.
        addView(contentLayout);
        addView(checkImgView);
    }

    public void setCheckImgVisible(int visible){
        if (checkImgView != null) {
            checkImgView.setVisibility(visible);
        }
    }

    public void setEllipsize(TextUtils.TruncateAt truncateAt){
        if (titleView != null) {
            titleView.setEllipsize(truncateAt);
        }

    }

    public void setImageDrawable(Drawable drawable){
        setImageDrawable(drawable, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * @param width wrap_content: -2
     * @param height wrap_content: -2
     */
    public void setImageDrawable(Drawable drawable, int width, int height){
        // A null drawable hides the icon; before buildLayout there is no icon and nothing happens.
        if (iconView == null || drawable == null) {
            if (iconView != null) {
                iconView.setVisibility(View.GONE);
            }
        }else {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageDrawable(drawable);
            // Fresh params replace the icon's old ones on every call, so a margin set earlier
            // through setImageMargin is lost. Call setImageMargin after this.
            LayoutParams params = new LayoutParams(width, height);
            if (layoutType == 65282) {
                params.rightMargin = DisplayUtils.dipToPx(getContext(), 5.0f);
            }
            iconView.setLayoutParams(params);
            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height, with weight 1, so the
            // content block now fills the row.
            updateViewLayout(contentLayout, new LayoutParams(-1, -2, 1.0f));
        }
    }

    /**
     * Changes only the icon's right margin. The cast holds because buildLayout and
     * setImageDrawable both give the icon LinearLayout params.
     */
    public void setImageMargin(int margin, int...gravity){
        if (iconView != null) {
            LayoutParams layoutParams = (LayoutParams) iconView.getLayoutParams();
            layoutParams.rightMargin = margin;
            iconView.setLayoutParams(layoutParams);
            updateViewLayout(contentLayout, new LayoutParams(-1, -2, 1.0f));
        }
    }

    /**
     * Goes through setImageDrawable, so a null drawable hides the icon.
     */
    public void setImageRes(int resId){
        setImageDrawable(resources.getDrawable(resId));
    }

    public void setImgScaleType(ImageView.ScaleType scaleType){
        if (iconView != null) {
            iconView.setScaleType(scaleType);
        }
    }

    public void setIsShowLastNum(boolean isShow){
        // Only ever shows the view; passing false leaves its visibility unchanged.
        if (isShow) {
            lastNumView.setVisibility(VISIBLE);
        }
    }

    public void setLastNumText(CharSequence text){
        if (lastNumView != null) {
            lastNumView.setText(text);
        }
    }

    public void setSingleLine(){
        if (titleView != null) {
            titleView.setSingleLine();
        }
    }

    public void setSingleLine(boolean singleLine){
        if (titleView != null) {
            titleView.setSingleLine(singleLine);
        }
    }

    public void setText(CharSequence text){
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    public void setTextColor(int color){
        if (titleView != null) {
            titleView.setTextColor(color);
        }
    }

    public void setTextColor(ColorStateList colorStates){
        if (titleView != null) {
            titleView.setTextColor(colorStates);
        }
    }

    /**
     * Resizes the title only; the unit overload below also resizes the last-number text.
     */
    public void setTextSize(float size){
        if (titleView != null) {
            titleView.setTextSize(size);
        }
    }

    /**
     * Keeps the title and the trailing number at the same size.
     */
    public void setTextSize(int unit, float size){
        if (titleView != null) {
            titleView.setTextSize(unit, size);
        }

        if (lastNumView != null) {
            lastNumView.setTextSize(unit, size);
        }
    }

}
