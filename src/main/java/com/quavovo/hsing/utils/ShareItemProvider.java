/*
 * Builds the list of share targets for a numeric share channel, with the set of targets chosen by
 * build flavor. create picks a concrete subclass from the flavor, and getShareItems maps each
 * channel to one of seven abstract hooks that the subclass fills in.
 */
package com.quavovo.hsing.utils;

import android.content.Context;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.ShareItem;

import java.util.ArrayList;

public abstract class ShareItemProvider {

    protected Context context;

    /**
     * Wekara, gosing and india all get ShareItemsBuilder, singnow gets ShareChannels, and hsing or
     * any other app name falls through to ShareChannelList.
     */
    public static ShareItemProvider create() {
        ShareItemProvider provider;
        if (BuildFlavor.isSingnow()) {
            provider = new ShareChannels();
        } else if (BuildFlavor.isWekara()) {
            provider = new ShareItemsBuilder();
        } else if (BuildFlavor.isGosingFlavor() || BuildFlavor.isIndia()) {
            provider = new ShareItemsBuilder();
        } else {
            provider = new ShareChannelList();
        }
        return provider;
    }

    /**
     * Final, so subclasses only supply the hooks. context is set to the application before a hook
     * runs, so hooks can use it, and each call fills a new list. Channels 1 and 5 both get the
     * compact set, and any channel outside 1 to 7 gets the default set.
     */
    public final ArrayList<ShareItem> getShareItems(int channel) {
        context = HSingApplication.getInstance();
        ArrayList<ShareItem> list = new ArrayList<>();
        switch (channel) {
            case 1:
            case 5:
                addCompactItems(list);
                break;
            case 2:
                addPrimaryItems(list);
                break;
            case 3:
                addThirdPartyItems(list);
                break;
            case 4:
                addMiniProgramItems(list);
                break;
            case 6:
                addLinkItems(list);
                break;
            case 7:
                addExtraItems(list);
                break;
            default:
                addDefaultItems(list);
        }
        return list;
    }


    protected abstract void addExtraItems(ArrayList<ShareItem> list);

    protected abstract void addPrimaryItems(ArrayList<ShareItem> list);

    protected abstract void addCompactItems(ArrayList<ShareItem> list);

    protected abstract void addDefaultItems(ArrayList<ShareItem> list);

    protected abstract void addThirdPartyItems(ArrayList<ShareItem> list);

    protected abstract void addMiniProgramItems(ArrayList<ShareItem> list);

    protected abstract void addLinkItems(ArrayList<ShareItem> list);
}
