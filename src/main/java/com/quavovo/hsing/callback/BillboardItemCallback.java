/*
 * Reports a billboard item click with its list position and item.
 */
package com.quavovo.hsing.callback;

import com.quavovo.hsing.model.ClanBillboardItem;

public interface BillboardItemCallback {
    void onBillboardItemClick(int position, ClanBillboardItem item);
}
