/*
 * Builds and runs a bank card entry form inside an APayWidget. onStateChanged creates the vertical
 * container; resetCardInput then shows a lone card-number row, while bindOrder(BoundBankCard)
 * rebuilds only the rows the card's field list names (name, ID number, phone, withdrawal password,
 * expiry, CVV2) plus an agreement row. Every edit text is kept in editTexts under its view id, and
 * validators holds a matching InputValidator; validateAll, getFieldValue, fillParams and
 * buildOrder read the form through these two SparseArrays. The password box takes no soft input: a
 * secure keyboard dialog or the PPKeyboard returns an encoded value that is held in password.
 * state is 0 in card-entry mode and 1 once a card's fields are bound.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.NumberKeyListener;
import android.util.Pair;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pp.custom.PwdKeyboardException;
import cn.pp.pwdkeyboard.IPwdKeyboard;
import cn.pp.pwdkeyboard.PPKeyboard;

import com.qihoo.gamecenter.sdk.common.http.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.util.ToastUtils;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.common.view.CustEditText;
import com.qihoo.gamecenter.sdk.login.plugin.util.IdCardValidator;
import com.qihoo.gamecenter.sdk.pay.PayViewId;
import com.qihoo.gamecenter.sdk.pay.model.BoundBankCard;
import com.qihoo.gamecenter.sdk.pay.task.BankCardVerifyTask;
import com.qihoo.gamecenter.sdk.pay.util.ActionCallback;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;
import com.qihoo.gamecenter.sdk.pay.res.PayResHelper;
import com.yeepay.safekeyboard.SafekeyboardDialog;

import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 银行卡信息输入整体UI
 */
public final class PayCardDetailInputor extends APayWidget {

	/**
	 * Each id is the ordinal of a PayViewId constant; the ids serve both as view ids and as keys
	 * into editTexts and validators.
	 */
	public static final int CARD_BOX_ID = PayViewId.PAY_CREDIT_CARD_BOX.ordinal(); // 全部银行卡输入框外框
	public static final int CARD_NO_ID = PayViewId.PAY_CREDIT_CARD.ordinal(); // 卡号
	public static final int PHONE_ID = PayViewId.PAY_CREDIT_PHONE.ordinal(); // 手机号
	public static final int VERIFY_BOX_ID = PayViewId.PAY_CREDIT_VERIFY_BOX.ordinal(); // 卡详细信息输入框外框
	public static final int EXPIRE_ID = PayViewId.PAY_CREDIT_DATE.ordinal(); // 有效期
	public static final int CVV2_ID = PayViewId.PAY_CREDIT_VERIFY.ordinal(); // CVV2
	public static final int IMG_BOX_ID = PayViewId.PAY_CREDIT_IMG_BOX.ordinal(); // 有效期与cvv2小图标
    public static final int PWD_ID = PayViewId.PAY_CARD_DETAIL_FAKE_PWD.ordinal(); // 伪密码
    public static final int IDCARD_ID = PayViewId.PAY_CARD_DETAIL_IDCARD.ordinal(); // 身份证
    public static final int NAME_ID = PayViewId.PAY_CARD_DETAIL_NAME.ordinal(); // 名字

	/**
	 * Fixed order that validateAll checks fields in, so the first error reported follows this
	 * list; focusField and hasVisibleField walk it too. The three container ids are left out.
	 */
	private static final int[] FIELD_ORDER = new int[] {
            CARD_NO_ID, NAME_ID, IDCARD_ID, PHONE_ID, PWD_ID, EXPIRE_ID, CVV2_ID
	};

    /**
     * 表单名称到Id的映射
     */
    private static HashMap FIELD_ID_MAP = new HashMap<String, Integer>();

    // 手机号校验
    public static final Pattern PHONE_PATTERN = Pattern.compile("^1[3-9][0-9]\\d{8}");

    static {
        // Keys are field names as they appear in BoundBankCard.getFields(); findFieldIndex looks
        // up the name that follows a matched field to get the view id that should take focus next.
        FIELD_ID_MAP.put("card_no", CARD_NO_ID); //卡号
        FIELD_ID_MAP.put("accname", NAME_ID); //姓名
        FIELD_ID_MAP.put("idno", IDCARD_ID); //身份证
        FIELD_ID_MAP.put("card_phone", PHONE_ID); //手机号
        FIELD_ID_MAP.put("card_pwd", PWD_ID); //支付密码
        FIELD_ID_MAP.put("card_expire", EXPIRE_ID); //有效期
        FIELD_ID_MAP.put("cvv2", CVV2_ID); //CVV2
    }

    /**
     * Theme code set by onStateChanged; only 65282 is tested anywhere. With it, rows get a 1 px
     * grey frame and 12 dp text padding; otherwise rows get at most a 1 px bottom line.
     */
    private int themeStyle = 65281;

	/**
	 * Keyed by field view id and filled once by initValidators with one InputValidator per
	 * FIELD_ORDER entry, which validateAll casts and calls.
	 */
	private final SparseArray validators;
	/**
	 * Keyed by field view id; createEditText appends each new box, so an id maps to the latest box
	 * built for it, even when an earlier rebuild has taken that box off screen.
	 */
	private final SparseArray editTexts;
	/**
	 * 0 after resetCardInput, 1 after bindOrder has built a card's fields; bindOrder uses it to
	 * choose between a refresh and a rebuild, and buildOrder only works in state 0.
	 */
	private int state; // 当前状态
	/**
	 * First box that bindOrder focused; the requestFocus override sends focus back to it.
	 */
	private int lastFocusId;
	/**
	 * Inner padding for new edit texts: 5 dp from the constructor, raised to 12 dp by
	 * onStateChanged for theme 65282.
	 */
	private int padding;
	/**
	 * Created on the first showPwdKeyboard call and reused after that.
	 */
	private PPKeyboard pwdKeyboard; // 支付密码键盘
    /**
     * Replaced with a new dialog by showSafeKeyboard whenever none is showing.
     */
    private SafekeyboardDialog safeKeyboardDialog; //易宝安全键盘
	/**
	 * 150 ms fade-in, set on layoutContainer each time its rows are rebuilt.
	 */
	private LayoutAnimationController layoutAnimation;

    /**
     * Only onStateChanged assigns this, so onStateChanged must run before bindOrder or
     * resetCardInput, which both dereference it.
     */
    private LinearLayout layoutContainer; //表单和协议
	/**
	 * Bound card whose field list shaped the form; while set, getFieldValue returns its card
	 * number instead of the card box text.
	 */
	private BoundBankCard payOrder; // 支付订单
    /**
     * Encoded password from whichever secure keyboard finished last; setValue(PWD_ID) with an
     * empty value and clearAll null it.
     */
    private String password; //密码

	/**
	 * Running card check; each three-argument bindOrder call cancels it before starting another.
	 */
	private BankCardVerifyTask verifyTask;

	/**
	 * Receives action code 65291 from the Done key and the secure keyboard dialog, and 65298 or
	 * 65303 from card verification.
	 */
	private ActionCallback eventListener; // 点击事件侦听器

    /**
     * Set on each showPwdKeyboard call; the PPKeyboard listener is built once but reads this
     * field, so it reports to the latest caller with code 65301.
     */
    private ActionCallback keyboardListener;

	/**
	 * Gets taps on the phone help icon, the agreement text and the tip icon; while null those taps
	 * do nothing.
	 */
	private OnBindBankCardPotocalClickListener bindCardListener;

	/**
	 * 卡信息区各行视图
	 */
	private View nameRow;
	/**
	 * Rows built once and reused: later calls detach them from their old parent and re-add them,
	 * keeping the padding of the theme in force when they were first built.
	 */
	private View idRow;
    private View cardRow;

    /**
     * Boxes inside the cached rows; each stays the same object once built.
     */
    private CustEditText nameEditText;
    private CustEditText idEditText;
    private CustEditText cardEditText;

    /**
     * Rebuilt with each agreement row, so it points at the checkbox from the latest full
     * bindOrder; null before that.
     */
    private CustomCheckBox agreeCheckBox;

	/**
	 * Callbacks for the three tappable extras: onCardHelpClick from the phone help icon,
	 * onProtocolClick from the agreement text, onTipClick from the tip icon.
	 */
	public interface OnBindBankCardPotocalClickListener {
		void onProtocolClick();

		void onTipClick();

		void onCardHelpClick();
	}

	public PayCardDetailInputor(Context context) {
		super(context);
		// validators is created before initValidators fills it; editTexts is only needed once rows
		// are built.
		validators = new SparseArray();
		state = 0;
		lastFocusId = 0;
		verifyTask = null;
		initValidators();
		editTexts = new SparseArray();
		padding = DisplayUtils.dip2px(getContext(), 5.0f);
        // One alpha fade from 0 to 1 over 150 ms; the LayoutAnimationController plays it on the
        // children of the container it is set on.
        AnimationSet animation = new AnimationSet(true);
        animation.setDuration(150L);
        animation.addAnimation(new AlphaAnimation(0.0F, 1.0F));
        layoutAnimation = new LayoutAnimationController(animation);
	}

	/**
	 * 创建手机号与取款密码行
	 * 
	 * @param rightId 下一个焦点的Id
	 * @param selPhone 是否显示手机号
	 * @param selPwd 是否显示取款密码
	 * @param hasRowBelow 下方是否还有有效期/校验码行
	 */
	private View createPhoneAndPwdRow(int rightId, boolean selPhone, boolean selPwd, boolean hasRowBelow) {
		// 整体底色-灰色
		LinearLayout root = new LinearLayout(getContext());
		// The grey root shows through 1 px paddings and margins as border lines. With theme 65282
		// the bottom padding is dropped when the expiry row follows, so the two rows share one
		// line instead of drawing two.
		root.setOrientation(LinearLayout.HORIZONTAL);
		root.setBackgroundColor(0xFFCCCCCC);
		if (themeStyle == 65282) {
			root.setPadding(1, 1, 1, hasRowBelow ? 0 : 1);
		} else {
			root.setPadding(0, 0, 0, 1);
		}

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, DisplayUtils.dip2px(getContext(), 45.0f));
		lp.weight = 1.0F;
		// A 1 px right margin on the phone half leaves a grey divider, needed only when the
		// password half is shown beside it.
		if (selPwd) {
			lp.rightMargin = 1;
		}

		LinearLayout phoneLayout = new LinearLayout(getContext());
		phoneLayout.setLayoutParams(lp);
		phoneLayout.setOrientation(LinearLayout.HORIZONTAL);
		phoneLayout.setGravity(Gravity.CENTER_VERTICAL);

		phoneLayout.setBackgroundColor(Color.WHITE);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
		params.weight = 1;
		// A new box on each call, replacing the previous PHONE_ID entry in editTexts; the
		// 11-character cap matches the length PHONE_PATTERN requires.
		CustEditText phoneEditText = createEditText(null, PHONE_ID, "银行预留手机号", 11, false);
		phoneEditText.setBackgroundColor(Color.WHITE);
		phoneEditText.setLayoutParams(params);
		phoneEditText.setInputType(InputType.TYPE_CLASS_NUMBER);

		phoneLayout.addView(phoneEditText);

		ImageView help = new ImageView(getContext());
		int helpSize = DisplayUtils.dip2px(getContext(), 16);
		int space = DisplayUtils.dip2px(getContext(), 15);
		LinearLayout.LayoutParams helpParams = new LinearLayout.LayoutParams(helpSize, helpSize);
		helpParams.leftMargin = space;
		helpParams.rightMargin = space;
		help.setLayoutParams(helpParams);
		help.setScaleType(ImageView.ScaleType.FIT_XY);
		// Help icon with state drawables looked up in res; tapping it forwards to onCardHelpClick.
		res.setStateDrawable(help, 1073741921, 1073741922, 1073741922);
		help.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                if (bindCardListener != null) {
                    bindCardListener.onCardHelpClick();
                }
			}
		});

		phoneLayout.addView(help);
		root.addView(phoneLayout);

		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(0, DisplayUtils.dip2px(getContext(), 45.0f));
		params2.weight = 1.0F;
		CustEditText passwdEditText = createEditText(null, PWD_ID, "取款密码", 0, false);
		passwdEditText.setBackgroundColor(Color.WHITE);
		passwdEditText.setLayoutParams(params2);
		root.addView(passwdEditText);

		// 密码框点击后不弹出系统键盘输入
		passwdEditText.setInputType(InputType.TYPE_NULL);
		// The caret is hidden as well, so the box only displays what setValue writes into it, such
		// as the asterisks set by passwordCallback.
		passwdEditText.disableSoftInput();
		passwdEditText.disableCursor();
		passwdEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus opens the secure keyboard for that pay type, and the click
                // listener covers taps while the box already has focus. Losing focus with no other
                // view taking it passes it on to rightId.
                if(hasFocus) {
                    if(isYeepayQuickpay()) {
                        //易宝支付，焦点
                        showSafeKeyboard();
                    }
                } else {
                    final View lostView = v;
                    // Posting waits until the focus change has finished; calling findFocus inside
                    // the callback could see no focus while another view is about to take it.
                    lostView.post(new Runnable() {
                        @Override
                        public void run() {
                            View rightView = PayCardDetailInputor.this.findViewById(rightId);
                            if (rightView != null && lostView.getRootView().findFocus() == null) {
                                rightView.requestFocus(View.FOCUS_DOWN);
                            }
                        }
                    });
                }
            }
		});
        // showSafeKeyboard ignores the call while its dialog is already showing, so a tap that
        // also gains focus opens only one dialog.
        passwdEditText.setOnClickListener(new OnClickListener(){
					@Override
                    public void onClick(View v) {
                        if(isYeepayQuickpay()) {
                            //易宝支付，点击
                            showSafeKeyboard();
                        }
                    }
				});

		// Clearing PWD_ID also nulls password, so rebuilding this row drops any earlier encoded
		// password.
		setValue(PHONE_ID, "");
		setValue(PWD_ID, "");
		// Focus chain runs phone, then password, then rightId, skipping a hidden box. Example:
		// selPhone true and selPwd false gives phone → rightId.
		if (selPhone) {
			if (!selPwd) {
				root.findViewById(PHONE_ID).setNextFocusDownId(rightId);
			} else {
				root.findViewById(PHONE_ID).setNextFocusDownId(PWD_ID);
				root.findViewById(PWD_ID).setNextFocusDownId(rightId);
			}
		} else if (selPwd) {
			root.findViewById(PWD_ID).setNextFocusDownId(rightId);
		}

		// GONE rather than INVISIBLE, so the remaining box takes the whole row width through its
		// weight.
		root.findViewById(PHONE_ID).setVisibility(selPhone ? View.VISIBLE : View.GONE);
		root.findViewById(PWD_ID).setVisibility(selPwd ? View.VISIBLE : View.GONE);

		return root;
	}

	/**
	 * Builds the expiry and CVV2 boxes side by side with hint images below, showing only the
	 * selected ones; each call makes fresh boxes that replace the earlier EXPIRE_ID and CVV2_ID
	 * entries in editTexts.
	 */
	private View createExpireCvvRow(boolean selExpire, boolean selCvv) {
		final LinearLayout root = new LinearLayout(getContext());
		root.setOrientation(LinearLayout.VERTICAL);
		final LinearLayout input_box = new LinearLayout(getContext());
		input_box.setId(VERIFY_BOX_ID);
		input_box.setOrientation(LinearLayout.HORIZONTAL);
		// Only the input row gets the 10 dp bottom margin, which spaces it from the image row.
		root.addView(input_box, createLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true));
		input_box.setBackgroundColor(0xFFCCCCCC);
		if (themeStyle == 65282) {
			input_box.setPadding(1, 1, 1, 1);
		} else {
			input_box.setPadding(0, 0, 0, 1);
		}

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, DisplayUtils.dip2px(getContext(), 45.0f));
		lp.weight = 1;
		if (selCvv) {
			lp.rightMargin = 1;
		}
		// Four characters, MMYY, the format checkExpireDate parses.
		CustEditText expireEditText = createEditText(null, EXPIRE_ID, "卡有效期(0218)", 4, false);
		expireEditText.setLayoutParams(lp);
		expireEditText.setBackgroundColor(Color.WHITE);
		expireEditText.setNextFocusDownId(CVV2_ID);
		expireEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
		input_box.addView(expireEditText);
		expireEditText.setVisibility(selExpire ? View.VISIBLE : View.GONE);

		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(0, DisplayUtils.dip2px(getContext(), 45.0f));
		lp2.weight = 1;
		CustEditText cvv2EditText = createEditText(null, CVV2_ID, "卡校验码(124)", 3, false);
		cvv2EditText.setLayoutParams(lp2);
		cvv2EditText.setBackgroundColor(Color.WHITE);
		// CVV2 passes focus down to its own container, the end of the focus chain.
		cvv2EditText.setNextFocusDownId(VERIFY_BOX_ID);
		cvv2EditText.setInputType(InputType.TYPE_CLASS_NUMBER);
		input_box.addView(cvv2EditText);
		cvv2EditText.setVisibility(selCvv ? View.VISIBLE : View.GONE);

		LinearLayout img_box = new LinearLayout(getContext());
		img_box.setId(IMG_BOX_ID);
		img_box.setOrientation(LinearLayout.HORIZONTAL);
		root.addView(img_box, createLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, false));

		LinearLayout.LayoutParams imgLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		imgLp.weight = 1;
		// The 10 dp gap after the expiry image is only needed when the CVV2 image sits beside it.
		if (selCvv) {
			imgLp.rightMargin = DisplayUtils.dip2px(getContext(), 10.0f);
		}

		ImageView expireImg = new ImageView(getContext());
		expireImg.setLayoutParams(imgLp);
		expireImg.setScaleType(ImageView.ScaleType.FIT_START);
		expireImg.setImageDrawable(res.getDrawable(1073741904));
		img_box.addView(expireImg);
		if (themeStyle == 65282) {
			expireImg.setPadding(DisplayUtils.dip2px(getContext(), 12), 0, 0, 0);
		}
		expireImg.setVisibility(selExpire ? View.VISIBLE : View.GONE);

		LinearLayout.LayoutParams imgLp2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		imgLp2.weight = 1;

		ImageView cvv2Img = new ImageView(getContext());
		cvv2Img.setLayoutParams(imgLp2);
		cvv2Img.setScaleType(ImageView.ScaleType.FIT_START);
		cvv2Img.setImageDrawable(res.getDrawable(1073741908));
		img_box.addView(cvv2Img);
		if (themeStyle == 65282) {
			cvv2Img.setPadding(DisplayUtils.dip2px(getContext(), 12), 0, 0, 0);
		}
		cvv2Img.setVisibility(selCvv ? View.VISIBLE : View.GONE);

		setValue(EXPIRE_ID, "");
		setValue(CVV2_ID, "");

		return root;
	}

	/**
	 * Sizes come from callers; hasMargin only adds a 10 dp bottom gap.
	 */
	private LinearLayout.LayoutParams createLayoutParams(int width, int height, boolean hasMargin) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
		if (hasMargin) {
			lp.bottomMargin = DisplayUtils.dip2px(getContext(), 10.0f);
		}
		return lp;
	}

	/**
	 * 外围包裹内边距和灰色底色
	 */
	private LinearLayout wrapWithPadding(CustEditText et, int paddingLeft, int paddingTop, int paddingRight,
			int paddingBottom, LinearLayout.LayoutParams lp) {
		// Returns null for a null box, though the callers here pass a built one. The grey
		// wrapper's padding becomes the border, and a null lp makes the box fill the wrapper.
		if (et == null) {
			return null;
		}

		et.setBackgroundColor(Color.WHITE);

		LinearLayout llWrapper = new LinearLayout(getContext());
		llWrapper.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		llWrapper.setBackgroundColor(0xFFCCCCCC);
		et.setLayoutParams(lp == null ? new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT) : lp);
		llWrapper.addView(et);

		return llWrapper;
	}

	/**
	 * 根据id创建编辑框，已存在时从原父容器移除
	 */
	private CustEditText createEditText(CustEditText et, int id, String hint, int maxLen, boolean needResFilter) {
		// With a null et a new box is built, styled and registered in editTexts under id. With an
		// existing one only its parent link is cut so it can be re-added; hint, filters and id
		// stay as they were.
		if (null == et) {
			et = new CustEditText(getContext());
			et.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(getContext(), 15.0f));
			et.setTextColor(0xFF666666);
			et.setId(id);
			et.setHint(hint);
			et.setSingleLine();
			et.setHintTextColor(0xFFCCCCCC);
			et.setBackgroundColor(Color.TRANSPARENT);
			et.setPadding(padding, padding, padding, padding);

			editTexts.append(id, et);

			// Consuming the long press keeps the text view's own long-press handling, such as text
			// selection, from starting.
			et.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					return true;
				}
			});

			// needResFilter hands the filter to PayResHelper.applyCardFilter, used for the card
			// number; otherwise a plain length filter caps the text. maxLen 0 adds no filter.
			if (maxLen > 0) {
				if (needResFilter) {
					PayResHelper.applyCardFilter(et, maxLen);
				} else {
					et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLen) });
				}
			}
		} else {
			ViewParent parent = et.getParent();
			if (parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(et);
			}
		}
		return et;
	}

	/**
	 * True only when the string is non-blank and every char lies in 0x4E00–0x9FA5; any space,
	 * digit or Latin letter fails. Example: a two-ideograph name passes, while the same name with
	 * a trailing space fails.
	 */
	public static boolean isAllChinese(String checkString) {
		if (null == checkString || "".equals(checkString.trim())) {
			return false;
		}
		for (int i = 0; i < checkString.length(); i++) {
			if (checkString.charAt(i) < 0x4e00 || checkString.charAt(i) > 0x9fa5) { // 中文汉字范围
				return false;
			}
		}
		return true;
	}

	/**
	 * 设置最后一个输入框的完成动作
	 */
	private void focusField(int fieldId) {
        // Gives the Done IME action and the editor listener to one box and strips both from every
        // other box in FIELD_ORDER, so only the last box of the form submits. Does nothing when
        // fieldId has no box yet.
        CustEditText editText = (CustEditText) editTexts.get(fieldId);
		if (null == editText) {
			return;
		}

		for (int id : FIELD_ORDER) {
            CustEditText et = (CustEditText) editTexts.get(id);
			if (null != et) {
				et.setImeOptions(0);
				et.setOnEditorActionListener(null);
			}
		}

		editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		editText.applyImeOptions();
		editText.restartInput();
		editText.setOnEditorActionListener(editorActionListener);
	}

	/**
	 * 有姓名的情形
	 */
	private View createNameRow(int selId) {
		// First call builds and wraps the name box; later calls reuse the row after detaching it.
		// Either way the box is cleared and its next-focus id becomes selId, which findFieldIndex
		// derived from the field list.
		if (null == nameRow) {
			nameEditText = createEditText(nameEditText, NAME_ID, "请输入持卡人姓名", 0, false);
			if (themeStyle == 65282) {
				nameRow = wrapWithPadding(nameEditText, 1, 1, 1, 0, null);
			} else {
				nameRow = wrapWithPadding(nameEditText, 0, 0, 0, 1, null);
			}
		} else {
			ViewParent parent = nameRow.getParent();
			if (parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(nameRow);
			}
		}

		setValue(NAME_ID, "");
		nameEditText.setNextFocusDownId(selId);
		return nameRow;
	}

	/**
	 * Luhn check on 15 to 19 ASCII digits. From the right, multipliers alternate 1, 2, 1, 2; a
	 * product of 10 or more loses 9, the same as adding its two digits. Example: a doubled 8 gives
	 * 16, counted as 7. The number passes when the total is a multiple of 10.
	 */
	private static boolean isValidBankCard(String ccnum) {
		if (TextUtils.isEmpty(ccnum)) {
			return false;
		}

		String creditCardNo = ccnum.trim(); // 去除输入的前后空格

		if (creditCardNo.length() < 15 || creditCardNo.length() > 19) { // 银行卡位数为15~19位
			return false;
		}

		char[] digits = creditCardNo.toCharArray();
		int sum = 0;
		for (int i = digits.length - 1; i >= 0; i--) {
			if (digits[i] < '0' || digits[i] > '9') { // 银行卡号必须为数字
				return false;
			}
			int multiplier = ((digits.length - 1 - i) % 2) + 1;
			int temp = multiplier * (digits[i] - '0');
			sum += temp >= 10 ? temp - 9 : temp; // 获取Sum
		}

		return (sum % 10 == 0); // 验证
	}

	/**
	 * 有身份证的情形
	 */
	private View createIdRow(int selId) {
		// Same reuse pattern as createNameRow. The key listener accepts only digits and X/x, and
		// reports a text input type rather than a number type, so the X can be entered.
		if (null == idRow) {
			idEditText = createEditText(idEditText, IDCARD_ID, "请输入持卡人身份证", 18, false);
			idEditText.setKeyListener(new NumberKeyListener() {
				@Override
				protected char[] getAcceptedChars() {
					return new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'X', 'x' };
				}

				@Override
				public int getInputType() {
					return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
				}
			});
			if (themeStyle == 65282) {
				idRow = wrapWithPadding(idEditText, 1, 1, 1, 0, null);
			} else {
				idRow = wrapWithPadding(idEditText, 0, 0, 0, 1, null);
			}
		} else {
			ViewParent parent = idRow.getParent();
			if (parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(idRow);
			}
		}

		setValue(IDCARD_ID, "");
		idEditText.setNextFocusDownId(selId);
		return idRow;
	}

	/**
	 * 检测信用卡有效期
	 */
	private static String checkExpireDate(String expire) {
		// Returns an error message, or null when the MMYY value is still valid.
		if (TextUtils.isEmpty(expire)) {
			return "请输入正确的日期";
		}

		String creditCardExpire = expire.trim();
		if (creditCardExpire.length() != 4) {
			return "长度不合法";
		}

		// Date.getYear counts from 1900 and getMonth from 0, so adding 100 to the two-digit year
		// puts it on the getYear scale for years from 2000 on.
		Date now = new Date(System.currentTimeMillis());
		int currentYear = now.getYear();
		int currentMonth = now.getMonth();
		// The expiry box uses a number input type; Integer.valueOf throws NumberFormatException on
		// any non-digit here.
		int month = Integer.valueOf(creditCardExpire.substring(0, 2));
		int year = Integer.valueOf(creditCardExpire.substring(2, creditCardExpire.length())) + 100;
		if (month <= 0 || month > 12) {
			return "月份不合法";
		}
		// The current month itself is rejected: getMonth is zero-based, so currentMonth + 1 is
		// this month's 1-based number. Example: with getMonth returning 5, cards ending in months
		// 1 to 6 of this year fail and month 7 passes.
		if (year < currentYear) {
			return "到期年份不合法";
		}

		else if (year == currentYear && month <= currentMonth + 1) {
			return "到期时间不合法";
		}

		return null;
	}

	/**
	 * Accepts exactly three characters; whether they are digits is not checked here.
	 */
	private static String checkCvv(String cvv) {
		if (TextUtils.isEmpty(cvv) || cvv.length() < 3 || cvv.length() > 3) {
			return "校验码不合法";
		}
		return null;
	}

	/**
	 * 初始化检验回调
	 */
	private final void initValidators() {
		// Keeps a repeat call from appending a second set.
		if (validators.size() > 0) {
			return;
		}
		//卡号
		validators.append(CARD_NO_ID, new InputValidator() {
			@Override
			public String validate(String str) {
				if (TextUtils.isEmpty(str) || TextUtils.isEmpty(str.trim())) {
					return "银行卡号不能为空";
				}

				// getFieldValue strips spaces from box text but not from a bound card's number, so
				// spaces are removed again before the Luhn check.
				String cardNum = str.replaceAll(" ", "");
				if (!isValidBankCard(cardNum)) {
					return "请输入正确的银行卡号";
				}

				return null;
			}
		});
		//姓名
        validators.append(NAME_ID, new InputValidator() {
			@Override
			public String validate(String str) {
				if (TextUtils.isEmpty(str)) {
					return "持卡人姓名不能为空";
				}

				// A blank or mixed string is reported as not all Chinese before the 2–15 length
				// rule is reached.
				if (!isAllChinese(str)) {
					return "持卡人姓名只能为全中文";
				}

				if (str.length() < 2 || str.length() > 15) {
					return "持卡人姓名只支持2~15个汉字";
				}

				return null;
			}
		});
		//身份证
        validators.append(IDCARD_ID, new InputValidator() {
			@Override
			public String validate(String str) {
				if (TextUtils.isEmpty(str) || TextUtils.isEmpty(str.trim())) {
					return "身份证号码不能为空";
				}
                String idNo = str.replaceAll(" ", "");
                if (!IdCardValidator.isValid(idNo)) {
                    return "请输入正确的身份证号码";
                }
                return null;
			}
		});
		//手机号
        validators.append(PHONE_ID, new InputValidator() {
           @Override
            public String validate(String s) {
               if (TextUtils.isEmpty(s)) {
                   return "银行预留手机号不能为空";
               }

                //校验
                Matcher m = PHONE_PATTERN.matcher(s.trim());
                if (!m.matches()) {
                    return "请输入正确的手机号";
                }

                return null;
           }
        });
		//支付密码
        validators.append(PWD_ID, new InputValidator() {
			@Override
			public String validate(String str) {
				// Checks the encoded value held in password, which is null until a secure keyboard
				// returns one, not the asterisks in the box.
				if (TextUtils.isEmpty(str)) {
					return "取款密码不能为空";
				}

				return null;
			}
		});
		//有效日期
        validators.append(EXPIRE_ID, new InputValidator() {
			@Override
			public String validate(String str) {
				// An empty value gets its own message before checkExpireDate applies the format
				// and date rules.
				if (TextUtils.isEmpty(str)) {
					return "信用卡有效日期不能为空";
				}
				return checkExpireDate(str);
			}
		});
		//校验码
        validators.append(CVV2_ID, new InputValidator() {
			@Override
			public String validate(String str) {
				if (TextUtils.isEmpty(str)) {
					return "校验码不能为空";
				}

				return checkCvv(str);
			}
		});
	}

    /**
     * True only for a bound order whose pay type is YEEPAY_QUICKPAY; this decides whether the
     * password box opens the secure keyboard dialog.
     */
    private boolean isYeepayQuickpay(){
        if(payOrder!=null) {
            return "YEEPAY_QUICKPAY".equals(payOrder.getPayType());
        }
        return false;
    }

	/**
	 * 无姓名/身份证的情形
	 */
	private View createCardRow() {
		// Card-number row for resetCardInput, built once; the box uses PayResHelper's card filter
		// with 19 as its limit.
		if (null == cardRow) {
			cardEditText = createEditText(cardEditText, CARD_NO_ID, "银行卡号", 19, true);
			if (themeStyle == 65282) {
				cardRow = wrapWithPadding(cardEditText, 1, 1, 1, 1, null);
			} else {
				cardRow = wrapWithPadding(cardEditText, 0, 0, 0, 0, null);
			}
		} else {
			ViewParent parent = cardRow.getParent();
			if (parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(cardRow);
			}
		}
		return cardRow;
	}

	/**
	 * 隐藏软件盘
	 */
	private final void hideKeyboard() {
		// Hides the system soft keyboard for this widget's window so it does not stay open under
		// either secure keyboard.
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(this.getWindowToken(), 0);
	}
    
	/**
	 * 易宝安全键盘
	 */
	private void showSafeKeyboard(){
        // A new dialog is made only when none exists or the last one has closed; its result
        // arrives in passwordCallback.
        if(safeKeyboardDialog==null || !safeKeyboardDialog.isShowing()) {
            safeKeyboardDialog = new SafekeyboardDialog(this.getContext(), true, false);
            safeKeyboardDialog.setCanceledOnTouchOutside(false);
            safeKeyboardDialog.setPasswordCallback(passwordCallback);
            safeKeyboardDialog.show();
            //隐藏软件盘
            hideKeyboard();
        }
	}

	/**
	 * 获取订单ID
	 */
	private String getPayOrderId() {
		// Null when no card is bound; fillParams writes that null into index 9 as is.
		return payOrder == null ? null : payOrder.getOrderId();
	}

	/**
	 * Row holding the agreement checkbox, the agreement text and a tip icon. The checkbox itself
	 * is not clickable; taps on its panel toggle it, which widens the hit area beyond the 16 dp
	 * box.
	 */
	private View createAgreementRow(){
		int height = DisplayUtils.dip2px(getContext(), 30.0f);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, height);
		params.topMargin = DisplayUtils.dip2px(getContext(), 10.0f);

		LinearLayout pane = new LinearLayout(getContext());
		pane.setLayoutParams(params);
		// 非VERTICAL的值按水平方向排列
		pane.setOrientation(65282);
		pane.setGravity(Gravity.CENTER_VERTICAL);
		if (themeStyle == 65282) {
			pane.setPadding(DisplayUtils.dip2px(getContext(), 12), 0, 0, 0);
		}

		LinearLayout agreePanel = new LinearLayout(getContext());
        agreePanel.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, height));
        agreePanel.setGravity(Gravity.CENTER_VERTICAL);
        agreePanel.setPadding(0, 0, 0, DisplayUtils.dip2px(getContext(), 10.0f));
        agreePanel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (agreeCheckBox!=null) {
                    agreeCheckBox.setChecked(!agreeCheckBox.isChecked(), false);
                }
            }
        });
        pane.addView(agreePanel);
		
		final int imgSize = DisplayUtils.dip2px(getContext(), 16);
		LinearLayout.LayoutParams checkParams = new LinearLayout.LayoutParams(imgSize, imgSize);
        agreeCheckBox = new CustomCheckBox(getContext());
        agreeCheckBox.setLayoutParams(checkParams);
        // Starts ticked, so getAgreeFlag returns an empty flag unless the user unticks it.
        agreeCheckBox.setChecked(true, true);
        agreeCheckBox.setClickable(false);
        agreePanel.addView(agreeCheckBox);

		TextView blankText = new TextView(getContext());
		blankText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		blankText.setText("");
		blankText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.3f);
		blankText.setTextColor(0xFF4C4C4C);
        blankText.setIncludeFontPadding(false);
        agreePanel.addView(blankText);

		TextView contrText = new TextView(getContext());
		contrText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, height));
		contrText.setText("同意服务协议");
		contrText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.3f);
		// Label colour is 0xFF666666 when enabled and not pressed, and 0xFF333333 while pressed.
		contrText.setTextColor(new ColorStateList(new int[][] { new int[] { android.R.attr.state_enabled, -android.R.attr.state_pressed }, new int[] { android.R.attr.state_enabled, android.R.attr.state_pressed }, }, new int[] { 0xFF666666, 0xFF333333 }));
        contrText.setIncludeFontPadding(false);
        contrText.setGravity(Gravity.CENTER_VERTICAL);
        contrText.setPadding(0, 0, 0, DisplayUtils.dip2px(getContext(), 10.0f));
        contrText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != bindCardListener) {
                    bindCardListener.onProtocolClick();
                }
            }
        });
        pane.addView(contrText);

		ImageView clueImg = new ImageView(getContext());
		// The paddings shrink the icon inside a 30 dp-wide touch area.
		clueImg.setPadding(DisplayUtils.dip2px(getContext(), 2), DisplayUtils.dip2px(getContext(), 4), DisplayUtils.dip2px(getContext(), 16), DisplayUtils.dip2px(getContext(), 14));
		res.setStateDrawable(clueImg, 1073741921, 1073741922, 1073741922);
		clueImg.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtils.dip2px(getContext(), 30), height));
		clueImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                if (null != bindCardListener) {
                    bindCardListener.onTipClick();
                }
			}
		});

		pane.addView(clueImg);
		return pane;
	}

	// ==========================
	// 外部提供的接口
	// ==========================

	public void setOnBindBankCardPotocalClickListener(OnBindBankCardPotocalClickListener listener) {
		bindCardListener = listener;
	}

	/**
	 * Null until resetCardInput first builds the card row.
	 */
	public EditText getCardEditText() {
		return cardEditText;
	}

	/**
	 * 切换样式后重建容器
	 */
    @Override
    public void onStateChanged(int style) {
        // Discards every child and builds a fresh layoutContainer; the form stays empty until
        // bindOrder or resetCardInput fills it again.
        removeAllViews();
        themeStyle = style;

        if (themeStyle == 65282) {
            padding = DisplayUtils.dip2px(getContext(), 12.0f);
        }

        layoutContainer = new LinearLayout(getContext());
        layoutContainer.setOrientation(LinearLayout.VERTICAL);
        addView(layoutContainer, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

	/**
	 * Ignores null. With state 1 and the same non-empty card number as the current order, only
	 * CVV2 and the password are cleared; otherwise the order is replaced and every row is rebuilt
	 * from newOrder.getFields().
	 */
	public void bindOrder(BoundBankCard newOrder) {
		if (newOrder == null) {
			return;
		}
		
		// 同一张卡时只刷新
        String lastCardNo = payOrder == null ? "" : payOrder.getCardNo();
		if (state == 1 && !TextUtils.isEmpty(lastCardNo)
                && lastCardNo.equals(newOrder.getCardNo())) {
			PayLog.debug(tag,"@PayCardEditor: ",payOrder.toString());
			
			// 刷新密码框
			setValue(CVV2_ID, "");
			setValue(PWD_ID, "");
		} else {
            payOrder = newOrder;
            PayLog.debug(tag,"@PayCardEditor: ",payOrder.toString());
			
			layoutContainer.removeAllViews();
			
			// An order carrying an error message leaves the container empty and no order bound,
			// and state keeps its old value.
			if (!TextUtils.isEmpty(newOrder.getErrorMsg())) {
                payOrder = null;
				return;
			}

			layoutContainer.setLayoutAnimation(layoutAnimation);
			
			// focusId ends on the first box shown and lastId on the last. Example: fields naming
			// accname, card_phone and cvv2 give focusId NAME_ID and lastId CVV2_ID.
			int[] field = null;
			int lastId = 0, focusId = 0;
			
			int height = DisplayUtils.dip2px(getContext(), 45.0f);
			//姓名
            field = findFieldIndex(newOrder.getFields(), "accname");
			// field[1] is the view id named by the entry after accname, used as the name box's
			// next-focus target.
			if (field[0] == 1) {
                layoutContainer.addView(createNameRow(field[1]), createLayoutParams(LayoutParams.MATCH_PARENT, height, false));
				lastId = focusId = NAME_ID;
			}
			//身份证
            field = findFieldIndex(newOrder.getFields(), "idno");
			if (field[0] == 1) {
                layoutContainer.addView(createIdRow(field[1]), createLayoutParams(LayoutParams.MATCH_PARENT, height, false));
				// focusId keeps the first row added. lastId ends on the last field added, so
				// the expiry and CVV2 fields take the Done action when their row is shown.
				focusId = (focusId == 0 ? IDCARD_ID : focusId);
				lastId = IDCARD_ID;
			}
			
			int[] phoneIndex = findFieldIndex(newOrder.getFields(), "card_phone");
			int[] pwdIndex = findFieldIndex(newOrder.getFields(), "card_pwd");
			int[] expireIndex = findFieldIndex(newOrder.getFields(), "card_expire");
			int[] cvv2Index = findFieldIndex(newOrder.getFields(), "cvv2");
			
			// Passed to the phone/password row so that, with theme 65282, its bottom border is
			// left to the expiry row.
			boolean needExpireCvv = (expireIndex[0] == 1 || cvv2Index[0] == 1);
			// Phone and password share one row. With both shown, the row's next-focus target is
			// the one that follows the password, and lastId is PWD_ID.
			if(phoneIndex[0] == 1) {
				focusId = (focusId==0 ? PHONE_ID : focusId);
				if (pwdIndex[0] != 1) {
					layoutContainer.addView(createPhoneAndPwdRow(phoneIndex[1], true, false, needExpireCvv), createLayoutParams(LayoutParams.MATCH_PARENT, height, false));
					lastId = PHONE_ID;
				} else {
					layoutContainer.addView(createPhoneAndPwdRow(pwdIndex[1], true, true, needExpireCvv), createLayoutParams(LayoutParams.MATCH_PARENT, height, false));
					lastId = PWD_ID;
				}
			} else if(pwdIndex[0] == 1) {
				layoutContainer.addView(createPhoneAndPwdRow(pwdIndex[1], false, true, needExpireCvv), createLayoutParams(LayoutParams.MATCH_PARENT, height, false));
				focusId = (focusId==0 ? PWD_ID : focusId);
				lastId = PWD_ID;
			}
			if (expireIndex[0] == 1 || cvv2Index[0] == 1) {
			    layoutContainer.addView(createExpireCvvRow(expireIndex[0] == 1, cvv2Index[0] == 1), createLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, false));
			    // CVV2 sits right of expiry, so it is the last box whenever it is shown.
			    lastId = (cvv2Index[0] == 1 ? CVV2_ID : EXPIRE_ID);
			} 

			// Focus goes to the first box after a 200 ms delay, and Done goes to the last box,
			// whose IME action then sends 65291.
			lastFocusId = focusId;
			requestFieldFocus(focusId);
			focusField(lastId);

			// From here a rebind with the same card number takes the refresh path instead of
			// rebuilding.
			state = 1; // 更新状态位
            layoutContainer.addView(createAgreementRow());
        }
	}

	/**
	 * 银行卡验证
	 * 
	 * @param newOrder  订单
	 * @param cardNo		卡号
	 * @param cvv2          校验码
	 */
	public void bindOrder(BoundBankCard newOrder, String cardNo, String cvv2) {
		// Only the newest check keeps running; the earlier task is cancelled with interruption
		// allowed.
		if (verifyTask != null) {
			verifyTask.cancel(true);
		}
        // Every branch of the callback below ends by dismissing this dialog.
        LoadingDialog.INSTANCE.show(getContext(),"正在验证银行卡号...", false);
        // A non-zero status shows desc. A successful result clears the card box, binds the
        // verified card and sends 65298 with true. A failed result sends 65303 for error codes
        // 4010201 and 4010202, then shows its message or a default one. A null result shows the
        // default message.
        verifyTask = new BankCardVerifyTask(getContext(), new CallbackRegistry.HttpCallback<BankCardVerifyTask.VerifyResult>() {
            @Override
            public void onResult(int statusCode, String desc, BankCardVerifyTask.VerifyResult data) {
                if(statusCode!=0) {
                    ToastUtils.showToast(getContext(),desc);
                } else if(data!=null){
                    //获取校验结果
                    if(data.isSuccess()){
                        //清空卡号
                        setValue(CARD_NO_ID, "");
                        //赋值，并通知监听器
                        payOrder = data.getBankCard();
                        if (eventListener != null) {
                            eventListener.onAction(65298, PayCardDetailInputor.this, true);
                        }
                    } else {
                        int errCode = data.getErrCode();
                        PayLog.debug(tag,"httpResp.getErrCode():",errCode);
                        if(errCode==4010201 || errCode==4010202) {
                            if (eventListener != null) {
                                eventListener.onAction(65303, PayCardDetailInputor.this);
                            }
                        }
                        String errMsg = data.getErrMsg();
                        ToastUtils.showToast(getContext(),TextUtils.isEmpty(errMsg) ? "银行卡验证失败，请稍候再试..." : errMsg);
                    }
                } else {
                    ToastUtils.showToast(getContext(), "银行卡验证失败，请稍候再试...");
                }
                LoadingDialog.INSTANCE.dismiss();
            }
        });
        // Task arguments in order: the typed card number, CVV2, then the number held by newOrder.
        verifyTask.execute(cardNo, cvv2, newOrder.getCardNo());
	}
	
	/**
	 * Opens the PPKeyboard for the password. The keyboard and its listener are built on the first
	 * call, which needs the context to be an Activity; later calls dismiss the keyboard first and
	 * show it again.
	 */
	public final void showPwdKeyboard(ActionCallback listener) {
		PayLog.debug(tag,"@PayCardDetailInputor: show paypalm keyboard");
        keyboardListener = listener;

		if (pwdKeyboard == null) {
			pwdKeyboard = new PPKeyboard((Activity)getContext());
			pwdKeyboard.setOnPwdKeyboardListener(new IPwdKeyboard() {
				@Override
				public void onShow() {
					//隐藏软件盘
					hideKeyboard();
				}

				@Override
				public void onDismiss(String encode, int pass, int isClickOk) {
                    // Only an OK press (isClickOk 1) stores the encoded value; any other close is
                    // reported as a cancel. Either way keyboardListener gets 65301 with the cancel
                    // flag.
                    boolean cancel = true;
                    if(isClickOk == 1) {
                        password = String.valueOf(encode);
                        cancel = false;
                    }
                   if(keyboardListener!=null) {
                        keyboardListener.onAction(65301, null, cancel);
                    }
				}

				@Override
				public void onPwdChange(int pass, int len) {
				}
			});
		} else {
			pwdKeyboard.pwdKeyboardDismiss();
		}

		// A failure to show is only logged, and no listener callback follows.
		try {
			pwdKeyboard.pwdKeyboardShow();
		} catch (PwdKeyboardException e) {
			PayLog.error(tag, e.toString());
		}
	}

	/**
	 * 安全键盘密码回调
	 */
	private SafekeyboardDialog.OnPasswordCallback passwordCallback = new SafekeyboardDialog.OnPasswordCallback() {
		// Only a non-empty result of length 6 is kept: the box shows six asterisks, the encoded
		// value is stored and 65291 goes to eventListener. Any other length, or a cancel, clears
		// the box and nulls password through setValue.
		@Override
		public void onPasswordEncryptFinish(final String encode, int len) {
			if (len == 6 && !TextUtils.isEmpty(encode)) {
				setValue(PWD_ID, "******");
                password = String.valueOf(encode);
				if (null != eventListener) {
					eventListener.onAction(65291, PayCardDetailInputor.this);
				}
			} else {
				setValue(PWD_ID, "");
			}
		}

		@Override
		public void onCancel() {
			setValue(PWD_ID, "");
		}
	};

	/**
	 * 填充支付参数
	 */
	public void fillParams(String[] params) {
		// The caller supplies at least 17 slots; indexes 1–4, 6–10 and 12 are written and the rest
		// keep their values. Values come from getFieldValue, so hidden boxes give empty strings
		// and a bound order supplies the card number.
		if (params == null || params.length < 17) {
			throw new IllegalArgumentException("@Generate Params: Length of params is illegal!");
		}

        params[1] = getFieldValue(CARD_NO_ID);
        params[2] = getFieldValue(EXPIRE_ID);
        params[3] = getFieldValue(CVV2_ID);
        params[4] = getFieldValue(PHONE_ID);
        params[6] = getFieldValue(IDCARD_ID);
        params[7] = getFieldValue(NAME_ID);
        params[8] = getFieldValue(PWD_ID);
        params[9] = getPayOrderId();
        // Empty string when no order is bound, unlike index 9, which gets null.
        params[10] = payOrder == null ? "" : payOrder.getBankCode();
        params[12] = getAgreeFlag();
	}

    /**
     * Reads fields as a flat list where a field name may be followed by the name of the field that
     * takes focus next. Returns {1, next view id} on a match, {1, 0} when the match is the last
     * entry, and {0, 0} when absent; the follower must be a key of FIELD_ID_MAP. Example:
     * {"accname", "idno"} searched for accname gives {1, IDCARD_ID}.
     */
    public int[] findFieldIndex(String[] fields, String fieldName) {
        int[] idx = new int[] {0, 0};
        if(fields!=null) {
            for(int i = 0; i < fields.length; ++i) {
                if(fields[i].equals(fieldName)){
                    idx[0] = 1;
                    // The pre-increment also moves the loop past the follower, so it is not tested
                    // against fieldName; if the name occurs again later, that match's follower
                    // wins.
                    if(++i < fields.length) {
                        idx[1] = (Integer) FIELD_ID_MAP.get(fields[i]);
                    }
                }
            }
        }
        return idx;
    }

    /**
     * 重置卡片输入框
     */
	public void resetCardInput() {
		// Switches to card-entry mode: one card-number row, no bound order, state 0. With payOrder
		// null, getFieldValue reads the card box again.
		layoutContainer.removeAllViews();
		layoutContainer.setLayoutAnimation(layoutAnimation);
        layoutContainer.addView(createCardRow(), createLayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(getContext(), 45.0f), false));
        payOrder = null;
        requestFieldFocus(CARD_NO_ID);
        focusField(CARD_NO_ID);
        // Set after focusField so the card box keeps Done and also asks the IME not to use its
        // full-screen extract mode.
        cardEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);

		state = 0;
	}

	/**
	 * 延迟200ms后请求焦点
	 */
	public final void requestFieldFocus(final int fieldId) {
		// A missing or hidden box is skipped, judged at call time. After 200 ms, and only when the
		// context is an Activity, the view holding focus is cleared and this box asks for focus.
		final EditText editText = (EditText) editTexts.get(fieldId);
		if (editText == null || !editText.isShown()) {
			return;
		}

		postDelayed(new Runnable() {
			@Override
			public void run() {
				Context activity = getContext();
				if(activity instanceof Activity)  {
					View focusedView = ((Activity) activity).getCurrentFocus();
					if(focusedView != null) {
						focusedView.clearFocus();
					}
					editText.requestFocus();
				}
			}
		}, 200);
	}

	public void setEventListener(ActionCallback listener) {
		eventListener = listener;
	}

	public int getState() {
		return state;
	}

    /**
     * The card number comes from a bound order when there is one, and the password from the
     * encoded value, never from their boxes. Other fields read box text with spaces removed, or ""
     * when the box is missing or hidden; ID numbers are upper-cased, so a trailing x comes back as
     * X.
     */
    public String getFieldValue(int fieldId) {
		if (fieldId == CARD_NO_ID && payOrder != null) {
			return payOrder.getCardNo();
		} else if (fieldId == PWD_ID) {
			return password;
		} else {
			final EditText et = (EditText) editTexts.get(fieldId);
			if (et == null || !et.isShown()) {
				return "";
			}

			String val = et.getText().toString();
            if(val!=null) {
                val = val.replaceAll(" ", "");
            }

            if (fieldId == IDCARD_ID) {
				// 转大写
				return val.toUpperCase();
			}

			return val;
		}
	}

	/**
	 * "N" only when the checkbox exists and is unticked; otherwise an empty string, which
	 * fillParams writes to index 12.
	 */
	public String getAgreeFlag(){
		String agreeFlag = "";
        if(agreeCheckBox!=null) {
            if(!agreeCheckBox.isChecked()) {
                agreeFlag = "N";
            }
        }
		return agreeFlag;
	}
	
	/**
	 * 重置同意标志位
	 */
	public void resetAgree(){
        // Ticks the current agreement checkbox again; has no effect before the first full
        // bindOrder.
        if(agreeCheckBox!=null) {
            agreeCheckBox.setChecked(true, false);
        }
	}

	/**
	 * 是否有可见的输入框
	 */
	public final boolean hasVisibleField() {
		// False whenever this widget itself is not shown; otherwise true on the first box in
		// FIELD_ORDER that is shown.
		if (!isShown()) {
			return false;
		}

		for (int id : FIELD_ORDER) {
			View et = (View) editTexts.get(id);
			if (et != null && et.isShown()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * 清空内容
	 */
	public final void clearAll() {
		// Text is cleared in every registered box, shown or not.
		if (editTexts == null)
			return;
		// Only the newest edit text per id is reached, and clearing the password box also drops
		// its tag and the stored password.
		for (int i = 0; i < editTexts.size(); i++) {
            CustEditText et = (CustEditText) editTexts.valueAt(i);
			et.setText("");
			if (PWD_ID == editTexts.keyAt(i)) {
				((CustEditText) editTexts.valueAt(i)).setTag(null);
				password = null;
			}
		}
	}

	/**
	 * 验证并返回检验失败编辑框
	 */
	public Pair validateAll() {
		// Returns null when nothing is shown or every shown box passes; otherwise the first
		// failing box in FIELD_ORDER paired with its message. Values go through getFieldValue, so
		// a bound order's card number and the encoded password are what get checked.
		if (!hasVisibleField()) {
			return null;
		}

		for (int id : FIELD_ORDER) {
			final EditText et = (EditText) editTexts.get(id);
			if (et == null || !et.isShown()) {
				continue;
			}
			String invalidMsg = ((InputValidator) validators.get(id)).validate(getFieldValue(id));
			if (!TextUtils.isEmpty(invalidMsg)) {
				return new Pair(et, invalidMsg);
			}
		}
		return null;
	}

	/**
	 * 构造订单
	 */
	public BoundBankCard buildOrder() {
		// Only in card-entry mode (state 0); a bound form returns null. Builds a fresh order
		// holding the typed number without spaces and its last four characters as the tail.
		if (state != 0) {
			return null;
		}

		String cardNo = getFieldValue(CARD_NO_ID);
		if (TextUtils.isEmpty(cardNo) || TextUtils.isEmpty(cardNo.trim())) {
			return null;
		}

        //去空格
        cardNo = cardNo.replaceAll(" ", "");
        
        BoundBankCard order = new BoundBankCard();
		order.setCardNo(cardNo);
        order.setCardTail(cardNo.substring(cardNo.length() - 4));

		return order;
	}
	
	public BoundBankCard getPayOrder() {
		return payOrder;
	}

	/**
	 * 焦点控制
	 */
	@Override
	public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
		// After the normal focus request, the box bindOrder chose first is focused 200 ms later;
		// with a hidden or unregistered box nothing more happens.
		boolean ret = super.requestFocus(direction, previouslyFocusedRect);
		requestFieldFocus(lastFocusId);
		return ret;
	}

	/**
	 * Does nothing for an unregistered id. For the password box it also clears the tag, and an
	 * empty value nulls password, so clearing that box forgets the encoded password.
	 */
	public void setValue(int fieldId, String value) {
		EditText et = (EditText) editTexts.get(fieldId);
		if (null != et) {
			et.setText(value);
			if (PWD_ID != fieldId) {
				return;
			}
			et.setTag(null);
			if (TextUtils.isEmpty(value)) {
				password = null;
			}
		}
	}

	/**
	 * 输入法完成键触发下一步
	 */
	private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Soft keyboards pass a null event and hardware keys pass down and up events;
			// accepting only null or ACTION_UP fires once per press. Only Done is handled, and
			// only with a listener set.
			if ((event == null || event.getAction() == KeyEvent.ACTION_UP) && eventListener!=null) {
				switch (actionId) {
					case EditorInfo.IME_ACTION_DONE:{
						eventListener.onAction(65291, v);
						return true;
					}
				}
			}
			return false;
		}
	};

	/**
	 * 数据校验规则
	 *
	 */
	private static interface InputValidator {
		/**
		 * Returns null when the value passes, otherwise the message to show.
		 */
		String validate(String val);
	}
}
