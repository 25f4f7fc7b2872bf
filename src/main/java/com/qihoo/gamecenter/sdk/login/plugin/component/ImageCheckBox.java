/*
 * An ImageView that acts as a check box. Each tap flips a checked flag and swaps the image through
 * the theme manager, then passes the click on to the listener the caller set. The caller's
 * listener is only stored, so the toggle always runs before the caller's callback.
 */
package com.qihoo.gamecenter.sdk.login.plugin.component;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.qihoo.gamecenter.sdk.support.theme.ThemeManager;

public class ImageCheckBox extends ImageView {
    /**
     * No image is applied until setChecked is first called or the view is tapped.
     */
    private boolean checked = false;
    private View.OnClickListener clickListener = null;
    private ThemeManager resManager;

    public ImageCheckBox(Context context) {
        super(context);
        init();
    }

    private void init() {
        resManager = ThemeManager.getInstance(getContext());
        // Goes through super because this class's setOnClickListener only stores the caller's
        // listener, and calling it here would lose the toggle.
        super.setOnClickListener(internalClickListener);
        setScaleType(ScaleType.FIT_XY);
    }
    
    public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		// 按选中状态切换复选框图片
		if (this.checked) {
			// One theme image id is used for the checked state and the other for the unchecked
			// state.
			this.resManager.applyImage(this, 1073741829, 0, 0);
		} else {
			this.resManager.applyImage(this, 1073741828, 0, 0);
		}
	}

    /**
     * 接管自身的点击事件: 先切换选中状态, 再转发给外部设置的ClickListener
     */
    private OnClickListener internalClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            setChecked(!checked); // 正确处理CheckBox本身的checked状态
            if (clickListener != null) {
                clickListener.onClick(v);
            }
        }
    };

    
    @Override
    public void setOnClickListener(OnClickListener l) {
        clickListener = l;
    }

}
