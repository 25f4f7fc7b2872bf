/*
 * Builds a popup menu anchored to the bottom of a dimmed backdrop. The constructor lays out a
 * container and fills it with one row per MenuItem from buildMenuItems, and which rows appear
 * depends on SDK config, password support and whether customer service is enabled. showMenu
 * refreshes the customer-service badge from SystemMessageManager and makes the view visible.
 * Tapping the backdrop or any row goes through dismissMenu, which notifies the close listener and
 * hides the view. A row tap then passes the item key and the badge tag value to the item listener.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.common.stat.ActionReporter;
import com.qihoo.gamecenter.sdk.common.res.StringResources;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.pay.helper.BiPayHelper;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.gamecenter.sdk.support.config.FeatureChecker;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessageManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PopupMenuView extends LinearLayout {
	/**
	 * Created only when a "service" row is built, otherwise null. Its tag holds 0 or 1 and is
	 * reported as badgeCnt on each row click.
	 */
	private TextView serviceBadge;
	private Intent intent;
	private PayResources resources;
	private Context context;
	private LinearLayout menuContainer;
	private OnItemClickListener itemClickListener;
	private OnCloseListener closeListener;
	/**
	 * Selects row height in populateMenu: 45dp when true, 50dp otherwise.
	 */
	private boolean compact = false;
	/**
	 * A single listener shared by all rows; it reads the clicked row's MenuItem back from the view
	 * tag.
	 */
	private TagClickListener tagClickListener = new TagClickListener();

	/**
	 * Pairs the key that listeners receive with the row text; the code compares keys
	 * case-insensitively against "cancel", "service" and "zfbdk".
	 */
	public static class MenuItem {
		private String key;
		private String label;

		public MenuItem(String key, String label) {
			this.key = key;
			this.label = label;
		}

		public String getKey() {
			return key;
		}

		public String getLabel() {
			return label;
		}
	}

	public interface OnItemClickListener {
		void onItemClick(String key, int badgeCnt);
	}

	public interface OnCloseListener {
		void onClose();
	}

	private PopupMenuView(Context context) {
		super(context);
	}

	/**
	 * context and resources must be assigned before setupViews, since it builds the container and
	 * the item rows from them.
	 */
	public PopupMenuView(Context context, Intent intent, boolean compact) {
		this(context);
		this.intent = intent;
		this.context = context;
		this.resources = PayResources.getInstance(context);
		this.compact = compact;
		this.setupViews();
	}

	private View createItemView(MenuItem item) {
		RelativeLayout menuItemView = new RelativeLayout(this.context);
		menuItemView.setBackgroundColor(Color.LTGRAY);
		menuItemView.setOnClickListener(this.tagClickListener);
		menuItemView.setTag(item);
		// The cancel row gets a 1px top padding and every other row a 1px bottom padding, so a
		// strip of the light gray row background shows next to the label as a separator.
		if (item.key.equalsIgnoreCase("cancel")) {
			menuItemView.setPadding(0, 1, 0, 0);
		} else
			menuItemView.setPadding(0, 0, 0, 1);

		RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(
				-1, -1);
		// Rule 13 is RelativeLayout.CENTER_IN_PARENT, and -1 is RelativeLayout's value for true,
		// so the label fills and centers in its row.
		labelParams.addRule(13, -1);
		TextView label = new TextView(this.context);
		label.setText(item.getLabel());
		label.setLayoutParams(labelParams);
		label.setTextColor(-13421773);
		this.resources.setStateBackground(label, -460552, Color.LTGRAY, Color.LTGRAY);

		label.setTextSize(1, DisplayUtils.scaleTextSize(this.context, 16.0F));
		label.setGravity(17);
		menuItemView.addView(label);

		// Only the service row carries a badge: an 18dp square at the right edge that starts
		// hidden with tag 0. updateServiceBadge decides when it shows.
		if ("service".equalsIgnoreCase(item.getKey())) {
			RelativeLayout.LayoutParams badgeParams = new RelativeLayout.LayoutParams(
					DisplayUtils.dipToPx(this.context, 18.0F),
					DisplayUtils.dipToPx(this.context, 18.0F));
			// Rules 11 and 15 pin the badge to the parent's right edge and center it vertically.
			badgeParams.addRule(11, -1);
			badgeParams.addRule(15, -1);
			badgeParams.rightMargin = DisplayUtils.dipToPx(this.context, 15.0F);

			this.serviceBadge = new TextView(this.context);
			this.serviceBadge.setLayoutParams(badgeParams);
			this.serviceBadge.setGravity(17);
			this.serviceBadge.setTextColor(-1);
			this.serviceBadge.setVisibility(8);
			this.serviceBadge.setTag(Integer.valueOf(0));
			this.serviceBadge.setTextSize(1,
					DisplayUtils.scaleTextSize(this.context, 8.0F));
			this.resources.setBackgroundResource(this.serviceBadge, 1073741909);
			menuItemView.addView(this.serviceBadge);
		}

		return menuItemView;
	}

	private void setupViews() {
		setClickable(true);
		// Gravity 80 is bottom, so the menu container sits at the foot of this backdrop. The
		// backdrop is tinted with about 25% black and stays hidden until showMenu.
		setGravity(80);
		setBackgroundColor(Color.argb(64, 0, 0, 0));
		setVisibility(8);
		// A tap on the backdrop outside the container dismisses the menu. The container is
		// clickable, so taps on it are consumed there and do not reach this listener.
		setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PopupMenuView.this.dismissMenu();
			}
		});
		this.menuContainer = new LinearLayout(this.context);
		this.menuContainer.setLayoutParams(new LinearLayout.LayoutParams(-1,
				-2));
		this.menuContainer.setOrientation(1);
		this.menuContainer.setGravity(17);
		this.menuContainer.setBackgroundColor(-723724);
		this.menuContainer.setClickable(true);
		addView(this.menuContainer);

		populateMenu();
	}

	private void populateMenu() {
		List menuItemList = buildMenuItems();
		// A null or empty list leaves the container's existing rows untouched.
		if ((menuItemList == null) || (menuItemList.isEmpty()))
			return;
		this.menuContainer.removeAllViews();
		// Two params objects are needed because only the cancel row gets a 10dp top margin, which
		// sets it apart from the rows above. For example, compact mode gives every row a height of
		// 45dp.
		int defaultActionHeight = this.compact ? 45 : 50;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1,
				DisplayUtils.dipToPx(this.context, defaultActionHeight));
		LinearLayout.LayoutParams paramsForCancel = new LinearLayout.LayoutParams(
				-1, DisplayUtils.dipToPx(this.context, defaultActionHeight));
		paramsForCancel.topMargin = DisplayUtils.dipToPx(this.context, 10.0F);

		Iterator i = menuItemList.iterator();

		while (i.hasNext()) {
			MenuItem item = (MenuItem) i.next();
			// Null items are skipped rather than given a row.
			if (item != null) {
				LinearLayout.LayoutParams p = item.key
						.equalsIgnoreCase("cancel") ? paramsForCancel : params;

				this.menuContainer.addView(createItemView(item), p);
			}
		}
	}

	private void updateServiceBadge() {
		// The badge only exists when the service item was added
		if (this.serviceBadge == null) {
			return;
		}
		// When the manager reports a new customer-service message, the badge is shown with empty
		// text and its tag is set to 1, which click handling later reads as badgeCnt. Otherwise
		// the badge is hidden, but its tag is left as it was.
		if (SystemMessageManager.getInstance(this.context)
				.getCustomerServiceNew()) {
			this.serviceBadge.setTag(Integer.valueOf(1));
			this.serviceBadge.setText("");
			this.serviceBadge.setVisibility(0);
		} else {
			this.serviceBadge.setVisibility(8);
		}
	}

	public void dismissMenu() {
		// The close listener runs before the view hides, on every dismiss, whether from the
		// backdrop or from a row.
		if (this.closeListener != null) {
			this.closeListener.onClose();
		}
		setVisibility(8);
	}

	public void showMenu() {
		// The badge is refreshed on each open, so a message flag set while the menu was hidden
		// shows the next time it opens.
		updateServiceBadge();
		setVisibility(0);
	}

	/**
	 * Rows come out in a fixed order: zfbdk, bank, then phone and paypwd, then record, service and
	 * cancel last. phone and paypwd appear only when phone binding is not hidden, and paypwd also
	 * needs password support. service appears only when customer service is enabled. With
	 * everything enabled that is seven items; with phone binding hidden and service off it is
	 * four.
	 */
	public List buildMenuItems() {
		List items = new ArrayList();
		items.add(new MenuItem("zfbdk",
				StringResources
						.getString(StringResources.StringKey.manage_zfb_dk)));
		items.add(new MenuItem("bank",
				StringResources
						.getString(StringResources.StringKey.manage_bind_bank_card)));

		if (!SdkConfig.isPhoneBindingHidden()) {
			items.add(new MenuItem("phone",
					StringResources
							.getString(StringResources.StringKey.manage_bind_phone_num)));

			if (BiPayHelper.isPwdSupported()) {
				items.add(new MenuItem("paypwd", "手机支付密码"));
			}
		}

		items.add(new MenuItem("record", "交易记录"));

		if (FeatureChecker.isCustomerServiceEnabled(this.context)) {
			items.add(new MenuItem("service", "客户服务"));
		}

		items.add(new MenuItem("cancel", "取消"));

		return items;
	}

	public void setOnCloseListener(OnCloseListener closeListener) {
		this.closeListener = closeListener;
	}

	public void setOnItemClickListener(OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	private class TagClickListener implements View.OnClickListener {
		private TagClickListener() {
		}

		public void onClick(View v) {
			// Dismissing first makes the close listener fire before the item listener.
			PopupMenuView.this.dismissMenu();
			PopupMenuView.MenuItem item = (PopupMenuView.MenuItem) v.getTag();

			if (PopupMenuView.this.itemClickListener != null) {
				String key = null;
				int badgeCnt = 0;
				if (item != null) {
					key = item.getKey();
					// Choosing the service row also hides the badge, broadcasts that there is no
					// new service message for this app's package, and clears the manager's
					// new-message flag.
					if (key.equalsIgnoreCase("service")) {
						PopupMenuView.this.serviceBadge.setVisibility(8);
						Intent intent = new Intent(
								"action_no_new_service_message");
						intent.putExtra("packagename",
								PopupMenuView.this.context.getPackageName());
						PopupMenuView.this.context.sendBroadcast(intent);
						SystemMessageManager
								.getInstance(PopupMenuView.this.context)
								.setCustomerServiceNew(false);
					}
				}

				// badgeCnt is the badge's tag, 0 or 1, and stays 0 when no service row was built.
				if (PopupMenuView.this.serviceBadge != null) {
					badgeCnt = ((Integer) PopupMenuView.this.serviceBadge
							.getTag()).intValue();
				}
				PopupMenuView.this.itemClickListener.onItemClick(key, badgeCnt);
				// The report sits inside the listener check, so a zfbdk click is reported only
				// when an item listener is set, and only after that listener has run.
				if ("zfbdk".equalsIgnoreCase(key))
					ActionReporter
							.report(PopupMenuView.this.context,
									"360sdk_pay_alipay_daikou_popupmenu_click");
			}
		}
	}
}
