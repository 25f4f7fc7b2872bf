package com.veltefen.messagesdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Environment;
import android.util.Base64;

import com.veltefen.messagesdk.Constants;
import com.veltefen.messagesdk.entity.PayStrInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FileAccessTest {

    @Before
    public void mount() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    static void write(String path, String text) throws Exception {
        File file = new File(FileAccess.getSDPath(), "hmcp-apkinfos/" + path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
    }

    @Test
    public void readsTheCidConfigAndInfoFiles() throws Exception {
        write("game-cid", "cp,the,cid,tag");
        write("game.info", "{\"a\":1}");
        write("AuthInfo/game-AuthInfo.info", Base64.encodeToString("{\"authUrl\":\"http://auth\",\"clientType\":3,\"payStr\":\"p\"}".getBytes(), 0));
        assertEquals("the,cid", FileAccess.getCidInfo("game").getCid());
        assertEquals("{\"a\":1}", FileAccess.getConfigInfo("game"));
        PayStrInfo pay = FileAccess.getOtherInfo("game");
        assertEquals(3, pay.getPayType());
        assertEquals("p", pay.getPayStr());
        assertEquals("http://auth", Constants.SAASAUTH_URL);
    }

    @Test
    public void missingOrMalformedFilesReadAsNull() throws Exception {
        assertNull(FileAccess.getCidInfo("absent"));
        assertNull(FileAccess.getConfigInfo("absent"));
        assertNull(FileAccess.getOtherInfo("absent"));
        write("bad-cid", "no commas");
        write("AuthInfo/bad-AuthInfo.info", "not base64 json");
        assertNull(FileAccess.getCidInfo("bad"));
        assertNull(FileAccess.getOtherInfo("bad"));
    }
}
