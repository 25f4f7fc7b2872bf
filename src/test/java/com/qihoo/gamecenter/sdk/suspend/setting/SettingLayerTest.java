package com.qihoo.gamecenter.sdk.suspend.setting;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingLayerTest {

    /** A host as the SDK's container Activity is to SettingLayer. */
    public static class Host extends Activity implements ActivityHost, ActivityControlHost {
        BaseActivityControl control;

        public void setActivityControl(BaseActivityControl control) {
            this.control = control;
        }

        public void execCallback(String result) {
        }
    }

    /** Opens the settings screen (2087) in a new host, as after a restart, and reads its switches. */
    private static List<SettingView.SettingCheckbox> open() {
        Host host = Robolectric.buildActivity(Host.class).create().get();
        new SettingLayer().run(host, new Intent().putExtra("function_code", 2087));
        host.control.onCreateControl(null);
        List<SettingView.SettingCheckbox> boxes = new ArrayList<>();
        collect(host.getWindow().getDecorView(), boxes);
        return boxes;
    }

    private static void collect(View view, List<SettingView.SettingCheckbox> boxes) {
        if (view instanceof SettingView.SettingCheckbox) {
            boxes.add((SettingView.SettingCheckbox) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), boxes);
            }
        }
    }

    @Test
    public void theThreeSwitchesAreKeptAcrossRestarts() {
        List<SettingView.SettingCheckbox> boxes = open();
        assertEquals(3, boxes.size());
        for (SettingView.SettingCheckbox box : boxes) {
            assertEquals(true, box.isChecked());
        }
        boxes.get(0).performClick();
        boxes.get(2).performClick();

        boxes = open();
        assertEquals(false, boxes.get(0).isChecked());
        assertEquals(true, boxes.get(1).isChecked());
        assertEquals(false, boxes.get(2).isChecked());

        boxes.get(0).performClick();
        assertEquals(true, open().get(0).isChecked());
    }
}
