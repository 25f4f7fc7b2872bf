package com.qihoo.gamecenter.sdk.support.cservice;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;

/**
 * ListView that loads more rows when a drag ends at either edge and notifies an OnLoadListener. It
 * is its own scroll listener and forwards events to the one given to setOnScrollListener.
 */
public final class AutoLoadListView extends ListView implements AbsListView.OnScrollListener {

    private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    private AbsListView.OnScrollListener scrollListener;
    private float touchDownY = 0;
    private float touchDeltaY = 0;

    /**
     * Consulted by canLoadEarlier only when isInversion equals its reverse argument.
     */
    private boolean anyEarlierMore = true;
    /**
     * When true, the bottom edge loads via onLoadPrevious and the top edge via onLoadMore; when
     * false, the roles swap.
     */
    private boolean isInversion = true;
    /**
     * Captured at ACTION_DOWN. A top load needs the drag to begin with the first row already
     * visible.
     */
    private boolean headerVisibleAtTouch = false;
    private Runnable bottomLoadTask;
    private Runnable topLoadTask;
    private LoadButton headerButton;
    private LoadButton footerButton;
    private Context context;

    public interface OnLoadListener {
        public void onLoadMore();

        public void onLoadPrevious();

    }

    private OnLoadListener loadListener;

    public AutoLoadListView(Context context) {
        super(context);
        this.context = context;
        initViews();
        // The super call is required because this class's setOnScrollListener only stores the
        // outside listener.
        super.setOnScrollListener(this);
    }

    private void initViews() {
        headerButton = new LoadButton(context, true);
        headerButton.setOnBtnClickListener(new LoadButton.LoadButtonListener() {
            @Override
            public void onAction(View view, String action) {
                // A click on the header always maps to onLoadMore, whatever isInversion is.
                if ("load_btn_to_load".equals(action) && loadListener != null) {
                    loadListener.onLoadMore();
                }
            }
        });
        headerButton.setPadding(0,
                DisplayUtils.dip2px(context, 10f), 0, 0);
        this.addHeaderView(headerButton);
        resetHeader();

        footerButton = new LoadButton(context, true);
        footerButton.setPadding(0, 0, 0,
                DisplayUtils.dip2px(context, 10f));
        // Empty placeholder footer. showFooter() adds the button only while this is the sole
        // footer, so the button is added at most once.
        this.addFooterView(new View(context));
    }

    private void hideFooter(boolean restart) {
        footerButton.stopLoading();
        this.removeFooterView(footerButton);
    }

    /**
     * start the header loading button
     *
     * @return started indicating if we start the header loading.
     */
    private boolean isHeaderReady() {
        return headerButton.restartLoading();
    }

    /**
     * @param reverse whether we check the opposite capability(such as if isInversion true and loading more
     *                messages requested reverse should be true)
     */
    private boolean canLoadMore(boolean reverse) {

        // Not inverted and asking for the top: always allowed, even with no adapter.
        if (!isInversion && reverse) {
            return true;
        }
        Adapter adapter = getAdapter();
        if (adapter == null) {
            return false;
        }
        // only when the items do not all fit on one screen
        return getLastVisiblePosition() - getFirstVisiblePosition() + 1 < adapter
                .getCount() && canLoadEarlier(reverse);
    }

    public void setLoadingState(boolean loading, boolean anim) {
        // XOR: inverted with loading false, or not inverted with loading true, removes the footer
        // button; the other two cases stop the header.
        if (isInversion ^ loading) {
            hideFooter(anim);
        } else {
            resetHeader();
        }
    }

    private void resetHeader() {
        headerButton.stopLoading();
    }

    private boolean canLoadEarlier(boolean reverse) {
        // True when isInversion differs from reverse, otherwise anyEarlierMore. Example: inverted
        // with reverse true gives anyEarlierMore.
        return isInversion ^ reverse ? true : anyEarlierMore;
    }

    // ////////////////////////////////////////////////
    // OnScrollListener implementations
    // ////////////////////////////////////////////////
    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem,
                               int visibleItemCount, int totalItemCount) {
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
                    totalItemCount);
        }
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        // start loading Task before the scrollState is changed to IDLE
        // cancel any loading Task when the scrollState turn into
        // FING/IDLE
        this.scrollState = scrollState;
        // On IDLE, a prepared task is posted 1000 ms later only if the list still rests at that
        // edge; otherwise that edge's indicator is stopped.
        if (this.scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // when is stop scrolling
            if (getLastVisiblePosition() >= getCount() - 1 && bottomLoadTask != null)
                postDelayed(bottomLoadTask, 1000);
            else
                hideFooter(false);
            if (getFirstVisiblePosition() < 1 && topLoadTask != null && headerVisibleAtTouch) { // i.e.
                // here
                // if
                // swiped
                // once
                // that
                // missed
                // loading
                postDelayed(topLoadTask, 1000);
            } else
                resetHeader();

            // Both tasks are dropped after IDLE, so each drag posts at most one load per edge.
            bottomLoadTask = null;
            topLoadTask = null;
        } else {

            // Bottom load is prepared while moving: the last row is visible and the finger has
            // moved up (negative delta).
            if (getLastVisiblePosition() == getCount() - 1
                    && canLoadMore(false) && touchDeltaY < 0) {
                // check if can load subsequence
                if (showFooter()) {
                    bottomLoadTask = new Runnable() {

                        @Override
                        public void run() {
                            if (loadListener != null) {
                                if (isInversion)
                                    loadListener.onLoadPrevious();
                                else
                                    loadListener.onLoadMore();
                            }
                        }
                    };
                }
            }
            // Top load needs a downward drag (positive delta) that began with the header already
            // visible.
            if (getFirstVisiblePosition() < 1 && canLoadMore(true)
                    && touchDeltaY > 0 && headerVisibleAtTouch) {
                if (isHeaderReady()) {
                    topLoadTask = new Runnable() {

                        @Override
                        public void run() {
                            if (loadListener != null) {
                                if (isInversion)
                                    loadListener.onLoadMore();
                                else
                                    loadListener.onLoadPrevious();
                            }
                        }
                    };
                }
            }
        }

        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // keep drag information here, one can use it know if we are at
        // scrolling up or down. But the bad is that it has nothing to do
        // with the scrollListener, and will report from time to time
        // incorrect information.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownY = ev.getY();
                headerVisibleAtTouch = (getFirstVisiblePosition() < 1);
                break;
            case MotionEvent.ACTION_MOVE:
                // scroll up, the touch going to top, touchDelta negative
                touchDeltaY = ev.getY() - touchDownY;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchDeltaY = 0;
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public final void setOnScrollListener(AbsListView.OnScrollListener l) {
        scrollListener = l;
    }

    private boolean showFooter() {
        // Exactly one footer means only the placeholder is present.
        if (getFooterViewsCount() != 1)
            return false;
        addFooterView(footerButton);
        footerButton.restartLoading();
        return true;
    }

    /**
     * set whether there are more earlier chat records for loading. default is
     * true.
     *
     * @param anyEarlierMore
     */
    public void setAnyEarlierMore(boolean anyEarlierMore) {
        this.anyEarlierMore = anyEarlierMore;
        headerButton.stopLoading();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
    }

    /**
     * see whether the list is shown inversely, i.e. whether the top is the old
     * messages while end at bottom are latest messages.
     *
     * @param isInversion
     */
    public void setIsInversion(boolean isInversion) {
        this.isInversion = isInversion;
    }

    public void setOnLoadListener(OnLoadListener loadListener) {
        this.loadListener = loadListener;
    }

}
