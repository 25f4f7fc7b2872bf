package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.qihoo.gamecenter.sdk.common.SDKVersion;

import java.util.ArrayList;

/**
 * The wallet's list of account entries. It measures all its rows, since it sits in a scrolling
 * page, and a tap opens the account-setting page (function 1028) on the entry's id.
 */
public class WalletListView extends ListView implements AdapterView.OnItemClickListener {
    private Activity activity;
    private WalletAdapter adapter;

    public WalletListView(Activity activity, ArrayList items) {
        super(activity);
        this.activity = activity;
        this.adapter = new WalletAdapter(activity, items);
        setAdapter(adapter);
        setOnItemClickListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        WalletItemView.Item item = adapter.getItemAt(position);
        if (item == null) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("screen_orientation", activity.getResources().getConfiguration().orientation == 2);
        intent.putExtra("is_in_sdk_call", true);
        intent.putExtra("function_code", 1028);
        intent.putExtra("checked_menu", item.getId());
        intent.putExtra("insdk_version", String.valueOf(SDKVersion.SDK_NEW_VERSION_CODE));
        intent.setClassName(activity, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
        activity.startActivity(intent);
    }
}
