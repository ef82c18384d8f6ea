/*
 * Collects a cover image, a name and an entry mode, then asks RoomManager to create a KRoom.
 * Clicking the cover starts ImagePicker, and the chosen cover arrives later as EventBus event 108
 * carrying a File. The confirm button is enabled only while the name is non-blank and the cover
 * file exists; this rule is checked both when the name changes and when the cover event arrives.
 * Choosing password entry generates a four-digit password that is stored in a field and passed to
 * createRoom. The outcome comes back through onRoomCreated, and the listeners registered in
 * onActivityCreated are removed in onDestroy.
 */
package com.quavovo.hsing.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.dialog.OnItemSelectListener;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.KRoom;
import com.quavovo.hsing.utils.ApiConfig;
import com.quavovo.hsing.utils.BitmapUtil;
import com.quavovo.hsing.utils.ImagePicker;
import com.quavovo.hsing.utils.ResourceProvider;
import com.quavovo.hsing.utils.RoomManager;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.DialogHandle;
import com.quavovo.hsing.views.LengthLimitWatcher;
import com.quavovo.hsing.views.LoadingDialog2;
import com.quavovo.hsing.views.ToastUtil;

import java.io.File;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.Random;

public class EditKRoomFragment extends BasicKRoomFragment implements 
        View.OnClickListener, RoomManager.RoomListener, EventBus.EventListener{
    private RelativeLayout addCoverLayout;
    private RelativeLayout anyoneLayout;
    private RelativeLayout pwdLayout;
    private ImageView coverImage;
    private TextView changePhotoText;
    private RadioButton anyoneRadio;
    private RadioButton pwdRadio;
    private TextView passwordText;
    private EditText nameEdit;
    private TextView confirmText;
    /**
     * Set only by the cover event; while it is null or its file is missing, confirm stays
     * disabled.
     */
    private File coverFile;
    /**
     * Null for open entry and a four-digit string once password entry is chosen; passed as is to
     * createRoom.
     */
    private String password;
    /**
     * Holds the most recently built dialog so that dismissPasswordDialog can close it.
     */
    private ConfirmDialog passwordDialog;

    /**
     * Builds a fresh dialog on each call and stores it in the field. The message formats the
     * password into the tip string, and the only button just closes the dialog.
     */
    private ConfirmDialog createPasswordDialog(final String password) {
        passwordDialog = new ConfirmDialog(getActivity());
        passwordDialog.setContentGravity(Gravity.CENTER);
        passwordDialog.setMessage(String.format(Locale.US, 
                ResourceProvider.getInstance().getString(R.string.create_kroom_pwd_tip_s), password));
        passwordDialog.hideTitle();
        passwordDialog.setPositiveButton(ResourceProvider.getInstance().getString(R.string.confirm), 
            new OnItemSelectListener() {
                @Override
                public void onItemSelect(DialogHandle handle, int position) {
                    handle.cancel();
                }});
        return passwordDialog;
    }
    
    private void initListeners() {
        addCoverLayout.setOnClickListener(this);
        anyoneLayout.setOnClickListener(this);
        pwdLayout.setOnClickListener(this);
        confirmText.setOnClickListener(this);
        // The watcher gets a limit of 20 and a block flag that is true unless ApiConfig reports
        // relaxed length checks.
        boolean isBlockChange = !ApiConfig.isLengthCheckRelaxed();
        nameEdit.addTextChangedListener(new LengthLimitWatcher(nameEdit, 
                20, isBlockChange) {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // A name of "  " trims to empty and disables confirm; "Party" with a picked cover
                // enables it. This is the same rule onEvent applies for event 108.
                final String text = nameEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(text)) {
                    if(coverFile != null && coverFile.exists()) {
                        confirmText.setEnabled(true);
                    } else {
                        confirmText.setEnabled(false);
                    }
                } else {
                    confirmText.setEnabled(false);
                }
            }
        });
    }
    
    /**
     * Sets localized texts and caches views through getView(), so it runs from onActivityCreated
     * before initListeners, which uses these fields.
     */
    private void initViews() {
        TextView tvAddKRoomCover = (TextView) getView().findViewById(R.id.tv_add_kroom_cover);
        tvAddKRoomCover.setText(ResourceProvider.getInstance().getString(R.string.add_kroom_cover));
        TextView tvKRoomName = (TextView) getView().findViewById(R.id.tv_kroom_name);
        tvKRoomName.setText(ResourceProvider.getInstance().getString(R.string.kroom_name));
        TextView tvWhoCanEnterKRoom = (TextView) getView().findViewById(R.id.tv_who_can_enter_kroom);
        tvWhoCanEnterKRoom.setText(ResourceProvider.getInstance().getString(R.string.who_can_enter_kroom));
        TextView tvAnyone = (TextView) getView().findViewById(R.id.tv_anyone);
        tvAnyone.setText(ResourceProvider.getInstance().getString(R.string.anyone));
        TextView tvFollowSettingCanChangeAnytime = (TextView) getView().findViewById(R.id.tv_follow_setting_can_change_anytime);
        tvFollowSettingCanChangeAnytime.setText(ResourceProvider.getInstance().getString(R.string.follow_setting_can_change_anytime));
        // This is the same view id as confirmText below, so this text is the confirm button's
        // label.
        TextView tvEditKRoomConfirm = (TextView) getView().findViewById(R.id.edit_kroom_confirm_tv);
        tvEditKRoomConfirm.setText(ResourceProvider.getInstance().getString(R.string.confirm_create_kroom));
        addCoverLayout = (RelativeLayout)getView().findViewById(R.id.edit_kroom_add_cover);
        anyoneLayout = (RelativeLayout)getView().findViewById(
                R.id.edit_kroom_anyone_rlayout);
        pwdLayout = (RelativeLayout)getView().findViewById(
                R.id.edit_kroom_pwd_rlayout);
        coverImage = (ImageView)getView().findViewById(R.id.edit_kroom_cover_iv);
        changePhotoText = (TextView)getView().findViewById(R.id.change_photo_tv);
        changePhotoText.setText(ResourceProvider.getInstance().getString(R.string.change_photo));
        anyoneRadio = (RadioButton)getView().findViewById(R.id.edit_kroom_anyone_rb);
        pwdRadio = (RadioButton)getView().findViewById(R.id.edit_kroom_pwd_rb);
        nameEdit = (EditText)getView().findViewById(R.id.edit_kroom_name_et);
        nameEdit.setHint(ResourceProvider.getInstance().getString(R.string.no_over_ten_word));
        confirmText = (TextView)getView().findViewById(R.id.edit_kroom_confirm_tv);
        passwordText = (TextView)getView().findViewById(R.id.edit_kroom_pwd_tv);
        passwordText.setText(ResourceProvider.getInstance().getString(R.string.enter_by_passward));
    }

    @Override
    public void onRoomCreated(boolean success, String error, KRoom room) {
        // Dismissed in both branches, because onClick showed it when createRoom was requested.
        LoadingDialog2.dismissLoading();
        if (success) {
            // Finishes the host activity, then posts event 6601 with the room as payload. The
            // extra bundle carries the room under "extra_kroom_info" and a share flag of true.
            getActivity().finish();
            Bundle extras = new Bundle();
            extras.putSerializable("extra_kroom_info", room);
            extras.putBoolean("extra_kroom_share", true);
            EventBus.EventMessage message = new EventBus.EventMessage(6601);
            message.payload = room;
            message.extra = extras;
            EventBus.getInstance().post(message);
        } else {
            // Falls back to the generic error text when the error string is null or empty.
            String errorStr = ResourceProvider.getInstance().getString(R.string.deal_error);
            if (!TextUtils.isEmpty(error)) {
                errorStr = error;
            }
            ToastUtil.showPlainText(HSingApplication.getInstance(), errorStr);
        }
    }

    @Override
    protected void onVisibleChanged(boolean isVisible) {
        
    }
    
    public void dismissPasswordDialog() {
        if(passwordDialog != null) {
            passwordDialog.dismiss();
        }
    }
    
    /**
     * Replaces the field with a newly built dialog before showing it, so a later
     * dismissPasswordDialog closes this latest one.
     */
    public void showPasswordDialog(String password) {
        passwordDialog = createPasswordDialog(password);
        if(!passwordDialog.isShowing()) {
            passwordDialog.show();
        }
    }
    
    @Override
    public void onEvent(EventBus.EventMessage event) {
        // Ignores events once the activity is gone, finishing or the fragment is detached, because
        // the handler touches views.
        if(getActivity() == null || getActivity().isFinishing() || isDetached()) {
            return;
        }
        switch (event.what) {
            case 108:
                // Null data leaves coverFile null and takes the else branch, which disables
                // confirm and hides the change-photo label.
                coverFile = (File)event.data;
                if (coverFile != null && coverFile.exists())
                {
                    // Decodes the picked file into the preview and reveals the change-photo label.
                    // The name check then decides whether confirm is enabled.
                    Bitmap bm = BitmapUtil.decodeFile(coverFile);
                    coverImage.setImageBitmap(bm);
                    changePhotoText.setVisibility(View.VISIBLE);
                    String name = nameEdit.getText().toString().trim();
                    if(TextUtils.isEmpty(name)) {
                        confirmText.setEnabled(false);
                    } else {
                        confirmText.setEnabled(true);
                    }
                }
                else 
                {
                    confirmText.setEnabled(false);
                    changePhotoText.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }    

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registers for room callbacks and for event 108 only; both registrations are undone in
        // onDestroy.
        RoomManager.getInstance().addListener(this);
        EventBus.getInstance().register(this, 108);
        initViews();
        initListeners();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Used only to draw the password digits.
        Random random = new SecureRandom();
        switch (v.getId()) {
            case R.id.edit_kroom_add_cover:
                // The picked image comes back as event 108, which onEvent handles.
                ImagePicker.startPick(getActivity(), "room_cover.jpg");
                break;
            case R.id.edit_kroom_anyone_rlayout:
                // Acts only when switching. Choosing open entry clears the password, so createRoom
                // then receives null.
                if(!anyoneRadio.isChecked()) {
                    anyoneRadio.setChecked(true);
                    pwdRadio.setChecked(false);
                    password = null;
                    passwordText.setText(ResourceProvider.getInstance().getString(R.string.enter_by_passward));
                }
                break;
            case R.id.edit_kroom_pwd_rlayout:
                // Acts only when switching to password mode, and generates a new password each
                // time the user switches to it.
                if(!pwdRadio.isChecked()) {
                    anyoneRadio.setChecked(false);
                    pwdRadio.setChecked(true);
                    // four random digits as the room password
                    StringBuffer pwd = new StringBuffer();
                    // Each nextInt(10) yields 0 to 9, so digits 0, 7, 3, 9 give "0739". The
                    // leading zero is kept because the value is built as a string.
                    for(int i = 0; i < 4; ++i) {
                        int result = random.nextInt(10);
                        pwd.append(result);
                    }
                    password = pwd.toString();
                    // Shows the password in a dialog and also writes it into the row's label.
                    showPasswordDialog(password);
                    String format = ResourceProvider.getInstance().getString(R.string.enter_by_passward_s);
                    String dialogContent = String.format(Locale.US, format, password);
                    passwordText.setText(dialogContent);
                }
                break;
            case R.id.edit_kroom_confirm_tv:
                String name = nameEdit.getText().toString().trim();
                // Sends the trimmed name, the current password (null for open entry) and the cover
                // file. The result arrives later through onRoomCreated.
                RoomManager.getInstance().createRoom(name, 
                        password, coverFile, false);
                LoadingDialog2.showLoading(getActivity(), ResourceProvider.getInstance().getString(R.string.creating_ktv_room), false);
                break;
            default:
                break;
        }
        // Reports every click to analytics after it has been handled, whatever the view id.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return LayoutInflater.from(HSingApplication.getInstance()).inflate(R.layout.fragment_edit_kroom, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes a loading dialog still open if destruction comes before a result, stops receiving
        // callbacks and events, and closes the password dialog.
        LoadingDialog2.dismissLoading();
        RoomManager.getInstance().removeListener(this);
        EventBus.getInstance().unregister(this);
        dismissPasswordDialog();
        RoomManager.getInstance().removeListener(this);
    }

}
