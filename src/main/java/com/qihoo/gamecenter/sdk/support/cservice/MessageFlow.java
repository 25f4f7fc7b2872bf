/*
 * Shows the reply thread for one feedback question as a vertical list, with a one-line input and
 * send button beneath it. setQuestion clears the QuestionPageStore, restores the saved draft and
 * calls loadReplies, which fetches a page on an AsyncTask, merges it into the store at the front
 * or back, and copies the store's snapshot into items for ReplyAdapter. sendReply posts the text
 * through postFeedback; on success it reloads replies, and on failure it shows a toast and saves
 * the draft, and for business errors it runs a five-second lockout of the input. Toasts from
 * onReplySent are posted through the Handler given to setHandler, and clicks on replies with
 * attachments are sent to that Handler as message 4099.
 */
package com.qihoo.gamecenter.sdk.support.cservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.common.http.ConfigStore;
import com.qihoo.gamecenter.sdk.common.download.DownloadManager;
import com.qihoo.gamecenter.sdk.common.http.HttpTransport;
import com.qihoo.gamecenter.sdk.common.res.StringResources;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.common.util.TraceLogger;
import com.qihoo.gamecenter.sdk.common.util.ToastUtils;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.common.view.CustEditText;
import com.qihoo.gamecenter.sdk.support.component.WaitDialog;
import com.qihoo.gamecenter.sdk.support.theme.ThemeManager;
import com.qihoo.gamecenter.sdk.support.utils.Logger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The view registers itself as the scroll, item-click and load-more listener of its own
 * AutoLoadListView.
 */
public class MessageFlow extends LinearLayout implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AutoLoadListView.OnLoadListener {

	private static final String TAG = "MessageFlow";
	private Activity activity;
	private AutoLoadListView listView;
	/**
	 * The question whose thread is shown. sendReply and the load callbacks dereference it, so they
	 * need a non-null question from setQuestion first.
	 */
	private Question current;
	private ReplyAdapter adapter;
	/**
	 * Only ever reset to null here, in setQuestion. sendReply returns early only when both the
	 * trimmed input and this value are empty.
	 */
	private String lastText;
	/**
	 * Holds the loaded replies. Older pages are prepended and newer ones appended, so first() and
	 * last() give the anchors for the two load directions.
	 */
	private QuestionPageStore window;
	/**
	 * Copy of the store's snapshot that ReplyAdapter reads. Each load replaces the whole array,
	 * and the list sees it only after notifyDataSetChanged.
	 */
	private Question[] items;
	private CustEditText inputEdit;
	private CustButton sendButton;
	private String draft;
	private Handler handler;
	/**
	 * At most one load runs at a time, because loadReplies cancels any previous task before it
	 * starts a new one.
	 */
	private AsyncTask loadTask;
	/**
	 * Step counter for restoreAction, from 0 to 5.
	 */
	private int countdown = 0;
	private Runnable restoreAction = new Runnable() {

		@Override
		public void run() {
			// Trace from startCountdown(0): at countdown 0 the input and button are disabled and
			// the button shows "5s". Each later tick, one second apart, shows 4s, 3s, 2s and 1s.
			// When countdown reaches 5, everything is re-enabled with the send label and the
			// counter goes back to 0.
			if (countdown >= 5) {
				countdown = 0;
				sendButton.setText("发送");
				sendButton.setEnabled(true);
				inputEdit.setEnabled(true);
			} else {
				if (countdown == 0) {
					sendButton.setEnabled(false);
					inputEdit.setEnabled(false);
				}
				sendButton.setText((5 - countdown) + "s");
				countdown++;
				startCountdown(1000);
			}
		}
	};
	private ThemeManager themeManager;

	public MessageFlow(Context context, Intent notification) {
		super(context);
		activity = (Activity) context;
		themeManager = ThemeManager.getInstance(activity);
		setOrientation(VERTICAL);
		setPadding(0, DisplayUtils.dip2px(activity, 38), 0, 0);
		window = new QuestionPageStore(100);
		initViews();
	}

	/**
	 * 获取一条反馈的回复记录
	 */
	private List fetchReplies(int qid, int fromId, int direction, boolean newer) {
		// This runs on the loader's background thread and blocks on the GET. It returns null when
		// there are no posts, when the server error code is non-zero, or when parsing fails. Posts
		// with blank content are skipped, so a non-empty page can still yield an empty list.
		HttpTransport transport = ConfigStore.getTransport(activity);
		String URL = FeedbackPrefs.buildRepliesUrl(activity, qid, fromId, direction);
		String result = transport.get(URL);
		List<Question> replies = null;
		try {
			JSONObject json = new JSONObject(result);
			int code = json.getInt("error_code");
			final String info;
			if (0 == code) {
				JSONObject content = json.getJSONObject("content");
				JSONArray array = content.getJSONArray("posts");
				final int N = array.length();
				if (N > 0) {
					// The values read here are not used. However, if either key is missing, getInt
					// throws, the whole page is dropped in the catch, and null is returned.
					content.getInt("last_id");
					content.getInt("more");
					for (int i = 0; i < N; i++) {
						if (replies == null) {
							replies = new ArrayList<Question>();
						}
						JSONObject obj = array.getJSONObject(i);
						String contentText = obj.getString("content");
						if (!TextUtils.isEmpty(contentText) && !TextUtils.isEmpty(contentText.trim())) {
							Question reply = new Question();
							reply.id = obj.getInt("id");
							reply.time = obj.getString("time");
							reply.content = contentText;
							reply.type = obj.getInt("type");
							reply.attachmentUrl = obj.getString("atta_url");
							// The attachment is fetched on the same background thread, before the
							// reply is added.
							reply.fetchAttachment(activity);
							replies.add(reply);
						}
					}
				} else {
					// The empty-page message depends on the direction: "no new replies" when
					// loading newer ones, "no earlier replies" otherwise. It is shown as a toast
					// through the handler.
					info = newer ? "没有新的回复" : "没有更早的回复";
					onReplySent(info);
				}
			} else {
				info = "获取失败，请稍后重试...";
				onReplySent(info);
			}
		} catch (Exception e) {
			Logger.log(TAG, "json parse exception!\n json: ", result, e.toString());
		} finally {
			// Logs the URL and raw response on every path, success or failure.
			Logger.log(TAG, "URL: ", URL, "\nResult:\n", result);
		}
		return replies;
	}

	/**
	 * tag is the anchor reply id, and the direction argument is 1 for newer and 0 for older. The
	 * callback runs on the UI thread, after items and the adapter are updated.
	 */
	private void loadReplies(final int qid, final boolean newer, final int tag, final Callback callback) {
		if (null != loadTask) {
			loadTask.cancel(true);
			loadTask = null;
		}

		loadTask = new AsyncTask() {

			// The fetched page is merged into the shared store here, off the UI thread. The
			// snapshot taken afterwards is what the UI shows.
			protected Object[] loadInBackground(Question... param) {
				List<Question> replys = fetchReplies(qid, tag, newer ? 1 : 0, newer);
				if (newer) {
					window.append(replys);
				} else {
					window.prepend(replys);
				}
				return window.snapshot();
			}

			@Override
			protected Object doInBackground(Object[] params) {
				// The cast works because execute is given a Question[], which becomes the varargs
				// array.
				return loadInBackground((Question[]) params);
			}

			protected void onLoaded(Object[] result) {
				Logger.log("message", "Legnth: ", result.length);
				// The elements are copied one by one, since an Object[] cannot be cast to
				// Question[].
				items = new Question[result.length];
				for (int i = 0; i < result.length; i++) {
					items[i] = (Question) result[i];
				}

				// setQuestion nulls the adapter, so the first load for each question attaches a
				// fresh one.
				if (adapter == null) {
					adapter = new ReplyAdapter();
					listView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}

				if (!newer) { // 不是获取更新的回复时，滚动到最后一条
					listView.post(new Runnable() {

						@Override
						public void run() {
							// The selection is posted so that it runs after the list has taken the
							// new count.
							int count = adapter.getCount();
							int last = count - 1;
							listView.setSelection(last);
						}
					});
				}
				listView.setLoadingState(newer, true);
				// Cleared so that onDetachedFromWindow does not cancel a task that has already
				// finished.
				loadTask = null;

				if (null != callback) {
					callback.onResult(0, "");
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				onLoaded((Object[]) result);
			}
		}.execute(new Question[0]);
	}

	/**
	 * 提交回复
	 * 
	 * @param content
	 *            回复内容
	 * @param contact 新意见的联系方式（回复时为 null）
	 * @return JSON 字符串
	 */
	static String postFeedback(Activity activity, final String content, final int tid, String contact) {
		// Blocking network call, used by sendReply from a background thread. tid is the question
		// id, contact is sent only when non-null, and t is the current time in milliseconds. The
		// raw response body is returned as JSON text.
		DownloadManager dm = DownloadManager.getInstance(activity);
		dm.setSession(SdkConfig.getSession());

		List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
		requestParams.add(new BasicNameValuePair("app_key", DisplayUtils.getAppKey(activity)));
		requestParams.add(new BasicNameValuePair("question", content));
		requestParams.add(new BasicNameValuePair("tid", String.valueOf(tid)));
		requestParams.add(new BasicNameValuePair("user_id", SdkConfig.getUserId()));
		if (contact != null) {
			requestParams.add(new BasicNameValuePair("contact", contact));
		}
		requestParams.add(new BasicNameValuePair("t", String.valueOf(System.currentTimeMillis())));

		UrlEncodedFormEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(requestParams, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// If UTF-8 encoding fails, entity stays null and is still passed to post.
			Logger.log(TAG, "encoding exceptiion", e);
		}

		if (TraceLogger.DEBUG) {
			for (NameValuePair param : requestParams) {
				Logger.log(TAG, param.getName(), "=", param.getValue());
			}
		}

		return dm.post("https://api.example/feedback/add.json", entity);
	}

	private void startCountdown(final long delay) {
		// restoreAction is queued on the button's message queue. A delay of 0 starts the lockout
		// at once.
		sendButton.postDelayed(restoreAction, delay);
	}

	/**
	 * Callable from any thread. The toast is posted through the handler from setHandler, so it
	 * appears on that handler's thread.
	 */
	private void onReplySent(final String info) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				ToastUtils.show(activity, info);
			}
		});
	}

	private void showLoading(String info) {
		WaitDialog.INSTANCE.show(activity, info);
	}

	private void initViews() {
		LinearLayout.LayoutParams params = generateDefaultLayoutParams();
		// Weight 1 lets the list fill all the height above the fixed 47dp input panel.
		params.weight = 1;
		listView = new AutoLoadListView(activity);
		listView.setOnItemClickListener(this);
		listView.setDivider(null);
		listView.setDividerHeight(DisplayUtils.dip2px(activity, 15));
		listView.setOnLoadListener(this);
		listView.setOnScrollListener(this);
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		listView.setCacheColorHint(0x00000000);
		listView.setBackgroundColor(0xFFFFFFFF);
		addView(listView, params);

		final int inputMargin = DisplayUtils.dip2px(activity, 5);
		LinearLayout inputPanel = new LinearLayout(activity);

		inputPanel.setGravity(Gravity.CENTER);
		inputPanel.setOrientation(LinearLayout.HORIZONTAL);
		themeManager.applyBackground(inputPanel, 0xc0000022);
		inputPanel.setPadding(inputMargin, inputMargin, inputMargin, inputMargin);
		addView(inputPanel, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(activity, 47)));

		sendButton = new CustButton(activity);
		sendButton.setText(StringResources.getString(StringResources.StringKey.cservice_btn_send));
		sendButton.setTextColor(Color.WHITE);
		// The button starts disabled and is enabled only by the text watcher, once the input holds
		// non-blank text.
		sendButton.setEnabled(false);
		sendButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		themeManager.applyBackground(sendButton, 0xc0000018, 0xc0000019, 0xc0000017);
		sendButton.setPadding(DisplayUtils.dip2px(activity, 10), 0, DisplayUtils.dip2px(activity, 10), 0);
		sendButton.applyStyle();
		sendButton.applyTheme();

		sendButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sendReply();
			}
		});

		sendButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(activity, 13.3f));

		inputEdit = new CustEditText(activity);
		inputEdit.setMaxLines(1);
		inputEdit.setGravity(Gravity.CENTER_VERTICAL);
		inputEdit.setHint(StringResources.getString(StringResources.StringKey.cservice_editor_hint));
		inputEdit.setHintTextColor(Color.LTGRAY);
		// Caps the input at 1000 characters.
		InputFilter.LengthFilter filter = new InputFilter.LengthFilter(1000);
		inputEdit.setFilters(new InputFilter[] { filter });
		inputEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(activity, 13.3f));
		inputEdit.applyStyle();
		inputEdit.applyTheme();
		inputEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Whitespace-only input is wiped. For example, "  " trims to "", so setText("")
				// runs and re-enters this watcher with empty text, and the button stays disabled.
				String text = inputEdit.getText().toString();
				if (!TextUtils.isEmpty(text)) {
					text = text.trim();
					if (TextUtils.isEmpty(text)) {
						inputEdit.setText("");
					}
				}
				sendButton.setEnabled(!TextUtils.isEmpty(text));
			}
		});

		LinearLayout.LayoutParams inputParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
		inputParams.weight = 1;
		inputParams.leftMargin = inputMargin;
		inputParams.rightMargin = inputMargin;

		inputPanel.addView(inputEdit, inputParams);
		themeManager.applyBackground(inputEdit, 0xc0000023);
		inputEdit.setPadding(DisplayUtils.dip2px(activity, 7), DisplayUtils.dip2px(activity, 5), DisplayUtils.dip2px(activity, 7), DisplayUtils.dip2px(activity, 5));
		inputPanel.addView(sendButton);
	}

	private void hideLoading() {
		WaitDialog.INSTANCE.dismiss();
	}

	private void sendReply() {
		// Trimmed once here. The same string is both posted and saved as the draft on failure.
		final String text = inputEdit.getText().toString().trim();
		if (TextUtils.isEmpty(text) && TextUtils.isEmpty(lastText)) {// 空内容
			return;
		}

		// The anchor is the id of the first stored reply, or 0 when the store is empty. It is
		// captured before the send, so the reload after success starts from it.
		int manualMsgId = 0;
		Object temp = window.first();
		if (null != temp && temp instanceof Question) {
			Question reply = (Question) temp;
			manualMsgId = reply.id;
		}
		final int anchorId = manualMsgId;

		new AsyncTask() {

			protected String requestReply(String... params) {
				// Replies go to the current question's id with no contact.
				return postFeedback(activity, params[0], current.id, null);
			}

			@Override
			protected Object doInBackground(Object[] params) {
				return requestReply((String[]) params);
			}

			@Override
			protected void onPostExecute(Object result) {
				onReplySent((String) result);
			}

			@Override
			protected void onPreExecute() {
				showLoading(StringResources.getString(StringResources.StringKey.cservice_msg_sending));
			}

			// The response is checked in three levels: the outer error_code (-1 if missing), then
			// content.error_code, then content.is_ok. Only is_ok == 1 returns early.
			protected void onReplySent(String json) {
				try {
					Logger.log(TAG, "json: ", json);
					JSONObject root = new JSONObject(json);
					int errorCode = root.optInt("error_code", -1);
					if (errorCode == 0) {
						JSONObject content = root.getJSONObject("content");
						errorCode = content.getInt("error_code");
						String info = content.optString("error");
						if (0 == errorCode) { // 业务响应成功
							int ok = content.getInt("is_ok");
							if (ok == 1) { // 已发送

								// On success, the waiting dialog is dismissed and the input
								// cleared only when the reload finishes.
								loadReplies(current.id, false, anchorId, new Callback() {

									@Override
									public void onResult(int code, String desc) {
										hideLoading();
										inputEdit.setText("");
									}
								});

								FeedbackPrefs.markSent(activity, current.id);
								return;
							}
						} else { // 业务失败
							if (TextUtils.isEmpty(info)) {
								MessageFlow.this.onReplySent(StringResources.getString(StringResources.StringKey.cservice_msg_send_failure));
							} else {
								MessageFlow.this.onReplySent(content.getString("error"));
							}
							// A business failure locks the input and send button for five seconds,
							// starting now.
							startCountdown(0);
						}
					} else {
						MessageFlow.this.onReplySent(StringResources.getString(StringResources.StringKey.cservice_msg_send_failure));
					}
				} catch (Exception e) {
					Logger.log(TAG, "json parse exception!\n json: ", json, e.toString());
				}

				// This is reached on transport failure (no answer, or an outer error_code), business
				// failure, a reply not sent (is_ok not 1) or unparseable JSON, so the text that was
				// sent is kept as the draft.
				hideLoading();
				// 未发送成功时保存草稿
				FeedbackPrefs.saveDraft(activity, current.id, text);
			}
		}.execute(new String[] { text });
	}

	/**
	 * Clears the input, stored replies and items. The current question and the adapter are left as
	 * they are.
	 */
	public void reset() {
		inputEdit.setText("");
		inputEdit.clearFocus();
		window.clear();
		items = new Question[0];
		hideLoading();
	}

	/**
	 * The old adapter is notified while items is empty, so the list shows nothing. It is then
	 * dropped, so the next load builds a new one.
	 */
	public void setQuestion(Question question) {
		lastText = null;
		current = question;
		window.clear();
		items = new Question[0];
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		adapter = null;

		if (null != current) {
			draft = FeedbackPrefs.getDraft(activity, current.id);
		}

		if (null != inputEdit) {
			inputEdit.setText(draft);
			// Focus is requested after 200ms rather than at once.
			inputEdit.postDelayed(new Runnable() {

				@Override
				public void run() {
					inputEdit.requestFocus();
				}
			}, 200);
		}

		if (null != current) {
			showLoading("数据加载，请稍候...");
			// The first load uses anchor 0 instead of a stored id, and dismisses the waiting
			// dialog when it completes.
			loadReplies(current.id, false, 0, new Callback() {

				@Override
				public void onResult(int code, String desc) {
					hideLoading();
				}
			});
		}
	}

	/**
	 * Reads the outer items field directly. Item ids come from each Question's hashCode.
	 */
	private class ReplyAdapter extends BaseAdapter {

		public Question getReply(int position) {
			return items[position];
		}

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public Object getItem(int position) {
			return getReply(position);
		}

		@Override
		public long getItemId(int position) {
			return items[position].hashCode();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are rebound in place. The cast holds because this adapter only ever
			// creates RepliedListItemView rows.
			if (null != convertView) {
				((RepliedListItemView) convertView).bind(items[position]);
			} else {
				convertView = new RepliedListItemView(activity).bind(items[position]);
			}
			return convertView;
		}
	}

	@Override
	public void onLoadMore() {
		// Loads newer replies after the last stored one, or from anchor 0 when the store is empty.
		// No callback is passed, so no dialog is involved.
		Question tail = null;
		Object temp = window.last();
		if (null != temp && temp instanceof Question) {
			tail = (Question) temp;
		}
		int tid = 0;
		if (null != tail) {
			tid = tail.id;
		}
		loadReplies(current.id, true, tid, null);
	}

	@Override
	public void onLoadPrevious() {
		// 获取更早的回复
		Question head = null;
		// Anchors on the first stored reply, the oldest one, and loads in the older direction.
		Object temp = window.first();
		if (null != temp && temp instanceof Question) {
			head = (Question) temp;
		}
		int id = 0;
		if (null != head) {
			id = head.id;
		}
		loadReplies(current.id, false, id, null);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		if (null != loadTask) {
			// Cancelling an AsyncTask stops onPostExecute from running, so a detached view does
			// not update its list.
			loadTask.cancel(true);
		}
		inputEdit.clearFocus();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		Object item = parent.getAdapter().getItem(position);
		// Forwarded only when a handler is set and the reply has an attachment. The Question
		// itself travels as msg.obj.
		if (null != item && item instanceof Question && null != handler) {
			Question reply = (Question) item;
			if (reply.hasAttachment) {
				Message msg = Message.obtain();
				msg.what = 4099;
				msg.obj = reply;
				handler.sendMessage(msg);
			}
		}
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Called by loadReplies after a load completes, always with code 0 and an empty description.
	 */
	private interface Callback {

		/**
		 * 数据加载完毕回调
		 */
		void onResult(int code, String desc);
	}
}
