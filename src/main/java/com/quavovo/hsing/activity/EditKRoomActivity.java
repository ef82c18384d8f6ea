/*
 * Hosts EditKRoomFragment in a plain frame and guards leaving it: the back key opens a confirm
 * dialog, and only that dialog's confirm button finishes the activity. Photo results and
 * camera-permission replies are forwarded to ImagePicker so that a pick started on this screen can
 * complete.
 */
package com.quavovo.hsing.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;

import androidx.fragment.app.FragmentTransaction;

import com.valtemex.hsing.R;
import com.quavovo.hsing.dialog.OnItemSelectListener;
import com.quavovo.hsing.fragment.EditKRoomFragment;
import com.quavovo.hsing.utils.ImagePicker;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.DialogHandle;

public class EditKRoomActivity extends BasicActivity {
    private EditKRoomFragment roomFragment;
    private ConfirmDialog exitDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_base);
        ToolbarHelper.setBackTitleRes(getToolbar(), this, R.string.edit_kroom, clickListener);

        showRoomFragment();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog from outliving the destroyed window.
        dismissExitDialog();
    }

    public void showRoomFragment() {
        // Each call adds a new fragment. commitAllowingStateLoss lets the add go through even
        // after state was saved, but that add may be lost on restore.
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        roomFragment = new EditKRoomFragment();
        t.add(R.id.frame_layout, roomFragment, "EditKRoomFragment");
        t.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key never closes the screen directly.
        showExitDialog();
    }

    public void showExitDialog() {
        // The dialog is built once and reused, and the isShowing check stops a second back press
        // from showing it twice.
        if (exitDialog == null) {
            exitDialog = createExitDialog(this);
        }
        if (!exitDialog.isShowing()) {
            exitDialog.show();
        }
    }

    public void dismissExitDialog() {
        if (exitDialog != null) {
            exitDialog.dismiss();
        }
    }

    private ConfirmDialog createExitDialog(Context context) {

        // Assigns the field as well as returning it, so showExitDialog and dismissExitDialog work
        // on the same instance.
        exitDialog = new ConfirmDialog(this);
        exitDialog.setGravity(Gravity.CENTER);
        exitDialog.setMessage(ResourceHelper.getInstance().getString(R.string.exit_give_up_create));
        exitDialog.setNegativeButton(ResourceHelper.getInstance().getString(R.string.cancel), new
                OnItemSelectListener() {

                    @Override
                    public void onSelect(DialogHandle dialogHandle, int position) {
                        // Cancel only closes the dialog, and the user stays in the editor.
                        dialogHandle.cancel();
                    }
                });
        exitDialog.setPositiveButton(ResourceHelper.getInstance().getString(R.string.confirm), new
                OnItemSelectListener() {

                    @Override
                    public void onSelect(DialogHandle dialogHandle, int position) {
                        dialogHandle.cancel();
                        finish();
                    }
                });

        return exitDialog;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ImagePicker.onPhotoResult(this, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 101 reaches ImagePicker.
        if (requestCode == 101) {
            ImagePicker.handleCameraPermission(grantResults, this);
        }
    }
}
