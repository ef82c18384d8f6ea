/*
 * Tests the clan edit page as its leader opens it, with a server that answers only the base-info
 * update with true. Tapping a name or description row starts the generic EditActivity. The test
 * builds that editor from the captured intent, types into it and confirms with the done menu item.
 * It then checks the update request and what the edit page shows afterwards. A third test checks
 * that touching the cover row opens a photo menu dialog.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.Clan;
import com.quavovo.hsing.testing.AppFixtures;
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

import java.util.Collections;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class EditClanActivityTest {
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        // The only answer is for family.updateBaseInfo; its response_data is simply true.
        server.setDispatcher(AppFixtures.answers(Collections.singletonMap("family.updateBaseInfo",
                "{\"response_status\":{},\"response_data\":true}")));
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

    /** The edit page as the clan space opens it for the clan's leader. */
    private static EditClanActivity leadersPage(Clan clan) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditClanActivity.class);
        intent.putExtra("extra_clan", clan);
        // Role type 2 is passed with the clan, as the leader's user info.
        Clan.ClanUserInfo leader = new Clan.ClanUserInfo();
        leader.type = 2;
        intent.putExtra("extra_clan_uinfo", leader);
        return Robolectric.buildActivity(EditClanActivity.class, intent).setup().get();
    }

    // The clan leader's edit page shows the clan's name; its name row opens the editor, and saving sends the new name for
    // the clan, closes the editor and shows the name on the page.
    @Test
    public void clanNameIsEditedAndShown() throws Exception {
        Clan clan = new Clan();
        clan.fid = 77;
        clan.familyName = "Night Owls";
        EditClanActivity page = leadersPage(clan);
        TextView name = page.findViewById(R.id.clan_name);
        // The name comes straight from the clan in the intent, with no request.
        assertEquals("Night Owls", name.getText().toString());

        page.findViewById(R.id.name_rl).performClick();
        // The row click only records the start intent, so the test builds the editor from it.
        Intent edit = shadowOf(page).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.edit_activity_et)).setText("Early Birds");
        // Confirming through onOptionsItemSelected with the done id runs the save without a menu
        // being shown.
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.done_menu_id));

        // The update carries the clan id 77 and the new name under familyname.
        RecordedRequest request = AppFixtures.takeRequest(server, "family.updateBaseInfo");
        assertEquals("77", AppFixtures.param(request, "fid"));
        assertEquals("Early Birds", AppFixtures.param(request, "familyname"));
        // The editor finishes only after the save answer has arrived. The name view, held from
        // before the edit, must then show the new name without the page being rebuilt.
        AppFixtures.waitUntil(editor::isFinishing);
        assertEquals("Early Birds", name.getText().toString());
    }

    // A description cleared and saved shows the "no description" text again.
    @Test
    public void clearedDescriptionShowsThePlaceholder() throws Exception {
        Clan clan = new Clan();
        clan.fid = 77;
        clan.description = "We sing at night";
        EditClanActivity page = leadersPage(clan);
        page.findViewById(R.id.profile_rl).performClick();
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        ((EditText) editor.findViewById(R.id.edit_activity_et)).setText("");
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.done_menu_id));
        AppFixtures.takeRequest(server, "family.updateBaseInfo");
        TextView description = page.findViewById(R.id.profile_ct);
        // Once cleared, the description view falls back to the clan_no_desc text.
        AppFixtures.waitUntil(() -> page.getString(R.string.clan_no_desc).equals(description.getText().toString()));
    }

    // The leader's touch on the clan cover row opens the photo menu (take a photo, pick from the album).
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void coverRowTouchOpensThePhotoMenu() {
        EditClanActivity page = leadersPage(new Clan());
        // Tapped through the decor view as a touch, not with performClick.
        AppFixtures.tap(page.getWindow().getDecorView(), page.findViewById(R.id.cover_rl));
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu != null && menu.isShowing());
        // The dialog is identified by its album option.
        assertTrue(AppFixtures.showsText(menu.getWindow().getDecorView(), page.getString(R.string.select_from_album)));
    }
}
