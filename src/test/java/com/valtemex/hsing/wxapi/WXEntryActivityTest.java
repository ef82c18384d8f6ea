package com.valtemex.hsing.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.testing.AppFixtures;
import com.quavovo.hsing.utils.ShareReporter;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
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
public class WXEntryActivityTest {
	private MockWebServer server;
	private final Map<String, String> answers = new HashMap<>();

	@Before
	public void setUp() throws Exception {
		server = new MockWebServer();
		server.setDispatcher(AppFixtures.answers(answers));
		server.start();
		AppFixtures.pointAppAt(server);
		AppFixtures.signIn(1001, "tok");
		AppFixtures.startFacebookSdk();     // the SDK's init provider runs at a device's process start
		// What the share panel sets before it hands the work to WeChat's friends (target 2).
		WXEntryActivity.shareMode = 1;
		WXEntryActivity.shareTarget = 2;
		WXEntryActivity.shareLink = "";
		WXEntryActivity.shareEvent = null;
		WXEntryActivity.shareCallback = new ShareReporter(555);
	}

	@After
	public void tearDown() throws Exception {
		WXEntryActivity.shareCallback = null;
		server.shutdown();
	}

	/** WeChat opens the callback page and its SDK hands the page the answer. */
	private WXEntryActivity answer(int errCode) {
		WXEntryActivity page = Robolectric.buildActivity(WXEntryActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)).setup().get();
		SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
		resp.errCode = errCode;
		page.onResp(resp);
		return page;
	}

	// Back from a successful WeChat share, the app tells its server which work was shared where, and the page closes.
	@Test
	public void successfulShareIsReported() throws Exception {
		WXEntryActivity.shareLink = "http://act.localhost/event?id=9";
		WXEntryActivity page = answer(BaseResp.ErrCode.ERR_OK);
		assertTrue(page.isFinishing());
		RecordedRequest work = AppFixtures.takeRequest(server, "ShareMessage");
		assertEquals("555", AppFixtures.param(work, "sid"));
		assertEquals("2", AppFixtures.param(work, "type"));
		assertEquals("", WXEntryActivity.shareLink);
	}

	// A cancelled share says so and reports nothing.
	@Test
	public void cancelledShareIsOnlyShown() throws Exception {
		WXEntryActivity page = answer(BaseResp.ErrCode.ERR_USER_CANCEL);
		assertTrue(page.isFinishing());
		assertEquals(HSingApplication.getResString(R.string.share_cancel), AppFixtures.latestToast());
		assertEquals(null, server.takeRequest(300, java.util.concurrent.TimeUnit.MILLISECONDS));
	}
}
