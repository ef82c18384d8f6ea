package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.db.AccountDbHelper;
import com.quavovo.hsing.db.DbHelperManager;
import com.quavovo.hsing.model.GTAccount;
import com.quavovo.hsing.utils.SettingsStore;
import com.valtemex.hsing.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// The database singletons outlive a test; each test starts on its own files.
		DbHelperManager.instance = null;
		AccountDbHelper.getInstance(app).reset();
	}

	/** Starts the app as the launcher does and lets its start-up run. */
	private StartActivity launch() {
		return start().get();
	}

	private ActivityController<StartActivity> start() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(app, StartActivity.class);
		ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class, launch).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	private void saveAccount(int loginType, String password) {
		GTAccount account = new GTAccount();
		account.id = 1001;
		account.number = "+886-912345678";
		account.password = password;
		account.loginType = loginType;
		account.loginTimestamp = 1;
		AccountDbHelper.getInstance(app).insertAccount(account);
	}

	// The first start shows the guide after two seconds.
	@Test
	public void firstStartOpensTheGuide() {
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		StartActivity start = launch();
		assertNull(shadowOf(start).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(start.isFinishing());
		Robolectric.buildActivity(GuideActivity.class, next).setup();
	}

	// A saved account with a password logs in by itself and opens the main screen.
	@Test
	public void savedAccountLogsInAndOpensMain() {
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		SettingsStore.getInstance().setVersion(1);
		saveAccount(0, "5baa61e4c9b93f3f0682250b6cf8331b7ee68fd8");
		StartActivity start = launch();
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("extra_is_show_ad", false));
		assertTrue(start.isFinishing());
		// The proto login was started with the saved number; a stored type 0 logs in as phone (1).
		HSingApplication session = HSingApplication.getInstance();
		assertEquals(1, session.loginType);
		assertEquals("+886-912345678", session.loginNumber);
		assertEquals("5baa61e4c9b93f3f0682250b6cf8331b7ee68fd8", session.loginPassword);
	}

	// Without a saved password a phone account goes to the login screen, a social one to the guide.
	@Test
	public void accountWithoutPasswordChoosesTheLoginScreen() {
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		SettingsStore.getInstance().setVersion(1);
		Intent next = shadowOf(launch()).getNextStartedActivity();
		assertEquals(AccountLoginActivity.class.getName(), next.getComponent().getClassName());

		saveAccount(3, "");
		next = shadowOf(launch()).getNextStartedActivity();
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
	}

	// A refused storage permission asks again (settings) or quits; granting it later goes on.
	@Test
	public void refusedStoragePermissionOffersSettingsOrQuit() {
		shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ActivityController<StartActivity> controller = start();
		StartActivity start = controller.get();
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				shadowOf(start).getLastRequestedPermission().requestedPermissions[0]);
		start.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
				new int[]{PackageManager.PERMISSION_DENIED});
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());

		dialog.findViewById(R.id.rc_dialog_bottom_ok).performClick();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(start).getNextStartedActivity().getAction());

		// Back from the settings with the permission granted: the start goes on to the guide.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertEquals(GuideActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());

		shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		StartActivity second = launch();
		second.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
				new int[]{PackageManager.PERMISSION_DENIED});
		ShadowDialog.getLatestDialog().findViewById(R.id.rc_dialog_bottom_cancel).performClick();
		assertTrue(second.isFinishing());
	}
}
