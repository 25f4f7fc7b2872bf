/*
 * Lists the user's bound bank cards in a ScrollView below an AccountNameView row. The constructor
 * only builds this frame; refreshCards fills it by rebuilding the list from
 * OrderService.getBankCards, with a tip line on top. Each card row, when tapped, calls the
 * ActionCallback set through setOnBtnClickListener with id 65302 and that card. Taps made before a
 * listener is set are ignored.
 */
package com.qihoo.gamecenter.sdk.pay.accountsetting.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.res.StringResources;
import com.qihoo.gamecenter.sdk.common.res.StringResources.StringKey;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.pay.bank.BankIconHelper;
import com.qihoo.gamecenter.sdk.pay.model.BoundBankCard;
import com.qihoo.gamecenter.sdk.pay.service.OrderService;
import com.qihoo.gamecenter.sdk.pay.util.ActionCallback;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;

import java.util.ArrayList;

/**
 * The Class BindBankContentView.
 */
public class BindBankContentView extends LinearLayout {
	private Activity activity;
	private PayResources resourceHelper;
	private LinearLayout listLayout;
	/**
	 * Read from the "screen_orientation" extra, defaulting to true. It only selects the paddings
	 * in initViews.
	 */
	private boolean screenOrientation;
	private ActionCallback listener;

	/**
	 * Instantiates a new bind bank content view.
	 * 
	 * @param activity
	 *            the activity
	 */
	public BindBankContentView(Activity activity, Intent intent) {
		// Fields are assigned after chaining, and initViews runs last because it needs both
		// activity and resourceHelper.
		this(activity);
		this.activity = activity;
		resourceHelper = PayResources.getInstance(this.activity);
		screenOrientation = intent.getBooleanExtra("screen_orientation", true);
		initViews();
	}

	/**
	 * Instantiates a new bind bank content view.
	 * 
	 * @param context
	 *            the context
	 */
	private BindBankContentView(Context context) {
		super(context);
	}

	/**
	 * Creates the bank item.
	 * 
	 * @param bankCard
	 *            the bound card
	 * @return the view
	 */
	private View createBankItem(final BoundBankCard bankCard) {
		// The 15 dp padding applies to all four sides of each card row.
		int padding = DisplayUtils.dipToPx(this.activity, 15.0F);
		RelativeLayout rootLayout = new RelativeLayout(this.activity);
		rootLayout.setGravity(Gravity.CENTER_VERTICAL);
		resourceHelper
				.setViewBackground(rootLayout, -1073741630);
		rootLayout.setPadding(padding, padding, padding, padding);
		rootLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener set, the click is ignored.
				if (listener != null) {
					listener.onAction(65302, v,
							bankCard);
				}
			}
		});

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				-2, -2);
		// -1 is RelativeLayout.TRUE, so the block is aligned to the parent's left edge.
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
		layoutParams.topMargin = DisplayUtils.dipToPx(this.activity, 7f);
		LinearLayout bankCardNumberLayout = new LinearLayout(this.activity);
		bankCardNumberLayout.setLayoutParams(layoutParams);
		bankCardNumberLayout.setGravity(Gravity.CENTER_VERTICAL);
		bankCardNumberLayout.setOrientation(LinearLayout.VERTICAL);
		resourceHelper.setStateDrawables(bankCardNumberLayout, null,
				new ColorDrawable(0xff6d6d6d), null);
		rootLayout.addView(bankCardNumberLayout);

		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(-2,
				-2);
		lParams.bottomMargin = DisplayUtils.dipToPx(this.activity, 10.0F);
		LinearLayout bankCardAttributeLayout = new LinearLayout(this.activity);
		bankCardAttributeLayout.setLayoutParams(lParams);
		bankCardAttributeLayout.setGravity(Gravity.CENTER_VERTICAL);
		bankCardAttributeLayout.setOrientation(LinearLayout.HORIZONTAL);
		bankCardNumberLayout.addView(bankCardAttributeLayout);

		ImageView bankImg = new ImageView(this.activity);
		LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
				DisplayUtils.dipToPx(this.activity, 21.0F),
				DisplayUtils.dipToPx(this.activity, 21.0F));
		bankImg.setLayoutParams(imageParams);
		bankImg.setScaleType(ImageView.ScaleType.FIT_XY);
		// The icon is chosen from the card's bank code through BankIconHelper.
		bankImg.setImageDrawable(resourceHelper.getDrawable(BankIconHelper
				.getBankIconId(bankCard.getBankCode())));
		bankCardAttributeLayout.addView(bankImg);

		TextView bankTypeTitle = new TextView(this.activity);
		bankTypeTitle.setSingleLine();
		bankTypeTitle.setPadding(DisplayUtils.dipToPx(this.activity, 5.0f), 0, 0, 0);
		// The bank name and card type are joined with one space; for example, name "A" and type
		// "B" give "A B".
		bankTypeTitle.setText(bankCard.getBankName() + " " + bankCard.getCardType());
		bankTypeTitle.setTextColor(0xff4c4c4c);
		bankTypeTitle.setTextSize(
				TypedValue.COMPLEX_UNIT_DIP,
				DisplayUtils.scaleTextSize(this.activity,
						14.0f));

		bankCardAttributeLayout.addView(bankTypeTitle);
		TextView textView1 = new TextView(this.activity);
		LinearLayout.LayoutParams tParams = new LinearLayout.LayoutParams(-2,
				-2);
		textView1.setLayoutParams(tParams);
		// The bind_card_label string is used as a format pattern, with the masked card number as
		// its only argument.
		textView1.setText(String.format(
				StringResources.getString(StringKey.bind_card_label),
				bankCard.getMaskedCardNo()));
		textView1.setTextColor(0xff4c4c4c);
		textView1.setTextSize(
				TypedValue.COMPLEX_UNIT_DIP,
				DisplayUtils.scaleTextSize(this.activity,
						14.0f));
		textView1.setSingleLine();
		bankCardNumberLayout.addView(textView1);
		return rootLayout;
	}

	/**
	 * Inits the views.
	 */
	private void initViews() {
		int horizontalPadding;
		int topBottomPadding;
		// When true, the list gets 15 dp at top and bottom and 80 dp on each side. When false, it
		// gets 20 dp on all four sides.
		if (screenOrientation) {
			topBottomPadding = DisplayUtils.dipToPx(activity, 15.0F);
			horizontalPadding = DisplayUtils.dipToPx(activity, 80.0F);
		} else {
			horizontalPadding = DisplayUtils.dipToPx(activity, 20.0F);
			topBottomPadding = horizontalPadding;
		}
		setOrientation(VERTICAL);
		AccountNameView nameLinearLayout = new AccountNameView(activity);
		nameLinearLayout.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, DisplayUtils.dipToPx(activity, 40.0F)));
		// The name row gets only left padding, matching the list's side padding so the two line
		// up.
		nameLinearLayout.setPadding(horizontalPadding, 0, 0, 0);
		addView(nameLinearLayout);
		ScrollView scrollView = new ScrollView(activity);
		scrollView.setLayoutParams(new LayoutParams(-1, -1));
		addView(scrollView);
		listLayout = new LinearLayout(activity);
		listLayout.setPadding(horizontalPadding, topBottomPadding,
				horizontalPadding, topBottomPadding);
		listLayout.setOrientation(LinearLayout.VERTICAL);
		// FrameLayout params are used because the parent is a ScrollView, which is a FrameLayout.
		listLayout.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
		scrollView.addView(listLayout);
	}

	/**
	 * Refresh cards.
	 */
	public void refreshCards() {
		// The list is cleared on each call, so repeated refreshes do not stack duplicate rows.
		listLayout.removeAllViews();
		TextView textView = new TextView(activity);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				DisplayUtils.scaleTextSize(activity, 14.7f));
		textView.setTextColor(0xff4c4c4c);
		// The tip view is added first so it sits at the top; its text is chosen only once the card
		// list has been read.
		listLayout.addView(textView);

		ArrayList<BoundBankCard> bindCards = OrderService.getBankCards();
		// A null or empty result shows only the no-card tip.
		if (bindCards != null && !bindCards.isEmpty()) {
			textView.setText(StringResources.getString(StringKey.bind_card_tips));
			// One params object is shared by every row, giving each row a 15 dp top margin.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					-1, -2);
			params.topMargin = DisplayUtils.dipToPx(activity, 15.0F);
			for (final BoundBankCard card : bindCards) {
				View view = createBankItem(card);
				listLayout.addView(view, params);
			}
		} else {
			textView.setText(StringResources.getString(StringKey.bind_no_card_tips));
		}
	}

	/**
	 * Sets the on btn click listener.
	 * 
	 * @param listener
	 *            the new on btn click listener
	 */
	public void setOnBtnClickListener(ActionCallback listener) {
		// Only one listener is kept, and each call replaces the previous one.
		this.listener = listener;
	}
}
