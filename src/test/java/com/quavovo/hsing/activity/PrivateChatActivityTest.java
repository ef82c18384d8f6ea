package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.db.IMMessageDbHelper;
import com.quavovo.hsing.db.SessionDatabase;
import com.quavovo.hsing.event.IMEventDispatcher;
import com.quavovo.hsing.model.IMMessage;
import com.quavovo.hsing.model.SessionItem;
import com.quavovo.hsing.testing.AppFixtures;
import com.quavovo.hsing.utils.FileUtil;
import com.quavovo.hsing.utils.IMMessageManager;
import com.valtemex.hsing.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import JNI.pack.IMInterface;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class PrivateChatActivityTest {
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        Map<String, String> answers = new LinkedHashMap<>();
        answers.put("GetUserInfo", "{\"response_status\":{},\"response_data\":{\"uid\":5201,\"nick\":\"Bob\"}}");
        answers.put("checkImWhiteUser", "{\"response_status\":{},\"response_data\":false}");
        server = new MockWebServer();
        server.setDispatcher(AppFixtures.answers(answers));
        server.start();
        AppFixtures.pointAppAt(server);
        AppFixtures.signIn(1001, "tok");
        AppFixtures.forgetEventListeners();
        HSingApplication.activityCount = 1;
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** Whether a row of the list shows the text (each row bound as the list binds it; the list stands on the screen). */
    private static boolean listShows(RecyclerView list, String text) {
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            if (AppFixtures.showsText(row.itemView, text)) {
                return true;
            }
        }
        return false;
    }

    // J89: the chat shows the stored history, stores a typed message and hands it to the IM channel (offline here:
    // it is kept as failed for a resend), and shows a message that the IM listeners deliver.
    @Test
    public void chatShowsHistorySendsAndReceives() throws Exception {
        HSingApplication app = HSingApplication.getInstance();
        IMMessageManager messages = new IMMessageManager(app);
        messages.saveMessage(messages.createMessage(0, 5201, 5201, 2, 35, "hello from bob", 0, System.currentTimeMillis() - 60000, "Bob"), false, false);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivateChatActivity.class);
        intent.putExtra("opposite_uid", 5201);
        PrivateChatActivity activity = Robolectric.buildActivity(PrivateChatActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.activity_private_chat_recyclerview);
        AppFixtures.waitUntil(() -> listShows(list, "hello from bob"));
        RecordedRequest userInfo = AppFixtures.takeRequest(server, "GetUserInfo");
        assertEquals("5201", AppFixtures.param(userInfo, "uid"));

        EditText input = activity.findViewById(R.id.edit_item_input);
        input.setText("hi bob");
        activity.findViewById(R.id.chat_bottombar_action).performClick();
        AppFixtures.waitUntil(() -> listShows(list, "hi bob"));
        assertEquals("", input.getText().toString());
        ArrayList<IMMessage> stored = new ArrayList<>();
        IMMessageDbHelper.getInstance(app).queryMessages(0, 5201, 20, 0, stored);
        assertEquals(2, stored.size());
        IMMessage sent = stored.get(1);
        assertEquals("hi bob", sent.body);
        assertEquals(1001, sent.speakerId);
        assertEquals(35, sent.type);
        assertEquals(6, sent.status);

        JSONObject incoming = new JSONObject()
                .put("method", 2).put("type", 35).put("uid", 5201).put("body", "are you there")
                .put("info", new JSONObject().put("name", "Bob").toString());
        IMEventDispatcher.getInstance().handleServerEvent(incoming);
        AppFixtures.waitUntil(() -> listShows(list, "are you there"));
        SessionItem session = SessionDatabase.getInstance(app).getLatestSession(false);
        assertEquals(5201, session.mUid);
        assertEquals("are you there", session.mBody);
        assertFalse(activity.isFinishing());
        assertTrue(list.getAdapter().getItemCount() >= 3);
    }

    /** The proto library's private-chat channel as it answers a device: it takes each message and gives its sent id. */
    @Implements(IMInterface.class)
    public static class ImChannel {
        static final List<String> sent = new ArrayList<>();

        @Implementation
        protected static int send(int toUid, int type, String body, String extra) {
            sent.add(toUid + " " + type + " " + body);
            return sent.size();
        }
    }

    // J89: with the chat link up, a typed message is handed to the native private-chat send and is not marked failed.
    @Test
    @Config(shadows = ImChannel.class)
    public void typedMessageIsHandedToTheNativeSend() throws Exception {
        ImChannel.sent.clear();
        FileUtil.createFolders();               // as StartActivity does
        server.setDispatcher(AppFixtures.answers(Map.of(      // another partner (Bob's info stays uncached for the other test)
                "GetUserInfo", "{\"response_status\":{},\"response_data\":{\"uid\":5302,\"nick\":\"Cy\"}}",
                "checkImWhiteUser", "{\"response_status\":{},\"response_data\":false}")));
        IMEventDispatcher.getInstance().handleServerEvent(new JSONObject().put("method", 1).put("sub_type", 1));   // link up
        IMMessageManager messages = new IMMessageManager(HSingApplication.getInstance());
        messages.saveMessage(messages.createMessage(0, 5302, 5302, 2, 35, "are you coming?", 0, System.currentTimeMillis() - 60000, "Cy"), false, false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivateChatActivity.class);
        intent.putExtra("opposite_uid", 5302);
        PrivateChatActivity activity = Robolectric.buildActivity(PrivateChatActivity.class, intent).setup().get();
        AppFixtures.waitUntil(() -> listShows(activity.findViewById(R.id.activity_private_chat_recyclerview), "are you coming?"));
        ((EditText) activity.findViewById(R.id.edit_item_input)).setText("see you at eight");
        activity.findViewById(R.id.chat_bottombar_action).performClick();
        AppFixtures.waitUntil(() -> listShows(activity.findViewById(R.id.activity_private_chat_recyclerview), "see you at eight"));

        assertEquals(List.of("5302 35 see you at eight"), ImChannel.sent);
        ArrayList<IMMessage> stored = new ArrayList<>();
        IMMessageDbHelper.getInstance(HSingApplication.getInstance()).queryMessages(0, 5302, 20, 0, stored);
        assertEquals("see you at eight", stored.get(stored.size() - 1).body);
        assertTrue(stored.get(stored.size() - 1).status != 6);
    }
}
