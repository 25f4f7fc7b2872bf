package com.qihoo.gamecenter.sdk.pay.res;

import android.content.Context;
import android.text.InputFilter;
import android.widget.EditText;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;

/**
 * Plain views the pay screens build the same way: texts and dividers.
 */
public class PayResHelper {

    /** A dark one-line text with the given layout. */
    public static TextView createTextView(Context context, ViewGroup.LayoutParams params) {
        TextView text = new TextView(context);
        text.setLayoutParams(params);
        text.setTextColor(0xFF333333);
        text.setSingleLine(true);
        return text;
    }

    /** A lighter one-line text, for secondary labels. */
    public static TextView createSecondaryTextView(Context context, ViewGroup.LayoutParams params) {
        TextView text = createTextView(context, params);
        text.setTextColor(0xFF999999);
        return text;
    }

    /** A vertical line thickness dp wide, of the colour, filling its parent's height. */
    public static View createDivider(Context context, int thickness, int color) {
        View line = new View(context);
        line.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtils.dip2px(context, thickness),
                ViewGroup.LayoutParams.MATCH_PARENT));
        line.setBackgroundColor(color);
        return line;
    }

    /** Limits a card number field to maxLen characters of digits and the spaces between groups. */
    public static void applyCardFilter(EditText editText, int maxLen) {
        editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLen),
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end,
                            android.text.Spanned dest, int dstart, int dend) {
                        StringBuilder kept = new StringBuilder();
                        for (int i = start; i < end; i++) {
                            char c = source.charAt(i);
                            if (Character.isDigit(c) || c == ' ') {
                                kept.append(c);
                            }
                        }
                        return kept.length() == end - start ? null : kept;
                    }
                } });
    }
}
