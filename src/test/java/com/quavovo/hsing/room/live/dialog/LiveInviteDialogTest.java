/*
 * Tests the anchor's invite flow: InviteViewModel decides from the anchor's member record whether
 * the invite box may open, and the box passes the typed words to the shadowed room client.
 * joinWithInvites sets up, in order, the join, an anchor record holding the invite quota, the host
 * activity, the service and dialog helper, the OnJoinSuccess event and an idle looper, and only
 * then fetches the view model from the service's owner.
 */
package com.quavovo.hsing.room.live.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.event.LiveRoomCallbacks;
import com.quavovo.hsing.room.live.ShadowLiveRoomJNI;
import com.quavovo.hsing.room.live.base.LiveDialogHelper;
import com.quavovo.hsing.room.live.control.LiveRoomService;
import com.quavovo.hsing.room.live.viewmodel.InviteViewModel;
import com.quavovo.hsing.testing.AppFixtures;
import com.quavovo.hsing.utils.TextUtil;
import com.valtemex.hsing.R;
import com.valtemex.hsing.databinding.InviteInputBinding;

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

import JNI.pack.RoomCallbackType;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLiveRoomJNI.class)
public class LiveInviteDialogTest {
    private FragmentActivity room;

    @Before
    public void setUp() {
        AppFixtures.signIn(5001, "tok");
        HSingApplication.activityCount = 1;
        ShadowLiveRoomJNI.reset();
    }

    @After
    public void tearDown() {
        LiveRoomService.instance.release();
        ShadowLiveRoomJNI.reset();
    }

    /** The anchor's room is joined; the client's record of the anchor holds the invite quota. */
    private InviteViewModel joinWithInvites(int total, int left) throws Exception {
        ShadowLiveRoomJNI.join(5001, "Mia", 5001, "Mia");
        // Overwrites the record join just stored for 5001: still role 500, but its properties now
        // carry the quota as strings, invite_total for the total and invite_cnt for invites left,
        // with a zero countdown.
        ShadowLiveRoomJNI.users.put(5001, "{\"uid\":5001,\"nick\":\"Mia\",\"role\":500,\"propers\":{\"nb_type\":\"0\",\"is_noble\":\"0\","
                + "\"invite_total\":\"" + total + "\",\"invite_cnt\":\"" + left + "\",\"invite_countdown\":\"0\"}}");
        room = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LiveRoomService.instance.init();
        new LiveDialogHelper(room);
        LiveRoomCallbacks.getInstance().dispatchJsonEvent(new JSONObject().put("method", RoomCallbackType.OnJoinSuccess.ordinal())
                .put("roomId", 5001).put("contriUInfos", "[]").put("propers", new JSONObject()));
        // Lets the join event's posted work finish before the view model is read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return new ViewModelProvider(LiveRoomService.instance.getViewModelOwner()).get(InviteViewModel.class);
    }

    // With invites left, the more panel's "invite" opens the invite box; the typed words go to the room client
    @Test
    public void sendsInviteWithMessage() throws Exception {
        InviteViewModel invites = joinWithInvites(3, 2);
        // what the more panel's invite entry (LiveMoreFuncDialog) calls
        assertTrue(invites.showInviteDialog());
        AppFixtures.waitUntil(() -> room.getSupportFragmentManager().findFragmentByTag("LiveInviteDialog") != null);
        LiveInviteDialog dialog = (LiveInviteDialog) room.getSupportFragmentManager().findFragmentByTag("LiveInviteDialog");
        InviteInputBinding box = DataBindingUtil.getBinding(dialog.getView());
        // With nothing typed the send button starts disabled.
        assertFalse(box.sendButton.isEnabled());

        // Padded text enables sending; the recorded call below shows it trimmed to "Come sing" and
        // sent with user id 0.
        box.contentEdit.setText("  Come sing  ");
        assertTrue(box.sendButton.isEnabled());
        box.sendButton.performClick();
        // find gives the first recorded call starting with inviteJoin, or null if none was made.
        assertEquals("inviteJoin 0 Come sing", ShadowLiveRoomJNI.find("inviteJoin"));
    }

    // With no invites left, no box opens and the anchor is told the day's limit
    @Test
    public void noInvitesLeftShowsLimit() throws Exception {
        InviteViewModel invites = joinWithInvites(3, 0);
        // With 0 of 3 left the call returns false and shows a toast instead of the box.
        assertFalse(invites.showInviteDialog());
        // Idles the looper so any dialog posted anyway would be added before the null check.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertNull(room.getSupportFragmentManager().findFragmentByTag("LiveInviteDialog"));
        // The tip is formatted with the total, 3, not with the remaining count.
        String limit = TextUtil.format2(RuntimeEnvironment.getApplication().getString(R.string.live_invite_limit_tip), 3);
        assertEquals(limit, AppFixtures.latestToast());
    }
}
