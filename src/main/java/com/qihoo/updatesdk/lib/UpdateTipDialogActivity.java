package com.qihoo.updatesdk.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pririza.bean.UpdateInfo;
import com.pririza.client.api.image.BitmapCallback;
import com.pririza.client.api.image.BitmapLoadTask;
import com.pririza.client.theme.ThemeManager;
import com.pririza.core.UpdateChecker;

/**
 * The update tip: tells the user that a newer version exists; "立即更新" hands the update to
 * UpdateChecker, which downloads and installs it, "以后再说" closes the tip.
 */
public class UpdateTipDialogActivity extends Activity implements BitmapCallback {
    /**
     * The tip's banner, in assets.
     */
    public static final String BANNER = "update_tip_banner.png";

    private ImageView banner;

    /**
     * @param sourceType where the check came from; the tip is the same for each
     */
    public static void show(Context context, String title, UpdateInfo info, int sourceType) {
        Intent intent = new Intent(context, UpdateTipDialogActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("info", info);
        // The update text is not part of UpdateInfo's parcel.
        intent.putExtra("update_txt", info.updateText);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        final UpdateInfo info = getIntent().getParcelableExtra("info");
        int color = ThemeManager.getInstance().getThemeColor();

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        banner = new ImageView(this);
        banner.setBackgroundColor(color);
        root.addView(banner);
        root.addView(text(getIntent().getStringExtra("title"), 18, Color.BLACK));
        root.addView(text("新版本 " + info.versionName + "，" + Formatter.formatFileSize(this, info.size), 14, Color.DKGRAY));
        root.addView(text(getIntent().getStringExtra("update_txt"), 14, Color.DKGRAY));

        LinearLayout buttons = new LinearLayout(this);
        Button later = new Button(this);
        later.setText("以后再说");
        later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Button update = new Button(this);
        update.setText("立即更新");
        update.setTextColor(color);
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new UpdateChecker().handleUpdateInfo(info);
                finish();
            }
        });
        buttons.addView(later, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(update, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        setContentView(root);

        new BitmapLoadTask(this).execute((Object[]) new String[] {BANNER, BANNER});
    }

    private TextView text(String value, int sp, int color) {
        TextView view = new TextView(this);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad / 2, pad, pad / 2);
        view.setText(value);
        view.setTextSize(sp);
        view.setTextColor(color);
        return view;
    }

    @Override
    public void onBitmapLoaded(String fullPath, Bitmap bitmap) {
        banner.setImageBitmap(bitmap);
    }
}
