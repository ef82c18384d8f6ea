/*
 * Tests the forced logout that LoginEventDispatcher runs when the proto layer reports the account
 * taken by another device. setUp stores one phone account for uid 1001 in the account database,
 * signs that user in, and registers a listener on event id 6602 that collects its messages. The
 * test dispatches the kick and then checks the cleared session, the emptied stored password, and
 * the login screen started with "kicked". It also checks the toast that screen shows and the
 * single 6602 message. tearDown unregisters the listener so later tests do not feed this list.
 */
package com.quavovo.hsing.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.AccountLoginActivity;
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

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginEventDispatcherTest {
	private Application app;
	/**
	 * Every message delivered to the listener, in arrival order; the test expects exactly one.
	 */
	private final List<EventBus.EventMessage> roomExits = new ArrayList<>();
	private final EventBus.EventListener roomListener = roomExits::add;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		HSingApplication.activityCount = 1;     // the launcher ran (StartActivity counts itself)
		// Drops the database manager left by earlier tests before the account helper is used.
		DbHelperManager.instance = null;
		AccountDbHelper.getInstance(app).reset();
		GTAccount account = new GTAccount();
		account.id = 1001;
		account.number = "+886-912345678";
		account.password = "5bc321d213e91c51bdc9f308e3206873acf1293f";
		account.loginType = 1;
		// This is the only account stored, so getLatestAccount below reads it back.
		account.loginTimestamp = 1;
		AccountDbHelper.getInstance(app).insertAccount(account);
		AppFixtures.signIn(1001, "tok");
		// Listens on event id 6602, the one whose message data the test checks after the kick.
		EventBus.getInstance().register(roomListener, 6602);
	}

	@After
	public void tearDown() {
		EventBus.getInstance().unregister(roomListener);
		AccountDbHelper.getInstance(app).reset();     // the account database outlives the test
	}

	// The proto layer says another device took the account: the session ends and the phone login says why and leaves the K-room.
	@Test
	public void kickEndsTheSessionAndTheLoginSaysWhy() {
		LoginEventDispatcher.getInstance().dispatchLoginResult(2, 1);
		HSingApplication session = HSingApplication.getInstance();
		assertFalse(session.isLoggedIn());
		assertNull(session.getToken());
		String password = AccountDbHelper.getInstance(app).getLatestAccount().password;
		assertTrue(password == null || password.isEmpty());

		Intent login = shadowOf(app).getNextStartedActivity();
		assertEquals(AccountLoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("kicked", false));
		// The login screen shows its prompt when set up; idling the main looper then runs what it
		// posted, so the toast exists.
		Robolectric.buildActivity(AccountLoginActivity.class, login).setup();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(AppFixtures.toastShown(HSingApplication.getResString(R.string.forced_logout_prompt)));
		assertEquals(1, roomExits.size());
		// The one message carries true as its data.
		assertTrue((Boolean) roomExits.get(0).data);
	}
}
