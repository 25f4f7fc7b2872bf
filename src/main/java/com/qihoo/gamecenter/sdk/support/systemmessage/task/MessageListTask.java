package com.qihoo.gamecenter.sdk.support.systemmessage.task;

import android.content.Context;

import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessage;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.List;

/**
 * One page of the user's messages. execute takes the server address, the cursor the last page
 * gave (null for the first page) and the message type.
 */
public class MessageListTask extends PendingTask<MessageListTask.MessageListResult> {

    public MessageListTask(Context context, TaskCallbacks.TaskListener<MessageListResult> listener) {
        super(context, TaskCallbacks.TASK_MESSAGE_LIST, listener);
    }

    @Override
    protected MessageListResult run(String... params) {
        JSONObject json = request(params[0] + "/10/sysmsg/list?",
                "cursor", params[1] == null ? "" : params[1], "type", params[2]);
        if (json == null) {
            return null;
        }
        MessageListResult result = new MessageListResult();
        int errno = json.optInt("errno", -1);
        if (errno == 4001) {
            result.loginExpired = true;
            return result;
        }
        if (errno != 0) {
            return null;
        }
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            data = new JSONObject();
        }
        result.messages = SystemMessage.parseList(data.optJSONArray("list"));
        result.cursor = data.optString("cursor", "");
        result.hasMore = data.optBoolean("hasmore", false);
        result.unreadCount = data.optInt("unread", 0);
        JSONArray readed = data.optJSONArray("readed");
        for (int i = 0; readed != null && i < readed.length(); i++) {
            result.readedIds.add(readed.optString(i));
        }
        return result;
    }

    public static class MessageListResult {
        private boolean loginExpired;
        private List messages;
        private String cursor;
        private boolean hasMore;
        private int unreadCount;
        private HashSet readedIds = new HashSet();

        public boolean isLoginExpired() {
            return loginExpired;
        }

        public List getMessages() {
            return messages;
        }

        public String getCursor() {
            return cursor;
        }

        public boolean hasMore() {
            return hasMore;
        }

        public int getUnreadCount() {
            return unreadCount;
        }

        public HashSet getReadedIds() {
            return readedIds;
        }
    }
}
