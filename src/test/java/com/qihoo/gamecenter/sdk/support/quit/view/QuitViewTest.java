package com.qihoo.gamecenter.sdk.support.quit.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.qihoo.gamecenter.sdk.matrix.Matrix2;
import com.qihoo.gamecenter.sdk.support.StartedSdk;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QuitViewTest {

    @Rule
    public StartedSdk sdk = new StartedSdk();

    @Test
    public void eachButtonAndTheBackKeyAnswerTheGameAndClose() {
        sdk.start();
        List<String> results = new ArrayList<>();
        for (String press : new String[] {"退出游戏", "返回游戏", "back"}) {
            Activity screen = sdk.open(2050, results::add);
            if (press.equals("back")) {
                screen.onBackPressed();
            } else {
                StartedSdk.find(screen.findViewById(android.R.id.content), press).performClick();
            }
            assertTrue(press, screen.isFinishing());
        }
        assertEquals(List.of("{\"which\": 2,\"label\": \"退出游戏\"}", "{\"which\": 0,\"label\": \"\"}",
                "{\"which\": 0,\"label\": \"返回键/X关闭\"}"), results);

        // With the dialog switched off by the game, the screen closes at once.
        Matrix2.setQuitViewDisabled(true);
        assertTrue(sdk.open(2050, results::add).isFinishing());
        assertEquals(3, results.size());
    }
}
