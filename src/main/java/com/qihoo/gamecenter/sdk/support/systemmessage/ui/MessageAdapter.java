/*
 * Shows system messages as list rows that expand one at a time and tracks which of them have been
 * read. The rows are built in code with fixed view IDs and reused through a ViewHolder. getView
 * merges this adapter's read IDs with the read state kept by SystemMessageManager, and draws the
 * selected row expanded and every other row collapsed. A click on a row toggles the selection,
 * records a first read and reports it to the listener. A click on the action button opens the
 * message's detail URL or starts a share, always through the listener.
 */
package com.qihoo.gamecenter.sdk.support.systemmessage.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.support.theme.ThemeManager;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessage;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessageManager;
import com.qihoo.stat.QHStatDo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class MessageAdapter extends BaseAdapter {
    private Context context;
    /**
     * Holds SystemMessage objects; getView and both click handlers cast entries to SystemMessage,
     * so adding any other type fails at render or click time.
     */
    private List messages = new ArrayList();
    /**
     * ID of the single expanded row, or null when every row is collapsed.
     */
    private String selectedId;
    /**
     * IDs of messages read in this adapter that SystemMessageManager may not know of yet; getView
     * treats a message as read if its ID is here or the manager reports it.
     */
    private HashSet readIds = new HashSet();
    private MessageActionListener listener;

    public interface MessageActionListener {
        void onShareClicked(String str, String str2);

        void onDetailClicked(String str);

        void onMessageRead(String str);
    }

    private class ViewHolder {
        public TextView actionButton;
        public TextView contentView;
        public LinearLayout itemLayout;
        public TextView timeView;
        public TextView titleView;

        /**
         * The IDs looked up here must match the ones createItemView assigns, or the holder fields
         * stay null and getView throws on its first use of them.
         */
        public void findViews(View itemView) {
            this.titleView = (TextView) itemView.findViewById(1000001);
            this.contentView = (TextView) itemView.findViewById(1000002);
            this.timeView = (TextView) itemView.findViewById(1000003);
            this.itemLayout = (LinearLayout) itemView.findViewById(1000004);
            this.actionButton = (TextView) itemView.findViewById(1000005);
        }
    }

    public MessageAdapter(Context context, MessageActionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Builds a vertical row: a title line with the title and time, then the content text, the
     * action button and a one-pixel divider. The bottom padding is zero so the divider sits at the
     * row's lower edge.
     */
    private View createItemView(Context context) {
        int padding;
        int screenPadding;
        LinearLayout.LayoutParams lp;
        LinearLayout itemLayout = new LinearLayout(context);
        itemLayout.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
        itemLayout.setOrientation(LinearLayout.VERTICAL);
        itemLayout.setId(1000004);
        itemLayout.setBackgroundDrawable(new ColorDrawable(-1));
        padding = DisplayUtils.dp(context, 15.0f);
        itemLayout.setPadding(padding, padding, padding, 0);
        LinearLayout titleRowLayout = new LinearLayout(context);
        LinearLayout.LayoutParams parentLp = new LinearLayout.LayoutParams(-1, -2);
        parentLp.bottomMargin = DisplayUtils.dp(context, 10.5f);
        titleRowLayout.setLayoutParams(parentLp);
        titleRowLayout.setOrientation(LinearLayout.HORIZONTAL);
        TextView titleView = new TextView(context);
        titleView.setId(1000001);
        // Zero width with weight 1 lets the title take whatever space the time view leaves, so a
        // long title is ellipsized instead of pushing the time off the row.
        lp = new LinearLayout.LayoutParams(DisplayUtils.dp(context, 0.0f), -2);
        lp.weight = 1.0f;
        lp.gravity = 19;
        titleView.setLayoutParams(lp);
        titleView.setIncludeFontPadding(false);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        // Unit 0 is a pixel size, so the value from DisplayUtils.sp is applied as given without
        // further scaling.
        titleView.setTextSize(0, DisplayUtils.sp(this.context, 16.0f));
        titleView.setTextColor(-13421773);
        titleRowLayout.addView(titleView);
        TextView timeView = new TextView(context);
        timeView.setId(1000003);
        lp = new LinearLayout.LayoutParams(-2, -2);
        lp.gravity = 21;
        lp.rightMargin = DisplayUtils.dp(context, 10.0f);
        timeView.setLayoutParams(lp);
        timeView.setIncludeFontPadding(false);
        timeView.setSingleLine(true);
        timeView.setTextSize(0, DisplayUtils.sp(this.context, 12.0f));
        timeView.setTextColor(-3355444);
        titleRowLayout.addView(timeView);
        itemLayout.addView(titleRowLayout);
        lp = new LinearLayout.LayoutParams(-1, -2);
        TextView contentView = new TextView(context);
        contentView.setId(1000002);
        contentView.setLayoutParams(lp);
        contentView.setIncludeFontPadding(false);
        contentView.setTextSize(0, DisplayUtils.sp(this.context, 14.0f));
        contentView.setTextColor(-37888);
        itemLayout.addView(contentView);
        TextView actionButton = new TextView(context);
        actionButton.setId(1000005);
        // The theme manager gives the button three background states; only the middle one is
        // non-transparent.
        ThemeManager.getInstance(context).setDrawables(actionButton, new ColorDrawable(0), new ColorDrawable(429496729), new ColorDrawable(0));
        lp = new LinearLayout.LayoutParams(-2, -2);
        lp.gravity = Gravity.RIGHT;
        lp.rightMargin = DisplayUtils.dp(context, 14.0f);
        actionButton.setLayoutParams(lp);
        screenPadding = DisplayUtils.dp(context, 10.0f);
        padding = DisplayUtils.dp(context, 3.0f);
        contentView.setIncludeFontPadding(false);
        actionButton.setPadding(screenPadding, padding, screenPadding, padding);
        actionButton.setTextColor(-37888);
        actionButton.setTextSize(0, DisplayUtils.sp(context, 12.0f));
        // Initial label only; getView sets the label again each time it shows the button.
        actionButton.setText(Html.fromHtml("<u>查看详情</u>"));
        itemLayout.addView(actionButton);
        ImageView divider = new ImageView(context);
        lp = new LinearLayout.LayoutParams(-1, 1);
        lp.topMargin = DisplayUtils.dp(context, 4.5f);
        divider.setLayoutParams(lp);
        divider.setScaleType(ImageView.ScaleType.FIT_XY);
        divider.setImageDrawable(new ColorDrawable(-1644826));
        itemLayout.addView(divider);
        return itemLayout;
    }

    /**
     * Neither clear nor addMessages refreshes the list; callers must call notifyDataSetChanged
     * afterwards.
     */
    public void clear() {
        this.messages.clear();
    }

    /**
     * Selecting a message from outside also counts it as read, so a row opened this way never
     * reports onMessageRead later.
     */
    public void setSelectedId(String selectedId) {
        this.selectedId = selectedId;
        this.readIds.add(this.selectedId);
    }

    public void addMessages(List messages) {
        this.messages.addAll(messages);
    }

    public String getSelectedId() {
        return this.selectedId;
    }

    /**
     * Only the IDs go into readIds here; each message's readed flag is set in getView during the
     * redraw that notifyDataSetChanged triggers.
     */
    public void markAllAsRead() {
        for (SystemMessage msg : (List<SystemMessage>) this.messages) {
            if (!msg.readed) {
                this.readIds.add(msg.id);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live set, so callers see later additions and their own changes affect rendering.
     */
    public HashSet getReadIds() {
        return this.readIds;
    }

    @Override
    public int getCount() {
        return this.messages.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = createItemView(this.context);
            holder.findViews(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Copies the merged read state into the message itself, so later checks such as the row
        // click handler can rely on the readed flag alone.
        final String messageId = ((SystemMessage) this.messages.get(position)).id;
        if (this.readIds.contains(messageId) || SystemMessageManager.getInstance(this.context).isMessageReaded(messageId)) {
            ((SystemMessage) this.messages.get(position)).readed = true;
        }
        boolean isRead = ((SystemMessage) this.messages.get(position)).readed;
        // Recycled rows keep the look of the last message they showed, so each branch below resets
        // colors, visibility and background.
        if (messageId.equals(this.selectedId)) {
            holder.titleView.setTextColor(-1416192);
            holder.timeView.setTextColor(-37888);
            holder.contentView.setVisibility(View.VISIBLE);
            // A detail URL takes priority: with a URL the button shows the detail label, with only
            // a share_id extra it shows the share label, and with neither it is hidden.
            if (TextUtils.isEmpty(((SystemMessage) this.messages.get(position)).detailUrl)) {
                if (TextUtils.isEmpty(((SystemMessage) this.messages.get(position)).getExtra("share_id"))) {
                    holder.actionButton.setVisibility(View.GONE);
                } else {
                    holder.actionButton.setVisibility(View.VISIBLE);
                    holder.actionButton.setText(Html.fromHtml("<u>立即分享</u>"));
                }
            } else {
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.actionButton.setText(Html.fromHtml("<u>查看详情</u>"));
            }
            holder.contentView.setText(((SystemMessage) this.messages.get(position)).content);
            holder.itemLayout.setBackgroundColor(436169728);
        } else {
            holder.timeView.setTextColor(-3355444);
            TextView textView = holder.titleView;
            // Collapsed rows show read messages with a different title color from unread ones.
            int i = isRead ? -6710887 : -13421773;
            textView.setTextColor(i);
            holder.contentView.setVisibility(View.GONE);
            holder.actionButton.setVisibility(View.GONE);
            holder.itemLayout.setBackgroundColor(0);
        }
        holder.titleView.setText(((SystemMessage) this.messages.get(position)).title);
        holder.timeView.setText(((SystemMessage) this.messages.get(position)).time);
        // The listeners capture this position and look the message up again at click time.
        final int i2 = position;
        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemMessage bean = (SystemMessage) MessageAdapter.this.messages.get(i2);
                // Uses the same priority as the label: a message with both a detail URL and a
                // share_id opens the detail page and never shares.
                if (!TextUtils.isEmpty(bean.detailUrl)) {
                    if (MessageAdapter.this.listener != null) {
                        MessageAdapter.this.listener.onDetailClicked(bean.detailUrl);
                    }
                    QHStatDo.event(MessageAdapter.this.context, "360sdk_system_message_detail_button_click", null);
                } else if (!TextUtils.isEmpty(bean.getExtra("share_id"))) {
                    if (MessageAdapter.this.listener != null) {
                        MessageAdapter.this.listener.onShareClicked(bean.getExtra("share_id"), bean.getExtra("slot"));
                    }
                    QHStatDo.event(MessageAdapter.this.context, "360sdk_system_message_share_button_click", null);
                }
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemMessage bean = (SystemMessage) MessageAdapter.this.messages.get(i2);
                boolean needReportReaded = false;
                // Clicking the expanded row collapses it; clicking any other row expands that row
                // instead, because only one ID is selected.
                if (TextUtils.isEmpty(MessageAdapter.this.selectedId) || !MessageAdapter.this.selectedId.equals(messageId)) {
                    MessageAdapter.this.selectedId = messageId;
                    // Only a first read in this adapter is reported: for example, a message
                    // already in readIds or flagged readed by an earlier getView sets no flag and
                    // triggers no callback.
                    if (!(MessageAdapter.this.readIds.contains(messageId) || bean.readed)) {
                        needReportReaded = true;
                        MessageAdapter.this.readIds.add(messageId);
                    }
                    if (!TextUtils.isEmpty(bean.detailUrl)) {
                        QHStatDo.event(MessageAdapter.this.context, "360sdk_system_message_detail_button_show", null);
                    } else if (!TextUtils.isEmpty(bean.getExtra("share_id"))) {
                        QHStatDo.event(MessageAdapter.this.context, "360sdk_system_message_share_button_show", null);
                    }
                } else {
                    MessageAdapter.this.selectedId = null;
                }
                // Redraws before notifying the listener, so the expanded row and new read color
                // show even if the callback is slow or throws.
                MessageAdapter.this.notifyDataSetChanged();
                if (needReportReaded && MessageAdapter.this.listener != null) {
                    MessageAdapter.this.listener.onMessageRead(messageId);
                }
            }
        });
        return convertView;
    }
}
