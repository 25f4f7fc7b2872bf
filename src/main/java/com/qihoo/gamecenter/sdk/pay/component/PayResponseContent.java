package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.pay.task.OrderResponse;
import com.qihoo.gamecenter.sdk.pay.util.ActionCallback;

/**
 * How a payment ended: the message and, for a finished order, a button back to the game, which
 * tells the pay callback 65292 with the order and the message.
 */
public class PayResponseContent extends LinearLayout {

    public static final int ACTION_BACK_TO_GAME = 65292;

    private final TextView messageView;
    private final Button backButton;
    private ActionCallback payCallback;
    private OrderResponse.OrderResult orderResult;
    private String message;

    public PayResponseContent(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        messageView = new TextView(context);
        messageView.setTextColor(0xFF333333);
        messageView.setGravity(Gravity.CENTER);
        backButton = new Button(context);
        backButton.setVisibility(View.GONE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (payCallback != null) {
                    payCallback.onAction(ACTION_BACK_TO_GAME, view, orderResult, message);
                }
            }
        });
        addView(messageView, -1, -2);
        addView(backButton, -1, -2);
    }

    /** The width it is laid out at before it is measured. */
    public void setInitWidth(int width) {
        setMinimumWidth(width);
    }

    /** resultCode 0 asks for more (the message only), 1 ended the order. */
    public void setContent(int resultCode, String message, OrderResponse.OrderResult orderResult) {
        this.message = message;
        this.orderResult = orderResult;
        messageView.setText(message);
        backButton.setVisibility(resultCode == 1 ? View.VISIBLE : View.GONE);
    }

    public void setBackToGame(String text) {
        backButton.setText(text);
    }

    public void setPayCallback(ActionCallback callback) {
        this.payCallback = callback;
    }
}
