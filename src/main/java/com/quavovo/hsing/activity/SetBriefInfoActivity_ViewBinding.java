/*
 * Wires SetBriefInfoActivity's @BindView fields and click handler to the views of its layout, as
 * Butter Knife does for annotated classes. The constructor finds each view by id under source,
 * casts it into the matching target field and, for each clickable id, attaches a debounced
 * listener that forwards to onViewClicked. It also keeps its own reference to every clickable
 * view. unbind later uses those references to drop the listeners, then nulls both sides. The
 * object can be unbound at most once, because the target field doubles as the bound flag.
 */
package com.quavovo.hsing.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtemex.hsing.R;
import com.quavovo.hsing.views.RoundImageView1;

/**
 * butterknife的代码
 *
 */
public class SetBriefInfoActivity_ViewBinding implements Unbinder {
  /**
   * Non-null while bound; unbind sets it to null, and a second unbind then throws.
   */
  private SetBriefInfoActivity target;

  /**
   * A missing id or a wrong view type makes the Butter Knife Utils lookups throw
   * IllegalStateException with the quoted description in the message, so a layout mismatch fails
   * at bind time.
   */
  public SetBriefInfoActivity_ViewBinding(SetBriefInfoActivity target, View source) {
    this.target = target;

    target.mWelcomeTv = Utils.findRequiredViewAsType(source, R.id.welcome_tv, "field 'mWelcomeTv'", TextView.class);
    target.mFillTv = Utils.findRequiredViewAsType(source, R.id.fill_brief_tv, "field 'mFillTv'", TextView.class);
    // Reused for each clickable view, so the same object is both cast into a field and kept for
    // unbind.
    View view;
    view = Utils.findRequiredView(source, R.id.profile_avatar_riv, "field 'mHeadPortraitRiv' and method 'onViewClicked'");
    target.mHeadPortraitRiv = Utils.castView(view, R.id.profile_avatar_riv, "field 'mHeadPortraitRiv'", RoundImageView1.class);
    // Kept so unbind can remove the listener without relying on the activity field, which it nulls
    // first.
    this.avatarView = view;
    // DebouncingOnClickListener drops clicks that arrive again before its reset runs, then
    // forwards the view to onViewClicked, which switches on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mNick = Utils.findRequiredViewAsType(source, R.id.nick, "field 'mNick'", TextView.class);
    target.mNickEdit = Utils.findRequiredViewAsType(source, R.id.profile_nick_et, "field 'mNickEdit'", EditText.class);
    target.mSexTv = Utils.findRequiredViewAsType(source, R.id.sex, "field 'mSexTv'", TextView.class);
    // Each sex option image and text view is both a field and a click source.
    view = Utils.findRequiredView(source, R.id.sex_man_option, "field 'mSexManOption' and method 'onViewClicked'");
    target.mSexManOption = Utils.castView(view, R.id.sex_man_option, "field 'mSexManOption'", ImageView.class);
    this.sexManOptionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.sex_man_text, "field 'mSexManTv' and method 'onViewClicked'");
    target.mSexManTv = Utils.castView(view, R.id.sex_man_text, "field 'mSexManTv'", TextView.class);
    this.sexManTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.sex_woman_option, "field 'mSexWomanOption' and method 'onViewClicked'");
    target.mSexWomanOption = Utils.castView(view, R.id.sex_woman_option, "field 'mSexWomanOption'", ImageView.class);
    this.sexWomanOptionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.sex_woman_text, "field 'mSexWomanTv' and method 'onViewClicked'");
    target.mSexWomanTv = Utils.castView(view, R.id.sex_woman_text, "field 'mSexWomanTv'", TextView.class);
    this.sexWomanTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.profile_done_tv, "field 'mDoneTv' and method 'onViewClicked'");
    target.mDoneTv = Utils.castView(view, R.id.profile_done_tv, "field 'mDoneTv'", TextView.class);
    this.doneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // A plain View, so no cast is needed; the activity uses it only as the tip anchor in
    // onKeyDown.
    target.mAnchorView = Utils.findRequiredView(source, R.id.profile_anchor_view, "field 'mAnchorView'");
    view = Utils.findRequiredView(source, R.id.zone_tv, "field 'mZoneTv' and method 'onViewClicked'");
    target.mZoneTv = Utils.castView(view, R.id.zone_tv, "field 'mZoneTv'", TextView.class);
    this.zoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.birthday_tv, "field 'mBirthdayTv' and method 'onViewClicked'");
    target.mBirthdayTv = Utils.castView(view, R.id.birthday_tv, "field 'mBirthdayTv'", TextView.class);
    this.birthdayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The Group gets no listener; the activity only hides it.
    target.mGroupZoneAndBirthday = Utils.findRequiredViewAsType(source, R.id.group_zone_and_birthday, "field 'mGroupZoneAndBirthday'", Group.class);
    // The camera icon and the two sex rows have no field in the activity, so only the view
    // reference for unbind is kept.
    view = Utils.findRequiredView(source, R.id.profile_camera_riv, "method 'onViewClicked'");
    this.cameraView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.sex_man, "method 'onViewClicked'");
    this.sexManView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.sex_woman, "method 'onViewClicked'");
    this.sexWomanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    // Copied to a local so the field can be nulled first; any second call finds null and throws.
    SetBriefInfoActivity target_ = this.target;
    if (target_ == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, the activity's bound fields read as null.
    target_.mWelcomeTv = null;
    target_.mFillTv = null;
    target_.mHeadPortraitRiv = null;
    target_.mNick = null;
    target_.mNickEdit = null;
    target_.mSexTv = null;
    target_.mSexManOption = null;
    target_.mSexManTv = null;
    target_.mSexWomanOption = null;
    target_.mSexWomanTv = null;
    target_.mDoneTv = null;
    target_.mAnchorView = null;
    target_.mZoneTv = null;
    target_.mBirthdayTv = null;
    target_.mGroupZoneAndBirthday = null;

    // Removing each listener cuts the link from the view back to the activity; every stored view
    // is non-null here because the constructor required all of them.
    this.avatarView.setOnClickListener(null);
    this.avatarView = null;
    this.sexManOptionView.setOnClickListener(null);
    this.sexManOptionView = null;
    this.sexManTextView.setOnClickListener(null);
    this.sexManTextView = null;
    this.sexWomanOptionView.setOnClickListener(null);
    this.sexWomanOptionView = null;
    this.sexWomanTextView.setOnClickListener(null);
    this.sexWomanTextView = null;
    this.doneView.setOnClickListener(null);
    this.doneView = null;
    this.zoneView.setOnClickListener(null);
    this.zoneView = null;
    this.birthdayView.setOnClickListener(null);
    this.birthdayView = null;
    this.cameraView.setOnClickListener(null);
    this.cameraView = null;
    this.sexManView.setOnClickListener(null);
    this.sexManView = null;
    this.sexWomanView.setOnClickListener(null);
    this.sexWomanView = null;
  }
  private View avatarView;
  private View sexManOptionView;
  private View sexManTextView;
  private View sexWomanOptionView;
  private View sexWomanTextView;
  private View doneView;
  private View zoneView;
  private View birthdayView;
  private View cameraView;
  private View sexManView;
  private View sexWomanView;
}
