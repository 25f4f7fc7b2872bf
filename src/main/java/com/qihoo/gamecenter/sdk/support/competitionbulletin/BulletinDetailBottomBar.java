/*
 * A bulletin-detail bottom bar with a round avatar on the left and a right panel holding a
 * BottomBarUserInfoView and a collapse button. On construction it reads the login info. If the
 * user is logged in, it requests user info asynchronously, shows loading, and then either the
 * error view or the score and invite text. When an avatar URL is present, it resolves it to a
 * local file path, which is decoded, scaled and cropped to a circle on a worker thread and posted
 * back for display. Clicks are routed by view id: the toggle slides the inner panel out to the
 * left, the avatar slides it back, and a user-info click opens share, starts login or retries,
 * depending on the user-info state. The animating, collapsed and loggingIn flags stop overlapping
 * animations and repeated login dispatches, and release recycles the current avatar bitmap.
 */
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.stat.ActionReporter;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.common.util.NetworkUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginInfo;
import com.qihoo.gamecenter.sdk.login.plugin.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.support.theme.ThemeManager;
import com.qihoo.gamecenter.sdk.support.utils.Logger;
import com.qihoo.gamecenter.sdk.support.utils.NetworkChecker;
import com.qihoo.stat.QHStatDo;

import java.util.HashMap;

import org.json.JSONObject;

public class BulletinDetailBottomBar extends RelativeLayout {

	private ThemeManager styleHelper;
	private ImageView headerImage = null;
	private BottomBarUserInfoView userInfoBar = null;
	/**
	 * True from the start of a slide animation until its end callback; while true, both
	 * collapsePanel and expandPanel return without acting.
	 */
	private boolean animating = false;
	private boolean collapsed = false;
	private FrameLayout rightPanel = null;
	/**
	 * Avatar bitmap held by this view; loadHeaderImage recycles the previous one when it replaces
	 * it, and release recycles the current one.
	 */
	private Bitmap headerBitmap = null;
	private boolean loggingIn = false;
	/**
	 * Avatar edge in pixels (39dp), set in setup before the views are built, because the layout
	 * params and scaleBitmap use it.
	 */
	private int iconSize;

	/**
	 * Takes the centred square of the bitmap and masks it to a circle; for example, a 100x60
	 * source gives l=20, t=0, r=80, b=60, so the output is 60x60 and is taken from x 20 to 80.
	 */
	private Bitmap cropToCircle(Bitmap oldBitmap) {
		Bitmap newOuter;
		int oldW = oldBitmap.getWidth();
		int oldH = oldBitmap.getHeight();
		int l = 0, t = 0, r = 0, b = 0;
		if (oldW > oldH) {
			l = (oldW - oldH) / 2;
			t = 0;
			r = l + oldH;
			b = t + oldH;
		} else {
			l = 0;
			t = (oldH - oldW) / 2;
			r = l + oldW;
			b = t + oldW;
		}
		newOuter = Bitmap.createBitmap(r - l, b - t, Bitmap.Config.ARGB_8888);

		Canvas newOuterCanvas = new Canvas(newOuter);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xff123456);

		// Clears the canvas to fully transparent so the corners outside the circle stay
		// transparent after masking.
		newOuterCanvas.drawARGB(0, 0, 0, 0);

		// 先画一个圆
		RectF rect = new RectF(0, 0, r - l, b - t);
		newOuterCanvas.drawArc(rect, 0, 360, true, paint);
		// With SRC_IN, the bitmap is kept only where the circle was drawn, so the circle's fill
		// colour itself never shows.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// 画图片
		newOuterCanvas.drawBitmap(oldBitmap, new Rect(l, t, r, b), new Rect(0,
				0, r - l, b - t), paint);

		return newOuter;
	}

	/**
	 * Scales uniformly so the shorter side becomes size; for example, 200x100 with size 78 gives a
	 * scale of 0.78 and a 156x78 result, whose centre 78x78 square cropToCircle then keeps.
	 */
	private Bitmap scaleBitmap(Bitmap oldBitmap, int size) {
		int w = oldBitmap.getWidth();
		int h = oldBitmap.getHeight();
		float scale = 0.0f;
		scale = w > h ? (float) size / h : (float) size / w;
		Matrix m = new Matrix();
		m.postScale(scale, scale);
		return Bitmap.createBitmap(oldBitmap, 0, 0, w, h, m, true);
	}

	public BulletinDetailBottomBar(Context context, Intent arguments) {
		super(context);
		// setup builds the views, binds clicks and starts the first user-info refresh.
		setup();
	}

	private void initViews(Context context) {
		setBackgroundDrawable(new ColorDrawable(0));

		View headerLayout = createHeaderLayout(context);
		addView(headerLayout);

		View rightLayout = createRightPanel(context);
		addView(rightLayout);
	}

	private void fetchHeaderImage(Context context, String url) {
		// With no network, returns silently and the default avatar image stays.
		Logger.debug("BulletinDetailBottomBar", //
				"fetchHeaderImage Entry! url = ", url);
		if (!NetworkUtils.isNetworkAvailable(context)) {
			return;
		}

		BulletinTasks.fetchUserInfo(context, false, url, //
				new BulletinTasks.ResultCallback() {

					@Override
					public void onResult(JSONObject res) {
						Logger.debug("BulletinDetailBottomBar", "fetchHeaderImage fine! res = ", //
								res);
						if (null == res) {
							return;
						}
						try {
							// The callback result's "path" is a local file path, which
							// loadHeaderImage passes to BitmapFactory.decodeFile; a missing or
							// empty path leaves the avatar unchanged.
							String path = res.optString("path", "");
							if (TextUtils.isEmpty(path)) {
								return;
							}
							loadHeaderImage(path);
						} catch (Throwable error) {
							Logger.debug("BulletinDetailBottomBar", //
									"fetchHeaderImage res parse error", //
									error.getLocalizedMessage());
							return;
						}
					}
				});
	}

	private void loadHeaderImage(final String path) {
		// The Handler binds to the calling thread's Looper, so the finished bitmap is posted back
		// to that thread, where the ImageView is updated.
		final Handler uiThread = new Handler();
		new Thread(new Runnable() {

			@Override
			public void run() {
				Bitmap oldBitmap = null;
				try {
					oldBitmap = BitmapFactory.decodeFile(path);
					if (null == oldBitmap) {
						return;
					}

					Bitmap scaledBitmap = scaleBitmap(oldBitmap, iconSize);
					// The source is freed as soon as the scaled copy exists; if an exception
					// happens before this point, the finally block frees it instead, and its
					// isRecycled check prevents a second recycle.
					oldBitmap.recycle();
					System.gc();
					if (null == scaledBitmap) {
						return;
					}

					final Bitmap newBitmap = cropToCircle(scaledBitmap);
					scaledBitmap.recycle();
					System.gc();
					uiThread.post(new Runnable() {

						@Override
						public void run() {
							Logger.debug("BulletinDetailBottomBar", "header updated!");
							// Any earlier avatar bitmap is recycled after it is replaced on screen.
							Bitmap previous = headerBitmap;
							if (null != newBitmap) {
								headerBitmap = newBitmap;
							}
							headerImage.setImageBitmap(headerBitmap);
							// The identity check keeps the bitmap that was just set on the
							// ImageView from being recycled.
							if (previous != null && previous != headerBitmap
									&& !previous.isRecycled()) {
								previous.recycle();
							}
						}
					});
				} catch (Throwable error) {
					Logger.error("BulletinDetailBottomBar", "updateHeader error",
							error.getLocalizedMessage());
					error.printStackTrace();
				} finally {
					if (oldBitmap != null && !oldBitmap.isRecycled()) {
						oldBitmap.recycle();
					}
				}
			}
		}).start();
	}

	private View createHeaderLayout(Context context) {
		FrameLayout headerLayout = new FrameLayout(context);
		// Id 1 is the avatar frame and id 2 the right panel; aligning top and bottom to id 2 makes
		// the avatar frame as tall as the panel, and a click on id 1 expands the panel.
		headerLayout.setId(1);
		RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		headerParams.addRule(RelativeLayout.ALIGN_BOTTOM, 2);
	    headerParams.addRule(RelativeLayout.ALIGN_TOP, 2);
		headerLayout.setLayoutParams(headerParams);
		styleHelper.setBackgroundResource(headerLayout, 12583076);
		int padding = DisplayUtils.dipToPx(context, 6);
		headerLayout.setPadding(padding, padding, padding, padding);

		headerImage = new ImageView(context);
		FrameLayout.LayoutParams imgParams = new FrameLayout.LayoutParams(
				iconSize,
				iconSize);
		imgParams.gravity = Gravity.CENTER_VERTICAL;
		headerImage.setLayoutParams(imgParams);
		headerImage.setPadding(2, 2, 2, 2);
		headerImage.setScaleType(ImageView.ScaleType.FIT_XY);
		styleHelper.setImageResource(headerImage, 4194464);
		headerLayout.addView(headerImage);

		// A second image of the same size is stacked over the avatar, with its theme resource set
		// as the background.
		ImageView circleView = new ImageView(context);
		FrameLayout.LayoutParams cvParams = new FrameLayout.LayoutParams(
				iconSize,
				iconSize);
		cvParams.gravity = Gravity.CENTER_VERTICAL;
		circleView.setLayoutParams(cvParams);
		circleView.setScaleType(ImageView.ScaleType.FIT_XY);
		styleHelper.setBackgroundResource(circleView, 4194465);
		headerLayout.addView(circleView);

		return headerLayout;
	}

	private void setup() {
		// Order matters: styleHelper and iconSize are used by the create methods,
		// bindClickListeners needs the views with ids 1 and 5 to exist, and refreshUserInfo needs
		// userInfoBar.
		styleHelper = ThemeManager.getInstance(getContext());
		iconSize = DisplayUtils.dipToPx(getContext(), 39);
		initViews(getContext());
		bindClickListeners();
		refreshUserInfo();
	}

	private View createRightPanel(Context context) {
		rightPanel = new FrameLayout(context);
		rightPanel.setId(2);
		RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		rightParams.addRule(RelativeLayout.RIGHT_OF, 1);
		rightPanel.setLayoutParams(rightParams);

		LinearLayout panelInside = new LinearLayout(context);
		// Id 3 is the inner panel that collapsePanel and expandPanel animate, while rightPanel
		// itself stays in place.
		panelInside.setId(3);
		panelInside.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		panelInside.setOrientation(LinearLayout.HORIZONTAL);
		styleHelper.setBackgroundResource(panelInside, 12583076);
		rightPanel.addView(panelInside);

		userInfoBar = new BottomBarUserInfoView(context);
		userInfoBar.setId(4);
		LinearLayout.LayoutParams userInfoParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// Weight 1 lets the user-info view take all the width left over after the fixed 28dp
		// toggle button.
		userInfoParams.weight = 1;
		panelInside.addView(userInfoBar, userInfoParams);

		View collapseButton = createToggleButton(context);
		panelInside.addView(collapseButton, new LinearLayout.LayoutParams(
				DisplayUtils.dipToPx(context, 28),
				LinearLayout.LayoutParams.MATCH_PARENT));

		return rightPanel;
	}

	private void refreshUserInfo() {
		// 已登录时请求用户信息，否则显示登录提示
		String guid = LoginInfo.getGuid();
		String token = LoginInfo.getToken();
		// A guid and a token are both required; if either one is missing, the login prompt is
		// shown and no request is made.
		if (TextUtils.isEmpty(guid) || TextUtils.isEmpty(token)) {
			userInfoBar.showLoginView();
			return;
		}
		// 请求
		fetchUserInfo(getContext());
	}

	private View createToggleButton(Context context) {
		FrameLayout collapseButton = new FrameLayout(context);
		// Id 5 routes clicks on this button to collapsePanel.
		collapseButton.setId(5);

		ImageView dividerLine = new ImageView(context);
		// A 2px-wide divider drawn along the button's left edge.
		FrameLayout.LayoutParams dlParms = new FrameLayout.LayoutParams(2,
				LayoutParams.MATCH_PARENT);
		
		dlParms.gravity = Gravity.LEFT;
		
		dividerLine.setLayoutParams(dlParms);
		dividerLine.setScaleType(ImageView.ScaleType.FIT_XY);
		styleHelper.setImageResource(dividerLine, 12583074);
		collapseButton.addView(dividerLine);

		ImageView iconImage = new ImageView(context);
		FrameLayout.LayoutParams siParams = new FrameLayout.LayoutParams(
				DisplayUtils.dipToPx(context, 9),
				DisplayUtils.dipToPx(context, 17.5f));
		siParams.gravity = Gravity.CENTER;
		iconImage.setLayoutParams(siParams);
		iconImage.setScaleType(ImageView.ScaleType.FIT_XY);
		styleHelper.setImageResource(iconImage, 4194463);

		collapseButton.addView(iconImage);

		return collapseButton;
	}

	private void bindClickListeners() {
		findViewById(1).setOnClickListener(clickListener);
		findViewById(5).setOnClickListener(clickListener);
		// userInfoBar has id 4, so its clicks go to onUserInfoClick.
		userInfoBar.setOnClickListener(clickListener);
	}

	private void collapsePanel() {
		if (animating || collapsed) {
			return;
		}
		View panel = findViewById(3);

		Animation animation = createCollapseAnimation();
		animating = true;
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				animating = false;
				// View animations move only the drawing and not the hit area, so after the slide,
				// the hidden user-info view and toggle are made unclickable; the avatar then
				// becomes the only way back, through expandPanel.
				userInfoBar.setClickable(false);
				findViewById(5).setClickable(false);
			}
		});

		panel.startAnimation(animation);
		// Set as soon as the slide starts, so the animating flag alone blocks clicks until the end
		// callback runs.
		collapsed = true;
	}

	private void fetchUserInfo(Context context) {
		Logger.debug("BulletinDetailBottomBar", "fetchUserInfo Entry!");
		boolean hasNet = NetworkChecker.checkNetwork(context, //
				"无法连接到网络，请检查您的手机网络设置！");
		if (!hasNet) {
			// With no network, the error state is shown, so the next tap on the bar retries
			// through onUserInfoClick.
			userInfoBar.showError();
			return;
		}
		userInfoBar.showLoading();
		BulletinTasks.getBottomBarUserInfoAsync(context,
				new BulletinTasks.ResultCallback() {

					@Override
					public void onResult(JSONObject res) {
						Logger.debug("BulletinDetailBottomBar", "fetchUserInfo fine! res = ", //
								res);
						if (null == res) {
							userInfoBar.showError();
							return;
						}
						JSONObject user;
						try {
							// A missing errno reads as -1 and is treated as a failure, like any
							// other non-zero value.
							int errno = res.optInt("errno", -1);
							if (errno != 0) {
								userInfoBar.showError();
								return;
							}
							// getJSONObject throws if "data" or "user" is absent; the catch below
							// turns that into the error state.
							user = res.getJSONObject("data").getJSONObject(
									"user");
							String iconUrl = user.optString("avatar", "");
							String word_score = user.optString("word_score", "");
							String word_invite = user.optString("word_invite",
									"");
							// The score and invite words are both required to show user info; the
							// avatar is optional, and an empty avatar keeps the default image.
							if (TextUtils.isEmpty(word_score)
									|| TextUtils.isEmpty(word_invite)) {
								userInfoBar.showError();
								return;
							}
							userInfoBar.setUserInfo(word_score, word_invite);
							userInfoBar.showUserInfo();

							if (TextUtils.isEmpty(iconUrl)) {
								return;
							}
							fetchHeaderImage(getContext(), iconUrl);
						} catch (Throwable error) {
							Logger.error("BulletinDetailBottomBar", //
									"fetchUserInfo res parse error", //
									error.getLocalizedMessage());
							userInfoBar.showError();
							return;
						}
					}
				});
	}

	private void expandPanel() {
		if (animating || !collapsed) {
			return;
		}
		View panel = findViewById(3);

		Animation animation = createExpandAnimation();
		animating = true;
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				animating = false;
				userInfoBar.setClickable(true);
				findViewById(5).setClickable(true);
			}
		});
		panel.startAnimation(animation);
		collapsed = false;
	}

	private Animation createCollapseAnimation() {
		// RELATIVE_TO_SELF -1 moves the panel left by its own full width over 300ms, and fillAfter
		// keeps it there; createExpandAnimation runs from -1 back to 0.
		TranslateAnimation animation = new TranslateAnimation(//
				TranslateAnimation.RELATIVE_TO_SELF, 0f, //
				TranslateAnimation.RELATIVE_TO_SELF, -1f, //
				TranslateAnimation.RELATIVE_TO_SELF, 0f, //
				TranslateAnimation.RELATIVE_TO_SELF, 0f);
		animation.setDuration(300);
		animation.setInterpolator(new DecelerateInterpolator());
		animation.setFillAfter(true);
		return animation;
	}

	private Animation createExpandAnimation() {
		TranslateAnimation animation = new TranslateAnimation(//
				TranslateAnimation.RELATIVE_TO_SELF, -1f, //
				TranslateAnimation.RELATIVE_TO_SELF, 0f, //
				TranslateAnimation.RELATIVE_TO_SELF, 0f, //
				TranslateAnimation.RELATIVE_TO_SELF, 0f);
		animation.setDuration(300);
		animation.setInterpolator(new DecelerateInterpolator());
		animation.setFillAfter(true);
		return animation;
	}

	private void onUserInfoClick() {
		// 3：显示用户信息，4：未登录，2：请求失败
		int state = userInfoBar.getState();
		boolean isShare = 3 == state;
		if (isShare) {
			openShare();
			QHStatDo.event(
					"360sdk_bulletin_detail_share_click", null);
			ActionReporter.report(getContext(),
					"360sdk_bulletin_detail_share_click");
		} else if (4 == state) {
			startLogin();
			QHStatDo.event(
					"360sdk_bulletin_detail_login_click", null);
			ActionReporter.report(getContext(),
					"360sdk_bulletin_detail_login_click");
		} else if (2 == state) {
			fetchUserInfo(getContext());
		}
	}

	private void openShare() {
		Intent share_intent = new Intent();
		share_intent.putExtra("function_code", 2069);
		share_intent.putExtra("screen_orientation", false);
		share_intent.putExtra("is_in_sdk_call", true);
		share_intent.putExtra("share_slot", "5");
		NetworkUtil.dispatch(getContext(), share_intent, new IDispatcherCallback() {

			@Override
			public void onFinished(String msg) {
				// errno 0 and errno 1 each report a different statistics event carrying share_way;
				// other values report nothing, and a reply that is not JSON is only logged.
				JSONObject res;
				try {
					res = new JSONObject(msg);
					int errno = res.optInt("errno", -1);
					String share_way = res.optString("share_way", "");
					HashMap<String, String> stats = new HashMap<String, String>();
					stats.put("social_way", share_way);
					if (errno == 0) {
						QHStatDo.event(
								"360sdk_bulletin_detail_share_finish",
								stats);
						ActionReporter.reportWithParams(
								getContext(),
								"360sdk_bulletin_detail_share_finish",
								stats);
					} else if (1 == errno) {
						QHStatDo.event(
								"360sdk_bulletin_detail_share_success",
								stats);
						ActionReporter.reportWithParams(
								getContext(),
								"360sdk_bulletin_detail_share_success",
								stats);
					}
				} catch (Throwable error) {
					Logger.error("BulletinDetailBottomBar", "parse share res error",
							error.getLocalizedMessage());
					return;
				}
			}
		});
	}

	private void startLogin() {
		// Blocks a second login dispatch until this callback has run; the flag is cleared at the
		// end of the callback whatever the result.
		if (loggingIn) {
			return;
		}
		loggingIn = true;
		Intent login_intent = new Intent();
		login_intent.putExtra("function_code", 257);
		login_intent.putExtra("screen_orientation", false);
		login_intent.putExtra("is_in_sdk_call", true);
		NetworkUtil.dispatch(getContext(), login_intent, new IDispatcherCallback() {

			@Override
			public void onFinished(String msg) {
				boolean succ = false;
				try {
					JSONObject res = new JSONObject(msg);
					int errno = res.optInt("errno", -1);
					succ = errno == 0;
				} catch (Throwable error) {
					succ = false;
				}

				if (succ) {
					// errno 0 alone is not enough: LoginInfo must also hold a token and a guid
					// before user info is refreshed.
					if (TextUtils.isEmpty(LoginInfo.getToken())
							|| TextUtils.isEmpty(LoginInfo.getGuid())) {
						succ = false;
					}
				}
				if (succ) {
					fetchUserInfo(getContext());
					QHStatDo.event(
							"360sdk_bulletin_detail_login_success", null);
					ActionReporter.report(getContext(),
							"360sdk_bulletin_detail_login_success");
				}
				loggingIn = false;
			}
		});
	}

	public void release() {
		// Recycles the current avatar and clears the field so the bitmap is not recycled twice.
		if (headerBitmap != null && !headerBitmap.isRecycled()) {
			headerBitmap.recycle();
			headerBitmap = null;
		}
	}

	/**
	 * Instance field initialisers run before the constructor body, so this listener already exists
	 * when setup calls bindClickListeners.
	 */
	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (5 == id) {
				collapsePanel();
			} else if (1 == id) {
				expandPanel();
			} else if (4 == id) {
				onUserInfoClick();
			}
		}
	};
}
