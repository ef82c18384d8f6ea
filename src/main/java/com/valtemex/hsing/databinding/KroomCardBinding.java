/*
 * Binds a user card layout to an LRoomUserInfo and a click listener. Each setter stores its value,
 * sets a dirty bit (0x1 for user info, 0x2 for the listener), notifies the property change and
 * requests a rebind. executeBindings later takes and clears the bits and updates only the views
 * each bit touches. Bit 0x4, set by invalidateAll, marks a full refresh and also triggers the
 * fixed string resources. The private constructor casts the 27 mapped slots into the superclass's
 * view fields and clears the tags of thirteen views.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.quavovo.hsing.mvvm.ViewBindingAdapters;
import com.quavovo.hsing.model.LRoomUserInfo;
import com.quavovo.hsing.views.ClanNameplateView;
import com.quavovo.hsing.views.ClanTagView;
import com.quavovo.hsing.views.DrawableCenterTextView;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.HeadPortraitView;
import com.quavovo.hsing.views.NickLayout;
import com.quavovo.hsing.views.UidView;
import com.quavovo.hsing.views.WrapSVGAImageView;

public class KroomCardBinding extends LiveRoomUserBinding {

    // Views included on this binding
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Covers slots 13 to 26 of the 27 filled by mapBindings. Slot 0 is the root, and slots 1 to 12
     * are not keyed by id here.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(com.valtemex.hsing.R.id.space_line, 13);
        sViewsWithIds.put(com.valtemex.hsing.R.id.card_bg, 14);
        sViewsWithIds.put(com.valtemex.hsing.R.id.nick_layout, 15);
        sViewsWithIds.put(com.valtemex.hsing.R.id.layout_1, 16);
        sViewsWithIds.put(com.valtemex.hsing.R.id.kroom_card_uid_tv, 17);
        sViewsWithIds.put(com.valtemex.hsing.R.id.kroom_card_clan_cl, 18);
        sViewsWithIds.put(com.valtemex.hsing.R.id.kroom_card_clan, 19);
        sViewsWithIds.put(com.valtemex.hsing.R.id.kroom_card_desc_tv, 20);
        sViewsWithIds.put(com.valtemex.hsing.R.id.send_honey_tv, 21);
        sViewsWithIds.put(com.valtemex.hsing.R.id.receive_honey_tv, 22);
        sViewsWithIds.put(com.valtemex.hsing.R.id.line, 23);
        sViewsWithIds.put(com.valtemex.hsing.R.id.kroom_card_bottom_Llayout, 24);
        sViewsWithIds.put(com.valtemex.hsing.R.id.bottom_line, 25);
        sViewsWithIds.put(com.valtemex.hsing.R.id.iv_noble_bg, 26);
    }

    // Pending binding flags
    private long mDirtyFlags = -1L;

    public KroomCardBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 27, sIncludes, sViewsWithIds));
    }

    // Sets a layout variable by its BR id
    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Variable id 23 is the user info and id 3 is the click listener. Any other id returns
        // false, so the caller knows this layout has no such variable.
        boolean variableSet = true;
        if (23 == variableId) {
            setUserInfo((LRoomUserInfo) variable);
        } else if (3 == variableId) {
            setClickListener((View.OnClickListener) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        synchronized (this) {
            // Bit 0x2 marks the listener as changed. OR-ing keeps other pending bits, so a
            // user-info change made before the next executeBindings is not lost.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    public void setUserInfo(LRoomUserInfo userInfo) {
        this.userInfo = userInfo;
        synchronized (this) {
            // Bit 0x1 marks the user info as changed, alongside any bits already pending.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(23);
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
            // Copying and zeroing under the lock means a setter called while bindings run sets
            // fresh bits for the next pass instead of having them wiped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        LRoomUserInfo userInfo = this.userInfo;
        int userInfoFansNum = 0;
        java.lang.String userInfoZone = null;
        View.OnClickListener clickListener = this.clickListener;

        // Mask 0x5 means user info (0x1) or full refresh (0x4). With a null userInfo the defaults
        // stay, so nameText gets null text and giftText gets 0.
        if ((dirtyFlags & 0x5L) != 0) {
            if (userInfo != null) {
                userInfoFansNum = userInfo.getFansNum();
                userInfoZone = userInfo.getZone();
            }
        }
        // Mask 0x6 means listener (0x2) or full refresh (0x4). For example, after setClickListener
        // alone dirtyFlags is 0x2: 0x2 & 0x6 is nonzero, so the six views get the listener, but
        // 0x2 & 0x5 is zero, so the user-info views are left alone.
        if ((dirtyFlags & 0x6L) != 0) {
            this.cardLayout.setOnClickListener(clickListener);
            this.avatar.setOnClickListener(clickListener);
            this.clanNameplate.setOnClickListener(clickListener);
            this.followButton.setOnClickListener(clickListener);
            this.sendButton.setOnClickListener(clickListener);
            this.idText.setOnClickListener(clickListener);
        }
        if ((dirtyFlags & 0x5L) != 0) {
            // nameText shows the zone string, and giftText is set from the fans count through
            // setTimeText.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.nameText, userInfoZone);
            ViewBindingAdapters.setTimeText(this.giftText, userInfoFansNum);
        }
        // Only a full refresh (0x4) sets these fixed string resources. Because the constructor
        // calls invalidateAll, they are set on the first binding pass.
        if ((dirtyFlags & 0x4L) != 0) {
            ViewBindingAdapters.setTextRes(this.levelText, com.valtemex.hsing.R.string.kroom_clan);
            ViewBindingAdapters.setTextRes(this.followButton, com.valtemex.hsing.R.string.friends_song_comment_layout_answer);
            ViewBindingAdapters.setTextRes(this.followingText, com.valtemex.hsing.R.string.fans);
            ViewBindingAdapters.setTextRes(this.rankText, com.valtemex.hsing.R.string.live_receive_honey);
            ViewBindingAdapters.setTextRes(this.coinText, com.valtemex.hsing.R.string.send_out);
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
            // Replaces the bits with 0x4 instead of OR-ing. Every mask in executeBindings (0x5,
            // 0x6, 0x4) includes 0x4, so every view is refreshed.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    private KroomCardBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots 13 to 26 follow sViewsWithIds, and slot 0, the root, goes in as the last argument.
        // The superclass's parameter order decides which slot lands in which field.
        super(bindingComponent, root, 0
                , (android.view.View) bindings[25]
                , (WrapSVGAImageView) bindings[14]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
                , (ImageView) bindings[26]
                , (HSingTextXView) bindings[3]
                , (HeadPortraitView) bindings[12]
                , (LinearLayout) bindings[24]
                , (ClanTagView) bindings[19]
                , (ConstraintLayout) bindings[18]
                , (ClanNameplateView) bindings[5]
                , (HSingTextXView) bindings[4]
                , (DrawableCenterTextView) bindings[10]
                , (HSingTextXView) bindings[20]
                , (HSingTextXView) bindings[7]
                , (HSingTextXView) bindings[6]
                , (DrawableCenterTextView) bindings[11]
                , (HSingTextXView) bindings[2]
                , (UidView) bindings[17]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[16]
                , (android.view.View) bindings[23]
                , (NickLayout) bindings[15]
                , (HSingTextXView) bindings[9]
                , (HSingTextXView) bindings[22]
                , (HSingTextXView) bindings[8]
                , (HSingTextXView) bindings[21]
                , (Space) bindings[13]
                , (ConstraintLayout) bindings[0]
        );
        // These fields are assigned by the superclass constructor, so clearing their tags has to
        // follow the super call.
        this.cardLayout.setTag(null);
        this.nameText.setTag(null);
        this.avatar.setTag(null);
        this.clanNameplate.setTag(null);
        this.levelText.setTag(null);
        this.followButton.setTag(null);
        this.followingText.setTag(null);
        this.giftText.setTag(null);
        this.sendButton.setTag(null);
        this.idText.setTag(null);
        this.rankText.setTag(null);
        this.coinText.setTag(null);
        this.footerLayout.setTag(null);

        // invalidateAll comes last, once every view is wired, so the first pass applies every
        // binding, including the fixed strings.
        setRootTag(root);
        invalidateAll();
    }

}
