// Stand-in for the LINE login SDK's (com.linecorp.linesdk) user profile: a() the user id, b() the name.
package com.linecorp.linesdk;

public class LineProfile {
    private final String userId;
    private final String displayName;

    public LineProfile(String userId, String displayName) {
        this.userId = userId;
        this.displayName = displayName;
    }

    public String a() {
        return userId;
    }

    public String b() {
        return displayName;
    }
}
