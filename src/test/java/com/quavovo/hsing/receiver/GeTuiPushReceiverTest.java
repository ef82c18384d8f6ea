/*
 * Feeds push payloads straight into the receiver's onReceive with the app not running. A payload
 * that parses and names a controller starts StartActivity. The named page and its extras are
 * parked on the application instance, from which the test reads them. The report id and report uid
 * sent with the push reappear on that parked intent under push-specific extra names. getPageName
 * is checked alongside, for a known controller and for an unparseable payload.
 */
package com.quavovo.hsing.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.StartActivity;
import com.quavovo.hsing.activity.UserSpaceActivity;
import com.quavovo.hsing.utils.ActivityLauncher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GeTuiPushReceiverTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// With the stack empty, the receiver has to start the launcher rather than the page
		// itself.
		ActivityLauncher.clearActivityStack();     // the app isn't running
	}

	private void receive(String payload) {
		// "extra_report_id" reappears as "extra_push_id" and "extra_report_uid" as
		// "extra_push_category" on the parked intent.
		Intent push = new Intent("action_get_payload").putExtra("extra_data", payload)
				.putExtra("extra_report_id", "p1").putExtra("extra_report_uid", 3);
		// Calling onReceive directly skips broadcast delivery, so the started activity is queued
		// synchronously.
		new GeTuiPushReceiver().onReceive(app, push);
	}

	// A tapped push whose controller names a page starts the app, which keeps the page and its extras for the main screen.
	@Test
	public void pushStartsTheAppWithThePageItNames() {
		receive("{\"controller\":\"" + UserSpaceActivity.class.getName() + "\",\"uid\":1001,\"name\":\"Amy\"}");
		Intent start = shadowOf(app).getNextStartedActivity();
		assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
		HSingApplication session = HSingApplication.getInstance();
		assertEquals(UserSpaceActivity.class.getName(), session.getPendingActivityName());
		// The parked intent carries every payload field besides the controller, uid and name here,
		// as extras.
		Intent page = session.getPendingIntent();
		assertEquals(1001, page.getIntExtra("uid", 0));
		assertEquals("Amy", page.getStringExtra("name"));
		assertEquals("p1", page.getStringExtra("extra_push_id"));
		assertEquals(3, page.getIntExtra("extra_push_category", 0));
		// A payload holding only the controller is enough for the page label.
		assertEquals("用户页", GeTuiPushReceiver.getPageName(
				"{\"controller\":\"" + UserSpaceActivity.class.getName() + "\"}"));
	}

	// A payload that isn't JSON, or names no page, opens nothing.
	@Test
	public void brokenPayloadOpensNothing() {
		// The first payload fails to parse; the second parses but has no controller.
		receive("not json");
		receive("{\"uid\":1001}");
		// One null covers both calls, since any start from either would still be queued here.
		assertNull(shadowOf(app).getNextStartedActivity());
		// A payload that fails to parse gets the fallback label.
		assertEquals("其他", GeTuiPushReceiver.getPageName("not json"));
	}
}
