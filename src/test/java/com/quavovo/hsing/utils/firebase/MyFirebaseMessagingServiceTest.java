/*
 * Drives the FCM message service under Robolectric with a data-only message and follows it through
 * the notification and the tap. The title and body become the notification text. The content
 * intent targets GeTuiPushReceiver. With no activity on the stack, that receiver starts
 * StartActivity and stores the named page and the push id on the application.
 */
package com.quavovo.hsing.utils.firebase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.StartActivity;
import com.quavovo.hsing.activity.UserSpaceActivity;
import com.quavovo.hsing.receiver.GeTuiPushReceiver;
import com.quavovo.hsing.utils.ActivityLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

	// An FCM push becomes a notification; tapping it opens the page that the push names.
	@Test
	public void pushNotificationOpensItsPage() {
		Application app = RuntimeEnvironment.getApplication();
		// The grant lets the service post its notification on platform levels that require this
		// runtime permission.
		shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
		ActivityLauncher.clearActivityStack();     // the app isn't running
		Map<String, String> data = new HashMap<>();
		data.put("title", "New work");
		data.put("body", "Amy sang a song");
		// The data field is a JSON string inside the map: id comes back as the extra_push_id
		// extra, and android.controller names the activity class to open.
		data.put("data", "{\"id\":\"p9\",\"android\":{\"controller\":\"" + UserSpaceActivity.class.getName() + "\",\"uid\":1001}}");
		// setupService creates the service through its lifecycle, so onMessageReceived runs on a
		// service in the state the platform would give it.
		Robolectric.setupService(MyFirebaseMessagingService.class)
				.onMessageReceived(new RemoteMessage.Builder("hsing@fcm").setData(data).build());

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(manager).getAllNotifications().size());
		Notification shown = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("New work", shadowOf(shown).getContentTitle().toString());
		assertEquals("Amy sang a song", shadowOf(shown).getContentText().toString());

		// The tap hands the push to the app's push receiver, which starts the app for the page.
		Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(GeTuiPushReceiver.class.getName(), tap.getComponent().getClassName());
		// The receiver is called directly with that intent instead of through a broadcast, so its
		// effects can be checked at once.
		new GeTuiPushReceiver().onReceive(app, tap);
		assertEquals(StartActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// With the stack empty, the target page is not started yet; it is kept as pending on the
		// application while StartActivity is launched.
		assertEquals(UserSpaceActivity.class.getName(), HSingApplication.getInstance().getPendingActivityName());
		assertEquals("p9", HSingApplication.getInstance().getPendingIntent().getStringExtra("extra_push_id"));
	}
}
