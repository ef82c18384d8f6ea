/*
 * Robolectric tests for the special gift offer that pops up when a viewer joins a live room. Each
 * test signs in, joins room 5001 through the shadow native layer, and serves canned JSON from a
 * MockWebServer keyed by API method name. offerAfterJoin replays the join-success callback, waits
 * for the offer request and then for the dialog, and returns the dialog's binding. Tests add their
 * check and buy answers before calling it, because the pay button's label depends on the check
 * answer. tearDown releases the shared LiveRoomService and the shadow so no room state carries
 * into the next test.
 */
package com.quavovo.hsing.room.live.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Looper;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentActivity;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.event.LiveRoomCallbacks;
import com.quavovo.hsing.room.live.ShadowLiveRoomJNI;
import com.quavovo.hsing.room.live.base.LiveDialogHelper;
import com.quavovo.hsing.room.live.control.LiveRoomService;
import com.quavovo.hsing.testing.AppFixtures;
import com.quavovo.hsing.utils.AppPrefs;
import com.valtemex.hsing.R;
import com.valtemex.hsing.databinding.SpecialGiftBinding;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import JNI.pack.RoomCallbackType;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLiveRoomJNI.class)
public class SpecialGiftDialogTest {
    /**
     * Fake backend for the app's HTTP calls; setUp points the app at it, and tests read what it
     * received through AppFixtures.takeRequest.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * Canned answers keyed by API method name; tests add entries after setUp has built the
     * dispatcher over this map, so the dispatcher reads it when each request arrives.
     */
    private final Map<String, String> answers = new LinkedHashMap<>();
    private FragmentActivity room;

    @Before
    public void setUp() throws Exception {
        AppFixtures.signIn(3902, "tok");
        HSingApplication.activityCount = 1;
        // Zeroing the last-pop time makes this join count as the first entry of the day, which the
        // offer pop-up depends on.
        AppPrefs.getInstance().putLong("key_last_pop_special_gift_mil", 0L);
        ShadowLiveRoomJNI.reset();
        // The shadow native room puts the signed-in user 3902 into room 5001 of anchor Mia before
        // any activity exists.
        ShadowLiveRoomJNI.join(5001, "Mia", 3902, "Me");
        // The dialog shows this answer's name and price, and the buy request must carry its
        // special_id s7 rather than the gift id 88.
        answers.put("Gift.specialOffer", "{\"response_status\":{},\"response_data\":{\"id\":\"88\",\"name\":\"Golden mic\","
                + "\"image\":\"\",\"web_preview_url\":\"\",\"special_price\":\"99\",\"special_id\":\"s7\"}}");
        server.setDispatcher(AppFixtures.answers(answers));
        server.start();
        AppFixtures.pointAppAt(server);
    }

    @After
    public void tearDown() throws Exception {
        // The service is a shared instance and the shadow keeps static room state, so both are
        // released here; otherwise the next test would start inside this room.
        LiveRoomService.instance.release();
        ShadowLiveRoomJNI.reset();
        server.shutdown();
    }

    /** A viewer's first entry of the day: the room's offer is fetched and pops up 30 s later. */
    private SpecialGiftBinding offerAfterJoin() throws Exception {
        room = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LiveRoomService.instance.init();
        // Built only for its effect on the room; the test keeps no reference, yet the offer dialog
        // later turns up in this room's fragment manager.
        new LiveDialogHelper(room);
        // Replays the native join-success callback as a JSON event: the method field holds the
        // enum's ordinal, plus room 5001, an empty contributor list and empty properties.
        LiveRoomCallbacks.getInstance().dispatchJsonEvent(new JSONObject().put("method", RoomCallbackType.OnJoinSuccess.ordinal())
                .put("roomId", 5001).put("contriUInfos", "[]").put("propers", new JSONObject()));
        // Runs the work the join event posted to the main looper, which is what leads to the offer
        // request.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Blocks until the offer request arrives, then waits up to one second for the dialog to
        // appear under its tag.
        AppFixtures.takeRequest(server, "Gift.specialOffer");
        AppFixtures.waitUntil(() -> room.getSupportFragmentManager().findFragmentByTag("specialGiftDialog") != null,
                Duration.ofSeconds(1));
        SpecialGiftDialog dialog = (SpecialGiftDialog) room.getSupportFragmentManager().findFragmentByTag("specialGiftDialog");
        // The dialog's view was inflated through data binding, so its binding is read back from
        // that view.
        return DataBindingUtil.getBinding(dialog.getView());
    }

    // The special offer pops up with its gift and price; when the server offers it for buying, "buy" buys it by its special id
    @Test
    public void buysOfferedGift() throws Exception {
        // Status 1 in the check answer is what turns the pay button into the buy label awaited
        // below.
        answers.put("Gift.checkForSpecialOffer", "{\"response_status\":{},\"response_data\":{\"status\":1}}");
        answers.put("Gift.buySpecialOffer", "{\"response_status\":{},\"response_data\":true}");
        SpecialGiftBinding offer = offerAfterJoin();
        assertEquals("Golden mic", offer.tvSpecialGiftName.getText().toString());
        assertEquals("99", offer.tvSpecialGiftPrice.getText().toString());
        String buy = RuntimeEnvironment.getApplication().getString(R.string.buy_special_gift);
        AppFixtures.waitUntil(() -> buy.equals(offer.tvSpecialGiftPay.getText().toString()));

        // The click sends the purchase with the offer's special_id taken from the offer answer.
        offer.tvSpecialGiftPay.performClick();
        assertEquals("s7", AppFixtures.param(AppFixtures.takeRequest(server, "Gift.buySpecialOffer"), "special_id"));
        String bought = RuntimeEnvironment.getApplication().getString(R.string.special_gift_buy_success);
        AppFixtures.waitUntil(() -> bought.equals(AppFixtures.latestToast()));
        // A successful buy closes the dialog, so its tag is gone from the fragment manager.
        assertNull(room.getSupportFragmentManager().findFragmentByTag("specialGiftDialog"));
    }

    // A refused purchase shows the server's words and keeps the offer open
    @Test
    public void refusedPurchaseShowsReason() throws Exception {
        answers.put("Gift.checkForSpecialOffer", "{\"response_status\":{},\"response_data\":{\"status\":1}}");
        // A nonzero code with an error text counts as a refusal, and the toast shows that error
        // text unchanged.
        answers.put("Gift.buySpecialOffer", "{\"response_status\":{\"code\":2,\"error\":\"Not enough coins\"}}");
        SpecialGiftBinding offer = offerAfterJoin();
        String buy = RuntimeEnvironment.getApplication().getString(R.string.buy_special_gift);
        AppFixtures.waitUntil(() -> buy.equals(offer.tvSpecialGiftPay.getText().toString()));
        offer.tvSpecialGiftPay.performClick();
        AppFixtures.waitUntil(() -> "Not enough coins".equals(AppFixtures.latestToast()));
        // Unlike a success, a refusal leaves the dialog in place.
        org.junit.Assert.assertNotNull(room.getSupportFragmentManager().findFragmentByTag("specialGiftDialog"));
    }
}
