package com.quavovo.hsing.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.AboutEncoreActivity;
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
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class UpdateUtilTest {
	private static final String NOTE = Base64.encodeToString("New songs".getBytes(), Base64.NO_WRAP);

	@Before
	public void setUp() {
		// A fresh process: the checker of an earlier test (made with that test's application) is let go.
		UpdateUtil.getInstance().release();
		try {
			java.lang.reflect.Field instance = UpdateUtil.class.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		ShadowProcess.clearKilledProcesses();
		HSingApplication.activityCount = 1;     // the launcher ran (StartActivity counts itself)
		AppFixtures.allowClicks();
	}

	@After
	public void tearDown() {
		SettingsStore.getInstance().setSavedUpdateInfo("");     // the settings outlive the test
		UpdateUtil.getInstance().release();
	}

	/**
	 * Settings → about → "check for update". The update server (R.string.update_url) isn't there, so the app
	 * falls back to the answer that its last check saved.
	 */
	private AboutEncoreActivity about;

	private Dialog checkWithSavedAnswer(String saved) {
		SettingsStore.getInstance().setSavedUpdateInfo(saved);
		about = Robolectric.buildActivity(AboutEncoreActivity.class).setup().get();
		about.findViewById(R.id.activity_about_hsing_update_btn).performClick();
		AppFixtures.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.rc_dialog_bottom_ok) != null);
		return ShadowDialog.getLatestDialog();
	}

	// A newer version is offered with its note; "update" opens the download page.
	@Test
	public void newerVersionOpensTheDownloadPage() {
		Dialog offer = checkWithSavedAnswer("{\"versionCode\":5,\"updateVersionCode\":5,\"updateMessage\":\"" + NOTE
				+ "\",\"website\":\"https://localhost/app\",\"forcibleVersion\":0}");
		assertTrue(((TextView) offer.findViewById(R.id.confirm_dialog_message)).getText().toString().contains("New songs"));
		offer.findViewById(R.id.rc_dialog_bottom_ok).performClick();
		assertFalse(offer.isShowing());
		Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://localhost/app", store.getDataString());
	}

	// Below forcibleVersion the update is forced: "update" leaves the prompt up, and declining closes the app.
	@Test
	public void forcedUpdateCannotBeSkipped() {
		Dialog forced = checkWithSavedAnswer("{\"versionCode\":5,\"updateMessage\":\"" + NOTE
				+ "\",\"website\":\"https://localhost/app\",\"forcibleVersion\":5}");
		forced.findViewById(R.id.rc_dialog_bottom_ok).performClick();
		assertTrue(forced.isShowing());
		forced.findViewById(R.id.rc_dialog_bottom_cancel).performClick();
		assertTrue(about.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	// The installed version, listed with its own url, is forced: no close mark, and "update" opens that url.
	@Test
	public void listedVersionIsForcedToItsOwnUrl() {
		int installed = AppInfoUtil.getVersionCode(RuntimeEnvironment.getApplication());
		Dialog forced = checkWithSavedAnswer("{\"versionCode\":5,\"updateMessage\":\"" + NOTE
				+ "\",\"specialVersions\":[{\"version\":" + installed + ",\"url\":\"https://localhost/fix\"}]}");
		assertEquals(View.GONE, forced.findViewById(R.id.confirm_dialog_close).getVisibility());
		forced.findViewById(R.id.rc_dialog_bottom_ok).performClick();
		assertTrue(forced.isShowing());
		assertEquals("https://localhost/fix", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
	}
}
