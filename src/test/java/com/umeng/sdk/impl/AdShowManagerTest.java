package com.umeng.sdk.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.droidfun.app.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdShowManagerTest {
    private static final long HOUR = 60 * 60 * 1000;
    private int version;

    @Before
    public void setUp() {
        AdEventTracker.init(RuntimeEnvironment.getApplication());
        version = (Integer) ConfigMap.getConfig().get("versionCode");
        SpStore.put("sp_first_startup_time", System.currentTimeMillis() - HOUR);
    }

    /** Sets the rule, tries the start ad and answers the Activity it started, or null. */
    private String tryShow(AdRule rule) {
        AdShowManager.getInstance().setAdRule(rule);
        AdShowManager.getInstance().tryShowGtAd();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void startsTheSplashAdWhenTheRulesAllow() {
        assertEquals(SplashActivity.class.getName(), tryShow(new AdRule(true, version, version, 30, 10, 2, 0)));
        assertEquals(1, SpStore.get("sp_gt_day_max_count", 0));
    }

    @Test
    public void rulesForbid() {
        assertNull(tryShow(new AdRule(false, version, version, 0, 0, 5, 0)));
        assertNull(tryShow(new AdRule(true, version + 1, version + 9, 0, 0, 5, 0)));
        assertNull(tryShow(new AdRule(true, version, version, 120, 0, 5, 0)));
        AdRule rule = new AdRule(true, version, version, 0, 30, 2, 0);
        assertEquals(SplashActivity.class.getName(), tryShow(rule));
        assertNull(tryShow(rule));
        SpStore.put("sp_gt_last_show_time", System.currentTimeMillis() - HOUR);
        assertEquals(SplashActivity.class.getName(), tryShow(rule));
        SpStore.put("sp_gt_last_show_time", System.currentTimeMillis() - HOUR);
        assertNull(tryShow(rule));
    }
}
