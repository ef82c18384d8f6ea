package com.quavovo.hsing.room.kroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.testing.AppFixtures;
import com.valtemex.hsing.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import JNI.pack.KRoomJNI;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = KRoomRadioUpSeatDialogTest.SeatAnswers.class)
public class KRoomRadioUpSeatDialogTest {
    /** Records the answers that the app hands to the room client's native bridge, which sends nothing here. */
    @Implements(KRoomJNI.class)
    public static class SeatAnswers {
        static final List<String> answers = new ArrayList<>();

        @Implementation
        protected static boolean answerSeatInvite(int uid, int action) {
            answers.add(uid + " " + action);
            return false;
        }
    }

    private FragmentActivity activity;
    private int confirmed;

    @Before
    public void setUp() {
        AppFixtures.signIn(4201, "tok");
        HSingApplication.activityCount = 1;
        AppFixtures.allowClicks();
        SeatAnswers.answers.clear();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /** The invite prompt, shown as the radio seats view shows it when the host (4202) invites the user to a seat. */
    private KRoomRadioUpSeatDialog invited() {
        KRoomRadioUpSeatDialog dialog = KRoomRadioUpSeatDialog.newInstance(4202);
        dialog.setListener(() -> confirmed++);
        dialog.show(activity.getSupportFragmentManager(), null);
        activity.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    // A listener invited to a seat accepts: the room client gets one "yes" for the host's invite
    @Test
    public void acceptsTheSeatInvite() {
        KRoomRadioUpSeatDialog dialog = invited();
        dialog.getDialog().findViewById(R.id.confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("4202 1"), SeatAnswers.answers);
        assertEquals(1, confirmed);
        assertFalse(dialog.isAdded());
    }

    // An invite left unanswered counts down and is refused after ten seconds
    @Test
    public void unansweredInviteIsRefusedAfterTenSeconds() {
        KRoomRadioUpSeatDialog dialog = invited();
        TextView countDown = dialog.getDialog().findViewById(R.id.count_down);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(countDown.getText().toString(), countDown.getText().toString().contains("9"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9500));
        assertEquals(List.of("4202 0"), SeatAnswers.answers);
        assertEquals(0, confirmed);
        assertFalse(dialog.isAdded());
    }
}
