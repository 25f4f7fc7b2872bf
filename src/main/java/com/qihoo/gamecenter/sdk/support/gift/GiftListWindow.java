package com.qihoo.gamecenter.sdk.support.gift;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.support.bbs.BbsLauncher;
import com.qihoo.gamecenter.sdk.support.utils.Logger;
import com.qihoo.gamecenter.sdk.support.utils.NetworkChecker;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The gift list screen: a title bar with a close button, the user's gifts (each with its
 * activation code and a copy button), and a line that tells loading, failure, an empty list or
 * how to use the codes. More pages load from the footer.
 */
public class GiftListWindow extends LinearLayout {
	private static final int PAGE_SIZE = 20;

	private final Activity activity;
	private final GiftListAdapter adapter;
	private final HashSet shownIds = new HashSet();
	private final ListView listView;
	private final TextView statusText;
	private final Button moreButton;
	private String moreUrl;
	private boolean hasMore;
	private boolean loading;

	public GiftListWindow(Activity activity) {
		super(activity);
		this.activity = activity;
		setOrientation(VERTICAL);
		setBackgroundColor(0xffeeeeee);

		LinearLayout titleBar = new LinearLayout(activity);
		titleBar.setGravity(Gravity.CENTER_VERTICAL);
		titleBar.setBackgroundColor(0xff363839);
		titleBar.setLayoutParams(new LinearLayout.LayoutParams(-1, DisplayUtils.dipToPx(activity, 48.0F)));
		TextView title = new TextView(activity);
		title.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0F));
		title.setPadding(DisplayUtils.dipToPx(activity, 15.0F), 0, 0, 0);
		title.setTextColor(0xffffffff);
		title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0F);
		title.setText("我的礼包");
		titleBar.addView(title);
		Button close = new Button(activity);
		close.setText("关闭");
		close.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				GiftListWindow.this.activity.finish();
			}
		});
		titleBar.addView(close);
		addView(titleBar);

		this.statusText = new TextView(activity);
		this.statusText.setGravity(Gravity.CENTER);
		this.statusText.setTextColor(0xff666666);
		this.statusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0F);
		int pad = DisplayUtils.dipToPx(activity, 10.0F);
		this.statusText.setPadding(pad, pad, pad, pad);
		this.statusText.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (GiftListWindow.this.adapter.getCount() == 0) {
					refresh();
				}
			}
		});
		addView(this.statusText, new LinearLayout.LayoutParams(-1, -2));

		this.adapter = new GiftListAdapter(activity);
		this.listView = new ListView(activity);
		this.listView.setDividerHeight(0);
		this.moreButton = new Button(activity);
		this.moreButton.setText("更多礼包");
		this.moreButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				loadMore();
			}
		});
		this.moreButton.setVisibility(GONE);
		this.listView.addFooterView(this.moreButton);
		this.listView.setAdapter(this.adapter);
		addView(this.listView, new LinearLayout.LayoutParams(-1, 0, 1.0F));
	}

	/** Loads the first page again. */
	public void refresh() {
		if (!NetworkChecker.checkNetwork(this.activity, "无法连接到网络，请检查您的手机网络设置！")) {
			this.statusText.setText("无法连接到网络，点击重试");
			return;
		}
		this.shownIds.clear();
		load(0);
	}

	/** Back closes the screen unless a page is loading. */
	public boolean canGoBack() {
		return !this.loading;
	}

	private void loadMore() {
		if (!TextUtils.isEmpty(this.moreUrl)) {
			BbsLauncher.openUrl(this.activity, new Intent(), this.moreUrl, "gift");
		} else if (this.hasMore) {
			load(this.adapter.getCount());
		}
	}

	private void load(final int start) {
		this.loading = true;
		this.statusText.setText("正在加载...");
		GiftListTasks.fetchGiftListAsync(this.activity, start, PAGE_SIZE, this.shownIds,
				new GiftListTasks.GiftListCallback() {
					public void onResult(GiftListTasks.GiftListResult result) {
						GiftListWindow.this.loading = false;
						show(start, result);
					}
				});
	}

	private void show(int start, GiftListTasks.GiftListResult result) {
		Logger.debug("GiftListWindow", "gift list success = ", result.isSuccess(), " start = ", start);
		if (result.isNotLogin()) {
			this.statusText.setText("登录已失效，请重新登录");
			return;
		}
		if (!result.isSuccess()) {
			this.statusText.setText("礼包加载失败，点击重试");
			return;
		}
		if (start == 0) {
			this.adapter.setItems(new ArrayList());
		}
		if (result.getItems() != null) {
			this.adapter.addItems(result.getItems());
		}
		this.adapter.notifyDataSetChanged();
		this.hasMore = result.hasMore();
		this.moreUrl = result.getMoreUrl();
		this.moreButton.setVisibility(this.hasMore || !TextUtils.isEmpty(this.moreUrl) ? VISIBLE : GONE);
		if (this.adapter.getCount() == 0) {
			this.statusText.setText("您还没有礼包");
		} else {
			this.statusText.setText(TextUtils.isEmpty(result.getUsage()) ? "" : result.getUsage());
		}
	}
}
