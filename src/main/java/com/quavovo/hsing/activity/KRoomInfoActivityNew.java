/*
 * Shows room information through `KRoomInfoFragmentNew` under a transparent toolbar with a white
 * title and a "collect" toggle button driven by `RoomEventHandler`. For non-owners, `onCreate`
 * wires the button and requests room info. `onMicStateChanged` reveals the button and sets its
 * state quietly, while `onSpeakStateChanged` sets it and shows a success toast. The `collected`
 * field mirrors whichever callback ran last. Activity results are forwarded to the fragment, and
 * the camera-permission result goes to `ImagePicker`.
 */
package com.quavovo.hsing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.fragment.KRoomInfoFragmentNew;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.ImagePicker;
import com.quavovo.hsing.utils.StatusBarUtils;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.views.ToastUtil;

import java.io.File;
import java.util.ArrayList;

public class KRoomInfoActivityNew extends BasicActivity implements View.OnClickListener, RoomEventHandler.RoomEventCallback {

    private TextView collectView;
    /**
     * Passed unchanged to `setRoomOpen` on click. The button's look changes only when a callback
     * reports back, not in `onClick`.
     */
    private boolean collected = false;
    private RoomEventHandler presenter;

    private KRoomInfoFragmentNew kRoomInfoFragment;

    @Override
    public void onSpeakStateChanged(boolean isSpeak) {
        collected = isSpeak;
        collectView.setSelected(isSpeak);
        if (isSpeak) {
            ToastUtil.showPlainText(HSingApplication.getInstance(),
                    HSingApplication.getResString(R.string.collect_success));
            collectView.setText(HSingApplication.getResString(R.string.collected));
        } else {
            ToastUtil.showPlainText(HSingApplication.getInstance(),
                    HSingApplication.getResString(R.string.cancel_collect_success));
            collectView.setText(HSingApplication.getResString(R.string.collects));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        kRoomInfoFragment.onActivityResult(requestCode, resultCode, data);
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_kroom_info_collect:
                presenter.setRoomOpen(collected);
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kroom_info);

        StatusBarUtils.setStatusBarStyle(this, false);
        // Zero alpha makes the toolbar fully transparent over the content.
        getToolbar().setBackgroundColor(0x00000000);
        hideToolbarLine();

        presenter = new RoomEventHandler();
        presenter.withCallback(this);

        collectView = ToolbarHelper.setWhiteTitle(getToolbar(), this, R.string.kroom_information,
                getResources().getDrawable(R.drawable.btn_back_white_normal), clickListener);

        // Stays hidden until `onMicStateChanged` reveals it. For room owners it also gets no click
        // listener.
        collectView.setVisibility(View.GONE);

        if (!presenter.isRoomOwner()) {
            collectView.setOnClickListener(this);
            presenter.requestRoomInfo();
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // A fragment restored after recreation is reused but removed and re-added in the same
        // transaction, so only one instance with this tag sits in `frame_layout`.
        Fragment fragment = fragmentManager.findFragmentByTag("KRoomInfoFragmentNew");
        if (fragment == null) {
            kRoomInfoFragment = new KRoomInfoFragmentNew();
        } else {
            kRoomInfoFragment = (KRoomInfoFragmentNew) fragment;
            fragmentTransaction.remove(fragment);
        }
        fragmentTransaction.add(R.id.frame_layout, kRoomInfoFragment, "KRoomInfoFragmentNew");
        // Commits even after state has been saved, accepting that the transaction may be lost if
        // the activity is later restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.unregisterListener();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so an empty options menu is created.
        return true;
    }

    @SensorsDataInstrumented
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean k = super.onOptionsItemSelected(item);
        SensorsDataAutoTrackHelper.trackMenuItem(this, item);
        return k;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 101 is handled, and the superclass is not called for any code.
        if (requestCode == 101) {
            ImagePicker.handleCameraPermission(grantResults, this);
        }
    }

    @Override
    public void onFileReceived(File file) {

    }

    @Override
    public void onMicStateChanged(boolean isMicOn) {
        // The button's state is updated without a toast, unlike `onSpeakStateChanged`.
        collected = isMicOn;
        if (collectView != null) {
            collectView.setVisibility(View.VISIBLE);
            collectView.setSelected(isMicOn);
            collectView.setText(HSingApplication.getResString(isMicOn ? R.string.collected : R.string.collects));
        }
    }

    @Override
    public void onRoomMembersLoaded(ArrayList<UserInfo> memberInfo, ArrayList<UserInfo> mics, ArrayList<UserInfo> musicMgrs, boolean isMicOn, String roomName, String roomCover, String roomNotice, int roomOnlineCount) {

    }
}
