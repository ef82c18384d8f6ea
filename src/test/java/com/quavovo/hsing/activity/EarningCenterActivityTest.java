/*
 * Builds the earnings center for signed-in user 1001 with no mock server, and reads the URL that
 * each page's WebView last loaded. The two pages must come in order, income first and then
 * earnings, and each URL must carry the uid and token set by signIn.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.testing.AppFixtures;
import com.quavovo.hsing.utils.ReportUtil;
import com.valtemex.hsing.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EarningCenterActivityTest {

    @Before
    public void setUp() {
        AppFixtures.signIn(1001, "tok");
        HSingApplication.activityCount = 1;     // the launcher ran (StartActivity counts itself)
        ReportUtil.reloadConfig();              // the main screen's start sets the config's defaults
    }

    // Me → earnings opens the income and the earnings pages for this user, one a tab.
    @Test
    public void earningsShowTheIncomeAndEarningsPages() {
        Intent intent = new Intent(HSingApplication.getInstance(), EarningCenterActivity.class);
        EarningCenterActivity earnings = Robolectric.buildActivity(EarningCenterActivity.class, intent).setup().get();
        List<String> urls = new ArrayList<>();
        // Every fragment in the manager is expected to hold a base WebView, and the fragment order
        // decides which URL is checked as first or second.
        for (Fragment page : earnings.getSupportFragmentManager().getFragments()) {
            WebView web = page.getView().findViewById(R.id.base_webview_wv);
            urls.add(shadowOf(web).getLastLoadedUrl());
        }
        // Exactly two pages, with "uid=1001&token=tok" taken from the signIn call in setUp.
        assertEquals(2, urls.size());
        assertTrue(urls.toString(), urls.get(0).contains("/income2/index.html?uid=1001&token=tok"));
        assertTrue(urls.toString(), urls.get(1).contains("/earnings/index.html?uid=1001&token=tok"));
    }
}
