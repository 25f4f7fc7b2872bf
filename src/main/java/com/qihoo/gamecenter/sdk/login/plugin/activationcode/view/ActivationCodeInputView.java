/*
 * Builds, entirely in code, a fixed-width panel for entering an activation code. The panel has a
 * bold title over a dashed rule, an orange notice, a single-line input limited to 8 characters
 * with a clear icon, and one or two buttons. The constructor stores the option-button text before
 * buildLayout runs, because createButtons reads it to decide whether the option button exists.
 * Both buttons share one click listener that tells them apart by reference. The submit button and
 * the keyboard Done/Enter action both end in submitCode, while the option button ends in
 * enterGame. Neither reports anything until setCallback supplies a non-null listener.
 */
package com.qihoo.gamecenter.sdk.login.plugin.activationcode.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.common.view.CustEditText;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.DrawableFactory;
import com.qihoo.gamecenter.sdk.support.theme.ThemeManager;
import com.qihoo.gamecenter.sdk.login.plugin.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.login.plugin.util.TextSizes;

/**
 * 激活码输入视图。包含激活码输入区域和进入游戏按钮
 */
public class ActivationCodeInputView extends RelativeLayout{
    /**
     * Contract the view reports to. onSubmitCode gets the raw input text without any validation;
     * on the button path this can be an empty string. onEnterGame fires only when the option
     * button was built and clicked.
     */
    public interface ActivationCodeListener{
        /**
         * 提交激活码的回调
         * @param code 输入的激活码
         */
        public void onSubmitCode(String code);

        /**
         * 选项按钮被点击时的回调
         */
        public void onEnterGame();
    }

    /**
     * Read once, by createButtons during construction. Null or "" means no option button is built,
     * and the submit button then fills the whole row. Changing this field later has no visible
     * effect.
     */
    private String buttonText;

    /**
     * 激活码输入框
     */
    private CustEditText codeEditText;

    /**
     * Stays null when buttonText is empty, so the second branch of the shared click listener can
     * never match.
     */
    private CustButton optionButton;
    private CustButton enterGameButton;

    /**
     * May be null; submitCode and enterGame both check it before calling, so events before
     * setCallback are dropped silently.
     */
    private ActivationCodeListener callback;

    /**
     * Neither button is given an id, so the handler tells them apart by comparing the clicked view
     * with the stored button references.
     */
    private OnClickListener buttonClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (enterGameButton == v) {
                // The click path submits even when the field is empty, unlike the keyboard path,
                // which skips empty input.
                submitCode();
            } else if (optionButton == v) {
                enterGame();
            }
        }
    };

    /**
     * 构建一个激活码视图
     * @param buttonText 选项按钮的文字。如果未传入（null或""）则该选项按钮将被隐藏
     */
    public ActivationCodeInputView(Context context, String buttonText) {
        super(context);
        // Must be assigned before buildLayout, because createButtons reads it while the layout is
        // being built.
        this.buttonText = buttonText;
        buildLayout(context);
    }

    /**
     * 提交激活码
     */
    private void submitCode() {
        // Reads the text at call time. Because of the 8-character length filter, the string is at
        // most 8 characters long, and it may be "".
        String code = codeEditText.getText().toString();
        if (callback != null) {
            callback.onSubmitCode(code);
        }
    }

    private void buildLayout(Context context) {
        // 此view的属性
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(NetworkUtil.dipToPx(context, 320f), ViewGroup.LayoutParams.WRAP_CONTENT);
        // The 320 dp width with wrapped height is applied as FrameLayout parameters, so it takes
        // effect when the parent is a FrameLayout.
        this.setLayoutParams(lp);
        this.setBackgroundDrawable(ThemeManager.getInstance(context).getDrawable(-1073741784));

        LinearLayout content = new LinearLayout(context);
        RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The same 15 dp goes on the left, right and top. Spacing at the bottom comes from the
        // content's bottom padding instead.
        int margin = NetworkUtil.dipToPx(context, 15f);
        llp.rightMargin = llp.leftMargin = llp.topMargin = margin;

        content.setLayoutParams(llp);
        content.setPadding(0, 0, 0, NetworkUtil.dipToPx(context, 15f));
        content.setOrientation(LinearLayout.VERTICAL);
        addView(content);

        // 激活码区
        content.addView(createHeaderView(context));
        // Child order here is the vertical order on screen. Building the input row is also what
        // assigns codeEditText, which submitCode later reads.
        content.addView(createNoticeView(context));
        content.addView(createCodeInputRow(context));
        content.addView(createButtons(context));
    }

    /**
     * 创建头部区
     */
    private View createHeaderView(Context context) {
    	LinearLayout headerBox = new LinearLayout(context);
    	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    	lp.topMargin = NetworkUtil.dipToPx(context, 6f);
    	headerBox.setLayoutParams(lp);
    	headerBox.setOrientation(LinearLayout.VERTICAL);
    	
    	TextView textView = new TextView(context);
    	LinearLayout.LayoutParams lpHead = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
    	// Centers the title within the full-width header, while setGravity centers the text inside
    	// the title's own bounds.
    	lpHead.gravity = Gravity.CENTER_HORIZONTAL;
    	textView.setLayoutParams(lpHead);
    	textView.setGravity(Gravity.CENTER);
    	textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.mediumTextSize);
    	textView.setTextColor(0xFF333333);
    	textView.getPaint().setFakeBoldText(true);
    	textView.setText("内测激活");
    	
    	headerBox.addView(textView);
    	
    	//标题下的虚线
        ImageView dashLine = new ImageView(context);
         // The dashed rule is 2 raw pixels tall, not dp, so it does not scale with density the way
         // the other sizes do.
         LinearLayout.LayoutParams line_lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
         		 2);
         line_lp.topMargin = NetworkUtil.dipToPx(context, 15);
         dashLine.setLayoutParams(line_lp);
         // FIT_XY stretches the themed image across the full width instead of keeping its own
         // aspect.
         dashLine.setScaleType(ScaleType.FIT_XY);
         ThemeManager.getInstance(context).loadImage(dashLine, 1073741885);
         headerBox.addView(dashLine);
    	
    	return headerBox;
    }
    
    /**
     * 通知选项按钮被点击
     */
    private void enterGame() {
        if (callback != null) {
            callback.onEnterGame();
        }
    }

    /**
     * 创建提示信息视图
     */
    private View createNoticeView(Context context){
        TextView noticeView = new TextView(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = NetworkUtil.dipToPx(context, 20);
        noticeView.setLayoutParams(lp);
        noticeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.smallTextSize);
        noticeView.setTextColor(0xFFFB6A00);
        // Removing both the view padding and the font padding makes the 20 dp top margin the only
        // gap above the notice text.
        noticeView.setPadding(0, 0, 0, 0);
        noticeView.setIncludeFontPadding(false);
        noticeView.setText("游戏正处在内测状态，请输入游戏激活码以进入游戏：");
        return noticeView;
    }

    /**
     * 创建激活码输入行
     */
    private View createCodeInputRow(final Context context){
        // The input row has a fixed height of 47 dp, the same height the buttons use.
        LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, NetworkUtil.dipToPx(context, 47f));
        itemLayoutParams.topMargin = NetworkUtil.dipToPx(context, 10);

        LinearLayout itemLayout = new LinearLayout(context);
        itemLayout.setLayoutParams(itemLayoutParams);
        itemLayout.setOrientation(LinearLayout.HORIZONTAL);
        itemLayout.setBackgroundDrawable(DrawableFactory.createInputBackground(context));

        itemLayout.setPadding(NetworkUtil.dipToPx(context, 5f), 0, 0, 0);
        itemLayout.setGravity(Gravity.CENTER_VERTICAL);

        // The label wraps its text. The edit text, with zero width and weight 1, takes all the
        // space left after the label and the 34 dp clear icon.
        LinearLayout.LayoutParams halfTextSizeParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView labelTextView = new TextView(context);
        labelTextView.setTextColor(Color.BLACK);
        
        labelTextView.setText("激活码：");
        labelTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.mediumTextSize);
        itemLayout.addView(labelTextView, halfTextSizeParam);

        LinearLayout.LayoutParams editViewLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        editViewLayoutParams.weight = 1;

        codeEditText = new CustEditText(context);
        codeEditText.setTextColor(Color.BLACK);
        codeEditText.setSingleLine(true);
        codeEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.mediumTextSize);
        // A transparent background lets the row's input background serve as the frame around the
        // field.
        codeEditText.setBackgroundColor(Color.TRANSPARENT);
        codeEditText.setInputType(EditorInfo.TYPE_CLASS_TEXT);

        // 设置内填充
        int defaultPadding = NetworkUtil.dipToPx(context, 10f);
        codeEditText.setPadding(defaultPadding, 0, 0, 0);
        codeEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Caps the field at 8 characters; longer pasted text is cut to its first 8.
        codeEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
        // The same prepare/check call pair comes before every listener that is set on these custom
        // widgets.
        codeEditText.prepareEditorActionListener();
        codeEditText.checkEditorActionListener();
        //键盘完成按钮点击后进入下一步
        codeEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL covers a hardware Enter key, which arrives with an event; the soft
                // keyboard's Done arrives with a null event. The ACTION_UP check then lets a
                // hardware press submit once rather than on both key-down and key-up.
                if (actionId == EditorInfo.IME_ACTION_DONE ||
                        actionId == EditorInfo.IME_NULL) {
                    if (event == null || event.getAction() == KeyEvent.ACTION_UP) {// 表示按下此按钮时事件处理
                        String name = codeEditText.getText().toString();
                        // Empty input is ignored here, whereas the button path submits it anyway.
                        if(!TextUtils.isEmpty(name)) {
                            submitCode();
                        }
                    }
                    // Returning true even on key-down or empty input marks the action as handled,
                    // so the editor's default Done behaviour does not run.
                    return true;
                }
                return false;
            }
        });
        codeEditText.prepareFocusChangeListener();
        codeEditText.checkFocusChangeListener();
        codeEditText.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The context is cast to Activity when the field gains focus, so constructing the
                // view with a non-Activity context throws ClassCastException at that point.
                if (hasFocus) {
                    ((Activity) context).getWindow().
                            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.showSoftInput(codeEditText, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            }
        });
        itemLayout.addView(codeEditText, editViewLayoutParams);
        int buttonMargin = NetworkUtil.dipToPx(context, 8f);
        final ImageView buttonClear = new ImageView(context);
        ThemeManager.getInstance(context).loadImage(buttonClear, 1073741841);
        // 添加清除輸入框的小按鈕
        buttonClear.setVisibility(View.GONE);
        // Setting the text to "" fires the text watcher, which hides this icon again.
        buttonClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                codeEditText.setText("");
            }
        });

        itemLayout.addView(buttonClear, new LinearLayout.LayoutParams(
                NetworkUtil.dipToPx(context, 34f),
                NetworkUtil.dipToPx(context, 34f)) );
        
        // The icon is 34 dp square, and 8 dp of padding on each side leaves an 18 dp area for the
        // drawable (34 − 8 − 8).
        buttonClear.setPadding(buttonMargin, buttonMargin, buttonMargin, buttonMargin);

        codeEditText.prepareTextChangedListener();
        codeEditText.checkTextChangedListener();

        //对编辑 变化监听
        codeEditText.addTextChangedListener(new TextWatcher() {
            // The icon starts hidden because the field starts empty. It is shown whenever the text
            // is non-empty and hidden again once the text becomes empty.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //显示或隐藏清除按钮
                buttonClear.setVisibility(!TextUtils.isEmpty(s) ? View.VISIBLE : View.GONE);
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        return itemLayout;
    }

    /**
     * 创建按钮区
     */
    private View createButtons(final Context context){
        LinearLayout itemLayout = new LinearLayout(context);
        LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        itemLayoutParams.topMargin = NetworkUtil.dipToPx(context, 13.5f);
        itemLayout.setLayoutParams(itemLayoutParams);
        itemLayout.setOrientation(LinearLayout.HORIZONTAL);

        // Decides both whether the option button exists and whether the submit button is weighted.
        boolean hasOptionButton = !TextUtils.isEmpty(this.buttonText);
        if(hasOptionButton) {
            optionButton = new CustButton(context);
            LinearLayout.LayoutParams optionLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, NetworkUtil.dipToPx(context, 47f));
            // Both buttons have MATCH_PARENT width and weight 0.5, so for a row W wide each gets W
            // − W·0.5 = W/2 before margins.
            optionLayoutParams.weight = 0.5f;
            // This 5 dp right margin is the only gap between the two buttons.
            optionLayoutParams.rightMargin = NetworkUtil.dipToPx(context, 5f);
            optionButton.setLayoutParams(optionLayoutParams);
            optionButton.setGravity(Gravity.CENTER);
            optionButton.setTextColor(Color.WHITE);
            optionButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.largeTextSize);
            optionButton.setText(this.buttonText);
            optionButton.prepareClickListener();
            optionButton.checkClickListener();
            optionButton.setOnClickListener(buttonClickListener);
            ThemeManager.getInstance(context).setStateBackground(optionButton, -1073741792, -1073741791, -1073741791);
            itemLayout.addView(optionButton);
        }

        enterGameButton = new CustButton(context);
        LinearLayout.LayoutParams qpLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, NetworkUtil.dipToPx(context, 47f));
        // Without the option button there is no weight, and MATCH_PARENT makes the submit button
        // fill the row.
        if(hasOptionButton){
            qpLayoutParams.weight = 0.5f;
        }
        enterGameButton.setLayoutParams(qpLayoutParams);
        enterGameButton.setGravity(Gravity.CENTER);
        enterGameButton.setTextColor(Color.WHITE);
        enterGameButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.largeTextSize);
        enterGameButton.setText("进入游戏");
        enterGameButton.prepareClickListener();
        enterGameButton.checkClickListener();
        enterGameButton.setOnClickListener(buttonClickListener);
        ThemeManager.getInstance(context).setStateBackground(enterGameButton, -1073741778, -1073741777, -1073741777);
        itemLayout.addView(enterGameButton);

        return itemLayout;
    }

    public void setCallback(ActivationCodeListener callback) {
        // Replaces any earlier listener; passing null stops all notifications.
        this.callback = callback;
    }
}
