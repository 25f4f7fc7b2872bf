package com.umeng.sdk.impl;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.AdService;

@RunWith(RobolectricTestRunner.class)
public class AdEventTrackerTest extends AdServerTest {

    @Test
    public void reportSendsTheAdEventToTheEventServer() throws Exception {
        AdEventTracker.reportAdClick(SLOT, new AdItem(SLOT, new JSONObject().put("ad_id", 7)));
        JSONArray[] events = new JSONArray[1];
        await(() -> {
            try {
                events[0] = new JSONArray(AdService.send(server.url() + "/event_v1", "GET", null));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return events[0].length() > 0;
        });
        JSONObject event = events[0].getJSONObject(0);
        assertEquals(DeviceInfo.getDeviceUuid(), event.getString("uuid"));
        assertEquals("ad", event.getString("key"));
        JSONObject value = event.getJSONObject("value");
        assertEquals("adClick", value.getString("event"));
        assertEquals("insert", value.getString("type"));
        assertEquals("df", value.getString("sdk"));
        assertEquals("menu", value.getString("name"));
        assertEquals("p1", value.getString("pid"));
        assertEquals(7, value.getLong("ad_id"));
    }
}
