/*
 * A TextView that acts as a checkable button. A click toggles the checked flag; by default, a
 * checked button cannot be unchecked by clicking, which gives radio-button behaviour. The checked
 * state is merged into the drawable state so the background and the compound drawables can show
 * it, and changes are reported to an OnCheckedChangeListener.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.TextView;

import java.lang.reflect.Field;

public class PayPwdCustomRadioButton extends TextView implements Checkable {
    private boolean checked;
    private int[] checkedDrawableState;
    private OnCheckedChangeListener checkedListener;
    /**
     * When false, toggle only checks and never unchecks; setCancleCheckedAble(true) allows a click
     * to uncheck.
     */
    private boolean uncheckable;
    private Drawable leftDrawable;
    private Drawable topDrawable;
    private Drawable rightDrawable;
    private Drawable bottomDrawable;
    /**
     * Set while the listener runs, so a setChecked call from inside the listener updates the state
     * without notifying again.
     */
    private boolean notifying;

    public PayPwdCustomRadioButton(Context context) {
        super(context);
        init();
    }

    public PayPwdCustomRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PayPwdCustomRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // If this id were 0, no checked state would ever be added to the drawable state.
        int checkedStateId = getCheckedStateId();
        if (checkedStateId != 0) {
            // A one-element array handed to mergeDrawableStates whenever the button is checked.
            checkedDrawableState = new int[] { checkedStateId };
        }
        setClickable(true);
    }

    private int getCheckedStateId() {
        int ret = android.R.attr.state_checked;
        try {
            // Reads the framework's state_checked attribute id by reflection. Any failure is
            // printed and yields the public android.R.attr.state_checked id.
            Class<?> cls = Class.forName("com.android.internal.R$attr");
            Field field = cls.getField("state_checked");
            Object obj = field.get(cls);
            if (obj != null) {
                ret = (Integer) obj;
            }
        } catch (ClassNotFoundException exp) {
            exp.printStackTrace();
        } catch (IllegalArgumentException exp) {
            exp.printStackTrace();
        } catch (IllegalAccessException exp) {
            exp.printStackTrace();
        } catch (NoSuchFieldException exp) {
            exp.printStackTrace();
        }
        return ret;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        // 设置drawable点击效果
        Drawable background = getBackground();
        int[] drawableState = getDrawableState();
        if (this.leftDrawable != null) {
            this.leftDrawable.setState(drawableState);
        }
        if (this.topDrawable != null) {
            this.topDrawable.setState(drawableState);
        }
        if (this.rightDrawable != null) {
            this.rightDrawable.setState(drawableState);
        }
        if (this.bottomDrawable != null) {
            this.bottomDrawable.setState(drawableState);
        }
        if (background != null) {
            background.setState(drawableState);
        }
        invalidate();
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so the checked state id can be merged into the array.
        int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked() && checkedDrawableState != null) {
            mergeDrawableStates(drawableState, checkedDrawableState);
        }
        return drawableState;
    }

    @Override
    public boolean performClick() {
        // Toggling first means click listeners run by super.performClick already see the new
        // checked state.
        toggle();
        return super.performClick();
    }

    public void setCancleCheckedAble(boolean cancleCheckedAble) {
        uncheckable = cancleCheckedAble;
    }

    @Override
    public void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();

            // A nested call from within the listener stops here, after the drawable refresh, so
            // the listener never recurses.
            if (notifying) {
                return;
            }
            notifying = true;
            if (checkedListener != null) {
                checkedListener.onCheckedChanged(this, this.checked);
            }
            notifying = false;
        }
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        super.setCompoundDrawables(left, top, right, bottom);
        // References are kept so drawableStateChanged can push the current state onto each
        // compound drawable.
        this.leftDrawable = left;
        this.topDrawable = top;
        this.rightDrawable = right;
        this.bottomDrawable = bottom;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        checkedListener = listener;
    }

    @Override
    public void toggle() {
        // Example: with uncheckable false, an unchecked button becomes checked, and a checked one
        // stays checked.
        if (!checked || uncheckable) { 
            setChecked(!checked);
        }
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(PayPwdCustomRadioButton buttonView, boolean isChecked);
    }
}
