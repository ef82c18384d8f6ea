/*
 * Binds a live room item that includes a nested layout and a click listener. mapBindings fills
 * eighteen slots: six from binding tags, eleven by id, and slot 6 with the binding of the layout
 * included inside slot 1. Two dirty bits are used. 0x2 marks a new click listener and 0x4 marks
 * invalidateAll. executeBindings reads both to decide whether to set the listeners, the fixed
 * texts, or both, and always lets the nested binding run its own pending work. hasPendingBindings,
 * invalidateAll and setLifecycleOwner all pass through to the nested binding as well, so the two
 * stay in step.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.valtemex.hsing.R;
import com.quavovo.hsing.mvvm.ViewBindingAdapters;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.WrapSVGAImageView;

public class LiveRecommendImplBinding extends LiveRoomInfoBaseBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts INCLUDES =
            new ViewDataBinding.IncludedLayouts(18);
    @Nullable
    private static final SparseIntArray VIEW_IDS =
            new SparseIntArray();

    static {
        // The view in slot 1 includes song_single_layout. Its binding is stored in slot 6 under
        // the tag song_single_layout.
        INCLUDES.setIncludes(1, new String[]{"song_single_layout"}, new int[]{6}, new int[]{R.layout.song_single_layout});
        // Slots 7 to 17 are matched by id. Slots 0 to 5 come from binding tags.
        VIEW_IDS.put(R.id.line_jiange, 7);
        VIEW_IDS.put(R.id.tv_title, 8);
        VIEW_IDS.put(R.id.ly_live, 9);
        VIEW_IDS.put(R.id.ivCover, 10);
        VIEW_IDS.put(R.id.clTag, 11);
        VIEW_IDS.put(R.id.ivTag, 12);
        VIEW_IDS.put(R.id.tvTag, 13);
        VIEW_IDS.put(R.id.ly_live_anim, 14);
        VIEW_IDS.put(R.id.ivAnim, 15);
        VIEW_IDS.put(R.id.ly_recommend, 16);
        VIEW_IDS.put(R.id.tv_visitors, 17);
    }

    /**
     * The root, tvLive and tvRecommend have no superclass parameters, so the private constructor
     * keeps them here.
     */
    @NonNull
    private final ConstraintLayout rootLayout;

    @NonNull
    private final HSingTextXView tvLive;

    @NonNull
    private final HSingTextXView tvRecommend;

    /**
     * -1 keeps the binding pending until the constructor's invalidateAll sets 4.
     */
    private long mDirtyFlags = -1L;

    public LiveRecommendImplBinding(@NonNull androidx.databinding.DataBindingComponent component, @NonNull View view) {
        // 18 slots cover tagged views 0 to 5, the included binding at 6 and id-matched views 7 to
        // 17.
        this(component, view, ViewDataBinding.mapBindings(component, view, 18, INCLUDES, VIEW_IDS));
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Without this forwarding, the nested binding would not follow the lifecycle owner set on
        // this one.
        this.includeStatus.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean setVariable(int fieldId, Object obj) {
        boolean result = true;
        // Field id 2 is the only variable. Any other id returns false so the caller knows it was
        // not handled.
        if (2 == fieldId) {
            // A value that is not an OnClickListener throws ClassCastException. null is allowed
            // and later removes the listeners.
            setClickListener((View.OnClickListener) obj);
        }
        else {
            result = false;
        }
        return result;
    }

    @Override
    public void setClickListener(@Nullable View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        synchronized(this) {
            // The OR keeps bits that are already pending. For example, 0x4 from invalidateAll
            // becomes 0x6 and both parts still run.
            mDirtyFlags |= 0x2L;
        }
        // Notifies callbacks registered on this binding that property 2 changed, before the rebind
        // is scheduled.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }


        View.OnClickListener clickListener = this.clickListener;
        // The mask 0x6 takes either bit. After only setClickListener the flags are 0x2, and 0x2 &
        // 0x6 is not 0, so the listener is set on both views.
        if ((dirtyFlags & 0x6L) != 0L) {
            this.layoutPanel.setOnClickListener(clickListener);
            this.tvOne.setOnClickListener(clickListener);
        }
        // Only invalidateAll sets 0x4, so a listener change alone skips these texts. With flags
        // 0x2, 0x2 & 0x4 is 0.
        if ((dirtyFlags & 0x4L) != 0L) {

            {
                ViewBindingAdapters.setTextRes(this.tvLive, R.string.live);
                ViewBindingAdapters.setTextRes(this.tvRecommend, R.string.recommend);
            }
        }
        // Runs outside the flag checks, so the nested binding applies its pending changes on every
        // rebind of this one.
        ViewDataBinding.executeBindingsOn(this.includeStatus);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // The flags are checked under the lock first. The nested binding is asked only after
            // the lock is released.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (includeStatus.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Setting 4 triggers both parts of executeBindings, because 4 & 0x6 and 4 & 0x4 are
            // both nonzero.
            mDirtyFlags = 4L;
        }
        // Invalidating the nested binding too makes a full rebind reach it as well.
        includeStatus.invalidateAll();

        requestRebind();
    }

    private LiveRecommendImplBinding(androidx.databinding.DataBindingComponent component, @NonNull View view, Object[] objs) {

        // The 1 makes the base class track one observable field. Arguments follow superclass
        // order, and each slot must hold the type of its cast, with slot 6 holding the included
        // binding.
        super(component, view, 1
                , (ConstraintLayout) objs[11]
                , (WrapSVGAImageView) objs[15]
                , (ImageView) objs[10]
                , (ImageView) objs[12]
                , (View) objs[7]
                , (CardView) objs[9]
                , (LinearLayout) objs[14]
                , (LinearLayout) objs[16]
                , (RelativeLayout) objs[2]
                , (UserNickBinding) objs[6]
                , (ConstraintLayout) objs[1]
                , (HSingTextXView) objs[5]
                , (HSingTextXView) objs[13]
                , (HSingTextXView) objs[8]
                , (HSingTextXView) objs[17]
        );

        // Six tags are cleared, one for each of tagged slots 0 to 5. The views found by id keep
        // theirs.
        this.layoutPanel.setTag(null);

        this.rootLayout = (ConstraintLayout) objs[0];
        this.rootLayout.setTag(null);
        this.tvLive = (HSingTextXView) objs[3];
        this.tvLive.setTag(null);
        this.tvRecommend = (HSingTextXView) objs[4];
        this.tvRecommend.setTag(null);

        this.layoutBottom.setTag(null);
        this.tvOne.setTag(null);

        setRootTag(view);
        invalidateAll();
    }

}
