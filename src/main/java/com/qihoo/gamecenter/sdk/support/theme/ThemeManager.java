package com.qihoo.gamecenter.sdk.support.theme;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;

/**
 * The SDK's skin: views get their art by its int id. The art itself is not shipped, so each id
 * shows a plain placeholder of its own colour: light for backgrounds, so dark text on them stays
 * readable, stronger for images. A control's states (normal, pressed, disabled) take the ids
 * given for them, so they tell apart; an id of 0 means none.
 */
public class ThemeManager {

    private static ThemeManager instance = null;

    private final Context context;

    protected ThemeManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ThemeManager getInstance(Context context) {
        if (instance == null) {
            instance = new ThemeManager(context);
        }
        return instance;
    }

    public static ThemeManager from(Context context) {
        return getInstance(context);
    }

    private static int color(int id, float saturation, float value) {
        return Color.HSVToColor(new float[] { (id * 47 & 0x7fffffff) % 360, saturation, value });
    }

    /** A background: a light solid shape that fills its view. */
    public Drawable getDrawable(int id) {
        if (id == 0) {
            return null;
        }
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color(id, 0.2f, 0.97f));
        return shape;
    }

    /** An image: a stronger solid shape 24dp square. */
    private Drawable getImage(int id) {
        if (id == 0) {
            return null;
        }
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color(id, 0.6f, 0.85f));
        int size = DisplayUtils.dip2px(context, 24);
        shape.setSize(size, size);
        return shape;
    }

    private static Drawable states(Drawable normal, Drawable pressed, Drawable disabled) {
        StateListDrawable states = new StateListDrawable();
        if (pressed != null) {
            states.addState(new int[] { android.R.attr.state_pressed }, pressed);
        }
        if (disabled != null) {
            states.addState(new int[] { -android.R.attr.state_enabled }, disabled);
        }
        if (normal != null) {
            states.addState(new int[0], normal);
        }
        return states;
    }

    // ---- backgrounds ----

    public void setBackground(View view, int id) {
        view.setBackgroundDrawable(getDrawable(id));
    }

    public void setBackground(View view, int normal, int pressed, int disabled) {
        view.setBackgroundDrawable(states(getDrawable(normal), getDrawable(pressed),
                getDrawable(disabled)));
    }

    public void applyBackground(View view, int id) {
        setBackground(view, id);
    }

    public void applyBackground(View view, int normal, int pressed, int disabled) {
        setBackground(view, normal, pressed, disabled);
    }

    public void setBackgroundResource(View view, int id) {
        setBackground(view, id);
    }

    public void setViewBackground(View view, int id) {
        setBackground(view, id);
    }

    public void applySelector(View view, int normal, int pressed, int disabled) {
        setBackground(view, normal, pressed, disabled);
    }

    public void applySelectorTheme(View view, int normal, int pressed, int disabled) {
        setBackground(view, normal, pressed, disabled);
    }

    public void setSelectorBackground(View view, int normal, int pressed, int disabled) {
        setBackground(view, normal, pressed, disabled);
    }

    public void setStateBackground(View view, int normal, int pressed, int disabled) {
        setBackground(view, normal, pressed, disabled);
    }

    public void setButtonBackground(View view, int normal, int pressed, int disabled) {
        setBackground(view, normal, pressed, disabled);
    }

    public void applyButtonBackground(View view, int normal, int pressed, int disabled) {
        setBackground(view, normal, pressed, disabled);
    }

    public void applyButtonStyle(View view, int normal, int pressed, int disabled) {
        setBackground(view, normal, pressed, disabled);
    }

    // ---- images, or the background of a view that shows none ----

    /** An ImageView gets the image; any other view the background. */
    public void applyDrawable(View view, int id) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(getImage(id));
        } else {
            setBackground(view, id);
        }
    }

    public void applyDrawable(View view, int normal, int pressed, int disabled) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(states(getImage(normal), getImage(pressed),
                    getImage(disabled)));
        } else {
            setBackground(view, normal, pressed, disabled);
        }
    }

    public void apply(View view, int id) {
        applyDrawable(view, id);
    }

    public void apply(View view, int normal, int pressed, int disabled) {
        applyDrawable(view, normal, pressed, disabled);
    }

    public void applySkin(View view, int id) {
        applyDrawable(view, id);
    }

    public void applyTheme(View view, int id) {
        applyDrawable(view, id);
    }

    public void applyTheme(View view, int normal, int pressed, int disabled) {
        applyDrawable(view, normal, pressed, disabled);
    }

    public void applyResource(View view, int id) {
        applyDrawable(view, id);
    }

    public void applyResource(View view, int normal, int pressed, int disabled) {
        applyDrawable(view, normal, pressed, disabled);
    }

    public void setDrawable(View view, int id) {
        applyDrawable(view, id);
    }

    public void loadImage(ImageView view, int id) {
        applyDrawable(view, id);
    }

    public void applyImageDrawable(ImageView view, int id) {
        applyDrawable(view, id);
    }

    public void setImage(ImageView view, int id) {
        applyDrawable(view, id);
    }

    public void setImageDrawable(ImageView view, int id) {
        applyDrawable(view, id);
    }

    public void setImageResource(ImageView view, int id) {
        applyDrawable(view, id);
    }

    public void setDrawableId(ImageView view, int id) {
        applyDrawable(view, id);
    }

    public void applyImage(View view, int normal, int pressed, int disabled) {
        applyDrawable(view, normal, pressed, disabled);
    }

    public void applyStateDrawable(View view, int normal, int pressed, int disabled) {
        applyDrawable(view, normal, pressed, disabled);
    }

    public void setStateDrawable(View view, int normal, int pressed, int disabled) {
        applyDrawable(view, normal, pressed, disabled);
    }

    public void setStateDrawableIds(View view, int normal, int pressed, int disabled) {
        applyDrawable(view, normal, pressed, disabled);
    }

    public void setStateResources(View view, int normal, int pressed, int disabled) {
        applyDrawable(view, normal, pressed, disabled);
    }

    public void setDrawableStates(View view, int normal, int pressed, int disabled) {
        applyDrawable(view, normal, pressed, disabled);
    }

    public void setImageSelector(View view, int normal, int pressed, int disabled) {
        applyDrawable(view, normal, pressed, disabled);
    }

    /** States from drawables the caller made: the image of an ImageView, else the background. */
    public void setStateDrawables(View view, Drawable normal, Drawable pressed, Drawable disabled) {
        Drawable states = states(normal, pressed, disabled);
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(states);
        } else {
            view.setBackgroundDrawable(states);
        }
    }

    public void setDrawables(View view, Drawable normal, Drawable pressed, Drawable disabled) {
        setStateDrawables(view, normal, pressed, disabled);
    }

    public void apply(View view, Drawable normal, Drawable pressed, Drawable disabled) {
        setStateDrawables(view, normal, pressed, disabled);
    }

    // ---- text ----

    /** A dark colour of the id's own hue, so the text stays readable on the light backgrounds. */
    public void applyTextColor(TextView view, int id) {
        view.setTextColor(color(id, 0.7f, 0.45f));
    }

    public void setCompoundDrawables(TextView view, int left, int top, int right, int bottom) {
        view.setCompoundDrawablesWithIntrinsicBounds(getImage(left), getImage(top),
                getImage(right), getImage(bottom));
    }

    /** An image as a bitmap, for a view that takes one. */
    public android.graphics.Bitmap getBitmap(int id) {
        int size = DisplayUtils.dip2px(context, 24);
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(size, size,
                android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color(id, 0.6f, 0.85f));
        return bitmap;
    }
}
