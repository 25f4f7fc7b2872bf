/*
 * Builds the full-screen recharge screen inside the host Activity and routes user actions between
 * its parts. The constructor reads the launch Intent, then builds the header, the pay-type list
 * and an APayContainer, a popup menu, and a hidden password-entry overlay stacked in this
 * FrameLayout. It then schedules the result views to be built one second later. The container
 * reports order completion and password-entry requests back through ActionCallback ids. The host
 * Activity is expected to forward back presses, activity results and resume events to
 * onBackPressed, onActivityResult and onResume.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.IBinder;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.common.res.StringResources;
import com.qihoo.gamecenter.sdk.common.util.CommonLog;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.common.util.NetworkUtils;
import com.qihoo.gamecenter.sdk.common.util.PrefsUtils;
import com.qihoo.gamecenter.sdk.common.util.ToastUtils;
import com.qihoo.gamecenter.sdk.support.utils.Logger;
import com.qihoo.gamecenter.sdk.pay.PayChannel;
import com.qihoo.gamecenter.sdk.pay.PayOrderBuilder;
import com.qihoo.gamecenter.sdk.pay.PayViewId;
import com.qihoo.gamecenter.sdk.pay.accountsetting.view.PayPwdManageView;
import com.qihoo.gamecenter.sdk.pay.ad.PayAdHelper;
import com.qihoo.gamecenter.sdk.pay.callback.PayTypeItemCallback;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.pay.component.PayPwdInputorView;
import com.qihoo.gamecenter.sdk.pay.component.PopupMenuView;
import com.qihoo.gamecenter.sdk.pay.helper.BiPayHelper;
import com.qihoo.gamecenter.sdk.pay.task.OrderResponse;
import com.qihoo.gamecenter.sdk.pay.util.ActionCallback;
import com.qihoo.gamecenter.sdk.pay.util.AmountUtils;
import com.qihoo.gamecenter.sdk.pay.util.AppInstallChecker;
import com.qihoo.gamecenter.sdk.pay.util.PayChannelLoader;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessageManager;
import com.qihoo.sdkplugging.report.PluginEventReporter;
import com.qihoo.stat.QHStatDo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 支付中心
 */
public class PayCenter extends FrameLayout {

    private Activity activity;

    private Intent mIntent;
    private PayTypeView payType;

    private ArrayList couponList;
    private int functionCode;

    /**
     * Tests the passed code for 1036 but this.functionCode for 1035. Because the only caller
     * passes functionCode, the root view is hidden (8 is View.GONE) when the launch function code
     * is 1035 or 1036.
     */
    private void updateVisibility(int code) {
        if ((code == 1036 || this.functionCode == 1035)) {
            setVisibility(8);
        }
    }

    /**
     * Field setup must come before the init calls, since each of them reads mIntent or activity.
     * The order of the init calls sets the child z-order: content first, then the password
     * overlay, then the popup menu, which ends up on top.
     */
    public PayCenter(Activity hostActivity, Intent intent, ArrayList coupons) {
        super(hostActivity);
        mIntent = intent;
        activity = hostActivity;
        couponList = coupons;
        // Defaults to 0 when the Intent has no "function_code" extra, so updateVisibility then
        // leaves the view visible.
        functionCode = mIntent.getIntExtra("function_code", 0);
        initContentViews();
        initPopupMenu();
        initDelayedViews();
    }

    private PayHeaderView headerView;
    private LinearLayout contentLayout;
    private PayPwdInputorView pwdInputorView;
    private PayPwdManageView pwdManageView;
    private RelativeLayout layout2;
    private PopupMenuView popupMenu;
    private PaySuccessView successView;
    private APayContainer payContainer;
    private PaySuccessLayoutView successLayoutView;
    private SubmitedOrderView submittedOrderView;

    private String payorderId;

    private void initContentViews() {
        // contentLayout
        contentLayout = new LinearLayout(activity);
        contentLayout.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setBackgroundColor(Color.WHITE);

        updateVisibility(functionCode);
        addView(contentLayout);

        // The mode value is chosen from the "screen_orientation" extra: 65282 when landscape,
        // 65281 otherwise. The same pair is used for the result views and the quit dialog.
        pwdInputorView = new PayPwdInputorView(activity,
                isLandscapeOrientation() ? 65282
                        : 65281);
        // Starts hidden. It is shown only when the container sends action 65316, and hidden again
        // through hidePwdInputor.
        pwdInputorView.setVisibility(View.GONE);
        addView(pwdInputorView);

        TextView amountTipView = new TextView(activity);
        amountTipView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        amountTipView.setGravity(Gravity.CENTER);
        amountTipView.setPadding(0, DisplayUtils.dp(activity, 8),
                0, DisplayUtils.dp(activity, 8));
        amountTipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.sp(getContext(), 16));
        // The amount extra is divided by 100 before the 元 label is appended. A whole value such as
        // 600 shows as "6" through integer division. A value such as 1250 goes through the
        // floating division and shows "12.5".
        Long amount = DisplayUtils.parseAmount(mIntent.getStringExtra("amount"));
        String amountStr;
        if(AmountUtils.isWholeAmount(amount)){
            amountStr = String.format("<big><b><font color='#fb6a00'>%1$s</font></b></big><font color='#666666'>%2$s</font>", String.valueOf(amount/100),"元");
        }else {
            amountStr = String.format("<big><b><font color='#fb6a00'>%1$s</font></b></big><font color='#666666'>%2$s</font>", String.valueOf(Math.round(amount) / 100.), "元");
        }
        amountTipView.setText(Html.fromHtml(amountStr));
        pwdInputorView.setTipView(amountTipView);
        pwdInputorView.clearInput();
        pwdInputorView.setCServiceIsGone();
        pwdInputorView.setBtnTip("");
        pwdInputorView.setBtnEnabled(true);
        pwdInputorView.setPayAction(new ActionCallback() {
            @Override
            public void onAction(int actionId, View who, Object... args) {
                switch (actionId) {
                    // The payment-error path out of password entry: the overlay is closed first,
                    // then status (arg 0) and message (arg 1) are handed to the container. The
                    // null check matters because this callback is registered before payContainer
                    // is created further down.
                    case 65315:
                        hidePwdInputor();//隐藏密码输入框
                        int status = (Integer) DisplayUtils.getArg(0, args, Integer.class);
                        String msg = (String) DisplayUtils.getArg(1, args, String.class);
                        if (payContainer != null) {
                            payContainer.handlePayError(status, msg);
                        }
                        break;
                }
            }
        });
        /**
         * header
         */
        this.headerView = new PayHeaderView(activity, mIntent);
        headerView
                .setTitleTxt(StringResources.get(StringResources.StringKey.recharge_center));
        // header backBtn
        headerView.setBackBtn(new PayHeaderView.ClickListener() {
            @Override
            public void onClick(View v) {
                QHStatDo.event(
                        "360sdk_pay_center_back_button_click",
                        null);
                // onBackIntercepted always returns false, so this only clears result-view state
                // and flow continues. With no selection (index -1), the quit dialog appears only
                // while the confirm button is enabled. Otherwise the container is reset and the
                // Activity is closed at once.
                if (onBackIntercepted()) {
                    return;
                }
                if (payContainer.getSelectedIndex() == -1) {
                    if (payContainer.isConfirmEnabled()) {
                        showQuitDialog();
                    }
                } else {
                    closePayContainer();
                    activity.finish();
                }
            }
        });
        // header menuBtn
        headerView.setMenuBtn(new PayHeaderView.ClickListener() {

            @Override
            public void onClick(View v) {
                // The keyboard is hidden first so it does not cover the full-screen menu.
                hideKeyboard(v);
                QHStatDo.event("360sdk_account_manage_click",
                        null);
                PayCenter.this.popupMenu.showMenu();
            }
        });
        contentLayout.addView(headerView);

        // lay2
        layout2 = new RelativeLayout(activity);
        layout2.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        this.contentLayout.addView(layout2);

        payType = new PayTypeView(mIntent, activity);
        payType.setId(PayViewId.PAY_NAVIGATION_ID.ordinal());
        payType.setBackgroundColor(0xfff4f4f4);
        payType.setPayTypes(PayChannelLoader.load(activity, mIntent));
        payType.setPayTypeItemChangesCallBack(new PayTypeItemCallback() {
            @Override
            public void onPayTypeSelected(PayChannel channelType) {
                DisplayUtils.hideKeyboard(activity);
                PayCenter.this.onPayTypeChanged(channelType,
                        mIntent);
            }
        });

        // In landscape the type list sits inside layout2 as a 90dp left column, and the container
        // is laid out to its right by id. For that reason the id must be set before the RIGHT_OF
        // rule.
        if (isLandscapeOrientation()) {// 是否为横屏
            this.layout2.addView(payType);
            payType.setLayoutParams(new RelativeLayout.LayoutParams(DisplayUtils.dp(activity, 90),
                    FrameLayout.LayoutParams.MATCH_PARENT));
            // container
            RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            containerParams.addRule(RelativeLayout.RIGHT_OF,
                    PayViewId.PAY_NAVIGATION_ID.ordinal());
            payContainer = new PayFixContainer(activity, mIntent, null, couponList, null);
            payContainer.setLayoutParams(containerParams);
        } else {
            // In portrait the type list is not added to layout2 here. It is passed to the
            // container, which takes care of placing it.
            payType.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            payContainer = new PayFixContainer(activity, mIntent, null, couponList, payType);
            payContainer.setLayoutParams(new RelativeLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
        }

        payContainer.setOnBtnClickListener(new ActionCallback() {
            @Override
            public void onAction(int aid, View who, Object... args) {
                switch (aid) {
                    // Both 65292 and 65293 close the screen with a success callback, reading the
                    // order result from args[0] and a message from args[1].
                    case 65292:
                        finishWithCallback(
                                (OrderResponse.OrderResult) args[0], (String) args[1]);//finish退出
                        break;
                    case 65293:
                        finishWithCallbackAndReport(
                                (OrderResponse.OrderResult) args[0], (String) args[1]);//finish退出
                        break;
                    // Resets the button tip and re-enables the button before showing the overlay,
                    // so a previous attempt's state does not carry over.
                    case 65316:
                        pwdInputorView.setBtnTip("");
                        pwdInputorView.setBtnEnabled(true);
                        pwdInputorView.setVisibility(View.VISIBLE);
                        break;
                    case 65317:
                    case 65318:
                        hidePwdInputor();
                        break;
                }
            }
        });
        layout2.addView(payContainer);

        //统计日志
        CommonLog.debug("UsePluginWebSocket", "母体支付发起页面");
        // Reports a "pay_start" event built from the launch Intent's order extras. pay_type
        // defaults to -1 here, while the field was read with default 0.
        HashMap<String, String> maps = new HashMap<>();
        maps.put("cp_order_id",mIntent.getStringExtra("app_order_id"));
        maps.put("amount",mIntent.getStringExtra("amount"));
        maps.put("product_id",mIntent.getStringExtra("product_id"));
        maps.put("product_name",mIntent.getStringExtra("product_name"));
        maps.put("pay_time", System.currentTimeMillis()+"");
        maps.put("pay_type", mIntent.getIntExtra("function_code",-1)+"");
        maps.put("coupon_amount", System.currentTimeMillis()+"");
        PluginEventReporter.onEvent("pay_start",maps);
    }

    private void initPopupMenu() {
        popupMenu = new PopupMenuView(activity, mIntent,
                isLandscapeOrientation());
        popupMenu.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        popupMenu.setOnItemClickListener(new PopupMenuView.OnItemClickListener() {
            public void onItemClick(String name, int position) {
                // Item names are compared without regard to case. "cancel" is matched only so that
                // it does nothing and does not fall through to the final report branch.
                if ("service"
                        .equalsIgnoreCase(name)) {
                    QHStatDo.event(
                            "360sdk_account_manage_customer_service",
                            null);
                    // Broadcasts that there is no new service message for this package and clears
                    // the manager's flag before launching customer service. The launch argument is
                    // "2" for any position above 0, and "0" otherwise.
                    Intent intent = new Intent(
                            "action_no_new_service_message");
                    intent.putExtra("packagename", activity.getPackageName());
                    activity.sendBroadcast(intent);
                    SystemMessageManager.getInstance(activity)
                            .setCustomerServiceNew(false);
                    AppInstallChecker.checkAndLaunch(activity, mIntent,
                            position > 0 ? "2" : "0");// 点击客服按钮
                } else if ("cancel"
                        .equalsIgnoreCase(name)) {
                } else if ("paypwd"
                        .equalsIgnoreCase(name)) {
                    // The first "paypwd" click only constructs the manage view. Later clicks call
                    // showPwdManage with the current limit switch and limit from BiPayHelper.
                    if (pwdManageView == null) {
                        pwdManageView = new PayPwdManageView(activity,
                                mIntent);
                    } else {
                        pwdManageView.showPwdManage(
                                BiPayHelper.isLimitSwitchOn(),
                                BiPayHelper.getPayLimit());
                    }
                } else {
                    AppInstallChecker.reportClick(activity,
                            mIntent, name);
                }
            }
        });
        popupMenu.setOnCloseListener(new PopupMenuView.OnCloseListener() {

            @Override
            public void onClose() {
                // Refreshes the header badge on close, since the service item may have cleared the
                // new-message flag.
                PayCenter.this.headerView.updateBadge();
            }
        });
        addView(popupMenu);
    }

    /**
     * Called from the pay-type list callback after the keyboard is hidden. It remembers the
     * channel and hands it to the container, which then takes focus.
     */
    public void onPayTypeChanged(PayChannel channelType, Intent intent) {
        PayLog.log("PayCenter", "currentPayTypeChanges currentpayType:"
                + channelType);
        Logger.log("jw", "current paytype:" + channelType.getPayType());
        this.currentPayType = channelType;
        this.payContainer.setQihooPayType(channelType);
        payContainer.requestFocus();
    }

    /**
     * Clears the pending order, sends result code 0 through the host's callback, runs the
     * pay-success ad hook, and then finishes. The cast requires the host Activity to implement
     * ActivityControlHost, or a ClassCastException is thrown.
     */
    private final void finishWithCallback(OrderResponse.OrderResult result, String msg) {
        PayOrderBuilder.OrderBuilder.clear();
        ((ActivityControlHost) activity).execCallback(AppInstallChecker
                .buildResult(0));
        PayAdHelper.onPaySuccess(result, activity, mIntent);
        activity.finish();
    }

    private final void finishWithCallbackAndReport(OrderResponse.OrderResult result,
                                                   String msg) {
        PayOrderBuilder.OrderBuilder.clear();
        ((ActivityControlHost) activity).execCallback(AppInstallChecker
                .buildResult(0));
        PayAdHelper.onPaySuccess(result, activity, mIntent);
        activity.finish();
    }

    /**
     * Builds the success and submitted-order views one second after construction, and does not add
     * them to any parent here. Until the Runnable runs, both fields are null, which is why
     * dismissResultViews checks them for null.
     */
    private void initDelayedViews() {
        this.postDelayed(new Runnable() {
            @Override
            public void run() {
                PayCenter.this.successView = new PaySuccessView(activity,
                        mIntent);
                PayCenter.this.successView
                        .setBackgroundColor(Color.WHITE);
                PayCenter.this.successView
                        .onStateChanged(isLandscapeOrientation() ? 65282
                                : 65281);
                PayCenter.this.successView
                        .setLayoutParams(new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT));

                PayCenter.this.submittedOrderView = new SubmitedOrderView(
                        activity, mIntent);
                PayCenter.this.submittedOrderView
                        .onStateChanged(isLandscapeOrientation() ? 65282
                                : 65281);
                PayCenter.this.submittedOrderView
                        .setBackgroundColor(Color.WHITE);
                PayCenter.this.submittedOrderView
                        .setLayoutParams(new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT));
            }
        }, 1000);
    }

    public boolean onBackIntercepted() {
        dismissResultViews();
        return false;
    }

    /**
     * Resets SdkConfig only when at least one result view is currently a child of layout2. If
     * neither is attached, or neither has been built yet, nothing happens.
     */
    private void dismissResultViews() {
        if ((successView != null && layout2.indexOfChild(successView) != -1)
                || (submittedOrderView != null && layout2
                .indexOfChild(submittedOrderView) != -1)) {
            SdkConfig.reset();
        }
    }

    // 是否为横屏
    private final boolean isLandscapeOrientation() {
        // Defaults to true, so a missing "screen_orientation" extra is treated as landscape.
        return mIntent.getBooleanExtra(
                "screen_orientation", true);
    }

    // 退出对话框是否按横屏显示
    private final boolean isDialogLandscape() {
        return mIntent.getBooleanExtra(
                "screen_orientation", true);
    }

    /**
     * Confirming clears any current order, resets the container and finishes the Activity.
     * "Continue paying" and cancel only dismiss the dialog, with a stat event on the negative
     * button. The dialog can be cancelled with back or by touching outside it.
     */
    private void showQuitDialog() {
        final PayDialog qd = new PayDialog(activity);
        qd.initialize(isDialogLandscape() ? 65282
                : 65281);
        qd.setPositiveButton("确认退出", new OnClickListener() {

            @Override
            public void onClick(View v) {
                QHStatDo.event(
                        "360sdk_pay_center_quit_dialog_quit_confirm",
                        null);
                if (PayOrderBuilder.OrderBuilder.getCurrent() != null) {
                    PayOrderBuilder.OrderBuilder.clear();
                }
                closePayContainer();
                activity.finish();
            }
        }, isLandscapeOrientation() ? new int[]{-1073741738,
                -1073741737}
                : new int[]{-1073741738,
                        -1073741737});

        qd.setNegativeButton("继续支付", new OnClickListener() {
            @Override
            public void onClick(View v) {
                QHStatDo
                        .event("360sdk_pay_center_quit_dialog_go_pay",
                                null);
            }
        }, isLandscapeOrientation() ? -1073741736
                : -1073741736, isLandscapeOrientation() ? -1073741735
                : -1073741735);

        qd.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
            }
        });

        qd.setContent(qd.createMessageView("支付尚未完成，是否结束支付？", Gravity.CENTER),
                DisplayUtils.dp(activity, 300),
                FrameLayout.LayoutParams.WRAP_CONTENT);
        qd.setDialogBackground(-1073741706);
        qd.setCancelable(true);
        qd.setCanceledOnTouchOutside(true);
        qd.setShowTitle(false);
        qd.show();

        QHStatDo.event("360sdk_pay_center_quit_dialog_show", null);
    }

    /**
     * Request codes 1, 4 and 107 are handled here. Any other code is treated as a payment result
     * and is forwarded to the container, after pushing payorderId into it when that field is
     * non-empty.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                break;
            case 4:
                handleRequestCode(resultCode);
                break;
            case 107:
                headerView.updateBadge();
                break;
            default:
                if (!TextUtils.isEmpty(payorderId)) {
                    payContainer.setPayorderId(payorderId);
                }
                payContainer.onPayResult(requestCode, resultCode, data);
                break;
        }
    }

    private void handleRequestCode(int requestCode) {
    }

    /**
     * Returns true only if the overlay was attached and visible, and was hidden and cleared by
     * this call. onBackPressed uses the result to decide whether a back press was consumed.
     */
    public boolean hidePwdInputor() {
        if (pwdInputorView == null || pwdInputorView.getParent() == null
                || pwdInputorView.getVisibility() != View.VISIBLE)
            return false;
        pwdInputorView.setVisibility(View.GONE);
        pwdInputorView.clearInput();
        return true;
    }

    protected final void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        IBinder token = null;
        // With no view given, this layout's own window token is used.
        if (v == null) {
            token = getWindowToken();
        } else {
            token = v.getWindowToken();
        }
        imm.hideSoftInputFromWindow(token, 0);
    }

    /**
     * Steps are tried in order, and the first one that applies ends the call: close the password
     * overlay, then close the popup menu, then (with nothing selected) log and maybe show the quit
     * dialog. Each of these returns false. Only when a pay item is selected does it clear result
     * views, then either run the success layout's action or reset the container, and return true.
     */
    public boolean onBackPressed() {
        if (hidePwdInputor()) {
            return false;
        }
        if (popupMenu != null && popupMenu.getParent() != null && popupMenu.getVisibility() == View.VISIBLE) {
            popupMenu.dismissMenu();
            return false;
        }
        if (payContainer.getSelectedIndex() == -1) {
            QHStatDo.event(
                    "360sdk_pay_center_system_back_click", null);
            if (payContainer.isConfirmEnabled()) {
                showQuitDialog();
            }
            return false;
        } else {
            dismissResultViews();
            if (successLayoutView != null) {
                successLayoutView.onActionClick(null);
            } else {
                this.closePayContainer();// 关闭支付
            }
        }

        return true;
    }

    public void closePayContainer() {
        payContainer.reset();
    }

    /**
     * The "weixin_wap_pay" preference is cleared before queryWxWapPay runs, so a single set flag
     * triggers at most one query across resumes.
     */
    public void onResume() {
        Logger.log("jw", "onResume");
        payContainer.refresh();
        headerView.updateBadge();

        if (PrefsUtils.getBoolean(activity, "weixin_wap_pay")) {
            PrefsUtils.putBoolean(activity, "weixin_wap_pay", false);
            payContainer.queryWxWapPay();
        }
    }

    public void hidePwdTip() {
        if (pwdInputorView != null) {
            pwdInputorView.getTipView().setVisibility(View.GONE);
        }
    }

    private PayChannel currentPayType;

    /**
     * In landscape the standalone type list refreshes its own selection. In portrait the
     * container's tab is moved to the list's selected index instead.
     */
    private void updatePayType() {
        if (isLandscapeOrientation()) {
            payType.refreshSelection();
        } else {
            payContainer.setTabPosition(payType.getSelectedIndex());
        }
    }

    public APayContainer getPayContainer() {
        if (this.payContainer != null) {
            return this.payContainer;
        }
        return null;
    }

    public void setCouponInfoList(ArrayList couponInfoList) {
        if (payContainer != null) {
            payContainer.setCouponInfoList(couponInfoList);
        }
    }

    /**
     * Passes the amount to the container when one exists, then always re-syncs the pay-type
     * selection.
     */
    public void setUserInputAmount(long userInputAmount) {
        if (payContainer != null) {
            payContainer.setUserInputAmount(userInputAmount);
        }
        updatePayType();
    }

    /**
     * Does nothing but show a toast when there is no network. Otherwise it only closes the
     * password overlay.
     */
    View.OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!NetworkUtils.isNetworkAvailable(activity)) {
                ToastUtils.show(activity, "网络环境不通");
                return;
            }
            hidePwdInputor();
        }
    };
}
