/*
 * Static argument and state checks that either return the checked value or throw a standard
 * unchecked exception carrying the given message.
 */
package util;

import android.text.TextUtils;

public final class Preconditions {
    public Preconditions() {
    }

    public static <T> T requireNonNull(T reference, Object message) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(message));
        } else {
            return reference;
        }
    }

    public static String requireNonEmpty(String reference) {
        // TextUtils.isEmpty treats both null and zero length as empty. A whitespace-only string
        // passes.
        if (TextUtils.isEmpty(reference)) {
            throw new IllegalArgumentException("Given String is empty or null");
        }
        return reference;
    }

    public static void checkState(boolean expression, Object errorMessage) {
        if (!expression) {
            throw new IllegalStateException(String.valueOf(errorMessage));
        }
    }
}
