package com.qihoo.gamecenter.sdk.pay.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.pay.SignedIn;
import com.qihoo.gamecenter.sdk.support.StartedSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The pay password dialog gets the password typed on the pay keyboard its field opens. */
@RunWith(RobolectricTestRunner.class)
public class PwdPayDialogTest {

    private final List<String> confirmed = new ArrayList<>();

    private PwdPayDialog open(int mode) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PwdPayDialog dialog = new PwdPayDialog(activity, mode);
        dialog.setCallback(new PwdPayDialog.PwdPayCallback() {
            public void onConfirm(String password) {
                confirmed.add(password);
            }

            public void onForgetPassword() {
            }

            public void onCancel() {
            }
        });
        dialog.show();
        dialog.showKeyboard();
        return dialog;
    }

    /** Types on the pay keyboard the dialog opened and confirms there. */
    private static void type(String password) {
        assertTrue(StartedSdk.loop(() -> SignedIn.find(v -> v instanceof EditText && v.isShown()) != null, 3_000));
        ((TextView) SignedIn.find(v -> v instanceof EditText && v.isShown())).setText(password);
        SignedIn.find(v -> v instanceof TextView && "确定".contentEquals(((TextView) v).getText()) && v.isShown()).performClick();
        StartedSdk.loop(() -> false, 500);
    }

    @Test
    public void typedPasswordIsConfirmed() {
        open(0);
        type("135790");
        // the dialog's own 确定 hands the password on
        View confirm = SignedIn.find(v -> v instanceof TextView && "确定".contentEquals(((TextView) v).getText()) && v.isShown());
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        assertEquals(List.of("135790"), confirmed);
    }

    @Test
    public void paymentModeShowsTheAmountInYuan() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PwdPayDialog dialog = new PwdPayDialog(activity, 0);
        dialog.setAmount(1999);
        dialog.show();
        assertTrue(SignedIn.find(v -> v instanceof TextView && "19.99元".contentEquals(((TextView) v).getText())) != null);
    }

    @Test
    public void paymentModeConfirmsSixDigitsOnly() {
        PwdPayDialog dialog = open(1);
        type("1357");
        assertEquals(List.of(), confirmed);
        dialog.showKeyboard();
        type("135790");
        assertEquals(List.of("135790"), confirmed);
    }
}
