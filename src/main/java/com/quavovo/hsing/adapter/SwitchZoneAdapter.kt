/*
 * Lists zones, each with a title and a nested three-column grid of its sub-zones built by
 * SubZoneAdapter. The selected sub-zone name is kept here and passed to every nested adapter at
 * bind time. A sub-zone tap travels up through a bridging callback to this adapter's callback as
 * onZoneSelected. setSelectedSubZone must run before any row binds, since binding dereferences the
 * name with !!.
 */
package com.quavovo.hsing.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valtemex.hsing.R
import com.valtemex.hsing.databinding.ItemSwitchZoneBinding
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.model.SubZone
import com.quavovo.hsing.model.SwitchZone

class SwitchZoneAdapter(val callback: SwitchZoneCallback<SwitchZone>) : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    View.OnClickListener {

    private val items = ArrayList<SwitchZone>()
    private var selectedSubZone: String? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_switch_zone, parent, false)
        return SwitchZoneViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        // Row taps only record analytics, and selection comes from the nested sub-zone chips.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as SwitchZoneViewHolder
        val zone = items[position]
        val binding = vh.binding as ItemSwitchZoneBinding
        binding.root.tag = zone
        binding.root.setOnClickListener(this)
        val name = zone?.name
        if (TextUtils.isEmpty(name)) {
            // A null or empty zone name shows the default zone string instead.
            binding.tvZoneTitle.text = HSingApplication.getAppString(R.string.tw_zone)
        } else {
            binding.tvZoneTitle.text = name
        }
        // Bridges the nested adapter's callback to this adapter's callback, passing the picked
        // SubZone through unchanged.
        val callback = object : SubZoneAdapter.SubZoneCallback<SubZone> {
            override fun onSubZoneSelected(item: SubZone) {
                this@SwitchZoneAdapter.callback.onZoneSelected(item)
            }
        }
        // A fresh nested adapter on each bind means the grid always reflects the current zone and
        // selection.
        val subZoneAdapter = SubZoneAdapter(callback)
        subZoneAdapter.setSelectedSubZone(selectedSubZone!!)
        binding.recyclerView.setHasFixedSize(true)
        binding.recyclerView.layoutManager = GridLayoutManager(binding.root.context, 3)
        binding.recyclerView.adapter = subZoneAdapter
        // The selection is set before the items, so the chips' first draw already shows the
        // highlight; the zone's subzone list must not be null.
        subZoneAdapter.setItems(zone?.subzone!!)
    }

    fun setSelectedSubZone(subZone: String) {
        // Redrawing all rows rebuilds every nested grid, which is how a new highlight reaches the
        // chips.
        selectedSubZone = subZone
        notifyDataSetChanged()
    }

    fun setItems(data: List<SwitchZone>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    interface SwitchZoneCallback<T> {
        fun onZoneSelected(item: SubZone)
    }


    class SwitchZoneViewHolder(convertView: View) : RecyclerView.ViewHolder(convertView) {
        val binding: ItemSwitchZoneBinding? = ItemSwitchZoneBinding.bind(convertView)
    }
}
