/*
 * Checks that the room share panel copies the current room's invitation link when its copy-link
 * target is clicked, and closes afterwards. The panel is wired up as the room's dialog manager
 * wires it, with a room share handler as its callback. setUp signs in user 1001 and makes room
 * 5001 the current room, so the copied link must carry both ids. tearDown clears the current room
 * afterwards.
 */
package com.quavovo.hsing.ui.songfriends;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.KRoom;
import com.quavovo.hsing.testing.AppFixtures;
import com.quavovo.hsing.utils.KRoomHandler;
import com.quavovo.hsing.utils.RoomShareHandler;
import com.valtemex.hsing.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SharePopupWindowTest {

    @Before
    public void setUp() throws Exception {
        AppFixtures.signIn(1001, "tok");
        // Sets the app's activity count to one, as it would be once the app is running.
        HSingApplication.activityCount = 1;
        AppFixtures.startFacebookSdk();
        // The room parsed here is the one whose rid, 5001, the copied link must carry. Its owner,
        // 2002, is not the signed-in user 1001.
        KRoomHandler.getInstance().setCurrentRoom(KRoom.parseToKRoom(new JSONObject("{\"rid\":5001,\"rname\":\"Room A\",\"owner\":2002}")));
    }

    @After
    public void tearDown() {
        // The current room lives in a shared singleton, so it would carry over into later tests
        // unless it is cleared here.
        KRoomHandler.getInstance().setCurrentRoom(null);
    }

    // From the room's share panel the user copies the room's invitation link.
    @Test
    public void copiesTheRoomsLink() {
        FragmentActivity room = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // As the room's dialog manager builds it: the panel, and the room's share handler as its callback.
        SharePopupWindow panel = new SharePopupWindow(room, null, "Invite friends", false, 0);
        // The panel must exist first, because create takes it as the target it is hooked to.
        RoomShareHandler.create(room, panel);
        panel.showAtLocation(room.getWindow().getDecorView(), 0, 0, 0);

        RecyclerView targets = panel.getContentView().findViewById(R.id.friend_song_share_pop_gridview);
        // The grid is measured and laid out by hand so that its view holders exist. Without this,
        // findViewHolderForAdapterPosition returns null for a position that has not been laid out.
        targets.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        targets.layout(0, 0, 1080, 1920);
        // Instagram, Zalo, Zalo moments, Facebook, Messenger, LINE, WeChat, copy link.
        targets.findViewHolderForAdapterPosition(7).itemView.performClick();

        ClipboardManager clipboard = (ClipboardManager) HSingApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        String link = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // Passing the link as the message shows the whole link when the check fails. It must hold
        // room 5001 and user 1001.
        assertTrue(link, link.contains("share_ktv/index.html?rid=5001&uid=1001"));
        assertFalse(panel.isShowing());
    }
}
