/*
 * Lists the users applying to sing along on one mic entry and lets the host accept one of them.
 * showForMic shows the dialog, clears the list, stores the mic and requests its applicants through
 * KMicJNI.chorusList. The setters and the add, update and remove methods edit the one applicants
 * list the adapter reads, and each change calls notifyDataSetChanged. When the adapter reports a
 * choice through onRangeChanged, the dialog closes and sends KMicJNI.chorusConfirm for the stored
 * mic.
 */
package com.quavovo.hsing.dialog;

import JNI.pack.KMicJNI;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.ChorusApplyAdapter;
import com.quavovo.hsing.callback.RangeCallback;
import com.quavovo.hsing.model.KMicItem;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.views.BaseDialog;
import com.quavovo.hsing.views.HSingTextXView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 合唱申请对话框
 */
public class ChorusApplyDialog extends BaseDialog implements RangeCallback {

    private View contentView;
    private HSingTextXView titleText;
    private HSingTextXView subTitleText;
    private ImageView closeButton;
    private RecyclerView recyclerView;
    /**
     * The adapter gets this same list instance in the constructor, so it is changed in place and
     * never reassigned.
     */
    private ArrayList<KRoomUserInfo> applicants;
    private ChorusApplyAdapter adapter;
    private HSingTextXView emptyText;
    private HSingTextXView countText;

    /**
     * Set only by showForMic. onRangeChanged and getCurrentMicId read it afterwards.
     */
    private KMicItem currentMic;


    public ChorusApplyDialog(Context context) {
        super(context, R.style.dialog);

        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.dialog_chorus_apply,null);

        titleText = (HSingTextXView) contentView.findViewById(R.id.dialog_chorus_apply_title);
        subTitleText = (HSingTextXView) contentView.findViewById(R.id.dialog_chorus_apply_sub_title);
        subTitleText.setText(HSingApplication.getResString(R.string.apply_chorus2));
        closeButton = (ImageView) contentView.findViewById(R.id.dialog_chorus_apply_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                ChorusApplyDialog.this.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        recyclerView = (RecyclerView) contentView.findViewById(R.id.dialog_chorus_apply_rv);
        applicants = new ArrayList<>();
        adapter = new ChorusApplyAdapter(context,applicants,this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        emptyText = (HSingTextXView) contentView.findViewById(R.id.dialog_chorus_apply_nobody);
        emptyText.setText(HSingApplication.getResString(R.string.nobody_apply));
        countText = (HSingTextXView) contentView.findViewById(R.id.dialog_chorus_apply_count);
    }

    public void addApplicant(KRoomUserInfo userInfo) {
        applicants.add(userInfo);
        adapter.notifyDataSetChanged();
        // The list was just added to, so this always hides the empty text.
        if (!applicants.isEmpty()) {
            emptyText.setVisibility(View.GONE);
        }
    }

    public int getCurrentMicId() {
        // Returns -1 until showForMic has stored a mic.
        return currentMic == null ? -1 : currentMic.getId();
    }

    /**
     * A null argument leaves the list empty. This method only ever hides the empty text; only
     * showForMic and removeUser make it visible again.
     */
    public void setApplicants(ArrayList<KRoomUserInfo> userInfos){
        applicants.clear();
        if (userInfos != null) {
            applicants.addAll(userInfos);
        }
        adapter.notifyDataSetChanged();
        if (!applicants.isEmpty()) {
            emptyText.setVisibility(View.GONE);
        }
    }

    public void showForMic(KMicItem micItem) {
        super.show();

        // Clearing before the request keeps applicants from a previously shown mic off screen
        // while the new list is requested.
        applicants.clear();
        adapter.notifyDataSetChanged();
        currentMic = micItem;
        // micItem must be non-null, because its song name is read straight away.
        titleText.setText(String.format(Locale.US, HSingApplication.getResString(R.string.chorus_song_s),currentMic.getSongName()));
        emptyText.setVisibility(View.VISIBLE);
        // The countdown line stays blank until updateCountdown is called.
        countText.setText("");

        // Only sends the request. The list is filled when the setters or add methods are called.
        KMicJNI.chorusList(0,micItem.getId());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setContentView(contentView);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Fixed 288 × 307 dp, centred, with the background dimmed by 60%.
        layoutParams.width = ScreenUtil.dpToPx(288);
        layoutParams.height = ScreenUtil.dpToPx(307);
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.dimAmount = 0.6f;
        window.setAttributes(layoutParams);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    public void updateCountdown(int countdown){
        countText.setText(String.format(Locale.US, HSingApplication.getResString(R.string.give_up_countdown2_d), countdown));
    }


    @Override
    public void onRangeChanged(int hvBegin, int hvEnd) {

        dismiss();
        // showForMic must have run first, or currentMic is null and this throws. Only hvBegin is
        // sent; hvEnd is not used.
        KMicJNI.chorusConfirm(0,currentMic.getId(), hvBegin);
    }

    /**
     * Same as addApplicant. Duplicates are not checked, so the same uid can appear twice.
     */
    public void addUser(KRoomUserInfo userInfo) {
        addApplicant(userInfo);
    }

    public void setUsers(ArrayList<KRoomUserInfo> userInfos) {
        setApplicants(userInfos);
    }

    /** Replaces the applicant with the same uid. */
    public void updateUser(KRoomUserInfo userInfo) {
        for (int i = 0; i < applicants.size(); i++) {
            // Only the first entry with a matching uid is replaced. With no match, nothing changes
            // and the adapter is not notified.
            if (applicants.get(i).getUid() == userInfo.getUid()) {
                applicants.set(i, userInfo);
                adapter.notifyDataSetChanged();
                return;
            }
        }
    }

    /** Removes the applicant with the same uid. */
    public void removeUser(KRoomUserInfo userInfo) {
        for (int i = 0; i < applicants.size(); i++) {
            if (applicants.get(i).getUid() == userInfo.getUid()) {
                // Only the first match is removed. The empty text comes back when the last
                // applicant goes.
                applicants.remove(i);
                adapter.notifyDataSetChanged();
                if (applicants.isEmpty()) {
                    emptyText.setVisibility(View.VISIBLE);
                }
                return;
            }
        }
    }
}
