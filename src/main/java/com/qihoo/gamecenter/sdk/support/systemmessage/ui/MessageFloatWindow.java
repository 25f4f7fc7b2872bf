/*
 * A clickable horizontal bar on a translucent black background. It shows one system message's
 * title on the left and a fixed details label on the right. The constructor calls init, which
 * builds both text views once. setMsg stores the message and shows its title. A click anywhere on
 * the bar passes the stored message to the listener registered through setListener.
 */
package com.qihoo.gamecenter.sdk.support.systemmessage.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessage;

public class MessageFloatWindow extends LinearLayout {
    private SystemMessage message;
    private TextView titleView;
    private MessageClickListener listener;


    public MessageFloatWindow(Context context) {
        super(context);
        init();
    }

    private void init() {
        final Context context = getContext();
        setBackgroundColor(Color.parseColor("#99000000"));
        setGravity(Gravity.CENTER_VERTICAL);
        setOrientation(LinearLayout.HORIZONTAL);
        titleView = new TextView(context);
        // Zero width with weight 1 gives the title all the space the label leaves, so a long title
        // is cut with an ellipsis instead of pushing the label off the bar.
        LinearLayout.LayoutParams titlePrams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        titlePrams.leftMargin = DisplayUtils.dipToPx(context, 14);
        titlePrams.rightMargin = DisplayUtils.dipToPx(context, 65);
        titlePrams.weight = 1;
        titleView.setLayoutParams(titlePrams);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setTextColor(Color.parseColor("#ffffff"));
        titleView.setIncludeFontPadding(false);
        addView(titleView);
        TextView tv1 = new TextView(context);
        LayoutParams cp = new LayoutParams(LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        cp.rightMargin = DisplayUtils.dipToPx(context, 9);
        tv1.setLayoutParams(cp);
        tv1.setTextColor(Color.parseColor("#ffffff"));
        tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tv1.setIncludeFontPadding(false);
        tv1.setText("详情 >>");
        tv1.setSingleLine(true);
        addView(tv1);

        // The whole bar is the click target, not just the label.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before setListener are dropped, and message is still null if setMsg was
                // never called.
                if (listener!=null){
                    listener.onMessageClick(getContext(),message);
                }
            }
        });
    }

    public SystemMessage getMsg() {
        return message;
    }

    public void setListener(MessageClickListener listener){
        this.listener = listener;
    }

    /**
     * msg must not be null, because its title is read at once.
     */
    public void setMsg(SystemMessage msg) {
        this.message = msg;
        titleView.setText(msg.title);
    }
    public interface MessageClickListener{
        void onMessageClick(Context context,SystemMessage systemMessage);
    }

}
