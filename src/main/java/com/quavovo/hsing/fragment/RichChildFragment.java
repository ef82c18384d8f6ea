/*
 * Shows one wealth ranking list in a swipe-refreshable RecyclerView, fed by the shared
 * WealthManager singleton. Every load starts from the cache. loadRankFromCache leads to
 * onCachedRankLoaded, which fills the list and, if the page is visible and online, calls
 * requestRank; that answer arrives in onRankLoaded and replaces the list. Both callbacks do
 * nothing to the list unless their rank type matches this fragment's type, because other ranking
 * pages listen on the same manager. RankAdapter reads the same richItems list the callbacks
 * refill. With top3Type 1, the first three entries share one header row, and a footer row always
 * closes the list.
 */
package com.quavovo.hsing.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valtemex.hsing.R;
import com.valtemex.hsing.databinding.RichRankBinding;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.UserSpaceActivity;
import com.quavovo.hsing.model.RichItem;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.utils.WealthManager;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.utils.image.ImageDefaults;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.views.CustomToast;
import com.quavovo.hsing.views.HSingSwipeRefreshLayout;
import com.quavovo.hsing.views.HeadPortraitView;
import com.quavovo.hsing.views.LoadingDialogView;
import com.quavovo.hsing.views.NickLayout;
import com.quavovo.hsing.views.NoDataView2;
import com.quavovo.hsing.views.RoundImageView1;
import com.quavovo.hsing.views.popwindow.KRoomUserCardPopup;

import java.util.ArrayList;

/**
 * Reads extra_type, extra_load_cache and extra_top3_type from its arguments. Without arguments,
 * type stays 0 and top3Type keeps its field default of 1.
 */
public class RichChildFragment extends BasicLazyLoadFragment implements View.OnClickListener, WealthManager.RankListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Rank period this page shows; both manager callbacks compare it with their rankType before
     * touching the list.
     */
    private int type;
    /**
     * When true, a page that becomes visible again with rows already shown rereads the cache, and
     * that in turn refreshes from the network.
     */
    private boolean loadFromCache;
    private WealthManager dataManager;
    /**
     * The single list instance also held by rankAdapter. Callbacks clear and refill it in place,
     * so the adapter never needs a new reference.
     */
    private ArrayList<RichItem> richItems;
    private HSingSwipeRefreshLayout refreshLayout;
    private LoadingDialogView loadingView;
    private NoDataView2 noDataView;

    private RecyclerView charmRecyclerView;
    private RankAdapter rankAdapter;
    private RelativeLayout myDataLayout;
    private RoundImageView1 myAvatarView;
    private TextView charmValueView;
    private TextView charmNameView;
    private TextView rankNumberView;

    private KRoomUserCardPopup popWindow;

    /**
     * 1 selects the layout with a header row for the top three entries; any other value gives a
     * flat list followed by a footer.
     */
    private int top3Type = 1;

    /**
     * Needs getView() to be non-null, so it can only run after onCreateView. It hides the personal
     * row and its divider, yet still loads the current user's avatar into it.
     */
    private void initMyData() {
        myDataLayout = getView().findViewById(R.id.my_data_rl);
        View divideView = getView().findViewById(R.id.divide_line);
        myAvatarView = getView().findViewById(R.id.my_avatar_riv);
        charmValueView = getView().findViewById(R.id.charm_value_tv);
        charmNameView = getView().findViewById(R.id.charm_name_tv);
        rankNumberView = getView().findViewById(R.id.rank_number_tv);
        myDataLayout.setVisibility(View.GONE);
        divideView.setVisibility(View.GONE);
        ImageLoader.getInstance().showUrlWith(myAvatarView, UserInfoManager.getInstance().getSelfUserInfo().getSmallHeadImg(), ImageDefaults.loginOptions);
    }

    /**
     * Must run after initArgs, because it attaches rankAdapter, which initArgs creates. A fixed
     * size and a null item animator keep whole-list notifications from animating every row.
     */
    private void initViews() {
        refreshLayout = getView().findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        loadingView = getView().findViewById(R.id.loading_view);
        noDataView = getView().findViewById(R.id.no_data_view);
        initMyData();
        noDataView.setOnClickListener(this);
        charmRecyclerView = getView().findViewById(R.id.charm_rv);
        charmRecyclerView.setHasFixedSize(true);
        charmRecyclerView.setItemAnimator(null);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        charmRecyclerView.setLayoutManager(layoutManager);
        charmRecyclerView.setAdapter(rankAdapter);
    }

    /**
     * Both pull-to-refresh and the retry tap go through the cache first; only onCachedRankLoaded
     * issues the network request.
     */
    private void loadRichData() {
        dataManager.loadRankFromCache(type);
    }

    /**
     * Registers with the manager before any load is started, so no callback for this page is
     * missed; dataManager must already be set.
     */
    private void initArgs() {
        dataManager.addRankListener(this);
        richItems = new ArrayList<>();
        rankAdapter = new RankAdapter(getActivity(), richItems);
        Bundle args = getArguments();
        if (args != null) {
            type = args.getInt("extra_type");
            loadFromCache = args.getBoolean("extra_load_cache");
            setTop3Type(args.getInt("extra_top3_type"));
        }
    }

    /**
     * Network result. The loading view is hidden for any rank type, but only a matching type
     * changes the list. For example, a failed load with 20 cached rows on screen keeps those rows
     * and shows nothing more, while a failure with 0 rows shows the load-failed view.
     */
    @Override
    public void onRankLoaded(boolean success, ArrayList<RichItem> data, int rankType, String myValue, String myRank) {
        loadingView.hide();
        if (success && type == rankType) {
            refreshLayout.setRefreshing(false);
            richItems.clear();
            richItems.addAll(data);
            rankAdapter.notifyDataSetChanged();
            // A successful but empty result shows the empty-list text, not the failure view.
            if (richItems.size() == 0) {
                noDataView.setNoDataText(ResourceHelper.getInstance().getString(R.string.list_empty));
                noDataView.showNoDataText();
            } else {
                noDataView.hide();
            }
        } else if (type == rankType) {
            refreshLayout.setRefreshing(false);
            if (richItems.isEmpty()) {
                noDataView.showLoadFailed();
            }
        }
    }

    /**
     * Cache result, and also the only place that starts the network request.
     */
    @Override
    public void onCachedRankLoaded(boolean success, ArrayList<RichItem> data, int rankType, String myValue, String myRank) {
        // The manager can call back after the fragment is detached or its host is finishing;
        // touching views then could fail.
        if (getActivity() == null || getActivity().isFinishing() || isDetached()) { return; }
        if (type != rankType) { return; }
        // A cache miss leaves the current rows and the loading view as they are; the network step
        // below decides what to show.
        if (success) {
            richItems.clear();
            richItems.addAll(data);
            rankAdapter.notifyDataSetChanged();
            loadingView.hide();
        }
        // A page that is not currently shown stops at cached data; its network request waits until
        // onVisibleChanged loads it again.
        if (!getUserVisibleHint()) { return; }
        // When online, requestRank leads to onRankLoaded, which stops the refresh spinner. When
        // offline, the spinner stops here, and if nothing came from the cache the load-failed view
        // replaces the loading view.
        if (NetworkUtils.isNetworkConnected()) {
            dataManager.requestRank(type);
        } else {
            CustomToast.showPlainText(HSingApplication.getContext(), ResourceHelper.getInstance().getString(R.string.net_is_invalid_tip));
            refreshLayout.setRefreshing(false);
            if (!success) {
                noDataView.showLoadFailed();
                loadingView.hide();
            }
        }
    }

    public void setTop3Type(int top3Type) {
        this.top3Type = top3Type;
    }

    /**
     * Pull-to-refresh uses the cache-then-network path, so cached rows come back first and the
     * fresh result then replaces them.
     */
    @Override
    public void onRefresh() {
        loadRichData();
    }

    /**
     * The order matters: initArgs needs dataManager, and initViews needs the adapter that initArgs
     * makes.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        dataManager = WealthManager.getInstance();
        initArgs();
        initViews();
    }

    /**
     * Retries only when the clicked view's id is no_data_root_layout: it hides the no-data view
     * and restarts the cache-then-network load. The click is also passed to the analytics helper.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (v.getId() == R.id.no_data_root_layout) {
            noDataView.hide();
            loadRichData();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rich_child, container, false);
    }

    /**
     * Removes this fragment from the singleton manager's listeners, so the manager stops calling
     * into a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        dataManager.removeRankListener(this);
        if (popWindow != null) {
            popWindow.dismiss();
            popWindow.onCardReady();
            popWindow = null;
        }
    }

    /**
     * On becoming visible with an empty list, a full cache-then-network load runs. With rows
     * already shown, it reloads only when loadFromCache is set; otherwise the rows stay until a
     * pull-to-refresh.
     */
    @Override
    protected void onVisibleChanged(boolean isVisible) {
        if (isVisible) {
            if (richItems == null || richItems.isEmpty()) {
                loadRichData();
            } else {
                if (loadFromCache) {
                    dataManager.loadRankFromCache(type);
                }
            }
        }
    }

    /**
     * Holder for one ordinary ranking row inflated from rich_rank_item.
     */
    public class RankViewHolder extends RecyclerView.ViewHolder {
        View rankItemLayout;
        TextView rankPositionView;
        HeadPortraitView portraitView;
        NickLayout nickView;
        ImageView coinIcon;
        TextView richText;
        View richLayout;
        ImageView richLevelIcon;

        public RankViewHolder(View itemView) {
            super(itemView);
            rankItemLayout = itemView.findViewById(R.id.charm_item_rlayout);
            rankPositionView = itemView.findViewById(R.id.charm_rank_position_tv);
            portraitView = itemView.findViewById(R.id.charm_rank_portrait_iv);
            nickView = itemView.findViewById(R.id.nick_layout);
            coinIcon = itemView.findViewById(R.id.charm_rank_coin_iv);
            richText = itemView.findViewById(R.id.charm_rank_rich_tv);
            richLayout = itemView.findViewById(R.id.charm_rank_rich_layout);
            richLevelIcon = itemView.findViewById(R.id.charm_rank_rich_level_iv);
        }
    }

    /**
     * Holder for the closing footer row; bindFooter hides its icon and shows the no-more text.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {
        ImageView loadMoreIcon;
        TextView loadMoreTip;

        public FooterViewHolder(View itemView) {
            super(itemView);
            loadMoreIcon = itemView.findViewById(R.id.footer_load_more_iv);
            loadMoreTip = itemView.findViewById(R.id.footer_load_more_tip);
        }
    }

    /**
     * Holder for the header row; the data binding gives typed access to the three podium slots.
     */
    public class Top3ViewHolder extends RecyclerView.ViewHolder {
        private RichRankBinding binding;

        public Top3ViewHolder(View itemView) {
            super(itemView);
            binding = DataBindingUtil.bind(itemView);
        }
    }

    /**
     * Maps richItems onto rows of three view types: 10001 is the header, 10000 is the footer, and
     * the default type 0 is an ordinary rank row. In top-3 mode, adapter positions and item
     * indexes differ by two, so getItemCount, getItemViewType and onBindViewHolder must change
     * together.
     */
    public class RankAdapter extends RecyclerView.Adapter {

        /**
         * Badge backgrounds for ranks 1 to 3, indexed by item index 0 to 2 in bindRankItem.
         */
        private int[] top3Colors = new int[]{
                R.drawable.gift_list_1,
                R.drawable.gift_list_2,
                R.drawable.gift_list_3,
        };

        public Context context;
        public ArrayList<RichItem> items;

        public RankAdapter(Context context, ArrayList<RichItem> items) {
            this.context = context;
            this.items = items;
        }

        /**
         * The footer tip is set to the load-more text when the row is created; bindFooter replaces
         * it with the no-more text on every bind.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 10001) {
                View itemView = LayoutInflater.from(context).inflate(R.layout.item_rich_rank_top3, parent, false);
                return new Top3ViewHolder(itemView);
            }
            if (viewType == 10000) {
                View itemView = LayoutInflater.from(context).inflate(R.layout.footer_load_more, parent, false);
                ((TextView) itemView.findViewById(R.id.footer_load_more_tip)).setText(ResourceHelper.getInstance().getString(R.string.load_more));
                return new FooterViewHolder(itemView);
            }
            View itemView = LayoutInflater.from(context).inflate(R.layout.rich_rank_item, parent, false);
            return new RankViewHolder(itemView);
        }

        /**
         * Worked counts in top-3 mode: 0 items give 1 row (footer), 1 or 2 items give 2 rows
         * (header, footer), and 5 items give 5+1-2 = 4 rows (header, rows for items 3 and 4,
         * footer). In flat mode, 5 items give 6 rows.
         */
        @Override
        public int getItemCount() {
            // In top-3 mode the first three items share one header row, plus one footer row
            if (top3Type == 1) {
                if (items.size() < 3) {
                    if (items.size() == 0) {
                        return 1;
                    } else {
                        return 2;
                    }
                } else {
                    return (items.size() + 1) - 2;
                }
            } else {
                return items.size() + 1;
            }
        }

        /**
         * Footer positions follow getItemCount. In top-3 mode with n ≥ 3 items the footer sits at
         * position n-2 (n = 5 gives 3, the last of 4 rows). In flat mode it sits at position n,
         * and with an empty list at position 0. Every other non-header position returns the
         * default type.
         */
        @Override
        public int getItemViewType(int position) {
            if (top3Type == 1) {
                if (items.size() < 3) {
                    if (items.size() == 0) {
                        return  10000;
                    } else {
                        if (position == 0) {
                            return 10001;
                        }
                        return 10000;
                    }
                } else {
                    if (position == 0) {
                        return 10001;
                    } else if (position == items.size() - 2) {
                        return 10000;
                    } else {
                        return super.getItemViewType(position);
                    }
                }
            } else {
                if (items.size() == 0) {
                    if (position == 0) {
                        return 10000;
                    }
                } else {
                    if (position == items.size()) {
                        return 10000;
                    }
                }
                return super.getItemViewType(position);
            }
        }

        /**
         * Calls getItemViewType again to choose the binder; each cast relies on onCreateViewHolder
         * having built the matching holder for that type.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == 10001) {
                bindTop3((Top3ViewHolder) holder);
                return;
            }
            if (getItemViewType(position) == 10000) {
                bindFooter((FooterViewHolder) holder);
            } else {
                // Skip the two extra items shown in the top-3 header row
                if (top3Type == 1) {
                    // Position 1 is the first row after the header, so adding 2 gives item index
                    // 3, the fourth entry.
                    bindRankItem((RankViewHolder) holder, position + 2);
                } else {
                    bindRankItem((RankViewHolder) holder, position);
                }
            }
        }

        /**
         * position here is an item index, not an adapter position. Indexes 0 to 2 get a badge
         * image and no text; later indexes show index+1, so index 3 shows "4". In top-3 mode
         * indexes start at 3, so the badges appear only in the flat list.
         */
        private void bindRankItem(RankViewHolder holder, int position) {
            final RichItem richItem = items.get(position);
            final UserInfo userInfo = richItem.mUserInfo;
            if (position < 3) {
                holder.rankPositionView.setText("");
                int resId = top3Colors[position];
                holder.rankPositionView.setBackgroundResource(resId);
            } else {
                holder.rankPositionView.setText(String.valueOf(position + 1));
                holder.rankPositionView.setBackgroundDrawable(null);
            }
            // Holders are recycled across users, so the portrait, nick, text size and identity tag
            // are set again on every bind.
            holder.portraitView.setStepToFirst(true);
            holder.portraitView.setUserInfo(userInfo);
            holder.nickView.setNickText(userInfo.nick, userInfo.isVip());
            holder.nickView.getNickTextView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.33f);
            holder.nickView.setMaxEms(8);
            holder.nickView.setIdentity(userInfo.mTagImg);
            // The value row is hidden when mValue equals -101; any other value, including 0, is
            // shown as a number.
            if (richItem.mValue != -101) {
                holder.richLayout.setVisibility(View.VISIBLE);
                holder.richText.setText(String.valueOf(richItem.mValue));
            } else {
                holder.richLayout.setVisibility(View.GONE);
            }
            // The level icon appears only for a positive level and is hidden otherwise, so a
            // recycled row never keeps a previous user's icon.
            if (userInfo.richLv > 0) {
                holder.richLevelIcon.setVisibility(View.VISIBLE);
                holder.richLevelIcon.setBackgroundResource(UserInfo.getRichLvResIdM(userInfo.richLv));
            } else {
                holder.richLevelIcon.setVisibility(View.GONE);
            }
            // The tag holds the item index. userInfo is captured as final, so the tap opens the
            // space of the user bound at this bind.
            holder.rankItemLayout.setTag(Integer.valueOf(position));
            holder.rankItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), UserSpaceActivity.class);
                    intent.putExtra("uid", userInfo.uid);
                    startActivity(intent);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }

        private void bindFooter(FooterViewHolder holder) {
            holder.loadMoreIcon.setVisibility(View.GONE);
            holder.loadMoreTip.setText(ResourceHelper.getInstance().getString(R.string.load_no_more));
        }

        /**
         * Fills up to three podium slots from items 0, 1 and 2 and stops at the first missing
         * entry; with 2 items, the third slot is not touched. Each filled slot opens that user's
         * space on tap, and slot 1's listener sits on the whole root layout.
         */
        private void bindTop3(Top3ViewHolder holder) {
            if (items.size() < 1) { return; }
            RichRankBinding binding = holder.binding;
            RichItem item1 = items.get(0);
            UserInfo info1 = item1.mUserInfo;
            binding.headTop1.setUserInfo(info1);
            binding.headTop1.showRankFrame(1);
            binding.nameTextTop1.setNickText(info1.nick, info1.isVip());
            binding.coinTextTop1.setText(String.valueOf(item1.mValue));
            if (info1.richLv > 0) {
                binding.rankIconTop1.setVisibility(View.VISIBLE);
                binding.rankIconTop1.setBackgroundResource(UserInfo.getRichLvResIdM(info1.richLv));
            } else {
                binding.rankIconTop1.setVisibility(View.GONE);
            }
            binding.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), UserSpaceActivity.class);
                    intent.putExtra("uid", info1.uid);
                    startActivity(intent);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            // With fewer than two entries the second and third slots are left as they are.
            if (items.size() < 2) { return; }
            RichItem item2 = items.get(1);
            UserInfo info2 = item2.mUserInfo;
            binding.headTop2.setUserInfo(info2);
            binding.headTop2.showRankFrame(2);
            binding.nameTextTop2.setNickText(info2.nick, info2.isVip());
            binding.coinTextTop2.setText(String.valueOf(item2.mValue));
            if (info2.richLv > 0) {
                binding.rankIconTop2.setVisibility(View.VISIBLE);
                binding.rankIconTop2.setBackgroundResource(UserInfo.getRichLvResIdM(info2.richLv));
            } else {
                binding.rankIconTop2.setVisibility(View.GONE);
            }
            binding.top2Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), UserSpaceActivity.class);
                    intent.putExtra("uid", info2.uid);
                    startActivity(intent);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            // The third slot is filled only when at least three entries exist.
            if (items.size() < 3) { return; }
            RichItem item3 = items.get(2);
            UserInfo info3 = item3.mUserInfo;
            binding.headTop3.setUserInfo(info3);
            binding.headTop3.showRankFrame(3);
            binding.nameTextTop3.setNickText(info3.nick, info3.isVip());
            binding.coinTextTop3.setText(String.valueOf(item3.mValue));
            if (info3.richLv > 0) {
                binding.rankIconTop3.setVisibility(View.VISIBLE);
                binding.rankIconTop3.setBackgroundResource(UserInfo.getRichLvResIdM(info3.richLv));
            } else {
                binding.rankIconTop3.setVisibility(View.GONE);
            }
            binding.top3Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), UserSpaceActivity.class);
                    intent.putExtra("uid", info3.uid);
                    startActivity(intent);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }
}
