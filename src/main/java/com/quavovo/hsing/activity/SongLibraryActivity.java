/*
 * Builds the song-station screen: onCreate binds views, sizes the entry cards and registers for
 * event ids 6305, 3002 and 9008 before starting an ad load, a music-info load for song 52794 and
 * the entry-config request, whose replies all come back through onEvent. Event 3002 stores the
 * fixed song that the no-accompaniment card launches, 9008 parses the entry config and may widen
 * the card row and fill the horizontal config list, and 6305 shows or hides the banner pager. Taps
 * on the sing card are throttled by canSing, which ActivityHandler sets back one second later.
 */
package com.quavovo.hsing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.BannerPagerAdapter;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.Banner;
import com.quavovo.hsing.model.BaseResponse;
import com.quavovo.hsing.model.GetMusicEntryConfBean;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.ui.recorded.DownloadedActivity;
import com.quavovo.hsing.ui.recorded.KMusicActivity;
import com.quavovo.hsing.ui.recorded.SearchActivity;
import com.quavovo.hsing.ui.songbook.MusicEntryAdapter;
import com.quavovo.hsing.ui.songbook.SongbookFragment;
import com.quavovo.hsing.utils.ActivityUtil;
import com.quavovo.hsing.utils.AdsUtils;
import com.quavovo.hsing.utils.ApiConfig;
import com.quavovo.hsing.utils.MusicRequestManager;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.StatusBarUtils;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.utils.firebase.FirebaseEvents;
import com.quavovo.hsing.views.AutoScrollViewPager;
import com.quavovo.hsing.views.BannerCirclePageIndicator;
import com.quavovo.hsing.views.HSingTextXView;

import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class SongLibraryActivity extends BasicUmengReportActivity implements EventBus.EventListener {

	@BindView(R.id.tv_sing_single) TextView tvSingSingle;
	@BindView(R.id.tv_sing_selected) TextView tvSingSelected;
	@BindView(R.id.tv_sing_local) TextView tvSingLocal;
	@BindView(R.id.iv_sing_selected) ImageView ivSingSelected;
	@BindView(R.id.iv_sing_single) ImageView ivSingSingle;
	@BindView(R.id.iv_sing_local) ImageView ivSingLocal;
	@BindView(R.id.rl_sing_local) CardView rlSingLocal;
	@BindView(R.id.rl_sing_selected) CardView rlSingSelected;
	@BindView(R.id.rl_sing_single) CardView rlSingSingle;
	@BindView(R.id.vp_song_library) AutoScrollViewPager vpSongLibrary;
	@BindView(R.id.indicator_song_library) BannerCirclePageIndicator indicatorSongLibrary;
	@BindView(R.id.rl_public_video) CardView rlPublicVideo;
	@BindView(R.id.banner_song_library) FrameLayout bannerSongLibrary;
	@BindView(R.id.tv_public_video) HSingTextXView tvPublicVideo;
	@BindView(R.id.scroll_view) HorizontalScrollView mScrollView;
	@BindView(R.id.mLinearLayout) LinearLayout mLinearLayout;
	@BindView(R.id.rv_config) RecyclerView rvConfig;
	SongbookFragment songbookFragment;
	/**
	 * Set only by a successful 9008 event; before that it is null and onConfigLoaded returns
	 * early.
	 */
	private GetMusicEntryConfBean musicEntryConf;
	/**
	 * Stays null until event 3002 delivers song 52794; while null, taps on the sing card do
	 * nothing.
	 */
	private Song song;
	/**
	 * Cleared when the sing card launches and set back by ActivityHandler after 1000 ms.
	 */
	private boolean canSing = true;
	/**
	 * Created in onCreate and released in onDestroy, which also drops its pending reset message.
	 */
	private ActivityHandler handler11;
	private BannerPagerAdapter bannerAdapter;
	/**
	 * Shared by setupBanner and the page click listener, which indexes it by pager position, so it
	 * must be the list the adapter was built from.
	 */
	private ArrayList<Banner> banners;
	private Gson gson;
	/**
	 * Stays -1 when the intent has no such extra; handed to the songbook fragment in initViews.
	 */
	private int initialPosition = -1;// 回去时，选中的是哪一类

	/**
	 * Only starts the request; the reply arrives as event 9008 and is handled in onEvent.
	 */
	private void initTracker() {
	MusicRequestManager.getInstance().requestMusicEntryConf();
	}

	/**
	 * Runs only from onConfigLoaded, after the config is non-null; a non-empty entry list switches
	 * the cards to four-per-row widths.
	 */
	private void populateConfigList() {
		if (musicEntryConf.getList().size() > 0) {
			layoutCards(4);
		}
		LinearLayoutManager manager = new LinearLayoutManager(this);
		manager.setOrientation(LinearLayoutManager.HORIZONTAL);
		rvConfig.setLayoutManager(manager);
		MusicEntryAdapter adapter = new MusicEntryAdapter(this, musicEntryConf.getList());
		rvConfig.setAdapter(adapter);
		// In right-to-left languages the row is scrolled 500 ms later to x = screen width, which
		// HorizontalScrollView clamps to its far end, so the row starts at its visual right.
		if (ApiConfig.isRtlLanguage()) {
			mScrollView.postDelayed(() -> mScrollView.scrollTo(ScreenUtil.getScreenWidth(), 0), 500);
		}
	}

	private void setupTitleBar() {
		ToolbarHelper.setBackTitle(getToolbar(), this, HSingApplication.getResString(R.string.song_library), clickListener);
		StatusBarUtils.setStatusBar(getWindow(), true, getResources().getColor(R.color.color_fafafa));
	}

	/**
	 * Must run after ButterKnife.bind and after initialPosition is read, because it uses bound
	 * views and passes the position to the fragment.
	 */
	private void initViews() {
		setupTitleBar();
		// 默认布局
		layoutCards(3);
		tvSingSingle.setText(HSingApplication.getResString(R.string.sing_no_accompany));
		tvSingSelected.setText(HSingApplication.getResString(R.string.downloaded));
		tvSingLocal.setText(HSingApplication.getResString(R.string.local_record));
		tvPublicVideo.setText(HSingApplication.getResString(R.string.publish_video));
		songbookFragment = (SongbookFragment) getSupportFragmentManager().findFragmentById(R.id.mSongbookFragment);
		songbookFragment.setSelectedType(initialPosition);
		// The container padding is shifted by 7 px from the start side to the end side: if
		// dpToPx(14) is 42 and dpToPx(4) is 12, the start gets 35 px and the end 19 px, mirrored
		// in RTL.
		int paddingHorizontal = ScreenUtil.dpToPx(14);
		int itemSpace = ScreenUtil.dpToPx(4);
		int sub = 7;
		paddingHorizontal = paddingHorizontal - sub;
		itemSpace = itemSpace + sub;
		if (ApiConfig.isRtlLanguage()) {
			mLinearLayout.setPadding(itemSpace, 0, paddingHorizontal, 0);
		} else {
			mLinearLayout.setPadding(paddingHorizontal, 0, itemSpace, 0);
		}
	}

	/**
	 * Only uploadVideo == 1 shows the publish-video card and four-wide cards; any other value
	 * leaves that card as the layout set it.
	 */
	private void onConfigLoaded() {
		if (musicEntryConf == null) { return; }
		if (musicEntryConf.getUploadVideo() == 1) {
			layoutCards(4);
			rlPublicVideo.setVisibility(View.VISIBLE);
		}
		populateConfigList();
	}

	private void reportSingClick() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("click_from", "清唱");
		params.put("gosing_type", "演唱");
		params.put("musicid", 52794);
		params.put("song_type", "独唱作品-普通歌曲");
		ReportUtil.trackSensors("SingClick", params);
	}

	/**
	 * The publish-video card is always sized as if four cards share the row, whatever count is.
	 */
	private void layoutCards(int count) {
		layoutCard(rlSingSingle, count);
		layoutCard(rlSingSelected, count);
		layoutCard(rlSingLocal, count);
		layoutCard(rlPublicVideo, 4);
	}

	/**
	 * Width is (screen width - 28 dp - (count - 1) gaps) / count, with a 10 dp gap for three cards
	 * and 8 dp otherwise; with a 1080 px screen and 3 px per dp, count 4 gives (1080 - 84 - 72) /
	 * 4 = 231 px and count 3 gives (1080 - 84 - 60) / 3 = 312 px.
	 */
	private void layoutCard(CardView view, int count) {
		int space = ScreenUtil.dpToPx(8);
		if (count == 3) { space = ScreenUtil.dpToPx(10); }
		int padding = ScreenUtil.dpToPx(14) * 2;
		int screewidth = ScreenUtil.getScreenWidth();
		int cardWidth = (screewidth - padding - (count - 1) * space) / count;
		int cardHeight = ScreenUtil.dpToPx(72);
		// Height is fixed at 72 dp and each card gets the gap as its end margin; the params type
		// requires the cards to sit in a LinearLayout.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(cardWidth, cardHeight);
		params.setMarginEnd(space);
		view.setLayoutParams(params);
	}

	/**
	 * Event ids other than these three are ignored.
	 */
	@Override public void onEvent(EventBus.EventMessage message) {
		switch (message.eventId) {
			case 3002:
				if (message.success) {
					// Results for any other song id are dropped, so only the fixed song reaches
					// the sing card.
					Song song = (Song) message.payload;
					if (song.getSongId() == 52794) { // 清唱ID唱写死
						this.song = song;
					}
				}
				break;
			case 9008:
				if (message.success) {
					String response = (String) message.data;
					// The anonymous TypeToken keeps the generic BaseResponse type so Gson can
					// build the nested bean.
					Type type = new com.google.gson.reflect.TypeToken<BaseResponse<GetMusicEntryConfBean>>() { }.getType();
					// A parse error or any exception thrown while applying the config is only
					// printed; the cards keep their current layout.
					try {
						BaseResponse<GetMusicEntryConfBean> response11 = gson.fromJson(response, type);
						musicEntryConf = response11.getResponse_data();
						onConfigLoaded();
					}  catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case 6305:
				// The banner area is shown only on success without requestFailed; every other
				// result hides it.
				if (message.requestFailed) {
					bannerSongLibrary.setVisibility(View.GONE);
				} else if (message.success) {
					bannerSongLibrary.setVisibility(View.VISIBLE);
					// The unchecked cast requires the payload to be an ArrayList of Banner.
					banners = (ArrayList<Banner>) message.banners;
					setupBanner();
				} else {
					bannerSongLibrary.setVisibility(View.GONE);
				}
				break;
		}
	}

	@Override protected void onPageResumed() {
		ReportUtil.reportType("singsong_access", "");
		ReportUtil.reportEvent(100046);
	}

	@Override protected void onPagePaused() {
		ReportUtil.reportType("singsong_out", "");
		ReportUtil.reportEvent(100047);
	}

	/**
	 * Views are bound and the intent extra read before initViews, and registration comes before
	 * the three requests so their replies can reach onEvent.
	 */
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_song_library);
		ButterKnife.bind(this);
		initialPosition = getIntent().getIntExtra("key_posn_0", -1);
		gson = new Gson();
		initViews();
		EventBus.getInstance().register(this, 6305, 3002, 9008);
		AdsUtils.loadAdsAsync(5, 1, 6305);
		// 用于获取清唱的歌曲信息从而进入
		SongActivity.MusicInfoLoader.loadMusicInfo(52794);
		handler11 = new ActivityHandler(this);
		ReportUtil.trackPendingEvents(R.string.se_see_sing, R.string.sec_see_sing, R.string.fir_see_sing);
		FirebaseEvents.Companion.logEvent("Enter_the_song_station");
		initTracker();
	}

	/**
	 * Unregistering stops events reaching a destroyed screen, and clearing the handler drops a
	 * pending canSing reset.
	 */
	@Override public void onDestroy() {
		super.onDestroy();
		EventBus.getInstance().unregister(this);
		if (handler11 != null) {
			handler11.removeCallbacksAndMessages(null);
			handler11 = null;
		}
	}

	/**
	 * Each case opens another screen and, except publish video, reports the click; search also
	 * uses a fade transition.
	 */
	@OnClick({ R.id.tv_search_song_singer, R.id.rl_sing_single, R.id.rl_sing_selected, R.id.rl_sing_local, R.id.rl_public_video }) public void onViewClicked(View view) {
		switch (view.getId()) {
			case R.id.tv_search_song_singer:
				ActivityUtil.startActivity(this, new Intent(this, SearchActivity.class));
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				ReportUtil.reportType("singsong_search_click", "");
				ReportUtil.reportEvent(100048);
				ReportUtil.setViewClickContent(view, "点歌台-点击搜索栏");
				break;
			case R.id.rl_public_video:
				startActivity(new Intent(this, UploadCustomMVActivity.class));
				break;
			case R.id.rl_sing_local:
				ActivityUtil.startActivity(this, new Intent(this, LocalRecordActivity.class));
				ReportUtil.reportType("singsong_local_click", "");
				ReportUtil.reportEvent(100052);
				ReportUtil.setViewClickContent(view, "点歌台-点击本地录音");
				break;
			case R.id.rl_sing_selected:
				ActivityUtil.startActivity(this, new Intent(this, DownloadedActivity.class));
				ReportUtil.reportType("singsong_chosen_click", "");
				ReportUtil.reportEvent(100051);
				ReportUtil.setViewClickContent(view, "点歌台-点击已点歌曲");
				break;
			case R.id.rl_sing_single:
				if (song == null) {return;}
				// A second tap 400 ms after a launch is ignored; one at 1200 ms launches again,
				// because the handler message sent with a 1000 ms delay resets canSing.
				if (canSing) {
					canSing = false;
					Intent intent = new Intent(this, KMusicActivity.class);
					// The list type is passed as its enum ordinal.
					intent.putExtra("extra_from", ApiConfig.SongListType.JSUT_SING.ordinal());
					intent.putExtra("song", song);
					ActivityUtil.launch(intent);
					handler11.sendEmptyMessageDelayed(0, 1000);
					ReportUtil.reportType("singsong_fivemin_click", "");
					ReportUtil.reportEvent(100050);
					ReportUtil.setViewClickContent(view, "点歌台-点击清唱");
					reportSingClick();
				}
				break;
		}
	}

	/**
	 * Rebuilds the adapter from the current banners on every successful 6305 event.
	 */
	public void setupBanner() {
		bannerAdapter = new BannerPagerAdapter(banners, false, true);
		vpSongLibrary.setAdapter(bannerAdapter);
		indicatorSongLibrary.setViewPager(vpSongLibrary);
		vpSongLibrary.setBackgroundColor(HSingApplication.getResColor(R.color.color_fafafa));
		indicatorSongLibrary.setDotSize(ScreenUtil.dpToPx(2.5f), ScreenUtil.dpToPx(15));
		// Add OnClickListener to each Banner
		vpSongLibrary.setOnPageClickListener(new AutoScrollViewPager.OnPageClickListener() {
			@Override public void onPageClick(AutoScrollViewPager view, int position) {
				// The pager position indexes banners directly; a page opens a web screen with the
				// banner link unless goToAppUrl returns true, and the click is reported either
				// way.
				Banner mBanner = banners.get(position);
				if (!mBanner.goToAppUrl()) {
					Intent intent = new Intent(SongLibraryActivity.this, ActivityWebActivity.class);
					intent.putExtra("extra_object", mBanner);
					intent.putExtra("actionbar_title", mBanner.mName);
					intent.putExtra("base_webview_url", mBanner.mLink);
					intent.putExtra("isNoShowBottomTool", true);
					ActivityUtil.startActivity(SongLibraryActivity.this, intent);
				}
				ReportUtil.reportType("singsong_banner", "");
				ReportUtil.reportEvent(100049);
				// 埋点
				HashMap<String, String> map = new HashMap<>();
				map.put("homepage_banner_id", "" + mBanner.mId);
				map.put("homepage_banner_name", mBanner.mName);
				map.put("click_content", "点歌台-点击banner");
				ReportUtil.trackAppClick(map);
			}
		});
		// With more than one banner the pager jumps to page 0 without animation; auto-scroll is
		// started with 5000 whatever the count.
		if (bannerAdapter.getCount() > 1) {
			vpSongLibrary.setCurrentItem(0, false);
		}
		vpSongLibrary.startAutoScroll(5000);
	}

	/**
	 * Holds the activity weakly so a queued message does not keep it alive; any message sets
	 * canSing back, and a cleared reference is ignored.
	 */
	private static class ActivityHandler extends Handler {
		private final WeakReference<SongLibraryActivity> activityRef;
		public ActivityHandler(SongLibraryActivity activity) {
			this.activityRef = new WeakReference<>(activity);
		}
		@Override public void handleMessage(Message msg) {
			SongLibraryActivity activity = activityRef.get();
			if (activity != null) {
				activity.canSing = true;
			}
		}
	}
}
