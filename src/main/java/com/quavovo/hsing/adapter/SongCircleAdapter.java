/*
 * Shows SongFriendsCircleItem entries as cards with a cover, song name, author nick, formatted
 * listen count and an optional kind tag, on top of LoadMoreAdapter. Binding reads items by
 * position from circleItems, and a card tap goes to the optional OnItemClickListener with that
 * item and its bind-time position.
 */
package com.quavovo.hsing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.ResourceProvider;
import com.quavovo.hsing.utils.StringFormatter;
import com.quavovo.hsing.utils.image.ImageDefaults;
import com.quavovo.hsing.utils.image.loader.ImageLoader;

import java.util.ArrayList;

public class SongCircleAdapter extends LoadMoreAdapter<SongFriendsCircleItem> {

    public interface OnItemClickListener {
        void onItemClick(SongFriendsCircleItem item, int position);
    }

    /**
     * onBindItem reads items from this field rather than from the base class, so it must index the
     * same items the base class counts.
     */
    private ArrayList<SongFriendsCircleItem> circleItems = null;

    private OnItemClickListener listener;

    private Context context;

    public SongCircleAdapter(Context context, ArrayList<SongFriendsCircleItem> items) {
        this.context = context;
        this.circleItems = items;
        setItems(items);
    }

    @Override
    protected int getItemType(int position) {
        return 0;
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, int position) {
        final SongCircleViewHolder viewHolder = (SongCircleViewHolder) holder;
        final SongFriendsCircleItem item = circleItems.get(position);
        // mType 0 uses the song cover; any other value uses the MV cover.
        if(item.mType == 0) {
            ImageLoader.getInstance().showUrlWith(viewHolder.headView, item.mSongCover,
                    ImageDefaults.listBgOptions);
        }else {
            ImageLoader.getInstance().showUrlWith(viewHolder.headView, item.mMVCover,
                    ImageDefaults.listBgOptions);
        }
        Song mSong = item.mSong;
        // A null song or user clears the text so a recycled card does not keep the previous item's
        // name or author.
        if(mSong != null) {
            viewHolder.nameView.setText(mSong.songName);
        } else {
            viewHolder.nameView.setText(null);
        }
        UserInfo mUserInfo = item.mUserInfo;
        if(mUserInfo != null) {
            viewHolder.authorView.setText(mUserInfo.nick);
        } else {
            viewHolder.authorView.setText(null);
        }

        viewHolder.listenCountView.setText(StringFormatter.formatNumber(item.mListenCount));
        // The tag is hidden first, then shown for chorus modes or MV items: mMode 1 with mType 1
        // gives the MV chorus tag, mMode 2 with mType 0 gives the chorus tag, mMode 0 with mType 1
        // gives the MV tag, and mMode 0 with mType 0 stays hidden.
        viewHolder.tagView.setVisibility(View.GONE);
        if (item.mMode == 1 || item.mMode == 2) {
            viewHolder.tagView.setVisibility(View.VISIBLE);
            if (item.mType == 1) {
                viewHolder.tagView.setBackgroundResource(R.drawable.tag_chorus_mv2);
                viewHolder.tagView.setText(ResourceProvider.getInstance().getString(R.string.mv_chorus));
            }
            else {
                viewHolder.tagView.setBackgroundResource(R.drawable.tag_chorus2);
                viewHolder.tagView.setText(ResourceProvider.getInstance().getString(R.string.chorus));
            }
        }
        else if (item.mType == 1) {
            viewHolder.tagView.setVisibility(View.VISIBLE);
            viewHolder.tagView.setBackgroundResource(R.drawable.tag_mv3);
            viewHolder.tagView.setText(ResourceProvider.getInstance().getString(R.string.mv));
        }
        // The listener field is read at click time, so one set after binding still receives
        // clicks; a null listener makes the tap do nothing.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null) {
                    listener.onItemClick(item, position);
                }
            }
        });
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the context given to the constructor, so that context must be able to
        // inflate this layout.
        View view = LayoutInflater.from(context).inflate(R.layout.item_topic, parent, false);
        return new SongCircleViewHolder(view);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Static with final views, since it only caches the card's child views looked up once at
     * creation.
     */
    private static class SongCircleViewHolder extends RecyclerView.ViewHolder {

        private final ImageView headView;
        private final TextView nameView;
        private final TextView authorView;
        private final TextView tagView;
        private final TextView listenCountView;

        private SongCircleViewHolder(View view) {
            super(view);
            headView = (ImageView) view.findViewById(R.id.head);
            nameView = (TextView) view.findViewById(R.id.name);
            authorView = (TextView) view.findViewById(R.id.author);
            tagView = (TextView) view.findViewById(R.id.tag);
            listenCountView = (TextView) view.findViewById(R.id.headset);
        }

    }
}
