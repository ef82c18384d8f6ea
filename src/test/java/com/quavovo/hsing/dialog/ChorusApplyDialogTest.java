/*
 * Drives the chorus applicant dialog for one queued song. showForMic puts the song name in the
 * title, shows the "nobody" note and records the mic id. setUsers then replaces the note with one
 * row per applicant, and tapping a row's apply button dismisses the dialog.
 */
package com.quavovo.hsing.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavovo.hsing.model.KMicItem;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.testing.AppFixtures;
import com.valtemex.hsing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChorusApplyDialogTest {

    // The singer opens the chorus applicants of a queued song; once the queue lists one, agreeing closes the list.
    @Test
    public void applicantsOfASongAreListedAndAgreeingClosesTheList() {
        AppFixtures.signIn(1001, "tok");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ChorusApplyDialog dialog = new ChorusApplyDialog(host);
        KMicItem mic = new KMicItem();
        mic.setId(9);
        mic.setSongName("Song X");
        dialog.showForMic(mic);
        // The title is the chorus_song_s format with the song name substituted, so "Song X"
        // appears inside the resource text.
        assertEquals(String.format(host.getString(R.string.chorus_song_s), "Song X"),
                ((TextView) dialog.findViewById(R.id.dialog_chorus_apply_title)).getText().toString());
        // No applicants have been set yet, so the empty note is visible.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_chorus_apply_nobody).getVisibility());
        assertEquals(9, dialog.getCurrentMicId());

        KRoomUserInfo alice = new KRoomUserInfo();
        alice.setUid(2002);
        alice.setName("Alice");
        // The list is copied into an ArrayList so the dialog gets a modifiable list rather than
        // the immutable one from List.of.
        dialog.setUsers(new ArrayList<>(List.of(alice)));     // the mic queue's chorus list for this mic
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_chorus_apply_nobody).getVisibility());
        RecyclerView list = dialog.findViewById(R.id.dialog_chorus_apply_rv);
        // RecyclerView creates child rows only when it is measured and laid out, so getChildAt(0)
        // would return null without these two calls.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        View row = list.getChildAt(0);
        assertEquals("Alice", ((TextView) row.findViewById(R.id.item_chorus_apply_name)).getText().toString());
        assertTrue(dialog.isShowing());
        // Tapping "apply" on Alice's row agrees to her request, and that is what closes the
        // dialog.
        row.findViewById(R.id.item_chorus_apply_apply).performClick();
        assertFalse(dialog.isShowing());
    }
}
