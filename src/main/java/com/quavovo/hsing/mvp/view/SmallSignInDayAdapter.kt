/*
 * Compact version of the sign-in day row: each cell shows the day number, a small reward icon
 * chosen by type, and today's highlight, and a signed day shows a check icon in place of its
 * reward. It shares SignInDayAdapter.SignInDayListener, so callers can handle clicks from both
 * rows the same way. Each entry is kept as its root view's tag, and a click reports the entry with
 * the cell's top centre in the parent's coordinates.
 */
package com.quavovo.hsing.mvp.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.valtemex.hsing.R
import com.quavovo.hsing.mvp.model.SignInBean
import com.quavovo.hsing.utils.ScreenUtil

class SmallSignInDayAdapter(private val context: Context) : RecyclerView.Adapter<SmallSignInDayAdapter
.SmallSignInDayHolder>(),
    View.OnClickListener {

    // Filled only by setDays, which copies the given list and redraws all cells.
    private val days: MutableList<SignInBean.DayBean> = mutableListOf()

    fun setDays(list: List<SignInBean.DayBean>) {
        days.clear()
        days.addAll(list)
        notifyDataSetChanged()
    }

    private var listener: SignInDayAdapter.SignInDayListener? = null

    fun setListener(listener: SignInDayAdapter.SignInDayListener) {
        this.listener = listener
    }

    override fun getItemCount(): Int {
        return days.size
    }


    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: SmallSignInDayHolder, position: Int) {
        val day = days[position]
        // The tag and click handler are set on every bind because cells are recycled; onClick
        // reads the entry back from the tag.
        holder.root.setTag(day)
        holder.root.setOnClickListener(this)


        //判断是否是今天
        holder.bgView.isSelected = day.mIsToday

        holder.sortText.text = day.mDay.toString()

        val drawable: Drawable

        // Types 1 and 2 show only an icon. Any other type is a bean reward whose text is "+" plus
        // mBeans, so 15 gives "+15".
        val type = day.mType
        if (type == 1) {
            holder.awardText.text = ""
            holder.awardText.visibility = View.GONE

            drawable = context.resources.getDrawable(R.drawable.sign_in_gold_medal_icon_small)
            drawable.setBounds(0, 0, ScreenUtil.dpToPx(16.32f), ScreenUtil.dpToPx(22.56f))
        } else if (type == 2) {
            holder.awardText.text = ""
            holder.awardText.visibility = View.GONE

            drawable = context.resources.getDrawable(R.drawable.sign_in_treasure_box_icon_small)
            drawable.setBounds(0, 0, ScreenUtil.dpToPx(16.8f), ScreenUtil.dpToPx(16.32f))
        } else {
            holder.awardText.text = "+" + day.mBeans
            holder.awardText.visibility = View.VISIBLE

            drawable = context.resources.getDrawable(R.drawable.sign_in_beans_icon_small)
            drawable.setBounds(0, 0, ScreenUtil.dpToPx(14.4f), ScreenUtil.dpToPx(15.84f))
        }

        // A signed day hides the text and shows the check icon. The early return skips setting the
        // reward drawable chosen above.
        if (day.mIsSigned) {
            holder.awardText.visibility = View.GONE


            //已经领取的返回一个对号
            val signDrawable = context.resources.getDrawable(R.drawable.sign_in_has_signed_icon_small)
            signDrawable.setBounds(0, 0, ScreenUtil.dpToPx(13.92f), ScreenUtil.dpToPx(10.61f))
            holder.awardIv.setImageDrawable(signDrawable)
            return
        }

        holder.awardIv.setImageDrawable(drawable)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SmallSignInDayHolder {
        return SmallSignInDayHolder(LayoutInflater.from(context).inflate(R.layout.small_sign_in_day_layout, parent, false))
    }

    override fun onClick(v: View?) {
        val day = v?.tag as SignInBean.DayBean


        // Same anchor as SignInDayAdapter, except y is the top edge itself with no 8dp offset. A
        // cell at left 40 with width 50 gives x 65.
        val x = v.left + (v.width / 2)
        val y = v.top

        listener?.let {
            it.onDayClick(day, x, y)
        }
    }


    class SmallSignInDayHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        //root
        val root: ConstraintLayout = itemView.findViewById(R.id.root)

        //bg
        val bgView: View = itemView.findViewById(R.id.bg)

        val sortText: TextView = itemView.findViewById(R.id.sort)
        val awardText: TextView = itemView.findViewById(R.id.award)
        val awardIv: ImageView = itemView.findViewById(R.id.award_iv)

    }
}
