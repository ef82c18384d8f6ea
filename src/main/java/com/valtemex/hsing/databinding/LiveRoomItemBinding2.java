/*
 * Maps a live-room list item into RoundAvatarBinding: a cover image, a mask view, two text lines,
 * a tag group and two tag images. The class binds no data. invalidateAll sets mPendingFlags and
 * schedules a pass, and executeBindings zeroes the flags under the lock. hasPendingBindings
 * reports whether that pass is still due.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.valtemex.hsing.R;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.RoundImageView1;

public class LiveRoomItemBinding2 extends RoundAvatarBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    private final ConstraintLayout mRootLayout;
    private long mPendingFlags = -1L;
    
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        LiveRoomItemBinding2.sViewsWithIds.put(R.id.iv_live_room_cover, 1);
        LiveRoomItemBinding2.sViewsWithIds.put(R.id.mask_live_room, 2);
        LiveRoomItemBinding2.sViewsWithIds.put(R.id.tv_live_room_desc, 3);
        LiveRoomItemBinding2.sViewsWithIds.put(R.id.tv_live_room_num, 4);
        LiveRoomItemBinding2.sViewsWithIds.put(R.id.clTag, 5);
        LiveRoomItemBinding2.sViewsWithIds.put(R.id.ivTag, 6);
        LiveRoomItemBinding2.sViewsWithIds.put(R.id.tvTag, 7);
        LiveRoomItemBinding2.sViewsWithIds.put(R.id.room_uprank_tag_iv, 8);
        // Nine ids fill slots 1 to 9 and the tagged root takes slot 0, so 10 slots are requested
        // below.
        LiveRoomItemBinding2.sViewsWithIds.put(R.id.room_red_packet_tag_iv, 9);
    }
    
    public LiveRoomItemBinding2(final DataBindingComponent bindingComponent, final View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 10, LiveRoomItemBinding2.sIncludes, LiveRoomItemBinding2.sViewsWithIds));
    }
    
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // A pass sets no view values and only clears the flags.
            this.mPendingFlags = 0L;
        }
    }
    
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mPendingFlags != 0L) {
                return true;
            }
            return false;
        }
    }
    
    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mPendingFlags = 1L;
        }
        this.requestRebind();
    }
    
    private LiveRoomItemBinding2(final DataBindingComponent bindingComponent, final View view, final Object[] array) {
        // Arguments follow the superclass parameter order: the tag group at slot 5 comes first,
        // the cover at slot 1 second, and slot 9 precedes slot 8. A view of the wrong class in any
        // slot throws ClassCastException.
        super(bindingComponent, view, 0, (ConstraintLayout)array[5], (RoundImageView1)array[1], (ImageView)array[6], (View)array[2], (ImageView)array[9], (ImageView)array[8], (HSingTextXView)array[3], (HSingTextXView)array[4], (HSingTextXView)array[7]);
        this.mRootLayout = (ConstraintLayout)array[0];
        this.mRootLayout.setTag(null);
        this.setRootTag(view);
        // Flags become 1 and the first pass is scheduled.
        this.invalidateAll();
    }
    
    @Override
    public boolean setVariable(final int n, final Object o) {
        // Any id is accepted and its value ignored.
        return true;
    }
}
