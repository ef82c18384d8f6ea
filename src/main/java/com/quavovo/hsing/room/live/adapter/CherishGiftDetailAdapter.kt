/*
 * Shows gift entries as rows with a price, a name, an icon and a count badge, and reports a chosen
 * entry to the callback given at construction. setItems replaces the held list and rebinds every
 * row. onBindViewHolder fills each row from that list and stores the entry as the row view's tag.
 * The adapter itself is the row click listener, so onClick gets the entry back from the tag rather
 * than from a position, and forwards it only when the clicked view's id is
 * tv_cherish_to_accompany_or_send.
 */
package com.quavovo.hsing.room.live.adapter

import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.valtemex.hsing.R
import com.valtemex.hsing.databinding.ItemCherishGiftDetailBinding
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.room.live.base.BindingViewHolder
import com.quavovo.hsing.room.live.bean.CherishGiftDetailBean
import com.quavovo.hsing.utils.BackgroundBuilder
import com.quavovo.hsing.utils.ScreenUtil

class CherishGiftDetailAdapter(private val callback: GiftClickCallback<CherishGiftDetailBean>): RecyclerView.Adapter<BindingViewHolder<ViewDataBinding>>() , View.OnClickListener{

    /**
     * Backing list: only setItems changes it, and getItemCount and onBindViewHolder read it.
     */
    private val items = mutableListOf<CherishGiftDetailBean>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingViewHolder<ViewDataBinding> {
        return BindingViewHolder(DataBindingUtil.inflate<ViewDataBinding>(LayoutInflater.from(parent.context), R.layout.item_cherish_gift_detail, parent, false))
    }

    override fun onBindViewHolder(holder: BindingViewHolder<ViewDataBinding>, position: Int) {
        val bean = items[position]
        // The tag carries the entry to onClick and is set on every bind, so a recycled row never
        // reports the entry it showed before.
        holder.binding.root.tag = bean
        holder.binding.root.setOnClickListener(this)
        val binding = holder.binding as ItemCherishGiftDetailBinding
        binding.tvCherishGiftPrice.text = bean?.price
        binding.tvCherishGiftName.text = bean?.gift_name
        // A nums of 3 shows as x3, and a null nums shows as xnull.
        binding.tvCherishGiftDetailNum.text = "x${bean?.nums}"
        Glide.with(holder.binding.root.context).asBitmap()
            .load(bean?.gift_image)
            .into(binding.ivIcon)
        BackgroundBuilder.factory.create(binding.tvCherishGiftDetailNum).apply {
            setBackground(
                intArrayOf(
                    HSingApplication.getResColor(R.color.color_ff2a8b),
                    HSingApplication.getResColor(R.color.color_ff7553)
                ), GradientDrawable.Orientation.LEFT_RIGHT,0,0f,0,0)
            // Three corners of the count badge get a 9 dp radius and one stays square, in the
            // order setCornerRadii2 takes them.
            setCornerRadii2(ScreenUtil.dpToPxFloat(9f),ScreenUtil.dpToPxFloat(9f),ScreenUtil.dpToPxFloat(0f),ScreenUtil.dpToPxFloat(9f))
        }
    }
    override fun getItemCount(): Int {
        return items.size
    }

    override fun onClick(v: View?) {
        // Any other view id does nothing, and a view with a null tag sends nothing either.
        when(v?.id) {
            R.id.tv_cherish_to_accompany_or_send -> {
                v?.tag?.apply {
                    callback.onGiftSelected(this as CherishGiftDetailBean)
                }
            }
        }
    }

    fun setItems(data: List<CherishGiftDetailBean>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }


    interface GiftClickCallback<T> {
        fun onGiftSelected(item: T)
    }


}
