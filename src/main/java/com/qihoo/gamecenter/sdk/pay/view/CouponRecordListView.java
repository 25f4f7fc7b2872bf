/*
 * A ListView of coupons with a transparent background, its own CouponAdapter and two footers. The
 * first footer is a loading label; the second is a row holding the unavailable-coupon, load-more
 * and finished texts around a divider. The constructor builds everything through initList, so the
 * getters return views that are ready for an owner such as CouponListView to show or hide. Its own
 * item listener keeps at most one coupon checked, and an owner can replace that listener with
 * setOnItemClickListener.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.res.StringResources;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.pay.CouponItem;
import com.qihoo.gamecenter.sdk.pay.adapter.CouponAdapter;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;

public class CouponRecordListView extends ListView {
    private Context context;
    private LinearLayout footerLayout;
    private TextView loadingText;
    private TextView unavailableText;
    private TextView finishText;
    private TextView loadMoreText;
    private PayResources resources;
    /**
     * Passed to the adapter's constructor and not read anywhere else here.
     */
    private boolean selectable;
    private CouponAdapter adapter;
    private RecordItemClickListener itemClickListener = new RecordItemClickListener();


    /**
     * isSelected is forwarded to the CouponAdapter constructor. The adapter must exist before
     * initList, which attaches it.
     */
    public CouponRecordListView(Context context, boolean isSelected) {
        super(context);
        this.context = context;
        this.selectable = isSelected;
        this.resources = PayResources.getInstance(this.context);
        this.adapter = new CouponAdapter(this.context, this.selectable);
        initList();
    }

    private void initList() {
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(-1, -1);
        linearLayoutParams.leftMargin = DisplayUtils.dp(this.context, 10.0f);
        linearLayoutParams.rightMargin = DisplayUtils.dp(this.context, 10.0f);
        linearLayoutParams.bottomMargin = DisplayUtils.dp(this.context, 10.0f);
        linearLayoutParams.topMargin = DisplayUtils.dp(this.context, 10.0f);
        setLayoutParams(linearLayoutParams);
        // With the scrolling cache off and a transparent cache color hint, the transparent
        // background is not painted over while scrolling.
        setScrollingCacheEnabled(false);
        setCacheColorHint(0);
        setBackgroundColor(0);
        setDivider(new ColorDrawable(0));
        // The divider is a transparent 10px gap rather than a line.
        setDividerHeight(10);
        // Starts hidden; the owner shows it once data is ready.
        setVisibility(8);
        setOnItemClickListener(this.itemClickListener);
        LinearLayout loadingLayout = new LinearLayout(this.context);
        loadingText = new TextView(this.context);
        loadingText.setLayoutParams(new LinearLayout.LayoutParams(-1, DisplayUtils.dp(this.context, 35.0f)));
        loadingText.setGravity(17);
        loadingText.setText(StringResources.getString(StringResources.StringKey.loading_tip));
        loadingText.setTextSize(1, 14.0f);
        loadingText.setTextColor(-11842745);
        loadingLayout.addView(loadingText);
        // Footers are added before setAdapter, as older platform releases require. They come after
        // every item, so footer positions are at or past the item count.
        addFooterView(loadingLayout);
        addFooterView(createFooterView());
        setAdapter(adapter);
    }

    /**
     * unavailableText and loadMoreText share one weighted params object, so they split the row
     * evenly on either side of the 1dp divider. The first text is right-aligned and the second
     * starts at its left edge. finishText has the same weight but starts hidden.
     */
    private View createFooterView() {
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(-1, DisplayUtils.dp(this.context, 35.0f));
        footerLayout = new LinearLayout(this.context);
        footerLayout.setLayoutParams(layoutParams);
        footerLayout.setOrientation(LinearLayout.HORIZONTAL);
        footerLayout.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams paramsFor1Line = new LinearLayout.LayoutParams(-1, -1);
        paramsFor1Line.weight = 1.0f;
        unavailableText = new TextView(this.context);
        unavailableText.setLayoutParams(paramsFor1Line);
        unavailableText.setTextColor(-37888);
        unavailableText.setTextSize(1, 14.0f);
        unavailableText.setText("显示不可用代金券");
        unavailableText.setGravity(21);
        footerLayout.addView(unavailableText);
        ImageView dividerImageView = new ImageView(this.context);
        LinearLayout.LayoutParams paramsForSplitLine = new LinearLayout.LayoutParams(DisplayUtils.dp(this.context, 1.0f), DisplayUtils.dp(this.context, 20.0f));
        paramsForSplitLine.leftMargin = DisplayUtils.dp(this.context, 2.0f);
        paramsForSplitLine.rightMargin = DisplayUtils.dp(this.context, 2.0f);
        paramsForSplitLine.gravity = 16;
        dividerImageView.setLayoutParams(paramsForSplitLine);
        dividerImageView.setBackgroundDrawable(this.resources.getDrawable(1073741984));
        footerLayout.addView(dividerImageView);
        loadMoreText = new TextView(this.context);
        loadMoreText.setLayoutParams(paramsFor1Line);
        loadMoreText.setTextColor(-37888);
        loadMoreText.setTextSize(1, 14.0f);
        loadMoreText.setText("点击加载更多");
        loadMoreText.setGravity(16);
        loadMoreText.setBackgroundColor(0);
        footerLayout.addView(loadMoreText);
        finishText = new TextView(this.context);
        finishText.setLayoutParams(paramsFor1Line);
        finishText.setTextColor(-10066330);
        finishText.setTextSize(1, 14.0f);
        finishText.setText("券已加载完");
        finishText.setGravity(16);
        finishText.setBackgroundColor(0);
        finishText.setVisibility(View.GONE);
        footerLayout.addView(finishText);
        return footerLayout;
    }

    public LinearLayout getFooterLayout() {
        return footerLayout;
    }

    public CouponAdapter getCouponAdapter() {
        return this.adapter;
    }

    public TextView getLoadingText() {
        return loadingText;
    }

    public TextView getUnavailableText() {
        return unavailableText;
    }

    public TextView getLoadMoreText() {
        return loadMoreText;
    }

    public TextView getFinishText() {
        return finishText;
    }

    /**
     * This and the setters below only replace the stored reference. The view passed in is not
     * added to the list, but the getters return it afterwards.
     */
    public void setCouponSwicth(TextView couponSwicth) {
        unavailableText = couponSwicth;
    }

    public void setLoading(TextView loading) {
        loadingText = loading;
    }

    public void setPayRecordAdapter(CouponAdapter adapter) {
        this.adapter = adapter;
    }

    public void setaddMoreText(TextView addmore) {
        this.loadMoreText = addmore;
    }

    public void setfinishText(TextView finish) {
        this.finishText = finish;
    }

    private class RecordItemClickListener implements AdapterView.OnItemClickListener {
        private RecordItemClickListener() {
        }

        @Override
        public void onItemClick(AdapterView paramAdapterView, View paramView, int paramInt, long paramLong) {
            // Positions at or past the item count are footer rows and are ignored.
            if (CouponRecordListView.this.adapter.getItems().size() <= 0 || paramInt >= CouponRecordListView.this.adapter.getItems().size()) {
                return;
            }

            CouponItem item = (CouponItem) CouponRecordListView.this.adapter.getItems().get(paramInt);
            // Toggles the tapped coupon, then unticks all the others, so tapping an already
            // checked coupon leaves none checked.
            item.setChecked(!item.isChecked());
            for (int i = 0; i < CouponRecordListView.this.adapter.getItems().size(); i++) {
                if (i != paramInt) {
                    ((CouponItem) CouponRecordListView.this.adapter.getItems().get(i)).setChecked(false);
                }
            }
            CouponRecordListView.this.adapter.notifyDataSetChanged();
        }
    }
}
