/*
 * Renders sub-zones as tappable chips and highlights the one whose name matches selectedSubZone.
 * Taps go to the supplied callback, but the adapter never changes the selection itself, so the
 * owner must call setSelectedSubZone for the highlight to move. Both setters store the new state
 * and redraw every row.
 */
package com.quavovo.hsing.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.valtemex.hsing.R
import com.valtemex.hsing.databinding.ItemSubZoneBinding
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.model.SubZone
import com.quavovo.hsing.utils.BackgroundBuilder
import com.quavovo.hsing.utils.ScreenUtil

class SubZoneAdapter(val callback: SubZoneCallback<SubZone>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items = ArrayList<SubZone>()
    private var selectedSubZone: String? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_sub_zone, parent, false)
        return SubZoneViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as SubZoneViewHolder
        val subZone = items[position]
        val binding = vh.binding as ItemSubZoneBinding
        binding.root.tag = subZone
        // The listener is replaced on each bind, so a recycled row reports the sub-zone it
        // currently shows.
        binding.root.setOnClickListener(object : View.OnClickListener {
            @SensorsDataInstrumented
            override fun onClick(v: View?) {
                callback.onSubZoneSelected(subZone)
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }
        })
        binding.tvZoneName.text = subZone?.name
        // Matching is by name, and a null selection also matches a sub-zone with a null name,
        // since Kotlin's nullable equals treats two nulls as equal.
        if (selectedSubZone.equals(subZone?.name)) {
            binding.tvZoneName.setTextColor(HSingApplication.getAppColor(R.color.color_fc3a3a))
            // The background is rebuilt in both branches, so a recycled row does not keep an
            // earlier highlight.
            val bg = BackgroundBuilder.factory.create(binding.tvZoneName)
            // Selected: white fill, 22dp corner radius and a 1dp red outline.
            bg.setSolidStroke(HSingApplication.getAppColor(R.color.white), ScreenUtil.dpToPxFloat(22f), ScreenUtil.dpToPx(1f), HSingApplication.getAppColor(R.color.color_fc3a3a))
        } else {
            binding.tvZoneName.setTextColor(HSingApplication.getAppColor(R.color.font_black))
            val bg = BackgroundBuilder.factory.create(binding.tvZoneName)
            // A stroke width and color of 0 give the same rounded white chip without an outline.
            bg.setSolidStroke(HSingApplication.getAppColor(R.color.white), ScreenUtil.dpToPxFloat(22f), 0, 0)
        }
    }

    fun setSelectedSubZone(subZone: String) {
        selectedSubZone = subZone
        notifyDataSetChanged()
    }

    fun setItems(data: List<SubZone>) {
        // Items are copied, so later changes to the caller's list reach the adapter only through
        // another setItems call.
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    interface SubZoneCallback<T> {
        fun onSubZoneSelected(item: T)
    }

    class SubZoneViewHolder(convertView: View) : RecyclerView.ViewHolder(convertView) {
        val binding: ItemSubZoneBinding? = ItemSubZoneBinding.bind(convertView)
    }
}
