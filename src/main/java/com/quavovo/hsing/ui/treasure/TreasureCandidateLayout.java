/*
 * Banner that shows the user's pending lottery candidates as ViewPager pages with countdowns, and
 * hands out the draw results. The constructor fetches candidates over HTTP with request code 6. A
 * successful reply is parsed and announced as event 10009, and onEvent then builds pages through
 * showGiftPages and setupPager. Events 6165, 6166 and 6167 switch the loading flag and, in that
 * order, refetch, apply results or clear pages. Results are posted again 5 seconds later as 10012
 * events, which AnimationAreaLayout plays. Event handling and auto-scroll run only between attach
 * and detach.
 */
package com.quavovo.hsing.ui.treasure;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.GiftTreasureOfMine;
import com.quavovo.hsing.model.GiftTreasureOfMineBean;
import com.quavovo.hsing.model.TreasureResult;
import com.quavovo.hsing.model.TreasureResultBean;
import com.quavovo.hsing.utils.ApiConfig;
import com.quavovo.hsing.utils.LogUtil;
import com.quavovo.hsing.utils.RTLSupportViewPager;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.http.HttpUtils;
import com.quavovo.hsing.views.CirclePageIndicator;

import com.google.gson.Gson;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 给星票排队候选池
 * */
public class TreasureCandidateLayout extends ConstraintLayout implements HttpUtils.ResultCallback, EventBus.EventListener {
	private RTLSupportViewPager viewPager;
	private CirclePageIndicator pageIndicator;

	private Context context;
	private TreasureViewPagerAdapter adapter;
	private List<TreasureCandidatePage> pages;

	private TreasureResultBean resultBean;
	private List<GiftTreasureOfMine> gifts;
	private List<TreasureResult> results;
	private int currentPage;

	/**
	 * Step applied on each auto-scroll tick; it flips only when the pager reaches the first or
	 * last page.
	 */
	private int scrollDirection = 0;

	private boolean loading;

	/**
	 * The handler is bound to the looper of the thread that builds the view. Each message moves
	 * the pager one page and schedules the next message in 5000 ms. With 3 pages the order is 0,
	 * 1, 2, 1, 0, and so on; from a middle page the pager keeps its last direction.
	 */
	private Handler scrollHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			//调到下一页
			currentPage = viewPager.getCurrentItem();
			if (currentPage == 0) {
				scrollDirection = 1;
			} else if (currentPage == adapter.getCount() - 1) {
				scrollDirection = -1;
			}
			currentPage = currentPage + scrollDirection;
			viewPager.setCurrentItem(currentPage);
			//等待
			sendEmptyMessageDelayed(0, 5000);
		}
	};

	public TreasureCandidateLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		LayoutInflater.from(context).inflate(R.layout.layout_treasure_candidate_banner, this);
		viewPager = (RTLSupportViewPager) findViewById(R.id.viewpager);
		pageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		pageIndicator.setRadius(ScreenUtil.dpToPx(2));
		pageIndicator.setBetween(ScreenUtil.dpToPx(4));

		setVisibility(GONE);

		//手动请求一次
		getUserStageCandidate();
	}

	/**
	 * pages is filled in the same order as gifts, so a gift's index is also its page's index,
	 * which handleResultEvent and setupPager depend on.
	 */
	private void addPage(GiftTreasureOfMine treasure, int order) {
		TreasureCandidatePage candidatePage = new TreasureCandidatePage(context);
		candidatePage.setGiftData(treasure, order);

		pages.add(candidatePage);
		setVisibility(VISIBLE);
	}

	private void showGiftPages() {
		if (gifts == null || gifts.size() == 0) {
			setVisibility(GONE);
			return;
		}

		GiftTreasureOfMine firstGift = gifts.get(0);
		// Pages are built only when the first gift's time is between 1 and 30 or a draw is
		// loading. With a time of 45 and loading false, nothing is rebuilt and the visibility is
		// left unchanged.
		boolean canShow = firstGift.getTime() <= 30 && firstGift.getTime() != 0;
		canShow = canShow || loading;
		if (canShow) {
			setVisibility(VISIBLE);
			pages = new ArrayList<>();
			for (int i = 0; i < gifts.size(); i++) {
				addPage(gifts.get(i), i);
			}
			setupPager();
		}
	}

	private void parseGiftTreasures(String response) {
		try {
			GiftTreasureOfMineBean giftTreasureOfMineBean = new Gson().fromJson(response, GiftTreasureOfMineBean.class);
			// 星票候选
			gifts = new ArrayList<>();
			// Only the gift list is replaced here. Pages are built later, when event 10009 reaches
			// onEvent, and that only happens while the layout is attached.
			gifts.addAll(giftTreasureOfMineBean.getResponse_data());
			//通知结果
			EventBus.getInstance().post(new EventBus.EventMessage(10009));
		} catch (Exception e) {
			LogUtil.logDebug("parseGiftTreasures", e.getMessage() + "\n" + response);
		}
	}

	private void postResultsDelayed(int delay) {
		Handler handler = ThreadPoolManager.getInstance().getMainHandler();
		// Captures the current results list. Results arriving later start their own delayed
		// dispatch.
		final List<TreasureResult> pending = results;
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// The list held by results when the runnable is posted is the one dispatched.
				for (TreasureResult entity : pending) {
					postResultEvent(entity);
				}
			}
		};
		handler.postDelayed(runnable, delay);
	}

	private void postResultEvent(TreasureResult entity) {
		EventBus.EventMessage resultMsg = new EventBus.EventMessage(10012);
		resultMsg.data = entity;
		EventBus.getInstance().post(resultMsg);
	}

	private void clearPages() {
		if (pages == null || pages.size() == 0) {
			setVisibility(GONE);
			return;
		}
		int childCount = viewPager.getChildCount();
		for (int i = 0; i < childCount; i++) {
			// Each child is removed from index 0, as many times as the initial child count,
			// because the remaining children shift down after every removal.
			viewPager.removeViewAt(0);
		}
		pages = null;
		gifts = null;
		adapter.notifyDataSetChanged();
		pageIndicator.setVisibility(INVISIBLE);
	}

	private void setupPager() {
		if (viewPager.getChildCount() > 0) {
			viewPager.removeAllViews();
		}
		// A new adapter is made on every rebuild; startAutoScroll and onAttachedToWindow read its
		// count to decide whether to scroll.
		adapter = new TreasureViewPagerAdapter<TreasureCandidatePage>(context, pages);
		viewPager.setAdapter(adapter);
		pageIndicator.setViewPager(viewPager);
		if (pages.size() > 1) {
			pageIndicator.setVisibility(VISIBLE);
		} else {
			pageIndicator.setVisibility(INVISIBLE);
		}
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentPage = position;
				pageIndicator.setCurrentItem(currentPage);
			}

			@Override
			public void onPageScrolled(int i, float v, int i1) {

			}

			@Override
			public void onPageScrollStateChanged(int i) {

			}
		});
		viewPager.setCurrentItem(0);
		startAutoScroll();

		// Gifts with a time from 2 to 30 start a countdown from that time. The first gift outside
		// that range while loading resets every page's countdown to 30 and ends the loop; for
		// example, times [20, 0] first start page 0 at 20, then restart all pages at 30.
		for (int i = 0; i < gifts.size(); i++) {
			GiftTreasureOfMine gift = gifts.get(i);
			int time = gift.getTime();
			if (time <= 30 && time > 1) {
				TreasureCandidatePage page = pages.get(i);
				page.startCountdown(time);
			} else {
				if (loading) {
					markPagesTimeout();
					return;
				}
			}
		}
	}

	private void startAutoScroll() {
		// Clears any pending tick before scheduling, so repeated calls never run two scroll
		// chains, and a single page never scrolls.
		scrollHandler.removeMessages(0);
		if (adapter.getCount() > 1) {
			scrollHandler.sendEmptyMessageDelayed(0, 5000);
		}
	}

	private void stopAutoScroll() {
		scrollHandler.removeCallbacksAndMessages(null);
	}

	private void handleResultEvent(EventBus.EventMessage msg) {
		if (msg == null || msg.data == null) {
			return;
		}
		// Applies draw results. Dispatch is scheduled before the page checks, so results still
		// animate when no candidate pages exist.
		resultBean = (TreasureResultBean) msg.data;
		results = resultBean.getGift_ids();
		//没有中奖者
		if(results == null || results.size() == 0){
			return;
		}
		
		//延迟5s后分发结果
		postResultsDelayed(5000);
		if (gifts == null || gifts.size() == 0) {
			return;
		}
		if (pages == null || pages.size() == 0) {
			return;
		}

		//先更新，后分发
		for (TreasureResult resultEntity : results) {
			for (int i = 0; i < gifts.size(); i++) {
				// Finds the page of each winning gift by matching its gift id in gifts and reading
				// the same index in pages.
				if (gifts.get(i).getGift_id() == resultEntity.getGift_id()) {
					TreasureCandidatePage candidatePage = pages.get(i);
					candidatePage.setResultDataReceived(resultEntity);
					break;
				}
			}
		}
	}

	private void markPagesTimeout() {
		if (pages == null || pages.size() == 0) {
			return;
		}
		try {
			for (int i = 0; i < pages.size(); i++) {
				TreasureCandidatePage candidatePage = pages.get(i);
				// Every page restarts at 30 when called from setupPager while a draw is loading
				// and a gift's time is outside 2–30.
				candidatePage.startCountdown(30);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getUserStageCandidate() {
		String action = "NationalTreasure.get_user_stage_candidate";
		HashMap<String, Object> params = new HashMap<>(4);
		params.put("action", action);
		params.put("uid", HSingApplication.getInstance().getUid());
		params.put("token", HSingApplication.getInstance().getToken());
		// Request code 6 lets onResult route the reply to parseGiftTreasures; the uid and token
		// identify the user.
		HttpUtils.request(ApiConfig.webIndexUrl, action, HttpUtils.HttpMethod.POST, params, this, 6, null);
	}

	@Override
	public void onResult(int ret, String result, int reqCode, Object extraData) {
		LogUtil.logDebug("TreasureCandidateLayout", result);
		// Non-200 replies are ignored, after the body has been logged, and leave the current pages
		// unchanged.
		if (ret != HttpURLConnection.HTTP_OK) {
			return;
		}

		if (reqCode == 6) {
			parseGiftTreasures(result);
		}

	}

	@Override
	public void onEvent(EventBus.EventMessage event) {
		switch (event.type) {
			case 10009:
				showGiftPages();
				break;
			case 10010:
			case 10011:
				// 手动重置
				getUserStageCandidate();
				break;
			case 6166:
				// The loading flag is set by 6165 before the refetch and cleared by 6166 and 6167,
				// so it affects page building only while a draw is in progress.
				loading = false;
				handleResultEvent(event);
				break;
			case 6167:
				loading = false;
				clearPages();
				break;
			case 6165:
				loading = true;
				getUserStageCandidate();
				break;

		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registers for every event handled in onEvent. Auto-scroll resumes only when the existing
		// adapter has more than one page.
		EventBus.getInstance().register(this, 10009, 10010, 6167, 6166, 6165, 10011);
		if (adapter != null && adapter.getCount() > 1) {
			startAutoScroll();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		EventBus.getInstance().unregister(this);
		super.onDetachedFromWindow();
		// Removes all queued scroll messages so that the handler stops moving the detached pager.
		stopAutoScroll();
	}
}
