/*
 * Binds a phone number from the account binding screen: "bind" on the phone row opens the SMS
 * page, whose verified number leads to a password page that posts the binding to a MockWebServer.
 * The dispatcher is built from the answers map in setUp, and each test puts its answers into that
 * map afterwards, before the request goes out. Also checks that a Facebook login result still
 * reaches a page recreated meanwhile, and that a refused number or a short password leaves the
 * page open.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.crypto.HashUtils;
import com.quavovo.hsing.testing.AppFixtures;
import com.quavovo.hsing.utils.AppPrefs;
import com.valtemex.hsing.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class AccountBindingActivityTest {
	private MockWebServer server;
	/**
	 * Request keys mapped to JSON bodies; each test fills it after setUp has built the dispatcher
	 * from this same map.
	 */
	private final Map<String, String> answers = new HashMap<>();

	@Before
	public void setUp() throws Exception {
		HSingApplication.activityCount = 1;     // the launcher ran (StartActivity counts itself)
		server = new MockWebServer();
		server.setDispatcher(AppFixtures.answers(answers));
		server.start();
		AppFixtures.pointAppAt(server);
		AppFixtures.signIn(1001, "tok");
		// The bound number is kept in the app's settings, which persist across tests, so it is
		// cleared here and again in tearDown.
		AppPrefs.getInstance().setBindMobile(null);
	}

	@After
	public void tearDown() throws Exception {
		AppPrefs.getInstance().setBindMobile(null);     // the settings outlive the test
		server.shutdown();
	}

	/** Settings → account binding → "bind" on the phone row, the SMS kit's verified number, then the password page. */
	private BindPhoneActivity2 verifyNumber(AccountBindingActivity binding) {
		binding.findViewById(R.id.activity_account_binding_mobile_btn).performClick();
		ShadowActivity.IntentForResult sms = shadowOf(binding).getNextStartedActivityForResult();
		assertEquals(SMSWebActivity.class.getName(), sms.intent.getComponent().getClassName());
		// Binding passes 3 as param_from; a missing extra would read as the default 0 and fail
		// here.
		assertEquals(3, sms.intent.getIntExtra("param_from", 0));
		// The SMS page's result, as it would hand it back: a token, the number and its zone code.
		Intent verified = new Intent().putExtra("result_sms_token", "kit-token")
				.putExtra("result_sms_mobile", "912345678").putExtra("result_sms_zone_code", "886");
		shadowOf(binding).receiveResult(sms.intent, Activity.RESULT_OK, verified);
		Intent next = shadowOf(binding).getNextStartedActivity();
		assertEquals(BindPhoneActivity2.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(BindPhoneActivity2.class, next).setup().get();
	}

	// The verified number is bound with a password; the binding page then shows it as bound.
	@Test
	public void phoneIsBoundAndShown() throws Exception {
		answers.put("bind_phone_by_account_kit", "{\"rescode\":200}");
		ActivityController<AccountBindingActivity> controller = Robolectric.buildActivity(AccountBindingActivity.class).setup();
		BindPhoneActivity2 page = verifyNumber(controller.get());
		((EditText) page.findViewById(R.id.activity_bind_phone2_password)).setText("secret1");
		page.findViewById(R.id.activity_bind_phone2_bind).performClick();
		RecordedRequest bind = AppFixtures.takeRequest(server, "bind_phone_by_account_kit");
		// The sent number joins zone code and number: "886" and "912345678" give "+886-912345678".
		assertEquals("+886-912345678", AppFixtures.param(bind, "bind_mobile"));
		// The password is sent as the SHA-1 hash of "secret1", not as typed.
		assertEquals(HashUtils.hash("secret1", "SHA-1"), AppFixtures.param(bind, "bind_passwd"));
		AppFixtures.waitUntil(page::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
		assertEquals(HSingApplication.getResString(R.string.bind_success), AppFixtures.latestToast());

		// Pausing and resuming the same page makes it show the number now bound, without building
		// a new activity.
		controller.pause().resume();
		AccountBindingActivity binding = controller.get();
		assertEquals("912345678", ((TextView) binding.findViewById(R.id.activity_account_binding_mobile_tv)).getText().toString());
		assertFalse(binding.findViewById(R.id.activity_account_binding_mobile_btn).isEnabled());
	}

	// Facebook's login screen answers a binding page that was made anew (e.g. turned) meanwhile; the page stays.
	@Test
	public void facebookAnswerReachesARecreatedPage() throws Exception {
		AppFixtures.startFacebookSdk();     // the SDK's init provider runs at a device's process start
		ActivityController<AccountBindingActivity> controller = Robolectric.buildActivity(AccountBindingActivity.class).setup();
		controller.get().findViewById(R.id.activity_account_binding_facebook_btn).performClick();
		// The request code under which the Facebook login screen was started; the result is later
		// delivered with it to the recreated instance.
		int facebook = shadowOf(controller.get()).getNextStartedActivityForResult().requestCode;
		// recreate destroys the page and builds a new instance, which controller.get returns from
		// here on.
		controller.recreate();
		controller.get().onActivityResult(facebook, Activity.RESULT_CANCELED, null);
		assertFalse(controller.get().isFinishing());
	}

	// A number bound to another account is refused, and the page stays; a short password isn't sent.
	@Test
	public void boundNumberAndShortPasswordAreRefused() throws Exception {
		answers.put("bind_phone_by_account_kit", "{\"rescode\":404}");
		BindPhoneActivity2 page = verifyNumber(Robolectric.buildActivity(AccountBindingActivity.class).setup().get());
		((EditText) page.findViewById(R.id.activity_bind_phone2_password)).setText("abc");
		page.findViewById(R.id.activity_bind_phone2_bind).performClick();
		assertEquals(HSingApplication.getResString(R.string.password_at_least_6), AppFixtures.latestToast());

		((EditText) page.findViewById(R.id.activity_bind_phone2_password)).setText("secret1");
		page.findViewById(R.id.activity_bind_phone2_bind).performClick();
		// rescode 404 from the server ends in the this-phone-had-binded toast.
		AppFixtures.waitUntil(() -> HSingApplication.getResString(R.string.this_phone_had_binded).equals(AppFixtures.latestToast()));
		assertFalse(page.isFinishing());
		// The refused binding leaves no bound number in the settings.
		assertTrue(AppPrefs.getInstance().getBindMobile() == null);
	}
}
