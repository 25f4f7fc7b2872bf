/*
 * Lists payment channels as selectable rows and tracks which one is selected. The constructor
 * reads the allowed codes, the default code and the orientation from the Intent. In landscape it
 * builds its own scrolling column between two vertical dividers and adds rows to it; in portrait
 * it only collects row views in itemViews for a caller to fetch through getItemView and
 * getItemCount. setPayTypes rebuilds the rows and picks a preselected row from the code saved by
 * PayStateStore, then the Intent default, then the first row. selectItem moves the highlight and
 * reports the channel to the registered PayTypeItemCallback.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.common.util.PrefsUtils;
import com.qihoo.gamecenter.sdk.pay.PayChannel;
import com.qihoo.gamecenter.sdk.pay.PayViewId;
import com.qihoo.gamecenter.sdk.pay.callback.PayTypeItemCallback;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;
import com.qihoo.gamecenter.sdk.pay.util.PayStateStore;
import com.qihoo.gamecenter.sdk.pay.res.PayResHelper;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PayTypeView extends LinearLayout {
	
	private Context context;
	private PayResources resourceHelper;

	/**
	 * Row whose tag is the selected PayChannel; setPayTypes assigns it without drawing the
	 * highlight.
	 */
	protected View selectedView;
	/**
	 * Badge of the most recently built row for the code added alongside MOBILE_CARD; it is hidden
	 * when that code is selected or when the badge preference is off.
	 */
	private ImageView biIcon;
	/**
	 * Allowed channel codes; when empty, setPayTypes shows every channel.
	 */
	private List payTypeFilter = new ArrayList();

	private boolean isLandscape = true; //横竖屏标识
	//竖屏需要用到
	private ArrayList itemViews = new ArrayList();
	/**
	 * Portrait index of the preselected row, or -1; landscape leaves it at -1.
	 */
	private int selectedIndex;
	private String defaultPayType;
	
	private ItemClickListener itemClickListener = new ItemClickListener();
	private LinearLayout itemContainer;
	private PayTypeItemCallback callback;
	
	/**
	 * 构造函数
	 * @param context
	 */
	private PayTypeView(Context context) {
		super(context);
	}
	
	public PayTypeView(Intent data, Context context) {
		this(context);
		this.context = context;
		this.resourceHelper = PayResources.getInstance(context);

		//默认选中的payType
		defaultPayType = data.getStringExtra("pay_type_default");
		//判断用户设置的横竖屏
		isLandscape = data.getBooleanExtra("screen_orientation", true);
		//获取各种支付类型
		String[] payTypes = data.getStringArrayExtra("pay_type_definition");
        // Without this extra the filter stays empty, which lets every code through.
        if (payTypes != null) {
        	payTypeFilter.clear();
        	for(int i = 0;i < payTypes.length;i++){
        		payTypeFilter.add(payTypes[i]);
        	}
        	//包含MOBILE_CARD时同时允许360bi
        	if(payTypeFilter.contains("MOBILE_CARD")){
        		payTypeFilter.add("360bi");
        	}
        	PayLog.debug("PayTypeView", "User defined pay type -- > ", Arrays.toString(payTypes));
        }
		
		// itemContainer exists only after initLayout, so every later use of it is guarded by
		// isLandscape.
		if (isLandscape){
			initLayout();
		}
	}

	private View createItemView(PayChannel payInfo, LinearLayout.LayoutParams itemLayoutParams) {
		RelativeLayout itemLayout = new RelativeLayout(context);
		itemLayout.setLayoutParams(itemLayoutParams);
		
		// 第一个item不添加分隔线
		if (isLandscape){
			// Click handling is attached only in landscape. The divider test counts the rows
			// already in the container when this row is built, and each row after the first gets a
			// 1 px line along its top.
			itemLayout.setOnClickListener(itemClickListener);
			if (itemContainer.getChildCount() > 0) {
				View lineImg = new View(context);
				RelativeLayout.LayoutParams line1Params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
				line1Params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
				lineImg.setLayoutParams(line1Params);
				lineImg.setBackgroundColor(0xFFCCCCCC);
				itemLayout.addView(lineImg);
			}
		}
		// The tag carries the PayChannel that selectItem reads back.
		itemLayout.setTag(payInfo);


		// text view
		RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		textLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		
		TextView textView = new TextView(context);
		// Every row gives its text the same id. Lookups stay inside one row, so they still find
		// that row's TextView, and the icons below align to it.
		textView.setId(PayViewId.PAY_TYPE_ITEM_TIP_TEXT_ID.ordinal());
		textView.setText(payInfo.getName());
		textView.setLayoutParams(textLayoutParams);
		textView.setSingleLine(true);
		textView.setTextColor(0xFF666666);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(context, 16));
		int textPadding = DisplayUtils.dipToPx(context, 8);
		int textTopBottomPadding = DisplayUtils.dipToPx(context, 5);
		textView.setPadding(textPadding, textTopBottomPadding, textPadding, textTopBottomPadding);
		itemLayout.addView(textView);
		
		if ("BANK_QUICKPAY".equalsIgnoreCase(payInfo.getCode())) {
		    RelativeLayout.LayoutParams quickPayIconLayoutParams = new RelativeLayout.LayoutParams(
		            DisplayUtils.dipToPx(context, 15), DisplayUtils.dipToPx(context, 15));
		    quickPayIconLayoutParams.addRule(RelativeLayout.ALIGN_TOP, PayViewId.PAY_TYPE_ITEM_TIP_TEXT_ID.ordinal());
		    quickPayIconLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, PayViewId.PAY_TYPE_ITEM_TIP_TEXT_ID.ordinal());
		    
		    ImageView quickPayIcon = new ImageView(context);
		    quickPayIcon.setLayoutParams(quickPayIconLayoutParams);
		    quickPayIcon.setScaleType(ImageView.ScaleType.FIT_XY);
		    quickPayIcon.setImageDrawable(resourceHelper.getDrawable(1073741958));
		    itemLayout.addView(quickPayIcon);
		    // The quick-pay icon is added but starts GONE; nothing in this class shows it.
		    quickPayIcon.setVisibility(View.GONE);
		}
		
		//---360bi---//
		if(PrefsUtils.getBoolean(context, "act_config_is_show",false)){
			   if("360bi".equalsIgnoreCase(payInfo.getCode())) {
				    RelativeLayout.LayoutParams hotIconLayoutParams = new RelativeLayout.LayoutParams(
				    		DisplayUtils.dipToPx(context, 16), DisplayUtils.dipToPx(context, 16));
				    hotIconLayoutParams.addRule(RelativeLayout.ALIGN_TOP, PayViewId.PAY_TYPE_ITEM_TIP_TEXT_ID.ordinal());
				    hotIconLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, PayViewId.PAY_TYPE_ITEM_TIP_TEXT_ID.ordinal());
				    
				    biIcon = new ImageView(context);
		    		biIcon.setLayoutParams(hotIconLayoutParams);
		    		biIcon.setScaleType(ImageView.ScaleType.FIT_XY);
		    		biIcon.setImageDrawable(resourceHelper.getDrawable(1073741909));
				    itemLayout.addView(biIcon);
			} 
		}else{
			if(biIcon != null){
				biIcon.setVisibility(View.GONE);
			}
		}

		return itemLayout;
	}

	private void setItemSelected(View itemLayout, boolean isSelected) {
		// Null is ignored, which covers the first selection when nothing was selected yet; the
		// highlight background is applied only in landscape, and portrait changes only the text
		// colour.
		if (itemLayout == null) {
			return;
		}

		TextView textView = (TextView) itemLayout.findViewById(PayViewId.PAY_TYPE_ITEM_TIP_TEXT_ID.ordinal());

		if (isSelected) {
			if (isLandscape){
				resourceHelper.setBackground(itemLayout, -1073741718);
			}
			textView.setTextColor(0xFFFB6A00);
		} else {
			if (isLandscape){
				itemLayout.setBackgroundColor(0x00FFFFFF);
			}
			textView.setTextColor(0xFF666666);
		}
	}

	private void initLayout() {
		// The same MATCH_PARENT params object is also given to itemContainer below.
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.setLayoutParams(layoutParams);
		this.setOrientation(LinearLayout.HORIZONTAL);

		View lineVertical1 = PayResHelper.createDivider(context, 2, 0xFFFB6A00);
		this.addView(lineVertical1);

		itemContainer = new LinearLayout(context);
		itemContainer.setLayoutParams(layoutParams);
		itemContainer.setGravity(Gravity.CENTER);

		// Zero width with weight 1 lets the scroll area take the width left after the 2 px and 1
		// px dividers.
		LinearLayout.LayoutParams scrollViewLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
		scrollViewLayoutParams.weight = 1;
		ScrollView itemContainerScroll = new ScrollView(context);
		itemContainerScroll.setLayoutParams(scrollViewLayoutParams);
		itemContainerScroll.setVerticalScrollBarEnabled(true);
		itemContainerScroll.setVerticalFadingEdgeEnabled(false);
		this.addView(itemContainerScroll);
		
		View lineVertical2 = PayResHelper.createDivider(context, 1, 0xFFCCCCCC);
		this.addView(lineVertical2);

		//将scrollLayout组件作为父控件
		
		itemContainer.setOrientation(LinearLayout.VERTICAL);
		itemContainerScroll.addView(itemContainer);
	}
	
	public View getItemView(int index) {
		// Indexes refer to itemViews, so this returns null in landscape or for any index outside 0
		// to size - 1.
		if (itemViews.size() <= index || index <= -1) {
			return null;
		}

		return (View) itemViews.get(index);
	}

	public void refreshSelection() {
		// Re-applies the highlight to the current row and notifies the callback again; it does
		// nothing when no row is selected.
		this.selectItem(selectedView);
	}
	
	public void selectItem(View view) {
		if (view == null) {
			return;
		}
		// The old row is unhighlighted before selectedView is replaced.
		this.setItemSelected(selectedView, false);
		this.selectedView = view;
		this.setItemSelected(selectedView, true);

		// The tag must be a PayChannel, as set in createItemView.
		PayChannel payInfo = (PayChannel)selectedView.getTag();
		PayLog.debug("PayTypeView", "Selected Pay Type --->", payInfo.getName());

		// 选中360币后隐藏其角标
		if (biIcon != null && "360bi".equalsIgnoreCase(payInfo.getCode())) {
			biIcon.setVisibility(View.GONE);
		}
		
		if(callback != null){
			callback.onPayTypeSelected(payInfo);
		}
	}
	
	private class ItemClickListener implements OnClickListener {
		@Override
		public void onClick(View view) {
			// Clicking the row that is already selected does nothing, so the callback fires only
			// on a change.
			if (view != selectedView) {
				PayTypeView.this.selectItem(view);
			}
		}
	}
	
	/**
	 * 初始化各支付方式及图标
	 * @param payInfos
	 */
	public void setPayTypes(List payInfos) {
		//移除所有的控件，进行重新填充
		if (isLandscape) {
			itemContainer.removeAllViews();
		} else {
			itemViews.clear();
		}
		LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dipToPx(context, 72));
		// The rows are already cleared here. Null or empty input therefore leaves no rows, while
		// selectedView and selectedIndex keep their previous values.
		if ((payInfos == null) || (payInfos.isEmpty())) {
			return;
		}
		
		// The stored code is the one PaySuccessView.setChangeUi saves after a successful payment.
		int prePayTypeIndex = -1;
		String preSelectedPayType = PayStateStore.getPayType(context);
		View preSelectedView = null;
		selectedView = null;
		selectedIndex = -1;

		for (Object item : payInfos) {
            if (item == null) {
                continue;
            }

		    PayChannel payInfo = (PayChannel) item;
		    PayLog.debug("PayTypeView", "Pay Type => ", payInfo.getCode());
		    
			String payType = payInfo.getCode();
			if (payTypeFilter.isEmpty() || payTypeFilter.contains(payType)) {
				View itemLayout = createItemView(payInfo, itemLayoutParams);
				
				//设置默认的支付类型
				
				if (!"360bi".equalsIgnoreCase(payType) && !"ZFB_DAIKOU".equalsIgnoreCase(payType)) {
					if (isLandscape){
						itemContainer.addView(itemLayout);
					}else{
						itemViews.add(itemLayout);
					}
				}
				// A row matching the stored code wins, even over an earlier default match, but the
				// code added alongside MOBILE_CARD never wins this way. Otherwise the first row
				// matching the Intent default is kept. Example: codes A, B and C with stored B and
				// default C pick B; with stored Z they pick C.
				if ("360bi".equalsIgnoreCase(payType) || !payType.equalsIgnoreCase(preSelectedPayType)) {
					if (preSelectedView == null && payType.equalsIgnoreCase(defaultPayType)) {
						preSelectedView = itemLayout;
						if (!isLandscape) {
							prePayTypeIndex = itemViews.size() - 1;
						}
					}
				} else if (isLandscape || itemViews.contains(itemLayout)) {
					preSelectedView = itemLayout;
					if (!isLandscape) {
						// The matching row was just appended, so its portrait index is size - 1.
						prePayTypeIndex = itemViews.size() - 1;
					}
				}
			}
		}
		
		if (preSelectedView == null && prePayTypeIndex != -1) {
			if (isLandscape){
				preSelectedView = itemContainer.getChildAt(prePayTypeIndex);	
			}else{
				preSelectedView = (View)itemViews.get(prePayTypeIndex);
			}
		}
		
		// With no match, the first listed row is used; in landscape selectedIndex stays -1.
		if (isLandscape){
			if (preSelectedView == null && itemContainer.getChildCount() > 0) {
				preSelectedView = itemContainer.getChildAt(0);
			}
		}else if (preSelectedView == null && itemViews.size() > 0) {
			preSelectedView = (View)itemViews.get(0);
			prePayTypeIndex = 0;
		}
		
		// Only the fields are set here. The row is not highlighted and the callback is not called
		// until refreshSelection or selectItem runs.
		selectedView = preSelectedView;
		selectedIndex = prePayTypeIndex;
	}
	
	public int getItemCount() {
		// itemViews is never filled in landscape, so this is 0 there.
		return itemViews.size();
	}
	
	public int getSelectedIndex() {
		// -1 (nothing chosen, or landscape) is reported as 0.
		if (selectedIndex == -1) {
			return 0;
		} else {
			return selectedIndex;
		}
	}
	
	/**
	 * 设置PayTypeItemCallback
	 * @param callback
	 */
	public void setPayTypeItemChangesCallBack(PayTypeItemCallback callback){
		this.callback = callback;
	}

}
