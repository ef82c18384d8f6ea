/*
 * Compares SessionItem by mTime with the arguments swapped, so larger times come first.
 */
package com.quavovo.hsing.utils;

import com.quavovo.hsing.model.SessionItem;

import java.util.Comparator;

/**
 * Orders the message sessions newest first.
 */
public class SessionItemComparator implements Comparator<SessionItem> {
    @Override
    public int compare(SessionItem a, SessionItem b) {
        // Long.compare avoids the overflow a subtraction could hit.
        return Long.compare(b.mTime, a.mTime);
    }
}
