/*
 * Pops a small square dialog that shows an online-treasure reward as "+N" and then closes itself.
 * showReward shows the dialog and schedules hideTask 1500 ms later on a Handler. hideTask fades
 * the root view out over 400 ms and dismisses when the fade ends. dismiss also clears the
 * animation and removes any pending hideTask, so closing by touch outside or back cancels the
 * scheduled fade.
 */
package com.quavovo.hsing.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.views.BaseDialog;

public class OpenBoxDialog extends BaseDialog {

	private TextView titleTv;
	private TextView rewardTv;
	private View rootView;
	private Handler handler;
	
	public OpenBoxDialog(Context context) {
		super(context, R.style.loading_dialog);
		this.setCanceledOnTouchOutside(true);
		this.setCancelable(true);
		rootView = View.inflate(context, R.layout.dialog_open_box, null);
		titleTv = (TextView)rootView.findViewById(R.id.dialog_open_box_title);
		titleTv.setText(ResourceHelper.getInstance().getString(R.string.online_treasure));
		rewardTv = (TextView)rootView.findViewById(R.id.dialog_open_box_content);
		// A Handler built with no Looper binds to the constructing thread's looper, so the dialog
		// must be created on a thread that has one, normally the main thread.
		handler = new Handler();
	}

	public void showReward(int rewardNum){
		super.show();
		// Example: showReward(50) displays "+50".
		rewardTv.setText("+"+rewardNum);
		handler.postDelayed(hideTask, 1500);
	}

	// fades the content out, then closes the dialog
	Runnable hideTask = new Runnable() {
		@Override
		public void run() {
			AlphaAnimation animation = new AlphaAnimation(1, 0);
			animation.setDuration(400);
			// setFillAfter keeps the view at alpha 0 after the fade, so it does not flash back
			// before dismiss runs.
			animation.setFillAfter(true);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					dismiss();
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
			rootView.startAnimation(animation);
		}
	};

	@Override
	public void dismiss() {
		super.dismiss();
		rootView.clearAnimation();
		handler.removeCallbacks(hideTask);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		window.setContentView(rootView);
		WindowManager.LayoutParams params = window.getAttributes();
		// The window is a fixed 115dp square, centered on screen.
		params.width = ScreenUtil.dpToPx(115f);
		params.height = ScreenUtil.dpToPx(115f);
		params.gravity = Gravity.CENTER;
		window.setAttributes(params);

		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	}
};
