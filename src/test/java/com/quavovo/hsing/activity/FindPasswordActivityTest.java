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
public class FindPasswordActivityTest {
	private MockWebServer server;
	private final Map<String, String> answers = new HashMap<>();

	@Before
	public void setUp() throws Exception {
		HSingApplication.activityCount = 1;     // the launcher ran (StartActivity counts itself)
		AppFixtures.allowClicks();
		server = new MockWebServer();
		server.setDispatcher(AppFixtures.answers(answers));
		server.start();
		AppFixtures.pointAppAt(server);
	}

	@After
	public void tearDown() throws Exception {
		server.shutdown();
	}

	/** Opens the page as the login screen does after the SMS check, and submits the password. */
	private FindPasswordActivity submit(String password) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FindPasswordActivity.class)
				.putExtra("phone_num", "912345678").putExtra("token", "kit-token").putExtra("code", "886");
		FindPasswordActivity page = Robolectric.buildActivity(FindPasswordActivity.class, intent).setup().get();
		((EditText) page.findViewById(R.id.password_edit)).setText(password);
		page.findViewById(R.id.register).performClick();
		return page;
	}

	// A new password is set, then the app logs in with it and opens the main screen.
	@Test
	public void newPasswordIsSetAndUsedToLogIn() throws Exception {
		answers.put("update_passwd_by_sms_kit", "{\"rescode\":200}");
		FindPasswordActivity page = submit("secret1");
		RecordedRequest reset = AppFixtures.takeRequest(server, "update_passwd_by_sms_kit");
		assertEquals("+886-912345678", AppFixtures.param(reset, "mobile"));
		assertEquals(HashUtils.hash("secret1", "SHA-1"), AppFixtures.param(reset, "passwd"));
		assertEquals("kit-token", AppFixtures.param(reset, "access_token"));
		AppFixtures.waitUntil(() -> "+886-912345678".equals(HSingApplication.getInstance().loginNumber));
		assertEquals(HSingApplication.getResString(R.string.reset_password_success), AppFixtures.latestToast());
		assertEquals(HashUtils.hash("secret1", "SHA-1"), HSingApplication.getInstance().loginPassword);

		LoginEventDispatcher.getInstance().dispatchLoginResult(1, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		assertTrue(page.isFinishing());
	}

	// A short password, a server error, and a number with no account (which is registered instead).
	@Test
	public void resetErrorsAndUnregisteredNumber() throws Exception {
		submit("abc");
		assertEquals(HSingApplication.getResString(R.string.pw_not_enough), AppFixtures.latestToast());

		answers.put("update_passwd_by_sms_kit", "{\"rescode\":500}");
		submit("secret1");
		AppFixtures.takeRequest(server, "update_passwd_by_sms_kit");
		AppFixtures.waitUntil(() -> HSingApplication.getResString(R.string.reset_password_fail).equals(AppFixtures.latestToast()));

		answers.put("update_passwd_by_sms_kit", "{\"rescode\":409}");
		answers.put("register_user_by_sms_kit", "{\"rescode\":200,\"uid\":\"1001\"}");
		AppFixtures.forgetEventListeners();     // the pages of the two tries above; the bus asks the one on top first
		FindPasswordActivity page = submit("secret1");
		// the submit's loading dialog shows first; the not-registered dialog replaces it when the answer comes
		AppFixtures.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.rc_dialog_bottom_ok) != null);
		Dialog notRegistered = ShadowDialog.getLatestDialog();
		notRegistered.findViewById(R.id.rc_dialog_bottom_ok).performClick();
		RecordedRequest register = AppFixtures.takeRequest(server, "register_user_by_sms_kit");
		assertEquals("+886-912345678", AppFixtures.param(register, "mobile"));
		AppFixtures.waitUntil(() -> "+886-912345678".equals(HSingApplication.getInstance().loginNumber));
		LoginEventDispatcher.getInstance().dispatchLoginResult(1, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(SetBriefInfoActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}

	// A space typed into the new password is dropped, and a comma in it is kept.
	@Test
	public void aCommaStaysInTheNewPassword() throws Exception {
		answers.put("update_passwd_by_sms_kit", "{\"rescode\":200}");
		submit("pass,word 1");
		RecordedRequest reset = AppFixtures.takeRequest(server, "update_passwd_by_sms_kit");
		assertEquals(HashUtils.hash("pass,word1", "SHA-1"), AppFixtures.param(reset, "passwd"));
	}
}
