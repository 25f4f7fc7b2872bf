/*
 * Builds the full-screen system message panel: a dimmed backdrop, a content box kept to a design
 * aspect ratio, a header with counts, a paged message list with a footer, a read-all button and a
 * close button set into the box's corner. open() must run first, because it creates the adapter
 * and then builds every view from the current getWidth() and getHeight(), which are 0 before
 * layout. reload() fetches the first page, and loadMore() appends later pages using the server's
 * cursor, with hasMore and loadingMore guarding repeat requests. Each of showEmpty, showList,
 * showLoading and showMessage makes one of the empty view, list, progress overlay and text message
 * visible and hides the rest. close() reports read ids to SystemMessageManager and sends unread
 * and read counts as a statistics event.
 */
package com.qihoo.gamecenter.sdk.support.systemmessage.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.common.res.StringResources;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.common.util.NetworkUtils;
import com.qihoo.gamecenter.sdk.common.util.ToastUtils;
import com.qihoo.gamecenter.sdk.common.view.ProgressView;
import com.qihoo.gamecenter.sdk.support.bbs.BbsLauncher;
import com.qihoo.gamecenter.sdk.support.theme.ThemeManager;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessageManager;
import com.qihoo.gamecenter.sdk.support.systemmessage.task.MessageListTask;
import com.qihoo.gamecenter.sdk.support.systemmessage.task.MessageListTask.MessageListResult;
import com.qihoo.gamecenter.sdk.support.systemmessage.task.TaskCallbacks.TaskListener;
import com.qihoo.gamecenter.sdk.support.utils.Logger;
import com.qihoo.gamecenter.sdk.support.utils.NetworkChecker;
import com.qihoo.stat.QHStatDo;

import java.util.HashMap;
import java.util.List;

/**
 * 消息的主界面
 */
public class SystemMessageWindow extends FrameLayout {

    /**
     * The boolean is stored in portrait, which selects the aspect ratio in createContentView (true
     * picks the 1000:610 pair).
     */
    public SystemMessageWindow(Context context, OnCloseListener closeListener, boolean isLandscape) {
        super(context);
        appContext = context;
        listener = closeListener;
        portrait = isLandscape;
    }

    /**
     * Constructor context, used for network checks, toasts, tasks and the manager; views are built
     * with getContext().
     */
    private Context appContext;
    /**
     * Set by createContentView and read by createCloseButton, so the content must be built before
     * the close button, as initViews does.
     */
    private int contentWidth;
    private int contentHeight;
    private boolean portrait = false;

    /**
     * 标题栏上的消息数
     */
    private TextView countText;
    /**
     * 操作按钮( “一键已读” )
     */
    private TextView readAllButton;
    /**
     * 空消息提示界面
     */
    private View emptyView;
    /**
     * Tapping it calls reload() through clickListener.
     */
    private TextView emptyHintText;
    /**
     * 消息列表
     */
    private ListView listView;
    /**
     * 消息适配器
     */
    private MessageAdapter adapter;
    /**
     * footerView，用于加载下一页时显示
     */
    private SystemMessageListFooterView footerView;
    /**
     * 正在加载
     */
    private ProgressView progressView;
    /**
     * 到关闭按钮
     */
    private ImageView closeButton;
    /**
     * 简单的文本提示
     */
    private TextView messageText;
    /**
     * 服务器返回的分页cursor
     */
    private String cursor;
    /**
     * 未读消息数
     */
    private int unreadCount = 0;
    /**
     * 是否还有可加载的下一页
     */
    private boolean hasMore = false;
    /**
     * 是否正在加载下一页
     */
    private boolean loadingMore = false;
    /**
     * 关闭回调
     */
    private OnCloseListener listener;

    /**
     * 界面事件监听
     */
    private View.OnClickListener clickListener = new OnClickListener() {
        // Picks the action by comparing the clicked view with the stored views; any other view is
        // ignored.
        @Override
        public void onClick(View view) {
            if (closeButton == view) {
                // 关闭按钮被点击
                if (listener != null) {
                    // Only notifies the owner; close() is not called here.
                    listener.onClose();
                }

            } else if (readAllButton == view) {
                // 一键读取按钮被点击
                markAllRead();

            } else if (emptyHintText == view) {
                // 空提示被点击
                reload();
            }
        }
    };
    /**
     * Server-reported unread total: reload() overwrites it and each loadMore() page adds to it;
     * close() sends it as a statistic.
     */
    private int serverUnreadCount = 0;
    /**
     * Counts the adapter's onMessageRead callbacks during this window's life, and close() reports
     * the total.
     */
    private int newReadCount = 0;

    /**
     * The top margin centres the square button on the content's top edge, and the right margin
     * puts a quarter of it past the content's right edge; both are clamped at 0. Example: height
     * 800, contentHeight 600, 41px button gives (800-600)/2 - 20 = 80.
     */
    private View createCloseButton(Context context) {
        // x号
        closeButton = new ImageView(context);
        int widthAndHeight = DisplayUtils.dpToPx(context, 41.0F); //所尺寸的正方形的x号
        int width = getWidth();
        int height = getHeight();
        // 让x号的位置与content的四个边缘刚好“镶嵌”上
        int closeTop = (height - contentHeight)/2 - widthAndHeight/2;
        if (closeTop < 0) {
            closeTop = 0;
        }
        int closeRight = (width - contentWidth)/2 - widthAndHeight/4;
        if (closeRight < 0) {
            closeRight = 0;
        }
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(widthAndHeight, widthAndHeight);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        lp.topMargin = closeTop;
        lp.rightMargin = closeRight;
        closeButton.setLayoutParams(lp);
        ThemeManager.getInstance(context).apply(
                closeButton,
                4194482,
                4194483,
                4194483
        );
        // 设置事件监听
        closeButton.setOnClickListener(clickListener);
        return closeButton;
    }

    /**
     * 更新头中的数字
     * @param cnt 消息总数
     * @param unread 未读消息数
     */
    private void updateCount(int cnt, int unread) {
        // Negative unread is clamped to 0; this field is what decrementUnread and markAllRead
        // test.
        unreadCount = unread;
        if (unreadCount < 0) unreadCount = 0;
        String desc = String.format("", cnt, unreadCount);
        countText.setText(desc);
    }

    /**
     * 显示一条信息
     */
    private void showMessage(String msg) {
        // A null message becomes an empty string so setText gets a value.
        if (TextUtils.isEmpty(msg)) {
            msg = "";
        }
        // Also hides the count and read-all button; used when the login has expired.
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        progressView.hide();
        readAllButton.setVisibility(View.GONE);
        countText.setVisibility(View.GONE);
        messageText.setVisibility(View.VISIBLE);
        messageText.setText(msg);
    }

    /**
     * 分享指定消息
     */
    private void shareMessage(String msgId, String title) {
        if (TextUtils.isEmpty(title)) {
            title = "";
        }
        // The title goes into a colon-separated slot string with the message id; the share result
        // is only logged.
        NetworkChecker.share(getContext(), null, null, null, null, null, "sdklocalslot:" + title + ":-1", msgId, new IDispatcherCallback() {
            @Override
            public void onFinished(String data) {
                Logger.log("SystemMessageWindow", "share res: ", data);
            }
        });
    }

    /**
     * 将数据设置进入列表中，并刷新列表数据
     */
    private void setMessages(List list) {
        // Replaces the adapter's contents rather than appending; loadMore appends instead.
        adapter.clear();
        adapter.addMessages(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * Content width is the window width less 10dp on each side, and height follows the chosen
     * ratio; if that is taller than the window minus 40dp, height is capped and width recomputed.
     * Example: portrait, width 1080, 10dp = 30px, height 600: width 1020, height 1020*610/1000 =
     * 622; cap 600-120 = 480, so height 480, width 480*1000/610 = 786.
     */
    private View createContentView(Context context) {
        int width = getWidth();
        int height = getHeight();
        Logger.log("SystemMessageWindow", "new width = ", width, " height = ", height);
        // x号按钮与边缘的距离10dp
        int space2Edger = DisplayUtils.dpToPx(context, 10.0F);
        this.contentWidth = width - space2Edger - space2Edger;
        // 根据设计稿宽高比保持
        int vOrH, vOrW;
        if (portrait) {
            vOrH = 1000;
            vOrW = 610;
        } else {
            vOrH = 640;
            vOrW = 990;
        }
        // Multiplies before dividing so integer division does not lose the ratio.
        this.contentHeight = contentWidth * vOrW / vOrH;
        int diff = height - DisplayUtils.dpToPx(context, 40.0F);
        if (contentHeight > diff) {
            contentHeight = diff;
            contentWidth = (int)(contentHeight * ((float)vOrH/vOrW));
        }
        Logger.log("SystemMessageWindow", "", contentWidth, "", contentHeight);
        // 上下各留20dp，窗口内容整体垂直居中，水平居中
        RelativeLayout.LayoutParams contentLp = new RelativeLayout.LayoutParams(contentWidth, contentHeight);
        // Centres the box vertically; after capping, at least 20dp remains above and below.
        contentLp.topMargin = (height - contentHeight)/2;
        contentLp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        RelativeLayout content = new RelativeLayout(context);
        content.setLayoutParams(contentLp);

        LinearLayout container = new LinearLayout(context);
        RelativeLayout.LayoutParams lParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT
        );
        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(lParam);
        // 标题
        container.addView(createHeader(context));
        // 消息列表和下部菜单
        LinearLayout realContent = new LinearLayout(context);
        LinearLayout.LayoutParams lParam1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        realContent.setLayoutParams(lParam1);
        realContent.setOrientation(LinearLayout.VERTICAL);
        ThemeManager.getInstance(context).apply(
                realContent, 12583084
        );
        /**
         * 添加列表
         */
        realContent.addView(createListLayout(context));
        /**
         * 全部设为已读
         */
        View button = createReadAllButton(context);
        realContent.addView(button);
        // 将内容添加至container
        container.addView(realContent);
        content.addView(container);
        return content;
    }

    /**
     * 启动论坛
     * @param url 要打开的论坛页面
     */
    private void openForum(String url) {
        // A fresh empty Intent is handed to BbsLauncher with the stored context.
        Intent intent = new Intent();
        BbsLauncher.launch(appContext, intent, url, "");
    }

    /**
     * 创建标题栏
     */
    private View createHeader(Context context) {
        // Fixed 45dp vertical header: a title line, then the count line kept in countText for
        // updateCount and decrementUnread.
        LinearLayout header = new LinearLayout(context);
        LinearLayout.LayoutParams lParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                DisplayUtils.dpToPx(context, 45.0F)
        );
        ThemeManager.getInstance(context).apply(
                header,
                12583085
        );
        header.setLayoutParams(lParam);
        header.setOrientation(LinearLayout.VERTICAL);
        TextView text;
        LinearLayout.LayoutParams lp;
        /**
         * 显示
         */
        text = new TextView(context);
        lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        lp.topMargin = DisplayUtils.dpToPx(context, 3.0F);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        text.setLayoutParams(lp);
        text.setIncludeFontPadding(false); //去除顶部空隙
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.spToPx(context, 19.0F));
        text.setTextColor(0xff333333);
        text.setText("");
        header.addView(text);
        text = new TextView(context);
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = DisplayUtils.dpToPx(context, 3.0F);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        text.setLayoutParams(lp);
        text.setIncludeFontPadding(false); //去除顶部空隙
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.spToPx(context, 10.0F));
        text.setTextColor(0xffc85500);
        countText = text;
        header.addView(text);
        return header;
    }

    /**
     * 创建列表
     */
    private View createListLayout(Context context) {
        // Height 0 with weight 1 makes the list area fill the space between the header and the
        // read-all button. The FrameLayout stacks the empty view, messageText and listView, and
        // visibility chooses which one shows.
        FrameLayout listLayout = new FrameLayout(context);
        LinearLayout.LayoutParams lParam;
        lParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                DisplayUtils.dpToPx(context, 0.0F)
        );
        lParam.weight = 1;
        listLayout.setLayoutParams(lParam);
        /**
         * 空消息提示界面
         */
        emptyView = createEmptyView(context);
        listLayout.addView(emptyView);
        /**
         * 显示消息
         */
        createMessageText(context);
        listLayout.addView(messageText);
        /**
         * 列表
         */
        listView = new ListView(context);
        FrameLayout.LayoutParams fParam = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );
        fParam.topMargin = DisplayUtils.dpToPx(context, 10.0F);
        // 10dp的上边线
        listView.setLayoutParams(fParam);
        listView.setDividerHeight(0); // 高度为0， 不显示分割线
        listView.setFooterDividersEnabled(false);
        listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY); // 滚动带设为外部不遮盖内容
        listView.setBackgroundDrawable(new ColorDrawable(Color.WHITE)); // 白色
        // Footer is 45dp tall; its retry callback runs loadMore(), which applies its own guards.
        footerView = new SystemMessageListFooterView(context, FrameLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(context, 45.0F));
        footerView.setCallback(new SystemMessageListFooterView.FooterCallback() {
            @Override
            public void onRetry() {
                loadMore();
            }
        });
        // The footer is added before setAdapter, which older Android versions require for footer
        // views.
        listView.addFooterView(footerView);
        // adapter was created in open() before initViews, so it is not null here.
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new ListView.OnScrollListener() {
            private boolean nearBottom = false;
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // True when fewer than 5 rows, footer included, lie below the last visible one.
                // Example: total 20, first 10, visible 6: 20 < 21, so true with 4 rows left.
                nearBottom = (totalItemCount < (firstVisibleItem + visibleItemCount + 5));
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads only when scrolling stops, not on every onScroll frame.
                if (scrollState == SCROLL_STATE_IDLE && nearBottom) {
                    // 在列表中欲加载下一页
                    loadMore();
                }
            }
        });
        listLayout.addView(listView);
        return listLayout;
    }

    /**
     * 加载下一页
     */
    private void loadMore() {
        // Stops when there are no more pages or a page is already loading. When offline, the
        // footer shows its load-more state and loadingMore stays false, so a retry can run.
        if (!hasMore || loadingMore) {
            return;
        }
        /**
         * 检查网络连接
         */
        if (!NetworkUtils.isNetworkAvailable(appContext)) {
            footerView.showLoadMore();
            return;
        }
        footerView.showLoading();
        loadingMore = true;
        MessageListTask task = new MessageListTask(appContext, new TaskListener<MessageListResult>() {
            @Override
            public void onTaskResult(int result, String info, MessageListResult data) {
                // Cleared first, so even the login-expired early return lets later loads run.
                loadingMore = false;
                List messageList = null;
                if (data != null) {
                    if (data.isLoginExpired()) {
                        showMessage("\u9700\u8981\u91cd\u65b0\u767b\u9646~");
                        return;
                    }
                    messageList = data.getMessages();
                    cursor = data.getCursor();
                    hasMore = data.hasMore();
                    // 更新未读数
                    int unreadCount = data.getUnreadCount();
                    // Accumulates across pages, unlike reload(), which overwrites it.
                    serverUnreadCount += unreadCount;
                    if (messageList.size() > 0) {
                        // Total is the rows already shown plus this page; unread is the local
                        // count plus the page's unread. Both change only when the page has
                        // messages.
                        updateCount(adapter.getCount() + messageList.size(), SystemMessageWindow.this.unreadCount + unreadCount);
                    }
                }
                if (messageList != null && messageList.size() > 0) {
                    adapter.addMessages(messageList);
                    adapter.notifyDataSetChanged();
                } else {
                    // An empty page or a failed request (null data) leaves the footer in its
                    // load-more state for a manual retry.
                    footerView.showLoadMore();
                }
                // With no pages left the footer is removed. Otherwise a follow-up check is posted
                // to the view's handler, which getHandler() returns null when the view is
                // detached, so then no follow-up runs.
                if (!hasMore) {
                    listView.removeFooterView(footerView);
                } else if (data != null) {
                    Handler handler = getHandler();
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadMoreIfNeeded();
                            }
                        });
                    }
                }
            }
        });
        // Requests the page after the stored cursor.
        task.execute(SdkConfig.getServerUrl(), cursor, "0");
    }

    /**
     * 那时Listview为空时的界面
     */
    private View createEmptyView(Context context) {
        /**
         * 空消息提示界面
         */
        LinearLayout layout = new LinearLayout(context);
        // Fills the list area and centres a fixed notice above the tappable emptyHintText.
        layout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams lp;
        TextView text = new TextView(context);
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        text.setLayoutParams(lp);
        text.setTextColor(0xff666666);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.spToPx(context, 15.0F));
        text.setText("\u60a8\u76ee\u524d\u8fd8\u6ca1\u6709\u6d88\u606f");
        layout.addView(text);
        // 重新加载
        emptyHintText = new TextView(context);
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = DisplayUtils.dpToPx(context, 10.0F);
        emptyHintText.setLayoutParams(lp);
        emptyHintText.setTextColor(0xff999999); // 灰色
        emptyHintText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                DisplayUtils.spToPx(context, 12.0F));
        emptyHintText.setText(Html.fromHtml(""));
        layout.addView(emptyHintText);
        return layout;
    }

    /**
     * 界面初始化
     */
    private void initViews() {
        // Order matters: the content is created before the close button because the button reads
        // contentWidth and contentHeight, and progressView is added last so it covers everything.
        // Ends in the empty state until data arrives.
        Context context = getContext();
        /**
         * 背景灰色
         */
        int backgroundColor = 0x40000000;
        setBackgroundColor(backgroundColor);
        /**
         * 默认的绝对位置排版
         */
        RelativeLayout layout = new RelativeLayout(context);
        FrameLayout.LayoutParams lParam = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(lParam);
        addView(layout);
        int transparent = 0x00000000;
        layout.setBackgroundColor(transparent);
        /**
         * 消息内容
         */
        layout.addView(createContentView(context));
        /**
         * 关闭x号按钮
         */
        layout.addView(createCloseButton(context));
        /**
         * 正在加载
         */
        progressView = new ProgressView(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        progressView.setLayoutParams(params);
        progressView.setBackgroundColor(Color.argb(80, 40, 40, 40));
        progressView.setViewTips(StringResources.getString(StringResources.StringKey.loading_tip));
        addView(progressView);
        // 此时没有任何数据
        showEmpty();
    }

    /**
     * 绑定监听事件
     */
    private void bindClickListeners() {
        // x号按钮被点击
        closeButton.setOnClickListener(clickListener);
        // 设置全部已读按钮被点击
        readAllButton.setOnClickListener(clickListener);
        // 列表空白时，点击刷新
        emptyHintText.setOnClickListener(clickListener);
    }

    /**
     * Centred in the list area and GONE until showMessage makes it visible.
     */
    private void createMessageText(Context context) {
        messageText = new TextView(context);
        // 提示文字垂直居中
        FrameLayout.LayoutParams messageLP = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        messageLP.gravity = Gravity.CENTER;
        messageText.setLayoutParams(messageLP);
        messageText.setTextColor(0xff999999);
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.spToPx(context, 15.0F));
        // 默认不可见
        messageText.setVisibility(View.GONE);
    }

    /**
     * 一键已读按钮
     */
    private View createReadAllButton(Context context) {
        /**
         * 一键已读按钮
         */
        readAllButton = new TextView(context);
        // Right-aligned under the list with 10dp above, 14dp below and 12dp to the right.
        LinearLayout.LayoutParams lp;
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.RIGHT;
        lp.topMargin = DisplayUtils.dpToPx(context, 10.0F);
        lp.bottomMargin = DisplayUtils.dpToPx(context, 14.0F);
        lp.rightMargin = DisplayUtils.dpToPx(context, 12.0F);
        readAllButton.setLayoutParams(lp);
        readAllButton.setIncludeFontPadding(false); //去除顶部空隙
        int paddingH = DisplayUtils.dpToPx(context, 10.0F);
        int paddingV = DisplayUtils.dpToPx(context, 3.0F);
        // 上下左右的内边距
        readAllButton.setPadding(paddingH, paddingV, paddingH, paddingV);
        readAllButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.spToPx(context, 16.0F));
        readAllButton.setTextColor(0xffff6c00); //橘色
        readAllButton.setText(Html.fromHtml(""));
        int tranparent = 0x00000000;
        // The middle drawable is the text's orange at low alpha; the other two are transparent.
        ThemeManager.getInstance(context).apply(
                readAllButton,
                new ColorDrawable(tranparent),
                new ColorDrawable(0x19ff6c00), new ColorDrawable(tranparent));
        return readAllButton;
    }

    /**
     * 显示正在加载界面
     */
    private void showLoading() {
        // Count and read-all button are hidden as well, so stale numbers do not show while
        // loading.
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        progressView.show();
        readAllButton.setVisibility(View.GONE);
        countText.setVisibility(View.GONE);
        messageText.setVisibility(View.GONE);
    }

    /**
     * 显示为空
     */
    private void showEmpty() {
        // Also the state initViews leaves the window in before the first reload().
        emptyView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        progressView.hide();
        readAllButton.setVisibility(View.GONE);
        countText.setVisibility(View.GONE);
        messageText.setVisibility(View.GONE);
    }

    /**
     * 显示为列表
     */
    private void showList() {
        // The only state that shows the count and read-all button.
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        progressView.hide();
        readAllButton.setVisibility(View.VISIBLE);
        countText.setVisibility(View.VISIBLE);
        messageText.setVisibility(View.GONE);
    }

    /**
     * 修改未读数目
     */
    private void decrementUnread() {
        // Stops at zero, so extra read callbacks cannot push the count negative; the total shown
        // is the adapter's current row count.
        if (unreadCount > 0) {
            --unreadCount;
            String desc = String.format("", adapter.getCount(), unreadCount);
            countText.setText(desc);
        }
    }

    /**
     * 全部标记为已读
     */
    private void markAllRead() {
        // With no unread messages it shows a toast and leaves the adapter untouched. Otherwise it
        // marks every row read, sets the header's unread count to 0 and logs a statistics event.
        Logger.log("SystemMessageWindow", "set all readed clicked!");
        if (unreadCount <= 0) {
            ToastUtils.show(appContext, "\u6ca1\u6709\u672a\u8bfb\u6d88\u606f\u4e86");
            return;
        }
        adapter.markAllAsRead();
        updateCount(adapter.getCount(), 0);

        QHStatDo.event(getContext(), "360sdk_system_message_set_all_read_click", null);
    }

    /**
     * 如果必要就加载下一页
     */
    private void loadMoreIfNeeded() {
        // 加载更多数据
        int lastVPos = listView.getLastVisiblePosition();
        int total = listView.getCount();
        Logger.log("SystemMessageWindow", "load data lastVPos = ", lastVPos, " total = ", total);
        // 剩余未可视项数量
        int remain = total - (lastVPos + 1);
        if (remain <= 5) {
            loadMore();
        }
    }

    /**
     * 打开窗口
     */
    public void open() {
        // The adapter must exist before initViews, which attaches it to the list. Read callbacks
        // lower the shown unread count and add to newReadCount. open() loads no data itself;
        // reload() does.
        adapter = new MessageAdapter(getContext(), new MessageAdapter.MessageActionListener() {
            @Override
            public void onMessageRead(String msgId) {
                // msgId被阅读
                decrementUnread();
                newReadCount++;
            }

            @Override
            public void onShareClicked(String msgId, String msgTitle) {
                // 点击了分享按钮
                shareMessage(msgId, msgTitle);
            }

            @Override
            public void onDetailClicked(String url) {
                // 点击了“查看详情”按钮
                openForum(url);
            }
        });
        initViews();
        bindClickListeners();
        // Tells the manager the list is on screen; close() clears the flag.
        SystemMessageManager.getInstance(getContext()).setListShowing(true);
    }

    /**
     * 重新加载最新数据
     */
    public void reload() {
        // When offline it only shows a toast, leaving the current view as it was.
        if (!NetworkUtils.isNetworkAvailable(appContext)) {
            ToastUtils.show(appContext, "\u65e0\u6cd5\u8fde\u63a5\u5230\u7f51\u7edc\uff0c\u8bf7\u68c0\u67e5\u60a8\u7684\u624b\u673a\u7f51\u7edc\u8bbe\u7f6e\uff01");
            return;
        }
        showLoading();
        MessageListTask task = new MessageListTask(appContext, new TaskListener<MessageListResult>() {
            @Override
            public void onTaskResult(int result, String info, MessageListResult data) {
                // Login expiry shows a text message and stops. A null result leaves messageList
                // null and ends in showEmpty.
                List messageList = null;
                if (data != null) {
                    if (data.isLoginExpired()) {
                        showMessage("\u9700\u8981\u91cd\u65b0\u767b\u9646~");
                        return;
                    }
                    messageList = data.getMessages();
                    cursor = data.getCursor();
                    int unreadCount = data.getUnreadCount();
                    serverUnreadCount = unreadCount;
                    // If the expanded message is among the result's read ids, one is taken off the
                    // displayed unread count; serverUnreadCount keeps the raw value. Example:
                    // server 5 with the expanded id read shows 4.
                    String currentExpandMsg = adapter.getSelectedId();
                    if (!TextUtils.isEmpty(currentExpandMsg)
                            && data.getReadedIds().contains(currentExpandMsg)) {
                        --unreadCount;
                    }
                    // The total shown is the size of this first page.
                    updateCount(messageList.size(), unreadCount);
                    hasMore = data.hasMore();
                }
                if (messageList != null && messageList.size() > 0) {
                    showList();
                    setMessages(messageList);
                    // As in loadMore, the footer goes when no pages remain; otherwise more rows
                    // are fetched if the first page leaves fewer than six rows below the last
                    // visible one.
                    if (!hasMore) {
                        listView.removeFooterView(footerView);
                    } else {
                        Handler handler = getHandler();
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // 没有填满全屏，那么就补上足够的条数
                                    loadMoreIfNeeded();
                                }
                            });
                        }
                    }
                } else {
                    showEmpty();
                }
            }
        });
        // A null cursor asks for the first page.
        task.execute(SdkConfig.getServerUrl(), null, "0");
    }

    /**
     * 关闭窗口
     */
    public void close() {
        // Read ids are reported only when open() has created the adapter. close() neither removes
        // this view nor calls the close listener.
        if (adapter != null) {
            SystemMessageManager.getInstance(appContext).reportReadedMessages(adapter.getReadIds());
        }
        SystemMessageManager.getInstance(appContext).setListShowing(false);

        HashMap<String, String> extData = new HashMap<String, String>();
        extData.put("system_message_unread_message_count", "" + serverUnreadCount);
        extData.put("system_message_new_read_message_count", "" + newReadCount);

        QHStatDo.event(getContext(), "360sdk_system_message_ui_close", extData);

    }

    /**
     * Must follow open(), which creates the adapter. reload() uses the selected id when it
     * computes the unread count.
     */
    public void setExpandMsg(String msgId) {
        adapter.setSelectedId(msgId);
    }

    public static interface OnCloseListener {
        public void onClose();
    }
}
