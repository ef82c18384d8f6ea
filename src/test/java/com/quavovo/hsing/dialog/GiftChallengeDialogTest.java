/*
 * Tests the gift challenge setup dialog. setUp signs in, clears the room handler singleton,
 * initialises the room modules and shows the dialog with an empty listener. The tests cover the
 * rules link, turning the challenge on with a valid score, refusing an empty or out-of-range
 * score, and capping an overlong score at 100000 as it is typed.
 */
package com.quavovo.hsing.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.DialogWebActivity;
import com.quavovo.hsing.room.kroom.helper.RoomModuleHub;
import com.quavovo.hsing.switchbutton.SwitchButton;
import com.quavovo.hsing.testing.AppFixtures;
import com.quavovo.hsing.utils.KRoomHandler;
import com.quavovo.hsing.utils.UrlConfig;
import com.valtemex.hsing.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GiftChallengeDialogTest {
    /**
     * setUp rebuilds this for every test, so no switch or score state carries over between tests.
     */
    private GiftChallengeDialog dialog;

    @Before
    public void setUp() {
        AppFixtures.signIn(1001, "tok");
        AppFixtures.dropSingleton(KRoomHandler.class, "instance");     // no room state from an earlier test
        RoomModuleHub.getInstance().initModules();     // as the room screen does on entering
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        dialog = new GiftChallengeDialog(host);
        // An empty listener compiles because none of its methods must be overridden, as
        // OnItemSelectListenerTest relies on.
        dialog.showWithListener(new OnItemSelectListener() { });
    }

    // With no other mode running, the host sets a score and turns the challenge on; the rules open in a web page.
    @Test
    public void aValidScoreTurnsTheChallengeOn() {
        SwitchButton open = dialog.findViewById(R.id.gift_challenger_open2);
        View confirm = dialog.findViewById(R.id.gift_challenger_change);
        assertFalse(open.isChecked());
        assertEquals(View.GONE, confirm.getVisibility());
        dialog.findViewById(R.id.gift_challenger_ill).performClick();
        // The rules screen is started through the application context, so the application's shadow
        // records the intent.
        Intent rules = shadowOf(HSingApplication.getInstance()).getNextStartedActivity();
        assertEquals(DialogWebActivity.class.getName(), rules.getComponent().getClassName());
        assertEquals(UrlConfig.giftChallengeRuleUrl, rules.getStringExtra("base_webview_url"));

        dialog.findViewById(R.id.gift_challenger_time_rl).performClick();
        // Tapping the time row opens the list of times.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.gift_challenger_times_sv).getVisibility());
        ((EditText) dialog.findViewById(R.id.gift_challenger_score2)).setText("500");
        dialog.findViewById(R.id.gift_challenger_open_click).performClick();     // first tap only closes the time list
        // The second tap checks the score of 500, which lies within 1..100000, and turns the
        // switch on.
        dialog.findViewById(R.id.gift_challenger_open_click).performClick();
        assertTrue(open.isChecked());
        assertEquals(View.VISIBLE, confirm.getVisibility());
        // The confirm button is shown but disabled, and the dialog closes.
        assertFalse(confirm.isEnabled());
        assertFalse(dialog.isShowing());
    }

    // An empty score or one outside 1..100000 is refused with a hint, and the challenge stays off.
    @Test
    public void aMissingOrOutOfRangeScoreIsRefused() {
        SwitchButton open = dialog.findViewById(R.id.gift_challenger_open2);
        // With the score field empty, the first tap is refused with input_score_hint.
        dialog.findViewById(R.id.gift_challenger_open_click).performClick();
        assertEquals(HSingApplication.getResString(R.string.input_score_hint), AppFixtures.latestToast());
        ((EditText) dialog.findViewById(R.id.gift_challenger_score2)).setText("0");
        dialog.findViewById(R.id.gift_challenger_open_click).performClick();
        assertEquals(HSingApplication.getResString(R.string.input_score_limit_hint), AppFixtures.latestToast());
        assertFalse(open.isChecked());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.gift_challenger_score2)).setText("250000");     // capped as typed
        // The text watcher replaces 250000 with the maximum as soon as it is typed.
        assertEquals("100000", ((EditText) dialog.findViewById(R.id.gift_challenger_score2)).getText().toString());
    }

    // A score too long for a number is capped as typed, and the dialog opens again with it.
    @Test
    public void anOverlongScoreIsCappedAndTheDialogOpensAgain() {
        EditText score = dialog.findViewById(R.id.gift_challenger_score2);
        // Eleven digits exceed int's maximum of 2147483647, so the cap must hold even where an int
        // parse would fail.
        score.setText("12345678901");
        assertEquals("100000", score.getText().toString());
        dialog.dismiss();
        // Showing the dialog again reuses the same views, so the capped text is still in the
        // field.
        dialog.showWithListener(new OnItemSelectListener() { });
        assertTrue(dialog.isShowing());
        assertEquals("100000", score.getText().toString());
    }
}
