package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import java.math.BigDecimal;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;

/**
 * A grid of amounts (in fen) to pick one from, shown in yuan with the unit; the default amount
 * starts picked, and the listener hears each pick.
 */
public class PayAmountSelectorGrid extends GridLayout {

    public interface AmountSelectedListener {
        void onAmountSelected(String value);
    }

    private AmountSelectedListener listener;
    private String unit = "";
    private String selectedAmount;

    public PayAmountSelectorGrid(Context context) {
        super(context);
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setOnAmountSelectedListener(AmountSelectedListener listener) {
        this.listener = listener;
    }

    public void setDataArray(String[] amounts, String defaultAmount, int columnCount) {
        removeAllViews();
        setColumnCount(columnCount);
        selectedAmount = null;
        for (final String amount : amounts) {
            final Button button = new Button(getContext());
            long fen = Long.parseLong(amount);
            button.setText((fen % 100 == 0 ? String.valueOf(fen / 100)
                    : BigDecimal.valueOf(fen, 2).toPlainString()) + unit);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    select(button, amount);
                    if (listener != null) {
                        listener.onAmountSelected(amount);
                    }
                }
            });
            addView(button);
            if (amount.equals(defaultAmount)) {
                select(button, amount);
            }
        }
    }

    private void select(Button button, String amount) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(getChildAt(i) == button);
        }
        selectedAmount = amount;
    }

    /** The picked amount, or null. */
    public String getSelectedAmount() {
        return selectedAmount;
    }
}
