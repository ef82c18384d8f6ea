/*
 * Lists store cars as cards with a price, a name, an optional tag, a picture and a background
 * chosen by position. The list comes from setEntities, which does not notify RecyclerView, and a
 * null list counts as zero rows. Because the adapter extends the raw RecyclerView.Adapter type,
 * onBindViewHolder casts each holder back to the MoreCarHolder built in onCreateViewHolder.
 */
package com.quavovo.hsing.adapter.mall;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.valtemex.hsing.R;
import com.quavovo.hsing.model.StoreCars;
import com.quavovo.hsing.views.HSingTextXView;

import java.util.List;

public class MoreCarAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<StoreCars.StoreEntity.ListEntity> entities;


    public MoreCarAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_more_car, viewGroup, false);
        return new MoreCarHolder(view);
    }

    public void setEntities(List<StoreCars.StoreEntity.ListEntity> entities) {
        this.entities = entities;
    }

    @Override
    public int getItemCount() {
        return entities == null ? 0 : entities.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // getItemCount returns 0 for a null list, so entities is non-null whenever a row is bound.
        StoreCars.StoreEntity.ListEntity propEntity = entities.get(position);
        MoreCarHolder itemHolder = (MoreCarHolder) holder;
        // The price string is shown in tvCarCharm.
        itemHolder.tvCarCharm.setText(propEntity.getPrice());
        itemHolder.tvCarName.setText(propEntity.getName());

        // The tag view appears only for a non-empty tag and is hidden otherwise, so a recycled row
        // drops an old tag.
        if (TextUtils.isEmpty(propEntity.getTag())) {
            itemHolder.tvCarTag.setVisibility(View.GONE);
        } else {
            itemHolder.tvCarTag.setVisibility(View.VISIBLE);
            itemHolder.tvCarTag.setText(propEntity.getTag());
        }
        // The picture loads as a bitmap, with ic_mall_placeholder_3 shown until it arrives.
        Glide.with(context).asBitmap().load(propEntity.getPicture()).placeholder(R.drawable.ic_mall_placeholder_3).into(itemHolder.ivCar);
        // backgrounds cycle through three images
        int modeResult = position % 3;
        // Example: position 4 gives 4 % 3 = 1 and ic_prop_super_car_2, while position 6 gives 0
        // and ic_prop_super_car_1.
        if (modeResult == 0) {
            itemHolder.clSuperCarBg.setBackgroundResource(R.drawable.ic_prop_super_car_1);
        } else if (modeResult == 1) {
            itemHolder.clSuperCarBg.setBackgroundResource(R.drawable.ic_prop_super_car_2);
        } else {
            itemHolder.clSuperCarBg.setBackgroundResource(R.drawable.ic_prop_super_car_3);
        }
    }

    public class MoreCarHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_car_tag)
        HSingTextXView tvCarTag;
        @BindView(R.id.iv_car)
        ImageView ivCar;
        @BindView(R.id.tv_car_name)
        HSingTextXView tvCarName;
        @BindView(R.id.tv_car_charm)
        HSingTextXView tvCarCharm;
        @BindView(R.id.cl_super_car_bg)
        ConstraintLayout clSuperCarBg;

        public MoreCarHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }


    }
}
