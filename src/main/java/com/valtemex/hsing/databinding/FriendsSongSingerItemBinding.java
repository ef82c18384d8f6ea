/*
 * Abstract holder that stores thirty-three views of a singer row, one per final field, handed in
 * by a subclass through the protected constructor. Many fields come in pairs whose second name
 * adds Chorus (once spelled Chrous) and whose type matches the first, such as gsvAvatar and
 * gsvAvatarChorus or llClan and llClanChorus. No field is an alias of another, so each field names
 * its own view.
 */
package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.quavovo.hsing.views.ClanNameplateView;
import com.quavovo.hsing.views.ClanTagView;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.HeadPortraitView;
import com.quavovo.hsing.views.NickLayout;

public abstract class FriendsSongSingerItemBinding extends ViewDataBinding {
  public final ClanNameplateView activityFiendsSongClanNameplate;

  public final ClanTagView activityFriendsSongClan;

  /**
   * A ConstraintLayout Barrier is a layout helper that draws nothing. It takes its position from
   * the edge of the views it references.
   */
  public final Barrier chorusBarrier;

  public final ConstraintLayout clSinger;

  public final ConstraintLayout clSingerChorus;

  public final ConstraintLayout clSingerSingle;

  public final ClanTagView clanChorus;

  public final ClanNameplateView clanNameplateChorus;

  public final HSingTextXView deviceBrand;

  public final FrameLayout flFriendsSongChorus;

  public final FrameLayout flFriendsSongChorused;

  public final HSingTextXView friendsSongActTag;

  public final ImageView friendsSongSingerLayoutPrivate;

  public final HSingTextXView friendsSongSingerLayoutScore;

  public final HSingTextXView friendsSongSingerLayoutTime;

  public final HeadPortraitView gsvAvatar;

  public final HeadPortraitView gsvAvatarChorus;

  public final HSingTextXView heardCount;

  public final ImageView ivChorused;

  public final ImageView ivFocusChat;

  public final ImageView ivFocusChatChorus;

  public final LinearLayout llClan;

  public final LinearLayout llClanChorus;

  public final LinearLayout llSongInfo;

  public final NickLayout nickLayout;

  public final NickLayout nickLayoutChrous;

  public final RelativeLayout rlChorused;

  public final HSingTextXView singerDesc;

  public final HSingTextXView tvChorusedNum;

  public final HSingTextXView tvFansNumChorus;

  public final HSingTextXView tvSingerLevel;

  /**
   * Typed as plain View, so only View methods such as visibility changes are usable on it without
   * a cast.
   */
  public final View viewFriendsSongChorus;

  public final View viewFriendsSongChorused;

  /**
   * Parameters are in alphabetical order of field names, and the body assigns each one to the
   * field of the same name, so a subclass must pass views in this order. Many neighbours share a
   * type, such as three ConstraintLayouts or runs of HSingTextXView, so a swapped pair still
   * compiles and shows up only as wrong views at run time.
   */
  protected FriendsSongSingerItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ClanNameplateView activityFiendsSongClanNameplate,
      ClanTagView activityFriendsSongClan, Barrier chorusBarrier, ConstraintLayout clSinger,
      ConstraintLayout clSingerChorus, ConstraintLayout clSingerSingle, ClanTagView clanChorus,
      ClanNameplateView clanNameplateChorus, HSingTextXView deviceBrand,
      FrameLayout flFriendsSongChorus, FrameLayout flFriendsSongChorused,
      HSingTextXView friendsSongActTag, ImageView friendsSongSingerLayoutPrivate,
      HSingTextXView friendsSongSingerLayoutScore, HSingTextXView friendsSongSingerLayoutTime,
      HeadPortraitView gsvAvatar, HeadPortraitView gsvAvatarChorus, HSingTextXView heardCount,
      ImageView ivChorused, ImageView ivFocusChat, ImageView ivFocusChatChorus, LinearLayout llClan,
      LinearLayout llClanChorus, LinearLayout llSongInfo, NickLayout nickLayout,
      NickLayout nickLayoutChrous, RelativeLayout rlChorused, HSingTextXView singerDesc,
      HSingTextXView tvChorusedNum, HSingTextXView tvFansNumChorus, HSingTextXView tvSingerLevel,
      View viewFriendsSongChorus, View viewFriendsSongChorused) {
    // The superclass keeps the component, root and local field count. The fields below are final
    // with no setters, so these assignments are the one place each view is bound.
    super(_bindingComponent, _root, _localFieldCount);
    this.activityFiendsSongClanNameplate = activityFiendsSongClanNameplate;
    this.activityFriendsSongClan = activityFriendsSongClan;
    this.chorusBarrier = chorusBarrier;
    this.clSinger = clSinger;
    this.clSingerChorus = clSingerChorus;
    this.clSingerSingle = clSingerSingle;
    this.clanChorus = clanChorus;
    this.clanNameplateChorus = clanNameplateChorus;
    this.deviceBrand = deviceBrand;
    this.flFriendsSongChorus = flFriendsSongChorus;
    this.flFriendsSongChorused = flFriendsSongChorused;
    this.friendsSongActTag = friendsSongActTag;
    this.friendsSongSingerLayoutPrivate = friendsSongSingerLayoutPrivate;
    this.friendsSongSingerLayoutScore = friendsSongSingerLayoutScore;
    this.friendsSongSingerLayoutTime = friendsSongSingerLayoutTime;
    this.gsvAvatar = gsvAvatar;
    this.gsvAvatarChorus = gsvAvatarChorus;
    this.heardCount = heardCount;
    this.ivChorused = ivChorused;
    this.ivFocusChat = ivFocusChat;
    this.ivFocusChatChorus = ivFocusChatChorus;
    this.llClan = llClan;
    this.llClanChorus = llClanChorus;
    this.llSongInfo = llSongInfo;
    this.nickLayout = nickLayout;
    this.nickLayoutChrous = nickLayoutChrous;
    this.rlChorused = rlChorused;
    this.singerDesc = singerDesc;
    this.tvChorusedNum = tvChorusedNum;
    this.tvFansNumChorus = tvFansNumChorus;
    this.tvSingerLevel = tvSingerLevel;
    this.viewFriendsSongChorus = viewFriendsSongChorus;
    this.viewFriendsSongChorused = viewFriendsSongChorused;
  }
}
