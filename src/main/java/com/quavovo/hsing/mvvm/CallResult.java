/*
 * Immutable pair of a numeric response code and optional text content, with value-based equality
 * in the style of a Kotlin data class.
 */
package com.quavovo.hsing.mvvm;

import kotlin.jvm.internal.Intrinsics;

public final class CallResult {
    private final String content;
    private final int resCode;

    public CallResult(int resCode, String content) {
        this.resCode = resCode;
        this.content = content;
    }

    public final String getContent() {
        return this.content;
    }

    public final int getResCode() {
        return this.resCode;
    }

    /**
     * Success means exactly code 200; any other code, including other 2xx values such as 201,
     * counts as failure.
     */
    public final boolean isSuccess() {
        return 200 == this.resCode;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof CallResult) {
            CallResult other = (CallResult) obj;
            return this.resCode == other.resCode && Intrinsics.areEqual(this.content, other.content);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // For example, resCode 200 with null content hashes to 200 * 31 + 0 = 6200.
        int i = this.resCode * 31;
        String str = this.content;
        return i + (str != null ? str.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "CallResult(resCode=" + this.resCode + ", content=" + this.content + ")";
    }
}
