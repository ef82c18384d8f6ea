/*
 * Shows a row of flip cards for the extra sign-in rewards, drawing each card either as a closed
 * back or, once received, as the revealed reward. setData copies the reward list from a SignInBean
 * and picks one card style for all cards from whether today is a gold-card day. onBindViewHolder
 * draws each card in that style. Only unreceived cards get a click handler, and a click reports
 * the style, the card's position and how many cards are already open to the listener.
 */
package com.quavovo.hsing.mvp.view

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.valtemex.hsing.R
import com.quavovo.hsing.mvp.model.SignInAward
import com.quavovo.hsing.mvp.model.SignInBean
import com.quavovo.hsing.utils.image.ImageDefaults
import com.quavovo.hsing.utils.image.loader.ImageLoader

/**
 * 签到金卡
 */
class SignInGoldCardAdapter(private val context: Context) : RecyclerView.Adapter<SignInGoldCardAdapter.SignInGoldCardHolder>(),
    View.OnClickListener {

    /**
     * Empty when the bean has no extraAward or no list, which leaves zero cards.
     */
    private val awards = mutableListOf<SignInAward>()

    //当前卡片的状态
    private var cardStyle = 0


    fun setData(data: SignInBean) {
        //根据当日状态设置背景

        cardStyle = if (data.isToDayGoldCard()) 1 else 0

        // Cleared first, so a bean without rewards removes the old cards rather than keeping them.
        awards.clear()
        data.extraAward?.list?.let {
            awards.addAll(it)
        }

        notifyDataSetChanged()
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: SignInGoldCardHolder, position: Int) {
        val award = awards[position]

        // The position is stored as the tag so onClick can report which card was tapped.
        holder.root.setTag(position)


        // setData only ever sets 0 or 1, so one branch always runs and sets the front and back
        // art.
        when (cardStyle) {
            0 -> {
                holder.root.setBackgroundResource(R.drawable.sign_in_normal_card_front)
                holder.cardIv.setImageResource(R.drawable.sign_in_normal_card_back)
            }
            1 -> {
                holder.root.setBackgroundResource(R.drawable.sign_in_gold_card_front)
                holder.cardIv.setImageResource(R.drawable.sign_in_gold_card_back)
            }
        }




        // Received cards drop their click handler and hide the back image, so the reward faces up
        // and tapping does nothing.
        if (award.isReceived) {
            //这张卡已经开过了翻不了了
            holder.root.setOnClickListener(null)
            holder.cardIv.visibility = View.GONE


            // With a gift, the icon and a "×" count are shown, so num 3 gives "×3". Otherwise the
            // empty-award image is loaded from the same url.
            if (award.hasGift()) {
                holder.emptyAwardIv.visibility = View.GONE
                holder.awardIv.visibility = View.VISIBLE
                holder.awardNum.visibility = View.VISIBLE
                holder.awardNum.text = "×" + award.num
                //加载奖励图片
                ImageLoader
                    .getInstance()
                    .showUrlWith(holder.awardIv, award.url, ImageDefaults.giftPlaceholderOptions)
            } else {
                holder.emptyAwardIv.visibility = View.VISIBLE
                holder.awardIv.visibility = View.GONE
                holder.awardNum.visibility = View.GONE

                ImageLoader
                    .getInstance()
                    .showUrlWith(holder.emptyAwardIv, award.url, ImageDefaults.giftPlaceholderOptions)
            }

        } else {
            // Closed cards hide every reward view explicitly, because their holders may be
            // recycled from received cards.
            holder.root.setOnClickListener(this)
            holder.cardIv.visibility = View.VISIBLE
            holder.emptyAwardIv.visibility = View.GONE
            holder.awardIv.visibility = View.GONE
            holder.awardNum.visibility = View.GONE
        }


    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SignInGoldCardHolder {
        return SignInGoldCardHolder(LayoutInflater.from(context).inflate(R.layout.sign_in_gold_card_layout, parent, false))
    }


    interface GoldCardClickListener {
        /**
         * @param cardStyle       0普通 1金色
         * @param openCardNowPos  当前点击的金卡的位置
         * @param openCardNumPos  当前已经开过的是第几张卡
         */
        fun onGoldCardClick(cardStyle: Int, openCardNowPos: Int, openCardNumPos: Int)
    }

    /**
     * Null until setListener is called; taps before that do nothing.
     */
    private var listener: GoldCardClickListener? = null

    fun setListener(listener: GoldCardClickListener) {
        this.listener = listener
    }

    override fun getItemCount(): Int {
        return awards.size
    }

    override fun onClick(v: View?) {
        //判断一下总共开了几张牌了

        var openCardNum = 0

        // Counts received cards at click time, before the tapped card is opened. With 2 of 5
        // received, the listener gets 2.
        for (money in awards) {
            if (money.isReceived) {
                openCardNum += 1
            }
        }


        listener?.let {
            // The tag is the position Int stored in onBindViewHolder.
            it.onGoldCardClick(cardStyle, v?.tag as Int, openCardNum)
        }
    }


    class SignInGoldCardHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val root: ConstraintLayout = itemView.findViewById(R.id.root)
        val awardNum: TextView = itemView.findViewById(R.id.award_num)
        val awardIv: ImageView = itemView.findViewById(R.id.award_iv)
        val emptyAwardIv: ImageView = itemView.findViewById(R.id.empty_award_iv)
        val cardIv: ImageView = itemView.findViewById(R.id.card)
    }
}
