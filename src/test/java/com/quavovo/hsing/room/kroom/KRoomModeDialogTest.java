package com.quavovo.hsing.room.kroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.KRoomMRCharmSettingActivity;
import com.quavovo.hsing.testing.AppFixtures;
import com.valtemex.hsing.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowKRoomJNI.class)
public class KRoomModeDialogTest {
    private final List<Integer> picked = new ArrayList<>();
    private FragmentActivity host;

    @Before
    public void setUp() {
        AppFixtures.signIn(1001, "tok");
        HSingApplication.activityCount = 1;
        AppFixtures.allowClicks();
        ShadowKRoomJNI.enter("{\"roomId\":5001,\"owner\":1001,\"propers\":{\"charm_clean\":0}}", 1001);
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // The save button's ButterKnife click leaves clicks off until a later message; the test ends first.
        AppFixtures.allowClicks();
    }

    /** Opens the mode sheet the way the room's chat bar does, in free-mic mode. */
    private KRoomModeDialog showModes() {
        KRoomModeDialog dialog = KRoomModeDialog.newInstance(0);
        dialog.setListener(picked::add);
        dialog.show(host.getSupportFragmentManager(), null);
        host.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /** The list item (a RecyclerView's child) that shows the text. */
    private static View itemWithText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            View item = view;
            while (!(item.getParent() instanceof RecyclerView)) {
                item = (View) item.getParent();
            }
            return item;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = itemWithText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks a list's item, laying the list out first as a frame would. */
    private static void clickItem(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    // The host switches the room to 1v1 PK from the mode sheet; picking the current mode does nothing.
    @Test
    public void hostPicksThePkMode() {
        KRoomModeDialog dialog = showModes();
        View root = dialog.getDialog().getWindow().getDecorView();
        itemWithText(root, HSingApplication.getAppString(R.string.kroom_mode_freedom_mic)).performClick();
        assertTrue(picked.isEmpty());

        itemWithText(root, HSingApplication.getAppString(R.string.kroom_mode_1v1_pk)).performClick();
        assertEquals(List.of(1), picked);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isAdded());
    }

    // The charm setting opens its screen, where saving hands the choice to the room client
    // (whose native side answers nothing here, so the screen stays).
    @Test
    public void charmSettingSavesThroughTheRoomClient() {
        KRoomModeDialog dialog = showModes();
        // The settings grid: charm, group PK, vote.
        clickItem(dialog.getDialog().findViewById(R.id.rv_radio_setting), 0);
        Intent started = shadowOf(HSingApplication.getInstance()).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(KRoomMRCharmSettingActivity.class.getName(), started.getComponent().getClassName());

        KRoomMRCharmSettingActivity settings = Robolectric.buildActivity(KRoomMRCharmSettingActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The options: clear on mic drop, clear on leaving the room.
        clickItem(settings.findViewById(R.id.rv_options), 1);
        settings.findViewById(R.id.save).performClick();
        assertEquals(List.of("changeRoomCharmClean 1"), ShadowKRoomJNI.calls);
        assertFalse(settings.isFinishing());
    }
}
