/*
 * Builds the content view of a quit-confirmation screen for a host activity: a fixed-size card
 * with a close icon, a message or promotional image, and two buttons (quit and return to game).
 * The public constructor seeds a shared statistics map, runs checkQuitImage and then buildLayout,
 * which picks the content and rewires the right-hand button from the content type and ads-success
 * flag held in FeatureChecker. Each user choice ends in onQuitChosen, which reports the choice,
 * hands a small JSON message to the host's callback and, for a real quit, turns off popups; the
 * handler then finishes the activity. checkQuitImage must run before buildLayout because it can
 * clear the ads-success flag that buildLayout reads.
 */
package com.qihoo.gamecenter.sdk.support.quit.view;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.res.StringResources;
import com.qihoo.gamecenter.sdk.common.stat.ActionReporter;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.common.util.PrefsUtils;
import com.qihoo.gamecenter.sdk.support.bbs.BbsLauncher;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.BulletinHelper;
import com.qihoo.gamecenter.sdk.support.config.FeatureChecker;
import com.qihoo.gamecenter.sdk.support.theme.ThemeManager;
import com.qihoo.gamecenter.sdk.support.popup.PopupController;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessageManager;
import com.qihoo.gamecenter.sdk.support.utils.Logger;
import com.qihoo.gamecenter.sdk.support.utils.NetworkChecker;
import com.qihoo.gamecenter.sdk.suspend.log.SuspendLogger;
import com.qihoo.gamecenter.sdk.suspend.manager.SuspendManager;
import com.qihoo.stat.QHStatDo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class QuitView extends LinearLayout
{
    /**
     * Host activity. It is used as the Context for every child view, to start the URL container
     * and to finish the screen, and the handlers pass it to onQuitChosen, which casts it to
     * ActivityControlHost.
     */
    private Activity activity;
    private TextView contentText;
    private ImageView activityImage;
    private Button backButton;
    private ThemeManager viewStyler;
    /**
     * Statistics parameters shared by every report this view sends. Keys are added in the
     * constructor and in buildLayout, and "from" is overwritten by each click or by
     * markBackKeyPressed, so later reports carry the most recent source.
     */
    private HashMap statParams = new HashMap();
    /**
     * Public static flag; no code in this class reads or writes it.
     */
    public static boolean enabled = true;

    /**
     * Delegates to the private one-argument constructor so the LinearLayout is created, then sets
     * fields before building, because buildLayout relies on activity and viewStyler being
     * non-null.
     */
    public QuitView(Activity activity, Intent intent)
    {
        this(activity);
        this.activity = activity;
        this.viewStyler = ThemeManager.getInstance(activity);

        // Seeds the stats map with the stored activity id, the quit URL and the content type, so
        // every later report includes them.
        this.statParams.put("activityId", PrefsUtils.getString(this.activity, "quit_show_activity_id"));
        this.statParams.put("url", FeatureChecker.getQuitUrl());
        this.statParams.put("type", FeatureChecker.getQuitContentType());

        // Runs before buildLayout so a missing image has already cleared the ads-success flag and
        // the layout falls back to the plain text message.
        checkQuitImage(activity);
        buildLayout();
    }

    private QuitView(Context context)
    {
        super(context);
    }

    /**
     * Clears FeatureChecker's ads-success flag when the cached quit image is not on disk. A true
     * result leaves the flag as it was, so this step can only disable promotional content, never
     * enable it.
     */
    private void checkQuitImage(Context context)
    {
        boolean isQuitViewImgExit = NetworkChecker.isQuitImageExist(context);
        Logger.d("QuitView", "退弹图片是否存在。isQuitViewImgExit = " + isQuitViewImgExit);
        if (!isQuitViewImgExit)
            FeatureChecker.setGetAdsSuccess(false);
    }

    private void openUrl(String url)
    {
        SuspendLogger.d("QuitView", "url:[" + url + "] ");

        // Returns without doing anything if the activity was never set, so a click on a view built
        // without the public constructor only logs.
        if (this.activity == null)
        {
            SuspendLogger.d("QuitView", "mContainer is null.");
            return;
        }

        if (BulletinHelper.isInternalUrl(url))
        {
            BulletinHelper.openSpecialUrl(this.activity, url);
            return;
        }

        Intent intent = new Intent();

        JSONObject json = new JSONObject();
        // If a put fails, the stack trace is printed and the partly built JSON is still sent.
        try
        {
            json.put("screen_orientation", 2);
            json.put("params", new JSONObject().put("function_code", 2049).put("url", url));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!(this.activity instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("params", json.toString());
        intent.putExtra("page_from", "webview_quit");

        // The target is named by class within the host's own package, so the host manifest must
        // declare that activity or startActivity throws ActivityNotFoundException.
        intent.setComponent(new ComponentName(this.activity.getPackageName(), "com.qihoo.gamecenter.sdk.activity.ContainerActivity"));
        this.activity.startActivity(intent);
    }

    /**
     * Builds the whole view tree and then chooses its content. The root centres a 307x187 dp card.
     * Inside the card, a full-size content frame sits under a 25 dp close-icon frame. The content
     * frame holds a vertical column with a content area (weight 1) and a button area (weight 3).
     */
    private void buildLayout()
    {
        setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);

        FrameLayout frame = new FrameLayout(this.activity);

        // Sizes are converted from dp, so the card keeps the same physical size at any screen
        // density.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DisplayUtils.dip2px(this.activity, 307.0F), DisplayUtils.dip2px(this.activity, 187.0F));
        params.setMargins(0, 0, 0, 0);
        frame.setPadding(0, 0, 0, 0);

        frame.setLayoutParams(params);
        addView(frame);

        FrameLayout frameContent = new FrameLayout(this.activity);
        frameContent.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));

        // The background comes from the theme manager through an id, so its look depends on the
        // current theme and not on this class.
        this.viewStyler.setViewBackground(frameContent, -1073741821);

        FrameLayout frameClose = new FrameLayout(this.activity);
        frameClose.setLayoutParams(new FrameLayout.LayoutParams(DisplayUtils.dip2px(this.activity, 25.0F), DisplayUtils.dip2px(this.activity, 25.0F), 8388661));

        // The close frame is added after the content frame, so it is drawn on top and receives
        // touches first where the two overlap.
        frame.addView(frameContent);
        frame.addView(frameClose);

        ImageView closeImage = new ImageView(this.activity);
        closeImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        closeImage.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));

        closeImage.setImageDrawable(this.viewStyler.getDrawable(1073741856));

        // The close icon counts as a cancel (which 0), so the host callback reports no quit before
        // the screen finishes.
        closeImage.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onQuitChosen(QuitView.this.activity, 0, "返回键/X关闭");
                QuitView.this.activity.finish();
            }
        });
        frameClose.addView(closeImage);

        LinearLayout linearLayout = new LinearLayout(this.activity);
        linearLayout.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        frameContent.addView(linearLayout);

        LinearLayout linearContent = new LinearLayout(this.activity);
        // Both areas request MATCH_PARENT height with weights 1 and 3. LinearLayout then shares
        // the negative leftover space by weight, so the content area gets about 3/4 of the card
        // (about 140 dp of 187) and the button area about 1/4 (about 47 dp), which holds the 40 dp
        // button row.
        LinearLayout.LayoutParams paramLinearContent = new LinearLayout.LayoutParams(-1, -1, 1.0F);
        linearContent.setLayoutParams(paramLinearContent);
        linearContent.setGravity(Gravity.CENTER);

        LinearLayout linearButton = new LinearLayout(this.activity);
        LinearLayout.LayoutParams paramLinearButton = new LinearLayout.LayoutParams(-1, -1, 3.0F);
        linearButton.setLayoutParams(paramLinearButton);

        linearLayout.addView(linearContent);
        linearLayout.addView(linearButton);

        // The image starts hidden. Only the activity, bbs and wukong branches below make it
        // visible; the other cases show contentText instead.
        this.activityImage = new ImageView(this.activity);
        this.activityImage.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        this.activityImage.setScaleType(ImageView.ScaleType.FIT_XY);
        // An image click sends a general click report, then the type-specific click report.
        this.activityImage.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                ActionReporter.report(QuitView.this.activity, "360sdk_quit_allad_click", QuitView.this.statParams);
                QuitView.this.reportButtonClick();
                // With no quit URL, the forum launcher is opened and given a Runnable that records
                // a cancel and finishes the activity. When that Runnable runs is up to
                // BbsLauncher.
                if (TextUtils.isEmpty(FeatureChecker.getQuitUrl()))
                {
                    BbsLauncher.launch(QuitView.this.activity, new Runnable() {
                        public void run() {
                            QuitView.this.onQuitChosen(QuitView.this.activity, 0, "");
                            QuitView.this.activity.finish();
                        }
                    });
                }
                else
                {
                    // With a quit URL, the page opens at once and the screen records a cancel and
                    // finishes one second later, posted on the image view.
                    QuitView.this.openUrl(FeatureChecker.getQuitUrl());
                    QuitView.this.activityImage.postDelayed(new Runnable()
                    {
                        public void run()
                        {
                            QuitView.this.onQuitChosen(QuitView.this.activity, 0, "");
                            QuitView.this.activity.finish();
                        }
                    }
                    , 1000L);
                }
            }
        });
        this.activityImage.setVisibility(View.GONE);

        this.contentText = new TextView(this.activity);
        this.contentText.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        this.contentText.setTextColor(-13421773);
        this.contentText.setTextSize(1, DisplayUtils.scaleTextSize(this.activity, 14.7F));
        this.contentText.setGravity(Gravity.CENTER);
        this.contentText.setText(StringResources.getString(StringResources.StringKey.confirm_exit_game));

        linearContent.addView(this.activityImage);
        linearContent.addView(this.contentText);

        // Fixed 40 dp row holding the two buttons side by side, each with width 0 and weight 1, so
        // they split the width equally.
        LinearLayout linearQuit = new LinearLayout(this.activity);
        LinearLayout.LayoutParams paramLinearQuit = new LinearLayout.LayoutParams(-1, DisplayUtils.dip2px(this.activity, 40.0F));
        linearQuit.setLayoutParams(paramLinearQuit);
        linearQuit.setOrientation(LinearLayout.HORIZONTAL);
        linearButton.addView(linearQuit);

        LinearLayout.LayoutParams paramLeft = new LinearLayout.LayoutParams(0, -1);
        paramLeft.weight = 1.0F;
        Button btnLeft = new Button(this.activity);
        btnLeft.setLayoutParams(paramLeft);
        btnLeft.setGravity(Gravity.CENTER);
        btnLeft.setPadding(0, 0, 0, 0);
        btnLeft.setTextColor(-13421773);

        btnLeft.setTextSize(1, DisplayUtils.scaleTextSize(this.activity, 14.7F));
        btnLeft.setText(StringResources.getString(StringResources.StringKey.quit_btn));
        btnLeft.setOnClickListener( new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Marks the left button as the source before the report, so the quit report and
                // the later ok report both carry it.
                QuitView.this.statParams.put("from", "clickLBtn");
                ActionReporter.report(QuitView.this.activity, "360sdk_quit_button_quit_click", QuitView.this.statParams);
                // Disables the other two clickable parts so that no URL or cancel can start while
                // the quit is in progress.
                QuitView.this.backButton.setEnabled(false);
                QuitView.this.activityImage.setEnabled(false);
                // The ads quit callback runs only when ads loaded; the flag is then cleared in
                // every case, so a later screen starts from the default.
                if (FeatureChecker.isGetAdsSuccess())
                {
                    FeatureChecker.onAdsQuit(QuitView.this.activity);
                }
                FeatureChecker.setGetAdsSuccess(false);
                // Floating-view teardown sits in its own try block, so a failure there is printed
                // and the quit still goes on to onQuitChosen and finish.
                try
                {
                    SuspendManager.getInstance().setFloatEnabled(false);
                    SuspendManager.getInstance().removeFloatView();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                // Passing 2 marks a real quit. onQuitChosen sends the ok report, disables popups
                // and signals exit to the statistics library.
                QuitView.this.onQuitChosen(QuitView.this.activity, 2, "退出游戏");
                QuitView.this.activity.finish();
            }
        });
        this.viewStyler.setButtonBackground(btnLeft, -1073741815, -1073741814, -1073741815);
        linearQuit.addView(btnLeft);

        LinearLayout.LayoutParams paramsRight = new LinearLayout.LayoutParams(0, -1);
        paramsRight.weight = 1.0F;
        // By default the right button is a plain cancel. The activity, bbs and wukong branches
        // below replace its click listener.
        this.backButton = new Button(this.activity);
        this.backButton.setLayoutParams(paramsRight);
        this.backButton.setGravity(Gravity.CENTER);
        this.backButton.setPadding(0, 0, 0, 0);
        this.backButton.setTextColor(-37888);
        this.backButton.setTextSize(1, DisplayUtils.scaleTextSize(this.activity, 14.7F));
        this.backButton.setText(StringResources.getString(StringResources.StringKey.back_to_game));
        this.backButton.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                QuitView.this.onQuitChosen(QuitView.this.activity, 0, "");
                QuitView.this.activity.finish();
            }
        });
        this.viewStyler.setButtonBackground(this.backButton, -1073741813, -1073741812, -1073741813);
        linearQuit.addView(this.backButton);

        Logger.d("QuitView", "SupportConfig.getQuitContentType():" + FeatureChecker.getQuitContentType() + "  ---SupportConfig.isGetAdsSuccess :" + FeatureChecker.isGetAdsSuccess());
        // Any Throwable while choosing content is logged and the view keeps its default text
        // layout. The default-show reports after the try block still run.
        try
        {
            if (FeatureChecker.isGetAdsSuccess())
            {
                // Replaces the button label only when the configured text is non-empty; otherwise
                // the default return-to-game label stays.
                if (!TextUtils.isEmpty(FeatureChecker.getButtonText())) {
                    this.backButton.setText(FeatureChecker.getButtonText());
                    this.statParams.put("btnText", FeatureChecker.getButtonText());
                }
                this.statParams.put("imgUrl", FeatureChecker.getImageUrl());
                this.statParams.put("imgJumpUrl", FeatureChecker.getImageJumpUrl());
                this.statParams.put("btnJumpUrl", FeatureChecker.getButtonJumpUrl());
                // Reports that the configured button was shown, before the content type is
                // checked.
                ActionReporter.report(this.activity, "360sdk_quit_report_btn_show", this.statParams);

                // Activity type: shows the image and makes the right button open the button jump
                // URL, then close one second later. If the image decodes, its show event is sent
                // and the method returns early, skipping the default-show reports. If
                // createFromPath returns null, the image view stays visible but empty and control
                // falls through to the default reports.
                if ("activity".equals(FeatureChecker.getQuitContentType()))
                {
                    Drawable drawable = BitmapDrawable.createFromPath(FeatureChecker.getImagePath());
                    this.contentText.setVisibility(View.GONE);
                    this.activityImage.setVisibility(View.VISIBLE);
                    this.backButton.setOnClickListener( new View.OnClickListener() {
                        public void onClick(View v) {
                            QHStatDo.event("360sdk_quit_activity_click", null);
                            QuitView.this.statParams.put("from", "clickRBtn");
                            ActionReporter.report(QuitView.this.activity, "360sdk_quit_activity_click", QuitView.this.statParams);
                            QuitView.this.openUrl(FeatureChecker.getButtonJumpUrl());
                            QuitView.this.backButton.postDelayed(new Runnable() {
                                public void run() {
                                    QuitView.this.onQuitChosen(QuitView.this.activity, 0, "");
                                    QuitView.this.activity.finish(); }
                            }
                            , 1000L);
                        }
                    });
                    if (drawable != null)
                    {
                        QHStatDo.event("360sdk_quit_activity_show", null);
                        ActionReporter.report(this.activity, "360sdk_quit_activity_show", this.statParams);
                        this.activityImage.setImageDrawable(drawable);
                        return;
                    }
                }
                else if ("bbs".equals(FeatureChecker.getQuitContentType()))
                {
                    Drawable drawable = BitmapDrawable.createFromPath(FeatureChecker.getImagePath());
                    this.contentText.setVisibility(View.GONE);
                    this.activityImage.setVisibility(View.VISIBLE);
                    this.backButton.setOnClickListener( new View.OnClickListener()
                    {
                        public void onClick(View v) {
                            QHStatDo.event("360sdk_quit_bbs_click", null);
                            QuitView.this.statParams.put("from", "clickRBtn");
                            ActionReporter.report(QuitView.this.activity, "360sdk_quit_bbs_click", QuitView.this.statParams);
                            QuitView.this.openUrl(FeatureChecker.getButtonJumpUrl());
                            QuitView.this.backButton.postDelayed(new Runnable() {
                                public void run() {
                                    QuitView.this.onQuitChosen(QuitView.this.activity, 0, "");
                                    QuitView.this.activity.finish(); }
                            }
                            , 1000L);
                        }
                    });
                    if (drawable != null)
                    {
                        QHStatDo.event("360sdk_quit_bbs_show", null);
                        ActionReporter.report(this.activity, "360sdk_quit_bbs_show", this.statParams);
                        this.activityImage.setImageDrawable(drawable);
                        return;
                    }
                }
                // "share" and "notice" keep the current layout
                else if (!"share".equals(FeatureChecker.getQuitContentType()) && !"notice".equals(FeatureChecker.getQuitContentType()))
                {
                    // Wukong type: reports the button show and shows the image. Its right button
                    // only reports the click and closes after one second; it opens no URL. A
                    // decoded image sends the wukong show event and returns early.
                    if ("wukong".equals(FeatureChecker.getQuitContentType()))
                    {
                        ActionReporter.report(this.activity, "360sdk_quit_report_5kong_btn_show", this.statParams);
                        Drawable drawable = BitmapDrawable.createFromPath(FeatureChecker.getImagePath());
                        this.contentText.setVisibility(View.GONE);
                        this.activityImage.setVisibility(View.VISIBLE);
                        this.backButton.setOnClickListener( new View.OnClickListener()
                        {
                            public void onClick(View v) {
                                QHStatDo.event("360sdk_quit_wukong_click", null);
                                QuitView.this.statParams.put("from", "clickRBtn");
                                ActionReporter.report(QuitView.this.activity, "360sdk_quit_report_5kong_btn_click", QuitView.this.statParams);
                                QuitView.this.backButton.postDelayed(new Runnable() {
                                    public void run() {
                                        QuitView.this.onQuitChosen(QuitView.this.activity, 0, "");
                                        QuitView.this.activity.finish();
                                    }
                                }
                                , 1000L);
                            }
                        });
                        if (drawable != null)
                        {
                            QHStatDo.event("360sdk_quit_wukong_show", null);
                            ActionReporter.report(this.activity, "360sdk_quit_wukong_show", this.statParams);
                            this.activityImage.setImageDrawable(drawable);
                            return;
                        }
                    }
                    else
                    {
                        // Any other content type reverts to the text message even though ads
                        // loaded.
                        this.activityImage.setVisibility(View.GONE);
                        this.contentText.setVisibility(View.VISIBLE);
                    }
                }
            }
            else {
                // Ads not loaded: records the default button label in the stats and shows the
                // plain text message.
                this.statParams.put("btnText", "返回游戏"); this.activityImage.setVisibility(View.GONE); this.contentText.setVisibility(View.VISIBLE); }
        }
        catch (Throwable e) {
            Logger.e("QuitView", "exception:" + e.toString());
        }
        // Reached for the default layout and for share, notice, unknown types, images that failed
        // to decode, and caught exceptions.
        QHStatDo.event("360sdk_quit_default_show", null);
        ActionReporter.report(this.activity, "360sdk_quit_default_show", this.statParams);
    }

    /**
     * Maps the current content type to the matching click event, sending both the
     * statistics-library event and the ActionReporter report. "default" reuses the forum click
     * event. Wukong sends only the ActionReporter report, and unknown types or a null type send
     * nothing.
     */
    private void reportButtonClick()
    {
        if ("activity".equals(FeatureChecker.getQuitContentType()))
        {
            QHStatDo.event("360sdk_quit_activity_click", null);
            ActionReporter.report(this.activity, "360sdk_quit_activity_click", this.statParams);
        } else if ("bbs".equals(FeatureChecker.getQuitContentType()))
        {
            QHStatDo.event("360sdk_quit_bbs_click", null);
            ActionReporter.report(this.activity, "360sdk_quit_bbs_click", this.statParams);
        } else if ("notice".equals(FeatureChecker.getQuitContentType()))
        {
            QHStatDo.event("360sdk_quit_notice_click", null);
            ActionReporter.report(this.activity, "360sdk_quit_notice_click", this.statParams);
        } else if ("share".equals(FeatureChecker.getQuitContentType()))
        {
            QHStatDo.event("360sdk_quit_share_click", null);
            ActionReporter.report(this.activity, "360sdk_quit_share_click", this.statParams);
        } else if ("default".equals(FeatureChecker.getQuitContentType()))
        {
            QHStatDo.event("360sdk_quit_bbs_click", null);
            ActionReporter.report(this.activity, "360sdk_quit_bbs_click", this.statParams);
        } else if ("wukong".equals(FeatureChecker.getQuitContentType()))
            ActionReporter.report(this.activity, "360sdk_quit_report_5kong_img_click", this.statParams);
    }

    /**
     * Sets the source to the back key, so the next report sent through statParams, for example the
     * cancel report in onQuitChosen, records it.
     */
    public void markBackKeyPressed()
    {
        this.statParams.put("from", "返回键");
    }

    /**
     * Builds the host message by string concatenation; for example, which 0 with label "" gives
     * {"which": 0,"label": ""}. The context must implement ActivityControlHost, or the cast before
     * execCallback throws ClassCastException.
     */
    public void onQuitChosen(Context context, int which, String label)
    {
        String msg = "{\"which\": " + which + ",\"label\": \"" + label + "\"}";
        // Only 0 (cancel) and 2 (quit) send a click report; other values skip reporting but still
        // reach the callback.
        switch (which) {
            case 0:
                QHStatDo.event("360sdk_quit_cancel_click", null);
                ActionReporter.report(this.activity, "360sdk_quit_cancel_click", this.statParams);
                break;
            case 2:
                QHStatDo.event("360sdk_quit_ok_click", null);
                ActionReporter.report(this.activity, "360sdk_quit_ok_click", this.statParams);
        }

        // Any nonzero value is treated as leaving the game: popups are turned off for this context
        // and the statistics library is told the app is exiting.
        if (which != 0)
        {
            PopupController.getInstance(context).setPopupEnabled(false);
            QHStatDo.OnExit();
        }

        ((ActivityControlHost)context).execCallback(msg);
        // Runs after the host callback for every choice, cancels included, so system-message
        // polling stops whenever this screen closes.
        SystemMessageManager.getInstance(context).stopQuery();
    }
}
