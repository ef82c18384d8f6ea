/*
 * Tests the anchor's link-mic applicants dialog. The signed-in uid 5001 owns room 5001, and calls
 * into the room client are recorded by ShadowLiveRoomJNI. openApplicants sets the room's
 * turn_call_list property, starts a host activity, initialises LiveRoomService and posts the
 * link-apply result through LiveRoomResultViewModel, and the dialog helper then shows the dialog
 * under the tag "linkStatusDialog". callListArrives hands a JSON list to LiveRoomCallbacks as the
 * client's answer. With turn_call_list at 1 the list is asked for and shown, and at 0 it is
 * neither asked for nor shown.
 */
package com.quavovo.hsing.room.live.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.event.LiveRoomCallbacks;
import com.quavovo.hsing.room.live.ShadowLiveRoomJNI;
import com.quavovo.hsing.room.live.base.LiveDialogHelper;
import com.quavovo.hsing.room.live.control.LiveRoomService;
import com.quavovo.hsing.room.live.viewmodel.LiveRoomResultViewModel;
import com.quavovo.hsing.testing.AppFixtures;
import com.valtemex.hsing.databinding.UserProfileBinding;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import JNI.pack.RoomCallbackType;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLiveRoomJNI.class)
public class LiveLinkApplyListDialogTest {
    /**
     * The host activity whose fragment manager holds the dialog; closing the dialog is checked
     * through it.
     */
    private FragmentActivity room;

    @Before
    public void setUp() {
        AppFixtures.signIn(5001, "tok");
        HSingApplication.activityCount = 1;
        // reset comes before join, so no member or call recorded by an earlier test is left.
        ShadowLiveRoomJNI.reset();
        ShadowLiveRoomJNI.join(5001, "Mia", 5001, "Mia");
    }

    @After
    public void tearDown() {
        LiveRoomService.instance.release();
        ShadowLiveRoomJNI.reset();
    }

    /** The anchor taps the link-mic applicants button: the room posts the list dialog, its dialog helper shows it. */
    private LiveLinkApplyListDialog openApplicants(int turnCallList) {
        // turnCallList is the only input that differs between the two tests: 1 opens applications
        // and 0 closes them.
        ShadowLiveRoomJNI.room = "{\"roomId\":5001,\"owner\":5001,\"name\":\"Mia's live\",\"propers\":{\"turn_call_list\":" + turnCallList + "}}";
        room = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LiveRoomService.instance.init();
        // The helper is not kept; the test only relies on it showing the dialog posted next.
        new LiveDialogHelper(room);
        new ViewModelProvider(LiveRoomService.instance.getViewModelOwner()).get(LiveRoomResultViewModel.class)
                .postResult(LiveDialogHelper.Companion.getLinkApplyType());
        // postResult delivers later, so the fragment is polled for rather than looked up at once.
        AppFixtures.waitUntil(() -> room.getSupportFragmentManager().findFragmentByTag("linkStatusDialog") != null);
        return (LiveLinkApplyListDialog) room.getSupportFragmentManager().findFragmentByTag("linkStatusDialog");
    }

    /** The room client's answer to getCallList (proto callback OnGetCallListRsp). */
    private static void callListArrives(String list) throws Exception {
        // The callback type is sent as its enum ordinal, as a number in the method field.
        JSONObject event = new JSONObject().put("method", RoomCallbackType.OnGetCallListRsp.ordinal()).put("list", list);
        LiveRoomCallbacks.getInstance().dispatchJsonEvent(event);
        // Runs the main-thread work the dispatch posted, so the adapter is updated before the test
        // reads it.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    // The anchor asks the room client for the applicants, sees them listed and accepts one to link mic
    @Test
    public void anchorAcceptsApplicant() throws Exception {
        LiveLinkApplyListDialog dialog = openApplicants(1);
        assertTrue(ShadowLiveRoomJNI.calls.contains("getCallList"));

        // Two applicants, Sam 6002 and Lee 6003, both with role 10.
        callListArrives("[" + ShadowLiveRoomJNI.member(6002, "Sam", 10) + "," + ShadowLiveRoomJNI.member(6003, "Lee", 10) + "]");
        RecyclerView list = DataBindingUtil.<com.valtemex.hsing.databinding.LoadingListBinding>getBinding(dialog.getView()).recyclerView;
        assertEquals(2, list.getAdapter().getItemCount());
        // The view holders only exist after measure and layout, and
        // findViewHolderForAdapterPosition needs them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        UserProfileBinding second = (UserProfileBinding) ((com.quavovo.hsing.mvvm.DataBindingHolder) list.findViewHolderForAdapterPosition(1)).getBinding();
        // The second row reads "2", so the sub text shows the 1-based place in the list.
        assertEquals("2", second.subText.getText().toString());

        // Tapping Lee's name sends confirmApplyCall with uid 6003.
        second.nameText.performClick();
        assertEquals("confirmApplyCall 6003", ShadowLiveRoomJNI.find("confirmApplyCall"));
        // The dialog is dismissed through posted work, so the looper is idled before checking the
        // tag is gone.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertNull(room.getSupportFragmentManager().findFragmentByTag("linkStatusDialog"));
    }

    // With applications closed the list isn't asked for, and a list that arrives anyway isn't shown
    @Test
    public void closedApplicationsShowNothing() throws Exception {
        LiveLinkApplyListDialog dialog = openApplicants(0);
        assertNull(ShadowLiveRoomJNI.find("getCallList"));
        callListArrives("[" + ShadowLiveRoomJNI.member(6002, "Sam", 10) + "]");
        RecyclerView list = DataBindingUtil.<com.valtemex.hsing.databinding.LoadingListBinding>getBinding(dialog.getView()).recyclerView;
        // The list sent anyway leaves the adapter empty, so with applications closed it is
        // ignored.
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
