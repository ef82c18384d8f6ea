/*
 * Walks the toolbar's live menu into the anchor's own live room and through the prepare-to-start
 * request. The Live.prepare2start status in each answer decides which confirm dialog appears and
 * which screen its OK button opens. startFromMenu checks the launch intent, builds the room
 * activity from it, and waits until the base-info reply has filled the title. confirmShowing then
 * waits for the expected dialog.
 */
package com.quavovo.hsing.views.popwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.badlogic.gdx.utils.GdxNativesLoader;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.AccountBindingActivity;
import com.quavovo.hsing.activity.BaseWebViewActivity;
import com.quavovo.hsing.room.live.LiveRoomWrapperActivity;
import com.quavovo.hsing.room.live.ShadowLiveRoomJNI;
import com.quavovo.hsing.room.live.control.LiveRoomService;
import com.quavovo.hsing.testing.AppFixtures;
import com.quavovo.hsing.utils.ApiConfig;
import com.quavovo.hsing.utils.Constants;
import com.quavovo.hsing.utils.UrlConfig;
import com.valtemex.hsing.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLiveRoomJNI.class)
public class LiveMenuPopupTest {
    private final MockWebServer server = new MockWebServer();
    /**
     * Replies keyed by API method name; each test adds its prepare2start answer before calling
     * startFromMenu.
     */
    private final Map<String, String> answers = new LinkedHashMap<>();

    @Before
    public void setUp() throws Exception {
        // Uid 3801 matches the uid in the base-info reply and the extra_anchor_uid the menu must
        // send.
        AppFixtures.signIn(3801, "tok");
        HSingApplication.activityCount = 1;
        // Turns off libGDX native library loading, which the JVM test runtime cannot do.
        GdxNativesLoader.disableNativesLoading = true;
        // Clears the shadow's recorded state so one test does not see another's.
        ShadowLiveRoomJNI.reset();
        // Granted up front, so permission checks in the start flow succeed under Robolectric.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The base-info reply whose live_title startFromMenu waits to see in the title field.
        answers.put("Live.getBaseInfo", "{\"response_status\":{},\"response_data\":{\"live_title\":\"Night songs\",\"status\":1,\"uid\":3801}}");
        server.setDispatcher(AppFixtures.answers(answers));
        server.start();
        AppFixtures.pointAppAt(server);
        // The anchor host is also pointed at the mock server, and Constants is refreshed only
        // after that change.
        UrlConfig.anchorHost = server.getHostName();
        Constants.refresh();
    }

    @After
    public void tearDown() throws Exception {
        LiveRoomService.instance.release();
        server.shutdown();
    }

    /** The toolbar's live menu → "start live": the anchor's own room opens in start mode; its prepare screen is shown. */
    private LiveRoomWrapperActivity startFromMenu() throws Exception {
        FragmentActivity main = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LiveMenuPopup menu = new LiveMenuPopup(main);
        menu.getContentView().findViewById(R.id.lyStartLive).performClick();
        // Runs the main looper's posted work, so the click's activity start has been recorded
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric only records the start, so the test builds the room activity itself from
        // this intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LiveRoomWrapperActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("extra_start_live", false));
        assertEquals(3801, intent.getIntExtra("extra_anchor_uid", 0));
        // Created, started and post-created but not resumed, which is enough for the prepare
        // screen to load.
        LiveRoomWrapperActivity room = Robolectric.buildActivity(LiveRoomWrapperActivity.class, intent).create().start().postCreate(null).get();
        AppFixtures.takeRequest(server, "Live.getBaseInfo");
        EditText title = room.findViewById(R.id.etLiveTitle);
        // The title field is filled from the base-info reply, so this also waits for that reply to
        // be applied.
        AppFixtures.waitUntil(() -> "Night songs".equals(title.getText().toString()));
        return room;
    }

    private static View startButton(LiveRoomWrapperActivity room) {
        // Finds the start screen's binding through its title view and returns its tvTag4 view,
        // which the tests click to start.
        return androidx.databinding.DataBindingUtil.<com.valtemex.hsing.databinding.LayoutStartLiveBinding>findBinding(room.findViewById(R.id.etLiveTitle)).tvTag4;
    }

    // Start live from the menu: the prepare request carries the typed title; a not-qualified anchor is sent to the certification page
    @Test
    public void notQualifiedAnchorGoesToCertification() throws Exception {
        // Status 4 leads to the not-qualified branch; the unbound-phone test uses 5.
        answers.put("Live.prepare2start", "{\"response_status\":{},\"response_data\":{\"status\":4}}");
        LiveRoomWrapperActivity room = startFromMenu();
        ((EditText) room.findViewById(R.id.etLiveTitle)).setText("Late show");

        startButton(room).performClick();
        assertEquals("Late show", AppFixtures.param(AppFixtures.takeRequest(server, "Live.prepare2start"), "title"));
        // Waits for the confirm dialog carrying the not-qualified message, then presses its OK
        // button.
        Dialog confirm = confirmShowing(R.string.live_no_permission_tip);
        confirm.findViewById(R.id.rc_dialog_bottom_ok).performClick();
        Intent next = shadowOf(room).getNextStartedActivity();
        assertEquals(BaseWebViewActivity.class.getName(), next.getComponent().getClassName());
        // The web page opened is the certification URL from ApiConfig, passed under
        // base_webview_url.
        assertEquals(ApiConfig.liveCertNotQualifiedUrl, next.getStringExtra("base_webview_url"));
    }

    /** Waits for the room's confirm dialog with the message. */
    private static Dialog confirmShowing(int message) {
        String tip = RuntimeEnvironment.getApplication().getString(message);
        // Earlier dialogs may lack the message view, so each condition is checked before the text
        // is compared.
        AppFixtures.waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_message) != null
                && tip.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_message)).getText().toString()));
        return ShadowDialog.getLatestDialog();
    }

    // An anchor who must bind a phone is told so and sent to the binding screen
    @Test
    public void unboundPhoneGoesToBinding() throws Exception {
        // Status 5 leads to the bind-phone branch.
        answers.put("Live.prepare2start", "{\"response_status\":{},\"response_data\":{\"status\":5}}");
        LiveRoomWrapperActivity room = startFromMenu();

        startButton(room).performClick();
        // The request is consumed here, but its parameters are not checked.
        AppFixtures.takeRequest(server, "Live.prepare2start");
        Dialog confirm = confirmShowing(R.string.live_bind_phone_tip);
        confirm.findViewById(R.id.rc_dialog_bottom_ok).performClick();
        Intent next = shadowOf(room).getNextStartedActivity();
        assertEquals(AccountBindingActivity.class.getName(), next.getComponent().getClassName());
    }
}
