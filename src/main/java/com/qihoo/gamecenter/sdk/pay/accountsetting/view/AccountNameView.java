/*
 * A horizontal row that shows a fixed account label followed by the current account name taken
 * from SdkConfig. The constructor builds both text views and then fills in the name, and
 * updateAccountName can be called again later to show a changed name.
 */
package com.qihoo.gamecenter.sdk.pay.accountsetting.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.common.res.StringResources;
import com.qihoo.gamecenter.sdk.common.res.StringResources.StringKey;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;

/**
 * 显示360账户名.
 */
public class AccountNameView extends LinearLayout {
	/**
	 * Kept so that initViews can create its child TextViews with the same context.
	 */
	private Context context;
	private PayResources resourceHelper;
	private TextView accountNameText;

	public AccountNameView(Context context) {
		super(context);
		this.context = context;
		this.resourceHelper = PayResources.getInstance(this.context);
		initViews();
		// Must run after initViews, because accountNameText is only created there.
		updateAccountName();
	}

	/**
	 * Inits the views.
	 */
	private void initViews() {
		setOrientation(HORIZONTAL);
		resourceHelper.setViewBackground(this, -1073741824);
		TextView nameTitleText = new TextView(context);
		nameTitleText.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		nameTitleText.setGravity(Gravity.CENTER_VERTICAL);
		nameTitleText.setText(StringResources.getString(StringKey.account_360_name));
		nameTitleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				DisplayUtils.scaleTextSize(context, 14.7f));
		nameTitleText.setTextColor(0xff4c4c4c);
		addView(nameTitleText);
		accountNameText = new TextView(context);
		accountNameText.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		accountNameText.setGravity(Gravity.CENTER_VERTICAL);
		// On a single line, a long name is cut in the middle so both its start and its end stay
		// visible.
		accountNameText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
		accountNameText.setSingleLine(true);
		accountNameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				DisplayUtils.scaleTextSize(context, 14.7f));
		accountNameText.setTextColor(0xfff66900);
		addView(accountNameText);
	}

	/**
	 * Update account name.
	 */
	public void updateAccountName() {
	    // SdkConfig is read on every call rather than cached, so each call shows the name as it is
	    // at that moment.
	    if(accountNameText != null){
            accountNameText.setText(SdkConfig.getAccountName());
        }
	}
}
