/*
 * Binds a settings page for welcome, follow-thanks and gift-thanks messages. Twenty-six slots are
 * mapped, thirteen by id and thirteen by tag. Nineteen views go to the parent, and this class
 * keeps the root plus six labels. A listener set through setClickListener raises bit 0x2 and is
 * attached to three views. invalidateAll raises bit 0x4, which drives the pass that fills nine
 * text views from string resources. A StageAssistInfo can also be set, but it is only stored.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.valtemex.hsing.R;
import com.quavovo.hsing.mvvm.ViewBindingAdapters;
import com.quavovo.hsing.room.live.bean.StageAssistInfo;
import com.quavovo.hsing.switchbutton.SwitchButton;
import com.quavovo.hsing.views.HSingTextXView;

public class WelcomeThxSettingsBinding extends StageAssistBinding  {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final SparseIntArray viewsWithIds;
    static {
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.tool_bar, 13);
        viewsWithIds.put(R.id.clEnableWelcomeMsg, 14);
        // The three switch ids are taken from a different R class than the other ids, so they
        // resolve against that package's resources.
        viewsWithIds.put(com.km.wekara.R.id.ivEnableWelcomeMsg, 15);
        viewsWithIds.put(R.id.clWelcomeMsg, 16);
        viewsWithIds.put(R.id.tvWelcomeMsg, 17);
        viewsWithIds.put(R.id.clEnableFocusThx, 18);
        viewsWithIds.put(com.km.wekara.R.id.ivEnableFocusThx, 19);
        viewsWithIds.put(R.id.clFocusThx, 20);
        viewsWithIds.put(R.id.tvFocusThx, 21);
        viewsWithIds.put(R.id.clEnableGiftThx, 22);
        viewsWithIds.put(com.km.wekara.R.id.ivEnableGiftThx, 23);
        viewsWithIds.put(R.id.clGiftThx, 24);
        viewsWithIds.put(R.id.tvGiftThx, 25);
    }
    // views
    @NonNull
    private final ConstraintLayout rootLayout3;
    @NonNull
    private final HSingTextXView enableWelcomeMsgLabel;
    @NonNull
    private final HSingTextXView giftThxText;
    @NonNull
    private final HSingTextXView welcomeMsgText;
    @NonNull
    private final HSingTextXView enableFocusThxLabel;
    @NonNull
    private final HSingTextXView focusThxText;
    @NonNull
    private final HSingTextXView enableGiftThxLabel;

    public WelcomeThxSettingsBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 26, includes, viewsWithIds));
    }
    private WelcomeThxSettingsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The parent's order mixes slots. Layouts 7, 11 and 3 come first, then 18, 22, 14, 20, 24
        // and 16. Next are the switches 19, 23 and 15, the toolbar 13, and the texts 21, 6, 25,
        // 10, 17 and 2. Any change to the parent's signature must be mirrored here.
        super(bindingComponent, root, 0
            , (ConstraintLayout) bindings[7]
            , (ConstraintLayout) bindings[11]
            , (ConstraintLayout) bindings[3]
            , (ConstraintLayout) bindings[18]
            , (ConstraintLayout) bindings[22]
            , (ConstraintLayout) bindings[14]
            , (ConstraintLayout) bindings[20]
            , (ConstraintLayout) bindings[24]
            , (ConstraintLayout) bindings[16]
            , (SwitchButton) bindings[19]
            , (SwitchButton) bindings[23]
            , (SwitchButton) bindings[15]
            , (View) bindings[13]
            , (HSingTextXView) bindings[21]
            , (HSingTextXView) bindings[6]
            , (HSingTextXView) bindings[25]
            , (HSingTextXView) bindings[10]
            , (HSingTextXView) bindings[17]
            , (HSingTextXView) bindings[2]
        );
        // tvFirst, layoutGift and layoutUserInfo reach this class through the parent, so their
        // tags can be cleared only after super has assigned them.
        this.tvFirst.setTag(null);
        this.layoutGift.setTag(null);
        this.layoutUserInfo.setTag(null);
        this.rootLayout3 = (ConstraintLayout) bindings[0];
        this.rootLayout3.setTag(null);
        // Slots 1, 12, 4, 5, 8 and 9 are tagged labels held only by this class. They receive text
        // in the resource pass and never receive the listener.
        this.enableWelcomeMsgLabel = (HSingTextXView) bindings[1];
        this.enableWelcomeMsgLabel.setTag(null);
        this.giftThxText = (HSingTextXView) bindings[12];
        this.giftThxText.setTag(null);
        this.welcomeMsgText = (HSingTextXView) bindings[4];
        this.welcomeMsgText.setTag(null);
        this.enableFocusThxLabel = (HSingTextXView) bindings[5];
        this.enableFocusThxLabel.setTag(null);
        this.focusThxText = (HSingTextXView) bindings[8];
        this.focusThxText.setTag(null);
        this.enableGiftThxLabel = (HSingTextXView) bindings[9];
        this.enableGiftThxLabel.setTag(null);
        this.tvSecond.setTag(null);
        this.tvFourth.setTag(null);
        this.tvSixth.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

@Override
    public boolean setVariable(int variableId, @Nullable Object _data) {
        boolean variableSet = true;
        // Id 21 stores the stage info and id 18 stores the listener. Each cast throws
        // ClassCastException on a wrong type, and any other id returns false.
        if (21 == variableId) {
                setStageAssistInfo((StageAssistInfo) _data);
        }
        else if (18 == variableId) {
                setClickListener((android.view.View.OnClickListener) _data);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setStageAssistInfo(@Nullable StageAssistInfo StageAssistInfo) {
        // This setter only stores the field. No dirty bit is raised, no rebind is requested, and
        // executeBindings does not read the field, so setting it leaves the views as they are.
        this.mStageAssistInfo = StageAssistInfo;
    }
    @Override
    public void setClickListener(@Nullable android.view.View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        synchronized(this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(18);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // Field Definitions
        final android.view.View.OnClickListener clickListener = this.clickListener;
        // Mask 0x6 covers both the listener bit and the invalidation bit. For example,
        // setClickListener after construction leaves the flags at 0x6, so both the listener and
        // the texts are applied; a later listener change alone gives 0x2 and skips the texts. All
        // three views share one listener, so telling them apart is left to the listener.
        if ((dirtyFlags & 0x6L) != 0) {
            tvFirst.setOnClickListener(clickListener);
            layoutGift.setOnClickListener(clickListener);
            layoutUserInfo.setOnClickListener(clickListener);
        }
        // Texts are set only on bit 0x4, which the constructor's invalidateAll raises for the
        // first pass. tvSecond, tvFourth and tvSixth are parent fields; the other six views are
        // this class's own labels.
        if ((dirtyFlags & 0x4L) != 0) {
            ViewBindingAdapters.setTextRes(this.enableWelcomeMsgLabel, R.string.enable_welcome_msg);
            ViewBindingAdapters.setTextRes(this.giftThxText, R.string.custom_gift_thx);
            ViewBindingAdapters.setTextRes(this.welcomeMsgText, R.string.custom_welcome_msg);
            ViewBindingAdapters.setTextRes(this.enableFocusThxLabel, R.string.enable_focus_thx);
            ViewBindingAdapters.setTextRes(this.focusThxText, R.string.custom_focus_thx);
            ViewBindingAdapters.setTextRes(this.enableGiftThxLabel, R.string.enable_gift_thx);
            ViewBindingAdapters.setTextRes(this.tvSecond, R.string.focus_thx_label);
            ViewBindingAdapters.setTextRes(this.tvFourth, R.string.gift_thx_label);
            ViewBindingAdapters.setTextRes(this.tvSixth, R.string.welcome_msg_label);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assignment also replaces the all-ones initial value, since field
                // initializers run right after super returns and before this call. It replaces a
                // pending 0x2 as well, and the listener is still applied because mask 0x6 includes
                // 0x4.
                dirtyFlags = 0x4L;
        }
        requestRebind();
    }
    // dirty flag
    private  long dirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 1 (0x2L): clickListener
        flag 2 (0x4L): null
    flag mapping end*/
}
