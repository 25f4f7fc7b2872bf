/*
 * Builds and fills the rows of a gift list for a list widget, and copies a gift's activation code
 * to the clipboard. The build methods create each row in code and tag child views with fixed
 * numeric ids. GiftItemViewHolder.bindViews looks up those same ids, so an id changed in one place
 * must change in the other. getView reuses a recycled row through the holder stored as its tag,
 * then shows or hides the spacer strips, badge, content and activation rows based on the GiftItem
 * at that position. setItems and addItems replace or extend the item list that getCount and
 * getView read.
 */
package com.qihoo.gamecenter.sdk.support.gift;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.common.util.ToastUtils;
import com.qihoo.gamecenter.sdk.support.theme.ThemeManager;
import com.qihoo.gamecenter.sdk.support.utils.Logger;

import java.util.ArrayList;

public class GiftListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Raw list that getView casts entry by entry to GiftItem, so any other type put here fails in
	 * getView.
	 */
	private ArrayList items = new ArrayList();

	public GiftListAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Caches a row's child views once, when the row is first built, so recycled rows skip the
	 * findViewById lookups.
	 */
	private class GiftItemViewHolder {
		public TextView badgeView;
		public TextView titleView;
		public TextView descriptionView;
		public TextView contentView;
		public TextView activationCodeView;
		public Button copyButton;

		public View badgeLayout;
		private View contentRow;
		private View activationRow;
		private View topDivider;
		private View bottomDivider;

		/**
		 * Each id here must equal the one given with setId in the build methods; otherwise the
		 * field stays null and getView fails when it uses it.
		 */
		public void bindViews(View v) {
			this.badgeView = (TextView) v.findViewById(10000001);
			this.titleView = (TextView) v.findViewById(10000002);
			this.descriptionView = (TextView) v.findViewById(10000003);
			this.contentView = (TextView) v.findViewById(10000004);
			this.activationCodeView = (TextView) v.findViewById(10000005);
			this.copyButton = (Button) v.findViewById(10000006);

			this.badgeLayout = v.findViewById(10000007);
			this.contentRow = v.findViewById(10000008);
			this.activationRow = v.findViewById(10000009);

			this.topDivider = v.findViewById(10000010);
			this.bottomDivider = v.findViewById(10000011);
		}
	}

	/**
	 * Copies the entries into the adapter's own list, so later changes to the argument do not
	 * reach the adapter. Neither this nor addItems calls notifyDataSetChanged, so the caller must
	 * do that to redraw.
	 */
	public void setItems(ArrayList items) {
		this.items.clear();
		this.items.addAll(items);
	}

	/**
	 * Appends for paging: with 10 items held, adding 5 makes getCount return 15.
	 */
	public void addItems(ArrayList items) {
		this.items.addAll(items);
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Row root is a white vertical layout, full width (-1 is MATCH_PARENT) and wrapping its height
	 * (-2 is WRAP_CONTENT). Its first child, the 5dp strip with id 10000010, becomes topDivider in
	 * the holder.
	 */
	private View buildItemLayout(Context context) {
		LinearLayout ll = new LinearLayout(context);
		ll.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setBackgroundColor(-1);
		View v = new View(context);
		v.setId(10000010);
		v.setLayoutParams(new LinearLayout.LayoutParams(-1, DisplayUtils.dipToPx(context, 5.0F)));
		v.setBackgroundColor(-1118482);
		ll.addView(v);
		ll.addView(buildHeaderLayout(context));
		ll.addView(buildBodyLayout(context));

		return ll;
	}

	/**
	 * The header's id becomes badgeLayout, and the header also holds the second strip
	 * (bottomDivider). Hiding the badge therefore hides that strip as well, whatever visibility
	 * getView gives it.
	 */
	private View buildHeaderLayout(Context context) {
		LinearLayout ll = new LinearLayout(context);
		ll.setId(10000007);
		ll.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setBackgroundColor(-1);
		View v = new View(context);
		v.setId(10000011);
		v.setLayoutParams(new LinearLayout.LayoutParams(-1, DisplayUtils.dipToPx(context, 5.0F)));
		v.setBackgroundColor(-1118482);
		ll.addView(v);
		v = new View(context);
		// The height 2 is in raw pixels, unlike the dp sizes used elsewhere.
		v.setLayoutParams(new LinearLayout.LayoutParams(-1, 2));
		v.setBackgroundColor(-89325);
		ll.addView(v);
		TextView tv = new TextView(context);
		tv.setId(10000001);
		tv.setLayoutParams(new LinearLayout.LayoutParams(-2, DisplayUtils.dipToPx(context, 18.0F)));
		ThemeManager.getInstance(context).setBackground(tv, 12583080);
		tv.setPadding(DisplayUtils.dipToPx(context, 9.0F), 0, DisplayUtils.dipToPx(context, 9.0F), 0);
		tv.setTextColor(-1);
		// Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so 12 is scaled by screen density.
		tv.setTextSize(1, 12.0F);
		tv.setGravity(Gravity.CENTER_VERTICAL);
		ll.addView(tv);

		return ll;
	}

	/**
	 * Stacks the title, content and activation rows with 15dp side margins and a 10dp top margin.
	 */
	private View buildBodyLayout(Context context) {
		LinearLayout ll = new LinearLayout(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -1);
		lp.leftMargin = DisplayUtils.dipToPx(context, 15.0F);
		lp.rightMargin = DisplayUtils.dipToPx(context, 15.0F);
		lp.topMargin = DisplayUtils.dipToPx(context, 10.0F);
		ll.setLayoutParams(lp);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setBackgroundColor(-1);
		ll.addView(buildTitleRow(context));
		ll.addView(buildContentRow(context));
		ll.addView(buildActivationRow(context));

		return ll;
	}

	/**
	 * The title sits on the left and is cut off at 180dp with an ellipsis. The description takes
	 * the remaining width through weight 1 and aligns its text to the right.
	 */
	private View buildTitleRow(Context context) {
		LinearLayout ll = new LinearLayout(context);
		ll.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
		ll.setOrientation(LinearLayout.HORIZONTAL);

		TextView tv = new TextView(context);
		tv.setId(10000002);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
		lp.gravity = Gravity.LEFT;
		tv.setLayoutParams(lp);
		tv.setTextColor(-13421773);
		tv.setTextSize(1, DisplayUtils.scaleTextSize(context, 16.0F));
		tv.setSingleLine(true);
		tv.setEllipsize(TextUtils.TruncateAt.END);
		tv.setMaxWidth(DisplayUtils.dipToPx(context, 180.0F));
		ll.addView(tv);

		tv = new TextView(context);
		tv.setId(10000003);
		lp = new LinearLayout.LayoutParams(-2, -2);
		lp.gravity = Gravity.CENTER_VERTICAL;
		lp.weight = 1.0F;
		tv.setLayoutParams(lp);
		tv.setGravity(Gravity.RIGHT);
		tv.setTextColor(-6710887);
		tv.setTextSize(1, DisplayUtils.scaleTextSize(context, 14.0F));
		tv.setSingleLine(true);
		ll.addView(tv);

		return ll;
	}

	/**
	 * A fixed label followed by the gift content, which is limited to two lines and ellipsized.
	 * The row's id becomes contentRow.
	 */
	private View buildContentRow(Context context) {
		LinearLayout ll = new LinearLayout(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
		lp.topMargin = DisplayUtils.dipToPx(context, 8.0F);
		ll.setLayoutParams(lp);
		ll.setOrientation(LinearLayout.HORIZONTAL);

		TextView tv = new TextView(context);
		lp = new LinearLayout.LayoutParams(-2, -2);
		lp.gravity = Gravity.TOP;
		tv.setLayoutParams(lp);
		tv.setTextColor(-6710887);
		tv.setTextSize(1, DisplayUtils.scaleTextSize(context, 14.0F));
		tv.setText("礼包内容：");
		ll.addView(tv);

		tv = new TextView(context);
		tv.setId(10000004);
		lp = new LinearLayout.LayoutParams(-2, -2);
		lp.weight = 1.0F;
		tv.setLayoutParams(lp);
		tv.setMaxLines(2);
		tv.setEllipsize(TextUtils.TruncateAt.END);
		tv.setTextColor(-6710887);
		tv.setTextSize(1, DisplayUtils.scaleTextSize(context, 14.0F));
		ll.addView(tv);

		// The id is set after the children are added. It only has to be set before bindViews runs
		// on the finished row.
		ll.setId(10000008);

		return ll;
	}

	/**
	 * A label, the code text and a 70x35dp copy button. The label and code use an unscaled 16
	 * rather than scaleTextSize, unlike the other texts.
	 */
	private View buildActivationRow(Context context) {
		LinearLayout ll = new LinearLayout(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
		lp.topMargin = DisplayUtils.dipToPx(context, 12.5F);
		lp.bottomMargin = DisplayUtils.dipToPx(context, 10.0F);
		ll.setLayoutParams(lp);
		ll.setOrientation(LinearLayout.HORIZONTAL);

		TextView tv = new TextView(context);
		lp = new LinearLayout.LayoutParams(-2, -2);
		lp.gravity = Gravity.CENTER_VERTICAL;
		tv.setLayoutParams(lp);
		tv.setTextColor(-6710887);
		tv.setTextSize(1, 16.0F);
		tv.setText("激活码");
		ll.addView(tv);

		tv = new TextView(context);
		tv.setId(10000005);
		lp = new LinearLayout.LayoutParams(-2, -2);
		lp.weight = 1.0F;
		lp.leftMargin = DisplayUtils.dipToPx(context, 5.0F);
		lp.rightMargin = DisplayUtils.dipToPx(context, 5.0F);
		tv.setLayoutParams(lp);
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setTextColor(-6710887);
		tv.setTextSize(1, 16.0F);
		tv.setMinHeight(DisplayUtils.dipToPx(context, 35.0F));
		tv.setMaxLines(2);
		tv.setEllipsize(TextUtils.TruncateAt.END);
		ThemeManager.getInstance(context).setBackground(tv, 12583082);
		ll.addView(tv);

		Button btn = new Button(context);
		btn.setId(10000006);
		lp = new LinearLayout.LayoutParams(DisplayUtils.dipToPx(context, 70.0F), DisplayUtils.dipToPx(context, 35.0F));
		lp.gravity = Gravity.CENTER_VERTICAL;
		btn.setLayoutParams(lp);
		btn.setGravity(Gravity.CENTER);
		btn.setTextSize(1, DisplayUtils.scaleTextSize(context, 16.0F));
		btn.setTextColor(-1);
		btn.setText("复制");

		// The theme provides the button's background for its normal and other states.
		ThemeManager.getInstance(context).setStateBackground(btn, 12583078, 12583079, 12583079);
		ll.addView(btn);

		ll.setId(10000009);

		return ll;
	}

	@SuppressLint({"NewApi"})
	private boolean copyToClipboard(Activity activity, String activationCode) {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(activationCode);
			} else {
				android.text.ClipboardManager clipboard = (android.text.ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(activationCode);
			}
			return true;
		} catch (Throwable e) {
			Logger.error("GiftListAdapter", "send to clipboard error!", e);
		}
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GiftItemViewHolder holder;
		View v;
		// Builds a fresh row only when there is no recycled view. Otherwise the holder saved as
		// the view's tag is reused.
		if (convertView == null) {
			holder = new GiftItemViewHolder();
			v = buildItemLayout(this.context);
			holder.bindViews(v);
			v.setTag(holder);
		} else {
			v = convertView;
			holder = (GiftItemViewHolder) v.getTag();
		}

		// The first item is shown without the spacing strips above it
		if (position == 0) {
			holder.topDivider.setVisibility(View.GONE);
			holder.bottomDivider.setVisibility(View.GONE);
		} else {
			// Must reset to VISIBLE, because a recycled row may last have been shown at position 0
			// with its strips hidden.
			holder.topDivider.setVisibility(View.VISIBLE);
			holder.bottomDivider.setVisibility(View.VISIBLE);
		}

		// Throws if position is outside the list, so getCount and items must stay in step.
		GiftItem item = (GiftItem) this.items.get(position);
		if (item.hasBadge) {
			holder.badgeView.setText(item.badgeText);
			holder.badgeLayout.setVisibility(View.VISIBLE);
		} else {
			// Every branch below sets visibility both ways, because a recycled row keeps the state
			// of the item it showed before.
			holder.badgeLayout.setVisibility(View.GONE);
		}

		// TextUtils.isEmpty treats both null and "" as empty. For example, content "" hides the
		// whole content row, label included.
		if (TextUtils.isEmpty(item.content)) {
			holder.contentRow.setVisibility(View.GONE);
		} else {
			holder.contentRow.setVisibility(View.VISIBLE);
			holder.contentView.setText(item.content);
		}

		if (TextUtils.isEmpty(item.activationCode)) {
			holder.activationRow.setVisibility(View.GONE);
		} else {
			holder.activationRow.setVisibility(View.VISIBLE);
			holder.activationCodeView.setText(item.activationCode);
		}

		holder.titleView.setText(item.title);
		// The description is parsed as HTML, so markup in it is rendered as styled text rather
		// than shown literally.
		holder.descriptionView.setText(Html.fromHtml(item.description));
		// A new listener on every bind replaces the previous one. The button then copies this
		// position's code, not the code of the item the recycled row showed earlier.
		holder.copyButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String str;
				// Casts the adapter's context to Activity, so the adapter must be built with an
				// Activity.
				if (GiftListAdapter.this.copyToClipboard((Activity) GiftListAdapter.this.context, item.activationCode)) {
					str = "已复制到剪切板";
				} else {
					str = "复制到剪切板失败";
				}
				ToastUtils.show(GiftListAdapter.this.context, str);
			}
		});

		return v;
	}
}
