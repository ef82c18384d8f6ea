/*
 * Shows a dialog that lists room users from RoomRouter in a RecyclerView: the lock list when type
 * is 0, the black list when type is 1. onCreate inflates the layout and builds the adapter around
 * the users list. show() then refills that same list from RoomRouter, so each opening shows
 * current data. Row taps come back through onItemEvent, which either changes the user's role
 * directly or asks the KRoomDialogManager to confirm an unlock.
 */
package com.quavovo.hsing.views;

import JNI.pack.RoomRouter;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.adapter.RoomUserAdapter;
import com.quavovo.hsing.callback.ItemEventCallback;
import com.quavovo.hsing.kroomui.KRoomDialogManager;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.utils.ResourceHelper;

import java.util.ArrayList;
import java.util.List;

public class BlockListDialog extends Dialog implements View.OnClickListener, ItemEventCallback {

    private Activity activity;
    /**
     * Selects which list is shown: 0 for the lock list, 1 for the black list; only these two
     * values create an adapter or load anything from RoomRouter.
     */
    private int type;
    private KRoomDialogManager dialogManager;
    private RecyclerView recyclerView;
    private RoomUserAdapter adapter;
    /**
     * Single list instance handed to the adapter; loadUsers refills it in place rather than
     * replacing it.
     */
    private ArrayList<KRoomUserInfo> users;
    private NoDataView2 noDataView;

    public BlockListDialog(Activity context, int type, KRoomDialogManager dialogManager) {
        super(context, R.style.dialog_animation);
        this.activity = context;
        this.type = type;
        this.dialogManager = dialogManager;
        setCanceledOnTouchOutside(true);
    }

    private void initViews() {
        noDataView = (NoDataView2) findViewById(R.id.no_data_view);
        if (type == 0) {
            noDataView.setNoDataText(ResourceHelper.getInstance().getString(R.string.no_lock_tip1));
        } else {
            noDataView.setNoDataText(ResourceHelper.getInstance().getString(R.string.no_black_tip1));
        }
        noDataView.hide();
        TextView dialogTitle = (TextView) this.findViewById(R.id.dialog_title);
        // Default title; the type branch below sets it again, and for type 1 it becomes the
        // ban_to_post string.
        dialogTitle.setText(ResourceHelper.getInstance().getString(R.string.lock));
        recyclerView = (RecyclerView) this.findViewById(R.id.radio_kock_rv);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        users = new ArrayList<>();
        if (type == 0) {
            // 锁定列表
            adapter = new RoomUserAdapter(activity, users, this, 0);
            dialogTitle.setText(ResourceHelper.getInstance().getString(R.string.lock));
        } else if (type == 1) {
            // 黑名单列表
            adapter = new RoomUserAdapter(activity, users, this, 1);
            dialogTitle.setText(ResourceHelper.getInstance().getString(R.string.ban_to_post));
        }
        recyclerView.setAdapter(adapter);
    }

    public void loadUsers() {
        List<KRoomUserInfo> usersFromRouter = null;
        if (type == 0) {
            // 锁定列表
            usersFromRouter = RoomRouter.getLockList();
        } else if (type == 1) {
            // 黑名单列表
            usersFromRouter = RoomRouter.getBlackList();
        }

        // Clearing before the null check means a null result from RoomRouter leaves an empty list
        // with the no-data text showing, not stale rows.
        users.clear();
        if (null != usersFromRouter) {
            users.addAll(usersFromRouter);
        }
        if (users.size() == 0) {
            noDataView.showNoDataText();
        } else {
            noDataView.hide();
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.radio_kock_dialog);

        initViews();
    }

    @Override
    public void show() {
        // super.show() runs onCreate on the first showing, so the views and adapter exist before
        // loadUsers touches them.
        super.show();
        loadUsers();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    public void onItemEvent(int id, int position, Object data) {
        switch (id) {
            case R.id.close_rl:
                // The adapter passes its list type as the event data, and this local hides the
                // field of the same name. Type 1 sets the role at once and type 0 goes through a
                // confirmation dialog; neither reloads the list here.
                int type = (int) data;
                switch (type) {
                    case 1:
                        KRoomUserInfo userInfo = users.get(position);
                        RoomRouter.setRole(userInfo.getUid(), 10);
                        break;
                    case 0:
                        KRoomUserInfo user = users.get(position);
                        dialogManager.showUnlockConfirm(activity, user.getUid());
                        break;
                }
            default:
                break;
        }
    }
}
