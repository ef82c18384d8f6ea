/*
 * Binds clan search results into RecyclerView rows showing avatar, name, level, member, works and
 * id counts, a description and an optional frame image. The list given to the constructor is both
 * handed to the base class through setItems and read by position in onBindItem, so the two must
 * stay the same list object. Each row container stores its position as its tag and uses the
 * adapter as its click listener. A click forwards the container's view id and that position to the
 * IntPairCallback.
 */
package com.quavovo.hsing.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.callback.IntPairCallback;
import com.quavovo.hsing.model.Clan;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.StringFormatter;
import com.quavovo.hsing.utils.image.ImageDefaults;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.views.StrokeTextView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Rows come from the clans list; the callback receives (view id, row position) on each row click.
 */
public class ClanSearchAdapter extends LoadMoreAdapter<Clan> implements View.OnClickListener {
    private final Context context;
    private final ArrayList<Clan> clans;
    private final IntPairCallback listener;

    public ClanSearchAdapter(Context context, ArrayList<Clan> _clans, IntPairCallback listener) {
        this.context = context;
        this.clans = _clans;
        this.listener = listener;
        setItems(clans);
    }

    @Override
    public int getItemType(int position) {
        // Every clan row reports the single type -101, and onCreateItemViewHolder ignores
        // viewType, so all rows share one layout.
        return -101;
    }

    @Override
    public void onBindItem(RecyclerView.ViewHolder h, int position) {
        ClanViewHolder holder = (ClanViewHolder) h;
        // The listener is cleared first so that a recycled holder bound to a null clan does not
        // keep the previous clan's click handler and stale position tag.
        holder.container.setOnClickListener(null);
        Clan clan = clans.get(position);
        if (clan != null) {
            holder.container.setOnClickListener(this);
            holder.container.setTag(position);
            //set clan avatar
            ImageLoader.getInstance().showUrlWith(holder.avatarView, clan.avatar, ImageDefaults.clanAvatarOptions);
            //clan name
            holder.nameView.setText(clan.familyName);
            // clan.levelInfo must be non-null here; its level number fills the integer placeholder
            // of the level_d string, formatted with Locale.US so digits stay ASCII.
            holder.levelView.setText(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.level_d), clan.levelInfo.level));
            // The 0.33dp stroke is converted to pixels for the current screen density before it is
            // applied.
            holder.levelView.setStrokeWidth(ScreenUtil.dpToPx(0.33F));
            holder.levelView.setStrokeColor(0xFFFF8A37);
            holder.memberView.setText(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.member_d), clan.memberNum));
            holder.worksView.setText(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.works_d), clan.songNum));
            holder.idView.setText(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.id_d), clan.fid));
            // Both a null and an empty description fall back to the clan_no_desc placeholder text.
            if (TextUtils.isEmpty(clan.description)) {
                holder.descView.setText(ResourceHelper.getInstance().getString(R.string.clan_no_desc));
            } else {
                holder.descView.setText(StringFormatter.collapseBlankLines(clan.description));
            }
            //帮会装扮或包厢装扮
            String frame = clan.getFamilyFrame();
            // With no clan frame URL, the bundled week-star frame is shown only when the clan has
            // a week-star tag and is hidden otherwise. A non-empty frame URL is always shown.
            if (TextUtils.isEmpty(frame)) {
                //todo 增加包厢装扮
                holder.frameView.setVisibility(clan.hasWeekStarTag() ? View.VISIBLE : View.GONE);
                ImageLoader.getInstance().showResource(holder.frameView, R.drawable.week_star_kroom_frame_icon2);
            } else {
                holder.frameView.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().showUrl(holder.frameView, frame);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.list_item_search_clan, parent, false);
        return new ClanViewHolder(v);
    }

    @Override
    public int getItemCount() {
        // The clans (the base class's items) and its load-more row, which asks for the next page.
        return super.getItemCount();
    }
    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // Both branches send the same (view id, position) pair; total_rl is the row container that
        // received the listener in onBindItem.
        switch (v.getId()) {
            case R.id.total_rl: {
                // The tag is the Integer position set during binding, and the listener is only
                // attached after that tag is set.
                listener.onValuesChanged(R.id.total_rl, (Integer) v.getTag());
                break;
            }
            default: {
                listener.onValuesChanged(v.getId(), (Integer) v.getTag());
            }
        }
        // Analytics click tracking runs after the callback has handled the click.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Looks up each child view once per inflated row so that binding can reuse the references.
     */
    public static class ClanViewHolder extends RecyclerView.ViewHolder {
        ConstraintLayout container;
        TextView nameView;
        ImageView avatarView;
        StrokeTextView levelView;
        TextView memberView;
        TextView worksView;
        TextView idView;
        TextView descView;
        ImageView frameView;

        public ClanViewHolder(View view) {
            super(view);
            container = view.findViewById(R.id.total_rl);
            nameView = view.findViewById(R.id.search_clan_name);
            avatarView = view.findViewById(R.id.search_clan_avatar);
            levelView = view.findViewById(R.id.search_clan_level);
            memberView = view.findViewById(R.id.search_clan_member);
            worksView = view.findViewById(R.id.search_clan_work);
            idView = view.findViewById(R.id.search_clan_id);
            descView = view.findViewById(R.id.search_clan_desc);
            // The placeholder description is shown until the first bind overwrites it.
            descView.setText(ResourceHelper.getInstance().getString(R.string.clan_no_desc));
            frameView = view.findViewById(R.id.week_star_kroom_frame);
        }
    }
}
