/*
 * Sorts values cast to GuardStarType by descending guard_type, and a null item or null guard_type
 * sorts last.
 */
package com.quavovo.hsing.room.live.dialog

import com.quavovo.hsing.room.live.bean.GuardStarType
import java.util.Comparator

class GuardStarTypeComparator<T>:Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o2 as GuardStarType?)?.guard_type, (o1 as GuardStarType?)?.guard_type)
    }
}
