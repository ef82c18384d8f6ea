/*
 * Tests a viewer's link-mic state sheet. User 3902 joins room 5001, owned by 5001, and calls into
 * the room client are recorded by ShadowLiveRoomJNI. openLinkState starts a host activity,
 * initialises LiveRoomService and posts the link-state result, and the dialog helper shows the
 * sheet under "linkStatusDialog". Its textTwo button alternates between applying and cancelling.
 * Idling the main looper for a set time moves Robolectric's clock, which checks that an
 * application nobody answers is cancelled at ten minutes.
 */
package com.quavovo.hsing.room.live.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Looper;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.room.live.ShadowLiveRoomJNI;
import com.quavovo.hsing.room.live.base.LiveDialogHelper;
import com.quavovo.hsing.room.live.control.LiveRoomService;
import com.quavovo.hsing.room.live.viewmodel.LiveRoomResultViewModel;
import com.quavovo.hsing.testing.AppFixtures;
import com.valtemex.hsing.databinding.SvgaGiftBinding;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLiveRoomJNI.class)
public class LiveLinkStateDialogTest {

    @Before
    public void setUp() {
        AppFixtures.signIn(3902, "tok");
        HSingApplication.activityCount = 1;
        ShadowLiveRoomJNI.reset();
        // The viewer 3902 is not the owner 5001, so the sheet offers applying rather than the
        // applicants list.
        ShadowLiveRoomJNI.join(5001, "Mia", 3902, "Me");
    }

    @After
    public void tearDown() {
        LiveRoomService.instance.release();
        ShadowLiveRoomJNI.reset();
    }

    /** A viewer taps the link-mic button: the room posts the link state sheet, its dialog helper shows it. */
    private SvgaGiftBinding openLinkState() {
        FragmentActivity room = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LiveRoomService.instance.init();
        new LiveDialogHelper(room);
        new ViewModelProvider(LiveRoomService.instance.getViewModelOwner()).get(LiveRoomResultViewModel.class)
                .postResult(LiveDialogHelper.Companion.getLinkStateType());
        AppFixtures.waitUntil(() -> room.getSupportFragmentManager().findFragmentByTag("linkStatusDialog") != null);
        // The sheet's layout binding is an SvgaGiftBinding; the tests reach its button through it.
        return DataBindingUtil.getBinding(room.getSupportFragmentManager().findFragmentByTag("linkStatusDialog").getView());
    }

    // A viewer applies to link mic through the room client, and can take the application back
    @Test
    public void viewerAppliesAndCancels() {
        SvgaGiftBinding sheet = openLinkState();
        sheet.textTwo.performClick();
        // find returns the recorded call, so equality means applyCall was made and no cancel was
        // made yet.
        assertEquals("applyCall", ShadowLiveRoomJNI.find("applyCall"));
        assertNull(ShadowLiveRoomJNI.find("cancelApplyCall"));

        // A second tap on the same button now cancels, since an application is pending.
        sheet.textTwo.performClick();
        assertEquals("cancelApplyCall", ShadowLiveRoomJNI.find("cancelApplyCall"));
    }

    // An application nobody answers is withdrawn after ten minutes
    @Test
    public void unansweredApplicationExpires() {
        SvgaGiftBinding sheet = openLinkState();
        sheet.textTwo.performClick();
        // After 9 minutes the application still stands.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(9));
        assertNull(ShadowLiveRoomJNI.find("cancelApplyCall"));
        // This makes 10 minutes and 1 second in all, just past the limit, so the pending
        // application is now cancelled.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1).plusSeconds(1));
        assertEquals("cancelApplyCall", ShadowLiveRoomJNI.find("cancelApplyCall"));
    }

    // After an application has expired, the button applies again
    @Test
    public void expiredApplicationCanBeMadeAgain() {
        SvgaGiftBinding sheet = openLinkState();
        sheet.textTwo.performClick();
        // 10 minutes and 1 second expire the application before the button is tapped again.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10).plusSeconds(1));
        sheet.textTwo.performClick();
        // Two applies and one cancel, the expiry's, show that the second tap applied again instead
        // of cancelling.
        assertEquals(2, ShadowLiveRoomJNI.calls.stream().filter("applyCall"::equals).count());
        assertEquals(1, ShadowLiveRoomJNI.calls.stream().filter("cancelApplyCall"::equals).count());
    }
}
