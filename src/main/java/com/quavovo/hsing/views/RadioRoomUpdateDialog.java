/*
 * Asks the user to confirm and, on confirm, sends one POST with the makeupForCloseRadioRoom
 * action, the user's uid and token to UrlConfig.webIndexUrl, showing a loading indicator until the
 * reply comes. Title, body text and a hasKtvRoom flag come from the fragment arguments set by
 * setDialogArgs(), which must run before the view is built because onActivityCreated reads them
 * through requireArguments(). The reply reaches onResult(), which turns returned room ids and
 * coins into EventBus posts and data refreshes, then dismisses the dialog. The overrides marked
 * for instrumentation call super and then report to the analytics helper.
 */
package com.quavovo.hsing.views;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.DialogFragment;

import com.valtemex.hsing.R;
import com.valtemex.hsing.databinding.LayoutDialogRadioRoomUpdateBinding;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.ui.CommonExtKt;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.utils.ResponseParser;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.RoomManager;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.utils.HttpUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class RadioRoomUpdateDialog extends DialogFragment implements HttpUtils.ResultCallback {
    private LayoutDialogRadioRoomUpdateBinding binding;
    private HashMap viewCache;

    /**
     * A static bridge, so the confirm button's anonymous listener can start the private
     * requestCloseRoom() on the given dialog.
     */
    public static final void closeRoomFromClick(RadioRoomUpdateDialog radioRoomUpdateDialog) {
        radioRoomUpdateDialog.requestCloseRoom();
    }

    private final void requestCloseRoom() {
        // The spinner stays on until onResult() stops it, and it does so only while the dialog is
        // still showing.
        binding.loading.start();
        HashMap hashMap = new HashMap();
        hashMap.put("action", "KTV.makeupForCloseRadioRoom");
        hashMap.put("uid", HSingApplication.getContext().getUid());
        hashMap.put("token", HSingApplication.getContext().getToken());
        // This dialog is the result callback. onResult() ignores both the request id 0 and the
        // null tag passed here.
        HttpUtils.request(UrlConfig.webIndexUrl, "KTV.makeupForCloseRadioRoom", HttpUtils.HttpMethod.POST, hashMap, this, 0, null);
        // The toast appears as soon as the request is sent, without waiting for the reply. It
        // shows only when hasKtvRoom is false or absent, because getBoolean defaults to false.
        if (!requireArguments().getBoolean("hasKtvRoom")) {
            CustomToast.showPlainText(getContext(), CommonExtKt.getString(R.string.radio_room_update_create_kroom));
        }
    }

    public final void setDialogArgs(String title, String text, boolean hasKtvRoom) {
        // An existing arguments bundle is reused, so any other keys already in it are kept, and a
        // second call overwrites these three keys.
        Bundle bundle = getArguments();
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString("title", title);
        bundle.putString("text", text);
        bundle.putBoolean("hasKtvRoom", hasKtvRoom);
        setArguments(bundle);
    }

    public void clearViewCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // A missing title or text shows as empty, while missing arguments as a whole make
        // requireArguments() throw.
        binding.title.setText(requireArguments().getString("title"));
        binding.content.setText(requireArguments().getString("text"));
        binding.close.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public final void onClick(View view) {
                // Close dismisses the dialog without sending any request.
                RadioRoomUpdateDialog.this.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        binding.confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public final void onClick(View view) {
                RadioRoomUpdateDialog.closeRoomFromClick(RadioRoomUpdateDialog.this);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Not cancelable, so back and outside touches do nothing; only the two buttons or a reply
        // close it.
        setStyle(STYLE_NO_TITLE, R.style.LiveInviteDialog);
        setCancelable(false);
    }

    @Override
    public void onResult(int statusCode, String response, int requestId, Object tag) {
        // A reply that arrives after the dialog is gone is dropped entirely, including the spinner
        // stop and every event.
        Dialog dialog = getDialog();
        if (dialog != null && dialog.isShowing()) {
            binding.loading.stop();
            if (statusCode == 200) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (ResponseParser.isSuccess(json)) {
                        JSONObject data = ResponseParser.getData(json);
                        if (data != null) {
                            // optInt yields 0 for a missing key, so an absent field skips its
                            // branch below. For example, kroom_id 12, coins 0 and owner_kroom_id 5
                            // post one 6601 event for room 12, skip the refresh and the owner
                            // event, then post 6157.
                            int kroomId = data.optInt("kroom_id");
                            int coins = data.optInt("coins");
                            int ownerKroomId = data.optInt("owner_kroom_id");
                            if (kroomId > 0) {
                                // This bundle sets the name extra to an empty string and both
                                // boolean extras to true.
                                Bundle bundle = new Bundle();
                                bundle.putInt("extra_kroom_id", kroomId);
                                bundle.putString("extra_kroom_name", "");
                                bundle.putBoolean("extra_kroom_notify", true);
                                bundle.putBoolean("extra_kroom_my_rid", true);
                                EventBus.EventMessage eventMessage = new EventBus.EventMessage(6601);
                                eventMessage.extra = bundle;
                                EventBus.getInstance().post(eventMessage);
                            }
                            // A positive coins value refreshes the user's info and own rooms. The
                            // owner room event is posted only in this case.
                            if (coins > 0) {
                                UserInfoManager.getInstance().fetchMyselfInfo(null);
                                RoomManager.getInstance().requestMyRooms(true);
                                if (ownerKroomId > 0) {
                                    // Unlike the first event, this bundle carries only the room
                                    // id.
                                    Bundle ownerBundle = new Bundle();
                                    ownerBundle.putInt("extra_kroom_id", ownerKroomId);
                                    EventBus.EventMessage ownerEventMessage = new EventBus.EventMessage(6601);
                                    ownerEventMessage.extra = ownerBundle;
                                    EventBus.getInstance().post(ownerEventMessage);
                                }
                            }
                            // This is posted whenever the response parses as a success with
                            // non-null data, whatever the three values are.
                            EventBus.getInstance().post(new EventBus.EventMessage(6157));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // This is reached for any status code and after a parse error, so the dialog closes
            // whether or not the request succeeded.
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        if (getContext() != null) {
            // getTheme() returns the style that onCreate() set through setStyle().
            Dialog dialog = new Dialog(requireContext(), getTheme());
            Window window = dialog.getWindow();
            if (window != null) {
                window.setType(99);
            }
            return dialog;
        }
        // Without a context, this falls back to the DialogFragment's default dialog.
        return super.onCreateDialog(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false because the DialogFragment places the returned root into its
        // dialog itself. The binding kept here is used by onActivityCreated and onResult.
        ViewDataBinding inflated = DataBindingUtil.inflate(layoutInflater, R.layout.layout_dialog_radio_room_update, viewGroup, false);
        this.binding = (LayoutDialogRadioRoomUpdateBinding) inflated;
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    /**
     * Applied on every start. FLAG_DIM_BEHIND is ORed in so the window's existing flags
     * are kept. Height is WRAP_CONTENT, gravity is CENTER, and the width is fixed at 269dp.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams attributes = window.getAttributes();
                // A dim of 0.2 on the 0 to 1 scale, which takes effect because of the
                // FLAG_DIM_BEHIND flag set below.
                attributes.dimAmount = 0.2f;
                attributes.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND | attributes.flags;
                attributes.width = ScreenUtil.dpToPx(269.0f);
                attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
                attributes.gravity = Gravity.CENTER;
                window.setAttributes(attributes);
            }
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, bundle);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
