package com.pririza.client.api;

import static com.pririza.UpdateTestSupport.publish;
import static com.pririza.UpdateTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Color;

import com.pririza.UpdateTestSupport;
import com.pririza.client.api.silent.SilentUpdateScheduler;
import com.pririza.client.theme.ThemeManager;
import com.pririza.util.UpdateLog;
import com.qihoo.updatesdk.lib.UpdateTipDialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateSdkTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void initTakesTheDefaultColourForMinusOne() {
        UpdateSdk.getInstance().init(app, -1);
        assertEquals(Color.parseColor("#0A93DB"), ThemeManager.getInstance().getThemeColor());
        UpdateSdk.getInstance().init(app, Color.RED);
        assertEquals(Color.RED, ThemeManager.getInstance().getThemeColor());
        UpdateSdk.getInstance().setDebug(true);
        assertTrue(UpdateLog.isDebug());
    }

    /** Queries answered so far: each logs its time in handleResponse. */
    private static long answered() {
        return ShadowLog.getLogsForTag("UpdateSdk").stream().filter(log -> log.msg.contains(" uses ")).count();
    }

    @Test
    public void silentUpdateRetriesUntilATipCountsTheLatchDownThenResets() throws Exception {
        StubServer server = UpdateTestSupport.start();
        UpdateSdk.getInstance().setDebug(true);
        UpdateSdk.getInstance().startSilentUpdate(app.getPackageName(), 1);
        // A second round is refused while this one runs.
        UpdateSdk.getInstance().startSilentUpdate(app.getPackageName(), 1);
        assertFalse(SilentUpdateScheduler.getInstance().isIdle());

        // Nothing published yet: the query at 0 s finds no record and shows nothing.
        waitFor(() -> answered() == 1);
        assertNull(shadowOf(app).getNextStartedActivity());

        // The query at 10 s finds the update, tips it and ends the round.
        publish(server, true, null);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        waitFor(() -> SilentUpdateScheduler.getInstance().isIdle());
        assertEquals(UpdateTipDialogActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The query at 20 s was dropped.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertEquals(2, answered());
        server.stop();
    }

    @Test
    public void aTipIsDueAtMostOncePerInterval() {
        UpdateSdk.getInstance().init(app, -1);
        long twelveHours = 12 * 60 * 60 * 1000L;
        assertTrue(UpdateTipThrottle.isTipDue(twelveHours));
        assertFalse(UpdateTipThrottle.isTipDue(twelveHours));
    }
}
