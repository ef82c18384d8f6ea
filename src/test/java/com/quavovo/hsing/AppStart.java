package com.quavovo.hsing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

/**
 * The start of the app (not a test of a job): Robolectric is the host here. It does the host's part that Robolectric
 * leaves out (the manifest's content providers, the app's own services for bindService, the system's permission
 * dialog, answered "allow", and its overlay permission for the room's bubble, allowed), starts the launcher's
 * activity, and follows each screen that the app opens, printing its name and shown texts.
 * Run: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	/** Before the application starts (it binds its services in onCreate): Robolectric serves bindService with the
	 * manifest's own service (resolved by the package manager, created and bound as on a device). */
	@BeforeClass
	public static void bindRealServices() {
		System.setProperty("robolectric.bindRealServices", "true");
	}

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowSettings.setCanDrawOverlays(true);     // "display over other apps", as the user allows it in the system's settings
		PackageManager pm = app.getPackageManager();
		PackageInfo pkg = pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
		for (ProviderInfo provider : pkg.providers) {     // a device creates them at the process start
			Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
		}
		Intent next = pm.getLaunchIntentForPackage(app.getPackageName());
		while (next != null) {
			Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class), next).setup().get();
			ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
			if (asked != null) {     // the system's permission dialog, the last activity started
				shadowOf(screen).getNextStartedActivity();
				System.out.println("The system asks for " + String.join(", ", asked.requestedPermissions) + ": allowed");
				shadowOf(app).grantPermissions(asked.requestedPermissions);
				int[] granted = new int[asked.requestedPermissions.length];     // all PERMISSION_GRANTED (0)
				screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			StringBuilder texts = new StringBuilder();
			shownTexts(screen.getWindow().getDecorView(), texts);
			System.out.println("Screen " + screen.getClass().getSimpleName() + ":" + texts);
			next = shadowOf(screen).getNextStartedActivity();
		}
	}

	private static void shownTexts(View view, StringBuilder texts) {
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			texts.append(" [").append(((TextView) view).getText()).append(']');
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			shownTexts(((ViewGroup) view).getChildAt(i), texts);
		}
	}
}
