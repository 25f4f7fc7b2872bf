package com.qihoo.gamecenter.sdk.common.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's input field. Over a plain EditText it keeps the keyboard in its own small panel
 * (games run full screen), can put the cursor at the end on focus, hide the keyboard after
 * "done", replace rather than pile up its text watchers when a screen sets it up again, mask a
 * password and show a clear mark. The many set-up names the screens call are one of these steps
 * each.
 */
public class CustEditText extends EditText {

    private final List<TextWatcher> watchers = new ArrayList<TextWatcher>();
    private boolean cursorToEnd;
    private boolean hideInputOnDone;
    private ShapeDrawable clearMark;

    public CustEditText(Context context) {
        super(context);
    }

    /** The keyboard opens in its own panel, never as a full-screen editor. */
    public void applyStyle() {
        setImeOptions(getImeOptions() | EditorInfo.IME_FLAG_NO_EXTRACT_UI
                | EditorInfo.IME_FLAG_NO_FULLSCREEN);
    }

    /** Gaining focus puts the cursor after the text. */
    public void initFocusChange() {
        cursorToEnd = true;
    }

    /** The "done" key of the keyboard hides it once the listener has run. */
    public void initEditorAction() {
        hideInputOnDone = true;
    }

    /** Watchers added before this are dropped, so the one added next is the field's only one. */
    public void initTextChange() {
        for (TextWatcher w : watchers) {
            super.removeTextChangedListener(w);
        }
        watchers.clear();
    }

    public void disableSoftInput() {
        setShowSoftInputOnFocus(false);
    }

    public void disableCursor() {
        setCursorVisible(false);
    }

    public void restartInput() {
        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.restartInput(this);
        }
    }

    public void setPasswordMode() {
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    /** A grey round mark at the right end while there is text; touching it empties the field. */
    public void enableClearButton() {
        if (clearMark != null) {
            return;
        }
        int size = DisplayUtils.dip2px(getContext(), 16.0f);
        clearMark = new ShapeDrawable(new OvalShape());
        clearMark.getPaint().setColor(Color.GRAY);
        clearMark.setBounds(new Rect(0, 0, size, size));
        super.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                showClearMark();
            }
        });
        showClearMark();
    }

    private void showClearMark() {
        setCompoundDrawables(null, null, length() > 0 ? clearMark : null, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (clearMark != null && length() > 0 && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getPaddingRight() - clearMark.getBounds().width()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        super.addTextChangedListener(watcher);
        watchers.add(watcher);
    }

    @Override
    public void removeTextChangedListener(TextWatcher watcher) {
        super.removeTextChangedListener(watcher);
        watchers.remove(watcher);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused && cursorToEnd) {
            setSelection(length());
        }
    }

    @Override
    public void onEditorAction(int actionCode) {
        super.onEditorAction(actionCode);
        if (hideInputOnDone && actionCode == EditorInfo.IME_ACTION_DONE) {
            InputMethodManager imm = (InputMethodManager) getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(getWindowToken(), 0);
            }
        }
    }

    public void initStyle() { applyStyle(); }

    public void applyTheme() { applyStyle(); }

    public void refreshStyle() { applyStyle(); }

    public void initInputStyle() { applyStyle(); }

    public void refreshInputStyle() { applyStyle(); }

    public void applyInputStyle() { applyStyle(); }

    public void applyInputMode() { applyStyle(); }

    public void applyImeOptions() { applyStyle(); }

    public void initFocusStyle() { initFocusChange(); }

    public void refreshFocusStyle() { initFocusChange(); }

    public void applyFocusStyle() { initFocusChange(); }

    public void applyFocusBehavior() { initFocusChange(); }

    public void applyFocusMode() { initFocusChange(); }

    public void bindFocusChange() { initFocusChange(); }

    public void prepareFocusChange() { initFocusChange(); }

    public void commitFocusChange() { initFocusChange(); }

    public void prepareFocusListener() { initFocusChange(); }

    public void attachFocusListener() { initFocusChange(); }

    public void enableFocusListener() { initFocusChange(); }

    public void initFocusListener() { initFocusChange(); }

    public void initFocusHook() { initFocusChange(); }

    public void initFocusState() { initFocusChange(); }

    public void beginFocusSetup() { initFocusChange(); }

    public void endFocusSetup() { initFocusChange(); }

    public void prepareFocusChangeListener() { initFocusChange(); }

    public void checkFocusChangeListener() { initFocusChange(); }

    public void bindEditorAction() { initEditorAction(); }

    public void applyEditorMode() { initEditorAction(); }

    public void prepareEditorAction() { initEditorAction(); }

    public void commitEditorAction() { initEditorAction(); }

    public void enableEditorAction() { initEditorAction(); }

    public void prepareEditorListener() { initEditorAction(); }

    public void attachEditorListener() { initEditorAction(); }

    public void initEditorHook() { initEditorAction(); }

    public void initEditorState() { initEditorAction(); }

    public void beginEditorActionSetup() { initEditorAction(); }

    public void endEditorActionSetup() { initEditorAction(); }

    public void prepareEditorActionListener() { initEditorAction(); }

    public void checkEditorActionListener() { initEditorAction(); }

    public void bindTextChange() { initTextChange(); }

    public void applyTextMode() { initTextChange(); }

    public void applyWatcherMode() { initTextChange(); }

    public void applyInputBehavior() { initTextChange(); }

    public void prepareTextWatcher() { initTextChange(); }

    public void attachTextWatcher() { initTextChange(); }

    public void enableTextWatcher() { initTextChange(); }

    public void initTextWatcher() { initTextChange(); }

    public void prepareTextChanged() { initTextChange(); }

    public void commitTextChanged() { initTextChange(); }

    public void initTextHook() { initTextChange(); }

    public void initTextState() { initTextChange(); }

    public void beginTextWatcherSetup() { initTextChange(); }

    public void endTextWatcherSetup() { initTextChange(); }

    public void prepareTextChangedListener() { initTextChange(); }

    public void checkTextChangedListener() { initTextChange(); }
}
