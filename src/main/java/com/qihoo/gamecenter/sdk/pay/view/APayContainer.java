/*
 * Builds the payment screen as a LinearLayout and drives one payment from choosing a channel to
 * handling the result. The constructor reads the intent and picks a portrait layout (payType
 * 65282) or a landscape one (65281). Portrait gets one scrolling page that is rebuilt for each
 * channel; landscape gets one tab per channel. It then wires the auto-debit checkbox and the
 * voucher click, and starts the flow for the intent's function code. A click on the pay button
 * runs onClick, then checkPayAmount, then verifyPayment or pay, then startPay and buildPayParams,
 * and finally PayConstants.INSTANCE.doPay. Every outcome comes back through handlePayResponse,
 * which maps the PayStatus to coverType, chains the follow-up steps (SMS code, password keyboard,
 * confirm, order polling) and reports events. Many methods share payChannel, selectedCard,
 * boundCards, signLayout, adUrl and pendingTask, and pay reads payChannel, so a channel must be
 * set through setQihooPayType before paying.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.PayTimeTracker;
import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.common.download.DownloadManager;
import com.qihoo.gamecenter.sdk.common.http.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.http.CallbackRegistry.HttpCallback;
import com.qihoo.gamecenter.sdk.common.res.StringResources;
import com.qihoo.gamecenter.sdk.common.stat.ActionReporter;
import com.qihoo.gamecenter.sdk.common.stat.LoginPrefs;
import com.qihoo.gamecenter.sdk.common.util.CommonLog;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.common.util.Md5Util;
import com.qihoo.gamecenter.sdk.common.util.NetworkUtils;
import com.qihoo.gamecenter.sdk.common.util.PrefsUtils;
import com.qihoo.gamecenter.sdk.common.util.ToastUtils;
import com.qihoo.gamecenter.sdk.common.util.TraceLogger;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.common.view.ViewPagerTabView;
import com.qihoo.gamecenter.sdk.hook.DebugLog;
import com.qihoo.gamecenter.sdk.login.plugin.component.ImageCheckBox;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginInfo;
import com.qihoo.gamecenter.sdk.pay.CouponItem;
import com.qihoo.gamecenter.sdk.pay.DispatcherPay;
import com.qihoo.gamecenter.sdk.pay.PayChannel;
import com.qihoo.gamecenter.sdk.pay.PayConstants;
import com.qihoo.gamecenter.sdk.pay.PayConstants.PayStatus;
import com.qihoo.gamecenter.sdk.pay.PayOrderBuilder;
import com.qihoo.gamecenter.sdk.pay.PayViewId;
import com.qihoo.gamecenter.sdk.pay.bank.BankIconHelper;
import com.qihoo.gamecenter.sdk.pay.callback.PayCallback;
import com.qihoo.gamecenter.sdk.pay.component.APayWidget;
import com.qihoo.gamecenter.sdk.pay.component.ChangePayTypeView;
import com.qihoo.gamecenter.sdk.pay.component.LoadingDialog;
import com.qihoo.gamecenter.sdk.pay.component.PayAmountSelectorGrid;
import com.qihoo.gamecenter.sdk.pay.component.PayCardDetailInputor;
import com.qihoo.gamecenter.sdk.pay.component.PayCardInfoInputor;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.pay.component.PayHeaderBalanceView;
import com.qihoo.gamecenter.sdk.pay.component.PayImgTextView;
import com.qihoo.gamecenter.sdk.pay.component.PaySMSVerifyBox;
import com.qihoo.gamecenter.sdk.pay.component.PayScrollView;
import com.qihoo.gamecenter.sdk.pay.component.PwdPayDialog;
import com.qihoo.gamecenter.sdk.pay.helper.BiPayHelper;
import com.qihoo.gamecenter.sdk.pay.model.BoundBankCard;
import com.qihoo.gamecenter.sdk.pay.page.ForgetPwdPage;
import com.qihoo.gamecenter.sdk.pay.pwd.PayPwdSetRequest;
import com.qihoo.gamecenter.sdk.pay.res.PayResHelper;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.gamecenter.sdk.pay.service.OrderService;
import com.qihoo.gamecenter.sdk.pay.task.OrderQueryTask;
import com.qihoo.gamecenter.sdk.pay.task.OrderResponse;
import com.qihoo.gamecenter.sdk.pay.task.PayParams;
import com.qihoo.gamecenter.sdk.pay.task.PayUtils;
import com.qihoo.gamecenter.sdk.pay.task.SignQueryTask;
import com.qihoo.gamecenter.sdk.pay.task.SignQueryTask.SignQueryResult;
import com.qihoo.gamecenter.sdk.pay.util.ActionCallback;
import com.qihoo.gamecenter.sdk.pay.util.AmountUtils;
import com.qihoo.gamecenter.sdk.pay.util.AppInstallChecker;
import com.qihoo.gamecenter.sdk.pay.util.PayChannelLoader;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;
import com.qihoo.gamecenter.sdk.pay.util.PayStateStore;
import com.qihoo.gamecenter.sdk.pay.util.RechargeInfoBuilder;
import com.qihoo.sdkplugging.report.PluginEventReporter;
import com.qihoo.stat.QHStatDo;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Abstract base of the pay screen. Subclasses supply the header through createPayView, the 360bi
 * coin state through isUseQcoin and getQcoinAmount, and a place for the voucher listener through
 * setOnClickVouchersListener. As a PayCallback it receives amount changes in onPayAmountChanged.
 * As an OnClickListener it handles the pay button and the inputors' submit events in onClick.
 */
public abstract class APayContainer extends LinearLayout implements PayCallback, View.OnClickListener {

    /**
     * Image view whose height is derived from its width. It serves as the landscape ad picture
     * (payType 65281), so the banner fills the width at a fixed ratio.
     */
    public class QihooBiChargeTipImageView extends ImageView {
        public QihooBiChargeTipImageView(Context context) {
            super(context);
        }

        // keeps the 481:78 aspect ratio of the banner picture
        @Override
        protected void onMeasure(int i, int i2) {
            int size = MeasureSpec.getSize(i);
            // The incoming height spec is ignored. Example: a measured width of 962 px gives an
            // exact height of 962 * 78 / 481 = 156 px. Integer division rounds down, so a width of
            // 700 px gives 113.
            super.onMeasure(i, MeasureSpec.makeMeasureSpec(((size * 78) / 481), MeasureSpec.EXACTLY));
        }
    }

    /**
     * Floating tip bubble: one TextView inside a FrameLayout. The single instance, tipHolder, is
     * moved between parents by showTip and removed by detach. The outer class positions the text
     * by setting the container's padding.
     */
    private class TipView {
        private FrameLayout container;
        private TextView textView;

        private TipView(Context context) {
            this.container = new FrameLayout(context);
            this.textView = new TextView(context);
            // -1 is the ARGB int 0xFFFFFFFF, so the text is opaque white.
            this.textView.setTextColor(-1);
            this.textView.setLayoutParams(new FrameLayout.LayoutParams(-2, -2));
            this.textView.setTextSize(1, DisplayUtils.fontSize(context, 15.0f));
            // 16 is Gravity.CENTER_VERTICAL.
            this.textView.setGravity(16);
            // This runs inside the TipView constructor, so the outer resources field must already
            // be set. The private APayContainer constructor assigns resources before it creates
            // tipHolder.
            APayContainer.this.resources.setBackground(this.textView, -1073741775);
            this.container.addView(this.textView, new FrameLayout.LayoutParams(-2, -2));
        }

        /**
         * Removes the bubble from whatever parent holds it and zeroes the padding. The next
         * showTip then starts from no offset until the delayed padding update in
         * APayContainer.showTip runs.
         */
        private void detach() {
            this.container.setPadding(0, 0, 0, 0);
            ViewParent parent = this.container.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(this.container);
            }
        }

        /**
         * A View that still has a parent cannot be added to another ViewGroup; addView would throw
         * IllegalStateException. The container is therefore removed from its old parent first and
         * then added as the last child of viewGroup.
         */
        private void showTip(String str, ViewGroup viewGroup) {
            this.textView.setText(str);
            ViewParent parent = this.container.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(this.container);
            }
            viewGroup.addView(this.container);
        }
    }

    /**
     * Callback of AmountUtils.fetch, reached through requestPay. startPayFlow treats an empty list
     * as the signal to continue with prepareChannel.
     */
    public interface ListCallback {
        void onResult(List list);
    }

    /**
     * Static, so every container in the process shares it. queryWxWapPay polls the pay result with
     * it as the order id and then sets it back to null.
     */
    public static String couponTipA;
    /**
     * Static like couponTipA. onPayResult passes it as the order id for the 4128 result code and
     * clears it afterwards.
     */
    public static String couponTipB;
    /**
     * The three static values that updatePayView stores in currentCouponState and hands to
     * onPayTypeChanged(String): a coupon list is present, a coupon is applied, or there is no
     * coupon.
     */
    public static String couponHas = "coupon_has";
    public static String couponHasSelect = "coupon_has_select";
    public static String couponNo = "coupon_no";
    /**
     * Last state chosen by updatePayView. It is static, so the container that updated most
     * recently overwrites it.
     */
    protected static String currentCouponState;
    /**
     * Result code that finishWithResult sends to the host through AppInstallChecker.buildResult,
     * and that getSelectedIndex returns. initPay starts it at -1. handlePayResponse sets 0 for
     * SUCCESS, 1 for FAILURE, -2 for ONGOING and fixed codes for the two token statuses;
     * handlePayError sets 4009911 for code 1008.
     */
    private int coverType;
    /**
     * Card for the next quick payment. null means a new card is being entered. A card with an
     * empty bind id is known but not yet bound, and isCardBound counts only cards that have a bind
     * id.
     */
    private BoundBankCard selectedCard;
    /**
     * Raw list of BoundBankCard that loadBoundCards refills in place. Positions must match the
     * chooser's list, because setupPayTypeView's listener indexes this list with the chooser's
     * selection.
     */
    private ArrayList boundCards;
    /**
     * In portrait this is the FrameLayout inside the scroll view built by initHeaderAndAd. In
     * landscape, showTip replaces it with the current tab's page root before it adds the tip.
     */
    private FrameLayout adContainer;
    /**
     * Body area of the current channel. createChannelView and buildView assign it, and
     * updatePayView re-reads it from the BANK_QUICKPAY tab in landscape. setHorizontalPayType
     * empties it through resetBankCardViews before it adds the next channel's views.
     */
    private LinearLayout contentLayout;
    private LinearLayout bankInfoLayout;
    /**
     * Check row made by createCheckRow (box, tip text, info icon). Many methods read or replace
     * it, so it always means the row of the page looked up last, not one fixed view.
     */
    private LinearLayout signLayout;
    private LinearLayout bottomLayout;
    /**
     * Created by the first showSmsVerify and reused by every later SMS dialog.
     */
    private PaySMSVerifyBox smsVerifyBox;
    private LinearLayout bankCardRow;
    private PayImgTextView bankCardItemView;
    private TextView bankCardTailText;
    /**
     * Bank card chooser. setupPayTypeView creates it once, and couponClickListener shows it inside
     * a new PayDialog.
     */
    private ChangePayTypeView changePayTypeView;
    private PayCardInfoInputor cardInfoInputor;
    private PayCardInfoInputor jcardInputor;
    private PayHeaderBalanceView balanceView;
    protected int payType;
    /**
     * Whether the user opted into ZFB_DAIKOU. It selects the bank_code in buildPayParams, triggers
     * the sign query in pay, and enables the extras in applySigningExtras.
     */
    private boolean aliPaySignAgreed;
    private boolean aliSignNotNeed;
    private boolean alipayAvailable;
    private boolean aliSigned;
    private ImageCheckBox alipayCheckBox;
    private boolean alipayCheckResult;
    private TextView alipayTipText;
    /**
     * Per-user flag stored under the key IsSignAliPayDaiKou plus qihoo_user_id. It is reread from
     * prefs before each use because querySignStatus writes it.
     */
    private boolean aliPaySigned;
    private String aliSignNo;
    private LinearLayout alipayContainer;
    private ImageView alipayArrow;
    /**
     * Function code from the intent, stored by startPayFlow. 1035 and 1036 mark single-channel
     * flows that close the activity on some failures; 1025 skips the automatic start.
     */
    private int functionCode;
    /**
     * Amount last reported through onPayAmountChanged, which stores it only while the channel is
     * zfb. It is compared with daikouPercent to decide whether auto-debit is offered.
     */
    private double amount;
    private PayCardDetailInputor cardDetailInputor;
    private ActionCallback inputCallback;
    private String payMessage;
    private ImageView adImageView;
    /**
     * Order result from the last onOrderResult or pollPayResult. buildPayParams clears it through
     * resetPayState at the start of each attempt. handlePayResponse polls or ends depending on
     * whether it is set.
     */
    private OrderResponse.OrderResult orderCallback;
    private String aliSignUrl;
    /**
     * Order id stored by setPayorderId. handlePayResponse polls it when a WeChat result arrives
     * without an order id of its own.
     */
    private String fallbackOrderId;
    private List couponList;
    private String couponDeductMoney;
    private boolean voucherSelected;
    /**
     * Upper bound on the amount for which auto-debit is offered, computed by daikouPercent(List)
     * during initPay.
     */
    private int daikouPercent;
    /**
     * Created by startPayFlow when the amount is not zero. onPayResult sends it message 0 after a
     * coupon change so that prepareChannel runs again.
     */
    private Handler handler;
    /**
     * Chooser dialog from the last couponClickListener click, kept so the chooser's listener can
     * dismiss it.
     */
    private PayDialog payDialog;
    /**
     * Non-null while an order-id query runs. queryOrder returns at once while it is set, and its
     * callback clears it.
     */
    private OrderQueryTask orderQueryTask;
    /**
     * Running PayUtils query started by queryPayInfo, set back to null when its result arrives.
     */
    private PayUtils payChannelInfo;
    private PwdPayDialog pwdPayDialog;
    /**
     * Follow-up UI step (SMS dialog or password keyboard) posted by handlePayResponse. A LOCERROR
     * response posts it again.
     */
    private Runnable pendingTask;
    private Drawable adDrawable;
    /**
     * Every place that changes aliPaySignAgreed sets this to the inverse value.
     */
    private boolean aliPayPending;
    protected long orderId;
    protected CustButton payButton;
    protected Intent payIntent;
    protected Activity activity;
    protected PayChannel payChannel;
    protected String couponId;
    protected String couponAmount2;
    protected String couponLimit;
    protected String channelId;
    protected ViewPagerTabView tabView;
    /**
     * Screen metrics captured in initPay. onKeyboardLayout ignores layouts whose bottom edge lies
     * below heightPixels.
     */
    DisplayMetrics displayMetrics;
    protected PayTypeView payTypeView;
    /**
     * Coupon entries passed to the constructor. The first one, cast to CouponItem, seeds the
     * coupon fields, and a non-empty list makes updatePayView report a coupon state.
     */
    protected ArrayList channelList;
    protected String logTag = "APayContainer";
    protected boolean busy = false;
    /**
     * Face-value grid of showCardValueDialog, built once from the channel passed on the first
     * call.
     */
    private PayAmountSelectorGrid amountGrid = null;
    /**
     * Face-value dialog. It is set back to null after a choice, so the next opening builds a new
     * one.
     */
    private PayDialog confirmDialog = null;
    /**
     * Face-value label of the price row, updated when a value is picked in the grid.
     */
    private TextView amountText = null;
    private LinearLayout topTipLayout = null;
    private boolean bindedCardFlag = false;
    protected boolean isEnableCoupon = true;
    protected boolean amountEditable = true;
    /**
     * Maps each channel code to its tab index. buildLayout fills it in tab order and getPageRoot
     * reads it.
     */
    protected HashMap infoMap;
    private long amountLimit;
    protected View contentView;
    /**
     * True when the channel list contains ZFB_DAIKOU; this is only checked when zfb is present as
     * well. It gates the auto-debit checkbox and its handlers.
     */
    private boolean alipayTipsEnabled;
    /**
     * Set to true through setSigning when applySigningExtras runs with the sign agreed; read
     * through getPendingFlag.
     */
    boolean pendingFlag;
    /**
     * Opens the bank card chooser. initBankCardViews attaches it to the bank card row.
     */
    private View.OnClickListener couponClickListener;
    /**
     * Becomes true once queryOrder has fetched an order id, so pay skips the query for recharge
     * orders. finishWithResult and a failed query reset it.
     */
    private boolean fixedFlag;
    /**
     * Guard that lets finishWithResult deliver the result only once.
     */
    private boolean resultSent;
    /**
     * Layout bottom edge seen by the last onKeyboardLayout; -1 until the first layout.
     */
    protected int lastKeyboardHeight;
    /**
     * False until refreshAliPayStatus has seeded the checkbox from canAutoSign once; later calls
     * keep the user's choice.
     */
    private boolean pending;
    protected PayResources resources;
    /**
     * The single floating tip, created in the private constructor after resources.
     */
    private TipView tipHolder;
    private String couponAmount;
    /**
     * True when the first element of the no_pwd_pay_array preference is ZFB_DAIKOU. It decides the
     * checkbox's first state and the label branches in refreshAliPayStatus.
     */
    private boolean canAutoSign;
    /**
     * Whether the package com.eg.android.AlipayGphone was installed when initPay ran. When it was
     * not, the auto-debit box is hidden.
     */
    private boolean alipayConfirmed;
    private boolean payInProgress;
    /**
     * Portrait card area created by buildView. resetBankCardViews removes the balance view from
     * it.
     */
    private LinearLayout cardContainer;
    /**
     * Raw no_pwd_pay_array preference string read in initPay.
     */
    private String couponCode;
    /**
     * Order id of the multi-step payment in progress. handlePayResponse stores it here for the
     * SMS, password and confirm steps and sets it to empty at the end. buildPayParams sends it as
     * the first confirm parameter, and the SMS box uses it as its cache key for BANK_QUICKPAY.
     */
    private String adUrl;

    /**
     * Builds the whole screen. The steps run in a fixed order because each later step reads fields
     * that an earlier one sets.
     */
    public APayContainer(Activity activity, Intent intent, Handler handler, ArrayList channelList, PayTypeView payTypeView) {
        // The private constructor sets the defaults, resources and tipHolder before anything below
        // needs them.
        this(activity);
        this.payTypeView = payTypeView;
        this.channelList = channelList;
        // Each entry must be a CouponItem, or the cast fails. Only the first entry is used here.
        if (this.channelList != null && this.channelList.size() > 0) {
            setCouponInfo(((CouponItem) this.channelList.get(0)).getCouponId(), ((CouponItem) this.channelList.get(0)).getCouponAmount(), ((CouponItem) this.channelList.get(0)).getCouponLimit());
        }
        // Must run first: it sets payIntent, activity, payType and the channel-derived flags that
        // every later step reads.
        initPay(activity, intent);
        // 65282 is the portrait value from initPay: one scrolling page whose body is swapped per
        // channel. Any other value goes to buildLayout, which makes one tab per channel.
        if (payType == 65282) {
            initHeaderAndAd();
            initBankCardViews();
            loadBoundCards();
            setupPayTypeView();
        } else {
            buildLayout();
        }

        // amount is still 0 here, so the amount test inside returns before any listener is set.
        // onPayAmountChanged calls it again once a positive zfb amount arrives.
        initAliPayDaiKou();
        // Hands the voucher click listener to the subclass.
        initVouchersClick();

        // function_code defaults to 0 when it is absent, which takes the default branch of
        // startPayFlow.
        startPayFlow(this.payIntent.getIntExtra("function_code", 0));
    }

    /**
     * Shared setup for the public constructor. It cannot rely on payIntent or activity, which
     * initPay sets afterwards; the click handler below reads activity only when it runs.
     */
    private APayContainer(Context context) {
        super(context);
        this.payTypeView = null;
        this.infoMap = new HashMap<>();
        this.amountLimit = 0L;
        this.contentView = null;
        this.alipayTipsEnabled = false;
        this.pendingFlag = false;
        // Click handler of the bank card row. It reuses the single changePayTypeView but builds a
        // new PayDialog on each click.
        this.couponClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (changePayTypeView == null) {
                    // Fails when setupPayTypeView has not yet created the chooser.
                    throw new IllegalArgumentException("@APayFloat: initialize must be called before!");
                }
                // The chooser may still sit in the previous dialog's content. It has to leave that
                // parent before setContent can add it again.
                ViewParent parent = changePayTypeView.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(changePayTypeView);
                }

                payDialog = new PayDialog(activity);
                payDialog.initialize(payType);
                payDialog.setCloseVisible(false);
                payDialog.setTitle("\u9009\u62e9\u4ed8\u6b3e\u65b9\u5f0f", true);
                // 320 dp wide, with the height wrapping the content.
                payDialog.setContent(changePayTypeView, DisplayUtils.dip2px(activity, 320.0F), LayoutParams.WRAP_CONTENT);
                payDialog.setDialogBackground(resources.getDrawable(-1073741706));
                payDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                    }
                });
                payDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                    }
                });
                payDialog.show();
            }
        };
        this.fixedFlag = false;
        this.resultSent = false;
        this.lastKeyboardHeight = -1;
        this.pending = false;
        this.logTag = "APayContainer";
        this.resources = PayResources.getInstance(context);
        this.tipHolder = new TipView(context);
        setOrientation(1);
    }

    // 支付宝代扣
    private void initAliPayDaiKou() {
        // Nothing is wired unless all three views exist and alipayAvailable is set.
        if (this.alipayCheckBox != null && this.payButton != null && this.alipayContainer != null) {
            // Uses the double amount field from onPayAmountChanged, not the amount extra of the
            // intent.
            double payAmount = this.amount;
            if (!this.alipayAvailable) {
                return;
            }
            // withholding is offered only for a positive amount up to the limit
            if (!(payAmount > this.daikouPercent) && !(payAmount <= 0.0)) {
                // Needs the ZFB_DAIKOU channel or a stored signed flag; without either, no handler
                // is set.
                if (!this.alipayTipsEnabled && !this.aliPaySigned) {
                    return;
                }
                // Row click: it toggles the box itself. It acts only while the channel type is
                // "zfb" and alipayAvailable is still set.
                this.alipayContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!"zfb".equals(APayContainer.this.payChannel.getCode())) {
                            return;
                        }
                        if (!APayContainer.this.alipayAvailable) {
                            return;
                        }
                        // Reread on each click, so a sign that querySignStatus recorded since the
                        // last click is seen.
                        APayContainer.this.aliPaySigned = PrefsUtils.getBoolean(APayContainer.this.activity,
                                "IsSignAliPayDaiKou" + APayContainer.this.payIntent.getStringExtra("qihoo_user_id"), false);
                        CustButton button;
                        String text;
                        // In every branch aliPayPending is the inverse of aliPaySignAgreed.
                        // The button text has three states: unchecked, checked and signed, and
                        // checked and unsigned.
                        if (APayContainer.this.alipayCheckBox.isChecked()) {
                            APayContainer.this.alipayCheckBox.setChecked(false);
                            Activity context;
                            String eventName;
                            if (APayContainer.this.aliPaySigned) {
                                context = APayContainer.this.activity;
                                eventName = "360sdk_pay_alipay_daikou_sign_click_status";
                            } else {
                                context = APayContainer.this.activity;
                                eventName = "360sdk_pay_alipay_daikou_unsign_click_status";
                            }
                            // The event name follows the signed flag, and the parameter records
                            // the box's new state.
                            ActionReporter.report(context, eventName, ActionReporter.params("isChecked", "false"));
                            APayContainer.this.aliPaySignAgreed = false;
                            APayContainer.this.aliPayPending = true;
                            button = APayContainer.this.payButton;
                            text = "\u53bb\u652f\u4ed8\u5b9d\u4ed8\u6b3e";
                        } else {
                            APayContainer.this.alipayCheckBox.setChecked(true);
                            if (APayContainer.this.aliPaySigned) {
                                ActionReporter.report(APayContainer.this.activity, "360sdk_pay_alipay_daikou_sign_click_status",
                                        ActionReporter.params("isChecked", "true"));
                                APayContainer.this.aliPaySignAgreed = true;
                                APayContainer.this.aliPayPending = false;
                                button = APayContainer.this.payButton;
                                text = "\u7acb\u5373\u4ed8\u6b3e";
                            } else {
                                ActionReporter.report(APayContainer.this.activity, "360sdk_pay_alipay_daikou_unsign_click_status",
                                        ActionReporter.params("isChecked", "true"));
                                APayContainer.this.aliPaySignAgreed = true;
                                APayContainer.this.aliPayPending = false;
                                button = APayContainer.this.payButton;
                                text = "\u786e\u8ba4\u5f00\u901a\u5e76\u4ed8\u6b3e";
                            }
                        }
                        button.setText(text);
                        // Only the row handler saves these per-token flags through AmountUtils.
                        // Clicks on the box itself go to the handler below, which does not save
                        // them.
                        AmountUtils.setDaikouTouched(APayContainer.this.activity, LoginInfo.getAccessToken(), true);
                        AmountUtils.setDaikouChecked(APayContainer.this.activity, LoginInfo.getAccessToken(),
                                APayContainer.this.alipayCheckBox.isChecked());
                    }
                });
                // Unlike the row handler, this one never calls setChecked. It reads isChecked() in
                // whatever state the ImageCheckBox left it and applies the matching agreement
                // flags and label.
                this.alipayCheckBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        APayContainer.this.aliPaySigned = PrefsUtils.getBoolean(APayContainer.this.activity,
                                "IsSignAliPayDaiKou" + APayContainer.this.payIntent.getStringExtra("qihoo_user_id"), false);
                        CustButton button;
                        String text;
                        if (APayContainer.this.alipayCheckBox.isChecked()) {
                            if (APayContainer.this.aliPaySigned) {
                                ActionReporter.report(APayContainer.this.activity, "360sdk_pay_alipay_daikou_sign_click_status",
                                        ActionReporter.params("isChecked", "true"));
                                APayContainer.this.aliPaySignAgreed = true;
                                APayContainer.this.aliPayPending = false;
                                button = APayContainer.this.payButton;
                                text = "\u7acb\u5373\u4ed8\u6b3e";
                            } else {
                                ActionReporter.report(APayContainer.this.activity, "360sdk_pay_alipay_daikou_unsign_click_status",
                                        ActionReporter.params("isChecked", "true"));
                                APayContainer.this.aliPaySignAgreed = true;
                                APayContainer.this.aliPayPending = false;
                                button = APayContainer.this.payButton;
                                text = "\u786e\u8ba4\u5f00\u901a\u5e76\u4ed8\u6b3e";
                            }
                        } else {
                            Activity context;
                            String eventName;
                            if (APayContainer.this.aliPaySigned) {
                                context = APayContainer.this.activity;
                                eventName = "360sdk_pay_alipay_daikou_sign_click_status";
                            } else {
                                context = APayContainer.this.activity;
                                eventName = "360sdk_pay_alipay_daikou_unsign_click_status";
                            }
                            ActionReporter.report(context, eventName, ActionReporter.params("isChecked", "false"));
                            APayContainer.this.aliPaySignAgreed = false;
                            APayContainer.this.aliPayPending = true;
                            button = APayContainer.this.payButton;
                            text = "\u53bb\u652f\u4ed8\u5b9d\u4ed8\u6b3e";
                        }
                        button.setText(text);
                    }
                });
            }
        }
    }

    /**
     * Builds the portrait layout from top to bottom: a weighted scroll view holding the card area,
     * the ad picture, the pay button and a small label.
     */
    private void initHeaderAndAd() {
        // 10 dp margin in pixels. buildView receives it too and uses it for margins and padding.
        int margin = DisplayUtils.dip2px(this.activity, 10.0f);
        LayoutParams layoutParams = createLayoutParams(new int[]{LayoutParams.MATCH_PARENT});
        // Weight 1 lets the scroll view take the height left over by the picture, button and
        // label, which keeps the button at the bottom.
        layoutParams.weight = 1.0f;
        PayScrollView payScrollView = new PayScrollView(activity);
        addView(payScrollView, layoutParams);
        this.adContainer = new FrameLayout(activity);
        payScrollView.addView(this.adContainer, new ViewGroup.LayoutParams(-1, -1));
        this.adContainer.addView(buildView(margin));
        final String adPic = this.payIntent.getStringExtra("ad_pic");
        final String adUrl = this.payIntent.getStringExtra("ad_url");
        LinearLayout.LayoutParams adParams;
        // 65281 is landscape. There the banner follows the width; otherwise it gets a fixed 350 dp
        // box at the same 481:78 ratio.
        if (this.payType == 65281) {
            adParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            this.adImageView = new QihooBiChargeTipImageView(this.activity);
            this.adImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
            int adWidth = DisplayUtils.dip2px(this.activity, 350.0f);
            // Example: at density 2, 350 dp is 700 px, and the height is 700 * 78 / 481 = 113 px
            // after integer division.
            int adHeight = (adWidth * 78) / 481;
            adParams = new LinearLayout.LayoutParams(adWidth, adHeight);
            this.adImageView = new ImageView(this.activity);
        }
        adParams.topMargin = margin;
        adParams.leftMargin = margin;
        adParams.rightMargin = margin;
        adParams.bottomMargin = margin;
        // 8 is View.GONE. The picture becomes visible only when loadAdPicture finishes while the
        // channel is 360bi, or in setHorizontalPayType for 360bi when a cached file exists.
        this.adImageView.setVisibility(8);
        this.adImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without an ad_url extra the click does nothing.
                if (!TextUtils.isEmpty(adUrl)) {
                    QHStatDo.event("360sdk_pay_center_360bi_act_pic_click", null);
                    APayContainer.this.openDetailPage(adUrl);
                }
            }
        });
        if (!TextUtils.isEmpty(adPic)) {
            // the picture is cached under the hash of its address
            String str = this.activity.getCacheDir() + "/" + Md5Util.md5(adPic);
            // Only the file's existence is checked, so a cached file is used as it is. Otherwise
            // loadAdPicture downloads it and sets the drawable when done.
            if (!new File(str).exists()) {
                loadAdPicture(adPic, str);
            } else {
                PayLog.log(this.logTag, "act_pic is exists");
                this.adDrawable = Drawable.createFromPath(str);
                this.adImageView.setImageDrawable(this.adDrawable);
            }
        }
        addView(this.adImageView, adParams);
        // The button is 45 dp tall with 25 dp side margins.
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(this.activity, 45.0f));
        buttonParams.topMargin = margin;
        buttonParams.leftMargin = DisplayUtils.dip2px(this.activity, 25.0f);
        buttonParams.rightMargin = DisplayUtils.dip2px(this.activity, 25.0f);
        buttonParams.bottomMargin = margin / 2;

        this.payButton = new CustButton(this.activity);
        this.payButton.setLayoutParams(buttonParams);
        // The id is the ordinal of PayViewId.GO_PAY_ID.
        this.payButton.setId(PayViewId.GO_PAY_ID.ordinal());
        this.payButton.setTextColor(-1);
        this.payButton.setTextSize(1, DisplayUtils.fontSize(this.activity, 13.3f));
        // Three state drawables from PayResources, looked up by resource id.
        this.resources.setStateDrawable(this.payButton, -1073741670, -1073741668, -1073741669);
        this.payButton.applyStyle();
        this.payButton.refreshState();
        // Button clicks go to this class's onClick, which starts the payment.
        this.payButton.setOnClickListener(this);
        addView(this.payButton);
        LinearLayout.LayoutParams versionParams = createLayoutParams(new int[]{LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT});
        versionParams.bottomMargin = margin / 8;
        versionParams.topMargin = margin / 8;
        versionParams.rightMargin = DisplayUtils.dip2px(this.activity, 25.0f);
        versionParams.leftMargin = margin;
        TextView textView = new TextView(this.activity);
        textView.setText("1002.1.8");
        textView.setLayoutParams(versionParams);
        // Label aligned to the bottom-right under the button.
        textView.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
        textView.setTextColor(-5657684);
        textView.setTextSize(1, DisplayUtils.fontSize(this.activity, 10.0f));
        addView(textView);
    }

    /**
     * Builds the bank card row (bank icon with name, tail number, arrow) and the card-detail
     * inputor. The portrait page and the BANK_QUICKPAY tab both use it.
     */
    private final void initBankCardViews() {
        DisplayUtils.dip2px(this.activity, 10.0f);
        createLayoutParams(new int[]{LayoutParams.MATCH_PARENT});

        LayoutParams layoutParams2 = createLayoutParams(new int[]{LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(this.activity, 45.0f)});
        LinearLayout linearLayout = new LinearLayout(this.activity);
        linearLayout.setLayoutParams(layoutParams2);
        this.resources.setStateBackground(linearLayout, -1, -3355444, -3355444);
        linearLayout.setOrientation(HORIZONTAL);
        linearLayout.setGravity(16);
        LayoutParams linearParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        this.bankCardItemView = new PayImgTextView(this.activity);
        this.bankCardItemView.setLayoutParams(linearParams);
        this.bankCardItemView.buildLayout(1);
        this.bankCardItemView.setTextColor(-13421773);
        this.bankCardItemView.setTextSize(1, DisplayUtils.fontSize(this.activity, 16.0f));
        this.bankCardItemView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        this.bankCardItemView.setSingleLine();
        // Weight 1 lets the tail text take the spare width, which pushes the arrow box to the
        // right edge.
        LinearLayout.LayoutParams tailParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f);
        this.bankCardTailText = new TextView(this.activity);
        this.bankCardTailText.setLayoutParams(tailParams);
        this.bankCardTailText.setSingleLine();
        this.bankCardTailText.setGravity(16);
        this.bankCardTailText.setTextColor(-10066330);
        this.bankCardTailText.setTextSize(1, DisplayUtils.fontSize(this.activity, 14.0f));

        layoutParams2 = createLayoutParams(new int[]{DisplayUtils.dip2px(this.activity, 40.0f), LayoutParams.MATCH_PARENT});
        RelativeLayout relativeLayout = new RelativeLayout(this.activity);
        relativeLayout.setLayoutParams(layoutParams2);
        RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(
                DisplayUtils.dip2px(this.activity, 9.0f), DisplayUtils.dip2px(this.activity, 15.0f));
        // 13 is RelativeLayout.CENTER_IN_PARENT and -1 is RelativeLayout.TRUE, so the arrow sits
        // centred in its 40 dp box.
        arrowParams.addRule(13, -1);
        ImageView imageView = new ImageView(this.activity);
        imageView.setLayoutParams(arrowParams);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        this.resources.setStateDrawable(imageView, 1073742045, 1073742046, 1073742046);
        relativeLayout.addView(imageView);
        linearLayout.addView(this.bankCardItemView);
        linearLayout.addView(this.bankCardTailText);
        linearLayout.addView(relativeLayout);
        // Tapping the row opens the card chooser.
        linearLayout.setOnClickListener(this.couponClickListener);

        this.bankCardRow = new LinearLayout(this.activity);
        LayoutParams rowParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The row's 1 px padding over its background color draws a border: top and sides in
        // portrait, only a bottom line in landscape.
        if (payType == 65282) {
            this.bankCardRow.setPadding(1, 1, 1, 0);
            linearLayout.setPadding(DisplayUtils.dip2px(this.activity, 12.0f), 0, 0, 0);
        } else {
            this.bankCardRow.setPadding(0, 0, 0, 1);
        }

        this.bankCardRow.setLayoutParams(rowParams);
        this.bankCardRow.setBackgroundColor(-3355444);
        this.bankCardRow.addView(linearLayout);

        LayoutParams layoutParams = createLayoutParams(new int[]{LayoutParams.MATCH_PARENT});
        this.cardDetailInputor = new PayCardDetailInputor(this.activity);
        this.cardDetailInputor.onStateChanged(this.payType);
        // Hidden until a new or unbound card needs details; refreshBankCards and the chooser
        // listener show it.
        this.cardDetailInputor.setVisibility(8);
        this.cardDetailInputor.setLayoutParams(layoutParams);
        this.cardDetailInputor.setEventListener(new ActionCallback() {
            @Override
            public void onAction(int i, View view, Object... objArr) {
                // Three action codes are handled: 65291 is forwarded to onClick like the pay
                // button, 65298 handles a finished bind, and 65303 shows a failure dialog. Other
                // codes are ignored.
                if (i != 65291) {
                    if (i != 65298) {
                        if (i == 65303) {
                            APayContainer.this.showPayFailDialog((CharSequence) "access token\u4e0d\u53ef\u7528", (OrderResponse.OrderResult) null);
                        }
                    } else {
                        // The first argument is read as a Boolean. The bind is handled only when
                        // it is true and the inputor holds a card.
                        Boolean bound = (Boolean) DisplayUtils.getArg(0, objArr, Boolean.class);
                        BoundBankCard card = APayContainer.this.cardDetailInputor.getPayOrder();
                        if (bound != null && bound && card != null) {
                            // a newly bound card goes to the top of the card list
                            APayContainer.this.loadBoundCards();
                            APayContainer.this.bankCardRow.setVisibility(0);
                            APayContainer.this.boundCards.add(0, card);
                            APayContainer.this.selectedCard = card;
                            // The chooser gets the refreshed list with a fixed label for its
                            // add-card entry.
                            APayContainer.this.changePayTypeView.setBoundCardList(APayContainer.this.boundCards,
                                    "\u6dfb\u52a0\u65b0\u7684\u94f6\u884c\u5361");
                            APayContainer.this.changePayTypeView.setOnSelected(0);
                            // The labels come from selectedCard, which now refers to the new card.
                            APayContainer.this.bankCardItemView.setImageDrawable(
                                    APayContainer.this.resources.getDrawable(BankIconHelper.getBankIconId(APayContainer.this.selectedCard.getBankCode())),
                                    DisplayUtils.dip2px(APayContainer.this.getContext(), 16.0F),
                                    DisplayUtils.dip2px(APayContainer.this.getContext(), 16.0F));
                            APayContainer.this.bankCardItemView.setText(APayContainer.this.selectedCard.getBankName()
                                    + APayContainer.this.selectedCard.getCardType());
                            // Adding ")" turns the Spanned into a plain String. The non-breaking
                            // space from &nbsp; survives, but any styling is lost.
                            APayContainer.this.bankCardTailText.setText(Html.fromHtml("(\u5c3e\u53f7&nbsp;"
                                    + APayContainer.this.selectedCard.getCardTail()) + ")");
                            // The button goes back to a fixed label.
                            APayContainer.this.payButton.setText("\u4e0b\u4e00\u6b65");
                            // Same border rule as during setup.
                            if (APayContainer.this.payType == 65282) {
                                APayContainer.this.bankCardRow.setPadding(1, 1, 1, 0);
                            } else {
                                APayContainer.this.bankCardRow.setPadding(0, 0, 0, 1);
                            }
                        }
                    }
                } else {
                    APayContainer.this.onClick(view);
                }
            }
        });
        this.cardDetailInputor.setOnBindBankCardPotocalClickListener(new PayCardDetailInputor.OnBindBankCardPotocalClickListener() {
            @Override
            public void onProtocolClick() {
                if (NetworkUtils.isConnected(activity)) {
                    openAgreement();
                } else {
                    ToastUtils.show(activity, StringResources.get(StringResources.StringKey.network_not_connected));
                }
            }

            @Override
            public void onTipClick() {
                showBindCardTip();
            }

            @Override
            public void onCardHelpClick() {
                showBankReserveTip();
            }
        });
    }

    /**
     * Creates the chooser on first use, gives it the current card list and installs the selection
     * handler. loadBoundCards should have run so that boundCards holds the current cards.
     */
    private void setupPayTypeView() {
        if (changePayTypeView == null) {
            changePayTypeView = new ChangePayTypeView(activity, payIntent,
                    ChangePayTypeView.NEW_CARD_TAG);
            changePayTypeView.buildLayout(1);
        }
        changePayTypeView.setBoundCardList(boundCards,
                ChangePayTypeView.NEW_CARD_TAG);
        changePayTypeView.setListener(new ActionCallback() {

            @Override
            public void onAction(int i, View view, Object... aobj) {
                // In landscape the check row is read from the BANK_QUICKPAY tab; it is the first
                // child of that tab's content layout (see getPageContent).
                if (payType == 65281) {
                    signLayout = getPageContent("BANK_QUICKPAY");
                    signLayout = (LinearLayout) signLayout.getChildAt(0);
                }
                // 65295 is a card pick whose index arrives in aobj[0]. Any other action means the
                // add-card entry was chosen.
                if (i == 65295) {
                    int j = 0x7fffffff;
                    if (aobj != null && aobj.length > 0
                            && (aobj[0] instanceof Integer)) {
                        j = ((Integer) aobj[0]).intValue();
                    }
                    // -1 skips the card update, and the dialog is still dismissed below. Any other
                    // value must be a valid index into boundCards.
                    if (j != -1) {
                        selectedCard = (BoundBankCard) boundCards.get(j);
                        BoundBankCard bankcard = (BoundBankCard) boundCards
                                .get(j);
                        CustButton custbutton;
                        String s;
                        // A card without a bind id needs its details completed, so the inputor
                        // opens filled with that card and the button gets a fixed label. A bound
                        // card hides the inputor and uses the channel's button text.
                        if (TextUtils.isEmpty(bankcard.getBindId())) {
                            cardDetailInputor.setVisibility(View.VISIBLE);
                            setTipText(signLayout, new String[] { "\u586B\u5199\u94F6\u884C\u5361\u8BE6\u7EC6\u4FE1\u606F" });
                            cardDetailInputor.bindOrder(bankcard);
                            custbutton = payButton;
                            s = "\u4E0B\u4E00\u6B65";
                        } else {
                            cardDetailInputor.setVisibility(8);
                            setTipText(signLayout, new String[] { "\u4F7F\u7528\u5DF2\u5173\u8054\u7684\u94F6\u884C\u5361\u8FDB\u884C\u652F\u4ED8" });
                            custbutton = payButton;
                            s = payChannel.getButtonText();
                        }
                        custbutton.setText(s);
                        selectedCard = bankcard;
                        bankCardItemView.setImageDrawable(resources
                                .getDrawable(BankIconHelper.getBankIconId(selectedCard.getBankCode())),
                                DisplayUtils.dp2px(getContext(), 16.0F),
                                DisplayUtils.dp2px(getContext(), 16.0F));
                        // A fixed word goes before the bank name and the card type.
                        bankCardItemView.setText((new StringBuilder())
                                .append("\u4F7F\u7528")
                                .append(selectedCard.getBankName())
                                .append(selectedCard.getCardType())
                                .toString());
                        // Html.fromHtml turns &nbsp; into a non-breaking space. Appending the
                        // Spanned to a StringBuilder keeps only its text.
                        bankCardTailText
                                .setText((new StringBuilder())
                                        .append(Html
                                                .fromHtml((new StringBuilder())
                                                        .append("(\u5C3E\u53F7&nbsp;")
                                                        .append(selectedCard.getCardTail())
                                                        .toString()))
                                        .append(")\u652F\u4ED8")
                                        .toString());
                    }
                    // Both branches end by dismissing the chooser dialog when one exists.
                    if (payDialog == null) {
                        return;
                    }
                } else {
                    // With selectedCard null, isCardBound is false, so buildPayParams reads the
                    // card details from the inputor.
                    selectedCard = null;
                    QHStatDo.event("360sdk_paycenter_selector_add_newcard_click", null);
                    // NEW_CARD_TAG makes refreshBankCards show the add-card label and the empty
                    // detail inputor.
                    refreshBankCards(ChangePayTypeView.NEW_CARD_TAG);
                    if (payDialog == null) {
                        return;
                    }
                }
                payDialog.dismiss();
            }
        });
    }
    /**
     * Clears what the previous channel added to the portrait page: the balance view, the body
     * views and the CVV2 field. It also re-enables the button that pay disabled.
     */
    private final void resetBankCardViews() {
        if (cardContainer != null) {
            cardContainer.removeView(balanceView);
        }
        if (contentLayout != null) {
            contentLayout.removeAllViews();
        }

        payButton.setEnabled(true);
        if (cardDetailInputor != null) {
            cardDetailInputor.setValue(PayCardDetailInputor.CVV2_ID, "");
        }
    }
    /**
     * The same list object is refilled rather than replaced. Only cards with an empty status are
     * kept. The first one becomes the default selection, and selectedCard stays null when none are
     * valid.
     */
    private final void loadBoundCards() {
        // The returned list is iterated directly, so getBankCards must not return null.
        ArrayList arraylist = OrderService.getBankCards();
        if (boundCards == null) {
            boundCards = new ArrayList();
        } else {
            boundCards.clear();
        }
        selectedCard = null;
        for (Iterator iterator = arraylist.iterator(); iterator.hasNext();) {
            BoundBankCard bankcard = (BoundBankCard) iterator.next();
            // Cards with any non-empty status are left out.
            if (TextUtils.isEmpty(bankcard.getStatus())) {
                boundCards.add(bankcard);
            }
        }

        if (!boundCards.isEmpty()) {
            selectedCard = (BoundBankCard) boundCards.get(0);
        }
    }
    /**
     * Decides whether the saved card's bind id or the typed card details are sent, and feeds the
     * password decision in verifyPayment.
     */
    private boolean isCardBound() {
        return selectedCard != null && !TextUtils.isEmpty(selectedCard.getBindId());
    }
    /**
     * Shows the current channel's recharge notes, built by RechargeInfoBuilder. The title is the
     * channel name followed by a fixed suffix.
     */
    private final void showRechargeInfo() {
        PayDialog paydialog;
        int i;
        int height;
        paydialog = new PayDialog(activity);
        paydialog.initialize(payType);
        paydialog.setDialogBackground(-1073741706);
        paydialog.setTitle((new StringBuilder()).append(payChannel.getName())
                .append("\u5145\u503C\u8BF4\u660E").toString());

        // Takes the shorter screen side so the dialog fits either orientation. Example: a 1080 x
        // 1920 screen gives 1080. Landscape subtracts 60 dp (180 px at density 3) and uses a 900 x
        // 900 box; portrait keeps 1080 for the width and wraps the height.
        i = Math.min(activity.getWindowManager().getDefaultDisplay().getWidth(), activity.getWindowManager().getDefaultDisplay().getHeight());
        
        if (payType == 65281) {
            i -= DisplayUtils.dp2px(activity, 60F);
            height = i;
        } else {
            height = -2;
        }
        paydialog.setContent(
                RechargeInfoBuilder.build(activity, payIntent,
                        payChannel),
                i, height);
        paydialog.show();
    }
    // Decides whether the order can be paid directly or needs the pay password first.
    private void verifyPayment() {
        // Password settings cached in prefs. The branches below test pay_pwd_switch against 0, 1
        // and 2, and qcoin_pwd_switch against 1.
        final int isSetPwd= PrefsUtils.getInt(activity, "pay_pwd_switch");
        final int isSetQCoinPwd= PrefsUtils.getInt(activity, "qcoin_pwd_switch");
        final boolean isSetLimit= PrefsUtils.getBoolean(activity, "pay_pwd_limit_switch");
        long limit = PrefsUtils.getLong(activity, "pay_pwd_limit");
        // The stored limit, or BiPayHelper's default when none is stored, is only logged and plays
        // no part in the decision.
        PayLog.log("PayFloatContent",
                "isSetPwd:" + isSetPwd + ";isSetLimit" + isSetLimit
                 + ";isSetQCoinPwd" + isSetQCoinPwd
                + ";limit:" + (limit == 0L ? BiPayHelper.getDefaultLimit() : limit) + ";getAmount:"
                        + getPayAmount2());

        // The checks run in order, and each early match pays directly with do_pay_order. This
        // first one matches when there is neither a bound card nor any use of 360bi coins.
        if (!(isCardBound() || isUseQcoin())) { // if card not bound and qcoin  not used.
            pay(new String[] { "do_pay_order" });
            return;
        }
        
        // BiPayHelper reports no password support: pay directly.
        if (!BiPayHelper.isPwdSupported()) {
            pay(new String[] { "do_pay_order" });
            return;
        }
        
        // Password switch 0 and no coins used: pay directly.
        if (!(isSetPwd != 0 || isUseQcoin())) {  
            pay(new String[] { "do_pay_order" });
            return;
        }
        
        // The local couponLimit holds the coupon discount: couponAmount2 counts when the amount
        // reaches the coupon limit and the order is not a recharge. Example: amount 1000, limit
        // 500 and couponAmount2 "200" give 200; amount 400 gives 0.
        long couponLimit = !TextUtils.isEmpty(couponAmount2)	&& getPayAmount2() >= getCouponLimit() && !isRecharge() ? Long.valueOf(couponAmount2).longValue()	: 0L;
        // Pays directly when the discount covers the whole amount and AmountUtils does not require
        // a password for it. With amount 1000 and discount 200, the checks go on.
        if (!(getPayAmount2() > couponLimit || AmountUtils
                .isPwdRequired(getPayAmount2()))) {
            pay(new String[] { "do_pay_order" }); // password verifying not required in this case. 
            return;
        }
        // After the negation this runs only when passwords are supported, pay_pwd_switch is 0 and
        // qcoin_pwd_switch is 1. If the coins then cover the full amount, payChannel is replaced
        // by a new PayChannel coded 360bi and the order is paid directly.
        if (!(!BiPayHelper.isPwdSupported()
                || PrefsUtils.getInt(activity, "pay_pwd_switch") != 0 || PrefsUtils
                    .getInt(activity, "qcoin_pwd_switch") != 1)) {
            if (isUseQcoin() && getQcoinAmount() > 0L
                    && getPayAmount2() <= getQcoinAmount()) {
                payChannel = new PayChannel();
                payChannel.setCode("360bi");
                pay(new String[] { "do_pay_order" });
                return;
            }
        }
        
        // Reached with switch 0, coins in use and a positive coin balance: a ForgetPwdPage is
        // shown instead of paying. When the page reports back, its callback asks for password
        // entry (65316) if the BiPayHelper switch reads 1; otherwise it sends result -1 and closes
        // the activity.
        if (!(isSetPwd != 0 || !isUseQcoin() || getQcoinAmount() <= 0L)) {
            final ForgetPwdPage forgetPwdPage = new ForgetPwdPage(activity);
            forgetPwdPage
                    .setActionCallback(new ActionCallback() {

                        @Override
                        public void onAction(int i, View view,
                                Object... aobj) {
                            if (BiPayHelper.getPwdSwitch() == 1) {
                                inputCallback
                                        .onAction(65316, null, "");
                            } else {
                                coverType = -1;
                                finishWithResult();
                                activity.finish();
                            }
                        }

                    });

            forgetPwdPage.show(false);
            return;
        }
        
        // After the negation this means: not BANK_QUICKPAY, switch 1 and no coins. Such orders pay
        // directly.
        if (!("BANK_QUICKPAY".equalsIgnoreCase(payChannel
                .getCode())
                || isSetPwd != 1 || isUseQcoin())) {
            pay(new String[] { "do_pay_order" });
            return;
        }
        
        // Asks the listener set through setOnBtnClickListener for password entry with action
        // 65316, so inputCallback must be set.
        if (isSetPwd == 1) {
            inputCallback.onAction(65316, null, "");
            return;
        }
        // Switch 2 refreshes the settings through queryPayInfo, which calls verifyPayment again on
        // success. Any other value ends here without paying.
        if (isSetPwd == 2) {
            queryPayInfo();
        }

    }
    /**
     * Queries the pay settings for the current user with PayUtils behind a loading dialog, and
     * runs verifyPayment again on success.
     */
    private void queryPayInfo() {
        PrefsUtils.getBoolean(activity, "pay_pwd_limit_switch");
        long limit = PrefsUtils.getLong(activity, "pay_pwd_limit");
        if (limit == 0L) {
            BiPayHelper.getDefaultLimit();
        }
        String userId = payIntent.getStringExtra("qihoo_user_id");
        LoadingDialog.INSTANCE.show(activity, "\u6B63\u5728\u67E5\u8BE2\u652F\u4ED8\u4FE1\u606F...");
        payChannelInfo = new PayUtils(activity,
                new CallbackRegistry.HttpCallback() {

                    // Typed handler; the Object overload below casts the result and delegates
                    // here.
                    public void onResult(int i, String s,
                            PayUtils.QueryResult queryresult) {
                        LoadingDialog.INSTANCE.dismiss();
                        // A null or failed result only closes the loading dialog, and nothing is
                        // paid.
                        if (queryresult != null && queryresult.isSuccess())
                            verifyPayment();
                        payChannelInfo = null;
                    }

                    @Override
                    public void onResult(int i, String s, Object obj) {
                        onResult(i, s, (PayUtils.QueryResult) obj);
                    }

                });
        // The user id is the task's only argument.
        payChannelInfo.execute(new String[] { userId });
    }
    /**
     * Builds a new password dialog on each call. Its confirm sends the password through
     * PayPwdSetRequest and routes the outcome to handlePayResponse.
     */
    private void showPwdDialog() {
        pwdPayDialog = new PwdPayDialog(activity, 1);
        // The long amount from the intent is narrowed to int for display.
        pwdPayDialog.setAmount((int) getPayAmount2());
        pwdPayDialog.setCallback(new com.qihoo.gamecenter.sdk.pay.component.PwdPayDialog.PwdPayCallback() {

            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm(String s) {
                
                // Without a network the dialog stays open and nothing is sent.
                if (!NetworkUtils.isConnected(activity)) {
                    ToastUtils.show(activity, "\u7F51\u7EDC\u73AF\u5883\u4E0D\u901A");
                    return;
                }
                pwdPayDialog.dismiss();
                // The password travels as the pay_pwd extra of payIntent. A
                // VERIFY_MOBILE_PAY_PWD_SUCCESS result then pays with do_pay_order, and
                // MOBILE_PAY_PWD_ERROR reopens this dialog through showPwdErrorDialog.
                payIntent.putExtra("pay_pwd", s);
                (new PayPwdSetRequest(activity)).request(payIntent,
                        new PayConstants.PayListener() {

                            @Override
                            public void onStart() {
                                LoadingDialog.INSTANCE.show(activity, "\u6B63\u5728\u9A8C\u8BC1...");
                            }

                            @Override
                            public void onResult(
                                    PayConstants.PayStatus paystatus,
                                    String s1, String s2) {
                                LoadingDialog.INSTANCE.dismiss();
                                handlePayResponse(paystatus, s1, s2);
                            }

                            @Override
                            public void onStatus(boolean flag, String s1) {
                                // true hides the loading dialog; false shows the given text in it.
                                if (flag)
                                    LoadingDialog.INSTANCE.dismiss();
                                else
                                    LoadingDialog.INSTANCE
                                            .show(activity, s1);
                            }

                        });
            }

            @Override
            public void onForgetPassword() {
                
                // The event is sent only when DisplayUtils reports that stats are enabled.
                if (DisplayUtils.isStatEnabled(activity))
                    QHStatDo.event("360sdk_pay_process_show_mobile_password_forget_click",
                            null);
                final ForgetPwdPage forgetPwdPage = new ForgetPwdPage(activity);
                forgetPwdPage
                        .setActionCallback(new ActionCallback() {

                            @Override
                            public void onAction(
                                    int i,
                                    View view,
                                    Object... aobj) {
                                // Once the forget-password page reports back, the keyboard of the
                                // still-open dialog is refreshed.
                                pwdPayDialog.refreshKeyboard();
                            }

                        });

                forgetPwdPage.show(true);
            }

        });
        // Cancelling (for example with back) asks whether to quit. Choosing to continue calls
        // showPwdDialog again, which builds a fresh dialog.
        pwdPayDialog
                .setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialoginterface) {
                        showExitDialog(new Runnable() {

                            @Override
                            public void run() {
                                showPwdDialog();
                            }

                        });
                    }

                });

        pwdPayDialog.showKeyboard();
        pwdPayDialog.show();
    }
    // Switches to the 360bi channel when coupon and 360bi balance cover the amount.
    private void selectBiPayChannel() {
        if (isQcoinEnabled()) {
            long amount2 = getPayAmount2();
            // The coupon counts only when the amount reaches the coupon limit. Example: amount
            // 1000, limit 500, coupon "300" and 700 coins: 300 < 1000 and 700 + 300 >= 1000, so
            // the channel switches.
            long cpnAmount = (!TextUtils.isEmpty(couponAmount2) && amount2
                    - getCouponLimit() >= 0L) ? DisplayUtils
                    .parseLong(couponAmount2) : 0L;
            long qcoinAmount = getQcoinAmount();

            if (cpnAmount < amount2 && isUseQcoin()
                    && qcoinAmount + cpnAmount >= amount2) {
                // The loop has no break, so the last 360bi entry in the loaded list wins. Without
                // such an entry payChannel stays unchanged.
                Iterator pcIter = PayChannelLoader.load(activity, payIntent)
                        .iterator();
                while (pcIter.hasNext()) {
                    PayChannel pc = (PayChannel) pcIter.next();
                    if ("360bi".equalsIgnoreCase(pc.getCode())) {
                        payChannel = pc;
                    }
                }
            }
        }
    }
    /**
     * Does nothing until showSmsVerify has created the box.
     */
    private void resetSmsVerify() {
        if (smsVerifyBox != null) {
            smsVerifyBox.resetCountdown();
        }
    }
    /**
     * Refresh after a successful or ongoing payment: BANK_QUICKPAY reloads the card list, and
     * 360bi reloads the balance when a balance view exists.
     */
    private final void refreshQuickPayState() {
        if ("BANK_QUICKPAY"
                .equalsIgnoreCase(getBankCode())) {
            reloadBoundCards();
        } else {
            if (balanceView != null
                    && "360bi".equalsIgnoreCase(getBankCode())) {
                balanceView.refreshBalance(true);
                return;
            }
        }
    }
    private final void reloadBoundCards() {

        // Reloads only when the list is missing or empty, or when OrderService has marked it
        // dirty. The flag is cleared first so the next call does not reload again.
        if (boundCards == null || boundCards.isEmpty()
                || OrderService.isCardListDirty()) {
            OrderService.setCardListDirty(false);
            loadBoundCards();
        }
        if ("BANK_QUICKPAY".equalsIgnoreCase(getBankCode())) {
            // In landscape the check row comes from the BANK_QUICKPAY tab, because
            // refreshBankCards writes its tips into signLayout.
            if (payType == 65281) {
                signLayout = getPageContent("BANK_QUICKPAY");
                signLayout = (LinearLayout) signLayout.getChildAt(0);
            }
            // An empty tag keeps the detail inputor if it is showing; otherwise the selected card
            // is shown.
            refreshBankCards("");
            if (changePayTypeView != null) {
                changePayTypeView.setBoundCardList(boundCards, "");
            }
        }
    }
    /**
     * Sends the coverType result to the host once; later calls return at once. activity must
     * implement ActivityControlHost for the cast. fixedFlag is reset, so a later pay would query
     * the order id again.
     */
    private final void finishWithResult() {
        if (resultSent) {
            return;
        }

        resultSent = true;
        fixedFlag = false;
        ((ActivityControlHost) activity)
                .execCallback(AppInstallChecker.buildResult(coverType));
    }
    /**
     * Opens the quick-pay service agreement in ContainerActivity's web layer with function code
     * 0x107 (263, the same as openDetailPage), a fixed title and the host's orientation flag.
     */
    private void openAgreement() {
        // The host activity's screen_orientation flag, true by default, is passed on to the web
        // page.
        boolean flag = activity.getIntent().getBooleanExtra(
                "screen_orientation", true);
        Intent intent = new Intent();
        intent.putExtra("screen_orientation", flag);
        intent.putExtra("function_code", 0x107);
        intent.putExtra("WEBVIEW_LAYER_EXTRA_TITLE",
                "\u300A\u670D\u52A1\u534F\u8BAE\u300B");
        intent.putExtra("WEBVIEW_LAYER_EXTRA_URL",
                "https://mgame.example/htmlpage/quick_pay_agreement.html");
        intent.putExtra("WEBVIEW_LAYER_EXTRA_LOAD_URLDATA", false);
        intent.putExtra("is_in_sdk_call", true);
        intent.setClassName(activity,
                "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
        activity.startActivity(intent);
    }
    /**
     * Notice dialog with a fixed title, message and one dismiss button; 17 is Gravity.CENTER for
     * the message.
     */
    private final void showBindCardTip() {
        PayDialog paydialog = new PayDialog(getContext());
        paydialog.initialize(payType);
        paydialog.setDialogBackground(-1073741706);
        paydialog.setTitle("\u6E29\u99A8\u63D0\u793A");
        paydialog.setPositiveButton("\u77E5\u9053\u4E86", null, -300544);
        paydialog
                .setMessage("\u8BE5\u94F6\u884C\u5361\u5C06\u4E0E\u60A8\u7684\u5E10\u53F7\u548C\u5F53\u524D\u8BBE\u5907\u7ED1\u5B9A\uFF0C\u5982\u9700\u89E3\u7ED1\uFF0C\u8BF7\u5230\u94F6\u884C\u5361\u7BA1\u7406\u754C\u9762\u64CD\u4F5C\u3002",
                        17, new android.widget.LinearLayout.LayoutParams(-2, -2));
        paydialog.show();
    }
    /**
     * Same one-button notice dialog as showBindCardTip, with a different fixed title and message.
     */
    private final void showBankReserveTip() {
        PayDialog paydialog = new PayDialog(getContext());
        paydialog.initialize(payType);
        paydialog.setDialogBackground(-1073741706);
        paydialog.setTitle("\u94F6\u884C\u9884\u7559\u624B\u673A\u53F7");
        paydialog.setPositiveButton("\u77E5\u9053\u4E86", null, -300544);
        paydialog
                .setMessage("\u94F6\u884C\u9884\u7559\u624B\u673A\u53F7\u662F\u60A8\u5728\u529E\u7406\u8BE5\u94F6\u884C\u5361\u65F6\u6240\u586B\u5199\u7684\u624B\u673A\u53F7\u3002\n\u6CA1\u6709\u9884\u7559\u624B\u673A\u53F7\uFF0C\u6216\u624B\u673A\u6362\u53F7\u3001\u505C\u7528\u7B49\u60C5\u51B5\uFF0C\u8BF7\u8054\u7CFB\u8BE5\u94F6\u884C\u7684\u5BA2\u670D\u3002",
                        17, new android.widget.LinearLayout.LayoutParams(-2, -2));
        paydialog.show();
    }
    /**
     * Each payTypeView item tag must be a PayChannel, and infoMap must already exist. It maps
     * each channel code to its tab index.
     */
    private void buildLayout() {
        
        // Background color of the whole landscape page.
        setBackgroundColor(-723724);
        createLayoutParams(new int[] { -1, -2 });
        int margin = DisplayUtils.dp2px(activity, 10F);
        // Subclass header; the argument is a 10 dp margin in pixels.
        contentView = createPayView(margin);
        addView(contentView);

        View tmp = PayResHelper.createDivider(activity, 1, -2236963);
        addView(tmp);


        // Tab selection is forwarded to payTypeView so the channel list follows the tabs.
        tabView = new ViewPagerTabView(activity, 0,
                new ViewPagerTabView.TabListener() {

                    @Override
                    public void onTabSelected(int arg1, ViewPagerTabView.TabItem item) {
                        if (item != null && item.view != null) {
                            payTypeView.selectItem(item.view);
                        }
                    }

                    @Override
                    public void onTabUnselected(int i, ViewPagerTabView.TabItem item) {

                    }
        });
        LinearLayout.LayoutParams tabLp = createLayoutParams(new int[] { -1, -1 });
        // Weight 1 lets the tab pager fill the height between the header and the pay button.
        tabLp.weight = 1f;
        tabView.setLayoutParams(tabLp);
        tabView.setTabHeight(DisplayUtils.dp2px(activity, 50f));
        tabView.setSeperatorHeight(DisplayUtils.dp2px(activity, 17f));
        PayLog.log(logTag, "count：", Integer.valueOf(payTypeView.getItemCount()));
        // Tab i is added for item i, so the infoMap values are valid tab indexes for getPageRoot.
        for (int i = 0; i < payTypeView.getItemCount(); i++) {
            View view = payTypeView.getItemView(i);
            Object object = view.getTag();
            PayChannel payChannel = (PayChannel) object;
            // createChannelView also reassigns signLayout, contentLayout and adImageView for every
            // tab. After the loop they point at the last tab's views, which is why the landscape
            // code reads them back through getPageContent.
            ViewPagerTabView.TabItem item = new ViewPagerTabView.TabItem(view, createChannelView(payChannel));
            tabView.addTab(item);
            infoMap.put(payChannel.getCode(), i);
        }
        // Refreshed once, after all tabs are added.
        tabView.refresh();
        addView(tabView);
        
        

        LinearLayout.LayoutParams pbParams = new LinearLayout.LayoutParams(
                -1, DisplayUtils.dp2px(activity, 45f));
        pbParams.topMargin = margin;
        pbParams.leftMargin = DisplayUtils.dp2px(activity, 15f);
        pbParams.rightMargin = DisplayUtils.dp2px(activity, 15f);
        pbParams.bottomMargin = margin / 2;
        // Same pay button as in portrait, but with 15 dp side margins.
        payButton = new CustButton(activity);
        payButton.setLayoutParams(pbParams);
        payButton.setId(PayViewId.GO_PAY_ID.ordinal());
        payButton.setTextColor(-1);
        payButton.setTextSize(1, DisplayUtils.scaleTextSize(activity, 13.3F));
        resources.setBackground(payButton, -1073741670, -1073741668, -1073741669);
        payButton.applyStyle();
        payButton.applyPressEffect();
        payButton.setOnClickListener(this);
        addView(payButton);

        // Version
        LinearLayout.LayoutParams tvParams  = createLayoutParams(new int[] { -1, -2 });
        tvParams.bottomMargin = tvParams.topMargin = margin / 8;
        tvParams.rightMargin = DisplayUtils.dp2px(activity, 15f);
        tvParams.leftMargin = margin;
        TextView tmpTv = new TextView(activity);
        tmpTv.setText("1002.1.8");
        tmpTv.setLayoutParams(tvParams);
        // 85 is Gravity.BOTTOM | Gravity.RIGHT.
        tmpTv.setGravity(85);
        tmpTv.setTextColor(-5657684);
        tmpTv.setTextSize(1, DisplayUtils.scaleTextSize(activity, 10F));
        addView(tmpTv);
    } // end buildLayout
  // Value of the ZFB_DAIKOU channel divided by 100, or 60 when that channel is absent.
  private int daikouPercent(List list) {
    int percent = 60;
    // The list is cast unchecked and must hold PayChannel objects.
    for(PayChannel channel:(List<PayChannel>)list) {
      if (channel.getCode().equalsIgnoreCase("ZFB_DAIKOU")) {
        // The cast binds before the division, so the rate is truncated first. Example: rate 6000.0
        // gives 60, and rate 150.7 gives 150 / 100 = 1. Only the first match is used.
        percent = (int) channel.getRate()/100;
        break;
      }
    }
    return percent;
  }
  /**
   * Acts only when the user agreed: sets pendingFlag and daikou_is_choosed. is_sign_pay becomes
   * "1" when the sign query in pay stored a non-empty sign_url, else "0". The same Intent object
   * is returned.
   */
  private Intent applySigningExtras(Intent intent) {
    if (aliPaySignAgreed) {
      setSigning(true);
      intent.putExtra("daikou_is_choosed", aliPaySignAgreed);
      intent.putExtra("is_sign_pay", TextUtils.isEmpty(intent.getStringExtra("sign_url"))?"0":"1");
    }
    return intent;
  }
  /**
   * Builds a hidden row of two TextViews: plain text, then an underlined link that opens
   * showRechargeInfo. fillRow depends on that child order and is what makes the row visible.
   */
  private final LinearLayout createTipRow(ViewGroup container, int margin) {
    LinearLayout.LayoutParams params = createLayoutParams(new int[]{-1});
    params.topMargin = margin;
    params.bottomMargin = margin;
    LinearLayout outerContainer = new LinearLayout(activity);
    outerContainer.setLayoutParams(params);
    outerContainer.setVisibility(View.GONE);
    outerContainer.setOrientation(1);
    // 5 is Gravity.RIGHT.
    outerContainer.setGravity(5);
    container.addView(outerContainer);

    LinearLayout.LayoutParams paramsFillMatch = createLayoutParams(new int[]{-1});
    TextView textView = new TextView(activity);
    textView.setLayoutParams(paramsFillMatch);
    textView.setTextColor(-10066330);
    textView.setTextSize(1, DisplayUtils.scaleTextSize(activity, 15.0F));
    // Hidden until fillRow gives it text.
    textView.setVisibility(View.GONE);
    textView.setLineSpacing(DisplayUtils.dipToPx(activity, 4.0F), 1.0F);
    outerContainer.addView(textView);

    LinearLayout.LayoutParams paramsWrap = createLayoutParams(new int[0]);
    paramsWrap.topMargin = (DisplayUtils.dipToPx(activity, 4.0F));
    TextView tipTextView = new TextView(activity);
    tipTextView.getPaint().setUnderlineText(true);
    tipTextView.setLayoutParams(paramsWrap);
    // enabled and not pressed / enabled and pressed
    tipTextView.setTextColor(new ColorStateList(new int[][] { {16842910, -16842919}, {16842910, 16842919}}, new int[] { -16750900, -10066330 }));
    tipTextView.setGravity(5);
    // The link opens the current channel's recharge notes.
    tipTextView.setOnClickListener(new OnClickListener() {
      public void onClick(View view) {
        APayContainer.this.showRechargeInfo();
      }
    });
    tipTextView.setTextSize(1, DisplayUtils.scaleTextSize(activity, 15.0F));
    outerContainer.addView(tipTextView);

    return outerContainer;
  }
  /**
   * Builds the check row. The outer layout holds one inner layout with the ImageCheckBox, the tip
   * text and an info icon, in that order; setTipText and updateAlipayTips read the children by
   * those positions.
   */
  private final LinearLayout createCheckRow(ViewGroup container, int margin, boolean flag) {
    LinearLayout.LayoutParams paramsFillMatch = createLayoutParams(new int[]{-1});
    LinearLayout checkLayout = new LinearLayout(activity);
    checkLayout.setLayoutParams(paramsFillMatch);
    checkLayout.setBackgroundColor(-1);
    checkLayout.setVisibility(View.GONE);
    checkLayout.setOrientation(0);
    // flag adds 1 px of bottom padding. createChannelView passes true for every channel except
    // zfb.
    checkLayout.setPadding(0, 0, 0, flag ? 1 : 0);
    container.addView(checkLayout);

    LinearLayout.LayoutParams paramsWrapFill = createLayoutParams(new int[]{-2, -1});
    LinearLayout checkInnerLayout = new LinearLayout(activity);
    checkInnerLayout.setLayoutParams(paramsWrapFill);
    checkInnerLayout.setBackgroundColor(-1);
    checkInnerLayout.setOrientation(0);
    checkLayout.addView(checkInnerLayout);

    LinearLayout.LayoutParams checkBoxParams = createLayoutParams(new int[] { DisplayUtils.dipToPx(activity, 15.0F), DisplayUtils.dipToPx(activity, 15.0F) });
    checkBoxParams.rightMargin = DisplayUtils.dipToPx(activity, 4.0F);
    checkBoxParams.topMargin = DisplayUtils.dipToPx(activity, 3.0F);
    ImageCheckBox checkBox = new ImageCheckBox(activity);
    // Starts unchecked and hidden; updateAlipayTips and refreshAliPayStatus decide its state.
    checkBox.setChecked(false);
    checkBox.setLayoutParams(checkBoxParams);
    checkBox.setVisibility(View.GONE);
    checkInnerLayout.addView(checkBox);

    LinearLayout.LayoutParams paramsWrap = createLayoutParams(new int[]{-2});
    TextView textView = PayResHelper.createTextView(activity, paramsWrap);
    textView.setLayoutParams(paramsWrap);
    textView.setSingleLine();
    textView.setPadding(0, 0, 0, margin);
    checkInnerLayout.addView(textView);

    LinearLayout.LayoutParams imageParams = createLayoutParams(new int[] {
        DisplayUtils.dipToPx(activity, 16.0F), DisplayUtils.dipToPx(activity, 16.0F) });
    imageParams.leftMargin = DisplayUtils.dipToPx(activity, 6.0F);
    imageParams.topMargin = DisplayUtils.dipToPx(activity, 3.0F);
    ImageView imageView = new ImageView(activity);
    imageView.setLayoutParams(imageParams);
    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
    resources.applyDrawable(imageView, 1073741921, 1073741922, 1073741922);
    checkInnerLayout.addView(imageView);
    // The info icon also opens the recharge notes.
    imageView.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        APayContainer.this.showRechargeInfo();
      }
    });

    return checkLayout;
  }
  /**
   * Stores the intent and activity and derives the layout type and the channel flags. It must run
   * before any layout code.
   */
  private void initPay(Activity activity, Intent intent) {
    this.payIntent = intent;
    this.activity = activity;
    // screen_orientation (true by default) decides the layout: portrait gives 65282, landscape
    // 65281.
    this.payType = (this.isPortrait() ? 65282 : 65281);
    this.coverType = -1;
    // "window" is Context.WINDOW_SERVICE; the metrics feed onKeyboardLayout.
    this.displayMetrics = new DisplayMetrics();
    ((WindowManager) this.activity.getSystemService("window")).getDefaultDisplay().getMetrics(this.displayMetrics);

    // couponList receives the channel list loaded for this intent, and the three checks below read
    // it.
    this.couponList = PayChannelLoader.load(activity, intent);
    daikouPercent = daikouPercent(couponList);
    alipayAvailable = hasAlipayChannel(this.couponList);
    alipayConfirmed = AppInstallChecker.isInstalled(this.activity, "com.eg.android.AlipayGphone");
    // ZFB_DAIKOU matters only when zfb is available, and the preference string only when
    // ZFB_DAIKOU is present; otherwise canAutoSign stays false.
    if(alipayAvailable) {
      alipayTipsEnabled = hasDaikouChannel(this.couponList);
      if(alipayTipsEnabled) {
        // Read from the Pay_config store, with an empty string as the default.
        this.couponCode = PrefsUtils.getString(this.activity, "no_pwd_pay_array", "", "Pay_config");
        canAutoSign = isDaikouArray(this.couponCode);
      }
    }
  }
  /**
   * Delegates to AmountUtils.fetch. startPayFlow continues only when the callback receives an
   * empty list.
   */
  private void requestPay(final Activity activity, final Intent intent, final ListCallback callback) {
    AmountUtils.fetch(activity, intent, callback);
  }
  /**
   * Adds the bank card row and the detail inputor to container. Both come from initBankCardViews,
   * and neither may still have a parent, or addView throws; setHorizontalPayType empties the old
   * parent first.
   */
  private final void addSubmitButton(ViewGroup container) {
    container.addView(this.bankCardRow);
    container.addView(this.cardDetailInputor);
    // Focus moves to the inputor and its agreement state is reset.
    this.cardDetailInputor.requestFocus();
    this.cardDetailInputor.resetAgree();
  }
  /**
   * The inputor is built once and reused by later calls. Re-adding it works because
   * setHorizontalPayType empties contentLayout first.
   */
  private final void addCardInput(ViewGroup container, PayChannel payChannel) {
    if (this.cardInfoInputor == null) {
      this.cardInfoInputor = new PayCardInfoInputor(this.activity, true);
      this.cardInfoInputor.onStateChanged(this.payType);
      this.cardInfoInputor.setEventListener(new ActionCallback() {
        public void onAction(int type, final View view, Object... vargs) {
          if (type == 65291) {
            APayContainer.this.onClick(view);
          }
        }
      });
    }
    // The 45 dp face-value row goes in before the inputor.
    addPriceRow(container, createLayoutParams(new int[]{-1, DisplayUtils.dipToPx(this.activity, 45.0F)}), payChannel);
    container.addView(this.cardInfoInputor, createLayoutParams(new int[]{-1}));
    this.cardInfoInputor.requestFocus();
  }
  /**
   * Pay path of the single-channel flows started by prepareChannel: it records the channel and
   * calls doPay without parameters. Every outcome reaches handlePayResponse.
   */
  private void startPay(PayChannel channel, int payAmount) {
    // The int is the function code from prepareChannel, not an amount. recordPayChannel uses it to
    // write the bank_code and amount extras.
    recordPayChannel(payAmount);
    PayConstants.INSTANCE.doPay(this, this.activity, this.payIntent, channel, null, new PayConstants.PayListener() {
      @Override
      public void onStart() {
        LoadingDialog.INSTANCE.show(APayContainer.this.activity, StringResources.getString(StringResources.StringKey.pay_on_going));
      }

      @Override
      public void onResult(PayConstants.PayStatus status, String title, String message) {
        LoadingDialog.INSTANCE.dismiss();
        APayContainer.this.handlePayResponse(status, title, message);
      }

      @Override
      public void onOrderResult(PayConstants.PayStatus status, String title, String message, OrderResponse.OrderResult result) {
        LoadingDialog.INSTANCE.dismiss();
        // Stored before handlePayResponse runs, because that method branches on whether an order
        // result exists.
        APayContainer.this.orderCallback = result;
        APayContainer.this.handlePayResponse(status, title, message);
      }

      @Override
      public void onAliSign(String signNo, boolean success, String message) {
        if (success) {
          LoadingDialog.INSTANCE.dismiss();
        } else {
          LoadingDialog.INSTANCE.show(APayContainer.this.activity, message);
        }
        // querySignStatus runs only after this flag is set, and it polls the pay result with the
        // stored sign number.
        APayContainer.this.aliSigned = true;
        APayContainer.this.aliSignNo = signNo;
      }

      @Override
      public void onStatus(boolean visible, String info) {
        if(visible) {
          LoadingDialog.INSTANCE.dismiss();
        } else {
          LoadingDialog.INSTANCE.show(APayContainer.this.activity, info);
        }
      }
    });
  }
  /**
   * Shows a blocking failure dialog whose only button sends the result and closes the activity.
   */
  private final void showPayFailDialog(CharSequence errMsg, OrderResponse.OrderResult orderResult) {
    if ((orderResult != null) && (!TextUtils.isEmpty(orderResult.getErrorTip()))) {
      // The error tip is appended after a Chinese full stop.
      errMsg = errMsg + "。" + orderResult.getErrorTip();
    }

    final PayDialog dialog = new PayDialog(this.activity);
    dialog.initialize(this.payType);
    dialog.setTitle("支付失败");
    dialog.setPositiveButton("确定", new View.OnClickListener() {
      public void onClick(View v) {
        APayContainer.this.finishWithResult();
        APayContainer.this.activity.finish();
      }
    }, -1073741670, -1073741668);
    // Neither back nor a touch outside closes the dialog.
    dialog.setCancelable(false);
    dialog.setCanceledOnTouchOutside(false);
    dialog.setDialogBackground(-1073741706);
    // When the order result has an error link, the message view includes it.
    View contentView = (orderResult != null) && (!TextUtils.isEmpty(orderResult.getErrorLink())) ? dialog.createMessageView(errMsg, Gravity.CENTER, orderResult.getErrorLink()) : dialog.createMessageView(errMsg, Gravity.CENTER);
    dialog.setContent(contentView, DisplayUtils.dipToPx(this.activity, 300.0F), -2);
    dialog.show();

    // Checked right after show: when PayDialog reports that it should finish, the result is sent
    // and the activity closes at once.
    if (dialog.shouldFinish()) {
      finishOnException();
    }
  }
  /**
   * Asks whether to leave an unfinished payment. Quitting sends the current coverType and closes
   * the activity; continuing runs action, which callers use to reopen the step that was cancelled.
   */
  private void showExitDialog(final Runnable action) {
    PayDialog dialog = new PayDialog(this.activity);
    dialog.initialize(this.payType);
    dialog.setNegativeButton("确认退出", new View.OnClickListener() {
      public void onClick(View v) {
        APayContainer.this.finishWithResult();
        APayContainer.this.activity.finish();
      }
    }, new int[]{-1073741738, -1073741737});
    dialog.setPositiveButton("继续支付", new View.OnClickListener() {
      public void onClick(View v) {
        if (action != null) {
          action.run();
        }
      }
    }, -1073741736, -1073741735);
    dialog.setContent(dialog.createMessageView("支付尚未完成，是否结束支付？", Gravity.CENTER), DisplayUtils.dipToPx(this.activity, 300.0F), -2);
    dialog.setCloseVisible(false);
    dialog.setDialogBackground(-1073741706);
    dialog.setCancelable(false);
    dialog.setCanceledOnTouchOutside(false);
    dialog.show();
    if (dialog.shouldFinish()) {
      finishOnException();
    }
  }
  /**
   * Password error dialog. The left button retries through action when cancelable is false and
   * otherwise quits with result -1; the right button opens the forget-password page.
   */
  private void showPwdErrorDialog(String errMsg, final Runnable action, final boolean cancelable) {
    final PayDialog dialog;
    if (DisplayUtils.isStatEnabled(this.activity)) {
      QHStatDo.event("360sdk_pay_process_show_mobile_password_input_error", null);
    }

    // cancelable picks the label of the left button.
    String leftText = cancelable ? "取消" : "重试";
    dialog = new PayDialog(this.activity);
    dialog.initialize(this.payType);
    dialog.setDialogBackground(-1073741706);
    dialog.setNegativeButton(leftText, new View.OnClickListener() {
      public void onClick(View v) {
        if (APayContainer.this.pwdPayDialog != null) {
          APayContainer.this.pwdPayDialog.dismiss();
        }
        // A null action also quits.
        if ((!cancelable) && (action != null)) {
          action.run();
        } else {
          APayContainer.this.coverType = -1;
          APayContainer.this.finishWithResult();
          APayContainer.this.activity.finish();
        }
      }
    }, new int[]{-1073741738, -1073741737});
    dialog.setPositiveButton("忘记密码", new View.OnClickListener() {
      public void onClick(View v) {
        if (!NetworkUtils.isConnected(APayContainer.this.activity)) {
          ToastUtils.show(APayContainer.this.activity, "网络环境不通");
          // Keeps the dialog open after the toast.
          dialog.setAutoDismiss(false);
          return;
        }

        if (DisplayUtils.isStatEnabled(APayContainer.this.activity)) {
          QHStatDo.event("360sdk_pay_process_show_mobile_password_input_error_forget_click", null);
        }

        ForgetPwdPage page = new ForgetPwdPage(APayContainer.this.activity);
        page.setActionCallback(new ActionCallback() {
          public void onAction(int type, View view, Object... vargs) {
            // When the page reports back, the listener is asked for password entry again with
            // action 65316.
            APayContainer.this.inputCallback.onAction(65316, null, new Object[]{null, ""});
          }
        });
        page.show(true);
      }
    }, -1073741736, -1073741735);
    dialog.setContent(dialog.createMessageView(errMsg, Gravity.CENTER), DisplayUtils.dipToPx(this.activity, 300.0F), -2);
    dialog.setCloseVisible(false);
    dialog.setCancelable(false);
    dialog.setCanceledOnTouchOutside(false);
    dialog.show();
    if (dialog.shouldFinish()) {
      finishOnException();
    }
  }
  /**
   * Downloads the picture to savePath with DownloadManager on a background thread, then loads it
   * from that path on the UI thread.
   */
  private void loadAdPicture(String url, final String savePath) {
    if (!TextUtils.isEmpty(url)) {
      PayLog.info(logTag, "ad picture Path: ", savePath);
      final DownloadManager downloader = DownloadManager.getInstance(activity);
      new AsyncTask() {
        protected String downloadPicture(String[] params) {
          String url = DisplayUtils.getArg(0, params);
          String path = DisplayUtils.getArg(1, params);
          if ((!TextUtils.isEmpty(url))&&(!TextUtils.isEmpty(path))) {
            return downloader.download(url, path);
          }
          // Returned instead of downloading when either argument is empty. onDownloaded still runs
          // and reads the path.
          return "Url or savePath is null";
        }

        protected void onDownloaded(String result) {
          PayLog.info(APayContainer.this.logTag, "下载图片完成");
          // The drawable is read from savePath whatever the result string says. payChannel must be
          // set by then, because the check below reads it.
          adDrawable = Drawable.createFromPath(savePath);
          adImageView.setImageDrawable(adDrawable);
          // The picture is shown only while the current channel is 360bi.
          if ("360bi".equalsIgnoreCase(APayContainer.this.payChannel.getCode())) {
            adImageView.setVisibility(View.VISIBLE);
          }
        }

        @Override
        protected Object doInBackground(Object[] params) {
          return downloadPicture((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
          onDownloaded((String) result);
        }
      }.execute(new String[]{url, savePath});
    }
  }
  /**
   * Builds one tab page: a LinearLayout, a weighted PayScrollView, a FrameLayout, then a white
   * content layout holding the check row and the channel body. getPageRoot and getPageContent
   * depend on this nesting.
   */
  private View createChannelView(final PayChannel channel) {
    LinearLayout outerContainer = new LinearLayout(activity);
    outerContainer.setOrientation(1);
    outerContainer.setLayoutParams(createLayoutParams(new int[]{-1}));

    LinearLayout.LayoutParams scrollParams = createLayoutParams(new int[]{-1});
    scrollParams.weight = 1.0F;
    PayScrollView scrollView = new PayScrollView(this.activity);
    scrollView.setBackgroundColor(-723724);
    scrollView.setLayoutParams(scrollParams);
    outerContainer.addView(scrollView);

    FrameLayout frameContainer = new FrameLayout(this.activity);
    frameContainer.setBackgroundColor(-2236963);
    scrollView.addView(frameContainer, new ViewGroup.LayoutParams(-1, -1));
    // 1 px of bottom padding over the frame's background draws a divider under the content.
    frameContainer.setPadding(0, 0, 0, 1);

    int padding = DisplayUtils.dipToPx(this.activity, 10.0F);
    LinearLayout contentLayout = new LinearLayout(this.activity);
    contentLayout.setBackgroundColor(-1);
    contentLayout.setOrientation(1);
    contentLayout.setPadding(padding, padding, 0, 0);
    frameContainer.addView(contentLayout, new ViewGroup.LayoutParams(-1, -2));

    String payTypeName = channel.getCode();
    boolean en = !"zfb".equalsIgnoreCase(payTypeName);
    // signLayout becomes this page's check row, the first child of the content layout. The body
    // layout created next is its second child, which is the order updatePayView expects.
    this.signLayout = createCheckRow(contentLayout, padding, en);
    this.contentLayout = new LinearLayout(this.activity);
    this.contentLayout.setOrientation(1);
    contentLayout.addView(this.contentLayout, new ViewGroup.LayoutParams(-1, -2));

    // BANK_QUICKPAY rebuilds the card views, reloads the cards and sets up the chooser for this
    // page. zfb adds no body views here.
    if ("BANK_QUICKPAY".equalsIgnoreCase(payTypeName)) {
      this.initBankCardViews();
      this.loadBoundCards();
      this.setupPayTypeView();
      this.addSubmitButton((ViewGroup) this.contentLayout);
    }
    else if("zfb".equalsIgnoreCase(payTypeName)) {}
    else if ("MOBILE_CARD".equalsIgnoreCase(payTypeName)) {
      this.addCardInput(this.contentLayout, channel);
    }
    else if ("JCARD".equalsIgnoreCase(payTypeName)) {
      this.addJcardInput(this.contentLayout);
    }

    // The tip row goes below the body.
    final LinearLayout tipRow = createTipRow(this.contentLayout, padding);
    if ("zfb".equalsIgnoreCase(payTypeName)) {
      // The first call to updateAlipayTips caches the checkbox views of the row it receives, and
      // later calls keep using them.
      updateAlipayTips(this.signLayout);
    }
    if ("MOBILE_WEIXIN".equalsIgnoreCase(payTypeName)) {
      setTipText(this.signLayout, new String[]{channel.getTips()});
    } else if ("MOBILE_CARD".equalsIgnoreCase(payTypeName)) {
      setTipText(this.signLayout, new String[]{StringResources.getString(StringResources.StringKey.pay_mobile_card_tips)});
      // MOBILE_CARD gets a fixed tip in the check row and the channel's tips in the tip row.
      fillRow(tipRow, channel.getTips());
    }

    final String adUrl = payIntent.getStringExtra("ad_url");
    String adPic = payIntent.getStringExtra("ad_pic");
    LinearLayout.LayoutParams adParams = null;
    // Repeats the ad picture setup of initHeaderAndAd for each tab; the adImageView field ends up
    // holding the last tab's picture.
    if (payType == 65281) {
      adParams = new LinearLayout.LayoutParams(-1, -2);
      adImageView = new QihooBiChargeTipImageView(activity);
      adImageView.setScaleType(ImageView.ScaleType.FIT_XY);
    } else {
      final int width = DisplayUtils.dipToPx(activity, 350.0F);
      final int height = width * 78 / 481;
      adParams = new LinearLayout.LayoutParams(width, height);
      adImageView = new ImageView(activity);
    }
    adParams.topMargin = padding;
    adParams.leftMargin = padding;
    adParams.rightMargin = padding;
    adParams.bottomMargin = padding;
    adImageView.setVisibility(View.GONE);
    adImageView.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (!TextUtils.isEmpty(adUrl)) {
          QHStatDo.event("360sdk_pay_center_360bi_act_pic_click", null);
          APayContainer.this.openDetailPage(adUrl);
        }
      }
    });
    if (!TextUtils.isEmpty(adPic)) {
      // The picture is cached under the MD5 of its URL.
      String adPicPath = activity.getCacheDir() + "/" + Md5Util.md5(adPic);
      if (!new File(adPicPath).exists()) {
        loadAdPicture(adPic, adPicPath);
      } else {
        PayLog.info(logTag, "act_pic is exists");
        adDrawable = Drawable.createFromPath(adPicPath);
        adImageView.setImageDrawable(adDrawable);
      }
    }
    this.contentLayout.addView(adImageView, adParams);

    return outerContainer;
  }
  /**
   * Like addCardInput but without a face-value row; the inputor is built once, with false passed
   * to its constructor.
   */
  private final void addJcardInput(ViewGroup container) {
    if (this.jcardInputor == null) {
      this.jcardInputor = new PayCardInfoInputor(this.activity, false);
      this.jcardInputor.onStateChanged(this.payType);
      this.jcardInputor.setEventListener(new ActionCallback() {
        public void onAction(int type, final View view, Object... vargs) {
          if (type == 65291) {
            APayContainer.this.onClick(view);
          }
        }
      });
    }
    container.addView(this.jcardInputor, createLayoutParams(new int[]{-1}));
    this.jcardInputor.requestFocus();
  }
    /**
     * Fetches an order id for a recharge before paying. On 65313 it stores app_order_id, sets
     * fixedFlag so pay skips this step next time, pays with the same params and stores
     * pay_pwd_switch 1. Any other outcome reports FAILURE.
     */
    private void queryOrder(final String... params) {
        // While a query is in flight, further calls do nothing.
        if (orderQueryTask != null)
            return;
        orderQueryTask = new OrderQueryTask(activity, payIntent);
        orderQueryTask.setCallback(new ActionCallback() {
            @Override
            public void onAction(int action, View contextView, Object... obj) {
                if (action == 65313) {
                    fixedFlag = true;
                    String orderId = (String) obj[0];
                    payIntent.putExtra("app_order_id", orderId);
                    startPay(params);
                    BiPayHelper.setFlag(1);
                    PrefsUtils.putInt(activity, "pay_pwd_switch", 1);
                } else {
                    fixedFlag = false;
                    handlePayResponse(PayConstants.PayStatus.FAILURE, null, "获取订单失败");
                }
                // Cleared after either outcome so that another query can start.
                orderQueryTask = null;
            }
        });
        orderQueryTask.start();
    }
    /**
     * Only the first element is checked. Example: ["ZFB_DAIKOU","X"] gives true. An empty array
     * makes get(0) throw JSONException, which gives false.
     */
    private boolean isDaikouArray(String array) {
        PayLog.debug(logTag, "云控通道arrayStr=" + array);
        if (TextUtils.isEmpty(array)) {
            return false;
        }
        try {
            JSONArray jsonArray = new JSONArray(array);
            String info = (String) jsonArray.get(0);
            PayLog.debug(logTag, "云控通道info=" + info);
            return info.equalsIgnoreCase("ZFB_DAIKOU");
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }
    /**
     * Case-insensitive match on the channel codes; the list must hold PayChannel objects.
     */
    private boolean hasDaikouChannel(List<PayChannel> channels) {
        for (PayChannel channel : channels) {
            if (channel.getCode().equalsIgnoreCase("ZFB_DAIKOU")) {
                return true;
            }
        }
        return false;
    }
    /**
     * Starts the automatic flow for the function code. 1025 does nothing here. Any other code
     * fetches first when the amount is not zero, then runs prepareChannel.
     */
    @SuppressLint("HandlerLeak") private void startPayFlow(final int function) {
        this.functionCode = function;
        switch (function) {
            case 1025:
                break;
            default:
                // A zero amount skips the fetch and goes straight to prepareChannel.
                if (!AmountUtils.isZero(getPayAmount2())) {
                    LoadingDialog.INSTANCE.show(activity, StringResources.getString(StringResources.StringKey.pay_on_going));
                    requestPay(activity, payIntent, new ListCallback() {
                        @Override
                        public void onResult(List noUseList) {
                            // Only an empty list continues; any other list leaves everything as it
                            // is here.
                            if (noUseList.size() == 0) {
                                LoadingDialog.INSTANCE.dismiss();
                                prepareChannel(functionCode);
                            }
                        }
                    });
                    // Created on the current thread's Looper. After a coupon change onPayResult
                    // sends it message 0, so prepareChannel runs again with the new coupon extras.
                    handler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            if (msg.what == 0) {
                                prepareChannel(functionCode);
                            }
                        }
                    };
                } else {
                    prepareChannel(functionCode);
                }
        }
    }
    /**
     * Face-value picker for the card channels. The grid and the dialog are kept between openings.
     */
    private void showCardValueDialog(final PayChannel channel) {
        if (activity == null) return;
        if (amountGrid == null) {
            amountGrid = new PayAmountSelectorGrid(activity);
            amountGrid.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            // The items come from the channel passed on the first call only.
            final String[] items = channel.getAmounts();
            amountGrid.setUnit("元");
            // Three columns in landscape, four in portrait.
            int columnCount = payType == 65281 ? 3 : 4;
            amountGrid.setOnAmountSelectedListener(new PayAmountSelectorGrid.AmountSelectedListener() {
                @Override
                public void onAmountSelected(String value) {
                    if (confirmDialog != null) {
                        confirmDialog.dismiss();
                    }
                    // The grid leaves its wrapper and confirmDialog is cleared. The next opening
                    // therefore builds a new dialog and puts the grid into a new wrapper.
                    if (amountGrid != null) {
                        ((ViewGroup) amountGrid.getParent()).removeAllViews();
                    }
                    confirmDialog = null;
                    if (amountText != null) {
                        // parseInt throws when the value is not a whole number.
                        int fen = Integer.parseInt(value);
                        // Values are in fen. Example: "5000" shows 50 with the unit. "150" fails
                        // the % 100 test, and BigDecimal.valueOf(150, 2) gives "1.50".
                        amountText.setText((fen % 100 == 0 ? String.valueOf(fen / 100)
                                : BigDecimal.valueOf(fen, 2).toPlainString()) + "元");
                    }
                }
            });
            amountGrid.setDataArray(items, String.valueOf(channel.getDefaultAmount()), columnCount);
        }
        if (confirmDialog == null) {
            confirmDialog = new PayDialog(activity);
            // Always initialized with 65281, whatever the screen orientation.
            confirmDialog.initialize(65281);
            confirmDialog.setDialogBackground(-1073741706);
            confirmDialog.setTitle("选择充值卡面值");
            confirmDialog.setContentPadding(DisplayUtils.dip2px(activity, 10), 0, DisplayUtils.dip2px(activity, 10), 0);
            confirmDialog.setCancelable(true);
            LinearLayout linearLayout = new LinearLayout(activity);
            linearLayout.addView(amountGrid);
            linearLayout.setOrientation(0);
            linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            confirmDialog.setContent(linearLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        confirmDialog.show();
    }
    /**
     * Updates the bank card row and the detail inputor. NEW_CARD_TAG shows the add-card entry; an
     * empty tag shows the selected card unless new details are being typed. With no cards the row
     * is hidden. The first tip is always set and may be overwritten.
     */
    private void refreshBankCards(String selectedTag) {
        setTipText(signLayout, new String[]{"支持工、招、建、中、农等主流银行卡"});
        if (boundCards != null && !boundCards.isEmpty()) {
            // Details that are already being typed are kept as they are.
            if (TextUtils.isEmpty(selectedTag) && cardDetailInputor != null && cardDetailInputor.getVisibility() == VISIBLE) {
                return;
            }
            bankCardRow.setVisibility(VISIBLE);
            // Add-card entry: fixed icon and label, then it falls through to show the empty
            // inputor.
            if (!TextUtils.isEmpty(selectedTag) && selectedTag.equals(ChangePayTypeView.NEW_CARD_TAG)) {
                bankCardItemView.setImageDrawable(resources.getDrawable(1073741952),
                        DisplayUtils.dip2px(getContext(), 16), DisplayUtils.dip2px(getContext(), 16));
                bankCardItemView.setText("添加新的银行卡");
                bankCardTailText.setText(" ");
                if (payType == 65282) {
                    bankCardRow.setPadding(1, 1, 1, 0);
                } else {
                    bankCardRow.setPadding(0, 0, 0, 1);
                }
            } else {
                // Saved card: the inputor is hidden, the card label is shown and the method
                // returns here. selectedCard must not be null in this branch.
                setTipText(signLayout, new String[]{"使用已关联的银行卡进行支付"});
                cardDetailInputor.setVisibility(GONE);
                bankCardTailText.setVisibility(VISIBLE);
                bankCardItemView.setImageDrawable(resources.getDrawable(BankIconHelper.getBankIconId(selectedCard.getBankCode())),
                        DisplayUtils.dip2px(getContext(), 16), DisplayUtils.dip2px(getContext(), 16));
                bankCardItemView.setText(selectedCard.getBankName() + selectedCard.getCardTypeName());
                bankCardTailText.setText(Html.fromHtml("(尾号&nbsp;" + selectedCard.getCardTail()) + ")");
                if (payType == 65282) {
                    // A saved card gets a full border in portrait and none in landscape.
                    bankCardRow.setPadding(1, 1, 1, 1);
                } else {
                    bankCardRow.setPadding(0, 0, 0, 0);
                }
                return;
            }
        } else {
            // No cards: the row is hidden and the code falls through to the inputor.
            bankCardRow.setVisibility(GONE);
        }
        // Reached for the add-card entry and for an empty card list.
        cardDetailInputor.setVisibility(VISIBLE);
        cardDetailInputor.resetCardInput();
        payButton.setText("下一步");
    }
    /**
     * Main pay path: reports the auto-debit start, builds the channel parameters, adds the signing
     * extras and calls doPay. Every outcome reaches handlePayResponse.
     */
    private void startPay(String... params) {
        // Reread because querySignStatus may have stored a new value.
        aliPaySigned = PrefsUtils.getBoolean(activity, "IsSignAliPayDaiKou" + payIntent.getStringExtra("qihoo_user_id"), false);
        if (alipayAvailable && alipayTipsEnabled && aliPaySignAgreed) {
            if (aliPaySigned) {
                ActionReporter.report(activity, "360sdk_pay_alipay_daikou_sign_start");
            } else {
                ActionReporter.report(activity, "360sdk_pay_alipay_daikou_unsign_start");
            }
        }
        // buildPayParams also clears orderCallback and writes the channel extras into payIntent,
        // so it must run before doPay.
        String[] payParams = buildPayParams(params);
        payIntent = applySigningExtras(payIntent);
        // The built payParams and the raw action varargs are both passed on.
        PayConstants.INSTANCE.doPay(this, activity, payIntent, payChannel, payParams, new PayConstants.PayListener() {
            @Override
            public void onStatus(boolean success, String signNo) {
                if (success) {
                    LoadingDialog.INSTANCE.dismiss();
                } else {
                    LoadingDialog.INSTANCE.show(activity, signNo);
                }
            }

            @Override
            public void onStart() {
                LoadingDialog.INSTANCE.show(activity, StringResources.getString(StringResources.StringKey.pay_on_going));
            }

            @Override
            public void onOrderResult(PayConstants.PayStatus payResultStatus, String payResult, String desc, OrderResponse.OrderResult result) {
                LoadingDialog.INSTANCE.dismiss();
                orderCallback = result;
                handlePayResponse(payResultStatus, payResult, desc);
            }

            @Override
            public void onResult(PayConstants.PayStatus payResultStatus, String payResult, String desc) {
                LoadingDialog.INSTANCE.dismiss();
                handlePayResponse(payResultStatus, payResult, desc);
            }

            @Override
            public void onAliSign(String msg, boolean success, String reslutmsg) {
                if (success) {
                    LoadingDialog.INSTANCE.dismiss();
                } else {
                    LoadingDialog.INSTANCE.show(activity, reslutmsg);
                }
                // Records the sign number that querySignStatus polls with later.
                aliSigned = true;
                aliSignNo = msg;
            }
        }, params);
    }
    /**
     * Case-insensitive search for the zfb channel.
     */
    private boolean hasAlipayChannel(List<PayChannel> channels) {
        for (PayChannel channel : channels) {
            if (channel.getCode().equalsIgnoreCase("zfb")) {
                return true;
            }
        }
        return false;
    }
    /**
     * Only function codes 1036 and 1035 build a channel; any other code passes null to
     * startPay. Both fixed channels offer the same amount list.
     */
    private void prepareChannel(int function) {
        PayChannel payChannel = null;
        if (function == 1036) {
            // Both fixed channels are built from literals here, not from the loaded channel list.
            payChannel = new PayChannel("MOBILE_WEIXIN",
                    "微信", 0, 100, 300000, "确认无误后去微信付款",
                    "去微信付款", 1.0f, "360bi",
                    new String[]{"500", "1000", "2000", "5000", "10000", "20000", "50000", "100000"},
                    null, 0, 5000, 1, 1);
        }
        if (function == 1035) {
            payChannel = new PayChannel("zfb",
                    "支付宝", 0, 100, 10000000, "确认无误后去支付宝付款",
                    "去支付宝付款", 1.0f, "360bi",
                    new String[]{"500", "1000", "2000", "5000", "10000", "20000", "50000", "100000"},
                    null, 0, 5000, 1, 1);
        }
        // The function code goes in as startPay's int, which recordPayChannel uses. With any other
        // code the channel is null.
        startPay(payChannel, function);
    }
    /**
     * Asks OrderService for the final result of orderId and feeds it back into handlePayResponse.
     */
    private void pollPayResult(final String orderId) {
        LoadingDialog.INSTANCE.show(activity, "正在查询支付结果...");
        OrderService.queryPayResult(activity, SdkConfig.getAppKey(), orderId, payIntent.getStringExtra("access_token"), new OrderService.OrderCallback() {
            @Override
            public void onResult(int resultCode, String msg, OrderResponse.OrderResult result) {
                LoadingDialog.INSTANCE.dismiss();
                PayConstants.PayStatus payResultStatus;
                // Mapping: 0 is SUCCESS, 1 FAILURE, 2 ONGOING, and anything else LOCERROR.
                if (resultCode == 1) {
                    payResultStatus = PayConstants.PayStatus.FAILURE;
                } else if (resultCode == 0) {
                    payResultStatus = PayConstants.PayStatus.SUCCESS;
                } else if (resultCode == 2) {
                    payResultStatus = PayConstants.PayStatus.ONGOING;
                } else {
                    payResultStatus = PayConstants.PayStatus.LOCERROR;
                }
                // Stored first so that handlePayResponse sees it. Example: code 2 with a result
                // gives ONGOING with orderCallback set, which shows the processing dialog instead
                // of polling again.
                orderCallback = result;
                PayLog.debug(logTag, "轮询结果resultCode=" + resultCode);
                PayLog.debug(logTag, "轮询结果resultMsg=" + msg);
                PayLog.debug(logTag, "轮询结果result=" + result);
                handlePayResponse(payResultStatus, orderId, msg);
                DebugLog.log("jw", "result code:" + resultCode + ",msg:" + msg + ",result:" + result);
                // Timing events are sent only when the channel code is ZFB_DAIKOU.
                if ("ZFB_DAIKOU".equals(getBankCode())) {
                    if (payResultStatus == PayConstants.PayStatus.SUCCESS) {
                        PayTimeTracker.reportPayTime(activity, true, "pay_daikou_end_succ", true, true, null);
                    } else {
                        PayTimeTracker.reportPayTime(activity, true, "pay_daikou_end_fail", true, false, msg);
                    }
                }
            }
        });
    }
    // A new attempt starts without the order result of the previous one.
    private void resetPayState() {
        orderCallback = null;
    }

    // Builds the channel-specific parameters; channels that pass their data through the intent get null.
    private final String[] buildPayParams(String... params) {
        resetPayState();
        String bankCode = getBankCode();
        String[] payParams = null;
        if ("BANK_QUICKPAY".equalsIgnoreCase(bankCode)) {
            // Any first item other than do_pay_confirm is the order step, which gets 17 slots;
            // slots that are not filled stay null.
            if (!"do_pay_confirm".equalsIgnoreCase(DisplayUtils.getItem(0, params))) {
                payParams = new String[17];
                // A bound card fills slots 0, 1, 4, 9 and 10 from selectedCard; a new card lets
                // the inputor fill the array. The flag decides which events are reported here and
                // in handlePayResponse.
                if(isCardBound()) {
                    payParams[0] = selectedCard.getBindId();
                    payParams[1] = selectedCard.getCardTail();
                    payParams[4] = selectedCard.getCardNo();
                    payParams[9] = selectedCard.getOrderId();
                    payParams[10] = selectedCard.getBankCode();
                    bindedCardFlag = true;
                } else {
                    cardDetailInputor.fillParams(payParams);
                    bindedCardFlag = false;
                }
                // Slot 5 holds the amount and slot 12 the agreement. Slots 13 and 14 hold the
                // coupon when the channel allows coupons and the amount reaches the limit. Slots
                // 15 and 16 hold the coins, with payMessage from handlePayError as the token.
                payParams[5] = String.valueOf(getPayAmount2());
                payParams[12] = cardDetailInputor.getAgreeFlag();
                if (isCouponEnabled() && getPayAmount2() >= getCouponLimit()) {
                    payParams[13] = couponId;
                    payParams[14] = couponAmount2;
                }
                if (isQcoinEnabled() && isUseQcoin()) {
                    payIntent.putExtra("use_qihoobi", isUseQcoin());
                    payParams[15] = String.valueOf(getQcoinAmount());
                    payParams[16] = payMessage;
                }
            } else {
                // Confirm step: slot 0 is the order id kept in adUrl, slot 1 the SMS code when the
                // box exists, slot 2 the password field. Slot 3 stays null.
                payParams = new String[4];
                payParams[0] = adUrl;
                if (smsVerifyBox != null) {
                    payParams[1] = smsVerifyBox.getInputText();
                }
                payParams[2] = cardDetailInputor.getFieldValue(PayCardDetailInputor.PWD_ID);
            }
            // The flag keeps its value from the last order step, so a confirm reports the same
            // kind of card.
            if (bindedCardFlag) {
                QHStatDo.event("360sdk_bank_card_binded_card_pay_click", null);
                ActionReporter.report(activity, "360sdk_pay_binded_bankcard_click");
            } else {
                QHStatDo.event("360sdk_bank_card_new_card_pay_click", null);
                ActionReporter.report(activity, "360sdk_pay_new_bankcard_click");
            }
        } else if ("zfb".equalsIgnoreCase(bankCode)) {
            // zfb sends its data as intent extras and leaves payParams null. bank_code is
            // ZFB_DAIKOU when the user agreed to auto-debit, otherwise MOBILE_ZFB.
            QHStatDo.event("360sdk_alipay_pay_click", null);
            ActionReporter.report(activity, "360sdk_pay_alipay_click");
            payIntent.putExtra("pay_amount", String.valueOf(getPayAmount2()));
            payIntent.putExtra("bank_code", aliPaySignAgreed ? "ZFB_DAIKOU" : "MOBILE_ZFB");
            if (isCouponEnabled() && getPayAmount2() >= getCouponLimit()) {
                payIntent.putExtra("coupon_id", couponId);
                payIntent.putExtra("coupon_amount", couponAmount2);
            }
            if (isQcoinEnabled() && isUseQcoin()) {
                payIntent.putExtra("use_qihoobi", isUseQcoin());
                payIntent.putExtra("qihoo_amount", String.valueOf(getQcoinAmount()));
                payIntent.putExtra("pay_token", payMessage);
            }
        } else if ("MOBILE_WEIXIN".equalsIgnoreCase(bankCode)) {
            // WeChat gets the same extras with a fixed bank_code.
            QHStatDo.event("360sdk_weixin_pay_click", null);
            ActionReporter.report(activity, "360sdk_pay_wxpay_click");
            payIntent.putExtra("pay_amount", String.valueOf(getPayAmount2()));
            payIntent.putExtra("bank_code", "MOBILE_WEIXIN");
            if (isCouponEnabled() && getPayAmount2() >= getCouponLimit()) {
                payIntent.putExtra("coupon_id", couponId);
                payIntent.putExtra("coupon_amount", couponAmount2);
            }
            if (isQcoinEnabled() && isUseQcoin()) {
                payIntent.putExtra("use_qihoobi", isUseQcoin());
                payIntent.putExtra("qihoo_amount", String.valueOf(getQcoinAmount()));
                payIntent.putExtra("pay_token", payMessage);
            }
        } else if ("JCARD".equalsIgnoreCase(bankCode) || "MOBILE_CARD".equalsIgnoreCase(bankCode)) {
            // Face value: the grid's choice if there is one, otherwise the channel default. Only
            // MOBILE_CARD uses it.
            String selectValue = amountGrid != null && !TextUtils.isEmpty(amountGrid.getSelectedAmount()) ? amountGrid.getSelectedAmount() : "" + payChannel.getDefaultAmount();
            ActionReporter.report(activity, "360sdk_pay_mobilecard_click");

            payIntent.putExtra("pay_amount", String.valueOf(getPayAmount2()));
            payIntent.putExtra("bank_code", bankCode);
            payParams = new String[3];
            if ("MOBILE_CARD".equalsIgnoreCase(bankCode)) {
                // Spaces are stripped from the card number and password before they are sent.
                payParams[0] = cardInfoInputor.getInputValue(PayCardInfoInputor.CARD_NO_ID).replace(" ", "");
                payParams[1] = cardInfoInputor.getInputValue(PayCardInfoInputor.CARD_PWD_ID).replace(" ", "");
                payParams[2] = selectValue;
            } else {
                payParams[0] = jcardInputor.getInputValue(PayCardInfoInputor.CARD_NO_ID).replace(" ", "");
                payParams[1] = jcardInputor.getInputValue(PayCardInfoInputor.CARD_PWD_ID).replace(" ", "");
            }
        } else if ("360bi".equalsIgnoreCase(bankCode)) {
            // 360bi always sends the coin amount and the token, and the coupon only when it is
            // allowed and reached.
            QHStatDo.event("360sdk_360bi_pay_click", null);
            payIntent.putExtra("pay_amount", String.valueOf(getPayAmount2()));
            payIntent.putExtra("qihoo_amount", String.valueOf(getQcoinAmount()));
            payIntent.putExtra("pay_token", payMessage);
            if (isCouponEnabled() && getPayAmount2() >= getCouponLimit()) {
                payIntent.putExtra("coupon_id", couponId);
                payIntent.putExtra("coupon_amount", couponAmount2);
            }
        }
        // Parameters are logged only while TraceLogger.DEBUG is set.
        if (TraceLogger.DEBUG && payParams != null) {
            for (int i = 0; i < payParams.length; i++) {
                PayLog.debug(logTag, "params[", Integer.valueOf(i), "]= ", payParams[i]);
            }
        }
        // The amount is saved for every channel, including when no branch matched.
        LoginPrefs.saveLastPayAmount(activity.getApplicationContext(), Long.valueOf(getPayAmount2()));
        return payParams;
    }
    /**
     * Single-channel bookkeeping: for 1036 and 1035 it sends an event and writes the amount and
     * bank_code extras. Every code saves the amount.
     */
    private final void recordPayChannel(int funcCode) {
        if (funcCode == 1036) {
            final HashMap _map = ActionReporter.createParams(new String[] {
                    "payType" }, new String[] {
                    "weiXinPay" });
            ActionReporter.onEvent(activity, "360sdk_pay_single_channel_weixin", _map);
            this.payIntent.putExtra("pay_amount", String.valueOf(this.getPayAmount2()));
            this.payIntent.putExtra("bank_code", "MOBILE_WEIXIN");
        }
        if (funcCode == 1035) {
            final HashMap _map = ActionReporter.createParams(new String[] {
                    "payType" }, new String[] {
                    "AliPay" });
            ActionReporter.onEvent(activity,
                    "360sdk_pay_single_channel_zhifubao", _map);
            this.payIntent.putExtra("pay_amount", String.valueOf(this.getPayAmount2()));
            this.payIntent.putExtra("bank_code", "MOBILE_ZFB");
        }
        LoginPrefs.saveLastPayAmount(this.activity.getApplicationContext(),
                Long.valueOf(this.getPayAmount2()));
    }
    /**
     * Opens url in ContainerActivity's web layer with function code 263 and a fixed title, passing
     * on the host's orientation flag.
     */
    private void openDetailPage(String url) {
        boolean portrait = this.activity.getIntent().getBooleanExtra(
                "screen_orientation", true);

        Intent intent = new Intent();
        intent.putExtra("screen_orientation", portrait);
        intent.putExtra("function_code", 263);
        intent
                .putExtra("WEBVIEW_LAYER_EXTRA_TITLE", "\u8be6\u60c5\u4ecb\u7ecd");
        intent.putExtra(
                "WEBVIEW_LAYER_EXTRA_URL",
                url);
        intent.putExtra("WEBVIEW_LAYER_EXTRA_LOAD_URLDATA", false);
        intent.putExtra("is_in_sdk_call", true);
        intent.setClassName(this.activity,
                "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
        this.activity.startActivity(intent);
    }
    /**
     * Builds the portrait card area: the subclass header, the check row, the body layout and the
     * tip row, padded 25 dp at the sides and 15 dp at top and bottom. The argument is the 10 dp
     * margin from initHeaderAndAd.
     */
    private View buildView(int bankLineColor) {
        this.cardContainer = new LinearLayout(this.activity);
        this.cardContainer.setOrientation(LinearLayout.VERTICAL);
        this.cardContainer.setPadding(DisplayUtils.dip2px(getContext(), 25.0F),
                DisplayUtils.dip2px(getContext(), 15.0F),
                DisplayUtils.dip2px(getContext(), 25.0F),
                DisplayUtils.dip2px(getContext(), 15.0F));

        View payView = createPayView(bankLineColor);
        this.cardContainer.addView(payView);
        this.signLayout = createCheckRow(this.cardContainer, bankLineColor,
                false);
        // Caches the auto-debit views from this row.
        updateAlipayTips(this.signLayout);
        // set content of page
        this.contentLayout = new LinearLayout(this.activity);
        this.contentLayout.setOrientation(LinearLayout.VERTICAL);
        this.contentLayout.setLayoutParams(createLayoutParams(new int[] {
                -1 }));
        this.cardContainer.addView(this.contentLayout);

        // 提示
        this.bankInfoLayout = createTipRow(this.cardContainer, bankLineColor);
        return cardContainer;
    }
    /**
     * Subclass header view; both callers pass a margin in pixels.
     */
    protected abstract View createPayView(int bankLineColor);
    /**
     * One size sets the width with a WRAP_CONTENT height, two sizes set width and height, and none
     * gives WRAP_CONTENT both ways; extra values are ignored. Example: createLayoutParams(-1) is
     * MATCH_PARENT by WRAP_CONTENT.
     */
    protected final LinearLayout.LayoutParams createLayoutParams(
            int... sizes) {
        if ((sizes != null) && (sizes.length > 0)) {
            if (sizes.length == 1)
                return new LinearLayout.LayoutParams(sizes[0], -2);
            return new LinearLayout.LayoutParams(sizes[0],
                    sizes[1]);
        }
        return new LinearLayout.LayoutParams(-2, -2);
    }
    /**
     * This assumes infoMap maps the key to an Integer tab index, and that the tab content is a
     * LinearLayout whose first child is a ScrollView holding a FrameLayout. Any other layout makes
     * the casts fail.
     */
    private FrameLayout getPageRoot(String key) {
        LinearLayout tabContent = (LinearLayout) this.tabView.getTab((Integer) this.infoMap.get(key)).content;
        ScrollView scrollView = (ScrollView) tabContent.getChildAt(0);
        return (FrameLayout) scrollView.getChildAt(0);
    }
    /**
     * The white content layout of a tab: child 0 is its check row and child 1 its body.
     */
    private LinearLayout getPageContent(String key) {
        return (LinearLayout) getPageRoot(key).getChildAt(0);
    }
    public boolean getPendingFlag() {
        return this.pendingFlag;
    }
    /**
     * Called by onKeyboardLayout. Portrait hides the pay button and landscape hides the header;
     * onKeyboardHide shows the same view again.
     */
    void onKeyboardShow() {
        PayLog.log("KeyBoardState", "onKeyBoardStateShow\n");
        View target = this.payType == 65282 ? this.payButton
                : this.contentView;
        if (target != null)
            target.setVisibility(View.GONE);
    }
    void onKeyboardHide() {
        PayLog.log("KeyBoardState", "onKeyBoardStateHide\n");
        View target = this.payType == 65282 ? this.payButton
                : this.contentView;
        if (target != null)
            target.setVisibility(View.VISIBLE);
    }
    /**
     * Returns true while the button does not exist yet.
     */
    boolean isConfirmEnabled() {
        if (this.payButton != null)
            return this.payButton.isEnabled();
        return true;
    }
    /**
     * Polls with the static couponTipA as the order id, then clears it so it is used once.
     */
    public void queryWxWapPay() {
        DebugLog.log("jw", "query wx wap");
        pollPayResult(couponTipA);
        couponTipA = null;
    }
    /**
     * After an auto-debit sign, asks the server whether signing succeeded and then polls the pay
     * result with the sign number. It returns early without a zfb channel or without a sign from
     * onAliSign.
     */
    public void querySignStatus() {

        if (this.payChannel == null) {
            return;
        }
        if (!"zfb".equalsIgnoreCase(this.payChannel.getCode())) {
            return;
        }
        if (!aliSigned) {
            return;
        }
        LoadingDialog.INSTANCE.show(this.activity, "正在查询签约状态...");
        new SignQueryTask(this.activity,
                new CallbackRegistry.HttpCallback<SignQueryTask.SignQueryResult>() {
                    @Override
                    public void onResult(int code,
                            String message,
                            SignQueryTask.SignQueryResult result) {
                        LoadingDialog.INSTANCE.dismiss();
                        // The button is re-enabled before the result is examined.
                        APayContainer.this.payButton.setEnabled(true);
                        if (result == null) {
                            return;
                        }
                        // When the query succeeded, only two shapes are handled: a fail message
                        // with no sign result, or a sign result with no fail message. If both
                        // fields are set or both are empty, nothing further happens.
                        if (result.isSuccess()) {
                            if (!TextUtils.isEmpty(result
                                    .getFailMessage())
                                    && TextUtils
                                            .isEmpty(result
                                                    .getSignResult())) {
                                // Stores the message and reports FAILURE with the sign number as
                                // the order id.
                                APayContainer.this.couponAmount = result
                                        .getFailMessage();
                                APayContainer.this.handlePayResponse(
                                        PayConstants.PayStatus.FAILURE,
                                        APayContainer.this.aliSignNo, "");

                                ActionReporter
                                        .onEvent(APayContainer.this.activity,
                                                "360sdk_pay_alipay_daikou_unsign_failed",
                                                ActionReporter
                                                        .createParam("PayFailedReason",
                                                                "签约失败"));
                                return;
                            }
                            if (TextUtils
                                    .isEmpty(result
                                            .getFailMessage())
                                    && !TextUtils
                                            .isEmpty(result
                                                    .getSignResult())) {
                                // Marks the user as signed and clears the unbind flag so later
                                // checks show the signed state, then polls.
                                PrefsUtils
                                        .putBoolean(APayContainer.this.activity,
                                                "IsSignAliPayDaiKou"
                                                        + APayContainer.this.payIntent
                                                                .getStringExtra("qihoo_user_id"),
                                                true);
                                PrefsUtils.putBoolean(APayContainer.this.activity,
                                        "UnBindAliPayDaiKouStatusFor"
                                                + APayContainer.this.payIntent
                                                        .getStringExtra("qihoo_user_id"),
                                        false);

                                APayContainer.this
                                        .updateAlipayTips(APayContainer.this.signLayout);
                                APayContainer.this
                                        .pollPayResult(APayContainer.this.aliSignNo);
                                ActionReporter
                                        .onEvent(APayContainer.this.activity,
                                                "360sdk_pay_alipay_daikou_sign_first_success");
                                return;
                            }
                        } else {
                            // Query failed: the failure is reported and the pay result is polled
                            // anyway.
                            ActionReporter
                                    .onEvent(APayContainer.this.activity,
                                            "360sdk_pay_alipay_daikou_unsign_failed",
                                            ActionReporter.createParam(
                                                    "PayFailedReason",
                                                    "签约查询网络异常"));
                            APayContainer.this
                                    .pollPayResult(APayContainer.this.aliSignNo);
                        }
                    }
                }).execute(new String[] { SdkConfig.getQueryParam() });
    }
    /**
     * Parsed from the qihoo_amount extra by DisplayUtils.parseLong.
     */
    public long getOrderAmount() {
        return DisplayUtils.parseLong(this.payIntent.getStringExtra("qihoo_amount"));
    }
    /**
     * The amount is stored only for zfb. The listener wiring and the checkbox state are then
     * redone for it, and setOnClickListener replaces any listeners from an earlier call.
     */
    @Override
    public void onPayAmountChanged(double payAmount) {
        if (payChannel == null || !payChannel.getCode().equalsIgnoreCase("zfb"))
            return;
        this.amount = payAmount;
        PayLog.log(this.logTag, "->currentPayAmountChanged:payAmount="
                + payAmount);
        initAliPayDaiKou();
        refreshAliPayStatus(this.payChannel);
    }
    /**
     * Routes activity results. Result code 4128 comes from the WeChat page, request 108 is a
     * coupon choice, and requests 1048577 and 2 carry pay results; any other request is ignored.
     */
    public void onPayResult(int requestCode, int resultCode, Intent data) {
        // result delivered by the WeChat pay page
        if (resultCode == 4128) {
            // data must not be null on this path.
            String respCode = data.getExtras().getString("respCode");
            String respMsg = data.getExtras().getString("respMessage");

            PayConstants.PayStatus payStatus;
            String respMessage;
            // "1" is success, "0" still in progress, and any other non-empty code is a failure. An
            // empty code is a failure too.
            if (!TextUtils.isEmpty(respCode)) {
                if ("1".equals(respCode)) {
                    payStatus = PayConstants.PayStatus.SUCCESS;
                    respMessage = "";
                    QHStatDo.event("360sdk_weixin_success", LoginPrefs.getSuccessParams(this.activity));
                    ActionReporter.onEvent(this.activity, "360sdk_pay_wxpay_success");
                } else if ("0".equals(respCode)) {
                    payStatus = PayConstants.PayStatus.ONGOING;
                    respMessage = "支付进行中";
                } else {
                    payStatus = PayConstants.PayStatus.FAILURE;
                    // isNeedInit always returns true, so the order retry message is used.
                    respMessage = isNeedInit() ? StringResources.getString(StringResources.StringKey.retry_for_recharge_order)
                            : StringResources.getString(StringResources.StringKey.retry_for_recharge);
                    QHStatDo.event("360sdk_weixin_fail", LoginPrefs.getFailParams(TextUtils.isEmpty(respMsg) ? respMessage : respMsg));
                    ActionReporter.onEvent(this.activity, "360sdk_pay_wxpay_fail", ActionReporter.createFailParam(TextUtils.isEmpty(respMsg) ? respMessage : respMsg));
                }
            } else {
                payStatus = PayConstants.PayStatus.FAILURE;
                respMessage = isNeedInit() ? StringResources.getString(StringResources.StringKey.retry_for_recharge_order)
                        : StringResources.getString(StringResources.StringKey.retry_for_recharge);
                QHStatDo.event("360sdk_weixin_fail", LoginPrefs.getFailParams(respMessage));
                ActionReporter.onEvent(this.activity, "360sdk_pay_wxpay_fail", ActionReporter.createFailParam(respMessage));
            }
            LoadingDialog.INSTANCE.dismiss();
            // The order id is the static couponTipB, cleared after use.
            handlePayResponse(payStatus, couponTipB, respMessage);
            couponTipB = null;
            return;
        }
        PayConstants.PayStatus payStatus;
        String respMessage;
        if (requestCode != 2) {
            if (requestCode == 108) {
                // Coupon returned: the coupon fields are updated. For single-channel flows with a
                // handler, the coupon also goes into the intent and message 0 runs prepareChannel
                // again. No pay response is handled for this request.
                if (data != null) {
                    setCouponInfo(data.getStringExtra("coupon_id"),
                            data.getStringExtra("coupon_amount"),
                            data.getStringExtra("coupon_limit"));
                    if (this.handler != null
                            && ((this.functionCode == 1036)
                                    || (this.functionCode == 1035))) {
                        this.payIntent.putExtra("coupon_id", this.couponId);
                        this.payIntent.putExtra("coupon_amount",
                                this.couponAmount2);
                        Message message = Message.obtain();
                        message.what = 0;
                        if (this.handler != null)
                            this.handler.sendMessage(message);
                        return;
                    }
                }
                return;
            }
            if (requestCode != 1048577) {
                return;
            }
            // For request 1048577, result code 1 means success.
            if (resultCode == 1) {
                payStatus = PayConstants.PayStatus.SUCCESS;
                respMessage = "";
            } else {
                payStatus = PayConstants.PayStatus.FAILURE;
                respMessage = isNeedInit() ? StringResources.getString(StringResources.StringKey.retry_for_recharge_order)
                        : StringResources.getString(StringResources.StringKey.retry_for_recharge);
            }
        } else {
            if (data != null) {
                // pay_state 700 turns the BiPayHelper password switch on and 800 turns it off;
                // other values leave it unchanged.
                int payState = data.getIntExtra("pay_state", 0);
                PayLog.log(this.logTag, "360bi success pwd_code:" + payState);
                if (payState == 700) {
                    BiPayHelper.setPwdSwitch(1);
                } else if (payState == 800) {
                    BiPayHelper.setPwdSwitch(0);
                }
            }
            String eventId;
            Map params;
            // For request 2, result code 100 means success.
            if (resultCode == 100) {
                payStatus = PayConstants.PayStatus.SUCCESS;
                respMessage = "";
                eventId = "360sdk_360bi_pay_success";
                params = LoginPrefs.getSuccessParams(this.activity);
            } else {
                payStatus = PayConstants.PayStatus.FAILURE;
                respMessage = isNeedInit() ? StringResources.getString(StringResources.StringKey.retry_for_recharge_order)
                        : StringResources.getString(StringResources.StringKey.retry_for_recharge);
                eventId = "360sdk_360bi_pay_fail";
                params = LoginPrefs.getFailParams(respMessage);
            }
            QHStatDo.event(eventId, params);
        }
        LoadingDialog.INSTANCE.dismiss();
        handlePayResponse(payStatus, "", respMessage);
    }
    /**
     * Handles an error code from the pay process. 0 means go ahead with message as the token, 1008
     * a blocking failure, 2545 and 2544 password errors, and 1004 a rejected password; any other
     * code shows the message and asks for the password again.
     */
    public void handlePayError(final int code, String message) {
        if (code == 0) {
            this.payMessage = message;
            pay(new String[] { "do_pay_order" });
            return;
        } else if (code == 1008) {
            // Result code for the host if this dialog closes the activity.
            this.coverType = 4009911;
            showPayFailDialog((CharSequence) message, (OrderResponse.OrderResult) null);
            return;
        } else if (code == 2545) {
            // The listener receives action 65317 first; the dialog's retry then asks for password
            // entry with 65316.
            this.inputCallback.onAction(65317, null, null,
                    "");
            showPwdErrorDialog(message, new Runnable() {
                @Override
                public void run() {
                    APayContainer.this.inputCallback.onAction(
                            65316, null, null, "");
                }
            }, false);
        } else {
            if (code == 2544) {
                this.inputCallback.onAction(65317, null, null,
                        "");
                // Locked: the dialog offers only cancel, which quits.
                showPwdErrorDialog(message, null, true);
                QHStatDo.event("360sdk_pwd_lock_pay_fail",
                        LoginPrefs.getFailParams("手机支付密码被锁定"));
                return;
            } else if (code == 1004) {
                ToastUtils.show(this.activity, "密码不能为重复数字或者连续数字");
                this.inputCallback.onAction(65316, null,
                        new Object[] { null, "" });
                return;
            } else {
                ToastUtils.show(this.activity, message);
                this.inputCallback.onAction(65316, null,
                        new Object[] { null, "" });
            }
        }
    }
    /**
     * A null view falls back to this container's window token. "input_method" is
     * Context.INPUT_METHOD_SERVICE.
     */
    protected final void hideKeyboard(View view) {
        ((InputMethodManager) this.activity
                .getSystemService("input_method")).hideSoftInputFromWindow(
                view == null ? getWindowToken() : view
                        .getWindowToken(), 0);
    }
    /**
     * Builds the face-value row once. Later calls remove it from container and add it again, so it
     * always ends up as the container's last child.
     */
    protected void addPriceRow(ViewGroup container,
            LinearLayout.LayoutParams layoutParams, final PayChannel channel) {
        if (this.bottomLayout == null) {
            this.bottomLayout = new LinearLayout(this.activity);
            this.bottomLayout.setLayoutParams(layoutParams);
            this.bottomLayout.setBackgroundColor(-3355444);
            this.bottomLayout.setOrientation(LinearLayout.HORIZONTAL);
            // Same border rule as the bank card row.
            if (this.payType == 65282) {
                this.bottomLayout.setPadding(1, 1, 1, 0);
            } else {
                this.bottomLayout.setPadding(0, 0, 0, 1);
            }

            LinearLayout row = new LinearLayout(this.activity);
            row
                    .setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
            row.setOrientation(LinearLayout.HORIZONTAL);
            this.resources.setSelectorBackground(row, -1, -3355444, -3355444);
            row.setGravity(16);
            this.bottomLayout.addView(row);

            // Tapping opens the face-value picker for this channel.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    APayContainer.this.showCardValueDialog(channel);
                }
            });

            LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
                    -2, -2);
            if (this.payType == 65282) {
                labelParams.leftMargin = DisplayUtils.dip2px(this.activity,
                        15.0F);
            }
            labelParams.rightMargin = DisplayUtils.dip2px(
                    this.activity, 18.0F);
            TextView label = new TextView(this.activity);
            label.setTextColor(-16777216);
            label.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                    DisplayUtils.scaleTextSize(this.activity, 16.0F));
            label.setText("面值");
            label.setLayoutParams(labelParams);
            row.addView(label);

            LinearLayout.LayoutParams amountParams = new LinearLayout.LayoutParams(
                    -2, -2);
            amountParams.weight = 1.0F;
            TextView amountText = new TextView(this.activity);
            amountText.setTextColor(-10066330);
            amountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                    DisplayUtils.scaleTextSize(this.activity, 16.0F));
            // The face value is in fen and shown in yuan, with the 元 suffix.
            int faceValue = channel.getFaceValue();
            // Example: 5000 shows "50元" and 1234 shows "12.34元".
            amountText.setText((faceValue % 100 == 0 ? String.valueOf(faceValue / 100)
                    : BigDecimal.valueOf(faceValue, 2).toPlainString()) + "元");
            amountText.setLayoutParams(amountParams);
            // Kept so that a grid choice can update this label.
            this.amountText = amountText;
            row.addView(amountText);

            ImageView arrowImageView = new ImageView(this.activity);
            LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(
                    DisplayUtils.dip2px(this.activity, 9.0F),
                    DisplayUtils.dip2px(this.activity, 15.0F));
            arrowParams.leftMargin = DisplayUtils.dip2px(this.activity, 15.0F);
            arrowParams.rightMargin = DisplayUtils.dip2px(this.activity, 15.0F);
            arrowImageView.setLayoutParams(arrowParams);
            arrowImageView.setScaleType(ImageView.ScaleType.FIT_XY);

            this.resources.setImageSelector(arrowImageView, 1073742045,
                    1073742046,
                    1073742046);
            row.addView(arrowImageView);
        } else {
            // Removed from container before it is re-added; the row must not sit in any other
            // parent.
            container.removeView(this.bottomLayout);
        }
        container.addView(this.bottomLayout);
    }
    /**
     * Shows the check row and sets the auto-debit checkbox and tip for the current amount.
     */
    protected final void updateAlipayTips(LinearLayout alipayLayout) {
        if (alipayLayout == null) {
            return;
        }

        // The four views are cached from the first row passed in. Later calls with another row
        // still change the cached views, while only the visibility change applies to the new row.
        if (alipayContainer == null) {
            alipayContainer = (LinearLayout) alipayLayout.getChildAt(0);
        }
        if (alipayCheckBox == null) {
            alipayCheckBox = (ImageCheckBox) alipayContainer.getChildAt(0);
        }
        if (alipayTipText == null) {
            alipayTipText = (TextView) alipayContainer.getChildAt(1);
        }
        if (alipayArrow == null) {
            alipayArrow = (ImageView) alipayContainer.getChildAt(2);
        }

        alipayLayout.setVisibility(View.VISIBLE);
        // The info icon is always hidden here.
        alipayArrow.setVisibility(View.GONE);

        double amountInt = amount;
        PayLog.log(logTag, "->setPayTypeTipsForAlipay:amount=" + amountInt);
        // With no positive amount the row is shown, but the box and text keep their last state.
        if (amountInt == 0 || amountInt < 0) {
            return;
        }
        // 是否是充值中心
        boolean isRecharge = payIntent.getBooleanExtra("isRecharge", false);
        if (payIntent.getStringExtra("order_source") != null && !TextUtils.isEmpty(payIntent.getStringExtra("order_source"))) {
            if (payIntent.getStringExtra("order_source").equals("1")) {

            }
        }

        // Recharge orders never offer the box.
        if (isRecharge) {
            alipayCheckBox.setVisibility(View.GONE);
            alipayTipText.setText("确认无误后去支付宝付款");
        } else if (amountInt <= daikouPercent && amountInt > 0) {
            // Example with daikouPercent 60: amount 50 reaches this branch, while 80 goes to the
            // final else.
            if (alipayTipsEnabled) {
                alipayCheckResult = PrefsUtils.getBoolean(activity, "UnBindAliPayDaiKouStatusFor" + payIntent.getStringExtra("qihoo_user_id"), false);
                aliPaySigned = PrefsUtils.getBoolean(activity, "IsSignAliPayDaiKou" + payIntent.getStringExtra("qihoo_user_id"), false);
                alipayCheckBox.setVisibility(View.VISIBLE);
                // Signed users see the box with no text. Unsigned users see it only when the app
                // is installed.
                if (aliPaySigned) {
                    alipayTipText.setText("");
                } else if (!alipayConfirmed) {
                    alipayTipText.setText("确认无误后去支付宝付款");
                    alipayCheckBox.setVisibility(View.GONE);
                } else {
                    alipayTipText.setText("");
                }
            } else {
                alipayCheckBox.setVisibility(View.GONE);
                alipayTipText.setText("确认无误后去支付宝付款");
            }
        } else {
            alipayCheckBox.setVisibility(View.GONE);
            alipayTipText.setText("确认无误后去支付宝付款");
        }
    }
    /**
     * Writes a tip into a row made by createCheckRow and always hides its checkbox, so calling it
     * on the zfb row after updateAlipayTips hides the box. Only tips[0] is shown; any further
     * entry just turns the info icon on, so (tip, "") shows the icon. With no tips the row is
     * hidden.
     */
    protected final void setTipText(LinearLayout layout, String... tips) {
        if (layout == null) {
            return;
        }
        LinearLayout container = (LinearLayout) layout.getChildAt(0);
        ImageCheckBox checkBox = (ImageCheckBox) container.getChildAt(0);
        checkBox.setVisibility(View.GONE);
        TextView textView = (TextView) container.getChildAt(1);
        ImageView arrow = (ImageView) container.getChildAt(2);
        if (tips != null && tips.length > 0) {
            layout.setVisibility(View.VISIBLE);
            textView.setSingleLine();
            textView.setText(tips[0]);
            arrow.setVisibility(View.GONE);
            if (tips.length > 1) {
                arrow.setVisibility(View.VISIBLE);
            }
        } else {
            layout.setVisibility(View.GONE);
            textView.setText("");
        }
    }
    /**
     * 统一处理支付返回的结果
     */
    public final void handlePayResponse(final PayStatus status, final String orderId, final String payMessage) {
        // Every pay path ends here. The status is first mapped to coverType, then exactly one
        // branch below handles it.
        PayLog.log(logTag, "handlePayResponse --> Result=> ", status, " | ", orderId, " | ", payMessage);

        // Runs for every status before anything else.
        payButton.setEnabled(true);
        LoadingDialog.INSTANCE.dismiss();
        // Statuses not listed here keep the previous coverType.
        if (PayStatus.ONGOING == status) {
            coverType = -2;
        } else if (PayStatus.FAILURE == status) {
            coverType = 1;
        } else if (PayStatus.SUCCESS == status) {
            coverType = 0;
        } else if (PayStatus.TOKEN_INVALID == status) {
            coverType = 4010201;
        } else if (PayStatus.QT_INVALID == status) {
            coverType = 4009911;
        }

        // LOCERROR also reaches the final else below, which clears pendingTask and shows the
        // failure dialog; the step posted here still runs.
        if (PayStatus.LOCERROR == status) {
            payInProgress = false;
            dismissSmsVerify();
            if (pendingTask != null) {
                post(pendingTask);
            }
        }

        // ONGOING without an order id is treated as a failure.
        if (PayStatus.ONGOING == status && TextUtils.isEmpty(orderId)) {
            payInProgress = false;
            pendingTask = null;
            adUrl = "";
            showPayFailDialog(payMessage, null);
            //记录支付网银 ，快捷等失败的日志
            if ("BANK_QUICKPAY".equalsIgnoreCase(getBankCode())) {
                if (bindedCardFlag) {
                    QHStatDo.event("360sdk_bank_card_binded_card_pay_fail", LoginPrefs.getFailParams(payMessage));
                    ActionReporter.onEvent(activity, "", ActionReporter.createFailParam(payMessage));
                } else {
                    QHStatDo.event("360sdk_bank_card_new_card_pay_fail", LoginPrefs.getFailParams(payMessage));
                    ActionReporter.onEvent(activity, "", ActionReporter.createFailParam(payMessage));
                }
            }
            return;
        }
        // Keeps the order id for the confirm step.
        if (PayStatus.PWD_AND_SMS_NEEDED == status) {
            adUrl = orderId;
            // The extras arrive as strings and are parsed here. needRequest is the inverse of
            // has_send_sms.
            final boolean hasSendSms = Boolean.valueOf((String) status.extras.get("has_send_sms"));
            final int smsCodeLen = Integer.valueOf((String) status.extras.get("smscodelen"));
            final int interval = Integer.valueOf((String) status.extras.get("interval"));
            cardDetailInputor.showPwdKeyboard(new ActionCallback() {
                @Override
                public void onAction(int action, View source, Object... args) {
                    // true from the keyboard opens the exit dialog, and continuing handles the
                    // same response again. Otherwise the SMS countdown is stored for the order and
                    // the SMS dialog is posted.
                    Boolean sucBindOrder = (Boolean) DisplayUtils.getArg(0, args, Boolean.class);
                    if (sucBindOrder != null && sucBindOrder) {
                        showExitDialog(new Runnable() {
                            @Override
                            public void run() {
                                handlePayResponse(status, orderId, payMessage);
                            }
                        });
                    } else {
                        PayParams.VerifyResult.setCountdown(orderId, interval, payMessage);

                        pendingTask = new Runnable() {
                            @Override
                            public void run() {
                                showSmsVerify(payMessage, !hasSendSms, smsCodeLen);
                            }
                        };
                        post(pendingTask);
                    }
                }
            });
        } else if (PayStatus.PAY_PWD_NEEDED == status) {
            // Shows the password keyboard, then sends a confirm with do_pay_confirm. It is posted
            // so it runs after the current event handling.
            adUrl = orderId;
            pendingTask = new Runnable() {
                @Override
                public void run() {
                    cardDetailInputor.showPwdKeyboard(new ActionCallback() {
                        @Override
                        public void onAction(int action, View source, Object... args) {
                            Boolean sucBindOrder = (Boolean) DisplayUtils.getArg(0, args, Boolean.class);
                            if (sucBindOrder != null && sucBindOrder) {
                                showExitDialog(new Runnable() {
                                    @Override
                                    public void run() {
                                        handlePayResponse(status, orderId, payMessage);
                                    }
                                });
                            } else {
                                String[] doPayConfirm = new String[]{"do_pay_confirm"};
                                pay(doPayConfirm);
                            }
                        }
                    });
                }
            };
            post(pendingTask);
        } else if (PayStatus.CONFIRM_NEEDED == status) {
            // No user input is needed, so the confirm is sent at once.
            adUrl = orderId;
            String[] doPayConfirm = new String[]{"do_pay_confirm"};
            pay(doPayConfirm);
        } else if (PayStatus.VERIFY_NEEDED == status) {
            adUrl = orderId;
            Runnable onceMore;
            // BANK_QUICKPAY takes the code length, the send flag and the countdown from the
            // extras. Other channels ask the box to request a code, with length 0.
            if ("BANK_QUICKPAY".equalsIgnoreCase(getBankCode())) {
                final int smsCodeLen = Integer.valueOf((String) status.extras.get("smscodelen"));
                final boolean hasSendSms = Boolean.valueOf((String) status.extras.get("has_send_sms"));
                PayParams.VerifyResult.setCountdown(orderId, Integer.valueOf((String) status.extras.get("interval")), payMessage);
                onceMore = new Runnable() {
                    @Override
                    public void run() {
                        showSmsVerify(payMessage, !hasSendSms, smsCodeLen);
                    }
                };
            } else {
                onceMore = new Runnable() {
                    @Override
                    public void run() {
                        showSmsVerify(payMessage, true, 0);
                    }
                };
            }
            pendingTask = onceMore;
            post(pendingTask);
        } else if (PayStatus.VERIFY_DEATH == status || PayStatus.VERIFY_INCORRECT == status) {
            // Shows the SMS dialog again without a new request; BANK_QUICKPAY passes -1 as the
            // length. For VERIFY_DEATH the countdown and tips are reset first.
            pendingTask = new Runnable() {
                @Override
                public void run() {
                    if ("BANK_QUICKPAY".equalsIgnoreCase(getBankCode())) {
                        showSmsVerify(payMessage, false, -1);
                    } else {
                        showSmsVerify(payMessage, false, 0);
                    }
                }
            };
            if (PayStatus.VERIFY_DEATH == status) {
                resetSmsVerify();
                dismissSmsVerify();
            }
            post(pendingTask);
        } else if (PayStatus.VERIFY_NO_RETRY == status) {
            // Only a toast at the bottom; no dialog reopens.
            payInProgress = false;
            ToastUtils.showWithGravity(activity, payMessage, Gravity.BOTTOM);
            pendingTask = null;
            adUrl = "";
            resetSmsVerify();
        } else if (PayStatus.SUCCESS == status || PayStatus.ONGOING == status) {
            // SUCCESS, or ONGOING with an order id: the state is cleared, then at most one of the
            // branches below runs.
            payInProgress = false;
            pendingTask = null;
            adUrl = "";
            resetSmsVerify();
            // Skipped when the channel code is empty.
            if (!"".equalsIgnoreCase(getBankCode())) {
                refreshQuickPayState();
            }
            // No channel and no order result: poll the order.
            if ("".equalsIgnoreCase(getBankCode()) && orderCallback == null) {
                pollPayResult(orderId);
                return;

            } else if (PayStatus.ONGOING == status && orderCallback == null && !TextUtils.isEmpty(orderId) && functionCode == 1025) {
                // In the 1025 flow an ongoing result is only stored through setPayorderId.
                setPayorderId(orderId);
                return;
            }


            else if (("MOBILE_WEIXIN".equalsIgnoreCase(getBankCode()) || "".equalsIgnoreCase(getBankCode())) && orderCallback == null) {//使用微信支付
                // A message ending in HEEPAY_WEIXIN stores the id for later. Otherwise the id is
                // polled, then fallbackOrderId; if neither exists a toast appears.
                if (!TextUtils.isEmpty(payMessage) && payMessage.endsWith("HEEPAY_WEIXIN")) {
                    setPayorderId(orderId);
                } else if (!TextUtils.isEmpty(orderId)) {
                    pollPayResult(orderId);
                } else if (!TextUtils.isEmpty(fallbackOrderId)) {
                    pollPayResult(fallbackOrderId);
                } else {
                    ToastUtils.show(activity, "无有效订单号");
                }
                return;
            }
            else if ("".equalsIgnoreCase(getBankCode()) && orderCallback == null) {
                pollPayResult(orderId);
                return;
            }
            // Ongoing, or a card channel: with an order result the processing dialog appears,
            // otherwise the order is polled.
            if (PayStatus.ONGOING == status || "MOBILE_CARD".equalsIgnoreCase(getBankCode()) || "JCARD".equalsIgnoreCase(getBankCode())) {
                if (orderCallback != null) {
                    showPayFailDialog("订单正在处理中...", null);
                } else {
                    pollPayResult(orderId);
                }
            } else if (orderCallback != null) {
                // Success with an order result: the listener receives action 65293 with the result
                // and the order id.
                inputCallback.onAction(65293, null, orderCallback, orderId);
                if ("BANK_QUICKPAY".equalsIgnoreCase(getBankCode())) {
                    if (bindedCardFlag) {
                        QHStatDo.event("360sdk_bank_card_binded_card_pay_success", LoginPrefs.getSuccessParams(activity));
                        ActionReporter.onEvent(activity, "");
                    } else {
                        QHStatDo.event("360sdk_bank_card_new_card_pay_success", LoginPrefs.getSuccessParams(activity));
                        ActionReporter.onEvent(activity, "");
                    }
                }
            } else {
                // Success without a result: the poll's answer comes back here with orderCallback
                // set.
                pollPayResult(orderId);
            }
            // The rest runs for SUCCESS and ONGOING alike whenever no branch above returned,
            // including the pay_success event.
            PayLog.log(logTag, "mPayCardDetailEditor = " + cardDetailInputor);
            if (cardDetailInputor != null)
                cardDetailInputor.clearAll();
            PayStateStore.savePayAmount(activity, String.valueOf(getPayAmount2()));
            CommonLog.debug("UsePluginWebSocket","母体支付成功：amount:"+getPayAmount2());
            HashMap<String, String> var = new HashMap<String, String>();
            var.put("order_id", orderId);
            var.put("cp_order_id", payIntent.getStringExtra("app_order_id"));
            var.put("amount", payIntent.getStringExtra("amount"));
            var.put("product_id", payIntent.getStringExtra("product_id"));
            var.put("product_name", payIntent.getStringExtra("product_name"));
            var.put("pay_time", "" + System.currentTimeMillis());
            var.put("pay_type", "" + payIntent.getIntExtra("function_code", -1));
            // couponAmount2 as last set, whether or not the coupon applied.
            var.put("coupon_amount", this.couponAmount2);
            PluginEventReporter.onEvent("pay_success", var);
        } else if (PayStatus.ORDER_FAILURE == status) {
            // The order could not be created: a toast, with a default message when none came.
            // Single-channel flows close.
            payInProgress = false;
            String failMessage = payMessage;
            if (TextUtils.isEmpty(failMessage)) {
                failMessage = StringResources.get(StringResources.StringKey.order_num_achieve_fail);
            }

            ToastUtils.showWithGravity(activity, failMessage, Gravity.BOTTOM);
            if ("BANK_QUICKPAY".equalsIgnoreCase(getBankCode())) {
                if (bindedCardFlag) {
                    QHStatDo.event("360sdk_bank_card_binded_card_pay_fail", LoginPrefs.getFailParams(failMessage));
                    ActionReporter.onEvent(activity, "", ActionReporter.createFailParam(failMessage));
                } else {
                    QHStatDo.event("360sdk_bank_card_new_card_pay_fail", LoginPrefs.getFailParams(failMessage));
                    ActionReporter.onEvent(activity, "", ActionReporter.createFailParam(failMessage));
                }
            }
            if (functionCode == 1036 || functionCode == 1035) {
                this.activity.finish();
            }
        } else if (PayStatus.TOKEN_INVALID == status || PayStatus.QT_INVALID == status) {
            // coverType was set above. The password dialog is dropped before the failure dialog
            // appears.
            payInProgress = false;
            if (pwdPayDialog != null) {
                pwdPayDialog.dismiss();
                pwdPayDialog = null;
            }
            showPayFailDialog(payMessage, null);
        } else if (PayStatus.VERIFY_MOBILE_PAY_PWD_SUCCESS == status) {
            // The token goes into pwd_token and the order step runs.
            payIntent.putExtra("pwd_token", payMessage);
            String[] doPayOrder = new String[]{"do_pay_order"};
            pay(doPayOrder);
        } else if (PayStatus.NO_MOBILE_PAY_PWD == status) {
            // Only the 1036 flow closes the activity here.
            ToastUtils.show(activity, payMessage);
            if (pwdPayDialog != null) {
                pwdPayDialog.dismiss();
                pwdPayDialog = null;
            }
            if (functionCode == 1036) {
                this.activity.finish();
            }
        } else if (PayStatus.MOBILE_PAY_PWD_ERROR == status) {
            // Retry reopens the password dialog.
            showPwdErrorDialog(payMessage, new Runnable() {
                @Override
                public void run() {
                    showPwdDialog();
                }
            }, false);
        } else if (PayStatus.MOBILE_PAY_PWD_ERROR_LOCK == status) {
            // Cancelable, so its cancel quits with result -1.
            showPwdErrorDialog(payMessage, null, true);
        } else {
            String msg = "";
            if (!NetworkUtils.isNetworkAvailable(activity)) {
                msg = "";
            }
            payInProgress = false;
            pendingTask = null;
            adUrl = "";
            if (TextUtils.isEmpty(msg)) {
                // The literal text "null" counts as empty.
                msg = (!TextUtils.isEmpty(payMessage) && !payMessage.equals("null")) ? payMessage : "";
            }
            // When an order result exists, its error tip and link are added.
            showPayFailDialog(msg, orderCallback);
            if ("BANK_QUICKPAY".equalsIgnoreCase(getBankCode())) {
                if (bindedCardFlag) {
                    QHStatDo.event("360sdk_bank_card_binded_card_pay_fail", LoginPrefs.getFailParams(payMessage));
                    ActionReporter.onEvent(activity, "", ActionReporter.createFailParam(payMessage));
                } else {
                    QHStatDo.event("360sdk_bank_card_new_card_pay_fail", LoginPrefs.getFailParams(payMessage));
                    ActionReporter.onEvent(activity, "", ActionReporter.createFailParam(payMessage));
                }
            }
        }
    }
    // Updates the Alipay auto-debit checkbox and the pay button text for the current amount.
    protected void refreshAliPayStatus(PayChannel payChannel) {
        if (payChannel == null) return;

        if (!"zfb".equals(payChannel.getCode())) return;

        final double amount = this.amount;
        PayLog.log(logTag, "->refreshAliPayAndDaiKouStatus:amount=" + amount);

        // No positive amount: the agreement is dropped and the box is left untouched.
        if (amount == 0 || amount < 0) {
            aliPaySignAgreed = false;
            return;
        }

        // Needs the views cached by updateAlipayTips.
        if (alipayCheckBox == null || payButton == null || signLayout == null) return;

        boolean isRecharge = payIntent.getBooleanExtra("isRecharge", false);
        String isOtherThingRecharge = payIntent.getStringExtra("order_source");
        // This value is only logged.
        isOtherThingRecharge = TextUtils.isEmpty(isOtherThingRecharge) ? "" : payIntent.getStringExtra("order_source");
        DebugLog.log("jw", "isRecharge:" + isRecharge + ",tag:" + isOtherThingRecharge.equals("1"));
        // Recharge orders always pay without auto-debit.
        if (isRecharge) {
            updateAlipayTips(signLayout);
            alipayCheckBox.setChecked(false);
            alipayCheckBox.setVisibility(View.GONE);
            aliPaySignAgreed = false;
            aliPayPending = true;
            payButton.setText("去支付宝付款");
            return;
        }

        // The first call seeds the box from canAutoSign; later calls keep the user's choice.
        if (!pending) {
            alipayCheckBox.setChecked(canAutoSign);
            pending = true;
        }

        // Example with daikouPercent 60: an amount of 60 is inside and 60.01 goes to the final
        // else. Exactly one of the two blocks below runs, chosen by the unbind flag, and their
        // bodies match.
        if (amount <= daikouPercent && amount > 0) {
            alipayCheckResult = PrefsUtils.getBoolean(activity, "UnBindAliPayDaiKouStatusFor" + payIntent.getStringExtra("qihoo_user_id"), false);
            aliPaySigned = PrefsUtils.getBoolean(activity, "IsSignAliPayDaiKou" + payIntent.getStringExtra("qihoo_user_id"), false);
            if (alipayCheckResult) {
                // Signed with canAutoSign: the box is on and the user has agreed. Signed without
                // canAutoSign leaves the box, the agreement and the label unchanged.
                if (aliPaySigned && canAutoSign) {
                    alipayCheckBox.setChecked(true);
                    aliPaySignAgreed = true;
                    aliPayPending = false;
                    payButton.setText("立即付款");
                    updateAlipayTips(signLayout);
                } else if (!aliPaySigned) {
                    // Unsigned with the app installed: a stored per-user choice restores the box,
                    // and the agreement and label follow it. Without alipayTipsEnabled nothing
                    // more changes.
                    if (alipayConfirmed) {
                        if (AmountUtils.hasStoredFlag(activity, LoginInfo.getUserId()))
                            alipayCheckBox.setChecked(AmountUtils.getStoredFlag(activity, LoginInfo.getUserId()));
                        if (canAutoSign && alipayTipsEnabled) {
                            if (alipayCheckBox.isChecked()) {
                                aliPaySignAgreed = true;
                                aliPayPending = false;
                                payButton.setText("确认开通并付款");
                                updateAlipayTips(signLayout);
                            } else {
                                aliPaySignAgreed = false;
                                aliPayPending = true;
                                payButton.setText("去支付宝付款");
                                updateAlipayTips(signLayout);
                            }
                        } else if (!canAutoSign && alipayTipsEnabled) {
                            if (alipayCheckBox.isChecked()) {
                                aliPaySignAgreed = true;
                                aliPayPending = false;
                                payButton.setText("确认开通并付款");
                                updateAlipayTips(signLayout);
                            } else {
                                aliPaySignAgreed = false;
                                aliPayPending = true;
                                payButton.setText("去支付宝付款");
                                updateAlipayTips(signLayout);
                            }
                        }
                    } else {
                        // App not installed: the box is hidden and there is no agreement.
                        alipayCheckBox.setVisibility(GONE);
                        aliPaySignAgreed = false;
                        aliPayPending = true;
                        updateAlipayTips(signLayout);
                        payButton.setText("去支付宝付款");
                    }
                }
            }
            if (!alipayCheckResult) {
                if (aliPaySigned && canAutoSign) {
                    alipayCheckBox.setChecked(true);
                    aliPaySignAgreed = true;
                    aliPayPending = false;
                    payButton.setText("立即付款");
                    updateAlipayTips(signLayout);
                } else if (!aliPaySigned) {
                    if (alipayConfirmed) {
                        if (AmountUtils.hasStoredFlag(activity, LoginInfo.getUserId()))
                            alipayCheckBox.setChecked(AmountUtils.getStoredFlag(activity, LoginInfo.getUserId()));
                        if (canAutoSign && alipayTipsEnabled) {
                            if (alipayCheckBox.isChecked()) {
                                aliPaySignAgreed = true;
                                aliPayPending = false;
                                payButton.setText("确认开通并付款");
                                updateAlipayTips(signLayout);
                            } else {
                                aliPaySignAgreed = false;
                                aliPayPending = true;
                                payButton.setText("去支付宝付款");
                                updateAlipayTips(signLayout);
                            }
                        } else if (!canAutoSign && alipayTipsEnabled) {
                            if (alipayCheckBox.isChecked()) {
                                aliPaySignAgreed = true;
                                aliPayPending = false;
                                payButton.setText("确认开通并付款");
                                updateAlipayTips(signLayout);
                            } else {
                                aliPaySignAgreed = false;
                                aliPayPending = true;
                                payButton.setText("去支付宝付款");
                                updateAlipayTips(signLayout);
                            }
                        }
                    } else {
                        alipayCheckBox.setVisibility(GONE);
                        aliPaySignAgreed = false;
                        aliPayPending = true;
                        updateAlipayTips(signLayout);
                        payButton.setText("去支付宝付款");
                    }
                }
            }
        } else {
            // Above the limit: the box is hidden and there is no agreement.
            alipayCheckBox.setVisibility(GONE);
            aliPaySignAgreed = false;
            aliPayPending = true;
            updateAlipayTips(signLayout);
            payButton.setText("去支付宝付款");
        }
    }
    /**
     * Hook that updatePayView calls with the coupon state; empty here.
     */
    protected void onPayTypeChanged(String code) {
    }
    /**
     * Shows a floating text above anchor; a null anchor is ignored.
     */
    public final void showTip(final String text, final View anchor) {
        if (anchor == null) return;

        // Posted so that layout has finished before offsets are measured.
        anchor.post(new Runnable() {
            @Override
            public void run() {
                if (payType == 65281) {

                    // In landscape the tip goes into the current tab's page root, so payChannel's
                    // code must be a key in infoMap.
                    adContainer = getPageRoot(payChannel.getCode());
                }

                final int[] offset = new int[2];
                // Offset of the anchor relative to the tip's parent.
                APayWidget.getOffsetRelativeTo(anchor, adContainer, offset);

                tipHolder.showTip(text, adContainer);
                // Added invisible first so the text can be measured before it is placed.
                tipHolder.container.setVisibility(INVISIBLE);
                tipHolder.container.post(new Runnable() {
                    @Override
                    public void run() {
                        // Puts the text's bottom at the anchor's top. Example: an anchor at y 300
                        // with a 40 px text gives a top padding of 260; an anchor at y 20 gives 0.
                        tipHolder.container.setPadding(offset[0], Math.max(offset[1] - tipHolder.textView.getHeight(), 0), 0, 0);
                        tipHolder.container.setVisibility(VISIBLE);
                    }
                });
            }
        });
    }
    /**
     * Shows the SMS code dialog. The box is built once and moved into each new PayDialog.
     */
    protected final void showSmsVerify(final String failTip, boolean needRequest, final int smsVerifyLength) {

        TraceLogger.debug("@PayFloat", failTip + " NeedRequest: " + needRequest +" | Length: "+ smsVerifyLength);
        final PayDialog dialog = new PayDialog(activity);

        if (smsVerifyBox == null) {
            smsVerifyBox = new PaySMSVerifyBox(activity);
            smsVerifyBox.onStateChanged(65281);
            smsVerifyBox.setGravity(Gravity.CENTER);
            smsVerifyBox.setVerifyDataGetter(new PaySMSVerifyBox.VerifyDataGetter() {
                @Override
                public String getCacheKey() {
                    // The cache key is the order id in adUrl for BANK_QUICKPAY; other channels
                    // have none.
                    if ("BANK_QUICKPAY".equalsIgnoreCase(getBankCode())) return adUrl;
                    return null;
                }

                @Override
                public String getRequestTag() {
                    return String.valueOf(getPayAmount2());
                }

                @Override
                public String getKeyPartOne() {
                    // For a new unbound card this is its number without spaces; otherwise null.
                    if (!"BANK_QUICKPAY".equalsIgnoreCase(getBankCode()) || isCardBound()) {
                        return null;
                    }
                    return cardDetailInputor.getFieldValue(PayCardDetailInputor.CARD_NO_ID).replaceAll(" ", "");
                }

                @Override
                public String getKeyPartTwo() {
                    if ("BANK_QUICKPAY".equalsIgnoreCase(getBankCode())) {
                        // A bound card takes its number from selectedCard; an unbound one sends the
                        // phone field instead.
                        return isCardBound() ? selectedCard.getCardNo() : cardDetailInputor.getFieldValue(PayCardDetailInputor.PHONE_ID);
                    }
                    return null;
                }
            });
        } else {
            ViewParent parent = smsVerifyBox.getParent();
            if (parent instanceof ViewGroup)
                ((ViewGroup) parent).removeView(smsVerifyBox);
            // Cleared for reuse after it leaves the old dialog.
            smsVerifyBox.setVerify("");
        }
        smsVerifyBox.setPayType(getBankCode());
        smsVerifyBox.setParams(payIntent);
        smsVerifyBox.requestInputFocus();
        smsVerifyBox.setVerifyTips(failTip);
        smsVerifyBox.setCallback(new ActionCallback() {
            @Override
            public void onAction(int id, View view, Object... args) {
                switch (id) {
                    // 65291 dismisses the dialog and then submits like the confirm button. 65287
                    // enables confirm only when the input is complete.
                    case 65291:

                        dialog.dismiss();
                        if ("BANK_QUICKPAY".equalsIgnoreCase(getBankCode()))
                            pay("do_pay_confirm");
                        else pay();
                        break;
                    case 65287:
                        dialog.setConfirmEnabled(smsVerifyBox.isInputComplete());
                        break;
                }
            }
        });
        // true requests a new code; false only refreshes the tips.
        if (needRequest) smsVerifyBox.onSendClick(activity);
        else smsVerifyBox.refreshTips(false);

        smsVerifyBox.setSMSVerifyLength(smsVerifyLength);

        dialog.initialize(payType);
        dialog.setDialogBackground(-1073741706);
        dialog.setTitle("输入校验码", true);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContent(smsVerifyBox, DisplayUtils.dpToPx(activity, 310.0F), ViewGroup.LayoutParams.WRAP_CONTENT);

        dialog.setPositiveButton("立即支付", new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network the dialog stays open and confirm is disabled.
                if (!NetworkUtils.isNetworkAvailable(activity)) {
                    ToastUtils.show(activity, "网络环境不通");
                    dialog.setConfirmEnabled(false);
                    return;
                }

                if ("BANK_QUICKPAY".equalsIgnoreCase(getBankCode()))
                    pay("do_pay_confirm");
                else pay();
            }
        }, -1073741670, -1073741668, -1073741669);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The input is cleared whenever the dialog closes.
                if (smsVerifyBox != null) smsVerifyBox.setVerify("");
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Only BANK_QUICKPAY asks whether to quit. Continuing reopens the dialog without a
                // new request.
                if ("BANK_QUICKPAY".equalsIgnoreCase(getBankCode()))
                    showExitDialog(new Runnable() {
                        @Override
                        public void run() {
                            showSmsVerify(failTip, false, smsVerifyLength);
                        }
                    });
            }
        });
        // The button's first state follows the current input.
        dialog.setConfirmEnabled(smsVerifyBox.isInputComplete());
        dialog.show();
    }
    void setKeyboardPadding(boolean enabled) {
        // 1 px of bottom padding only in landscape, with signLayout set and enabled true;
        // otherwise 0.
        int bottom = payType == 65281 && signLayout != null && enabled ? 1 : 0;
        signLayout.setPadding(0, 0, 0, bottom);
    }
    // Detects the soft keyboard showing or hiding from changes of the layout's bottom edge.
    void onKeyboardLayout(boolean changed, int l, int t, int r, int b) {

        PayLog.log("KeyBoardState", "onLayout,changed=" + changed + ",l=" + l + ",t=" + t + ",r=" + r + ",b=" + b);

        // Layout passes that changed nothing are ignored.
        if (!changed) return;

        if (displayMetrics != null && b > displayMetrics.heightPixels) {
            PayLog.log("KeyBoardState", "screen width,height=" + displayMetrics.widthPixels + "," + displayMetrics.heightPixels);
            PayLog.log("KeyBoardState", "'b > screen height' ignore");
            return;
        }

        // The first layout becomes the baseline.
        if (lastKeyboardHeight == -1) lastKeyboardHeight = b;

        // 76 dp threshold, which is 228 px at density 3.
        int keyboardHeightLimit = DisplayUtils.dpToPx(activity, 76.0F);

        int changedHeight = b - lastKeyboardHeight;
        lastKeyboardHeight = b;

        PayLog.log("KeyBoardState", "onLayout,keyboardHeightLimit=" + keyboardHeightLimit + ",changedHeight=" + changedHeight);

        if (changedHeight == 0) return;

        // Example at density 3: the bottom edge falling from 1920 to 1100 (a change of -820) means
        // the keyboard appeared, and rising back (+820) means it left. A 100 px change is ignored.
        if (Math.abs(changedHeight) > keyboardHeightLimit) {
            if (changedHeight > 0) onKeyboardHide();
            else onKeyboardShow();
        }
    }
    /**
     * Entry point for sending a pay step. The first item of dataAction selects the order step or
     * the confirm step in buildPayParams.
     */
    public void pay(final String... dataAction) {

        if (!NetworkUtils.isNetworkAvailable(activity)) {
            LoadingDialog.INSTANCE.dismiss();
            ToastUtils.show(activity, "网络环境不通");
            return;
        }

        // payChannel must be set.
        String payChannelCode = payChannel.getCode();

        // Stays disabled until handlePayResponse re-enables it.
        payButton.setEnabled(false);
        // Recharge orders first fetch an order id through queryOrder, unless one was fetched
        // already.
        if (isRecharge() && !fixedFlag) {
            queryOrder(dataAction);
        } else if ("zfb".equalsIgnoreCase(payChannelCode)
                && alipayTipsEnabled
                && aliPaySignAgreed
                && AppInstallChecker.isInstalled(activity, "com.eg.android.AlipayGphone")) {
            // Auto-debit with the app installed: the sign state is queried first, and its token,
            // sign URL and account id go into the intent. is_sign_pay in applySigningExtras then
            // follows sign_url.
            LoadingDialog.INSTANCE.show(activity, StringResources.get(StringResources.StringKey.pay_on_going));

            // Query the Alipay auto-debit signing state before paying
            SignQueryTask alipaySignTask = new SignQueryTask(activity, new HttpCallback() {
                @Override
                public void onResult(int localErrCode, String localErrMsg, Object httpResp) {
                    handleSignResult(localErrCode, localErrMsg, (SignQueryResult) httpResp);
                }

                private void handleSignResult(int localErrCode, String localErrMsg, SignQueryResult httpResp) {
                    LoadingDialog.INSTANCE.dismiss();
                    PayLog.log(logTag, "查询用户 支付宝签约状态，end.");
                    PayLog.log(logTag, "查询用户 支付宝签约状态，end. localErrCode=" + localErrCode);
                    PayLog.log(logTag, "查询用户 支付宝签约状态，end. localErrMsg=" + localErrMsg);
                    PayLog.log(logTag, "查询用户 支付宝签约状态，end. httpResp=" + httpResp);

                    // With a null response or a non-zero status the failure is reported and no
                    // payment starts.
                    if (httpResp == null || !httpResp.isSuccess()) {
                        handlePayResponse(PayConstants.PayStatus.FAILURE, null, localErrMsg);
                        return;
                    }

                    if (httpResp.isSuccess()) {
                        String mSignUri = httpResp.getSignUri();
                        PayLog.log(logTag, "查询用户 支付宝签约状态，end. mSignUri=" + mSignUri);
                        String mSignToken = httpResp.getSignToken();
                        PayLog.log(logTag, "查询用户 支付宝签约状态，end. mSignToken=" + mSignToken);
                        String mSignAcountId = httpResp.getSignAccountId();
                        PayLog.log(logTag, "查询用户 支付宝签约状态，end. mSignAcountId=" + mSignAcountId);
                        payIntent.putExtra("daikou_token", mSignToken);
                        payIntent.putExtra("sign_url", mSignUri);
                        payIntent.putExtra("daikou_acount_id", mSignAcountId);

                        startPay(dataAction);
                    }
                }
            });
            // The query URL comes from SdkConfig.
            alipaySignTask.execute(SdkConfig.getSignQueryUrl());
        } else startPay(dataAction);
    }
    /**
     * Ignored until buildLayout has created the tabs, which never happens in portrait.
     */
    public void setTabPosition(int position) {
        if (tabView != null) tabView.select(position);
    }
    /**
     * Fills a row made by createTipRow: result[0] goes in the first view as HTML, and result[1],
     * when given, in the link view. Without entries the row is hidden. setVerticalPayType, for
     * example, passes the tips and a learn-more label.
     */
    protected final void fillRow(LinearLayout layout, String... result) {
        if (layout == null) return;

        TextView label = (TextView) layout.getChildAt(0);
        TextView tvName = (TextView) layout.getChildAt(1);

        final String name;
        if (result != null && result.length > 0) {
            layout.setVisibility(VISIBLE);
            if (result.length < 1) return;
            label.setText(Html.fromHtml(result[0]));
            label.setVisibility(VISIBLE);
            if (result.length > 1) {
                tvName.setVisibility(VISIBLE);
                name = result[1];
            } else {
                tvName.setVisibility(GONE);
                name = "";
            }
        } else {
            layout.setVisibility(GONE);
            label.setText("");
            name = "";
        }
        tvName.setText(name);
    }
    /**
     * Checks run before paying; false stops onClick. It may instead start a card bind, or hand a
     * 360bi order to the recharge flow.
     */
    protected boolean checkPayAmount() {
        String bankCode = getBankCode();

        Pair message = null;

        if ("BANK_QUICKPAY".equalsIgnoreCase(bankCode)) {

            // Amount left after the coupon and the coins. Example: amount 10000, coupon 500 with
            // limit 5000, coins 2000 gives 7500, which is compared with the channel maximum. At 0
            // or below only the full amount is compared.
            long amount = getPayAmount2()
                    - (!TextUtils.isEmpty(couponAmount2) && getPayAmount2() >= getCouponLimit() ? Long.parseLong(couponAmount2) : 0L)
                    - (isUseQcoin() ? getQcoinAmount() : 0L);

            if ((amount > 0 && amount > payChannel.getMaxAmount())
                    || (amount <= 0 && payChannel.getMaxAmount() < getPayAmount2())) {
                ToastUtils.show(activity, "支付金额过大，请更改金额或使用其它支付");
                return false;
            }
            // The visible card fields are validated. With no error and state 0, a card bind starts
            // and this click stops there.
            if (cardDetailInputor.hasVisibleField()) {
                message = cardDetailInputor.validateAll();
                if (message == null) {
                    if (cardDetailInputor.getState() == 0) {
                        cardDetailInputor.bindOrder(cardDetailInputor.buildOrder(), cardDetailInputor.getFieldValue(PayCardDetailInputor.CARD_NO_ID),
                                cardDetailInputor.getFieldValue(PayCardDetailInputor.CVV2_ID));
                        return false;

                    }
                }
            }
        } else if ("MOBILE_CARD".equalsIgnoreCase(bankCode)) {
            // The error pairs the inputor with its message; checkInput is called twice.
            message = cardInfoInputor.checkInput() == null ? null : new Pair(cardInfoInputor, cardInfoInputor.checkInput());
        } else if ("JCARD".equalsIgnoreCase(bankCode)) {
            message = jcardInputor.checkInput() == null ? null : new Pair(jcardInputor, jcardInputor.checkInput());
        }
        // Focuses the field and shows the message beside it.
        if (message != null) {
            ((View) message.first).requestFocus();
            showTip((String) message.second, (View) message.first);
            return false;
        }
        if (balanceView != null) {
            // The hand-off needs a known balance below the amount, the 360bi channel, and an
            // amount above the limit times 100 plus the coupon. Example: balance 500, amount 1000,
            // limit 0 and no coupon: 1000 > 0, so the order restarts with function code 1029 and
            // this activity closes.
            long balance = balanceView.getBalance();
            // Not enough 360bi balance: hand the order over to the 360bi recharge flow
            if (balanceView.hasBalance() && balance < getPayAmount2() && "360bi".equalsIgnoreCase(bankCode)
                    && getPayAmount2() > getAmountLimit() * 100L + (!TextUtils.isEmpty(couponAmount2) && getPayAmount2() >= getCouponLimit() ? Long.valueOf(couponAmount2) : 0L)) {
                PayLog.debug(logTag, "360bi支付金额:" + getPayAmount2());
                payIntent.putExtra("amount", String.valueOf(getPayAmount2()));
                payIntent.putExtra("coupon_id", couponId);
                payIntent.putExtra("coupon_amount", couponAmount2);
                // The amount and coupon extras are saved as a pending order before the new
                // activity starts.
                new PayOrderBuilder.OrderBuilder(payIntent).commit();
                PayLog.debug(logTag, "PayOrderTemporary.commit.apporder_id:" + payIntent.getStringExtra("app_order_id"));
                payIntent.putExtra("is_in_sdk_call", true);
                payIntent.putExtra("function_code", 1029);
                activity.startActivity(payIntent);
                activity.finish();
                return false;
            }
        }
        // Same check for every channel, so BANK_QUICKPAY runs it twice.
        long amount = getPayAmount2()
                - (!TextUtils.isEmpty(couponAmount2) && getPayAmount2() >= getCouponLimit() ? Long.parseLong(couponAmount2) : 0L)
                - (isUseQcoin() ? getQcoinAmount() : 0L);

        if ((amount > 0 && amount > payChannel.getMaxAmount())
                || (amount <= 0 && payChannel.getMaxAmount() < getPayAmount2())) {
            ToastUtils.show(activity, "支付金额过大，请更改金额或使用其它支付");
            return false;
        }

        return true;
    }
    /**
     * Reloads the cards when needed, then redoes the pay view and the zfb state.
     */
    public void refresh() {
        reloadBoundCards();
        updatePayView();
        refreshAliPayStatus(payChannel);
    }
    /**
     * Only sends the result; the activity stays open.
     */
    public void reset() {
        finishWithResult();
    }
    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        // Any touch down hides the floating tip before normal dispatch.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            hideTip();
        }

        return super.dispatchTouchEvent(event);
    }
    /**
     * Returns coverType.
     */
    public int getSelectedIndex() {
        return coverType;
    }
    public void onPayTypeChanged() {

    }
    /**
     * Sends the result once, finishes the activity unless it is already finishing, and clears
     * DispatcherPay's activity.
     */
    public void finishOnException() {
        PayLog.debug(logTag, "onExceptionFinish");
        reset();
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
        DispatcherPay.clearActivity();
    }
    /**
     * Only refreshes the SMS tips; no dialog is closed.
     */
    protected final void dismissSmsVerify() {
        if (smsVerifyBox != null) {
            smsVerifyBox.refreshTips();
        }
    }
    /**
     * Hides the keyboard of the card number field; updatePayView calls it when the balance covers
     * the amount.
     */
    protected void fillCardDetail() {
        hideKeyboard(cardDetailInputor.getCardEditText());
    }
    /**
     * Portrait channel switch: clears the shared page and rebuilds it for channel. setQihooPayType
     * calls it whenever payType is not 65281.
     */
    public void setHorizontalPayType(PayChannel channel) {
        hideTip();
        contentLayout.setVisibility(VISIBLE);
        signLayout.setVisibility(VISIBLE);
        // An empty array hides the check row.
        setTipText(signLayout, new String[0]);
        resetBankCardViews();
        fillRow(bankInfoLayout, new String[0]);
        // The ad stays hidden unless the 360bi branch below shows it.
        adImageView.setVisibility(GONE);

        payChannel = channel;
        String type = channel.getCode();
        if (!"zfb".equalsIgnoreCase(type)) {
            payButton.setText(channel.getButtonText());
        } else {
            refreshAliPayStatus(channel);
        }
        // Both flags are cleared here, and each branch sets them back from the channel's coupon
        // and 360bi flags.
        isEnableCoupon = false;
        amountEditable = false;

        boolean isEableCoupon = isCouponEnabled();
        boolean isEnableQcoin = isQcoinEnabled();
        PayLog.debug("APayContainer", "setQihooPayType_bankCode:" + type);
        PayLog.debug("APayContainer", "setQihooPayType_isEableCoupon+isEnableQcoin:" + isEableCoupon + isEnableQcoin);

        String pageKey;
        if ("BANK_QUICKPAY".equalsIgnoreCase(type)) {
            if (isEableCoupon) {
                isEnableCoupon = true;
            }
            if (isEnableQcoin) {
                amountEditable = true;
            }
            // The card views go back into the emptied body.
            addSubmitButton((ViewGroup) contentLayout);
            reloadBoundCards();

            // The event name depends on whether saved cards exist.
            pageKey = boundCards == null || boundCards.isEmpty()
                    ? "360sdk_bank_card_show" : "360sdk_bank_card_binded_show";
            QHStatDo.event(pageKey, null);
        } else if ("zfb".equalsIgnoreCase(type)) {
            if (isEableCoupon) {
                isEnableCoupon = true;
            }
            if (isEnableQcoin) {
                amountEditable = true;
            }
            updateAlipayTips(signLayout);
            pageKey = "360sdk_alipay_show";
            QHStatDo.event(pageKey, null);
        } else if ("MOBILE_WEIXIN".equalsIgnoreCase(type)) {
            if (isEableCoupon) {
                isEnableCoupon = true;
            }
            if (isEnableQcoin) {
                amountEditable = true;
            }

            setTipText(signLayout, new String[]{channel.getTips()});
            pageKey = "360sdk_weixin_show";
            QHStatDo.event(pageKey, null);

        } else if ("MOBILE_CARD".equalsIgnoreCase(type)) {
            if (isEableCoupon) {
                isEnableCoupon = true;
            }
            if (isEnableQcoin) {
                amountEditable = true;
            }
            QHStatDo.event("360sdk_mobile_card_show", null);

            // The empty second entry turns on the info icon.
            setTipText(signLayout, new String[]{StringResources.getString(StringResources.StringKey.pay_mobile_card_tips), ""});
            fillRow(bankInfoLayout, channel.getTips());
            addCardInput(contentLayout, channel);
        } else if ("JCARD".equalsIgnoreCase(type)) {
            if (isEableCoupon) {
                isEnableCoupon = true;
            }
            if (isEnableQcoin) {
                amountEditable = true;
            }
            QHStatDo.event("360sdk_jcard_show", null);
            addJcardInput(contentLayout);
            setTipText(signLayout, new String[]{StringResources.getString(StringResources.StringKey.pay_jcard_input_tips)});
        } else if ("360bi".equalsIgnoreCase(type)) {
            if (isEableCoupon) {
                isEnableCoupon = true;
            }
            if (isEnableQcoin) {
                amountEditable = true;
            }
            // The act_config_is_show pref is stored as false.
            PrefsUtils.putBoolean(activity, "act_config_is_show", false);
            QHStatDo.event("360sdk_360bi_show", null);

            fillRow(bankInfoLayout, channel.getTips());

            String path_ = payIntent.getStringExtra("ad_pic");
            PayLog.debug(logTag, "add 360bi type： path_:");
            if (!TextUtils.isEmpty(path_)) {//活动图片有效
                String fileName_ = activity.getCacheDir() + "/" + Md5Util.md5(path_);
                File file = new File(fileName_);
                // Only a cached picture is shown here; this path does not download.
                if (!file.exists()) {//活动图片未缓存
                    adImageView.setVisibility(GONE);
                } else {
                    PayLog.debug(logTag, "act_pic is exists");
                    adDrawable = Drawable.createFromPath(fileName_);
                    adImageView.setImageDrawable(adDrawable);
                    adImageView.setVisibility(VISIBLE);
                    pageKey = "360sdk_pay_center_360bi_act_pic_show";
                    QHStatDo.event(pageKey, null);
                }
            }
        }

        // Recomputes the tips and labels, then calls the hook.
        updatePayView();
        onPayTypeChanged();
    }
    /**
     * Recomputes whether the coupon and the coins cover the amount, sets the tips and labels, and
     * reports the coupon state.
     */
    protected final void updatePayView() {
        String couponState;
        // Recharge orders and order_source "1" never show coupons.
        if (isRecharge() || isSpecialOrderSource()) {
            couponState = couponNo;
        } else {
            long payAmount = getPayAmount2();
            // The coupon counts when it is set, reached and allowed. Example: amount 1000, limit
            // 500 and "100" give 100.
            long couponDiscount = TextUtils.isEmpty(couponAmount2) || payAmount - getCouponLimit() < 0 || !isCouponEnabled()
                    ? 0 : DisplayUtils.parseLong(couponAmount2);
            // Coins count only when they are used and enabled.
            long qcoinDiscount = !isUseQcoin() || !isQcoinEnabled() ? 0 : getQcoinAmount();
            if ("BANK_QUICKPAY".equalsIgnoreCase(getBankCode())) {
                // In landscape child 1 is the body and child 0 the check row. The body is read
                // first because signLayout is then overwritten with its own child.
                if (payType == 65281) {
                    signLayout = getPageContent("BANK_QUICKPAY");
                    contentLayout = (LinearLayout) signLayout.getChildAt(1);
                    signLayout = (LinearLayout) signLayout.getChildAt(0);
                }
                // The balance, coupon and 360 coins do not cover the amount: another payment is needed
                if (payAmount > qcoinDiscount + couponDiscount || AmountUtils.isSpecialAmount(payAmount)) {
                    // Example: amount 1000, coupon 100 and coins 500: 1000 > 600, so the card area
                    // stays visible.
                    if (contentLayout != null) {
                        contentLayout.setVisibility(VISIBLE);
                    }
                    setKeyboardPadding(true);
                    signLayout.setVisibility(VISIBLE);
                    // Saved card or no card: the saved card's label and chooser index, or the
                    // new-card tip. An unbound card gets the details tip.
                    if (selectedCard == null || !TextUtils.isEmpty(selectedCard.getBindId())) {
                        if (selectedCard != null) {
                            setTipText(signLayout, new String[]{"使用已关联的银行卡进行支付"});
                            payButton.setText(payChannel.getButtonText());
                            int selected = boundCards == null ? 0 : boundCards.indexOf(selectedCard);
                            // indexOf gives -1 when selectedCard is not in the list, so the first
                            // entry is selected then.
                            changePayTypeView.setOnSelected(selected == -1 ? 0 : selected);
                        } else {
                            setTipText(signLayout, new String[]{"支持工、招、建、中、农等主流银行卡"});
                            payButton.setText("下一步");
                        }
                    } else {
                        setTipText(signLayout, new String[]{"填写银行卡详细信息"});
                        payButton.setText("下一步");
                    }
                } else {
                    // Covered: the card area is hidden and its keyboard closed.
                    setTipText(signLayout, new String[]{"余额充足，可用余额支付"});
                    if (contentLayout != null) {
                        contentLayout.setVisibility(GONE);
                        fillCardDetail();
                    }
                    setKeyboardPadding(false);
                    payButton.setText("立即支付");
                }
            } else if ("zfb".equalsIgnoreCase(getBankCode()) ||
                    "MOBILE_WEIXIN".equalsIgnoreCase(getBankCode())) {
                if (payAmount > qcoinDiscount + couponDiscount || AmountUtils.isSpecialAmount(payAmount)) {
                    setTipText(signLayout, new String[]{payChannel.getTips()});
                    payButton.setText(payChannel.getButtonText());
                } else {
                    setTipText(signLayout, new String[]{"余额充足，可用余额支付"});
                    payButton.setText("立即支付");
                }
            }
            // With coupons the state is "selected" when the discount is above 0, otherwise "has".
            if (channelList != null && channelList.size() > 0) {
                couponState = couponDiscount > 0 ? couponHasSelect : couponHas;
            } else {
                couponState = couponNo;
            }
        }

        currentCouponState = couponState;
        onPayTypeChanged(currentCouponState);
    }
    /**
     * Always true, so the failure messages use the order retry text.
     */
    protected final boolean isNeedInit() {
        return true;
    }
    protected final String getQihooUserId() {
        return payIntent.getStringExtra("qihoo_user_id");
    }
    protected final String getAccessToken() {
        return payIntent.getStringExtra("access_token");
    }
    /**
     * "" without a channel; several branches of handlePayResponse test for "".
     */
    protected final String getBankCode() {
        return payChannel == null ? "" : payChannel.getCode();
    }
    /**
     * true only when the channel's coupon flag is 1.
     */
    protected final boolean isCouponEnabled() {
        return payChannel != null && payChannel.getCouponFlag() == 1;
    }
    /**
     * Pay button clicks and the inputors' submit events arrive here.
     */
    @Override
    public final void onClick(View view) {

        // A button without text does nothing.
        if (payButton == null || TextUtils.isEmpty(payButton.getText())) {
            return;
        }
        hideKeyboard(view);
        // Made visible again in case onKeyboardShow hid it.
        payButton.setVisibility(VISIBLE);
        if (!checkPayAmount()) return;

        if (!NetworkUtils.isConnected(activity)) {
            ToastUtils.show(activity, "网络环境不通");
            return;
        }

        String type = getBankCode();
        boolean isQuickPay = "BANK_QUICKPAY".equalsIgnoreCase(type);
        boolean hasQcoin = isQcoinEnabled();
        // BANK_QUICKPAY, or coins with an amount that is not special, go through the password
        // decision. Everything else pays at once with no params, which buildPayParams treats as
        // the order step.
        if (isQuickPay || (hasQcoin && !AmountUtils.isSpecialAmount(getPayAmount2()))) {
            verifyPayment();
        } else {
            pay(new String[0]);
        }
        CommonLog.info("UsePluginWebSocket", "母体支付提交");

        // pay_submit is reported after the attempt starts, whatever its outcome.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("cp_order_id", payIntent.getStringExtra("app_order_id"));
        map.put("amount", payIntent.getStringExtra("amount"));
        map.put("product_id", payIntent.getStringExtra("product_id"));
        map.put("product_name", payIntent.getStringExtra("product_name"));
        map.put("pay_time", System.currentTimeMillis() + "");
        map.put("pay_type", payIntent.getIntExtra("function_code", -1) + "");
        PluginEventReporter.onEvent("pay_submit", map);
    }
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Handle the new layout once the current layout pass is over
        post(new Runnable() {
            @Override
            public void run() {
                APayContainer.this.onKeyboardLayout(changed, left, top, right, bottom);
            }
        });
    }
    protected final boolean isQcoinEnabled() {
        return payChannel != null && payChannel.getQcoinFlag() == 1;
    }
    protected final boolean isPortrait() {
        return payIntent.getBooleanExtra("screen_orientation", true);
    }
    /**
     * Parsed from the amount extra by DisplayUtils.parseLong.
     */
    protected long getPayAmount2() {
        return DisplayUtils.parseLong(payIntent.getStringExtra("amount"));
    }
    /**
     * An empty limit means 0; a non-numeric one throws NumberFormatException.
     */
    protected long getCouponLimit() {
        return TextUtils.isEmpty(couponLimit) ? 0 : Long.parseLong(couponLimit);
    }
    /**
     * Stored as strings and parsed only where they are used.
     */
    public void setCouponInfo(String id, String amount, String amountLimit) {
        couponId = id;
        couponAmount2 = amount;
        couponLimit = amountLimit;
    }
    public final void setCouponInfoList(ArrayList couponList) {
        channelList = couponList;
    }
    /**
     * Must be set before verifyPayment, handlePayError or a success with an order result calls it.
     */
    public void setOnBtnClickListener(ActionCallback callback) {
        inputCallback = callback;
    }
    public abstract void setOnClickVouchersListener(View.OnClickListener l);
    /**
     * handlePayResponse polls this id later.
     */
    public void setPayorderId(String order_id) {
        fallbackOrderId = order_id;
    }
    /**
     * Landscape (65281) has prebuilt tabs and only switches state; portrait rebuilds its single
     * page.
     */
    public void setQihooPayType(PayChannel channel) {
        if (payType == 65281) {
            setVerticalPayType(channel);
        } else {
            setHorizontalPayType(channel);
        }

    }
    public void setSigning(boolean flag) {
        pendingFlag = flag;
    }
    public final void setUserInputAmount(long amount) {
        orderId = amount;
    }
    /**
     * Landscape switch: the tabs already exist, so only signLayout, labels, events and state
     * change.
     */
    public void setVerticalPayType(PayChannel channel) {
        payChannel = channel;
        String type = channel.getCode();
        if (!"zfb".equalsIgnoreCase(type)) {
            payButton.setText(channel.getButtonText());
        } else {
            refreshAliPayStatus(channel);
        }
        // Only the coupon flag is reset; amountEditable keeps its value.
        isEnableCoupon = false;

        boolean isEableCoupon = channel.getCouponFlag() == 1;
        PayLog.debug("APayContainer", "setQihooPayType_isEableCoupon:" + isEableCoupon);

        if ("BANK_QUICKPAY".equalsIgnoreCase(type)) {
            if (isEableCoupon) {
                isEnableCoupon = true;
            }
            // The card row is refreshed, and updatePayView below re-reads the tab's views.
            reloadBoundCards();

            String pageKey = boundCards == null || boundCards.isEmpty()
                    ? "360sdk_bank_card_show" : "360sdk_bank_card_binded_show";
            QHStatDo.event(pageKey, null);
        } else if ("zfb".equalsIgnoreCase(type)) {
            if (payType == 65281) {
                // The zfb tab's check row, read the same way as in the other branches.
                signLayout = getPageContent("zfb");
                signLayout = (LinearLayout) signLayout.getChildAt(0);
            }
            if (isEableCoupon) {
                isEnableCoupon = true;
            }
            String pageKey = "360sdk_alipay_show";
            QHStatDo.event(pageKey, null);
        } else if ("MOBILE_CARD".equalsIgnoreCase(type)) {
            QHStatDo.event("360sdk_mobile_card_show", null);
            if (payType == 65281) {
                signLayout = getPageContent("MOBILE_CARD");
                signLayout = (LinearLayout) signLayout.getChildAt(0);
            }
            setTipText(signLayout, new String[]{StringResources.getString(StringResources.StringKey.pay_mobile_card_tips), ""});
            // bankInfoLayout is built only by buildView in portrait, so in landscape this fillRow
            // returns early.
            fillRow(bankInfoLayout, channel.getTips(), StringResources.getString(StringResources.StringKey.pay_learn_more));
            // cardInfoInputor exists once the MOBILE_CARD tab has been built.
            cardInfoInputor.setVisibility(VISIBLE);
            cardInfoInputor.requestFocus();

        } else if ("JCARD".equalsIgnoreCase(type)) {
            QHStatDo.event("360sdk_jcard_show", null);
            if (payType == 65281) {
                signLayout = getPageContent("JCARD");
                signLayout = (LinearLayout) signLayout.getChildAt(0);
            }
            setTipText(signLayout, new String[]{StringResources.getString(StringResources.StringKey.pay_jcard_input_tips)});
        } else if ("MOBILE_WEIXIN".equalsIgnoreCase(type)) {
            if (payType == 65281) {
                signLayout = getPageContent("MOBILE_WEIXIN");
                signLayout = (LinearLayout) signLayout.getChildAt(0);
            }
            String pageKey = "360sdk_weixin_show";
            QHStatDo.event(pageKey, null);
        }

        updatePayView();
        onPayTypeChanged();
    }
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Hiding the container clears the CVV2 field.
        if (visibility != VISIBLE && cardDetailInputor != null) {
            cardDetailInputor.setValue(PayCardDetailInputor.CVV2_ID, "");
        }
    }
    protected boolean isRecharge() {
        return payIntent.getBooleanExtra("isRecharge", false);
    }
    /**
     * Only the value "1" counts.
     */
    protected boolean isSpecialOrderSource() {
        return "1".equals(payIntent.getStringExtra("order_source"));
    }
    public final void hideTip() {
        tipHolder.detach();
    }
    /**
     * checkPayAmount multiplies it by 100 in the 360bi hand-off test.
     */
    protected long getAmountLimit() {
        return amountLimit;
    }
    protected abstract boolean isUseQcoin();
    protected abstract long getQcoinAmount();
    /**
     * Puts the current coupon and amount into payIntent and starts the coupon activity through
     * AppInstallChecker.
     */
    protected void initVouchersClick() {
        setOnClickVouchersListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                QHStatDo.event("360sdk_change_coupon_click", null);
                payIntent.putExtra("coupon_id", couponId);
                payIntent.putExtra("coupon_amount", couponAmount2);
                payIntent.putExtra("coupon_limit", couponLimit);
                payIntent.putExtra("pay_amount", String.valueOf(getPayAmount2()));
                AppInstallChecker.startCouponActivity(activity, payIntent);
            }
        });
    }
}
