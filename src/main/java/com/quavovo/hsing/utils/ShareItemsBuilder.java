/*
 * Fills share-menu lists with ShareItem entries, each made from a localized label fetched through
 * ResourceHelper, an icon drawable and an integer code. Within this class each label keeps the
 * same code, for example messenger is always 8 and facebook 1. The methods add to the list they
 * are given rather than clearing it. The compact, mini-program and link variants start from the
 * five default entries and place further items by index.
 */
package com.quavovo.hsing.utils;

import com.valtemex.hsing.R;
import com.quavovo.hsing.model.ShareItem;

import java.util.ArrayList;

public class ShareItemsBuilder extends ShareItemProvider {

    @Override
    protected void addExtraItems(ArrayList<ShareItem> displayItems) {
    	 // This is the only list that uses the bg_ icon set, and it has no copy-link entry.
    	 displayItems.add(new ShareItem(ResourceHelper.getInstance().getString(R.string.facebook), R.drawable.bg_share_fb, 1));
         displayItems.add(new ShareItem(ResourceHelper.getInstance().getString(R.string.whatsapp), R.drawable.bg_share_whats, 9));
         displayItems.add(new ShareItem(ResourceHelper.getInstance().getString(R.string.twitter), R.drawable.bg_share_twitter, 10));
         displayItems.add(new ShareItem(ResourceHelper.getInstance().getString(R.string.messenger), R.drawable.bg_share_messenger, 8));
    }

	@Override
	protected void addPrimaryItems(ArrayList<ShareItem> displayItems) {
        // The primary and third-party lists are identical: the first four default platforms in
        // reverse order, without copy link.
        displayItems.add(new ShareItem(ResourceHelper.getInstance().getString(R.string.messenger), R.drawable.share_messenger, 8));
        displayItems.add(new ShareItem(ResourceHelper.getInstance().getString(R.string.twitter), R.drawable.share_twitter, 10));
        displayItems.add(new ShareItem(ResourceHelper.getInstance().getString(R.string.whatsapp), R.drawable.share_whats, 9));
        displayItems.add(new ShareItem(ResourceHelper.getInstance().getString(R.string.facebook), R.drawable.share_fb_friends, 1));
    }

    @Override
    protected void addCompactItems(ArrayList<ShareItem> displayItems) {
        addDefaultItems(displayItems);
        // Index 5 lands right after the five defaults only when the list starts empty, which makes
        // Instagram last, after copy link; existing entries would shift where it lands.
        displayItems.add(5, new ShareItem(ResourceHelper.getInstance().getString(R.string.instagram), R.drawable.share_ins, 11));
    }

    @Override
    protected void addDefaultItems(ArrayList<ShareItem> displayItems) {
        displayItems.add(new ShareItem(ResourceHelper.getInstance().getString(R.string.facebook), R.drawable.share_fb_friends, 1));
        displayItems.add(new ShareItem(ResourceHelper.getInstance().getString(R.string.whatsapp), R.drawable.share_whats, 9));
        displayItems.add(new ShareItem(ResourceHelper.getInstance().getString(R.string.twitter), R.drawable.share_twitter, 10));
        displayItems.add(new ShareItem(ResourceHelper.getInstance().getString(R.string.messenger), R.drawable.share_messenger, 8));
        displayItems.add(new ShareItem(ResourceHelper.getInstance().getString(R.string.copy_link), R.drawable.share_copy_link, 5));
    }

    @Override
    protected void addThirdPartyItems(ArrayList<ShareItem> displayItems) {
        displayItems.add(new ShareItem(ResourceHelper.getInstance().getString(R.string.messenger), R.drawable.share_messenger, 8));
        displayItems.add(new ShareItem(ResourceHelper.getInstance().getString(R.string.twitter), R.drawable.share_twitter, 10));
        displayItems.add(new ShareItem(ResourceHelper.getInstance().getString(R.string.whatsapp), R.drawable.share_whats, 9));
        displayItems.add(new ShareItem(ResourceHelper.getInstance().getString(R.string.facebook), R.drawable.share_fb_friends, 1));
    }

    @Override
    protected void addMiniProgramItems(ArrayList<ShareItem> displayItems) {
        addDefaultItems(displayItems);
        // Index 0 puts the friends entry ahead of everything in the list. On an empty list the
        // result is friends, facebook, whatsapp, twitter, messenger, copy link, then download.
        displayItems.add(0, new ShareItem(ResourceHelper.getInstance().getString(R.string.hsing_friends), R.drawable.share_encore, 0));
        displayItems.add(new ShareItem(ResourceHelper.getInstance().getString(R.string.download), R.drawable.share_download, 12));
    }

    @Override
    protected void addLinkItems(ArrayList<ShareItem> displayItems) {
        // Link sharing offers exactly the mini-program set, seven entries on an empty list.
        addMiniProgramItems(displayItems);
    }
}
