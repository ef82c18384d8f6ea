/*
 * Shows the user's joined cherish entries in a LoadMoreAdapter list, each as a card with host
 * info, an expiry date, a level progress bar, a nameplate and an auto-pay switch. setCherishes
 * copies the data into the adapter's own list, passes that list to the base class and redraws
 * everything; onBindItem then reads rows from that copy. Card taps go through the adapter's own
 * onClick, which filters by view id and forwards the tagged bean. Switch changes made by the user
 * go to onAutoPayChanged with the row position. Each bind also rebuilds the card's white rounded
 * background, layer paint and shadow settings.
 */
package com.quavovo.hsing.room.live.adapter

import android.graphics.Color
import android.graphics.Paint
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.recyclerview.widget.RecyclerView
import com.valtemex.hsing.R
import com.valtemex.hsing.databinding.ItemCherishJoinedBinding
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.adapter.LoadMoreAdapter
import com.quavovo.hsing.room.live.bean.CherishBean
import com.quavovo.hsing.utils.BackgroundBuilder
import com.quavovo.hsing.utils.ScreenUtil
import com.quavovo.hsing.utils.TimeFormatUtil
import com.quavovo.hsing.utils.TextUtil

class CherishJoinedAdapter(val callback: Callback<CherishBean>) :
    LoadMoreAdapter<CherishBean>(),
    View.OnClickListener {
    /**
     * This backing list is read by onBindItem and passed to setItems in setCherishes, and only
     * setCherishes changes it.
     */
    private val cherishes: MutableList<CherishBean> = ArrayList()

    override fun getItemType(i: Int): Int {
        return 0
    }

    override fun onBindItem(holder: RecyclerView.ViewHolder?, position: Int) {
        val joinedHolder = holder as CherishJoinedHolder
        val item: CherishBean = cherishes[position]
        val binding = joinedHolder.binding
        binding.root.tag = item
        binding.root.setOnClickListener(this)

        BackgroundBuilder.factory
            .create(binding.clCherishJoined)
            .setSolidColor(
                HSingApplication.getResColor(R.color.white),
                ScreenUtil.dpToPxFloat(10f)
            )
        // The auto-pay note shows only when guard_type is 1 or 2 and is_auto is 1; for example,
        // guard_type 3 with is_auto 1 hides it.
        if (item.guard_type == 1 || item.guard_type == 2) {
            if (item.is_auto == 1) {
                binding.tvCherishPayDesc.setVisibility(View.VISIBLE)
            } else {
                binding.tvCherishPayDesc.setVisibility(View.GONE)
            }
        } else {
            binding.tvCherishPayDesc.setVisibility(View.GONE)
        }

        binding.tvCherishExpire.setText(
            TextUtil.format2(
                HSingApplication.getResString(R.string.cherish_expire),
                TimeFormatUtil.formatDateOnly(item?.expire_time!!)
            )
        )
        binding.tvCherishHostNick.setText(item.anchor_info?.nick)

        binding.avatarView.setStepToFirst(true)
        binding.avatarView.setUserInfo(item.anchor_info)

        binding.cherishLevelProgressBar.setEnabled(false)
        // Max and progress come from the same bean as the label below. With accompany 30 and
        // next_threshold 100, the bar sits at 30 of 100 and the text reads 30/100. Both fields
        // must be non-null.
        binding.cherishLevelProgressBar.setMax(item.next_threshold!!)
        binding.cherishLevelProgressBar.setProgress((item.accompany)!!)

        // setChecked runs while the previous bind's listener may still be attached. The isPressed
        // check below means only a user's touch, not this change made in code, reaches
        // onAutoPayChanged.
        binding.switchButtonAutoPay.setChecked(item.is_auto == 1)
        binding.switchButtonAutoPay.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(button: CompoundButton?, b: Boolean) {
                if (button?.isPressed()!!) {
                    callback.onAutoPayChanged(position, item)
                }
            }
        })

        binding.nameplateView.bindNameplate(item.name, item.level, true, item.winner_rank, 1)
        binding.clCherishJoined.setOnClickListener(this)
        binding.cherishLevelProgressTv.setText("${item.accompany}/${item.next_threshold}")

        val layerPaint = Paint()
        layerPaint.setShadowLayer(
            ScreenUtil.dpToPxFloat(10f),
            ScreenUtil.dpToPxFloat(10f),
            ScreenUtil.dpToPxFloat(10f),
            Color.parseColor("#000000")
        )
        binding.clCherishJoined.setLayerPaint(layerPaint)
        // Eight radius values for the shadow config, all 10dp except the last, which is 13dp.
        val cornerRadius = floatArrayOf(
            ScreenUtil.dpToPxFloat(10f), ScreenUtil.dpToPxFloat(10f), ScreenUtil.dpToPxFloat(10f),
            ScreenUtil.dpToPxFloat(10f), ScreenUtil.dpToPxFloat(10f), ScreenUtil.dpToPxFloat(10f),
            ScreenUtil.dpToPxFloat(10f), ScreenUtil.dpToPxFloat(13f)
        )
        val shadowConfig = binding.shadowCherishJoined.getShadowConfig()
        shadowConfig.setShadowRadius(TypedValue.COMPLEX_UNIT_DIP, 10f)
        shadowConfig.setShadowColor(HSingApplication.getResColor(R.color.color_0f000000))
        shadowConfig.setBlurRadius(TypedValue.COMPLEX_UNIT_DIP, 10f)
        shadowConfig.setOffsetX(TypedValue.COMPLEX_UNIT_DIP, 0f)
        shadowConfig.setOffsetY(TypedValue.COMPLEX_UNIT_DIP, 0f)
        shadowConfig.setCornerRadii(cornerRadius)
        shadowConfig.setLeftVisible(true)
        shadowConfig.setTopVisible(true)
        shadowConfig.setRightVisible(true)
        shadowConfig.setBottomVisible(true)
        shadowConfig.commit()
    }

    override fun onCreateItemViewHolder(group: ViewGroup?, i: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(group?.getContext()).inflate(
            R.layout.item_cherish_joined, group, false
        )
        return CherishJoinedHolder(view)
    }

    override fun onClick(view: View?) {
        // A click reaches the callback only from a view whose id is cl_cherish_joined and whose
        // tag is set; the tag is then cast to CherishBean.
        if (view?.getId() == R.id.cl_cherish_joined) {
            view?.getTag()?.let {
                callback.onCherishClick(it as CherishBean)
            }
        }
    }

    class CherishJoinedHolder(convertView: View) : RecyclerView.ViewHolder(convertView) {
        val binding = ItemCherishJoinedBinding.bind(convertView)
    }

    interface Callback<T> {
        fun onCherishClick(item: T)
        fun onAutoPayChanged(position: Int, item: T)
    }

    /**
     * Replaces all rows: it clears the owned list, refills it from data, hands it to setItems and
     * redraws everything.
     */
    fun setCherishes(data: List<CherishBean>) {
        cherishes.clear()
        cherishes.addAll(data)
        setItems(cherishes)
        notifyDataSetChanged()
    }
}
