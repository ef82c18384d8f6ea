/*
 * Supplies, per page position, a title and a boxed Boolean enabled flag, plus the page count.
 */
package com.quavovo.hsing.callback;

public interface PageTitleProvider {
    CharSequence getPageTitle(int position);

    Boolean isPageEnabled(int position);

    int getCount();
}
