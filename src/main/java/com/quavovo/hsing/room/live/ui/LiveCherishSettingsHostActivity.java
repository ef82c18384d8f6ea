/*
 * Lets the live-room host edit a group's name and entry text, seeded from the group passed in the
 * launch intent. The view model comes from a shared store in the constructor, so other screens on
 * that store share its events. onCreate wires the UI, binds the intent group, asks the view model
 * to reload it by gid, and rebinds on each reply. The confirm button checks that both fields are
 * non-empty and sends the room id, name and entry to the view model. A successful save triggers a
 * reload and finishes the screen; a failed one only shows a toast.
 */
package com.quavovo.hsing.room.live.ui;

import JNI.pack.LiveRoomJNI;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.valtemex.hsing.R;
import com.valtemex.hsing.databinding.CherishEditBinding;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.BasicActivity;
import com.quavovo.hsing.model.LRoomInfo;
import com.quavovo.hsing.mvvm.SingleLiveEvent;
import com.quavovo.hsing.room.live.bean.TreasureGroupInfo;
import com.quavovo.hsing.room.live.viewmodel.LiveCherishViewModel;
import com.quavovo.hsing.utils.BackgroundBuilder;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.utils.viewmodel.SharedViewModelHolder;
import com.quavovo.hsing.views.CherishNameplateView;
import com.quavovo.hsing.views.HSingTextXView;

import java.util.Objects;

public final class LiveCherishSettingsHostActivity extends BasicActivity implements View.OnClickListener {
    private CherishEditBinding binding;
    /**
     * Resolved once at construction rather than in onCreate, so it exists before any lifecycle
     * callback runs and survives while the shared store holder keeps it.
     */
    private final LiveCherishViewModel viewModel;
    /**
     * Last name bound from treasureGroup; it must be non-null when bindGroupInfo builds the
     * nameplate.
     */
    private String groupName;
    private String groupSlogan;
    /**
     * Group being edited: first read from the intent extra, then replaced by every group-info
     * emission from the view model.
     */
    private TreasureGroupInfo treasureGroup;

    public LiveCherishSettingsHostActivity() {
        ViewModel model = new ViewModelProvider(SharedViewModelHolder.getInstance().getStoreHolder()).get(LiveCherishViewModel.class);
        this.viewModel = (LiveCherishViewModel) model;
    }

    private void initBinding() {
        // setContentView both inflates the layout and installs it as the activity content, so
        // binding is only usable after this call.
        ViewDataBinding contentBinding = DataBindingUtil.setContentView(this, R.layout.activity_cherish_setting_host);
        this.binding = (CherishEditBinding) contentBinding;
    }

    /**
     * Without the "treasure_group" extra, treasureGroup stays null and the screen starts with
     * empty fields and no reload request.
     */
    private void readIntentData() {
        if (this.getIntent() != null) {
            this.treasureGroup = (TreasureGroupInfo) this.getIntent().getSerializableExtra("treasure_group");
            this.bindGroupInfo();
        }
    }

    private void setupInputFilters() {
        EditText nameInput = this.binding.edtCherishName;
        // setFilters replaces the whole filter array, so the 5-character cap here is the only
        // input filter on the name field; pasted text beyond it is cut off.
        nameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        EditText entryInput = this.binding.edtCherishEntry;
        entryInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        this.onBindComplete();
    }

    private void setupTitleBar() {
        // The shared click listener handles the back action of the styled toolbar.
        ToolbarHelper.setBackTitleStyled(this.getToolbar(), this, HSingApplication.getResString(R.string.cherish_setting), this.clickListener, R.style.BlackTitleStyle4);
        this.hideToolbarLine();
    }

    private void observeSaveResult() {
        LiveCherishViewModel model = this.viewModel;
        if (model != null) {
            // A single-live event, so a save result is meant to be delivered once rather than
            // replayed to later observers.
            SingleLiveEvent settingResult = model.getSettingResult();
            if (settingResult != null) {
                settingResult.observe(this, new Observer<Boolean>() {
                    @Override
                    public final void onChanged(Boolean success) {
                        // Throws NullPointerException if a null result is posted.
                        Objects.requireNonNull(success);
                        if (success) {
                            Toast.makeText(LiveCherishSettingsHostActivity.this.getBaseContext(),
                                    HSingApplication.getResString(R.string.save_succ), Toast.LENGTH_SHORT).show();
                            // Before finishing, a reload is requested by gid so that other
                            // observers of the shared view model receive the updated group; a
                            // group with a null gid throws here.
                            if (LiveCherishSettingsHostActivity.this.treasureGroup != null) {
                                LiveCherishViewModel groupModel = LiveCherishSettingsHostActivity.this.viewModel;
                                if (groupModel != null) {
                                    TreasureGroupInfo info = LiveCherishSettingsHostActivity.this.treasureGroup;
                                    Integer gid;
                                    if (info != null) {
                                        gid = info.getGid();
                                    } else {
                                        gid = null;
                                    }
                                    Objects.requireNonNull(gid);
                                    groupModel.loadGroupInfo(gid);
                                }
                            }
                            // Finish happens only on success; after a failure the screen stays
                            // open with the typed text for another attempt.
                            LiveCherishSettingsHostActivity.this.finish();
                        } else {
                            Toast.makeText(LiveCherishSettingsHostActivity.this.getBaseContext(),
                                    HSingApplication.getResString(R.string.cherish_save_fail), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }
    }

    /**
     * setText fires the text watchers, so the counters follow the bound values; for example, a
     * name "abc" shows "3/5". A group with a null name, fans level or winner rank throws
     * NullPointerException before the nameplate is bound.
     */
    private void bindGroupInfo() {
        if (this.treasureGroup != null) {
            TreasureGroupInfo group = this.treasureGroup;
            Integer winnerRank = null;
            this.groupName = group != null ? group.getName() : null;
            TreasureGroupInfo sloganGroup = this.treasureGroup;
            this.groupSlogan = sloganGroup != null ? sloganGroup.getSlogan() : null;
            this.binding.edtCherishName.setText(this.groupName);
            this.binding.edtCherishEntry.setText(this.groupSlogan);
            CherishNameplateView nameplate = this.binding.nameplate;
            String name = this.groupName;
            Objects.requireNonNull(name);
            TreasureGroupInfo levelGroup = this.treasureGroup;
            Integer fansLevel;
            if (levelGroup != null) {
                fansLevel = levelGroup.getFans_level();
            } else {
                fansLevel = null;
            }

            Objects.requireNonNull(fansLevel);
            int level = fansLevel.intValue();
            TreasureGroupInfo rankGroup = this.treasureGroup;
            if (rankGroup != null) {
                winnerRank = rankGroup.getWinner_rank();
            }

            Objects.requireNonNull(winnerRank);
            // The nameplate is drawn from the stored group values, not from what the user is
            // typing.
            nameplate.bindNameplate(name, level, true, winnerRank.intValue(), 2);
        }

        this.onBindComplete();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // A null view yields no id, so only the click tracking below runs.
        Integer viewId;
        if (v != null) {
            viewId = v.getId();
        } else {
            viewId = null;
        }

        int confirmId = R.id.tv_cherish_setting_confirm;
        if (viewId != null && viewId == confirmId) {
            EditText nameInput = this.binding.edtCherishName;
            String name = nameInput.getText().toString();
            EditText entryInput = this.binding.edtCherishEntry;
            String entry = entryInput.getText().toString();
            // Only emptiness is checked: a name of two spaces has length 2 and is accepted.
            if (name.length() == 0) {
                Toast.makeText(this, HSingApplication.getResString(R.string.cherish_input_name), Toast.LENGTH_SHORT).show();
                // Each early return still reports the click, so every click is tracked exactly
                // once.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            if (entry.length() == 0) {
                Toast.makeText(this, HSingApplication.getResString(R.string.cherish_input_welcome), Toast.LENGTH_SHORT).show();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            LiveCherishViewModel model = this.viewModel;
            if (model != null) {
                // The room id comes from the native layer's current room info; the save outcome
                // arrives later through the settingResult observer.
                LRoomInfo roomInfo = LiveRoomJNI.getLRoomInfo();
                model.setGroupSetting(roomInfo.getRoomId(), name, entry);
            }
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String message = "ViewModel LiveCherishSettingsHostActivity ：" + this.viewModel;
        // Prints the view model's identity string to standard output.
        System.out.print(message);
        // Registered before the binding exists; this is safe because the observer never touches
        // the binding.
        this.observeSaveResult();
        this.initBinding();
        // Watchers are added before readIntentData so that the initial setText calls also update
        // the counters.
        this.binding.edtCherishName.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                TextView counter = LiveCherishSettingsHostActivity.this.binding.tvCherishNameNumber;
                counter.setText(s.length() + "/5");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        this.binding.edtCherishEntry.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                TextView counter = LiveCherishSettingsHostActivity.this.binding.tvCherishEntryNumber;
                counter.setText(s.length() + "/50");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        this.setupTitleBar();
        // Filters are installed before the intent data is bound, so the bound values go into
        // fields that already have their limits.
        this.setupInputFilters();
        this.readIntentData();
        // Asks for fresh group data by gid; the reply arrives through the getGroupInfo observer
        // below.
        TreasureGroupInfo group = this.treasureGroup;
        if (group != null) {
            LiveCherishViewModel model = this.viewModel;
            if (model != null) {
                Integer gid;
                if (group != null) {
                    gid = group.getGid();
                } else {
                    gid = null;
                }

                Objects.requireNonNull(gid);
                model.loadGroupInfo(gid);
            }
        }

        LiveCherishViewModel model = this.viewModel;
        if (model != null) {
            SingleLiveEvent groupInfo = model.getGroupInfo();
            if (groupInfo != null) {
                // Each emission overwrites treasureGroup and rebinds both fields, replacing any
                // text the user has typed.
                groupInfo.observe(this, new Observer<TreasureGroupInfo>() {
                    @Override
                    public final void onChanged(TreasureGroupInfo info) {
                        LiveCherishSettingsHostActivity.this.treasureGroup = info;
                        LiveCherishSettingsHostActivity.this.bindGroupInfo();
                    }
                });
            }
        }

        BackgroundBuilder.Factory factory = BackgroundBuilder.factory;
        // Both input containers get a white fill with 5 dp rounded corners.
        BackgroundBuilder background = factory.create(this.binding.clCherishEntry);
        background.setSolidColor(HSingApplication.getResColor(R.color.white), ScreenUtil.dpToPxFloat(5.0F));
        factory = BackgroundBuilder.factory;
        background = factory.create(this.binding.clCherishName);
        background.setSolidColor(HSingApplication.getResColor(R.color.white), ScreenUtil.dpToPxFloat(5.0F));
        factory = BackgroundBuilder.factory;
        HSingTextXView confirmView = this.binding.tvCherishSettingConfirm;
        BackgroundBuilder confirmBackground = factory.create(confirmView);
        // Confirm button background: a left-to-right gradient between the two parsed colours.
        confirmBackground.setBackground(new int[]{Color.parseColor("#FC5228"), Color.parseColor("#FC0274")}, GradientDrawable.Orientation.LEFT_RIGHT, 0, 0.0F, 0, 0);
        // All four corners use the same 22 dp radius.
        confirmBackground.setCornerRadii2(ScreenUtil.dpToPxFloat(22.0F), ScreenUtil.dpToPxFloat(22.0F), ScreenUtil.dpToPxFloat(22.0F), ScreenUtil.dpToPxFloat(22.0F));
        // The confirm button is the only view given this listener; onClick still checks the id.
        this.binding.tvCherishSettingConfirm.setOnClickListener(this);
    }

    private void onBindComplete() {
    }
}
