package rentebex.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import rentebex.baseframe.kengsdk.R;
import rentebex.listener.AuthListener;
import rentebex.utils.SdkUtils;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AuthDialogTest {

	private Activity	activity;
	private String		answer;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		SdkUtils.setContext(activity);
	}

	/** A setting as the game's manifest gives it. */
	static void setting(Activity activity, String key, String value) {
		ApplicationInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo;
		if (info.metaData == null) {
			info.metaData = new Bundle();
		}
		info.metaData.putString(key, value);
	}

	/** The message of the dialog shown last. */
	static String latestMessage() {
		Dialog latest = ShadowDialog.getLatestDialog();
		return ((TextView) ((ViewGroup) latest.findViewById(R.id.box)).getChildAt(0)).getText().toString();
	}

	private AuthDialog show(String name, String id, boolean agreed) {
		AuthDialog dialog = new AuthDialog(new AuthListener() {
			@Override
			public void onEnterGame() {
				answer = "enter";
			}

			@Override
			public void onVerified() {
				answer = "verified";
			}
		});
		dialog.findEditText(R.id.authname_edit).setText(name);
		dialog.findEditText(R.id.authid_edit).setText(id);
		dialog.setAgreementChecked(agreed);
		return dialog;
	}

	@Test
	public void aValidIdIsVerifiedAndSavedWithTheServerTime() throws Exception {
		StubServer server = StubServer.start();
		setting(activity, "KENGSDK_SERVER_URL", server.url());
		show("张三", "11010519491231002X", true).findButton(R.id.close).performClick();
		ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
		for (int i = 0; i < 500 && answer == null; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		server.stop();
		assertEquals("verified", answer);
		SharedPreferences prefs = activity.getSharedPreferences("kengsdk_auth", 0);
		assertEquals("11010519491231002X", prefs.getString("idcard", null));
		assertEquals("张三", prefs.getString("name", null));
		assertTrue(prefs.getLong("time", 0) > 0);
	}

	@Test
	public void aFailedCheckIsToldAndNotVerified() throws Exception {
		StubServer server = StubServer.start();
		setting(activity, "KENGSDK_SERVER_URL", server.url());
		server.stop();
		show("张三", "11010519491231002X", true).findButton(R.id.close).performClick();
		ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
		for (int i = 0; i < 500 && latestMessage().startsWith("身份信息认证中"); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertEquals("网络异常，请检查您的网络是否正常", latestMessage());
		assertNull(ShadowToast.getTextOfLatestToast());
		assertNull(answer);
	}

	@Test
	public void emptyOrInvalidIdsAreRefusedWithAMessage() {
		for (String id : new String[] { "", "110105194912310021", "110105194913310021" }) {
			AuthDialog dialog = show("张三", id, true);
			dialog.findButton(R.id.close).performClick();
			assertEquals("身份证号码或者姓名信息有误，请重新输入", latestMessage());
		}
		ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
		assertNull(answer);
	}

	@Test
	public void theAgreementMustBeCheckedAndGatesTheGuestButton() {
		AuthDialog dialog = show("张三", "11010519491231002X", false);
		dialog.findButton(R.id.close).performClick();
		assertEquals("请详细阅读并同意用户协议和隐私协议，才能开始游戏哟。", latestMessage());
		dialog.findButton(R.id.cannel).performClick();
		assertNull(answer);
		dialog.setAgreementChecked(true);
		dialog.findButton(R.id.cannel).performClick();
		assertEquals("enter", answer);
	}

	@Test
	public void settingsTurnItIntoAnAgreementWithoutGuest() {
		setting(activity, "KENGSDK_INIT_PAY_CORE", "use");
		setting(activity, "NOT_ALLOWED_GUEST", "use");
		AuthDialog dialog = show("", "", true);
		assertEquals("协议确认", dialog.findTextView(R.id.title).getText().toString());
		assertEquals(View.GONE, dialog.findButton(R.id.cannel).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.bottomlabel).getVisibility());
		dialog.findButton(R.id.close).performClick();
		assertEquals("enter", answer);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

}
