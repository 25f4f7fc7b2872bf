package com.veltefen.messagesdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.veltefen.messagesdk.entity.CidInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogUtilTest {
    private File dir;

    @Before
    public void mount() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        dir = new File(FileAccess.getSDPath(), "HmMessageSdkLog");
        dir.mkdirs();
    }

    @After
    public void stopWriting() {
        LogUtil.writeLogFile(false, null);
    }

    private static String day(long daysAgo) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - daysAgo * 86_400_000L));
    }

    @Test
    public void writesItsLogFileUnderTheCid() throws Exception {
        LogUtil.writeLogFile(true, new CidInfo("cp", "c1", "t"));
        LogUtil.w("tag", "hello");
        List<String> lines = Files.readAllLines(new File(dir, day(0) + "-c1.log").toPath());
        assertEquals(1, lines.size());
        assertTrue(lines.get(0).endsWith("-w-tag:hello"));
    }

    @Test
    public void startingToWriteDeletesLogsPastTheirDays() throws Exception {
        File old = new File(dir, day(11) + "-c1.log");
        File recent = new File(dir, day(9) + "-c1.log");
        assertTrue(old.createNewFile() && recent.createNewFile());
        LogUtil.writeLogFile(true, null);
        assertFalse(old.exists());
        assertTrue(recent.exists());
    }
}
