/*
 * Lists contributing audience members through LoadMoreAdapter, with one view type and with taps
 * passed to onAudienceClickListener. The list is held in audiences and also handed to the base
 * class as items, in init and in setAudiences, so the two always point at the same list.
 * onBindItem reads rows from audiences by position. mode chooses the row style: mode 1 shows a
 * rank badge and the coin count, mode 2 hides the rank area, and any other value leaves the rank
 * views as the layout or a recycled row left them.
 */
package com.quavovo.hsing.room.live.adapter

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.valtemex.hsing.R
import com.valtemex.hsing.databinding.ItemLiveRoomContributeAudienceBinding
import com.quavovo.hsing.adapter.LoadMoreAdapter
import com.quavovo.hsing.room.live.bean.LiveRoomContributeAudience
import com.quavovo.hsing.utils.ScreenUtil

class LiveAudienceAdapter(private val mContext: Context?, private var audiences: List<LiveRoomContributeAudience>?, private val mode: Int?) : LoadMoreAdapter<LiveRoomContributeAudience?>() {
    interface OnAudienceClickListener {
        fun onAudienceClick(audience: LiveRoomContributeAudience?)
    }

    /**
     * While this is null, tapping a row does nothing.
     */
    var onAudienceClickListener: OnAudienceClickListener? = null

    /**
     * Badges for the top three ranks, indexed by positions 0 to 2.
     */
    private val giftIcons = intArrayOf(R.drawable.gift_list_1, R.drawable.gift_list_2, R.drawable.gift_list_3)

    init {
        items = audiences
    }

    override fun onBindItem(holder: RecyclerView.ViewHolder?, position: Int) {
        val audience = audiences?.get(position)
        val mUserInfo = audience?.mUserInfo
        val contributeAudienceHolder = holder as LiveContributeAudienceHolder
        contributeAudienceHolder.binding?.avatarView?.setStepToFirst(true)
        contributeAudienceHolder.binding?.avatarView?.setUserInfo(mUserInfo)
        contributeAudienceHolder.binding?.nickLayout?.setVerticalLeft(ScreenUtil.dpToPx(7f))
        contributeAudienceHolder.binding?.nickLayout?.setTvColor(mUserInfo)
        // mUserInfo!! requires every entry, and its mUserInfo, to be non-null, or binding throws
        // here.
        contributeAudienceHolder.binding?.nickLayout?.setNobleIcon(mUserInfo!!.isNoble(), mUserInfo.nb_type)
        contributeAudienceHolder.binding?.nickLayout?.setRichLv(mUserInfo!!.richLv)
        contributeAudienceHolder.binding?.nickLayout?.setSingerLevel(mUserInfo!!.singerLv)
        contributeAudienceHolder.binding?.nickLayout?.setSingerTitle(mUserInfo!!.singerTitleLv)
        // Text size is set in sp on each bind, so it does not depend on the size defined in the
        // layout.
        contributeAudienceHolder.binding?.nickLayout?.nickTextView?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        if (mode == 1) {
            contributeAudienceHolder.binding?.rankLayout?.visibility = View.VISIBLE
            // Positions 0 to 2 get a badge with empty text. From position 3 on, the text is the
            // rank, so position 3 shows "4". The background is cleared there because the view may
            // be recycled from a top-three row.
            if (position < 3) {
                contributeAudienceHolder.binding?.rankText?.text = ""
                contributeAudienceHolder.binding?.rankText?.setBackgroundResource(giftIcons[position])
            } else {
                contributeAudienceHolder.binding?.rankText?.text = (position + 1).toString()
                contributeAudienceHolder.binding?.rankText?.background = null
            }
            contributeAudienceHolder.binding?.levelIcon?.setImageResource(R.drawable.jinbi_small)
            // In rank mode, the coin icon and nameText show the member's contributed coins.
            contributeAudienceHolder.binding?.nameText?.text = audience?.contrib_coins.toString()
        } else if (mode == 2) {
            // Only the rank area is hidden, and levelIcon and nameText are not touched in this
            // mode.
            contributeAudienceHolder.binding?.rankLayout?.visibility = View.GONE
        }
        // The listener is read when the row is tapped, so setting it after binding still takes
        // effect.
        contributeAudienceHolder.itemView.setOnClickListener { onAudienceClickListener?.onAudienceClick(audience) }
    }

    override fun getItemType(position: Int): Int {
        return 0
    }

    override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_live_room_contribute_audience, parent, false)
        return LiveContributeAudienceHolder(view)
    }

    fun setAudiences(data: List<LiveRoomContributeAudience>?) {
        audiences = data
        items = audiences
    }

    class LiveContributeAudienceHolder(convertView: View) : RecyclerView.ViewHolder(convertView) {
        /**
         * Built once per holder from the inflated row view.
         */
        val binding: ItemLiveRoomContributeAudienceBinding?

        init {
            binding = ItemLiveRoomContributeAudienceBinding.bind(convertView)
        }
    }
}
