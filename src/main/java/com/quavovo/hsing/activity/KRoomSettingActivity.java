/*
 * Hosts one room-settings screen picked by the integer extra "extra_setting_type". onCreate reads
 * that value and the serializable lock list from the intent, and initFragment titles the toolbar
 * and adds the matching fragment into frame_layout. Types 10, 11, 14 and 15 all reuse
 * AdminVipFragment and differ only in the title and the "extra_type" argument (0, 1, 3 and 2).
 * Type 12 adds EnterPermissionFragment and type 13 adds MicLimitFragment. On back, type 12 pushes
 * a changed entry mode to RoomRouter before leaving. Type 13 asks for confirmation through a
 * lazily built ConfirmDialog when the mic limit has changed.
 */
package com.quavovo.hsing.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.dialog.OnItemSelectListener;
import com.quavovo.hsing.fragment.AdminVipFragment;
import com.quavovo.hsing.fragment.EnterPermissionFragment;
import com.quavovo.hsing.fragment.MicLimitFragment;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.DialogHandle;

import JNI.pack.RoomRouter;

import java.util.ArrayList;

public class KRoomSettingActivity extends BasicActivity {
    private EnterPermissionFragment enterPermissionFragment;
    private AdminVipFragment adminVipFragment;
    private MicLimitFragment micLimitFragment;
    /**
     * Built on first use by getOrCreateDialog; dismissDialog resets it to null only when it was
     * showing at that moment.
     */
    private ConfirmDialog dialog;
    /**
     * Stays 0 when the intent lacks the extra; no case in initFragment matches 0, so the frame is
     * left empty.
     */
    private int settingType = 0;
    /**
     * The entry permission the screen was opened with (default 1); onBackPressed compares the
     * fragment's current choice against it to decide whether RoomRouter must be called at all.
     */
    private int permissionType;
    private String password;
    /**
     * Null when the intent carries no such extra, and passed into the fragment bundle as it is.
     */
    private ArrayList<KRoomUserInfo> lockUsers;

    /**
     * Creates the dialog once and reuses it afterwards. It is neither cancelable nor closed by an
     * outside touch, so the user has to press a button: cancel only closes it and keeps the screen
     * open, while confirm closes it and finishes the activity.
     */
    private ConfirmDialog getOrCreateDialog(){
        if(dialog == null){
            dialog = new ConfirmDialog(this);
            dialog.setGravity(Gravity.CENTER);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setNegativeButton(ResourceHelper.getInstance().getString(R.string.cancel), new OnItemSelectListener() {
                @Override
                public void onItemSelect(DialogHandle dialogHandle, int which) {
                    dialogHandle.cancel();
                }
            });
            dialog.setPositiveButton(ResourceHelper.getInstance().getString(R.string.confirm), new OnItemSelectListener() {
                @Override
                public void onItemSelect(DialogHandle dialogHandle, int which) {
                    dialogHandle.cancel();
                    finish();
                }
            });
            dialog.setMessage(ResourceHelper.getInstance().getString(R.string.mic_permi_no_change_tip));
        }
        return dialog;
    }

    private void initFragment(){
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        // The owner flag is forwarded unchanged and defaults to false.
        bundle.putBoolean("extra_is_room_owner", getIntent().getBooleanExtra("extra_is_room_owner", false));
        bundle.putSerializable("extra_admin_vip_lock_list", lockUsers);
        switch (settingType){
            case 12:
                ToolbarHelper.setBackTitleRes(getToolbar(), this, R.string.kroom_enter_permission, clickListener);
                enterPermissionFragment = new EnterPermissionFragment();
                // Entry permission gets its own bundle rather than the shared one, so this
                // fragment receives neither the owner flag nor the lock list.
                Bundle args = new Bundle();
                // Kept in fields because onBackPressed needs the starting values after the user
                // has edited them.
                permissionType = getIntent().getIntExtra("extra_permi_type", 1);
                password = getIntent().getStringExtra("extra_password");
                args.putInt("extra_permi_type", permissionType);
                args.putString("extra_password", password);
                enterPermissionFragment.setArguments(args);
                fragmentTransaction.add(R.id.frame_layout, enterPermissionFragment, "EnterPermissionFragment");
                break;
            case 10:
                ToolbarHelper.setBackTitleRes(getToolbar(), this, R.string.kroom_admin, clickListener);
                adminVipFragment = new AdminVipFragment();
                bundle.putInt("extra_type", 0);
                adminVipFragment.setArguments(bundle);
                fragmentTransaction.add(R.id.frame_layout, adminVipFragment, "AdminVipFragment");
                break;
            case 15:
                ToolbarHelper.setBackTitleRes(getToolbar(), this, R.string.kroom_lock, clickListener);
                adminVipFragment = new AdminVipFragment();
                bundle.putInt("extra_type", 3);
                adminVipFragment.setArguments(bundle);
                fragmentTransaction.add(R.id.frame_layout, adminVipFragment, "AdminVipFragment");
                break;
            case 11:
                ToolbarHelper.setBackTitleRes(getToolbar(), this, R.string.kroom_vip, clickListener);
                adminVipFragment = new AdminVipFragment();
                bundle.putInt("extra_type", 1);
                adminVipFragment.setArguments(bundle);
                fragmentTransaction.add(R.id.frame_layout, adminVipFragment, "AdminVipFragment");
                break;
            case 14:
                ToolbarHelper.setBackTitleRes(getToolbar(), this, R.string.black_users, clickListener);
                adminVipFragment = new AdminVipFragment();
                bundle.putInt("extra_type", 2);
                adminVipFragment.setArguments(bundle);
                fragmentTransaction.add(R.id.frame_layout, adminVipFragment, "AdminVipFragment");
                break;
            case 13:
                ToolbarHelper.setBackTitleRes(getToolbar(), this, R.string.kroom_who_can_mic, clickListener);
                // MicLimitFragment is added without any arguments.
                micLimitFragment = new MicLimitFragment();
                fragmentTransaction.add(R.id.frame_layout, micLimitFragment, "WhoCanMicFragment");
                break;
        }
        // Runs even when no case matched, committing an empty transaction.
        fragmentTransaction.commit();
    }

    public void dismissDialog() {
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
            dialog = null;
        }
    }

    public void showDialog() {
        dialog = getOrCreateDialog();
        if(!dialog.isShowing()){
            dialog.show();
        }
    }

    /**
     * For type 12 the server is only contacted when the mode actually changed. Opened with 2 and
     * now 1 gives changeRoomType(1, ""), and opened with 1 and now 2 gives changeRoomType(2,
     * password). Any other pairing leaves isSuccess true. A failure only shows a toast, and
     * super.onBackPressed still closes the screen.
     */
    @Override
    public void onBackPressed() {
        if(settingType == 12){
            int type = enterPermissionFragment.getPermissionType();
            boolean isSuccess = true;
            switch (type){
                case 1:
                    if(permissionType == 2){
                        isSuccess = RoomRouter.changeRoomType(1, "");
                    }else {
                        isSuccess = true;
                    }
                    break;
                case 2:
                    if(permissionType == 1){
                        isSuccess = RoomRouter.changeRoomType(2, enterPermissionFragment.getPassword());
                    }else {
                        isSuccess = true;
                    }
                    break;
            }
            if(!isSuccess){
                Toast.makeText(this, ResourceHelper.getInstance().getString(R.string.hsing_net_fail), Toast.LENGTH_SHORT).show();
            }
        }else if(settingType == 13){
            // Type 13 returns early so super.onBackPressed never runs: with changes the dialog
            // decides, and without them finish closes directly.
            if (micLimitFragment.hasChanged()){
                showDialog();
            }else{
                finish();
            }
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        // With no intent, settingType stays 0 and no fragment is added.
        if(getIntent() != null){
            settingType = getIntent().getIntExtra("extra_setting_type", 0);
            // Unchecked cast of the serialized list; the result is null if the extra is missing.
            lockUsers = (ArrayList<KRoomUserInfo>) getIntent().getSerializableExtra("extra_admin_vip_lock_list");
            initFragment();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a showing dialog so it is not left attached to the destroyed activity's
        // window.
        dismissDialog();
    }

    @SensorsDataInstrumented
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only records the menu click for analytics; returning false leaves the item unconsumed
        // here.
        SensorsDataAutoTrackHelper.trackMenuItem(this, item);
        return false;
    }
}
