/*
 * Holds the views of a user card. Each constructor argument lands in one public final field, and a
 * second set of fields then points at some of those same objects under other names, so code using
 * either name reaches identical views. A click listener and an LRoomUserInfo sit in protected
 * fields for subclasses, and getUserInfo reads the latter back. No binding work happens here; the
 * abstract setters leave that to a subclass.
 */
package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.quavovo.hsing.model.LRoomUserInfo;
import com.quavovo.hsing.views.ClanNameplateView;
import com.quavovo.hsing.views.ClanTagView;
import com.quavovo.hsing.views.DrawableCenterTextView;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.HeadPortraitView;
import com.quavovo.hsing.views.NickLayout;
import com.quavovo.hsing.views.UidView;
import com.quavovo.hsing.views.WrapSVGAImageView;

public abstract class LiveRoomUserBinding extends ViewDataBinding {
    public final View bgView;
    public final WrapSVGAImageView svgaImage;
    public final ConstraintLayout cardLayout;
    public final ImageView badgeImage;
    public final HSingTextXView nameText;
    public final HeadPortraitView avatar;
    public final LinearLayout tagContainer;
    public final ClanTagView clanTag;
    public final ConstraintLayout nameplateLayout;
    public final ClanNameplateView clanNameplate;
    public final HSingTextXView levelText;
    public final DrawableCenterTextView followButton;
    public final HSingTextXView fansText;
    public final HSingTextXView followingText;
    public final HSingTextXView giftText;
     public final DrawableCenterTextView sendButton;
    public final HSingTextXView idText;
    public final UidView uidView;
    public final ConstraintLayout idLayout;
    public final View dividerView;
    public final NickLayout nickLayout;
    public final HSingTextXView rankText;
    public final HSingTextXView scoreText;
    public final HSingTextXView coinText;
    public final HSingTextXView tagText;
    public final Space spacer;
    public final ConstraintLayout footerLayout;
    public final WrapSVGAImageView cardBg;
    public final ConstraintLayout contentRlayout;
    public final ImageView ivNobleBg;
    public final HSingTextXView kroomCardAreaTv;
    public final LinearLayout kroomCardBottomLlayout;
    public final ClanTagView kroomCardClan;
    public final ConstraintLayout kroomCardClanCl;
    public final ClanNameplateView kroomCardClanNameplate;
    public final HSingTextXView kroomCardClanTv;
    public final HSingTextXView kroomCardFansTagTv;
    public final DrawableCenterTextView kroomCardFocusTv;
    public final HSingTextXView kroomCardManagerTv;
    public final HSingTextXView receiveHoneyTagTv;
    public final HSingTextXView receiveHoneyTv;
    public final HSingTextXView sendHoneyTagTv;
    public final HSingTextXView sendHoneyTv;



    /**
     * Protected so a subclass can keep the listener it receives; it is null until assigned.
     */
    protected View.OnClickListener clickListener;

    /**
     * Holds the value getUserInfo returns; it is null until assigned.
     */
    protected LRoomUserInfo userInfo;

    /**
     * Order matters because many parameters share a type (several HSingTextXView, ConstraintLayout
     * and DrawableCenterTextView), so a swapped pair compiles and binds the wrong view.
     */
    protected LiveRoomUserBinding(Object bindingComponent, View root, int localFieldCount, View BgView, WrapSVGAImageView SvgaImage, ConstraintLayout CardLayout, ImageView BadgeImage, HSingTextXView NameText, HeadPortraitView Avatar, LinearLayout TagContainer, ClanTagView ClanTag, ConstraintLayout NameplateLayout, ClanNameplateView ClanNameplate, HSingTextXView LevelText, DrawableCenterTextView FollowButton, HSingTextXView FansText, HSingTextXView FollowingText, HSingTextXView GiftText, DrawableCenterTextView SendButton, HSingTextXView IdText, UidView UidView, ConstraintLayout IdLayout, View DividerView, NickLayout NickLayout, HSingTextXView RankText, HSingTextXView ScoreText, HSingTextXView CoinText, HSingTextXView TagText, Space Spacer, ConstraintLayout FooterLayout) {
        super(bindingComponent, root, localFieldCount);
        this.bgView = BgView;
        this.svgaImage = SvgaImage;
        this.cardLayout = CardLayout;
        this.badgeImage = BadgeImage;
        this.nameText = NameText;
        this.avatar = Avatar;
        this.tagContainer = TagContainer;
        this.clanTag = ClanTag;
        this.nameplateLayout = NameplateLayout;
        this.clanNameplate = ClanNameplate;
        this.levelText = LevelText;
        this.followButton = FollowButton;
        this.fansText = FansText;
        this.followingText = FollowingText;
        this.giftText = GiftText;
        this.sendButton = SendButton;
        this.idText = IdText;
        this.uidView = UidView;
        this.idLayout = IdLayout;
        this.dividerView = DividerView;
        this.nickLayout = NickLayout;
        this.rankText = RankText;
        this.scoreText = ScoreText;
        this.coinText = CoinText;
        this.tagText = TagText;
        this.spacer = Spacer;
        this.footerLayout = FooterLayout;
        // Aliases copy fields assigned above and are the same objects: for example,
        // kroomCardFocusTv is the view passed as SendButton, not FollowButton, and kroomCardClanTv
        // is LevelText.
        this.cardBg = this.svgaImage;
        this.contentRlayout = this.cardLayout;
        this.ivNobleBg = this.badgeImage;
        this.kroomCardAreaTv = this.giftText;
        this.kroomCardBottomLlayout = this.tagContainer;
        this.kroomCardClan = this.clanTag;
        this.kroomCardClanCl = this.nameplateLayout;
        this.kroomCardClanNameplate = this.clanNameplate;
        this.kroomCardClanTv = this.levelText;
        this.kroomCardFansTagTv = this.followingText;
        this.kroomCardFocusTv = this.sendButton;
        this.kroomCardManagerTv = this.idText;
        // The four honey fields reuse rankText, scoreText, coinText and tagText in that order, so
        // text set through either name replaces the other.
        this.receiveHoneyTagTv = this.rankText;
        this.receiveHoneyTv = this.scoreText;
        this.sendHoneyTagTv = this.coinText;
        this.sendHoneyTv = this.tagText;
    }

    /**
     * Abstract, so every concrete binding of this type must route the listener to its views.
     */
    public abstract void setClickListener(View.OnClickListener clickListener);

    public abstract void setUserInfo(LRoomUserInfo userInfo);

    /**
     * Returns the stored field directly, with no copy.
     */
    public LRoomUserInfo getUserInfo() {
        return userInfo;
    }
}
