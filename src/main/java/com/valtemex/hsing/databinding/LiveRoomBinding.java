/*
 * Abstract binding base for the live room screen, holding 22 views as public final fields. They
 * are background, cover and top icon images, a treasure candidate layout, two red packet views,
 * animation, banner, bottom, chat input, announcement, link, message, top, lyric and sticker
 * views, a space, two barriers, a relative root and a title. It declares no variables, setters or
 * bind methods, so all wiring is left to the concrete subclass and to the code that reads these
 * fields.
 */
package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Space;

import androidx.constraintlayout.widget.Barrier;
import androidx.databinding.ViewDataBinding;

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

public abstract class LiveRoomBinding extends ViewDataBinding {


    public final ImageView ivBackground;

    public final ImageView ivCover;

    public final ImageView ivIconTop;

    public final TreasureCandidateLayout treasureCandidateLayout;

    /**
     * Separate from bottomRedPacketView; each field keeps the instance passed to the constructor.
     */
    public final LiveRedPacketView redPacketView;

    public final LiveAnimLayout animLayout;

    public final LiveBannerLayout bannerLayout;

    public final LiveBottomView bottomView;

    public final LiveChatInputView chatInputView;

    public final LiveCoinRewardAnnouncementView coinRewardView;

    public final LiveFullScaleAnnouncementView fullScaleView;

    public final LiveLinkLayout linkLayout;

    public final LiveMsgView msgView;

    public final LiveRedPacketView bottomRedPacketView;

    public final LiveTopView topView;

    public final LiveLyricView lyricView;

    public final StickerLayout stickerLayout;

    /**
     * A Space takes room in the layout but draws nothing.
     */
    public final Space spaceView;

    /**
     * A Barrier is a ConstraintLayout helper that lines up with the outermost edge of the views it
     * references.
     */
    public final Barrier barrierTop;

    public final Barrier barrierBottom;

    public final RelativeLayout rootLayout;

    public final HSingTextXView tvTitle;

    protected LiveRoomBinding(Object bindingComponent, View root, int localFieldCount
            , ImageView ivBackground
            , ImageView ivCover
            , ImageView ivIconTop
            , TreasureCandidateLayout treasureCandidateLayout
            , LiveRedPacketView redPacketView
            , LiveAnimLayout animLayout
            , LiveBannerLayout bannerLayout
            , LiveBottomView bottomView
            , LiveChatInputView chatInputView
            , LiveCoinRewardAnnouncementView coinRewardView
            , LiveFullScaleAnnouncementView fullScaleView
            , LiveLinkLayout linkLayout
            , LiveMsgView msgView
            , LiveRedPacketView bottomRedPacketView
            , LiveTopView topView
            , LiveLyricView lyricView
            , StickerLayout stickerLayout
            , Space spaceView
            , Barrier barrierTop
            , Barrier barrierBottom
            , RelativeLayout rootLayout
            , HSingTextXView tvTitle
    ) {
        // Each argument is stored as is. Three ImageView, two LiveRedPacketView and two Barrier
        // parameters share types, so the parameter order is the only thing that keeps them apart.
        super(bindingComponent, root, localFieldCount);
        this.ivBackground = ivBackground;
        this.ivCover = ivCover;
        this.ivIconTop = ivIconTop;
        this.treasureCandidateLayout = treasureCandidateLayout;
        this.redPacketView = redPacketView;
        this.animLayout = animLayout;
        this.bannerLayout = bannerLayout;
        this.bottomView = bottomView;
        this.chatInputView = chatInputView;
        this.coinRewardView = coinRewardView;
        this.fullScaleView = fullScaleView;
        this.linkLayout = linkLayout;
        this.msgView = msgView;
        this.bottomRedPacketView = bottomRedPacketView;
        this.topView = topView;
        this.lyricView = lyricView;
        this.stickerLayout = stickerLayout;
        this.spaceView = spaceView;
        this.barrierTop = barrierTop;
        this.barrierBottom = barrierBottom;
        this.rootLayout = rootLayout;
        this.tvTitle = tvTitle;
    }

}
