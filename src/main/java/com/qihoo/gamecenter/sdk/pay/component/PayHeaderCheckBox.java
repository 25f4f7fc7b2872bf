/*
 * A checkbox built from an icon and a text label, toggled by clicking anywhere on the row. A click
 * flips checked only while enabledState is true, redraws the icon, then forwards the click to the
 * listener from setOnCheckListener, so the listener sees the new state. The icon is picked from
 * four resource keys by the checked and enabled states. updateIcon draws it on setChecked and
 * setEnabled, not during construction.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;

public class PayHeaderCheckBox extends LinearLayout {

    private ImageView iconView;
    private TextView labelView;

    // resource keys of the four icon states
    private int uncheckedIconRes = 1073741896;
    private int uncheckedDisabledIconRes = 1073741895;
    private int checkedIconRes = 1073741894;
    private int checkedDisabledIconRes = 1073741893;

    /**
     * Called after each toggle, with the clicked view.
     */
    private OnClickListener checkListener;

    /**
     * Starts checked and enabled, but the icon shows none of this until setChecked or setEnabled
     * is called.
     */
    private boolean checked = true;
    private boolean enabledState = true;

    private PayResources resources;

    public PayHeaderCheckBox(Context context) {
        super(context);
        initView();
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Returns early with no child views when the context or resources are missing; every later
     * call then finds null views and does nothing.
     */
    protected void initView() {
        setOrientation(HORIZONTAL);

        Context localContext = getContext();
        if (localContext == null) {
            return;
        }

        resources = PayResources.getInstance(localContext);
        if (resources == null) {
            return;
        }

        // An 18dp square icon with a 5dp gap before the label.
        int imgWidth = DisplayUtils.dipToPx(localContext, 18.0F);
        LayoutParams imgLayoutParams = new LayoutParams(imgWidth,
                imgWidth);
        imgLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        imgLayoutParams.rightMargin = DisplayUtils.dipToPx(localContext, 5f);
        iconView = new ImageView(localContext);
        iconView.setLayoutParams(imgLayoutParams);
        iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(iconView);

        LayoutParams txtLayoutParams = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        txtLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        labelView = new TextView(localContext);
        labelView.setLayoutParams(txtLayoutParams);
        addView(labelView);

        setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                // The disabled state blocks both the toggle and the listener.
                if (!enabledState) {
                    return;
                }

                checked = !checked;
                updateIcon();

                if (checkListener != null) {
                    checkListener.onClick(v);
                }
            }

        });
    }

    protected void updateIcon() {
        // There is nothing to draw until initView has built both views.
        if (iconView == null || labelView == null) {
            return;
        }

        int iconRes = uncheckedIconRes;

        // For example, checked and disabled selects checkedDisabledIconRes, and unchecked and
        // enabled selects uncheckedIconRes.
        if (checked) {
            iconRes = enabledState ? checkedIconRes : checkedDisabledIconRes;
        } else {
            iconRes = enabledState ? uncheckedIconRes : uncheckedDisabledIconRes;
        }

        resources.setImage(iconView, iconRes);
        // The label's enabled flag follows enabledState, so a ColorStateList set on it switches
        // color.
        labelView.setEnabled(enabledState);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        updateIcon();
    }

    /**
     * Does not call super, so the row's own View enabled flag and click delivery stay as they
     * were; only enabledState gates the toggle.
     */
    @Override
    public void setEnabled(boolean enabled) {
        this.enabledState = enabled;
        updateIcon();
    }

    public void setOnCheckListener(OnClickListener listener) {
        this.checkListener = listener;
    }

    public void setText(CharSequence value) {
        if (labelView == null) {
            return;
        }
        labelView.setText(value);
    }

    public void setTextColor(int color) {
        if (labelView == null) {
            return;
        }
        labelView.setTextColor(color);
    }
    public void setTextColor(ColorStateList colorNew){
        if (labelView == null) {
            return;
        }
        labelView.setTextColor(colorNew);
    }

    /**
     * TextView.setTextSize(float) uses scaled pixels; the overload below takes an explicit unit.
     */
    public void setTextSize(float size) {
        if (labelView == null) {
            return;
        }
        labelView.setTextSize(size);
    }

    public void setTextSize(int unit, float size) {
        if (labelView == null) {
            return;
        }
        labelView.setTextSize(unit, size);
    }

}
