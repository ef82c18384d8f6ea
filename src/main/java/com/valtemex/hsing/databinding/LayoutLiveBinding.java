/*
 * Exposes six of layout_live's views over LiveRoomBinding: the audio-mode background and cover,
 * the bottom bar, the message list, the link layout and the animation layer. The constructor
 * receives twenty-two views in the parent's order and forwards all of them. It then keeps final
 * aliases to six; the rest, such as the top view, the lyric view and the sticker layout, get no
 * alias here.
 */
package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Space;

import androidx.constraintlayout.widget.Barrier;

import com.quavovo.hsing.room.live.views.LiveAnimLayout;
import com.quavovo.hsing.room.live.views.LiveBannerLayout;
import com.quavovo.hsing.room.live.views.LiveBottomView;
import com.quavovo.hsing.room.live.views.LiveChatInputView;
import com.quavovo.hsing.room.live.views.LiveLinkLayout;
import com.quavovo.hsing.room.live.views.LiveLyricView;
import com.quavovo.hsing.room.live.views.LiveMsgView;
import com.quavovo.hsing.room.live.views.LiveRedPacketView;
import com.quavovo.hsing.room.live.views.LiveTopView;
import com.quavovo.hsing.room.live.views.StickerLayout;
import com.quavovo.hsing.ui.treasure.TreasureCandidateLayout;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.LiveCoinRewardAnnouncementView;
import com.quavovo.hsing.views.LiveFullScaleAnnouncementView;

/**
 * Binding for layout_live under the names its users read. Each alias holds the same view as the
 * LiveRoomBinding field it is set from.
 */
public abstract class LayoutLiveBinding extends LiveRoomBinding {
  public final ImageView ivAudioModeBg;

  public final ImageView ivAudioModeCover;

  public final LiveBottomView liveBottomView;

  public final LiveMsgView liveMsgView;

  public final LiveLinkLayout liveLinkView;

  /**
   * Typed LiveAnimLayout because it is set from animLayout, so calls on it reach that animation
   * layout itself.
   */
  public final LiveAnimLayout liveContentView;

  /**
   * redPacketView and bottomRedPacketView share one type, as do barrierTop and barrierBottom.
   * Swapping either pair at a call site still compiles but hands the parent the wrong view. None
   * of these four gets an alias here.
   */
  protected LayoutLiveBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivBackground, ImageView ivCover, ImageView ivIconTop,
      TreasureCandidateLayout treasureCandidateLayout, LiveRedPacketView redPacketView,
      LiveAnimLayout animLayout, LiveBannerLayout bannerLayout, LiveBottomView bottomView,
      LiveChatInputView chatInputView, LiveCoinRewardAnnouncementView coinRewardView,
      LiveFullScaleAnnouncementView fullScaleView, LiveLinkLayout linkLayout, LiveMsgView msgView,
      LiveRedPacketView bottomRedPacketView, LiveTopView topView, LiveLyricView lyricView,
      StickerLayout stickerLayout, Space spaceView, Barrier barrierTop, Barrier barrierBottom,
      RelativeLayout rootLayout, HSingTextXView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount, ivBackground, ivCover, ivIconTop,
        treasureCandidateLayout, redPacketView, animLayout, bannerLayout, bottomView, chatInputView,
        coinRewardView, fullScaleView, linkLayout, msgView, bottomRedPacketView, topView, lyricView,
        stickerLayout, spaceView, barrierTop, barrierBottom, rootLayout, tvTitle);
    this.ivAudioModeBg = ivBackground;
    this.ivAudioModeCover = ivCover;
    this.liveBottomView = bottomView;
    this.liveMsgView = msgView;
    this.liveLinkView = linkLayout;
    this.liveContentView = animLayout;
  }
}
