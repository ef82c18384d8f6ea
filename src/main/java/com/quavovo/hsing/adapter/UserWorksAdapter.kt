/*
 * Extends the works list with a header row at position 0 that holds a launch-chorus entry with the
 * chorus count and a works-count title. Counts arrive through setCounts, which rebinds the header,
 * or through updateWorksAmount, which edits the cached header directly. Every other position is
 * created and bound by WorksAdapter.
 */
package com.quavovo.hsing.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valtemex.hsing.R
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.model.SongFriendsCircleItem
import com.quavovo.hsing.utils.BackgroundBuilder
import com.quavovo.hsing.utils.ScreenUtil
import com.quavovo.hsing.utils.StringFormatter
import com.quavovo.hsing.views.HSingTextXView
import java.util.ArrayList

class UserWorksAdapter(songFriendsItems: ArrayList<SongFriendsCircleItem>,type:Int) : WorksAdapter(songFriendsItems,type) {
    /**
     * Set on each header bind, so updateWorksAmount can change the title text without a rebind.
     */
    private var headHolder: HeadViewHolder?= null
    /**
     * Kept so that any later rebind of the header shows the latest values.
     */
    private var chorusCount= 0
    private var worksCount= 0

    fun setCounts(chorus:Int, works:Int){
        chorusCount= chorus
        worksCount= works
        // 替换头布局数值
        notifyItemChanged(0)
    }

    fun updateWorksAmount(count:Int){
        // Updates the cached header in place without a rebind. The stored count is kept for later
        // rebinds; the text changes only once the header has been bound.
        worksCount= count
        headHolder?.titleView?.text= StringFormatter.format2(HSingApplication.getStringById(R.string.works_amount_2), count)
    }

    override fun onBindItem(holder: RecyclerView.ViewHolder, position: Int) {
        // The header registers this adapter as click listener with tag 0, then goes through
        // updateWorksAmount so the title and stored count are set in one place.
        if(getItemType(position)==1){
            val header= holder as HeadViewHolder
            headHolder= header
            header.launchLayout.setOnClickListener(this)
            header.launchLayout.tag= 0
            header.launchNumView.text= chorusCount.toString()
            updateWorksAmount(worksCount)
        }else super.onBindItem(holder, position)
    }

    override fun onCreateItemViewHolder(group: ViewGroup, type: Int): RecyclerView.ViewHolder {
        return if(type==1){
            val view= LayoutInflater.from(HSingApplication.getInstance()).inflate(R.layout.item_launch_chorus, group, false)
            HeadViewHolder(view)
        }else super.onCreateItemViewHolder(group, type)
    }

    override fun getItemType(position: Int): Int {
        return if(position==0) 1
        else super.getItemType(position)
    }

    /**
     * Always reports one footer row, whatever WorksAdapter would return.
     */
    override fun getFooterCount(): Int {
        return 1
    }

    /**
     * Styles the launch-chorus area as a white block with 8dp corners and sets its fixed title
     * once, at creation.
     */
    class HeadViewHolder(v:View): RecyclerView.ViewHolder(v) {
        val titleView:HSingTextXView = v.findViewById(R.id.tv_title)
        val launchLayout:RelativeLayout = v.findViewById(R.id.launch_chorus_layout)
        private val launchTitleView:TextView= v.findViewById(R.id.tv_launch_chorus_title)
        val launchNumView:TextView= v.findViewById(R.id.tv_launch_chorus_num)
        init {
            BackgroundBuilder.ShapeBuilder.setView(launchLayout)
                .setSolidColor(HSingApplication.getColorById(R.color.pure_white), ScreenUtil.dpToPxFloat(8f))
            launchTitleView.text= HSingApplication.getStringById(R.string.launch_chorus_title)
        }

    }
}
