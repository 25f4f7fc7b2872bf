/*
 * Builds one row of a payment-history list in code. The row has a header with the record's title
 * and timestamp, a line with the payment breakdown, and an extra section below a dashed separator
 * showing the order id and a note, then a 1-pixel divider. bindRecord fills the texts from a
 * PayRecord, choosing an HTML template by how much was paid with coins and vouchers, and
 * formatYuan turns fen amounts into yuan strings. collapse and expand show or hide the extra
 * section and update the arrow icon and background, and isExpanded reads that state back. A new
 * view starts with the section visible until collapse is called.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.res.StringResources;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.pay.PayRecord;
import com.qihoo.gamecenter.sdk.pay.PayViewId;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PayRecordListItemView extends LinearLayout {

    private Context context;

    private PayResources resourceManager;

    private ImageView iconView;

    private TextView titleView, amountView, orderTipView,
        orderIdView, statusView, summaryView;

    private LinearLayout rowLayout, contentLayout;

    private RelativeLayout headerRow, detailRow, infoLayout;

    private LinearLayout expandLayout, expandContainer;

    private String greenTagFormat = "<font color='#afafaf'>%1$s</font> <font color='#39ad33'>%2$s</font>";

    private String orangeTagFormat = "<font color='#afafaf'>%1$s</font> <font color='#ff6600'>%2$s</font>";

    /**
     * Template arguments: %1$s is the pay-type label, shown in dark grey, and %2$s is the amount,
     * in orange, followed by the yuan unit.
     */
    private String amountFormat = "<font color='#4a4847'>%1$s</font><font color='#ff6600'>%2$s</font><font color='#4a4847'>元</font>";

    /**
     * Like amountFormat, but %3$s adds the part paid with coins.
     */
    private String coinAmountFormat = "<font color='#4a4847'>%1$s</font><font color='#ff6600'>%2$s</font><font color='#4a4847'>元</font>,<font color='#4a4847'>360币支付</font><font color='#ff6600'>%3$s</font><font color='#4a4847'>元</font>";

    /**
     * Same text as voucherOnlyFormat: %3$s is the part paid with a voucher.
     */
    private String voucherAmountFormat = "<font color='#4a4847'>%1$s</font><font color='#ff6600'>%2$s</font><font color='#4a4847'>元</font>,<font color='#4a4847'>代金券支付</font><font color='#ff6600'>%3$s</font><font color='#4a4847'>元</font>";

    /**
     * %3$s is the coin part and %4$s the voucher part, each labelled and shown in orange.
     */
    private String coinVoucherAmountFormat = "<font color='#4a4847'>%1$s</font><font color='#ff6600'>%2$s</font><font color='#4a4847'>元</font>,<font color='#4a4847'>360币支付</font><font color='#ff6600'>%3$s</font><font color='#4a4847'>元</font>,<font color='#4a4847'>代金券支付</font><font color='#ff6600'>%4$s</font><font color='#4a4847'>元</font>";

    private String voucherOnlyFormat = "<font color='#4a4847'>%1$s</font><font color='#ff6600'>%2$s</font><font color='#4a4847'>元</font>,<font color='#4a4847'>代金券支付</font><font color='#ff6600'>%3$s</font><font color='#4a4847'>元</font>";

    /**
     * Divides fen by 100 as a double and drops a trailing ".0". For example, 150 gives "1.5", 200
     * gives "2.0" and then "2", and 5 gives "0.05".
     */
    private String formatYuan(long fen) {
        String real = String.valueOf((double)fen / 100.0D);
        PayLog.debug("PayRecordListItemView", "mReal = ", real);
        if (real.endsWith(".0")) {
            real = real.substring(0, real.indexOf("."));
        }
        return real;
    }

    /**
     * Needs headerRow to exist already, so the constructor calls this only after adding headerRow.
     * The title has a fixed 200 dp width, which keeps long titles away from the right-aligned
     * timestamp.
     */
    private void buildHeaderRow() {
        // title row
        RelativeLayout.LayoutParams mTitleParams = new RelativeLayout.LayoutParams(DisplayUtils.dipToPx(context, 200),
            LayoutParams.WRAP_CONTENT);
        titleView = new TextView(context);
        titleView.setLayoutParams(mTitleParams);
        titleView.setTextColor(0xff4a4847);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(context, 13.3f));
        headerRow.addView(titleView);

        // status
        RelativeLayout.LayoutParams statusParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT);
        statusParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        statusParams.rightMargin = DisplayUtils.dipToPx(context, 10);
        statusView = new TextView(context);
        // infoLayout's note view also uses this id. RelativeLayout resolves rules only among
        // siblings, so the two views do not clash.
        statusView.setId(PayViewId.PAY_STATUS_ID.ordinal());
        statusView.setLayoutParams(statusParams);
        statusView.setTextColor(0xffafafaf);
        statusView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(context, 13.3f));
        statusView.setSingleLine(true);
        headerRow.addView(statusView);
    }

    /**
     * Needs detailRow to exist already. The amount text is single-line, so a long breakdown is cut
     * off instead of wrapping.
     */
    private void buildDetailRow() {
        RelativeLayout.LayoutParams funlParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT);
        amountView = new TextView(context);
        amountView.setId(PayViewId.PAY_FUN_ID.ordinal());
        amountView.setLayoutParams(funlParams);
        amountView.setSingleLine(true);
        amountView.setTextColor(0xff4a4847);
        amountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(context, 13.3f));
        detailRow.addView(amountView);
    }

    /**
     * Lays out infoLayout: the order-id label sits at the left with the id to its right. The note
     * label sits below the label, and the summary fills the rest of that line.
     */
    private void buildInfoRows() {
        // order id tip
        RelativeLayout.LayoutParams orderidslParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT);
        orderidslParams.leftMargin = DisplayUtils.dipToPx(context, 10);
        orderTipView = new TextView(context);
        orderTipView.setId(PayViewId.ORDER_TIP_ID.ordinal());
        orderTipView.setLayoutParams(orderidslParams);
        orderTipView.setText(StringResources.getString(StringResources.StringKey.order_account));
        orderTipView.setTextColor(0xff4a4847);
        orderTipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(context, 13.3f));
        infoLayout.addView(orderTipView);

        // order id
        RelativeLayout.LayoutParams orderIdParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT);
        orderIdParams.addRule(RelativeLayout.RIGHT_OF, PayViewId.ORDER_TIP_ID.ordinal());
        orderIdView = new TextView(context);
        orderIdView.setId(PayViewId.ORDER_ID.ordinal());
        orderIdView.setLayoutParams(orderIdParams);
        orderIdView.setTextColor(0xff4a4847);
        orderIdView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(context, 13.3f));
        orderIdView.setSingleLine(true);
        infoLayout.addView(orderIdView);

        // note tip
        RelativeLayout.LayoutParams statusParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT);
        statusParams.addRule(RelativeLayout.BELOW, PayViewId.ORDER_TIP_ID.ordinal());
        statusParams.leftMargin = DisplayUtils.dipToPx(context, 10);
        statusParams.topMargin = DisplayUtils.dipToPx(context, 5);
        TextView noteView = new TextView(context);
        noteView.setId(PayViewId.PAY_STATUS_ID.ordinal());
        noteView.setLayoutParams(statusParams);
        noteView.setTextColor(0xff4a4847);
        noteView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(context, 13.3f));
        noteView.setText(StringResources.getString(StringResources.StringKey.note_tips));
        infoLayout.addView(noteView);

        // summary
        RelativeLayout.LayoutParams summaryParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT);
        summaryParams.addRule(RelativeLayout.BELOW, PayViewId.ORDER_TIP_ID.ordinal());
        // PAY_STATUS_ID here refers to noteView, the sibling in infoLayout, so the summary starts
        // just after the note label.
        summaryParams.addRule(RelativeLayout.RIGHT_OF, PayViewId.PAY_STATUS_ID.ordinal());
        summaryParams.topMargin = DisplayUtils.dipToPx(context, 5);
        summaryView = new TextView(context);
        summaryView.setLayoutParams(summaryParams);
        summaryView.setTextColor(0xff4a4847);
        summaryView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(context, 13.3f));
        infoLayout.addView(summaryView);
    }

    /**
     * Builds the view tree: contentLayout (vertical) holds rowLayout (text column plus icon
     * column), then expandLayout (dashed line), then expandContainer (infoLayout), then the
     * divider. Each build method runs right after the container it fills has been created.
     */
    public PayRecordListItemView(Context context, Intent data) {
        super(context);

        this.context = context;

        resourceManager = PayResources.getInstance(context);

        // main contents
        contentLayout = new LinearLayout(context);
        LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mainLayoutParams.rightMargin = DisplayUtils.dipToPx(context, 1);
        contentLayout.setLayoutParams(mainLayoutParams);
        contentLayout.setOrientation(VERTICAL);
        this.addView(contentLayout);

        // row layout
        LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rowLayoutParams.topMargin = DisplayUtils.dipToPx(context, 10);
        rowLayoutParams.bottomMargin = DisplayUtils.dipToPx(context, 10);
        rowLayout = new LinearLayout(context);
        rowLayout.setLayoutParams(rowLayoutParams);
        contentLayout.addView(rowLayout);

        // left contents
        LinearLayout.LayoutParams columnParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(VERTICAL);
        column.setLayoutParams(columnParams);
        rowLayout.addView(column);

        // header row
        LinearLayout.LayoutParams headerRowParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        headerRow = new RelativeLayout(context);
        headerRow.setLayoutParams(headerRowParams);
        headerRow.setGravity(Gravity.CENTER_VERTICAL);
        column.addView(headerRow);

        buildHeaderRow();

        // detail row
        LinearLayout.LayoutParams detailRowParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        detailRowParams.topMargin = DisplayUtils.dipToPx(context, 5);
        detailRow = new RelativeLayout(context);
        detailRow.setLayoutParams(detailRowParams);
        detailRow.setGravity(Gravity.CENTER_VERTICAL);
        column.addView(detailRow);

        buildDetailRow();

        // icon view
        LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // These margins change rowLayoutParams, which rowLayout already holds, so they set the
        // row's side margins at the next layout. The icon column uses iconLayoutParams and gets no
        // margins.
        rowLayoutParams.leftMargin = DisplayUtils.dipToPx(context, 10);
        rowLayoutParams.rightMargin = DisplayUtils.dipToPx(context, 10);
        column = new LinearLayout(context);
        column.setLayoutParams(iconLayoutParams);
        rowLayout.addView(column);

        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // 17 equals Gravity.CENTER, so the icon is centred in its column.
        iconParams.gravity = 17;
        iconView = new ImageView(this.context);
        iconView.setLayoutParams(iconParams);
        iconView.setBackgroundDrawable(resourceManager.getDrawable(1073741827));
        column.addView(iconView);

        // dash line
        LinearLayout.LayoutParams dashedLineParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dashedLineParams.leftMargin = DisplayUtils.dipToPx(context, 10);
        dashedLineParams.rightMargin = DisplayUtils.dipToPx(context, 10);
        expandLayout = new LinearLayout(context);
        expandLayout.setLayoutParams(dashedLineParams);
        contentLayout.addView(expandLayout);

        LinearLayout.LayoutParams iconParams2 = new LinearLayout.LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        ImageView avatar = new ImageView(this.context);
        avatar.setLayoutParams(iconParams2);
        avatar.setScaleType(ImageView.ScaleType.FIT_XY);
        // The bitmap is tiled in both directions to fill the full width. If the drawable is not a
        // BitmapDrawable, the separator gets no background.
        Drawable drawable = resourceManager.getDrawable(1073742048);
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bd = (BitmapDrawable)drawable;
            bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            bd.setDither(true);
            avatar.setBackgroundDrawable(bd);
        }
        expandLayout.addView(avatar);

        // expand container
        LinearLayout.LayoutParams expandContainerLayoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        expandContainerLayoutParams.topMargin = DisplayUtils.dipToPx(context, 10);
        expandContainerLayoutParams.bottomMargin = DisplayUtils.dipToPx(context, 10);
        expandContainer = new LinearLayout(context);
        expandContainer.setLayoutParams(expandContainerLayoutParams);
        contentLayout.addView(expandContainer);

        // info row
        LinearLayout.LayoutParams infoRowLayoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        infoRowLayoutParams.rightMargin = DisplayUtils.dipToPx(context, 10);
        infoLayout = new RelativeLayout(context);
        infoLayout.setLayoutParams(infoRowLayoutParams);
        infoLayout.setGravity(Gravity.CENTER_VERTICAL);
        expandContainer.addView(infoLayout);

        buildInfoRows();

        // bottom split
        LinearLayout.LayoutParams dividerLayoutParams = new LinearLayout.LayoutParams(
            LayoutParams.MATCH_PARENT, 1);
        // Both the height and the bottom margin are raw pixels, not dp, so the divider stays 1
        // pixel thick on every screen.
        dividerLayoutParams.bottomMargin = 1;
        LinearLayout divider = new LinearLayout(context);
        divider.setLayoutParams(dividerLayoutParams);
        divider.setBackgroundColor(0xffd6d6d6);
        contentLayout.addView(divider);

        PayLog.debug("PayRecordListItemView", "PayRecordListItemView construction end!");
    }

    /**
     * Hides the extra section and its separator, restores the icon drawable set in the
     * constructor, and removes the background that expand set.
     */
    public void collapse() {
        expandContainer.setVisibility(GONE);
        expandLayout.setVisibility(GONE);
        iconView.setBackgroundDrawable(resourceManager.getDrawable(1073741827));
        contentLayout.setBackgroundDrawable(null);
    }

    /**
     * data must not be null. If the record was already clicked, the title goes back to the default
     * dark grey.
     */
    public void expand(PayRecord data) {
        expandContainer.setVisibility(VISIBLE);
        expandLayout.setVisibility(VISIBLE);
        iconView.setBackgroundDrawable(resourceManager.getDrawable(1073741830));
        Drawable shadow = resourceManager.getDrawable(-1073741631);
        contentLayout.setBackgroundDrawable(shadow);
        if (data.isClicked()) {
            titleView.setTextColor(0xff4a4847);
        }
        PayLog.debug("PayRecordListItemView", "showExpendview end!");
    }

    /**
     * The timestamp uses the device's default locale. Records newer than curTimeStamp get an
     * orange title, and all others get dark grey.
     */
    public void bindRecord(PayRecord record, long curTimeStamp) {
        String timeStampStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(record.getTime()));
        statusView.setText(timeStampStr);
        if (record.getTime() > curTimeStamp) {
            this.titleView.setTextColor(0xffff6600);
            PayLog.debug("PayRecordListItemView", new Object[]{"Color click=", record.isClicked()});
        } else {
            this.titleView.setTextColor(0xff4a4847);
            PayLog.debug("PayRecordListItemView", new Object[]{"Black click=", record.isClicked()});
        }
        this.orderIdView.setText(record.getOrderId());
        this.titleView.setText(record.getTitle());
        String money = null;
        String total, coinPay, vouchersPay = null;
        // With both coins and vouchers, this checks whether they cover the whole total. For
        // example, a total of 1000 with coins 300 and vouchers 200 does not, so the slots get "5",
        // "3" for coins and "2" for vouchers. Here coinPay holds the voucher amount and
        // vouchersPay the coin amount.
        if (record.getCoinAmount() > 0) {
            if (record.getVoucherAmount() > 0) {
                if (record.getTotalAmount() != record.getVoucherAmount() + record.getCoinAmount()) {
                    total = formatYuan(record.getTotalAmount() - record.getVoucherAmount() - record.getCoinAmount());
                    coinPay = formatYuan(record.getVoucherAmount());
                    vouchersPay = formatYuan(record.getCoinAmount());
                    money = String.format(this.coinVoucherAmountFormat, new Object[]{record.getPayType(), total, vouchersPay, coinPay});
                } else {
                    total = formatYuan(record.getTotalAmount() - record.getVoucherAmount());
                    coinPay = formatYuan(record.getVoucherAmount());
                    money = String.format(this.voucherOnlyFormat, new Object[]{record.getPayType(), total, coinPay});
                }
            } else {
                // Coins only. For example, a total of 1000 with coins 300 gives "7" under the
                // pay-type label and "3" as the coin part.
                total = formatYuan(record.getTotalAmount() - record.getCoinAmount());
                coinPay = formatYuan(record.getCoinAmount());
                money = String.format(this.coinAmountFormat, new Object[]{record.getPayType(), total, coinPay});
            }
        } else if ((record.getVoucherAmount() <= 0) || (record.getPayType().equals("代金券支付"))) {
            total = formatYuan(record.getTotalAmount());
            money = String.format(this.amountFormat, new Object[]{record.getPayType(), total});
        } else {
            total = formatYuan(record.getTotalAmount() - record.getVoucherAmount());
            coinPay = formatYuan(record.getVoucherAmount());
            // Voucher amount positive under another pay type. For example, a total of 1000 with
            // vouchers 400 gives "6" and "4".
            money = String.format(this.voucherAmountFormat, new Object[]{record.getPayType(), total, coinPay});
        }
        // Html.fromHtml applies the font colours from the chosen template.
        this.amountView.setText(Html.fromHtml(money));
        String txt = record.getNote();
        // For records with type code 1053, total minus voucher is appended with a fixed suffix.
        // For example, a total of 1000 with vouchers 400 appends "6". vouchersPay is reused here
        // only as a holder.
        if (record.getTypeCode() == 1053) {
            vouchersPay = formatYuan(record.getTotalAmount() - record.getVoucherAmount());
            txt = txt + vouchersPay + "元转为360币余额";
        }
        // Adds a full-width period unless the note already ends in a full-width period, an ASCII
        // period or a full-width exclamation mark. For example, "abc" becomes "abc。".
        if ((!txt.endsWith("。")) && (!txt.endsWith(".")) && (!txt.endsWith("！"))) {
            txt = txt + "。";
        }
        this.summaryView.setText(txt);
        PayLog.debug("PayRecordListItemView", new Object[]{"updateUi end!, record Id : ", record.getOrderId()});
    }

    /**
     * Checks only expandContainer. collapse and expand always change it together with
     * expandLayout, so this reflects both.
     */
    public boolean isExpanded() {
        return expandContainer.getVisibility() == VISIBLE;
    }
}
