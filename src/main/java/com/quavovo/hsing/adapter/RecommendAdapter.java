/*
 * Binds a recommendation grid on top of LoadMoreAdapter. The list mixes SongFriendsCircleItem
 * entries with a banner slot at index 9. getItemType assigns the cell types, and
 * onCreateItemViewHolder and onBindItem dispatch on them. A grid cell gets a rank badge, its
 * texts, a type tag and a cover loaded asynchronously through CoverImageCallback, which uses the
 * holder's coverUrl to drop results for a cell that has since been rebound. updateAdsPosition
 * keeps a placeholder object at index 9, so songs after it sit one index later, and bindGridItem
 * subtracts that back out when it computes ranks and sizes.
 */
package com.quavovo.hsing.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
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
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.ActivityWebActivity;
import com.quavovo.hsing.model.Banner;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.ActivityLauncher;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.BackgroundBuilder;
import com.quavovo.hsing.utils.ShapeBuilder;
import com.quavovo.hsing.utils.TextUtil;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.utils.image.loader.ImageRequest;
import com.quavovo.hsing.utils.image.loader.SimpleUrlCallback;
import com.quavovo.hsing.views.AutoScrollViewPager;
import com.quavovo.hsing.views.CirclePageIndicator;
import com.quavovo.hsing.views.NickLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class RecommendAdapter extends LoadMoreAdapter implements View.OnClickListener {


	protected Context context;
	/**
	 * Read by position in bindGridItem. Index 9 holds a non-song placeholder once
	 * updateAdsPosition has run.
	 */
	protected ArrayList<Object> items2;
	protected ArrayList<Banner> banners;
	protected LayoutInflater inflater;
	/**
	 * Built once from banners and attached again to the banner pager on every banner bind.
	 */
	private BannerPagerAdapter bannerAdapter;
	/**
	 * Only hideRank changes this, and only to true.
	 */
	private boolean rankHidden = false;
	protected boolean showZone = true;

	/**
	 * The list is kept in items2 for binding and is also handed to the base adapter through
	 * setItems.
	 */
	public RecommendAdapter(Context context, ArrayList<Object> items, ArrayList<Banner> mBanners) {
		this.context = context;
		inflater = LayoutInflater.from(context);

		this.items2 = items;
		this.banners = mBanners;
		bannerAdapter = new BannerPagerAdapter(banners,false);
		setItems(items2);
	}

	/**
	 * Cover request size in pixels, keyed by the shifted position: 331dp for position 0, 160dp for
	 * 1 to 8, 105dp from 9 on.
	 */
	private int getCoverSize(int position) {
		if (position == 0) {
			return ScreenUtil.dpToPx(331);
		}else if (position >=9){
			return ScreenUtil.dpToPx(105);
		}else{
            return ScreenUtil.dpToPx(160);
		}
	}
	
	/**
	 * Only position 0, the largest cell, requests the full headImg URL. Every other cell uses
	 * getMiddleHeadImg.
	 */
	private String getHeadImageUrl(int position, UserInfo userInfo) {
		if (position == 0) {
			return userInfo.headImg;
		} else {
			return userInfo.getMiddleHeadImg();
		}
	}
	
	/**
	 * 58dp from position 9 on, otherwise 92dp. The first branch returns the same value as the
	 * last.
	 */
	private int getTagMaxWidth(int position){
		if(position == 0){
			return ScreenUtil.dpToPx(92);
		}else if (position >=9){
			return ScreenUtil.dpToPx(58);
		}else{
            return ScreenUtil.dpToPx(92);
		}
	}

	@Override
	protected void onBindItem(RecyclerView.ViewHolder holder, int section) {
		int itemType = getItemViewType(section);
		switch (itemType) {
		case 1:
			bindBannerHolder(holder,section);
			break;
		case 3:
		case 4:
		case 5:
			bindGridItem(holder, section);
			break;
		default:
			break;
		}
	}

	@Override
	protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
		switch (viewType) {
		case 1:
			View  view = LayoutInflater.from(HSingApplication.getInstance()).inflate(R.layout.include_home_ads,parent,false);
			// Adds 12dp of bottom padding below the banner.
			view.setPaddingRelative(0,0,0, ScreenUtil.dpToPx(12));
			return new AdsViewHolder(view);
		case 3:
		case 4:
		case 5:
			return new GridItemViewHolder(inflater.inflate(R.layout.grid_item_recommend, parent, false), viewType);
		}
		// Type 2 and any unknown type get a holder around a bare View.
		return new EmptyHolder(new View(HSingApplication.getInstance()));
	}

	// 1: banner, 2: banner slot without banners, 3: items after the banner, 4: first item, 5: items before the banner
	@Override
	protected int getItemType(int position) {
		// Checked first because position 9 would otherwise fall into the after-banner range and
		// get type 3.
		if(position == 9) {
			return (banners == null || banners.size() <= 0) ? 2 : 1;
		}
		if (position < 1) {
			return 4;
		} else if (position < 9) {
			return 5;
		} else {
			return 3;
		}
	}

	/**
	 * Holds one grid cell's views. coverUrl records the latest cover request URL, and
	 * CoverImageCallback compares against it to drop stale results.
	 */
	public static class GridItemViewHolder extends RecyclerView.ViewHolder {
		View gridItem;
		RelativeLayout infoLayout;
		ImageView portraitView;
		ImageView mvPlayIcon;
		TextView rankText;
		NickLayout nickLayout;
		TextView songText;
		TextView descText;
		TextView listenCountText;
		TextView zoneText;
		TextView typeText;
		TextView tagText;
		String coverUrl;

		public GridItemViewHolder(View f, int viewType) {
			super(f);
			gridItem = f.findViewById(R.id.grid_item_recommend_grid_item);
			infoLayout = (RelativeLayout) f.findViewById(R.id.grid_item_recommend_info_layout);
			portraitView = (ImageView) f.findViewById(R.id.grid_item_recommend_portrait);
			mvPlayIcon = (ImageView) f.findViewById(R.id.mv_cover_play);
			rankText = (TextView) f.findViewById(R.id.grid_item_recommend_rank_tv);
			nickLayout = (NickLayout) f.findViewById(R.id.nick_layout);
			songText = (TextView) f.findViewById(R.id.grid_item_recommend_song);
			descText = (TextView) f.findViewById(R.id.grid_item_recommend_desc);
			listenCountText = (TextView) f.findViewById(R.id.grid_item_recommend_listen_count);
			zoneText = (TextView) f.findViewById(R.id.grid_item_recommend_zone);
			typeText = (TextView) f.findViewById(R.id.grid_item_type);
			tagText = (TextView) f.findViewById(R.id.grid_item_tag);

			// Gives the tag a left-to-right two-colour gradient with 9dp radii on two of its
			// corners.
			BackgroundBuilder tagShape = ShapeBuilder.setView(tagText);
			tagShape.setBackground(new int[]{0xffC348FF,0xff794AFF}, GradientDrawable.Orientation.LEFT_RIGHT,0,0f,0,0);
			tagShape.setCornerRadii2(ScreenUtil.dpToPxFloat(9),0f,0f,ScreenUtil.dpToPxFloat(9));
			// The zone view stays hidden for the holder's whole life, even though binding still
			// sets its text.
			if(UrlConfig.isNotHsing()){
				zoneText.setVisibility(View.GONE);
			}
			// Type 3 cells, the ones after the banner, are drawn smaller, so the play icon shrinks
			// to 18dp and the margins tighten. This is done only once, at creation, because
			// RecyclerView reuses a holder only for its own view type.
			if(viewType == 3){
				RelativeLayout.LayoutParams args = (RelativeLayout.LayoutParams) mvPlayIcon.getLayoutParams();
				args.width = ScreenUtil.dpToPx(18);
				args.height = ScreenUtil.dpToPx(18);
				args.bottomMargin= ScreenUtil.dpToPx(10);
				args.setMarginEnd(ScreenUtil.dpToPx(10));
				RelativeLayout.LayoutParams args2 = (RelativeLayout.LayoutParams) listenCountText.getLayoutParams();
				args2.bottomMargin = ScreenUtil.dpToPx(4);
				RelativeLayout.LayoutParams args3 = (RelativeLayout.LayoutParams) typeText.getLayoutParams();
				args3.topMargin = ScreenUtil.dpToPx(7);
				args3.setMarginEnd(ScreenUtil.dpToPx(7));
			}
			
		}

	}

	/**
	 * Shows the placeholder bitmap when a load starts and the loaded bitmap on success, both
	 * cropped to 4:3 for position 0. The holder is held through a WeakReference, so a pending load
	 * does not keep it reachable.
	 */
	private static class CoverImageCallback extends SimpleUrlCallback {
		private final WeakReference<GridItemViewHolder> viewHolderRef;
		private String url;
		private final Bitmap coverBitmap;
		private ImageRequest loadOptions;

		CoverImageCallback(GridItemViewHolder holder, String url, Bitmap coverBitmap) {
			this.viewHolderRef = new WeakReference<GridItemViewHolder>(holder);
			this.url = url;
			this.coverBitmap = coverBitmap;
			// Marks the holder with this URL. A later bind overwrites it, and onSuccess then
			// ignores this callback's result.
			holder.coverUrl = url;

			// Fallback, error and placeholder all use the list background, with 9dp rounded
			// corners.
			ImageRequest.Builder builder = new ImageRequest.Builder();
			builder.fallbackRes(R.drawable.hsing_list_bg);
			builder.errorRes(R.drawable.hsing_list_bg);
			builder.placeholder(R.drawable.hsing_list_bg);
			builder.radius(ScreenUtil.dpToPx(9));
			loadOptions = builder.build();
		}

		@Override
		public void onStart(String url) {
			if (viewHolderRef.get() == null) {
				return;
			}
			Bitmap coverBitmap = this.coverBitmap;
			// the first item shows a 4:3 crop of the image
			if (((Integer) viewHolderRef.get().portraitView.getTag()) == 0) {
				// For a 400px-wide bitmap, top is 400/4/2 = 50 and bottom, used as the crop
				// height, is 400/4*3 = 300. The crop needs a height of at least 350 and then keeps
				// rows 50 to 349. A shorter bitmap is shown uncropped. Unboxing the tag requires
				// bindGridItem to have set it to an Integer.
				int top = coverBitmap.getWidth() / 4 / 2;
				int bottom = coverBitmap.getWidth() / 4 * 3;
				if(top + bottom<=coverBitmap.getHeight()){
				coverBitmap = Bitmap.createBitmap(coverBitmap, 0,
						top, coverBitmap.getWidth(),
						bottom);
				}
			}
			ImageLoader.getInstance().showBitmapWith(
					viewHolderRef.get().portraitView, coverBitmap, loadOptions);
		}

		@Override
		public void onSuccess(Bitmap image, String url) {
			if (viewHolderRef.get() == null) {
				return;
			}
			// Ignores results for any URL other than the one this callback was created with, or
			// once the holder has been rebound to another cover.
			if (url == null || !url.equals(this.url) || !url.equals(viewHolderRef.get().coverUrl)) {
				return;
			}
			// Same 4:3 crop as onStart. When the bitmap is too short, the original image is shown
			// unchanged.
			Bitmap bitmap = image;
			if (((Integer) viewHolderRef.get().portraitView.getTag()) == 0) {
				int top = bitmap.getWidth() / 4 / 2;
				int bottom = bitmap.getWidth() / 4 * 3;
				if(top + bottom<=bitmap.getHeight()){
				image = Bitmap
						.createBitmap(bitmap, 0, top, bitmap.getWidth(),
								bottom);
				}
			}
			ImageLoader.getInstance().showBitmapWith(
					viewHolderRef.get().portraitView, image, loadOptions);
		}
	}

	/**
	 * When true, recycled cells keep their cover image and the banner keeps auto scrolling.
	 */
	private boolean recycleDisabled = false;

	@Override
	public void onRecycleItem(RecyclerView.ViewHolder holder) {
		if (recycleDisabled) {
			return;
		}

		if (holder instanceof GridItemViewHolder) {
			GridItemViewHolder coverViewHolder = (GridItemViewHolder) holder;
			coverViewHolder.portraitView.getDrawable();
			coverViewHolder.portraitView.setImageDrawable(null);
		}else if(holder instanceof AdsViewHolder){
			((AdsViewHolder)holder).viewPager.stopAutoScroll();
		}
	}

	/**
	 * onBindItem sends only types 3 to 5 here, and those never include index 9, so the cast to
	 * SongFriendsCircleItem never meets the placeholder. It still fails for any other non-song
	 * entry.
	 */
	protected void bindGridItem(RecyclerView.ViewHolder h2, final int position) {
		GridItemViewHolder holder = (GridItemViewHolder) h2;
		final SongFriendsCircleItem item = (SongFriendsCircleItem) items2.get(position);

		// Items without user info are not bound; the reused cell is cleared instead.
		if (item.mUserInfo == null) {
			// Clearing coverUrl makes any pending CoverImageCallback for this holder drop its
			// result.
			holder.coverUrl = null;
			holder.portraitView.setImageDrawable(null);
			holder.rankText.setVisibility(View.GONE);
			holder.nickLayout.setNickText("", false);
			holder.zoneText.setText("");
			holder.songText.setText("");
			holder.descText.setText("");
			holder.listenCountText.setText("");
			holder.typeText.setVisibility(View.GONE);
			holder.mvPlayIcon.setVisibility(View.GONE);
			holder.tagText.setVisibility(View.GONE);
			holder.itemView.setTag(null);
			holder.itemView.setOnClickListener(null);
			return;
		}
		// skip the banner slot at index 9
		final int fixedPosition = position>9?position-1:position;
		final GridItemViewHolder gridHolder = holder;
		// CoverImageCallback reads this tag to decide on the 4:3 crop, so it must be set before
		// any load starts.
		holder.portraitView.setTag(fixedPosition);
		ViewTreeObserver vto = holder.portraitView.getViewTreeObserver();
		// Runs once the cover has a width. For position 0 the height is 3/4 of the width (360
		// gives 270); every other cover is square. The cell height is the cover height plus 29dp.
		// The listener removes itself only after a pass with a non-zero width.
		final ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) gridHolder.portraitView.getLayoutParams();
				if (gridHolder.portraitView.getWidth()>0) {
                    if(fixedPosition==0){
                        lp.height = gridHolder.portraitView.getWidth()/4*3;
                    }else{
                        lp.height = gridHolder.portraitView.getWidth();
                    }
                    gridHolder.portraitView.setLayoutParams(lp);
                    gridHolder.portraitView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    ViewGroup.LayoutParams infoLayoutH=gridHolder.gridItem.getLayoutParams();
                    infoLayoutH.height=lp.height+ScreenUtil.dpToPx(29);
                    gridHolder.gridItem.setLayoutParams(infoLayoutH);
                }
			}
		};
		vto.addOnGlobalLayoutListener(listener);
		// rank tag
		if (fixedPosition < 3&&!rankHidden) {
			// Positions 0 to 2 use drawables named rank_1 to rank_3, looked up by name. Positions
			// 3 to 98 show the number on rank_other, for example position 12 shifts to 11 and
			// shows "12". From position 99 on, or once hidden, no badge is shown.
			holder.rankText.setVisibility(View.VISIBLE);
			holder.rankText.setText("");
			holder.rankText.setBackgroundResource(context.getResources()
					.getIdentifier("rank_" + (fixedPosition + 1), "drawable",
							context.getPackageName()));
		} else if (fixedPosition <99&&!rankHidden){
			holder.rankText.setVisibility(View.VISIBLE);
			holder.rankText.setText(String.valueOf(fixedPosition + 1));
			holder.rankText.setBackgroundResource(R.drawable.rank_other);
		}else{
			holder.rankText.setVisibility(View.GONE);
		}
		holder.nickLayout.setNickText(item.mUserInfo.nick,item.mUserInfo.isVip());
		// This size is overwritten at the end of the bind with 12dp or 14dp, depending on
		// position.
		holder.nickLayout.getNickTextView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		holder.nickLayout.setMaxEms(5);
		holder.nickLayout.setIdentity(item.mUserInfo.mTagImg);
		if(showZone){
			holder.zoneText.setText(item.mUserInfo.zone);
		}else{
			holder.zoneText.setText("");
		}
		holder.songText.setText(item.mSong.getSongName());
		holder.descText.setText(TextUtil.collapseBlankLines(item.mSong.desc));
		final int listenCount = item.mListenCount;
		holder.listenCountText.setText(TextUtil.formatNumber(listenCount));

		// The click tag is the shifted position, not the adapter position. If no listener is set
		// at bind time, a reused cell keeps its previous click listener and tag.
		if (itemClickListener3 != null) {
			holder.itemView.setTag(fixedPosition);
			holder.itemView.setOnClickListener(this);
		}
		// Both are reset before the branches so a reused cell does not keep the previous item's
		// tag or play icon.
		holder.typeText.setVisibility(View.GONE);
		holder.mvPlayIcon.setVisibility(View.GONE);
		// mMode 1 marks a chorus: with mType 1 it is an MV chorus that loads mMVCover, otherwise
		// it loads the singer's head image. For other modes, mType 1 shows the MV tag with
		// mMVCover, and anything else shows no tag and loads the head image. Every branch requests
		// a square image of getCoverSize, and placeholderDrawable must be a BitmapDrawable for the
		// cast.
		if (item.mMode == 1) {
			holder.typeText.setVisibility(View.VISIBLE);
			if (item.mType == 1) {
				holder.typeText.setBackgroundResource(R.drawable.tag_chorus_mv2);
				holder.typeText.setText(ResourceHelper.getInstance().getString(R.string.mv_chorus));
				holder.mvPlayIcon.setVisibility(View.VISIBLE);
				ImageRequest.Builder builder = new ImageRequest.Builder();
				builder.url(item.mMVCover);
				builder.size(getCoverSize(fixedPosition), getCoverSize(fixedPosition));
				ImageRequest loadOps = builder.build();
				ImageLoader.getInstance().loadInto(loadOps, new CoverImageCallback(
						holder, item.mMVCover, ((BitmapDrawable)placeholderDrawable).getBitmap()));
			} else {
				holder.typeText.setBackgroundResource(R.drawable.tag_chorus2);
				holder.typeText.setText(ResourceHelper.getInstance().getString(R.string.chorus));
				ImageRequest.Builder builder = new ImageRequest.Builder();
				builder.url(getHeadImageUrl(fixedPosition, item.mUserInfo));
				builder.size(getCoverSize(fixedPosition), getCoverSize(fixedPosition));
				ImageRequest loadOps = builder.build();
				ImageLoader.getInstance().loadInto(loadOps, new CoverImageCallback(
						holder, getHeadImageUrl(fixedPosition, item.mUserInfo), ((BitmapDrawable)placeholderDrawable).getBitmap()));
			}
		} else {
			if (item.mType == 1) {
				holder.typeText.setVisibility(View.VISIBLE);
				holder.typeText.setBackgroundResource(R.drawable.shape_tag_mv);
				holder.typeText.setText(ResourceHelper.getInstance().getString(R.string.mv));
				holder.mvPlayIcon.setVisibility(View.VISIBLE);
				ImageRequest.Builder builder = new ImageRequest.Builder();
				builder.url(item.mMVCover);
				builder.size(getCoverSize(fixedPosition), getCoverSize(fixedPosition));
				ImageRequest loadOps = builder.build();
				ImageLoader.getInstance().loadInto(loadOps, new CoverImageCallback(
						holder, item.mMVCover, ((BitmapDrawable)placeholderDrawable).getBitmap()));
			} else {
				ImageRequest.Builder builder = new ImageRequest.Builder();
				builder.url(getHeadImageUrl(fixedPosition, item.mUserInfo));
				builder.size(getCoverSize(fixedPosition), getCoverSize(fixedPosition));
				ImageRequest loadOps = builder.build();
				ImageLoader.getInstance().loadInto(loadOps, new CoverImageCallback(
						holder, getHeadImageUrl(fixedPosition, item.mUserInfo), ((BitmapDrawable)placeholderDrawable).getBitmap()));
			}
		}
		if(!TextUtils.isEmpty(item.mSongTag)){
			holder.tagText.setVisibility(View.VISIBLE);
			holder.tagText.setText(item.mSongTag);
			holder.tagText.setMaxWidth(getTagMaxWidth(fixedPosition));
		}else{
			holder.tagText.setVisibility(View.GONE);
		}
		// From position 9 on the info strip is 27.67dp tall and the rank badge background is
		// removed, so positions 9 to 98 show a plain black number. Both branches set every style,
		// so a reused cell carries no sizes or colours over.
		ViewGroup.LayoutParams args = holder.infoLayout.getLayoutParams();
		if(fixedPosition>=9){
			args.height = ScreenUtil.dpToPx(27.67f);
			holder.rankText.setBackground(null);
			holder.rankText.setTextColor(0xff000000);
			holder.rankText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
			holder.rankText.setPaddingRelative(0,0,0,0);
			holder.nickLayout.getNickTextView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			holder.zoneText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
			holder.songText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		}else{
			args.height = ScreenUtil.dpToPx(29);
			holder.rankText.setTextColor(0xffffffff);
			holder.rankText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
			holder.rankText.setPaddingRelative(0,0,0,ScreenUtil.dpToPx(2));
			holder.nickLayout.getNickTextView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			holder.zoneText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
			holder.songText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		}
	}
	/**
	 * Initialised before the constructor body runs, from the application's resources.
	 */
	private Drawable placeholderDrawable = HSingApplication.getInstance().getResources().getDrawable(R.drawable.hsing_list_bg);
	protected OnItemClickListener itemClickListener3;
	protected OnViewClickListener viewClickListener;

	public static interface OnViewClickListener {
		public void onViewClick(View v);
	}

	public static interface OnItemClickListener {
		public void onItemClick(View v, int position);
	}

	@Override
	@SensorsDataInstrumented
	public void onClick(View v) {
		// The tag is the shifted position set in bindGridItem. This listener is attached only when
		// itemClickListener3 was set at bind time.
		int position = (Integer) v.getTag();
		itemClickListener3.onItemClick(v, position);
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}

	/**
	 * Takes effect on the next bind. Cells already shown keep their badges until they are rebound.
	 */
	public void hideRank(){
		this.rankHidden = true;
	}
	
	public void setItemClickListener(OnItemClickListener itemClickListener) {
		itemClickListener3 = itemClickListener;
	}

	public void setViewClickListener(OnViewClickListener viewClickListener) {
		this.viewClickListener = viewClickListener;
	}
	public void refreshAds(){
			// Index 9 is the banner slot.
			notifyItemChanged(9);
	}
	public void updateAdsPosition(int start, int count){
        // With 20 songs this inserts a placeholder at 9, giving 21 entries and moving songs 9 to
        // 19 to 10 to 20. A non-song entry already at 9 is replaced instead. With exactly 9
        // entries the placeholder is appended. A start of 0 refreshes everything; otherwise the
        // changed range is offset by getFooterCount().
        if(items2.size()>=9) {
            if (items2.size() > 9 && !(items2.get(9) instanceof SongFriendsCircleItem)) {
                items2.remove(9);
            }
            items2.add(9, new Object());
        }
        if (start == 0){
            notifyDataSetChanged();
        }else {
            notifyItemRangeChanged(start + getFooterCount(), count);
        }
    }

	public void setRecycleEnabled(boolean enable) {
		recycleDisabled = !enable;
	}
	/**
	 * Reattaches the shared adapter and the indicator on every bind. It resets to page 0 only when
	 * there is more than one page, and always restarts auto scroll with 5000 as the interval.
	 */
	protected void bindBannerHolder(RecyclerView.ViewHolder holder, int section) {
		AdsViewHolder bannerHolder = (AdsViewHolder)holder;
		bannerHolder.container.setVisibility(View.VISIBLE);
		bannerHolder.viewPager.setAdapter(bannerAdapter);
		bannerHolder.pageIndicator.setViewPager(bannerHolder.viewPager);
		bannerHolder.pageIndicator.requestLayout();
		if (bannerAdapter.getCount() > 1) {
			bannerHolder.viewPager.setCurrentItem(0, false);
		}
		bannerHolder.viewPager.startAutoScroll(5000);
	}

	/**
	 * Not static, because the page-click handler reads the adapter's banners.
	 */
	public class AdsViewHolder extends RecyclerView.ViewHolder {

		View container;
		CirclePageIndicator pageIndicator;
		public AutoScrollViewPager viewPager;
		public AdsViewHolder(View f) {
			super(f);
			initViews(f);
		}

		private void initViews(View f) {
			container = f.findViewById(R.id.new_ads_banner_layout);
			viewPager = (AutoScrollViewPager) f.findViewById(R.id.ads_viewpager);
			pageIndicator = (CirclePageIndicator) f.findViewById(R.id.ads_viewpagerindicator);
			// A page index beyond the banner list is ignored. If goToAppUrl returns true the click
			// is handled there; otherwise a web activity opens with the banner, its name and its
			// link as extras.
			viewPager.setOnPageClickListener((v,pos)->{
					if (banners != null&& banners.size() > pos) {
						Banner ads = banners.get(pos);
						if(ads.goToAppUrl()){
							return;
						}
						Intent intent = new Intent(HSingApplication.getInstance(), ActivityWebActivity.class);
						intent.putExtra("extra_object",ads);
						intent.putExtra("actionbar_title",ads.mName);
						intent.putExtra("base_webview_url",ads.mLink);
						ActivityLauncher.startActivity(HSingApplication.getInstance(), intent);
					}
			});
			// Auto scroll starts when the holder is created, restarts on every bind and stops when
			// the holder is recycled.
			viewPager.startAutoScroll(5000);
		}
	}
}
