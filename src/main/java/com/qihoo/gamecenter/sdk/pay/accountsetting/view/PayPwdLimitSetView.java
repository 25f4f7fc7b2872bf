/*
 * Builds a settings panel for password-free small payments and runs the save flow for what the
 * user picks. The panel has a switch row, a row of amount buttons with matching labels beneath,
 * and a rule text. setParams loads the saved state (open flag, last limit in fen, amounts in yuan)
 * and rebuilds the amount row, and the switch and radio listeners keep each other and the rule
 * text in step. handleIntent starts saving: on a change it runs a confirm dialog, the payment
 * password dialog, password verification and then the PayPwdSetTask submit. Most ends of that
 * chain lead to notifyFinished, which reports to the ActionCallback unless a retry has been armed.
 */
package com.qihoo.gamecenter.sdk.pay.accountsetting.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.http.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.common.util.NetworkUtils;
import com.qihoo.gamecenter.sdk.common.util.PrefsUtils;
import com.qihoo.gamecenter.sdk.common.util.ToastUtils;
import com.qihoo.gamecenter.sdk.pay.page.ForgetPwdPage;
import com.qihoo.gamecenter.sdk.pay.pwd.PayPwdSetRequest;
import com.qihoo.gamecenter.sdk.pay.component.LoadingDialog;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.pay.component.PayPwdCustomRadioButton;
import com.qihoo.gamecenter.sdk.pay.component.PayPwdRadioContainerView;
import com.qihoo.gamecenter.sdk.pay.component.PwdPayDialog;
import com.qihoo.gamecenter.sdk.pay.helper.BiPayHelper;
import com.qihoo.gamecenter.sdk.pay.PayConstants.PayListener;
import com.qihoo.gamecenter.sdk.pay.PayConstants.PayStatus;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.gamecenter.sdk.pay.task.PayPwdSetTask;
import com.qihoo.gamecenter.sdk.pay.util.ActionCallback;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;

import java.util.ArrayList;

/**
 * 小额免密限额设置view
 */
public class PayPwdLimitSetView extends LinearLayout {

    //是否打开开关，true--打开 ，false--关闭
    private boolean mIsOpen = false;
    //用户设置的最后一次小额免密额度
    private long mLastLimitAmount = 200;
    //限额基数
    private ArrayList mLimitAmounts;

    private LinearLayout mRadioWrapper;
    private LinearLayout mRootLayout;
    private TextView mRuleText;
    private PayPwdRadioContainerView mRadioContainer;
    /**
     * Receives the finish event from notifyFinished; while null, finishing notifies no one.
     */
    private ActionCallback mListener;
    private Context mContext;
    private PayResources mResourceHelper;
    private PayPwdCustomRadioButton mSwitchButton;
    private LinearLayout mTickLayout;
    /**
     * Set by handleIntent, and it must be set before showPwdDialog or submitSetting run: both read
     * from it, and showPwdDialog also adds the entered password to it as "pay_pwd".
     */
    private Intent mIntent;
    /**
     * Filled by hasSettingChanged just before showConfirmDialog displays it; mResultMessage is the
     * toast text after a successful submit.
     */
    private String mConfirmMessage;
    private String mResultMessage;
    /**
     * Expected layout: [0] Boolean open flag, [1] Long last limit in fen (read only when open),
     * [2] ArrayList of Long amounts in yuan, or null or empty for the defaults.
     */
    private Object[] mParams;

    /**
     * Derived in handleIntent from the "screen_orientation" extra and passed to the retry dialog.
     */
    private int mScreenOrientation;
    private boolean mLandscape;

    private PayPwdSetTask mPayTask;
    /**
     * Password text returned by a successful verification; submitSetting sends it with the new
     * setting.
     */
    private String mPayPwd;
    /**
     * While true, the next notifyFinished call only resets the flag and does not notify the
     * listener. handlePayResult arms it on a wrong password, so the retry dialog's dismiss
     * listener does not end the flow while the password dialog is reopened.
     */
    private boolean mIgnoreDismiss;
    /**
     * Password dialog currently shown, or null after handlePayResult closes it; the retry dialog's
     * buttons dismiss it through this field.
     */
    private PwdPayDialog mPwdDialog;

    /**
     * 创建金额对应的标题文本控件
     * @param money 金额
     * @return TextView
     */
    private TextView createAmountView(long money) {
        // The 40dp width equals the amount button width, so each label sits under its button in
        // the parallel label row.
        TextView t = new TextView(mContext);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(DisplayUtils.dip2px(mContext, 40.0f) ,LinearLayout.LayoutParams.WRAP_CONTENT);
        t.setLayoutParams(p);
        t.setTextColor(Color.GRAY);
        t.setText(money + "元");
        t.setGravity(Gravity.CENTER);
        return t;
    }

    /**
     * 创建金额对应的Button控件
     * @param money 金额
     */
    private PayPwdCustomRadioButton createAmountButton(Context context, long money) {
        PayPwdCustomRadioButton r = new PayPwdCustomRadioButton(context);
        // The tag holds the amount in yuan as text, e.g. "50"; setCheckedByTag matches against it
        // and getCurrentLimitAmount parses it back to a long.
        r.setTag(money + "");
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(DisplayUtils.dip2px(mContext, 40.0f), DisplayUtils.dip2px(mContext, 40.0f));
        r.setLayoutParams(p);
        r.setGravity(Gravity.CENTER_HORIZONTAL);
        r.setBackgroundDrawable(PayResources.getInstance(mContext).getStateDrawable(1073742049, 1073742050, 1073742049));
        return r;
    }

    /**
     * Only the static layout is built here; no amount buttons exist until setParams calls
     * refreshData.
     */
    public PayPwdLimitSetView(Context pContext) {
        super(pContext);
        mContext = pContext;
        mResourceHelper = PayResources.getInstance(pContext);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        initViews(pContext);
    }

    public boolean isSwitchOn() {
        return mSwitchButton.isChecked();
    }

    /**
     * Returns the checked button's amount in yuan, or 0 when nothing is checked, as after the
     * switch is turned off.
     */
    public long getCurrentLimitAmount() {
        long currMoney = 0;
        if (mRadioContainer.getCheckedButton() != null) {
            currMoney = Long.parseLong(mRadioContainer.getCheckedButton().getTag().toString());
        }
        PayLog.d("PayPwdLimitSetView", "getCurrentLimitAmount:" + currMoney);
        return currMoney;
    }

    public void setOnBtnClickListener(ActionCallback pListener) {
        mListener = pListener;
    }

    /**
     * Stores the arguments and rebuilds the amount row and switch state from them; it may be
     * called again, since refreshData clears the old views first.
     */
    public void setParams(Object... pParams) {
        this.mParams = pParams;
        refreshData();
    }

    /**
     * 初始化控件
     */
    private void initViews(Context pContext) {
        int tbPadding = DisplayUtils.dip2px(pContext, 15.0f);
        int sidePadding = DisplayUtils.dip2px(pContext, 20.0f);
        mRootLayout = new LinearLayout(pContext);
        mRootLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mRootLayout.setPadding(sidePadding, tbPadding, sidePadding, 0);
        mRootLayout.setOrientation(VERTICAL);
        mRootLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(mRootLayout);
        // The switch row must go into mRootLayout first, because initRadioArea then adds the
        // amount area and rule text below it.
        initSwitchRow(pContext);
        initRadioArea(pContext);
    }

    /**
     * 添加金额选项及其下方的金额文本
     * @param money 金额
     * @param isLast 是否是最后一个
     */
    private void addAmountItem(Context pContext, long money, boolean isLast) {
        // The leading invisible divider is added only for the first amount, in both rows, so the
        // rows keep the same sequence of weighted spacers and 40dp items. For amounts 200 and 100
        // the button row becomes spacer, 200, divider, 100, hidden divider, and the label row
        // spacer, 200, spacer, 100, spacer, which lines each label up under its button.
        if (mRadioContainer.getChildCount() == 0) {
            View first = createDivider();
            first.setVisibility(View.INVISIBLE);
            mRadioContainer.addView(first);

            View firstTick = createDivider();
            firstTick.setVisibility(View.INVISIBLE);
            mTickLayout.addView(firstTick);
        }
        mRadioContainer.addView(createAmountButton(pContext, money));

        View divider = createDivider();
        mRadioContainer.addView(divider);
        // Hiding the last item's trailing divider keeps its space but draws no line after the
        // final button.
        if (isLast) {
            divider.setVisibility(View.INVISIBLE);
        }
        View spacer = createDivider();
        spacer.setVisibility(View.INVISIBLE);
        mTickLayout.addView(createAmountView(money));
        mTickLayout.addView(spacer);
    }

    /**
     * 支付密码验证结果回调
     * @param pStatus 验证结果状态
     * @param pText 成功时为支付密码，失败时为提示信息
     */
    private void handlePayResult(PayStatus pStatus, String pDetail, String pText) {
        // Cleared first so an earlier wrong-password arming cannot swallow a finish caused by this
        // result.
        mIgnoreDismiss = false;
        if (mPwdDialog != null) {
            mPwdDialog.dismiss();
            mPwdDialog = null;
        }
        // On success the loading dialog stays up; submitSetting's task callback dismisses it.
        if (PayStatus.VERIFY_MOBILE_PAY_PWD_SUCCESS == pStatus) {
            //密码验证成功
            mPayPwd = pText;
            submitSetting();
        } else {
            LoadingDialog.INSTANCE.dismiss();
            if (PayStatus.MOBILE_PAY_PWD_ERROR == pStatus) {
                // Retry reopens the password dialog; the flag keeps the retry dialog's own
                // dismissal from finishing the flow.
                mIgnoreDismiss = true;
                showRetryDialog(pText, new Runnable() {
                    @Override
                    public void run() {
                        showPwdDialog();
                    }
                }, false);
            } else if (PayStatus.MOBILE_PAY_PWD_ERROR_LOCK == pStatus) {
                // For a locked password the retry dialog offers only cancel and forgotten
                // password, and no action is passed.
                showRetryDialog(pText, null, true);
            } else if (PayStatus.LOCERROR == pStatus) {
                notifyFinished();
            } else if (PayStatus.QT_INVALID == pStatus) {
                // An invalid token hands off to ContainerActivity with action code 4009911;
                // notifyFinished is not called on this path.
                Intent intent = new Intent();
                intent.putExtra("action_code", 4009911);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.setClassName(mContext, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
                mContext.startActivity(intent);
            } else {
                // Any other status shows the returned text and ends the flow.
                ToastUtils.show(mContext, pText);
                notifyFinished();
            }
        }
    }

    /**
     * 更新提示文本
     * @param pMoney 金额
     */
    private void updateTipText(String pMoney) {
        String tip = "单笔金额小于您设置的额度时，可体验快捷'无密支付'。";
        StringBuilder sb = new StringBuilder();
        // With the switch on and the amount "50", the rule reads "支付金额小于50元/次时，…"; an empty amount
        // or a switch that is off gives the generic sentence, and both forms end with the
        // bank-card line.
        if (mSwitchButton.isChecked() && !TextUtils.isEmpty(pMoney)) {
            sb.append("支付金额小于").append(pMoney).append("元/次时，无需输入手机支付密码。");
        } else {
            sb.append(tip);
        }
        mRuleText.setText(sb.append("\n以上规则，只针对银行卡支付").toString());
        mRuleText.postInvalidate();
    }

    /**
     * 密码验证错误弹框
     * @param pForceCancel
     */
    private void showRetryDialog(String pMsg, final Runnable pAction, final boolean pForceCancel) {
        // pForceCancel marks the locked case: the left button reads 取消 and only closes the
        // password dialog, otherwise it reads 重试 and also runs pAction.
        String btnText = "重试";
        if (pForceCancel) {
            btnText = "取消";
        }
        final PayDialog dialog = new PayDialog(mContext);
        dialog.setScreenOrientation(mScreenOrientation);
        dialog.setTitle("友情提醒");

        dialog.setNegativeButton(btnText, new OnClickListener() {
            public void onClick(View pView) {
                if (PayPwdLimitSetView.this.mPwdDialog != null) {
                    PayPwdLimitSetView.this.mPwdDialog.dismiss();
                }
                if (!pForceCancel && pAction != null) {
                    pAction.run();
                }
            }
        });
        dialog.setPositiveButton("忘记密码", new OnClickListener() {
            public void onClick(View pView) {
                // Without a network the toast appears and the dialog is shown again, so the
                // forgotten-password page opens only once a connection exists.
                if (!NetworkUtils.isNetworkAvailable(mContext)) {
                    ToastUtils.show(mContext, "网络环境不通");
                    if (dialog != null) {
                        dialog.show();
                    }
                } else {
                    if (PayPwdLimitSetView.this.mPwdDialog != null) {
                        PayPwdLimitSetView.this.mPwdDialog.dismiss();
                    }
                    new ForgetPwdPage(mContext).show(true);
                }
            }
        });
        // Any dismissal of this dialog calls notifyFinished, which an armed mIgnoreDismiss turns
        // into a reset on the retry path.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                notifyFinished();
            }
        });
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(DisplayUtils.dip2px(mContext, 310.0f), LayoutParams.WRAP_CONTENT);
        dialog.setMessage(pMsg, Gravity.CENTER, p);
        // The back key and outside touches cannot close it, so one of the two buttons decides the
        // next step.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void updateLimitState(boolean isOpen) {
        if (!DisplayUtils.isAvailable(mContext)) {
            return;
        }
    }

    /**
     * 初始化顶部开关设置
     */
    private void initSwitchRow(Context pContext) {
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(pContext, 50.0f));
        RelativeLayout switchRow = new RelativeLayout(pContext);
        switchRow.setLayoutParams(p);

        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        textParams.addRule(RelativeLayout.CENTER_VERTICAL);
        TextView titleText = new TextView(pContext);
        titleText.setGravity(Gravity.CENTER_VERTICAL);
        titleText.setText("小额免密支付");
        titleText.setTextColor(Color.BLACK);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(pContext, 16.0f));
        switchRow.addView(titleText, textParams);

        RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        btnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        btnParams.addRule(RelativeLayout.CENTER_VERTICAL);
        this.mSwitchButton = new PayPwdCustomRadioButton(pContext);
        this.mSwitchButton.setBackgroundDrawable(PayResources.getInstance(pContext).getStateDrawable(1073742054, 1073742053, 1073742054));
        this.mSwitchButton.setCancleCheckedAble(true);
        this.mSwitchButton.setLayoutParams(btnParams);
        this.mSwitchButton.setOnCheckedChangeListener(new PayPwdCustomRadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(PayPwdCustomRadioButton pButton, boolean pIsChecked) {
                PayLog.d("PayPwdLimitSetView", "switchBtn:" + pIsChecked);
                // Turning the switch on with no amount chosen preselects the button tagged "200";
                // turning it off clears the choice and restores the generic rule text, so
                // getCurrentLimitAmount then returns 0.
                if (pIsChecked) {
                    if (!PayPwdLimitSetView.this.mRadioContainer.hasChecked()) {
                        PayPwdLimitSetView.this.mRadioContainer.setCheckedByTag("200");
                    }
                } else {
                    PayPwdLimitSetView.this.mRadioContainer.clearChecked();
                    PayPwdLimitSetView.this.updateTipText("");
                }
            }
        });
        switchRow.addView(this.mSwitchButton);
        mRootLayout.addView(switchRow);
    }

    /**
     * 刷新限额数据
     */
    private void refreshData() {
        // Clearing both rows is required: addAmountItem inserts the leading spacer only into an
        // empty container, and repeated setParams calls would otherwise append a second set of
        // items.
        if (mRadioContainer != null) {
            mRadioContainer.removeAllViews();
        }
        if (mTickLayout != null) {
            mTickLayout.removeAllViews();
        }
        if (mParams != null && mParams.length > 0) {
            this.mIsOpen = (Boolean) mParams[0];
            if (this.mIsOpen) {
                // Example: 5000 fen becomes 50, later matched against the button tag "50". When
                // closed, the previous value (200 by default) is kept.
                this.mLastLimitAmount = (Long) mParams[1] / 100L; //单位是分，这里要除以100转为元
            }
            mLimitAmounts = (ArrayList) mParams[2];
            if (mLimitAmounts == null || mLimitAmounts.isEmpty()) {
                addDefaultAmounts();
            } else {
                // Only the final amount passes isLast true, which hides its trailing divider.
                for (int i = 0; i < mLimitAmounts.size(); i++) {
                    if (i == mLimitAmounts.size() - 1) {
                        addAmountItem(mContext, ((Long) mLimitAmounts.get(i)).longValue(), true);
                    } else {
                        addAmountItem(mContext, ((Long) mLimitAmounts.get(i)).longValue(), false);
                    }
                    PayLog.d("PayPwdLimitSetView", mLimitAmounts.get(i));
                }
            }
        } else {
            addDefaultAmounts();
        }
        // Open state checks the saved amount and the switch; closed state clears both. The amount
        // is passed to updateTipText either way, but it is shown only while the switch is checked.
        if (mIsOpen) {
            PayLog.d("PayPwdLimitSetView", "current mUserLastLimitAmount:" + mLastLimitAmount);
            mRadioContainer.setCheckedByTag(mLastLimitAmount + "");
            mSwitchButton.setChecked(true);
            updateTipText(mLastLimitAmount + "");
        } else {
            mRadioContainer.clearChecked();
            mSwitchButton.setChecked(false);
            updateTipText(mLastLimitAmount + "");
        }
    }

    /**
     * 初始化金额选框
     */
    private void initRadioArea(Context pContext) {
        // The wrapper stacks the button row above the label row on one background.
        mRadioWrapper = new LinearLayout(pContext);
        mRadioWrapper.setOrientation(VERTICAL);
        mRadioWrapper.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mRadioWrapper.setPadding(0, DisplayUtils.dip2px(pContext, 30.0f), 0, DisplayUtils.dip2px(pContext, 20.0f));
        mRadioWrapper.setGravity(Gravity.CENTER);
        this.mResourceHelper.setBackground(mRadioWrapper, -1073741655);

        // 底部金额提示标题frame
        mTickLayout = new LinearLayout(pContext);
        mTickLayout.setOrientation(HORIZONTAL);
        mTickLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mTickLayout.setPadding(0, 0, 0, DisplayUtils.dip2px(pContext, 10.0f));
        mTickLayout.setGravity(Gravity.CENTER);

        // 金额选框容器view
        mRadioContainer = new PayPwdRadioContainerView(pContext);
        mRadioContainer.setOrientation(HORIZONTAL);
        mRadioContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mRadioContainer.setPadding(0, DisplayUtils.dip2px(pContext, 10.0f), 0, DisplayUtils.dip2px(pContext, 5.0f));
        mRadioContainer.setGravity(Gravity.CENTER);
        // Checking any amount also turns the switch on and writes that amount into the rule text;
        // when nothing is checked afterward, the switch is left as it is.
        mRadioContainer.setOnchangedListener(new PayPwdCustomRadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(PayPwdCustomRadioButton pButton, boolean pIsChecked) {
                if (PayPwdLimitSetView.this.mRadioContainer.hasChecked()) {
                    PayPwdLimitSetView.this.mSwitchButton.setChecked(true);
                    PayPwdLimitSetView.this.updateTipText(mRadioContainer.getCheckedButton().getTag().toString());
                }
            }
        });

        // 按顺序add到mRadioWrapper上
        mRadioWrapper.addView(mRadioContainer);
        mRadioWrapper.addView(mTickLayout);
        mRootLayout.addView(mRadioWrapper);

        // 规则tip文本view
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        p.topMargin = DisplayUtils.dip2px(pContext, 10.0f);
        mRuleText = new TextView(pContext);
        mRuleText.setLayoutParams(p);
        mRuleText.setText("单笔金额小于您设置的额度时，可体验快捷'无密支付'。\n以上规则，只针对银行卡支付");
        mRootLayout.addView(mRuleText);
    }

    /**
     * 添加默认金额
     */
    private void addDefaultAmounts() {
        // Amounts in yuan, in descending order, used when no params or no amount list are given.
        addAmountItem(mContext, 200L, false);
        addAmountItem(mContext, 100L, false);
        addAmountItem(mContext, 50L, false);
        addAmountItem(mContext, 30L, false);
        addAmountItem(mContext, 10L, true);
    }

    /**
     * 创建分割线
     * @return ImageView
     */
    private View createDivider() {
        // Weight 1 with MATCH_PARENT width makes the dividers in a horizontal row share the
        // leftover width equally, spacing the 40dp items evenly.
        ImageView divider = new ImageView(mContext);
        divider.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f));
        divider.setBackgroundDrawable(PayResources.getInstance(mContext).getDrawable(-1073741606));
        return divider;
    }

    /**
     * 判断设置是否改变
     */
    private boolean hasSettingChanged() {
        PayLog.d("PayPwdLimitSetView", "switchBtn checked:" + mSwitchButton.isChecked());
        PayLog.d("PayPwdLimitSetView", "mIsOpen :" + mIsOpen);
        // The switch is compared with the state loaded in refreshData. When both are on, only a
        // change of amount counts. With the switch on but no amount checked, nothing counts as a
        // change, so no limit is submitted.
        if (mSwitchButton.isChecked() && !mRadioContainer.hasChecked()) {
            return false;
        }
        if (mSwitchButton.isChecked() == mIsOpen) {
            if (mSwitchButton.isChecked()) {
                long limitMoney = Long.parseLong(mRadioContainer.getCheckedButton().getTag().toString());
                // Example: with a loaded limit of 50, checking 100 gives the modify messages and
                // true, while checking 50 gives empty messages and false.
                mConfirmMessage = (limitMoney == mLastLimitAmount) ? "" : "确认修改小额免密的金额吗?";
                mResultMessage = (limitMoney == mLastLimitAmount) ? "" : "小额免密的金额修改成功";
                return (limitMoney == mLastLimitAmount) ? false : true;
            } else {
                return false;
            }
        }
        // Here the switch differs from mIsOpen: on means it is being opened, off means it is being
        // closed, and either one counts as a change.
        if (mSwitchButton.isChecked()) {
            mConfirmMessage = "确认开启小额免密支付吗?";
            mResultMessage = "小额免密支付已开启";
        } else {
            mConfirmMessage = "确认关闭小额免密支付吗?";
            mResultMessage = "小额免密支付已关闭";
        }
        return true;
    }

    /**
     * 显示确定修改弹框
     */
    private void showConfirmDialog() {
        // Shows mConfirmMessage from hasSettingChanged; cancel ends the flow through
        // notifyFinished and confirm moves on to the password dialog.
        PayDialog mConfirmDialog = new PayDialog(mContext);
        mConfirmDialog.setScreenOrientation(0);
        mConfirmDialog.setTitle("小额免密支付");
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(DisplayUtils.dip2px(mContext, 310.0f), LayoutParams.WRAP_CONTENT);
        mConfirmDialog.setMessage(mConfirmMessage, Gravity.CENTER, p);
        mConfirmDialog.setNegativeButton("取消", null);
        mConfirmDialog.setNegativeButton("取消", new OnClickListener() {
            @Override
            public void onClick(View pView) {
                PayPwdLimitSetView.this.notifyFinished();
            }
        });
        mConfirmDialog.setPositiveButton("确定", new OnClickListener() {
            @Override
            public void onClick(View pView) {
                PayPwdLimitSetView.this.showPwdDialog();
            }
        });
        mConfirmDialog.show();
    }

    /**
     * 显示输入支付密码弹框
     */
    private void showPwdDialog() {
        mPwdDialog = new PwdPayDialog(mContext, 0);
        mPwdDialog.setCallback(new PwdPayDialog.PwdPayCallback() {
            @Override
            public void onCancel() {
                PayPwdLimitSetView.this.notifyFinished();
            }

            @Override
            public void onConfirm(String pPayPassword) {
                // Without a network the password dialog stays open and only a toast is shown.
                if (!NetworkUtils.isNetworkAvailable(mContext)) {
                    ToastUtils.show(mContext, "请检查您的网络是否可用");
                    LoadingDialog.INSTANCE.dismiss();
                } else {
                    PayPwdLimitSetView.this.mPwdDialog.dismiss();
                    // The password is added to the shared mIntent, which is then passed to
                    // PayPwdSetRequest.
                    PayPwdLimitSetView.this.mIntent.putExtra("pay_pwd", pPayPassword);
                    PayPwdSetRequest request = new PayPwdSetRequest(mContext);
                    // Verification reports through onResult to handlePayResult, which chooses
                    // between submitting, retrying and finishing.
                    request.request(mIntent, new PayListener() {
                        @Override
                        public void onStart() {
                            LoadingDialog.INSTANCE.show(mContext, "正在设置,请稍候...");
                        }

                        @Override
                        public void onResult(PayStatus pStatus, String pDetail, String pText) {
                            handlePayResult(pStatus, pDetail, pText);
                        }

                        @Override
                        public void onStatus(boolean pIsSuccess, String pMsg) {
                            // onStatus reuses the loading dialog to show progress messages and
                            // closes it on success.
                            if (pIsSuccess) {
                                LoadingDialog.INSTANCE.dismiss();
                            } else {
                                LoadingDialog.INSTANCE.show(mContext, pMsg);
                            }
                        }
                    });
                }
            }

            @Override
            public void onForgetPassword() {
                // nothing to do
            }
        });
        mPwdDialog.showKeyboard();
        mPwdDialog.show();
    }

    /**
     * 提交小额免密开关和额度设置
     */
    private void submitSetting() {
        long limitAmount;
        // The user id and token come from the intent given to handleIntent.
        String qhUserId = mIntent.getStringExtra("qihoo_user_id");
        String accessToken = mIntent.getStringExtra("access_token");
        String openStatus = "N";
        // The server takes fen: a 50 yuan choice is sent as 5000 with status "Y", and switching
        // off sends 20000 with status "N".
        if (mSwitchButton.isChecked()) {
            openStatus = "Y";
            limitAmount = getCurrentLimitAmount() * 100; // 转为分单位
        } else {
            limitAmount = 20000; // 关闭时默认设成20000分
        }
        mPayTask = new PayPwdSetTask(mContext, new CallbackRegistry.HttpCallback<PayPwdSetTask.PayPwdSetResult>() {

            @Override
            public void onResult(int pCode, String pMsg, PayPwdSetTask.PayPwdSetResult pResult) {
                LoadingDialog.INSTANCE.dismiss();
                // A nonzero code shows the task's message and skips all local state updates.
                if (pCode != 0) {
                    ToastUtils.show(mContext, pMsg);
                } else {
                    String message;
                    if (pResult != null && pResult.isSuccess()) {
                        // On success the local copies follow the switch: opening stores the flag
                        // and the limit in fen, e.g. 5000 for 50 yuan, while closing stores only
                        // the off flag and keeps the saved limit.
                        if (mSwitchButton.isChecked()) {
                            updateLimitState(true);
                            BiPayHelper.setLimitSwitch(true);
                            BiPayHelper.setPayLimit((int)getCurrentLimitAmount() * 100);
                            PrefsUtils.putBoolean(mContext, "pay_pwd_limit_switch", true);
                            PrefsUtils.putLong(mContext, "pay_pwd_limit", getCurrentLimitAmount() * 100);
                        } else {
                            updateLimitState(false);
                            BiPayHelper.setLimitSwitch(false);
                            PrefsUtils.putBoolean(mContext, "pay_pwd_limit_switch", false);
                        }
                        // The prepared result text is used first; the server's message replaces it
                        // only when it is empty.
                        message = mResultMessage;
                        if (TextUtils.isEmpty(message)) {
                            message = pResult.getMessage();
                        }
                    } else {
                        message = "您的小额免密支付更改失败";
                        if (TextUtils.isEmpty(message)) {
                            message = pResult.getMessage();
                        }
                    }
                    ToastUtils.show(mContext, message);
                }
                // Every outcome clears the task and then ends the flow.
                mPayTask = null;
                notifyFinished();
            }
        });
        mPayTask.execute(qhUserId, accessToken, "" + limitAmount, openStatus, mPayPwd);
    }

    /**
     * 完成
     */
    private void notifyFinished() {
        if (mIgnoreDismiss) {
            mIgnoreDismiss = false;
            return;
        }
        if (mListener != null) {
            mListener.onAction(65305, this, 0);
        }
    }

    public final void handleIntent(Intent pIntent) {
        mIntent = pIntent;
        // The extra defaults to true, so a missing value is treated as landscape.
        mLandscape = mIntent.getBooleanExtra("screen_orientation", true);
        mScreenOrientation = mLandscape ? 65282 : 65281;
        // hasSettingChanged must run first because it fills mConfirmMessage and mResultMessage for
        // the later dialogs; when nothing changed, the flow ends at once.
        if (hasSettingChanged()) {
            showConfirmDialog();
        } else {
            notifyFinished();
        }
    }
}
