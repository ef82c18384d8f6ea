/*
 * Shows a list of users as role rows, each with an avatar and nickname, and passes taps to a
 * Callback. The adapter is the shared row click listener and reads the user back from the view
 * tag. When mode is 500, each row also shows a delete control whose handler reports that user and
 * the position the row was bound at. setRoles replaces the whole list and redraws every row.
 */
package com.quavovo.hsing.room.live.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.valtemex.hsing.R
import com.valtemex.hsing.databinding.ItemLiveRoleBinding
import com.quavovo.hsing.model.UserInfo
import com.quavovo.hsing.room.live.base.BindingViewHolder
import com.quavovo.hsing.utils.ScreenUtil

class RoleAdapter(val callback: Callback<UserInfo>, private val mode: Int) :
    RecyclerView.Adapter<BindingViewHolder<ViewDataBinding>>(), View.OnClickListener {

    /**
     * Holds its own list filled by setRoles, so later changes to the caller's list do not reach
     * the adapter.
     */
    private val roles: MutableList<UserInfo> = arrayListOf()

    override fun onBindViewHolder(
        holder: BindingViewHolder<ViewDataBinding>,
        position: Int
    ) {
        val user = roles[position]
        holder.binding.root.tag = user
        holder.binding.root.setOnClickListener(this)
        // Every holder is inflated from item_live_role, so the generic binding can be cast to its
        // concrete type.
        val binding = holder.binding as ItemLiveRoleBinding
        binding.avatar.setStepToFirst(true)
        binding.avatar.setUserInfo(user)
        binding.nickLayout.setVerticalLeft(ScreenUtil.dpToPx(2f))
        binding.nickLayout.setUserInfoAndSinger(user)

        // Mode 500 is the only value that shows the delete control; any other mode hides it.
        if (mode == 500){
            binding.ivDeleteRole.visibility = View.VISIBLE
            binding.ivDeleteRole.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // position is the value from this bind, captured when the listener was
                    // created.
                    callback.onDeleteClick(user,position)
                }

            })
        }else{
            binding.ivDeleteRole.visibility = View.GONE
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BindingViewHolder<ViewDataBinding> {
        val binding = DataBindingUtil.inflate<ViewDataBinding>(
            LayoutInflater.from(parent.context),
            R.layout.item_live_role,
            parent,
            false
        )
        return BindingViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return roles.size
    }

    fun setRoles(list:List<UserInfo>){
        roles.clear()
        roles.addAll(list)
        notifyDataSetChanged()
    }

    override fun onClick(view: View?) {
        view ?: return
        val user = view.tag
        if (user == null)
            return
        // The tag was set to this row's user at its last bind, so the callback gets the user the
        // row shows.
        callback.onItemClick(user as UserInfo)
    }

    /**
     * onItemClick is called for a tap on a row and onDeleteClick for a tap on the delete control,
     * which appears only in mode 500.
     */
    interface Callback<T> {
        fun onItemClick(item:T)
        fun onDeleteClick(item:T,position: Int)
    }

}
