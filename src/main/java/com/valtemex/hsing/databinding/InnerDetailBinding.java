/*
 * Binds a nineteen-slot layout to the views declared in GiftCardBinding, and drives their
 * visibility and click listeners from six variables. Each setter stores its value, sets one dirty
 * bit, notifies its property id and requests a rebind. executeBindings then takes and clears the
 * flags under the lock, derives booleans and visibility codes only for expressions whose input
 * bits are set, and applies them to the views. Bit 0x40, set by invalidateAll, belongs to every
 * mask, so a full pass recomputes everything.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.RoundImageView1;

public class InnerDetailBinding extends GiftCardBinding{
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    private long mDirtyFlags = -1L;

    static {
        // Slots 12 to 18 are found by view id; slots 0 to 11 are absent here, so mapBindings fills
        // them from the views' binding tags instead.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.inner_title_from, 12);
        sViewsWithIds.put(R.id.inner_gold_icon, 13);
        sViewsWithIds.put(R.id.inner_gold_num, 14);
        sViewsWithIds.put(R.id.inner_status, 15);
        sViewsWithIds.put(R.id.inner_tips, 16);
        sViewsWithIds.put(R.id.inner_info, 17);
        sViewsWithIds.put(R.id.inner_detail_recycler_view, 18);
    }

    public InnerDetailBinding(DataBindingComponent bindingComponent, View root) {
        // The slot count of 19 is one more than the highest index, 18.
        this( bindingComponent, root, mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }

    private InnerDetailBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the parent constructor's parameter order, not slot order, and a cast
        // throws ClassCastException if a slot holds another view type.
        super(bindingComponent, root, 0
              , (ImageView) bindings[2]
              , (ConstraintLayout) bindings[0]
              , (Group) bindings[1]
              , (RoundImageView1) bindings[4]
              , (ImageView) bindings[11]
              , (RecyclerView) bindings[18]
              , (ImageView) bindings[13]
              , (HSingTextXView) bindings[14]
              , (HSingTextXView) bindings[17]
              , (HSingTextXView) bindings[15]
              , (HSingTextXView) bindings[16]
              , (HSingTextXView) bindings[12]
              , (HSingTextXView) bindings[6]
              , (ImageView) bindings[5]
              , (HSingTextXView) bindings[7]
              , (HSingTextXView) bindings[9]
              , (HSingTextXView) bindings[8]
              , (HSingTextXView) bindings[3]
              , (HSingTextXView) bindings[10]
        );
        // Clears the plain view tags on these views before setRootTag links this binding to the
        // root.
        this.coverImage.setTag(null);
        this.avatarImage.setTag(null);
        this.badgeGroup.setTag(null);
        this.roundImage.setTag(null);
        this.badgeIcon.setTag(null);
        this.nameText.setTag(null);
        this.levelText.setTag(null);
        this.countText.setTag(null);
        this.timeText.setTag(null);
        this.statTextOne.setTag(null);
        this.statTextTwo.setTag(null);
        this.statTextFour.setTag(null);
        setRootTag(root);
        invalidateAll();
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

    /**
     * 作用是刷新所有ui流
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, which loses nothing because 0x40 is in every mask
            // executeBindings tests, so the next pass resets each listener and visibility.
            mDirtyFlags = 64;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        // Routes by numeric property id to a setter and returns false for any other id; a value of
        // the wrong type throws ClassCastException at the cast.
        boolean variableSet = true;
        if (9 == variableId) {
            setShowBadge((Boolean) variable);
        }
        else if (12 == variableId) {
            setShowStats((Boolean) variable);
        }
        else if (10 == variableId) {
            setShowBorder((Boolean) variable);
        }
        else if (8 == variableId) {
            setShowCover((Boolean) variable);
        }
        else if (11 == variableId) {
            setShowGift((Boolean) variable);
        }
        else if (3 == variableId) {
            setClickHandler((android.view.View.OnClickListener) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }


    /**
     * Sets bit 0x20, which together with 0x40 forms the 0x60 mask that reapplies the listener to
     * five views.
     */
    @Override
    public void setClickHandler(android.view.View.OnClickListener ClickHandler) {
        this.mClickHandler = ClickHandler;
        synchronized (this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    /**
     * Sets bit 0x8, which only the 0x48 mask reads, so only nameText and countText can change.
     */
    @Override
    public  void setShowCover(Boolean ShowCover) {
        this.mShowStats = ShowCover;
        synchronized (this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }
    /**
     * Sets bit 0x1, which only the 0x55 mask contains, so only statTextOne's visibility can
     * change.
     */
    @Override
    public  void setShowBadge(Boolean ShowBadge) {
        this.mShowBadge = ShowBadge;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }
    /**
     * Sets bit 0x4, which belongs to masks 0x44, 0x54 and 0x55, so it can touch timeText,
     * statTextFour and statTextOne.
     */
    @Override
    public  void setShowBorder(Boolean ShowBorder) {
        this.mShowBorder = ShowBorder;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }
    /**
     * Sets bit 0x10, which belongs to masks 0x54 and 0x55 and so affects statTextFour and
     * statTextOne.
     */
    @Override
    public  void setShowGift(Boolean ShowGift) {
        this.mShowCover = ShowGift;
        synchronized (this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }
    /**
     * Sets bit 0x2, which the 0x42 mask reads to set coverImage, badgeGroup, roundImage and
     * statTextTwo.
     */
    @Override
    public  void setShowStats(Boolean ShowStats) {
        this.mShowGift = ShowStats;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copying and zeroing the flags under the lock, before reading any field, means a setter
        // that runs during this pass leaves its bit for the next pass.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Boolean showBadge = mShowBadge;
        Boolean showGift = mShowGift;
        Boolean showBorder = mShowBorder;
        Boolean showStats = mShowStats;
        Boolean showCover = mShowCover;
        View.OnClickListener clickHandler = mClickHandler;
        // The defaults of false and 0 belong to skipped expressions, and only view updates guarded
        // by the same mask use them, so a skipped value never reaches a view.
        boolean isShowGift = false;
        boolean isShowBorder = false;
        boolean isShowStats = false;
        boolean isShowCover = false;
        boolean isShowBadge = false;
        boolean isHideBorder = false;
        boolean coverOrBadge = false;
        boolean coverOrBorder = false;
        boolean coverOrBadgeWithoutBorder = false;
        int giftVisibility = 0;
        int giftGoneVisibility = 0;
        int borderVisibility = 0;
        int statsVisibility = 0;
        int coverOrBorderVisibility = 0;
        int coverOrBadgeWithoutBorderVisibility = 0;

        // Bits above 0x40 record which branch an expression took, so later expressions can reuse it
        if ((dirtyFlags & 0x42L) != 0) {
            // safeUnbox turns a null Boolean into false, so an unset variable behaves as false.
            isShowGift = ViewDataBinding.safeUnbox(showGift);
            if ((dirtyFlags & 0x42L) != 0) {
                if(isShowGift) {
                    dirtyFlags |= 0x400L;
                    dirtyFlags |= 0x400000L;
                } else {
                    dirtyFlags |= 0x200L;
                    dirtyFlags |= 0x200000L;
                }
            }


            // 0 and 8 are View.VISIBLE and View.GONE; with true, giftVisibility is 0 and
            // giftGoneVisibility is 8, so the two view groups always show opposite states.
            giftVisibility = isShowGift ? 0 : 8;
            giftGoneVisibility = isShowGift ? 8 : 0;
        }

        if ((dirtyFlags & 0x44L) != 0) {
            isShowBorder = ViewDataBinding.safeUnbox(showBorder);
            if((dirtyFlags & 0x44L) != 0) {
                if(isShowBorder) {
                    dirtyFlags |= 0x1000000L;
                } else {
                    dirtyFlags |= 0x800000L;
                }
            }


            borderVisibility = isShowBorder ? 0 : 8;
        }

        if ((dirtyFlags & 0x48L) != 0) {
            isShowStats = ViewDataBinding.safeUnbox(showStats);
            if((dirtyFlags & 0x48L) != 0) {
                if(isShowStats) {
                    dirtyFlags |= 0x40000L;
                } else {
                    dirtyFlags |= 0x20000L;
                }
            }


            statsVisibility = isShowStats ? 0 : 8;
        }


        if ((dirtyFlags & 0x55L) != 0) {
            // 0x54 is a subset of 0x55, so this read covers both the or-badge and the or-border
            // expressions below.
            isShowCover = ViewDataBinding.safeUnbox(showCover);
            if((dirtyFlags & 0x55L) != 0) {
                if(isShowCover) {
                    dirtyFlags |= 0x4000L;
                } else {
                    dirtyFlags |= 0x2000L;
                }
            }
            if((dirtyFlags & 0x54L) != 0) {
                if(isShowCover) {
                    dirtyFlags |= 0x100000L;
                } else {
                    dirtyFlags |= 0x80000L;
                }
            }
        }

        // The badge is read only when the cover is false (bit 0x2000), because the or below never
        // looks at it otherwise.
        if ((dirtyFlags & 0x2000L) != 0) {
            isShowBadge = ViewDataBinding.safeUnbox(showBadge);
        }

        // Needed when only bit 0x10 is dirty, for example: the 0x44 block was skipped, the cover
        // is false, so the border must be read here or coverOrBorder would use the default false.
        if ((dirtyFlags & 0x80000L) != 0) {
            isShowBorder = ViewDataBinding.safeUnbox(showBorder);
            if((dirtyFlags & 0x44L) != 0) {
                if(isShowBorder) {
                    dirtyFlags |= 0x1000000L;
                } else {
                    dirtyFlags |= 0x800000L;
                }
            }
        }
        if ((dirtyFlags & 0x55L) != 0) {
            // Trace: cover false, badge true, border false gives coverOrBadge true, then bit
            // 0x10000, isHideBorder true, and statTextOne at 0; with border true it would be 8.
            coverOrBadge = isShowCover ? true : isShowBadge;
            if((dirtyFlags & 0x55L) != 0) {
                if(coverOrBadge) {
                    dirtyFlags |= 0x10000L;
                } else {
                    dirtyFlags |= 0x8000L;
                }
            }
        }


        if ((dirtyFlags & 0x54L) != 0) {
            coverOrBorder = isShowCover ? true : isShowBorder;
            if((dirtyFlags & 0x54L) != 0) {
                if(coverOrBorder) {
                    dirtyFlags |= 0x100L;
                } else {
                    dirtyFlags |= 0x80L;
                }
            }


            coverOrBorderVisibility = coverOrBorder ? 0 : 8;
        }

        if ((dirtyFlags & 0x10000L) != 0) {
            // Read only when coverOrBadge is true, because otherwise the and below is false
            // without it.
            boolean borderShown = ViewDataBinding.safeUnbox(showBorder);
            if((dirtyFlags & 0x44L) != 0) {
                if(borderShown) {
                    dirtyFlags |= 0x1000000L;
                } else {
                    dirtyFlags |= 0x800000L;
                }
            }
            isHideBorder = !borderShown;
        }
        if ((dirtyFlags & 0x55L) != 0) {
            coverOrBadgeWithoutBorder = coverOrBadge ? isHideBorder : false;
            if((dirtyFlags & 0x55L) != 0) {
                if(coverOrBadgeWithoutBorder) {
                    dirtyFlags |= 0x1000L;
                } else {
                    dirtyFlags |= 0x800L;
                }
            }


            coverOrBadgeWithoutBorderVisibility = coverOrBadgeWithoutBorder ? 0 : 8;
        }
        if ((dirtyFlags & 0x60L) != 0) {
            // Reapplied on invalidate as well as on 0x20, and a null handler clears the listener
            // on these five views.
            this.coverImage.setOnClickListener(clickHandler);
            this.badgeIcon.setOnClickListener(clickHandler);
            this.levelText.setOnClickListener(clickHandler);
            this.statTextOne.setOnClickListener(clickHandler);
            this.statTextFour.setOnClickListener(clickHandler);
        }
        // All view updates run after every expression is computed, and each is guarded by the mask
        // of its inputs.
        if ((dirtyFlags & 0x42L) != 0) {
            this.coverImage.setVisibility(giftGoneVisibility);
            this.badgeGroup.setVisibility(giftVisibility);
            this.roundImage.setVisibility(giftGoneVisibility);
            this.statTextTwo.setVisibility(giftGoneVisibility);
        }
        if ((dirtyFlags & 0x48L) != 0) {
            this.nameText.setVisibility(statsVisibility);
            this.countText.setVisibility(statsVisibility);
        }
        if ((dirtyFlags & 0x44L) != 0) {
            this.timeText.setVisibility(borderVisibility);
        }
        if ((dirtyFlags & 0x55L) != 0) {
            this.statTextOne.setVisibility(coverOrBadgeWithoutBorderVisibility);
        }
        if ((dirtyFlags & 0x54L) != 0) {
            // statTextFour shows when either the cover or the border value is true.
            this.statTextFour.setVisibility(coverOrBorderVisibility);
        }

    }

}
