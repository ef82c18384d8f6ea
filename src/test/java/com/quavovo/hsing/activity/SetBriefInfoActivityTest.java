package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.testing.AppFixtures;
import com.valtemex.hsing.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class SetBriefInfoActivityTest {
	private MockWebServer server;
	private final Map<String, String> answers = new HashMap<>();

	@Before
	public void setUp() throws Exception {
		HSingApplication.activityCount = 1;     // the launcher ran (StartActivity counts itself)
		AppFixtures.allowClicks();
		server = new MockWebServer();
		server.setDispatcher(AppFixtures.answers(answers));
		server.start();
		AppFixtures.pointAppAt(server);
		AppFixtures.signIn(1001, "tok");
	}

	@After
	public void tearDown() throws Exception {
		server.shutdown();
	}

	/** Opens the page as the registration does, fills the nick, picks male and taps "done". */
	private SetBriefInfoActivity submit(String nick) {
		SetBriefInfoActivity page = Robolectric.buildActivity(SetBriefInfoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SetBriefInfoActivity.class)).setup().get();
		((EditText) page.findViewById(R.id.profile_nick_et)).setText(nick);
		page.findViewById(R.id.sex_man_option).performClick();
		shadowOf(Looper.getMainLooper()).idle();     // a second tap at once is taken for the same one
		page.findViewById(R.id.profile_done_tv).performClick();
		return page;
	}

	// After sign-up the user sends nick and sex; once the server takes them the main screen opens.
	@Test
	public void briefProfileIsSavedThenMainOpens() throws Exception {
		answers.put("UpdateBaseInfo", "{\"response_status\":{},\"response_data\":true}");
		SetBriefInfoActivity page = submit("Amy");
		RecordedRequest update = AppFixtures.takeRequest(server, "UpdateBaseInfo");
		assertEquals("Amy", AppFixtures.param(update, "nick"));
		assertEquals("0", AppFixtures.param(update, "sex"));
		assertEquals("1001", AppFixtures.param(update, "uid"));
		AppFixtures.waitUntil(page::isFinishing);
		Intent main = shadowOf(page).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertFalse(main.getBooleanExtra("need_upload_portrait", true));
	}

	// A refusal by the server keeps the page with a notice; a nick with an emoji is refused before sending.
	@Test
	public void refusedProfileStaysOnThePage() throws Exception {
		answers.put("UpdateBaseInfo", "{\"response_status\":{\"code\":500},\"response_data\":false}");
		SetBriefInfoActivity page = submit("Amy");
		AppFixtures.takeRequest(server, "UpdateBaseInfo");
		AppFixtures.waitUntil(() -> HSingApplication.getResString(R.string.upload_fail).equals(AppFixtures.latestToast()));
		assertFalse(page.isFinishing());

		shadowOf(Looper.getMainLooper()).idle();
		submit("Amy\uD83D\uDE00");
		assertEquals(HSingApplication.getResString(R.string.nick_cant_contain_expression), AppFixtures.latestToast());
	}
}
