/*
 * Counts pages of ten items, treating zero items as one page.
 */
package com.quavovo.hsing.utils;

/**
 * Tools for pagination.
 */
public class PageCountUtil {

    public static int getPageCount(int totalCount) {
        if (totalCount == 0) {
            return 1;
        }

        int pageCount = totalCount / 10;
        // A partial page counts as one more page: 25 gives 3 and 20 gives 2.
        if (totalCount - pageCount * 10 == 0) {
            return pageCount;
        }
        return pageCount + 1;
    }
}
