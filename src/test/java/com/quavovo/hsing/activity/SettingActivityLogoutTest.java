/*
 * Covers the exit flow on the settings screen: the exit row opens a confirm dialog, and its two
 * buttons either end the session or keep it. setUp resets the account database, stores one account
 * for uid 1001 with a password and signs that uid in. Each test therefore starts logged in, with a
 * saved password to lose or keep. askToLogOut is shared by both tests and fails early if the
 * dialog is not showing.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.db.AccountDbHelper;
import com.quavovo.hsing.db.DbHelperManager;
import com.quavovo.hsing.model.GTAccount;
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

@RunWith(RobolectricTestRunner.class)
public class SettingActivityLogoutTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		HSingApplication.activityCount = 1;     // the launcher ran (StartActivity counts itself)
		// This is cleared before AccountDbHelper is fetched, so the helper is not reached through
		// a manager left by an earlier test.
		DbHelperManager.instance = null;
		AccountDbHelper.getInstance(app).reset();
		GTAccount account = new GTAccount();
		account.id = 1001;
		account.number = "+886-912345678";
		account.password = "5bc321d213e91c51bdc9f308e3206873acf1293f";
		account.loginType = 1;
		account.loginTimestamp = 1;
		AccountDbHelper.getInstance(app).insertAccount(account);
		AppFixtures.signIn(1001, "tok");
	}

	@After
	public void tearDown() {
		AccountDbHelper.getInstance(app).reset();     // the account database outlives the test
	}

	private Dialog askToLogOut(SettingActivity settings) {
		settings.findViewById(R.id.activity_setting_exit_tv).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		return ask;
	}

	// Settings → exit asks first; "yes" ends the session, forgets the saved password and starts the app anew.
	@Test
	public void logoutEndsTheSessionAndRestarts() {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		askToLogOut(settings).findViewById(R.id.rc_dialog_bottom_ok).performClick();
		// Lets work queued on the main looper run before the session and account are checked.
		shadowOf(Looper.getMainLooper()).idle();

		HSingApplication session = HSingApplication.getInstance();
		assertFalse(session.isLoggedIn());
		assertNull(session.getToken());
		GTAccount saved = AccountDbHelper.getInstance(app).getLatestAccount();
		assertEquals("+886-912345678", saved.number);
		// Logout keeps the saved number, and the password may be left either null or empty.
		assertTrue(saved.password == null || saved.password.isEmpty());
		assertTrue(settings.isFinishing());
		Intent restart = shadowOf(app).getNextStartedActivity();
		assertEquals(StartActivity.class.getName(), restart.getComponent().getClassName());
		// FLAG_ACTIVITY_CLEAR_TASK must be set on the restart intent, so StartActivity begins in a
		// new task instead of on top of the old screens.
		assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
	}

	// "no" keeps the user signed in.
	@Test
	public void declinedLogoutKeepsTheSession() {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		Dialog ask = askToLogOut(settings);
		ask.findViewById(R.id.rc_dialog_bottom_cancel).performClick();
		assertFalse(ask.isShowing());
		assertTrue(HSingApplication.getInstance().isLoggedIn());
		// Declining must leave the password stored in setUp unchanged.
		assertEquals("5bc321d213e91c51bdc9f308e3206873acf1293f", AccountDbHelper.getInstance(app).getLatestAccount().password);
		assertFalse(settings.isFinishing());
	}
}
