/*
 * Fills ShareItem lists for the share screens by overriding ShareItemProvider hooks, each
 * appending a fixed, ordered set of entries. Each entry is built from a string resource label, a
 * drawable and an integer channel id. Each hook appends to the list it is given without clearing
 * it, so calling one twice adds duplicates. Each id is paired with the same label in every list,
 * while the icon for an id can differ between lists.
 */
package com.quavovo.hsing.utils;

import com.valtemex.hsing.R;
import com.quavovo.hsing.model.ShareItem;

import java.util.ArrayList;

/**
 * Labels are looked up through ResourceHelper's singleton each time a hook runs, not cached in
 * this class.
 */
public class ShareChannels extends ShareItemProvider {

    @Override
    protected void addExtraItems(ArrayList<ShareItem> mShareItems) {
        // Six entries; this set alone uses the bg_share_ icons, and it has no copy-link entry.
        mShareItems.add(new ShareItem(ResourceHelper.getInstance().getString(R.string.zalo), R.drawable.bg_share_zalo, 6));
        mShareItems.add(new ShareItem(ResourceHelper.getInstance().getString(R.string.zalo_circle), R.drawable.bg_share_zalo_circle, 7));
        mShareItems.add(new ShareItem(ResourceHelper.getInstance().getString(R.string.facebook), R.drawable.bg_share_fb, 1));
        mShareItems.add(new ShareItem(ResourceHelper.getInstance().getString(R.string.messenger), R.drawable.bg_share_messenger, 8));
        mShareItems.add(new ShareItem(ResourceHelper.getInstance().getString(R.string.line), R.drawable.bg_share_line, 4));
        mShareItems.add(new ShareItem(ResourceHelper.getInstance().getString(R.string.weixin_friends), R.drawable.bg_share_wechat, 2));
    }

    @Override
    protected void addPrimaryItems(ArrayList<ShareItem> sharePrimaryItems) {
        // Four entries, ids 1, 4, 6 and 2, in a different order from the other sets.
        sharePrimaryItems.add(new ShareItem(ResourceHelper.getInstance().getString(R.string.facebook), R.drawable.share_fb_friends, 1));
        sharePrimaryItems.add(new ShareItem(ResourceHelper.getInstance().getString(R.string.line), R.drawable.share_to_line, 4));
        sharePrimaryItems.add(new ShareItem(ResourceHelper.getInstance().getString(R.string.zalo), R.drawable.share_zalo, 6));
        sharePrimaryItems.add(new ShareItem(ResourceHelper.getInstance().getString(R.string.weixin_friends), R.drawable.ic_wx, 2));
    }

    @Override
    protected void addCompactItems(ArrayList<ShareItem> mShareItems) {
        // The compact set is identical to the default set, so edits to addDefaultItems change
        // both.
        addDefaultItems(mShareItems);
    }

    @Override
    protected void addDefaultItems(ArrayList<ShareItem> shareOtherItems) {
        // Eight entries; id 11 appears only here, and id 5 is the copy-link entry also used by the
        // mini-program set.
        shareOtherItems.add(new ShareItem(ResourceHelper.getInstance().getString(R.string.instagram), R.drawable.share_ins, 11));
        shareOtherItems.add(new ShareItem(ResourceHelper.getInstance().getString(R.string.zalo), R.drawable.share_zalo, 6));
        shareOtherItems.add(new ShareItem(ResourceHelper.getInstance().getString(R.string.zalo_circle), R.drawable.share_zalo_circle, 7));
        shareOtherItems.add(new ShareItem(ResourceHelper.getInstance().getString(R.string.facebook), R.drawable.share_fb_friends, 1));
        shareOtherItems.add(new ShareItem(ResourceHelper.getInstance().getString(R.string.messenger), R.drawable.share_messenger, 8));
        shareOtherItems.add(new ShareItem(ResourceHelper.getInstance().getString(R.string.line), R.drawable.share_to_line, 4));
        shareOtherItems.add(new ShareItem(ResourceHelper.getInstance().getString(R.string.weixin_friends), R.drawable.ic_wx, 2));
        shareOtherItems.add(new ShareItem(ResourceHelper.getInstance().getString(R.string.copy_link), R.drawable.share_copy_link, 5));
    }

    @Override
    protected void addThirdPartyItems(ArrayList<ShareItem> mShareItems) {
        // Five entries, ids 1, 4, 2, 6 and 8, with no copy-link entry.
        mShareItems.add(new ShareItem(ResourceHelper.getInstance().getString(R.string.facebook), R.drawable.share_fb_friends, 1));
        mShareItems.add(new ShareItem(ResourceHelper.getInstance().getString(R.string.line), R.drawable.share_to_line, 4));
        mShareItems.add(new ShareItem(ResourceHelper.getInstance().getString(R.string.weixin_friends), R.drawable.ic_wx, 2));
        mShareItems.add(new ShareItem(ResourceHelper.getInstance().getString(R.string.zalo), R.drawable.share_zalo, 6));
        mShareItems.add(new ShareItem(ResourceHelper.getInstance().getString(R.string.messenger), R.drawable.share_messenger, 8));
    }

    @Override
    protected void addMiniProgramItems(ArrayList<ShareItem> shareItems) {
        // Eight entries led by id 0; ids 0 and 12 appear only in this set.
        shareItems.add(new ShareItem(ResourceHelper.getInstance().getString(R.string.hsing_friends), R.drawable.share_encore, 0));

        shareItems.add(new ShareItem(ResourceHelper.getInstance().getString(R.string.line), R.drawable.share_to_line, 4));
        shareItems.add(new ShareItem(ResourceHelper.getInstance().getString(R.string.facebook), R.drawable.share_fb_friends, 1));
        shareItems.add(new ShareItem(ResourceHelper.getInstance().getString(R.string.messenger), R.drawable.share_messenger, 8));
        shareItems.add(new ShareItem(ResourceHelper.getInstance().getString(R.string.zalo), R.drawable.share_zalo, 6));
        shareItems.add(new ShareItem(ResourceHelper.getInstance().getString(R.string.zalo_circle), R.drawable.share_zalo_circle, 7));
        shareItems.add(new ShareItem(ResourceHelper.getInstance().getString(R.string.copy_link), R.drawable.share_copy_link, 5));
        shareItems.add(new ShareItem(ResourceHelper.getInstance().getString(R.string.download), R.drawable.share_download, 12));
    }

    @Override
    protected void addLinkItems(ArrayList<ShareItem> shareItems) {
        // Links reuse the mini-program set, so any change there applies to both.
        addMiniProgramItems(shareItems);
    }
}
