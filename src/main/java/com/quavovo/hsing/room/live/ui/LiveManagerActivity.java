/*
 * Shows a room's manager list and lets a caller whose role is 500 remove a manager by setting that
 * user's role to 10. The entry mode from the intent picks the view model. ROOM_IN uses a lazily
 * created model from the store and factory held by the provider singletons, and any other value
 * uses the activity-scoped one. Either model has its roles stream observed, a list request sent,
 * and its set-role results observed. A result targeting role 10 removes the row at the position
 * saved by the last delete tap. The managers list, that saved position and the adapter are the
 * state these callbacks share.
 */
package com.quavovo.hsing.room.live.ui;

import JNI.pack.LiveRoomJNI;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelLazy;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.valtemex.hsing.R;
import com.valtemex.hsing.databinding.ActivityLiveManagerBinding;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.activity.BasicActivity;
import com.quavovo.hsing.activity.UserSpaceActivity;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.mvvm.SingleLiveEvent;
import com.quavovo.hsing.room.live.adapter.RoleAdapter;
import com.quavovo.hsing.room.live.base.ViewModelFactoryProvider;
import com.quavovo.hsing.room.live.base.ViewModelStoreProvider;
import com.quavovo.hsing.room.live.bean.LiveRolesInfo;
import com.quavovo.hsing.room.live.bean.SetRoleInfo;
import com.quavovo.hsing.room.live.viewmodel.LiveRoleViewModel;
import com.quavovo.hsing.utils.ActivityUtil;
import com.quavovo.hsing.utils.ToolbarHelper;

import java.util.ArrayList;
import java.util.List;

import kotlin.Lazy;
import kotlin.jvm.internal.Reflection;

/**
 * Implements the adapter callback for row taps and delete taps, plus a click listener that only
 * records analytics.
 */
public final class LiveManagerActivity extends BasicActivity implements View.OnClickListener,
        RoleAdapter.Callback<UserInfo> {

    private ActivityLiveManagerBinding binding;

    /**
     * Rows shown in the list. setManagers replaces this reference with the list carried by each
     * roles update, so later removals change that same list object.
     */
    private List<UserInfo> managers = new ArrayList<>();

    /**
     * Index of the row whose delete was last tapped. The set-role observer removes this index, but
     * only while it is below the list size.
     */
    private int position;

    /**
     * Caller's role from the "role" extra, default 10. It is handed to the adapter at
     * construction, and onDeleteClick acts only when it is 500.
     */
    private int role = 10;

    /**
     * Entry mode from the "from" extra, default 0. Only a value equal to EntryMode.ROOM_IN takes
     * the room branch; 0, 2 or any other value take the activity-scoped path.
     */
    private int from;
    /**
     * Room id from the "rid" extra, default 10, sent with each role list request.
     */
    private int roomId;

    /**
     * Integer codes callers put in the "from" extra. Only ROOM_IN is tested, so ROOM_OUT acts like
     * any other value that is not 1.
     */
    public enum EntryMode {
        ROOM_IN(1),
        ROOM_OUT(2);

        private final int value;

        private EntryMode(int value) {
            this.value = value;
        }

        public final int getValue() {
            return value;
        }
    }

    /**
     * Activity-scoped model from ViewModelProvider(this), used when the entry mode is not ROOM_IN.
     */
    private LiveRoleViewModel viewModel;

    private RoleAdapter adapter;
    /**
     * Builds the room-branch model on the first getValue, using the store held by
     * ViewModelStoreProvider.instance rather than this activity's own store, so its lifetime
     * follows that store.
     */
    private final Lazy viewModelDelegate = new ViewModelLazy<>(Reflection.getOrCreateKotlinClass(LiveRoleViewModel.class),
            ViewModelStoreProvider.instance, ViewModelFactoryProvider.instance);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding must exist before the toolbar, the adapter and the observers touch its
        // views.
        this.binding = ((ActivityLiveManagerBinding) DataBindingUtil.setContentView(this, R.layout.activity_live_manager));
        ToolbarHelper.setBackTitleRes(getToolbar(), this, R.string.room_manager, clickListener);
        role = getIntent().getIntExtra("role", 10);
        roomId = getIntent().getIntExtra("rid", 10);
        from = getIntent().getIntExtra("from", 0);
        this.binding.setLifecycleOwner(this);

        adapter = new RoleAdapter(this, role);
        binding.rvLiveManager.setHasFixedSize(true);
        binding.rvLiveManager.setLayoutManager(new LinearLayoutManager(this));
        binding.rvLiveManager.setAdapter(adapter);
        viewModel = new ViewModelProvider(this).get(LiveRoleViewModel.class);

        // Each branch runs the same three steps in the same order: observe roles, request the list
        // with roomId and 400, then observe set-role results. The roles observer is registered
        // before the request, so a reply arriving later reaches it. The model is read again before
        // each step, and a null model skips that step.
        if(from == EntryMode.ROOM_IN.getValue()) {
            LiveRoleViewModel roomViewModel = getRoomViewModel();
            if(roomViewModel != null) {
                SingleLiveEvent data = roomViewModel.getRolesData();

                if(data != null) {
                    // Each roles update replaces managers with the update's ulist, then refreshes
                    // visibility and the adapter rows.
                    data.observe(this, new Observer<LiveRolesInfo>(){

                        @Override
                        public final void onChanged(LiveRolesInfo roles) {
                            if(roles != null) {
                                LiveManagerActivity.setManagers(LiveManagerActivity.this, roles.getUlist());
                                LiveManagerActivity.refreshList(LiveManagerActivity.this);
                            }

                        }
                    });
                }

            }

            roomViewModel = getRoomViewModel();
            if(roomViewModel != null) {
                roomViewModel.loadRoleList(roomId, 400);
            }

            roomViewModel = getRoomViewModel();
            if(roomViewModel != null) {
                LiveData data = roomViewModel.getSetRoleResult();

                if(data != null) {
                    data.observe(this, new Observer<SetRoleInfo>(){

                        @Override
                        public final void onChanged(SetRoleInfo result) {
                            // Removes a row only when the result's to_role is 10 and the saved
                            // position is in range. For example, with 3 managers, position 2 drops
                            // the third row and position 3 changes nothing.
                            if(result != null && result.getTo_role() == 10
                                    && LiveManagerActivity.getManagers(LiveManagerActivity.this).size()
                                    > LiveManagerActivity.getPosition(LiveManagerActivity.this)) {
                                LiveManagerActivity.getManagers(LiveManagerActivity.this)
                                        .remove(LiveManagerActivity.getPosition(LiveManagerActivity.this));
                                LiveManagerActivity.refreshList(LiveManagerActivity.this);
                            }
                        }
                    });
                }
            }
        } else {
            // Same sequence as the room branch, run against the activity-scoped model.
            LiveRoleViewModel roleViewModel = this.viewModel;
            if(roleViewModel != null) {
                SingleLiveEvent data = roleViewModel.getRolesData();

                if(data != null) {
                    data.observe(this, new Observer<LiveRolesInfo>(){

                        @Override
                        public final void onChanged(LiveRolesInfo roles) {
                            if(roles != null) {
                                LiveManagerActivity.setManagers(LiveManagerActivity.this, roles.getUlist());
                                LiveManagerActivity.refreshList(LiveManagerActivity.this);
                            }

                        }
                    });
                }

            }

            roleViewModel = this.viewModel;
            if(roleViewModel != null) {
                roleViewModel.loadRoleList(roomId, 400);
            }

            roleViewModel = this.viewModel;
            if(roleViewModel != null) {
                LiveData data = roleViewModel.getSetRoleResult();

                if(data != null) {
                    data.observe(this, new Observer<SetRoleInfo>(){

                        @Override
                        public final void onChanged(SetRoleInfo result) {
                            if(result != null && result.getTo_role() == 10
                                    && LiveManagerActivity.getManagers(LiveManagerActivity.this).size()
                                    > LiveManagerActivity.getPosition(LiveManagerActivity.this)) {
                                LiveManagerActivity.getManagers(LiveManagerActivity.this)
                                        .remove(LiveManagerActivity.getPosition(LiveManagerActivity.this));
                                LiveManagerActivity.refreshList(LiveManagerActivity.this);
                            }
                        }
                    });
                }
            }
        }

    }

    /**
     * The first call creates the model through the lazy delegate; later calls return that same
     * instance.
     */
    private final LiveRoleViewModel getRoomViewModel() {
        return (LiveRoleViewModel)viewModelDelegate.getValue();
    }

    /**
     * Static accessors let the anonymous observers read and write this activity's private fields.
     */
    public static final int getPosition(LiveManagerActivity activity) {
        return activity.position;
    }

    public static final List getManagers(LiveManagerActivity activity) {
        return activity.managers;
    }

    public static final void refreshList(LiveManagerActivity activity) {
        activity.updateListVisibility();
    }

    /**
     * Stores the given reference without copying it.
     */
    public static final void setManagers(LiveManagerActivity activity, List list) {
        activity.managers = list;
    }

    /**
     * With at least one manager, shows the list and passes managers to the adapter. With none,
     * shows the empty text and hides the list without updating the adapter, so its old rows stay
     * but are hidden.
     */
    private void updateListVisibility() {
        if (managers.size() > 0) {
            binding.rvLiveManager.setVisibility(View.VISIBLE);
            binding.tvEmptyManager.setVisibility(View.GONE);
            if(adapter != null) {
                adapter.setRoles(managers);
            }
        } else {
            binding.tvEmptyManager.setVisibility(View.VISIBLE);
            binding.rvLiveManager.setVisibility(View.GONE);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // Only records the click for analytics; no screen action follows.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void onItemClick(UserInfo user) {
        Intent intent = new Intent(this, UserSpaceActivity.class);
        // A null user puts a null uid extra, and the space screen is still started.
        intent.putExtra("uid", user != null ? user.uid : null);
        ActivityUtil.start(this, intent);
    }

    @Override
    public void onDeleteClick(UserInfo user, int position) {
        // Saved before the request so the set-role observer knows which row to drop when the
        // result arrives.
        this.position = position;
        // Only role 500 can remove a manager; taps from any other role do nothing.
        if(role == 500) {
            // In ROOM_IN mode the request goes through LiveRoomJNI. Otherwise it goes through the
            // activity-scoped model, whose set-role result is watched by the else-branch observer.
            if(from == EntryMode.ROOM_IN.getValue()) {
                LiveRoomJNI.setRole(user != null ? user.uid : null, 10);
            } else {
                LiveRoleViewModel roleViewModel = this.viewModel;
                if(roleViewModel != null) {
                    roleViewModel.setRole(user != null ? user.uid : null, 10);
                }
            }
        }

    }
}
