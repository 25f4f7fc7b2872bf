package example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import java.util.LinkedHashMap;
import java.util.Map;

/** The example game's Activity: each job calls the SDK or a bundled library as a game would. */
public class ExampleActivity extends Activity {

    /** One job of the example; it ends by calling {@link #answer}. */
    public interface Job {
        void run(ExampleActivity game) throws Exception;
    }

    static final Map<String, Job> JOBS = new LinkedHashMap<>();

    static {
        MessageJobs.addTo(JOBS);
        RentebexJobs.addTo(JOBS);
        OpenAdJobs.addTo(JOBS);
        UmengAdJobs.addTo(JOBS);
        StatJobs.addTo(JOBS);
        UpdateJobs.addTo(JOBS);
        MatrixJobs.addTo(JOBS);
        SupportJobs.addTo(JOBS);
        LoginJobs.addTo(JOBS);
        LoginSmsJobs.addTo(JOBS);
        PayJobs.addTo(JOBS);
        WalletJobs.addTo(JOBS);
        QcoinJobs.addTo(JOBS);
        SuspendJobs.addTo(JOBS);
        ShareJobs.addTo(JOBS);
        PushJobs.addTo(JOBS);
    }

    volatile String result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
    }

    /** Prints a line of what the job saw. */
    public void print(String line) {
        System.out.println("[" + getClass().getSimpleName() + "] " + line);
    }

    /** The job's callback answered: prints it and ends the job. */
    public void answer(String value) {
        print("callback: " + value);
        result = value;
    }
}
