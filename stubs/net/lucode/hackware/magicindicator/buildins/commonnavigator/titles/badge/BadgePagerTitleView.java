// Replacement for MagicIndicator's (net.lucode.hackware.magicindicator) tab title with a badge: it shows an
// inner title and places a badge view by an x and a y rule (anchor edge of the inner title's text plus an
// offset). With auto cancel, selecting the tab hides the badge.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

public class BadgePagerTitleView extends FrameLayout implements IPagerTitleView {
    private IPagerTitleView innerPagerTitleView;
    private View badgeView;
    private boolean autoCancelBadge = true;
    private BadgeRule xBadgeRule;
    private BadgeRule yBadgeRule;

    public BadgePagerTitleView(Context context) {
        super(context);
    }

    public void setInnerPagerTitleView(IPagerTitleView title) {
        if (innerPagerTitleView instanceof View) {
            removeView((View) innerPagerTitleView);
        }
        innerPagerTitleView = title;
        if (title instanceof View) {
            addView((View) title, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void setBadgeView(View badge) {
        if (badgeView != null) {
            removeView(badgeView);
        }
        badgeView = badge;
        if (badge != null) {
            addView(badge, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setAutoCancelBadge(boolean autoCancel) {
        autoCancelBadge = autoCancel;
    }

    public void setXBadgeRule(BadgeRule rule) {
        xBadgeRule = rule;
        requestLayout();
    }

    public void setYBadgeRule(BadgeRule rule) {
        yBadgeRule = rule;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (badgeView == null || !(innerPagerTitleView instanceof View)) {
            return;
        }
        View inner = (View) innerPagerTitleView;
        int contentLeft = inner.getLeft();
        int contentRight = inner.getRight();
        int contentTop = inner.getTop();
        int contentBottom = inner.getBottom();
        // Measures a TextView's own text for the content edges, whereas MagicIndicator asks an
        // IMeasurablePagerTitleView for them; any other inner view keeps its full bounds.
        if (inner instanceof TextView) {
            TextView text = (TextView) inner;
            float textWidth = text.getPaint().measureText(text.getText().toString());
            int center = (inner.getLeft() + inner.getRight()) / 2;
            contentLeft = (int) (center - textWidth / 2);
            contentRight = (int) (center + textWidth / 2);
            int textHeight = (int) (text.getPaint().descent() - text.getPaint().ascent());
            int middle = (inner.getTop() + inner.getBottom()) / 2;
            contentTop = middle - textHeight / 2;
            contentBottom = middle + textHeight / 2;
        }
        if (xBadgeRule != null) {
            int x = xBadgeRule.anchor == BadgeAnchor.CONTENT_LEFT ? contentLeft : contentRight;
            badgeView.setX(x + xBadgeRule.offset);
        }
        if (yBadgeRule != null) {
            int y = yBadgeRule.anchor == BadgeAnchor.CONTENT_BOTTOM ? contentBottom : contentTop;
            badgeView.setY(y + yBadgeRule.offset);
        }
    }

    @Override
    public void onSelected(int index, int totalCount) {
        if (innerPagerTitleView != null) {
            innerPagerTitleView.onSelected(index, totalCount);
        }
        if (autoCancelBadge && badgeView != null) {
            // Only hides the badge, which stays attached with nothing here showing it again,
            // whereas MagicIndicator's title removes it through setBadgeView(null).
            badgeView.setVisibility(GONE);
        }
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        if (innerPagerTitleView != null) {
            innerPagerTitleView.onDeselected(index, totalCount);
        }
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        if (innerPagerTitleView != null) {
            innerPagerTitleView.onEnter(index, totalCount, enterPercent, leftToRight);
        }
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        if (innerPagerTitleView != null) {
            innerPagerTitleView.onLeave(index, totalCount, leavePercent, leftToRight);
        }
    }
}
