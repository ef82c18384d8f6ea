/*
 * Connects SendRoomRedEnvelopeFragment's annotated fields and click handler to a view tree. The
 * constructor looks up each id under source, checks the view's type and assigns it to the fragment
 * field. Six of those views also get a click listener that forwards to onViewClicked, and each of
 * them is kept in its own field here. unbind reverses this: it clears every field it set, removes
 * the six listeners and drops its reference to the fragment, so a second call throws.
 */
package com.quavovo.hsing.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtemex.hsing.R;

public class SendRoomRedEnvelopeFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; a null value marks the bindings as already
   * cleared.
   */
  private SendRoomRedEnvelopeFragment target;

  /**
   * The six view fields here are kept only so unbind can remove their click listeners.
   */
  private View viewTypeDependLuck;

  private View viewTypeNormal;

  private View viewLookRecords;

  private View viewHandOut;

  private View viewPlayRulesHelper;

  private View viewHandOutLazy;

  /**
   * Runs when ButterKnife.bind is called with the fragment and its root view. A missing id or a
   * wrong view type stops it with an exception whose text comes from the description string given
   * with each lookup.
   */
  public SendRoomRedEnvelopeFragment_ViewBinding(final SendRoomRedEnvelopeFragment target,
      View source) {
    this.target = target;

    View view;
    target.mSubTitle = Utils.findRequiredViewAsType(source, R.id.sub_title, "field 'mSubTitle'", TextView.class);
    // Views that need both a field and a click handler are first found as plain views and then
    // cast, so the same reference can also take the listener.
    view = Utils.findRequiredView(source, R.id.type_depend_luck, "field 'mTypeDependLuck' and method 'onViewClicked'");
    target.mTypeDependLuck = Utils.castView(view, R.id.type_depend_luck, "field 'mTypeDependLuck'", TextView.class);
    viewTypeDependLuck = view;
    // DebouncingOnClickListener suppresses rapid repeated clicks; each click it accepts is
    // forwarded to onViewClicked, which tells the buttons apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.type_normal, "field 'mTypeNormal' and method 'onViewClicked'");
    target.mTypeNormal = Utils.castView(view, R.id.type_normal, "field 'mTypeNormal'", TextView.class);
    viewTypeNormal = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    // Display-only views are fetched and type-checked in a single call.
    target.mTypeRecommend = Utils.findRequiredViewAsType(source, R.id.type_recommend, "field 'mTypeRecommend'", TextView.class);
    target.mTotalMoneyEdit = Utils.findRequiredViewAsType(source, R.id.total_money_edit, "field 'mTotalMoneyEdit'", EditText.class);
    target.mTotalMoneyTv = Utils.findRequiredViewAsType(source, R.id.total_money_tv, "field 'mTotalMoneyTv'", TextView.class);
    target.mGoldTv = Utils.findRequiredViewAsType(source, R.id.gold_tv, "field 'mGoldTv'", TextView.class);
    target.mSplitNumberEdit = Utils.findRequiredViewAsType(source, R.id.split_number_edit, "field 'mSplitNumberEdit'", EditText.class);
    target.mSplitNumberTv = Utils.findRequiredViewAsType(source, R.id.split_number_tv, "field 'mSplitNumberTv'", TextView.class);
    target.mNumberTv = Utils.findRequiredViewAsType(source, R.id.number_tv, "field 'mNumberTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.hand_out_btn, "field 'mSendBtn' and method 'onViewClicked'");
    target.mSendBtn = Utils.castView(view, R.id.hand_out_btn, "field 'mSendBtn'", TextView.class);
    viewHandOut = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.look_records, "field 'mLookRecords' and method 'onViewClicked'");
    target.mLookRecords = Utils.castView(view, R.id.look_records, "field 'mLookRecords'", TextView.class);
    viewLookRecords = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.mGroupPlayRules = Utils.findRequiredViewAsType(source, R.id.group_play_rules, "field 'mGroupPlayRules'", Group.class);
    target.mPlayRulesTitle1 = Utils.findRequiredViewAsType(source, R.id.play_rules_title_1, "field 'mPlayRulesTitle1'", TextView.class);
    target.mPlayRulesContent1 = Utils.findRequiredViewAsType(source, R.id.play_rules_content_1, "field 'mPlayRulesContent1'", TextView.class);
    target.mPlayRulesTitle2 = Utils.findRequiredViewAsType(source, R.id.play_rules_title_2, "field 'mPlayRulesTitle2'", TextView.class);
    target.mPlayRulesContent2 = Utils.findRequiredViewAsType(source, R.id.play_rules_content_2, "field 'mPlayRulesContent2'", TextView.class);
    target.mPlayRulesTitle3 = Utils.findRequiredViewAsType(source, R.id.play_rules_title_3, "field 'mPlayRulesTitle3'", TextView.class);
    target.mPlayRulesContent3 = Utils.findRequiredViewAsType(source, R.id.play_rules_content_3, "field 'mPlayRulesContent3'", TextView.class);
    target.mSplitNumRecommend = Utils.findRequiredViewAsType(source, R.id.split_num_recommend, "field 'mSplitNumRecommend'", TextView.class);
    view = Utils.findRequiredView(source, R.id.hand_out_lazy_btn, "field 'mHandOutLazyBtn' and method 'onViewClicked'");
    target.mHandOutLazyBtn = Utils.castView(view, R.id.hand_out_lazy_btn, "field 'mHandOutLazyBtn'", TextView.class);
    viewHandOutLazy = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.mCoin1Tv = Utils.findRequiredViewAsType(source, R.id.money_progress1_tv, "field 'mCoin1Tv'", TextView.class);
    target.mCoinHint1Tv = Utils.findRequiredViewAsType(source, R.id.money_progress1_hint, "field 'mCoinHint1Tv'", TextView.class);
    target.mCoin2Tv = Utils.findRequiredViewAsType(source, R.id.money_progress2_tv, "field 'mCoin2Tv'", TextView.class);
    target.mCoinHint2Tv = Utils.findRequiredViewAsType(source, R.id.money_progress2_hint, "field 'mCoinHint2Tv'", TextView.class);
    target.mCoin3Tv = Utils.findRequiredViewAsType(source, R.id.money_progress3_tv, "field 'mCoin3Tv'", TextView.class);
    target.mCoinHint3Tv = Utils.findRequiredViewAsType(source, R.id.money_progress3_hint, "field 'mCoinHint3Tv'", TextView.class);
    target.mProgressIv = Utils.findRequiredViewAsType(source, R.id.money_progress, "field 'mProgressIv'", ImageView.class);
    // play_rules_helper has no fragment field and is bound only for its click handler.
    view = Utils.findRequiredView(source, R.id.play_rules_helper, "method 'onViewClicked'");
    viewPlayRulesHelper = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    SendRoomRedEnvelopeFragment target = this.target;
    // A repeated call finds target already null and throws instead of clearing a second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSubTitle = null;
    target.mTypeDependLuck = null;
    target.mTypeNormal = null;
    target.mTypeRecommend = null;
    target.mTotalMoneyEdit = null;
    target.mTotalMoneyTv = null;
    target.mGoldTv = null;
    target.mSplitNumberEdit = null;
    target.mSplitNumberTv = null;
    target.mNumberTv = null;
    target.mSendBtn = null;
    target.mLookRecords = null;
    target.mGroupPlayRules = null;
    target.mPlayRulesTitle1 = null;
    target.mPlayRulesContent1 = null;
    target.mPlayRulesTitle2 = null;
    target.mPlayRulesContent2 = null;
    target.mPlayRulesTitle3 = null;
    target.mPlayRulesContent3 = null;
    target.mSplitNumRecommend = null;
    target.mHandOutLazyBtn = null;
    target.mCoin1Tv = null;
    target.mCoinHint1Tv = null;
    target.mCoin2Tv = null;
    target.mCoinHint2Tv = null;
    target.mCoin3Tv = null;
    target.mCoinHint3Tv = null;
    target.mProgressIv = null;

    // Removing the listeners drops the anonymous classes that hold the fragment, so these views no
    // longer reach it.
    viewTypeDependLuck.setOnClickListener(null);
    viewTypeDependLuck = null;
    viewTypeNormal.setOnClickListener(null);
    viewTypeNormal = null;
    viewLookRecords.setOnClickListener(null);
    viewLookRecords = null;
    viewHandOut.setOnClickListener(null);
    viewHandOut = null;
    viewPlayRulesHelper.setOnClickListener(null);
    viewPlayRulesHelper = null;
    viewHandOutLazy.setOnClickListener(null);
    viewHandOutLazy = null;
  }
}
