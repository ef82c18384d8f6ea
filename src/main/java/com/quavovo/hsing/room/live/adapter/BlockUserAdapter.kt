/*
 * Shows a list of UserInfo rows in a RecyclerView through the LoadMoreAdapter base, using one
 * data-binding layout per row. The constructor list is stored and handed to the base class once,
 * at construction. onCreateItemViewHolder inflates the row binding and onBindItem fills it. Delete
 * taps go to the caller's shared listener, with the row position in the view tag, and a tap on the
 * row itself opens UserSpaceActivity with that user's uid.
 */
package com.quavovo.hsing.room.live.adapter

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.valtemex.hsing.R
import com.valtemex.hsing.databinding.ItemLiveBlackBlockUserBinding
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.activity.UserSpaceActivity
import com.quavovo.hsing.adapter.LoadMoreAdapter
import com.quavovo.hsing.model.UserInfo
import com.quavovo.hsing.room.live.base.BindingViewHolder
import com.quavovo.hsing.utils.ActivityLauncher
import com.quavovo.hsing.utils.PageCountUtil

class BlockUserAdapter(
    userList: List<UserInfo>,
    val onClickListener: View.OnClickListener
) : LoadMoreAdapter<UserInfo>() {
    /**
     * Holds the same list reference that was given to the constructor, and binding indexes into it
     * by position, so it has to match the items passed to setItems.
     */
    val users = userList

    init {
        setItems(users)
    }

    override fun onBindItem(holder: RecyclerView.ViewHolder?, position: Int) {
        val bindingHolder = holder as BindingViewHolder<ItemLiveBlackBlockUserBinding>
        val binding = bindingHolder.binding
        binding.userInfo = users[position]
        // Both badge images are found by building a drawable name at runtime from the user's level
        // fields, then resolving that name with getIdentifier in the application package.
        binding.ivBadgeThird.setImageResource(
            holder.itemView.context.resources.getIdentifier(
                "song_friends_" + users[position].singerTitleLv,
                "drawable",
                HSingApplication.getContext().packageName
            )
        )
        binding.ivBadgeSecond.setImageResource(
            holder.itemView.context.resources.getIdentifier(
                "song_friends_o" + PageCountUtil.getPageCount(users[position].singerLv),
                "drawable",
                HSingApplication.getContext().packageName
            )
        )
        // The shared listener has no other way to know which row was tapped, so the bound position
        // is stored in the tag for it to read.
        binding.ivDel.tag = position
        binding.ivDel.setOnClickListener(onClickListener)
        binding.root.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val context = view!!.context
                val i = Intent(context, UserSpaceActivity::class.java)
                i.putExtra("uid", users[position].uid)
                ActivityLauncher.startActivity(view.context, i)
            }
        })

        // Applies userInfo and the other binding changes right away instead of on the next frame,
        // so a recycled row never briefly shows the previous user.
        binding.executePendingBindings()
    }

    override fun getItemType(i: Int): Int {
        return 0
    }

    override fun onCreateItemViewHolder(group: ViewGroup?, i: Int): RecyclerView.ViewHolder {
        val binding: ItemLiveBlackBlockUserBinding = DataBindingUtil.inflate(
            LayoutInflater.from(group?.context),
            R.layout.item_live_black_block_user,
            group,
            false
        )

        return BindingViewHolder<ItemLiveBlackBlockUserBinding>(binding)
    }
}
