/*
 * Shows one of two rankings chosen by rankType: 1 gives works rows with a rank badge, MV mark and
 * four counts; 2 gives chorus rows with a join-chorus button. The adapter itself is the click
 * listener for both row layouts and the chorus button, with the view id choosing the action and
 * the tag carrying the row position. The chorus button starts KMusicActivity with a copy of the
 * item's song, and either row opens FriendsSongActivity with every song id and the tapped index.
 * canClick and a Handler block repeat chorus taps for one second.
 */
package com.quavovo.hsing.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.ui.recorded.KMusicActivity;
import com.quavovo.hsing.ui.songfriends.FriendsSongActivity;
import com.quavovo.hsing.utils.ActivityLauncher;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.StringFormatter;
import com.quavovo.hsing.utils.image.ImageDefaults;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.views.NickLayout;
import com.quavovo.hsing.views.RoundImageView1;

import java.util.ArrayList;
import java.util.Locale;

public class SongRankAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private ArrayList<SongFriendsCircleItem> items;
    private Context context;
    //1作品排行 2合唱排行
    private int rankType;

    /**
     * Badges for ranks 1 to 3, indexed by position 0 to 2.
     */
    private int[] rankIcons = {R.drawable.gift_list_1, R.drawable.gift_list_2, R.drawable.gift_list_3};
    /**
     * Gate for the chorus button: cleared on a tap and set again when the handler's message
     * arrives.
     */
    private boolean canClick = true;
    private Handler handler;

    public SongRankAdapter(ArrayList<SongFriendsCircleItem> items, int type, Context context) {
        this.items = items;
        this.context = context;
        this.rankType = type;
        // The no-argument Handler binds to the constructing thread's Looper, so the adapter must
        // be built on a thread that has one, such as the main thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Any message reopens the gate; only the delayed message 0 is sent.
                canClick = true;
            }
        };
    }

    /**
     * rankType is fixed for the adapter's life, so the holder type made here always matches the
     * cast in onBindViewHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (rankType == 1) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.list_item_works_rank, parent, false);
            RecyclerView.ViewHolder holder = new WorksRankViewHolder(itemView);
            return holder;
        } else if (rankType == 2) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.list_item_song_chorus_rank, parent, false);
            RecyclerView.ViewHolder holder = new ChorusRankViewHolder(itemView);
            return holder;
        }
        return null;

    }

    /**
     * Removes every pending message and drops the handler, so it belongs at the end of the
     * adapter's use.
     */
    public void releaseHandler() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Dispatches on the same rankType as onCreateViewHolder, so each cast matches the holder
     * created there.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (rankType == 1) {
            bindWorksItem((WorksRankViewHolder) holder, position);
        } else if (rankType == 2) {
            bindChorusItem((ChorusRankViewHolder) holder, position);
        }

    }

    /**
     * Shared by every row; the view id picks the action and the Integer tag set in bind is the row
     * position.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.item_song_chorus_rank_btn:
                // Example: a second tap within 1000 ms of the first finds canClick false and is
                // ignored.
                if (canClick) {
                    canClick = false;
                    int position = (Integer) view.getTag();
                    SongFriendsCircleItem item = items.get(position);
                    // Singer and lyric are set on the clone, not on item.mSong.
                    Song song = (Song) item.mSong.clone();
                    song.setSinger(item.mUserInfo.nick);
                    song.lyricUrl = item.mChorusLyric;
                    Intent intent = new Intent(context, KMusicActivity.class);
                    intent.putExtra("song", song);
                    intent.putExtra("extra_mode", 1);
                    //1:MV 0:音频歌曲
                    intent.putExtra("extra_type", item.mType);
                    // Launches with the uid of the chorus entry's owner.
                    ActivityLauncher.startWithUid(intent, item.mUid);
                    // Reopens the gate after 1000 ms.
                    handler.sendEmptyMessageDelayed(0, 1000);
                    ReportUtil.reportEvent("singsong_acc_detail_chorus_singclick", "");
                    ReportUtil.trackClick(view, "伴奏详情-合唱排行点击加入合唱");
                }
                break;
            case R.id.chorus_rank_rlayout:
            case R.id.works_rank_rlayout:
                // Collects SongId for every item in list order, so the tag position indexes
                // straight into this list. Example: tapping the third row sends all ids with
                // extra_position 2.
                ArrayList<Integer> list = new ArrayList<>();
                if (items != null) {
                    for (int i = 0; i < items.size(); i++) {
                        list.add(items.get(i).mSong.SongId);
                    }
                }
                Intent intent1 = new Intent(context, FriendsSongActivity.class);
                intent1.putExtra("extra_ids", list);
                intent1.putExtra("extra_position", (Integer) view.getTag());
                ActivityLauncher.startActivity(context, intent1);
                // Reporting follows rankType: 1 reports work details, any other value reports
                // chorus details.
                if (rankType == 1) {
                    ReportUtil.reportEvent("singsong_acc_detail_single_detail", "");
                    ReportUtil.trackClick(view, "伴奏详情-作品排行点击进作品详情");
                } else {
                    ReportUtil.reportEvent("singsong_acc_detail_chorus_detail", "");
                    ReportUtil.trackClick(view, "伴奏详情-合唱排行点击进作品详情");
                }
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Top three positions show a badge with empty text; from position 3 on, the text is the
     * 1-based rank, so position 3 shows 4.
     */
    private void bindWorksItem(WorksRankViewHolder holder, int position) {
        SongFriendsCircleItem item = items.get(position);
        if (position < 3) {
            holder.positionText.setBackgroundResource(rankIcons[position]);
            holder.positionText.setText("");
        } else {
            // Clears any badge left on a recycled holder.
            holder.positionText.setBackgroundDrawable(null);
            holder.positionText.setText(position + 1 + "");
        }
        //1视频 0音频
        if (item.mType == 1) {
            holder.mvText.setVisibility(View.VISIBLE);
        } else {
            holder.mvText.setVisibility(View.INVISIBLE);
        }
        holder.nickLayout.setNickText(item.mUserInfo.nick, item.mUserInfo.isVip());
        holder.nickLayout.setIdentity(item.mUserInfo.mTagImg);
        // All four counts go through StringFormatter.formatNumber.
        holder.listenCountText.setText(StringFormatter.formatNumber(item.mListenCount));
        holder.coinsCountText.setText(StringFormatter.formatNumber(item.mCoinsCount));
        holder.commentCountText.setText(StringFormatter.formatNumber(item.mCommentCount));
        holder.praiseCountText.setText(StringFormatter.formatNumber(item.mPraiseCount));
        ImageLoader.getInstance().showUrlWith(holder.portraitImage, item.mUserInfo.getSmallHeadImg(),
                ImageDefaults.loginOptions);
        // The listener and tag are set on each bind, and the tag is read back at click time.
        holder.layout.setOnClickListener(this);
        holder.layout.setTag(position);
    }

    private void bindChorusItem(ChorusRankViewHolder holder, int position) {
        SongFriendsCircleItem item = items.get(position);
        UserInfo userInfo = item.mUserInfo;
        if (position < 3) {
            holder.indexText.setBackgroundResource(rankIcons[position]);
            holder.indexText.setText("");
        } else {
            holder.indexText.setBackgroundDrawable(null);
            holder.indexText.setText((position + 1) + "");
        }
        // Downloaded items get a filled orange button with white text; others get an outlined
        // button with orange text.
        if (item.mIsDownloaded) {
            holder.chorusButton.setBackgroundResource(R.drawable.selector_orange_click_btn);
            holder.chorusButton.setTextColor(context.getResources().getColor(R.color.pure_white));
        } else {
            holder.chorusButton.setBackgroundResource(R.drawable.selector_orange_btn_stroke);
            holder.chorusButton.setTextColor(context.getResources().getColor(R.color.orange));
        }
        // The MV chorus label and the MV mark below both need mMode 2 together with mType 1.
        if (item.mMode == 2 && item.mType == 1)
            holder.chorusButton.setText(ResourceHelper.getInstance().getString(R.string.i_want_mv_chorus));
        else
            holder.chorusButton.setText(ResourceHelper.getInstance().getString(R.string.i_want_chorus));
        holder.chorusButton.setOnClickListener(this);
        holder.chorusButton.setTag(position);

        ImageLoader.getInstance().showUrl(holder.avatarImage, userInfo.getSmallHeadImg());
        holder.nickLayout.setNickText(userInfo.nick, userInfo.isVip());
        holder.nickLayout.setIdentity(userInfo.mTagImg);
        // Inserts the formatted chorus count into the chorus_count_s pattern, using Locale.US.
        holder.countText.setText(String.format(Locale.US,
                ResourceHelper.getInstance().getString(R.string.chorus_count_s),
                StringFormatter.formatNumber(item.mChorusCount)));
        if (item.mMode == 2 && item.mType == 1) {
            holder.mvText.setVisibility(View.VISIBLE);
        } else {
            holder.mvText.setVisibility(View.GONE);
        }
        holder.layout.setOnClickListener(this);
        holder.layout.setTag(position);
    }


    /**
     * The MV label never changes, so it is set once when the holder is created.
     */
    private class WorksRankViewHolder extends RecyclerView.ViewHolder {
        private View layout;
        private TextView positionText;
        private RoundImageView1 portraitImage;
        private NickLayout nickLayout;
        private TextView mvText;
        private TextView listenCountText;
        private TextView coinsCountText;
        private TextView commentCountText;
        private TextView praiseCountText;

        public WorksRankViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.works_rank_rlayout);
            positionText = itemView.findViewById(R.id.list_item_works_rank_position_tv);
            portraitImage = itemView.findViewById(R.id.list_item_works_rank_portrait_iv);
            nickLayout = itemView.findViewById(R.id.nick_layout);
            mvText = itemView.findViewById(R.id.list_item_works_rank_mv_tv);
            mvText.setText(ResourceHelper.getInstance().getString(R.string.mv));

            listenCountText = itemView.findViewById(R.id.works_rank_item_heard);
            coinsCountText = itemView.findViewById(R.id.works_rank_item_gift);
            commentCountText = itemView.findViewById(R.id.works_rank_item_comment);
            praiseCountText = itemView.findViewById(R.id.works_rank_item_good);
        }
    }

    /**
     * The MV label is set once here; binding only toggles its visibility.
     */
    private class ChorusRankViewHolder extends RecyclerView.ViewHolder {
        private View layout;
        private TextView indexText;
        private RoundImageView1 avatarImage;
        private NickLayout nickLayout;
        private TextView mvText;
        private TextView countText;
        private TextView chorusButton;

        public ChorusRankViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.chorus_rank_rlayout);
            indexText = itemView.findViewById(R.id.item_song_chorus_rank_index);
            avatarImage = itemView.findViewById(R.id.item_song_chorus_rank_roundimage);
            nickLayout = itemView.findViewById(R.id.nick_layout);
            mvText = itemView.findViewById(R.id.item_song_chorus_rank_mv_tv);
            mvText.setText(ResourceHelper.getInstance().getString(R.string.mv));

            countText = itemView.findViewById(R.id.item_song_chorus_rank_count);
            chorusButton = itemView.findViewById(R.id.item_song_chorus_rank_btn);
        }
    }
}
