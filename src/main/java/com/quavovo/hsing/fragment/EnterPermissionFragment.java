/*
 * Lets the user choose whether a room is open to anyone or needs a password, and exposes the
 * choice through getPermissionType and getPassword. The starting selection and password come from
 * arguments read in setArguments, which must run before onActivityCreated draws the initial icons.
 * Choosing open entry, or confirming a generated four-digit password in the dialog, ends by
 * calling the activity's onBackPressed. The selection itself is kept as the selected flag of the
 * two icons.
 */
package com.quavovo.hsing.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.dialog.OnItemSelectListener;
import com.quavovo.hsing.utils.ResourceProvider;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.DialogHandle;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.Random;

public class EnterPermissionFragment extends Fragment implements View.OnClickListener {

    private ImageView anyoneIcon;
    private ImageView passwordIcon;
    private TextView passwordText;
    private View anyoneLayout;
    private View passwordLayout;
    // 1 = anyone may enter, 2 = password required
    private int initialPermissionType = 1;
    /**
     * Empty until set from the arguments or confirmed in the dialog. While a new password dialog
     * is open, it still holds the previous value.
     */
    private String password = "";
    /**
     * Stays 0 until a click sets it to 1 or 2; initialPermissionType only affects the initial
     * icons.
     */
    private int permissionType;

    /**
     * Both rows use the same child ids (permission_tv, permission_iv), so each lookup goes through
     * its own row layout.
     */
    private void initViews() {
        anyoneLayout = getView().findViewById(R.id.anyone_layout);
        passwordLayout = getView().findViewById(R.id.password_layout);
        anyoneLayout.setOnClickListener(this);
        passwordLayout.setOnClickListener(this);

        TextView anyoneText = (TextView) anyoneLayout.findViewById(R.id.permission_tv);
        anyoneText.setText(ResourceProvider.getInstance().getString(R.string.anyone));
        anyoneIcon = (ImageView) anyoneLayout.findViewById(R.id.permission_iv);

        passwordText = (TextView) passwordLayout.findViewById(R.id.permission_tv);
        passwordText.setText(ResourceProvider.getInstance().getString(R.string.enter_by_passward));
        passwordIcon = (ImageView) passwordLayout.findViewById(R.id.permission_iv);
        // An initial type other than 1 or 2 leaves both icons unselected.
        if (initialPermissionType == 1) {
            anyoneIcon.setSelected(true);
        } else if (initialPermissionType == 2) {
            passwordText.setText(String.format(Locale.US,
                    ResourceProvider.getInstance().getString(R.string.enter_by_passward_s), password));
            passwordIcon.setSelected(true);
        }
    }

    /**
     * The dialog can't be cancelled or closed by an outside touch, so the confirm button is the
     * only way out. The password field changes only when confirm is pressed.
     */
    private void showPasswordDialog(final String pwd) {
        ConfirmDialog passwordDialog = new ConfirmDialog(getActivity());
        String dialogContent = ResourceProvider.getInstance().getString(R.string.create_kroom_pwd_tip_s);
        String content = String.format(Locale.US, dialogContent, pwd);
        passwordDialog.setContentGravity(Gravity.CENTER);
        passwordDialog.setMessage(content);
        passwordDialog.hideTitle();
        passwordDialog.setCancelable(false);
        passwordDialog.setCanceledOnTouchOutside(false);
        passwordDialog.setPositiveButton(ResourceProvider.getInstance().getString(R.string.confirm), new OnItemSelectListener() {
            @Override
            public void onItemSelect(DialogHandle handle, int position) {
                handle.cancel();
                // Commits the captured pwd, shows it in the label, then leaves through
                // onBackPressed.
                password = pwd;
                passwordText.setText(String.format(Locale.US,
                        ResourceProvider.getInstance().getString(R.string.enter_by_passward_s), password));
                getActivity().onBackPressed();
            }
        });
        passwordDialog.show();
    }

    public String getPassword() {
        return password;
    }

    public int getPermissionType() {
        return permissionType;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.anyone_layout:
                // Clicking the option that is already selected does nothing. Switching to open
                // entry restores the plain label but does not clear the password field.
                if (!anyoneIcon.isSelected()) {
                    passwordText.setText(ResourceProvider.getInstance().getString(R.string.enter_by_passward));
                    passwordIcon.setSelected(false);
                    anyoneIcon.setSelected(true);
                    permissionType = 1;
                    getActivity().onBackPressed();
                }
                break;
            case R.id.password_layout:
                // permissionType becomes 2 at once, before the dialog is confirmed, and every
                // switch to this option generates a new password.
                if(!passwordIcon.isSelected()) {
                    anyoneIcon.setSelected(false);
                    passwordIcon.setSelected(true);
                    permissionType = 2;
                    Random random = new SecureRandom();
                    StringBuffer pwd = new StringBuffer();
                    // Four draws of 0 to 9, for example "4071", kept as a string so a leading zero
                    // survives.
                    for (int i = 0; i < 4; ++i) {
                        int result = random.nextInt(10);
                        pwd.append(result);
                    }
                    showPasswordDialog(pwd.toString());
                }
                break;
            default:
                break;
        }
        // Reports the click to analytics after it has been handled.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_enter_permission, container, false);
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // A null bundle keeps the field defaults; missing keys fall back to type 1 and an empty
        // password.
        if (args !=null) {
            initialPermissionType = args.getInt("extra_permi_type",
                    1);
            password = args.getString("extra_password", "");
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Forwards the hidden-state change to the analytics helper.
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        // Reports the resume to the analytics helper.
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tells the analytics helper the view exists, after the framework call.
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Forwards the visibility hint to the analytics helper.
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
