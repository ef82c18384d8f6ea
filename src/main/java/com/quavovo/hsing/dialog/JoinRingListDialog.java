/*
 * Bottom-sheet dialog listing the users on the arena sign-up list. showList opens it, shows a
 * loader and asks the native room layer for the list; setUsers replaces the contents and hides the
 * loader. addUser, removeUser and updateUser apply single changes. All four list methods do
 * nothing while the dialog is hidden, and each refreshes the adapter and the count in the title.
 * joiners is the list handed to the adapter and is changed only in place.
 */
package com.quavovo.hsing.dialog;

import JNI.pack.KRoomJNI;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.JoinRingAdapter;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.utils.BackgroundBuilder;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.BaseDialog;
import com.quavovo.hsing.views.CustomToast;
import com.quavovo.hsing.views.LoadingDialogView;

import java.util.ArrayList;
import java.util.Locale;

public class JoinRingListDialog extends BaseDialog implements View.OnClickListener {
    private TextView titleView;
    private TextView cancelButton;
    private RecyclerView recyclerView;
    private View contentView;
    private LoadingDialogView loadingView;

    private ArrayList<KRoomUserInfo> joiners = new ArrayList<>();
    private JoinRingAdapter adapter;


    public JoinRingListDialog(Context context) {
        super(context, R.style.dialog);

        // The content is inflated here and attached to the window in onCreate, so its views can be
        // wired before the dialog is first shown.
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_join_ring_list, null);
        BackgroundBuilder builder = BackgroundBuilder.ShapeBuilder.setView(contentView);
        builder.setSolidColor(HSingApplication.getResColor(R.color.pure_white), 0);
        builder.setCornerRadii2(ScreenUtil.dpToPx(14), ScreenUtil.dpToPx(14), 0, 0);

        cancelButton = (TextView) contentView.findViewById(R.id.ring_list_cancel);
        cancelButton.setOnClickListener(this);
        cancelButton.setText(ResourceHelper.getInstance().getString(R.string.cancel_join));

        recyclerView = (RecyclerView) contentView.findViewById(R.id.ring_list_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setItemAnimator(null);
        adapter = new JoinRingAdapter(context,joiners);
        recyclerView.setAdapter(adapter);

        loadingView = (LoadingDialogView) contentView.findViewById(R.id.loading);
        loadingView.hide();

        titleView = (TextView)contentView.findViewById(R.id.ring_list_title);

    }

    /**
     * Appends even when a user with the same uid is already listed, whereas removeUser and
     * updateUser act only on the first uid match.
     */
    public void addUser(KRoomUserInfo user){
        if(!isShowing()){
            return;
        }
        joiners.add(user);
        adapter.notifyDataSetChanged();
        // Locale.US keeps the count in Western digits whatever the device locale.
        titleView.setText(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.join_list_title_d), joiners.size()));
    }

    public void removeUser(KRoomUserInfo user){
        if(!isShowing()){
            return;
        }
        // Only the first matching uid is removed, and breaking right after the removal keeps the
        // for-each loop off the changed list. An unknown uid leaves the list as it is but still
        // refreshes the view.
        for(KRoomUserInfo userInfo : joiners){
            if(userInfo.getUid() == user.getUid()){
                joiners.remove(userInfo);
                break;
            }
        }
        adapter.notifyDataSetChanged();
        titleView.setText(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.join_list_title_d), joiners.size()));

    }

    /**
     * disableClose passes PK mode to the adapter and hides the cancel button. The dialog is shown
     * before the network check, so when offline it stays open with a toast instead of the loader.
     */
    public void showList(boolean disableClose){
        super.show();
        adapter.setPkMode(disableClose);
        if(disableClose) {
            cancelButton.setVisibility(View.GONE);
        } else {
            cancelButton.setVisibility(View.VISIBLE);
        }
        if(NetworkUtils.isNetworkConnected()) {
            loadingView.show();
            // The loader shown here is hidden again by setUsers.
            KRoomJNI.getArenaSignUpList();
        }else {
            CustomToast.showStringById(getContext(), R.string.no_network);
        }

    }

    /**
     * Copies only the arena number, turned into a string, onto the matching entry; all other
     * fields keep their old values.
     */
    public void updateUser(KRoomUserInfo user){
        if(!isShowing()) return;
        for(KRoomUserInfo userInfo : joiners){
            if(userInfo.getUid() == user.getUid()){
                userInfo.getPropers().setArena_num(user.getPropers().getArena_num() + "");
                break;
            }
        }
        adapter.notifyDataSetChanged();
        titleView.setText(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.join_list_title_d), joiners.size()));
    }

    /**
     * Null or empty input empties the list, so the title count reads 0.
     */
    public void setUsers(ArrayList<KRoomUserInfo> users){
        if(!isShowing()){
            return;
        }
        loadingView.hide();
        joiners.clear();
        if(users != null && !users.isEmpty()) {
            joiners.addAll(users);
        }
        adapter.notifyDataSetChanged();
        titleView.setText(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.join_list_title_d), joiners.size()));
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Clicks are ignored while the loader is visible, but every click is still reported to
        // tracking afterwards.
        if(loadingView.getVisibility() != View.VISIBLE) {
            switch (v.getId()){
                case R.id.ring_list_cancel:
                    if(NetworkUtils.isNetworkConnected()) {
                        // When offline, the cancel request is skipped with a toast, yet the dialog
                        // still closes.
                        KRoomJNI.cancelArenaSignUp();
                    }else {
                        CustomToast.showStringById(getContext(), R.string.no_network);
                    }
                    dismiss();
                    break;
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setContentView(contentView);
        // Full width, 360dp high, at the bottom, with no dimming and the popWindow_animation
        // style.
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = ScreenUtil.dpToPx(360);
        params.gravity = Gravity.BOTTOM;
        params.dimAmount = 0.0f;
        params.windowAnimations = R.style.popWindow_animation;
        window.setAttributes(params);
        // Clearing FLAG_ALT_FOCUSABLE_IM leaves the window's soft-keyboard behaviour to its
        // focusable flag alone.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }
}
