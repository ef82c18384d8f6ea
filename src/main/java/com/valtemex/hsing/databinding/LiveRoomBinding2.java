/*
 * Concrete binding that extends LayoutLiveBinding and only resolves views. It collects the root
 * and 22 views by id into a 23-slot array, passes them to the superclass in that constructor's
 * parameter order, and keeps the root itself. There are no variables and no binding expressions.
 * invalidateAll, requestRebind and executeBindings still run their cycle, but a pass only clears
 * the dirty flag and changes no view.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.valtemex.hsing.R;

public class LiveRoomBinding2 extends LayoutLiveBinding  {

    /**
     * No included layouts, so mapBindings has no nested bindings to create.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each of the 22 view ids to a slot from 1 to 22. Slot 0, absent here, holds the root.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // The slot numbers must match the casts in the private constructor. Moving an id to
        // another slot would hand the wrong view, or a ClassCastException, to the superclass.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.rl_sticker, 1);
        sViewsWithIds.put(R.id.iv_sticker_bg, 2);
        sViewsWithIds.put(R.id.tv_sticker_text, 3);
        sViewsWithIds.put(R.id.sticker_barrier_r, 4);
        sViewsWithIds.put(R.id.sticker_barrier_t, 5);
        sViewsWithIds.put(R.id.space, 6);
        sViewsWithIds.put(R.id.sticker_close, 7);
        sViewsWithIds.put(R.id.ivAudioModeBg, 8);
        sViewsWithIds.put(R.id.ivAudioModeCover, 9);
        sViewsWithIds.put(R.id.live_room_top_view, 10);
        sViewsWithIds.put(R.id.live_red_packet_view, 11);
        sViewsWithIds.put(R.id.live_anchor_red_packet_view, 12);
        sViewsWithIds.put(R.id.lyric, 13);
        sViewsWithIds.put(R.id.live_msg_view, 14);
        sViewsWithIds.put(R.id.live_bottom_view, 15);
        sViewsWithIds.put(R.id.live_banner_layout, 16);
        sViewsWithIds.put(R.id.live_anim_layout, 17);
        sViewsWithIds.put(R.id.live_link_layout, 18);
        sViewsWithIds.put(R.id.live_chat_input_view, 19);
        sViewsWithIds.put(R.id.live_full_announce, 20);
        sViewsWithIds.put(R.id.live_coin_reward_announce, 21);
        sViewsWithIds.put(R.id.layout_treasure_candidate, 22);
    }
    // views
    @NonNull
    private final ConstraintLayout mboundView0;

    public LiveRoomBinding2(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 23 is the array size: the root plus the 22 id-mapped views.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 23, sIncludes, sViewsWithIds));
    }
    private LiveRoomBinding2(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the superclass parameter order, not slot order. The first is slot 8
        // (ivAudioModeBg). Slots 12 and 11 are both LiveRedPacketView, for
        // live_anchor_red_packet_view and live_red_packet_view, so swapping them compiles but
        // exchanges the two views. The same holds for the two Barrier slots 4 and 5.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.ImageView) bindings[2]
            , (com.quavovo.hsing.ui.treasure.TreasureCandidateLayout) bindings[22]
            , (com.quavovo.hsing.room.live.views.LiveRedPacketView) bindings[12]
            , (com.quavovo.hsing.room.live.views.LiveAnimLayout) bindings[17]
            , (com.quavovo.hsing.room.live.views.LiveBannerLayout) bindings[16]
            , (com.quavovo.hsing.room.live.views.LiveBottomView) bindings[15]
            , (com.quavovo.hsing.room.live.views.LiveChatInputView) bindings[19]
            , (com.quavovo.hsing.views.LiveCoinRewardAnnouncementView) bindings[21]
            , (com.quavovo.hsing.views.LiveFullScaleAnnouncementView) bindings[20]
            , (com.quavovo.hsing.room.live.views.LiveLinkLayout) bindings[18]
            , (com.quavovo.hsing.room.live.views.LiveMsgView) bindings[14]
            , (com.quavovo.hsing.room.live.views.LiveRedPacketView) bindings[11]
            , (com.quavovo.hsing.room.live.views.LiveTopView) bindings[10]
            , (com.quavovo.hsing.room.live.views.LiveLyricView) bindings[13]
            , (com.quavovo.hsing.room.live.views.StickerLayout) bindings[1]
            , (android.widget.Space) bindings[6]
            , (androidx.constraintlayout.widget.Barrier) bindings[4]
            , (androidx.constraintlayout.widget.Barrier) bindings[5]
            , (android.widget.RelativeLayout) bindings[7]
            , (com.quavovo.hsing.views.HSingTextXView) bindings[3]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the binding tag on the root. The view is already held in mboundView0.
        this.mboundView0.setTag(null);
        // Stores this binding on the root so DataBindingUtil.getBinding can return it.
        setRootTag(root);
        // Sets the flag and requests a pass, which only clears it again.
        invalidateAll();
    }
    /**
     * No observable fields are registered, so a field change never triggers a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * There is nothing to write. The pass resets the flags so hasPendingBindings turns false.
     */
    @Override
    protected void executeBindings() {
        // Done under the same lock as invalidateAll, so the flag update and the clear cannot
        // interleave.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    /**
     * True from invalidateAll until the next pass. This includes the brief window after the
     * constructor, before the first frame.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Replaces the all-ones start value of mDirtyFlags during the constructor.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        return true;
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
