/*
 * Shows the user's submitted feedback questions in an auto-loading list. Pages are fetched from
 * the server on AsyncTask workers and merged into a QuestionPageStore. onShow, a tap on the retry
 * text and onLoadPrevious all reload from offset 0, and they replace the stored pages only when
 * the reply has threads. onLoadMore requests the page after the last stored question's id. Each
 * load's snapshot is copied into the questions array that QuestionAdapter reads. Status text,
 * toasts and item clicks all go through the Handler passed to setHandler, so it must be set before
 * the first load.
 */
package com.qihoo.gamecenter.sdk.support.cservice;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.http.ConfigStore;
import com.qihoo.gamecenter.sdk.common.http.HttpTransport;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.common.util.ToastUtils;
import com.qihoo.gamecenter.sdk.support.component.ViewComponent;
import com.qihoo.gamecenter.sdk.support.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyQuestionsLayout extends FrameLayout 
implements AdapterView.OnItemClickListener, ViewComponent, AutoLoadListView.OnLoadListener {

	private final static String TAG = MyQuestionsLayout.class.getSimpleName();
	private Activity activity;
	private QuestionAdapter adapter;
	private AutoLoadListView listView;
	private TextView emptyView;
	/**
	 * Starts at -1 and becomes 0 once a refresh keeps its first thread; while it stays negative,
	 * onShow shows the progress spinner.
	 */
	private int pendingIndex = -1;
	private CustProgressBar progressBar;
	private Handler handler;
	/**
	 * Copy of the page store's snapshot, replaced only in onLoaded on the UI thread; the adapter
	 * reads nothing else.
	 */
	private Question[] questions;
	private QuestionPageStore pageStore;
	/**
	 * The single load in flight; loadPage cancels it before starting another, and onLoaded clears
	 * it.
	 */
	private AsyncTask loadTask;
	
	public MyQuestionsLayout(Activity activity, Intent intent) {
		super(activity);
		this.activity = activity;
		initViews();
	}
	
	/**
	 * Runs on the worker thread, fetching one page and posting every UI change through handler.
	 * Returns null when the server reports an error or the threads array is empty, an empty list
	 * when every thread has blank content, and whatever was parsed so far if the JSON is
	 * malformed.
	 */
	private List loadQuestions(int offset, int direction, boolean jump, boolean showToast) {
		List<Question> result = null;
		HttpTransport tran = ConfigStore.getTransport(activity);
		String url = FeedbackPrefs.buildUrl(activity, offset, direction);
		String data = tran.get(url);
		Logger.d(TAG, "\njson: ", data);
		try {
			JSONObject json = new JSONObject(data);
			int code = json.getInt("error_code");
			// A non-zero error_code turns the empty view into a tappable retry prompt, whose click
			// listener reloads the first page.
			if (code != 0) {
				showToast("获取失败，请稍后重试...");
				handler.post(new Runnable() {
					@Override
					public void run() {
						emptyView.setText("网络异常，请重试！点击刷新");
						emptyView.setEnabled(true);
					}
				});
				return null;
			}
			JSONObject content = json.getJSONObject("content");
			JSONArray threads = content.getJSONArray("threads");
			int length = threads.length();
			if (length > 0) {
				for (int i = 0; i < length; ++i) {
					if (result == null) {
						result = new ArrayList<Question>();
					}
					
					JSONObject jsonObj = threads.getJSONObject(i);
					String content0 = jsonObj.getString("content");
					// Threads whose content is empty or only whitespace are dropped, so the list
					// can be shorter than the array.
					if (TextUtils.isEmpty(content0) || TextUtils.isEmpty(content0.trim())) {
						continue;
					}
					int id = jsonObj.getInt("id");
					String time = jsonObj.getString("time");
					int status = jsonObj.getInt("status");
					Question q = new Question();
					q.id = id;
					q.time = time;
					q.content = content0;
					q.status = status;
					result.add(q);
					// Only a refresh whose thread 0 is kept sets pendingIndex; if thread 0 is
					// blank and skipped, it stays unchanged.
					if (i == 0 && jump) {
						pendingIndex = 0;
					}
				}
			} else if (showToast) {
				showToast(jump ? "没有新的问题了" : "没有更早的问题了");
			}
			// Any successful reply restores the default empty message and disables clicks, undoing
			// an earlier retry state.
			handler.post(new Runnable() {
				@Override
				public void run() {
					emptyView.setText("您还没有提过意见，如有问题Acme游戏客服随时为您服务~");
					emptyView.setEnabled(false);
				}
			});
		} catch (final JSONException e) {
			Logger.d(TAG, "json parse exception!\njson: ", data, e.toString());
		} finally {
			Logger.d(TAG, "URL: ", url, "\nResult:\n", data);
		}
		return result;
	}

	private void showToast(final String message) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				ToastUtils.show(activity, message);
			}
		});
	}
	
	private interface ResultCallback {
		void onComplete(int code, String message);
	}
	
	private void loadPage(final boolean jump, 
	        final int from, final boolean showToast, final ResultCallback callback) {
	    // A task cancelled with cancel(true) never runs onPostExecute, so its callback never hides
	    // the spinner; when the new load has no callback to do that, it is hidden here instead.
	    if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
            if (callback == null) {
                hideProgress();
            }
        }
	    loadTask = new AsyncTask<Void, Void, Object[]>() {
	        private Object[] load(Void... args) {
	            // Direction 0 is sent for refreshes and 1 for loading past the given offset.
	            final List list = loadQuestions(from, (jump ? 0 : 1), jump, showToast);
	            if (jump) {
	                // The store is cleared only when the refresh brought threads, so a failed or
	                // empty refresh keeps the pages already shown.
	                if (list != null && !list.isEmpty()) {
	                    pageStore.clear();
	                }
	                pageStore.prepend(list);
	            } else {
	                pageStore.append(list);
	            }
	            return pageStore.snapshot();
	        }
	        
	        // Runs on the UI thread: it creates the adapter on the first load and otherwise
	        // notifies it, then reports code 0 to the callback.
	        protected void onLoaded(Object[] result) {
	            questions = new Question[result.length];
	            for (int i = 0; i < result.length; ++i) {
	                questions[i] = (Question)result[i];
	            }
	            if (adapter == null) {
	                adapter = new QuestionAdapter();
	                listView.setAdapter(adapter);
	            } else {
	                adapter.notifyDataSetChanged();
	            }
                listView.setLoadingState(jump == false, false);
	            loadTask = null;
	            if (callback != null) {
                    callback.onComplete(0, "");
                }
	        }
	        
            protected Object[] doInBackground(Void... params) {
                return load(params);
            }
            
            protected void onPostExecute(Object[] result) {
                onLoaded(result);
            }
	    };
	    loadTask.execute(new Void[0]);
	}
	
	private void initViews() {
		pageStore = new QuestionPageStore(50);
		listView = new AutoLoadListView(activity);
		listView.setDivider(null);
		listView.setIsInversion(false);
		listView.setOnLoadListener(this);
		listView.setOnItemClickListener(this);
		listView.setVerticalScrollBarEnabled(false);
		listView.setCacheColorHint(0);
		listView.setBackgroundColor(Color.TRANSPARENT);
		listView.setDividerHeight(DisplayUtils.dpToPx(activity, 15));
		listView.setSelector(new ColorDrawable(0));
		listView.setPadding(DisplayUtils.dpToPx(activity, 20), 0, DisplayUtils.dpToPx(activity, 20), 0);
		emptyView = new TextView(activity);
		emptyView.setText("您还没有提过意见，如有问题Acme游戏客服随时为您服务~");
		emptyView.setPadding(DisplayUtils.dpToPx(activity, 20), 0, DisplayUtils.dpToPx(activity, 20), 0);
		emptyView.setGravity(Gravity.CENTER);
		listView.setEmptyView(emptyView);
		emptyView.setEnabled(false);
		emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgress();
                loadPage(true, 0, false, new ResultCallback() {
                    @Override
                    public void onComplete(int code, String message) {
                        hideProgress();
                    }
                });
            }
		});
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 
				LayoutParams.MATCH_PARENT);
		addView(listView, params);
		FrameLayout.LayoutParams params01 = new FrameLayout.LayoutParams(
		        LayoutParams.WRAP_CONTENT, 
		        LayoutParams.WRAP_CONTENT);
		params01.gravity = Gravity.CENTER;
		// The empty view is both the list's empty view and a centered child of this frame, so the
		// list toggles its visibility while the frame positions it.
		addView(emptyView, params01);
	}
	
	private void showProgress() {
		if (progressBar != null) {
			// The bar is detached before being re-added because addView throws when a child
			// already has a parent; repeated calls therefore move one bar instead of stacking
			// several.
			ViewParent vp = progressBar.getParent();
			progressBar.hide();
			if (vp != null && vp instanceof ViewGroup) {
				ViewGroup vg = (ViewGroup) vp;
				vg.removeView(progressBar);
			}
		} else {
			progressBar = new CustProgressBar(activity, "qihoo_loadingmotion.png");
		}
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, 
				LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		progressBar.show();
		addView(progressBar, params);
	}
	
	private void hideProgress() {
		if (progressBar != null) {
			ViewParent vp = progressBar.getParent();
			progressBar.hide();
			if (vp != null && vp instanceof ViewGroup) {
				ViewGroup vg = (ViewGroup) vp;
				vg.removeView(progressBar);
			}
		}
	}
	
	@Override
	public void onHide() {
		hideProgress();
	}

	@Override
	public void onShow() {
		if (pendingIndex < 0) {
			showProgress();
		}
		loadPage(true, 0, false, new ResultCallback() {
		    @Override
            public void onComplete(int code, String message) {
                hideProgress();
            }
        });
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public void onLoadMore() {
	    // Example: if the last stored question has id 1234, the next page is requested from offset
	    // 1234 with direction 1; an empty store falls back to offset 0.
	    Object obj = pageStore.last();
	    int from = 0;
	    if (obj != null && obj instanceof Question) {
	        from = ((Question)obj).id;
	    }
		loadPage(false, from, true, null);
	}

	@Override
	public void onLoadPrevious() {
		loadPage(true, 0, true, null);
	}

	private class QuestionAdapter extends BaseAdapter {
		public Question getQuestion(int position) {
			return questions[position];
		}
		
		@Override
		public int getCount() {
			return questions != null ? questions.length : 0;
		}

		@Override
		public Object getItem(int position) {
			return getQuestion(position);
		}

		@Override
		public long getItemId(int position) {
			return questions[position].hashCode();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are cast and rebound, since this adapter creates only
			// QuestionListItemView rows.
			QuestionListItemView view = null;
			if (convertView != null) {
				view = (QuestionListItemView)convertView;
				view.bind(questions[position]);
			} else {
				view = new QuestionListItemView(activity).bind(questions[position]);
			}
			return view;
		}
		
		public boolean isEmpty() {
			return questions == null || questions.length == 0;
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		// A clicked question goes to the host handler as message 0x1001 with the Question as obj;
		// nothing is sent before setHandler.
		Object obj = parent.getAdapter().getItem(position);
		if (obj != null && (obj instanceof Question)) {
		    if (handler != null) {
		        Message msg = Message.obtain();
		        msg.what = 0x1001;
		        msg.obj = obj;
		        handler.sendMessage(msg);
		    }
		}
	}

    public void setHandler(Handler handler) {
        this.handler = handler;
    }
}
