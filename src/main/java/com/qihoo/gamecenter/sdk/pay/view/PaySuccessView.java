/*
 * Builds and fills the payment-success panel. onStateChanged builds a scrollable column holding an
 * icon, a green amount line, the account line and an optional order-number line. setChangeUi then
 * fills those texts and stores the chosen channel code and the raw amount through PayStateStore.
 * setChangeUi writes into the text views created by onStateChanged, so the state callback has to
 * run first. setResult passes a result built from 0 to the hosting activity's callback and then
 * closes that activity.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import java.math.BigDecimal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.common.res.StringResources;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.pay.component.APayWidget;
import com.qihoo.gamecenter.sdk.pay.PayChannel;
import com.qihoo.gamecenter.sdk.pay.util.AppInstallChecker;
import com.qihoo.gamecenter.sdk.pay.util.PayStateStore;

public class PaySuccessView extends APayWidget {

	private Activity activity;
	private PayChannel payInfo;
	private LinearLayout contentLayout;
	private TextView accountText;
	private TextView orderNumberText;
	private TextView amountText;
    private Intent intent;
    /**
     * Style value received in onStateChanged; it only picks the side padding used in setupLayout.
     */
    private int payType;
    
    /**
     * The private constructor passes the activity up as the Context; activity and intent are
     * assigned only after the superclass constructor has returned.
     */
    public PaySuccessView(Activity activity, Intent intent) {
        this(activity);
        this.activity = activity;
        this.intent = intent;
    }

    private PaySuccessView(Context context) {
        super(context);
    }
	
	@Override
	public void onStateChanged(int style) {
		this.payType = style;
		setupLayout();
	}
	
	private void setupLayout() {
		// The panel is built hidden; nothing in this class makes it visible.
		this.setVisibility(View.GONE);

		// Each call adds another ScrollView and points the text fields at the newest views.
		ScrollView scrollView = new ScrollView(activity);
		scrollView.setFillViewport(true);
		scrollView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		this.addView(scrollView);

		int leftRight;
        // Style 65282 gets 80 dp of side padding and any other style gets 20 dp; top and bottom
        // padding are 20 dp in both cases.
        if (payType == 65282) {
        	leftRight = DisplayUtils.dipToPx(activity, 80);
		} else {
			leftRight = DisplayUtils.dipToPx(activity, 20);
		}
        int topBottom = DisplayUtils.dipToPx(activity, 20);
		
		contentLayout = new LinearLayout(activity);
		RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		contentLayout.setLayoutParams(contentLayoutParams);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		contentLayout.setPadding(leftRight, topBottom, leftRight, topBottom);
		scrollView.addView(contentLayout);

        addResultViews();
	}

	private void addResultViews() {
        LinearLayout resultLayout = new LinearLayout(activity);
        // Weight 1 with a MATCH_PARENT height lets the result block take the remaining vertical
        // space of the content column.
        LinearLayout.LayoutParams resultLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1.0f);
        resultLayout.setLayoutParams(resultLayoutParams);
        resultLayout.setOrientation(LinearLayout.VERTICAL);
        resultLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        contentLayout.addView(resultLayout);

        // top Info
        LinearLayout.LayoutParams topInfoLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        topInfoLayoutParams.bottomMargin = DisplayUtils.dipToPx(activity, 5);
        LinearLayout topInfoLayout = new LinearLayout(activity);
        topInfoLayout.setLayoutParams(topInfoLayoutParams);
        topInfoLayout.setGravity(Gravity.CENTER_VERTICAL);
        topInfoLayout.setOrientation(LinearLayout.HORIZONTAL);
        resultLayout.addView(topInfoLayout);
        
        // top icon
        ImageView topIcon = new ImageView(activity);
        // A fixed 25 dp square icon sits to the left of the amount in the horizontal top row.
        RelativeLayout.LayoutParams topIconLayoutParams = new RelativeLayout.LayoutParams(DisplayUtils.dipToPx(activity, 25), DisplayUtils.dipToPx(activity, 25));
        topIcon.setLayoutParams(topIconLayoutParams);
        topIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        topIcon.setBackgroundDrawable(res.getDrawable(1073742021));
        topInfoLayout.addView(topIcon);
        
        LinearLayout.LayoutParams topLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        topLayoutParams.leftMargin = DisplayUtils.dipToPx(activity, 8);
        
        // top amount
        LinearLayout.LayoutParams amountLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // These params, with their 2 dp top margin, are shared by the amount, account and
        // order-number texts, so changing them moves all three.
        amountLayoutParams.topMargin = DisplayUtils.dipToPx(activity, 2);
        amountText = new TextView(activity);
		amountText.setLayoutParams(amountLayoutParams);
		amountText.setTextColor(0xFF39AD33);
		amountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(activity, 24));
		amountText.setLineSpacing(3.4f, 1.2f);
		amountText.setGravity(Gravity.CENTER_VERTICAL);
		topInfoLayout.addView(amountText);
		
		// account
		accountText = new TextView(activity);
		accountText.setLayoutParams(amountLayoutParams);
		accountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(activity, 13.3f));
		accountText.setTextColor(0xFF4B4B47);
		resultLayout.addView(accountText);
		
	    // order number
	    orderNumberText = new TextView(activity);
	    orderNumberText.setLayoutParams(amountLayoutParams);
	    orderNumberText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(activity, 13.3f));
	    orderNumberText.setTextColor(0xFF4B4B47);
	    resultLayout.addView(orderNumberText);
	}

    /**
     * The text views written here exist only after onStateChanged has run.
     */
    public void setChangeUi(Intent data, String amount, String orderNumber, boolean hasJifenBaoCoupon, PayChannel selectedPayInfo) {
    	this.payInfo = selectedPayInfo;
        // amount is in hundredths of a yuan, shown in yuan with its fraction: "1999"
        // shows 19.99元. parseInt throws NumberFormatException if the normalized string is not an
        // integer.
        String amountAll = BigDecimal.valueOf(Integer.parseInt(DisplayUtils.normalizeNumber(amount)), 2).stripTrailingZeros().toPlainString();
        // stripTrailingZeros drops zero decimals, so "1000" becomes 10.00 and shows 10元, while
        // "1990" shows 19.9元.
        amountText.setText("成功付款：" + amountAll + "元");
        
        accountText.setText("360账号：" + SdkConfig.getAccount());
        // A literal "none" or a null or empty order number hides the line and clears its text, so
        // a reused panel never shows an older number.
        if (("none".equals(orderNumber)) || TextUtils.isEmpty(orderNumber)) {
        	orderNumberText.setVisibility(View.GONE);
        	orderNumberText.setText("");
        } else {
        	orderNumberText.setVisibility(View.VISIBLE);
        	orderNumberText.setText(StringResources.getString(StringResources.StringKey.order_num) + orderNumber);
        }
        
        // The code saved here is what PayTypeView.setPayTypes reads back to preselect a channel.
        // selectedPayInfo must be non-null because its code is read here, after the texts are set.
        // The amount is stored as it was passed, not normalized.
        PayStateStore.savePayType(activity, selectedPayInfo.getCode());
        PayStateStore.savePayAmount(activity, amount);
    }
    
    public void setResult(Activity activity) {
        ((ActivityControlHost) activity).execCallback(AppInstallChecker.buildResult(0));
        activity.finish();
    }
}
