/*
 * A Robolectric test of the chat bar in a room screen, backed by a MockWebServer that has no
 * canned answers. setUp signs in, turns off libGDX native loading and drops any room handler left
 * over from an earlier test. The test opens the room screen only as far as start, idles the main
 * looper, and then drives the chat button, the text input and the bullet-comment checkbox.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.KRoom;
import com.quavovo.hsing.room.kroom.KRoomChatBottomView;
import com.quavovo.hsing.testing.AppFixtures;
import com.quavovo.hsing.utils.KRoomHandler;
import com.quavovo.hsing.views.ChatInputLayout;
import com.valtemex.hsing.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class KRoomWrapperActivityChatTest {
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        // An empty map: no KTV method gets a canned answer.
        server.setDispatcher(AppFixtures.answers(Map.of()));
        server.start();
        AppFixtures.pointAppAt(server);
        AppFixtures.signIn(1001, "tok");
        HSingApplication.activityCount = 1;
        // Stops libGDX from loading its native libraries, which the JVM running the test cannot
        // load.
        com.badlogic.gdx.utils.GdxNativesLoader.disableNativesLoading = true;
        AppFixtures.dropSingleton(KRoomHandler.class, "instance");     // an earlier test's room handler
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    // In a room, the chat button shows the chat bar; a typed chat line is handed on (to the room's native
    // messaging) and the input clears; ticking the bullet-comment box turns the hint into the bullet-comment hint and back.
    @Test
    public void aChatLineIsSentAndTheBulletCommentBoxSwitchesTheHint() throws Exception {
        // Passed as a Serializable extra under the key the screen reads for its room.
        KRoom room = KRoom.parseToKRoom(new JSONObject("{\"rid\":5002,\"rname\":\"Room C\",\"room_type\":\"ktv\"}"));
        Bundle extras = new Bundle();
        extras.putSerializable("extra_kroom_info", room);
        Intent intent = new Intent(HSingApplication.getInstance(), KRoomWrapperActivity.class).putExtras(extras);
        // Stops at start; resume is not reached.
        KRoomWrapperActivity activity = Robolectric.buildActivity(KRoomWrapperActivity.class, intent).create().start().get();
        // Runs tasks the screen posted during create and start, so its room views exist before the
        // test looks them up.
        shadowOf(Looper.getMainLooper()).idle();

        ChatInputLayout chat = activity.findViewById(R.id.chat_input_box);
        ((KRoomChatBottomView) activity.findViewById(R.id.bottom_rl)).findButtonView(15).performClick();     // the chat button
        assertEquals(View.VISIBLE, chat.getVisibility());
        EditText input = chat.findViewById(R.id.edit_item_input);
        input.setText("hello room");
        chat.findViewById(R.id.chat_bottombar_action).performClick();
        // An empty input shows that the send action took the line.
        assertEquals("", input.getText().toString());

        CheckBox danmu = chat.findViewById(R.id.chat_bottombar_tanmu_cb);
        danmu.setChecked(true);
        // The expected hint is built from the same static counter the screen uses, so the check
        // holds whether free bullet comments remain or not. The free-count string is formatted in
        // Locale.US.
        String danmuHint = KRoomHandler.danmuFreeCount > 0
                ? String.format(java.util.Locale.US, HSingApplication.getResString(R.string.danmu_free_count), KRoomHandler.danmuFreeCount)
                : HSingApplication.getResString(R.string.danmu_hint);
        assertEquals(danmuHint, input.getHint().toString());
        danmu.setChecked(false);
        // Unticking the box restores the normal chat hint.
        assertEquals(HSingApplication.getResString(R.string.chat_with_us), input.getHint().toString());
    }
}
