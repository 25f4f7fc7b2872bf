package example;

import android.app.Application;

import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.matrix.Matrix2;

import stubs.server.StubServer;

/** The example game's Application: where a game sets up the SDK once. */
public class ExampleApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // The SDK's requests go to the stand-in server on this machine.
        try {
            SdkConfig.setServerUrl(StubServer.start().url());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        Matrix2.initInApplication2(this);
    }
}
