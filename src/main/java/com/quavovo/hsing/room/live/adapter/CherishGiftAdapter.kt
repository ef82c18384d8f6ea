/*
 * Renders CherishGiftBagBean entries as gift bag cards and passes a buy request to the Callback.
 * setGifts replaces the backing list and triggers a full redraw. onBindViewHolder chooses the card
 * art from the bag id and the buy button background from the done flag, and shows the price with
 * the d_coin string. Tapping either the buy button or the card body calls onGiftBuy with the same
 * bean.
 */
package com.quavovo.hsing.room.live.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.valtemex.hsing.R
import com.valtemex.hsing.databinding.ItemCherishGiftBinding
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.room.live.base.BindingViewHolder
import com.quavovo.hsing.room.live.bean.CherishGiftBagBean
import com.quavovo.hsing.utils.TextUtil

class CherishGiftAdapter(val callback: Callback<CherishGiftBagBean>) :
    RecyclerView.Adapter<BindingViewHolder<ViewDataBinding>>() {
    private val gifts: MutableList<CherishGiftBagBean> = ArrayList()

    override fun onBindViewHolder(
        holder: BindingViewHolder<ViewDataBinding>,
        i: Int
    ) {
        val giftBagBean = gifts[i]
        holder.binding.root.tag = giftBagBean
        val binding: ItemCherishGiftBinding = holder.binding as ItemCherishGiftBinding
        //draw background
        if (giftBagBean.done!!) {
            binding.btnCherishGiftBuy.setBackgroundResource(R.drawable.ic_cherish_gift_not_buy)
        } else {
            binding.btnCherishGiftBuy.setBackgroundResource(R.drawable.ic_cherish_gift_buy)
        }

        // Only bag_id 2 gets the support art; 1 and any other id, for example 7, fall through to
        // the true love icon and the active background.
        when (giftBagBean.bag_id) {
            1 -> {
                binding.iconImage.setImageResource(R.drawable.ic_cherish_true_love)
                binding.giftBagLayout.setBackgroundResource(R.drawable.ic_cherish_gift_active)
            }

            2 -> {
                binding.iconImage.setImageResource(R.drawable.ic_cherish_support)
                binding.giftBagLayout.setBackgroundResource(R.drawable.ic_cherish_gift_support)
            }

            else -> {
                binding.iconImage.setImageResource(R.drawable.ic_cherish_true_love)
                binding.giftBagLayout.setBackgroundResource(R.drawable.ic_cherish_gift_active)
            }
        }

        binding.tvCherishGiftBagContent.setText(giftBagBean.content)
        binding.tvCherishGiftBagTitle.setText(giftBagBean.title)
        // The localized d_coin string is the pattern and the price is its argument, both passed to
        // TextUtil.format2.
        binding.btnCherishGiftBuy.text = TextUtil.format2(HSingApplication.getResString(R.string.d_coin), giftBagBean.price)
        // A new listener is created on each bind so it captures this row's bean instead of reading
        // it from a tag.
        binding.btnCherishGiftBuy.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                callback.onGiftBuy(giftBagBean)
            }
        })

        binding.giftBagLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                callback.onGiftBuy(giftBagBean)
            }
        })

    }

    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        i: Int
    ): BindingViewHolder<ViewDataBinding> {
        val binding: ViewDataBinding = DataBindingUtil.inflate(
            LayoutInflater.from(viewGroup.getContext()),
            R.layout.item_cherish_gift, viewGroup, false
        )
        return BindingViewHolder(binding)
    }

    fun setGifts(data: List<CherishGiftBagBean>) {
        gifts.clear()
        gifts.addAll(data)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return gifts.size
    }

    interface Callback<T> {
        fun onGiftBuy(item: T)
    }
}
