package com.quavovo.hsing.activity.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.quavovo.hsing.activity.UserSpaceActivity;
import com.quavovo.hsing.activity.WalletActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotifyActivityTest {

	/** Opens a link as the browser or another app does (the manifest's VIEW filter). */
	private NotifyActivity open(String link) {
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(RuntimeEnvironment.getApplication(), NotifyActivity.class);
		return Robolectric.buildActivity(NotifyActivity.class, view).setup().get();
	}

	// A link to the app's host opens the page named after notify_url_suffix; the attribution host "adl" opens its path.
	@Test
	public void deepLinksOpenTheirPage() {
		Application app = RuntimeEnvironment.getApplication();
		NotifyActivity link = open("hsing://hsing/notify/myPage%3Fuid%3D1001");
		assertTrue(link.isFinishing());
		Intent page = shadowOf(app).getNextStartedActivity();
		assertEquals(UserSpaceActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(1001, page.getIntExtra("uid", 0));

		assertTrue(open("hsing://adl/wallet").isFinishing());
		assertEquals(WalletActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	// Another host, or a link with no known page, only closes.
	@Test
	public void unknownLinksOnlyClose() {
		assertTrue(open("hsing://elsewhere/notify/wallet").isFinishing());
		assertTrue(open("hsing://hsing/notify/nosuchpage").isFinishing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
