package com.quavovo.hsing.mvp.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.SettingActivity;
import com.quavovo.hsing.testing.AppFixtures;
import com.quavovo.hsing.utils.SignInManager;
import com.quavovo.hsing.utils.UrlConfig;
import com.valtemex.hsing.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Map;

import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class SignInDialogTest {
    private static final String TASK = "{\"response_status\":{},\"response_data\":{\"process\":2,\"days\":2,"
            + "\"hasSignIned\":0,\"isVip\":0,\"vipLevel\":0,\"ratio\":0,\"items\":[0,0,1,0,0,2,0],"
            + "\"beans\":[5,5,10,5,5,20,5],\"invite\":{\"key\":\"\",\"curNum\":0,\"reqNum\":3,\"disable\":0}}}";
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        AppFixtures.pointAppAt(server);
        AppFixtures.signIn(1001, "tok");
        HSingApplication.activityCount = 1;     // the launcher ran (StartActivity counts itself)
        SignInManager.getInstance().clearSignInBean();
        // one check-in dialog shows at a time, app-wide: an earlier test's main screen may have left its own open
        Field shown = SignInDialog.class.getDeclaredField("sDialogShown");
        shown.setAccessible(true);
        shown.setBoolean(null, false);
    }

    @After
    public void tearDown() throws Exception {
        ShadowDialog.getShownDialogs().forEach(Dialog::dismiss);     // one check-in dialog at a time, app-wide
        server.shutdown();
    }

    private Dialog showCheckIn(SettingActivity host) throws Exception {
        SignInManager.getInstance().showSignInDialog(host, null);
        AppFixtures.takeRequest(server, "signInTask.getSignInTask");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // sign_in shows from inflation on, but turns enabled only when the task's answer is bound (the load is done)
        AppFixtures.waitUntil(() -> dialog.findViewById(R.id.sign_in).isEnabled());
        return dialog;
    }

    // The daily check-in shows today's reward; signing in turns it into the signed-in view.
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")     // a 1080 x 1920 phone
    public void checkInSignsTodayIn() throws Exception {
        server.setDispatcher(AppFixtures.answers(Map.of(
                "signInTask.getSignInTask", TASK,
                "signInTask.signin", "{\"response_status\":{},\"response_data\":{\"ret\":0,\"msg\":\"ok\"}}")));
        SettingActivity host = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Dialog dialog = showCheckIn(host);
        AppFixtures.layOut(dialog.getWindow().getDecorView());
        assertEquals(7, ((RecyclerView) dialog.findViewById(R.id.sign_in_days_layout)).getChildCount());     // the whole week on the screen

        AppFixtures.touch(dialog.findViewById(R.id.sign_in));
        AppFixtures.takeRequest(server, "signInTask.signin");
        AppFixtures.waitUntil(() -> dialog.findViewById(R.id.sign_in).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.badge).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.vip).getVisibility());
    }

    // A user who isn't VIP sees the VIP bonus offer, which opens the VIP page; a refused sign-in keeps
    // the dialog unsigned.
    @Test
    public void nonVipSeesTheVipOfferAndARefusedSignInStaysUnsigned() throws Exception {
        server.setDispatcher(AppFixtures.answers(Map.of(
                "signInTask.getSignInTask", TASK,
                "signInTask.signin", "{\"response_status\":{\"code\":5,\"error\":\"Try later\"}}")));
        SettingActivity host = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Dialog dialog = showCheckIn(host);

        View vip = dialog.findViewById(R.id.vip);
        assertEquals(View.VISIBLE, vip.getVisibility());
        vip.performClick();
        Intent page = shadowOf(host).getNextStartedActivity();
        assertEquals(UrlConfig.memberUrl, page.getStringExtra("base_webview_url"));

        dialog.findViewById(R.id.sign_in).performClick();
        AppFixtures.takeRequest(server, "signInTask.signin");
        AppFixtures.waitUntil(() -> "Try later".equals(AppFixtures.latestToast()));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.sign_in).getVisibility());
        assertTrue(dialog.isShowing());
    }
}
