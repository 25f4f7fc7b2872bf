/*
 * A TextView that acts as a checkbox. setChecked stores the state and swaps the left compound
 * drawable between two resource ids; when customClickListener is true it also installs
 * toggleListener as the click handler. setOnClickListener wraps any listener so the box toggles
 * first and the caller's listener then sees the new state through isChecked.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.pay.res.PayResources;

public class CustomCheckBox extends TextView {
	private PayResources res;
	private boolean checked = false;
	
	public CustomCheckBox(Context context) {
		this(context, null);
	}
	
	public CustomCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.res = PayResources.getInstance(context);
		setClickable(true);
		setGravity(Gravity.CENTER_VERTICAL);
	}
	
	public boolean isChecked() {
		return checked;
	}
	
	public void setChecked(boolean checked, boolean customClickListener) {
		this.checked = checked;
		if (this.checked) {
			res.setCompoundDrawables(CustomCheckBox.this, 1073741891, 0, 0, 0);
		} else {
			res.setCompoundDrawables(CustomCheckBox.this, 1073741892, 0, 0, 0);
		}
		if (customClickListener) {
			super.setOnClickListener(toggleListener);
		}
	}
	
	private OnClickListener toggleListener =
			new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes false so the toggle does not reinstall itself on each click.
					setChecked(!checked, false);
				}
			};
			
	@Override
	public void setOnClickListener(final OnClickListener listener) {
		super.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleListener.onClick(v);
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
	}
}
