package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.utils.UrlConfig;
import com.valtemex.hsing.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import com.quavovo.hsing.testing.AppFixtures;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

	@Before
	public void setUp() {
		HSingApplication.activityCount = 1;     // the launcher ran (StartActivity counts itself)
		AppFixtures.allowClicks();
		AppFixtures.startFacebookSdk();     // the SDK's init provider runs at a device's process start
	}

	private GuideActivity openGuide() {
		// StartActivity opens the guide with a plain intent.
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), GuideActivity.class)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return guide;
	}

	// The welcome page offers the terms and the phone login.
	@Test
	public void welcomePageOpensTermsAndPhoneLogin() {
		GuideActivity guide = openGuide();
		guide.findViewById(R.id.user_protocol_tv).performClick();
		Intent terms = shadowOf(guide).getNextStartedActivity();
		assertEquals(BaseWebViewActivity.class.getName(), terms.getComponent().getClassName());
		assertEquals(UrlConfig.serviceUrl, terms.getStringExtra("base_webview_url"));
		shadowOf(Looper.getMainLooper()).idle();     // a second tap at once is taken for the same one

		guide.findViewById(R.id.login_by_phone).performClick();
		assertEquals(AccountLoginActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}

	// The answer of a login started here (as the proto layer hands it on) opens the main
	// screen, or shows the reason of a failure.
	@Test
	public void loginAnswerOpensMainOrShowsTheReason() {
		GuideActivity guide = openGuide();
		guide.onLoginResult(0, 10001);     // as LoginEventDispatcher hands it to the screen
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(HSingApplication.getResString(R.string.error_10001) + "(10001)", AppFixtures.latestToast());

		guide.onLoginResult(1, 0);
		shadowOf(Looper.getMainLooper()).idle();
		Intent main = shadowOf(guide).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(main.getBooleanExtra("extra_is_show_ad", false));
		assertTrue(guide.isFinishing());
	}

	// Facebook's button opens Facebook's login screen; LINE's sign-in service isn't there (stand-in), which the page says.
	@Test
	public void socialButtonsStartTheirSignIn() {
		GuideActivity guide = openGuide();
		guide.findViewById(R.id.login_by_fb).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("com.facebook.FacebookActivity", shadowOf(guide).getNextStartedActivityForResult().intent.getComponent().getClassName());

		guide.findViewById(R.id.login_by_other).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(HSingApplication.getResString(R.string.login_failed_by_line), AppFixtures.latestToast());
		assertFalse(guide.isFinishing());
	}

	// Google's button passes Play services' manifest check and asks Play services to connect for the sign-in; they
	// aren't on this device (no Play Store: SERVICE_INVALID), which the page's failure listener takes: it says the
	// sign-in failed, and the page stays.
	@Test
	public void googleButtonReachesPlayServicesSignIn() throws Exception {
		// Play services read the manifest's entries once per process (zzag in play-services-basement 18.1.0); a task left
		// by an earlier test may have read them between tests, without the package: read them afresh, as a new process.
		java.lang.reflect.Field manifestRead = Class.forName("com.google.android.gms.common.internal.zzag").getDeclaredField("zzb");
		manifestRead.setAccessible(true);
		manifestRead.setBoolean(null, false);
		GuideActivity guide = openGuide();
		guide.findViewById(R.id.login_by_google).performClick();
		// Play services take the sign-in's client on the page (their lifecycle fragment), which then fails to connect
		AppFixtures.waitUntil(() -> guide.getSupportFragmentManager().findFragmentByTag("SupportLifecycleFragmentImpl") != null);
		AppFixtures.waitUntil(() -> HSingApplication.getResString(R.string.login_failed_by_google).equals(AppFixtures.latestToast()));
		assertNull(shadowOf(guide).getNextStartedActivity());
		assertFalse(guide.isFinishing());
	}
}
