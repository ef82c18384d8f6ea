/*
 * Shows one ranking of users or rooms as a swipe-refreshable RecyclerView, with an optional header
 * row for the viewer's own standing and, for list variants 1 and 4, a separate top-three panel
 * above the list. On first visibility it reads its keys from the arguments, registers with
 * CharmRankManager2 and with EventBus for event 6503, builds the views and adapter, and then
 * requests data. Rank results arrive through the CharmRankListener callbacks, where each response
 * is checked against this fragment's type, charmFrom, firstTap, singerId and roomId before it
 * fills userItems or roomItems, switches the adapter mode and binds the header. Reward lists
 * arrive through event 6503 into rewardItems, and the adapters pair each reward with the row at
 * the same index.
 */
package com.quavovo.hsing.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.valtemex.hsing.R;
import com.valtemex.hsing.databinding.RankTopBinding;
import com.valtemex.hsing.databinding.SeatGridBinding;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.NumberViewModel;
import com.quavovo.hsing.activity.RankRewardHistoryActivity;
import com.quavovo.hsing.activity.UserSpaceActivity;
import com.quavovo.hsing.adapter.ImageSpanTarget;
import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.CharmUserItem;
import com.quavovo.hsing.model.Country;
import com.quavovo.hsing.model.KRoom;
import com.quavovo.hsing.model.RankReward;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.ActivityLauncher;
import com.quavovo.hsing.utils.BackgroundBuilder;
import com.quavovo.hsing.utils.BuildFlavor;
import com.quavovo.hsing.utils.CharmRankManager2;
import com.quavovo.hsing.utils.CountryManager;
import com.quavovo.hsing.utils.KRoomHandler;
import com.quavovo.hsing.utils.PageCountUtil;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.utils.image.ImageDefaults;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.utils.image.loader.ImageRequest;
import com.quavovo.hsing.views.CustomToast;
import com.quavovo.hsing.views.HSingSwipeRefreshLayout;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.HeadPortraitView;
import com.quavovo.hsing.views.LoadingDialogView;
import com.quavovo.hsing.views.NickLayout;
import com.quavovo.hsing.views.NoDataView2;
import com.quavovo.hsing.views.RankTopView;
import com.quavovo.hsing.views.RoundImageView1;
import com.quavovo.hsing.views.UserNickTextView;
import com.quavovo.hsing.views.popwindow.KRoomUserCardPopup;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Acts as its own click listener for the retry view, rank listener, event listener and refresh
 * listener, so one instance is registered with each source and unregistered from EventBus and the
 * rank manager in onDestroy.
 */
public class CharmChildFragment extends BasicUmengReportFragment implements OnClickListener,
        CharmRankManager2.CharmRankListener, EventBus.EventListener, SwipeRefreshLayout.OnRefreshListener {
    // view
    private HSingSwipeRefreshLayout refreshLayout;
    private LoadingDialogView loadingView;
    private NoDataView2 noDataView;
    private RecyclerView recyclerView;

    private RelativeLayout myDataLayout;    // 我的数据条目
    private HeadPortraitView myAvatar; // my avatar
    private TextView charmValueTv; // charm value text
    private TextView nobleTv;
    private ImageView charmValueIcon; // charm value icon
    private ImageView rankTitleIv, rankLevelIv, richLevelIv;
    private NickLayout nickLayout;
    private TextView roomNameTv;    // 所在房间Tv
    private TextView rankNumberTv;    // 我的排行条目
    private LinearLayout medalsLayout;

    /**
     * Created once in initArguments and passed to the adapter, which keeps its own references to
     * the user and room lists; responses therefore clear and refill these lists in place, because
     * assigning a new list to a field would leave the adapter drawing the old one.
     */
    private ArrayList<CharmUserItem> userItems;  // item data
    private ArrayList<KRoom> roomItems;
    private ArrayList<RankReward> rewardItems;

    private CharmRankAdapter adapter;
    private CharmRankManager2 rankManager;

    /**
     * Selects the list variant; the code branches on the values 0 to 5. Variants 1 and 4 get the
     * compact adapter and the top-three panel, 2 and 3 get a reward row and footer around the full
     * list, and 0 gets a seat-grid top three.
     */
    private int charmFrom = 0;
    // charm from
    private int firstTap;
    /**
     * Sent with every rank request and compared with the "type" of every response and reward
     * event; reportPageIn also switches on "daily", "weekly" and "monthly".
     */
    private String type;
    // rank type
    private boolean needRefresh;
    // need refresh
    private int currentTab;   // current tab selection 0-rank, 1-room
    /**
     * Both are sent with rank requests and must match the "rid" and "singer" values of a response
     * for it to be used; a singerId of -1 makes bindHeader show the current user instead of
     * fetching a singer.
     */
    private int roomId, singerId;
    /**
     * Non-null only after initViews has inflated the top3 ViewStub, which happens only for
     * charmFrom 1 or 4; refreshTop3 does nothing while it is null.
     */
    private RankTopBinding top3Binding;

    /**
     * Released and dismissed in onDestroy when set.
     */
    private KRoomUserCardPopup popWindow;

    /**
     * Handles event 6503, registered in onFirstVisible, which carries the request Bundle in bundle
     * and the reward list in obj (CharmRankManager2.fetchAwards).
     */
    @Override
    public void onEvent(EventBus.EventMessage event) {
        // Takes only reward events whose type, fromType and isFirstTap match this fragment, so
        // rewards for another tab or list that shares the bus are ignored.
        if (event.what == 6503) {
            Bundle bundle = event.bundle;
            String type = bundle.getString("type");
            int charmFrom = bundle.getInt("fromType");
            int tap = bundle.getInt("isFirstTap");
            // reward event
            if ((this.type.equals(type) && this.charmFrom == charmFrom) &&
                    this.firstTap == tap) {
                // On success the list in obj replaces rewardItems, and then both the adapter and
                // the top-three panel are redrawn so that the reward labels move with the rows.
                if (event.success) {
                    ArrayList<RankReward> items = (ArrayList<RankReward>) event.obj;
                    // An empty result keeps the rewards that are already shown instead of clearing
                    // them.
                    if (!items.isEmpty()) {
                        rewardItems.clear();
                        rewardItems.addAll(items);
                        adapter.notifyDataSetChanged();
                        refreshTop3(currentTab);
                    }
                } else {
                    // A failed load is marked handled and flagged, so the next call to
                    // onVisibleChanged with visible set to true requests the whole page again.
                    event.markHandled();
                    needRefresh = true; // try refresh later
                }
            }

        }
    }

    /**
     * rankManager is set here, and initArguments, requestData and onDestroy all use it, so those
     * calls depend on this having run first.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        rankManager = CharmRankManager2.getInstance();
    }

    /**
     * Binds one slot of the top-three panel; a missing item or an item without user info returns
     * early and leaves whatever the slot showed before.
     */
    private void bindTopUser(CharmUserItem item, RankReward reward, RoundImageView1 iconView, RankTopView topView) {
        if (item == null) return;
        if (item.mUserInfo == null) return;

        ImageLoader.getInstance().showUrlWith(iconView, item.mUserInfo.getMiddleHeadImg(),
                ImageDefaults.loginOptions);
        topView.bindCharm(item, reward, charmFrom);

        // Tapping the avatar opens UserSpaceActivity for that user, passing the uid under "uid".
        iconView.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), UserSpaceActivity.class);
            intent.putExtra("uid", item.mUserInfo.uid);
            startActivity(intent);
        });

    }

    /**
     * The room counterpart of bindTopUser: it shows the room picture in a rounded icon with a 5f
     * radius and posts event 6601 with the room and then event -102 when tapped.
     */
    private void bindTopRoom(final KRoom room, RankReward reward, RoundImageView1 iconView, RankTopView topView) {
        if (room == null) return;

        ImageLoader.getInstance().showUrlWith(iconView, room.getPic_url(),
                ImageDefaults.listBgOptions);
        iconView.setType(1);
        iconView.setBorderRadius(5f);
        topView.bindRoom(room);

        // The room goes into the bundle as a Serializable under "extra_kroom_info", the same key
        // that bindRoomItem and the adapter's bindTopRoom use.
        iconView.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putSerializable("extra_kroom_info", room);
            EventBus.EventMessage event = new EventBus.EventMessage(6601);
            event.extra = bundle;
            EventBus.getInstance().post(event);
            EventBus.getInstance().post(new EventBus.EventMessage(-102));
        });

    }

    // 刷新Top3
    private void refreshTop3(int tab) {
        // currentTab is recorded before the null check, so the tab is remembered even while the
        // panel has not been inflated yet.
        currentTab = tab;
        if (top3Binding == null) {
            return;
        }

        // rank top 3 display
        CharmUserItem userTop1 = null, userTop2 = null, userTop3 = null;
        KRoom roomTop1 = null, roomTop2 = null, roomTop3 = null;
        // Rewards are paired by rank, with index 0 for first place; if only two rewards exist, the
        // third slot receives a null reward.
        RankReward reward1 = this.rewardItems.size() > 0 ? this.rewardItems.get(0) : null;
        RankReward reward2 = this.rewardItems.size() > 1 ? this.rewardItems.get(1) : null;
        RankReward reward3 = this.rewardItems.size() > 2 ? this.rewardItems.get(2) : null;
        // Tab 0 fills the slots from userItems and any other tab fills them from roomItems; with 2
        // users, for example, slots one and two are bound and slot three keeps its old content
        // because bindTopUser returns on null.
        if (tab == 0) {
            userTop1 = this.userItems.size() > 0 ? this.userItems.get(0) : null;
            userTop2 = this.userItems.size() > 1 ? this.userItems.get(1) : null;
            userTop3 = this.userItems.size() > 2 ? this.userItems.get(2) : null;
            bindTopUser(userTop1, reward1, top3Binding.topOneIcon, top3Binding.topOneView);
            bindTopUser(userTop2, reward2, top3Binding.topTwoIcon, top3Binding.topTwoView);
            bindTopUser(userTop3, reward3, top3Binding.topThreeIcon, top3Binding.topThreeView);
        } else {
            roomTop1 = this.roomItems.size() > 0 ? this.roomItems.get(0) : null;
            roomTop2 = this.roomItems.size() > 1 ? this.roomItems.get(1) : null;
            roomTop3 = this.roomItems.size() > 2 ? this.roomItems.get(2) : null;
            bindTopRoom(roomTop1, reward1, top3Binding.topOneIcon, top3Binding.topOneView);
            bindTopRoom(roomTop2, reward2, top3Binding.topTwoIcon, top3Binding.topTwoView);
            bindTopRoom(roomTop3, reward3, top3Binding.topThreeIcon, top3Binding.topThreeView);

            // In room mode the three slot layouts get fixed dp margins (41/44, 38/42.5 and 38/41
            // for start and bottom); the user branch leaves the margins untouched, so after
            // switching back they keep the room values.
            ConstraintLayout.LayoutParams iconViewLayoutParams = (ConstraintLayout.LayoutParams) top3Binding.topOneLayout.getLayoutParams();
            iconViewLayoutParams.setMarginStart(ScreenUtil.dpToPx(41));
            iconViewLayoutParams.bottomMargin = ScreenUtil.dpToPx(44);
            top3Binding.topOneLayout.setLayoutParams(iconViewLayoutParams);

            ConstraintLayout.LayoutParams iconLayoutParams2 = (ConstraintLayout.LayoutParams) top3Binding.topTwoLayout.getLayoutParams();
            iconLayoutParams2.setMarginStart(ScreenUtil.dpToPx(38));
            iconLayoutParams2.bottomMargin = ScreenUtil.dpToPx(42.5f);
            top3Binding.topTwoLayout.setLayoutParams(iconLayoutParams2);

            ConstraintLayout.LayoutParams iconLayoutParams3 = (ConstraintLayout.LayoutParams) top3Binding.topThreeLayout.getLayoutParams();
            iconLayoutParams3.setMarginStart(ScreenUtil.dpToPx(38));
            iconLayoutParams3.bottomMargin = ScreenUtil.dpToPx(41);
            top3Binding.topThreeLayout.setLayoutParams(iconLayoutParams3);
        }
    }

    /**
     * Only inflates the layout; the views are looked up later in initViews, so every view field
     * stays null until onFirstVisible has run.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_child_charm, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Finds the header row views and decides whether the viewer's own row and its divider are
     * shown, and which value icon is used, from charmFrom and firstTap.
     */
    private void initMyData() {
        myDataLayout = (RelativeLayout) getView().findViewById(R.id.my_data_rl);
        View divideLine = getView().findViewById(R.id.divide_line);
        myAvatar = (HeadPortraitView) getView().findViewById(R.id.my_avatar_riv);
        charmValueTv = (TextView) getView().findViewById(R.id.charm_value_tv);
        charmValueIcon = (ImageView) getView().findViewById(R.id.charm_rank_charm_value_icon);
        nickLayout = (NickLayout) getView().findViewById(R.id.charm_name_tv);
        nickLayout.getNickTextView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.33f);
        nickLayout.setMaxEms(8);
        roomNameTv = (TextView) getView().findViewById(R.id.room_name);
        rankNumberTv = (TextView) getView().findViewById(R.id.rank_number_tv);
        rankTitleIv = (ImageView) getView().findViewById(R.id.charm_rank_title_iv);
        richLevelIv = (ImageView) getView().findViewById(R.id.charm_rich_level_iv);
        rankLevelIv = (ImageView) getView().findViewById(R.id.charm_rank_level_iv);
        nobleTv = (TextView) getView().findViewById(R.id.iv_child_noble);
        medalsLayout = (LinearLayout) getView().findViewById(R.id.charm_rank_medals_layout);

        // Variants 1 and 4 show the own row on taps 0 and 2 with the heart icon for 4 and the
        // admire icon for 1; on any other tap they hide it and use the hot icon.
        if (charmFrom == 1 || charmFrom == 4) {
            if (firstTap == 0 || firstTap == 2) {
                myDataLayout.setVisibility(View.VISIBLE);
                divideLine.setVisibility(View.VISIBLE);
                charmValueIcon.setImageResource(charmFrom == 5 || charmFrom == 4 ? R.drawable.heart_s_radio : R.drawable.icn_admire_38);

            } else {
                myDataLayout.setVisibility(View.GONE);
                divideLine.setVisibility(View.GONE);
                charmValueIcon.setImageResource(R.drawable.hot1);
            }
        } else if (charmFrom == 2) {
            // Variant 2 always uses the hot icon; on tap 0 the row is hidden when
            // KRoomHandler.roomMode is 1, and on other taps its visibility is left as the layout
            // set it.
            charmValueIcon.setImageResource(R.drawable.hot1);
            if (firstTap == 0) {
                // The static roomMode field is read after getInstance() is called.
                KRoomHandler.getInstance();
                if (KRoomHandler.roomMode != 1) {
                    myDataLayout.setVisibility(View.VISIBLE);
                    divideLine.setVisibility(View.VISIBLE);
                } else {
                    myDataLayout.setVisibility(View.GONE);
                    divideLine.setVisibility(View.GONE);
                }

            }
        } else if (charmFrom == 3 || charmFrom == 5) {
            // Variants 3 and 5 use the heart icon for 5 and the admire icon for 3; tap 0 always
            // shows the row.
            charmValueIcon.setImageResource(charmFrom == 5 || charmFrom == 4 ? R.drawable.heart_s_radio : R.drawable.icn_admire_38);
            if (firstTap == 0) {
                myDataLayout.setVisibility(View.VISIBLE);
                divideLine.setVisibility(View.VISIBLE);
            } else {
                // On later taps the row is hidden when the singer is the logged-in user and shown
                // otherwise.
                if (singerId == HSingApplication.getInstance().getUid()) {
                    myDataLayout.setVisibility(View.GONE);
                    divideLine.setVisibility(View.GONE);
                } else {
                    myDataLayout.setVisibility(View.VISIBLE);
                    divideLine.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // Variant 0 and any other value hide the own row entirely.
            myDataLayout.setVisibility(View.GONE);
            divideLine.setVisibility(View.GONE);
        }
    }

    /**
     * Must run after initArguments, because it attaches the adapter that initArguments creates and
     * initMyData reads charmFrom, firstTap and singerId.
     */
    private void initViews() {
        refreshLayout = (HSingSwipeRefreshLayout) getView().findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        loadingView = (LoadingDialogView) getView().findViewById(R.id.loading_view);
        noDataView = (NoDataView2) getView().findViewById(R.id.no_data_view);
        noDataView.setOnClickListener(this);
        // Called after the retry and loading views are found but before the list is set up, so the
        // header state is fixed before any data arrives.
        initMyData();

        recyclerView = (RecyclerView) getView().findViewById(R.id.charm_rv);
        // The list uses a vertical LinearLayoutManager and the adapter built in initArguments.
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(null); // 取消闪烁动画
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);

        // The ViewStub can be inflated only once, so the null check keeps a second call from
        // inflating it again; only variants 1 and 4 get the panel.
        if (top3Binding == null) {
            if (charmFrom == 1 || charmFrom == 4) {
                View top3 = ((ViewStub) getView().findViewById(R.id.top3)).inflate();
                top3Binding = DataBindingUtil.bind(top3);
                top3Binding.topOneView.setTopOne(true);
                top3Binding.topOneView.setBackgroundResource(R.drawable.shape_faeaea_fafafa_round_10_top);

                // The NumberViewModel is scoped to the activity, so every fragment in that
                // activity observes the same number; this observer switches the first-place
                // background for values 0 to 3 and ignores any other value.
                NumberViewModel model = new ViewModelProvider(requireActivity()).get(NumberViewModel.class);
                model.getNumber().observe(this, integer -> {
                    switch (integer) {
                        case 0:
                            top3Binding.topOneView.setBackgroundResource(R.drawable.shape_faeaea_fafafa_round_10_top);
                            break;
                        case 1:
                            top3Binding.topOneView.setBackgroundResource(R.drawable.shape_f3eaea_fafafa_round_10_top);
                            break;
                        case 2:
                            top3Binding.topOneView.setBackgroundResource(R.drawable.shape_faeaf7_fafafa_round_10_top);
                            break;
                        case 3:
                            top3Binding.topOneView.setBackgroundResource(R.drawable.shape_faf6ea_f9f9f9_round_10_top);
                            break;
                    }
                });
            }
        }

    }

    /**
     * Sends the fragment's five keys to the manager and shows the loading view; the view is hidden
     * again by whichever callback handles the response.
     */
    private void requestData() {
        rankManager.loadCharmRank(type, charmFrom, firstTap, roomId, singerId);  // request rank
        loadingView.show();
    }

    /**
     * Registers as a rank listener before the lists exist, creates the three lists, and then reads
     * the keys; without arguments type stays null and the numeric keys keep their defaults.
     */
    private void initArguments() {
        rankManager.addListener(this);
        userItems = new ArrayList<>();
        roomItems = new ArrayList<>();
        rewardItems = new ArrayList<>();

        // Keys read: "type", "charm_from", "extra_first_tap", "extra_rid" and "extra_singer".
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.type = bundle.getString("type");
            charmFrom = bundle.getInt("charm_from");
            firstTap = bundle.getInt("extra_first_tap");
            roomId = bundle.getInt("extra_rid");
            singerId = bundle.getInt("extra_singer");
        }

        // Variants 1 and 4 use the compact adapter, which leaves out the first three rows because
        // the top-three panel shows them.
        if (charmFrom == 1 || charmFrom == 4) {
            adapter = new CompactCharmRankAdapter(getActivity(), userItems, roomItems, rewardItems);
        } else {
            adapter = new CharmRankAdapter(getActivity(), userItems, roomItems, rewardItems);
        }

    }

    /**
     * Expects onFirstVisible to have created the lists first; when visible is false the lists are
     * not touched.
     */
    @Override
    protected void onVisibleChanged(boolean visible) {
        super.onVisibleChanged(visible);
        // Requests data only when nothing has loaded yet or a reward load failed, so switching
        // back to a tab that has data does not reload it; needRefresh is cleared before the
        // request.
        if (visible && ((roomItems.size() == 0 && userItems.size() == 0) || needRefresh)) {
            needRefresh = false;
            requestData();
        }
    }

    /**
     * The order matters: the arguments and adapter must exist before initViews attaches the
     * adapter, and the event is registered last.
     */
    @Override
    protected void onFirstVisible() {
        super.onFirstVisible();
        initArguments();
        initViews();
        EventBus.getInstance().register(this, 6503);
    }

    /**
     * fromData carries the own-row values ("charmValue", "rank", "rname", "owner", "owner_nick",
     * "pic_url") and bundle carries the request keys; the first half picks the avatar and the
     * second half picks the name and level line.
     */
    private void bindHeader(Bundle fromData, Bundle bundle) {
        String charmValue = fromData.getString("charmValue");
        String rankNumber = fromData.getString("rank");
        String roomName = fromData.getString("rname");
        int owner = fromData.getInt("owner");

        String nickName = fromData.getString("owner_nick");
        String headImg = fromData.getString("pic_url");

        // from and isFirst come from the response's request bundle, while some branches below test
        // the fragment's charmFrom and firstTap instead.
        int from = bundle.getInt("fromType");
        int isFirst = bundle.getInt("isFirstTap");
        UserInfo userInfo = null;

        // Variant 2 on tap 0 shows the picture URL from the response; on other taps it shows the
        // logged-in user.
        if (from == 2) {   //热度榜需要显示房间信息
            if (isFirst == 0) {
                myAvatar.loadHeadUrl(headImg);
            } else {
                UserInfo info = UserInfoManager.getInstance().getSelfUserInfo();
                myAvatar.setUserInfo(info);
            }
        } else if (from == 3 || charmFrom == 5) {
            if (firstTap == 0) {
                // A singerId of -1 means no singer, so the logged-in user is shown.
                if (singerId == -1) {
                    myAvatar.setUserInfo(UserInfoManager.getInstance().getSelfUserInfo());
                } else {
                    // The value returned right away is applied at once if it is non-null; the
                    // callback applies the fetched user later and also rebinds the name line.
                    userInfo = UserInfoManager.getInstance().getUserInfoAsync(singerId,
                            new UserInfoManager.UserInfoCallback2() {
                                @Override
                                public void onGetUserInfoCallback(boolean success, UserInfo user, Object param) {
                                    // The callback can arrive after the fragment has gone, so it
                                    // returns without touching views in that case.
                                    if (getActivity() == null || getActivity().isFinishing() || isDetached()) {
                                        return;
                                    }
                                    if (success && user != null) {
                                        myAvatar.setUserInfo(user);
                                        bindUserInfo(user);
                                    }
                                }
                            }, null);
                    if (userInfo != null) {
                        myAvatar.setUserInfo(userInfo);
                    }

                }
            } else {
                myAvatar.setUserInfo(UserInfoManager.getInstance().getSelfUserInfo());
            }
        } else {
            myAvatar.setUserInfo(UserInfoManager.getInstance().getSelfUserInfo());
        }
        // The charm value and the rank are set as the strings from the response, with no
        // formatting.
        charmValueTv.setText(charmValue);

        // For variant 2 on tap 0 the nick slot shows the room name, the level icons are hidden,
        // and the second line shows the owner nick.
        if (from == 2) {
            if (isFirst == 0) {
                nickLayout.setNick(roomName);
                if (getView() != null) {
                    getView().findViewById(R.id.icons_ll).setVisibility(View.GONE);
                }
                roomNameTv.setVisibility(View.VISIBLE);
                roomNameTv.setText(nickName);

            } else {
                UserInfo userInf = UserInfoManager.getInstance().getSelfUserInfo();
                bindUserInfo(userInf);
            }
        } else if (from == 3 || charmFrom == 5) {
            // With a singer the name line is bound here only if the user info was already
            // available; otherwise the async callback binds it.
            if (isFirst == 0) {
                if (singerId == -1) {
                    UserInfo user = UserInfoManager.getInstance().getSelfUserInfo();
                    bindUserInfo(user);
                } else if (userInfo != null) {
                    bindUserInfo(userInfo);
                }
            } else {
                UserInfo user = UserInfoManager.getInstance().getSelfUserInfo();
                bindUserInfo(user);
            }
        } else if (from == 1 || charmFrom == 4) {
            UserInfo user = UserInfoManager.getInstance().getSelfUserInfo();
            bindUserInfo(user);
        }

        // Runs for every branch, so the rank text is updated even when no name line was bound.
        rankNumberTv.setText(rankNumber);
    }

    /**
     * Dereferences user without a null check, so callers must pass a loaded user.
     */
    private void bindUserInfo(UserInfo user) {
        nickLayout.setNickText(user.nick, user.isVip());
        nickLayout.setNickNobleStyle(user.isNoble(), user.nb_type);
        nickLayout.setIdentity(user.mTagImg);
        // Level drawables are looked up by name; getIdentifier returns 0 when no drawable has that
        // name, and setBackgroundResource(0) then clears the background.
        rankTitleIv.setBackgroundResource(getResources().getIdentifier("song_friends_" + user.singerTitleLv, "drawable", getContext().getPackageName()));
        // The level drawable name uses the page count from PageCountUtil for singerLv rather than
        // singerLv itself.
        rankLevelIv.setBackgroundResource(getResources().getIdentifier("song_friends_o" + PageCountUtil.getPageCount(user.singerLv), "drawable", getContext().getPackageName()));
        // The rich level icon is shown only when UrlConfig.isNotHsing() is true and richLv is
        // non-zero; otherwise it is hidden.
        if (UrlConfig.isNotHsing() && user.richLv != 0) {
            richLevelIv.setBackgroundResource(UserInfo.getRichLvResIdS(user.richLv));
            richLevelIv.setVisibility(View.VISIBLE);
        } else {
            richLevelIv.setVisibility(View.GONE);
        }
        // Noble users whose nb_type is not 100 have the avatar rebound from this user, replacing
        // what bindHeader set.
        if (user.isNoble() && user.nb_type != 100) {
            myAvatar.setUserInfo(user);
        }
        if (user.isNoble()) {
            nobleTv.setVisibility(View.VISIBLE);
            // Maps nb_type 100 to 600 in steps of 100 to badge drawables; any other value leaves
            // nobleTv visible with its previous background.
            switch (user.nb_type) {
                case 100: {
                    nobleTv.setBackgroundResource(R.drawable.nanjue);
                    break;
                }
                case 200: {
                    nobleTv.setBackgroundResource(R.drawable.zijue);
                    break;
                }
                case 300: {
                    nobleTv.setBackgroundResource(R.drawable.bojue);
                    break;
                }
                case 400: {
                    nobleTv.setBackgroundResource(R.drawable.houjue);
                    break;
                }
                case 500: {
                    nobleTv.setBackgroundResource(R.drawable.gongjue);
                    break;
                }
                case 600: {
                    nobleTv.setBackgroundResource(R.drawable.huangdi);
                    break;
                }
            }
        }
    }

    /**
     * Handles an updated user ranking; the early return skips work once the fragment is detached
     * or its activity is finishing.
     */
    @Override
    public void onCharmUsersUpdated(boolean success, ArrayList<CharmUserItem> items,
                                   Object param, Bundle bundles) {
        if (isDetached() || getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // All view work is posted through ThreadPoolManager's main handler.
        ThreadPoolManager.getInstance().getMainHandler().post(() -> {
            // The lambda's locals type, charmFrom and singerId shadow the fields, so the
            // fragment's own values are reached through CharmChildFragment.this in the match check
            // below.
            Bundle params = (Bundle) param;
            String type = params.getString("type");
            int charmFrom = params.getInt("fromType");
            int tap = params.getInt("isFirstTap");
            int rid = params.getInt("rid");
            int singerId = params.getInt("singer");
            // check if requested type and selected type is the same
            if (CharmChildFragment.this.type.equals(type) &&
                    CharmChildFragment.this.charmFrom == charmFrom && firstTap == tap && CharmChildFragment.this.singerId == singerId && roomId == rid) {
                //  获取巅峰榜数据后再请求奖励榜
                adapter.setMode(CharmRankAdapter.MODE_RANK);

                // A matching response switches the adapter to MODE_RANK even on failure; only
                // success replaces userItems and redraws the list, the top-three panel and the
                // header.
                if (success) {
                    userItems.clear();
                    userItems.addAll(items);
                    adapter.notifyDataSetChanged();
                    refreshTop3(0);

                    loadingView.hide();
                    // Every variant from 1 to 5 binds the header, and variant 0 does not.
                    if (charmFrom == 1 || charmFrom == 2 || charmFrom == 3 || charmFrom == 4 || charmFrom == 5) {
                        bindHeader(bundles, params);
                    }
                }
                // When online, the follow-up request is sent with the same keys whether this
                // response succeeded or not; the Loaded callbacks check the keys in the same way.
                if (NetworkUtils.isNetworkConnected()) {
                    // 无网络/联网错误不请求奖励榜
                    rankManager.requestCharmRank(CharmChildFragment.this.type,
                            CharmChildFragment.this.charmFrom, firstTap, roomId, singerId);
                } else {
                    // When offline a toast is shown, and the failure view and the spinner reset
                    // happen only if this response failed.
                    CustomToast.showPlainText(HSingApplication.getInstance(), ResourceHelper.getInstance().getString(R.string.net_is_invalid_tip));
                    if (!success) {
                        noDataView.showLoadFailed();
                        refreshLayout.setRefreshing(false);
                        loadingView.hide();
                    }
                }
            }
        });

    }

    /**
     * Handles a freshly loaded room ranking; unlike the update callbacks, it stops the spinners
     * before the match check, so any response, even a stale or failed one, ends the refresh.
     */
    @Override
    public void onRoomRankLoaded(boolean success, ArrayList<KRoom> items,
                                 Object param, Bundle bundles) {
        if (isDetached() || getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        ThreadPoolManager.getInstance().getMainHandler().post(() -> {
            loadingView.hide();
            refreshLayout.setRefreshing(false);
            Bundle params = (Bundle) param;
            String type = params.getString("type");
            int charmFrom = params.getInt("fromType");
            int tap = params.getInt("isFirstTap");
            int rid = params.getInt("rid");
            int singerId = params.getInt("singer");

            // check if requested type and selected type is the same
            if (!success || !CharmChildFragment.this.type.equals(type)
                    || CharmChildFragment.this.charmFrom != charmFrom || firstTap != tap || CharmChildFragment.this.singerId != singerId || roomId != rid) {
                // A failed or non-matching response changes nothing else, so the list keeps its
                // earlier data.
                return;
            }

            // rank request success, we should stop refreshing here
            refreshLayout.setRefreshing(false);
            // Switching to MODE_ROOM changes both the item count and the binding path in the
            // adapter, so it is done before notifyDataSetChanged.
            adapter.setMode(CharmRankAdapter.MODE_ROOM);
            // refresh list data
            roomItems.clear();
            roomItems.addAll(items);
            adapter.notifyDataSetChanged();
            refreshTop3(1);

            // check if list is empty
            if (roomItems.size() == 0) {
                // An empty room list shows the generic empty text; otherwise the no-data view is
                // hidden.
                noDataView.setNoDataText(ResourceHelper.getInstance().getString(R.string.list_empty));
                noDataView.showNoDataText();
            } else {
                noDataView.hide();
            }
            // The header is bound for variants 1 to 5 only after the empty-state view is settled.
            if (charmFrom == 1 || charmFrom == 2 || charmFrom == 3 || charmFrom == 4 || charmFrom == 5) {
                bindHeader(bundles, params);
            }
        });

    }


    /**
     * Mirrors onCharmUsersUpdated for rooms: a matching response switches to MODE_ROOM even on
     * failure, binds on success, then requests the reward ranking when online.
     */
    @Override
    public void onRoomRankUpdated(boolean success, ArrayList<KRoom> items,
                                  Object param, Bundle bundles) {
        if (isDetached() || getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // Uses the same main-thread posting and shadowed-field match as onCharmUsersUpdated.
        ThreadPoolManager.getInstance().getMainHandler().post(() -> {
            Bundle params = (Bundle) param;
            String type = params.getString("type");
            int charmFrom = params.getInt("fromType");
            int tap = params.getInt("isFirstTap");
            int rid = params.getInt("rid");
            int singerId = params.getInt("singer");

            // check if requested type and selected type is the same
            if (CharmChildFragment.this.type.equals(type)
                    && CharmChildFragment.this.charmFrom == charmFrom && tap == firstTap && CharmChildFragment.this.singerId == singerId && roomId == rid) {
                //  获取巅峰榜数据后再请求奖励榜
                adapter.setMode(CharmRankAdapter.MODE_ROOM);
                // On failure roomItems keeps its old contents, but the mode has already switched
                // to MODE_ROOM.
                if (success) {
                    roomItems.clear();
                    roomItems.addAll(items);
                    adapter.notifyDataSetChanged();
                    refreshTop3(1);

                    loadingView.hide();
                    if (charmFrom == 1 || charmFrom == 2 || charmFrom == 3 || charmFrom == 4 || charmFrom == 5) {
                        bindHeader(bundles, params);
                    }
                }
                // The follow-up request uses the fragment's own keys, so the response it triggers
                // passes the same match check.
                if (NetworkUtils.isNetworkConnected()) {
                    // 无网络/联网错误不请求奖励榜
                    rankManager.requestCharmRank(CharmChildFragment.this.type,
                            CharmChildFragment.this.charmFrom, firstTap, roomId, singerId);
                } else {
                    CustomToast.showPlainText(HSingApplication.getInstance(), ResourceHelper.getInstance().getString(R.string.net_is_invalid_tip));
                    if (!success) {
                        noDataView.showLoadFailed();
                        refreshLayout.setRefreshing(false);
                        loadingView.hide();
                    }
                }

            }
        });
    }

    /**
     * Handles a freshly loaded user ranking; like onRoomRankLoaded, it hides the loading and
     * refresh indicators before checking whether the response is current.
     */
    @Override
    public void onCharmUsersLoaded(boolean success, ArrayList<CharmUserItem> items,
                                    Object param, Bundle bundles) {
        if (isDetached() || getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        ThreadPoolManager.getInstance().getMainHandler().post(() -> {
            // The indicators are reset even for failed or non-matching responses, so a refresh
            // cannot keep spinning.
            loadingView.hide();
            refreshLayout.setRefreshing(false);
            Bundle params = (Bundle) param;
            String type = params.getString("type");
            int charmFrom = params.getInt("fromType");
            int tap = params.getInt("isFirstTap");
            int rid = params.getInt("rid");
            int singerId = params.getInt("singer");

            // check if requested type and selected type is the same
            if (!success || !CharmChildFragment.this.type.equals(type)
                    || CharmChildFragment.this.charmFrom != charmFrom || tap != firstTap || CharmChildFragment.this.singerId != singerId || roomId != rid) {
                return;
            }

            // rank request success, we should stop refreshing here
            refreshLayout.setRefreshing(false);
            adapter.setMode(CharmRankAdapter.MODE_RANK);
            // refresh list data
            userItems.clear();
            userItems.addAll(items);
            adapter.notifyDataSetChanged();
            refreshTop3(0);

            // check if list is empty
            if (userItems.size() == 0) {
                // On tap 0 the empty text is generic; on other taps variant 2 uses the no-room
                // text, variants 3 and 5 use the no-fans text, and the rest use the generic text.
                if (tap == 0) {
                    noDataView.setNoDataText(ResourceHelper.getInstance().getString(R.string.list_empty));
                } else {
                    if (charmFrom == 2) {
                        noDataView.setNoDataText(ResourceHelper.getInstance().getString(R.string.no_rank_room));
                    } else if (charmFrom == 3 || charmFrom == 5) {
                        noDataView.setNoDataText(ResourceHelper.getInstance().getString(R.string.no_rank_fans));
                    } else {
                        noDataView.setNoDataText(ResourceHelper.getInstance().getString(R.string.list_empty));
                    }
                }
                // The empty text is set before showNoDataText, so the view shows the text chosen
                // for this case.
                noDataView.showNoDataText();
            } else {
                noDataView.hide();
            }
            // The header is bound last, after the list and empty state, for variants 1 to 5.
            if (charmFrom == 1 || charmFrom == 2 || charmFrom == 3 || charmFrom == 4 || charmFrom == 5) {
                bindHeader(bundles, params);
            }

        });

    }

    /**
     * Pull-to-refresh reloads everything; the indicator stops when a response reaches
     * onRoomRankLoaded or onCharmUsersLoaded, or an update fails while offline.
     */
    @Override
    public void onRefresh() {
        requestData();
    }

    // no data retry
    @Override
    public void onClick(View v) {
        // Only a click whose view id is no_data_root_layout retries; it hides the no-data view
        // first so the loading view is not covered.
        switch (v.getId()) {
            case R.id.no_data_root_layout:
                noDataView.hide();
                requestData();
                break;
        }
    }

    /**
     * Unregisters from EventBus and the rank manager before super.onDestroy, so no callback
     * reaches this fragment after its views are gone.
     */
    @Override
    public void onDestroy() {
        EventBus.getInstance().unregister(this);
        if (rankManager != null) {
            rankManager.removeListener(this);
        }

        // release is called before dismiss, and the field is cleared so it is not released twice.
        if (popWindow != null) {
            popWindow.release();
            popWindow.dismiss();
            popWindow = null;
        }

        super.onDestroy();
    }

    // 日榜、周榜、月榜的访问上报
    @Override
    protected void reportPageIn() {
        // Page visits are reported only for variant 0 and only for the types "daily", "weekly" and
        // "monthly"; any other type reports nothing.
        if (charmFrom == 0) {
            switch (type) {
                case "daily":
                    ReportUtil.reportType("home_rank_chm_day_access", "");
                    break;
                case "weekly":
                    ReportUtil.reportType("home_rank_chm_week_access", "");
                    break;
                case "monthly":
                    ReportUtil.reportType("home_rank_chm_mon_access", "");
                    break;
            }
        }
    }

    /**
     * Holds the views of one large top row (charm_rank_item_top3), used for the
     * ITEM_TYPE_TOP_CONTRIBUTION view type.
     */
    public static class Top3ViewHolder extends RecyclerView.ViewHolder {
        RoundImageView1 iconView;
        UserNickTextView nameView;
        TextView valueTv, roomNameTv;
        ImageView bgView, valueIcon, roomFlag;
        LinearLayout iconsLayout, medalsLayout;
        ImageView rankTitleIv, richLevelIv, rankLevelIv;
        View rewardLayout;
        TextView rewardTv;
        ImageView rewardIv;

        public Top3ViewHolder(View itemView) {
            super(itemView);
            iconView = (RoundImageView1) itemView.findViewById(R.id.charm_rank_item_top3_icon);
            nameView = (UserNickTextView) itemView.findViewById(R.id.charm_rank_item_top3_name);
            roomNameTv = (TextView) itemView.findViewById(R.id.charm_rank_item_top3_room_name);
            roomFlag = (ImageView) itemView.findViewById(R.id.charm_rank_item_top3_room_flag);
            valueTv = (TextView) itemView.findViewById(R.id.charm_rank_item_top3_value);
            valueIcon = (ImageView) itemView.findViewById(R.id.charm_rank_item_top3_value_ic);
            bgView = (ImageView) itemView.findViewById(R.id.charm_rank_item_top3_bg);

            iconsLayout = (LinearLayout) itemView.findViewById(R.id.icons_ll);
            rankTitleIv = (ImageView) itemView.findViewById(R.id.charm_rank_title_iv);
            richLevelIv = (ImageView) itemView.findViewById(R.id.charm_rich_level_iv);
            rankLevelIv = (ImageView) itemView.findViewById(R.id.charm_rank_level_iv);

            medalsLayout = (LinearLayout) itemView.findViewById(R.id.charm_rank_medals_layout);

            // The reward text and image are looked up inside charm_reward_layout, so the layout
            // must contain that container with both children.
            rewardLayout = itemView.findViewById(R.id.charm_reward_layout);
            rewardTv = (TextView) rewardLayout.findViewById(R.id.charm_reward_tv);
            rewardIv = (ImageView) rewardLayout.findViewById(R.id.charm_reward_iv);
        }
    }

    /**
     * Wraps the seat-grid layout for ITEM_TYPE_TOP3; the binding is created once per holder and
     * reused on every bind.
     */
    public static class Top3BindingViewHolder extends RecyclerView.ViewHolder {

        private SeatGridBinding binding;

        public Top3BindingViewHolder(View itemView) {
            super(itemView);
            binding = DataBindingUtil.bind(itemView);
        }
    }

    /**
     * Holds the views of one normal list row, which is used both for users and for rooms; the
     * binder toggles between avatarView and avatarView2.
     */
    public static class RankItemViewHolder extends RecyclerView.ViewHolder {
        View itemLayout;
        HeadPortraitView avatarView;
        ImageView avatarView2;
        TextView positionTv, charmValueTv, roomNameTv;
        View charmValueLayout;
        ImageView roomFlag;
        NickLayout nickLayout;
        ImageView charmValueIcon;
        LinearLayout iconsLayout, medalsLayout;
        ImageView rankTitleIv, rankLevelIv, richLevelIv;
        View rewardLayout;
        TextView rewardTv;
        ImageView rewardIv, weekStarFrame;
        TextView weekStarTag;

        public RankItemViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.charm_item_rlayout);
            positionTv = (TextView) itemView.findViewById(R.id.charm_rank_position_tv);
            avatarView = (HeadPortraitView) itemView.findViewById(R.id.charm_rank_portrait_iv);
            nickLayout = (NickLayout) itemView.findViewById(R.id.nick_layout);
            roomFlag = (ImageView) itemView.findViewById(R.id.room_flag);
            rankTitleIv = (ImageView) itemView.findViewById(R.id.charm_rank_title_iv);
            richLevelIv = (ImageView) itemView.findViewById(R.id.charm_rich_level_iv);
            rankLevelIv = (ImageView) itemView.findViewById(R.id.charm_rank_level_iv);

            medalsLayout = (LinearLayout) itemView.findViewById(R.id.charm_rank_medals_layout);
            charmValueTv = (TextView) itemView.findViewById(R.id.charm_rank_charm_value);
            iconsLayout = (LinearLayout) itemView.findViewById(R.id.icons_ll);
            roomNameTv = (TextView) itemView.findViewById(R.id.room_name);
            charmValueIcon = (ImageView) itemView.findViewById(R.id.charm_rank_charm_value_icon);
            avatarView2 = (ImageView) itemView.findViewById(R.id.charm_rank_portrait_iv2);
            charmValueLayout = itemView.findViewById(R.id.charm_rank_charm_value_rl);
            rewardLayout = itemView.findViewById(R.id.charm_reward_layout);
            rewardTv = (TextView) rewardLayout.findViewById(R.id.charm_reward_tv);
            rewardIv = (ImageView) rewardLayout.findViewById(R.id.charm_reward_iv);
            weekStarFrame = (ImageView) itemView.findViewById(R.id.week_star_kroom_frame);
            weekStarTag = (TextView) itemView.findViewById(R.id.week_star_kroom_tag);
            // The week star label text is set only when BuildFlavor.isNotIndiaOrGosing() is true;
            // otherwise it keeps the layout's text.
            if (BuildFlavor.isNotIndiaOrGosing()) {
                weekStarTag.setText(HSingApplication.getResString(R.string.week_star_kroom));
            }
        }
    }

    /**
     * An inner class rather than static, because its click handler reads the fragment's charmFrom
     * and firstTap when it opens RankRewardHistoryActivity.
     */
    public class RewardListViewHolder extends RecyclerView.ViewHolder {
        TextView rewardListTv;

        public RewardListViewHolder(View itemView) {
            super(itemView);
            rewardListTv = (TextView) itemView.findViewById(R.id.reward_list_tv);
            rewardListTv.setText(HSingApplication.getResString(R.string.last_reward_list));
            // The extras are "extra_type" set to charmFrom and "extra_index" set to firstTap, and
            // the activity is started through ActivityLauncher with the application context.
            rewardListTv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(HSingApplication.getInstance(), RankRewardHistoryActivity.class);
                    intent.putExtra("extra_type", charmFrom);
                    intent.putExtra("extra_index", firstTap);
                    ActivityLauncher.start(HSingApplication.getInstance(), intent);
                }
            });
        }
    }

    /**
     * The end-of-list row; bindFooter hides its icon and shows the no-more text.
     */
    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        ImageView footerIcon;
        TextView footerTip;

        public FooterViewHolder(View itemView) {
            super(itemView);
            footerIcon = (ImageView) itemView.findViewById(R.id.footer_load_more_iv);
            footerTip = (TextView) itemView.findViewById(R.id.footer_load_more_tip);
        }
    }

    /**
     * An inner class so that its binders can reach the fragment's rewardItems, charmFrom,
     * firstTap, noDataView and startActivity; the row layout depends on charmFrom and mode.
     */
    public class CharmRankAdapter extends RecyclerView.Adapter {
        /**
         * The view-type values start at 10000, so they cannot clash with the default type 0 or
         * with the 1 used by the compact adapter.
         */
        protected static final int MODE_RANK = 0;
        private static final int MODE_ROOM = 1;
        protected static final int ITEM_TYPE_FOOTER = 10000;
        private static final int ITEM_TYPE_TOP_CONTRIBUTION = 10001;
        private static final int ITEM_TYPE_REWARD = 10002;
        private static final int ITEM_TYPE_TOP3 = 10003;

        /**
         * 24dp, used as both the width and the height of reward gift icons drawn inside text.
         */
        private int itemPadding = ScreenUtil.dpToPx(24);
        /**
         * Rank icons for the first three rows, indexed by the 0-based position.
         */
        private int[] giftIcons = {R.drawable.gift_list_1, R.drawable.gift_list_2,
                R.drawable.gift_list_3};
        /**
         * Changed only through setMode, which the fragment calls before every
         * notifyDataSetChanged; getItemCount and the binders read it to choose between userItems
         * and roomItems.
         */
        protected int mode = MODE_RANK;
        public Context context;
        public ArrayList<CharmUserItem> userItems;
        public ArrayList<KRoom> roomItems;

        /**
         * Only the user and room lists are stored; reward rows come from the enclosing fragment's
         * rewardItems.
         */
        public CharmRankAdapter(Context ctx, ArrayList<CharmUserItem> items1,
                                ArrayList<KRoom> items2, ArrayList<RankReward> items3) {
            context = ctx;
            userItems = items1;
            roomItems = items2;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Maps each view type to its layout and holder; every other type, including 0 and 1,
            // becomes a normal RankItemViewHolder row.
            if (viewType == ITEM_TYPE_FOOTER) {
                // load more item
                View view = LayoutInflater.from(context).inflate(R.layout.footer_load_more,
                        parent, false);
                TextView loadMoreTextView = (TextView) view.findViewById(R.id.footer_load_more_tip);
                loadMoreTextView.setText(ResourceHelper.getInstance().getString(R.string.load_more));
                return new FooterViewHolder(view);
            } else if (viewType == ITEM_TYPE_TOP3) {
                View view = LayoutInflater.from(context).inflate(R.layout.item_charm_rank_top3, parent, false);
                return new Top3BindingViewHolder(view);
            } else if (viewType == ITEM_TYPE_TOP_CONTRIBUTION) {
                // top contribution item
                View view = LayoutInflater.from(context).inflate(R.layout.charm_rank_item_top3, parent, false);
                return new Top3ViewHolder(view);
            } else if (viewType == ITEM_TYPE_REWARD) {
                View view = LayoutInflater.from(context).inflate(R.layout.charm_rank_rewrad, parent, false);
                return new RewardListViewHolder(view);
            } else {
                // user charm list item
                View view = LayoutInflater.from(context).inflate(R.layout.charm_rank_item, parent, false);
                return new RankItemViewHolder(view);
            }
        }

        /**
         * Fills the seat grid from the first three users and stops at the first missing one; with
         * 2 users, for example, seats one and two are bound while seat three and the last-reward
         * link keep their old state.
         */
        private void bindTop3Users(final Top3BindingViewHolder holder) {
            SeatGridBinding binding = holder.binding;
            // With no users nothing is bound, and the seat grid keeps its layout defaults.
            if (userItems.size() < 1) return;
            // bind seat 1
            CharmUserItem userItem = userItems.get(0);
            final UserInfo userInfo = userItem.mUserInfo;
            binding.avatarOne.setUserInfo(userInfo);
            binding.avatarOne.showRankFrame(1);
            binding.nickOne.setNickText(userInfo.nick, userInfo.isVip());
            binding.actionOne.setText(String.valueOf(userItem.mValue));
            binding.rootLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), UserSpaceActivity.class);
                    intent.putExtra("uid", userInfo.uid);
                    startActivity(intent);
                }
            });
            bindRewardGift(binding.textOne, userItem, 0);

            // The second user is bound to the "two" views and to leftLayout's click.
            if (userItems.size() < 2) return;
            CharmUserItem userItem2 = userItems.get(1);
            final UserInfo userInfo2 = userItem2.mUserInfo;
            binding.avatarTwo.setUserInfo(userInfo2);
            binding.avatarTwo.showRankFrame(2);
            binding.nickTwo.setNickText(userInfo2.nick, userInfo2.isVip());
            binding.actionTwo.setText(String.valueOf(userItem2.mValue));
            binding.leftLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), UserSpaceActivity.class);
                    intent.putExtra("uid", userInfo2.uid);
                    startActivity(intent);
                }
            });
            bindRewardGift(binding.textTwo, userItem2, 1);


            // The third user is bound to the "three" views and to centerLayout's click, and only
            // after that is the last-reward link set up.
            if (userItems.size() < 3) return;
            CharmUserItem userItem3 = userItems.get(2);
            final UserInfo userInfo3 = userItem3.mUserInfo;
            binding.avatarThree.setUserInfo(userInfo3);
            binding.avatarThree.showRankFrame(3);
            binding.nickThree.setNickText(userInfo3.nick, userInfo3.isVip());
            binding.actionThree.setText(String.valueOf(userItem3.mValue));
            binding.centerLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), UserSpaceActivity.class);
                    intent.putExtra("uid", userInfo3.uid);
                    startActivity(intent);
                }
            });
            bindRewardGift(binding.textThree, userItem3, 2);
            // textFour gets a white background with 60dp and 0dp corner radii built through
            // BackgroundBuilder, and it opens the reward history with the same extras as
            // RewardListViewHolder.
            BackgroundBuilder builder = BackgroundBuilder.factory.setView(binding.textFour);
            builder.setSolidStroke(0xFF_FFFFFF, 0f, 0, 0);
            builder.setCornerRadii(ScreenUtil.dpToPx(60), ScreenUtil.dpToPx(0), ScreenUtil.dpToPx(60), ScreenUtil.dpToPx(0));
            binding.textFour.setText(HSingApplication.getResString(R.string.last_reward_list));
            binding.textFour.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(HSingApplication.getInstance(), RankRewardHistoryActivity.class);
                    intent.putExtra("extra_type", charmFrom);
                    intent.putExtra("extra_index", firstTap);
                    ActivityLauncher.start(HSingApplication.getInstance(), intent);
                }
            });
        }

        /**
         * The reward row is never removed from the adapter, so the positions stay fixed; when
         * there are no rewards it shrinks to 0.33dp and turns invisible instead.
         */
        private void bindRewardList(final RewardListViewHolder holder) {
            if (rewardItems.isEmpty()) {
                holder.itemView.getLayoutParams().height = ScreenUtil.dpToPx(0.33f);
                holder.itemView.setVisibility(View.INVISIBLE);
            } else {
                holder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                holder.itemView.setVisibility(View.VISIBLE);
            }
            // Changing the height through the layout params has no effect until the next layout
            // pass, which requestLayout asks for.
            holder.itemView.requestLayout();
        }

        /**
         * Reads roomItems.get(0) without a size check, so the top row may only be bound when at
         * least one room exists.
         */
        private void bindTopRoom(final Top3ViewHolder holder) {
            final KRoom room = roomItems.get(0);
            Country country = CountryManager.getInstance().getCountryByCode(room.getCountryZone());
            // Tapping posts event 6601 with the room under "extra_kroom_info", but unlike the
            // other room clicks it does not post -102.
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("extra_kroom_info", room);
                    EventBus.EventMessage event = new EventBus.EventMessage(6601);
                    event.extra = bundle;
                    EventBus.getInstance().post(event);
                    ReportUtil.setViewClickContent(v, "K房页面-点击房间榜跳房间");
                }
            });
            ImageLoader.getInstance().showUrlWith(holder.iconView, room.getPic_url(),
                    ImageDefaults.listBgOptions);
            holder.nameView.setText(room.getRname());
            holder.valueTv.setText(room.getScore() + "");
            holder.valueIcon.setImageResource(R.drawable.hot1);
            holder.roomNameTv.setVisibility(View.VISIBLE);
            holder.roomNameTv.setText(room.getOwner_nick());

            holder.roomFlag.setVisibility(View.VISIBLE);
            // The flag view is made visible in every case, but it gets an image only when the
            // country code resolves; otherwise it keeps whatever a recycled holder held.
            if (country != null) {
                ImageLoader.getInstance().showUrl(holder.roomFlag, country.url);
            }
            ImageLoader.getInstance().showResource(holder.bgView, R.drawable.klist_background);
        }

        /**
         * Binds the single top row from userItems.get(0), so at least one user is required.
         */
        private void bindTopUser(final Top3ViewHolder holder) {
            final CharmUserItem item = userItems.get(0);
            final UserInfo user = item.mUserInfo;

            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //发起个人主页的Intent
                    Intent intent = new Intent(getActivity(), UserSpaceActivity.class);
                    intent.putExtra("uid", item.mUserInfo.uid);
                    //Activity开启
                    startActivity(intent);
                    if (charmFrom == 3) {
                        ReportUtil.setViewClickContent(v, "K房页面-点击榜单头像跳个人页");
                    }
                }
            });
            ImageLoader.getInstance().showUrlWith(holder.iconView, user.getMiddleHeadImg(),
                    ImageDefaults.loginOptions);
            holder.medalsLayout.removeAllViews();

            // The badge view is rebuilt on each bind because medalsLayout is emptied first; it is
            // 21.34dp square with a 4dp start margin.
            if (user.isNoble()) {
                ImageView nobleIcon = new ImageView(getActivity());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ScreenUtil.dpToPx(
                        21.34f),
                        ScreenUtil.dpToPx(21.34f));
                layoutParams.setMarginStart(ScreenUtil.dpToPx(4));
                nobleIcon.setImageResource(getRankBadgeRes(item.mUserInfo.nb_type));
                holder.medalsLayout.addView(nobleIcon, layoutParams);
            }
            holder.nameView.setText(user.nick);
            // Both branches set the colour, so a recycled row never keeps the colour of a previous
            // user.
            if (user.isVip()) {
                holder.nameView.setTextColor(HSingApplication.getInstance().getResources().getColor(R.color.red));
            } else {
                holder.nameView.setTextColor(HSingApplication.getInstance().getResources().getColor(R.color.black));
            }
            holder.nameView.setNobleLevel(user.isNoble(), user.nb_type);
            holder.iconsLayout.setVisibility(View.VISIBLE);
            holder.valueTv.setText(item.mValue + "");

            // Variants 4 and 5 show the heart icon, and every other variant shows the admire icon.
            holder.valueIcon.setImageResource(charmFrom == 5 || charmFrom == 4 ? R.drawable.heart_s_radio : R.drawable.icn_admire_38);
            holder.roomNameTv.setVisibility(View.GONE);

            ImageLoader.getInstance().showResource(holder.bgView, R.drawable.klist_background);

            // Same name-based lookup of level drawables as in bindUserInfo.
            holder.rankTitleIv.setBackgroundResource(context.getResources().getIdentifier("song_friends_" + user.singerTitleLv, "drawable", context.getPackageName()));
            holder.rankLevelIv.setBackgroundResource(context.getResources().getIdentifier("song_friends_o" + PageCountUtil.getPageCount(user.singerLv), "drawable", context.getPackageName()));

            if (UrlConfig.isNotHsing() && user.richLv != 0) {
                holder.richLevelIv.setBackgroundResource(UserInfo.getRichLvResIdS(user.richLv));
                holder.richLevelIv.setVisibility(View.VISIBLE);
            } else {
                holder.richLevelIv.setVisibility(View.GONE);
            }

            // The top row takes the first reward; without one the reward area becomes INVISIBLE,
            // keeping its space, whereas list rows use GONE.
            RankReward reward = rewardItems.size() > 0 ? rewardItems.get(0) : null;

            if (reward != null) {
                holder.rewardLayout.setVisibility(View.VISIBLE);

                holder.rewardTv.setText(String.format(Locale.US,
                        HSingApplication.getResString(R.string.charm_reward),
                        reward.getName()));

                ImageLoader.getInstance().showUrl(holder.rewardIv, reward.mImg);

            } else {
                // INVISIBLE keeps the row height the same whether or not a reward exists.
                holder.rewardLayout.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * 绑定用户信息
         */
        protected void bindUserItem(final RankItemViewHolder holder, int position) {
            // Looks up by the data index, which onBindViewHolder has already shifted to make room
            // for the header rows.
            final CharmUserItem item = userItems.get(position);    // 获取用户信息
            final UserInfo user = item.mUserInfo;
            // A user item without user info leaves the recycled row as it was.
            if (user == null) return;

            // A reward for this index moves the value block to the top with a 10dp margin so the
            // reward line fits below it; without one the block is centred and the reward line is
            // GONE.
            RankReward reward = rewardItems.size() > position ? rewardItems.get(position) : null;
            RelativeLayout.LayoutParams charmValueLayoutParams = (RelativeLayout.LayoutParams) holder.charmValueLayout.getLayoutParams();
            if (reward != null) {
                charmValueLayoutParams.removeRule(RelativeLayout.CENTER_VERTICAL);
                charmValueLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                charmValueLayoutParams.topMargin = ScreenUtil.dpToPx(10);
                holder.rewardLayout.setVisibility(View.VISIBLE);
                holder.rewardTv.setText(String.format(Locale.US, HSingApplication.getResString(R.string.charm_reward), reward.getName()));
                ImageLoader.getInstance().showUrl(holder.rewardIv, reward.mImg);
            } else {
                charmValueLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                charmValueLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                charmValueLayoutParams.topMargin = 0;
                holder.rewardLayout.setVisibility(View.GONE);
            }


            // set position text
            if (position < 3) {
                holder.positionTv.setText("");     // 前3名显示名次图标
                ViewGroup.LayoutParams params = holder.positionTv.getLayoutParams();
                params.width = ScreenUtil.dpToPx(18f);
                params.height = ScreenUtil.dpToPx(24f);
                // Positions 0 to 2 show giftIcons at a fixed 18 by 24dp instead of a number.
                holder.positionTv.setBackgroundResource(giftIcons[position]);

            } else {
                ViewGroup.LayoutParams params = holder.positionTv.getLayoutParams();
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

                // From the fourth row on the number is 1-based, so index 3 shows "4", and the icon
                // background and fixed size are cleared for reuse.
                holder.positionTv.setText(String.valueOf(position + 1));
                holder.positionTv.setBackgroundDrawable(null);
            }
            // The medals are cleared on every bind so that recycled rows do not pile up views.
            holder.medalsLayout.removeAllViews();

            holder.nickLayout.setNick(user.nick);

            if (user.isVip()) {
                holder.nickLayout.getNickTextView().setTextColor(HSingApplication.getInstance().getResources().getColor(R.color.red));
            } else {
                holder.nickLayout.getNickTextView().setTextColor(HSingApplication.getInstance().getResources().getColor(R.color.black));
            }
            holder.nickLayout.setNickNobleStyle(user.isNoble(), user.nb_type);
            holder.nickLayout.setNobleIcon(item.mUserInfo.isNoble(), item.mUserInfo.nb_type);
            holder.iconsLayout.setVisibility(View.VISIBLE);
            holder.avatarView2.setVisibility(View.GONE);
            holder.avatarView.setVisibility(View.VISIBLE);
            holder.avatarView.setStepToFirst(true);
            holder.avatarView.setUserInfo(user);
            holder.nickLayout.getNickTextView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.33f);
            holder.nickLayout.setMaxEms(8);
            holder.nickLayout.setIdentity(user.mTagImg);
            holder.rankTitleIv.setBackgroundResource(context.getResources().getIdentifier("song_friends_" + user.singerTitleLv, "drawable", context.getPackageName()));
            holder.rankLevelIv.setBackgroundResource(context.getResources().getIdentifier("song_friends_o" + PageCountUtil.getPageCount(user.singerLv), "drawable", context.getPackageName()));
            if (UrlConfig.isNotHsing() && user.richLv != 0) {
                holder.richLevelIv.setBackgroundResource(UserInfo.getRichLvResIdS(user.richLv));
                holder.richLevelIv.setVisibility(View.VISIBLE);
            } else {
                holder.richLevelIv.setVisibility(View.GONE);
            }
            holder.charmValueTv.setText(String.valueOf(item.mValue));

            // set user info on click
            holder.itemLayout.setTag(Integer.valueOf(position));
            // The index is stored in the tag and read back on click, so the listener opens
            // whichever user is at that index of the current list when it is tapped.
            holder.itemLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (Integer) v.getTag();
                    //发起个人主页的Intent
                    Intent intent = new Intent(getActivity(), UserSpaceActivity.class);
                    intent.putExtra("uid", userItems.get(index).mUserInfo.uid);
                    //Activity开启
                    startActivity(intent);
                    if (charmFrom == 3) {
                        ReportUtil.setViewClickContent(v, "K房页面-点击榜单头像跳个人页");
                    }
                }
            });
            // set charm value icon
            if (charmFrom == 1 || charmFrom == 4) {
                // Variants 1 and 4 show the room line and the hot icon on any tap other than 0 and
                // 2; on those two taps the room line is hidden and the heart or admire icon is
                // used.
                if (firstTap != 0 && firstTap != 2) {
                    holder.roomNameTv.setVisibility(View.VISIBLE);
                    holder.roomNameTv.setText("123");
                    holder.charmValueIcon.setImageResource(R.drawable.hot1);
                } else {
                    holder.roomNameTv.setVisibility(View.GONE);
                    holder.charmValueIcon.setImageResource(charmFrom == 5 || charmFrom == 4 ? R.drawable.heart_s_radio : R.drawable.icn_admire_38);
                }
            } else if (charmFrom == 2) {
                if (firstTap == 0) {
                    holder.roomNameTv.setVisibility(View.VISIBLE);
                    holder.roomNameTv.setText("123");
                    holder.charmValueIcon.setImageResource(R.drawable.hot1);
                } else {
                    holder.roomNameTv.setVisibility(View.GONE);
                    holder.charmValueIcon.setImageResource(R.drawable.hot1);
                }
            } else if (charmFrom == 3 || charmFrom == 5) {
                holder.roomNameTv.setVisibility(View.GONE);
                holder.charmValueIcon.setImageResource(charmFrom == 5 || charmFrom == 4 ? R.drawable.heart_s_radio : R.drawable.icn_admire_38);
            } else if (charmFrom == 0) {
                holder.roomNameTv.setVisibility(View.GONE);
                holder.charmValueIcon.setImageResource(charmFrom == 5 || charmFrom == 4 ? R.drawable.heart_s_radio : R.drawable.icn_admire_38);
            }
        }

        /**
         * The count includes the header and footer rows, so it must agree with getItemViewType and
         * with the index shifts in onBindViewHolder.
         */
        @Override
        public int getItemCount() {
            // Variants 2 and 3 add a reward row and a footer: 5 users give 7 items, and an empty
            // list gives 0.
            if (charmFrom == 2 || charmFrom == 3) {
                int size = mode == MODE_RANK ? userItems.size() : roomItems.size();
                return size == 0 ? 0 : size + 1 + 1;
            }
            // rank mode
            if (mode == MODE_RANK) {
                int size = userItems.size();
                // For the remaining variants in rank mode, 0 users give 1 (footer only), 1 or 2
                // users give 2 (seat grid and footer), and n ≥ 3 users give n−1 (seat grid, n−3
                // rows and a footer); 5 users, for example, give 4.
                return size < 3 ? (size == 0 ? 1 : 2) : size + 1 - 2;
            } else {
                int size = roomItems.size();
                // Room mode adds a reward row and a footer, or shows nothing when empty.
                return size == 0 ? 0 : size + 1 + 1;
            }
        }


        /**
         * Position 0 is usually the header, the last position is the footer, and everything else
         * returns the default type 0, which becomes a normal row.
         */
        @Override
        public int getItemViewType(int position) {
            // For variants 1 and 4 position 0 is the reward row and position 1 is the single top
            // row; the footer sits at size+1 in rank mode, and in room mode only for variant 1.
            if (charmFrom == 1 || charmFrom == 4) {
                if (position == 0) return ITEM_TYPE_REWARD;
                if (position == 1) return ITEM_TYPE_TOP_CONTRIBUTION;
                if (mode == MODE_RANK) {
                    if (position == userItems.size() + 1) return ITEM_TYPE_FOOTER;
                } else if (charmFrom == 1) {
                    if (position == roomItems.size() + 1) return ITEM_TYPE_FOOTER;
                }
                return super.getItemViewType(position);
            } else if (charmFrom == 2 || charmFrom == 3) {
                // For variants 2 and 3, position 0 is the reward row and position size+1 is the
                // footer in either mode; 5 users put the footer at 6.
                if (position == 0) return ITEM_TYPE_REWARD;
                if ((mode == MODE_RANK && position == userItems.size() + 1) ||
                        (mode == MODE_ROOM && position == roomItems.size() + 1)) {
                    return ITEM_TYPE_FOOTER;
                }
                return super.getItemViewType(position);
            } else {
                // rank mode
                if (mode == MODE_RANK) {
                    // Fewer than 3 users means no normal rows: position 0 is the seat grid (or the
                    // footer when the list is empty) and position 1 is the footer.
                    int size = userItems.size();
                    if (size < 3) {
                        // 小于3时，头视图
                        if (size == 0) return ITEM_TYPE_FOOTER;
                        else if (position == 0) return ITEM_TYPE_TOP3;
                        return ITEM_TYPE_FOOTER;
                    }
                    if (position == 0) return ITEM_TYPE_TOP3;
                    // With n ≥ 3 users the footer is at n−2, the last position of an n−1 count;
                    // with 5 users, positions 1 and 2 are rows and 3 is the footer.
                    return position == size - 2 ? ITEM_TYPE_FOOTER : super.getItemViewType(position);
                } else {
                    // Room mode for these variants puts the reward row first and the footer at
                    // size+1.
                    if (position == 0) return ITEM_TYPE_REWARD;
                    return position == roomItems.size() + 1 ? ITEM_TYPE_FOOTER :
                            super.getItemViewType(position);
                }

            }

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The type is recomputed here, so it must match what the same position returned when
            // the holder was created.
            int viewType = getItemViewType(position);
            if (viewType == ITEM_TYPE_FOOTER) {
                bindFooter((FooterViewHolder) holder);
            } else if (viewType == ITEM_TYPE_TOP3) {
                bindTop3Users((Top3BindingViewHolder) holder);
            } else if (viewType == ITEM_TYPE_TOP_CONTRIBUTION) {
                // top 1 item
                if (mode == MODE_RANK) {
                    bindTopUser((Top3ViewHolder) holder);
                } else {
                    bindTopRoom((Top3ViewHolder) holder);
                }
            } else if (viewType == ITEM_TYPE_REWARD) {
                bindRewardList((RewardListViewHolder) holder);
            } else {
                if (mode == MODE_RANK) {
                    // These variants have one header row, so position 1 maps to user index 0;
                    // variant 0 adds 2 because the seat grid at position 0 already shows users 0
                    // to 2, so position 1 maps to index 3.
                    if (charmFrom == 1 || charmFrom == 4 || charmFrom == 2 || charmFrom == 3) {
                        // user item, sub 1 because of header
                        bindUserItem((RankItemViewHolder) holder, position - 1);
                    } else {
                        // first 3 users are shown in the top3 header item
                        bindUserItem((RankItemViewHolder) holder, position + 2);
                    }
                } else {
                    // room item, sub 1 because of header
                    bindRoomItem((RankItemViewHolder) holder, position - 1);
                }
            }
        }

        /**
         * The icon is always hidden and the text is set to the no-more string.
         */
        protected void bindFooter(FooterViewHolder holder) {
            holder.footerIcon.setVisibility(View.GONE);
            holder.footerTip.setText(ResourceHelper.getInstance().getString(R.string.load_no_more));

            // While the no-data view is showing, the footer text is hidden so the two messages do
            // not appear together.
            if (noDataView.getVisibility() == View.VISIBLE) {
                holder.footerTip.setVisibility(View.GONE);
            }
        }

        /**
         * Binds a room into a normal row, mirroring bindUserItem's reward, position and icon
         * layout but showing the room picture in avatarView2.
         */
        protected void bindRoomItem(final RankItemViewHolder holder, int position) {
            final KRoom room = roomItems.get(position);
            final Country country = CountryManager.getInstance().getCountryByCode(
                    room.getCountryZone());

            // The reward is matched by the same index as the room, and the value block moves to
            // the top when a reward is shown.
            RankReward reward = rewardItems.size() > position ? rewardItems.get(position) : null;
            RelativeLayout.LayoutParams charmValueLayoutParams = (RelativeLayout.LayoutParams) holder.charmValueLayout.getLayoutParams();
            if (reward != null) {
                charmValueLayoutParams.removeRule(RelativeLayout.CENTER_VERTICAL);
                charmValueLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                charmValueLayoutParams.topMargin = ScreenUtil.dpToPx(10);
                holder.rewardLayout.setVisibility(View.VISIBLE);
                holder.rewardTv.setText(String.format(Locale.US, HSingApplication.getResString(R.string.charm_reward), reward.getName()));
                ImageLoader.getInstance().showUrl(holder.rewardIv, reward.mImg);
            } else {
                charmValueLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                charmValueLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                charmValueLayoutParams.topMargin = 0;
                holder.rewardLayout.setVisibility(View.GONE);
            }
            // set position text
            if (position < 3) {
                holder.positionTv.setText("");     // 前3名显示名次图标
                ViewGroup.LayoutParams params = holder.positionTv.getLayoutParams();
                params.width = ScreenUtil.dpToPx(18f);
                params.height = ScreenUtil.dpToPx(24f);
                holder.positionTv.setBackgroundResource(giftIcons[position]);

            } else {
                ViewGroup.LayoutParams params = holder.positionTv.getLayoutParams();
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                holder.positionTv.setText(String.valueOf(position + 1));
                holder.positionTv.setBackgroundDrawable(null);
            }

            // set room icon
            holder.avatarView.setVisibility(View.GONE);
            // The round user avatar is hidden and the plain picture view is shown, which
            // bindUserItem reverses when the holder is reused for a user.
            holder.avatarView2.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().showUrlWith(holder.avatarView2, room.getPic_url(),
                    ImageDefaults.listBgOptions);
            holder.nickLayout.setNick(room.getRname());
            holder.nickLayout.getNickTextView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.33f);
            holder.nickLayout.setMaxEms(8);
            holder.roomFlag.setVisibility(View.VISIBLE);
            if (country != null) {
                ImageLoader.getInstance().showUrl(holder.roomFlag, country.url);
            }
            holder.roomNameTv.setText(room.getOwner_nick());
            holder.charmValueTv.setText(String.valueOf(room.getScore()));
            // The index in the tag lets the click read the room from the current roomItems when it
            // is tapped; it posts 6601 with the room and then -102.
            holder.itemLayout.setTag(Integer.valueOf(position));
            holder.itemLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (Integer) v.getTag();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("extra_kroom_info", roomItems.get(index));
                    EventBus.EventMessage event = new EventBus.EventMessage(6601);
                    event.extra = bundle;
                    EventBus.getInstance().post(event);
                    EventBus.getInstance().post(new EventBus.EventMessage(-102));
                    ReportUtil.setViewClickContent(v,
                            "K房页面-点击房间榜跳房间");
                }
            });

            // This branch logic matches bindUserItem's, except that the room line shows the owner
            // nick.
            if (charmFrom == 1 || charmFrom == 4) {
                if (firstTap != 0 && firstTap != 2) {
                    holder.roomNameTv.setVisibility(View.VISIBLE);
                    holder.roomNameTv.setText(room.getOwner_nick());
                    holder.charmValueIcon.setImageResource(R.drawable.hot1);
                } else {
                    holder.roomNameTv.setVisibility(View.GONE);
                    holder.charmValueIcon.setImageResource(charmFrom == 5 || charmFrom == 4 ? R.drawable.heart_s_radio : R.drawable.icn_admire_38);
                }
            } else if (charmFrom == 2) {
                if (firstTap == 0) {
                    holder.roomNameTv.setVisibility(View.VISIBLE);
                    holder.roomNameTv.setText(room.getOwner_nick());
                    holder.charmValueIcon.setImageResource(R.drawable.hot1);
                } else {
                    holder.roomNameTv.setVisibility(View.GONE);
                    holder.charmValueIcon.setImageResource(R.drawable.hot1);
                }
            } else if (charmFrom == 3 || charmFrom == 5) {
                holder.roomNameTv.setVisibility(View.GONE);
                holder.charmValueIcon.setImageResource(charmFrom == 5 || charmFrom == 4 ? R.drawable.heart_s_radio : R.drawable.icn_admire_38);
            } else if (charmFrom == 0) {
                holder.roomNameTv.setVisibility(View.GONE);
                holder.charmValueIcon.setImageResource(charmFrom == 5 || charmFrom == 4 ? R.drawable.heart_s_radio : R.drawable.icn_admire_38);
            }

            // When there is no frame URL the frame shows only for rooms with a week star tag; when
            // there is one, the frame is always shown and loaded with Glide.
            String frameUrl = room.getFrame_resource_url();
            if (TextUtils.isEmpty(frameUrl)) {
                holder.weekStarFrame.setVisibility(room.hasWeekStarTag() ? View.VISIBLE : View.GONE);
            } else {
                holder.weekStarFrame.setVisibility(View.VISIBLE);
                Glide.with(holder.itemView.getContext())
                        .load(frameUrl)
                        .into(holder.weekStarFrame);
            }
            holder.weekStarTag.setVisibility(room.hasWeekStarTag() ? View.VISIBLE : View.GONE);
        }

        /**
         * Shows the reward as an inline image followed by "×count"; when no reward exists for the
         * index the view is made invisible, keeping its space.
         */
        private void bindRewardGift(HSingTextXView view, CharmUserItem item, int position) {
            RankReward reward = rewardItems.size() > position ? rewardItems.get(position) : null;
            if (reward != null) {
                view.setVisibility(View.VISIBLE);
                SpannableStringBuilder builder = new SpannableStringBuilder();
                // Two spaces come first, and the image span covers the second one: start is 1 and
                // end is 2.
                builder.append("  ");
                int start = builder.length() - 1;
                int end = builder.length();
                // With mNum 3 the text becomes "   ×3", three spaces then ×3, and the icon
                // replaces the character at index 1.
                builder.append(" ").append("\u00d7").append(String.valueOf(reward.mNum));
                // The tag combines the text and the image URL of this bind, so each reward gives
                // the view its own tag.
                view.setTag(builder.toString() + reward.mImg);
                ImageRequest.Builder iBuilder = new ImageRequest.Builder();
                iBuilder.url(rewardItems.get(position).mImg);
                // The image is requested at itemPadding, 24dp, in both dimensions, with
                // ic_default_gift passed to the target as the fallback drawable.
                iBuilder.size(itemPadding, itemPadding);
                ImageRequest request = iBuilder.build();
                ImageSpanTarget target = new ImageSpanTarget(view, builder, start, end,
                        itemPadding, R.drawable.ic_default_gift);
                ImageLoader.getInstance().loadInto(request, target);
            } else {
                view.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Maps nb_type 100 to 600 in steps of 100 to noble badge drawables and returns 0 for any other
     * value.
     */
    public int getRankBadgeRes(int nbType) {
        int res = 0;
        switch (nbType) {
            case 100: {
                res = R.drawable.nanjue;
                break;
            }
            case 200: {
                res = R.drawable.zijue;
                break;
            }
            case 300: {
                res = R.drawable.bojue;
                break;
            }
            case 400: {
                res = R.drawable.houjue;
                break;
            }
            case 500: {
                res = R.drawable.gongjue;
                break;
            }
            case 600: {
                res = R.drawable.huangdi;
                break;
            }
        }
        return res;
    }

    /**
     * Used for variants 1 and 4, where the fragment's top-three panel shows the first three
     * entries, so the list holds only the rest plus a footer.
     */
    public class CompactCharmRankAdapter extends CharmRankAdapter {

        public CompactCharmRankAdapter(Context ctx, ArrayList<CharmUserItem> items1,
                                       ArrayList<KRoom> items2, ArrayList<RankReward> items3) {
            super(ctx, items1, items2, items3);
        }

        @Override
        public int getItemCount() {
            int size = mode == MODE_RANK ? userItems.size() : roomItems.size();
            // With 10 entries the count is 8, that is 7 rows and a footer; with 3 or fewer it is
            // 1, the footer alone.
            return Math.max(size - 3, 0) + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Only the last position is the footer; every other position returns 1, which
            // onCreateViewHolder turns into a normal row.
            if (position == getItemCount() - 1) {
                return ITEM_TYPE_FOOTER;
            } else {
                return 1;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Row positions are offset by 3, so position 0 shows the fourth entry of whichever
            // list the mode selects.
            if (getItemViewType(position) == ITEM_TYPE_FOOTER) {
                bindFooter((FooterViewHolder) holder);
            } else {
                // rank mode
                if (mode == MODE_RANK) {
                    // first 3 are skipped in compact mode
                    bindUserItem((RankItemViewHolder) holder, position + 3);
                } else {
                    bindRoomItem((RankItemViewHolder) holder, position + 3);
                }
            }
        }

    }


    /**
     * Nothing is reported when the page is left.
     */
    @Override
    protected void reportPageOut() {

    }
}
