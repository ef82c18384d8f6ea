/*
 * Opens a work's more menu through WorkMoreMenu.showMoreDialog for a signed-in user with no VIP
 * info stored. It clicks the save row, found by its item id. It then expects the VIP toast, the
 * menu dismissed, and no other dialog opened.
 */
package com.quavovo.hsing.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Dialog;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.testing.AppFixtures;
import com.valtemex.hsing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WorkMoreMenuTest {

    // "save to the device" in a work's more menu is a VIP right: a user without VIP gets the
    // VIP tip instead of the save dialog
    @Test
    public void savingAWorkNeedsVip() {
        AppFixtures.signIn(1001, "tok");
        HSingApplication.activityCount = 1;
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The item carries only an empty Song, with no other fields set.
        SongFriendsCircleItem item = new SongFriendsCircleItem();
        item.mSong = new Song();
        WorkMoreMenu.showMoreDialog(activity, item, false, true, 42, 0);
        Dialog menu = ShadowDialog.getLatestDialog();
        ListView list = menu.findViewById(R.id.list_dialog_lv);
        ListAdapter rows = list.getAdapter();
        int save = -1;
        // The row is found by its item id rather than by its position. If no row matched, save
        // would stay -1 and getView would fail.
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItemId(i) == R.id.dialog_share) {
                save = i;
            }
        }
        list.performItemClick(rows.getView(save, null, list), save, rows.getItemId(save));

        assertEquals(activity.getString(R.string.download_need_vip), AppFixtures.latestToast());
        assertEquals(false, menu.isShowing());
        // The latest dialog is still the menu, so no save dialog was opened.
        assertSame(menu, ShadowDialog.getLatestDialog());
    }
}
