package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.common.http.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.util.ToastUtils;
import com.qihoo.gamecenter.sdk.pay.PayRecord;
import com.qihoo.gamecenter.sdk.pay.task.PayHttpTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The user's pay records (account settings, "record"): one PayRecordListItemView a record, as the
 * pay server lists them; a tap opens or closes a record. refresh() asks the server again, and
 * records made since the previous refresh get the highlighted title.
 */
public class PayRecordView extends ListView implements AdapterView.OnItemClickListener {
    private Activity activity;
    private Intent intent;
    private Handler handler;
    private final ArrayList<PayRecord> records = new ArrayList<PayRecord>();
    private long lastRefreshTime = System.currentTimeMillis();
    private long shownTime;

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public Object getItem(int position) {
            return records.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PayRecordListItemView item = convertView instanceof PayRecordListItemView
                    ? (PayRecordListItemView) convertView : new PayRecordListItemView(activity, intent);
            PayRecord record = records.get(position);
            item.bindRecord(record, shownTime);
            if (record.isClicked()) {
                item.expand(record);
            } else {
                item.collapse();
            }
            return item;
        }
    };

    public PayRecordView(Activity activity, Intent intent, Handler handler) {
        super(activity);
        this.activity = activity;
        this.intent = intent;
        this.handler = handler;
        setAdapter(adapter);
        setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PayRecord record = records.get(position);
        record.setClicked(!record.isClicked());
        adapter.notifyDataSetChanged();
    }

    public void refresh() {
        shownTime = lastRefreshTime;
        lastRefreshTime = System.currentTimeMillis();
        new PayHttpTask<ArrayList<PayRecord>>(activity, new CallbackRegistry.HttpCallback<ArrayList<PayRecord>>() {
            @Override
            public void onResult(int status, String message, ArrayList<PayRecord> result) {
                if (result == null) {
                    ToastUtils.show(activity, message);
                    return;
                }
                records.clear();
                records.addAll(result);
                adapter.notifyDataSetChanged();
            }
        }, "/pay/records", "qid", "access_token") {
            @Override
            protected ArrayList<PayRecord> parse(JSONObject data) {
                ArrayList<PayRecord> list = new ArrayList<PayRecord>();
                JSONArray array = data.optJSONArray("records");
                for (int i = 0; array != null && i < array.length(); i++) {
                    list.add(new PayRecord(array.optJSONObject(i)));
                }
                return list;
            }
        }.execute(SdkConfig.getQid(), SdkConfig.getAccessToken());
    }
}
