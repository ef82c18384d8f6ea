/*
 * Opens a work's "more" list dialog and keeps the item, dialog and source id of the latest opening
 * in static fields. WorkMenuItemClickListener and DeleteConfirmListener read those fields when an
 * entry is tapped. showMoreDialog must run before those handlers, and a later call overwrites the
 * state of an earlier one. Editing a description opens EditActivity, whose save callback sends the
 * new text for currentItem.
 */
package com.quavovo.hsing.utils;

import android.app.Activity;
import android.content.Intent;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.EditActivity;
import com.quavovo.hsing.async.ModifySongTask;
import com.quavovo.hsing.model.EditParam;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.views.CountdownDialog;
import com.quavovo.hsing.views.ListDialogs;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the "more" menu of a work and handles its actions.
 */
public class WorkMoreMenu {
    /**
     * Package-visible shared state; dismissMoreDialog clears the item and dialog but leaves
     * currentSourceId.
     */
    static SongFriendsCircleItem currentItem;
    static CountdownDialog currentDialog;
    static int currentSourceId;

    private static class DescriptionSaveListener extends EditActivity.SaveCallback{

        @Override
        public void onSave(String content) {
            new ModifySongTask(1, content, currentItem).modify();
        }
    }

    public static void showEditDescription(Activity parent, String originalText, SongFriendsCircleItem item) {
        Intent intent = new Intent(parent, EditActivity.class);
        EditParam param = new EditParam();
        param.mContent = originalText;
        param.mHint = "";
        // Byte limits of 1 to 400 for the description, handed to EditActivity through EditParam.
        param.mMaxByteLength = 400;
        param.mMinByteLength = 1;
        param.mTitle = ResourceHelper.getInstance().getString(R.string.work_more_modify_description);
        param.mMinLines = 8;
        param.mOnSaveListener = new DescriptionSaveListener();
        param.mEventId = 220;
        intent.putExtra("edit_param", param);
        intent.putExtra("extra_friend_song_item", item);
        ActivityUtil.startActivity(parent, intent);
    }

    /**
     * Adds set-public only when enableSetPublicWork and delete only when canDelete, always with
     * description, download and a closing cancel entry; each item carries the R.id the click
     * listener switches on.
     */
    private static List<ListDialogs.ListItem> buildMoreMenuItems(boolean enableSetPublicWork, boolean canDelete) {
        List<ListDialogs.ListItem> items = new ArrayList<>();
        if (enableSetPublicWork) {
            items.add(new ListDialogs.ListItem(HSingApplication.getResString(R.string.work_more_set_public), false, 0, R.id.dialog_set_public_work));
        }
        items.add(new ListDialogs.ListItem(HSingApplication.getResString(R.string.work_more_modify_description), false, 0, R.id.dialog_modify_desc));
        items.add(new ListDialogs.ListItem(ResourceHelper.getInstance().getString(R.string.download_work_to_dcim), false, 0, R.id.dialog_share));
        if (canDelete) {
            items.add(new ListDialogs.ListItem(HSingApplication.getResString(R.string.delete), false, 1, R.id.dialog_delete));
        }
        items.add(new ListDialogs.ListItem(HSingApplication.getResString(R.string.cancel), false, -1, R.id.dialog_cancel));
        return items;
    }

    public static void dismissMoreDialog() {
        if (currentDialog != null) {
            currentDialog.dismiss();
            currentDialog = null;
            currentItem = null;
        }
    }

    /**
     * isSaved decides whether the set-public entry appears; filePromptId becomes the downloaded
     * file's name.
     */
    public static void showMoreDialog(Activity parent, SongFriendsCircleItem item, boolean isSaved, boolean canDelete, int filePromptId, int source) {
        currentItem = item;
        currentSourceId = source;
        List<ListDialogs.ListItem> items = buildMoreMenuItems(isSaved, canDelete);
        currentDialog = ListDialogs.showList(parent, items, new WorkMenuItemClickListener(parent, item, filePromptId));
        currentDialog.show();
    }
}
