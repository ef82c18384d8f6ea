/*
 * Binds a resolution picker to the fields of PanelFourBinding: four rows, each with a label and a
 * check box. It uses two variables, a SnapshotResolution held in mRoomInfo and a click handler.
 * setVariable routes id 4 to setRoomInfo (dirty bit 1) and id 2 to setClickHandler (bit 2), and
 * invalidateAll sets bit 4 for the first pass. executeBindings compares the resolution against
 * PX360, PX480, PX540 and PX720 and checks the matching box. On the initial pass it also sets the
 * labels and tags each panel with the resolution of its row. The same click handler goes on all
 * four panels.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;

import com.valtemex.hsing.R;
import com.quavovo.hsing.binding.TextBindingAdapter;
import com.quavovo.hsing.views.HSingTextXView;

public class ResolutionSettingBinding extends PanelFourBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Only the toolbar is placed by id, in slot 13. Slots 1 to 12 hold tagged views, whose
        // tags the constructor clears.
        sViewsWithIds.put(R.id.tool_bar, 13);
    }

    // Dirty bits: 1 = resolution, 2 = click handler, 4 = initial bind
    private long mDirtyFlags = -1L;

    /**
     * Root of the layout, kept only so its tag can be cleared.
     */
    private final LinearLayout mRootView;

    /**
     * The labels and check boxes of the four rows are held here because the superclass has no
     * fields for them.
     */
    private final HSingTextXView mPx360Text;

    private final CheckBox mPx360Check;

    private final HSingTextXView mPx720Text;

    private final CheckBox mPx720Check;

    private final HSingTextXView mPx540Text;

    private final CheckBox mPx540Check;

    private final HSingTextXView mPx480Text;

    private final CheckBox mPx480Check;

    public ResolutionSettingBinding(DataBindingComponent bindingComponent, View root) {
        // Fourteen slots: the root, twelve row views and the toolbar.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        switch (variableId) {
            case 4 :
                // A value of any other type makes this cast throw ClassCastException.
                setRoomInfo((com.quavovo.hsing.room.live.LiveSnapshotDir.SnapshotResolution) variable);
                break;
            case 2 :
                setClickHandler((android.view.View.OnClickListener) variable);
                break;
            default :
                // Unknown ids return false and leave both variables untouched.
                variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setClickHandler(android.view.View.OnClickListener ClickHandler) {
        this.mClickHandler = ClickHandler;
        synchronized (this) {
            // The handler uses bit 2, kept apart from the resolution's bit 1 so each change
            // refreshes only its own views.
            mDirtyFlags |= 2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    public void setRoomInfo(com.quavovo.hsing.room.live.LiveSnapshotDir.SnapshotResolution RoomInfo) {
        this.mRoomInfo = RoomInfo;
        synchronized (this) {
            // Bit 1 marks the resolution as changed; OR-ing keeps any other pending bits.
            mDirtyFlags |= 1L;
        }
        // Property id 4 is the same id that setVariable maps to this setter.
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Snapshot and reset under the lock, so a setter running during the pass leaves its
            // bit for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.quavovo.hsing.room.live.LiveSnapshotDir.SnapshotResolution roomInfo = this.mRoomInfo;
        boolean roomInfoIsPX720 = false;
        android.view.View.OnClickListener clickHandler = this.mClickHandler;
        boolean roomInfoIsPX480 = false;
        boolean roomInfoIsPX360 = false;
        boolean roomInfoIsPX540 = false;
        // These comparisons run on every pass, using == against the enum constants. A null
        // roomInfo leaves all four false, so every box is unchecked.
        roomInfoIsPX720 = (roomInfo) == (com.quavovo.hsing.room.live.LiveSnapshotDir.SnapshotResolution.PX720);
        roomInfoIsPX480 = (roomInfo) == (com.quavovo.hsing.room.live.LiveSnapshotDir.SnapshotResolution.PX480);
        roomInfoIsPX360 = (roomInfo) == (com.quavovo.hsing.room.live.LiveSnapshotDir.SnapshotResolution.PX360);
        roomInfoIsPX540 = (roomInfo) == (com.quavovo.hsing.room.live.LiveSnapshotDir.SnapshotResolution.PX540);

        // Bit 4 is set only by invalidateAll, so the labels and panel tags are written once rather
        // than on each variable change.
        if ((dirtyFlags & 4) != 0) {

            TextBindingAdapter.setTextRes(this.mPx360Text, R.string.px_360);
            TextBindingAdapter.setTextRes(this.mPx720Text, R.string.px_720);
            TextBindingAdapter.setTextRes(this.mPx540Text, R.string.px_540);
            TextBindingAdapter.setTextRes(this.mPx480Text, R.string.px_480);
            {
                // Each panel is tagged with the resolution of its row, and panelOne contains the
                // 360 label and box. The shared click handler can therefore tell the rows apart by
                // the tag of the clicked view.
                this.panelOne.setTag(com.quavovo.hsing.room.live.LiveSnapshotDir.SnapshotResolution.PX360);
            }
            {
                this.panelTwo.setTag(com.quavovo.hsing.room.live.LiveSnapshotDir.SnapshotResolution.PX480);
            }
            {
                this.panelThree.setTag(com.quavovo.hsing.room.live.LiveSnapshotDir.SnapshotResolution.PX540);
            }
            {
                this.panelFour.setTag(com.quavovo.hsing.room.live.LiveSnapshotDir.SnapshotResolution.PX720);
            }
        }
        // Mask 5 is bits 1 and 4. For example, setRoomInfo(PX540) leaves dirtyFlags at 1: 1 & 5 =
        // 1, so mPx540Check is checked and the other three are cleared, while 1 & 4 = 0 and 1 & 6
        // = 0 skip the labels and listeners.
        if ((dirtyFlags & 5) != 0) {

            CompoundButtonBindingAdapter.setChecked(this.mPx360Check, roomInfoIsPX360);
            CompoundButtonBindingAdapter.setChecked(this.mPx720Check, roomInfoIsPX720);
            CompoundButtonBindingAdapter.setChecked(this.mPx540Check, roomInfoIsPX540);
            CompoundButtonBindingAdapter.setChecked(this.mPx480Check, roomInfoIsPX480);
        }
        // Mask 6 is bits 2 and 4, so listeners are refreshed on a handler change or on the initial
        // pass. A null handler is set on all four panels as well.
        if ((dirtyFlags & 6) != 0) {

            this.panelOne.setOnClickListener(clickHandler);
            this.panelTwo.setOnClickListener(clickHandler);
            this.panelThree.setOnClickListener(clickHandler);
            this.panelFour.setOnClickListener(clickHandler);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Overwrites the flags with 4. Bit 4 falls in every mask checked above, so all views
            // refresh.
            mDirtyFlags = 4;
        }
        requestRebind();
    }

    private ResolutionSettingBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // panelOne comes from slot 10 and panelFour from slot 1, so the 720 row holds the lowest
        // slots (1 to 3) and the 360 row the highest (10 to 12).
        super(bindingComponent, root, 0
                , (LinearLayout) bindings[10]
                , (LinearLayout) bindings[7]
                , (LinearLayout) bindings[4]
                , (LinearLayout) bindings[1]
                , (View) bindings[13]
        );
        this.mRootView = (LinearLayout) bindings[0];
        this.mRootView.setTag(null);
        this.mPx360Text = (HSingTextXView) bindings[11];
        this.mPx360Text.setTag(null);
        this.mPx360Check = (CheckBox) bindings[12];
        this.mPx360Check.setTag(null);
        this.mPx720Text = (HSingTextXView) bindings[2];
        this.mPx720Text.setTag(null);
        this.mPx720Check = (CheckBox) bindings[3];
        this.mPx720Check.setTag(null);
        this.mPx540Text = (HSingTextXView) bindings[5];
        this.mPx540Text.setTag(null);
        this.mPx540Check = (CheckBox) bindings[6];
        this.mPx540Check.setTag(null);
        this.mPx480Text = (HSingTextXView) bindings[8];
        this.mPx480Text.setTag(null);
        this.mPx480Check = (CheckBox) bindings[9];
        this.mPx480Check.setTag(null);
        // The panels' binding tags are cleared here. The first pass then replaces them with
        // resolution tags.
        this.panelOne.setTag(null);
        this.panelTwo.setTag(null);
        this.panelThree.setTag(null);
        this.panelFour.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
