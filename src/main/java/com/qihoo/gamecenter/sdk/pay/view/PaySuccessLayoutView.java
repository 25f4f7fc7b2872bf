/*
 * Renders the payment-result screen and decides whether it stays inline or is replaced by a
 * dialog. The caller builds it with an intent and a pay channel, then calls setContentInfo with
 * the order result, or setOrderCommitContent for an order that is still pending. setContentInfo
 * fills in the title, balance, coupon or share card and reward hint, then calls
 * refreshActionViews. That method either shows a set-password prompt or, when nothing else is
 * visible, detaches this view and opens a success or failure dialog. Exit paths call setResult,
 * which passes payResultCode to the host activity, and finish the activity; the cancel and
 * failure-dialog paths skip setResult for recharges.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.common.download.DownloadManager;
import com.qihoo.gamecenter.sdk.common.stat.ActionReporter;
import com.qihoo.gamecenter.sdk.common.res.StringResources;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.common.util.Md5Util;
import com.qihoo.gamecenter.sdk.common.util.PrefsUtils;
import com.qihoo.gamecenter.sdk.common.util.ToastUtils;
import com.qihoo.gamecenter.sdk.pay.PayChannel;
import com.qihoo.gamecenter.sdk.pay.PayOrderBuilder;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.pay.task.OrderResponse;
import com.qihoo.gamecenter.sdk.pay.helper.BiPayHelper;
import com.qihoo.gamecenter.sdk.pay.page.ForgetPwdPage;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.gamecenter.sdk.pay.util.ActionCallback;
import com.qihoo.gamecenter.sdk.pay.util.AppInstallChecker;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;
import com.qihoo.gamecenter.sdk.pay.util.PayStateStore;
import com.qihoo.gamecenter.sdk.support.bbs.BbsLauncher;
import com.qihoo.gamecenter.sdk.support.task.DownloadImageTask;
import com.qihoo.stat.QHStatDo;

import java.io.File;
import java.util.HashMap;

/**
 * Frame layout that holds the inline result views; the Activity given as context is also cast to
 * ActivityControlHost in setResult.
 */
public class PaySuccessLayoutView extends FrameLayout {

    /**
     * Result code given to the host by setResult. It is 0 for a plain success, -2 when an order
     * was only submitted, and -1 once the coin-balance branch of setContentInfo runs; the last
     * assignment before setResult wins.
     */
    private int payResultCode;
    private ActionCallback onPayListener;
    /**
     * HTML title for the inline view; the paid amount in yuan goes into the placeholder and is
     * rendered through Html.fromHtml.
     */
    private final String successTitleFormat = "<big>成功付款&nbsp;&nbsp;<b><font color='#ff6600'>%s</font></b>&nbsp;元</big>";
    /**
     * Two-part HTML hint: the first argument is a highlighted lead sentence and the second a grey
     * link-style label.
     */
    private String activityFormat = "<b><font color='#fb6a00'>%1$s</font></b><font color='#999999'>%2$s</font>"; //活动提示语
    private Intent intent;
    /**
     * Read only from the constructor's intent, so setChangeUi does not change it. The values 1035
     * and 1036 make refreshActionViews always switch to a dialog.
     */
    private int functionCode;//功能码
    private PayChannel payChannel;
    private TextView titleText;
    private TextView accountText;
    private TextView balanceText;
    private TextView couponDeductText;
    private TextView rechargeLink;
    private TextView extraLabel, shareHintText, couponNameText, couponAmountText;
    private TextView statusTextView;
    private ImageView securityIcon;
    private TextView balanceHintText;
    private TextView orderNoText;
    private boolean hasAd = false;
    private Activity activity;
    private TextView activityText;
    private Button actionButton, shareButton, setPwdButton, continueBuyButton;
    protected PayResources resources;
    private int reservedIntL = 0;
    private int reservedIntM = 0;
    private int reservedIntN = 0;
    private int reservedIntO = 0;
    private int reservedIntP = 0;
    private int reservedIntQ = 0;
    private int reservedIntR = 0;
    private int reservedIntS = 0;
    private int reservedIntT = 0;
    private int reservedIntU = 0;
    private LinearLayout passwordContainer, couponContainer;
    RelativeLayout shareContainer;
    /**
     * Coupon and share details taken from the order result; couponType, couponCount and shareFlag
     * are stored only when both the gift flag and the share flag are non-empty.
     */
    private String couponName, resultType, couponType, couponCount, shareFlag;
    /**
     * Shared listener for the recharge link and the default reward hint. Both go through
     * onActionClick, which finishes the activity every time.
     */
    private View.OnClickListener clickListener = new OnClickListener() {

        public void onClick(View v) {
            onActionClick(v);
        }


    };
    private int screenOrientation;

    /**
     * couponHidden is set when no share card is shown, and only then is the coupon card
     * considered. actionHidden follows it and is also set for a submitted order; it is passed to
     * refreshActionViews as its showCoins argument.
     */
    private boolean couponHidden = false;
    private boolean actionHidden = false;
    private ImageView adImageView;
    /**
     * Holds the raffle URL under "url" and is sent with every turntable-show report.
     */
    HashMap turntableParams = new HashMap<String, String>();
    private String raffleUrl = "";
    /**
     * Parsed from the order result at the end of setContentInfo. A non-zero chance with a usable
     * raffleUrl makes the dialog button and onActionClick open the raffle page before finishing.
     */
    private int raffleChance = 0;

    /**
     * Used only by the public constructor, which then supplies the intent and channel.
     */
    private PaySuccessLayoutView(final Context context) {
        super(context);
    }

    /**
     * The context is cast to Activity, so it must be one; function_code defaults to 0 when the
     * extra is missing.
     */
    public PaySuccessLayoutView(final Context context, final Intent intent, final PayChannel payChannel) {
        this(context);
        this.payChannel = payChannel;
        activity = (Activity) context;
        resources = PayResources.getInstance(activity);
        this.intent = intent;
        functionCode = this.intent.getIntExtra("function_code", 0);
        PayLog.debug("TAG", "in PaySuccessLayoutView");
    }

    /**
     * Builds the set-password button hidden; refreshActionViews creates it at most once, adds it
     * to passwordContainer and then makes it visible.
     */
    private View createSetPwdButton() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, DisplayUtils.dipToPx(activity, 36.0f));

        setPwdButton = new Button(activity);

        setPwdButton.setLayoutParams(layoutParams);
        setPwdButton.setTextColor(Color.WHITE);
        setPwdButton.setText("设置手机支付密码");
        setPwdButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(activity, 14.0f));
        resources.setStateBackground(setPwdButton, -1073741670, -1073741668, -1073741669);
        setPwdButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                QHStatDo.event("360sdk_pay_suc_page_set_pwd_onclick", null);
                // Opens the password page; when that page reports any action, the payment result
                // is delivered and the activity closes, whatever the callback arguments are.
                ForgetPwdPage forgetPwdPage = new ForgetPwdPage(activity);
                forgetPwdPage.setActionCallback(new ActionCallback() {


                    @Override
                    public void onAction(int arg1, View arg2, Object... arg3) {
                        setResult(activity);
                        activity.finish();
                    }

                });
                forgetPwdPage.show(false);
            }


        });

        setPwdButton.setVisibility(View.GONE);
        return setPwdButton;
    }

    /**
     * Builds new account, balance, recharge, hint and ad views inside a dialog and assigns them to
     * the same fields. Later updates, such as the reward-hint handling at the end of
     * setContentInfo, therefore act on the dialog's copies. A null info leaves the balance as
     * unknown and shows no ad.
     */
    private void showPaySuccessDialog(final OrderResponse.OrderResult info) {
        LinearLayout contentLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams contentParam;
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(Gravity.CENTER_VERTICAL);
        contentLayout.setBackgroundColor(Color.WHITE);
        accountText = new TextView(getContext());
        accountText.setGravity(Gravity.CENTER_VERTICAL);
        accountText.setTextColor(Color.BLACK);
        accountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(activity, 17.0f));
        accountText.setText("360帐号: " + SdkConfig.getAccountName());
        contentParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        contentParam.gravity = Gravity.CENTER_VERTICAL;
        contentParam.topMargin = DisplayUtils.dipToPx(activity, 10.0f);
        contentParam.bottomMargin = DisplayUtils.dipToPx(activity, 5.0f);
        contentLayout.addView(accountText, contentParam);

        // 余额布局
        LinearLayout balLayout = new LinearLayout(getContext());
        balLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        balLayout.setLayoutParams(layoutParams);
        balLayout.setPadding(0, 0, 0, DisplayUtils.dipToPx(activity, 10f));
        balLayout.setGravity(Gravity.CENTER_VERTICAL);
        // 余额文本
        balanceText = new TextView(getContext());
        balanceText.setTextColor(Color.BLACK);
        balanceText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(activity, 17.0f));
        balanceText.setText("360币余额:未知");
        /*
         *显示余额
         */
        if (info != null && !TextUtils.isEmpty(info.getBalance())) {
            balanceText.setText("360币余额: " + info.getBalance() + "个");
        }
        // 充值文本
        rechargeLink = new TextView(getContext());
        rechargeLink.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(activity, 17.0f));
        rechargeLink.setText("充值 >");
        rechargeLink.setOnClickListener(clickListener);
        LinearLayout.LayoutParams balLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1f);
        balLayout.addView(balanceText, balLayoutParams);
        balLayout.addView(rechargeLink);
        contentLayout.addView(balLayout);
        // The config check hides the balance first; order sources "1" and "2" then also hide it
        // and replace the account line with their own message.
        hideBalanceViews();
        if ("1".equals(intent.getStringExtra("order_source_real"))) {
            accountText.setText("代金券已发放到360帐号: " + SdkConfig.getAccountName());
            accountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(activity, 14.0f));
            balanceText.setVisibility(View.GONE);
            rechargeLink.setVisibility(GONE);
        }
        if ("2".equals(intent.getStringExtra("order_source_real"))) {
            accountText.setText("支付成功,请您到商城查看订单详细信息。");
            accountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(activity, 14.0f));
            balanceText.setVisibility(View.GONE);
            rechargeLink.setVisibility(GONE);
        }

        // The hint starts hidden with default text; setContentInfo shows it and may replace its
        // listener once the reward fields are known.
        activityText = new TextView(activity);
        activityText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(activity, 12.0f)); //文本字号12dp
        activityText.setOnClickListener(clickListener);
        activityText.setText(Html.fromHtml(String.format(activityFormat, "目前有抽奖活动正在进行哦~", "活动详情 >>"))); //默认文本

        activityText.setVisibility(View.GONE);
        contentParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        contentLayout.addView(activityText, contentParam);

        final int adWidth = DisplayUtils.dipToPx(activity, 273.0f);
        // Keeps a 28:5 banner ratio; for example, a width of 546 px gives 546 * 5 / 28 = 97 px,
        // because integer division drops the remainder.
        final int adHeight = adWidth * 5 / 28;
        adImageView = new ImageView(activity);
        contentParam = new LinearLayout.LayoutParams(adWidth, adHeight);
        contentParam.topMargin = DisplayUtils.dipToPx(activity, 5.0f);
        contentParam.bottomMargin = DisplayUtils.dipToPx(activity, 5.0f);
        adImageView.setLayoutParams(contentParam);
        adImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        adImageView.setVisibility(View.GONE);
        contentLayout.addView(adImageView, contentParam);
        // The ad appears only when both the image URL and the link URL are present. The show event
        // is reported once here, and the click handler reuses the same params map for its event.
        if (info != null && !TextUtils.isEmpty(info.getAdImageUrl()) && !TextUtils.isEmpty(info.getAdLinkUrl())) {
            final HashMap<String, String> params = new HashMap<String, String>();
            params.put("url", info.getAdLinkUrl());
            ActionReporter.report(activity, "360sdk_pay_success_ad_show", params);
            adImageView.setVisibility(View.VISIBLE);
            final String adLink = info.getAdLinkUrl();
            adImageView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    ActionReporter.report(activity, "360sdk_pay_success_ad_click", params);
                    Intent browserIntent = new Intent();
                    // Only this orientation value adds the screen_orientation flag to the browser
                    // intent.
                    if (screenOrientation == 65282) {
                        browserIntent.putExtra("screen_orientation", true);
                    }
                    BbsLauncher.openUrl(getContext(), browserIntent, adLink, "payAd");
                }

            });

            // The cache file is named after the MD5 of the image URL inside the app cache
            // directory, so each URL maps to one file that is reused across payments.
            final String cachePath = activity.getCacheDir() + "/" + Md5Util.md5(info.getAdImageUrl());
            PayLog.debug("PaySuccessLayoutView", "payAdImg Path: ", cachePath);
            // A cached image is shown at once while DownloadImageTask refreshes the file in the
            // background; without a cache the banner stays empty until the download finishes.
            if (new File(cachePath).exists()) {
                loadAdImage(cachePath);
                new DownloadImageTask(activity).execute(new String[]{info.getAdImageUrl(), cachePath});
            } else {
                final DownloadManager downloader = DownloadManager
                        .getInstance(activity);
                new AsyncTask<String, Void, String>() {


                    @Override
                    protected String doInBackground(String... params) {
                        String url = DisplayUtils.getArrayItem(0, params);
                        String path = DisplayUtils.getArrayItem(1, params);
                        // Both the URL and the save path are required; without them the task
                        // returns a message string and downloads nothing.
                        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(path)) {
                            return "Url or savePath is null";
                        } else {
                            return downloader.download(url, path);
                        }
                    }

                    @Override
                    protected void onPostExecute(String res) {
                        onDownloaded(res);
                    }

                    // Loads the image from cachePath once the background step returns, whatever
                    // string the download produced.
                    protected void onDownloaded(String res) {
                        loadAdImage(cachePath);
                    }
                }.execute(new String[]{info.getAdImageUrl(), cachePath});

            }

        }
        // Amounts are in cents. A multiple of 100 is shown as a whole number, so 1200 gives "12";
        // any other value is divided as a double, so 1250 gives "12.5". With a null info the title
        // keeps the preset text.
        String addZero = "支付成功";
        double payMoney = 0.00;
        if (info != null) {
            if (info.getAmount() % 100 == 0) {
                addZero = String.valueOf(info.getAmount() / 100);
            } else {
                payMoney = info.getAmount();
                payMoney = payMoney / 100;
                addZero = String.valueOf(payMoney);
            }
        }

        PayDialog payDialog = new PayDialog(getContext());
        payDialog.setScreenOrientation(screenOrientation);
        payDialog.setCloseVisible(false);
        payDialog.setTitle(Html.fromHtml(String.format("成功付款&nbsp;&nbsp;<b><font color='#ff6600'>%s</font></b>&nbsp;元", addZero)));
        payDialog.setDialogBackground(-1073741706);
        payDialog.setContent(contentLayout,
                DisplayUtils.dipToPx(activity, 310.0f), ViewGroup.LayoutParams.WRAP_CONTENT);


        // Back or cancel closes the activity, but the result is reported only for non-recharge
        // flows.
        payDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {


            public void onCancel(DialogInterface dialog) {
                if (!intent.getBooleanExtra("isRecharge", false))
                {
                    setResult(activity);
                }
                activity.finish();
            }

        });

        // The button label depends on order_source_real: "1" returns to the coupon mall, "2" is a
        // plain return, and anything else returns to the game.
        String moreAction = "返回游戏";
        if ("1".equals(intent.getStringExtra("order_source_real"))) {
            moreAction = "返回代金券商城";
        }
        if ("2".equals(intent.getStringExtra("order_source_real"))) {
            moreAction = "返回";
        }

        payDialog.setPositiveButton(moreAction,
                new OnClickListener() {


                    // This button reports the result whatever the flow, unlike cancel. If a raffle
                    // chance is pending, it records the turntable event and opens the raffle page
                    // before finishing.
                    public void onClick(View v) {
                        setResult(activity);
                        if (raffleChance != 0 && !TextUtils.isEmpty(raffleUrl) && !raffleUrl.equals("null")) {
                            ActionReporter.report(activity, "360sdk_pay_success_turntable_show", turntableParams);
                            activityText.setVisibility(View.GONE);
                            BbsLauncher.openUrl(getContext(), new Intent(),
                                    raffleUrl, "raffleChance");
                        }
                        activity.finish();
                    }

                }, -1073741670, -1073741668);
        payDialog.setCancelable(true);
        payDialog.setCanceledOnTouchOutside(false);
        payDialog.show();
    }

    /*
     *按需显示设置支付密码提示，无其他内容可显示时改为弹出支付结果对话框
     */
    private void refreshActionViews(OrderResponse.OrderResult info, boolean showCoins, boolean hasAddCoin) {
        boolean isShowBalance = info == null || TextUtils.isEmpty(info.getAdImageUrl())
                || TextUtils.isEmpty(info.getAdLinkUrl()) ? showCoins : false;
        if (!SdkConfig.isBalanceHidden()
                && BiPayHelper.isPwdSupported()
                && isShowBalance) {
            // A stored value of 1 means a payment password already exists and only hides the
            // button; any other value shows the security icon, the hint and the set-password
            // button.
            int isSetPwd = PrefsUtils.getInt(
                    activity, "pay_pwd_switch");
            PayLog.debug("PaySuccessLayoutView",
                    "PreferenceUtils.isSetPwd:" + isSetPwd);
            if (isSetPwd == 1) {

                if (setPwdButton != null) {
                    setPwdButton.setVisibility(View.GONE);
                }
            } else {
                // The icon image is swapped only if the icon was hidden. The status heading
                // becomes a security tip only when the coupon card is not showing, so a visible
                // coupon keeps its heading.
                if (securityIcon.getVisibility() == View.GONE) {
                    securityIcon.setVisibility(View.VISIBLE);
                    resources.setImageDrawable(securityIcon, 1073741957);
                }
                if (couponContainer.getVisibility() == View.GONE) {
                    statusTextView.setText("安全提示");
                }
                balanceHintText.setVisibility(View.VISIBLE);
                if (setPwdButton == null) {
                    passwordContainer.addView(createSetPwdButton());
                }
                setPwdButton.setVisibility(View.VISIBLE);
            }
        }
        // The generic action button appears only when the coupon card is the single prompt: no
        // visible password button and no continue-buy button.
        if (couponContainer.getVisibility() == View.VISIBLE && (setPwdButton == null || setPwdButton.getVisibility() == View.GONE) && continueBuyButton.getVisibility() == View.GONE) {
            actionButton.setVisibility(View.VISIBLE);
        }
        // When the share, coupon, password, continue-buy and order-number views are all hidden and
        // the function code is neither 1035 nor 1036, the inline view gives way to the success
        // dialog. removeAllViews clears every child of the parent, not only this view.
        if (shareContainer.getVisibility() == View.GONE && couponContainer.getVisibility() == View.GONE && (setPwdButton == null || setPwdButton.getVisibility() == View.GONE) && continueBuyButton.getVisibility() == View.GONE && orderNoText.getVisibility() == View.GONE && functionCode != 1036 && functionCode != 1035) {
            ViewParent parent = getParent();
            if (parent instanceof ViewGroup) {
                ViewGroup parentView = (ViewGroup) parent;
                parentView.removeAllViews();
            }
            this.setVisibility(View.GONE);
            showPaySuccessDialog(info);
        }
        // For these two codes a dialog is always shown. With hasAddCoin it is the cancellation
        // failure dialog over the inline view; otherwise the view is detached and the success
        // dialog shown. The previous check excludes these codes, so only one dialog opens.
        if (functionCode == 1036 || functionCode == 1035) {
            if (hasAddCoin == true) {
                showPayFailDialog("支付取消", info);
            } else {
                ViewParent parent = getParent();
                if (parent instanceof ViewGroup) {
                    ViewGroup parentView = (ViewGroup) parent;
                    parentView.removeAllViews();
                }
                this.setVisibility(View.GONE);
                showPaySuccessDialog(info);
            }
        }
    }

    /**
     * A server error tip is appended after a full stop, and an error link, when present, is built
     * into the message view. The dialog cannot be cancelled, so only the OK button leaves it, and
     * it reports the result only for non-recharge flows.
     */
    private final void showPayFailDialog(CharSequence msg, OrderResponse.OrderResult info) {
        if (info != null && !TextUtils.isEmpty(info.getErrorTip())) {
            msg = msg + "。" + info.getErrorTip();
        }
        PayDialog payDialog = new PayDialog(activity);
        payDialog.setScreenOrientation(screenOrientation);
        payDialog.setTitle("支付失败");
        payDialog.setPositiveButton("确定",
                new OnClickListener() {


                    public void onClick(View v) {
                        if (!intent.getBooleanExtra("isRecharge", false))
                        {
                            setResult(activity);
                        }
                        activity.finish();
                    }

                }, -1073741670, -1073741668);
        payDialog.setCancelable(false);
        payDialog.setCanceledOnTouchOutside(false);
        payDialog.setDialogBackground(-1073741706);
        payDialog.setContent((info == null || TextUtils.isEmpty(info.getErrorLink())) ? payDialog.createMessageView(msg, Gravity.CENTER) : payDialog.createMessageView(msg, Gravity.CENTER, info.getErrorLink()), DisplayUtils.dipToPx(activity, 300.0f), -2);
        payDialog.show();
    }

    /**
     * Decodes the cached file at cachePath and puts it into the ad view.
     */
    private void loadAdImage(String cachePath) {
        new BitmapDrawable();
        Drawable tmpDrawable = BitmapDrawable.createFromPath(cachePath);
        adImageView.setImageDrawable(tmpDrawable);
    }

    /*
     *隐藏360币余额
     */
    private void hideBalanceViews() {
        if (SdkConfig.isBalanceHidden()) {
            balanceText.setVisibility(View.GONE);
            rechargeLink.setVisibility(GONE);
        }
    }

    /**
     * Reports the coupon-share event, picking recharge or purchase event names from the isRecharge
     * extra.
     */
    private void reportCouponShare() {
        if (intent.getBooleanExtra("isRecharge", false)) {
            QHStatDo.event("360sdk_recharge_success_page_coupon_share_show", null);
            ActionReporter.reportEvent(activity, "360sdk_pay_recharge_success_coupon_share_show");

        } else {
            QHStatDo.event("360sdk_pay_success_page_coupon_share_show", null);
            ActionReporter.reportEvent(activity, "360sdk_pay_success_coupon_share_show");
        }
    }

    /**
     * Non-recharge flows report the result first. The recharge link changes the same intent,
     * setting function code 1029 and the in-SDK flag, and starts it again as a new activity. After
     * that any pending raffle opens, and the current activity finishes on every path.
     */
    public void onActionClick(final View v) {
        if (!intent.getBooleanExtra("isRecharge", false))
        {
            setResult(activity);
        }

        if (v != null && v == rechargeLink) {
            QHStatDo.event("360sdk_pay_suc_page_recharge_onclick", null);
            intent.putExtra("is_in_sdk_call", true);
            intent.putExtra("function_code", 1029);
            activity.startActivity(intent);
        }
        if (raffleChance != 0 && !TextUtils.isEmpty(raffleUrl) && !raffleUrl.equals("null")) {
            activityText.setVisibility(View.GONE);
            ActionReporter.report(activity, "360sdk_pay_success_turntable_show", turntableParams);
            BbsLauncher.openUrl(getContext(), new Intent(),
                    raffleUrl, "raffleChance");
        }

        activity.finish();
    }

    /**
     * Replaces only the intent and channel; functionCode keeps the value read in the constructor.
     */
    public void setChangeUi(Intent intent, PayChannel channel) {
        this.intent = intent;
        payChannel = channel;
    }

    /**
     * payChannel must be set. Steps run in this order: result code, title, coupon or share card,
     * balance and continue-buy, refreshActionViews, then the reward hint. The hint comes last so
     * that, if refreshActionViews switched to a dialog, activityText already refers to the
     * dialog's view.
     */
    public void setContentInfo(final OrderResponse.OrderResult info,
            boolean showCoins, boolean hasAddCoin) {
        // The pay type is saved for every channel except the coin type matched here, ignoring
        // case.
        if (!"360bi".equalsIgnoreCase(payChannel.getPayType())) {
            PayStateStore.savePayType(activity, payChannel.getPayType());
        }

        actionButton.setVisibility(View.GONE);
        balanceHintText.setVisibility(View.GONE);

        // hasAddCoin marks an order that was submitted but not confirmed: result -2, an "order
        // submitted" title and the order number in place of the amount.
        if (hasAddCoin == true) {
            payResultCode = -2;
        } else {
            payResultCode = 0;
        }
        accountText.setText("360帐号: " + SdkConfig.getAccountName());
        if (info != null) {
            PayLog.debug("PaySuccessLayoutView",
                    "info.getAmount:" + info.getAmount());
            PayStateStore.savePayAmount(activity,
                    info.getAmount() + "");
            double payMoney;
            String addZero;

            if (info.getAmount() % 100 == 0) {
                addZero = String.valueOf(info.getAmount() / 100);
            } else {
                payMoney = info.getAmount();
                payMoney = payMoney / 100;
                addZero = String.valueOf(payMoney);
            }

            if (hasAddCoin == true) {
                titleText.setText("订单已提交");
                couponDeductText.setVisibility(View.GONE);
                orderNoText.setVisibility(View.VISIBLE);
                orderNoText.setText("您的订单号:" + intent.getStringExtra("commitorderid") + "," + StringResources.getString(StringResources.StringKey.order_submitted_tip));
                statusTextView.setText("订单状态提醒");
            } else {
                //支付成功标题
                titleText.setText(Html.fromHtml(String.format(successTitleFormat,addZero)));
                // The coupon-deduction line appears only for purchases with a non-zero coupon
                // amount, which is shown as cents divided by 100.
                if (intent.getBooleanExtra("isRecharge", false) || info.getCouponAmount() == 0) {
                    couponDeductText.setVisibility(View.GONE);
                } else {
                    couponDeductText.setVisibility(View.VISIBLE);
                    String deductedStr = "其中代金券抵" + info.getCouponAmount() / 100 + "元";
                    couponDeductText.setText(deductedStr);
                }
                orderNoText.setVisibility(View.GONE);
                ToastUtils.show(activity, info.getTipMessage());
                // A recharge gets result type "3" and switches to a reward heading when a reward
                // other than "0" is present; a purchase gets type "4".
                if (intent.getBooleanExtra("isRecharge", false)) {//充值
                    PayLog.debug("PaySuccessLayoutView", "充值isRecharge:" + intent.getBooleanExtra("isRecharge", false));

                    resultType = "3";
                    statusTextView.setText("充值成功");
                    if (!TextUtils.isEmpty(info.getRechargeReward()) && !info.getRechargeReward().equals(
                            "0")) {
                        statusTextView.setText("充值奖励");
                    }
                } else //消费
                {
                    PayLog.debug("PaySuccessLayoutView", "消费isRecharge:" + intent.getBooleanExtra("isRecharge", false));
                    resultType = "4";
                    statusTextView.setText("消费奖励");
                }
            }

            if (!TextUtils.isEmpty(info.getBalance())) {
                balanceText.setText("360币余额: " + info.getBalance() + "个");
            }
            if (!hasAddCoin) {
                couponHidden = false;
                actionHidden = false;
                // A non-empty gift flag of "1" gives the gift offer; otherwise a share flag of "1"
                // gives the share offer; anything else hides the card and sets couponHidden and
                // actionHidden.
                if (!TextUtils.isEmpty(info.getCouponGiftFlag())) {
                    shareContainer.setVisibility(View.VISIBLE);
                    shareButton.setVisibility(View.VISIBLE);
                    if (info.getCouponGiftFlag().equals("1")) { //代金券受赠礼
                        extraLabel.setVisibility(View.GONE);
                        shareHintText.setText("送您" + info.getCouponCount() + "张代金券，请笑纳~");
                        shareButton.setText("立即领取");
                        couponAmountText.setText("代金券" + info.getCouponValue() + "元");
                        reportCouponShare();
                    } else if (!TextUtils.isEmpty(info.getShareFlag()) && info.getShareFlag().equals("1")) { //代金券分享
                        extraLabel.setVisibility(View.GONE);
                        shareHintText.setText("快和小伙伴一起瓜分吧");
                        shareButton.setText("分享给好友");
                        couponAmountText.setText("代金券" + info.getCouponCount() + "张");
                        reportCouponShare();
                    } else {
                        couponHidden = true;
                        actionHidden = true;
                        extraLabel.setVisibility(GONE);
                        shareContainer.setVisibility(GONE);
                        shareButton.setVisibility(GONE);
                    }
                } else {
                    // Without a gift flag only the share flag decides. For "1" this branch fills
                    // the texts but leaves shareContainer's visibility as it already was.
                    if (!TextUtils.isEmpty(info.getShareFlag())) {
                        extraLabel.setVisibility(GONE);
                        if (info.getShareFlag().equals("1")) {
                            shareHintText.setText("快和小伙伴一起瓜分吧");
                            shareButton.setText("分享给好友");
                            couponAmountText.setText("代金券" + info.getCouponCount() + "张");
                            reportCouponShare();
                        } else {
                            couponHidden = true;
                            actionHidden = true;
                            shareContainer.setVisibility(GONE);
                            shareButton.setVisibility(GONE);
                        }
                    } else {
                        couponHidden = true;
                        actionHidden = true;
                        extraLabel.setVisibility(GONE);
                        shareContainer.setVisibility(View.GONE);
                        shareButton.setVisibility(View.GONE);
                    }
                }
                if (!TextUtils.isEmpty(info.getCouponGiftFlag())
                        && !TextUtils.isEmpty(info.getShareFlag())) {
                    couponType = info.getCouponType();
                    couponCount = info.getCouponCount();
                    shareFlag = info.getShareFlag();
                }
                //代金券隐藏
                if (couponHidden) {
                    if (!TextUtils.isEmpty(info.getCouponName())
                            && !info.getCouponName().equals("false")) {
                        //代金券布局
                        securityIcon.setVisibility(View.VISIBLE);
                        resources.setImageDrawable(securityIcon, 1073741917);
                        couponContainer.setVisibility(View.VISIBLE);
                        couponName = info.getCouponName();
                        if (couponName.length() > 8) {
                            couponNameText.setText(couponName.substring(0, 8) + "...");
                        } else {
                            couponNameText.setText(couponName);
                        }
                    } else {
                        couponContainer.setVisibility(View.GONE);
                    }

                }
            } else {
                extraLabel.setVisibility(View.GONE);
                shareContainer.setVisibility(View.GONE);
                shareButton.setVisibility(View.GONE);
                couponContainer.setVisibility(GONE);
                actionHidden = true;
            }

            // showCoins with a known balance switches to the recharge presentation and sets result
            // -1, overriding the earlier 0 or -2.
            if (showCoins && !TextUtils.isEmpty(info.getBalance())) {
                resultType = "3";
                statusTextView.setText("充值成功");
                if (!TextUtils.isEmpty(info.getRechargeReward())
                        && !info.getRechargeReward().equals("0")) {
                    statusTextView.setText("充值奖励");
                }
                payResultCode = -1;
                PayLog.debug("PaySuccessLayoutView", "mPayResultCode:" + payResultCode);
                // pay_amount and coupon_amount are in cents and the balance in whole coins. For
                // example, balance 50, coupon "1000" giving 10 and pay "5000" giving 50 yields 50
                // + 10 - 50 = 10 >= 0, so continue-buy shows. A non-numeric coupon_amount makes
                // Long.valueOf throw.
                long payAmount = DisplayUtils.parseLong(intent.getStringExtra("pay_amount"));
                long balance = DisplayUtils.parseLong(info.getBalance());

                String couponAmountStr = intent.getStringExtra("coupon_amount");
                long couponAmount = 0;
                if (TextUtils.isEmpty(couponAmountStr)) {
                    couponAmount = 0;
                } else {
                    couponAmount = Long.valueOf(couponAmountStr) / 100;
                }

                PayLog.debug("PaySuccessLayoutView", "qBalance:mCouponAmount:mPayMoney" + balance + "_" + couponAmount + "_" + payAmount);
                boolean isBalanceEnough = balance + couponAmount - payAmount / 100 >= 0;

                if (isBalanceEnough) {//余额充足时显示继续购买

                    continueBuyButton.setVisibility(View.VISIBLE);
                    // The balance hint is shown only when the set-password prompt is not, so the
                    // two never compete for balanceHintText.
                    if (setPwdButton == null || setPwdButton.getVisibility() == View.GONE) {
                        balanceHintText.setVisibility(View.VISIBLE);
                        balanceHintText.setText("您的余额充足，可以继续购买");
                    }
                }
            } else {
                continueBuyButton.setVisibility(View.GONE);
            }
            info.getAmount();
            info.getCouponAmount();
        } else {
            // A null info gives the order-submitted texts only with hasAddCoin, and always marks
            // the balance query as failed and hides the coupon and share cards.
            if (hasAddCoin == true) {
                titleText.setText("订单已提交");
                couponDeductText.setVisibility(View.GONE);
                orderNoText.setVisibility(View.VISIBLE);
                orderNoText.setText("您的订单号:" + intent.getStringExtra("commitorderid") + "," + StringResources.getString(StringResources.StringKey.order_submitted_tip));
                statusTextView.setText("订单状态提醒");
            }
            balanceText.setText("360币余额:查询失败");
            couponContainer.setVisibility(View.GONE);
            shareContainer.setVisibility(View.GONE);
            shareButton.setVisibility(GONE);
        }

        hideBalanceViews();
        refreshActionViews(info, actionHidden, hasAddCoin);
        invalidate();
        if (info != null) {
            // Reward hint priority: a pending raffle hides the hint, since the raffle opens on
            // exit; otherwise a raffle ad URL shows the default hint linking to it; otherwise an
            // accumulated-spending title and URL show the accumulation text. The literal string
            // "null" counts as absent.
            raffleChance = (int) DisplayUtils.parseLong(info.getRaffleChance());
            raffleUrl = info.getRaffleUrl();
            turntableParams.put("url", raffleUrl);
            final String raffleAdUrl = info.getRaffleAdUrl();
            final String addUpTitle = info.getAddUpTitle();
            final String addUpUrl = info.getAddUpUrl();
            if (raffleChance != 0 && !TextUtils.isEmpty(raffleUrl) && !raffleUrl.equals("null")) {
                activityText.setVisibility(View.GONE);

            } else if (!TextUtils.isEmpty(raffleAdUrl) && !raffleAdUrl.equals("null")) {
                activityText.setVisibility(View.VISIBLE);
                activityText.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        BbsLauncher.openUrl(getContext(),
                                new Intent(), raffleAdUrl,
                                "raffleAd");
                    }

                });
            } else if (!TextUtils.isEmpty(addUpTitle) && !addUpTitle.equals("null") && !TextUtils.isEmpty(addUpUrl) && !addUpUrl.equals("null")) {
                activityText.setText(Html.fromHtml(String.format(
                        activityFormat,
                        "累积消费，可获得更多的代金券哦~",
                        "活动详情 >>"))); //默认文本
                activityText.setVisibility(View.VISIBLE);
                activityText.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        BbsLauncher.openUrl(getContext(),
                                new Intent(), addUpUrl,
                                "addUpUrl");
                    }

                });
            }
        }
    }

    public void setOnPayListener(ActionCallback onPayListener) {
        this.onPayListener = onPayListener;
    }

    /**
     * Shows a pending order: result -2, the coupon, share and balance views hidden, and "none" as
     * the ID showing only the tip. The pay type is always saved and the amount only when
     * non-empty; an exception is logged and the texts already set stay in place.
     */
    public void setOrderCommitContent(String payType, String payAmount, String commitOrderId) {
        payResultCode = -2;
        couponContainer.setVisibility(View.GONE);
        shareContainer.setVisibility(View.GONE);
        accountText.setText("360帐号: " + SdkConfig.getAccountName());
        titleText.setText("订单已提交");
        balanceText.setVisibility(View.GONE);
        hideBalanceViews();
        try {
            if ("none".equals(commitOrderId)) {
                orderNoText.setText(StringResources.getString(StringResources.StringKey.order_submitted_tip));
            } else {
                orderNoText.setText("订单号:" + commitOrderId + "," + StringResources.getString(StringResources.StringKey.order_submitted_tip));
            }
            PayStateStore.savePayType(activity, payType);
            if (!TextUtils.isEmpty(payAmount)) {
                PayStateStore.savePayAmount(activity,
                        payAmount);
            }
        } catch (Exception e) {
            PayLog.error("PaySuccessLayoutView", e.toString());
            PayLog.debug("PaySuccessLayoutView", "setChangeUi exception");
        }
    }

    /**
     * Clears the order builder, then casts the given activity to ActivityControlHost and passes it
     * the result built from payResultCode; an activity that is not a host throws
     * ClassCastException here.
     */
    public void setResult(Activity mActivity) {
        PayLog.debug("PaySuccessLayoutView", "setResult:" + payResultCode);
        PayOrderBuilder.OrderBuilder.clear();
        ActivityControlHost orderBuild = null;
        (orderBuild = (ActivityControlHost) mActivity).execCallback(AppInstallChecker.buildResult(payResultCode));
    }

}
