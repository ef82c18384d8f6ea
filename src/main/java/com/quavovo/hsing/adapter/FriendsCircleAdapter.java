/*
 * Feeds a RecyclerView that puts fixed rows in front of and between the inherited works list.
 * These rows are a banner header with a horizontal "now singing" strip, an optional placeholder
 * row, a nearby-users row and a recommended-users row, and K-room cards are mixed into the data.
 * getItemType decides what each adapter position shows, toDataIndex turns a position into an index
 * in the inherited data, and getExtraCount reports the added rows, so the three must change
 * together. Callers fill the user, playing, live-room and banner lists through the setters. The
 * header holder is kept after its first bind so the banner pager's auto-scroll can be paused,
 * resumed or replaced from outside.
 */
package com.quavovo.hsing.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.ActivityWebActivity;
import com.quavovo.hsing.activity.FriendsPlayingDetailActivity;
import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.model.Banner;
import com.quavovo.hsing.model.FriendsPlayingItem;
import com.quavovo.hsing.model.LiveRoomRecommendItem;
import com.quavovo.hsing.model.RecomUser;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.model.SongKRoom;
import com.quavovo.hsing.utils.ActivityLauncher;
import com.quavovo.hsing.utils.RelationManager;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.views.AutoScrollViewPager;
import com.quavovo.hsing.views.CirclePageIndicator;
import com.quavovo.hsing.views.ClanNameplateView;
import com.quavovo.hsing.views.ClanTagView;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.HeadPortraitView;
import com.quavovo.hsing.views.NickLayout;
import com.quavovo.hsing.views.RecomUserLayout;
import com.quavovo.hsing.views.WorksKRoomLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class FriendsCircleAdapter extends WorksAdapter {

    /**
     * The setters copy into these instances instead of replacing them, so the header strip can
     * keep references to the same lists across updates.
     */
    private ArrayList<FriendsPlayingItem> friendsPlaying = new ArrayList<>();
    private ArrayList<LiveRoomRecommendItem> liveRooms = new ArrayList<>();
    /**
     * Null until setBanners or updateBanners runs; the banner header reads it on every bind and on
     * every page click, so one of them must be called before the header is bound.
     */
    private ArrayList<Banner> banners;
    private BannerPagerAdapter bannerAdapter;
    private ArrayList<RecomUser> nearbyUsers = new ArrayList<>();
    private ArrayList<RecomUser> recomUsers = new ArrayList<>();
    /**
     * When true, position 0 is not a banner and getHeaderCount returns 0; it also decides whether
     * setFriendsPlaying redraws the list.
     */
    private boolean headerHidden;
    /**
     * Only matters while the header is shown: false inserts an empty placeholder at position 1 and
     * adds one to getExtraCount.
     */
    private boolean topSectionVisible;

    public FriendsCircleAdapter(ArrayList<SongFriendsCircleItem> items, int contentWidth, boolean showLocation) {
        super(items, contentWidth);
        setSelectable(showLocation);
    }

    /**
     * Both arguments must be non-null, since ArrayList.addAll throws on null. Nothing is redrawn
     * here; the user rows pick up the new lists on their next bind.
     */
    public void setUserLists(ArrayList<RecomUser> nearby, ArrayList<RecomUser> recom) {
        nearbyUsers.clear();
        nearbyUsers.addAll(nearby);

        this.recomUsers.clear();
        this.recomUsers.addAll(recom);
    }

    /**
     * Null just empties the list. A redraw is requested only while the header is shown, because
     * the strip that lists these lives in the header.
     */
    public void setFriendsPlaying(ArrayList<FriendsPlayingItem> list) {
        friendsPlaying.clear();
        if (list != null) {
            friendsPlaying.addAll(list);
        }
        if (!headerHidden) notifyDataSetChanged();

    }

    /**
     * Unlike setFriendsPlaying this requests no redraw; the rooms appear when the header is next
     * bound and refreshPlaying runs.
     */
    public void setLiveRooms(ArrayList<LiveRoomRecommendItem> list) {
        liveRooms.clear();
        if (list != null) {
            liveRooms.addAll(list);
        }
    }

    /**
     * The pager only takes bannerAdapter in onBindItem while it has no adapter yet, so after the
     * first header bind updateBanners is what puts a new adapter on the pager.
     */
    public void setBanners(ArrayList<Banner> banners) {
        this.banners = banners;
        bannerAdapter = new BannerPagerAdapter(banners, true);
    }

    /**
     * Changes the meaning of every position (getHeaderCount, getItemType, toDataIndex,
     * getExtraCount) but does not notify the list itself.
     */
    public void setHeaderHidden(boolean hidden) {
        headerHidden = hidden;
    }

    /**
     * Set on each bind of the banner header and never cleared; the pause, resume and stop methods
     * below do nothing while it is null.
     */
    private BannerHeaderViewHolder headerHolder;

    public void pauseBannerScroll() {
        if (headerHolder != null) {
            headerHolder.bannerPager.pauseAutoScroll();
        }
    }

    public void resumeBannerScroll() {
        if (headerHolder != null) {
            headerHolder.bannerPager.startAutoScroll();
        }
    }

    public void stopBannerScroll() {
        if (headerHolder != null) {
            headerHolder.bannerPager.stopAutoScroll();
        }
    }

    public void updateBanners(ArrayList<Banner> list) {
        // Does nothing before the header has been bound. The new list replaces the one that the
        // pager shows and banner clicks look up.
        if (headerHolder != null) {
            banners = list;
            bannerAdapter = new BannerPagerAdapter(list, true);
            headerHolder.bannerPager.setAdapter(bannerAdapter);
            headerHolder.pagerIndicator.setViewPager(headerHolder.bannerPager);
        }
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // Types 8 and 6 share the same recommended-user layout and holder and differ only in what
        // onBindItem passes them; -103 is a bare empty View used for placeholder rows. Any other
        // type is built by the superclass.
        if (viewType == 1) {
            View view = LayoutInflater.from(HSingApplication.getAppContext()).inflate(R.layout.item_fragment_discover2_head, parent, false);
            return new BannerHeaderViewHolder(view);
        } else if (viewType == 7) {
            View view = LayoutInflater.from(HSingApplication.getAppContext()).inflate(R.layout.item_song_kroom, parent, false);
            return new KRoomViewHolder(view);
        } else if (viewType == 8) {
            View view = LayoutInflater.from(HSingApplication.getAppContext()).inflate(R.layout.include_recom_user, parent, false);
            return new HomeRecomAdapter.RecomUserHolder(view);
        } else if (viewType == 6) {
            View view = LayoutInflater.from(HSingApplication.getAppContext()).inflate(R.layout.include_recom_user, parent, false);
            return new HomeRecomAdapter.RecomUserHolder(view);
        } else if (viewType == -103) {
            return new LoadMoreAdapter.EmptyHolder(new View(HSingApplication.getAppContext()));
        }
        return super.onCreateItemViewHolder(parent, viewType);
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, int position) {
        int type = getItemType(position);
        if (type == 1) {
            // banner
            headerHolder = ((BannerHeaderViewHolder) holder);
            boolean hasFollowUser = !RelationManager.getInstance().getFocusUidList().isEmpty();
            headerHolder.playingLayout.setVisibility(hasFollowUser ? View.VISIBLE : View.GONE);

            // Throws if banners is still null, which is why setBanners has to run before the first
            // header bind. An empty list hides the whole banner area.
            headerHolder.bannerLayout.setVisibility(banners.isEmpty() ? View.GONE : View.VISIBLE);

            // The adapter is attached once per pager; later binds only refresh the existing pager
            // adapter through its wrapper.
            if (headerHolder.bannerPager.getAdapter() == null) {
                headerHolder.bannerPager.setAdapter(bannerAdapter);
            } else {
                headerHolder.bannerPager.getWrapperAdapter().notifyDataSetChanged();
            }

            headerHolder.pagerIndicator.setViewPager(headerHolder.bannerPager);
            headerHolder.pagerIndicator.requestLayout();
            // 多于一张时回到第一张
            ThreadPoolManager.getInstance().getMainHandler().post(() -> {
                if (bannerAdapter.getCount() > 1) {
                    headerHolder.bannerPager.setCurrentItem(0, true);
                }
            });
            // refreshPlaying sets the strip's visibility again from the playing and live-room
            // lists, so its result is what stays on screen.
            headerHolder.refreshPlaying();
        } else if (8 == type) {
            // 附近
            HomeRecomAdapter.RecomUserHolder userHolder = ((HomeRecomAdapter.RecomUserHolder) holder);
            userHolder.bind(1,
                    HSingApplication.getAppString(R.string.near_song_friends2),
                    R.drawable.icon_user_nearby,
                    nearbyUsers
            );

        } else if (6 == type) {
            // 推荐用户
            HomeRecomAdapter.RecomUserHolder userHolder = ((HomeRecomAdapter.RecomUserHolder) holder);
            userHolder.bind(0,
                    HSingApplication.getAppString(R.string.recom_user),
                    R.drawable.icon_user_nearby,
                    recomUsers
            );
        } else if (7 == type) {
            KRoomViewHolder kRoomViewHolder = ((KRoomViewHolder) holder);

            // K-room rows are data items, so their model comes from the inherited list through
            // toDataIndex.
            SongKRoom kRoom = (SongKRoom) getItem(toDataIndex(position));

            // Only the first data item hides its divider. For example, with the header and top
            // section shown, position 1 maps to data index 0.
            if (toDataIndex(position) == 0) {
                kRoomViewHolder.divider.setVisibility(View.GONE);
            } else {
                kRoomViewHolder.divider.setVisibility(View.VISIBLE);
            }
            kRoomViewHolder.bindRoom(kRoom);
        } else if (type != -103) {
            // The data index is shifted back up by getHeaderCount before going to the superclass,
            // the same shift getItemType applies for super.getItemType, so the two calls must stay
            // matched. Placeholder rows bind nothing.
            super.onBindItem(holder, toDataIndex(position) + getHeaderCount());
        }
    }

    public void setTopSectionVisible(boolean topSectionVisible) {
        this.topSectionVisible = topSectionVisible;
    }

    @Override
    public int getHeaderCount() {
        return !headerHidden ? 1 : 0;
    }

    @Override
    protected int getExtraCount() {
        // Adds rows the inherited count does not know about: two for the nearby and recommended
        // rows once there is any data, plus one for the position-1 placeholder when the header is
        // shown without the top section. Example: header shown, top section hidden and five data
        // items give super's count plus 3.
        int extraCount = 0;
        //横滚条目
        if (getDataCount() > 0) {
            extraCount += 2;
        }

        // With the header hidden, the placeholder is not counted.
        if (headerHidden) {
            return super.getExtraCount() + extraCount;
        }
        int i = super.getExtraCount() + extraCount;
        if (!topSectionVisible) {
            i += 1;
        }
        return i;
    }

    @Override
    protected int getItemType(int position) {

        if (position == 0 && !headerHidden) {
            // banner
            return 1;
        }
        // With the header shown, position 1 is a placeholder while the top section is hidden.
        if (position < 2 && !headerHidden && !topSectionVisible) {
            return -103;
        }
        // Position 2 is the nearby row whether or not the header is shown; with no nearby users it
        // becomes an empty placeholder so the positions after it keep their meaning.
        if (position == 2) {
            // 附近
            if (nearbyUsers.isEmpty()) {
                return -103;
            }
            return 8;
        }
        //横滚条目
        if (position > 2 && position < 6 && position == getTotalCount() - 1) {
            // 推荐用户
            if (recomUsers.isEmpty()) {
                return -103;
            }
            return 6;
        }
        // The recommended row normally sits at position 6. When the list ends earlier, at a
        // position from 3 to 5, it takes the last position instead, e.g. a total count of 5 puts
        // it at position 4. With no recommended users it is an empty placeholder.
        if (position == 6) {
            // 推荐用户
            if (recomUsers.isEmpty()) {
                return -103;
            }
            return 6;
        }
        // Every remaining position is a data item; K rooms get type 7 and the rest keep the
        // superclass's type.
        Object model = getItem(toDataIndex(position));
        if (model instanceof SongKRoom) {
            return 7;
        }
        return super.getItemType(toDataIndex(position) + getHeaderCount());
    }

    /**
     * Removes the fixed rows in front of pos: one for the nearby row when pos is 3 to 5, two for
     * the nearby and recommended rows past 6, then the header and the placeholder when shown.
     * Example with header shown and top section hidden: position 3 gives 3-1-1-1 = 0 and position
     * 7 gives 7-2-1-1 = 3. getItemType and onBindItem never pass positions 2 or 6 here, because
     * those are the user rows.
     */
    private int toDataIndex(int pos) {
        if (pos > 2 && pos < 6) {
            pos -= 1;
        }
        if (pos > 6) {
            pos -= 1;
            pos -= 1;
        }

        if (!headerHidden) {
            pos -= getHeaderCount();
            if (!topSectionVisible) {
                return pos - 1;
            }
        }
        return pos;
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        // Auto-scroll runs only while the banner header is attached; onViewDetachedFromWindow
        // stops it again, so a scrolled-away header does not keep paging.
        super.onViewAttachedToWindow(holder);
        if (holder.getItemViewType() == 1) {
            ((BannerHeaderViewHolder) holder).bannerPager.startAutoScroll(5000);
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder.getItemViewType() == 1) {
            ((BannerHeaderViewHolder) holder).bannerPager.stopAutoScroll();
        }
    }

    /**
     * Holds the banner pager and the "now singing" strip; its listeners and refreshPlaying read
     * the outer adapter's banners, friendsPlaying and liveRooms fields, so changes made through
     * the adapter reach it without new listeners.
     */
    public class BannerHeaderViewHolder extends RecyclerView.ViewHolder {

        private View playingLayout;
        private View bannerLayout;
        private AutoScrollViewPager bannerPager;
        private CirclePageIndicator pagerIndicator;
        private RecyclerView playingRecycler;
        private FriendsPlayingAdapter playingAdapter;

        public BannerHeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            bannerLayout = itemView.findViewById(R.id.new_ads_banner_layout);
            bannerPager = itemView.findViewById(R.id.ads_viewpager);
            pagerIndicator = itemView.findViewById(R.id.ads_viewpagerindicator);
            bannerPager.setOnPageClickListener(new AutoScrollViewPager.OnPageClickListener() {
                @Override
                public void onPageClick(AutoScrollViewPager viewPager, int position) {
                    // The clicked position indexes the outer banners field, which updateBanners
                    // replaces together with the pager adapter so the two stay aligned.
                    Banner item = banners.get(position);
                    // When goToAppUrl returns false, the banner opens in the in-app web page with
                    // its name as title and its link as URL. The click is reported in both cases.
                    if (!item.goToAppUrl()) {
                        Intent adWebViewIntent = new Intent(HSingApplication.getAppContext(), ActivityWebActivity.class);
                        adWebViewIntent.putExtra("extra_object", item);
                        adWebViewIntent.putExtra("actionbar_title", item.mName);
                        adWebViewIntent.putExtra("base_webview_url", item.mLink);
                        adWebViewIntent.putExtra("isNoShowBottomTool", true);
                        ActivityLauncher.startActivity(HSingApplication.getAppContext(), adWebViewIntent);
                    }
                    HashMap map = new HashMap<>();
                    map.put("homepage_banner_id", item.mId + "");
                    map.put("homepage_banner_name", item.mName);
                    map.put("click_content", "首页歌友圈-点击banner");
                    ReportUtil.trackAppClick(map);
                }
            });

            // 正在唱...
            playingLayout = itemView.findViewById(R.id.playing_layout);
            ((HSingTextXView) itemView.findViewById(R.id.recom_tv)).setText(HSingApplication.getAppString(R.string.live_recommend_home));
            TextView moreTV = itemView.findViewById(R.id.more_tv);
            moreTV.setText(HSingApplication.getAppString(R.string.show_more));
            moreTV.setOnClickListener(v -> {
                Intent intent = new Intent(HSingApplication.getAppContext(), FriendsPlayingDetailActivity.class);
                ActivityLauncher.startActivity(HSingApplication.getAppContext(), intent);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
            playingRecycler = itemView.findViewById(R.id.recycler_view);
            // Horizontal list for playing friends and live rooms; its adapter is attached lazily
            // in refreshPlaying.
            playingRecycler.setLayoutManager(new LinearLayoutManager(HSingApplication.getAppContext(), RecyclerView.HORIZONTAL, false));
        }

        // 刷新正在唱歌的adapter
        public void refreshPlaying() {
            // The strip shows when either list has entries and hides when both are empty. The
            // adapter is built on the first non-empty refresh from the outer lists; later
            // refreshes hand it the same lists again and redraw.
            if (friendsPlaying.size() != 0 || liveRooms.size() != 0) {
                playingLayout.setVisibility(View.VISIBLE);
                if (playingAdapter == null) {
                    playingAdapter = new FriendsPlayingAdapter(friendsPlaying, liveRooms);
                    playingRecycler.setAdapter(playingAdapter);
                } else {
                    playingAdapter.setData(friendsPlaying, liveRooms);
                    playingAdapter.notifyDataSetChanged();
                }
            } else {
                playingLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Card for a SongKRoom data item: owner header, optional clan badge, optional description and
     * the recommended room layout.
     */
    private class KRoomViewHolder extends RecyclerView.ViewHolder {
        private View divider;
        private SingleUserHolder singleUser;
        private ClanTagView clanTag;
        private ClanNameplateView clanNameplate;
        private TextView kroomDesc;
        private WorksKRoomLayout kroomLayout;

        public KRoomViewHolder(@NonNull View itemView) {
            super(itemView);
            divider = itemView.findViewById(R.id.line_jiange);
            singleUser = new SingleUserHolder(itemView.findViewById(R.id.single_layout));
            clanTag = itemView.findViewById(R.id.clan_tag);
            clanNameplate = itemView.findViewById(R.id.clan_nameplate_out);
            kroomDesc = itemView.findViewById(R.id.kroom_desc);
            kroomLayout = itemView.findViewById(R.id.work_kroom_layout);
        }

        /**
         * The clan row is hidden first and shown again only when clan tags are enabled and the
         * owner has a non-zero fid. An empty family alias shows the plain tag with the formatted
         * family name; otherwise the nameplate shows the alias with the guard level.
         */
        public void bindRoom(SongKRoom room) {
            singleUser.portrait.setUserInfo(room.mUserInfo);
            singleUser.nickLayout.setUserInfoAndSinger(room.mUserInfo);
            singleUser.nickLayout.setNickBold();
            singleUser.clanLayout.setVisibility(View.GONE);
            if (isShowClanTag()) {
                if (room.mUserInfo != null && room.mUserInfo.fid != 0) {
                    singleUser.clanLayout.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(room.mUserInfo.getFamilyAlias())) {
                        clanTag.setVisibility(View.VISIBLE);
                        clanTag.setClanInfo(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.clan_tag_s), room.mUserInfo.familyName),
                                HSingApplication.getAppColor(R.color.blue_gray), room.mUserInfo.fid, 1);
                        clanNameplate.setVisibility(View.GONE);
                    } else {
                        clanTag.setVisibility(View.GONE);
                        clanNameplate.setVisibility(View.VISIBLE);
                        clanNameplate.bind(room.mUserInfo.fGuardLv, room.mUserInfo.getFamilyAlias(), room.mUserInfo.fid);
                    }
                } else {
                    clanTag.setVisibility(View.GONE);
                    clanNameplate.setVisibility(View.GONE);
                }
            }

            // An empty or null description hides the text view instead of leaving a blank line.
            if (!TextUtils.isEmpty(room.mKRoomDesc)) {
                kroomDesc.setText(room.mKRoomDesc);
                kroomDesc.setVisibility(View.VISIBLE);
            } else {
                kroomDesc.setVisibility(View.GONE);
            }
            kroomLayout.setData(room.mRecomKTV);
        }
    }

    /**
     * Reuses the single-user header inside the K-room card: the nickname is anchored above the
     * clan row, and the song time and follow icon are hidden because bindRoom never fills them.
     */
    private class SingleUserHolder {
        private HeadPortraitView portrait;
        private NickLayout nickLayout;
        private View clanLayout;

        public SingleUserHolder(View root) {
            portrait = root.findViewById(R.id.portrait_iv);
            nickLayout = root.findViewById(R.id.nick_layout);
            clanLayout = root.findViewById(R.id.clan_layout);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) nickLayout.getLayoutParams();
            layoutParams.bottomToTop = R.id.clan_layout;

            TextView songTime = root.findViewById(R.id.song_time);
            songTime.setVisibility(View.GONE);
            ImageView focusIV = root.findViewById(R.id.focus_iv);
            focusIV.setVisibility(View.GONE);
        }
    }
}
