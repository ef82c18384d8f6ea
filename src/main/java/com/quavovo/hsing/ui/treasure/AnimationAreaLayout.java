/*
 * Queues lottery results and plays them as result banners, in batches of up to batchLimit. Results
 * arrive either as EventBus type 10012 or through addToQueue. The first result added while the
 * layout is idle posts run() to the main handler. run() builds one TreasureResultAnimView for each
 * item in the batch and starts it, with this layout as the listener. When every view in the batch
 * reports state 3, onStateChanged removes the batch from both lists. It then either posts run()
 * again or, once the queue is empty, marks the layout idle and hides it. pendingQueue and
 * animationViews stay index-aligned for the batch being played.
 */
package com.quavovo.hsing.ui.treasure;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.TreasureResult;
import com.quavovo.hsing.utils.LogUtil;
import com.quavovo.hsing.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 开奖与抽奖动画区域
 * */
public class AnimationAreaLayout extends RelativeLayout implements Runnable, IAnimationAreaView.AnimationStateListener, EventBus.EventListener {
	private Context context;
	/**
	 * Holds queued results, including the batch now playing, which is removed only after it
	 * finishes.
	 */
	private List<Object> pendingQueue;

	private List<IAnimationAreaView> animationViews;

	private int batchLimit = 1;// 一批播放的数目
	private int finishedCount;// 当前动画已经完成的数目
	private int currentBatchSize;// 当前一批动画的数目

	/**
	 * True when no run() is posted or playing. It is set back to true only when the queue is found
	 * empty after a batch finishes.
	 */
	private boolean idle;

	public AnimationAreaLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		// 开奖结果事件
		EventBus.getInstance().register(this, 10012);

		pendingQueue = new ArrayList<>();
		animationViews = new ArrayList<>();
		idle = true;

		setVisibility(GONE);
	}

	/**
	 * Only TreasureResult items produce a view; run() relies on each dispatched item having added
	 * one to animationViews.
	 */
	private void dispatchResult(Object result) {
		if (result instanceof TreasureResult) {
			addResultView((TreasureResult) result);
		}
	}

	private void addResultView(TreasureResult result) {
		TreasureResultAnimView treasureResultAnimView = new TreasureResultAnimView(context);

		ViewGroup.LayoutParams layoutParams;
		layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Fixes the banner's aspect ratio to the screen width. For example, 1080 px wide gives
		// (int)(1080 / 5.454) = 198 px high.
		double ratio = 5.454;
		int w = ScreenUtil.getScreenWidth();
		layoutParams.width = w;
		layoutParams.height = (int) (w / ratio);

		treasureResultAnimView.setLayoutParams(layoutParams);
		treasureResultAnimView.setData(result);
		animationViews.add(treasureResultAnimView);

		addView(treasureResultAnimView);
	}

	/**
	 * A side effect of finding the queue empty is to return the layout to its hidden, idle state,
	 * so that the next addToQueue starts a new run.
	 */
	private boolean checkQueueEmpty() {
		if (pendingQueue == null || pendingQueue.size() == 0) {
			idle = true;
			setVisibility(GONE);
			return true;
		}
		return false;
	}

	/**
	 * Removes the finished batch from the front of both lists. The batch was taken from index 0
	 * onward, so removing index 0 currentBatchSize times clears exactly that batch.
	 */
	private void removeFinishedViews() {
		//当前没有开始过任何动画
		if (currentBatchSize == 0) {
			return;
		}

		for (int i = 0; i < currentBatchSize; i++) {
			pendingQueue.remove(0);
			IAnimationAreaView remove = animationViews.get(0);
			animationViews.remove(remove);
			removeView(remove);
		}
	}

	@Override
	public void onStateChanged(int state) {
		//结束.尝试开始下一轮
		if (state == 3) {
			// Counts finished views in the current batch. Cleanup happens only when the count
			// reaches the batch size, so one view finishing early does not remove the others.
			finishedCount++;
			boolean allFinished = finishedCount == currentBatchSize;
			if (allFinished) {
				removeFinishedViews();
				if (!checkQueueEmpty()) {//继续排队执行动画
					// Posting, rather than calling run() directly, starts the next batch after
					// this listener callback has returned.
					ThreadPoolManager.getInstance().getMainHandler().post(this);
				}
			}
			LogUtil.logDebug("TreasureAnimationArea", "观察状态，是否已经完成:" + allFinished);
		}

	}

	@Override
	public void onEvent(EventBus.EventMessage event) {
		if (event.type == 10012) {
			TreasureResult object = (TreasureResult) event.data;
			addToQueue(object);
		} 
	}

	/**
	 * Shows the area at once. The idle check ensures that only one run() is posted while a batch
	 * is in progress, and items added meanwhile wait in the queue.
	 */
	public void addToQueue(Object o) {
		setVisibility(VISIBLE);
		pendingQueue.add(o);
		LogUtil.logDebug("TreasureAnimationArea", "加入队列，闲置状态:" + idle);
		if (idle) {
			ThreadPoolManager.getInstance().getMainHandler().post(this);
			idle = false;
		}
	}

	@Override
	protected void onAttachedToWindow() {
		// Reattaching re-registers for event 10012, because detaching unregisters the listener
		// that the constructor registered.
		super.onAttachedToWindow();
		// 开奖结果事件：重新附加时再次注册（先注销，避免重复注册）
		EventBus.getInstance().unregister(this);
		EventBus.getInstance().register(this, 10012);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		EventBus.getInstance().unregister(this);
	}

	@Override
	public void run() {
		idle = false;

		LogUtil.logDebug("TreasureAnimationArea", "运行动画，当前队列数:" + pendingQueue.size());

		// The batch size is batchLimit, capped by the queue length. With a limit of 1 and three
		// queued results, each run plays one result, and two more runs follow.
		currentBatchSize = batchLimit;
		finishedCount = 0;

		if (pendingQueue.size() < batchLimit) {
			currentBatchSize = pendingQueue.size();
		}

		for (int i = 0; i < currentBatchSize; i++) {
			Object o = pendingQueue.get(i);
			dispatchResult(o);
		}

		//开始播放最新的动画
		for (int i = 0; i < currentBatchSize; i++) {
			IAnimationAreaView iAnimationAreaView = animationViews.get(i);
			IAnimationAreaView.AnimationStateListener listener = this;
			iAnimationAreaView.startAnimation2(listener);
		}
	}
}
