/*
 * A box for entering an SMS verification code. It has a tips line, a numeric input, a send button
 * and a clear button, all built by onStateChanged, which must run before any other method that
 * touches those views. Tapping send either starts a PayParams request, whose result comes back
 * through createTaskCallback, or replays the cached tips while a countdown is still running. The
 * countdown and the tips live in PayParams.VerifyResult under the key from getVerifyKey, so boxes
 * that share a key also share one timer. Changes in state are reported to the optional
 * ActionCallback as numeric action codes.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.http.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.common.util.Md5Util;
import com.qihoo.gamecenter.sdk.pay.PayViewId;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.gamecenter.sdk.pay.task.PayParams;
import com.qihoo.gamecenter.sdk.pay.util.ActionCallback;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;

/**
 * 短信验证码框
 */
public class PaySMSVerifyBox extends APayWidget {

	/**
	 * PayViewId ordinals serve as view ids so the RelativeLayout rules in onStateChanged can place
	 * the children relative to one another.
	 */
	private static final int tipsViewId = PayViewId.PAY_SMS_VERIFY_TIPS.ordinal(); // 提示语与错误信息
	private static final int inputViewId = PayViewId.PAY_SMS_VERIFY_INPUTOR.ordinal(); // 输入框
	private static final int clearViewId = PayViewId.PAY_SMS_VERIFY_CLEAR.ordinal(); // 清除按钮
	private static final int senderViewId = PayViewId.PAY_SMS_VERIFY_SENDER.ordinal(); // 发送按钮


	/**
	 * 数据提供者
	 */
	public static interface VerifyDataGetter {
		/**
		 * 获取缓存键
		 *
		 * @return 可为空，但不建议为空
		 */
		String getCacheKey();

		/**
		 * 获取生成缓存键的第一部分
		 */
		String getKeyPartOne();

		/**
		 * 获取发送验证码请求参数，同时作为生成缓存键的第二部分
		 */
		String getKeyPartTwo();

		/**
		 * 获取发送代号
		 */
		String getRequestTag();
	}

	/**
	 * The self-reposting ticker; every path that starts or ends a countdown removes it first, so
	 * only one ticker is ever queued.
	 */
	private Runnable countdownRunnable;
	private ImageView clearButton;
	private TextView sendButton;
	private EditText inputView;
	private TextView tipsView;
	private ActionCallback callback; // 回调
	/**
	 * The latest send request; it is cancelled before a new one starts and when the view is
	 * detached.
	 */
	private AsyncTask verifyTask;

	/**
	 * Sets the input's max-length filter and the exact length the Done action needs;
	 * isInputComplete accepts this length or more.
	 */
	private int verifyLength = 6;
	private String firstParam;
	private String secondParam;
	private String thirdParam;
	private String verifyKey;
	private String payType = "BANK_QUICKPAY";
	/**
	 * Passed to each PayParams task that sends the code.
	 */
	private Intent intent;

	/**
	 * Until setVerifyDataGetter replaces it, every getter returns null, so getVerifyKey hashes the
	 * string "nullnull" and all such boxes share one countdown key.
	 */
	private VerifyDataGetter dataGetter = new VerifyDataGetter() {
		@Override
		public String getCacheKey() {
			return null;
		}

		@Override
		public String getKeyPartOne() {
			return null;
		}

		@Override
		public String getKeyPartTwo() {
			return null;
		}

		@Override
		public String getRequestTag() {
			return null;
		}
	};

	public PaySMSVerifyBox(Context context) {
		super(context);
	}

	/**
	 * Cancels any running request and ticker, then disables the button and shows the in-progress
	 * label until the callback resets it.
	 */
	private void startVerifyRequest(Context context, String tag) {
		if (verifyTask != null) {
			verifyTask.cancel(true);
		}
		if (countdownRunnable != null) {
			removeCallbacks(countdownRunnable);
		}
		sendButton.setEnabled(false);
		sendButton.setText("\u6B63\u5728\u8BF7\u6C42...");
		executeVerifyTask(context, tag);
	}

	/**
	 * The send button stays disabled while time remains and the ticker restarts; enbl is passed on
	 * to decide whether the resend hint shows at zero, and hit replays the cached tips in the
	 * alternate color. With no time left the countdown ends and the button is re-enabled.
	 */
	private void refreshCountdown(boolean enbl, boolean hit) {
		boolean over = PayParams.VerifyResult.getRemainingSeconds(getVerifyKey()) <= 0;
		sendButton.setEnabled(false);
		inputView.setEnabled(true);
		if (!over) {
			if (hit) {
				setVerifyTips(PayParams.VerifyResult.getTips(getVerifyKey()), 0xFFFF5D4A);
			}
			if (countdownRunnable != null) {
				removeCallbacks(countdownRunnable);
			}
			startCountdown(enbl);
		} else {
			finishCountdown(true);
		}
	}

	private void executeVerifyTask(Context context, String tag) {
		// The task gets the cache key and key part two as its arguments, and its result reaches
		// createTaskCallback.
		verifyTask = new PayParams(context, intent, createTaskCallback()).execute(dataGetter.getCacheKey(), dataGetter
				.getKeyPartTwo());
	}

	/**
	 * Each tick reads the remaining seconds from the shared store rather than counting locally;
	 * for example, if the store reports 45 the label shows 45, and the tick checks again one
	 * second later.
	 */
	private void startCountdown(final boolean en) {
		countdownRunnable = new Runnable() {
			public void run() {
				long spc = PayParams.VerifyResult.getRemainingSeconds(getVerifyKey());
				if (spc <= 0) {
					finishCountdown(true);
					if (en) {
						showResendHint();
					}
				} else {
					// Html.fromHtml makes the <br/> split the label over two lines.
					sendButton.setText(Html.fromHtml(spc + "\u79D2\u540E<br/>\u91CD\u65B0\u83B7\u53D6"));
					postDelayed(this, 1000);
				}
			}
		};
		post(countdownRunnable);
	}

	private String getVerifyKey() {
		// A non-empty cache key is used as is; otherwise the key is the MD5 of part one joined to
		// part two. It is recomputed on every call, so a changed getter takes effect at once.
		if (TextUtils.isEmpty(verifyKey = dataGetter.getCacheKey())) {
			verifyKey = Md5Util.md5(dataGetter.getKeyPartOne() + dataGetter.getKeyPartTwo());
		}
		return verifyKey;
	}

	private CallbackRegistry.HttpCallback createTaskCallback() {
		// A nonzero tag or a null response falls through to the generic failure handling at the
		// end of this method.
		return new CallbackRegistry.HttpCallback() {
			public void onVerifyResult(int tag, String url, PayParams.VerifyResult response) {
				String txt = "\u6821\u9A8C\u7801\u53D1\u9001\u5931\u8D25\uFF0C\u8BF7\u7A0D\u540E\u91CD\u8BD5";
				if (tag != 0) {
					txt = "\u7F51\u7EDC\u4E0D\u901A\uFF0C\u8BF7\u7A0D\u540E\u91CD\u8BD5";
				} else if (response != null) {
					int code = response.getCode();
					String msg = response.getMessage();
					PayLog.log(logTag, "SMSVerify Response:{\"errcode\":", code, ",\"errmsg:\":", msg, "}");
					// On success the countdown starts with enbl false, so no resend hint appears
					// when it ends.
					if (code == 0) {
						setVerifyTips(msg);
						refreshCountdown(false, false);
						if (callback != null) {
							callback.onAction(65297, null, response);
						}
						return;
					} else if (code == 20) {
						setVerifyTips(msg);
						finishCountdown(false);
						if (callback != null) {
							callback.onAction(65297, null, response);
						}
						return;
					} else {
						// Other codes show the server message, or the default text when it is
						// empty, and never notify the callback.
						setVerifyTips(TextUtils.isEmpty(msg) ? txt : msg, 0xFFFF5D4A);
						// 错误码 23 时不再允许重新获取
						finishCountdown(code != 23);
						return;
					}
				}
				// A nonzero tag keeps the network text chosen above; a null response keeps the
				// default text.
				setVerifyTips(txt, 0xFFFF5D4A);
				finishCountdown(true);
			}

			@Override
			public void onResult(int tag, String url, Object result) {
				// The result is cast, so the task must deliver a VerifyResult or null.
				onVerifyResult(tag, url, (PayParams.VerifyResult) result);
			}
		};
	}

	private void showResendHint() {
		// Unlike setVerifyTips, this hint is not cached under the verify key.
		tipsView.setTextColor(0xFF666666);
		tipsView.setText("\u00B7\u70B9\u51FB\u53F3\u4FA7\u6309\u94AE\uFF0C\u53EF\u4EE5\u91CD\u65B0\u83B7\u53D6\u77ED\u4FE1\u6821\u9A8C\u7801");
	}

	/**
	 * 重置计时器
	 */
	public void resetCountdown() {
		// Zeroing the stored countdown means the next send click fires a request; the button's
		// enabled state is left unchanged.
		PayParams.VerifyResult.setCountdown(getVerifyKey(), 0L, new String[0]);
		if (countdownRunnable != null) {
			removeCallbacks(countdownRunnable);
		}
		sendButton.setText("\u83B7\u53D6\u77ED\u4FE1");
	}

	/**
	 * 状态切换
	 */
	@Override
	public void onStateChanged(int state) {
		// Rebuilds every child, so the fields point to new views and any typed text is lost. State
		// -65281 puts the input and the send button on the top row with the tips below; any other
		// state puts the tips on top.
		removeAllViews();
		final int dpm = DisplayUtils.dipToPx(getContext(), 8.0F);
		final RelativeLayout.LayoutParams r1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		r1.bottomMargin = DisplayUtils.dipToPx(getContext(), 10.0F); // 提示语与错误信息
		if (state == -65281) {
			r1.addRule(RelativeLayout.BELOW, inputViewId);
		} else {
			r1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			r1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		}
		tipsView = new TextView(getContext());
		tipsView.setId(tipsViewId);
		tipsView.setLayoutParams(r1);
		tipsView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(getContext(), 13.3f));
		tipsView.setTextColor(0xFF666666);
		addView(tipsView);
		RelativeLayout.LayoutParams r2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				DisplayUtils.dipToPx(getContext(), 36.0F));
		r2.rightMargin = DisplayUtils.dipToPx(getContext(), 10.0F);
		r2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		r2.addRule(RelativeLayout.LEFT_OF, senderViewId);
		if (state == -65281) {
			r2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		} else {
			r2.addRule(RelativeLayout.BELOW, tipsViewId);
		}
		inputView = new EditText(getContext());
		inputView.setId(inputViewId);
		inputView.setLayoutParams(r2);
		inputView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(getContext(), 13.3f));
		inputView.setTextColor(0xFF000000);
		inputView.setHintTextColor(0xFFCCCCCC);
		inputView.setHint("\u8BF7\u8F93\u5165\u77ED\u4FE1\u6821\u9A8C\u7801");
		// The filter uses the current verifyLength; setSMSVerifyLength installs a new one later.
		inputView.setFilters(new InputFilter[] {
			new InputFilter.LengthFilter(verifyLength)
		});
		inputView.setInputType(InputType.TYPE_CLASS_NUMBER);
		PayResources.getInstance(getContext()).setBackground(inputView, 0xC0000069, 0xC0000069, 0xC0000068);
		inputView.setPadding(dpm, dpm, dpm, dpm);
		inputView.setImeOptions(EditorInfo.IME_ACTION_DONE);
		inputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only Done or IME_NULL is handled, and only when exactly verifyLength characters
				// are present. The callback fires once, on key-up or when there is no key event.
				if (actionId != EditorInfo.IME_ACTION_DONE && actionId != EditorInfo.IME_NULL) {
					return false;
				}
				final String txt = getInputText();
				if (!TextUtils.isEmpty(txt) && txt.length() == verifyLength) {
					if ((event == null || event.getAction() == KeyEvent.ACTION_UP) && callback != null) {
						callback.onAction(65291, v);
					}
					return true;
				}
				return false;
			}
		});
		inputView.addTextChangedListener(new SimpleTextWatcher() {
			// Every edit reports 65287 and shows the clear button only while the text is
			// non-empty.
			public void afterTextChanged(Editable s) {
				if (callback != null) {
					callback.onAction(65287, inputView);
				}
				if (TextUtils.isEmpty(s.toString())) {
					clearButton.setVisibility(GONE);
				} else {
					clearButton.setVisibility(VISIBLE);
				}
			}
		});
		addView(inputView);
		// 发送按钮
		RelativeLayout.LayoutParams r3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				DisplayUtils.dipToPx(getContext(), 36.0F));
		r3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		if (state == -65281) {
			r3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		} else {
			r3.addRule(RelativeLayout.BELOW, tipsViewId);
		}
		sendButton = new TextView(getContext());
		// The first matching state set wins: pressed and enabled, then enabled and not pressed,
		// then disabled.
		final ColorStateList csa = new ColorStateList(new int[][] {
				new int[] {
					android.R.attr.state_pressed,
					android.R.attr.state_enabled
				},
				new int[] {
					-android.R.attr.state_pressed,
					android.R.attr.state_enabled
				},
				new int[] {
					-android.R.attr.state_enabled
				},
		}, new int[] {
				0xFF5580C8, 0xFF686868, 0xFFC7C7C7
		});
		sendButton.setId(senderViewId);
		sendButton.setLayoutParams(r3);
		sendButton.setTextColor(csa);
		sendButton.setGravity(Gravity.CENTER);
		sendButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(getContext(), 13.3f));
		sendButton.setText("\u83B7\u53D6\u77ED\u4FE1");
		PayResources.getInstance(getContext()).setBackground(sendButton, 0xC000002E, 0xC000002E, 0xC000002D);
		sendButton.setPadding(dpm, 0, dpm, 0);
		sendButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				onSendClick(getContext());
			}
		});
		addView(sendButton);
		final RelativeLayout.LayoutParams r4 = new RelativeLayout.LayoutParams(DisplayUtils.dipToPx(getContext(), 18.0F),
				DisplayUtils.dipToPx(getContext(), 18.0F)); // 清除按钮
		r4.rightMargin = DisplayUtils.dipToPx(getContext(), 8.0F);
		r4.topMargin = DisplayUtils.dipToPx(getContext(), 8.0F);
		r4.leftMargin = DisplayUtils.dipToPx(getContext(), 8.0F);
		// Together these rules place the clear button inside the input's right edge, just left of
		// the send button.
		r4.addRule(RelativeLayout.LEFT_OF, senderViewId);
		r4.addRule(RelativeLayout.ALIGN_RIGHT, inputViewId);
		if (state == -65281) {
			r4.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		} else {
			r4.addRule(RelativeLayout.BELOW, tipsViewId);
		}
		clearButton = new ImageView(getContext());
		clearButton.setId(clearViewId);
		clearButton.setVisibility(GONE);
		clearButton.setLayoutParams(r4);
		clearButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				inputView.setText("");
			}
		});
		PayResources.getInstance(getContext()).setBackground(clearButton, 0x4000007B, 0x4000007C, 0);
		addView(clearButton);
	}

	/**
	 * While time remains no request is sent; the cached tips are reported as a synthetic code-0
	 * result so callers treat it like a fresh success, and the ticker restarts.
	 */
	public void onSendClick(Context context) {
		if (PayParams.VerifyResult.getRemainingSeconds(getVerifyKey()) <= 0) {
			sendButton.setEnabled(false);
			startVerifyRequest(context, dataGetter.getRequestTag());
		} else {
			final String txt = PayParams.VerifyResult.getTips(getVerifyKey());
			setVerifyTips(txt);
			if (callback != null) {
				final PayParams.VerifyResult spr = new PayParams.VerifyResult();
				spr.setCode(0);
				spr.setMessage(txt);
				callback.onAction(65297, null, spr);
			}
			refreshTips();
		}
	}

	/**
	 * 设置回调
	 *
	 * @param callback
	 *            回调，可为空
	 */
	public void setCallback(ActionCallback callback) {
		this.callback = callback;
	}

	/**
	 * 结束计时
	 *
	 * @param enbl
	 *            是否激活按钮
	 */
	public void finishCountdown(final boolean enbl) {
		// Clears the ticker and the stored countdown at once, but the label, the 250 ms
		// scale-and-fade animation, the enabled state and the 65296 notice are posted to run on
		// the button's message queue.
		if (countdownRunnable != null) {
			removeCallbacks(countdownRunnable);
		}
		PayParams.VerifyResult.setCountdown(getVerifyKey(), 0L, new String[0]);
		sendButton.post(new Runnable() {
			public void run() {
				sendButton.setText("\u83B7\u53D6\u77ED\u4FE1");
				final AnimationSet set = new AnimationSet(true);
				// The label shrinks from 1.8 times its size about its own centre while it fades
				// in.
				ScaleAnimation sa = new ScaleAnimation(1.8F, 1.0F, 1.8F, 1.0F,
						Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
				set.addAnimation(sa);
				AlphaAnimation aa = new AlphaAnimation(0, 1);
				set.addAnimation(aa);
				set.setInterpolator(new DecelerateInterpolator(2));
				set.setDuration(250);
				sendButton.startAnimation(set);
				sendButton.setEnabled(enbl);
				if (callback != null) {
					callback.onAction(65296, sendButton);
				}
			}
		});
	}

	/**
	 * 刷新提示：根据返回的结果展示提示
	 */
	public void refreshTips() {
		// Restarts the ticker with the cached tips shown and the resend hint at zero.
		refreshCountdown(true, true);
	}

	/**
	 * 刷新提示：根据返回的结果展示提示
	 *
	 * @param hit
	 *            是否有提示
	 */
	public void refreshTips(boolean hit) {
		refreshCountdown(true, hit);
	}

	/**
	 * 获取输入内容
	 */
	public String getInputText() {
		return inputView.getText().toString();
	}

	/**
	 * 检测是否输入完整
	 */
	public boolean isInputComplete() {
		return !TextUtils.isEmpty(getInputText()) && getInputText().length() >= verifyLength;
	}

	/**
	 * 得到焦点
	 */
	public void requestInputFocus() {
		inputView.requestFocus();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops the request and the ticker so neither touches a view that is no longer in the
		// window.
		if (verifyTask != null) {
			verifyTask.cancel(true);
		}
		if (countdownRunnable != null) {
			removeCallbacks(countdownRunnable);
		}
	}

	/**
	 * 是否可用
	 *
	 * @param en
	 *            控件状态
	 */
	@Override
	public void setEnabled(boolean en) {
		sendButton.setEnabled(en);
		inputView.setEnabled(en);
		// Disabling also clears the stored countdown, so enabling again starts from no countdown
		// rather than resuming.
		if (!en) {
			if (countdownRunnable != null) {
				removeCallbacks(countdownRunnable);
			}
			resetCountdown();
			sendButton.setText("\u83B7\u53D6\u77ED\u4FE1");
		}
	}

	/**
	 * 设置：用于获取绑定信息的数据
	 *
	 * @param args
	 *            参数列表
	 */
	public void setParams(Intent intent, String... args) {
		this.intent = intent;
		this.firstParam = DisplayUtils.getArrayItem(0, args);
		this.secondParam = DisplayUtils.getArrayItem(1, args);
		this.thirdParam = DisplayUtils.getArrayItem(2, args);
	}

	/**
	 * 支付方式
	 */
	public void setPayType(String payType) {
		this.payType = payType;
	}

	/**
	 * 设置：短信验证码的长度（为0时保留原长度）
	 *
	 * @param length
	 *            长度
	 */
	public void setSMSVerifyLength(int length) {
		// A negative length is ignored and 0 keeps the current length; either way the filter is
		// installed again, so setSMSVerifyLength(4) makes Done require 4 digits.
		if (length < 0) {
			return;
		}
		if (length != 0) {
			verifyLength = length;
		}
		inputView.setFilters(new InputFilter[] {
			new InputFilter.LengthFilter(verifyLength)
		});
	}

	/**
	 * 灌数据
	 *
	 * @param verifyCode
	 */
	public void setVerify(String verifyCode) {
		inputView.setText(verifyCode);
	}

	public void setVerifyDataGetter(VerifyDataGetter dataGetter) {
		// A null getter is ignored, so dataGetter is never null.
		if (dataGetter != null) {
			this.dataGetter = dataGetter;
		}
	}

	/**
	 * 设置验证码输入框的提示语
	 *
	 * @param message
	 */
	public void setVerifyTips(String message) {
		setVerifyTips(message, 0xFF666666);
	}

	/**
	 * 设置验证码输入框的提示语
	 *
	 * @param message
	 * @param color
	 */
	public void setVerifyTips(String message, int color) {
		// Non-empty messages gain the leading marker character and are cached under the verify key
		// for later replay; an empty message shows a fixed default text that is not cached.
		if (!TextUtils.isEmpty(message)) {
			if (!message.startsWith("\u00B7")) {
				message = new String("\u00B7" + message);
			}
			PayParams.VerifyResult.setTips(getVerifyKey(), message);
		} else {
			message = "\u00B7\u4E3A\u4E86\u60A8\u7684\u652F\u4ED8\u5B89\u5168\uFF0C\u8BF7\u8F93\u5165\u77ED\u4FE1\u6821\u9A8C\u7801";
		}
		tipsView.setText(message);
		tipsView.setTextColor(color);
	}

	/**
	 * Used only when the verify response is logged.
	 */
	private String logTag = "PaySMSVerifyBox";
}
