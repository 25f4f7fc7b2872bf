package com.qihoo.gamecenter.sdk.support.systemmessage.task;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessage;

import org.json.JSONObject;

import java.util.List;

/**
 * Asks the message server what is new for the user given to execute: the messages not sent to
 * this user before, whether customer service has answered, and the versions of the benefit,
 * wallet and gift pages.
 */
public class QueryMessageTask extends PendingTask<QueryMessageTask.QueryMessageResult> {

    public QueryMessageTask(Context context, TaskCallbacks.TaskListener<QueryMessageResult> listener) {
        super(context, TaskCallbacks.TASK_QUERY_MESSAGE, listener);
    }

    @Override
    protected QueryMessageResult run(String... params) {
        JSONObject json = request(SdkConfig.getServerUrl() + "/10/sysmsg/recent?", "qid", params[0]);
        if (json == null || json.optInt("errno", -1) != 0) {
            return null;
        }
        JSONObject data = json.optJSONObject("data");
        QueryMessageResult result = new QueryMessageResult();
        if (data != null) {
            result.messages = SystemMessage.parseList(data.optJSONArray("list"));
            result.serviceNew = data.optBoolean("service_new", false);
            result.benefitVersion = data.optString("benefit_ver", "");
            result.walletVersion = data.optString("wallet_ver", "");
            result.giftVersion = data.optString("gift_ver", "");
        }
        return result;
    }

    public static class QueryMessageResult {
        private List messages;
        private boolean serviceNew;
        private String benefitVersion;
        private String walletVersion;
        private String giftVersion;

        public List getMessages() {
            return messages;
        }

        public boolean hasNewServiceMessage() {
            return serviceNew;
        }

        public String getBenefitVersion() {
            return benefitVersion;
        }

        public String getWalletVersion() {
            return walletVersion;
        }

        public String getGiftVersion() {
            return giftVersion;
        }
    }
}
