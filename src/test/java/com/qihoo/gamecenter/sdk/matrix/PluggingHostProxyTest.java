package com.qihoo.gamecenter.sdk.matrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.support.StartedSdk;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The host commands a plug-in sends, answered by the SDK (PluggingHostProxy) with no plug-in present. */
@RunWith(RobolectricTestRunner.class)
public class PluggingHostProxyTest {

    @Rule
    public StartedSdk sdk = new StartedSdk();

    @Test
    public void theSdksOwnCommandsAreAnsweredAndThePlugInsAreNot() {
        sdk.start();
        ApkPluggingManager host = ApkPluggingManager.getInstance();
        assertFalse(host.isPluginCanWork());
        assertEquals(Boolean.FALSE, host.doPluggingCommand(31, 1, 20004, null));
        assertEquals(SdkConfig.getRepDeviceId(), host.doPluggingCommand(31, 1, 20026, null));
        assertEquals("nick", host.doPluggingCommand(31, 1, 20079, "nick"));
        assertNull(host.doPluggingCommand(31, 1, 20045, null));
        assertNull(host.doPluggingCommand(31, 1, 20025, null));
    }
}
