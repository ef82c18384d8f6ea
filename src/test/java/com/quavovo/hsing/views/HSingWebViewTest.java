/*
 * Checks how the app's web view page handles links and certificate errors. setUp signs in a test
 * user and sets the activity count to 1, so pages open as if the app were already running. Each
 * test builds BaseWebViewActivity on the service URL and calls the web view's client directly with
 * a URL or an SSL error. One test follows a wallet link on through StartWalletActivity to the
 * payment page it starts.
 */
package com.quavovo.hsing.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.BaseWebViewActivity;
import com.quavovo.hsing.activity.PaymentWebActivity;
import com.quavovo.hsing.activity.StartWalletActivity;
import com.quavovo.hsing.activity.UserSpaceActivity;
import com.quavovo.hsing.testing.AppFixtures;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.UrlConfig;
import com.valtemex.hsing.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HSingWebViewTest {

	@Before
	public void setUp() {
		AppFixtures.signIn(1001, "tok");
		HSingApplication.activityCount = 1;     // the launcher ran (StartActivity counts itself)
	}

	// A web page's links "uid:" and "walletconfig://" open the user's space and, through the wallet start, the top-up page.
	@Test
	public void pageLinksOpenAppScreens() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, BaseWebViewActivity.class).putExtra("base_webview_url", UrlConfig.serviceUrl);
		BaseWebViewActivity page = Robolectric.buildActivity(BaseWebViewActivity.class, intent).setup().get();
		WebView web = page.findViewById(R.id.base_webview_wv);

		// A true result means the page handles the link itself instead of loading it in the web
		// view; the number after uid: becomes the int extra uid.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "uid:1001"));
		Intent space = shadowOf(page).getNextStartedActivity();
		assertEquals(UserSpaceActivity.class.getName(), space.getComponent().getClassName());
		assertEquals(1001, space.getIntExtra("uid", 0));

		// The wallet start is read from the application's record of started activities, not the
		// page's.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "walletconfig://pay?from=vip");
		Intent wallet = shadowOf(app).getNextStartedActivity();
		assertEquals(StartWalletActivity.class.getName(), wallet.getComponent().getClassName());
		ReportUtil.getConfig().payType = 0;     // the server's config: top up on the web
		StartWalletActivity start = Robolectric.buildActivity(StartWalletActivity.class, wallet).setup().get();
		// payType is set before StartWalletActivity is built because the activity picks its route
		// during setup, finishes at once, and leaves the next page as its started intent.
		assertTrue(start.isFinishing());
		Intent topUp = shadowOf(start).getNextStartedActivity();
		assertEquals(PaymentWebActivity.class.getName(), topUp.getComponent().getClassName());
		// The link's from value is added to the payment URL as a query parameter, so from=vip in
		// the link becomes &from=vip.
		assertEquals(UrlConfig.paymentUrl + "&from=vip", topUp.getStringExtra("base_webview_url"));
		assertEquals("会员中心", topUp.getStringExtra("extra_entrance"));
	}

	// An intent link whose app is not installed and that names no fallback url leaves the user on the page.
	@Test
	public void anIntentLinkToAMissingAppWithoutFallbackStaysOnThePage() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseWebViewActivity.class).putExtra("base_webview_url", UrlConfig.serviceUrl);
		BaseWebViewActivity page = Robolectric.buildActivity(BaseWebViewActivity.class, intent).setup().get();
		WebView web = page.findViewById(R.id.base_webview_wv);

		// The intent: URL names a package that is not installed and carries no
		// browser_fallback_url, so nothing can open it, yet returning true still keeps the web
		// view from loading it.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "intent://scan/#Intent;scheme=zxing;package=com.example.notinstalled;end"));
		// Null means no activity was started at all: not the missing app and not any other page.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertFalse(page.isFinishing());
	}

	// A certificate error asks the user; confirming the notice does not load the page over the failed certificate.
	@Test
	public void confirmingACertificateErrorDoesNotLoadThePage() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseWebViewActivity.class).putExtra("base_webview_url", UrlConfig.serviceUrl);
		BaseWebViewActivity page = Robolectric.buildActivity(BaseWebViewActivity.class, intent).setup().get();
		WebView web = page.findViewById(R.id.base_webview_wv);
		final String[] answer = new String[1];
		SslErrorHandler handler = new SslErrorHandler() {
			@Override public void proceed() { answer[0] = "proceed"; }
			@Override public void cancel() { answer[0] = "cancel"; }
		};

		// The client is expected to ask with a dialog instead of answering the handler at once;
		// ShadowDialog then finds that latest dialog.
		shadowOf(web).getWebViewClient().onReceivedSslError(web, handler, null);
		ShadowDialog.getLatestDialog().findViewById(R.id.rc_dialog_bottom_ok).performClick();
		// The handler's answer is only checked after the click's work on the main looper has run.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("cancel", answer[0]);
	}
}
