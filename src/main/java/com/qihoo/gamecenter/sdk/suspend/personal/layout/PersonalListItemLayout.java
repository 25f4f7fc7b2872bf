/*
 * Builds one 70dp-high list row entirely in code. The row has a 50dp icon on the left, a text
 * column holding a title, a hidden gift badge and a subtitle, a "查看" button pinned to the right,
 * and a thin divider along the bottom. The constructor stores context and wide, then calls
 * createRow, which chains into buildIconAndInfo, createInfoColumn, createTitleRow, createSubtitle
 * and createViewButton, and finally addDivider. Each variable child gets a ViewIds id so code
 * holding the row can find and fill it. All builders read the shared context, wide and row fields,
 * so those must be set before the builders run.
 */
package com.qihoo.gamecenter.sdk.suspend.personal.layout;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.suspend.res.ViewIds;
import com.qihoo.gamecenter.sdk.support.theme.ThemeManager;

public class PersonalListItemLayout extends FrameLayout {
	/**
	 * Stays null when the constructor receives a null context, and every builder dereferences it
	 * through DisplayUtils or view creation.
	 */
	Context context;
	/**
	 * Assigned in createRow and filled in buildIconAndInfo, so buildIconAndInfo called before
	 * createRow would throw a NullPointerException.
	 */
	LinearLayout row;
	/**
	 * Read only by createTitleRow, so changing it after construction has no effect on the already
	 * built title width.
	 */
	boolean wide = false;

	public PersonalListItemLayout(Context context) {
		this(context, null, false);
	}

	public PersonalListItemLayout(Context context, boolean wide) {
		this(context, null, wide);
	}

	/**
	 * A null context returns before anything is built, leaving an empty frame with no children and
	 * no layout params. wide is assigned before createRow because the title width depends on it.
	 */
	public PersonalListItemLayout(Context context, AttributeSet attrs,
			boolean wide) {
		super(context, attrs);
		if (context == null) {
			return;
		}
		this.wide = wide;
		this.context = context;

		// AbsListView.LayoutParams is the params type a list parent expects for its rows. The
		// fixed height is 70dp converted to pixels.
		setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, DisplayUtils.dipToPx(context,
						70F)));
		// The row is added before the divider so the divider, added later, draws on top of the row
		// at the bottom edge.
		createRow();
		addDivider();
	}

	/**
	 * The height is 2 raw pixels, not dp, so the line stays thin on every density. Bottom gravity
	 * with 15dp side insets lines it up with the row's 15dp padding.
	 */
	public void addDivider() {
		View hr = new View(context);
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 2);
		param.gravity = Gravity.BOTTOM;
		param.leftMargin = DisplayUtils.dipToPx(context, 15);
		param.rightMargin = DisplayUtils.dipToPx(context, 15);
		hr.setLayoutParams(param);
		hr.setBackgroundColor(0xfff0f0f0);
		addView(hr);
	}

	/**
	 * The row fills the whole frame, has 15dp left and right padding, and a fully transparent
	 * background so the list's own background and selector show through.
	 */
	public void createRow() {
		row = new LinearLayout(context);
		row.setLayoutParams(new LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		int padlr = DisplayUtils.dipToPx(context, 15F);
		row.setPadding(padlr, 0, padlr, 0);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setBackgroundColor(Color.parseColor("#00000000"));

		addView(row);

		buildIconAndInfo();
	}

	/**
	 * The icon's vertical space works out to 10dp top margin + 50dp + 10dp bottom margin = 70dp,
	 * exactly the row height set in the constructor. The 10dp right margin separates the icon from
	 * the text.
	 */
	public void buildIconAndInfo() {
		int thumb = DisplayUtils.dipToPx(context, 50F);

		ImageView icon = new ImageView(context);
		icon.setId(ViewIds.ITEM_ICON);
		LinearLayout.LayoutParams icon_params = new LinearLayout.LayoutParams(
				thumb, thumb);
		icon_params.gravity = Gravity.CENTER_VERTICAL;
		icon_params.setMargins(0, DisplayUtils.dipToPx(context, 10F), DisplayUtils.dipToPx(context, 10F), DisplayUtils.dipToPx(context, 10F));
		icon.setLayoutParams(icon_params);
		icon.setScaleType(ImageView.ScaleType.FIT_XY);
		icon.setImageDrawable(ThemeManager.getInstance(context).getDrawable(
				67108949));

		// Index 0 keeps the icon first, left of the right-hand frame added below.
		row.addView(icon, 0);

		// The frame takes the remaining width. Inside it the info column and the button overlap,
		// and the button is drawn on top because it is added last.
		FrameLayout right = new FrameLayout(context);
		right.setId(ViewIds.ITEM_CONTENT);
		right.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));

		View info = createInfoColumn();
		right.addView(info);

		View btn = createViewButton();
		right.addView(btn);

		row.addView(right);
	}

	/**
	 * The subtitle is one line at 12 scaled dip, ellipsized at the end when it is too long. It
	 * starts with no text, so the row's user is expected to set it by ITEM_SUBTITLE.
	 */
	public View createSubtitle() {
		LinearLayout l = new LinearLayout(context);
		LinearLayout.LayoutParams l_params = new LinearLayout.LayoutParams(-1, -2);
		l.setLayoutParams(l_params);

		TextView t = new TextView(context);
		t.setId(ViewIds.ITEM_SUBTITLE);
		FrameLayout.LayoutParams t_params = new FrameLayout.LayoutParams(-1, -2);
		t.setLayoutParams(t_params);
		t.setTextColor(0xff666666);
		t.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleFontSize(context,
				12.0f));
		t.setMaxLines(1);
		t.setEllipsize(TextUtils.TruncateAt.END);
		l.addView(t);

		return l;
	}

	/**
	 * The 75dp right margin keeps text clear of the 60dp-wide right-aligned button, leaving a 15dp
	 * gap. The column centres the title row and subtitle vertically within the 70dp row.
	 */
	public View createInfoColumn() {
		LinearLayout l = new LinearLayout(context);
		FrameLayout.LayoutParams l_params = new FrameLayout.LayoutParams(-1,
				-1, Gravity.CENTER_VERTICAL);
		l_params.rightMargin = DisplayUtils.dipToPx(context, 75F);
		l.setLayoutParams(l_params);

		l.setGravity(Gravity.CENTER_VERTICAL);
		l.setOrientation(LinearLayout.VERTICAL);

		l.addView(createTitleRow());
		l.addView(createSubtitle());
		return l;
	}

	/**
	 * The button is 60x30dp, centred vertically at the right edge, with zero padding so the 15dip
	 * text fits. ThemeManager supplies its background per pressed state; no click listener is
	 * set here.
	 */
	public View createViewButton() { // 查看按钮
		Button b = new Button(context);
		b.setId(ViewIds.ITEM_BUTTON);
		int btnWidth = DisplayUtils.dipToPx(context, 60F);
		int btnHeight = DisplayUtils.dipToPx(context, 30F);
		FrameLayout.LayoutParams b_params = new FrameLayout.LayoutParams(
				btnWidth, btnHeight, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		b.setLayoutParams(b_params);

		b.setGravity(Gravity.CENTER);
		b.setPadding(0, 0, 0, 0);
		b.setTextColor(Color.parseColor("#FFFFFFFF"));
		b.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils
				.scaleFontSize(context, 15f));
		b.setText("查看");

		ThemeManager.getInstance(context).setStateBackground(b,
				201326681, 201326682, 201326681);

		return b;
	}

	/**
	 * The title shows one line at 15 scaled dip and is capped at 220dp when wide is set, otherwise
	 * 110dp. The cap keeps room for the 23x11dp gift badge right after it, 5dp away. The badge
	 * starts GONE, so it takes no space until shown through ITEM_GIFT_ICON.
	 */
	public View createTitleRow() { // 标题部分的设定
		LinearLayout l = new LinearLayout(context);
		LinearLayout.LayoutParams l_params = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		l_params.gravity = Gravity.CENTER_VERTICAL;
		l.setOrientation(LinearLayout.HORIZONTAL);
		l.setLayoutParams(l_params);

		TextView t = new TextView(context);
		t.setId(ViewIds.ITEM_TITLE);
		LinearLayout.LayoutParams t_params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		t_params.rightMargin = DisplayUtils.dipToPx(context, 5F);
		t.setLayoutParams(t_params);

		t.setTextColor(0xff333333);
		t.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleFontSize(context,
				15f));

		t.setMaxLines(1);
		t.setMaxWidth(DisplayUtils.dipToPx(context, wide ? 220f : 110f

		));
		t.setEllipsize(TextUtils.TruncateAt.END);
		ImageView gift = new ImageView(context);
		gift.setId(ViewIds.ITEM_GIFT_ICON);
		LinearLayout.LayoutParams gift_params = new LinearLayout.LayoutParams(
				DisplayUtils.dipToPx(context, 23f),
				DisplayUtils.dipToPx(context, 11f));
		gift_params.gravity = Gravity.CENTER_VERTICAL;
		gift.setLayoutParams(gift_params);
		gift.setScaleType(ImageView.ScaleType.FIT_XY);
		gift.setImageDrawable(ThemeManager.getInstance(context).getDrawable(
				67108956));
		gift.setVisibility(View.GONE);

		l.addView(t);
		l.addView(gift);
		return l;
	}
}
