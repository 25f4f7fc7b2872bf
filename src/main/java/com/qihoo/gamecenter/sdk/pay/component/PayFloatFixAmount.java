/*
 * Shows a payment amount as styled HTML text and, when a coupon applies, a struck-through original
 * price beside it. Amounts come in as cents. setCouponAmount stores the coupon value and
 * threshold, and a later setAmount reads them to choose a discounted, whole-unit or decimal
 * display. buildViews must run before setAmount, since it creates both text views that setAmount
 * writes to.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.graphics.Paint;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.pay.util.ActionCallback;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;

public class PayFloatFixAmount extends LinearLayout {

	private TextView amountText;
	private TextView couponText;
	private ActionCallback amountListener;
	private String couponValue;
	private String couponThreshold;
	/**
	 * %1$s is filled with the amount, and the surrounding markup enlarges it, bolds it and colors
	 * it.
	 */
	private final String amountFormat = "<big>&nbsp;&nbsp;<b><font color='#ff6600'><big>%1$s</big></font></b>&nbsp;\u5143&nbsp;</big>";

	public PayFloatFixAmount(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	public void buildViews(int payModel) {
		removeAllViews();

		LinearLayout root = new LinearLayout(getContext());
		root.setOrientation(HORIZONTAL);
		LayoutParams params = new LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		root.setLayoutParams(params);

		amountText = new TextView(getContext());
		amountText.setGravity(Gravity.BOTTOM);
		// Placeholder shown until setAmount runs; the double 200.0 formats as "200.0".
		amountText.setText(Html.fromHtml(String.format(amountFormat, 200.0)));
		amountText.setTextColor(0xFF666666);

		couponText = new TextView(getContext());
		couponText.setGravity(Gravity.BOTTOM);
		couponText.setPadding(
				DisplayUtils.dipToPx(getContext(), 2f),
				0,
				0,
				DisplayUtils.dipToPx(getContext(), 2f));
		couponText.setText("200\u5143");
		couponText.setTextColor(0xFF666666);
		couponText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.adjustTextSize(getContext(), 13.3f));
		// Strikes through the coupon text, which shows the amount before the discount.
		couponText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		this.addView(amountText);
		LayoutParams couponTextLayoutParm = new LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Bottom gravity lines the smaller struck-through text up with the bottom of the larger
		// amount text.
		couponTextLayoutParm.gravity = Gravity.BOTTOM;
		this.addView(couponText, couponTextLayoutParm);
	}

	public void setListener(ActionCallback listener) {
		amountListener = listener;
	}

	public void setAmount(long amount, boolean canCoupon) {
		// Only whole-unit amounts take the coupon path: 5000 qualifies, while 5050 falls to the
		// decimal display below.
		if (canCoupon && amount % 100 == 0) {
			amountText.setText(Html.fromHtml(String.format(amountFormat, amount / 100)));
			long couponAmount = 0;
			long current = 0;
			if (!TextUtils.isEmpty(couponThreshold)) {
				// An empty threshold leaves current at 0, so any amount qualifies. A threshold
				// that is not a plain integer makes Long.parseLong throw NumberFormatException.
				current = Long.parseLong(couponThreshold);
			}

			if (!TextUtils.isEmpty(couponValue)
					&& canCoupon
					&& amount >= current) {
				couponText.setVisibility(View.VISIBLE);
				couponText.setText(amount / 100 + "\u5143");
				// a coupon covering the whole amount leaves nothing to pay
				if (DisplayUtils.parseAmount(couponValue) < amount) {
					// The parsed coupon is subtracted from amount directly, so it must be in cents
					// too. For example, amount 5000 and coupon 1000 give a struck-through 50 and a
					// shown 40.
					couponAmount = amount - DisplayUtils.parseAmount(couponValue);
				}
			} else {
				couponText.setVisibility(View.GONE);
				couponAmount = amount;
			}
			// Shows either the discounted amount or, when no coupon applies, the full amount,
			// in whole units, keeping the fraction when the cents are not a multiple of 100.
			amountText.setText(Html.fromHtml(String.format(amountFormat,
					couponAmount % 100 == 0 ? (Object) (couponAmount / 100) : couponAmount / 100D)));
		} else {
			// Without a coupon the value keeps its fraction: 1050 shows 10.5 and 1000 shows 10.0.
			double tmpAmount = Math.round(amount);
			amountText.setText(Html.fromHtml(String.format(amountFormat, tmpAmount / 100D)));
			couponText.setVisibility(View.GONE);
		}
		PayLog.log("PayFloatFixAmount", "mAmount:" + amountText.getText());
	}

	public void setCouponAmount(String couponValue, String couponThreshold){
		this.couponValue = couponValue;
		this.couponThreshold = couponThreshold;
	}

}
