/*
 * Shows task rows whose icon and action button depend on task_id, on the finish state and on
 * whether the current live room is the viewer's own, as LiveRoomJNI.isMyRoom reports. In the
 * viewer's own room a row shows the formatted done count and hides the action button. In any other
 * room it shows the accompany text and an action button. That button is either a grey finished
 * label with no click handling, or a gradient button that passes the task to the callback,
 * labelled send for ids 1 and 3 and accompany for id 2. setItems replaces the list and rebinds
 * every row.
 */
package com.quavovo.hsing.room.live.adapter

import JNI.pack.LiveRoomJNI
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.valtemex.hsing.R
import com.valtemex.hsing.databinding.ItemCherishTaskBinding
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.room.live.base.BindingViewHolder
import com.quavovo.hsing.room.live.bean.CherishTaskBean
import com.quavovo.hsing.utils.BackgroundBuilder
import com.quavovo.hsing.utils.ScreenUtil
import com.quavovo.hsing.utils.TextUtil

class CherishTaskAdapter(val callback: TaskClickCallback<CherishTaskBean>): RecyclerView.Adapter<BindingViewHolder<ViewDataBinding>>() {

    private val items = mutableListOf<CherishTaskBean>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingViewHolder<ViewDataBinding> {
        return BindingViewHolder(DataBindingUtil.inflate<ViewDataBinding>(LayoutInflater.from(parent.context), R.layout.item_cherish_task, parent, false))
    }

    override fun onBindViewHolder(holder: BindingViewHolder<ViewDataBinding>, position: Int) {
        val task = items[position]
        val binding = holder.binding as ItemCherishTaskBinding
        // Ids 1, 2 and 3 map to the support, accompany and active icons. Any other id sets no icon
        // in this bind.
        when(task?.task_id) {
            1 -> { //支持
                binding.taskIcon.setImageResource(R.drawable.ic_cherish_task_support)
            }
            2 -> { //陪伴
                binding.taskIcon.setImageResource(R.drawable.ic_cherish_task_accompany)
            }
            3 -> { // 活跃
                binding.taskIcon.setImageResource(R.drawable.ic_cherish_task_active)
            }
        }
        binding.tvCherishTaskName.text = task?.title
        binding.tvCherishTaskDesc.text = task?.sub_title

        // This is checked again for every row on every bind.
        if(LiveRoomJNI.isMyRoom()) {
            binding.tvCherishTaskCompanyOrFinish.text = TextUtil.format2(HSingApplication.getResString(R.string.cherish_task_finish), task?.done_num)
            // GONE also removes the button's space from the row layout.
            binding.tvCherishToAccompanyOrSend.visibility = View.GONE
        }
        else {
            binding.tvCherishTaskCompanyOrFinish.text = task?.accompany
            // Visibility is set in both branches, so a recycled holder never keeps the state of
            // the other branch.
            binding.tvCherishToAccompanyOrSend.visibility = View.VISIBLE
            if(task?.finish_status == true) {
                // A finished task gets a grey solid background with a 22 dp radius.
                BackgroundBuilder.factory.create(binding.tvCherishToAccompanyOrSend)
                    .setSolidColor(
                        HSingApplication.getResColor(R.color.d8d8d8),
                        ScreenUtil.dpToPxFloat(22f)
                    )
                binding.tvCherishToAccompanyOrSend.text = HSingApplication.getResString(R.string.cherish_gift_finished)
                // Clearing the listener matters because holders are recycled: otherwise a finished
                // row could still fire the click it was given while showing an open task.
                binding.tvCherishToAccompanyOrSend.setOnClickListener(null)
            }
            else {
                // A left-to-right gradient with all four corners at 22 dp, the same radius as the
                // finished style.
                BackgroundBuilder.factory.create(binding.tvCherishToAccompanyOrSend).apply {
                    setBackground(
                        intArrayOf(
                            Color.parseColor("#FF8C61"),
                            Color.parseColor("#FF4383")
                        ), GradientDrawable.Orientation.LEFT_RIGHT,0,0f,0,0)
                    setCornerRadii2(ScreenUtil.dpToPxFloat(22f),ScreenUtil.dpToPxFloat(22f),ScreenUtil.dpToPxFloat(22f),ScreenUtil.dpToPxFloat(22f))
                }
                binding.tvCherishToAccompanyOrSend.setOnClickListener {
                    // The task comes from a list of non-null elements, so the !! cannot throw
                    // here.
                    callback.onTaskClick(task!!)
                }
                // Ids outside 1 to 3 set no label here, so the button keeps the text the view
                // already had.
                when(task?.task_id) {
                    1,3 -> {
                        binding.tvCherishToAccompanyOrSend.text = HSingApplication.getResString(R.string.cherish_gift_to_send)
                    }
                    2 -> {
                        binding.tvCherishToAccompanyOrSend.text = HSingApplication.getResString(R.string.cherish_gift_to_accompany)
                    }
                }
            }
        }

    }
    override fun getItemCount(): Int {
        return items.size
    }

    interface TaskClickCallback<T>{
        fun onTaskClick(item: T)
    }

    fun setItems(data: List<CherishTaskBean>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }
}
