/*
 * Lists guard authority entries, each row showing an icon resource, a title and a description, and
 * reports a tapped entry to the AuthClickCallback. setItems replaces the held list and rebinds all
 * rows. onBindViewHolder stores the entry as the row's tag and makes the adapter the click
 * listener. onClick reads the entry back from the tag and forwards it for any tap on a row.
 */
package com.quavovo.hsing.room.live.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.valtemex.hsing.R
import com.valtemex.hsing.databinding.ItemGuardStarAuthorityBinding
import com.quavovo.hsing.room.live.base.BindingViewHolder
import com.quavovo.hsing.room.live.bean.GuardStarAuth
import com.quavovo.hsing.utils.image.loader.ImageLoader

class GuardStarAuthAdapter(private val callback: AuthClickCallback<GuardStarAuth>): RecyclerView.Adapter<BindingViewHolder<ViewDataBinding>>() , View.OnClickListener{

    private val items = mutableListOf<GuardStarAuth>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingViewHolder<ViewDataBinding> {
        return BindingViewHolder(DataBindingUtil.inflate<ViewDataBinding>(LayoutInflater.from(parent.context), R.layout.item_guard_star_authority, parent, false))
    }

    override fun onBindViewHolder(holder: BindingViewHolder<ViewDataBinding>, position: Int) {
        val auth = items[position]
        // The tag is set again on each bind, so a recycled row reports the entry it shows now.
        holder.binding.root.tag = auth
        holder.binding.root.setOnClickListener(this)
        val binding = holder.binding as ItemGuardStarAuthorityBinding
        // auth.icon is handed to showResource, which loads it into the avatar view.
        ImageLoader.getInstance().showResource(binding.ivAvatar, auth.icon)
        binding.tvGuardAuthTitle.text = auth.title
        binding.tvGuardAuthDesc.text = auth.desc
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onClick(v: View?) {
        // Unlike CherishGiftDetailAdapter.onClick, this checks no view id: every tap on a tagged
        // row is forwarded.
        v?.tag?.apply {
            callback.onAuthClick(this as GuardStarAuth)
        }
    }

    fun setItems(data: List<GuardStarAuth>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }


    interface AuthClickCallback<T> {
        fun onAuthClick(item: T)
    }


}
