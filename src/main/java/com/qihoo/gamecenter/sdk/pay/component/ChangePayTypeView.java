/*
 * Builds a pay-method picker as a vertical stack: a 360-coin balance row, a list of bound bank
 * cards and a bottom row for another pay type or a new card, separated by 1px dividers.
 * buildLayout must run first because it creates every view the other methods touch;
 * setBoundCardList and setQihooBalance then fill it. Row clicks and card selections all funnel
 * into onRowClick, which reports to the ActionCallback with an action code and a card index, or -2
 * for the balance. The inner CardAdapter owns the selected card index, where -1 means none.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.common.util.ToastUtils;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.pay.bank.BankIconHelper;
import com.qihoo.gamecenter.sdk.pay.model.BoundBankCard;
import com.qihoo.gamecenter.sdk.pay.res.PayResHelper;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.gamecenter.sdk.pay.util.ActionCallback;
import com.qihoo.gamecenter.sdk.pay.util.AmountUtils;

import java.util.ArrayList;
import java.util.List;

public class ChangePayTypeView extends LinearLayout implements AdapterView.OnItemClickListener {	
	/**
	 * 其他支付方式的自定义标签
	 */
	public static String OTHER_PAY_TAG = "other_pay";
	/**
	 * 添加新银行卡的自定义标签
	 */
	public static String NEW_CARD_TAG = "new_card";
	
	private RelativeLayout balanceRow;
	private TextView balanceText;
	private CardAdapter adapter;
	private ListView cardList;
	private List<BoundBankCard> cards;
	private RelativeLayout otherPayRow;
	private ActionCallback listener;
	private ImageView checkIcon;
	private LinearLayout cardListContainer;
	private TextView otherPayText;
	
	/**
	 * Each entry is a Pair of icon resource id and HTML label from buildCardLabel; the adapter
	 * reads it by position, so it follows the order of the list given to setBoundCardList.
	 */
	private ArrayList<Object> items = new ArrayList<Object>();
	private int mode ;
	/**
	 * Shown divided by 100 with 元, so 1250 displays as 12元 because integer division drops the
	 * remainder; compared with requiredAmount when the balance row is tapped.
	 */
	private long qihooBalance = 0;
	private long requiredAmount = 0;
	private TextView rechargeText;
	private PayResources resources;
	/**
	 * Chooses the bottom row's label and whether the balance row shows; only OTHER_PAY_TAG and
	 * NEW_CARD_TAG are acted on.
	 */
	private String selectedType;
	private Intent intent;
	private View topDivider;
	private View bottomDivider;
	
	public ChangePayTypeView(Context context, Intent intent, String selectedType) {
		super(context);
		resources = PayResources.getInstance(context);
		this.selectedType = selectedType;
		this.intent = intent;
		setOrientation(LinearLayout.VERTICAL);
		setPadding(DisplayUtils.dipToPx(getContext(), 10),0,DisplayUtils.dipToPx(getContext(), 10),0);		
	}
	
	/**
	 * Returns the icon id and an HTML label such as bank name, card type and tail number; with an
	 * empty status the whole label is grey #666666, otherwise only the tail part is grey. &nbsp;
	 * keeps the spaces when getView renders it with Html.fromHtml.
	 */
	private Pair<Integer, String> buildCardLabel(BoundBankCard card) {
		StringBuilder label = new StringBuilder();
		if (TextUtils.isEmpty(card.getStatus())) {
			label.append("<font color=\"#666666\">");
			label.append(card.getBankName()).append(" ").append(card.getCardTypeName()).append("&nbsp;&nbsp;尾号&nbsp;").append(card.getCardTail());
			label.append("</font>");
		} else {
			label.append(card.getBankName()).append(" ").append(card.getCardTypeName()).append("&nbsp;&nbsp;<font color=\"#666666\">尾号&nbsp;").append(card.getCardTail());
			label.append("</font>");
		}
		
		int iconResId = BankIconHelper.getBankIconId(card.getBankCode());
		
		String text = label.toString();
		return new Pair<Integer, String>(Integer.valueOf(iconResId), text);
	}
	
	/**
	 * Removes all children and recreates every row and divider, so repeated calls do not stack
	 * duplicates; the fields assigned here are what the later setters show, hide and resize.
	 */
	public void buildLayout(int mode) {
		this.removeAllViews();
		
		this.mode = mode;
		
		balanceRow = new RelativeLayout(getContext());
		LinearLayout.LayoutParams lputil = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, DisplayUtils.dipToPx(getContext(), 40));
		balanceRow.setLayoutParams(lputil);
		balanceRow.setPadding(0, DisplayUtils.dipToPx(getContext(), 5), 0, DisplayUtils.dipToPx(getContext(), 5));
		balanceRow.setGravity(Gravity.CENTER_VERTICAL);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// -1 is RelativeLayout.TRUE, which switches the rule on; the same value is used for every
		// boolean rule below.
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
		lp.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		balanceText = PayResHelper.createTextView(getContext(), lp);
		float mSize = DisplayUtils.scaleSize(getContext(), 14.7F);
		balanceText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mSize);
		
		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(DisplayUtils.dipToPx(getContext(), 15),
				DisplayUtils.dipToPx(getContext(), 15));
		lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		lp2.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		checkIcon = new ImageView(getContext());
		// A fixed id lets lp3's LEFT_OF rule refer to the check icon.
		checkIcon.setId(10000);
		checkIcon.setLayoutParams(lp2);
		resources.setBackground(checkIcon, 1073741890);
		// Stays hidden until setQihooBiChecked(true).
		checkIcon.setVisibility(View.GONE);
		
		RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		lp3.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		lp3.addRule(RelativeLayout.LEFT_OF, checkIcon.getId());
		lp3.rightMargin = DisplayUtils.dipToPx(getContext(), 10);
		rechargeText = PayResHelper.createSecondaryTextView(getContext(), lp3);
		rechargeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mSize);
		rechargeText.setText("充值");
		
		balanceRow.addView(balanceText, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		balanceRow.addView(checkIcon);
		balanceRow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onRowClick(v);				
			}
		});

		int heightPx = DisplayUtils.dipToPx(getContext(), 36F);
		// 绑定多张卡时显示两行的高度
		heightPx = (cards != null && cards.size() > 1) ? DisplayUtils.dipToPx(
				getContext(), 72F) : heightPx;		

		// The height depends on cards from setCards, so setCards must come before this call to
		// affect it; setBoundCardList later resizes from the real list size.
		LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, heightPx);
		lp4.gravity = Gravity.CENTER_VERTICAL;
		cardListContainer = new LinearLayout(getContext());
		cardListContainer.setLayoutParams(lp4);
		cardListContainer.setMinimumHeight(DisplayUtils.dipToPx(getContext(), 36));
		cardList = new ListView(getContext());
		cardList.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		// A zero cache color hint and a transparent selector keep the list from painting its own
		// scroll or press background; each row's state drawable from getView shows the press
		// instead.
		cardList.setCacheColorHint(0);
		cardList.setDivider(new ColorDrawable(0xFFDFDFDF));
		cardList.setDividerHeight(1);
		cardList.setSelector(new ColorDrawable(0));
		cardList.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		cardList.setOnItemClickListener(this);
		
		cardListContainer.addView(cardList);

		// otherPayRow
		otherPayRow = new RelativeLayout(getContext());
		otherPayRow.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, DisplayUtils.dipToPx(getContext(), 40)));
		otherPayRow.setPadding(0, DisplayUtils.dipToPx(getContext(), 5), 0, DisplayUtils.dipToPx(getContext(), 5));
		otherPayRow.setGravity(Gravity.CENTER_VERTICAL);
		
		RelativeLayout.LayoutParams lp5 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp5.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
		lp5.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		otherPayText = PayResHelper.createTextView(getContext(), lp5);
		
		otherPayText.setText("使用其他支付方式");
		otherPayText.setTextColor(0xFF333333);
		otherPayText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mSize);
		
		otherPayRow.addView(otherPayText);

		RelativeLayout.LayoutParams lp6 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,	LayoutParams.WRAP_CONTENT);
		lp6.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		lp6.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		ImageView img = new ImageView(getContext());
		img.setLayoutParams(lp6);
		resources.setImage(img, 1073742009);
		otherPayRow.addView(img);
		otherPayRow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onRowClick(v);				
			}
		});
		
		LinearLayout.LayoutParams line1 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 1);
		line1.bottomMargin = 0;		
		
		topDivider = new View(getContext());
		topDivider.setLayoutParams(line1);
		topDivider.setBackgroundColor(0xFFDDDDDD);
		
		// Child order is balance row, top divider, card list, bottom divider, bottom row; the
		// visibility code below hides the top divider whenever the balance row or the card list
		// disappears.
		addView(balanceRow);
		addView(topDivider);
		addView(cardListContainer);
		
		LinearLayout.LayoutParams line2 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 1);
		
		bottomDivider = new View(getContext());
		bottomDivider.setLayoutParams(line2);
		bottomDivider.setBackgroundColor(0xFFDDDDDD);
		
		addView(bottomDivider);
		addView(otherPayRow);
		
		// OTHER_PAY_TAG keeps the default label and shows the balance unless SdkConfig hides 360
		// coin; NEW_CARD_TAG relabels the row and hides the balance row and top divider; any other
		// value keeps the defaults.
		if(!TextUtils.isEmpty(selectedType)) {
			if(selectedType.equals(OTHER_PAY_TAG)) {
				otherPayText.setText("使用其他支付方式");
				balanceRow.setVisibility(SdkConfig.isQihooCoinHidden() ? GONE : VISIBLE);
			}else if(selectedType.equals(NEW_CARD_TAG)) {
				otherPayText.setText("添加新银行卡");
				balanceRow.setVisibility(View.GONE);
				topDivider.setVisibility(View.GONE);
			}
		}
		
		// Recharge orders, marked by the isRecharge extra or order_source "1", never show the
		// balance; setQihooBalance repeats this because it may show the row again.
		if(intent.getBooleanExtra("isRecharge", false)
				|| "1".equals(intent.getStringExtra("order_source"))) {
			balanceRow.setVisibility(View.GONE);
			topDivider.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Shared handler for both rows and for card selection, which passes null. The bottom row
	 * reports 65286 and clears the card selection; the balance row reports 65295 with -2 and
	 * clears the selection; null reports 65295 with the adapter's selected index.
	 */
	public void onRowClick(View view) {
		if (view != null && view == otherPayRow) {
			listener.onAction(65286, this, 0);
			if (adapter != null)
				adapter.setSelectedIndex(-1);
			return;
		}
		

		if (view != null && view == balanceRow) {
			// With balance 500 and required 1000 only a toast appears and no action is reported,
			// so the selection stays unchanged.
			if (qihooBalance < requiredAmount) {
				String title = "360币余额不足，请选择其他支付方式";
				ToastUtils.show(getContext(), title);
				return;
			}

			listener.onAction(65295, this, -2);
			if (adapter != null)
				adapter.setSelectedIndex(-1);			
			return;
		}	
		
		if (listener == null) {
			return;
		}

		if (adapter != null)
			listener.onAction(65295, this, adapter.getSelectedIndex());
	}

	public void setListener(ActionCallback listener) {
		this.listener = listener;
	}
	
	/**
	 * Selection logic lives in CardAdapter.toggleSelection, which reports only when a new card
	 * becomes selected.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (adapter != null)
			adapter.toggleSelection(position);
	}
	
	/**
	 * Rebuilds items from the list, treating every element as a BoundBankCard. A null or empty
	 * list hides the card container and the top divider. The adapter is created on the first call
	 * and reused after that. The container height is then 72dp for two or more cards and 36dp for
	 * one.
	 */
	@SuppressWarnings("unchecked")
	public void setBoundCardList(List<?> list, String payType) {
		items.clear();
		List<String> labels = new ArrayList<String>();
		if (list != null && !list.isEmpty()) {
			cardListContainer.setVisibility(View.VISIBLE);
			for (BoundBankCard card : (List<BoundBankCard>)list) {
				Pair<Integer, String> pair = buildCardLabel(card);
				items.add(pair);
				labels.add(pair.second);
			}
		} else {
			cardListContainer.setVisibility(View.GONE);
			topDivider.setVisibility(View.GONE);
		}

		if (adapter == null) {
			adapter = new CardAdapter();
			cardList.setAdapter(adapter);
		}
		adapter.notifyDataSetChanged();

		if (cardListContainer.getVisibility() == View.VISIBLE) {
			if (labels.size() > 1) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dipToPx(getContext(), 72F));
				cardListContainer.setLayoutParams(lp);
			} else if (labels.size() == 1) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dipToPx(getContext(), 36F));
				cardListContainer.setLayoutParams(lp);
			} else {
				topDivider.setVisibility(View.GONE);
			}
			invalidate();
		}
	}

	/**
	 * Renders items as icon-and-text rows and holds the card selection; the index is reset to -1
	 * whenever either row or the 360-coin check is chosen, so only one pay method appears
	 * selected.
	 */
	public class CardAdapter extends BaseAdapter {
		private int selectedIndex = -1;

		public int getSelectedIndex() {
			return selectedIndex;
		}

		/**
		 * With 0 selected, tapping 1 selects it and reports it through onRowClick; tapping 1 again
		 * resets to -1 without reporting.
		 */
		public void toggleSelection(int position) {
			if (position != selectedIndex) {
				selectedIndex = position;
				onRowClick(null);
			} else {
				selectedIndex = -1;
			}
			this.notifyDataSetChanged();
		}

		public void setSelectedIndex(int selectedIndex) {
			this.selectedIndex = selectedIndex;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return ((Pair<?, ?>) items.get(position)).second;
		}

		@Override
		public long getItemId(int position) {
			// The id is the label's hash, so two cards with identical labels get the same id.
			return ((String) ((Pair<?, ?>) items.get(position)).second).hashCode();
		}

		@Override
		@SuppressWarnings("deprecation")
		public View getView(int position, View convertView, ViewGroup parent) {
			PayImgTextView textview = null;			
			if (convertView instanceof PayImgTextView) {
				textview = (PayImgTextView) convertView;
			} else {
				textview = new PayImgTextView(getContext());
				textview.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
						DisplayUtils.dipToPx(getContext(), 36F)));
				textview.buildLayout(65282);
				textview.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
				textview.setTextColor(Color.BLACK);
				resources.setStateDrawables(textview, null, new ColorDrawable(0x7FF0F0F0), null);
				textview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleSize(getContext(), 13.3F));
				textview.setSingleLine();
			}
			
			// first is the icon id from buildCardLabel, scaled to 16x16dp.
			Drawable drawable = resources.getDrawable(((Pair<Integer, String>)items.get(position)).first);
			textview.setImageDrawable(drawable, DisplayUtils.dipToPx(
					getContext(), 16), DisplayUtils.dipToPx(getContext(), 16));
			
			textview.setText(Html.fromHtml((String) ((Pair<?, ?>) items.get(position)).second));
			textview.setCheckImgVisible(position == selectedIndex ? View.VISIBLE : View.GONE);
			return textview;
		}
	}
	
	@SuppressWarnings("unchecked")
	public void setCards(List<?> cards){
		this.cards=(List<BoundBankCard>)cards;
	}
	
	/**
	 * Selects a card by index and reports it through onRowClick; does nothing until
	 * setBoundCardList has created the adapter.
	 */
	public void setOnSelected(int checked) {
		if (adapter != null) {
			adapter.setSelectedIndex(checked);
			adapter.notifyDataSetChanged();
			onRowClick(null);
		}
	}

	/**
	 * Stores the amounts used when the balance row is tapped and refreshes the row. A negative
	 * balance hides it. Otherwise the text reads sufficient or insufficient plus the balance in
	 * yuan, e.g. 1250 against 1000 gives 360币余额充足（12元）. The later checks for recharge orders and
	 * AmountUtils.shouldHideBalance can only hide the row, overriding what the first branch
	 * showed.
	 */
	public void setQihooBalance(long qihooBalance, long requiredAmount) {
		this.qihooBalance = qihooBalance;
		this.requiredAmount = requiredAmount;
		if(balanceText != null){
			if(qihooBalance < 0){
				balanceRow.setVisibility(View.GONE);
			} else {
				String inadequateString = (qihooBalance >= requiredAmount) ? "360币余额充足": "360币余额不足";
				balanceRow.setVisibility(SdkConfig.isQihooCoinHidden() ? GONE : VISIBLE);
				// Without cards the bottom divider alone separates the balance row.
				topDivider.setVisibility(SdkConfig.isQihooCoinHidden()
						|| cardListContainer.getVisibility() != VISIBLE ? GONE : VISIBLE);
				balanceText.setText(inadequateString + qihooBalance/100 + "元）");
				balanceText.setText(Html.fromHtml(String.format(
						"<font color='#333333'>%1$s</font><font color='#666666'>%2$s</font>",
						inadequateString, "（" + qihooBalance / 100 + "元）")));
			}
		}
		if(intent.getBooleanExtra("isRecharge", false)
				|| "1".equals(intent.getStringExtra("order_source"))) {
			balanceRow.setVisibility(View.GONE);
			topDivider.setVisibility(View.GONE);
		}
		if(AmountUtils.shouldHideBalance(requiredAmount)){
			balanceRow.setVisibility(View.GONE);
			topDivider.setVisibility(View.GONE);
		}
	}

	/**
	 * Checking shows the balance row's check mark and clears any card selection; unchecking only
	 * hides the mark. The adapter is used directly, so call this after setBoundCardList.
	 */
	public void setQihooBiChecked(boolean checked) {
		if (checked) {
			checkIcon.setVisibility(View.VISIBLE);
			adapter.setSelectedIndex(-1);
			adapter.notifyDataSetChanged();
		} else {
			checkIcon.setVisibility(View.GONE);
		}
	}
}
