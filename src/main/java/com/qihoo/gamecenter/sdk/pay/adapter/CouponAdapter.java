package com.qihoo.gamecenter.sdk.pay.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qihoo.gamecenter.sdk.pay.CouponItem;
import com.qihoo.gamecenter.sdk.pay.view.QiHooWalletRecordListItemView;

import java.util.ArrayList;

/**
 * The rows of a coupon list; selectable lists show each row's check state.
 */
public class CouponAdapter extends BaseAdapter {

    private final Context context;
    private final boolean selectable;
    private ArrayList items = new ArrayList();

    public CouponAdapter(Context context, boolean selectable) {
        this.context = context;
        this.selectable = selectable;
    }

    public ArrayList getItems() {
        return items;
    }

    public void setItems(ArrayList items) {
        this.items = items == null ? new ArrayList() : items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        QiHooWalletRecordListItemView row = convertView instanceof QiHooWalletRecordListItemView
                ? (QiHooWalletRecordListItemView) convertView
                : new QiHooWalletRecordListItemView(context);
        row.bindRecord((CouponItem) items.get(position), selectable);
        return row;
    }
}
