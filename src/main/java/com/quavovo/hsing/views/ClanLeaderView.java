/*
 * Builds a round avatar with a role badge image under it, and restyles both for a clan role. The
 * child views are made in initViews, which runs from the one-argument constructor when built in
 * code, or from onFinishInflate when inflated from XML. setClanRole then changes the avatar border
 * colour and the badge drawable, and getImageView exposes the avatar.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valtemex.hsing.R;
import com.quavovo.hsing.fragment.ClanPageFragment;
import com.quavovo.hsing.utils.ScreenUtil;

public class ClanLeaderView extends RelativeLayout {

    private RoundImageView1 avatarView;
    private ImageView roleBadge;

    public ClanLeaderView(Context context) {
        super(context);
        initViews();
    }

    /**
     * This constructor does not call initViews; the children are created in onFinishInflate, so
     * getImageView and setClanRole need inflation to have finished first.
     */
    public ClanLeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void initViews() {
        avatarView = new RoundImageView1(getContext());
        // The avatar needs an id before the badge's BELOW rule reads getId(), or the rule would
        // have nothing to anchor to.
        avatarView.setId(101);
        avatarView.setLayoutParams(new LayoutParams(
                ClanPageFragment.LEADER_WIDTH, ClanPageFragment.LEADER_WIDTH
        ));
        addView(avatarView);

        roleBadge = new ImageView(getContext());
        LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.addRule(BELOW, avatarView.getId());
        params.addRule(CENTER_HORIZONTAL);
        // A negative top margin pulls the badge up so it overlaps the bottom edge of the avatar.
        params.topMargin = ScreenUtil.dpToPx(-8f);
        roleBadge.setLayoutParams(params);
        addView(roleBadge);
    }

    public ImageView getImageView() {
        return avatarView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    /**
     * Role 0 draws the border in the background colour and removes the badge, while 1 and 2 each
     * set their own border colour and badge. Any other value leaves the current look as it is.
     */
    public void setClanRole(int role) {
        switch (role) {
            case 0: // 成员
                avatarView.setBorder(0.67f, getResources().getColor(R.color.bg_color));
                roleBadge.setBackgroundDrawable(null);
                break;
            case 1:
                avatarView.setBorder(0.67f, 0xFFFFC2AA);
                roleBadge.setBackgroundResource(R.drawable.clan_second_leader);
                break;
            case 2: // 族长
                avatarView.setBorder(0.67F, 0xFFFFD76A);
                roleBadge.setBackgroundResource(R.drawable.clan_leader);
                break;
        }
    }
}
