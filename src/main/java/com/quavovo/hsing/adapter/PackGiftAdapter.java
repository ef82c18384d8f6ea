/*
 * Feeds a grid of PackGiftItem cells through a classic BaseAdapter. getView inflates a cell only
 * when no view is recycled, caching a GiftViewHolder in the view's tag and applying one-time
 * styling: the vip tag text, a rounded white background and a gradient behind the count. It then
 * rebinds every shown field from the gift at that position. The value line depends on the gift
 * kind: accompany for yingyuan gifts, charm for gifts that are not coin gifts, and price for coin
 * gifts, with an optional discount rendering. Optional vip and noble badges are set from the
 * gift's flags.
 */
package com.quavovo.hsing.adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.PackGiftItem;
import com.quavovo.hsing.utils.BackgroundBuilder;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.image.ImageDefaults;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.views.HSingTextXView;

import java.util.ArrayList;

public class PackGiftAdapter extends BaseAdapter {

	private ArrayList<PackGiftItem> gifts = null;

	public PackGiftAdapter(ArrayList<PackGiftItem> gifts) {
		this.gifts = gifts;
	}

	@Override
	public int getCount() {
		// A null list counts as zero cells.
		return gifts == null ? 0 : gifts.size();
	}

	@Override
	public Object getItem(int i) {
		// Indices at or past the end give null instead of throwing.
		if (i < gifts.size()) {
			return gifts.get(i) ;
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int i) {
		// The id is just the position, so ids follow positions rather than specific gifts when the
		// list changes.
		return i;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		// Replaced by the cached holder from the tag when a view is reused.
		GiftViewHolder holder = new GiftViewHolder();
		if (view == null) {
			view = LayoutInflater.from(HSingApplication.getContext()).inflate(R.layout.grid_item_user_pack_gifts, viewGroup, false);
			TextView tv_vip_tag = (TextView) view.findViewById(R.id.gift_vip_tag);
			tv_vip_tag.setText(ResourceHelper.getInstance().getString(R.string.vip_tag));
			holder.giftImage = (ImageView) view.findViewById(R.id.gift_image);
			holder.nameText = (TextView) view.findViewById(R.id.gift_name);
			holder.charmText = (TextView) view.findViewById(R.id.gift_charm);
			holder.charmIcon = (ImageView) view.findViewById(R.id.gift_charm_iv);
			holder.vipTag = (TextView) view.findViewById(R.id.gift_vip_tag);
			holder.nobleTypeIcon = (ImageView) view.findViewById(R.id.iv_noble_type);
			holder.nobleTagIcon = (ImageView) view.findViewById(R.id.iv_noble_tag);
			holder.dayText = view.findViewById(R.id.day_tv);
			holder.numText = view.findViewById(R.id.num_tv);
			holder.numBg = view.findViewById(R.id.num_bg);
			view.setTag(holder);
			// These backgrounds are applied only when the view is inflated; reused views keep
			// them.
			BackgroundBuilder.ShapeBuilder.with(view)
					.setRoundBackground(HSingApplication.getResColor(R.color.pure_white),ScreenUtil.dpToPx(6f));
			BackgroundBuilder.ShapeBuilder.with(holder.numBg)
					.setGradientBackground(new int[]{0xFF9282FF, 0xFF61CEFF} , GradientDrawable.Orientation.LEFT_RIGHT,
							0,ScreenUtil.dpToPx(7f),0,0);
		} else {
			holder = (GiftViewHolder) view.getTag();
		}
		PackGiftItem gift = gifts.get(position) ;
		// The scene appends a suffix: scene 1 adds " - " and the room_ktv string, scene 2 adds " -
		// " and the room_live string, and any other value adds nothing.
		holder.dayText.setText(gift.leftTime() + (gift.scene == 1 ? " - " + HSingApplication.getResString(R.string.room_ktv) : (gift.scene == 2 ? " - " + HSingApplication.getResString(R.string.room_live) : "")));
		// Padded with spaces on both sides, for example mNum 3 shows " x3 ".
		holder.numText.setText(" x"+gift.mNum+" ");
		ImageLoader.getInstance().displayImage(holder.giftImage, gift.mImage, ImageDefaults.giftPlaceholderOptions);
		holder.nameText.setText(gift.mName);
		if (gift.isYingYuanGift) {
			holder.charmText.setText(String.valueOf(gift.accompany));
			holder.charmIcon.setBackgroundResource(R.drawable.yingyuan);
		} else {
			if (!gift.isCoin()) {
				holder.charmText.setText(String.valueOf(gift.mCharm));
				holder.charmIcon.setBackgroundResource(R.drawable.heart_s);
			} else {
				holder.charmText.setText(String.valueOf(gift.mPrice));
				// Must run after the previous line, because applyDiscountStyle builds its text
				// from the price already shown in charmText.
				applyDiscountStyle(gift.mDiscountPrice, gift.mPrice, holder.charmText);
				holder.charmIcon.setBackgroundResource(R.drawable.gift_coin_s);
			}
		}
		
		// Only the value 1 shows the vip tag; any other value hides it.
		if(gift.isVip == 1)
			holder.vipTag.setVisibility(View.VISIBLE);
		else
			holder.vipTag.setVisibility(View.GONE);

		///----------------------礼物背包来自贵族的标识--------------------
		holder.nobleTypeIcon.setVisibility(View.GONE);
		// Both badges are hidden first so a reused view drops the previous gift's badge; nobleType
		// values not listed below leave them hidden.
		holder.nobleTagIcon.setVisibility(View.GONE);
		switch(gift.nobleType) {
			case 100: ///男爵
				holder.nobleTypeIcon.setImageResource(R.drawable.nanjue);
				holder.nobleTypeIcon.setVisibility(View.VISIBLE);
				holder.nobleTagIcon.setVisibility(View.VISIBLE);
				break;
			case 200: ///子爵
				holder.nobleTypeIcon.setImageResource(R.drawable.zijue);
				holder.nobleTypeIcon.setVisibility(View.VISIBLE);
				holder.nobleTagIcon.setVisibility(View.VISIBLE);
				break;
			case 300: ///伯爵
				holder.nobleTypeIcon.setImageResource(R.drawable.bojue);
				holder.nobleTypeIcon.setVisibility(View.VISIBLE);
				holder.nobleTagIcon.setVisibility(View.VISIBLE);
				break;
			case 400: ///侯爵
				holder.nobleTypeIcon.setImageResource(R.drawable.houjue);
				holder.nobleTypeIcon.setVisibility(View.VISIBLE);
				holder.nobleTagIcon.setVisibility(View.VISIBLE);
				break;
			case 500: ///公爵
				holder.nobleTypeIcon.setImageResource(R.drawable.gongjue);
				holder.nobleTypeIcon.setVisibility(View.VISIBLE);
				holder.nobleTagIcon.setVisibility(View.VISIBLE);
				break;
			case 600: ///皇帝
				holder.nobleTypeIcon.setImageResource(R.drawable.huangdi);
				holder.nobleTypeIcon.setVisibility(View.VISIBLE);
				holder.nobleTagIcon.setVisibility(View.VISIBLE);
				break;
		}

		return view;
	}
	
	private static class GiftViewHolder {
		ImageView giftImage;
		TextView nameText;
		TextView charmText;
		ImageView charmIcon;
		
		TextView vipTag;
		ImageView nobleTypeIcon;        //贵族类型
		ImageView nobleTagIcon;        //“礼物是来自贵族的”标识
		TextView dayText;               //剩余时间 - 场景
		HSingTextXView numText;                //num
		View numBg;                     //num的背景
	}

	/**
	 * Leaves the plain price untouched unless discountPrice is non-zero and differs from price.
	 * Then it shows the discount price, a space, and the original price struck through at 0.8
	 * size, each part with its own color. With discount 80 and price 100 the text is "80 100" and
	 * the first space is at index 2. Characters 0 to 2 get the first color, and 2 to 6 get the
	 * strike, the smaller size and the second color. The first space always follows the discount
	 * number because an int prints without spaces.
	 */
	private void applyDiscountStyle(int discountPrice, int price,TextView textView){
		if (discountPrice != 0 && discountPrice != price){
			String priceInfo = discountPrice + " " + textView.getText().toString();
			SpannableString renderedPrice = new SpannableString(priceInfo);
			renderedPrice.setSpan(new StrikethroughSpan(), priceInfo.indexOf(" "), priceInfo.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			renderedPrice.setSpan(new RelativeSizeSpan(0.8f), priceInfo.indexOf(" "), priceInfo.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			renderedPrice.setSpan(new ForegroundColorSpan(Color.parseColor("#FE8328")),0,priceInfo.indexOf(" "),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			renderedPrice.setSpan(new ForegroundColorSpan(Color.parseColor("#662A2A2A")),priceInfo.indexOf(" "),priceInfo.length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			textView.setText(renderedPrice);
		}
	}

}
