package com.quavovo.hsing.ui.songfriends;

import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.testing.AppFixtures;
import com.valtemex.hsing.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SongFriendsShareDialogTest {

    private static View viewShowing(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = viewShowing(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // J25: a work's share panel (as the work page opens it) copies the work's share link
    @Test
    public void shareLinkIsCopied() throws Exception {
        AppFixtures.signIn(1001, "tok");
        HSingApplication.activityCount = 1;
        AppFixtures.startFacebookSdk();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SongFriendsCircleItem work = SongFriendsCircleItem.parseSongFriendsItemFromJson(
                new JSONObject("{\"id\":901,\"uid\":2001,\"name\":\"Blue\"}"));
        View root = activity.findViewById(android.R.id.content);
        SongFriendsShareDialog panel = new SongFriendsShareDialog(activity, work);
        panel.showAtLocation(root, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        RecyclerView grid = panel.getContentView().findViewById(R.id.friend_song_share_pop_gridview);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 2000);
        View copyLink = viewShowing(grid, activity.getString(R.string.copy_link));
        while (!copyLink.hasOnClickListeners()) {
            copyLink = (View) copyLink.getParent();
        }
        copyLink.performClick();

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied, copied.contains("sid=901&channel=ch_copy_link"));
    }
}
