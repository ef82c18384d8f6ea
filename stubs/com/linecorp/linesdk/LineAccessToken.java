// Stand-in for the LINE login SDK's (com.linecorp.linesdk) access token; a() is its value.
package com.linecorp.linesdk;

public class LineAccessToken {
    private final String token;

    public LineAccessToken(String token) {
        this.token = token;
    }

    public String a() {
        return token;
    }
}
