package example;

import android.os.Environment;
import android.util.Base64;

import com.veltefen.messagesdk.Constants;
import com.veltefen.messagesdk.entity.CidInfo;
import com.veltefen.messagesdk.entity.PayStrInfo;
import com.veltefen.messagesdk.socket.OnWebSocketListener;
import com.veltefen.messagesdk.socket.WebSocketClient;
import com.veltefen.messagesdk.utils.FileAccess;
import com.veltefen.messagesdk.utils.HttpCall;
import com.veltefen.messagesdk.utils.HttpUtils;
import com.veltefen.messagesdk.utils.LogUtil;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import stubs.server.MessageService;
import stubs.server.StubServer;

/** The message library's jobs: its socket, its HTTP requests, the files it reads and its log file. */
final class MessageJobs {

    static void addTo(Map<String, ExampleActivity.Job> jobs) {
        jobs.put("message-socket", MessageJobs::socket);
        jobs.put("message-http", MessageJobs::http);
        jobs.put("message-files", MessageJobs::files);
        jobs.put("message-log", MessageJobs::log);
    }

    private static void socket(ExampleActivity game) throws Exception {
        MessageService.SocketPeer peer = MessageService.SocketPeer.begin();
        WebSocketClient[] client = new WebSocketClient[1];
        client[0] = new WebSocketClient(new OnWebSocketListener() {
            @Override
            public void onConnect() {
                game.print("connected to " + peer.url());
                client[0].sendPing();
                client[0].sendMessage("hello from the game");
            }

            @Override
            public void onMessage(String message) {
                game.print("message: " + message);
                client[0].disconnect();
            }

            @Override
            public void onDisConnect() {
                game.answer("disconnected; the peer got " + peer.pings.get() + " ping(s)");
            }
        });
        client[0].connect(peer.url());
    }

    private static void http(ExampleActivity game) throws Exception {
        String url = StubServer.start().url() + "/message";
        new HttpUtils() {
            @Override
            public String getRequestData() {
                return "cid=game-cid";
            }

            @Override
            public void onResponse(int code, String response) {
                game.print("GET " + code + ": " + response);
                new HttpUtils() {
                    @Override
                    public String getRequestData() {
                        return "{\"msg\":\"hello\"}";
                    }

                    @Override
                    public void onResponse(int code, String response) {
                        game.answer("POST " + code + ": " + response);
                    }
                }.execute(new HttpCall(url, 2, 2));
            }
        }.execute(new HttpCall(url, 1, 2));
    }

    private static void files(ExampleActivity game) throws Exception {
        String pkg = writeDeviceFiles();
        game.print("cid: " + FileAccess.getCidInfo(pkg).getCid());
        game.print("config: " + FileAccess.getConfigInfo(pkg));
        PayStrInfo pay = FileAccess.getOtherInfo(pkg);
        game.answer("pay type " + pay.getPayType() + ", payStr " + pay.getPayStr() + ", auth url " + Constants.SAASAUTH_URL);
    }

    private static void log(ExampleActivity game) throws Exception {
        CidInfo cid = FileAccess.getCidInfo(writeDeviceFiles());
        LogUtil.writeLogFile(true, cid);
        LogUtil.w("game", "a warning from the game");
        LogUtil.e("game", "an error from the game");
        File[] logs = new File(FileAccess.getSDPath(), "HmMessageSdkLog").listFiles();
        for (String line : Files.readAllLines(logs[0].toPath())) {
            game.print(line);
        }
        game.answer(logs[0].getName());
    }

    /** The files the cloud device lays on its SD card for the game: the input of the file jobs. */
    private static String writeDeviceFiles() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String pkg = "example.game";
        String auth = "{\"authUrl\":\"" + StubServer.start().url() + "/message\",\"clientType\":2,\"payStr\":\"pay-by-device\"}";
        write("hmcp-apkinfos/" + pkg + "-cid", "cp-7,cid-1234,tag-a");
        write("hmcp-apkinfos/" + pkg + ".info", "{\"screen\":\"landscape\"}");
        write("hmcp-apkinfos/AuthInfo/" + pkg + "-AuthInfo.info", Base64.encodeToString(auth.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        return pkg;
    }

    private static void write(String path, String text) throws Exception {
        File file = new File(FileAccess.getSDPath(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
