/*
 * Dialog shown to a listener after a radio room ends. It shows the host's avatar and nick, a
 * follow button when the host is not yet followed, and a three-column grid of other rooms.
 * bindUser fills the host data and stores position; bindUser reads views that are built in
 * onCreate, which runs on the first show. show registers on the EventBus for ids 6103, 6104 and
 * 6906 and sends the stored position to RoomManager.requestRecom. Every dismissal unregisters.
 * Events update the follow button and replace the room list. Tapping a room posts event 6601 with
 * its id and name, then closes the dialog.
 */
package com.quavovo.hsing.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.adapter.RadioEndAdapter;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.KRoom;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.utils.RelationManager;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.RoomManager;
import com.quavovo.hsing.utils.RtlAwareItemDecoration;
import com.quavovo.hsing.utils.ScreenUtil;

import java.util.ArrayList;

public class RadioEndAudienceDialog extends Dialog implements View.OnClickListener, RadioEndAdapter.OnItemClickListener, EventBus.EventListener, DialogInterface.OnDismissListener {
    private Activity activity;
    private RelativeLayout closeLayout;
    private HeadPortraitView avatarView;
    private LinearLayout centerLayout;
    private UserNickTextView nickView;
    private RecyclerView roomRecyclerView;
    private RadioEndAdapter roomAdapter;
    private KRoomUserInfo userInfo;
    private ArrayList<KRoom> rooms;
    private FocusBtn focusButton;
    private int position;

    public RadioEndAudienceDialog(Activity activity) {
        super(activity, R.style.dialog);
        this.activity = activity;
        // Because this is its own dismiss listener, every way the dialog closes reaches onDismiss
        // and unregisters from the bus.
        setCanceledOnTouchOutside(false);
        setOnDismissListener(this);
    }

    private void initViews() {
        ((TextView) findViewById(R.id.other_live_tip)).setText(ResourceHelper.getInstance().getString(R.string.listen_other_radio));
        ((TextView) findViewById(R.id.dialog_ended)).setText(ResourceHelper.getInstance().getString(R.string.radio_has_ended));
        closeLayout = (RelativeLayout) findViewById(R.id.close_rl);
        closeLayout.setOnClickListener(this);
        avatarView = (HeadPortraitView) findViewById(R.id.dialog_avatar);
        nickView = (UserNickTextView) findViewById(R.id.dialog_nick);
        roomRecyclerView = (RecyclerView) findViewById(R.id.dialog_rv);
        centerLayout = (LinearLayout) findViewById(R.id.center_ll);
        focusButton = (FocusBtn) findViewById(R.id.focus_btn);
        focusButton.setOnFocusClick(this);
        // Three columns per row.
        roomRecyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
        roomRecyclerView.setHasFixedSize(true);
        roomRecyclerView.addItemDecoration(new RtlAwareItemDecoration() {

            @Override
            public void computeItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Despite its name, fromEnd holds the adapter position. Only positions 0, 1 and 2
                // get spacing: the first gets 3.33dp on the right, the middle 3.33dp on both
                // sides, and the third 3.33dp on the left. Later positions keep whatever outRect
                // holds on entry.
                int fromEnd = parent.getChildAdapterPosition(view);
                if (fromEnd == 0) {
                    outRect.left = 0;
                    outRect.right = ScreenUtil.dpToPx(3.33f);

                } else if (fromEnd == 1) {
                    outRect.left = ScreenUtil.dpToPx(3.33f);
                    outRect.right = ScreenUtil.dpToPx(3.33f);
                } else if (fromEnd == 2) {
                    outRect.left = ScreenUtil.dpToPx(3.33f);
                    outRect.right = 0;
                }
            }
        });
        rooms = new ArrayList<>();
        // The adapter is given this same list, so onEvent must change rooms in place and notify;
        // replacing the reference would leave the adapter on the old list.
        roomAdapter = new RadioEndAdapter(activity, rooms, this);
        roomRecyclerView.setAdapter(roomAdapter);
    }

    @Override
    public void onItemClick(int position) {
        // position indexes rooms, the list the adapter displays.
        KRoom room = rooms.get(position);
        Bundle extra = new Bundle();
        extra.putInt("extra_kroom_id", room.getRid());
        extra.putString("extra_kroom_name", room.getRname());
        // The room id and name go to listeners of event 6601, and the dialog closes right after
        // posting.
        EventBus.EventMessage messgae = new EventBus.EventMessage(6601);
        messgae.extra = extra;
        EventBus.getInstance().post(messgae);
        dismiss();
    }

    @Override
    public void onEvent(EventBus.EventMessage event) {
        switch (event.id) {
            case 6103:
                // Results for other uids are ignored. arg2 is null-checked, then unboxed and
                // compared with the bound user's uid. A matching failure only hides the loading
                // indicator and leaves the button unchanged.
                if (event.arg2 != null && userInfo.getUid() == (int) event.arg2) {
                    LoadingDialog2.hideLoading();
                    if (event.success) {
                        // After a successful follow, isFriend chooses between the mutual-follow
                        // look and the one-way look.
                        if (RelationManager.getInstance().isFriend((Integer) event.arg2)) {
                            focusButton.showEachFocus();
                        } else {
                            focusButton.showFocused();
                        }
                    }
                }
                break;
            case 6104:
                // Unfocus results carry the uid in event.arg2 as well.
                if (userInfo.getUid() == (int) event.arg2) {
                    LoadingDialog2.hideLoading();
                    // On failure the button keeps its state; only the loading indicator is hidden.
                    if (event.success) {
                        focusButton.showFocus();
                    }
                }
                break;
            case 6906:
                if (event.success) {
                    // An unsuccessful event or a null list leaves the rooms already shown.
                    ArrayList<KRoom> list = (ArrayList<KRoom>) event.payload;
                    if (list != null) {
                        // clear then addAll replaces the contents while keeping the list shared
                        // with the adapter.
                        rooms.clear();
                        rooms.addAll(list);
                        roomAdapter.notifyDataSetChanged();
                    }
                }
                break;
        }
    }

    public void bindUser(KRoomUserInfo userInfo, int position) {
        this.userInfo = userInfo;
        this.position = position;
        avatarView.setUserInfoFromKRoom(userInfo);
        nickView.setNickText(this.userInfo.getNick(), userInfo.isVip());
        // Follow state decides the layout. When the host is followed, the button is hidden and the
        // centre block gets margins of 36dp top and 35.67dp bottom. Otherwise it gets 16.67dp top
        // and 0 bottom, and the button shows its unfollowed state.
        boolean isFocused = RelationManager.getInstance().isFocused(this.userInfo.getUid());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) centerLayout.getLayoutParams();
        if (isFocused) {
            params.topMargin = ScreenUtil.dpToPx(36f);
            params.bottomMargin = ScreenUtil.dpToPx(35.67f);
            focusButton.setVisibility(View.GONE);
        } else {
            params.topMargin = ScreenUtil.dpToPx(16.67f);
            params.bottomMargin = ScreenUtil.dpToPx(0f);
            focusButton.setVisibility(View.VISIBLE);
            focusButton.showFocus();
        }
        // The params object was mutated in place; setting it back and requesting layout applies
        // the new margins.
        centerLayout.setLayoutParams(params);
        centerLayout.requestLayout();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_rl:
                dismiss();
                break;
            case R.id.focus_total_rl:
                // Follow state is read at click time. Loading is shown before the request and
                // hidden by onEvent when a result with the matching uid arrives.
                boolean focused = RelationManager.getInstance().isFocused(userInfo.getUid());
                LoadingDialog2.showLoading(activity);
                if (focused) {
                    // The request ids 6104 and 6103 match the ids registered in show, so the
                    // results come back to onEvent.
                    RelationManager.getInstance().unfocusUser(userInfo.getUid(), 6104);
                } else {
                    RelationManager.getInstance().focusUser(userInfo.getUid(), 6103);
                }
                break;
            // Any other view id also dismisses.
            default:
                dismiss();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.radio_end_audience_focus_dialog);
        initViews();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Paired with the register call in show.
        EventBus.getInstance().unregister(this);
    }

    @Override
    public void show() {
        super.show();
        // Unregistering first clears any earlier registration before registering for the three ids
        // again.
        EventBus.getInstance().unregister(this);
        EventBus.getInstance().register(this, 6103, 6104, 6906);
        // Uses the position stored by bindUser, or 0 if bindUser has not run.
        RoomManager.getInstance().requestRecom(position);
    }
}
