/*
 * Concrete binding for a singer row layout with thirty-three named views. The public constructor
 * has the data binding library fill a 34-slot array from the id-to-slot table built in the static
 * block. The private constructor casts each slot into the matching superclass field, keeps the
 * root separately, tags the root and schedules a first bind. It declares no variables and observes
 * no fields, so the only state after construction is mDirtyFlags: invalidateAll sets it,
 * hasPendingBindings reads it and executeBindings clears it without touching any view.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.valtemex.hsing.R;

public class FriendsSongSingerBinding extends FriendsSongSingerItemBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    /**
     * The root ConstraintLayout from slot 0. The superclass has no field for it, so it is kept
     * here.
     */
    private final ConstraintLayout mboundView0;

    /**
     * Begins with all bits set, so the binding counts as pending even before the constructor's
     * invalidateAll narrows it to 0x1.
     */
    private long mDirtyFlags = -1L;
    static {
        sIncludes = null;
        // Slot numbers run from 1 to 33 in the order the ids are listed. A new id needs the next
        // free slot and a matching increase of the 34 passed to mapBindings, or the array has no
        // room for it.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.cl_singer, 1);
        sViewsWithIds.put(R.id.gsv_avatar, 2);
        sViewsWithIds.put(R.id.cl_singer_single, 3);
        sViewsWithIds.put(R.id.nick_layout, 4);
        sViewsWithIds.put(R.id.friends_song_singer_layout_time, 5);
        sViewsWithIds.put(R.id.iv_focus_chat, 6);
        sViewsWithIds.put(R.id.ll_clan, 7);
        sViewsWithIds.put(R.id.activity_friends_song_clan, 8);
        sViewsWithIds.put(R.id.activity_fiends_song_clan_nameplate, 9);
        sViewsWithIds.put(R.id.singer_desc, 10);
        sViewsWithIds.put(R.id.gsv_avatar_chorus, 11);
        sViewsWithIds.put(R.id.cl_singer_chorus, 12);
        sViewsWithIds.put(R.id.nick_layout_chrous, 13);
        sViewsWithIds.put(R.id.tv_fans_num_chorus, 14);
        sViewsWithIds.put(R.id.iv_focus_chat_chorus, 15);
        sViewsWithIds.put(R.id.ll_clan_chorus, 16);
        sViewsWithIds.put(R.id.clan_chorus, 17);
        sViewsWithIds.put(R.id.clan_nameplate_chorus, 18);
        sViewsWithIds.put(R.id.chorus_barrier, 19);
        sViewsWithIds.put(R.id.fl_friends_song_chorus, 20);
        sViewsWithIds.put(R.id.view_friends_song_chorus, 21);
        sViewsWithIds.put(R.id.fl_friends_song_chorused, 22);
        sViewsWithIds.put(R.id.view_friends_song_chorused, 23);
        sViewsWithIds.put(R.id.rl_chorused, 24);
        sViewsWithIds.put(R.id.iv_chorused, 25);
        sViewsWithIds.put(R.id.tv_chorused_num, 26);
        sViewsWithIds.put(R.id.friends_song_act_tag, 27);
        sViewsWithIds.put(R.id.ll_song_info, 28);
        sViewsWithIds.put(R.id.tv_singer_level, 29);
        sViewsWithIds.put(R.id.friends_song_singer_layout_score, 30);
        sViewsWithIds.put(R.id.heard_count, 31);
        sViewsWithIds.put(R.id.friends_song_singer_layout_private, 32);
        sViewsWithIds.put(R.id.device_brand, 33);
    }

    public FriendsSongSingerBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 34, sIncludes, sViewsWithIds));
    }
    private FriendsSongSingerBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Views go in the superclass's parameter order, which is alphabetical by field name, not
        // slot order; for example, deviceBrand is the ninth argument but comes from slot 33.
        // Neighbouring arguments of one type, such as the three ConstraintLayouts, would still
        // compile if swapped.
        super(bindingComponent, root, 0
            , (com.quavovo.hsing.views.ClanNameplateView) bindings[9]
            , (com.quavovo.hsing.views.ClanTagView) bindings[8]
            , (androidx.constraintlayout.widget.Barrier) bindings[19]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[12]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[3]
            , (com.quavovo.hsing.views.ClanTagView) bindings[17]
            , (com.quavovo.hsing.views.ClanNameplateView) bindings[18]
            , (com.quavovo.hsing.views.HSingTextXView) bindings[33]
            , (android.widget.FrameLayout) bindings[20]
            , (android.widget.FrameLayout) bindings[22]
            , (com.quavovo.hsing.views.HSingTextXView) bindings[27]
            , (android.widget.ImageView) bindings[32]
            , (com.quavovo.hsing.views.HSingTextXView) bindings[30]
            , (com.quavovo.hsing.views.HSingTextXView) bindings[5]
            , (com.quavovo.hsing.views.HeadPortraitView) bindings[2]
            , (com.quavovo.hsing.views.HeadPortraitView) bindings[11]
            , (com.quavovo.hsing.views.HSingTextXView) bindings[31]
            , (android.widget.ImageView) bindings[25]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[15]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.LinearLayout) bindings[16]
            , (android.widget.LinearLayout) bindings[28]
            , (com.quavovo.hsing.views.NickLayout) bindings[4]
            , (com.quavovo.hsing.views.NickLayout) bindings[13]
            , (android.widget.RelativeLayout) bindings[24]
            , (com.quavovo.hsing.views.HSingTextXView) bindings[10]
            , (com.quavovo.hsing.views.HSingTextXView) bindings[26]
            , (com.quavovo.hsing.views.HSingTextXView) bindings[14]
            , (com.quavovo.hsing.views.HSingTextXView) bindings[29]
            , (android.view.View) bindings[21]
            , (android.view.View) bindings[23]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the root's plain tag, and then setRootTag stores this binding on the root so the
        // root can later be mapped back to this object.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Runs last, once every field is set, so the rebind it requests sees a fully built
        // binding.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // The lock pairs with the ones in invalidateAll and executeBindings, so this read sees
        // their latest write even across threads.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        // Every variable id, known or not, is reported as accepted, and the value is dropped.
        boolean variableSet = true;
        return variableSet;
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Zero local fields were passed to the superclass, so nothing is observed and no change
        // ever triggers a rebind here.
        return false;
    }

    @Override
    protected void executeBindings() {
        // With no bound expressions, clearing the flags is the whole rebind and is what ends the
        // pending state.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

}
