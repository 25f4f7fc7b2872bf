package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.res.StringResources;
import com.qihoo.gamecenter.sdk.common.stat.ActionReporter;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.common.util.Md5Util;
import com.qihoo.gamecenter.sdk.common.util.NetworkUtils;
import com.qihoo.gamecenter.sdk.common.util.PrefsUtils;
import com.qihoo.gamecenter.sdk.common.util.ToastUtils;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.common.view.ViewPagerTabView;
import com.qihoo.gamecenter.sdk.login.plugin.component.ImageCheckBox;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginInfo;
import com.qihoo.gamecenter.sdk.pay.CouponItem;
import com.qihoo.gamecenter.sdk.pay.PayChannel;
import com.qihoo.gamecenter.sdk.pay.PayViewId;
import com.qihoo.gamecenter.sdk.pay.bank.BankIconHelper;
import com.qihoo.gamecenter.sdk.pay.component.ChangePayTypeView;
import com.qihoo.gamecenter.sdk.pay.component.PayAmountSelectorGrid;
import com.qihoo.gamecenter.sdk.pay.component.PayCardDetailInputor;
import com.qihoo.gamecenter.sdk.pay.component.PayCardInfoInputor;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.pay.component.PayHeaderBalanceView;
import com.qihoo.gamecenter.sdk.pay.component.PayImgTextView;
import com.qihoo.gamecenter.sdk.pay.component.PaySMSVerifyBox;
import com.qihoo.gamecenter.sdk.pay.component.PayScrollView;
import com.qihoo.gamecenter.sdk.pay.component.PwdPayDialog;
import com.qihoo.gamecenter.sdk.pay.e.BoundBankCard;
import com.qihoo.gamecenter.sdk.pay.f.PayCallback;
import com.qihoo.gamecenter.sdk.pay.j.OrderQueryTask;
import com.qihoo.gamecenter.sdk.pay.j.OrderResponse;
import com.qihoo.gamecenter.sdk.pay.j.PayUtils;
import com.qihoo.gamecenter.sdk.pay.k.ActionCallback;
import com.qihoo.gamecenter.sdk.pay.k.AmountUtils;
import com.qihoo.gamecenter.sdk.pay.k.PayLog;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.stat.QHStatDo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Abstract vertical pay screen. It is its own click listener: the pay button and the card
 * inputor's 65291 event both end in this class's onClick.
 */
public abstract class APayContainer extends LinearLayout implements PayCallback, View.OnClickListener {

    public class QihooBiChargeTipImageView extends ImageView {
        public QihooBiChargeTipImageView(Context context) {
            super(context);
        }

        // keeps the 481:78 aspect ratio of the banner picture
        @Override
        protected void onMeasure(int i, int i2) {
            int size = MeasureSpec.getSize(i);
            // Height is derived from the given width with integer division. For example, 1080 px
            // wide gives 1080 * 78 / 481 = 175 px (175.1 truncated). A width of 0 gives a height
            // of 0.
            super.onMeasure(i, MeasureSpec.makeMeasureSpec(((size * 78) / 481), MeasureSpec.EXACTLY));
        }
    }

    /**
     * One reusable tip bubble. The same container is moved between parents rather than recreated.
     */
    private class TipView {
        private FrameLayout container;
        private TextView textView;

        private TipView(Context context) {
            this.container = new FrameLayout(context);
            this.textView = new TextView(context);
            this.textView.setTextColor(-1);
            this.textView.setLayoutParams(new FrameLayout.LayoutParams(-2, -2));
            this.textView.setTextSize(1, DisplayUtils.fontSize(context, 15.0f));
            this.textView.setGravity(16);
            // This reads the outer resources field, so the outer constructor must assign resources
            // before creating a TipView.
            APayContainer.this.resources.setBackground(this.textView, -1073741775);
            this.container.addView(this.textView, new FrameLayout.LayoutParams(-2, -2));
        }

        /**
         * Safe to call when the tip is not shown, because a null parent fails the instanceof test.
         * Padding is reset so the next parent starts from zero padding.
         */
        private void detach() {
            this.container.setPadding(0, 0, 0, 0);
            ViewParent parent = this.container.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(this.container);
            }
        }

        /**
         * Any previous parent is removed first because addView throws IllegalStateException for a
         * child that already has a parent. viewGroup must be non-null.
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

    public interface ListCallback {
        void onResult(List list);
    }

    public static String couponTipA;
    public static String couponTipB;
    public static String couponHas = "coupon_has";
    public static String couponHasSelect = "coupon_has_select";
    public static String couponNo = "coupon_no";
    /**
     * Static, so one coupon state is shared by every container in the process.
     */
    protected static String currentCouponState;
    private int selectedCardIndex;
    private BoundBankCard selectedCard;
    private ArrayList boundCards;
    private FrameLayout adContainer;
    private LinearLayout contentLayout;
    private LinearLayout bankInfoLayout;
    private LinearLayout signLayout;
    private LinearLayout bottomLayout;
    private PaySMSVerifyBox smsVerifyBox;
    private LinearLayout bankCardRow;
    private PayImgTextView bankCardItemView;
    private TextView bankCardTailText;
    private ChangePayTypeView changePayTypeView;
    private PayCardInfoInputor cardInfoInputor;
    private PayCardInfoInputor jcardInputor;
    private PayHeaderBalanceView balanceView;
    protected int payType;
    private boolean aliPaySignAgreed;
    private boolean aliSignNotNeed;
    private boolean alipayFlag;
    private boolean aliSigned;
    private ImageCheckBox alipayCheckBox;
    private boolean daikouShown;
    private TextView daikouTipText;
    private boolean aliPaySigned;
    private String aliSignNo;
    private LinearLayout alipayContainer;
    private ImageView alipayArrow;
    private int functionCode;
    private double amount;
    private PayCardDetailInputor cardDetailInputor;
    private ActionCallback inputCallback;
    private String payMessage;
    private ImageView adImageView;
    private OrderResponse.OrderResult orderResult;
    private String aliSignUrl;
    private String fallbackOrderId;
    private List voucherList;
    private String couponDeductMoney;
    private boolean voucherSelected;
    private int daikouPercent;
    private Handler handler;
    private PayDialog payDialog;
    private OrderQueryTask orderQueryTask;
    private PayUtils payChannelInfo;
    private PwdPayDialog pwdPayDialog;
    private Runnable pendingTask;
    private Drawable adDrawable;
    private boolean aliPaySignPickFlag;
    protected long orderId;
    protected CustButton payButton;
    protected Intent payIntent;
    protected Activity activity;
    protected PayChannel payChannel;
    protected String couponId;
    protected String couponAmount;
    protected String couponLimit;
    protected String channelId;
    protected ViewPagerTabView tabView;
    DisplayMetrics displayMetrics;
    protected PayTypeView payTypeView;
    protected ArrayList channelList;
    protected String logTag = "APayContainer";
    protected boolean busy = false;
    private PayAmountSelectorGrid amountGrid = null;
    private PayDialog confirmDialog = null;
    private TextView amountText = null;
    private LinearLayout topTipLayout = null;
    private boolean bindFlag = false;
    protected boolean couponEnabled = true;
    protected boolean amountEditable = true;
    protected HashMap infoMap;
    private long amountLimit;
    protected View contentView;
    private boolean alipayTip;
    boolean pendingFlag;
    private View.OnClickListener couponClickListener;
    private boolean fixedFlag;
    private boolean resultSent;
    protected int payKeyboardHeight;
    private boolean pending;
    protected PayResources resources;
    private TipView tipHolder;

    /**
     * Order matters. The private constructor runs first so resources and defaults exist. payType
     * is tested only after initPay has run. initAliPayDaiKou comes after the views are built
     * because it silently does nothing while payButton, alipayCheckBox or alipayContainer is null.
     * payIntent must be non-null by the last line, and a missing function_code is passed as 0.
     */
    public APayContainer(Activity activity, Intent intent, Handler handler, ArrayList channelList, PayTypeView payTypeView) {
        this(activity);
        this.payTypeView = payTypeView;
        this.channelList = channelList;
        // Only the first channel entry supplies coupon data, and it must be a CouponItem or the
        // cast throws. A null or empty list leaves the coupon fields unset.
        if (this.channelList != null && this.channelList.size() > 0) {
            setCouponInfo(((CouponItem) this.channelList.get(0)).getCouponId(), ((CouponItem) this.channelList.get(0)).getAmount(), ((CouponItem) this.channelList.get(0)).getLimit());
        }
        initPay(activity, intent);
        if (payType == 65282) {
            initHeaderAndAd();
            initBankCardViews();
            loadBoundCards();
            setupPayTypeView();
        } else {
            buildLayout();
        }

        initAliPayDaiKou();
        initVouchersClick();

        startPayFlow(this.payIntent.getIntExtra("function_code", 0));
    }

    /**
     * tipHolder is created after resources because TipView's constructor reads resources.
     * Orientation 1 is vertical, so children stack in the order they are added.
     */
    private APayContainer(Context context) {
        super(context);
        this.payTypeView = null;
        this.infoMap = new HashMap<>();
        this.amountLimit = 0L;
        this.contentView = null;
        this.alipayTip = false;
        this.pendingFlag = false;
        // Opens the pay-type chooser, not a coupon list. A new PayDialog replaces payDialog on
        // every click. changePayTypeView is reused, so it is detached from the previous dialog
        // before being set as content again.
        this.couponClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (changePayTypeView == null) {
                    throw new IllegalArgumentException("@APayFloat: initialize must be called before!");
                }
                ViewParent parent = changePayTypeView.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(changePayTypeView);
                }

                payDialog = new PayDialog(activity);
                payDialog.setPayType(payType);
                payDialog.setCloseVisible(false);
                payDialog.setHeader("\u9009\u62e9\u4ed8\u6b3e\u65b9\u5f0f", true, false);
                // The dialog is 320 dp wide and as tall as its content.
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
        this.payKeyboardHeight = -1;
        this.pending = false;
        this.logTag = "APayContainer";
        this.resources = PayResources.getInstance(context);
        this.tipHolder = new TipView(context);
        setOrientation(1);
    }

    // 支付宝代扣
    private void initAliPayDaiKou() {
        // Nothing is wired unless all three views exist and alipayFlag is set.
        if (this.alipayCheckBox != null && this.payButton != null && this.alipayContainer != null) {
            double payAmount = this.amount;
            if (!this.alipayFlag) {
                return;
            }
            // withholding is offered only for a positive amount up to the limit
            if (!(payAmount > this.daikouPercent) && !(payAmount <= 0.0)) {
                // Listeners are attached only when the tip is enabled or the user has already
                // signed. Otherwise the row and box keep whatever listeners they had.
                if (!this.alipayTip && !this.aliPaySigned) {
                    return;
                }
                // Row click: it toggles the box itself. It acts only while the channel type is
                // "zfb" and alipayFlag is still set.
                this.alipayContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!"zfb".equals(APayContainer.this.payChannel.getType())) {
                            return;
                        }
                        if (!APayContainer.this.alipayFlag) {
                            return;
                        }
                        // The signed state is re-read from preferences on every click, so a sign
                        // recorded after setup is picked up. A missing user id makes the key end
                        // in "null".
                        APayContainer.this.aliPaySigned = PrefsUtils.getBoolean(APayContainer.this.activity,
                                "IsSignAliPayDaiKou" + APayContainer.this.payIntent.getStringExtra("qihoo_user_id"), false);
                        CustButton button;
                        String text;
                        // In every branch aliPaySignPickFlag is the inverse of aliPaySignAgreed.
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
                            ActionReporter.report(context, eventName, ActionReporter.params("isChecked", "false"));
                            APayContainer.this.aliPaySignAgreed = false;
                            APayContainer.this.aliPaySignPickFlag = true;
                            button = APayContainer.this.payButton;
                            text = "\u53bb\u652f\u4ed8\u5b9d\u4ed8\u6b3e";
                        } else {
                            APayContainer.this.alipayCheckBox.setChecked(true);
                            if (APayContainer.this.aliPaySigned) {
                                ActionReporter.report(APayContainer.this.activity, "360sdk_pay_alipay_daikou_sign_click_status",
                                        ActionReporter.params("isChecked", "true"));
                                APayContainer.this.aliPaySignAgreed = true;
                                APayContainer.this.aliPaySignPickFlag = false;
                                button = APayContainer.this.payButton;
                                text = "\u7acb\u5373\u4ed8\u6b3e";
                            } else {
                                ActionReporter.report(APayContainer.this.activity, "360sdk_pay_alipay_daikou_unsign_click_status",
                                        ActionReporter.params("isChecked", "true"));
                                APayContainer.this.aliPaySignAgreed = true;
                                APayContainer.this.aliPaySignPickFlag = false;
                                button = APayContainer.this.payButton;
                                text = "\u786e\u8ba4\u5f00\u901a\u5e76\u4ed8\u6b3e";
                            }
                        }
                        button.setText(text);
                        // Only the row click stores the touched and checked state, keyed by the
                        // current access token. The check box listener below stores nothing.
                        AmountUtils.setDaikouTouched(APayContainer.this.activity, LoginInfo.getAccessToken(), true);
                        AmountUtils.setDaikouChecked(APayContainer.this.activity, LoginInfo.getAccessToken(),
                                APayContainer.this.alipayCheckBox.isChecked());
                    }
                });
                // Unlike the row listener, this one does not toggle the box. It treats whatever
                // isChecked() reports when the click arrives as the new state.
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
                                APayContainer.this.aliPaySignPickFlag = false;
                                button = APayContainer.this.payButton;
                                text = "\u7acb\u5373\u4ed8\u6b3e";
                            } else {
                                ActionReporter.report(APayContainer.this.activity, "360sdk_pay_alipay_daikou_unsign_click_status",
                                        ActionReporter.params("isChecked", "true"));
                                APayContainer.this.aliPaySignAgreed = true;
                                APayContainer.this.aliPaySignPickFlag = false;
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
                            APayContainer.this.aliPaySignPickFlag = true;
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
     * Children are added in this order: scroll view, ad image, pay button, version text. That
     * order is their top-to-bottom order.
     */
    private void initHeaderAndAd() {
        int margin = DisplayUtils.dip2px(this.activity, 10.0f);
        LayoutParams layoutParams = createLayoutParams(new int[]{LayoutParams.MATCH_PARENT});
        // Weight 1 lets the scroll view take the leftover height, which keeps the image, button
        // and version text at the bottom.
        layoutParams.weight = 1.0f;
        PayScrollView payScrollView = new PayScrollView(activity);
        addView(payScrollView, layoutParams);
        this.adContainer = new FrameLayout(activity);
        payScrollView.addView(this.adContainer, new ViewGroup.LayoutParams(-1, -1));
        this.adContainer.addView(buildView(margin));
        final String adPic = this.payIntent.getStringExtra("ad_pic");
        final String adUrl = this.payIntent.getStringExtra("ad_url");
        LinearLayout.LayoutParams adParams;
        // For payType 65281 the image is full width and its height comes from onMeasure. Otherwise
        // the size is fixed: if 350 dp comes to 700 px, the height is 700 * 78 / 481 = 113 px.
        if (this.payType == 65281) {
            adParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            this.adImageView = new QihooBiChargeTipImageView(this.activity);
            this.adImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
            int adWidth = DisplayUtils.dip2px(this.activity, 350.0f);
            int adHeight = (adWidth * 78) / 481;
            adParams = new LinearLayout.LayoutParams(adWidth, adHeight);
            this.adImageView = new ImageView(this.activity);
        }
        adParams.topMargin = margin;
        adParams.leftMargin = margin;
        adParams.rightMargin = margin;
        adParams.bottomMargin = margin;
        // 8 is GONE, so the image takes no space in the layout.
        this.adImageView.setVisibility(8);
        this.adImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a URL the click does nothing and no event is sent.
                if (!TextUtils.isEmpty(adUrl)) {
                    QHStatDo.event("360sdk_pay_center_360bi_act_pic_click", null);
                    APayContainer.this.openDetailPage(adUrl);
                }
            }
        });
        if (!TextUtils.isEmpty(adPic)) {
            // the picture is cached under the hash of its address
            String str = this.activity.getCacheDir() + "/" + Md5Util.md5(adPic);
            // An existing cached file is used as is and never refreshed here.
            // Drawable.createFromPath returns null for an undecodable file, which leaves the image
            // empty.
            if (!new File(str).exists()) {
                loadAdPicture(adPic, str);
            } else {
                PayLog.log(this.logTag, "act_pic is exists");
                this.adDrawable = Drawable.createFromPath(str);
                this.adImageView.setImageDrawable(this.adDrawable);
            }
        }
        addView(this.adImageView, adParams);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(this.activity, 45.0f));
        buttonParams.topMargin = margin;
        buttonParams.leftMargin = DisplayUtils.dip2px(this.activity, 25.0f);
        buttonParams.rightMargin = DisplayUtils.dip2px(this.activity, 25.0f);
        // Integer halving: a 25 px margin gives 12 px.
        buttonParams.bottomMargin = margin / 2;

        this.payButton = new CustButton(this.activity);
        this.payButton.setLayoutParams(buttonParams);
        // The id is the enum's ordinal, so reordering PayViewId changes this id.
        this.payButton.setId(PayViewId.GO_PAY_ID.ordinal());
        this.payButton.setTextColor(-1);
        this.payButton.setTextSize(1, DisplayUtils.fontSize(this.activity, 13.3f));
        this.resources.setStateDrawable(this.payButton, -1073741670, -1073741668, -1073741669);
        this.payButton.applyStyle();
        this.payButton.refreshState();
        this.payButton.setOnClickListener(this);
        addView(this.payButton);
        LinearLayout.LayoutParams versionParams = createLayoutParams(new int[]{LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT});
        // Integer eighths: a 30 px margin gives 3 px.
        versionParams.bottomMargin = margin / 8;
        versionParams.topMargin = margin / 8;
        versionParams.rightMargin = DisplayUtils.dip2px(this.activity, 25.0f);
        versionParams.leftMargin = margin;
        TextView textView = new TextView(this.activity);
        textView.setText("1002.1.8");
        textView.setLayoutParams(versionParams);
        textView.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
        textView.setTextColor(-5657684);
        textView.setTextSize(1, DisplayUtils.fontSize(this.activity, 10.0f));
        addView(textView);
    }

    /**
     * Builds the 45 dp bound-card row: bank icon and name, tail text, and a 40 dp arrow cell.
     * Tapping the row opens the pay-type chooser. It also builds the hidden card detail inputor.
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
        this.bankCardItemView.setIconPosition(1);
        this.bankCardItemView.setTextColor(-13421773);
        this.bankCardItemView.setTextSize(1, DisplayUtils.fontSize(this.activity, 16.0f));
        // A long bank name is cut in the middle so both ends stay readable on one line.
        this.bankCardItemView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        this.bankCardItemView.setSingleLine();
        // Weight 1 makes the tail text take the width left between the name and the arrow.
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
        // 13 is CENTER_IN_PARENT and -1 is TRUE, so the arrow is centred in its cell.
        arrowParams.addRule(13, -1);
        ImageView imageView = new ImageView(this.activity);
        imageView.setLayoutParams(arrowParams);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        this.resources.setStateDrawable(imageView, 1073742045, 1073742046, 1073742046);
        relativeLayout.addView(imageView);
        linearLayout.addView(this.bankCardItemView);
        linearLayout.addView(this.bankCardTailText);
        linearLayout.addView(relativeLayout);
        linearLayout.setOnClickListener(this.couponClickListener);

        this.bankCardRow = new LinearLayout(this.activity);
        LayoutParams rowParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The row's grey background shows through the 1 px padding as a border. With payType 65282
        // the border runs left, top and right; otherwise it is a single bottom line. The bind
        // handler below repeats these values, so keep the two in step.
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
        this.cardDetailInputor.setPayType(this.payType);
        this.cardDetailInputor.setVisibility(8);
        this.cardDetailInputor.setLayoutParams(layoutParams);
        // Event 65291 is forwarded to this class's onClick, 65298 carries a bind result and 65303
        // shows a failure dialog. Any other code is ignored.
        this.cardDetailInputor.setEventListener(new ActionCallback() {
            @Override
            public void onAction(int i, View view, Object... objArr) {
                if (i != 65291) {
                    if (i != 65298) {
                        if (i == 65303) {
                            APayContainer.this.showPayFailDialog((CharSequence) "access token\u4e0d\u53ef\u7528", (OrderResponse.OrderResult) null);
                        }
                    } else {
                        // Continues only for an explicit true with a bound card. A null or false
                        // argument changes nothing.
                        Boolean bound = (Boolean) DisplayUtils.getArg(0, objArr, Boolean.class);
                        BoundBankCard card = APayContainer.this.cardDetailInputor.getBoundCard();
                        if (bound != null && bound && card != null) {
                            // a newly bound card goes to the top of the card list
                            APayContainer.this.loadBoundCards();
                            // boundCards must be non-null here. The new card is inserted after
                            // loadBoundCards returns and is then selected as index 0.
                            APayContainer.this.bankCardRow.setVisibility(0);
                            APayContainer.this.boundCards.add(0, card);
                            APayContainer.this.changePayTypeView.setBoundCardList(APayContainer.this.boundCards,
                                    "\u6dfb\u52a0\u65b0\u7684\u94f6\u884c\u5361");
                            APayContainer.this.changePayTypeView.setOnSelected(0);
                            // The labels come from selectedCard, not from card, so selectedCard
                            // must already refer to the new card. Otherwise an older card's
                            // details are shown, or a null selectedCard throws
                            // NullPointerException.
                            APayContainer.this.bankCardItemView.setImageDrawable(
                                    APayContainer.this.resources.getDrawable(BankIconHelper.getIconId(APayContainer.this.selectedCard.getBankCode())),
                                    DisplayUtils.dip2px(APayContainer.this.getContext(), 16.0F),
                                    DisplayUtils.dip2px(APayContainer.this.getContext(), 16.0F));
                            APayContainer.this.bankCardItemView.setText(APayContainer.this.selectedCard.getBankName()
                                    + APayContainer.this.selectedCard.getCardType());
                            // Adding ")" turns the Spanned into a plain String. The non-breaking
                            // space from &nbsp; survives, but any styling is lost.
                            APayContainer.this.bankCardTailText.setText(Html.fromHtml("(\u5c3e\u53f7&nbsp;"
                                    + APayContainer.this.selectedCard.getCardTail()) + ")");
                            APayContainer.this.payButton.setText("\u4e0b\u4e00\u6b65");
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
        this.cardDetailInputor.setOnBindBankCardPotocalClickListener(new PayCardDetailInputor.BindCardClickListener() {
            @Override
            public void onProtocolClick() {
                // The agreement opens only with a network connection. Otherwise a toast is shown
                // and nothing opens.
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
}
