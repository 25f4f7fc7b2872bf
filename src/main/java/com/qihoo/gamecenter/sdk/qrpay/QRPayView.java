/*
 * Drives a modal QR-code payment panel. startPay validates the incoming intent, then either shows
 * a chooser or goes straight to one of two channels, weixin or ali. Choosing a channel requests a
 * server order through PayOrderTask, preceded by an OrderQueryTask coin order when recharging. A
 * weixin order yields payload text that ZXing encodes locally, while an ali order yields an image
 * URL that is downloaded on a worker thread; both threads post to uiHandler, which shows the code,
 * runs a once-per-second countdown and hands the order id to QRPayLauncher to wait for the
 * outcome. The shared fields payState, isError, quitShown and remainingSeconds decide what the
 * close, quit and continue buttons do.
 */
package com.qihoo.gamecenter.sdk.qrpay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.common.CallbackIdStore;
import com.qihoo.gamecenter.sdk.common.DasReporter;
import com.qihoo.gamecenter.sdk.common.http.ResponseCallback;
import com.qihoo.gamecenter.sdk.common.util.ToastUtils;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.common.util.NetworkUtils;
import com.qihoo.gamecenter.sdk.common.util.JsonUtils;
import com.qihoo.gamecenter.sdk.support.utils.Logger;
import com.qihoo.gamecenter.sdk.pay.task.OrderQueryTask;
import com.qihoo.gamecenter.sdk.pay.task.OrderResponse.OrderResult;
import com.qihoo.gamecenter.sdk.pay.util.ActionCallback;
import com.qihoo.gamecenter.sdk.pay.util.AppInstallChecker;
import com.qihoo.gamecenter.sdk.pay.util.PayIntentUtils;
import com.qihoo.gamecenter.sdk.pay.request.PayOrderTask;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint({"HandlerLeak"})
public class QRPayView extends FrameLayout {
    // Decoded ali QR image, written by the download thread and read on the main thread in
    // uiHandler; clearOrderData recycles and nulls it.
    private Bitmap aliQrBitmap;
    // Server order id for the weixin channel; uiHandler treats an empty value as failure and shows
    // the weixin error panel instead of the code.
    private String weixinOrderId;
    // Server order id for the ali channel, checked by uiHandler the same way as the weixin one.
    private String aliOrderId;
    // Payload text from the weixin order response, kept so the refresh button can encode the QR
    // code again without creating a new order.
    private String weixinPayData;
    // Image URL from the ali order response, kept so the refresh button can download it again.
    private String aliQrUrl;
    private TextView weixinTipView;
    private TextView aliTipView;
    // Pay request received by startPay; extras such as app_order_id, bank_code and access_token
    // are written into it before it is used to build order URLs and passed to QRPayLauncher.
    private Intent payIntent;
    private TextView statusTextView;
    // Non-null while a coin order request is in flight; startCoinPayment returns early while it is
    // set, so repeated clicks start only one request.
    private OrderQueryTask orderQueryTask;
    private OnQuitListener quitListener;
    // The content area holds seven sibling panels: this chooser, two QR panels, two error panels,
    // the loading panel and the quit panel; each show method makes exactly one of them visible.
    private LinearLayout channelLayout;
    private LinearLayout weixinQrLayout;
    private LinearLayout aliQrLayout;
    private RelativeLayout weixinErrorLayout;
    private RelativeLayout aliErrorLayout;
    private LinearLayout loadingLayout;
    private LinearLayout quitLayout;
    private ImageView weixinQrImage;
    private ImageView aliQrImage;
    private TextView weixinRefreshButton;
    private TextView aliRefreshButton;
    private ImageView weixinIcon;
    private ImageView aliIcon;
    private ImageView weixinArrow;
    private ImageView aliArrow;
    private RelativeLayout weixinChannelButton;
    private RelativeLayout aliChannelButton;
    private TextView amountTextView;
    private TextView productTextView;
    private ImageView closeButton;
    private PluginLoadingView loadingView;
    private TextView versionTextView;
    private TextView quitButton;
    private TextView continueButton;
    // QR bitmap encoded on a worker thread by createWeixinQrBitmap; it stays null when encoding
    // fails, which makes uiHandler show the weixin error panel.
    private Bitmap weixinQrBitmap;
    // Text copied into statusTextView by showQuitPanel; callers assign it right before opening the
    // panel.
    private String statusText = "";
    // Callback object looked up from the intent's callback_id in startPay; deliverResult hands
    // every result to it.
    private Object callback = null;
    // Format applied in startPay to the amount divided by 100.0, so it takes one floating-point
    // argument.
    private String amountFormat = "";
    // HTML snippet whose %1$s placeholder receives the remaining time as mm:ss; the countdown
    // renders it through Html.fromHtml.
    private String weixinTipFormat = "<font color='#45C144'>\u8bf7\u5728: </font><font color='#333333'>%1$s</font><font color='#45C144'> \u5185\u4f7f\u7528\u5fae\u4fe1\u626b\u63cf\u4e8c\u7ef4\u7801\u652f\u4ed8</font>";
    // Same layout as the weixin tip, for the ali panel.
    private String aliTipFormat = "<font color='#00A1E9'>\u8bf7\u5728: </font><font color='#333333'>%1$s</font><font color='#00A1E9'> \u5185\u4f7f\u7528\u652f\u4ed8\u5b9d\u626b\u63cf\u4e8c\u7ef4\u7801\u652f\u4ed8</font>";
    // Countdown in seconds, 300 giving the initial 05:00. Two sentinels steer the tick handler:
    // Integer.MAX_VALUE makes ticks do nothing, ending the countdown after a result arrives, and
    // Integer.MIN_VALUE makes the next tick open the quit panel and reset QRPayLauncher.
    private int remainingSeconds = 300;
    // Last panel state recorded by a show method; the continue button switches on it to go back
    // there after the quit panel.
    private PayState payState = PayState.PAY_START;
    // Set while the quit panel is showing; a non-error showQuitPanel call is ignored while it is
    // set, and every other show method clears it.
    private boolean quitShown = false;
    // Selected channel; decides which order request runs after a coin order and which tip view the
    // countdown updates.
    private boolean isWeixin = true;
    // True when the quit panel was opened for a finished or failed payment; then the continue
    // button is hidden, the close button leaves directly and the quit button sends no second
    // result.
    private boolean isError = false;
    // Flags sent with most analytics reports; the constructor fills both with 0 and startPay
    // overwrites them from the intent.
    private HashMap<String, String> reportParams = new HashMap<>();
    // Set once the recharge coin order succeeds, so a later startPayment goes straight to the
    // channel order instead of creating another coin order.
    private boolean coinOrderCreated = false;

    // what 1: weixin QR ready, what 2: ali QR ready, what 3: countdown tick
    @SuppressLint({"HandlerLeak"})
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // The Handler is built without a Looper argument, so messages run on the thread that
            // created this view; the worker threads in loadWeixinQr and loadAliQr post here
            // instead of touching views themselves.
            if (message.what == 1) {
                // Shows the code only when encoding produced a bitmap and the order id is known;
                // either missing value falls through to the error panel with its refresh button.
                if (QRPayView.this.weixinQrImage != null && QRPayView.this.weixinQrBitmap != null) {
                    QRPayView.this.weixinQrImage.setBackgroundDrawable(new BitmapDrawable(QRPayView.this.weixinQrBitmap));
                    if (!TextUtils.isEmpty(QRPayView.this.weixinOrderId)) {
                        // Shows the QR panel, starts the countdown chain with an immediate tick
                        // and starts waiting for the order outcome. The immediate tick turns 300
                        // into 299, so the tip reads 04:59 right away.
                        QRPayView.this.showWeixinQr();
                        QRPayView.this.isWeixin = true;
                        QRPayView.this.uiHandler.sendEmptyMessage(3);
                        QRPayView.this.queryWeixinPayResult(QRPayView.this.weixinOrderId);
                        // Resets the tip to the full time before the first tick replaces it.
                        QRPayView.this.weixinTipView.setText(String.format(QRPayView.this.weixinTipFormat, "05:00"));
                        DasReporter.report(QRPayView.this.context, "", QRPayView.this.reportParams);
                    } else {
                        QRPayView.this.showWeixinError();
                        DasReporter.report(QRPayView.this.context, "", QRPayView.this.reportParams);
                    }
                } else {
                    QRPayView.this.showWeixinError();
                    DasReporter.report(QRPayView.this.context, "", QRPayView.this.reportParams);
                }
            } else if (message.what == 2) {
                // Mirrors the weixin branch for the downloaded ali image.
                if (QRPayView.this.aliQrImage != null && QRPayView.this.aliQrBitmap != null) {
                    QRPayView.this.aliQrImage.setBackgroundDrawable(new BitmapDrawable(QRPayView.this.aliQrBitmap));
                    if (!TextUtils.isEmpty(QRPayView.this.aliOrderId)) {
                        QRPayView.this.queryAliPayResult(QRPayView.this.aliOrderId);
                        QRPayView.this.showAliQr();
                        QRPayView.this.isWeixin = false;
                        QRPayView.this.aliTipView.setText(String.format(QRPayView.this.aliTipFormat, "05:00"));
                        QRPayView.this.uiHandler.sendEmptyMessage(3);
                        DasReporter.report(QRPayView.this.context, "", QRPayView.this.reportParams);
                    } else {
                        QRPayView.this.showAliError();
                        DasReporter.report(QRPayView.this.context, "", QRPayView.this.reportParams);
                    }
                } else {
                    QRPayView.this.showAliError();
                    DasReporter.report(QRPayView.this.context, "", QRPayView.this.reportParams);
                }
            } else if (message.what == 3 && QRPayView.this.remainingSeconds != Integer.MAX_VALUE) {
                // Integer.MIN_VALUE is set by the quit button; the chain stops here after opening
                // the quit panel and resetting QRPayLauncher.
                if (QRPayView.this.remainingSeconds == Integer.MIN_VALUE) {
                    QRPayView.this.statusText = "";
                    QRPayView.this.showQuitPanel(true);
                    QRPayLauncher.reset();
                } else if (QRPayView.this.remainingSeconds > 0) {
                    // Decrements first, then formats as mm:ss with a literal leading zero on the
                    // minutes, which holds because starting from 300 keeps minutes below 10.
                    // Example: 65 becomes 64, giving minutes 1 and seconds 4, and the text 01:04.
                    QRPayView.this.remainingSeconds = QRPayView.this.remainingSeconds - 1;
                    int minutes = QRPayView.this.remainingSeconds / 60;
                    int seconds = QRPayView.this.remainingSeconds % 60;
                    String time = "0" + minutes + ":" + (seconds < 10 ? "0" + seconds : String.valueOf(seconds));
                    if (QRPayView.this.isWeixin) {
                        QRPayView.this.weixinTipView.setText(Html.fromHtml(String.format(QRPayView.this.weixinTipFormat, time)));
                    } else {
                        QRPayView.this.aliTipView.setText(Html.fromHtml(String.format(QRPayView.this.aliTipFormat, time)));
                    }
                    // Reschedules itself one second later; the chain runs until a sentinel is set
                    // or zero is reached.
                    QRPayView.this.uiHandler.sendEmptyMessageDelayed(3, 1000L);
                } else {
                    // Time ran out: opens the quit panel in error mode, reports failure code 1 to
                    // the caller and resets QRPayLauncher.
                    QRPayView.this.statusText = "";
                    QRPayView.this.showQuitPanel(true);
                    QRPayView.this.deliverResult(1, "");
                    QRPayLauncher.reset();
                    if (QRPayView.this.isWeixin) {
                        DasReporter.report(QRPayView.this.context, "", QRPayView.this.reportParams);
                    } else {
                        DasReporter.report(QRPayView.this.context, "", QRPayView.this.reportParams);
                    }
                }
            }
            super.handleMessage(message);
        }
    };
    private Context context;
    // Resource helper that attaches drawables and state backgrounds to views by resource id.
    private PayResources resources;

    // Builds the whole view tree immediately so every panel field exists before startPay runs; the
    // report flags start as 0 until startPay reads the intent.
    public QRPayView(Context context) {
        super(context);
        this.context = context;
        // resources must be set before initView, which applies drawables through it.
        this.resources = PayResources.getInstance(this.context);
        initView();
        this.reportParams.put("isRecharge", "0");
        this.reportParams.put("isCoupon", "0");
    }

    // Wraps code and message into the SDK result JSON, passes it to the callback found in startPay
    // and also returns the JSON text. This class sends 0 for success and 1 for failure, plus two
    // other codes for mapped server errors.
    private String deliverResult(int code, String message) {
        String result = JsonUtils.buildResultJson(code, message, null).toString();
        DasReporter.notifyCallback(this.callback, result);
        return result;
    }

    // Builds the two channel rows inside a vertical layout; each row is a RelativeLayout with an
    // icon and label on the left and an arrow on the right. Layout ints are Android constants: -1
    // is MATCH_PARENT, -2 WRAP_CONTENT, orientation 1 vertical, gravity 16 center vertical, and
    // rules 11 and 15 align to the parent's right and center vertically.
    @SuppressLint({"RtlHardcoded"})
    private void buildChannelChooser(LinearLayout parent) {
        int padding = DisplayUtils.dipToPx(this.context, 12.0F);
        this.channelLayout = new LinearLayout(this.context);
        this.channelLayout.setOrientation(1);
        LinearLayout.LayoutParams chooserParams = new LinearLayout.LayoutParams(-1, -2);
        chooserParams.topMargin = DisplayUtils.dipToPx(this.context, 16.0F);
        this.channelLayout.setLayoutParams(chooserParams);
        parent.addView(this.channelLayout);

        this.weixinIcon = new ImageView(this.context);
        this.aliIcon = new ImageView(this.context);
        this.weixinArrow = new ImageView(this.context);
        this.aliArrow = new ImageView(this.context);

        this.weixinChannelButton = new RelativeLayout(this.context);
        this.weixinChannelButton.setPadding(padding, padding, padding, padding);
        LinearLayout.LayoutParams weixinButtonParams = new LinearLayout.LayoutParams(-1, DisplayUtils.dipToPx(this.context, 50.0F));
        // Side margin is twice the 12dp padding, 24dp, for both rows.
        int sideMargin = padding * 2;
        weixinButtonParams.rightMargin = sideMargin;
        weixinButtonParams.leftMargin = sideMargin;
        this.weixinChannelButton.setLayoutParams(weixinButtonParams);

        LinearLayout weixinRow = new LinearLayout(this.context);
        weixinRow.setLayoutParams(new RelativeLayout.LayoutParams(-2, -1));
        this.weixinChannelButton.addView(weixinRow);

        LinearLayout.LayoutParams weixinIconParams = new LinearLayout.LayoutParams(DisplayUtils.dipToPx(this.context, 28.0F), DisplayUtils.dipToPx(this.context, 28.0F));
        weixinIconParams.gravity = 16;
        this.weixinIcon.setLayoutParams(weixinIconParams);
        weixinRow.addView(this.weixinIcon);

        TextView weixinLabel = new TextView(this.context);
        weixinLabel.setText("微信支付");
        weixinLabel.setTextSize(14.0F);
        weixinLabel.setTextColor(-10066330);

        LinearLayout.LayoutParams weixinLabelParams = new LinearLayout.LayoutParams(-2, -2);
        weixinLabelParams.gravity = 16;
        weixinLabelParams.leftMargin = padding;
        weixinLabel.setLayoutParams(weixinLabelParams);
        weixinRow.addView(weixinLabel);

        // The arrow is pinned to the row's right edge and centred vertically, independent of the
        // label width.
        RelativeLayout.LayoutParams weixinArrowParams = new RelativeLayout.LayoutParams(DisplayUtils.dipToPx(this.context, 22.0F), DisplayUtils.dipToPx(this.context, 22.0F));
        weixinArrowParams.addRule(11);
        weixinArrowParams.addRule(15);
        this.weixinArrow.setLayoutParams(weixinArrowParams);
        this.weixinChannelButton.addView(this.weixinArrow);

        this.channelLayout.addView(this.weixinChannelButton);

        this.aliChannelButton = new RelativeLayout(this.context);
        this.aliChannelButton.setPadding(padding, padding, padding, padding);

        LinearLayout aliRow = new LinearLayout(this.context);
        aliRow.setLayoutParams(new RelativeLayout.LayoutParams(-2, -1));
        this.aliChannelButton.addView(aliRow);

        LinearLayout.LayoutParams aliButtonParams = new LinearLayout.LayoutParams(-1, DisplayUtils.dipToPx(this.context, 50.0F));
        // Only the second row gets a top margin, which separates it from the first.
        aliButtonParams.topMargin = padding;
        aliButtonParams.rightMargin = sideMargin;
        aliButtonParams.leftMargin = sideMargin;
        this.aliChannelButton.setLayoutParams(aliButtonParams);

        LinearLayout.LayoutParams aliIconParams = new LinearLayout.LayoutParams(DisplayUtils.dipToPx(this.context, 28.0F), DisplayUtils.dipToPx(this.context, 28.0F));
        aliIconParams.gravity = 16;
        this.aliIcon.setLayoutParams(aliIconParams);
        aliRow.addView(this.aliIcon);

        TextView aliLabel = new TextView(this.context);
        aliLabel.setText("支付宝支付");
        aliLabel.setTextSize(14.0F);
        aliLabel.setTextColor(-10066330);
        LinearLayout.LayoutParams aliLabelParams = new LinearLayout.LayoutParams(-2, -2);
        aliLabelParams.gravity = 16;
        aliLabelParams.leftMargin = padding;
        aliLabel.setLayoutParams(aliLabelParams);
        aliRow.addView(aliLabel);

        RelativeLayout.LayoutParams aliArrowParams = new RelativeLayout.LayoutParams(DisplayUtils.dipToPx(this.context, 22.0F), DisplayUtils.dipToPx(this.context, 22.0F));
        aliArrowParams.addRule(11);
        aliArrowParams.addRule(15);
        this.aliArrow.setLayoutParams(aliArrowParams);
        this.aliChannelButton.addView(this.aliArrow);

        this.channelLayout.addView(this.aliChannelButton);

        // Attaches state drawables to the row by resource id through PayResources.
        this.resources.applyDrawable(this.weixinChannelButton, 1073741871, 1073741872, 1073741871);
        this.weixinChannelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Refuses to start without a network and leaves the chooser in place. Otherwise
                // the channel is selected first, because startPayment and the coin-order callback
                // read isWeixin to pick the order request.
                if (!NetworkUtils.isNetworkAvailable(QRPayView.this.context)) {
                    ToastUtils.showToast(QRPayView.this.context, "");
                    return;
                }
                QRPayView.this.isWeixin = true;
                QRPayView.this.showLoading();
                QRPayView.this.startPayment();
                DasReporter.report(QRPayView.this.context, "360sdk_qrpay_host_qr_weixin_pay_click", null);
            }
        });
        this.resources.applyDrawable(this.aliChannelButton, 1073741861, 1073741862, 1073741861);
        this.aliChannelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!NetworkUtils.isNetworkAvailable(QRPayView.this.context)) {
                    ToastUtils.showToast(QRPayView.this.context, "");
                    return;
                }
                // Same as the weixin row, selecting the ali channel.
                QRPayView.this.isWeixin = false;
                QRPayView.this.showLoading();
                QRPayView.this.startPayment();
                DasReporter.report(QRPayView.this.context, "360sdk_qrpay_host_qr_ali_pay_click", null);
            }
        });
        this.resources.applyDrawable(this.weixinIcon, 1073741927);
        this.resources.applyDrawable(this.aliIcon, 1073741923);
        this.resources.applyDrawable(this.weixinArrow, 1073741926);
        this.resources.applyDrawable(this.aliArrow, 1073741926);
    }

    // Hands the order to QRPayLauncher together with the SDK access token and user id. The
    // callback turns code 0 into a success result and any other code into failure 1, then opens
    // the quit panel in error mode so only the quit button remains.
    private void queryWeixinPayResult(String orderId) {
        QRPayLauncher.launch(this.context, orderId, SdkConfig.getAccessToken(), SdkConfig.getUserId(), this.payIntent, new QRPayLauncher.ResultCallback() {
            @Override
            public void onResult(int code, String message, OrderResult response) {
                Logger.log("", "code:" + code);
                if (code == 0) {
                    QRPayView.this.statusText = "";
                    QRPayView.this.deliverResult(0, "");
                    DasReporter.report(QRPayView.this.context, "", QRPayView.this.reportParams);
                } else {
                    QRPayView.this.statusText = "";
                    QRPayView.this.deliverResult(1, "");
                    DasReporter.report(QRPayView.this.context, "", QRPayView.this.reportParams);
                }
                QRPayView.this.showQuitPanel(true);
                // The MAX_VALUE sentinel stops the countdown: the pending delayed tick and this
                // immediate one both see it and do nothing.
                QRPayView.this.remainingSeconds = Integer.MAX_VALUE;
                QRPayView.this.uiHandler.sendEmptyMessage(3);
            }
        });
    }

    // Opens the quit panel in one of two modes. With error false it asks for confirmation, shows
    // the continue button and does nothing if the panel is already up; with error true it always
    // redraws, hides continue and sets isError so close and quit leave without sending another
    // result.
    private void showQuitPanel(boolean error) {
        Logger.log("", "iserr:" + error + ",isQuit:" + this.quitShown);
        if (this.quitShown && !error) {
            return;
        }
        this.quitShown = true;
        this.isError = error;
        if (this.loadingView != null) {
            this.loadingView.hide();
        }
        Logger.log("", "status str:" + this.statusText);
        // statusText must be assigned before calling this method, because it is copied here.
        this.statusTextView.setText(this.statusText);
        this.channelLayout.setVisibility(8);
        this.weixinErrorLayout.setVisibility(8);
        this.aliErrorLayout.setVisibility(8);
        this.weixinQrLayout.setVisibility(8);
        this.aliQrLayout.setVisibility(8);
        this.loadingLayout.setVisibility(8);
        this.quitLayout.setVisibility(0);
        // 8 is View.GONE and 0 is View.VISIBLE.
        this.continueButton.setVisibility(!error ? 0 : 8);
    }

    // Builds the card: a vertical root centred in this frame, holding the title bar with the close
    // button, the amount and product lines, a divider, a 180dp content area with every panel, and
    // the version footer. The panels are built once here into the content area and only toggled
    // afterwards.
    @SuppressLint({"CutPasteId"})
    private void initView() {
        this.loadingView = new PluginLoadingView(this.context);
        LinearLayout rootLayout = new LinearLayout(this.context);
        rootLayout.setOrientation(1);
        int padding = DisplayUtils.dipToPx(this.context, 16.0F);

        RelativeLayout titleBar = new RelativeLayout(this.context);
        titleBar.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));

        TextView titleView = new TextView(this.context);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(-2, -2);
        // Rule 13 centres the title within the title bar.
        titleParams.addRule(13);
        titleView.setLayoutParams(titleParams);
        titleBar.addView(titleView);
        titleView.setText("");
        titleView.setTextColor(-13421773);
        titleView.setTextSize(18.0F);

        this.closeButton = new ImageView(this.context);

        rootLayout.addView(titleBar);

        View titleDivider = new View(this.context);
        LinearLayout.LayoutParams titleDividerParams = new LinearLayout.LayoutParams(-1, 1);
        titleDivider.setBackgroundColor(-2236963);
        titleDivider.setLayoutParams(titleDividerParams);
        rootLayout.addView(titleDivider);

        LinearLayout infoLayout = new LinearLayout(this.context);
        infoLayout.setOrientation(1);
        // Half padding, 8dp, above and below the amount and product lines.
        int halfPadding = padding / 2;
        infoLayout.setPadding(padding, halfPadding, padding, halfPadding);

        LinearLayout.LayoutParams amountParams = new LinearLayout.LayoutParams(-2, -2);
        amountParams.bottomMargin = DisplayUtils.dipToPx(this.context, 8.0F);

        this.amountTextView = new TextView(this.context);
        this.amountTextView.setTextSize(16.0F);
        this.amountTextView.setTextColor(-13421773);
        this.amountTextView.setLayoutParams(amountParams);
        infoLayout.addView(this.amountTextView);

        this.productTextView = new TextView(this.context);
        this.productTextView.setTextSize(14.0F);
        this.productTextView.setTextColor(-13421773);
        LinearLayout.LayoutParams productParams = new LinearLayout.LayoutParams(-2, -2);
        this.productTextView.setLayoutParams(productParams);
        infoLayout.addView(this.productTextView);

        infoLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));

        rootLayout.addView(infoLayout);

        View infoDivider = new View(this.context);
        LinearLayout.LayoutParams infoDividerParams = new LinearLayout.LayoutParams(-1, 1);
        infoDividerParams.rightMargin = padding;
        infoDividerParams.leftMargin = padding;
        infoDivider.setLayoutParams(infoDividerParams);
        this.resources.applyDrawable(infoDivider, 1073742038);
        rootLayout.addView(infoDivider);

        RelativeLayout footerLayout = new RelativeLayout(this.context);
        LinearLayout.LayoutParams footerParams = new LinearLayout.LayoutParams(-1, -2);
        footerParams.gravity = 80;
        footerLayout.setPadding(padding, 0, padding, padding);

        RelativeLayout.LayoutParams footerLabelParams = new RelativeLayout.LayoutParams(-2, -2);
        this.versionTextView = new TextView(this.context);
        TextView footerLabel = new TextView(this.context);
        footerLabel.setText("");
        footerLabel.setTextSize(12.0F);
        footerLabel.setTextColor(-10066330);
        footerLabel.setLayoutParams(footerLabelParams);

        this.versionTextView.setTextSize(12.0F);
        this.versionTextView.setTextColor(-10066330);
        RelativeLayout.LayoutParams versionParams = new RelativeLayout.LayoutParams(-2, -2);
        versionParams.addRule(11);
        this.versionTextView.setLayoutParams(versionParams);
        footerLayout.addView(footerLabel);
        footerLayout.addView(this.versionTextView);

        LinearLayout contentLayout = new LinearLayout(this.context);
        contentLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, DisplayUtils.dipToPx(this.context, 180.0F)));
        contentLayout.setPadding(padding, 0, padding, padding);
        rootLayout.addView(contentLayout);

        // Each builder adds its panel to contentLayout; all start hidden except the chooser, whose
        // visibility startPay then sets through a show method.
        buildChannelChooser(contentLayout);
        buildQrPanels(contentLayout);
        buildErrorPanels(contentLayout);
        buildQuitConfirm(contentLayout);
        buildLoadingPanel(contentLayout);

        // Added after the content area so the footer sits at the bottom of the card.
        rootLayout.addView(footerLayout);

        // The 16dp close icon sits in a 32 by 48dp container aligned right and centred vertically
        // in the title bar, giving it a larger touch area.
        LinearLayout closeLayout = new LinearLayout(this.context);
        RelativeLayout.LayoutParams closeLayoutParams = new RelativeLayout.LayoutParams(DisplayUtils.dipToPx(this.context, 32.0F), DisplayUtils.dipToPx(this.context, 48.0F));
        closeLayoutParams.addRule(11);
        closeLayoutParams.addRule(15);
        closeLayout.setLayoutParams(closeLayoutParams);

        LinearLayout.LayoutParams closeButtonParams = new LinearLayout.LayoutParams(DisplayUtils.dipToPx(this.context, 16.0F), DisplayUtils.dipToPx(this.context, 16.0F));
        closeButtonParams.gravity = 17;
        this.closeButton.setLayoutParams(closeButtonParams);
        titleBar.addView(closeLayout);
        closeLayout.addView(this.closeButton);

        this.resources.applyDrawable((View) this.closeButton, 1073741859, 1073741860, 1073741859);
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After a final or failed result the close button just leaves; otherwise it opens
                // the confirmation form of the quit panel and keeps payState so continue can
                // return.
                if (QRPayView.this.isError && QRPayView.this.quitListener != null) {
                    QRPayView.this.quitListener.onQuit();
                    return;
                }
                QRPayView.this.statusText = "";
                QRPayView.this.showQuitPanel(false);
                DasReporter.report(QRPayView.this.context, "360sdk_qrpay_host_qr_pay_close_click", null);
            }
        });
        this.resources.applyDrawable(rootLayout, -1073741792);

        // Width fixed at 300dp with 20dp margins either side; gravity 17 centres the card in this
        // frame.
        FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(DisplayUtils.dipToPx(this.context, 300.0F), -2);
        rootParams.gravity = 17;
        rootLayout.setLayoutParams(rootParams);

        rootParams.leftMargin = (rootParams.rightMargin = DisplayUtils.dipToPx(this.context, 20.0F));
        addView(rootLayout);
        setBackgroundColor(-583847117);
    }

    // Creates the two QR panels, each a 150dp square image above a tip line carrying the
    // countdown; both start hidden.
    private void buildQrPanels(LinearLayout parent) {
        this.weixinQrLayout = new LinearLayout(this.context);
        LinearLayout.LayoutParams weixinLayoutParams = new LinearLayout.LayoutParams(-1, -2);
        this.weixinQrLayout.setOrientation(1);
        this.weixinQrLayout.setLayoutParams(weixinLayoutParams);
        parent.addView(this.weixinQrLayout);
        this.weixinQrLayout.setVisibility(8);

        this.aliQrLayout = new LinearLayout(this.context);
        this.aliQrLayout.setOrientation(1);
        LinearLayout.LayoutParams aliLayoutParams = new LinearLayout.LayoutParams(-1, -2);
        this.aliQrLayout.setOrientation(1);
        this.aliQrLayout.setLayoutParams(aliLayoutParams);
        parent.addView(this.aliQrLayout);
        this.aliQrLayout.setVisibility(8);

        this.weixinQrImage = new ImageView(this.context);
        LinearLayout.LayoutParams weixinImageParams = new LinearLayout.LayoutParams(DisplayUtils.dipToPx(this.context, 150.0F), DisplayUtils.dipToPx(this.context, 150.0F));
        weixinImageParams.gravity = 1;
        this.weixinQrImage.setLayoutParams(weixinImageParams);
        this.weixinQrLayout.addView(this.weixinQrImage);

        this.weixinTipView = new TextView(this.context);
        this.weixinTipView.setTextSize(12.0F);
        this.weixinTipView.setTextColor(-7833754);
        LinearLayout.LayoutParams weixinTipParams = new LinearLayout.LayoutParams(-2, -2);
        weixinTipParams.gravity = 1;
        this.weixinTipView.setLayoutParams(weixinTipParams);
        // Initial tip text uses the full five minutes, 05:00.
        this.weixinTipView.setText(String.format(this.weixinTipFormat, "05:00"));
        this.weixinQrLayout.addView(this.weixinTipView);

        this.aliQrImage = new ImageView(this.context);
        LinearLayout.LayoutParams aliImageParams = new LinearLayout.LayoutParams(DisplayUtils.dipToPx(this.context, 150.0F), DisplayUtils.dipToPx(this.context, 150.0F));
        aliImageParams.gravity = 1;
        this.aliQrImage.setLayoutParams(aliImageParams);
        this.aliQrLayout.addView(this.aliQrImage);

        this.aliTipView = new TextView(this.context);
        this.aliTipView.setTextSize(12.0F);
        LinearLayout.LayoutParams aliTipParams = new LinearLayout.LayoutParams(-2, -2);
        aliTipParams.gravity = 1;
        this.aliTipView.setLayoutParams(aliTipParams);
        this.aliTipView.setText(String.format(this.aliTipFormat, "05:00"));
        this.aliQrLayout.addView(this.aliTipView);
    }

    // Same outcome handling as queryWeixinPayResult, for the ali order id.
    private void queryAliPayResult(String orderId) {
        QRPayLauncher.launch(this.context, orderId, SdkConfig.getAccessToken(), SdkConfig.getUserId(), this.payIntent, new QRPayLauncher.ResultCallback() {
            @Override
            public void onResult(int code, String message, OrderResult response) {
                Logger.log("", "code:" + code);
                if (code == 0) {
                    QRPayView.this.statusText = "";
                    QRPayView.this.deliverResult(0, "");
                    DasReporter.report(QRPayView.this.context, "", QRPayView.this.reportParams);
                } else {
                    QRPayView.this.statusText = "";
                    QRPayView.this.deliverResult(1, "");
                    DasReporter.report(QRPayView.this.context, "", QRPayView.this.reportParams);
                }
                QRPayView.this.showQuitPanel(true);
                QRPayView.this.remainingSeconds = Integer.MAX_VALUE;
                QRPayView.this.uiHandler.sendEmptyMessage(3);
            }
        });
    }

    // Forgets the previous order so its ids, payload and URL cannot be reused, and frees both QR
    // bitmaps. After this, both refresh buttons find no saved data and open the quit panel instead
    // of retrying.
    private void clearOrderData() {
        this.aliOrderId = "";
        this.weixinOrderId = "";
        this.aliQrUrl = "";
        this.weixinPayData = "";
        // Recycling releases the pixel memory at once; nulling the field keeps the null checks in
        // uiHandler meaningful.
        if (this.weixinQrBitmap != null) {
            this.weixinQrBitmap.recycle();
            this.weixinQrBitmap = null;
        }
        if (this.aliQrBitmap != null) {
            this.aliQrBitmap.recycle();
            this.aliQrBitmap = null;
        }
    }

    // Builds one error panel per channel: a 150dp box centred in a full-width holder, with a
    // message line above a refresh button.
    private void buildErrorPanels(LinearLayout parent) {
        int padding = DisplayUtils.dipToPx(this.context, 16.0F);

        this.weixinErrorLayout = new RelativeLayout(this.context);
        LinearLayout.LayoutParams weixinErrorParams = new LinearLayout.LayoutParams(-1, -2);
        this.weixinErrorLayout.setLayoutParams(weixinErrorParams);
        parent.addView(this.weixinErrorLayout);
        this.weixinErrorLayout.setVisibility(8);

        LinearLayout weixinErrorPanel = new LinearLayout(this.context);
        weixinErrorPanel.setOrientation(1);
        RelativeLayout.LayoutParams weixinPanelParams = new RelativeLayout.LayoutParams(DisplayUtils.dipToPx(this.context, 150.0F), DisplayUtils.dipToPx(this.context, 150.0F));
        weixinPanelParams.addRule(13);
        weixinErrorPanel.setLayoutParams(weixinPanelParams);
        this.weixinErrorLayout.addView(weixinErrorPanel);
        weixinErrorPanel.setPadding(padding, padding, padding, padding);

        this.weixinRefreshButton = new TextView(this.context);
        this.weixinRefreshButton.setText("");
        this.weixinRefreshButton.setTextSize(14.0F);
        this.weixinRefreshButton.setTextColor(-1);
        this.weixinRefreshButton.setGravity(17);
        LinearLayout.LayoutParams weixinRefreshParams = new LinearLayout.LayoutParams(-1, -2);
        weixinRefreshParams.topMargin = DisplayUtils.dipToPx(this.context, 16.0F);
        weixinRefreshParams.rightMargin = (weixinRefreshParams.leftMargin = DisplayUtils.dipToPx(this.context, 16.0F));
        weixinRefreshParams.bottomMargin = DisplayUtils.dipToPx(this.context, 10.0F);
        this.weixinRefreshButton.setLayoutParams(weixinRefreshParams);

        TextView weixinErrorText = new TextView(this.context);
        weixinErrorText.setText("");
        weixinErrorText.setTextSize(14.0F);
        weixinErrorText.setTextColor(-13421773);
        weixinErrorText.setGravity(17);
        weixinErrorText.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        weixinErrorPanel.addView(weixinErrorText);
        weixinErrorPanel.addView(this.weixinRefreshButton);

        this.aliErrorLayout = new RelativeLayout(this.context);
        LinearLayout.LayoutParams aliErrorParams = new LinearLayout.LayoutParams(-1, -2);
        this.aliErrorLayout.setLayoutParams(aliErrorParams);
        parent.addView(this.aliErrorLayout);
        this.aliErrorLayout.setVisibility(8);

        LinearLayout aliErrorPanel = new LinearLayout(this.context);
        aliErrorPanel.setOrientation(1);
        RelativeLayout.LayoutParams aliPanelParams = new RelativeLayout.LayoutParams(DisplayUtils.dipToPx(this.context, 150.0F), DisplayUtils.dipToPx(this.context, 150.0F));
        aliPanelParams.addRule(13);
        aliErrorPanel.setLayoutParams(aliPanelParams);
        this.aliErrorLayout.addView(aliErrorPanel);
        aliErrorPanel.setPadding(padding, padding, padding, padding);

        this.aliRefreshButton = new TextView(this.context);
        this.aliRefreshButton.setText("");
        this.aliRefreshButton.setTextSize(14.0F);
        this.aliRefreshButton.setTextColor(-1);
        this.aliRefreshButton.setGravity(17);
        LinearLayout.LayoutParams aliRefreshParams = new LinearLayout.LayoutParams(-1, -2);
        aliRefreshParams.topMargin = DisplayUtils.dipToPx(this.context, 16.0F);
        aliRefreshParams.rightMargin = (aliRefreshParams.leftMargin = DisplayUtils.dipToPx(this.context, 16.0F));
        this.aliRefreshButton.setLayoutParams(aliRefreshParams);

        TextView aliErrorText = new TextView(this.context);
        aliErrorText.setText("");
        aliErrorText.setTextSize(14.0F);
        aliErrorText.setTextColor(-13421773);
        aliErrorText.setGravity(17);
        aliErrorText.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        aliErrorPanel.addView(aliErrorText);
        aliErrorPanel.addView(this.aliRefreshButton);

        this.resources.applyDrawable(this.weixinRefreshButton, 1073742036, 1073742037, 1073742036);
        this.weixinRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DasReporter.report(QRPayView.this.context, "360sdk_qrpay_host_qr_weixin_pay_refresh_click", null);
                // Refresh re-renders from the saved payload without creating a new order; with
                // nothing saved it gives up through the quit panel in error mode.
                if (!TextUtils.isEmpty(QRPayView.this.weixinPayData)) {
                    QRPayView.this.loadWeixinQr(QRPayView.this.weixinPayData);
                } else {
                    QRPayView.this.showQuitPanel(true);
                }
            }
        });
        this.resources.applyDrawable(this.aliRefreshButton, 1073742036, 1073742037, 1073742036);
        this.aliRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DasReporter.report(QRPayView.this.context, "360sdk_qrpay_host_qr_ali_pay_refresh_click", null);
                // Same retry rule as the weixin refresh, using the saved image URL.
                if (!TextUtils.isEmpty(QRPayView.this.aliQrUrl)) {
                    QRPayView.this.loadAliQr(QRPayView.this.aliQrUrl);
                } else {
                    QRPayView.this.showQuitPanel(true);
                }
            }
        });
        this.resources.applyDrawable(weixinErrorPanel, 1073742041);
        this.resources.applyDrawable(aliErrorPanel, 1073742040);
    }

    // Encodes off the main thread, then always posts message 1; the handler picks the code or the
    // error panel by whether a bitmap was produced.
    private void loadWeixinQr(final String payData) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                QRPayView.this.createWeixinQrBitmap(payData);
                QRPayView.this.uiHandler.sendEmptyMessage(1);
            }
        }).start();
    }

    // Resets payState to PAY_START and shows only the chooser.
    private void showChannelChooser() {
        this.quitShown = false;
        this.payState = PayState.PAY_START;
        if (this.loadingView != null) {
            this.loadingView.hide();
        }
        this.channelLayout.setVisibility(0);
        this.weixinErrorLayout.setVisibility(8);
        this.aliErrorLayout.setVisibility(8);
        this.weixinQrLayout.setVisibility(8);
        this.aliQrLayout.setVisibility(8);
        this.loadingLayout.setVisibility(8);
        this.quitLayout.setVisibility(8);
    }

    // Builds the quit panel: a status line above a centred row holding the quit and continue
    // buttons, each 90 by 32dp.
    private void buildQuitConfirm(LinearLayout parent) {
        int padding = DisplayUtils.dipToPx(this.context, 16.0F);
        this.quitLayout = new LinearLayout(this.context);
        this.quitLayout.setOrientation(1);
        this.quitLayout.setGravity(17);
        this.quitLayout.setPadding(padding, padding, padding, padding);
        LinearLayout.LayoutParams quitLayoutParams = new LinearLayout.LayoutParams(-1, -2);
        quitLayoutParams.topMargin = padding;
        this.quitLayout.setLayoutParams(quitLayoutParams);
        parent.addView(this.quitLayout);
        this.quitLayout.setVisibility(8);

        this.statusTextView = new TextView(this.context);
        LinearLayout.LayoutParams statusParams = new LinearLayout.LayoutParams(-2, -2);
        statusParams.gravity = 1;
        statusParams.bottomMargin = padding;
        this.statusTextView.setText("\u652f\u4ed8\u5c1a\u672a\u5b8c\u6210\uff0c\u662f\u5426\u7ed3\u675f\u652f\u4ed8");
        this.statusTextView.setTextColor(-13421773);
        this.statusTextView.setTextSize(15.0F);
        this.statusTextView.setLayoutParams(statusParams);
        this.quitLayout.addView(this.statusTextView);

        LinearLayout buttonRow = new LinearLayout(this.context);
        LinearLayout.LayoutParams buttonRowParams = new LinearLayout.LayoutParams(-2, -2);
        buttonRowParams.gravity = 1;
        buttonRow.setLayoutParams(buttonRowParams);
        buttonRowParams.topMargin = DisplayUtils.dipToPx(this.context, 10.0F);
        this.quitLayout.addView(buttonRow);

        this.quitButton = new TextView(this.context);
        LinearLayout.LayoutParams quitButtonParams = new LinearLayout.LayoutParams(DisplayUtils.dipToPx(this.context, 90.0F), DisplayUtils.dipToPx(this.context, 32.0F));
        this.quitButton.setLayoutParams(quitButtonParams);
        this.quitButton.setGravity(17);
        this.quitButton.setText("结束支付");
        this.quitButton.setTextColor(-1);
        this.quitButton.setTextSize(14.0F);
        buttonRow.addView(this.quitButton);

        this.continueButton = new TextView(this.context);
        LinearLayout.LayoutParams continueButtonParams = new LinearLayout.LayoutParams(DisplayUtils.dipToPx(this.context, 90.0F), DisplayUtils.dipToPx(this.context, 32.0F));
        continueButtonParams.leftMargin = DisplayUtils.dipToPx(this.context, 10.0F);
        this.continueButton.setLayoutParams(continueButtonParams);
        this.continueButton.setGravity(17);
        this.continueButton.setText("继续支付");
        this.continueButton.setTextColor(-1);
        this.continueButton.setTextSize(14.0F);
        buttonRow.addView(this.continueButton);

        this.resources.applyDrawable(this.quitButton, 1073742036, 1073742037, 1073742036);
        this.resources.applyDrawable(this.continueButton, 1073742036, 1073742037, 1073742036);
        this.resources.applyDrawable(this.quitLayout, 1073741854);

        this.quitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Order data is cleared first so nothing can refresh the abandoned order.
                QRPayView.this.clearOrderData();
                // In confirmation mode no result has been sent yet, so quitting sends failure 1,
                // and the MIN_VALUE sentinel makes the next tick reset QRPayLauncher and stops the
                // countdown. After an error result the caller already has its answer, so only the
                // listener runs.
                if (!QRPayView.this.isError) {
                    QRPayView.this.remainingSeconds = Integer.MIN_VALUE;
                    QRPayView.this.uiHandler.sendEmptyMessage(3);
                    QRPayView.this.deliverResult(1, "");
                    DasReporter.report(QRPayView.this.context, "360sdk_qrpay_host_qr_pay_close_quit_click", null);
                }
                if (QRPayView.this.quitListener != null) {
                    QRPayView.this.quitListener.onQuit();
                }
            }
        });
        this.continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.log("", "status:" + String.valueOf(QRPayView.this.payState));
                DasReporter.report(QRPayView.this.context, "360sdk_qrpay_host_qr_pay_close_continue_click", null);
                // Returns to the panel recorded in payState; PAY_START and any state without a
                // case fall back to the chooser.
                switch (QRPayView.this.payState) {
                    case PAY_SHOWWEIXINQR:
                        QRPayView.this.showWeixinQr();
                        break;
                    case PAY_SHOWALIQR:
                        QRPayView.this.showAliQr();
                        break;
                    case PAY_LOADING:
                        QRPayView.this.showLoading();
                        break;
                    case PAY_SHOWWEIXINERROR:
                        QRPayView.this.showWeixinError();
                        break;
                    case PAY_SHOWALIERROR:
                        QRPayView.this.showAliError();
                        break;
                    default:
                        QRPayView.this.showChannelChooser();
                        break;
                }
            }
        });
    }

    // Downloads on a worker thread because Android forbids network access on the main thread, then
    // always posts message 2.
    private void loadAliQr(final String qrUrl) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                QRPayView.this.downloadAliImage(qrUrl);
                QRPayView.this.uiHandler.sendEmptyMessage(2);
            }
        }).start();
    }

    // Records PAY_SHOWWEIXINQR so the continue button can return here.
    private void showWeixinQr() {
        this.quitShown = false;
        this.payState = PayState.PAY_SHOWWEIXINQR;
        if (this.loadingView != null) {
            this.loadingView.hide();
        }
        this.channelLayout.setVisibility(8);
        this.weixinErrorLayout.setVisibility(8);
        this.aliErrorLayout.setVisibility(8);
        this.weixinQrLayout.setVisibility(0);
        this.aliQrLayout.setVisibility(8);
        this.loadingLayout.setVisibility(8);
        this.quitLayout.setVisibility(8);
    }

    // Puts the shared loadingView, created first in initView, above a caption; showLoading calls
    // show on it and the other show methods hide it.
    @SuppressLint({"CutPasteId"})
    private void buildLoadingPanel(LinearLayout parent) {
        this.loadingLayout = new LinearLayout(this.context);
        this.loadingLayout.setGravity(17);
        this.loadingLayout.setOrientation(1);
        LinearLayout.LayoutParams loadingLayoutParams = new LinearLayout.LayoutParams(-1, -2);
        loadingLayoutParams.gravity = 17;
        this.loadingLayout.setLayoutParams(loadingLayoutParams);
        parent.addView(this.loadingLayout);
        this.loadingLayout.setVisibility(8);

        LinearLayout.LayoutParams loadingViewParams = new LinearLayout.LayoutParams(-2, -2);
        loadingViewParams.gravity = 1;
        this.loadingLayout.addView(this.loadingView, loadingViewParams);

        TextView loadingText = new TextView(this.context);
        loadingText.setText("");
        loadingText.setTextColor(-11943947);
        loadingText.setTextSize(12.0F);
        LinearLayout.LayoutParams loadingTextParams = new LinearLayout.LayoutParams(-2, -2);
        loadingTextParams.gravity = 1;
        loadingTextParams.topMargin = DisplayUtils.dipToPx(this.context, 16.0F);
        loadingText.setLayoutParams(loadingTextParams);
        this.loadingLayout.addView(loadingText);
    }

    // Fetches the image with a 5 second connect timeout and decodes it only on HTTP 200. Any
    // failure leaves aliQrBitmap unchanged, normally null after clearOrderData, so the handler
    // then shows the ali error panel.
    private void downloadAliImage(String url) {
        InputStream stream = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setRequestMethod("GET");
            if (connection.getResponseCode() == 200) {
                stream = connection.getInputStream();
                this.aliQrBitmap = BitmapFactory.decodeStream(stream);
            }
        } catch (Exception e) {
            // the error panel is shown when no bitmap was decoded
        } finally {
            // Closing in its own try also absorbs the exception raised when no stream was ever
            // opened.
            try {
                stream.close();
            } catch (Exception e) {
            }
        }
    }

    // Records PAY_SHOWALIQR so the continue button can return here.
    private void showAliQr() {
        this.quitShown = false;
        this.payState = PayState.PAY_SHOWALIQR;
        if (this.loadingView != null) {
            this.loadingView.hide();
        }
        this.channelLayout.setVisibility(8);
        this.weixinErrorLayout.setVisibility(8);
        this.aliErrorLayout.setVisibility(8);
        this.weixinQrLayout.setVisibility(8);
        this.aliQrLayout.setVisibility(0);
        this.loadingLayout.setVisibility(8);
        this.quitLayout.setVisibility(8);
    }

    // Encodes the payload as a QR code of 150dp in pixels, using a UTF-8 hint so non-ASCII text is
    // encoded as UTF-8 bytes. An encoding failure is printed and leaves weixinQrBitmap unchanged.
    private void createWeixinQrBitmap(String content) {
        int size = DisplayUtils.dipToPx(this.context, 150.0F);
        QRCodeWriter writer = new QRCodeWriter();
        Map hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        try {
            BitMatrix matrix = writer.encode(content, BarcodeFormat.QR_CODE, size, size, hints);
            // Set modules become 0, which draws black once RGB_565 drops the alpha, and clear ones
            // become -1, opaque white. Example: at 2 pixels per dp the side is 300, the array
            // holds 90000 ints and row y starts at index y times 300.
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * size + x] = 0;
                    } else {
                        pixels[y * size + x] = -1;
                    }
                }
            }
            this.weixinQrBitmap = Bitmap.createBitmap(pixels, 0, size, size, size, Bitmap.Config.RGB_565);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    // Shows only the weixin error panel; payState keeps its last value.
    private void showWeixinError() {
        this.quitShown = false;
        if (this.loadingView != null) {
            this.loadingView.hide();
        }
        this.channelLayout.setVisibility(8);
        this.weixinErrorLayout.setVisibility(0);
        this.aliErrorLayout.setVisibility(8);
        this.weixinQrLayout.setVisibility(8);
        this.aliQrLayout.setVisibility(8);
        this.loadingLayout.setVisibility(8);
        this.quitLayout.setVisibility(8);
    }

    // Shows only the ali error panel; payState keeps its last value.
    private void showAliError() {
        this.quitShown = false;
        if (this.loadingView != null) {
            this.loadingView.hide();
        }
        this.channelLayout.setVisibility(8);
        this.weixinErrorLayout.setVisibility(8);
        this.aliErrorLayout.setVisibility(0);
        this.weixinQrLayout.setVisibility(8);
        this.aliQrLayout.setVisibility(8);
        this.loadingLayout.setVisibility(8);
        this.quitLayout.setVisibility(8);
    }

    // Records PAY_LOADING and starts the loading view, which the other show methods stop.
    private void showLoading() {
        this.quitShown = false;
        this.payState = PayState.PAY_LOADING;
        this.channelLayout.setVisibility(8);
        this.weixinErrorLayout.setVisibility(8);
        this.aliErrorLayout.setVisibility(8);
        this.weixinQrLayout.setVisibility(8);
        this.aliQrLayout.setVisibility(8);
        this.loadingLayout.setVisibility(0);
        this.quitLayout.setVisibility(8);
        this.loadingView.show();
    }

    // Creates the coin order that a recharge needs before a channel order. Only one request runs
    // at a time: orderQueryTask is set while it is in flight and cleared in the callback whatever
    // the outcome.
    private void startCoinPayment() {
        if (this.orderQueryTask != null) {
            return;
        }
        this.orderQueryTask = new OrderQueryTask(this.context, this.payIntent);
        this.orderQueryTask.setCallback(new ActionCallback() {
            @Override
            public void onAction(int action, View view, Object... args) {
                // Action 65313 is the only one treated as success; its first argument is the trade
                // id, stored as app_order_id before the selected channel's order is requested.
                if (action == 65313) {
                    QRPayView.this.coinOrderCreated = true;
                    String tradeId = (String) args[0];
                    QRPayView.this.payIntent.putExtra("app_order_id", tradeId);
                    Logger.log("", "360Coin tradeId:" + tradeId);
                    if (QRPayView.this.isWeixin) {
                        QRPayView.this.requestWeixinOrder();
                    } else {
                        QRPayView.this.requestAliOrder();
                    }
                } else {
                    // Any other action fails the payment with result 1 and leaves coinOrderCreated
                    // false, so a new attempt creates the coin order again.
                    QRPayView.this.statusText = "";
                    QRPayView.this.deliverResult(1, QRPayView.this.statusText);
                    DasReporter.report(QRPayView.this.context, "360sdk_qrpay_host_qr_ali_pay_order_fail", QRPayView.this.reportParams);
                    QRPayView.this.showQuitPanel(true);
                    QRPayView.this.coinOrderCreated = false;
                }
                QRPayView.this.orderQueryTask = null;
            }
        });
        this.orderQueryTask.start();
    }

    // Picks the next request: a recharge without a coin order gets one first, and its callback
    // then calls the channel request; otherwise the selected channel's order is requested
    // directly.
    private void startPayment() {
        if (isRecharge() && !this.coinOrderCreated) {
            startCoinPayment();
        } else if (this.isWeixin) {
            requestWeixinOrder();
        } else {
            requestAliOrder();
        }
    }

    // Builds the order URL from the pay intent and runs PayOrderTask on it. A response with
    // error_code 0, a non-empty result and an order id starts the image download; anything else
    // ends in the quit panel in error mode with a failure result.
    private void requestAliOrder() {
        // Guards a missing intent before any extra is written into it.
        if (this.payIntent == null) {
            ToastUtils.showToast(this.context, "");
            deliverResult(1, "");
            showQuitPanel(true);
            DasReporter.report(this.context, "360sdk_qrpay_host_qr_ali_pay_order_fail", this.reportParams);
            return;
        }

        if (PayIntentUtils.hasBankCode(this.payIntent)) {
            this.payIntent.putExtra("bank_code", "");
        } else {
            this.payIntent.putExtra("bank_code", "");
        }

        String url = AppInstallChecker.buildOrderUrl(this.context, this.payIntent, isRecharge());

        new PayOrderTask(this.context, new ResponseCallback() {
            @Override
            public void onResponse(int code, String message, JSONObject json) {
                // A non-zero task code ends the attempt before the body is read.
                if (code != 0) {
                    QRPayView.this.statusText = "";
                    QRPayView.this.deliverResult(1, QRPayView.this.statusText);
                    DasReporter.report(QRPayView.this.context, "360sdk_qrpay_host_qr_ali_pay_order_fail", QRPayView.this.reportParams);
                    QRPayView.this.showQuitPanel(true);
                    return;
                }
                if (json != null) {
                    // The body is classified by a substring test on its JSON text: result
                    // appearing anywhere, as a key or inside a value, selects the success-shaped
                    // branch; otherwise the body is read as an error.
                    if (json.toString().indexOf("result") >= 0) {
                        String errorCode = json.optString("error_code");
                        String result = json.optString("result");
                        QRPayView.this.aliOrderId = json.optString("order_id");
                        // All three checks must pass; a success-shaped body that fails any of them
                        // falls through to the generic failure at the end.
                        if ("0".equals(errorCode) && !TextUtils.isEmpty(result) && !TextUtils.isEmpty(QRPayView.this.aliOrderId)) {
                            // The URL is kept so refresh can retry the download.
                            QRPayView.this.aliQrUrl = result;
                            QRPayView.this.loadAliQr(result);
                            DasReporter.report(QRPayView.this.context, "", QRPayView.this.reportParams);
                            return;
                        }
                    } else {
                        // A missing error_code reads as Integer.MAX_VALUE and lands in the last
                        // branch. Grouped codes map to one result each: 400 and 4009909 become 1,
                        // 4010201 and 4010202 become 4010201, 4009911 through 4009914 become
                        // 4009911, anything else 1. Example: error_code 4009913 sends 4009911 with
                        // the server's error text.
                        int errorCode = json.optInt("error_code", Integer.MAX_VALUE);
                        String error = json.optString("error");
                        if (errorCode == 400 || errorCode == 4009909) {
                            QRPayView.this.deliverResult(1, error);
                        } else if (errorCode == 4010201 || errorCode == 4010202) {
                            QRPayView.this.deliverResult(4010201, error);
                        } else if (errorCode == 4009911 || errorCode == 4009912 || errorCode == 4009914 || errorCode == 4009913) {
                            QRPayView.this.deliverResult(4009911, error);
                        } else {
                            QRPayView.this.deliverResult(1, error);
                        }
                        QRPayView.this.statusText = "";
                        QRPayView.this.showQuitPanel(true);
                        DasReporter.report(QRPayView.this.context, "", QRPayView.this.reportParams);
                        return;
                    }
                }
                // Reached for a null body or a success-shaped body that failed its checks.
                QRPayView.this.statusText = "";
                QRPayView.this.showQuitPanel(true);
                QRPayView.this.deliverResult(1, QRPayView.this.statusText);
                DasReporter.report(QRPayView.this.context, "", QRPayView.this.reportParams);
            }
        }).execute(new String[]{url});
    }

    // Same flow as requestAliOrder, but success needs code equal to success plus non-empty paydata
    // and order_id, and the payload is encoded into a QR code locally instead of downloaded.
    private void requestWeixinOrder() {
        if (this.payIntent == null) {
            ToastUtils.showToast(this.context, "");
            this.statusText = "";
            deliverResult(1, this.statusText);
            showQuitPanel(true);
            DasReporter.report(this.context, "360sdk_qrpay_host_qr_weixin_pay_order_fail", this.reportParams);
            return;
        }

        if (PayIntentUtils.hasBankCode(this.payIntent)) {
            this.payIntent.putExtra("bank_code", "");
        } else {
            this.payIntent.putExtra("bank_code", "");
        }

        String url = AppInstallChecker.buildOrderUrl(this.context, this.payIntent, isRecharge());
        Logger.log("", "order url:" + url);

        new PayOrderTask(this.context, new ResponseCallback() {
            @Override
            public void onResponse(int code, String message, JSONObject json) {
                if (code != 0) {
                    QRPayView.this.statusText = "";
                    QRPayView.this.showQuitPanel(true);
                    QRPayView.this.deliverResult(1, QRPayView.this.statusText);
                    DasReporter.report(QRPayView.this.context, "360sdk_qrpay_host_qr_weixin_pay_order_fail", QRPayView.this.reportParams);
                    return;
                }
                if (json != null) {
                    String body = json.toString();
                    // Both substrings must appear in the JSON text to take the success-shaped
                    // branch.
                    if (body.indexOf("paydata") >= 0 && body.indexOf("code") >= 0) {
                        String resultCode = json.optString("code");
                        String payData = json.optString("paydata");
                        QRPayView.this.weixinOrderId = json.optString("order_id");
                        if (!TextUtils.isEmpty(payData) && !TextUtils.isEmpty(QRPayView.this.weixinOrderId) && "success".equals(resultCode)) {
                            QRPayView.this.weixinPayData = payData;
                            QRPayView.this.loadWeixinQr(payData);
                            DasReporter.report(QRPayView.this.context, "", QRPayView.this.reportParams);
                            return;
                        }
                    } else {
                        // Same error-code mapping as the ali order.
                        int errorCode = json.optInt("error_code", Integer.MAX_VALUE);
                        String error = json.optString("error");
                        if (errorCode == 400 || errorCode == 4009909) {
                            QRPayView.this.deliverResult(1, error);
                        } else if (errorCode == 4010201 || errorCode == 4010202) {
                            QRPayView.this.deliverResult(4010201, error);
                        } else if (errorCode == 4009911 || errorCode == 4009912 || errorCode == 4009914 || errorCode == 4009913) {
                            QRPayView.this.deliverResult(4009911, error);
                        } else {
                            QRPayView.this.deliverResult(1, error);
                        }
                        QRPayView.this.statusText = "";
                        QRPayView.this.showQuitPanel(true);
                        DasReporter.report(QRPayView.this.context, "", QRPayView.this.reportParams);
                        return;
                    }
                }
                QRPayView.this.statusText = "";
                QRPayView.this.showQuitPanel(true);
                QRPayView.this.deliverResult(1, QRPayView.this.statusText);
                DasReporter.report(QRPayView.this.context, "", QRPayView.this.reportParams);
            }
        }).execute(new String[]{url});
    }

    // Reads the isRecharge extra, false when absent; payIntent must be set, which startPay does
    // before any order path runs.
    protected boolean isRecharge() {
        return this.payIntent.getBooleanExtra("isRecharge", false);
    }

    // Entry point: validates the intent and either reports failure and returns false, or returns
    // true with the panel showing the chooser or already loading an order. The callback is looked
    // up before the remaining checks so later rejections can still notify the caller.
    public boolean startPay(Intent intent) {
        if (intent == null) {
            DasReporter.report(this.context, "360sdk_qrpay_host_qr_pay_enter_fail", null);
            return false;
        }

        this.callback = CallbackIdStore.get(intent.getLongExtra("callback_id", 0L));

        // Clears leftovers from any earlier payment on this view before reading the new intent.
        clearOrderData();

        // Starts from the weixin channel with no quit panel showing.
        this.quitShown = false;
        this.isWeixin = true;

        this.payIntent = intent;
        if (this.payIntent == null) {
            ToastUtils.showToast(this.context, "");
            deliverResult(1, "");
            DasReporter.report(this.context, "360sdk_qrpay_host_qr_pay_enter_fail", null);
            return false;
        }

        boolean recharge = this.payIntent.getBooleanExtra("isRecharge", false);
        // order_source equal to 1 sets the isCoupon report flag.
        boolean isCoupon = "1".equals(this.payIntent.getStringExtra("order_source"));

        this.reportParams.put("isRecharge", recharge ? "1" : "0");
        this.reportParams.put("isCoupon", isCoupon ? "1" : "0");
        if (!NetworkUtils.isNetworkAvailable(this.context)) {
            ToastUtils.showToast(this.context, "");
            deliverResult(1, "");
            DasReporter.report(this.context, "360sdk_qrpay_host_qr_pay_enter_fail", this.reportParams);
            return false;
        }

        // Copies the amount extra into pay_amount; the check below reads it back from there.
        intent.putExtra("pay_amount", intent.getStringExtra("amount"));
        String amount = intent.getStringExtra("pay_amount");
        String productName = intent.getStringExtra("product_name");
        if (TextUtils.isEmpty(amount) || TextUtils.isEmpty(productName)) {
            ToastUtils.showToast(this.context, "");
            deliverResult(1, "");
            DasReporter.report(this.context, "360sdk_qrpay_host_qr_pay_enter_fail", this.reportParams);
            return false;
        }

        // The amount is in hundredths: 1999 is shown as 19.99 below. A value that fails to parse
        // stays 0 and is rejected together with zero.
        long amountValue = 0L;
        try {
            amountValue = Long.parseLong(amount);
        } catch (Exception e) {
            // an unparsable amount stays 0 and is rejected below
        }
        if (amountValue == 0L) {
            ToastUtils.showToast(this.context, "");
            deliverResult(1, "");
            DasReporter.report(this.context, "360sdk_qrpay_host_qr_pay_enter_fail", this.reportParams);
            return false;
        }
        // function_code defaults to 1025. With 1036 amounts above 300000 are refused outright;
        // with 1025 they only hide the weixin row, leaving ali available. Example: 350000 under
        // 1025 shows the chooser with just the ali row.
        int functionCode = this.payIntent.getIntExtra("function_code", 1025);
        if (1036 == functionCode) {
            if (amountValue > 300000L) {
                ToastUtils.showToast(this.context, "\u652f\u4ed8\u91d1\u989d\u8d85\u8fc7\u9650\u989d");
                deliverResult(1, "\u652f\u4ed8\u91d1\u989d\u8d85\u8fc7\u9650\u989d");
                DasReporter.report(this.context, "360sdk_qrpay_host_qr_pay_enter_fail", this.reportParams);
                return false;
            }
        } else if (1025 == functionCode && amountValue > 300000L) {
            this.weixinChannelButton.setVisibility(8);
        }

        // The access token is written into the intent before any order URL is built from it.
        this.payIntent.putExtra("access_token", SdkConfig.getAccessToken());

        // Dividing by 100.0 yields a double for the format; 300000 becomes 3000.0.
        this.amountTextView.setText(Html.fromHtml(String.format(this.amountFormat, amountValue / 100.0)));
        this.productTextView.setText("" + productName);

        DasReporter.report(this.context, "360sdk_qrpay_host_qr_pay_enter_succ", this.reportParams);
        // 1036 goes straight to a weixin order and 1035 straight to an ali order, both skipping
        // the chooser; other codes show the chooser.
        if (1036 == functionCode) {
            this.isWeixin = true;
            showLoading();
            startPayment();
            DasReporter.report(this.context, "360sdk_qrpay_host_qr_pay_weixin_channel", this.reportParams);
        } else if (1035 == functionCode) {
            this.isWeixin = false;
            showLoading();
            startPayment();
            DasReporter.report(this.context, "360sdk_qrpay_host_qr_pay_ali_channel", this.reportParams);
        } else {
            showChannelChooser();
            DasReporter.report(this.context, "360sdk_qrpay_host_qr_pay_all_channel", this.reportParams);
        }

        // Footer shows the SDK version code and name joined by an underscore.
        this.versionTextView.setText("" + SDKVersion.SDK_NEW_VERSION_CODE + "_" + SDKVersion.SDK_NEW_VERSION_NAME);
        return true;
    }

    public void setQuitListener(OnQuitListener quitListener) {
        this.quitListener = quitListener;
    }

    // Called from the close button after an error result and from the quit button.
    public interface OnQuitListener {
        void onQuit();
    }

    // Panel states; the show methods record some of them in payState and the continue button maps
    // them back to panels.
    public enum PayState {
        PAY_START,
        PAY_LOADING,
        PAY_SHOWWEIXINQR,
        PAY_SHOWALIQR,
        PAY_WEIXINERROR,
        PAY_ALIERROR,
        PAY_SHOWWEIXINERROR,
        PAY_SHOWALIERROR,
        PAY_QUIT
    }
}
