// Stand-in for the LINE login SDK's (com.linecorp.linesdk) sign-in result: d() the code, a() the error,
// b() the credential and c() the profile.
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;

public class LineLoginResult {
    private final LineApiResponseCode code;
    private final String error;

    public LineLoginResult(LineApiResponseCode code, String error) {
        this.code = code;
        this.error = error;
    }

    public LineApiResponseCode d() {
        return code;
    }

    public String a() {
        return error;
    }

    public LineCredential b() {
        return null;
    }

    public LineProfile c() {
        return null;
    }

    @Override
    public String toString() {
        return "LineLoginResult{code=" + code + ", error=" + error + "}";
    }
}
