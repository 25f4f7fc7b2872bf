package com.qihoo.gamecenter.sdk.suspend.personal;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.suspend.data.model.CouponAdItem;
import com.qihoo.gamecenter.sdk.suspend.image.display.ImageDisplayManager;
import com.qihoo.gamecenter.sdk.suspend.personal.layout.PersonalListItemLayout;
import com.qihoo.gamecenter.sdk.suspend.res.ViewIds;
import com.qihoo.gamecenter.sdk.suspend.stat.FloatStatistics;
import com.qihoo.gamecenter.sdk.support.bbs.BbsLauncher;

import java.util.ArrayList;
import java.util.List;

/**
 * The personal centre's welfare list: one row per entry with its picture, title and description;
 * the row's button opens the entry's page.
 */
public class PersonalListAdapter extends BaseAdapter {

    private final Activity activity;
    private final String packageName;
    private final String from;
    private final boolean wide;
    private final List<CouponAdItem> items = new ArrayList<CouponAdItem>();

    public PersonalListAdapter(Activity activity, String packageName, String from, boolean wide) {
        this.activity = activity;
        this.packageName = packageName;
        this.from = from;
        this.wide = wide;
    }

    public void setData(List list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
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
        View row = convertView != null ? convertView : new PersonalListItemLayout(activity, wide);
        final CouponAdItem item = items.get(position);
        ((TextView) row.findViewById(ViewIds.ITEM_TITLE)).setText(item.getTitle());
        ((TextView) row.findViewById(ViewIds.ITEM_SUBTITLE)).setText(item.getDescription());
        ImageDisplayManager.getInstance(activity).display(item.getImageUrl(),
                (ImageView) row.findViewById(ViewIds.ITEM_ICON), true);
        row.findViewById(ViewIds.ITEM_BUTTON).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FloatStatistics.report("360FloatSdk_fuli_click_" + item.getKey(), packageName, activity);
                if (!TextUtils.isEmpty(item.getActionParam())) {
                    Intent intent = new Intent();
                    intent.putExtra("screen_orientation", wide);
                    BbsLauncher.launch(activity, intent, item.getActionParam(), from);
                }
            }
        });
        return row;
    }
}
