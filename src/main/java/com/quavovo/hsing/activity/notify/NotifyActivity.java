/*
 * Entry point with no screen of its own for incoming links: it logs the data URI, routes it and
 * then finishes in every case. A link whose host is adl is passed to the Adjust SDK and then to
 * ActivityLauncher.openUri. A link whose host matches the app's host string is URL-decoded, and
 * the part after the notify_url_suffix resource goes to ActivityLauncher.openPath. Any other URI,
 * or none, just finishes.
 */
package com.quavovo.hsing.activity.notify;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.utils.ActivityLauncher;
import com.quavovo.hsing.utils.LogUtil;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 通知处理跳转界面
 */

public class NotifyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String tempUri = null;

        Uri uriTemp = intent.getData();

        // Logging failures are caught so they cannot stop the routing below.
        try {
            ReportUtil.sendLog("460debug", uriTemp == null ? "uri null" : uriTemp.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (uriTemp != null && (uriTemp.getHost().equals("adl")
                || uriTemp.getHost().equals(HSingApplication.getResString(R.string.host)))) {

            if (uriTemp.getHost().equals("adl")) {
                //处理Adjust传入控制
                LogUtil.logWarn("TEST", "NOTIFY --> " + uriTemp.toString());
                Adjust.appWillOpenUrl(uriTemp, getApplicationContext());

                ActivityLauncher.openUri(uriTemp);

            } else {
                String test = getIntent().getDataString();
                try {
                    // If decoding fails, the raw data string is used as is.
                    if (test != null)
                        test = URLDecoder.decode(test, "utf-8");

                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
                if (test != null) {
                    LogUtil.logWarn("TEST", "NOTIFY --> " + test);
                    try {
                        // With suffix S, this takes the text after the first S/, up to any next
                        // S/: x/S/a/b gives a/b. When S/ is not found past index 0, the split is
                        // on S alone.
                        if (test.indexOf(ResourceHelper.getInstance().getString(R.string.notify_url_suffix) + "/") > 0) {
                            String[] sres = test.split(ResourceHelper.getInstance().getString(R.string.notify_url_suffix) + "/");
                            tempUri = sres[1];
                        } else {
                            tempUri = test.split(ResourceHelper.getInstance().getString(R.string.notify_url_suffix))[1];
                        }
                    } catch (Exception e) {
                        tempUri = "";
                    }

                    ActivityLauncher.openPath(tempUri);
                }
            }
            finish();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
