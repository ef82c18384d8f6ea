/*
 * Lists family tasks with their progress and reward, and lets the sign-in task be done straight
 * from its row. The constructor hands the tasks to LoadMoreAdapter, turns load-more off, marks the
 * list as having no more pages, and registers for EventBus id 6814. onEvent marks the sign task
 * finished when a successful event with that id arrives, and clear unregisters again.
 * ViewHolder.bind picks an icon by task key and shows either a finished mark or a button.
 * SignClickListener sends the sign request for the signed-in user's fid.
 */
package com.quavovo.hsing.adapter

import android.content.res.Resources
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valtemex.hsing.R
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.event.EventBus
import com.quavovo.hsing.model.Clan
import com.quavovo.hsing.model.UserInfo
import com.quavovo.hsing.utils.BackgroundBuilder
import com.quavovo.hsing.utils.FamilyRequests
import com.quavovo.hsing.utils.ScreenUtil
import com.quavovo.hsing.utils.UserInfoManager

class ShouhuTaskAdapter(taskList: ArrayList<Clan.FamilyTask>) : LoadMoreAdapter<Clan.FamilyTask>(),
    EventBus.EventListener {

    /**
     * the items are set before registering, so an event handled right after registration can
     * already find the sign task.
     */
    init {
        setItems(taskList)
        setLoadMoreEnabled(false)
        setNoMore(true)
        // the adapter stays registered until clear() is called, which is the only place it
        // unregisters.
        EventBus.getInstance().register(this, 6814)
    }

    /**
     * a single fixed view type for every task row, so onCreateItemViewHolder ignores viewType.
     */
    override fun getItemType(position: Int): Int {
        return -101
    }

    override fun onCreateItemViewHolder(group: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        // inflated with the application context from HSingApplication rather than the parent's
        // context.
        val v: View = LayoutInflater.from(HSingApplication.getContext())
            .inflate(R.layout.include_shouhu_task_item, group, false)
        return ViewHolder(v)
    }

    override fun onBindItem(holder: RecyclerView.ViewHolder?, position: Int) {
        val vh: ViewHolder = holder as ViewHolder
        // reads from the base adapter's items, which were filled from taskList in init.
        val task: Clan.FamilyTask = items[position]
        vh.bind(task)
    }

    /**
     * looks up its six views once in init and rewrites all of them in bind.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val icon: ImageView
        private val name: TextView
        private val desc: TextView
        private val finishedIcon: ImageView
        private val finishView: TextView
        private val valueView: TextView

        fun bind(task: Clan.FamilyTask) {
            val resources: Resources = HSingApplication.getContext().getResources()
            // the drawable name is built from the task key, e.g. key "sign" gives
            // "shouhu_task_sign"; getIdentifier returns 0 when no such drawable exists.
            val drawResourceId: Int = resources.getIdentifier(
                "shouhu_task_" + task.key,
                "drawable",
                HSingApplication.getContext().getPackageName()
            )
            icon.setImageResource(drawResourceId)
            // e.g. name "Gift", curNum 2, reqNum 5 shows "Gift (2/5)".
            name.setText(task.name + " (" + task.curNum + "/" + task.reqNum + ")")
            desc.setText(task.desc)
            // e.g. an award of 10 shows "+10".
            valueView.setText("+" + task.award)
            if (task.isFinish()) {
                finishedIcon.setVisibility(View.VISIBLE)
                // INVISIBLE rather than GONE keeps the hidden view's space, so the row layout does
                // not shift between states.
                finishView.setVisibility(View.INVISIBLE)
            } else {
                finishedIcon.setVisibility(View.INVISIBLE)
                finishView.setVisibility(View.VISIBLE)
                // only the sign-in task can be completed right from the list
                if ("sign" == task.key) {
                    finishView.setText(HSingApplication.getResString(R.string.sign_in))
                    BackgroundBuilder.forView(finishView)
                        .setBackground(
                            intArrayOf(
                                HSingApplication.getResColor(R.color.zhuti_jianbian_start),
                                HSingApplication.getResColor(R.color.zhuti_jianbian_end)
                            ),
                            GradientDrawable.Orientation.LEFT_RIGHT,
                            0,
                            ScreenUtil.dpToPx(13f).toFloat(),
                            0,
                            0
                        )
                    // one shared object serves every sign row, since the request needs only the
                    // signed-in user and no row data.
                    finishView.setOnClickListener(SignClickListener)
                } else {
                    finishView.setText(HSingApplication.getResString(R.string.not_finished))
                    BackgroundBuilder.forView(finishView).setSolidStroke(
                        HSingApplication.getResColor(R.color.d8d8d8),
                        ScreenUtil.dpToPxFloat(13f),
                        0,
                        0
                    )
                    // the listener is removed so a holder recycled from the sign row stops sending
                    // sign requests.
                    finishView.setOnClickListener(null)
                }
            }
        }

        /**
         * no request is sent when there is no signed-in user info, but the click is still reported
         * to analytics.
         */
        object SignClickListener : View.OnClickListener {
            @SensorsDataInstrumented
            override fun onClick(v: View?) {
                val uim: UserInfoManager = UserInfoManager.getInstance()
                val myFamilyInfo: UserInfo? = uim.getSelfUserInfo()
                if (myFamilyInfo != null) {
                    FamilyRequests.getInstance().sign(myFamilyInfo.fid)
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }
        }

        init {
            icon = itemView.findViewById(R.id.task_icon_iv)
            name = itemView.findViewById(R.id.task_name_tv)
            desc = itemView.findViewById(R.id.task_desc_tv)
            finishedIcon = itemView.findViewById(R.id.task_finished_iv)
            finishView = itemView.findViewById(R.id.task_finish_tv)
            valueView = itemView.findViewById(R.id.task_value_tv)
        }
    }

    public override fun clear() {
        super.clear()
        // the base clear runs first, then the adapter unregisters so it gets no more events.
        EventBus.getInstance().unregister(this)
    }

    public override fun onEvent(event: EventBus.EventMessage) {
        // a successful sign-in marks the sign-in task as finished
        if (event.eventId == 6814) {
            // a failed event leaves the list unchanged.
            if (!event.success) {
                return
            }
            // only the first task keyed "sign" is updated, and the loop stops there; the whole
            // list is then redrawn so its row shows the finished mark.
            for (task: Clan.FamilyTask in items) {
                if ("sign" == task.key) {
                    task.isFinish = 1
                    notifyDataSetChanged()
                    break
                }
            }
        }
    }
}
