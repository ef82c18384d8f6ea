/*
 * Backs a recommendation module that lists either song works or karaoke rooms, using one of three
 * layouts. setData loads song items, empties the room list and records the column count and
 * whether ranks show. Counting, typing and binding then take the room path only when roomItems is
 * non-empty. One column gives the duet layout for every row; otherwise a grid layout is used,
 * forced to a fixed width when showing rooms. Clicks on a bound row come back through the
 * adapter's own onClick, which hands the row position and the stored sourceType to the
 * OnItemClickListener.
 */
package com.quavovo.hsing.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.model.KRoom;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.utils.image.loader.ImageRequest;
import com.quavovo.hsing.views.ImageSizeTarget;
import com.quavovo.hsing.views.NickLayout;
import com.quavovo.hsing.views.RoundImageView1;
import com.quavovo.hsing.views.UserNickTextView;

import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.ArrayList;

public class RecommendModuleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<SongFriendsCircleItem> songItems;
    private ArrayList<KRoom> roomItems;
    /**
     * True when setData received one column, which switches every row to the duet layout.
     */
    private boolean singleColumn;
    private boolean showRank;
    private int sourceType;
    /**
     * Read at bind time and also when a RecommendViewHolder is built. Holders created before
     * setData keep the sizing from the value they saw then.
     */
    private int columns;
    
    /**
     * Three request settings that differ only in size and fallback drawable: 24dp avatars, 85.33dp
     * song covers and 42.67dp room covers. Each one gets a fresh Builder, so settings from one
     * cannot carry into the next.
     */
    private final ImageRequest portraitOptions;
    private final ImageRequest coverOptions;
    private final ImageRequest smallCoverOptions;

	public RecommendModuleAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		songItems = new ArrayList<>();
		roomItems = new ArrayList<>();
		ImageRequest.Builder builder = new ImageRequest.Builder();
		builder.fallbackRes(R.drawable.login_ic_hp_nor);
		builder.errorRes(R.drawable.login_ic_hp_nor);
		builder.placeholder(R.drawable.login_ic_hp_nor);
		builder.size(ScreenUtil.dpToPx(24), ScreenUtil.dpToPx(24));
		portraitOptions = builder.build();
		
		builder = new ImageRequest.Builder();
        builder.fallbackRes(R.drawable.hsing_list_bg);
        builder.errorRes(R.drawable.hsing_list_bg);
        builder.placeholder(R.drawable.hsing_list_bg);
        builder.size(ScreenUtil.dpToPx(85.33f), ScreenUtil.dpToPx(85.33f));
        coverOptions = builder.build();

        builder = new ImageRequest.Builder();
        builder.fallbackRes(R.drawable.hsing_list_bg);
        builder.errorRes(R.drawable.hsing_list_bg);
        builder.placeholder(R.drawable.hsing_list_bg);
        builder.size(ScreenUtil.dpToPx(42.67f), ScreenUtil.dpToPx(42.67f));
        smallCoverOptions = builder.build();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		 RecyclerView.ViewHolder holder = null;
	     // Type 1 inflates the duet layout. Types 2 and 3 share the grid layout, and 3 forces its
	     // width to 96dp. Any other type leaves the holder null.
	     switch (viewType) {
	         case 1:
	            View view = inflater.inflate(R.layout.item_in_reco_module2, parent, false);
	            holder = new DuetViewHolder(view);
	            break;
	         case 2: {
	            View v = inflater.inflate(R.layout.item_in_reco_module3, parent, false);
	            holder = new RecommendViewHolder(v);
	            break;
	         }
	         case 3: {
	             View v = inflater.inflate(R.layout.item_in_reco_module3, parent, false);
	             v.getLayoutParams().width = ScreenUtil.dpToPx(96);
	             holder = new RecommendViewHolder(v);
	             break;
	         }
	     }
	     return holder;
	}
	
	/**
	 * Receives the clicked row, its adapter position from the last bind, and the sourceType from
	 * the last setData.
	 */
	public interface OnItemClickListener {
	        void onItemClick(View view, int position, int sourceType);
	    }
	    
	    public OnItemClickListener listener;
	    public void setOnItemClickListener(OnItemClickListener listener) {
	        this.listener = listener;
	    }

	/**
	 * Replaces the song list with data's items (none when data is null), empties the room list and
	 * refreshes every row. columns == 1 selects the duet layout, and show turns the rank badges
	 * on.
	 */
	public void setData(ArrayList<SongFriendsCircleItem> data, int sourceType, int columns, boolean show) {
	    this.sourceType = sourceType;
		songItems.clear();
        roomItems.clear();
		if(data != null) {
            songItems.addAll(data);
        }
        this.columns = columns;
		singleColumn = columns == 1;
		showRank = show;
		notifyDataSetChanged();
	}
	
	@Override
	public int getItemCount() {
		// Rooms take priority whenever any are present; otherwise the song list size is the count.
		if(roomItems.isEmpty()) {
            return songItems.size();
		} else {
            return roomItems.size();
		}
	}
	
	@Override
	public int getItemViewType(int position) {
		// The type depends on adapter state, not on the position. One column gives 1; more columns
		// give 2 for songs and 3 for rooms.
		if (singleColumn) {
			return 1;
		} else {
			if(roomItems.isEmpty()) {
	            return 2;
			} else {
			    return 3;
			}
		}
	}

	@Override
	@SensorsDataInstrumented
	public void onClick(View v) {
		// The position comes from the tag written during binding. This handler is attached only
		// while a listener is set.
		int pos = (Integer) v.getTag();
		listener.onItemClick(v, pos, sourceType);
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
	    int viewType = this.getItemViewType(position);
		SongFriendsCircleItem item = null;
        KRoom room = null;
        // A song item without user info returns before any view is touched, so the holder keeps
        // what it showed for its previous item.
        if(roomItems.isEmpty()) {
            item = songItems.get(position);
            if(item.mUserInfo == null) {
                return;
            }
		} else {
		    room = roomItems.get(position);
		}
		if(viewType == 1) {
		    DuetViewHolder duetVH = (DuetViewHolder) holder;
		    // Both portraits are cleared first, so a recycled row does not show the previous pair
		    // while new images load.
		    duetVH.leftPortrait.setImageBitmap(null);
		    duetVH.rightPortrait.setImageBitmap(null);
		    // Builds text such as "A & B" from the partner's and the user's nicks. With no
		    // partner, only the user's nick is shown.
		    String names = "";
		    if(item.mPartnerUserInfo != null) {
		        ImageLoader.getInstance().showUrlWith(duetVH.leftPortrait, item.mPartnerUserInfo.getMiddleHeadImg(), portraitOptions);
		        names = item.mPartnerUserInfo.nick + " & ";
		    }
		    if(item.mUserInfo != null) {
                ImageLoader.getInstance().showUrlWith(duetVH.rightPortrait, item.mUserInfo.getMiddleHeadImg(), portraitOptions);
                names = names + item.mUserInfo.nick;
            }
		    duetVH.userNames.setText(names);
		    duetVH.listenCount.setText(item.mListenCount+"");
		    duetVH.songName.setText(item.mSong.getSongName());
		    
		    if (this.listener != null) {
	            duetVH.itemView.setTag(position);
	            duetVH.itemView.setOnClickListener(this);
	        }
		} else if(viewType == 2 || viewType == 3) {
			final RecommendViewHolder holderView = (RecommendViewHolder) holder;
			// Below four columns the cover is made square. The listener waits for a layout pass
			// with non-zero width, removes itself so it acts once, then sets height to that width;
			// a cover 300px wide becomes 300px tall. Each such bind registers a new listener. At
			// four or more columns, the holder constructor fixes the size instead.
			if(columns < 4) {
			    // make the cover as tall as it is wide once it has been laid out
			    holderView.itemLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
	                @Override
	                public void onGlobalLayout() {
	                    int width;
	                    ViewGroup.LayoutParams params = holderView.itemLayout.getLayoutParams();
	                    width = holderView.itemLayout.getWidth();
	                    if (width == 0) {
	                        return;
	                    } else {
	                        holderView.itemLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
	                        params.height = width;
	                        holderView.itemLayout.setLayoutParams(params);
	                    }
	                }
	      
	            });
	        }
			
			// Song rows use the listen-count icon and hide the room tag. The tag text is also
			// cleared, so a recycled room row's tag does not linger.
			if(roomItems.isEmpty()) {
    			holderView.nickLayout.setNickText(item.mUserInfo.nick, item.mUserInfo.isVip());
    			holderView.headphoneIcon.setBackgroundResource(R.drawable.ic_listen_count3);
    			holderView.tagLayout.setVisibility(View.GONE);
    	        holderView.tagText.setText("");
    			
			} else {
                holderView.nickLayout.setNickText(room.getRname(), false);
                holderView.headphoneIcon.setBackgroundResource(R.drawable.icn_people);
                // A non-empty tag is drawn according to tag_type. Type 1 uses shape_live_tag1 with
                // the tag icon, 2 uses shape_live_tag2 without the icon, and 3 uses
                // shape_live_tag1 without the icon. Any other type, or an empty tag, hides it.
                // Shown tags get 4dp start and 6dp end padding.
                if(!TextUtils.isEmpty(room.getTag())) {
                    int pading = ScreenUtil.dpToPx(4);
                    int paddingRight = ScreenUtil.dpToPx(6);
                    switch(room.getTag_type()) {
                        case 1:
                            holderView.tagLayout.setVisibility(View.VISIBLE);
                            holderView.tagLayout.setBackgroundResource(R.drawable.shape_live_tag1);
                            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                holderView.tagLayout.setPaddingRelative(pading, 0, paddingRight, 0);
                            } else {
                                holderView.tagLayout.setPaddingRelative(pading, 0, paddingRight, 0);
                            }
                            holderView.tagIcon.setVisibility(View.VISIBLE);
                            holderView.tagText.setText(room.getTag());
                            break;
                            
                        case 2:
                            holderView.tagLayout.setVisibility(View.VISIBLE);
                            holderView.tagLayout.setBackgroundResource(R.drawable.shape_live_tag2);
                            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                holderView.tagLayout.setPaddingRelative(pading, 0, paddingRight, 0);
                            } else {
                                holderView.tagLayout.setPaddingRelative(pading, 0, paddingRight, 0);
                            }
                            holderView.tagIcon.setVisibility(View.GONE);
                            holderView.tagText.setText(room.getTag());
                            break;
                            
                        case 3:
                            holderView.tagLayout.setVisibility(View.VISIBLE);
                            holderView.tagLayout.setBackgroundResource(R.drawable.shape_live_tag1);
                            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                holderView.tagLayout.setPaddingRelative(pading, 0, paddingRight, 0);
                            } else {
                                holderView.tagLayout.setPaddingRelative(pading, 0, paddingRight, 0);
                            }
                            holderView.tagIcon.setVisibility(View.GONE);
                            holderView.tagText.setText(room.getTag());
                            break;
                            
                        default:
                            holderView.tagLayout.setVisibility(View.GONE);
                            holderView.tagText.setText("");
                            break;
                    }
                } else {
                    holderView.tagLayout.setVisibility(View.GONE);
                    holderView.tagText.setText("");
                }
			}
			
			// Nick styling is reapplied on every bind: 13.33dip, at most 5 ems, black.
			UserNickTextView nickTv = holderView.nickLayout.getNickTextView();
			nickTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.33f);
            nickTv.setMaxEms(5);
            nickTv.setTextColor(context.getResources().getColor(R.color.black));
			
			// Ranks show only when enabled. Positions 0-2 use drawables named rank_1 to rank_3
			// with empty text. Positions 3-98 show the number over rank_other, so position 10
			// shows "11". Position 99 and beyond hide the badge.
			if(position < 3 && showRank) {
			    holderView.rankText.setVisibility(View.VISIBLE);
			    holderView.rankText.setText("");
			    int id = context.getResources().getIdentifier("rank_"+(position+1), "drawable", context.getPackageName());
			    holderView.rankText.setBackgroundResource(id);
			} else if(position < 99 && showRank) {
			    holderView.rankText.setVisibility(View.VISIBLE);
                holderView.rankText.setText((position+1)+"");
                holderView.rankText.setBackgroundResource(R.drawable.rank_other);
			} else {
			    holderView.rankText.setVisibility(View.GONE);
			}
			
			// Song rows hide the room mode tag and show song name and listens. The portrait is
			// cleared before any image is chosen.
			if(roomItems.isEmpty()) {
			    holderView.modeTag.setVisibility(View.GONE);
			    holderView.nickLayout.setIdentity(item.mUserInfo.mTagImg);
			    holderView.songNameText.setVisibility(View.VISIBLE);
                holderView.songNameText.setText(item.mSong.getSongName());
                holderView.listenNumText.setText(item.mListenCount+"");
                
                holderView.chorusTag.setVisibility(View.GONE);
                holderView.portrait.setImageBitmap(null);
                // Duet rows show a chorus tag. Only an MV duet switches to the MV chorus tag and
                // loads its MV cover, so an audio duet keeps the cleared portrait. Single MV rows
                // show the MV tag, cover and play icon. Single audio rows show the singer's head
                // image with no play icon.
                if(item.mMode == 1) {//Duet
                    holderView.mvCoverPlay.setVisibility(View.GONE);
                    holderView.chorusTag.setVisibility(View.VISIBLE);
                    holderView.chorusTag.setBackgroundResource(R.drawable.tag_chorus);
                    holderView.chorusTag.setText(R.string.chorus);
                    if(item.mType == 1) {//MV
                        holderView.chorusTag.setBackgroundResource(R.drawable.tag_chorus_mv);
                        holderView.chorusTag.setText(R.string.mv_chorus);
                        ImageLoader.getInstance().showUrlWith(holderView.portrait, item.mMVCover, coverOptions);
                    }
                } else {//Single
                    if(item.mType == 1) {//MV
                        holderView.chorusTag.setVisibility(View.VISIBLE);
                        holderView.chorusTag.setBackgroundResource(R.drawable.tag_mv2);
                        holderView.chorusTag.setText(R.string.mv);
                        ImageLoader.getInstance().showUrlWith(holderView.portrait, item.mMVCover, coverOptions);
                        holderView.mvCoverPlay.setVisibility(View.VISIBLE);
                    } else {//Audio
                        ImageLoader.getInstance().showUrlWith(holderView.portrait, item.mUserInfo.getMiddleHeadImg(), coverOptions);
                        holderView.mvCoverPlay.setVisibility(View.GONE);
                    }
                }
			} else {
                // Room rows hide the song name and chorus tag, and show the user count where songs
                // show listens.
                holderView.modeTag.setVisibility(View.VISIBLE);
                holderView.songNameText.setVisibility(View.GONE);
                holderView.chorusTag.setVisibility(View.GONE);
                holderView.portrait.setImageBitmap(null);
                holderView.nickLayout.setIdentity(null);
                holderView.listenNumText.setText(room.getUsers() + "");
                // Live rooms show the anchor's avatar and other rooms show the room picture, both
                // at the small cover size.
                if(room.isLiving()) {
                    ImageLoader.getInstance().showUrlWith(holderView.portrait, room.getAnchorAvatar(), smallCoverOptions);
                } else {
                    ImageLoader.getInstance().showUrlWith(holderView.portrait, room.getPic_url(), smallCoverOptions);
                }
                // The mode badge checks PK first, then radio, then live, and otherwise shows sing.
                // A live room with pk 1 therefore shows home_pk.
                if(room.getPk() == 1) {
                    holderView.modeTag.setBackgroundResource(R.drawable.home_pk);
                } else if(room.isRadio()) {
                    holderView.modeTag.setBackgroundResource(R.drawable.home_voice);
                } else if(room.isLiving()) {
                    holderView.modeTag.setBackgroundResource(R.drawable.home_live);
                } else {
                    holderView.modeTag.setBackgroundResource(R.drawable.home_sing);
                }
                holderView.mvCoverPlay.setVisibility(View.GONE);
			}
			
			// Without a listener the row gets no click handler and no position tag.
			if (this.listener != null) {
	            holderView.itemView.setTag(position);
	            holderView.itemView.setOnClickListener(this);
	        }
		} 
	}

	/**
	 * As an inner class, it reads the adapter's context and its current columns value at
	 * construction.
	 */
	public class RecommendViewHolder extends RecyclerView.ViewHolder {
		private RelativeLayout itemLayout;
        private RoundImageView1 portrait;
        private ImageView mvCoverPlay;
        private NickLayout nickLayout;
        private TextView rankText;
        private TextView songNameText;
        private TextView listenNumText;
        private RelativeLayout tagLayout;
        private ImageView tagIcon;
        private TextView tagText;
        private ImageView headphoneIcon;
        private ImageView modeTag;
        private TextView chorusTag;

		public RecommendViewHolder(View view) {
			super(view);
			itemLayout = (RelativeLayout) view.findViewById(R.id.item_in_module_portrait_rl);
			mvCoverPlay = (ImageView) view.findViewById(R.id.mv_cover_play);
			portrait = (RoundImageView1) view.findViewById(R.id.item_in_module_portrait);
			portrait.setBorder(0.33f, context.getResources().getColor(R.color.bg_color));
			portrait.setType(1);
			portrait.setBorderRadius(4);
			new ImageSizeTarget(portrait, new ImageSize(ScreenUtil.dpToPx(85.33f), ScreenUtil.dpToPx(85.33f)));
	        new ImageSizeTarget(portrait, new ImageSize(ScreenUtil.dpToPx(42.67f), ScreenUtil.dpToPx(42.67f)));
			nickLayout = (NickLayout) view.findViewById(R.id.nick_layout);
			rankText = (TextView) view.findViewById(R.id.rank_tv);
			songNameText = (TextView) view.findViewById(R.id.item_in_module_songname);
			chorusTag = (TextView) view.findViewById(R.id.chorus_tag);
			listenNumText = (TextView) view.findViewById(R.id.item_in_module_num);
			tagLayout = (RelativeLayout) view.findViewById(R.id.tag_rl);
            tagIcon = (ImageView) view.findViewById(R.id.tag_iv);
            tagText = (TextView) view.findViewById(R.id.tag_tv);
			headphoneIcon = (ImageView) view.findViewById(R.id.item_in_module_headphone);
            modeTag = (ImageView) view.findViewById(R.id.item_in_module_modetag);
			
			// Four or more columns fix the cover area at 98 by 96dp with 2dp start padding. Fewer
			// columns leave sizing to the square-cover listener added in onBindViewHolder.
			if(columns >= 4) {
	            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) itemLayout.getLayoutParams();
	            params.width = ScreenUtil.dpToPx(98);
	            params.height = ScreenUtil.dpToPx(96);
	            itemLayout.setLayoutParams(params);
	            itemLayout.requestLayout();
	            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    itemLayout.setPaddingRelative(ScreenUtil.dpToPx(2), 0, 0, 0);
                } else {
                    itemLayout.setPaddingRelative(ScreenUtil.dpToPx(2), 0, 0, 0);
                }
	        }
		}
	}
	
	/**
	 * Holds the two portraits of a duet row, each with a 2-unit bg_color border, plus the song
	 * name, the joined nicks and the listen count.
	 */
	public class DuetViewHolder extends RecyclerView.ViewHolder {
        private RoundImageView1 leftPortrait;
        private RoundImageView1 rightPortrait;
        private TextView songName;
        private TextView userNames;
        private TextView listenCount;

        public DuetViewHolder(View view) {
            super(view);
            leftPortrait = (RoundImageView1) view.findViewById(R.id.portrait_iv1);
            rightPortrait = (RoundImageView1) view.findViewById(R.id.portrait_iv2);
            songName = (TextView) view.findViewById(R.id.song_name);
            userNames = (TextView) view.findViewById(R.id.user_names);
            listenCount = (TextView) view.findViewById(R.id.song_listen);
            
            leftPortrait.setBorder(2, context.getResources().getColor(R.color.bg_color));
            rightPortrait.setBorder(2, context.getResources().getColor(R.color.bg_color));
        }
    }
}
