package com.zentero.qcoinpay.payview.page;

import android.content.res.Configuration;
import android.view.View;
import android.widget.TextView;

import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.callback.BackNavigable;
import com.zentero.qcoinpay.callback.PayViewCallback;
import com.zentero.qcoinpay.json.models.OrderModel;
import com.zentero.qcoinpay.json.models.PayCredentials;
import com.zentero.qcoinpay.payview.panel.PayMethodPanel;

import java.util.ArrayList;
import java.util.List;

/**
 * The pay screen: a note while the order is fetched, then the pay-method panel; the password
 * pages open over it.
 */
public class PayMainPage extends BasePage {

    public PayMethodPanel payTypeView;
    private final TextView loadingPage;
    private final List<View> pages = new ArrayList<View>();
    private OrderModel order;

    public PayMainPage(QcoinActivity activity, PayCredentials credentials, final PayViewCallback callback) {
        super(activity, "Q币支付", new BackNavigable() {
            @Override
            public void goBack() {
                callback.showExitPop();
            }
        });
        loadingPage = addText("正在获取订单信息...");
        payTypeView = new PayMethodPanel(activity, credentials, callback);
        content.addView(payTypeView.getContainer());
    }

    public void setOrder(OrderModel order) {
        this.order = order;
        payTypeView.setPayInfo(order);
        hideLoadingPage();
    }

    public boolean isLoadingPageShown() {
        return loadingPage.getVisibility() == View.VISIBLE;
    }

    public void hideLoadingPage() {
        loadingPage.setVisibility(View.GONE);
    }

    /** No order is left to pay: fetching it ended without one. */
    public boolean isPayFinished() {
        return order == null && !isLoadingPageShown();
    }

    public void addPage(View page) {
        if (page.getParent() == null) {
            getRootView().addView(page);
            pages.add(page);
        }
    }

    public void showMainPage() {
        for (View page : pages) {
            getRootView().removeView(page);
        }
        pages.clear();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        payTypeView.onConfigurationChanged(newConfig);
    }
}
