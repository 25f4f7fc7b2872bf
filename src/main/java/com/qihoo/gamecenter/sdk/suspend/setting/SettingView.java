/*
 * Builds a settings panel over a translucent backdrop inside a host Activity. The panel has an
 * orientation-dependent container, a themed body with the "设置" title, three on/off rows for auto
 * login, red-packet reminder and auto speed-up, a filler area, and a corner close button that
 * finishes the activity. Only the Activity constructor builds anything: it calls setup, which runs
 * addContent and then createContainer, and createContainer fixes iconSize before the body and
 * close button read it. Each row's SettingCheckbox flips its own state and image, then runs a
 * listener that saves the new value to FloatPrefs and reports a statistic when the option is
 * switched off.
 */
package com.qihoo.gamecenter.sdk.suspend.setting;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.suspend.stat.FloatStatistics;
import com.qihoo.gamecenter.sdk.suspend.prefs.FloatPrefs;
import com.qihoo.gamecenter.sdk.support.theme.ThemeManager;

public class SettingView extends FrameLayout {

	/**
	 * Chooses the margin set in createContentParams and is never changed after construction.
	 */
	private boolean landscape;
	/**
	 * Every builder returns null while this is null, so a view made with the Context constructor
	 * builds nothing.
	 */
	private Activity activity;
	/**
	 * Stays 0 until createContainer sets it to 28dp, and it sizes both the close button and the
	 * body's inset.
	 */
	private int iconSize;

	private SettingCheckbox loginCheckbox;
	private SettingCheckbox redPacketCheckbox;
	private SettingCheckbox speedUpCheckbox;

	/**
	 * The host is stored before setup runs, because every builder checks it and would otherwise
	 * produce nothing.
	 */
	public SettingView(Activity host, boolean landscape) {
		super(host);
		this.landscape = false;
		this.activity = null;
		this.iconSize = 0;
		this.loginCheckbox = null;
		this.redPacketCheckbox = null;
		this.speedUpCheckbox = null;
		this.activity = host;
		this.landscape = landscape;

		setup();
	}

	/**
	 * This constructor never calls setup, so the view stays empty with no children or backdrop.
	 */
	public SettingView(Context context) {
		super(context);
		this.landscape = false;
		this.activity = null;
		this.iconSize = 0;
		this.loginCheckbox = null;
		this.redPacketCheckbox = null;
		this.speedUpCheckbox = null;
	}

	/**
	 * The close button is an iconSize square at the top-right corner of the container. It relies
	 * on createContainer having already set iconSize, or it would be 0x0. A click finishes the
	 * host activity, closing the screen.
	 */
	private View createCloseButton() {
		if (activity == null) {
			return null;
		}

		ImageView b = new ImageView(activity);
		FrameLayout.LayoutParams b_params = new FrameLayout.LayoutParams(
				iconSize, iconSize, Gravity.RIGHT | Gravity.TOP);
		b.setLayoutParams(b_params);

		ThemeManager.getInstance(activity).setStateBackground(
				b, 4194482,
				4194483, 4194482);
		b.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (activity == null) {
					return;
				}
				activity.finish();
			}
		});

		return b;
	}

	/**
	 * In portrait the card is inset 5dp at the sides and 45dp top and bottom. Landscape swaps to
	 * 60dp sides and 15dp top and bottom, so the card stays narrow on the wide axis.
	 */
	private FrameLayout.LayoutParams createContentParams() {
		FrameLayout.LayoutParams l_params = new FrameLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		l_params.leftMargin = DisplayUtils.dipToPx(activity, 5.0F);
		l_params.rightMargin = DisplayUtils.dipToPx(activity, 5.0F);
		l_params.topMargin = DisplayUtils.dipToPx(activity, 45.0F);
		l_params.bottomMargin = DisplayUtils.dipToPx(activity,  45.0F);

		if (landscape) {
			l_params.leftMargin = DisplayUtils.dipToPx(activity, 60.0F);
			l_params.rightMargin = DisplayUtils.dipToPx(activity, 60.0F);
			l_params.topMargin = DisplayUtils.dipToPx(activity, 15.0F);
			l_params.bottomMargin = DisplayUtils.dipToPx(activity, 15.0F);
		}

		return l_params;
	}

	/**
	 * The height is in pixels: callers pass either a raw 2 or a dip-converted 10.
	 */
	protected View createDivider(int height, int color) {
		if (activity == null) {
			return null;
		}

		View hr = new View(activity);
		LinearLayout.LayoutParams hr_params = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, height);
		hr.setLayoutParams(hr_params);
		hr.setBackgroundColor(color);

		return hr;
	}

	/**
	 * Returns null when the activity or checkbox is missing. The title has width 0 with weight 1,
	 * so it takes all width left over after the 70x25dp checkbox and the 15dp right padding. The
	 * checkbox's 10dp top and bottom margins make each row at least 45dp tall.
	 */
	protected View createCheckItem(String title, SettingCheckbox checkbox) {
		if (activity == null || checkbox == null) {
			return null;
		}

		LinearLayout l = new LinearLayout(activity);
		l.setOrientation(LinearLayout.HORIZONTAL);
		l.setGravity(Gravity.CENTER_VERTICAL);

		LinearLayout.LayoutParams l_params = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		l.setLayoutParams(l_params);

		l.setPadding(0, 0, DisplayUtils.dipToPx(activity, 15.0F), 0);

		LinearLayout.LayoutParams t_params = new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT);
		t_params.weight = 1.0f;

		TextView t = new TextView(activity);
		t.setLayoutParams(t_params);

		t.setTextColor(0xff333333);
		t.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleFontSize(activity,
				16.0f));
		t.setText(title);

		l.addView(t);

		LinearLayout.LayoutParams checkbox_params = new LinearLayout.LayoutParams(
				DisplayUtils.dipToPx(activity,  70.0F),
				DisplayUtils.dipToPx(activity, 25.0F));
		checkbox_params.topMargin = DisplayUtils.dipToPx(activity, 10.0F);
		checkbox_params.bottomMargin = DisplayUtils.dipToPx(activity, 10.0F);
		checkbox.setLayoutParams(checkbox_params);

		l.addView(checkbox);
		return l;
	}

	/**
	 * Content must exist before postInit runs.
	 */
	protected void setup() {
		addContent();
		postInit();
	}

	protected void addContent() {
		// 1073741824 is 0x40000000, a partly transparent black, which dims whatever is behind the
		// panel.
		setBackgroundColor(1073741824);
		View container = createContainer();
		if (container != null) {
			addView(container);
		}
	}

	protected void postInit() {
		if (activity == null) {
			return;
		}
	}

	/**
	 * iconSize is set first because both createSettingsBody and createCloseButton read it. The
	 * close button is added after the body so it draws over the body's corner.
	 */
	protected View createContainer() {
		if (activity == null) {
			return null;
		}
		iconSize = DisplayUtils.dipToPx(activity, 28.0F);

		FrameLayout l = new FrameLayout(activity);
		l.setLayoutParams(createContentParams());

		View body = createSettingsBody();
		l.addView(body);

		View close = createCloseButton();
		l.addView(close);
		return l;
	}

	protected View createSettingsBody() {
		if (activity == null) {
			return null;
		}

		LinearLayout l = new LinearLayout(activity);
		l.setOrientation(LinearLayout.VERTICAL);

		FrameLayout.LayoutParams l_params = new FrameLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// Integer division of the pixel value: with 28dp this gives a 7dp inset, so the 28dp close
		// button sits partly outside the body's edge.
		int padding = iconSize / 4;
		l_params.setMargins(padding, padding, padding, padding);
		l.setLayoutParams(l_params);

		ThemeManager.getInstance(activity).applyDrawable(
				l, 201326711);

		// From top to bottom the body is: the title, a 2px line, a 10dp grey band, a 2px line, the
		// option rows, a closing 2px line, and a grey filler.
		View title = createTitle();
		l.addView(title);

		View hr = createDivider(2, 0xffdddddd);
		l.addView(hr);

		hr = createDivider(DisplayUtils.dipToPx(activity, 10.0F), 0xfff4f4f4);
		l.addView(hr);

		hr = createDivider(2, 0xffdddddd);
		l.addView(hr);

		View checkboxList = createCheckboxList();
		l.addView(checkboxList);

		hr = createDivider(2, 0xffdddddd);
		l.addView(hr);

		View spacer = createSpacer();
		l.addView(spacer);
		return l;
	}

	/**
	 * The title is a fixed 55dp-high centred label at 18 scaled dip.
	 */
	protected View createTitle() {
		if (activity == null) {
			return null;
		}

		int titleHeight = DisplayUtils.dipToPx(activity, 55.0F);

		LinearLayout.LayoutParams t_params = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, titleHeight);
		t_params.gravity = Gravity.CENTER;

		TextView title = new TextView(activity);
		title.setGravity(Gravity.CENTER);
		title.setLayoutParams(t_params);

		title.setTextColor(0xff333333);
		title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleFontSize(activity,
				18.0f));
		title.setText("设置");

		return title;
	}

	/**
	 * Height 0 with weight 1 lets the filler take all vertical space left after the other
	 * children, so the body's grey extends to the bottom of the card.
	 */
	protected View createSpacer() {
		if (activity == null) {
			return null;
		}

		View v = new View(activity);

		LinearLayout.LayoutParams v_params = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 0);
		v_params.weight = 1.0f;
		v.setLayoutParams(v_params);
		v.setBackgroundColor(0xfff4f4f4);

		return v;
	}

	/**
	 * The 15dp left padding indents both the rows and the lines between them from the left only.
	 * Each checkbox is created with its listener first and then given its stored value through
	 * setCheck; because setCheck does not run the listener, showing the screen neither writes
	 * prefs nor reports anything.
	 */
	protected View createCheckboxList() {
		if (activity == null) {
			return null;
		}

		LinearLayout l = new LinearLayout(activity);
		l.setOrientation(LinearLayout.VERTICAL);
		l.setBackgroundColor(0xffffffff);

		LinearLayout.LayoutParams l_params = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		l.setLayoutParams(l_params);

		l.setPadding(DisplayUtils.dipToPx(activity, 15.0F), 0, 0, 0);

		loginCheckbox = new SettingCheckbox(activity, new OnClickListener() {
			public void onClick(View v) {
				if (activity == null) {
					return;
				}
				// The checkbox has already flipped its state before this listener runs, so
				// isChecked is the new value. Only a switch to off sends a report.
				FloatPrefs.setAutoLogin(activity, loginCheckbox.isChecked());

				if (!loginCheckbox.isChecked()) {
					FloatStatistics.report("360FloatSdk_setting_close_login",
							activity.getPackageName(), activity.getApplicationContext());
				}
			}
		});
		loginCheckbox.setCheck(FloatPrefs.isAutoLogin(activity));

		View item = createCheckItem("自动登录游戏", loginCheckbox);
		l.addView(item);

		View hr = createDivider(2, 0xffdddddd);
		l.addView(hr);

		redPacketCheckbox = new SettingCheckbox(activity, new OnClickListener() {
			public void onClick(View v) {
				if (activity == null) {
					return;
				}
				// Saves the flipped value, then reports only when the reminder was turned off.
				FloatPrefs.setRedPacketReminder(activity,
						redPacketCheckbox.isChecked());

				if (!redPacketCheckbox.isChecked()) {
					FloatStatistics.report("360FloatSdk_setting_close_hongbao", activity.getPackageName(), activity.getApplicationContext());
				}
			}
		});
		redPacketCheckbox.setCheck(FloatPrefs.isRedPacketReminder(activity));

		item = createCheckItem("红包提醒", redPacketCheckbox);
		l.addView(item);

		hr = createDivider(2, 0xffdddddd);
		l.addView(hr);

		speedUpCheckbox = new SettingCheckbox(activity, new OnClickListener() {
			public void onClick(View v) {
				if (activity == null) {
					return;
				}
				// Same pattern as the other two rows: save the new value, then report only the
				// switch to off.
				FloatPrefs.setAutoSpeedUp(activity, speedUpCheckbox.isChecked());

				if (!speedUpCheckbox.isChecked()) {
					FloatStatistics.report("360FloatSdk_setting_close_speedup",
							activity.getPackageName(), activity.getApplicationContext());
				}
			}
		});
		speedUpCheckbox.setCheck(FloatPrefs.isAutoSpeedUp(activity));

		item = createCheckItem("自动加速", speedUpCheckbox);
		l.addView(item);
		return l;
	}

	/**
	 * A two-state image toggle. checked starts false and no image is shown until setCheck or a
	 * click calls updateImage.
	 */
	protected class SettingCheckbox extends ImageView {
		private boolean checked;
		private View.OnClickListener clickListener;
		public boolean isChecked() {
			return this.checked;
		}
		public SettingCheckbox(Context context, OnClickListener listener) {
			super(context);
			this.checked = false;
			this.clickListener = null;
			this.clickListener = listener;
			bindClickListener();
		}

		protected void bindClickListener() {
			// The state flips and the image updates before the outer listener runs, so that
			// listener always sees the new state.
			setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					SettingCheckbox.this.checked = SettingCheckbox.this.checked ? false
							: true;
					SettingCheckbox.this.updateImage();
					if (SettingCheckbox.this.clickListener != null){
						clickListener.onClick(v);
					}
				}
			});
		}

		/**
		 * Uses the enclosing view's activity for theming, so it does nothing when that field is
		 * null. The ThemeManager drawable is picked by the current state.
		 */
		protected void updateImage() {
			if (activity == null) {
				return;
			}
			int imgId = checked ? 67108994
					: 67108993;
			ThemeManager.getInstance(activity).applyDrawable(this,
					imgId);
		}

		public void setCheck(boolean checked) {
			this.checked = checked;
			updateImage();
		}
	}
}
