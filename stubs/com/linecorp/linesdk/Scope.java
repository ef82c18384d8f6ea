// Stand-in for the LINE login SDK's (com.linecorp.linesdk, not served) permission scope; c is the profile scope.
package com.linecorp.linesdk;

public final class Scope {
    public static final Scope c = new Scope("profile");

    public final String code;

    private Scope(String code) {
        this.code = code;
    }
}
