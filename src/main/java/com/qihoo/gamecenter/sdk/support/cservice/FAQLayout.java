/*
 * Shows a scrollable list of FAQ entries whose answers expand and collapse on tap, loaded from a
 * remote query with a local fallback. The constructor shows a loading indicator and starts a
 * FaqQueryTask, and FaqQueryCallback parses the returned JSON, saves the raw response to
 * FeedbackPrefs and builds the views. The outer object's "content" field is itself a JSON string
 * holding error_code and a "faqs" array of title/content objects. When the result is null,
 * unparsable, has empty content or reports a nonzero error_code, parseFaqs reads the saved
 * response or the built-in JSON instead. Both parse paths fill faqTitles and faqContents, which
 * buildFaqViews reads, and onClick toggles each card through its ItemTag.
 */
package com.qihoo.gamecenter.sdk.support.cservice;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.task.TaskCallback;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.common.util.ToastUtils;
import com.qihoo.gamecenter.sdk.common.view.CustomLinkMovementMethod;
import com.qihoo.gamecenter.sdk.support.component.ViewComponent;
import com.qihoo.gamecenter.sdk.support.cservice.task.FaqQueryTask;
import com.qihoo.gamecenter.sdk.support.theme.ThemeManager;
import com.qihoo.gamecenter.sdk.support.utils.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FAQLayout extends FrameLayout implements View.OnClickListener, ViewComponent {
	private Activity activity;
	private ThemeManager imgAdatper;

	/**
	 * Titles in display order; only non-blank titles are added, and a parse clears it before
	 * refilling.
	 */
	private ArrayList faqTitles = new ArrayList();
	/**
	 * Answer text keyed by the title's hashCode(); buildFaqViews looks answers up with the same
	 * key, so every title in faqTitles needs an entry here.
	 */
	private SparseArray faqContents = new SparseArray();

	/**
	 * Static, so every instance shares the values set by the most recent constructor;
	 * buildFaqViews reads them for card and text margins.
	 */
	private static int verticalMargin;
	private static int horizontalMargin;
	private static int innerMargin;
	/**
	 * Created on the first showLoading call and reused afterwards.
	 */
	private CustProgressBar progressBar;

	public FAQLayout(Activity activity) {
		super(activity);
		this.activity = activity;
		imgAdatper = ThemeManager.getInstance(this.activity);
		// Starts the query; the list is built later from FaqQueryCallback.onResult.
		loadFaqs();
		verticalMargin = DisplayUtils.dipToPx(activity, 10.0F);
		horizontalMargin = DisplayUtils.dipToPx(activity, 8.0F);
		innerMargin = DisplayUtils.dipToPx(activity, 6.0F);
	}

	/**
	 * The indicator shown here is removed by hideLoading at the start of the callback.
	 */
	private void loadFaqs() {
		showLoading();
		FaqQueryTask controller = new FaqQueryTask(activity, null);
		controller.execute(new FaqQueryCallback(), "");
	}

	/**
	 * Fallback parser for the same format as the callback, but it never writes to FeedbackPrefs.
	 * If the outer "content" is empty it shows error_msg and returns without touching the views.
	 * On an exception, any titles parsed before it stay and are still built.
	 */
	private void parseFaqs() {
		// Cached response if there is one, else the built-in FAQ list
		String result = FeedbackPrefs.getString(activity, -513);

		if (TextUtils.isEmpty(result)) {
			result = "{\"content\":{\"error_code\":0,\"faqs\":[{\"content\":\"亲爱的用户您好，如果您绑定了手机或邮箱，请到 http://i.gamecenter.example/findpwdwap 找回密码。若未绑定，请将您的资料发送至 service@gamecenter.example\r\n您需要提供以下资料：\r\n1.\t您所使用的Nova产品（如：Nova示例游戏）\r\n2.\t您的登录账号或昵称（邮箱、用户名、手机号）\r\n3.\t您曾经使用过的密码（提供数量越多越容易核实您的身份）\r\n4.\t您的联系方式（姓名、QQ、MSN、Email、手机号）\r\n5.\t您账号的注册时间（如：2013/3/23，精确到日）\r\n6.\t您的注册地点（如：北京市朝阳区）\r\n7.\t您充值的订单号或充值卡号（至少3笔，若小于3笔则有几笔订单提交几笔）\r\n8.\t您的充值时间（如：2013/3/23/21:58，精确到分）\r\n9.\t您的设备标识符（查询方式：安卓手机按 *#06# ）\r\n10.\t您游戏中人物的角色信息（角色名称、所在区服）\r\n11.\t您游戏中的物品详情（装备、物品等）\",\"id\":\"1\",\"title\":\"1.\t如果忘记密码或者账号被盗怎么办？\"},{\"content\":\"亲爱的用户您好，修改密保信息，请登录 http://i.gamecenter.example/profile/accountsecurity ，若由于您中途更换了手机或邮箱，无法自行修改密保信息，请将您的个人资料发送到 service@gamecenter.example，我们会有工作人员帮您核实并修改。\r\n您需要提供以下资料：\r\n1.\t您所使用的Nova产品（如：Nova示例游戏）\r\n2.\t您的登录账号或昵称（邮箱、用户名、手机号）\r\n3.\t您曾经使用过的密码（提供数量越多越容易核实您的身份）\r\n4.\t您的联系方式（姓名、QQ、MSN、Email、手机登）\r\n5.\t您账号的注册时间（如：2013/3/23，精确到日）\r\n6.\t您的注册地点（如：北京市朝阳区）\r\n7.\t您充值的订单号或充值卡号（至少3笔，若小于3笔则有几笔订单提交几笔）\r\n8.\t您的充值时间（如：2013/3/23/21:58，精确到分）\r\n9.\t您的设备标识符（查询方式：安卓手机按 *#06# ）\r\n10.\t您游戏中人物的角色信息（角色名称、所在区服）\r\n11.\t您游戏中的物品详情（装备、物品等）\",\"id\":\"2\",\"title\":\"2.\t如何修改我的密保邮箱或密保手机？\"},{\"content\":\"亲爱的用户您好，为了保证您的充值卡金额不丢失，我们已将您的充值卡金额转换成了Nova币，请查询您的Nova币余额，使用Nova币余额进行支付。\r\n当充值卡金额大于实际消费金额时，您可以成功支付，卡内的剩余金额将自动存入您的Nova币账户。若充值卡金额小于实际消费金额，您将会支付失败，卡内的金额将全部存为Nova币。\",\"id\":\"3\",\"title\":\"3.\t使用充值卡支付失败了，卡里的钱会丢吗？\"},{\"content\":\"亲爱的用户您好，由于您的手机操作系统版本为安卓2.3或以下版本，对于新功能兼容性较差。您可在调出支付密码输入页面时，按系统home键返回到系统主界面，再按程序切换键，切换回游戏，即可输入密码。建议您使用sogo输入法。如仍未解决，建议您使用其它方式进行充值。\",\"id\":\"4\",\"title\":\"4.\t使用Nova币支付，在输入支付密码时，没有键盘弹出怎么办？\"},{\"content\":\"亲爱的用户您好，遇到这种情况请到Nova的支付界面，点击“充值记录”，查看您本次的交易记录的详情，请通过客服系统“提意见”或 service@gamecenter.example 将“订单号”发送给我们，请尽量留下您的联系方式，方便我们与您核实信息。\",\"id\":\"5\",\"title\":\"5.\t我已经支付成功了，银行卡也扣钱了，但却没有获得游戏道具，怎么办？\"},{\"content\":\"亲爱的用户您好，如果您需要为Nova币充值，请登录 pay.gamecenter.example 进行充值操作。\",\"id\":\"6\",\"title\":\"6.\t如何给Nova币充值？\"}]},\"error_code\":\"0\",\"error_msg\":\"请求成功\"}";
		}

		try {
			JSONObject feedbackResult = new JSONObject(result);
			String strFaqs = feedbackResult.getString("content");
			// Same empty-content check as the callback uses to route here.
			if (TextUtils.isEmpty(strFaqs.toString())) {
				String err = feedbackResult.getString("error_msg");
				ToastUtils.show(activity, err, 0, 80);
				return;
			}
			JSONObject faqsjo = new JSONObject(strFaqs);
			// Cleared only once the inner object parses, so a malformed inner string leaves the
			// previous list in place.
			faqTitles.clear();
			if (faqsjo.optInt("error_code") == 0) {
				String faqs = faqsjo.optString("faqs");
				if (!TextUtils.isEmpty(faqs)) {
					JSONArray ja = new JSONArray(faqs);
					Logger.debug("FAQLayout", "faqs.length = " + ja.length());
					for (int i = 0; i < ja.length(); ++i) {
						JSONObject jo = ja.getJSONObject(i);
						String title = jo.getString("title");
						// A blank or whitespace-only title such as "  " is skipped, so it gets
						// neither a list entry nor an answer.
						if (TextUtils.isEmpty(title) || TextUtils.isEmpty(title.trim())) {
							continue;
						}

						faqTitles.add(title);
						faqContents.append(title.hashCode(), jo.getString("content"));
					}
				}
			}
			else {
				// A nonzero error_code shows the inner "error" text; faqTitles is already empty,
				// so no views are rebuilt.
				String faqs = faqsjo.optString("error");
				if (!TextUtils.isEmpty(faqs))
					ToastUtils.show(activity, faqs, 0, 80);

			}
		}
		catch (Exception ex) {
			Logger.error("FAQLayout", ex.toString());
		}

		if (!faqTitles.isEmpty()) {
			buildFaqViews();
		}
	}

	/**
	 * Rebuilds the whole list: removeAllViews drops the previous ScrollView and any attached
	 * indicator. The tree is ScrollView, then a vertical LinearLayout, then one card per title
	 * holding a title TextView and a hidden answer TextView.
	 */
	private void buildFaqViews() {
		this.removeAllViews();
		ScrollView sv = new ScrollView(activity);

		LinearLayout container = new LinearLayout(activity);
		container.setOrientation(LinearLayout.VERTICAL);

		container.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		sv.addView(container);

		for (int i = 0; i < faqTitles.size(); i++) {
			if (TextUtils.isEmpty((String) faqTitles.get(i)))
				continue;
			LinearLayout faqContainer = new LinearLayout(activity);
			ItemTag tag = new ItemTag();

			faqContainer.setOrientation(LinearLayout.VERTICAL);
			android.widget.LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);

			clp.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
			faqContainer.setLayoutParams(clp);
			// Collapsed background; onClick swaps between this drawable and the expanded one.
			faqContainer.setBackgroundDrawable(imgAdatper.getDrawable(-1073741796));

			faqContainer.setPadding(DisplayUtils.dipToPx(activity, 10.0F), DisplayUtils.dipToPx(activity, 13.0F),
					DisplayUtils.dipToPx(activity, 10.0F), DisplayUtils.dipToPx(activity, 10.0F));

			// The setMargins call below overrides this one, so both text views get a 4dp top
			// margin and innerMargin at the bottom; the same params object is passed to both
			// addView calls.
			clp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			clp.setMargins(horizontalMargin, innerMargin, horizontalMargin, innerMargin);
			String title = (String) faqTitles.get(i);
			TextView tv = new TextView(activity);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setTextColor(Color.parseColor("#3588b7"));
			tv.setText(title);
			tv.setTextSize(1, DisplayUtils.scaleTextSize(activity, 16.0F));
			clp.setMargins(horizontalMargin, DisplayUtils.dipToPx(activity, 4.0F), horizontalMargin, innerMargin);

			TextView content = new TextView(activity);

			content.setTextColor(Color.BLACK);
			// Carriage returns are stripped, so "a\r\nb" becomes "a\nb" and shows as one line
			// break.
			content.setText(((String) faqContents.get(title.hashCode())).replaceAll("\\r+", ""));
			// Answers start hidden, and each card's ItemTag starts with expanded false to match.
			content.setVisibility(View.GONE);

			content.setLineSpacing(20.0F, 1.0F);
			content.setLinkTextColor(0xFF3333FF);
			String strBuildModel = Build.MODEL;
			// On models whose name contains both "MI" and "2A" only web URLs are linked; elsewhere
			// Linkify.ALL adds phone numbers, email and map addresses.
			if (strBuildModel.contains("MI") && strBuildModel.contains("2A")) {
				content.setAutoLinkMask(Linkify.WEB_URLS);
			}
			else {
				content.setAutoLinkMask(Linkify.PHONE_NUMBERS | Linkify.WEB_URLS | Linkify.ALL);
			}
			// Link taps are handled by the custom movement method set below.
			content.setLinksClickable(false);
			content.setMovementMethod(new CustomLinkMovementMethod());

			content.setTextSize(1, DisplayUtils.scaleTextSize(activity, 14.7F));

			faqContainer.addView(tv, clp);
			faqContainer.addView(content, clp);

			// The tag gives onClick the card, its views and its state without any view lookup.
			tag.container = faqContainer;
			tag.expanded = false;
			tag.titleView = tv;
			tag.contentView = content;
			tag.index = i;
			faqContainer.setTag(tag);
			container.addView(faqContainer);

			faqContainer.setOnClickListener(this);
		}
		addView(sv);
	}

	/**
	 * Per-card state attached with setTag; expanded mirrors whether contentView is visible.
	 */
	public static class ItemTag {
		int index;
		boolean expanded;
		LinearLayout container;
		TextView titleView;
		TextView contentView;
	}

	@Override
	public void onHide() {
	}

	@Override
	public void onShow() {
		// Unlike loadFaqs this does not show the indicator; hideLoading in the callback returns
		// early if none was created and otherwise hides it and detaches it if attached.
		FaqQueryTask controller = new FaqQueryTask(activity, null);
		FaqQueryCallback faqQueryCallBack = new FaqQueryCallback();
		controller.execute(faqQueryCallBack, "");
	}

	@Override
	public View getView() {
		return this;
	}

	private class FaqQueryCallback extends TaskCallback {
		private FaqQueryCallback() {
		}

		@Override
		public void onResult(String result, Context context) {
			super.onResult(result, context);
			Logger.debug("FAQLayout", "FAQQueryCallBack, result = " + result);
			// The indicator is removed before parsing, whatever the outcome.
			hideLoading();
			if (result != null) {
				try {
					JSONObject resultObject = new JSONObject(result);
					String content = resultObject.getString("content");
					if (TextUtils.isEmpty(content.toString())) {
						parseFaqs();
						return;
					}
					JSONObject resultJo = new JSONObject(content);

					// Any nonzero error_code falls back to parseFaqs, which uses the last saved
					// response if there is one.
					if (resultJo.optInt("error_code") == 0) {
						String faqs = resultJo.optString("faqs");
						if (!TextUtils.isEmpty(faqs)) {
							// Cleared only when "faqs" is non-empty; with error_code 0 and no faqs
							// the previous titles are kept and rebuilt.
							faqTitles.clear();
							JSONArray ja = new JSONArray(faqs);
							Logger.debug("FAQLayout", "faqs.length = " + ja.length());
							for (int i = 0; i < ja.length(); ++i) {
								JSONObject jo = ja.getJSONObject(i);
								String title = jo.getString("title");
								if (TextUtils.isEmpty(title) || TextUtils.isEmpty(title.trim())) {
									continue;
								}
								faqTitles.add(title);
								faqContents.append(title.hashCode(), jo.getString("content"));
							}
						}
						// The raw response is saved only after error_code 0, so parseFaqs later
						// reads the last successful result.
						FeedbackPrefs.putString(activity, -513, result);
						if (!faqTitles.isEmpty()) {
							buildFaqViews();
						}
						return;
					}
					else {
						parseFaqs();
						return;
					}
				}
				catch (Exception ex) {
					Logger.error("FAQLayout", ex.toString());
				}
			}
			// Reached when the result is null or parsing threw.
			parseFaqs();
		}
	}

	@Override
	public void onClick(View view) {
		// Toggles one card: expanding shows the answer and switches to the expanded background,
		// collapsing reverses both.
		ItemTag tag = (ItemTag) view.getTag();
		if (!tag.expanded) {
			tag.contentView.setVisibility(View.VISIBLE);
			tag.container.setBackgroundDrawable(imgAdatper.getDrawable(-1073741795));
		}
		else {
			tag.contentView.setVisibility(View.GONE);
			tag.container.setBackgroundDrawable(imgAdatper.getDrawable(-1073741796));
		}

		// Padding is set again because changing the background drawable can replace the view's
		// padding with the drawable's own.
		tag.container.setPadding(DisplayUtils.dipToPx(activity, 10.0F), DisplayUtils.dipToPx(activity, 13.0F),
				DisplayUtils.dipToPx(activity, 10.0F), DisplayUtils.dipToPx(activity, 10.0F));

		tag.expanded = (!tag.expanded);
		view.setTag(tag);
	}

	/**
	 * An existing indicator is hidden and detached first, since adding a view that already has a
	 * parent throws IllegalStateException.
	 */
	public void showLoading() {
		if (progressBar == null)
			progressBar = new CustProgressBar(activity, "qihoo_loadingmotion.png");
		else {
			ViewParent parent = progressBar.getParent();
			progressBar.hide();
			if ((parent != null) && ((parent instanceof ViewGroup)))
				((ViewGroup) parent).removeView(progressBar);
		}

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		params.gravity = Gravity.CENTER;
		progressBar.show();
		this.addView(progressBar, params);
	}

	/**
	 * Does nothing until showLoading has created the indicator.
	 */
	public void hideLoading() {
		if (progressBar == null)
			return;
		ViewParent parent = progressBar.getParent();
		progressBar.hide();
		if ((parent != null) && ((parent instanceof ViewGroup)))
			((ViewGroup) parent).removeView(progressBar);
	}
}
