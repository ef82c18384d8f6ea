/*
 * Robolectric tests of the password step of SMS sign-up. submit opens the page with the phone
 * number, kit token and country code passed on after the SMS check, types a password and clicks
 * register. MockWebServer answers register_user_by_sms_kit from the answers map. The success test
 * checks the request fields and the login state. It then sends a login result through
 * LoginEventDispatcher to see the profile page open. The other test covers the password length
 * check and a number that already has an account, which leads to the account login.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.crypto.HashUtils;
import com.quavovo.hsing.event.LoginEventDispatcher;
import com.quavovo.hsing.testing.AppFixtures;
import com.valtemex.hsing.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivity2Test {
	private MockWebServer server;
	private final Map<String, String> answers = new HashMap<>();

	@Before
	public void setUp() throws Exception {
		HSingApplication.activityCount = 1;     // the launcher ran (StartActivity counts itself)
		AppFixtures.allowClicks();
		AppFixtures.startFacebookSdk();     // the SDK's init provider runs at a device's process start
		server = new MockWebServer();
		server.setDispatcher(AppFixtures.answers(answers));
		server.start();
		AppFixtures.pointAppAt(server);
	}

	@After
	public void tearDown() throws Exception {
		server.shutdown();
	}

	/** Opens the password page as the login screen does after the SMS check, and submits. */
	private RegisterActivity2 submit(String password) {
		// The code extra is 886 without a plus; the request later shows it as +886 before the
		// number.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterActivity2.class)
				.putExtra("phone_num", "912345678").putExtra("token", "kit-token").putExtra("code", "886");
		RegisterActivity2 page = Robolectric.buildActivity(RegisterActivity2.class, intent).setup().get();
		((EditText) page.findViewById(R.id.password_edit)).setText(password);
		page.findViewById(R.id.register).performClick();
		return page;
	}

	// The account is created with the verified number, logged in, and the profile page opens.
	@Test
	public void registrationCreatesTheAccountAndLogsIn() throws Exception {
		// rescode 200 with a uid is a successful sign-up.
		answers.put("register_user_by_sms_kit", "{\"rescode\":200,\"uid\":\"1001\"}");
		RegisterActivity2 page = submit("secret1");
		RecordedRequest register = AppFixtures.takeRequest(server, "register_user_by_sms_kit");
		// mobile joins the code and the number as +code-number: 886 and 912345678 give
		// +886-912345678.
		assertEquals("+886-912345678", AppFixtures.param(register, "mobile"));
		// The password goes out as the HashUtils SHA-1 hash of the typed text.
		assertEquals(HashUtils.hash("secret1", "SHA-1"), AppFixtures.param(register, "passwd"));
		assertEquals("kit-token", AppFixtures.param(register, "access_token"));
		// The login number is set only when the reply is handled, so the test waits on it.
		AppFixtures.waitUntil(() -> "+886-912345678".equals(HSingApplication.getInstance().loginNumber));
		assertEquals(1, HSingApplication.getInstance().loginType);

		// Sends the login outcome that the page is waiting for; idling then runs the page's
		// reaction on the main looper.
		LoginEventDispatcher.getInstance().dispatchLoginResult(1, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(SetBriefInfoActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		assertTrue(page.isFinishing());
	}

	// A short password is refused; a number that has an account already goes to the login.
	@Test
	public void shortPasswordAndRegisteredNumber() throws Exception {
		// "abc" fails the length check; no answer is set for this submit.
		submit("abc");
		assertEquals(HSingApplication.getResString(R.string.pw_not_enough), AppFixtures.latestToast());

		// rescode 401 answers for a number that already has an account.
		answers.put("register_user_by_sms_kit", "{\"rescode\":401,\"message\":\"registered\"}");
		RegisterActivity2 page = submit("secret1");
		// the hint, among the shown dialogs (a loading dialog may show too)
		AppFixtures.waitUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d.findViewById(R.id.rc_dialog_bottom_ok) != null));
		// The hint is found by its OK button, because getLatestDialog could return the loading
		// dialog instead.
		Dialog hint = ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d.findViewById(R.id.rc_dialog_bottom_ok) != null).findFirst().get();
		hint.findViewById(R.id.rc_dialog_bottom_ok).performClick();
		Intent login = shadowOf(page).getNextStartedActivity();
		assertEquals(AccountLoginActivity.class.getName(), login.getComponent().getClassName());
		// The login screen receives the plain number and the code as an int, 886.
		assertEquals("912345678", login.getStringExtra("phone_num"));
		assertEquals(886, login.getIntExtra("phone_code", 0));
	}
}
