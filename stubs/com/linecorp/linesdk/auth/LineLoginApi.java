// Stand-in for the LINE login SDK's (com.linecorp.linesdk) entry point. LINE sign-in is a sign-in service
// that is not available here: asking for the sign-in screen fails with ActivityNotFoundException, and a
// result read back is CANCEL; no account is made up.
package com.linecorp.linesdk.auth;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineApiResponseCode;

public final class LineLoginApi {
    private LineLoginApi() {
    }

    public static Intent b(Context context, String channelId, LineAuthenticationParams params) {
        throw new ActivityNotFoundException("LINE sign-in is not available");
    }

    public static LineLoginResult getLoginResultFromIntent(Intent data) {
        return new LineLoginResult(LineApiResponseCode.CANCEL, "LINE sign-in is not available");
    }
}
