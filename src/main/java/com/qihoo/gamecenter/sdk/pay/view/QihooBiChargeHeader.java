/*
 * A self-building Android view for buying an in-app coin. It shows a loading tip, then a balance
 * row, three preset amount buttons, a custom amount field, the price to pay, a countdown and an
 * optional ad image. The entry point is loadChargeInfo: its task fills chargeInfo and serverTime,
 * loadOptions reads the preset amounts, and queryPayPwd rebuilds the container rows in a fixed
 * order before starting the balance query and the countdown. Discounts, countdown and ad
 * visibility are all judged against the single serverTime snapshot and the periods in chargeInfo.
 * Pressing charge either starts a pay screen directly or first opens a recharge screen whose
 * result is passed back through setOnresult.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.CallbackIdStore;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.common.download.DownloadManager;
import com.qihoo.gamecenter.sdk.common.http.CallbackRegistry.HttpCallback;
import com.qihoo.gamecenter.sdk.common.res.StringResources;
import com.qihoo.gamecenter.sdk.common.res.StringResources.StringKey;
import com.qihoo.gamecenter.sdk.common.stat.ActionReporter;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.common.util.Md5Util;
import com.qihoo.gamecenter.sdk.common.util.NetworkUtils;
import com.qihoo.gamecenter.sdk.common.util.PrefsUtils;
import com.qihoo.gamecenter.sdk.common.util.ToastUtils;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.pay.PayViewId;
import com.qihoo.gamecenter.sdk.pay.component.PayScrollView;
import com.qihoo.gamecenter.sdk.pay.component.SimpleTextWatcher;
import com.qihoo.gamecenter.sdk.pay.helper.BiPayHelper;
import com.qihoo.gamecenter.sdk.pay.page.ForgetPwdPage;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.gamecenter.sdk.pay.task.BalanceQueryTask;
import com.qihoo.gamecenter.sdk.pay.task.ChargeInfoTask;
import com.qihoo.gamecenter.sdk.pay.task.PayUtils;
import com.qihoo.gamecenter.sdk.pay.util.ActionCallback;
import com.qihoo.gamecenter.sdk.pay.util.DateUtils;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;
import com.qihoo.gamecenter.sdk.support.bbs.BbsLauncher;
import com.qihoo.stat.QHStatDo;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds its whole view tree in code rather than from XML, and handles clicks for the amount
 * buttons, the custom amount field, the charge button and the ad image through its own onClick.
 */
public class QihooBiChargeHeader extends LinearLayout implements View.OnClickListener {
    private String payType;
    private PayResources resources;
    private TextView balanceText; //余额显示
    private TextView balanceLabel; //余额标签
    private ImageButton refreshButton; //刷新余额
    private long callbackId;
    /**
     * HTML format string for the discount row, where %1$s is replaced by the discount number that
     * updateDiscount prepares.
     */
    private String discountText = "充值享<font color='#ff6c00'>%1$s</font>折";

    private AsyncTask balanceQueryTask;
    /**
     * Sentinel meaning no known balance; hasBalance compares against it, and queryBalance resets
     * to it before and after each query.
     */
    private long balance = -999999999;
    private TextView discountTextview; //折扣

    private View sourceLine;

    private FrameLayout sourceMoneyLayout;

    private TextView amountButtonA; //充值数量A
    private TextView amountButtonB; //充值数量B
    private TextView amountButtonC; //充值数量C
    /**
     * Defaults for the three preset buttons, replaced by loadOptions when a stored option string
     * has at least three parts; they must be set before initChargeRow, which copies them into the
     * button labels.
     */
    private int amountA = 10; //实际数量A
    private int amountB = 50; //实际数量B
    private int amountC = 100; //实际数量C
    /**
     * Reset to false by loadChargeInfo and set to true by refreshPayType.
     */
    private boolean hasQueried = false;
    private EditText customAmountInput; //自定义输入
    private CustButton chargeButton; //充值按钮
    /**
     * The coin count currently chosen; set by the preset buttons, the custom field (0 while it is
     * empty) and resumeCharge, and used as the count sent by startPay.
     */
    private int chargeAmount = 10;
    /**
     * Once true, getDiscount returns 100 for every amount, so the undiscounted price is shown
     * after the promotion ends.
     */
    private boolean isRechargeOver = false;
    TextView tipText;
    private TextView countdownText; //倒计时
    private ImageView adImage; //广告图片
    private String adPath = null;
    private LinearLayout container; //容器

    /**
     * Server clock in milliseconds, parsed once from chargeInfo and not advanced with real time;
     * every period check compares against this value, and onFinish moves it to the start time when
     * a pending period begins.
     */
    private long serverTime = 0;

    /**
     * Promotion and ad data from ChargeInfoTask; null until loadChargeInfo's callback runs, and
     * most checks treat null as no promotion.
     */
    private ChargeInfoTask.ChargeInfo chargeInfo;
    private QueryListener queryListener;

    private ActivityCountdownTimer countDownTimer;
    LinearLayout pwdTipLayout;
    private TextView sourceMoney; //元
    private TextView moneyAmount; //元

    private TextView moneyUnit; //元

    /**
     * One-second countdown toward either the start or the end of the promotion period, writing the
     * remaining time into countdownText on every tick.
     */
    class ActivityCountdownTimer extends CountDownTimer {
        public ActivityCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // serverTime is not advanced while counting, so if it was before the start when the
            // timer began it is still before the start here. For type "2" the start is then
            // treated as reached: serverTime jumps to the start, a new countdown to the end
            // begins, and the current amount is redrawn with the discount. Otherwise the period
            // has ended.
            if (isBeforeActivity()) {
                if (chargeInfo != null && chargeInfo.getActivityType() != null && chargeInfo.getActivityType().equals("2")) {
                    serverTime = parseTime(chargeInfo.getStartTime());
                    startCountdown(chargeInfo.getEndTime());
                    resumeCharge();
                }
            } else {
                onActivityEnd();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The label tells which side of the period is being counted, based on serverTime; the
            // remaining time comes from the timer, not from serverTime.
            String text = formatCountdown(millisUntilFinished);
            if (isActivityActive()) {
                countdownText.setVisibility(View.VISIBLE);

                countdownText.setText("距离活动结束还有：" + text);
            } else {
                countdownText.setVisibility(View.VISIBLE);
                countdownText.setText("距离活动开始还有：" + text);
            }
        }
    }

    /**
     * Needs an Activity because later steps start activities, finish it and reach system services;
     * the callback id from the intent is kept so payment results can be sent back to whoever
     * registered it.
     */
    public QihooBiChargeHeader(Activity context, Intent intent) {
        this(context);

        this.activity = context;
        resources = PayResources.getInstance(activity);

        // Defaults to 0 when the intent has no callback id.
        callbackId = intent.getLongExtra("callback_id", 0);

        initView();
    }

    private QihooBiChargeHeader(Context context) {
        super(context);
    }

    private Activity activity;


    private LinearLayout loadingLayout; //刷新动画父布局
    private FrameLayout iconFrame;
    private ImageView loadingIcon; //刷新图标

    /**
     * Relays the payment result to the callback stored under callbackId in CallbackIdStore; when
     * nothing is stored under that id the result is dropped.
     */
    protected IDispatcherCallback dispatcherCallback = new IDispatcherCallback() {
        @Override
        public void onFinished(final String response) {
            final IDispatcherCallback callback = CallbackIdStore.get(callbackId);
            if (callback != null) {
                callback.onFinished(response);
            }
        }
    };

    /**
     * Creates a preset amount button with equal weight and zero width, so the three buttons and
     * the custom field share the row width evenly; each starts in the unselected background and
     * sends clicks to onClick.
     */
    private TextView createAmountButton(Context context, String text) {
        LinearLayout.LayoutParams params = new LayoutParams(0, DisplayUtils.dip2px(context, 40));
        params.weight = 1;

        TextView button = new TextView(context);
        button.setTextColor(0xff333333);
        button.setText(text);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(activity, 13.3f));
        button.setLayoutParams(params);
        button.setGravity(Gravity.CENTER);
        button.setOnClickListener(this);

        button.setBackgroundDrawable(PayResources.getInstance(context).getDrawable(-1073741770));

        return button;
    }

    /**
     * Splits milliseconds into days, hours, minutes and seconds, dropping any zero unit. For
     * example 90061000 ms gives 1 day, remainder 3661000 gives 1 hour, remainder 61000 gives 1
     * minute, remainder 1000 gives 1 second, so "1天1时1分1秒"; 3600000 gives just "1时", and anything
     * under one second gives an empty string.
     */
    private String formatCountdown(long millis) {
        StringBuffer buffer = new StringBuffer();
        int days = (int) (millis / (1000 * 60 * 60 * 24));
        if (days > 0) {
            millis = millis % (1000 * 60 * 60 * 24);
            buffer.append(days).append("天");
        }
        int hours = (int) (millis / (1000 * 60 * 60));
        if (hours > 0) {
            millis = millis % (1000 * 60 * 60);
            buffer.append(hours).append("时");
        }
        int min = (int) (millis / (1000 * 60));
        if (min > 0) {
            millis = millis % (1000 * 60);
            buffer.append(min).append("分");
        }
        long sec = (int) (millis / 1000);
        if (sec > 0) {
            buffer.append(sec).append("秒");
        }
        return buffer.toString();
    }

    /**
     * Shows the discount only while the period is active. Whole tens are shortened to one digit,
     * so 80 becomes "8" and 85 stays "85"; 100 means no discount and hides the row, though its
     * text is still set.
     */
    private void updateDiscount(int stuff) {
        if (isActivityActive()) {
            int discount = getDiscount(stuff);

            discountTextview.setVisibility(View.VISIBLE);
            if (discount == 100) {
                discountTextview.setVisibility(View.GONE);
            } else if (discount % 10 == 0) {
                discount /= 10;
            }

            discountTextview.setText(Html.fromHtml(String.format(discountText, discount)));
        } else {
            discountTextview.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles a preset button between the selected style with white text and the unselected style
     * with dark text; callers clear the other two buttons themselves.
     */
    private void setAmountSelected(TextView textview, boolean isSelected) {
        int textColor;
        if (isSelected) {
            textview.setBackgroundDrawable(resources.getDrawable(-1073741769));
            textColor = Color.WHITE;
        } else {
            textview.setBackgroundDrawable(resources.getDrawable(-1073741770));
            textColor = 0xff4a463b;
        }
        textview.setTextColor(textColor);
    }

    /**
     * Downloads the ad picture off the UI thread to savePath and then calls showAd, which checks
     * again whether the file exists and whether the ad period is active, so a failed download
     * leaves the image unchanged.
     */
    private void downloadAd(String url, String savePath) {
        if (!TextUtils.isEmpty(url)) {
            PayLog.d("QihooBiChargeHeader", "ad picture Path: ", savePath);
            final DownloadManager downloader = DownloadManager.getInstance(activity);
            new AsyncTask() {
                protected String download(String... params) {
                    String url = DisplayUtils.getItem(0, params);
                    String savePath = DisplayUtils.getItem(1, params);
                    // Both values come from the array passed to execute; an empty one skips the
                    // download and returns a message string instead.
                    if (TextUtils.isEmpty(url) || TextUtils.isEmpty(savePath)) {
                        return "Url or savePath is null";
                    }
                    return downloader.download(url, savePath);
                }

                // The download result string is only logged here; showAd decides whether to
                // display.
                protected void onDownloaded(String savePath) {
                    PayLog.d("QihooBiChargeHeader", "");

                    showAd();
                }

                @Override
                protected Object doInBackground(Object[] params) {
                    return download((String[]) params);
                }

                @Override
                protected void onPostExecute(Object result) {
                    onDownloaded((String) result);
                }

            }.execute(new String[]{url, savePath});
        }
    }

    /**
     * Returns the price for n coins as a string with any ".0" removed. For example n = 50 with
     * discount 85 gives 4250 / 100 = 42.5, so "42.5"; n = 10 outside the period uses 100, giving
     * 10.0, so "10".
     */
    private String formatAmount(int n) {
        int discount = isActivityActive() ? getDiscount(n) : 100;
        double mReal = n * discount;
        mReal = mReal / 100;
        String data = String.valueOf(mReal);
        PayLog.d("QihooBiChargeHeader", "mReal = ", data);
        if (data.endsWith(".0")) {
            data = data.substring(0, data.indexOf("."));

        }
        return data;
    }

    /**
     * Drops leading '0' characters: "0050" becomes "50", "000" becomes "", and empty or null input
     * gives "".
     */
    private String stripLeadingZeros(String any) {
        if (TextUtils.isEmpty(any)) {
            return "";
        }

        char[] chars = any.toCharArray();
        int i = 0;
        for (; i < chars.length; ++i) {
            if (chars[i] != '0') {
                break;
            }
        }
        any = any.substring(i);
        return any;
    }

    // need to update source money line here
    private void setChargeAmount(int amount) {
        // Stores the amount and redraws the price rows. Inside the period the original price is
        // shown with a strike line rebuilt to fit the new text; outside it, only the final price
        // and unit remain, with the discount row updated last.
        chargeAmount = amount;

        sourceMoney.setText(amount + "元");

        if (isActivityActive()) {
            sourceMoneyLayout.setVisibility(VISIBLE);
            sourceMoney.setVisibility(VISIBLE);
            sourceLine.setVisibility(VISIBLE);
            updateSourceMoneyLine();
        } else {
            sourceMoney.setVisibility(GONE);
            sourceLine.setVisibility(GONE);
        }

        moneyAmount.setVisibility(View.VISIBLE);
        moneyAmount.setText(formatAmount(amount));

        moneyUnit.setVisibility(VISIBLE);

        updateDiscount(amount);
    }

    /**
     * Passes the current orientation so the opened page can match it.
     */
    private void openAdUrl(String url) {
        Intent intent = new Intent();
        intent.putExtra("screen_orientation", activity.getResources()
                .getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        BbsLauncher.open(activity, intent, url, "huodong");
    }

    /**
     * 获取折扣
     *
     * @param amount 充值个数
     * @return 折扣, 百分数
     */
    private int getDiscount(int amount) {
        PayLog.d("QihooBiChargeHeader", "isRechargeOve= ", isRechargeOver);
        if (chargeInfo == null || isRechargeOver) {
            return 100;
        }
        // Ranges come from chargeInfo; when there are none, the amount pays full price.
        ChargeInfoTask.DiscountRange[] coin = chargeInfo.getDiscountRanges();
        if (null == coin || coin.length == 0) {
            return 100;
        }
        // Bounds are inclusive and the first matching range wins, so with ranges 10–49 at 90 and
        // 50–99 at 85, an amount of 50 gets 85. The bounds and discount are strings, and
        // Integer.parseInt throws NumberFormatException on non-numeric values.
        for (int i = 0; i < coin.length; i++) {
            if (amount >= Integer.parseInt(coin[i].getMinAmount()) && amount <= Integer.parseInt(coin[i].getMaxAmount())) {
                return Integer.parseInt(coin[i].getDiscount());
            }
        }
        return 100;
    }

    /**
     * Starts a timer for the time between serverTime and the given date; a parse failure leaves
     * time at 0, which is never later than a parsed serverTime, so no timer starts.
     */
    private void startCountdown(String dateText) {
        long time = 0;
        try {
            time = DateUtils.parse(dateText).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Only future targets start a timer, and countDownTimer keeps the newest one for
        // cancelCountdown.
        if (time > serverTime) {
            countDownTimer = new ActivityCountdownTimer(time - serverTime, 1000);
            countDownTimer.start();
        }
    }

    /**
     * Turns a date string into epoch milliseconds using DateUtils; empty input or a parse failure
     * yields 0, which the period checks read as not set.
     */
    private long parseTime(String dateText) {
        long date = 0;

        if (!TextUtils.isEmpty(dateText)) {
            try {
                date = DateUtils.parse(dateText).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return date;
    }

    /**
     * Adds the password tip bar and a 12dp spacer at the top of the container; it must run before
     * the balance and charge rows so they appear below it.
     */
    private void initPayPwd() {
        setOrientation(VERTICAL);
        View pwdTip = createPwdTip();
        container.addView(pwdTip);
        // The tip shows whenever the stored password switch is anything but 1, including before
        // any value is stored.
        pwdTip.setVisibility(1 != PrefsUtils.getInt(activity, "pay_pwd_switch") ? View.VISIBLE : View.GONE);

        LinearLayout view = new LinearLayout(activity);
        view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(activity, 12)));
        container.addView(view);
    }

    /**
     * Builds a 50dp bar holding a one-line tip between a top and a bottom divider; tapping the tip
     * opens the password page.
     */
    private View createPwdTip() {
        pwdTipLayout = new LinearLayout(activity);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(activity, 50));
        // The AND of the two colours is 0xfffff7f0, an opaque light tint.
        pwdTipLayout.setBackgroundColor(0xffffffff & 0xfffff7f0);
        pwdTipLayout.setLayoutParams(params);
        pwdTipLayout.setVisibility(View.GONE);

        pwdTipLayout.setOrientation(LinearLayout.VERTICAL);

        View line0 = new View(activity);
        LayoutParams params0 = new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(activity, 1));
        params0.gravity = Gravity.TOP;
        line0.setLayoutParams(params0);
        line0.setBackgroundColor(0x00dddddd);
        pwdTipLayout.addView(line0);

        tipText = new TextView(activity);

        LayoutParams params1 = new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(activity, 48));
        params1.setMargins(DisplayUtils.dip2px(activity, 10), 0, DisplayUtils.dip2px(activity, 10), 0);
        tipText.setLayoutParams(params1);
        tipText.setPadding(0, DisplayUtils.dip2px(activity, 6), 0, 0);
        tipText.setTextSize(TypedValue.COMPLEX_UNIT_SP, DisplayUtils.scaleTextSize(activity, 12));
        tipText.setTextColor(0xff666666);
        tipText.setGravity(Gravity.CENTER_VERTICAL);
        tipText.setText(Html.fromHtml("<p>您的账户存在风险，为了提升安全性请<font color='#3a6ed9'>设置手机支付密码&gt;</font></p>"));
        pwdTipLayout.addView(tipText);

        View line = new View(activity);
        LayoutParams params2 = new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(activity, 1));
        params2.gravity = Gravity.BOTTOM;
        line.setLayoutParams(params2);
        line.setBackgroundColor(0xffdddddd);
        pwdTipLayout.addView(line);

        // When the password page reports an action, the tip hides only if the helper now says the
        // password switch is 1.
        tipText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ForgetPwdPage forgetPwdPage = new ForgetPwdPage(activity);
                forgetPwdPage.setActionCallback(new ActionCallback() {
                    @Override
                    public void onAction(int ret, View v, Object... objects) {
                        if (BiPayHelper.getPwdSwitch() == 1) {
                            pwdTipLayout.setVisibility(GONE);
                        }
                    }
                });
                forgetPwdPage.show(false);
            }
        });

        if (1 != PrefsUtils.getInt(activity, "pay_pwd_switch")) {
            pwdTipLayout.setVisibility(View.VISIBLE);
        }

        return pwdTipLayout;
    }


    /**
     * Reads the preset amounts stored as one string separated by '#', for example "20#60#200"
     * gives 20, 60 and 200. With fewer than three parts the defaults stay; a non-numeric part
     * makes Integer.parseInt throw.
     */
    private void loadOptions() {
        String qihubinums = PrefsUtils.getString(activity, "qihubinums");
        if (qihubinums != null) {
            String[] qihubinumArray = qihubinums.split("#");
            PayLog.d("QihooBiChargeHeader", "options = " + qihubinumArray);

            if (qihubinumArray.length >= 3) {
                amountA = Integer.parseInt(qihubinumArray[0]);
                amountB = Integer.parseInt(qihubinumArray[1]);
                amountC = Integer.parseInt(qihubinumArray[2]);
            }
        }
    }


    /**
     * Builds the fixed frame: a weighted content row holding the loading tip and a hidden
     * container that the later init methods fill once charge info arrives.
     */
    private void initView() {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        post(new Runnable() {

            @Override
            public void run() {
                PayLog.d("QihooBiChargeHeader", "yhh height = " + getHeight());
            }
        });
        PayLog.d("QihooBiChargeHeader", "yhh height1 = " + getHeight());

        params.gravity = Gravity.CENTER_VERTICAL;
        setLayoutParams(params);
        setOrientation(VERTICAL);

        LinearLayout content = new LinearLayout(activity);

        // Height 0 with weight 1 lets the content take all space left in this vertical layout.
        content.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        // In landscape the content sits in a scroll view filling its viewport, so rows that do not
        // fit can still be reached.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // wrap with scroll view in landscape
            PayScrollView hsv = new PayScrollView(activity);
            hsv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            hsv.setFillViewport(true);
            hsv.addView(content);
            addView(hsv);
        } else {
            addView(content);
        }

        View loading = createLoadingView();
        content.addView(loading);

        this.container = new LinearLayout(activity);
        container.setLayoutParams(params);
        container.setOrientation(VERTICAL);
        container.setVisibility(View.GONE);
        content.addView(container);
    }

    /**
     * Builds the white 45dp balance row with the discount text on the left and, on the right, the
     * label, a spinner, the balance text and a refresh button.
     */
    private void initBalanceRow() {
        RelativeLayout balanceView = new RelativeLayout(activity);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(activity, 45));
        balanceView.setLayoutParams(params);

        balanceView.setPadding(DisplayUtils.dip2px(activity, 10), 0, DisplayUtils.dip2px(activity, 10), 0);
        balanceView.setBackgroundColor(Color.WHITE);

        container.addView(balanceView);

        LinearLayout balanceLayout = new LinearLayout(activity);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        balanceLayout.setLayoutParams(params1);
        balanceLayout.setGravity(Gravity.CENTER);
        balanceView.addView(balanceLayout);

        LinearLayout.LayoutParams weihaoParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        balanceLabel = new TextView(activity);
        balanceLabel.setLayoutParams(weihaoParams);
        balanceLabel.setId(PayViewId.QIB_LABEL_ID.ordinal());
        balanceLabel.setText("余额：");
        balanceLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(activity, 14));
        balanceLabel.setTextColor(0xff666666);

        balanceLayout.addView(balanceLabel);


        // Spinner shown in place of the balance text while a query runs; startLoading sets the
        // rotating icon and stopLoading swaps the balance text back in.
        loadingLayout = new LinearLayout(activity);
        loadingLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        iconFrame = new FrameLayout(activity);
        LayoutParams paramsa = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        iconFrame.setLayoutParams(paramsa);
        loadingLayout.addView(iconFrame);

        ImageView bg = new ImageView(activity);
        bg.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        bg.setScaleType(ImageView.ScaleType.FIT_XY);

        resources.setImage(bg, 1073742020);
        iconFrame.addView(bg);

        FrameLayout.LayoutParams iv_params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        loadingIcon = new ImageView(activity);
        loadingIcon.setLayoutParams(iv_params);
        iconFrame.addView(loadingIcon);
        loadingLayout.setVisibility(GONE);
        loadingLayout.setGravity(Gravity.CENTER);
        balanceLayout.addView(loadingLayout);


        LinearLayout.LayoutParams params2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        balanceText = new TextView(activity);
        balanceText.setLayoutParams(params2);
        balanceText.setVisibility(GONE);
        balanceText.setId(PayViewId.QIB_BALANCE_ID.ordinal());
        balanceText.setText("0个");
        balanceText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(activity, 14));
        balanceText.setTextColor(0xff666666);

        balanceLayout.addView(balanceText);

        LinearLayout.LayoutParams params3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params3.leftMargin = DisplayUtils.dip2px(activity, 3);

        refreshButton = new ImageButton(activity);
        refreshButton.setLayoutParams(params3);
        refreshButton.setVisibility(View.GONE);

        // Manual refresh runs a non-quiet query, so a success toast is shown.
        resources.setStateBackground(refreshButton, 1073741884, 1073741885, 1073741884);
        refreshButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshBalance(false);
            }
        });
        balanceLayout.addView(refreshButton);

        RelativeLayout.LayoutParams tipParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        tipParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        discountTextview = new TextView(activity);
        discountTextview.setLayoutParams(tipParams);
        discountTextview.setTextColor(0xff333333);
        // Draws the discount for 10 coins right away; it relies on discountTextview being created
        // just above.
        updateDiscount(10);
        discountTextview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(activity, 13.3f));
        discountTextview.setGravity(Gravity.CENTER);
        balanceView.addView(discountTextview);
    }

    /**
     * Starts an endless one-second linear spin around the icon's centre and hides the balance text
     * until stopLoading.
     */
    private void startLoading() {
        resources.setBackground(loadingIcon, 1073742019);
        RotateAnimation raf = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        raf.setRepeatCount(-1);
        raf.setDuration(1000);
        raf.setInterpolator(new LinearInterpolator());
        refreshButton.setVisibility(View.VISIBLE);
        loadingIcon.setAnimation(raf);
        balanceText.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the amount picker, price row, charge button and bottom area with countdown and ad; it
     * reads amountA..C, chargeInfo and serverTime, so loadOptions and the charge info callback
     * must have run first.
     */
    private void initChargeRow() {
        LayoutParams params4 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        LinearLayout amountChooseLayout = new LinearLayout(activity);
        amountChooseLayout.setBackgroundColor(Color.WHITE);
        amountChooseLayout.setPadding(DisplayUtils.dip2px(activity, 10), 0, DisplayUtils.dip2px(activity, 10), 0);
        amountChooseLayout.setLayoutParams(params4);
        amountChooseLayout.setOrientation(LinearLayout.VERTICAL);

        container.addView(amountChooseLayout);

        LinearLayout.LayoutParams params5 = new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(activity, 40));
        LinearLayout amountRow = new LinearLayout(activity);
        amountRow.setLayoutParams(params5);
        amountChooseLayout.addView(amountRow);

        // Button A is drawn selected by default, matching the sourceMoney and moneyAmount texts
        // built from amountA further down.
        amountButtonA = createAmountButton(activity, amountA + "个");
        amountButtonA.setTextColor(0xffffffff); // select first by default
        amountButtonA.setBackgroundDrawable(PayResources.getInstance(activity).getDrawable(-1073741769));
        amountButtonB = createAmountButton(activity, amountB + "个");

        amountButtonC = createAmountButton(activity, amountC + "个");

        amountRow.addView(amountButtonA);
        amountRow.addView(amountButtonB);
        amountRow.addView(amountButtonC);

        //自定义充值
        customAmountInput = new EditText(activity);
        // Same zero width and weight as the preset buttons, so the custom field takes a quarter of
        // the row.
        LinearLayout.LayoutParams params3 = new LayoutParams(0, DisplayUtils.dip2px(activity, 40));
        params3.weight = 1;
        params3.gravity = Gravity.CENTER;
        customAmountInput.setLayoutParams(params3);
        customAmountInput.setOnClickListener(this);

        customAmountInput.setLongClickable(false);
        resources.setStateBackground(customAmountInput, -1073741719, -1073741765, -1073741720);

        customAmountInput.setSingleLine();
        customAmountInput.setTextColor(0xff333333);
        customAmountInput.setGravity(Gravity.CENTER);
        customAmountInput.setHint("其它个数");
        InputFilter[] filters = new InputFilter[1];
        // At most five digits, so the custom amount stays within 99999 and fits the int cast
        // below.
        filters[0] = new InputFilter.LengthFilter(5);
        customAmountInput.setFilters(filters);
        customAmountInput.setId(PayViewId.PAY_360BI_CHARGE_ANY.ordinal());


        customAmountInput.setInputType(InputType.TYPE_CLASS_NUMBER);

        customAmountInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(activity, 13.3f));


        customAmountInput.setSingleLine();
        // The field is not focusable until onClick makes it so, which keeps the keyboard from
        // opening until the field is tapped.
        customAmountInput.setFocusableInTouchMode(false);
        customAmountInput.setFocusable(false);


        customAmountInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        customAmountInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                PayLog.d("QihooBiChargeHeader", "afterTextChanged");
                String any = editable.toString();
                // remove heading zeros
                String stripped = stripLeadingZeros(any);
                // Replacing the text fires this watcher again with the stripped value, so this
                // pass returns to avoid handling the same input twice.
                if (!stripped.equals(any)) {
                    customAmountInput.setText(stripped);
                    return;
                }

                // Only typing into the focused field changes the amount; hideInput clears the text
                // while the field may still hold focus, which sets the amount to 0 here before
                // onClick applies the preset.
                if (customAmountInput.hasFocus()) {
                    PayLog.d("QihooBiChargeHeader", "afterTextChanged hasFocus");
                    long amount = 0;

                    amount = DisplayUtils.parseLong(stripped);

                    chargeAmount = (int) amount;

                    //这里是自定义充值输入框的状态
                    if (amount == 0) {
                        // An empty or zero amount hides the price rows rather than showing a price
                        // of 0.
                        sourceMoneyLayout.setVisibility(View.INVISIBLE);
                        moneyAmount.setVisibility(View.INVISIBLE);
                        moneyUnit.setVisibility(View.INVISIBLE);
                        discountTextview.setVisibility(View.INVISIBLE);
                    } else {
                        sourceMoneyLayout.setVisibility(View.VISIBLE);
                        moneyAmount.setVisibility(View.VISIBLE);
                        moneyUnit.setVisibility(View.VISIBLE);
                        setChargeAmount(chargeAmount);
                    }
                } else {
                    PayLog.d("QihooBiChargeHeader", "afterTextChanged has no Focus");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                super.beforeTextChanged(s, start, count, after);
                PayLog.d("QihooBiChargeHeader", "beforeTextChanged");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                PayLog.d("QihooBiChargeHeader", "onTextChanged");
            }
        });

        customAmountInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // The keyboard's done action hides the keyboard and follows the same branching as
                // onCharge on the password switch.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    if (1 != PrefsUtils.getInt(activity, "pay_pwd_switch")) {
                        startRecharge(activity.getResources().getConfiguration()
                                .orientation == Configuration.ORIENTATION_LANDSCAPE);
                    } else {
                        startPay(activity.getResources().getConfiguration().orientation
                                        == Configuration.ORIENTATION_LANDSCAPE,
                                true, getDiscount(chargeAmount) * chargeAmount);
                    }
                    return true;
                }
                return false;
            }
        });
        customAmountInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {

                // Focusing the custom field deselects all preset buttons; an empty field also
                // hides the price rows and sets chargeAmount to 0 until digits are typed.
                if (hasFocus) {
                    PayLog.d("QihooBiChargeHeader", "hasFocus");

                    setAmountSelected(amountButtonA, false);
                    setAmountSelected(amountButtonB, false);
                    setAmountSelected(amountButtonC, false);

                    if (customAmountInput.getText().toString().equals("") || customAmountInput.getText().toString() == null) {
                        PayLog.d("QihooBiChargeHeader", "hasFocus", customAmountInput.getText().toString().equals(""), " null is ", (customAmountInput.getText().toString() == null));
                        sourceMoneyLayout.setVisibility(View.INVISIBLE);
                        moneyAmount.setVisibility(View.INVISIBLE);
                        moneyUnit.setVisibility(View.INVISIBLE);

                        discountTextview.setVisibility(View.INVISIBLE);
                        chargeAmount = 0;
                    }
                } else {
                    PayLog.d("QihooBiChargeHeader", "nohasFocus");
                }
            }
        });

        amountRow.addView(customAmountInput);

        LinearLayout.LayoutParams sourceMoneyRowParams = new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(activity, 30));
        sourceMoneyRowParams.topMargin = DisplayUtils.dip2px(activity, 5);
        LinearLayout sourceMoneyRow = new LinearLayout(activity);
        sourceMoneyRow.setLayoutParams(sourceMoneyRowParams);
        amountChooseLayout.addView(sourceMoneyRow);

        // Frame holding the original price with a strike line laid over it by
        // updateSourceMoneyLine.
        sourceMoneyLayout = new FrameLayout(activity);
        FrameLayout.LayoutParams sourceMoneyLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        sourceMoneyLayout.setLayoutParams(sourceMoneyLayoutParams);

        sourceMoney = new TextView(activity);
        sourceMoney.setGravity(Gravity.CENTER_VERTICAL);
        sourceMoney.setPadding(DisplayUtils.dip2px(activity, 3), 0, 0, 0);
        sourceMoney.setText(amountA + "元");
        sourceMoney.setTextColor(0xff666666);
        sourceMoney.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(activity, 13.3f));

        // Visible only while the period is active at build time; setChargeAmount and the timer
        // update it later.
        if (isActivityActive()) {
            sourceMoneyLayout.setVisibility(VISIBLE);
        } else {
            sourceMoneyLayout.setVisibility(GONE);
        }

        sourceMoneyLayout.addView(sourceMoney);

        // Must run after sourceMoney is added with its text, since the line width is measured from
        // that text.
        updateSourceMoneyLine();

        sourceMoneyRow.addView(sourceMoneyLayout);


        LayoutParams moneyAmountParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        moneyAmount = new TextView(activity);

        moneyAmount.setLayoutParams(moneyAmountParams);

        moneyAmount.setPadding(DisplayUtils.dip2px(activity, 4), 0, 0, 0);
        // Initial price for the preselected button A.
        moneyAmount.setText(formatAmount(amountA));

        moneyAmount.setTextColor(0xffff6c00);
        moneyAmount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(activity, 18f));
        sourceMoneyRow.addView(moneyAmount);


        moneyUnit = new TextView(activity);
        moneyUnit.setText("元");
        moneyUnit.setLayoutParams(moneyAmountParams);
        moneyUnit.setGravity(Gravity.CENTER_VERTICAL);
        moneyUnit.setTextColor(0xff333333);
        moneyUnit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(activity, 13.3f));
        sourceMoneyRow.addView(moneyUnit);


        LinearLayout.LayoutParams params9 = new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(activity, 45));
        params9.topMargin = DisplayUtils.dip2px(activity, 25);
        params9.bottomMargin = DisplayUtils.dip2px(activity, 25);
        chargeButton = new CustButton(activity);
        chargeButton.setLayoutParams(params9);
        chargeButton.setTextColor(Color.WHITE);
        chargeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(activity, 14));

        resources.setStateBackground(chargeButton, -1073741717, -1073741716, -1073741717);

        chargeButton.setText("去充值");

        chargeButton.applyDefaultStyle();
        chargeButton.applyPressEffect();
        chargeButton.setOnClickListener(this);
        amountChooseLayout.addView(chargeButton);

        LinearLayout bottom = new LinearLayout(activity);
        LayoutParams params10 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params10.weight = 1;
        params10.bottomMargin = DisplayUtils.dip2px(activity, 10);
        bottom.setOrientation(LinearLayout.VERTICAL);
        bottom.setLayoutParams(params10);
        bottom.setGravity(Gravity.BOTTOM);
        countdownText = new TextView(activity);
        countdownText.setTextColor(0xffff6c00);
        countdownText.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(activity, 16)));
        // Type "1" periods show a fixed tip instead of a live countdown; type "2" periods get a
        // timer from loadServerTime.
        if (isActivityActive()) {
            if (chargeInfo.getActivityType() != null && chargeInfo.getActivityType().equals("1")) {
                countdownText.setVisibility(View.VISIBLE);
                countdownText.setText(chargeInfo.getActivityTip());
            }
        } else {
            countdownText.setVisibility(View.INVISIBLE);
        }
        countdownText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(activity, 13.3f));
        bottom.addView(countdownText);

        // In landscape the ad is fixed at 350dp wide with a 78:481 height ratio, using integer
        // division; for example 700 px wide gives 54600 / 481 = 113 px high.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int width = DisplayUtils.dip2px(activity, 350);

            int height = width * 78 / 481;

            adImage = new ImageView(activity);

            LayoutParams p = new LayoutParams(width, height);
            p.gravity = Gravity.BOTTOM;
            adImage.setLayoutParams(p);
        } else {
            adImage = new QihooBiChargeTipImageView(activity);
            LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            p.gravity = Gravity.BOTTOM;
            adImage.setLayoutParams(p);
        }

        adImage.setVisibility(View.VISIBLE);


        // Only the first ad is used. Its picture is cached under the cache directory with the MD5
        // of the URL as the file name, so a cached copy is shown at once and otherwise downloaded.
        if (chargeInfo != null) {
            ChargeInfoTask.AdInfo[] ads = chargeInfo.getAds();
            if (ads != null && ads.length > 0) {
                String url = ads[0].getImageUrl();
                if (url != null) {
                    adPath = activity.getCacheDir() + "/" + Md5Util.md5(url);
                    if ((new File(adPath)).exists()) {
                        showAd();
                    } else {
                        downloadAd(ads[0].getImageUrl(), adPath);
                    }
                }
            }
        }

        adImage.setOnClickListener(this);

        bottom.addView(adImage);

        amountChooseLayout.addView(bottom);
    }

    /**
     * Shows the cached ad picture while the ad period is active
     */
    private void showAd() {
        // The image is filled from the cached file only while the ad period is active; outside it
        // the image is hidden. A missing file leaves the image as it is.
        if (isAdActive()) {
            if (adPath == null || !(new File(adPath)).exists()) {
                return;
            }
            QHStatDo.event("360sdk_360bi_show_ad", null);
            ActionReporter.report(activity, "360sdk_360bi_show_ad");
            new BitmapDrawable();
            Drawable bd = BitmapDrawable.createFromPath(adPath);
            adImage.setImageDrawable(bd);
            adImage.setVisibility(VISIBLE);
        } else {
            adImage.setVisibility(GONE);
        }
    }

    /**
     * Rebuilds the strike-through line over the original price
     */

    private void updateSourceMoneyLine() {
        // Clears the frame and re-adds the price text, then a new centred line sized to the
        // current text, so repeated calls do not stack old lines.
        sourceMoneyLayout.removeAllViews();
        sourceMoneyLayout.addView(sourceMoney);

        LinearLayout sourceLayout = new LinearLayout(activity);
        sourceLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT));
        sourceLayout.setGravity(Gravity.CENTER);
        sourceLine = new View(activity);
        PayLog.d("QihooBiChargeHeader", "mSourceMoney.getWidth() =" + (int) sourceMoney.getPaint()
                .measureText(sourceMoney.getText().toString()) + DisplayUtils.dip2px(activity, 6));
        // The line is 2 px high and 6dp wider than the measured price text.
        LayoutParams sourceLineParams = new LayoutParams((int) sourceMoney.getPaint()
                .measureText(sourceMoney.getText().toString())
                + DisplayUtils.dip2px(activity, 6), 2);
        sourceLine.setBackgroundColor(0xffff6c00);
        sourceLine.setLayoutParams(sourceLineParams);
        sourceLayout.addView(sourceLine);
        sourceMoneyLayout.addView(sourceLayout);

    }

    /**
     * Redraws the current amount with the now-active discount; a 0 amount from an empty custom
     * field is left alone.
     */
    private void resumeCharge() {
        if (chargeAmount > 0) {
            setChargeAmount(chargeAmount);
        }
    }

    /**
     * Hides every promotion element and shows the undiscounted price; isRechargeOver makes
     * getDiscount return 100, and the activity id is blanked so later payments carry an empty
     * value.
     */
    private void onActivityEnd() {
        isRechargeOver = true;
        countdownText.setVisibility(GONE);
        adImage.setVisibility(GONE);
        discountTextview.setVisibility(GONE);
        sourceMoneyLayout.setVisibility(GONE);

        if (chargeAmount > 0) {
            moneyAmount.setVisibility(VISIBLE);
            moneyAmount.setText(formatAmount(chargeAmount));
            moneyUnit.setVisibility(VISIBLE);
        }
        if (chargeInfo != null) {
            chargeInfo.setActivityId("");
        }
    }

    /**
     * Check if activity time by server time is active or not
     */

    private boolean isActivityActive() {
        // Active means start <= serverTime < end; missing or unparsable times count as no
        // promotion.
        if (chargeInfo == null) {
            return false;
        }

        long now = serverTime;
        long start = parseTime(chargeInfo.getStartTime());
        long end = parseTime(chargeInfo.getEndTime());

        if (start == 0 || end == 0) {
            return false;
        }

        return (start <= now && now < end);
    }

    /**
     * True only when serverTime is earlier than a parsed start time; a missing start gives false.
     */
    private boolean isBeforeActivity() {
        long now = serverTime;
        long start = parseTime(chargeInfo.getStartTime());

        if (start == 0) {
            return false;
        }

        return now < start;

    }

    /**
     * Check AD picture time by server time is ready or not
     */

    private boolean isAdActive() {
        // Uses the first ad's own period, with both ends excluded. Without any ads start and end
        // stay 0, and no serverTime is both above and below 0, so the result is false.
        if (chargeInfo == null) {
            return false;
        }

        long now = serverTime;
        ChargeInfoTask.AdInfo[] ads = chargeInfo.getAds();
        long start = 0, end = 0;
        if (ads != null && ads.length > 0) {
            start = parseTime(ads[0].getStartTime());
            end = parseTime(ads[0].getEndTime());
            if (start == 0 || end == 0) {
                return false;
            }
        }

        return (start < now && now < end);
    }

    private TextView loadingTip;

    /**
     * 创建360币信息主界面之前，有一个查询界面
     */
    private View createLoadingView() {
        // The tip shown in place of the container while charge info loads; showLoadingView and
        // hideLoadingView swap the two.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(activity, 35));
        params.gravity = Gravity.CENTER;
        loadingTip = new TextView(activity);
        loadingTip.setLayoutParams(params);
        loadingTip.setGravity(Gravity.CENTER);
        loadingTip.setText(StringResources.getString(StringKey.loading_tip));
        loadingTip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(activity, 14f));
        loadingTip.setTextColor(0xff4b4b47);

        return loadingTip;
    }


    private void loadServerTime() {
        // Only type "2" periods count down: to the end while active, to the start while pending,
        // and not at all once over.
        if (chargeInfo != null && chargeInfo.getActivityType() != null && chargeInfo.getActivityType().equals("2")) {
            String limitTime = null;
            if (isActivityActive()) {
                limitTime = chargeInfo.getEndTime();
            } else if (isBeforeActivity()) {
                limitTime = chargeInfo.getStartTime();
            } else {
                return;
            }

            startCountdown(limitTime);
        }
    }

    /**
     * Queries the password switches from the server only when the stored value is 2; otherwise the
     * stored value is used. Both paths hide the loading tip and rebuild the container in the same
     * order.
     */
    private void queryPayPwd() {
        if (PrefsUtils.getInt(activity, "pay_pwd_switch") == 2) {
            new PayUtils(activity, new HttpCallback() {

                @Override
                public void onResult(int errCode, String errMsg, Object data) {
                    onResult(errCode, errMsg, (PayUtils.QueryResult) data);
                }

                public void onResult(int plugErrCode, String plugErrMsg,
                                     PayUtils.QueryResult resp) {
                    hideLoadingView();
                    // On success both switches are saved as 1 or 0, so the next load skips the
                    // query; a failed query keeps the old values and still builds the view.
                    if (resp != null && resp.isSuccess()) {
                        BiPayHelper.setPwdSwitch(resp.isPayPwdOn() ? 1 : 0);
                        BiPayHelper.setQcoinPwdSwitch(resp.isQcoinPwdOn() ? 1 : 0);

                        PrefsUtils.putInt(activity, "pay_pwd_switch",
                                resp.isPayPwdOn() ? 1 : 0);
                        PrefsUtils.putInt(activity, "qcoin_pwd_switch",
                                resp.isQcoinPwdOn() ? 1 : 0);
                    }
                    // Rows are rebuilt from scratch each time, and the balance query and countdown
                    // start only after the rows that they update exist.
                    container.removeAllViews();
                    initPayPwd();
                    initBalanceRow();
                    initChargeRow();

                    refreshPayType("360bi");
                    loadServerTime();

                }

            }).execute(new String[]{SdkConfig.getQid()});
        } else {
            hideLoadingView();
            container.removeAllViews();
            initPayPwd();
            initBalanceRow();
            initChargeRow();
            refreshPayType("360bi");
            loadServerTime();
        }

    }

    private void showLoadingView() {
        loadingTip.setVisibility(View.VISIBLE);
        container.setVisibility(View.GONE);
    }

    private void hideLoadingView() {
        loadingTip.setVisibility(View.GONE);
        container.setVisibility(View.VISIBLE);
    }


    /**
     * Ends the spinner and shows the balance text; callable from outside as well as from the query
     * callback.
     */
    public void stopLoading() {

        loadingLayout.setVisibility(View.GONE);
        balanceText.setVisibility(View.VISIBLE);
        refreshButton.setEnabled(true);

        loadingIcon.clearAnimation();
    }

    /**
     * The pay type decides whether the balance query callback updates the balance text; after
     * storing it this starts quiet balance queries.
     */
    public void refreshPayType(String pt) {
        setPayType(pt);
        if (!hasQueried) {
            refreshBalance(true);
        }

        hasQueried = true;
        refreshBalance(true);
    }

    /**
     * With a network, opens the container activity for result with request code 1009, which
     * setOnresult waits for to continue into payment.
     */
    protected void startRecharge(boolean isLandscape) {
        if (!NetworkUtils.isConnected(activity)) {
            ToastUtils.show(activity, StringResources.getString(StringKey.network_not_connected) + "," + StringResources.getString(StringKey.pls_check_net_then_retry));
            return;
        }
        Intent i = new Intent();
        i.putExtra("screen_orientation", isLandscape);
        i.putExtra("is_in_sdk_call", true);
        i.putExtra("function_code", 1034);
        i.putExtra("insdk_version", String.valueOf(SDKVersion.SDK_NEW_VERSION_CODE));
        i.setClassName(activity, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
        activity.startActivityForResult(i, 1009);
    }

    /**
     * Starts the payment for the chosen amount of 360 bi
     */
    protected void startPay(boolean isLandscape, boolean showConfirmDialog, int totalCost) {
        // Counted and reported before validation, so rejected attempts are counted too.
        QHStatDo.event("360sdk_360bi_recharge", null);
        ActionReporter.report(activity, "360sdk_360bi_recharge");

        // A zero total, such as from an empty custom field, is refused with a toast.
        if (totalCost <= 0) {
            ToastUtils.show(activity, "360币充值个数不能为0");
            return;
        }

        if (!NetworkUtils.isConnected(activity)) {
            ToastUtils.show(activity, StringResources.getString(StringKey.network_not_connected) + "," + StringResources.getString(StringKey.pls_check_net_then_retry));
            return;
        }

        ActionReporter.reportWithParams(activity, "360sdk_pay_open",
                ActionReporter.buildParams("PaySource",
                        "360币充值"));


        // Packs the order into a bundle for the container activity: the allowed pay channels, user
        // and token from SdkConfig, the total as the amount, and the coin count in the product
        // name and second extra field.
        Bundle data = new Bundle();
        List<String> payTypeArray = new ArrayList<String>();
        payTypeArray.add("BANK_QUICKPAY");
        payTypeArray.add("zfb");
        payTypeArray.add("MOBILE_WEIXIN");

        int length = payTypeArray.size();
        if (length > 0) {
            data.putStringArray("pay_type_definition", payTypeArray.toArray(new String[length]));
        }

        data.putBoolean("screen_orientation", isLandscape);
        data.putString("ui_background_pictrue", "");
        data.putString("qihoo_user_id", SdkConfig.getQid());
        data.putString("access_token", SdkConfig.getAccessToken());
        data.putString("amount", String.valueOf(totalCost));
        data.putString("rate", "1");
        data.putString("product_name", chargeAmount + "个360币");
        data.putString("product_id", "36000");
        data.putString("notify_uri", "http://pay.example");
        data.putString("app_name", "充值");
        data.putString("app_user_name", SdkConfig.getUserName());
        data.putString("app_user_id", SdkConfig.getQid());
        if (chargeInfo != null) {
            // Carries the promotion id; onActivityEnd blanks it, so orders after the period has
            // ended send an empty value.
            data.putString("app_ext_1", chargeInfo.getActivityId());
        }
        data.putString("app_ext_2", String.valueOf(chargeAmount));
        data.putString("app_order_id", "12354663");
        data.putBoolean("isRecharge", true);
        Intent i = new Intent();
        i.putExtras(data);
        i.putExtra("is_in_sdk_call", true);
        // Registers dispatcherCallback under a new id so the pay screen's result is relayed to the
        // callback the caller registered under callbackId.
        i.putExtra("callback_id", CallbackIdStore.register(dispatcherCallback));
        i.putExtra("function_code", 1025);
        i.putExtra("insdk_version", String.valueOf(SDKVersion.SDK_NEW_VERSION_CODE));
        i.setClassName(activity, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
        activity.startActivity(i);
        // This screen closes once the pay screen is launched.
        activity.finish();
    }

    /**
     * Cancels any running query, shows the spinner and notifies the listener, then fetches the
     * balance with the user id and token. The callback updates the balance text and reports the
     * result to the listener.
     */
    public void queryBalance(final boolean isQuiet) {
        if (balanceQueryTask != null) {
            balanceQueryTask.cancel(true);
        }
        // Reset first so hasBalance is false while a query is running.
        balance = -999999999;
        startLoading();
        if (queryListener != null) {
            queryListener.onQueryStart();
        }

        balanceQueryTask = new BalanceQueryTask(activity, new HttpCallback() {

            @Override
            public void onResult(int plugErrCode, String plugErrMsg, Object data) {
                onResult(plugErrCode, plugErrMsg, (BalanceQueryTask.BalanceResult) data);
            }

            public void onResult(int plugErrCode, String plugErrMsg,
                                 BalanceQueryTask.BalanceResult resp) {
                // Each failure branch leaves the sentinel in place and shows a toast even for
                // quiet queries; only the success toast depends on isQuiet.
                balance = -999999999;
                if (plugErrCode != 0) {
                    ToastUtils.show(
                            activity,
                            StringResources
                                    .getString(StringKey.network_not_connected)
                                    + ","
                                    + StringResources
                                    .getString(StringKey.pls_check_net_then_retry));
                } else if (resp == null) {
                    PayLog.d("QihooBiChargeHeader",
                            "360币余额查询失败, HttpResp is null!");
                    ToastUtils.show(activity,
                            StringResources.getString(StringKey.qib_query_fail));
                } else if (resp.isSuccess()) {
                    balance = resp.getBalance();
                    // The returned balance is stored times 100, and the display divides by 100
                    // again, so 37 becomes 3700 and shows as "37个"; the listener receives the
                    // scaled value.
                    if (hasBalance()) {
                        balance = balance * 100;
                    }

                    if (!isQuiet) {
                        ToastUtils.show(activity,
                                StringResources
                                        .getString(StringKey.qib_query_success));
                    }
                } else {
                    PayLog.d("QihooBiChargeHeader",
                            "360币余额查询失败, ErrCode: ",
                            resp.getErrorCode());
                    ToastUtils.show(activity,
                            StringResources.getString(StringKey.qib_query_fail));
                }

                // The text is only updated for the coin pay type set by refreshPayType; otherwise
                // the spinner keeps running.
                if ("360bi".equalsIgnoreCase(payType)) {
                    balanceText
                            .setText(balance == -999999999 ? "查询失败"
                                    : (balance / 100) + "个");
                    stopLoading();
                    refreshButton.setVisibility(VISIBLE);
                }

                if (queryListener != null) {
                    queryListener.onQueryResult("360bi",
                            balance, isQuiet);
                }
            }
        });

        balanceQueryTask.execute(new String[]{SdkConfig.getQid(), SdkConfig.getAccessToken()});
    }

    /**
     * True once a query has succeeded and until the next query starts.
     */
    public boolean hasBalance() {
        return balance != -999999999;
    }


    /**
     * Stops the latest timer so its ticks no longer touch the views; earlier timers replaced by
     * startCountdown are not tracked.
     */
    public void cancelCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Kept as a plain alias of queryBalance.
     */
    @Deprecated
    public void refreshBalance(boolean isQuiet) {
        queryBalance(isQuiet);
    }

    /**
     * Switch value 1 pays directly with the discounted total; any other value opens the recharge
     * screen first.
     */
    protected void onCharge() {
        int isNeedPwd = PrefsUtils.getInt(activity, "pay_pwd_switch");
        if (1 != isNeedPwd) {
            startRecharge(activity.getResources().getConfiguration()
                    .orientation == Configuration.ORIENTATION_LANDSCAPE);
        } else {
            startPay(activity.getResources().getConfiguration().orientation
                            == Configuration.ORIENTATION_LANDSCAPE,
                    true, getDiscount(chargeAmount) * chargeAmount);
        }
    }

    /**
     * Clears the custom field, makes it unfocusable again and hides the keyboard; clearing fires
     * the text watcher, which sets chargeAmount to 0 if the field still had focus.
     */
    public void hideInput() {
        if (customAmountInput != null) {
            PayLog.d("QihooBiChargeHeader", "realHideInput");

            if (customAmountInput != null && !customAmountInput.getText().toString().equals("")) {
                customAmountInput.setText("");
            }

            customAmountInput.setFocusableInTouchMode(false);
            customAmountInput.setFocusable(false);
            InputMethodManager imm = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(
                    customAmountInput.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Asks for the keyboard on the custom field; onClick makes the field focusable and focused
     * first.
     */
    public void showInput() {
        if (customAmountInput != null) {
            InputMethodManager imm = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(customAmountInput, 0);
        }
    }

    /**
     * Starts a full reload: shows the loading tip, resets hasQueried and fetches charge info,
     * after which the callback rebuilds the view.
     */
    public void loadChargeInfo() {
        showLoadingView();
        hasQueried = false;
        new ChargeInfoTask(activity,
                new HttpCallback() {

                    @Override
                    public void onResult(int plugErrCode, String plugErrMsg, Object data) {
                        onResult(plugErrCode, plugErrMsg, (ChargeInfoTask.ChargeInfo) data);
                    }

                    public void onResult(int localErrCode, String localErrMsg,
                                         ChargeInfoTask.ChargeInfo resp) {
                        PayLog.d("QihooBiChargeHeader",
                                "localErrCode = ", localErrCode,
                                " localErrMsg = ", localErrMsg);

                        // A failed fetch gives a null chargeInfo, which every check treats as no
                        // promotion and no ad; serverTime then keeps its old value.
                        chargeInfo = resp;

                        if (chargeInfo != null && chargeInfo.getServerTime() != null) {
                            serverTime = parseTime(chargeInfo.getServerTime());

                        }

                        // Preset amounts must be read before queryPayPwd rebuilds the rows that
                        // show them.
                        loadOptions();
                        queryPayPwd(); // will call loadServerTime
                    }
                }
        ).execute(new String[]{SdkConfig.getQid(), SdkConfig.getAccessToken(), "2"});
    }

    /**
     * Preset buttons select themselves, deselect the others, close the custom field and then fall
     * through to setChargeAmount; the other handled views do their own work and return early.
     */
    @Override
    public void onClick(View v) {
        PayLog.d("QihooBiChargeHeader", "click = ", v);

        int amount;
        if (v == amountButtonC) {
            amount = amountC;
            PayLog.d("QihooBiChargeHeader", "charge ", amount);
            setAmountSelected(amountButtonA, false);
            setAmountSelected(amountButtonB, false);
            setAmountSelected(amountButtonC, true);
            //选择金额按钮后，其它充值Focuable=false,且隐藏输入键盘
            hideInput();
        } else if (v.equals(amountButtonB)) {
            amount = amountB;
            PayLog.d("QihooBiChargeHeader", "charge ", amount);
            setAmountSelected(amountButtonA, false);
            setAmountSelected(amountButtonB, true);
            setAmountSelected(amountButtonC, false);
            //选择金额按钮后，其它充值Focuable=false,且隐藏输入键盘
            hideInput();
        } else if (v.equals(amountButtonA)) {
            amount = amountA;
            PayLog.d("QihooBiChargeHeader", "charge ", amount);
            setAmountSelected(amountButtonA, true);
            setAmountSelected(amountButtonB, false);
            setAmountSelected(amountButtonC, false);
            //选择金额按钮后，其它充值Focuable=false,且隐藏输入键盘
            hideInput();
        } else if (v.equals(customAmountInput)) {
            // Makes the custom field focusable, focuses it and opens the keyboard; the amount only
            // changes once digits are typed.
            PayLog.d("QihooBiChargeHeader", "charge any");
            customAmountInput.setFocusableInTouchMode(true);
            customAmountInput.setFocusable(true);
            customAmountInput.requestFocus();
            //选择其它充值点击弹出输入键盘
            showInput();
            return;
        } else if (v == chargeButton) {
            onCharge();
            return;
        } else if (v == adImage && isAdActive()) {
            // Ad clicks count only while the ad period is active; outside it the click falls to
            // the final branch and does nothing.
            QHStatDo.event("360sdk_360bi_ad_click",
                    null);
            ActionReporter.report(activity, "360sdk_360bi_ad_click");
            // open ad url
            String adUrl = chargeInfo.getAds()[0].getLinkUrl().trim();
            if (adUrl != null && !adUrl.equals("")) {
                openAdUrl(adUrl);
            }
            return;
        } else {
            return;
        }

        // Runs after hideInput so the preset amount overrides the 0 set when the custom text was
        // cleared.
        setChargeAmount(amount);
    }

    /**
     * Replaces the balance text with the given value plus the currency word.
     */
    public void setBalance(String bal) {
        this.balanceText.setText(bal + StringResources.getString(StringKey.yuan));
    }

    public void setBalanceLable(CharSequence title) {
        this.balanceLabel.setText(title);
    }


    public void setOnQueryListener(QueryListener listener) {
        this.queryListener = listener;
    }

    /**
     * Ad image for portrait that forces its height to 78/481 of the measured width, for example
     * 962 px wide gives 156 px high.
     */
    public class QihooBiChargeTipImageView extends ImageView {

        public QihooBiChargeTipImageView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int tempWMeasureSpec = widthMeasureSpec;
            int widthSize = MeasureSpec.getSize(tempWMeasureSpec);
            // The height spec is exact, so the image's own size never changes the ratio.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize * 78 / 481, MeasureSpec.EXACTLY);
            super.onMeasure(tempWMeasureSpec, heightMeasureSpec);
        }

    }

    /**
     * To be called from the activity's result handler: a result for request 1009 continues into
     * payment when the stored password switch is 1; results are passed on whatever the result
     * code.
     */
    public void setOnresult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1009 && 1 == PrefsUtils.getInt(activity, "pay_pwd_switch")) {
            startPay(activity.getResources().getConfiguration().orientation
                            == Configuration.ORIENTATION_LANDSCAPE,
                    true, getDiscount(chargeAmount) * chargeAmount);
        }
    }

    public void setPayType(String pt) {
        payType = pt;
    }

    public void setRefreshButtonEnabled(boolean isEnabled) {
        refreshButton.setEnabled(isEnabled);
    }

    /**
     * Receives balance query events: onQueryStart when a query begins and onQueryResult with the
     * pay type, the scaled balance or the sentinel, and the quiet flag.
     */
    public interface QueryListener {
        void onQueryStart();

        void onQueryResult(String pt, long balance, boolean isQuiet, String... extras);
    }

}
