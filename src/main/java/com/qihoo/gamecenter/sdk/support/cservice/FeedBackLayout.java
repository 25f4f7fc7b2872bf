/*
 * Builds a scrollable feedback form in code. The form has a multi-line problem description, a
 * contact row that pairs a text field with a spinner of five contact kinds, and a submit button.
 * Text watchers clear whitespace-only input from both fields, and submitting is enabled only while
 * the description has non-blank text. The remembered contact kind and contact text, kept under
 * preference keys -258 and -259, are put into the widgets while they are built and copied into
 * fields by the constructor. onShow restores them through the spinner's selection listener, along
 * with the last submitted description. On submit the description is length-checked, the contact
 * gets its kind label as a prefix, and the registered FeedbackListener receives both along with
 * feedbackExtra.
 */
package com.qihoo.gamecenter.sdk.support.cservice;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.common.util.ToastUtils;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.common.view.CustEditText;
import com.qihoo.gamecenter.sdk.support.component.ViewComponent;
import com.qihoo.gamecenter.sdk.support.theme.ThemeManager;

public class FeedBackLayout extends FrameLayout implements View.OnClickListener, ViewComponent {
    private CustButton submitButton;
    private EditText descriptionEdit;
    private Spinner contactTypeSpinner;
    private CustEditText contactEdit;
    private FeedbackListener feedbackListener;
    private String feedbackExtra;
    private Activity activity;
    private ThemeManager themeManager;
    private String savedContact;
    private LinearLayout rootLayout;
    /**
     * -1 means no remembered contact kind. Otherwise it is an index into contactTypes and
     * contactHints, taken from preferences or from the spinner position when a submit carries a
     * non-empty contact.
     */
    private int savedContactType = -1;
    /**
     * Parallel to contactHints, five entries each. The spinner shows these labels by position, and
     * the label at the selected position becomes the prefix of the contact text sent on submit.
     */
    private String[] contactTypes = {"QQ", "手机", "固话", "飞信", "邮箱"};
    private String[] contactHints = {"请输入QQ号", "请输入手机号，必须为11位数字", "请输入固定电话", "请输入飞信号或手机号", "请输入邮箱"};

    /**
     * Called once for each submit that passes checkDescription. contact is either empty or
     * prefixed with its kind label, and description arrives trimmed.
     */
    public interface FeedbackListener {
        void onFeedback(String contact, String description, String extra);
    }

    public FeedBackLayout(Activity activity) {
        super(activity);
        this.activity = activity;
        this.themeManager = ThemeManager.getInstance(this.activity);
        // initLayout runs before the remembered values are read below. Its setText of the saved
        // contact fires the contact watcher, which resets savedContact, but these later lines then
        // assign it, so the remembered contact is not lost.
        initLayout();
        // -258: saved contact type index, -259: saved contact text
        String savedType = FeedbackPrefs.getString(this.activity, -258);
        if (!TextUtils.isEmpty(savedType)) {
            this.savedContactType = Integer.valueOf(savedType).intValue();
            this.savedContact = FeedbackPrefs.getString(this.activity, -259);
        }
    }

    /**
     * Accepts only lengths 3 to 999, measured before trimming; anything else shows a toast and
     * returns false. For example "ab" is too short, "  a " passes with length 4 and is sent as
     * "a", and a 1000-character text is rejected as too long.
     */
    private boolean checkDescription(String description) {
        String message;
        Activity activity;
        boolean valid = false;
        if (TextUtils.isEmpty(description) || description.length() <= 2) {
            activity = this.activity;
            message = "描述太简单了，再多说两句吧！";
        } else if (description.length() >= 1000) {
            activity = this.activity;
            message = "问题描述最多不超过 1000字符";
        } else {
            valid = true;
            return valid;
        }
        ToastUtils.show(activity, message, 0, 80);
        return valid;
    }

    /**
     * The root is a full-size vertical LinearLayout that holds the scrolling content built by
     * initContent.
     */
    private void initLayout() {
        this.rootLayout = new LinearLayout(this.activity);
        this.rootLayout.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        this.rootLayout.setOrientation(LinearLayout.VERTICAL);
        addView(this.rootLayout);
        initContent();
    }

    private void initContent() {
        ScrollView scrollView = new ScrollView(this.activity);
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        this.rootLayout.addView(scrollView);
        LinearLayout linearLayout = new LinearLayout(this.activity);
        linearLayout.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(DisplayUtils.dipToPx(this.activity, 25.0f), 0, DisplayUtils.dipToPx(this.activity, 25.0f), 0);
        scrollView.addView(linearLayout);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
        layoutParams.topMargin = DisplayUtils.dipToPx(this.activity, 4.0f);
        int padding = DisplayUtils.dipToPx(this.activity, 8.0f);
        TextView textView = new TextView(this.activity);
        textView.setLayoutParams(layoutParams);
        textView.setText("您的问题描述:");
        textView.setTextColor(-16777216);
        textView.setTextSize(1, DisplayUtils.scaleTextSize(this.activity, 13.3f));
        linearLayout.addView(textView);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, -2);
        layoutParams2.topMargin = DisplayUtils.dipToPx(this.activity, 4.0f);
        this.descriptionEdit = new EditText(this.activity);
        this.descriptionEdit.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        this.descriptionEdit.setBackgroundColor(0);
        this.descriptionEdit.setHintTextColor(-3355444);
        this.descriptionEdit.setLines(6);
        this.descriptionEdit.setHint("游戏中遇到什么困难，我们来帮您解决~");
        this.descriptionEdit.setLineSpacing(3.4f, 1.0f);
        this.descriptionEdit.setTextSize(1, DisplayUtils.scaleTextSize(this.activity, 13.3f));
        this.descriptionEdit.setPadding(padding, padding, padding, padding);
        this.descriptionEdit.setGravity(51);
        // Caps typed text at 1000 characters, so checkDescription's upper limit can only be
        // reached at exactly 1000.
        this.descriptionEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1000)});
        this.themeManager.setBackground(this.descriptionEdit, -1073741789);
        this.descriptionEdit.setPadding(DisplayUtils.dipToPx(this.activity, 5.0f), DisplayUtils.dipToPx(this.activity, 6.0f), DisplayUtils.dipToPx(this.activity, 5.0f), DisplayUtils.dipToPx(this.activity, 6.0f));
        linearLayout.addView(this.descriptionEdit);
        this.descriptionEdit.addTextChangedListener(new TextWatcher() {
            @Override // android.text.TextWatcher
            public void afterTextChanged(Editable editable) {
                // Works on the trimmed text. Whitespace-only input such as "   " is cleared, which
                // fires this watcher again with empty text. The submit button is enabled only
                // while non-blank text remains.
                String text = FeedBackLayout.this.descriptionEdit.getText().toString();
                boolean enabled = false;
                if (!TextUtils.isEmpty(text)) {
                    text = text.trim();
                    if (TextUtils.isEmpty(text)) {
                        FeedBackLayout.this.descriptionEdit.setText("");
                    }
                }
                CustButton custButton = FeedBackLayout.this.submitButton;
                if (!TextUtils.isEmpty(text)) {
                    enabled = true;
                }
                custButton.setEnabled(enabled);
            }

            @Override // android.text.TextWatcher
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override // android.text.TextWatcher
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }
        });
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(-1, -2);
        LinearLayout linearLayout2 = new LinearLayout(this.activity);
        linearLayout2.setLayoutParams(layoutParams3);
        LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(-2, -2);
        layoutParams4.gravity = 83;
        TextView textView2 = new TextView(this.activity);
        textView2.setTextColor(-16777216);
        textView2.setText("您的联系方式:");
        textView2.setTextSize(1, DisplayUtils.scaleTextSize(this.activity, 13.3f));
        linearLayout2.addView(textView2, layoutParams4);
        linearLayout.addView(linearLayout2, layoutParams4);
        LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(-1, DisplayUtils.dipToPx(this.activity, 36.0f));
        layoutParams5.topMargin = DisplayUtils.dipToPx(this.activity, 4.0f);
        LinearLayout linearLayout3 = new LinearLayout(this.activity);
        linearLayout3.setLayoutParams(layoutParams5);
        linearLayout3.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout3.setBackgroundDrawable(this.themeManager.getDrawable(-1073741777));
        int borderWidth = DisplayUtils.dipToPx(this.activity, 0.3f);
        linearLayout3.setPadding(0, borderWidth, borderWidth, 0);
        linearLayout.addView(linearLayout3);
        this.contactTypeSpinner = new Spinner(this.activity);
        this.contactTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override // android.widget.AdapterView.OnItemSelectedListener
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The hint follows the selected kind by index into contactHints.
                FeedBackLayout.this.contactEdit.setHint(FeedBackLayout.this.contactHints[position]);
                // Brings back the remembered contact only when the remembered type is selected
                // again. Any other type clears the field. This setText fires the contact watcher,
                // which resets savedContact to "", so the value is put back afterwards.
                String remembered = FeedBackLayout.this.savedContact;
                FeedBackLayout.this.contactEdit.setText(position == FeedBackLayout.this.savedContactType ? remembered : "");
                FeedBackLayout.this.savedContact = remembered;
                // Position 4 is the last entry of contactTypes. It gets its own input type, while
                // the other four positions share another.
                if (position == 4) {
                    FeedBackLayout.this.contactEdit.setInputType(145);
                } else {
                    FeedBackLayout.this.contactEdit.setInputType(146);
                }
            }

            @Override // android.widget.AdapterView.OnItemSelectedListener
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        this.themeManager.setSelectorBackground(this.contactTypeSpinner, -1073741798, -1073741797, 0);
        this.contactTypeSpinner.setAdapter(new BaseAdapter() {
            @Override // android.widget.Adapter
            public int getCount() {
                return FeedBackLayout.this.contactTypes.length;
            }

            @Override // android.widget.Adapter
            public Object getItem(int position) {
                return FeedBackLayout.this.contactTypes[position];
            }

            @Override // android.widget.Adapter
            public long getItemId(int position) {
                // The id adds the position to the label's hash code.
                return FeedBackLayout.this.contactTypes[position].hashCode() + position;
            }

            @Override // android.widget.Adapter
            public View getView(int position, View view, ViewGroup viewGroup) {
                if (view == null || !(null instanceof TextView)) {
                    int itemPadding = DisplayUtils.dipToPx(FeedBackLayout.this.activity, 8.0f);
                    view = new TextView(FeedBackLayout.this.activity);
                    ((TextView) view).setTextColor(-16777216);
                    ((TextView) view).setSingleLine();
                    ((TextView) view).setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
                    ((TextView) view).setTextSize(1, DisplayUtils.scaleTextSize(FeedBackLayout.this.activity, 12.0f));
                }
                ((TextView) view).setText(FeedBackLayout.this.contactTypes[position]);
                return view;
            }
        });
        // Zero width with weight 1 lets the contact field take all the row width left over after
        // the fixed-width spinner.
        LinearLayout.LayoutParams layoutParams6 = new LinearLayout.LayoutParams(0, -2, 1.0f);
        this.contactEdit = new CustEditText(this.activity);
        this.contactEdit.setLayoutParams(layoutParams6);
        this.contactEdit.setBackgroundColor(0);
        this.contactEdit.setHintTextColor(-3355444);
        this.contactEdit.setGravity(Gravity.CENTER_VERTICAL);
        this.contactEdit.setSingleLine();
        // Contact text is capped at 50 characters.
        this.contactEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        this.contactEdit.setHint(this.contactHints[0]);
        this.contactEdit.setInputType(146);
        this.contactEdit.setTextSize(1, DisplayUtils.scaleTextSize(this.activity, 12.0f));
        this.contactEdit.initStyle();
        this.contactEdit.initFocusStyle();
        this.contactEdit.addTextChangedListener(new TextWatcher() {
            @Override // android.text.TextWatcher
            public void afterTextChanged(Editable editable) {
                String text = FeedBackLayout.this.contactEdit.getText().toString();
                // Whitespace-only text is cleared, which re-enters this watcher with empty text.
                // Any other change, including the user's own typing, sets savedContact to an empty
                // string, so the spinner listener afterwards restores an empty field for the
                // remembered kind.
                if (TextUtils.isEmpty(text) || !TextUtils.isEmpty(text.trim())) {
                    FeedBackLayout.this.savedContact = "";
                } else {
                    FeedBackLayout.this.contactEdit.setText("");
                }
            }

            @Override // android.text.TextWatcher
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override // android.text.TextWatcher
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }
        });
        linearLayout3.addView(this.contactEdit);
        // Added after the contact field, so the spinner sits at the right end of the row. It is 96
        // dp wide and as tall as the row.
        linearLayout3.addView(this.contactTypeSpinner, new LinearLayout.LayoutParams(DisplayUtils.dipToPx(this.activity, 96.0f), -1));
        // Puts the remembered kind and contact straight into the widgets while they are built.
        // savedContactType and savedContact themselves are set by the constructor after this
        // method returns.
        String savedType = FeedbackPrefs.getString(this.activity, -258);
        if (!TextUtils.isEmpty(savedType)) {
            int selection = Integer.valueOf(savedType).intValue();
            this.contactTypeSpinner.setSelection(selection);
            this.contactEdit.setText(FeedbackPrefs.getString(this.activity, -259));
        }
        LinearLayout.LayoutParams layoutParams7 = new LinearLayout.LayoutParams(-1, DisplayUtils.dipToPx(this.activity, 47.0f));
        layoutParams7.setMargins(0, DisplayUtils.dipToPx(this.activity, 13.0f), 0, DisplayUtils.dipToPx(this.activity, 10.0f));
        this.submitButton = new CustButton(this.activity);
        this.submitButton.setLayoutParams(layoutParams7);
        this.submitButton.setTextColor(-1);
        this.submitButton.setText("提交");
        this.submitButton.setTextSize(1, DisplayUtils.scaleTextSize(this.activity, 14.7f));
        this.themeManager.setSelectorBackground(this.submitButton, -1073741775, -1073741774, -1073741776);
        linearLayout.addView(this.submitButton);
        // Starts disabled, and only the description watcher enables it.
        this.submitButton.setEnabled(false);
        this.submitButton.initStyle();
        this.submitButton.initTouchFeedback();
        this.submitButton.setOnClickListener(this);
    }

    @Override // com.qihoo.gamecenter.sdk.support.component.ViewComponent
    public void onHide() {
    }

    @Override // com.qihoo.gamecenter.sdk.support.component.ViewComponent
    public void onShow() {
        // descriptionEdit is set once the constructor has run initLayout.
        if (this.descriptionEdit != null) {
            // -257: last submitted description
            String savedDescription = FeedbackPrefs.getString(this.activity, -257);
            String current = this.descriptionEdit.getText().toString();
            // A remembered description is restored only into an empty field, so text the user has
            // already typed is kept.
            if (!TextUtils.isEmpty(savedDescription) && TextUtils.isEmpty(current)) {
                this.descriptionEdit.setText(savedDescription);
            }
            // Selecting the remembered kind lets the spinner listener put savedContact back into
            // the contact field. With no remembered kind, the value passed is -1.
            this.contactTypeSpinner.setSelection(this.savedContactType);
            // After 200 ms, and only when the context is an Activity, clears whichever view holds
            // focus and gives focus to the description field.
            postDelayed(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    Context context = FeedBackLayout.this.getContext();
                    if (context instanceof Activity) {
                        View currentFocus = ((Activity) context).getCurrentFocus();
                        if (currentFocus != null) {
                            currentFocus.clearFocus();
                        }
                        FeedBackLayout.this.descriptionEdit.requestFocus();
                    }
                }
            }, 200L);
        }
    }

    @Override // com.qihoo.gamecenter.sdk.support.component.ViewComponent
    public View getView() {
        return this;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        if (view == this.submitButton) {
            String description = this.descriptionEdit.getText().toString();
            if (checkDescription(description)) {
                String contact = this.contactEdit.getText().toString();
                // An empty contact is sent as-is with no prefix and leaves the remembered kind and
                // contact unchanged. Otherwise, for example, kind QQ and text 12345 give
                // "QQ：12345" with a full-width colon.
                if (!TextUtils.isEmpty(contact)) {
                    this.savedContactType = this.contactTypeSpinner.getSelectedItemPosition();
                    this.savedContact = contact;
                    contact = this.contactTypes[this.savedContactType] + "：" + contact;
                }
                // With no listener nothing is sent and nothing is stored. With a listener, the
                // untrimmed description is saved under -257 for onShow to restore.
                if (this.feedbackListener != null) {
                    this.feedbackListener.onFeedback(contact, description.trim(), this.feedbackExtra);
                    FeedbackPrefs.putString(this.activity, -257, description);
                }
            }
        }
    }

    public void setOnFeedbackClickListener(FeedbackListener feedbackListener) {
        this.feedbackListener = feedbackListener;
    }
}
