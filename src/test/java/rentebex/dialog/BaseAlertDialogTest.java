package rentebex.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import rentebex.baseframe.kengsdk.R;
import rentebex.listener.DialogButtonListener;
import rentebex.utils.SdkUtils;

@RunWith(RobolectricTestRunner.class)
public class BaseAlertDialogTest {

	private final List<String>	clicks	= new ArrayList<String>();

	@Before
	public void setUp() {
		SdkUtils.setContext(Robolectric.buildActivity(Activity.class).setup().get());
	}

	/** Records the clicks; the close button keeps the dialog open when keepOpen. */
	private DialogButtonListener listener(final boolean keepOpen) {
		return new DialogButtonListener() {
			@Override
			public boolean onCloseClick(BaseAlertDialog dialog) {
				clicks.add(dialog instanceof InputDialog ? dialog.findEditText(R.id.edit).getText().toString() : "close");
				return !keepOpen;
			}

			@Override
			public boolean onCancelClick(BaseAlertDialog dialog) {
				clicks.add("cancel");
				return true;
			}
		};
	}

	@Test
	public void alertShowsItsTextsAndTheListenerDecidesOnDismiss() {
		BaseAlertDialog dialog = BaseAlertDialog.create("提示", "确定退出吗？", "确定", "取消", listener(true));
		assertEquals("确定退出吗？", AuthDialogTest.latestMessage());
		dialog.findButton(R.id.close).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		dialog.findButton(R.id.cannel).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("[close, cancel]", clicks.toString());
		assertEquals(View.GONE, BaseAlertDialog.createOkDialog("提示", "好").findButton(R.id.cannel).getVisibility());
	}

	@Test
	public void inputDialogHintsTheMessageAndHandsOnTheEntry() {
		InputDialog dialog = InputDialog.create2("昵称", "请输入昵称", "确定", null, listener(false));
		assertEquals("请输入昵称", dialog.findEditText(R.id.edit).getHint().toString());
		dialog.findEditText(R.id.edit).setText("玩家一");
		dialog.findButton(R.id.close).performClick();
		assertEquals("[玩家一]", clicks.toString());
	}

	@Test
	public void webDialogLoadsThePage() {
		WebDialog dialog = WebDialog.showWeb("file:///android_asset/sxk_private.html", "隐私协议");
		WebView web = dialog.findWebView(R.id.webview);
		assertEquals("file:///android_asset/sxk_private.html", shadowOf(web).getLastLoadedUrl());
		assertEquals("隐私协议", dialog.findTextView(R.id.title).getText().toString());
		assertTrue(web.getSettings().getJavaScriptEnabled());
	}

}
