/*
 * Shows a CouponListView for choosing a coupon and returns the choice to the caller. run stores
 * the host activity and intent and installs a SelectCouponLayerControl, with no orientation step.
 * On create, the control picks a display type from the intent's screen_orientation extra. On back
 * press, it puts the selected coupon into the activity result before the base back handling. A new
 * intent with one of two action codes closes the open dialogs, finishes this activity, and starts
 * that intent.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.ActivityLoader;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.pay.CouponItem;
import com.qihoo.gamecenter.sdk.pay.component.LoadingDialog;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;

public class SelectCouponLayer implements ActivityLoader.ControlCallback {
    private Activity activity;
    private Intent intent;
    private CouponListView couponListView;
    /**
     * Display type handed to the list view. It is set in onCreateControl from isLandscape.
     */
    private int orientation;

    protected final boolean isLandscape() {
        // Reads the stored intent, so it works only after run. A missing extra counts as true.
        return this.intent.getBooleanExtra("screen_orientation", true);
    }

    @Override
    public void run(ActivityHost host, Intent intent) {
        this.activity = (Activity) host;
        this.intent = intent;
        // If the cast or control install throws, the error goes to PayLog and no control is set.
        try {
            ((ActivityControlHost) this.activity).setActivityControl(new SelectCouponLayerControl(host));
        } catch (Throwable e) {
            PayLog.error("SelectCouponLayer", "error on set control", e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    private class SelectCouponLayerControl extends BaseActivityControl {

        public SelectCouponLayerControl(final ActivityHost host) {
            super(host);
        }

        @Override
        public void onBackPressedControl() {
            // Return the chosen coupon, or empty values when none is selected.
            CouponItem selectedCoupon = SelectCouponLayer.this.couponListView.getSelectedCoupon();
            Intent intent = new Intent();
            if (selectedCoupon != null) {
                // coupon_limit is added only when a coupon is selected. The else branch puts empty
                // strings for coupon_id and coupon_amount only.
                intent.putExtra("coupon_id", selectedCoupon.getCouponId());
                intent.putExtra("coupon_amount", selectedCoupon.getCouponAmount());
                intent.putExtra("coupon_limit", selectedCoupon.getCouponLimit());
            } else {
                intent.putExtra("coupon_id", "");
                intent.putExtra("coupon_amount", "");
            }
            // The result, always with code 0, is set before the base back handling runs.
            SelectCouponLayer.this.activity.setResult(0, intent);
            super.onBackPressedControl();
        }

        @Override
        public void onCreateControl(final Bundle bundle) {
            super.onCreateControl(bundle);
            SelectCouponLayer.this.activity.getWindow().setBackgroundDrawable(null);
            // For example, with no screen_orientation extra, isLandscape returns true and the
            // display type is 65282. An extra of false gives 65281.
            SelectCouponLayer.this.orientation = (SelectCouponLayer.this.isLandscape() ? 65282 : 65281);
            SelectCouponLayer.this.couponListView = new CouponListView(SelectCouponLayer.this.activity, SelectCouponLayer.this.intent);
            SelectCouponLayer.this.couponListView.setDisplayType(SelectCouponLayer.this.orientation);
            SelectCouponLayer.this.activity.setContentView(SelectCouponLayer.this.couponListView);
        }

        @Override
        public void onDestroyControl() {
            super.onDestroyControl();
        }

        @Override
        public void onNewIntentControl(final Intent intent) {
            // The base handler runs first here, even for a null intent, unlike the other layers.
            super.onNewIntentControl(intent);
            if (intent == null) {
                return;
            }
            int actionCode = intent.getIntExtra("action_code", -1);
            // For either code, the shared LoadingDialog and any current PayDialog are dismissed.
            // This activity is finished, and then the unchanged incoming intent is started from
            // it.
            if (actionCode == 4010201 || actionCode == 4009911) {
                LoadingDialog.INSTANCE.dismiss();
                if (PayDialog.getCurrent() != null) {
                    PayDialog.getCurrent().dismiss();
                }
                SelectCouponLayer.this.activity.finish();
                SelectCouponLayer.this.activity.startActivity(intent);
            }
        }

        @Override
        public void onWindowFocusChangedControl(boolean hasFocus) {
            // Only delegates. This layer has no one-time focus setup.
            super.onWindowFocusChangedControl(hasFocus);
        }
    }
}
