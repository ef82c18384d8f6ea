/*
 * Lists room users through LoadMoreAdapter, binding a portrait, nickname, singer-title icon and
 * level icon on each row. mode picks the revoke label shown in the row's menu and whether the
 * cancel area is always visible. Choosing that label calls RoomRouter.setRole(uid, 10); when mode
 * is 3 it first asks in a confirmation dialog. Row taps go to the IntPairCallback as the clicked
 * view id and the row position. context is set in onCreateItemViewHolder, so binding and both
 * dialogs need a holder to have been created first.
 */
package com.quavovo.hsing.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.callback.IntPairCallback;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.utils.PageCountUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.CountdownDialog;
import com.quavovo.hsing.views.HeadPortraitView;
import com.quavovo.hsing.views.ListDialogs;

import java.util.ArrayList;
import java.util.List;

public class KRoomUserAdapter extends LoadMoreAdapter<KRoomUserInfo> {
    /**
     * Assigned only in onCreateItemViewHolder from the parent view, then read by onBindItem
     * (resource lookups) and showOperationMenu (dialog owner).
     */
    private Context context;

    /**
     * Also handed to setItems; bind positions and click tags index straight into this reference.
     */
    private ArrayList<KRoomUserInfo> users;

    /**
     * Dialog from the latest showOperationMenu call; its item listener dismisses it, while clear()
     * only drops the reference.
     */
    private CountdownDialog operationMenu;
    private ConfirmDialog unlockDialog;
    /**
     * 0 selects cancel_manager, 1 cancel_vip, 2 cancel_black and 3 cancel_lock in the menu; 2 and
     * 3 also force the cancel area visible.
     */
    private int mode;

    private Activity activity;
    /**
     * Consulted only when mode is neither 2 nor 3.
     */
    private Boolean canOperate;

    /**
     * Role of the user whose menu was opened most recently; stays 0 until showOperationMenu runs.
     */
    private int role = 0;
    /**
     * May be null; row taps are forwarded only when it is set.
     */
    private IntPairCallback listener;

    public KRoomUserAdapter(ArrayList<KRoomUserInfo> users, boolean canOperate, int mode,
                            IntPairCallback listener, Activity activity) {
        this.users = users;
        this.canOperate = canOperate;
        this.mode = mode;
        this.listener = listener;
        this.activity = activity;
        setItems(users);
    }

    /**
     * A new dialog is built for uid on every call, overwriting any earlier unlockDialog reference.
     */
    private void showUnlockDialog(int uid) {
        unlockDialog = createUnlockDialog(uid);
        if (!unlockDialog.isShowing()) {
            unlockDialog.show();
        }
    }

    /**
     * Stores the dialog in the field as well as returning it. Back-press and outside taps can't
     * close it, so only the two buttons do; confirm cancels the dialog before calling setRole(uid,
     * 10).
     */
    private ConfirmDialog createUnlockDialog(final int uid) {
        unlockDialog = new ConfirmDialog(activity);
        unlockDialog.setContentGravity(Gravity.CENTER);
        unlockDialog.setCancelable(false);
        unlockDialog.setCanceledOnTouchOutside(false);
        unlockDialog.setNegativeButton(ResourceHelper.getInstance().getString(R.string.cancel), (dialog, which) -> {
            dialog.cancel();
        });
        unlockDialog.setPositiveButton(ResourceHelper.getInstance().getString(R.string.confirm), (dialog, which) -> {
            dialog.cancel();
            JNI.pack.RoomRouter.setRole(uid, 10);
        });
        unlockDialog.setContentText(ResourceHelper.getInstance().getString(R.string.kroom_set_who_to_unlock_tip));
        return unlockDialog;
    }

    /**
     * No-op when there is no dialog; otherwise dismisses it if showing and nulls the field, so a
     * repeated call does nothing.
     */
    private void dismissUnlockDialog() {
        if (unlockDialog != null) {
            if (unlockDialog.isShowing()) {
                unlockDialog.dismiss();
            }
            unlockDialog = null;
        }
    }

    /**
     * Records the user's role, then shows a list of the mode's revoke label followed by Cancel.
     * Example: mode 1 gives [cancel_vip, cancel], so index 0 revokes and index 1 only closes.
     */
    private void showOperationMenu(int position) {
        final KRoomUserInfo user = users.get(position);
        role = user.getRole();
        int operationRes = 0;
        if (mode == 0) {
            operationRes = R.string.cancel_manager;
        } else if (mode == 1) {
            operationRes = R.string.cancel_vip;
        } else if (mode == 2) {
            operationRes = R.string.cancel_black;
        } else if (mode == 3) {
            operationRes = R.string.cancel_lock;
        }
        List<ListDialogs.ListItem> items = new ArrayList<>();
        // Resource ids are nonzero, so 0 here means the mode has no revoke entry.
        if (operationRes != 0) {
            items.add(new ListDialogs.ListItem(ResourceHelper.getInstance().getString(operationRes), false, 0));
        }
        items.add(new ListDialogs.ListItem(ResourceHelper.getInstance().getString(R.string.cancel), false, 0));
        // position1 is the menu index, not the row; the row is fixed by the captured final user.
        operationMenu = ListDialogs.showList(context, items, new AdapterView.OnItemClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> parent, View view, int position1, long id) {
                if (position1 == 0) {
                    if (mode == 3) { // 被锁定的观众
                        showUnlockDialog(user.getUid());
                    } else if (mode == 2 || mode == 1 || mode == 0) {// 管理员/vip/黑名单
                        JNI.pack.RoomRouter.setRole(user.getUid(), 10);
                    } else {
                        JNI.pack.RoomRouter.setRole(user.getUid(), 10);
                    }
                    // The menu closes after the action; in mode 3 the unlock dialog stays up as
                    // its own window.
                    operationMenu.dismiss();
                } else if (position1 == 1) {
                    operationMenu.dismiss();
                }
                SensorsDataAutoTrackHelper.trackListView(parent, view, position1);
            }
        });
        operationMenu.show();
    }

    /**
     * Caches the subviews of one kroom_adminvip_user_item row.
     */
    public class UserViewHolder extends RecyclerView.ViewHolder {
        private View layout;
        private HeadPortraitView portrait;
        private TextView nameText;
        private ImageView singerTitleIcon;
        private ImageView levelIcon;
        private View cancelLayout;

        UserViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.user_layout);
            portrait = itemView.findViewById(R.id.user_portrait_iv);
            nameText = itemView.findViewById(R.id.user_name_tv);
            singerTitleIcon = itemView.findViewById(R.id.user_singer_title_iv);
            levelIcon = itemView.findViewById(R.id.user_level_iv);
            cancelLayout = itemView.findViewById(R.id.cancel_layout);
        }
    }

    /**
     * Fills one row from users.get(position), looking drawables up by name at runtime.
     */
    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, int position) {
        KRoomUserInfo user = users.get(position);
        UserViewHolder userHolder = (UserViewHolder) holder;
        userHolder.portrait.setHeadBorder(0.33f, HSingApplication.getResColor(R.color.bg_color));
        userHolder.portrait.setUserInfoFromKRoom(user);
        userHolder.nameText.setText(user.getNick());
        // getIdentifier returns 0 when no drawable has that name, which hides the icon. Example:
        // title level 3 looks for song_friends_3.
        int titleResId = context.getResources().getIdentifier("song_friends_" +
                user.getSingerTitleLv(), "drawable", context.getPackageName());
        if (titleResId != 0) {
            userHolder.singerTitleIcon.setBackgroundResource(titleResId);
            userHolder.singerTitleIcon.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space so the row layout doesn't shift.
            userHolder.singerTitleIcon.setVisibility(View.INVISIBLE);
        }

        // The name suffix is whatever PageCountUtil.getPageCount returns for the singer level,
        // after the prefix song_friends_o.
        int levelResId = context.getResources().getIdentifier("song_friends_o" +
                PageCountUtil.getPageCount(user.getSingerLv()), "drawable", context.getPackageName());
        if (levelResId != 0) {
            userHolder.levelIcon.setBackgroundResource(levelResId);
            userHolder.levelIcon.setVisibility(View.VISIBLE);
        } else {
            userHolder.levelIcon.setVisibility(View.INVISIBLE);
        }

        if (mode == 2 || mode == 3) {
            userHolder.cancelLayout.setVisibility(View.VISIBLE);
        } else {
            if (canOperate) {
                userHolder.cancelLayout.setVisibility(View.VISIBLE);
            } else {
                userHolder.cancelLayout.setVisibility(View.INVISIBLE);
            }
        }

        // The bind-time position is stored and read back when the cancel area is tapped.
        userHolder.cancelLayout.setTag(position);
        userHolder.cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                int position = (int) view.getTag();
                showOperationMenu(position);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        userHolder.layout.setTag(position);
        userHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The first value is the view's id (user_layout), the second the row position from
                // the tag.
                if (listener != null) listener.onValuesChanged(v.getId(), (int) v.getTag());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // The only place context is set.
        context = parent.getContext();
        View itemView = LayoutInflater.from(context).inflate(R.layout.kroom_adminvip_user_item, parent, false);
        return new UserViewHolder(itemView);
    }

    /**
     * Drops the menu reference without dismissing it, and dismisses any unlock dialog.
     */
    @Override
    public void clear() {
        operationMenu = null;
        dismissUnlockDialog();
    }

    public int getRole() {
        return role;
    }

    /**
     * One view type for every row.
     */
    @Override
    protected int getItemType(int position) {
        return 0;
    }
}
