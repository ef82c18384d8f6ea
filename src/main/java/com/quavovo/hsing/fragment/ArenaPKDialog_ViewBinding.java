/*
 * Binds the views of an ArenaPKDialog layout to the dialog's fields and clears them again. The
 * constructor looks up each view by id under `source` and casts it to the field's type. `unbind`
 * nulls the same fields and can run only once per binding.
 */
package com.quavovo.hsing.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtemex.hsing.R;
import com.quavovo.hsing.views.GiftSenderView;

public class ArenaPKDialog_ViewBinding implements Unbinder {
  /**
   * Holds the bound dialog until `unbind` runs; a null value marks the binding as already cleared.
   */
  private ArenaPKDialog target;

  /**
   * `Utils.findRequiredViewAsType` fails with an exception naming the field if an id is absent
   * from `source` or the view has another type, so the layout must contain all nineteen views.
   */
  public ArenaPKDialog_ViewBinding(ArenaPKDialog target, View source) {
    this.target = target;

    target.mGroupTripleKill = Utils.findRequiredViewAsType(source, R.id.group_triple_kill, "field 'mGroupTripleKill'", Group.class);
    target.mWinnerHeadImg = Utils.findRequiredViewAsType(source, R.id.winner_head_img, "field 'mWinnerHeadImg'", GiftSenderView.class);
    target.mWinnerName = Utils.findRequiredViewAsType(source, R.id.winner_name, "field 'mWinnerName'", TextView.class);
    target.mWinnerLoveNum = Utils.findRequiredViewAsType(source, R.id.winner_love_num, "field 'mWinnerLoveNum'", TextView.class);
    target.mStarIntroducerHeadImg = Utils.findRequiredViewAsType(source, R.id.star_introducer_head_img, "field 'mStarIntroducerHeadImg'", GiftSenderView.class);
    target.mStarIntroducerText = Utils.findRequiredViewAsType(source, R.id.star_introducer_text, "field 'mStarIntroducerText'", TextView.class);
    target.mStarIntroducerName = Utils.findRequiredViewAsType(source, R.id.star_introducer_name, "field 'mStarIntroducerName'", TextView.class);
    target.mStarIntroducerLoveNum = Utils.findRequiredViewAsType(source, R.id.star_introducer_love_num, "field 'mStarIntroducerLoveNum'", TextView.class);
    target.mPopularityIcon = Utils.findRequiredViewAsType(source, R.id.popularity_icon, "field 'mPopularityIcon'", ImageView.class);
    target.mArenaAllWinIcon = Utils.findRequiredViewAsType(source, R.id.arena_all_win_icon, "field 'mArenaAllWinIcon'", ImageView.class);
    target.mArenaWinnerIcon = Utils.findRequiredViewAsType(source, R.id.arena_winner_icon, "field 'mArenaWinnerIcon'", ImageView.class);
    target.mPopularityText = Utils.findRequiredViewAsType(source, R.id.popularity_text, "field 'mPopularityText'", TextView.class);
    target.mArenaAllWinText = Utils.findRequiredViewAsType(source, R.id.arena_all_win_text, "field 'mArenaAllWinText'", TextView.class);
    target.mArenaWinnerText = Utils.findRequiredViewAsType(source, R.id.arena_winner_text, "field 'mArenaWinnerText'", TextView.class);
    target.mTripleKillTitle = Utils.findRequiredViewAsType(source, R.id.triple_kill_title, "field 'mTripleKillTitle'", TextView.class);
    target.mLoser1 = Utils.findRequiredViewAsType(source, R.id.loser1, "field 'mLoser1'", GiftSenderView.class);
    target.mLoser2 = Utils.findRequiredViewAsType(source, R.id.loser2, "field 'mLoser2'", GiftSenderView.class);
    target.mLoser3 = Utils.findRequiredViewAsType(source, R.id.loser3, "field 'mLoser3'", GiftSenderView.class);
    target.mBackground = Utils.findRequiredViewAsType(source, R.id.background, "field 'mBackground'", ConstraintLayout.class);
  }

  @Override
  public void unbind() {
    // The target is copied to a local and the field nulled before the views are cleared, so a
    // second `unbind` reaches the null check and throws instead of running again.
    ArenaPKDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every view field drops the dialog's references to the old view tree.
    target.mGroupTripleKill = null;
    target.mWinnerHeadImg = null;
    target.mWinnerName = null;
    target.mWinnerLoveNum = null;
    target.mStarIntroducerHeadImg = null;
    target.mStarIntroducerText = null;
    target.mStarIntroducerName = null;
    target.mStarIntroducerLoveNum = null;
    target.mPopularityIcon = null;
    target.mArenaAllWinIcon = null;
    target.mArenaWinnerIcon = null;
    target.mPopularityText = null;
    target.mArenaAllWinText = null;
    target.mArenaWinnerText = null;
    target.mTripleKillTitle = null;
    target.mLoser1 = null;
    target.mLoser2 = null;
    target.mLoser3 = null;
    target.mBackground = null;
  }
}
