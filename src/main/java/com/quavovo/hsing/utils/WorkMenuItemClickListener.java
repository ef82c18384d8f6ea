/*
 * Handles taps in a work's more menu. It first closes the open menu dialog, then dispatches on the
 * tapped item's id to download the work (VIP only), confirm and delete it, edit its description or
 * make it public. WorkMoreMenu builds the items and holds the shared current item, dialog and
 * source id read here; DeleteConfirmListener reads this listener's activity and item.
 */
package com.quavovo.hsing.utils;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.dialog.OnItemSelectListener;
import com.quavovo.hsing.dialog.SaveWorksDialog2;
import com.quavovo.hsing.async.ModifySongTask;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.utils.http.DialogUtils;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.CustomToast;
import com.quavovo.hsing.views.DialogHandle;

class WorkMenuItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * Package-visible so DeleteConfirmListener can read them; fileId names the downloaded file.
     */
    final Activity activity;
    final SongFriendsCircleItem item;
    final int fileId;

    WorkMenuItemClickListener(Activity activity, SongFriendsCircleItem item, int fileId) {

        this.activity = activity;
        this.item = item;
        this.fileId = fileId;
    }

    @Override
    @SensorsDataInstrumented
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The menu closes for every item, including cancel, before any action runs; currentDialog
        // itself is not cleared here.
        if (WorkMoreMenu.currentDialog != null && WorkMoreMenu.currentDialog.isShowing()) {
            WorkMoreMenu.currentDialog.dismiss();
        }
        // The id passed by the list is matched against the R.id values; an id with no case, such
        // as cancel, only closes the menu.
        switch ((int)id) {
            case R.id.dialog_share:
                if (UserInfoManager.getInstance().getSelfUserInfo().isVip()) {
                    HSingApplication.getInstance().getAppSettings().setDownloadFlag(true);
                    SaveWorksDialog2 saveDialog = new SaveWorksDialog2(activity);
                    String downloadUrl;
                    // The backup path is used only when ReportUtil reports backup mode and the
                    // song has one; otherwise the song's normal URL.
                    if (ReportUtil.isBackup() && item.mSong.pathBackup != null) {
                        downloadUrl = item.mSong.pathBackup;
                    } else {
                        downloadUrl = item.mSong.getSongUrl();
                    }
                    // Type 0 saves as ".hsing" and any other type as ".mv", but only type 1 opens
                    // the MV save dialog, so type 2 gets a ".mv" name with the music dialog.
                    String fileName = ApiConfig.songFriendsDir + fileId + (item.mType == 0 ? ".hsing" : ".mv");
                    if (item.mType == 1) {
                        saveDialog.showMvSave(downloadUrl, fileName, UserInfoManager.getInstance().getSelfUserInfo(), item);
                    } else {
                        saveDialog.showMusicSave(downloadUrl, fileName, UserInfoManager.getInstance().getSelfUserInfo(), item);
                    }
                } else {
                    CustomToast.showPlainText(activity, HSingApplication.getResString(R.string.download_need_vip));
                }
                break;
            case R.id.dialog_delete:
                ConfirmDialog dialog = DialogUtils.createMessageDialog(activity, R.string.confirm_delete, R.string.you_will_lost_praise_and_comment);
                dialog.setNegativeButton(ResourceHelper.getInstance().getString(R.string.cancel), new OnItemSelectListener() {
                    @Override
                    public void onClick(DialogHandle dialog, int which) {
                        dialog.cancel();
                    }
                });
                dialog.setPositiveButton(ResourceHelper.getInstance().getString(R.string.confirm), new DeleteConfirmListener(this));
                dialog.show();
                break;
            case R.id.dialog_modify_desc:
                // Uses WorkMoreMenu.currentItem rather than this listener's item; showMoreDialog
                // sets both from the same argument.
                WorkMoreMenu.showEditDescription(activity, WorkMoreMenu.currentItem.mDesc, WorkMoreMenu.currentItem);
                break;
            case R.id.dialog_set_public_work:
                ConfirmDialog confirmDialog = DialogUtils.createMessageDialog(activity, R.string.work_more_set_public_dialog_title, R.string.work_more_set_public_dialog_tip);
                confirmDialog.setNegativeButton(ResourceHelper.getInstance().getString(R.string.cancel), new OnItemSelectListener() {
                    @Override
                    public void onClick(DialogHandle dialog, int which) {
                        dialog.cancel();
                    }
                });
                confirmDialog.setPositiveButton(ResourceHelper.getInstance().getString(R.string.confirm), new OnItemSelectListener() {
                    @Override
                    public void onClick(DialogHandle dialog, int which) {
                        // Argument 2 with null text is what this set-public confirm sends; the
                        // description save sends 1 with the new text.
                        new ModifySongTask(2, null, WorkMoreMenu.currentItem).modify();
                    }
                });
                confirmDialog.show();
                break;
        }
        // Runs after the switch, so every tap is tracked whichever branch ran.
        SensorsDataAutoTrackHelper.trackListView(parent, view, position);
    }
}
