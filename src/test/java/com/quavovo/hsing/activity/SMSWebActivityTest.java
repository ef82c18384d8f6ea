/*
 * Robolectric test of the forgot-password path across three screens. The account login starts
 * SMSWebActivity for a result. The SMS page loads the kit URL with the number. A call into the
 * page's JavaScript bridge then returns the verified number, token and code, and the login screen
 * passes them on to the password reset. findWebView searches the view tree for the page's WebView,
 * so the test can read the loaded URL and the registered bridge.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.fragment.SMSWebFragment;
import com.quavovo.hsing.utils.SettingsStore;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.testing.AppFixtures;
import com.valtemex.hsing.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SMSWebActivityTest {

	@Before
	public void setUp() {
		HSingApplication.activityCount = 1;     // the launcher ran (StartActivity counts itself)
		AppFixtures.allowClicks();
	}

	/**
	 * Depth-first search: it checks the view itself, then each child in order, and returns the
	 * first WebView found, or null when there is none.
	 */
	static WebView findWebView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				WebView found = findWebView(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	// "forgot password" opens the SMS kit page for the number; the page's
	// verified number goes back to the login screen, which opens the password reset.
	@Test
	public void smsKitPageVerifiesTheNumberForTheCaller() {
		// The stored code 886 later reaches the SMS URL as country=+886.
		SettingsStore.getInstance().setCountryCode(886);
		AccountLoginActivity login = Robolectric.buildActivity(AccountLoginActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AccountLoginActivity.class)).setup().get();
		((EditText) login.findViewById(R.id.activity_account_login_phone_number)).setText("912345678");
		login.findViewById(R.id.activity_account_login_forget_password_tv).performClick();
		ShadowActivity.IntentForResult sms = shadowOf(login).getNextStartedActivityForResult();
		// The login screen starts the SMS page for a result with request code 99.
		assertEquals(99, sms.requestCode);

		SMSWebActivity page = Robolectric.buildActivity(SMSWebActivity.class, sms.intent).setup().get();
		// Idling lets the page's fragment load its URL before the URL is read.
		shadowOf(Looper.getMainLooper()).idle();
		WebView web = findWebView(page.getWindow().getDecorView());
		Uri loaded = Uri.parse(shadowOf(web).getLastLoadedUrl());
		assertTrue(loaded.toString().startsWith(UrlConfig.smsIndexUrl));
		assertEquals(page.getPackageName(), loaded.getQueryParameter("bundleId"));
		assertTrue(loaded.getEncodedQuery().contains("&country=+886&"));     // the page reads the code as written, with its "+"
		assertEquals("912345678", loaded.getQueryParameter("mobile"));
		assertEquals("2", loaded.getQueryParameter("from"));

		// The page calls the bridge once the code is verified.
		SMSWebFragment.SmsTokenBridge bridge = (SMSWebFragment.SmsTokenBridge) shadowOf(web).getJavascriptInterface("JSInterface");
		// The page passes the code as +886, and the result carries it as 886 without the plus.
		bridge.onGetTokenResult("kit-token", "912345678", "+886");
		assertTrue(page.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
		Intent verified = shadowOf(page).getResultIntent();
		assertEquals("886", verified.getStringExtra("result_sms_zone_code"));

		// Hands the SMS page's result back to the login screen, as the platform does when that
		// screen returns.
		shadowOf(login).receiveResult(sms.intent, Activity.RESULT_OK, verified);
		Intent reset = shadowOf(login).getNextStartedActivity();
		assertEquals(FindPasswordActivity.class.getName(), reset.getComponent().getClassName());
		assertEquals("912345678", reset.getStringExtra("phone_num"));
		assertEquals("kit-token", reset.getStringExtra("token"));
		assertEquals("886", reset.getStringExtra("code"));
	}
}
