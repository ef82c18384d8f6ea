/*
 * Binds a list of sign-in day entries to cells, each showing the day number, a reward icon chosen
 * by the entry's type, a highlight when the day is today, and a mask with a check icon once the
 * day is signed. setDays replaces the whole list and redraws every cell. onBindViewHolder reads
 * the entry at its position and stores it as the root view's tag, so the single shared onClick
 * handler can recover it. A click passes the entry and a point near the top centre of the cell, in
 * the parent's coordinates, to the listener given through setListener, if one is set.
 */
package com.quavovo.hsing.mvp.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.valtemex.hsing.R
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.mvp.model.SignInBean
import com.quavovo.hsing.utils.BackgroundBuilder
import com.quavovo.hsing.utils.ScreenUtil
import com.quavovo.hsing.utils.TextUtil

class SignInDayAdapter(private val context: Context) : RecyclerView.Adapter<SignInDayAdapter.SignInDayHolder>(),
    View.OnClickListener {

    /**
     * Backing list owned by the adapter. setDays copies elements into it, so later changes to the
     * caller's list do not reach the cells until setDays is called again.
     */
    private val days = mutableListOf<SignInBean.DayBean>()

    fun setDays(list: List<SignInBean.DayBean>) {
        days.clear()
        days.addAll(list)
        // Every cell is rebound, because the new list may differ in any position or in length.
        notifyDataSetChanged()
    }

    /**
     * Null until setListener is called; clicks before then reach no one.
     */
    private var listener: SignInDayListener? = null

    fun setListener(listener: SignInDayListener) {
        this.listener = listener
    }

    override fun getItemCount(): Int {
        return days.size
    }

    override fun onBindViewHolder(holder: SignInDayHolder, position: Int) {
        val day = days[position]
        // The tag is how onClick finds the entry. It is set again on each bind because holders are
        // recycled for other positions.
        holder.root.setTag(day)

        //设置是否是选中状态
        holder.root.isSelected = day.mIsToday

        // The adapter itself is the click handler for every cell.
        holder.root.setOnClickListener(this)

        //设置日期光芒的显示和隐藏
        holder.radianceIv.setImageResource(R.drawable.sign_in_radiance)
        // Both branches set visibility, so a recycled cell that showed the glow for today does not
        // keep it.
        holder.radianceIv.visibility = if (day.mIsToday) View.VISIBLE else View.GONE


        val solidShapeBuilder = BackgroundBuilder.factory.create(holder.sortText)

        solidShapeBuilder.setSolidColor(HSingApplication.getResColor(R.color.color_dfdfdf), 0f)
        solidShapeBuilder.setCornerRadii2(
            ScreenUtil
                .dpToPxFloat(6f),
            0f,
            0f,
            ScreenUtil
                .dpToPxFloat(6f)
        )

        //判断是否是今天
        if (day.mIsToday) {
            // Today's reward text is white and its day badge gets the orange fill; other days get
            // grey text and the grey fill.
            holder.awardText.setTextColor(HSingApplication.getResColor(R.color.white))

            val solidShapeBuilder2 = BackgroundBuilder.factory.create(holder.sortText)
            solidShapeBuilder2.setSolidColor(HSingApplication.getResColor(R.color.color_ff862a), 0f)
            solidShapeBuilder2.setCornerRadii2(
                ScreenUtil
                    .dpToPxFloat(6f),
                0f,
                0f,
                ScreenUtil
                    .dpToPxFloat(6f)
            )
        } else {
            holder.awardText.setTextColor(HSingApplication.getResColor(R.color.bg_color_bbbbbb))

            val solidShapeBuilder2 = BackgroundBuilder.factory.create(holder.sortText)
            solidShapeBuilder2.setSolidColor(HSingApplication.getResColor(R.color.color_dfdfdf), 0f)
            solidShapeBuilder2.setCornerRadii2(
                ScreenUtil
                    .dpToPxFloat(6f),
                0f,
                0f,
                ScreenUtil
                    .dpToPxFloat(6f)
            )
        }


        holder.sortText.text = day.mDay.toString()


        val drawable: Drawable

        // Types 1 and 2 show only an icon, with the text hidden. Any other value is treated as a
        // bean reward whose text follows the pattern "+%d", so mBeans 20 gives "+20".
        val type = day.mType
        if (type == 1) {
            holder.awardText.text = HSingApplication.getResString(R.string.turn_gold_medal2)
            holder.awardText.visibility = View.GONE
            drawable = context.resources.getDrawable(R.drawable.sign_in_gold_medal_icon)
            // Sizes are written in dp and converted with ScreenUtil.dpToPx, so each icon keeps its
            // proportions on any screen density.
            drawable.setBounds(0, 0, ScreenUtil.dpToPx(30.24f), ScreenUtil.dpToPx(42.24f))
        } else if (type == 2) {
            holder.awardText.text = HSingApplication.getResString(R.string.treasure_box)
            holder.awardText.visibility = View.GONE
            drawable = context.resources.getDrawable(R.drawable.sign_in_treasure_box_icon)
            drawable.setBounds(0, 0, ScreenUtil.dpToPx(51.36f), ScreenUtil.dpToPx(48.96f))
        } else {
            holder.awardText.text = TextUtil.format2("+%d", day.mBeans)
            holder.awardText.visibility = View.VISIBLE
            drawable = context.resources.getDrawable(R.drawable.sign_in_beans_icon)
            drawable.setBounds(0, 0, ScreenUtil.dpToPx(22.08f), ScreenUtil.dpToPx(24.48f))
        }
        holder.awardIv.setImageDrawable(drawable)


        //如果是已经签到了
        if (day.mIsSigned) {
            // A signed day keeps its reward icon and adds the check icon and a translucent mask
            // with 6dp corners over the cell. Its day number is dimmed with the pure_white_60
            // color.
            holder.signedAwardIv.visibility = View.VISIBLE
            holder.maskSignedView.visibility = View.VISIBLE
            //已经领取的返回一个对号
            val signDrawable = context.resources.getDrawable(R.drawable.sign_in_has_signed_icon)
            signDrawable.setBounds(0, 0, ScreenUtil.dpToPx(21.81f), ScreenUtil.dpToPx(16.63f))
            holder.signedAwardIv.setImageDrawable(signDrawable)

            val solidShapeBuilder3 = BackgroundBuilder.factory.create(holder.maskSignedView)
            solidShapeBuilder3.setSolidColor(HSingApplication.getResColor(R.color.color_66dddddd), ScreenUtil.dpToPxFloat
                (6f))

            holder.sortText.setTextColor(HSingApplication.getResColor(R.color.pure_white_60))
        } else {
            // The mask and the check are hidden explicitly, so a recycled cell that showed a
            // signed day does not keep them.
            holder.maskSignedView.visibility = View.GONE
            holder.signedAwardIv.visibility = View.GONE

            holder.sortText.setTextColor(HSingApplication.getResColor(R.color.white))
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SignInDayHolder {
        // attachToRoot is false because RecyclerView adds the item view itself; the parent is
        // still passed so the layout's own layout params apply.
        return SignInDayHolder(LayoutInflater.from(context).inflate(R.layout.sign_in_day_layout, parent, false))
    }


    override fun onClick(v: View?) {
        val day = v?.tag as SignInBean.DayBean

        // x is the horizontal centre and y is 8dp below the top edge, both relative to the cell's
        // parent. A cell at left 100 with width 60 gives x 130.
        val x = v.left + (v.width / 2)
        val y = v.top + ScreenUtil.dpToPx(8f)

        listener?.let {
            it.onDayClick(day, x, y)
        }
    }

    /**
     * Receives the clicked day and the anchor point computed in onClick. SmallSignInDayAdapter
     * reuses this same interface.
     */
    interface SignInDayListener {

        fun onDayClick(day: SignInBean.DayBean, x: Int, y: Int)
    }


    class SignInDayHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        //root
        val root: ConstraintLayout = itemView.findViewById(R.id.root)
        val radianceIv: ImageView = itemView.findViewById(R.id.radiance)
        val sortText: TextView = itemView.findViewById(R.id.sort)
        val awardText: TextView = itemView.findViewById(R.id.award)
        val awardIv: ImageView = itemView.findViewById(R.id.award_iv)

        //用于已领取的蒙层
        val maskSignedView: View = itemView.findViewById(R.id.view_mask_signed)
        val signedAwardIv: ImageView = itemView.findViewById(R.id.award_iv_signed)


        init {
            // The selector background is applied only on API 21 and up. Its state follows
            // root.isSelected, which onBindViewHolder sets for today's cell.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                root.setBackgroundResource(R.drawable.selector_sign_in_day_bg)
            }
        }

    }
}
