/*
 * Opens a work's share panel at the bottom of a phone-sized screen and lays out the popup window
 * by hand, as the window manager would. It then touches the Copy link label at its computed
 * on-screen centre and reads the clipboard. Along the way it checks that the panel has its own
 * background and that its full-work row is visible. The copied link must name the work's id as
 * sid, together with the copy-link channel.
 */
package com.quavovo.hsing.ui.songfriends;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Rect;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.testing.AppFixtures;
import com.valtemex.hsing.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class SongFriendsShareDialogTest {

    // A work's share panel (as the work page opens it) copies the work's share link; the panel, at the
    // bottom of a 1080 x 1920 screen, draws its own background under its labels and Copy link is touched there;
    // its full-work row shows, labelled
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")     // a 1080 x 1920 phone
    public void shareLinkIsCopied() throws Exception {
        // The sign-in, the activity count and the Facebook SDK are all set up before the panel is
        // built.
        AppFixtures.signIn(1001, "tok");
        HSingApplication.activityCount = 1;
        AppFixtures.startFacebookSdk();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Only id, uid and name are given. The id, 901, is what the copied link must carry as sid.
        SongFriendsCircleItem work = SongFriendsCircleItem.parseSongFriendsItemFromJson(
                new JSONObject("{\"id\":901,\"uid\":2001,\"name\":\"Blue\"}"));
        View root = activity.findViewById(android.R.id.content);
        SongFriendsShareDialog panel = new SongFriendsShareDialog(activity, work);
        panel.showAtLocation(root, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        // the popup's window: the screen's width, as high as its content
        View window = panel.getContentView().getRootView();
        // The width is EXACTLY 1080, which is 360dp at xxhdpi's 3x. The height is AT_MOST 1920, so
        // the window takes only its content's height, and the next line lays it out at that
        // height.
        window.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        window.layout(0, 0, 1080, window.getMeasuredHeight());
        assertNotNull(panel.getContentView().getBackground());
        assertTrue(AppFixtures.textView(panel.getContentView(), activity.getString(R.string.share_with_full_work)).isShown());
        View copyLink = AppFixtures.textView(panel.getContentView(), activity.getString(R.string.copy_link));
        // The rect starts in the label's own coordinates. offsetDescendantRectToMyCoords shifts it
        // into the window's coordinates, so the centre handed to press is window-relative.
        Rect at = new Rect(0, 0, copyLink.getWidth(), copyLink.getHeight());
        ((ViewGroup) window).offsetDescendantRectToMyCoords(copyLink, at);
        // A non-empty rect inside the window means the press lands on the label and not outside
        // the panel.
        assertTrue(at.toString(), !at.isEmpty() && at.right <= 1080 && at.bottom <= window.getHeight());
        AppFixtures.press(window, at.exactCenterX(), at.exactCenterY());
        // Idling the main looper runs any work the click posted before the clipboard is read.
        shadowOf(Looper.getMainLooper()).idle();

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied, copied.contains("sid=901&channel=ch_copy_link"));
    }
}
