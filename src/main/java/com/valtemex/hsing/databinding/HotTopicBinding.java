/*
 * Binds a hot topic row: the topic text, its heat number and its rank, with the rank coloured by
 * position. Bit 0x1 of mDirtyFlags marks a new topic and bit 0x2 a full invalidation. setTopic and
 * invalidateAll set these bits under the lock and request a rebind. executeBindings takes and
 * clears the bits atomically, derives two strings and a colour from the topic, and writes them to
 * three text views.
 */
package com.valtemex.hsing.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.valtemex.hsing.R;

public class HotTopicBinding extends HotTopicLayoutBase  {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * tvSharp and ivFire have ids but no expressions, so they take fixed slots 4 and 5. With the
     * root at 0 and three tagged views in slots 1 to 3, the array needs 6 slots.
     */
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.tvSharp, 4);
        sViewsWithIds.put(R.id.ivFire, 5);
    }
    private long mDirtyFlags = -1L;
    private final android.widget.LinearLayout mRootLayout;

    public HotTopicBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private HotTopicBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[5]
            , (com.quavovo.hsing.views.HSingTextXView) bindings[3]
            , (com.quavovo.hsing.views.HSingTextXView) bindings[1]
            , (com.quavovo.hsing.views.HSingTextXView) bindings[4]
            , (com.quavovo.hsing.views.HSingTextXView) bindings[2]
            );
        this.mRootLayout = (android.widget.LinearLayout) bindings[0];
        // Clears the tags of the root and of the three bound text views after mapping.
        this.mRootLayout.setTag(null);
        this.hotNumText.setTag(null);
        this.rankText.setTag(null);
        this.topicText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the flags with 0x2, which the 0x3 mask in executeBindings treats as a
                // full recompute.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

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
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
            // 6 is the id of the topic variable
            if (6 == variableId) {
                // The cast throws ClassCastException if the object passed for this id is not a
                // HotTopic.
                setTopic((com.quavovo.hsing.model.HotTopic) variable);
            }
            else {
                // Any other id returns false, telling the caller this layout has no such variable.
                variableSet = false;
            }
        return variableSet;
    }

    @Override
    public void setTopic(com.quavovo.hsing.model.HotTopic Topic) {
        this.mTopic = Topic;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // After marking bit 0x1, observers of property 6 are notified, and then a rebind is
        // requested.
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The local field count passed up is 0, so no observable fields exist to report changes.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int topicRank = 0;
        int topicHotNum = 0;
        java.lang.Boolean rankDynamicRank = null;
        com.quavovo.hsing.model.HotTopic topic = mTopic;
        int topicRankMoreThan3RRColorFont_gray6RRColorFc3a3a = 0;
        java.lang.String topicHotNumStringValueOfTopicHotNum = null;
        java.lang.String topicRankStringValueOfTopicRank = null;
        java.lang.String topicTopic = null;

        if ((dirtyFlags & 0x3L) != 0) {

                // A null topic leaves rank and heat at 0 and the topic text null. That yields "0"
                // for both numbers and the color_fc3a3a colour, because 0 is not above 3.
                if (topic != null) {
                    // read topic.hotNum
                    topicHotNum = topic.getHotNum();
                    // read topic.rank
                    topicRank = topic.getRank();
                    // read topic.topic
                    topicTopic = topic.getTopic();
                }
                // read String.valueOf(topic.hotNum)
                topicHotNumStringValueOfTopicHotNum = java.lang.String.valueOf(topicHotNum);

                // read topic.rank > 3
                rankDynamicRank = (topicRank) > (3);
                // read String.valueOf(topic.rank)
                topicRankStringValueOfTopicRank = java.lang.String.valueOf(topicRank);
            if((dirtyFlags & 0x3L) != 0) {
                // rankDynamicRank is a boxed Boolean, but it is always assigned earlier in this
                // same 0x3 branch, so unboxing it here cannot meet null.
                if(rankDynamicRank) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }

                // read topic.rank > 3 ? @color/font_gray : @color/color_fc3a3a
                topicRankMoreThan3RRColorFont_gray6RRColorFc3a3a = ((rankDynamicRank) ? (getColorFromResource(rankText, R.color.font_gray)) : (getColorFromResource(rankText, R.color.color_fc3a3a)));
        }
        if ((dirtyFlags & 0x3L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.hotNumText, topicHotNumStringValueOfTopicHotNum);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.rankText, topicRankStringValueOfTopicRank);
            // Ranks up to 3 get color_fc3a3a and ranks from 4 up get font_gray, both resolved
            // through rankText's resources. For example, rank 3 is coloured color_fc3a3a and rank
            // 4 font_gray.
            this.rankText.setTextColor(topicRankMoreThan3RRColorFont_gray6RRColorFc3a3a);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.topicText, topicTopic);
        }
    }
    /* flag mapping
        flag 0 (0x1L): topic
        flag 1 (0x2L): null
    flag mapping end*/
}
