package example;

import android.app.Application;

/** The example game's Application: where a game sets up the SDK once. */
public class ExampleApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
