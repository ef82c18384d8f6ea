package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.dialog.SelectLangDialog;
import com.quavovo.hsing.testing.AppFixtures;
import com.quavovo.hsing.utils.AppPrefs;
import com.valtemex.hsing.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityGuideTest {
	private final MockWebServer server = new MockWebServer();
	private final Map<String, String> answers = new HashMap<>();

	@Before
	public void setUp() throws Exception {
		server.setDispatcher(AppFixtures.answers(answers));
		server.start();
		AppFixtures.pointAppAt(server);
		AppFixtures.signIn(1001, "tok");
		HSingApplication.activityCount = 1;     // the launcher ran (StartActivity counts itself)
		AppFixtures.startFacebookSdk();
		AppFixtures.forgetEventListeners();
	}

	@After
	public void tearDown() throws Exception {
		ShadowDialog.getShownDialogs().forEach(Dialog::dismiss);     // the check-in dialog is one at a time, app-wide
		server.shutdown();
	}

	private ActivityController<MainActivity> openMain() {
		// as GuideActivity opens it after a login
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("extra_is_show_ad", true);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	private static String home(boolean firstLogin) {
		return "{\"response_status\":{},\"response_data\":{\"ktv\":{\"rooms\":[{\"room\":{\"rid\":8801,\"rname\":\"Night songs\"},"
				+ "\"activity_info\":{}}]},\"board\":[{\"id\":1002,\"name\":\"New\",\"firstlogin\":" + firstLogin + ","
				+ "\"user\":[{\"uid\":2001,\"nick\":\"Ann\"}],\"song\":[{\"id\":601,\"uid\":2001,\"name\":\"Song 601\"}]}]}}";
	}

	// A new user's first home page completes the guide (module 1002: first login). This build offers no language
	// choice (no languages in its dialog, no settings row), so no choice is pending and the song guide shows, once: the
	// next start of the main screen reads the stored guide flags and shows neither.
	@Test
	public void completedGuideShowsTheSongGuideOnceWithoutALanguageChoice() {
		answers.put("recommend/homev2", home(true));
		ActivityController<MainActivity> first = openMain();
		View songGuide = first.get().findViewById(R.id.guide_song_layout);
		AppFixtures.waitUntil(() -> songGuide.getVisibility() == View.VISIBLE);
		assertFalse(AppPrefs.getInstance().getBoolean("key_guide_lang", true));
		first.pause().stop().destroy();

		answers.put("recommend/homev2", home(false));
		ActivityController<MainActivity> again = openMain();
		assertEquals(View.GONE, again.get().findViewById(R.id.guide_song_layout).getVisibility());
		assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(dialog -> dialog instanceof SelectLangDialog));
		again.pause().stop().destroy();
	}

	// The live guide loads at most three times a day: each hourly check on the same day that loads it counts once.
	@Test
	public void eachHourlyLiveGuideCheckOnOneDayIsCounted() {
		TimeZone zone = TimeZone.getDefault();
		// a zone where it is noon now, so that two hours ago is the same day
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 12 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY))));
		try {
			AppPrefs.getInstance().setLiveGuideCount(1);
			AppPrefs.getInstance().setLiveGuideTime(System.currentTimeMillis() - 2 * 3600_000);
			ActivityController<MainActivity> main = openMain();
			AppFixtures.waitUntil(() -> AppPrefs.getInstance().getLiveGuideCount() == 2, Duration.ofSeconds(1));
			main.pause().stop().destroy();
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}
