/*
 * Fills a paged list of user rows, each with an avatar, a nickname area and two formatted numbers
 * for monthly contribution and fans accompany. Data enters through setItems2, which keeps its own
 * copy in items for onBindItem to index and also passes that list to the LoadMoreAdapter base.
 * Tapping a row's avatar opens UserSpaceActivity for that row's user through a
 * CherishListClickListener made for that bind.
 */
package com.quavovo.hsing.room.live.adapter

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.valtemex.hsing.R
import com.valtemex.hsing.databinding.ItemCherishListBinding
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.activity.UserSpaceActivity
import com.quavovo.hsing.adapter.LoadMoreAdapter
import com.quavovo.hsing.room.live.bean.CherishListBean
import com.quavovo.hsing.utils.ActivityLauncher
import com.quavovo.hsing.utils.TextUtil

/**
 * 厚爱榜单
 */
class CherishListAdapter(callback: Callback<CherishListBean>) : LoadMoreAdapter<CherishListBean>(), View.OnClickListener{

    interface Callback<T> {

    }

    private val items = mutableListOf<CherishListBean>()

    /**
     * Every position reports type 0, so only one kind of holder is ever built.
     */
    override fun getItemType(position: Int): Int {
        return 0
    }

    override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        return CherishWinCloudHolder(LayoutInflater.from(parent?.context).inflate(R.layout.item_cherish_list,parent,false))
    }

    override fun onBindItem(holder: RecyclerView.ViewHolder?, position: Int) {
        // The holder always comes from onCreateItemViewHolder, and its binding is set when the
        // holder is built, so both casts hold.
        val binding = (holder as CherishWinCloudHolder).binding as ItemCherishListBinding
        val bean = items[position]
        binding.headPortrait.apply {
            setStepToFirst(true)
            setUserInfo(bean?.user_info)
            setOnClickListener(CherishListClickListener(binding, bean))
        }
        binding.nickLayout.apply {
           setTreasureGroupInfo(bean)
        }

        // Each text joins a string resource with one number of the entry through TextUtil.format2:
        // month_cont here and acc_accompany below.
        binding.tvCherishMonthContribute.text = TextUtil.format2(HSingApplication.getResString(R.string.cherish_month_contribute), bean?.month_cont)
        binding.tvCherishFansAccompany.text = TextUtil.format2(HSingApplication.getResString(R.string.cherish_fans_accompany), bean?.acc_accompany)
    }

    override fun onClick(v: View?) {

    }

    /**
     * Data must come in through here, because onBindItem indexes this adapter's own items list and
     * not only what the base class holds.
     */
    fun setItems2(data: List<CherishListBean>) {
        items.clear()
        items.addAll(data)
        setItems(items)
        notifyDataSetChanged()
    }

    class CherishWinCloudHolder(convertView: View) : RecyclerView.ViewHolder(convertView) {
        /**
         * The binding is made once, on the inflated row, so every later bind reuses the same view
         * references.
         */
        var binding: ItemCherishListBinding? = ItemCherishListBinding.bind(convertView)
            private set
    }

    /**
     * A new listener is made on each bind, so it always opens the user of the entry being shown.
     * binding is kept only for its context.
     */
    class CherishListClickListener(private val binding: ItemCherishListBinding, private val bean: CherishListBean?) : View.OnClickListener {
        override fun onClick(v: View?) {
            val intent = Intent(binding.root.context, UserSpaceActivity::class.java).apply {
                // The extra is null when the entry has no user_info or no uid.
                putExtra("uid", bean?.user_info?.uid)
            }
            ActivityLauncher.start(binding.root.context, intent)
        }
    }


}
