/*
 * Checks that SessionItemComparator sorts sessions newest first by mTime, including a time beyond
 * int range.
 */
package com.quavovo.hsing.utils;

import static org.junit.Assert.assertEquals;

import com.quavovo.hsing.model.SessionItem;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SessionItemComparatorTest {

    private static SessionItem session(int id, long time) {
        SessionItem item = new SessionItem();
        item.mId = id;
        item.mTime = time;
        return item;
    }

    @Test
    public void sortsSessionsNewestFirst() {
        List<SessionItem> sessions = new ArrayList<>();
        sessions.add(session(1, 100L));
        // 3,000,000,000 is above Integer.MAX_VALUE, so this order holds only if the comparison
        // keeps the full long value.
        sessions.add(session(2, 3_000_000_000L));
        sessions.add(session(3, 200L));

        Collections.sort(sessions, new SessionItemComparator());

        // The expected order is id 2 (3e9), then id 3 (200), then id 1 (100).
        assertEquals(2, sessions.get(0).mId);
        assertEquals(3, sessions.get(1).mId);
        assertEquals(1, sessions.get(2).mId);
    }
}
