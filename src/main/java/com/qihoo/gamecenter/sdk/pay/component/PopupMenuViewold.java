/*
 * Builds a popup menu anchored to the top-left of a transparent backdrop. It holds a 200dp-wide
 * container of 45dp rows from buildMenuItems, with 1dp dividers between the rows. The view starts
 * hidden. Tapping the backdrop or a row calls dismissMenu, which notifies the close listener and
 * hides the view, and a row tap then hands its key to the item listener. serviceBadge is never
 * assigned in this class, so badgeCnt is always passed as 0.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.common.res.StringResources;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.pay.helper.BiPayHelper;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessageManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PopupMenuViewold extends LinearLayout {
	private TextView serviceBadge;
	private Intent intent;
	private PayResources resources;
	private Context context;
	private LinearLayout menuContainer;
	private OnItemClickListener itemClickListener;
	private OnCloseListener closeListener;
	/**
	 * Shared by every row; it reads the row's MenuItem from the view tag.
	 */
	private PopupMenuViewold.ItemClickListener clickListener = new PopupMenuViewold.ItemClickListener();

	/**
	 * context and resources must be set before setupViews, which builds the container and the rows
	 * from them.
	 */
	public PopupMenuViewold(Context context, Intent intent) {
		this(context);
		this.intent = intent;
		this.context = context;
		this.resources = PayResources.getInstance(context);
		this.setupViews();
	}

	private PopupMenuViewold(Context context) {
		super(context);
	}

	private View createItemView(PopupMenuViewold.MenuItem item,
			RelativeLayout.LayoutParams params) {
		RelativeLayout menuItemView = new RelativeLayout(this.context);
		menuItemView.setOnClickListener(this.clickListener);
		menuItemView.setTag(item);
		this.resources.setStateBackground(menuItemView, 0, 436207616, 436207616);
		TextView label = new TextView(this.context);
		label.setText(item.getLabel());
		// populateMenu passes the same centered params object for every row's label.
		label.setLayoutParams(params);
		label.setTextColor(-13421773);
		label.setTextSize(1, DisplayUtils.scaleTextSize(this.context, 16.0F));
		label.setGravity(17);
		menuItemView.addView(label);

		return menuItemView;
	}

	private void setupViews() {
		this.setClickable(true);
		// Gravity 51 is top combined with left, so the container sits at the top-left of the
		// transparent backdrop.
		this.setGravity(51);
		this.setBackgroundColor(0);
		this.setVisibility(8);
		this.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PopupMenuViewold.this.dismissMenu();
			}
		});
		this.menuContainer = new LinearLayout(this.context);
		this.menuContainer
				.setLayoutParams(new LinearLayout.LayoutParams(
						DisplayUtils.dipToPx(this.context, 200.0F), -2));
		this.menuContainer.setOrientation(1);
		this.menuContainer.setGravity(17);
		this.resources.setBackgroundResource(this.menuContainer, -1073741657);
		this.addView(this.menuContainer);

		this.populateMenu();
	}

	private void populateMenu() {
		List menuItemList = buildMenuItems();
		// A null or empty list leaves any existing rows in place.
		if (menuItemList != null && !menuItemList.isEmpty()) {
			this.menuContainer.removeAllViews();
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					-1, DisplayUtils.dipToPx(this.context, 45.0F));
			RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(
					-1, -1);
			// Rule 13 is CENTER_IN_PARENT and -1 is RelativeLayout's true, which centers each
			// label in its row.
			labelParams.addRule(13, -1);
			Iterator i = menuItemList.iterator();

			while (i.hasNext()) {
				PopupMenuViewold.MenuItem item = (PopupMenuViewold.MenuItem) i
						.next();
				if (item != null) {
					this.menuContainer.addView(
							this.createItemView(item, labelParams), params);
					// A divider follows every row except bank. Because buildMenuItems adds bank
					// last, no divider trails the final row.
					if (!item.key.equals("bank")) {
						this.menuContainer.addView(this.createDivider());
					}
				}
			}
		}
	}

	private View createDivider() {
		ImageView divider = new ImageView(this.context);
		divider.setLayoutParams(new LinearLayout.LayoutParams(-1, DisplayUtils
				.dipToPx(this.context, 1.0F)));
		this.resources.setBackgroundResource(divider, 1073741990);
		return divider;
	}

	public void dismissMenu() {
		// The close listener runs before hiding, for backdrop and row taps alike.
		if (this.closeListener != null) {
			this.closeListener.onClose();
		}

		this.setVisibility(8);
	}

	/**
	 * Items come in a fixed order: zfbdk, record, then phone and paypwd, and bank last. phone and
	 * paypwd appear only when phone binding is not hidden, and paypwd also needs password support.
	 * populateMenu relies on bank being last to omit the final divider. This gives three to five
	 * items.
	 */
	public List buildMenuItems() {
		ArrayList items = new ArrayList();
		items.add(new PopupMenuViewold.MenuItem("zfbdk",
				StringResources
						.getString(StringResources.StringKey.manage_zfb_dk)));
		items.add(new PopupMenuViewold.MenuItem("record", "交易记录"));

		if (!SdkConfig.isPhoneBindingHidden()) {
			items.add(new PopupMenuViewold.MenuItem(
					"phone",
					StringResources
							.getString(StringResources.StringKey.manage_bind_phone_num)));
			if (BiPayHelper.isPwdSupported()) {
				items.add(new PopupMenuViewold.MenuItem("paypwd", "手机支付密码管理"));
			}
		}

		items.add(new PopupMenuViewold.MenuItem(
				"bank",
				StringResources
						.getString(StringResources.StringKey.manage_bind_bank_card)));

		return items;
	}

	public void setOnCloseListener(OnCloseListener closeListener) {
		this.closeListener = closeListener;
	}

	public void setOnItemClickListener(OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	private class ItemClickListener implements View.OnClickListener {
		private ItemClickListener() {
		}

		public void onClick(View v) {
			// Dismissing first makes the close listener fire before the item listener.
			PopupMenuViewold.this.dismissMenu();
			PopupMenuViewold.MenuItem item = (PopupMenuViewold.MenuItem) v
					.getTag();

			if (PopupMenuViewold.this.itemClickListener != null) {
				String key = null;
				int badgeCnt = 0;
				if (item != null) {
					key = item.getKey();
					if (key.equalsIgnoreCase("service")) {
						PopupMenuViewold.this.serviceBadge.setVisibility(8);
						Intent intent = new Intent(
								"action_no_new_service_message");
						intent.putExtra("packagename",
								PopupMenuViewold.this.context.getPackageName());
						PopupMenuViewold.this.context.sendBroadcast(intent);
						SystemMessageManager
								.getInstance(PopupMenuViewold.this.context)
								.setCustomerServiceNew(false);
					}
				}

				// serviceBadge stays null here, so this read is skipped and badgeCnt remains 0.
				if (PopupMenuViewold.this.serviceBadge != null) {
					badgeCnt = ((Integer) PopupMenuViewold.this.serviceBadge
							.getTag()).intValue();
				}

				PopupMenuViewold.this.itemClickListener.onItemClick(key,
						badgeCnt);
			}
		}
	}

	/**
	 * key is what listeners receive and what populateMenu checks for bank; label is the row text.
	 */
	public static class MenuItem {
		private String key;
		private String label;

		public MenuItem(String key, String label) {
			this.key = key;
			this.label = label;
		}

		public String getKey() {
			return this.key;
		}

		public String getLabel() {
			return this.label;
		}
	}

	public interface OnItemClickListener {
		void onItemClick(String key, int badgeCnt);
	}

	public interface OnCloseListener {
		void onClose();
	}
}
