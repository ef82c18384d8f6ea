/*
 * Cycles a banner through a list of KTVCharmItem entries, animating a title area and three avatar
 * views, and opens a matching ranking screen when tapped. setData supplies the list, and refresh
 * fills the views and replays a startScroll that was requested while the list was empty.
 * startScroll plays four animation sets at once. Listeners on the inner animations swap each
 * avatar, and the title's listener advances currentIndex with wrap-around. The end of the first
 * avatar's set queues message 1, which restarts the scroll 3800 ms later unless reset has set
 * stopped.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.activity.BaseWebViewActivity;
import com.quavovo.hsing.activity.CharmActivity;
import com.quavovo.hsing.activity.RadioLiveCharmActivity;
import com.quavovo.hsing.model.KTVCharmItem;
import com.quavovo.hsing.utils.ActivityLauncher;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.utils.UserInfoManager;

import java.util.ArrayList;

public class ScrollLinearLayout extends LinearLayout implements View.OnClickListener {
    private ImageView icon;
    private TextView title, charmNameView;
    private GiftSenderView rankFirst, rankSecond, rankThird;
    private AnimationSet firstAnimSet, secondAnimSet, thirdAnimSet, titleAnimSet;
    private Animation firstAnim, secondAnim, thirdAnim, titleAnim;
    /**
     * May be null or empty; getKtvCharmItem and startScroll both treat either case as nothing to
     * show.
     */
    private ArrayList<KTVCharmItem> charmItems;

    /**
     * Index of the shown item; it changes only when the title animation ends and wraps to 0 after
     * the last item.
     */
    private int currentIndex;

    private Handler handler;
    /**
     * stopped blocks the delayed restart; pendingStart remembers a startScroll made while there
     * was no data, so that refresh can replay it.
     */
    private boolean stopped = true, pendingStart;
    private RelativeLayout titleLayout;

    /**
     * Picks the click tracking label: 1, 2, or any other value, including the default -1.
     */
    private int source = -1;

    public ScrollLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private KTVCharmItem getKtvCharmItem() {
        // Gives null for a null or empty list or an index past the end, for example index 3 after
        // setData swapped a five-item list for a two-item one.
        if (charmItems == null || charmItems.isEmpty() || currentIndex >= charmItems.size()) {
            return null;
        }
        KTVCharmItem item = charmItems.get(currentIndex);
        return item;
    }

    private void clearAnimations() {
        // Stops any running animation on the four animated views; each view is null-checked
        // because reset can be called at any time.
        if (titleLayout != null) {
            titleLayout.clearAnimation();
        }
        if (rankFirst != null) {
            rankFirst.clearAnimation();
        }
        if (rankSecond != null) {
            rankSecond.clearAnimation();
        }
        if (rankThird != null) {
            rankThird.clearAnimation();
        }
    }

    private void initViews() {
        titleLayout = (RelativeLayout) findViewById(R.id.charm_title_rl);
        icon = (ImageView) findViewById(R.id.icn);
        title = (TextView) findViewById(R.id.charm_title);
        charmNameView = (TextView) findViewById(R.id.charm_name);
        rankFirst = (GiftSenderView) findViewById(R.id.rank_first);
        rankSecond = (GiftSenderView) findViewById(R.id.rank_second);
        rankThird = (GiftSenderView) findViewById(R.id.rank_third);
        rankFirst.setBorder(2.0f, Color.WHITE);
        rankSecond.setBorder(2.0f, Color.WHITE);
        rankThird.setBorder(2.0f, Color.WHITE);
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clicks do nothing while there is no current item.
                KTVCharmItem item = getKtvCharmItem();
                if (item == null)
                    return;
                // Records the click under one of three labels chosen by source before any screen
                // is opened.
                if(source == 1)
                	ReportUtil.trackClick(v, "LIVE K房-点击榜单");
                else if(source == 2)
                	ReportUtil.trackClick(v, "LIVE语聊-点击榜单");
                else
                	ReportUtil.trackClick(v, "LIVE家族房-点击榜单");

                Intent intent = null;
                // clan, singer and judger open a full-screen web page. rank becomes room for clan
                // and singer for singer, and stays rich for judger, so clan yields
                // ...&rank=room&sid= followed by the configured roomPkSid.
                if (item.type.equals("clan") || item.type.equals("singer")
                        || item.type.equals("judger")) {
                    String rank = "rich";
                    if(item.type.equals("clan")){
                        rank = "room";
                    }else if(item.type.equals("singer")){
                        rank = "singer";
                    }
                    intent = new Intent(getContext(), BaseWebViewActivity.class);
                    intent.putExtra("base_webview_url", UrlConfig.familyPkUrl + "&rank=" + rank + "&sid=" + ReportUtil.getConfig().roomPkSid);
                    intent.putExtra("extra_full_web", true);
                    intent.putExtra("extra_fid", UserInfoManager.getInstance().getSelfUserInfo().fid);

                } else if (item.type.equals("charm") || item.type.equals("popular")
                        || item.type.equals("gift")) {
                    // sub_type selects the opening tab of CharmActivity, and type is passed
                    // through unchanged.
                    intent = new Intent(getContext(), CharmActivity.class);
                    intent.putExtra("extra_select_tab", item.sub_type);
                    intent.putExtra("extra_type", item.type);
                } else {
                    // Every other type goes here, including the empty type used by the talk rank;
                    // this screen reads its tab from select_tab, not extra_select_tab.
                    intent = new Intent(getContext(), RadioLiveCharmActivity.class);
                    intent.putExtra("select_tab", item.sub_type);
                    intent.putExtra("extra_type", item.type);
                }
                ActivityLauncher.startActivity(getContext(), intent);
            }
        });
        firstAnimSet = (AnimationSet) AnimationUtils.loadAnimation(getContext(),
                R.anim.charm_rank_first);
        // Only the first avatar's outer set drives the loop through its end callback; the inner
        // first animation of each set swaps that view's content.
        firstAnimSet.setAnimationListener(new AnimationEndListener());
        // The listener tells animations apart by identity against these references, so each
        // animation resource's root set must hold at least one child.
        firstAnim = firstAnimSet.getAnimations().get(0);
        firstAnim.setAnimationListener(new AnimationEndListener());

        secondAnimSet = (AnimationSet) AnimationUtils.loadAnimation(getContext(),
                R.anim.charm_rank_second);
        secondAnim = secondAnimSet.getAnimations().get(0);
        secondAnim.setAnimationListener(new AnimationEndListener());

        thirdAnimSet = (AnimationSet) AnimationUtils.loadAnimation(getContext(),
                R.anim.charm_rank_third);
        thirdAnim = thirdAnimSet.getAnimations().get(0);
        thirdAnim.setAnimationListener(new AnimationEndListener());

        titleAnimSet = (AnimationSet) AnimationUtils.loadAnimation(getContext(),
                R.anim.charm_rank_title);
        titleAnim = titleAnimSet.getAnimations().get(0);
        titleAnim.setAnimationListener(new AnimationEndListener());

        // Message 1 is the delayed restart queued when the first avatar's set ends.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        // A restart queued before reset can still arrive, so stopped is checked
                        // again here.
                        if (!stopped) {
                            startScroll();
                        }
                        break;
                }
            }
        };
    }

    /**
     * Each avatar reads currentIndex when its own inner animation ends, so it shows whichever item
     * the title animation has or has not yet advanced to.
     */
    private void updateFirstAvatar() {
        KTVCharmItem item = getKtvCharmItem();
        if (item == null)
            return;
        if (rankFirst != null) {
            rankFirst.setAvatarUrl(item.firstImgUrl);
        }
    }

    private void updateSecondAvatar() {
        KTVCharmItem item = getKtvCharmItem();
        if (item == null)
            return;
        if (rankSecond != null) {
            rankSecond.setAvatarUrl(item.secondImgUrl);
        }
    }

    private void updateThirdAvatar() {
        KTVCharmItem item = getKtvCharmItem();
        if (item == null)
            return;
        if (rankThird != null) {
            rankThird.setAvatarUrl(item.thirdImgUrl);
        }
    }

    private void updateTexts() {
        KTVCharmItem item = getKtvCharmItem();
        if (item == null)
            return;
        if (title != null) {
            // Types matching no branch leave the previous title in place; the empty type maps to
            // talk_charm_rank.
            if ("charm".equals(item.type)) {
                title.setText(ResourceHelper.getInstance().getString(R.string.kroom_charm_list));
            } else if ("popular".equals(item.type)) {
                title.setText(ResourceHelper.getInstance().getString(R.string.kroom_buzz_list));
            } else if ("gift".equals(item.type)) {
                title.setText(ResourceHelper.getInstance().getString(R.string.kroom_gift_list));
            } else if ("".equals(item.type)) {
                title.setText(ResourceHelper.getInstance().getString(R.string.talk_charm_rank));
            }else if ("clan".equals(item.type) || "singer".equals(item.type) || "judger".equals(item.type)) {
                title.setText(ResourceHelper.getInstance().getString(R.string.family_pk));
            }
        }
        if (charmNameView != null) {
            charmNameView.setText(item.charmName);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            default:
                break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    public void setSingleMode(boolean singleMode, String type) {
        if (singleMode) {
            // The one-item list holds only the type, so the title gets set while avatar URLs and
            // name stay empty; reset stops any running scroll first.
            charmItems = new ArrayList<>();
            KTVCharmItem item = new KTVCharmItem();
            item.type = type;
            charmItems.add(item);
            currentIndex = 0;
            reset();
            updateTexts();
            // Single mode hides the ranks and the name and centres title and icon vertically; the
            // other branch removes that rule by passing 0.
            rankFirst.setVisibility(View.GONE);
            rankSecond.setVisibility(View.GONE);
            rankThird.setVisibility(View.GONE);
            charmNameView.setVisibility(View.GONE);

            ((RelativeLayout.LayoutParams) title.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);
            ((RelativeLayout.LayoutParams) icon.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);
        } else {
            // Leaving single mode restores visibility but keeps the current list; call setData and
            // refresh to show real entries.
            rankFirst.setVisibility(View.VISIBLE);
            rankSecond.setVisibility(View.VISIBLE);
            rankThird.setVisibility(View.VISIBLE);
            charmNameView.setVisibility(View.VISIBLE);
            ((RelativeLayout.LayoutParams) title.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL, 0);
            ((RelativeLayout.LayoutParams) icon.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL, 0);
        }
    }

    public void setData(ArrayList<KTVCharmItem> items) {
        // Stores the reference only; currentIndex is kept, and the views change on the next
        // refresh or animation end.
        charmItems = items;
    }

    public void setFrom(int source) {
        this.source = source;
    }

    public void startScroll() {
        if (handler != null) {
            // Dropping any queued message 1 keeps at most one restart pending when startScroll is
            // called repeatedly.
            handler.removeMessages(1);
        }
        if (charmItems == null || charmItems.isEmpty()) {
            // With no data the start is deferred, and refresh replays it once.
            pendingStart = true;
            return;
        }
        stopped = false;
        if (titleLayout != null) {
            titleLayout.startAnimation(titleAnimSet);
        }
        if (rankFirst != null) {
            rankFirst.startAnimation(firstAnimSet);
        }
        if (rankSecond != null) {
            rankSecond.startAnimation(secondAnimSet);
        }
        if (rankThird != null) {
            rankThird.startAnimation(thirdAnimSet);
        }
    }

    public void reset() {
        // Messages already queued are ignored once stopped is true, and clearing animations
        // prevents further end callbacks from scheduling more.
        stopped = true;
        pendingStart = false;
        clearAnimations();
    }

    public void refresh() {
        updateTexts();
        updateFirstAvatar();
        updateSecondAvatar();
        updateThirdAvatar();
        // Runs after the views are filled, so the deferred scroll starts with current content.
        if (pendingStart) {
            pendingStart = false;
            startScroll();
        }
    }

    public class AnimationEndListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation arg0) {

        }

        @Override
        public void onAnimationRepeat(Animation arg0) {

        }

        @Override
        public void onAnimationEnd(Animation arg0) {
            // Identity checks pick the action because one listener class serves the first outer
            // set and four inner animations.
            if (arg0 == firstAnimSet) {
                if (handler != null && !stopped) {
                    handler.sendEmptyMessageDelayed(1, 3800);
                }
            } else if (arg0 == firstAnim) {
                updateFirstAvatar();
            } else if (arg0 == secondAnim) {
                updateSecondAvatar();
            } else if (arg0 == thirdAnim) {
                updateThirdAvatar();
            } else if (arg0 == titleAnim) {
                // Wrap example with 3 items: index 0 goes to 1, 1 goes to 2, and 2 goes to 0; an
                // index left past the end of a shorter list also returns to 0.
                if (currentIndex >= charmItems.size() - 1) {
                    currentIndex = 0;
                } else {
                    currentIndex++;
                }
                updateTexts();
            }
        }
    }
}
