/*
 * Shows one bound bank card's per-payment and monthly limits with a picker for the security limit,
 * and can change that limit or unbind the card. onStateChanged builds every view, so it must run
 * before setBindCard, which writes the card limits and starts a credit query whose reply fills the
 * picker. applyIntent then sends the picked value if it differs from currentLimit. Server amounts
 * are one hundred times the displayed ones. Each task field is cleared in its own callback.
 */
package com.qihoo.gamecenter.sdk.pay.accountsetting.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.http.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.common.util.ToastUtils;
import com.qihoo.gamecenter.sdk.pay.PayViewId;
import com.qihoo.gamecenter.sdk.pay.component.APayWidget;
import com.qihoo.gamecenter.sdk.pay.component.LoadingDialog;
import com.qihoo.gamecenter.sdk.pay.component.PayPopupCreditInfo;
import com.qihoo.gamecenter.sdk.pay.model.BoundBankCard;
import com.qihoo.gamecenter.sdk.pay.service.OrderService;
import com.qihoo.gamecenter.sdk.pay.task.BankQueryTask;
import com.qihoo.gamecenter.sdk.pay.task.QueryCreditTask;
import com.qihoo.gamecenter.sdk.pay.task.SetLimitTask;
import com.qihoo.gamecenter.sdk.pay.task.UnbindCardTask;
import com.qihoo.gamecenter.sdk.pay.util.SecurityLimitStore;

import java.util.ArrayList;
import java.util.List;

public class BindCardDetailView extends APayWidget
{
  /**
   * The scroll view's below-rule in onStateChanged refers to this id, so the header must carry it.
   */
  private static final int accountInfoViewId = PayViewId.PAY_CARD_DETAIL_ACCOUNT_INFO.ordinal();
  private LinearLayout contentLayout;
  /**
   * Security limit in displayed units; applyIntent sends a pick only when it differs from this,
   * and a credit query or a successful change overwrites it.
   */
  private long currentLimit = 200L;
  private Context context;
  private PayPopupCreditInfo creditInfo;
  private Intent intent;
  private QueryCreditTask queryCreditTask;
  private SetLimitTask setLimitTask;
  private TextView monthlyLimitView;
  private TextView singleLimitView;
  private UnbindCardTask unbindTask;

  public BindCardDetailView(Context context)
  {
    super(context);
    this.context = context;
  }

  /**
   * Makes the 2-pixel divider between stacked limit rows: a bitmap resource is tiled both ways
   * over a white background, while any other drawable is dropped and only a solid color is set.
   */
  private View createBackgroundView()
  {
    ImageView imageView = new ImageView(this.context);
    Drawable drawable = this.res.getDrawable(1073742048);
    if ((drawable instanceof BitmapDrawable))
    {
      ((BitmapDrawable)drawable).setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
      imageView.setBackgroundColor(-1);
      imageView.setScaleType(ImageView.ScaleType.FIT_XY);
      imageView.setImageDrawable(drawable);
      return imageView;
    }
    imageView.setBackgroundColor(-1710619);
    return imageView;
  }

  /**
   * Text size goes through scaleDimen and is applied in dp units (unit 1).
   */
  private TextView createLabelView(CharSequence text, float textSize, int color)
  {
    TextView textView = new TextView(this.context);
    textView.setText(text);
    textView.setSingleLine();
    textView.setTextColor(color);
    textView.setTextSize(1, scaleDimen(textSize));
    return textView;
  }

  /**
   * Adds the payment-limit title and a framed box of two rows, keeping the value labels for
   * setBindCard. Mode 65282 places the rows side by side at half weight each; any other mode
   * stacks them with a divider.
   */
  private void buildLimitSection(int mode)
  {
    int margin = DisplayUtils.dpToPx(this.context, 10.0F);
    int padding = DisplayUtils.dpToPx(this.context, 10.0F);
    DisplayUtils.dpToPx(this.context, 14.0F);
    LinearLayout.LayoutParams params1 = createLayoutParams(new int[0]);
    params1.bottomMargin = margin;
    this.contentLayout.addView(createLabelView("支付限额", 14.7F, -9934744), params1);
    LinearLayout.LayoutParams params2 = createLayoutParams(new int[] { -1 });
    // One and a half margins, with integer division: 15 px gives 22 px.
    params2.bottomMargin = (margin * 3 / 2);
    LinearLayout layout1 = new LinearLayout(this.context);
    // The 2-pixel padding lets this background show around the white rows as a frame.
    layout1.setPadding(2, 2, 2, 2);
    layout1.setLayoutParams(params2);
    layout1.setBackgroundColor(-1710619);
    layout1.setOrientation(mode == 65282 ? 0 : 1);
    this.contentLayout.addView(layout1);
    LinearLayout.LayoutParams params3 = createLayoutParams(new int[] { -1 });
    if (mode == 65282)
    {
      params3.weight = 0.5F;
      // These one-pixel margins and the second row's leave a 2-pixel gap where the frame color
      // shows as a separator.
      params3.rightMargin = 1;
    }
    LinearLayout layout2 = new LinearLayout(this.context);
    layout2.setOrientation(0);
    layout2.setBackgroundColor(-1);
    layout2.setPadding(padding, padding, padding, padding);
    layout1.addView(layout2, params3);
    LinearLayout.LayoutParams params4 = createLayoutParams(new int[0]);
    params4.weight = 0.5F;
    layout2.addView(createLabelView("单笔限额", 14.7F, -13421773), params4);
    LinearLayout.LayoutParams params5 = createLayoutParams(new int[0]);
    params5.weight = 0.5F;
    this.singleLimitView = createLabelView("3000元", 14.7F, -6710887);
    // Gravity 5 right-aligns the amount; setBindCard replaces the text with the card's limit.
    this.singleLimitView.setGravity(5);
    layout2.addView(this.singleLimitView, params5);
    if (mode != 65282)
      layout1.addView(createBackgroundView(), createLayoutParams(-1, 2));
    LinearLayout.LayoutParams params6 = createLayoutParams(new int[] { -1 });
    if (mode == 65282)
    {
      params6.weight = 0.5F;
      params6.leftMargin = 1;
    }
    LinearLayout layout3 = new LinearLayout(this.context);
    layout3.setOrientation(0);
    layout3.setBackgroundColor(-1);
    layout3.setPadding(padding, padding, padding, padding);
    layout1.addView(layout3, params6);
    LinearLayout.LayoutParams params7 = createLayoutParams(new int[0]);
    params7.weight = 0.5F;
    layout3.addView(createLabelView("每月限额", 14.7F, -13421773), params7);
    LinearLayout.LayoutParams params8 = createLayoutParams(new int[0]);
    params8.weight = 0.5F;
    this.monthlyLimitView = createLabelView("5000元", 14.7F, -6710887);
    this.monthlyLimitView.setGravity(5);
    layout3.addView(this.monthlyLimitView, params8);
  }

  /**
   * No sizes gives wrap-content both ways, one size sets only the width, and two or more use the
   * first two as width and height.
   */
  protected final LinearLayout.LayoutParams createLayoutParams(int... sizes)
  {
    if ((sizes == null) || (sizes.length <= 0))
      return new LinearLayout.LayoutParams(-2, -2);
    if (sizes.length == 1)
      return new LinearLayout.LayoutParams(sizes[0], -2);
    return new LinearLayout.LayoutParams(sizes[0], sizes[1]);
  }

  @Override
  protected void onAttachedToWindow()
  {
    super.onAttachedToWindow();
    // Restores the picker's state whenever the view is attached again.
    if (this.creditInfo != null)
      this.creditInfo.reset();
  }

  @Override
  protected void onDetachedFromWindow()
  {
    super.onDetachedFromWindow();
    // Clearing the field as well as cancelling lets a later setBindCard start a new query, since
    // it returns early while the field is set.
    if (this.queryCreditTask != null)
    {
      this.queryCreditTask.cancel(true);
      this.queryCreditTask = null;
    }
  }

  /**
   * Builds the screen for the given mode: a 40 dp header pinned to the top (rule 10) and a scroll
   * view below it (rule 3) holding contentLayout. Mode 65282 pads the content 15 dp vertically and
   * 80 dp horizontally; other modes use 20 dp on every side.
   */
  @Override
  public void onStateChanged(int mode)
  {
    int verticalPadding;
    int horizontalPadding;
    if (65282 == mode)
    {
      verticalPadding = DisplayUtils.dpToPx(this.context, 15.0F);
      horizontalPadding = DisplayUtils.dpToPx(this.context, 80.0F);
    }
    else
    {
      horizontalPadding = DisplayUtils.dpToPx(this.context, 20.0F);
      verticalPadding = horizontalPadding;
    }
    RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(-1, DisplayUtils.dpToPx(this.context, 40.0F));
    nameParams.addRule(10);
    AccountNameView accountNameView = new AccountNameView(this.context);
    accountNameView.setId(accountInfoViewId);
    accountNameView.setLayoutParams(nameParams);
    accountNameView.setPadding(horizontalPadding, 0, 0, 0);
    addView(accountNameView);
    RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(-1, -1);
    scrollParams.addRule(3, accountInfoViewId);
    ScrollView scrollView = new ScrollView(this.context);
    scrollView.setLayoutParams(scrollParams);
    addView(scrollView);
    this.contentLayout = new LinearLayout(this.context);
    this.contentLayout.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
    this.contentLayout.setOrientation(1);
    this.contentLayout.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
    scrollView.addView(this.contentLayout);
    buildLimitSection(mode);
    // The security limit picker, which setBindCard fills from the credit query.
    LinearLayout.LayoutParams labelParams = createLayoutParams(new int[0]);
    labelParams.bottomMargin = DisplayUtils.dpToPx(this.context, 10.0F);
    this.contentLayout.addView(createLabelView("安全额度（元）", 14.7F, -9934744), labelParams);
    this.creditInfo = new PayPopupCreditInfo(this.context);
    this.contentLayout.addView(this.creditInfo, createLayoutParams(new int[] { -1 }));
  }

  /**
   * Sends the picked security limit when it differs from currentLimit; nothing is sent without a
   * built picker or a selection. Example: currentLimit 200 and key "500" send "50000"; on success
   * currentLimit becomes 500, so repeating the same pick sends nothing.
   */
  public final void applyIntent(Intent intent)
  {
    this.intent = intent;
    String userId = this.intent.getStringExtra("qihoo_user_id");
    String accessToken = this.intent.getStringExtra("access_token");
    if (this.creditInfo == null)
      return;
    String selectedKey = this.creditInfo.getSelectedKey();
    if (TextUtils.isEmpty(selectedKey))
      return;
    final long limit = DisplayUtils.parseLong(selectedKey);
    if (limit != this.currentLimit)
    {
      if (TextUtils.isEmpty(selectedKey))
        return;
      this.setLimitTask = new SetLimitTask(this.context, new CallbackRegistry.HttpCallback()
      {
        public void onResult(int code, String message, SetLimitTask.Result result)
        {
          // A non-zero code shows the server's message; a zero code still needs a result reporting
          // success before the new limit is kept.
          if (code != 0)
          {
            ToastUtils.show(BindCardDetailView.this.context, message);
          }
          else if ((result != null) && (result.isSuccess()))
          {
            ToastUtils.show(BindCardDetailView.this.context, "您的安全额度更改成功~");
            BindCardDetailView.this.currentLimit = limit;
            // Stored in server units, one hundred times the displayed limit.
            SecurityLimitStore.saveLimit(BindCardDetailView.this.context, BindCardDetailView.this.currentLimit * 100L);
          }
          else
          {
            ToastUtils.show(BindCardDetailView.this.context, "安全额度设置失败");
          }
          BindCardDetailView.this.setLimitTask = null;
        }

        // The callback interface declares this untyped overload; it casts the result and forwards
        // to the typed method above.
        @Override
        public void onResult(int code, String message, Object result)
        {
          onResult(code, message, (SetLimitTask.Result)result);
        }
      });
      this.setLimitTask.execute(new String[] { userId, accessToken, String.valueOf(limit * 100L) });
    }
  }

  /**
   * Cancels any unbind still held in the field, shows a loading dialog and sends user id, token,
   * card id and card token in that order. On success the card list is queried again under
   * "user_query"; when that reply arrives, whatever its code, the dialog closes, onUnbound runs if
   * given and the list is marked dirty. Both failure paths close the dialog at once without
   * running onUnbound.
   */
  public final void unbindCard(final String userId, final String accessToken, String cardId, String cardToken, final Runnable onUnbound)
  {
    if (this.unbindTask != null)
      this.unbindTask.cancel(true);
    LoadingDialog.INSTANCE.show(this.context, "正在解绑您的银行卡...");
    this.unbindTask = new UnbindCardTask(this.context, new CallbackRegistry.HttpCallback()
    {
      public void onResult(int code, String message, UnbindCardTask.Result result)
      {
        if (code != 0)
        {
          ToastUtils.show(BindCardDetailView.this.context, message);
          LoadingDialog.INSTANCE.dismiss();
        }
        else if ((result != null) && (result.isSuccess()))
        {
          ToastUtils.show(BindCardDetailView.this.context, "您的银行卡解绑成功");
          OrderService.queryBankCards(BindCardDetailView.this.context, userId, accessToken, "user_query", new CallbackRegistry.HttpCallback()
          {
            public void onResult(int queryCode, String queryMessage, BankQueryTask.Result queryResult)
            {
              LoadingDialog.INSTANCE.dismiss();
              if (onUnbound != null)
                onUnbound.run();
              OrderService.setCardListDirty(true);
            }

            @Override
            public void onResult(int queryCode, String queryMessage, Object queryResult)
            {
              onResult(queryCode, queryMessage, (BankQueryTask.Result)queryResult);
            }
          });
        }
        else
        {
          ToastUtils.show(BindCardDetailView.this.context, "解绑失败，请稍后再试...");
          LoadingDialog.INSTANCE.dismiss();
        }
        BindCardDetailView.this.unbindTask = null;
      }

      @Override
      public void onResult(int code, String message, Object result)
      {
        onResult(code, message, (UnbindCardTask.Result)result);
      }
    });
    this.unbindTask.execute(new String[] { userId, accessToken, cardId, cardToken });
  }

  /**
   * Writes the card limits divided by 100 (300000 shows as 3000元), then queries the security limit
   * options with the picker disabled until the reply. Stops after the labels if the picker is not
   * built, and starts nothing while an earlier query is pending.
   */
  public void setBindCard(BoundBankCard card, final String userId, final String accessToken)
  {
    if (this.singleLimitView != null)
      this.singleLimitView.setText(card.getSingleLimit() / 100L + "元");
    if (this.monthlyLimitView != null)
      this.monthlyLimitView.setText(card.getMonthlyLimit() / 100L + "元");
    if (this.creditInfo == null)
      return;
    if (this.queryCreditTask != null)
      return;
    this.creditInfo.setEnabled(false);
    this.queryCreditTask = new QueryCreditTask(this.context, new CallbackRegistry.HttpCallback()
    {
      public void onResult(int code, String message, QueryCreditTask.Result result)
      {
        if ((result != null) && (result.isSuccess()))
        {
          // Converted to displayed units so it can be matched against the options below.
          BindCardDetailView.this.currentLimit = result.getCurrentLimit() / 100L;
          long[] limits = result.getLimitOptions();
          List options;
          int selection;
          if ((limits != null) && (limits.length != 0))
          {
            options = new ArrayList();
            selection = 0;
            // Keeps only positive options, in displayed units, and selects the matching one by its
            // index among those kept. Example: 10000, 0, 50000 with currentLimit 500 give "100",
            // "500" and selection 1; with no match the first stays selected.
            for (int index = 0; index < limits.length; index++)
            {
              long limit = limits[index];
              if (limit > 0L)
              {
                long yuan = limit / 100L;
                if (BindCardDetailView.this.currentLimit == yuan)
                  selection = options.size();
                options.add(new Pair(Integer.valueOf(0), "" + yuan));
              }
            }
          }
          else
          {
            options = null;
            selection = 0;
          }
          // Without usable options the picker stays disabled and shows only the current limit, as
          // after a failed query, which keeps the previous currentLimit.
          if ((options != null) && (!options.isEmpty()))
          {
            BindCardDetailView.this.creditInfo.setEnabled(true);
            BindCardDetailView.this.creditInfo.setInfoList(options, "");
            BindCardDetailView.this.creditInfo.setSelection(selection);
          }
          else
          {
            BindCardDetailView.this.creditInfo.setEnabled(false);
            BindCardDetailView.this.creditInfo.setCurrentInfo(new Pair(Integer.valueOf(0), String.valueOf(BindCardDetailView.this.currentLimit)));
          }
        }
        else if (BindCardDetailView.this.creditInfo != null)
        {
          BindCardDetailView.this.creditInfo.setEnabled(false);
          BindCardDetailView.this.creditInfo.setCurrentInfo(new Pair(Integer.valueOf(0), String.valueOf(BindCardDetailView.this.currentLimit)));
        }
        // Lets the next setBindCard start a fresh query.
        BindCardDetailView.this.queryCreditTask = null;
      }

      @Override
      public void onResult(int code, String message, Object result)
      {
        onResult(code, message, (QueryCreditTask.Result)result);
      }
    });
    this.queryCreditTask.execute(new String[] { userId, accessToken });
  }
}
