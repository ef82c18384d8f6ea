package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.testing.AppFixtures;
import com.quavovo.hsing.utils.UserInfoManager;
import com.valtemex.hsing.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        AppFixtures.pointAppAt(server);
        AppFixtures.signIn(1001, "tok");
        AppFixtures.forgetEventListeners();
        HSingApplication.activityCount = 1;
        // The signed-in user's own info, as the app keeps it after fetching it (the editor edits its nick).
        UserInfo self = new UserInfo();
        self.uid = 1001;
        self.nick = "Sue";
        UserInfoManager.getInstance().updateUserInfo(self);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** Opens the profile page and, by a touch on its nick row, the editor, with the nick typed in. */
    private EditActivity editNick(UserInfoActivity profile, String nick) {
        AppFixtures.tap(profile.getWindow().getDecorView(), profile.findViewById(R.id.activity_user_info_nick_layout));
        Intent edit = shadowOf(profile).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.edit_activity_et)).setText(nick);
        return editor;
    }

    // The profile page's nick row opens the editor; saving sends the new nick, and once the server takes it the
    // editor closes and the profile shows it.
    @Test
    public void editNickSavesAndShowsIt() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"response_status\":{},\"response_data\":true}"));
        UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class)).setup().get();
        EditActivity editor = editNick(profile, "Singer Sue");
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.done_menu_id));

        RecordedRequest request = AppFixtures.takeRequest(server, "UpdateBaseInfo");
        assertEquals("Singer Sue", AppFixtures.param(request, "nick"));
        AppFixtures.waitUntil(editor::isFinishing);
        assertEquals("Singer Sue", ((TextView) profile.findViewById(R.id.activity_user_info_nick_tv)).getText().toString());
        assertEquals("Singer Sue", UserInfoManager.getInstance().getSelfUserInfo().nick);
    }

    // A letter typed into a nick that holds a space goes in, and the letters before it stay.
    @Test
    public void letterTypedIntoANickWithASpaceKeepsTheNick() throws Exception {
        UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class)).setup().get();
        EditText field = editNick(profile, "Singer Sue").findViewById(R.id.edit_activity_et);
        field.setSelection(6);
        field.getText().insert(6, "s");
        assertEquals("Singers Sue", field.getText().toString());
    }

    // A nick over the 20-byte limit is refused before any request; a nick the server refuses keeps the editor
    // open with the retry tip.
    @Test
    public void tooLongOrRefusedNickKeepsTheEditorOpen() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"response_status\":{},\"response_data\":false}"));
        UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class)).setup().get();
        EditActivity editor = editNick(profile, "A nick far longer than twenty bytes");
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.done_menu_id));
        assertEquals(editor.getString(R.string.char_number_illegal), AppFixtures.latestToast());
        assertEquals(0, server.getRequestCount());

        ((EditText) editor.findViewById(R.id.edit_activity_et)).setText("Taken");
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.done_menu_id));
        AppFixtures.takeRequest(server, "UpdateBaseInfo");
        AppFixtures.waitUntil(() -> editor.getString(R.string.modify_fail_retry).equals(AppFixtures.latestToast()));
        assertFalse(editor.isFinishing());
        assertTrue(!"Taken".equals(UserInfoManager.getInstance().getSelfUserInfo().nick));
    }

    // The portrait row opens the photo menu, and a touch on its Cancel closes it.
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void photoMenuClosesOnCancel() throws Exception {
        UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class)).setup().get();
        AppFixtures.tap(profile.getWindow().getDecorView(), profile.findViewById(R.id.activity_user_info_portrait_layout));
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        AppFixtures.touch(AppFixtures.textView(AppFixtures.layOut(menu.getWindow().getDecorView()), profile.getString(R.string.cancel)));
        assertFalse(menu.isShowing());
    }
}
