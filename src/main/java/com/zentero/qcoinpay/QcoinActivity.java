package com.zentero.qcoinpay;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.zentero.framework.LogUtil;
import com.zentero.qcoinpay.utils.PPUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The Activity of every pay screen: runs the ActView named by the "pagetype" extra (its class
 * name) and hands it the lifecycle. Each screen has a tag, given by the "start_tag" extra for the
 * first screen of a flow, else a new one; later screens get higher tags, so a flow is closed from
 * its first screen's tag.
 */
public class QcoinActivity extends Activity {

    private static final List<QcoinActivity> activities = new ArrayList<QcoinActivity>();

    private ActView act;
    private int startTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startTag = getIntent().getIntExtra("start_tag", 0);
        if (startTag == 0) {
            startTag = PPUtils.nextCounter();
        }
        activities.add(this);
        try {
            act = (ActView) Class.forName(getIntent().getStringExtra("pagetype"))
                    .getConstructor(QcoinActivity.class).newInstance(this);
        } catch (Exception e) {
            LogUtil.error("QcoinActivity", "no page", e);
            finish();
            return;
        }
        act.onCreate(savedInstanceState);
    }

    public int getStartTag() {
        return startTag;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (act != null) {
            act.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (act != null) {
            act.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        activities.remove(this);
        if (act != null) {
            act.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        if (act != null) {
            act.onFinish();
        }
        super.finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (act != null) {
            act.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (act != null && act.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** Closes every pay screen. */
    public static void exitAll() {
        for (QcoinActivity a : new ArrayList<QcoinActivity>(activities)) {
            a.finish();
        }
    }

    /** Closes a flow: the screen tagged startTag (unless keepStart is "Y") and every later one. */
    public static void finishFlow(int startTag, String keepStart) {
        for (QcoinActivity a : new ArrayList<QcoinActivity>(activities)) {
            if (a.startTag > startTag || (a.startTag == startTag && !"Y".equals(keepStart))) {
                a.finish();
            }
        }
    }
}
