/*
 * Provides the gift entry of the room's bottom bar. KGiftButton is a BottomButton carrying an id
 * and an icon. KGiftLayout stacks a 35dp animated gift icon with two bottom-aligned badges, New
 * and first-payment, both hidden at first. The two setters share newBadgeEnabled: the
 * first-payment badge hides New while it is shown, and New comes back when first-payment ends if
 * it was requested.
 */
package com.quavovo.hsing.room.kroom;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.utils.ScreenUtil;

public class KGiftButton extends BottomButton{
	public KGiftButton(int id, int iconResId) {
		super(id, iconResId);
	}

	public static class KGiftLayout extends FrameLayout {

		private ImageView giftIcon;
		private ImageView newBadge;
		private ImageView firstPayBadge;
		/**
		 * Remembers the last requested New state, which can differ from what is shown while the
		 * first-payment badge is visible.
		 */
		private boolean newBadgeEnabled;

		public KGiftLayout(Context context) {
			super(context);
			initViews();
		}

		private void initViews() {

			// 礼物图标
			giftIcon = new ImageView(getContext());
			giftIcon.setBackgroundResource(R.drawable.anim_kroom_gift);
			LayoutParams giftLp = new LayoutParams(
					ScreenUtil.dpToPx(35), ScreenUtil.dpToPx(35));
			addView(giftIcon, giftLp);

			// New标记
			newBadge = new ImageView(getContext());
			newBadge.setBackgroundResource(R.drawable.gift_new);
			newBadge.setVisibility(View.GONE);
			LayoutParams newBadgeLp = new LayoutParams(
					ScreenUtil.dpToPx(35), ScreenUtil.dpToPx(15), Gravity.BOTTOM);
			newBadge.setLayoutParams(newBadgeLp);
			addView(newBadge, newBadgeLp);

			// 首充标记
			firstPayBadge = new ImageView(getContext());
			firstPayBadge.setBackgroundResource(R.drawable.first_pay_gift);
			firstPayBadge.setVisibility(View.GONE);

			LayoutParams firstPayLp = new LayoutParams(
					ScreenUtil.dpToPx(35), ScreenUtil.dpToPx(11.67f), Gravity.BOTTOM);
			firstPayBadge.setLayoutParams(firstPayLp);
			addView(firstPayBadge, firstPayLp);
		}

		/**
		 * Example: with New requested, showing first-payment hides New; hiding first-payment later
		 * shows New again.
		 */
		public void setFirstPayVisible(boolean visible) {
			firstPayBadge.setVisibility(visible ? View.VISIBLE : View.GONE);

			// 首充结束时恢复New状态
			if (!visible && newBadgeEnabled) {
				newBadge.setVisibility(View.VISIBLE);
			} else if (visible) {
				newBadge.setVisibility(View.GONE);
			}
		}

		public void setNewBadgeVisible(boolean enabled) {
			newBadgeEnabled = enabled;
			// 首充状态下不显示 New
			if (firstPayBadge.getVisibility() == View.VISIBLE) {
				newBadge.setVisibility(View.GONE);
			} else {
				newBadge.setVisibility(enabled ? View.VISIBLE : View.GONE);
			}
		}

		public void playGiftAnimation() {
			// The cast needs the gift icon's background to be an AnimationDrawable; any other
			// drawable throws ClassCastException here and in stopGiftAnimation.
			AnimationDrawable animation = (AnimationDrawable) giftIcon.getBackground();
			animation.start();
		}


		public void stopGiftAnimation() {
			AnimationDrawable animation = (AnimationDrawable) giftIcon.getBackground();
			animation.stop();
		}

	}
}
