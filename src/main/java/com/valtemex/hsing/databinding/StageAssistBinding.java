/*
 * Abstract binding base for a stage-assist settings layout with nine constraint sections, three
 * switches, a divider and six text views. It also holds two pieces of protected state, a click
 * listener and a StageAssistInfo, which concrete subclasses set through the abstract setters and
 * the two getters return. Three of the text views can be reached under two names: tvFocusThx,
 * tvGiftThx and tvWelcomeMsg are copied from tvFirst, tvThird and tvFifth, so they refer to the
 * same view objects and are not extra views.
 */
package com.valtemex.hsing.databinding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.quavovo.hsing.room.live.bean.StageAssistInfo;
import com.quavovo.hsing.switchbutton.SwitchButton;
import com.quavovo.hsing.views.HSingTextXView;

public abstract class StageAssistBinding extends ViewDataBinding {

    protected View.OnClickListener clickListener;

    /**
     * getStageAssistInfo returns this field; it stays null until a subclass sets it.
     */
    protected StageAssistInfo mStageAssistInfo;

    public final ConstraintLayout rootLayout;

    public final ConstraintLayout layoutGift;

    public final ConstraintLayout layoutUserInfo;

    public final ConstraintLayout layoutTreasure;

    public final ConstraintLayout layoutNeon;

    public final ConstraintLayout layoutStage;

    public final ConstraintLayout layoutFooter;

    public final ConstraintLayout layoutHeader;

    public final ConstraintLayout layoutExtra;

    public final SwitchButton switchFirst;

    public final SwitchButton switchSecond;

    public final SwitchButton switchThird;

    public final View divider;

    public final HSingTextXView tvFirst;

    public final HSingTextXView tvSecond;

    public final HSingTextXView tvThird;

    public final HSingTextXView tvFourth;

    public final HSingTextXView tvFifth;

    public final HSingTextXView tvSixth;

    /**
     * An alias of tvFirst set inside the constructor; it is not passed in.
     */
    public final HSingTextXView tvFocusThx;

    public final HSingTextXView tvGiftThx;

    public final HSingTextXView tvWelcomeMsg;

    protected StageAssistBinding(Object bindingComponent, View root, int localFieldCount
            , ConstraintLayout rootLayout
            , ConstraintLayout layoutGift
            , ConstraintLayout layoutUserInfo
            , ConstraintLayout layoutTreasure
            , ConstraintLayout layoutNeon
            , ConstraintLayout layoutStage
            , ConstraintLayout layoutFooter
            , ConstraintLayout layoutHeader
            , ConstraintLayout layoutExtra
            , SwitchButton switchFirst
            , SwitchButton switchSecond
            , SwitchButton switchThird
            , View divider
            , HSingTextXView tvFirst
            , HSingTextXView tvSecond
            , HSingTextXView tvThird
            , HSingTextXView tvFourth
            , HSingTextXView tvFifth
            , HSingTextXView tvSixth
    ) {
        // Nineteen parameters, many of one type (nine ConstraintLayout, three SwitchButton, six
        // text views), so the order is the only guard against swapped views.
        super(bindingComponent, root, localFieldCount);
        this.rootLayout = rootLayout;
        this.layoutGift = layoutGift;
        this.layoutUserInfo = layoutUserInfo;
        this.layoutTreasure = layoutTreasure;
        this.layoutNeon = layoutNeon;
        this.layoutStage = layoutStage;
        this.layoutFooter = layoutFooter;
        this.layoutHeader = layoutHeader;
        this.layoutExtra = layoutExtra;
        this.switchFirst = switchFirst;
        this.switchSecond = switchSecond;
        this.switchThird = switchThird;
        this.divider = divider;
        this.tvFirst = tvFirst;
        this.tvSecond = tvSecond;
        this.tvThird = tvThird;
        this.tvFourth = tvFourth;
        this.tvFifth = tvFifth;
        this.tvSixth = tvSixth;
        // The aliases are assigned after the fields they copy; if tvFirst, tvThird or tvFifth was
        // passed as null, its alias is null too.
        this.tvFocusThx = this.tvFirst;
        this.tvGiftThx = this.tvThird;
        this.tvWelcomeMsg = this.tvFifth;
    }


    public abstract void setClickListener(View.OnClickListener clickListener);

    public abstract void setStageAssistInfo(StageAssistInfo stageAssistInfo);

    /**
     * Returns the stored reference directly; null until a subclass sets it.
     */
    public StageAssistInfo getStageAssistInfo() {
        return mStageAssistInfo;
    }

    /**
     * Returns the listener field as stored; null until a subclass sets it.
     */
    public View.OnClickListener getClickListener() {
        return clickListener;
    }
}
