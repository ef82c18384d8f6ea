/*
 * Fills a grid of gift cells from a list of FriendsSongMenuGiftItem, each cell showing an image,
 * name, amount, a VIP tag and noble rank icons. getView reuses a recycled cell through the
 * GiftViewHolder stored in its tag, so child views are looked up once per inflated cell. A null
 * list gives an empty grid.
 */
package com.quavovo.hsing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.FriendsSongMenuGiftItem;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.image.ImageDefaults;
import com.quavovo.hsing.utils.image.loader.ImageLoader;

import java.util.ArrayList;

public class GiftAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<FriendsSongMenuGiftItem> gifts;
	public GiftAdapter(Context context, ArrayList<FriendsSongMenuGiftItem> gifts) {
		super();
		this.context = context;
		this.gifts = gifts;
	}

	@Override
	public int getCount() {
		return gifts == null ? 0 : gifts.size();
	}

	@Override
	public Object getItem(int position) {
		// Null for a position past the end of the list.
		if (position < gifts.size()) {
			return gifts.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GiftViewHolder holder = new GiftViewHolder();
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(HSingApplication.getAppContext());
			convertView = inflater.inflate(R.layout.grid_item_user_gifts, parent, false);
			
			TextView vipTips = (TextView) convertView.findViewById(R.id.gift_vip_tag);
			// The VIP label is the same for every gift, so it is set only when a cell is first
			// inflated.
			vipTips.setText(ResourceHelper.getInstance().getString(R.string.vip_tag));
			
			holder.image = (ImageView) convertView.findViewById(R.id.gift_image);
			holder.name = (TextView) convertView.findViewById(R.id.gift_name);
			holder.amount = (TextView) convertView.findViewById(R.id.gift_amount);
			holder.vipTag = (TextView) convertView.findViewById(R.id.gift_vip_tag);
			holder.nobleTypeIcon = (ImageView) convertView.findViewById(R.id.iv_noble_type);
			holder.nobleTagIcon = (ImageView) convertView.findViewById(R.id.iv_noble_tag);
			// Storing the holder on the view lets reuse skip the lookups.
			convertView.setTag(holder);
		} else {
			holder = (GiftViewHolder) convertView.getTag();
		}
		FriendsSongMenuGiftItem gift = gifts.get(position);
		ImageLoader.getInstance().showUrlWith(holder.image, gift.mImage,
				ImageDefaults.giftPlaceholderOptions);
		holder.name.setText(gift.mName);
		// The amount is prefixed with a multiplication sign, so 5 becomes "×5".
		holder.amount.setText("\u00D7" + gift.mAmount);

		if (gift.isVip ==1) {
			holder.vipTag.setVisibility(View.VISIBLE);
		}else {
			holder.vipTag.setVisibility(View.GONE);
		}

		// Both noble icons are hidden first, so a reused cell does not keep an earlier gift's
		// icons. Only types 100 to 600 in steps of 100 show them again, each with its own
		// drawable; any other value leaves them hidden.
		holder.nobleTypeIcon.setVisibility(View.GONE);
		holder.nobleTagIcon.setVisibility(View.GONE);

		switch (gift.nobleType){
			case 100:
				holder.nobleTypeIcon.setImageResource(R.drawable.nanjue);
				holder.nobleTypeIcon.setVisibility(View.VISIBLE);
				holder.nobleTagIcon.setVisibility(View.VISIBLE);
				break;
			case 200:
				holder.nobleTypeIcon.setImageResource(R.drawable.zijue);
				holder.nobleTypeIcon.setVisibility(View.VISIBLE);
				holder.nobleTagIcon.setVisibility(View.VISIBLE);
				break;
			case 300:
				holder.nobleTypeIcon.setImageResource(R.drawable.bojue);
				holder.nobleTypeIcon.setVisibility(View.VISIBLE);
				holder.nobleTagIcon.setVisibility(View.VISIBLE);
				break;
			case 400:
				holder.nobleTypeIcon.setImageResource(R.drawable.houjue);
				holder.nobleTypeIcon.setVisibility(View.VISIBLE);
				holder.nobleTagIcon.setVisibility(View.VISIBLE);
				break;
			case 500:
				holder.nobleTypeIcon.setImageResource(R.drawable.gongjue);
				holder.nobleTypeIcon.setVisibility(View.VISIBLE);
				holder.nobleTagIcon.setVisibility(View.VISIBLE);
				break;
			case 600:
				holder.nobleTypeIcon.setImageResource(R.drawable.huangdi);
				holder.nobleTypeIcon.setVisibility(View.VISIBLE);
				holder.nobleTagIcon.setVisibility(View.VISIBLE);
				break;
		}
		return convertView;
	}

	private static class GiftViewHolder {
		ImageView image;
		TextView name;
		TextView amount;
		TextView vipTag;
		ImageView nobleTagIcon;
		ImageView nobleTypeIcon;
	}

}
