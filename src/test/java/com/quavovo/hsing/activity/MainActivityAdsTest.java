package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.AdsPage;
import com.quavovo.hsing.testing.AppFixtures;
import com.quavovo.hsing.utils.SettingsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;

import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityAdsTest {
	private final MockWebServer server = new MockWebServer();

	@Before
	public void setUp() throws Exception {
		server.setDispatcher(AppFixtures.answers(new HashMap<>()));
		server.start();
		AppFixtures.pointAppAt(server);
		AppFixtures.signIn(1001, "tok");
		HSingApplication.activityCount = 1;     // the launcher ran (StartActivity counts itself)
		AppFixtures.startFacebookSdk();
		long now = System.currentTimeMillis();
		// The ads that the last start fetched (FetchAdsTask): one ended, two running, the first running one is next.
		SettingsStore.getInstance().setSaveAdsInfo("["
				+ "{\"id\":6,\"name\":\"Old\",\"image\":\"http://localhost/6.png\",\"link\":\"app://wallet\",\"starttime\":0,\"endtime\":1,\"showtime\":3,\"show\":false},"
				+ "{\"id\":7,\"name\":\"Spring\",\"image\":\"http://localhost/7.png\",\"link\":\"app://wallet\",\"starttime\":0,\"endtime\":" + (now + 3600000) + ",\"showtime\":3,\"show\":true},"
				+ "{\"id\":8,\"name\":\"Summer\",\"image\":\"http://localhost/8.png\",\"link\":\"app://wallet\",\"starttime\":0,\"endtime\":" + (now + 3600000) + ",\"showtime\":3,\"show\":false}]");
	}

	@After
	public void tearDown() throws Exception {
		SettingsStore.getInstance().setSaveAdsInfo("");
		server.shutdown();
	}

	private MainActivity openMain(boolean afterLogin) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		intent.putExtra("extra_is_show_ad", afterLogin);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	// After login an unpaid user sees the running ad whose turn it is; the next start shows the next one, ended ads are dropped.
	@Test
	public void startUpAdShowsTheAdWhoseTurnItIs() throws Exception {
		openMain(true);
		// The ad is shown (then closed, as its picture can't be fetched here): the turn passes to the next one.
		List<AdsPage> left = AdsPage.parseAdPagesFromJson(SettingsStore.getInstance().getSaveAdsInfo());
		assertEquals(2, left.size());
		assertEquals(7, left.get(0).id);
		assertFalse(left.get(0).show);
		assertTrue(left.get(1).show);
	}

	// When the last ad had its turn and the first has ended, the turn goes back to the first running ad.
	@Test
	public void afterTheLastAdTheTurnGoesToTheFirstRunningAd() throws Exception {
		long now = System.currentTimeMillis();
		SettingsStore.getInstance().setSaveAdsInfo("["
				+ "{\"id\":6,\"image\":\"http://localhost/6.png\",\"starttime\":0,\"endtime\":1,\"show\":false},"
				+ "{\"id\":7,\"image\":\"http://localhost/7.png\",\"starttime\":0,\"endtime\":" + (now + 3600000) + ",\"show\":false},"
				+ "{\"id\":8,\"image\":\"http://localhost/8.png\",\"starttime\":0,\"endtime\":" + (now + 3600000) + ",\"show\":true}]");
		openMain(true);
		List<AdsPage> left = AdsPage.parseAdPagesFromJson(SettingsStore.getInstance().getSaveAdsInfo());
		assertEquals(2, left.size());
		assertEquals(7, left.get(0).id);
		assertTrue(left.get(0).show);
	}

	// A start that doesn't come from a login shows no ad.
	@Test
	public void noAdWithoutLogin() throws Exception {
		openMain(false);
		List<AdsPage> ads = AdsPage.parseAdPagesFromJson(SettingsStore.getInstance().getSaveAdsInfo());
		assertEquals(3, ads.size());
		assertTrue(ads.get(1).show);
	}
}
