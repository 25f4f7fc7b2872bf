/*
 * A FrameLayout that stacks a tappable label and a CustProgressBar, both centered in the same
 * spot, and toggles between them. Tapping the label brings the bar to the front, hides the label,
 * shows the bar and reports "load_btn_to_load" to the LoadButtonListener. Tapping the bar reverses
 * this and reports "load_btn_to_stop". In progress-only mode no label is created and the bar gets
 * no click handler. The view itself starts disabled.
 */
package com.qihoo.gamecenter.sdk.support.cservice;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;

public class LoadButton extends FrameLayout {
    private boolean progressOnly;
    private TextView labelView;
    private CustProgressBar progressBar;
    private Context context;
    private LoadButtonListener btnClickListener;

    public interface LoadButtonListener {
        void onAction(View view, String action);
    }

    public LoadButton(Context context) {
        this(context, false);
    }

    /**
     * progressOnly is stored before initViews because it decides whether the label and both click
     * handlers are created.
     */
    public LoadButton(Context context, boolean progressOnly) {
        super(context);
        this.context = context;
        this.progressOnly = progressOnly;
        setEnabled(false);
        initViews();
    }

    private void initViews() {
        if (!this.progressOnly) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, DisplayUtils.dipToPx(this.context, 30.0f));
            layoutParams.gravity = Gravity.CENTER;
            this.labelView = new TextView(this.context);
            this.labelView.setGravity(Gravity.CENTER);
            this.labelView.setTextColor(-16777216);
            this.labelView.setLayoutParams(layoutParams);
            this.labelView.setBackgroundColor(-3355444);
            this.labelView.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View view) {
                    // Both children overlap, so the one brought to the front is drawn on top.
                    // INVISIBLE hides the label while keeping its space in the layout.
                    LoadButton.this.bringChildToFront(LoadButton.this.progressBar);
                    view.setVisibility(View.INVISIBLE);
                    LoadButton.this.progressBar.show();
                    if (LoadButton.this.btnClickListener != null) {
                        LoadButton.this.btnClickListener.onAction(view, "load_btn_to_load");
                    }
                }
            });
            addView(this.labelView);
        }
        // A 25 dp square centered over the 30 dp tall label.
        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(DisplayUtils.dipToPx(this.context, 25.0f), DisplayUtils.dipToPx(this.context, 25.0f));
        layoutParams2.gravity = Gravity.CENTER;
        this.progressBar = new CustProgressBar(this.context, "qihoo_loadingmotion.png");
        this.progressBar.setLayoutParams(layoutParams2);
        if (!this.progressOnly) {
            this.progressBar.setVisibility(View.INVISIBLE);
            this.progressBar.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View view) {
                    LoadButton.this.bringChildToFront(LoadButton.this.labelView);
                    LoadButton.this.progressBar.hide();
                    LoadButton.this.labelView.setVisibility(View.VISIBLE);
                    if (LoadButton.this.btnClickListener != null) {
                        LoadButton.this.btnClickListener.onAction(view, "load_btn_to_stop");
                    }
                }
            });
        }
        addView(this.progressBar);
    }

    /**
     * Brings the label to the front, hides the spinner and makes the label visible again.
     */
    public void stopLoading() {
        // In progress-only mode labelView is null, so the method returns before using it.
        if (this.progressOnly) {
            return;
        }
        bringChildToFront(this.labelView);
        this.progressBar.hide();
        this.labelView.setVisibility(View.VISIBLE);
    }

    public void hideAll() {
        if (this.labelView != null) {
            // GONE here, unlike the INVISIBLE set by a label tap. A later stopLoading or bar tap
            // makes it VISIBLE again.
            this.labelView.setVisibility(View.GONE);
        }
        this.progressBar.hide();
    }

    public boolean restartLoading() {
        // Shows the bar and returns true only when its visibility is GONE (8). In any other state
        // it returns false and changes nothing.
        if (this.progressBar.getVisibility() != 8) {
            return false;
        }
        this.progressBar.show();
        return true;
    }

    public void setBtnLabel(String label) {
        // Does nothing in progress-only mode, where no label exists.
        if (this.labelView != null) {
            this.labelView.setText(label);
        }
    }

    public void setOnBtnClickListener(LoadButtonListener loadButtonListener) {
        this.btnClickListener = loadButtonListener;
    }
}
