/*
 * Draws one coupon record as a 90 dp card. A left block shows the amount and the minimum-spend
 * hint, and a right frame shows the applicable games, the validity period and the source. A status
 * stamp sits in the frame's bottom-right corner, and a check icon appears in multi-choose mode.
 * The constructor builds all views once with initial texts and the normal colours; bindRecord then
 * rewrites them from a CouponItem, so one instance can be bound repeatedly. Several fields are
 * written only under conditions, so values from an earlier binding can remain.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.pay.CouponItem;
import com.qihoo.gamecenter.sdk.pay.PayViewId;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;

import java.math.BigDecimal;

public class QiHooWalletRecordListItemView extends LinearLayout {

	private Context context;
	private PayResources resources;
	
	// Root
	private LinearLayout rootLayout;
	/**
	 * Holds cardContainer, the layer whose background marks a checked record.
	 */
	private FrameLayout cardFrame;
	
	private LinearLayout moneyLayout;
	private TextView amountText;
	private TextView usageHintText;
	
	private FrameLayout stateFrame;
	private LinearLayout stampContainer;
	private ImageView stampImage;
	private LinearLayout infoLayout;
	private TextView gamesText;
	private TextView expiryText;
	private TextView sourceText;
	
	/**
	 * Shown only for a checked record in multi-choose mode.
	 */
	private ImageView checkIcon;
	
	private RelativeLayout cardContainer;

	public QiHooWalletRecordListItemView(Context context) {
		super(context);
		this.context = context;
		this.resources = PayResources.getInstance(context);
		
		// Root
		this.rootLayout = new LinearLayout(context);
		
		LayoutParams rootLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
		        DisplayUtils.dipToPx(this.context, 90));
		rootLayout.setLayoutParams(rootLayoutParams);
		
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setBackgroundColor(Color.TRANSPARENT);
		this.addView(rootLayout);
		
		// Card Frame
		this.cardFrame = new FrameLayout(this.context);
		
		FrameLayout.LayoutParams cardFrameParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		this.cardFrame.setLayoutParams(cardFrameParams);
		this.rootLayout.addView(this.cardFrame);
		
		// Card container
		this.cardContainer = new RelativeLayout(this.context);
		// The fixed 90 dp height matches the root, the money block and the info frame.
		RelativeLayout.LayoutParams cardContainerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dipToPx(context, 90));
		this.cardContainer.setLayoutParams(cardContainerParams);
		rootLayout.setBackgroundColor(Color.TRANSPARENT);
		this.cardFrame.addView(cardContainer);
		
		// Money Layout
		RelativeLayout.LayoutParams moneyLayoutParams = new RelativeLayout.LayoutParams(DisplayUtils.dipToPx(this.context, 85), DisplayUtils.dipToPx(this.context, 90));
		moneyLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		moneyLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		
		moneyLayout = new LinearLayout(this.context);
		moneyLayout.setOrientation(LinearLayout.VERTICAL);
		moneyLayout.setLayoutParams(moneyLayoutParams);
		moneyLayout.setGravity(Gravity.CENTER);
		// The id lets stateFrame be placed to its right through the RIGHT_OF rule.
		moneyLayout.setId(PayViewId.PAY_360WALLET_MONEY.ordinal());
		this.resources.setBackground(moneyLayout, 1073742007);
		cardContainer.addView(moneyLayout);
		
		// Amount Text
		LinearLayout.LayoutParams amountLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		this.amountText = new TextView(this.context);
		this.amountText.setLayoutParams(amountLayoutParams);
		this.amountText.setTextColor(0xffff6c00);
		this.amountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(this.context, 20));
		this.amountText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		this.amountText.setText("2");
		moneyLayout.addView(amountText);
		
		// Usage Hint Text
		LinearLayout.LayoutParams hintLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// A negative top margin pulls the hint 2 dp up toward the amount.
		hintLayoutParams.topMargin = DisplayUtils.dipToPx(this.context, -2);
		this.usageHintText = new TextView(this.context);
		this.usageHintText.setLayoutParams(hintLayoutParams);
		this.usageHintText.setTextColor(0xff999999);
		this.usageHintText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(this.context, 12));
		this.usageHintText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
		usageHintText.setText("消费>100可用");
		moneyLayout.addView(usageHintText);
		
		// Info stateFrame
		RelativeLayout.LayoutParams stateFrameParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
		        DisplayUtils.dipToPx(context, 90));
		// RIGHT_OF refers to the money block's id set above, which puts the info frame beside it
		// instead of over it.
		stateFrameParams.addRule(RelativeLayout.RIGHT_OF, PayViewId.PAY_360WALLET_MONEY.ordinal());
		stateFrameParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		
		this.stateFrame = new FrameLayout(this.context);
		this.stateFrame.setLayoutParams(stateFrameParams);
		this.resources.setBackground(stateFrame, 1073742008);
		cardContainer.addView(stateFrame);
		
		// Info Layout
		this.infoLayout = new LinearLayout(this.context);
		LayoutParams infoLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
		        DisplayUtils.dipToPx(context, 90));
		this.infoLayout.setLayoutParams(infoLayoutParams);
		this.infoLayout.setOrientation(LinearLayout.VERTICAL);
		this.stateFrame.addView(infoLayout);
		
		// Games Text
		this.gamesText = new TextView(this.context);
		// Weight 1 gives the three text lines equal shares of the 90 dp column; this params object
		// is reused by all three, so changing it affects each of them.
		LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		textParams.weight = 1;
		textParams.setMargins(DisplayUtils.dipToPx(this.context, 10), 0, DisplayUtils.dipToPx(this.context, 5), 0);
		this.gamesText.setLayoutParams(textParams);
		this.gamesText.setGravity(Gravity.CENTER_VERTICAL);
		this.gamesText.setText("适用于：刀塔传奇剑魂之刃等七款游戏");
		this.gamesText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(this.context, 14.7f));
		this.gamesText.setTextColor(0xff9a4c06);
		this.infoLayout.addView(this.gamesText);
		
		// expiryText Text
		this.expiryText = new TextView(this.context);
		this.expiryText.setLayoutParams(textParams);
		this.expiryText.setText("2014-12-31 过期");
		this.expiryText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(this.context, 12));
		this.expiryText.setTextColor(0xffff6c00);
		this.infoLayout.addView(this.expiryText);
		
		// sourceText Text
		this.sourceText = new TextView(this.context);
		this.sourceText.setLayoutParams(textParams);
		this.sourceText.setText("2014-12-31 过期");
		this.sourceText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(this.context, 12));
		this.sourceText.setTextColor(0xffff6c00);
		this.infoLayout.addView(this.sourceText);
		
		// stamp container
		this.stampContainer = new LinearLayout(this.context);
		FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(DisplayUtils.dipToPx(this.context, 50),
		        DisplayUtils.dipToPx(this.context, 50));
		containerParams.gravity = (Gravity.BOTTOM | Gravity.RIGHT);
		containerParams.setMargins(0, 0, DisplayUtils.dipToPx(this.context, 10), DisplayUtils.dipToPx(this.context, 10));
		this.stampContainer.setLayoutParams(containerParams);
		
		// stamp image
		this.stampImage = new ImageView(this.context);
		this.stampImage.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtils.dipToPx(this.context, 50),
		        DisplayUtils.dipToPx(this.context, 50)));
		this.stampContainer.addView(this.stampImage);
		// Added to stateFrame after infoLayout, so the stamp is drawn over the text, 10 dp in from
		// the bottom-right corner.
		this.stateFrame.addView(this.stampContainer);
		
		RelativeLayout.LayoutParams checkIconLayoutParams = new RelativeLayout.LayoutParams(DisplayUtils.dipToPx(this.context, 40),
				DisplayUtils.dipToPx(this.context, 42));
		checkIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);  
		checkIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);  
		
		// check icon
		this.checkIcon = new ImageView(this.context);
		// Not focusable or clickable, so the icon does not take touches from the row.
		this.checkIcon.setFocusable(false);
		this.checkIcon.setClickable(false);
		this.checkIcon.setLayoutParams(checkIconLayoutParams);
		this.checkIcon.setVisibility(View.GONE);
		this.resources.setBackground(this.checkIcon, 1073742000);
		this.cardContainer.addView(checkIcon);
	}
	
	@SuppressLint("NewApi")
	public void bindRecord(CouponItem record, boolean isMultiChooseMode) {

		// Integer division drops the fraction: a coupon amount of "1999" shows 19元 and "50" shows
		// 0元. A non-numeric amount throws NumberFormatException.
		String amount = String.valueOf(Integer.valueOf(record.getCouponAmount()) / 100) + "元";
		String coupon = record.getCouponLimit();
		String subscript = record.getSource();

		
		// A null or empty source hides the line.
		if (subscript != null && !subscript.isEmpty()) {
			this.sourceText.setVisibility(View.VISIBLE);
			this.sourceText.setText("来源：" + subscript);
		} else {
			this.sourceText.setVisibility(View.GONE);
		}
		
		// A null or empty limit leaves the hint as the previous binding set it.
		if (coupon != null && !coupon.equals("")) {
			// Limits under 100 hide the hint. Larger limits show the full value with its fraction:
			// "15050" gives 满150.5元可用 and "10000" gives 满100元可用.
			if (Integer.valueOf(coupon) / 100 > 0) {
				this.usageHintText.setText("满" + BigDecimal.valueOf(Integer.valueOf(coupon), 2).stripTrailingZeros().toPlainString() + "元可用");
				this.usageHintText.setVisibility(View.VISIBLE);
			} else {
				this.usageHintText.setVisibility(View.GONE);
			}
		}

		int yuanIndex = amount.indexOf("元");
		String gamesStr = "";
		SpannableString span = new SpannableString(amount);
		// The span covers the trailing 元, so that character is drawn at 12 dip while the number
		// keeps the 20 dp text size.
		span.setSpan(new AbsoluteSizeSpan(12, true), yuanIndex, amount.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		this.amountText.setText(span);
		
		String[] games = record.getGames();
		// Two or more games name the first two followed by 等游戏, one game is named alone, and a
		// null or empty array clears the line.
		if (games != null) {
			if (games.length >= 2) {
				gamesStr = "适用于：" + games[0] + "、" + games[1] + "等游戏";
			} else if (games.length == 1) {
				gamesStr = "适用于：" + games[0];
			}
		}
		this.gamesText.setText(gamesStr);
		String endStr = record.getEndDate();
		String beginStr = record.getBeginDate();
		// Dashes become slashes in both dates, and a begin date is needed whenever an end date is
		// present. With no end date, the previous validity text stays.
		if (endStr != null) {
			String endTimeStr = endStr.replaceAll("-", "/");
			String beginTimeStr = beginStr.replaceAll("-", "/");
			this.expiryText.setText("有效期：" + beginTimeStr + "-" + endTimeStr);
		}
		// future and soon keep the normal colours; an unknown status leaves the style unchanged
		boolean grayStyle = false;
		boolean normalStyle = false;
		// used, invalid and discard show a stamp and turn the card gray, while using hides the
		// stamp; an unknown status also leaves the stamp as it was.
		if (!(record.getStatus().equals("using"))) {
			if (record.getStatus().equals("used")) {
				this.stampImage.setVisibility(View.VISIBLE);
				this.resources.setBackground(stampImage, 1073742003);
				grayStyle = true;
			} else if (record.getStatus().equals("invalid")) {
				this.stampImage.setVisibility(View.VISIBLE);
				this.resources.setBackground(stampImage, 1073742004);
				grayStyle = true;
			} else if (record.getStatus().equals("future")) {
				this.stampImage.setVisibility(View.VISIBLE);
				this.resources.setBackground(stampImage, 1073742002);
				normalStyle = true;
			} else if (record.getStatus().equals("soon")) {
				this.stampImage.setVisibility(View.VISIBLE);
				this.resources.setBackground(stampImage, 1073742010);
				normalStyle = true;
			} else if (record.getStatus().equals("discard")) {
				this.stampImage.setVisibility(View.VISIBLE);
				this.resources.setBackground(stampImage, 1073742005);
				grayStyle = true;
			}
		} else {
			this.stampImage.setVisibility(View.GONE);
			normalStyle = true;
		}

		// The gray style swaps all four text colours and both backgrounds. The normal branch
		// restores the constructor's colours and backgrounds, so a reused row recovers after a
		// gray record.
		if (grayStyle) {
			this.amountText.setTextColor(0xff999999);
			this.gamesText.setTextColor(0xff999999);
			this.expiryText.setTextColor(0xff999999);
			this.sourceText.setTextColor(0xff999999);
			
			this.resources.setBackground(stateFrame, 1073742014);
			this.resources.setBackground(moneyLayout, 1073742013);
		} else if (normalStyle) {
			this.amountText.setTextColor(0xffff6c00);
			this.gamesText.setTextColor(0xff9a4c06);
			this.expiryText.setTextColor(0xffff6c00);
			this.sourceText.setTextColor(0xffff6c00);
			
			this.resources.setBackground(stateFrame, 1073742008);
			this.resources.setBackground(moneyLayout, 1073742007);
		}

		// Outside multi-choose mode the check icon and the card highlight are off whatever
		// isChecked returns.
		if (!isMultiChooseMode) {
			checkIcon.setVisibility(View.GONE);

			this.cardContainer.setBackgroundColor(Color.TRANSPARENT);
		} else if (record.isChecked()) {
			checkIcon.setVisibility(View.VISIBLE);
			this.cardContainer.setBackgroundDrawable(resources.getDrawable(-1073741647));
		} else {
			checkIcon.setVisibility(View.GONE);
			this.cardContainer.setBackgroundColor(Color.TRANSPARENT);
		}
	}
}
