package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.pay.PayViewId;
import com.qihoo.gamecenter.sdk.pay.util.ActionCallback;

/**
 * The number and password of a prepaid card: a phone charge card, or a J card.
 */
public class PayCardInfoInputor extends LinearLayout {

    public static final int CARD_NO_ID = PayViewId.PAY_CREDIT_CARD.ordinal();
    public static final int CARD_PWD_ID = PayViewId.PAY_CARD_DETAIL_FAKE_PWD.ordinal();

    private final boolean mobileCard;
    private final EditText cardNo;
    private final EditText cardPwd;
    private ActionCallback eventListener;

    /** mobileCard: a phone charge card; otherwise a J card. */
    public PayCardInfoInputor(Context context, boolean mobileCard) {
        super(context);
        this.mobileCard = mobileCard;
        setOrientation(VERTICAL);
        cardNo = field(CARD_NO_ID, mobileCard ? "充值卡卡号" : "骏网一卡通卡号");
        cardPwd = field(CARD_PWD_ID, mobileCard ? "充值卡密码" : "骏网一卡通密码");
        cardPwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Done on the password is the same as the pay button (65291).
                if (eventListener != null) {
                    eventListener.onAction(65291, PayCardInfoInputor.this);
                }
                return false;
            }
        });
    }

    private EditText field(int id, String hint) {
        EditText text = new EditText(getContext());
        text.setId(id);
        text.setHint(hint);
        text.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Weight 1 each: side by side in landscape the two fields share the row.
        addView(text, new LayoutParams(-1, -2, 1.0f));
        return text;
    }

    /** 65281 landscape, 65282 portrait: the fields sit side by side in landscape. */
    public void onStateChanged(int state) {
        setOrientation(state == 65281 ? HORIZONTAL : VERTICAL);
    }

    public void setEventListener(ActionCallback listener) {
        this.eventListener = listener;
    }

    public String getInputValue(int id) {
        return (id == CARD_NO_ID ? cardNo : cardPwd).getText().toString();
    }

    /** What is wrong with the input, or null when both fields are filled. */
    public String checkInput() {
        if (TextUtils.isEmpty(getInputValue(CARD_NO_ID).trim())) {
            return mobileCard ? "请输入充值卡卡号" : "请输入卡号";
        }
        if (TextUtils.isEmpty(getInputValue(CARD_PWD_ID).trim())) {
            return mobileCard ? "请输入充值卡密码" : "请输入卡密码";
        }
        return null;
    }
}
