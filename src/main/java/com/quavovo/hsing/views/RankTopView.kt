/*
 * A ConstraintLayout that inflates layout_rank_top_view into itself and then fills that content
 * with one ranking entry: either a charm user with an optional reward, or a room. The binding is
 * created only in onFinishInflate, so setTopOne, bindCharm and bindRoom must be called after the
 * view has been inflated from XML. Before that, the lateinit access throws. Both bind methods
 * write to the same child views and set the tag and reward views' visibility themselves.
 */
package com.quavovo.hsing.views

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil
import com.valtemex.hsing.R
import com.valtemex.hsing.databinding.NickInfoBinding
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.model.CharmUserItem
import com.quavovo.hsing.model.KRoom
import com.quavovo.hsing.model.RankReward
import com.quavovo.hsing.utils.ScreenUtil
import com.quavovo.hsing.utils.image.loader.ImageLoader

class RankTopView : androidx.constraintlayout.widget.ConstraintLayout {


    /**
     * Only XML-inflation constructors are declared, and this one passes 0 as the default style
     * attribute.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    private lateinit var binding: NickInfoBinding

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Because attachToRoot is true, the layout's views become children of this view rather
        // than replacing it.
        binding = DataBindingUtil.inflate<NickInfoBinding>(
            LayoutInflater.from(context),
            R.layout.layout_rank_top_view,
            this,
            true
        )

    }


    /**
     * Gives the title a 10dp top margin for the top entry and 5dp otherwise, by changing the
     * existing layout params object in place.
     */
    fun setTopOne(topOne: Boolean) {
        if (topOne) {
            val layoutParams = binding.titleText.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.topMargin = ScreenUtil.dpToPx(10f)
        } else {
            val layoutParams = binding.titleText.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.topMargin = ScreenUtil.dpToPx(5f)
        }
    }

    fun bindCharm(charm: CharmUserItem, reward: RankReward?, rankType: Int) {


        val user = charm.mUserInfo
        binding.nickLayout.setNick(user.nick)
        if (user.isVip) {
            binding.nickLayout.nickTextView.setTextColor(HSingApplication.getContext().resources.getColor(R.color.red))
        } else {
            binding.nickLayout.nickTextView.setTextColor(HSingApplication.getContext().resources.getColor(R.color.black))
        }
        binding.nickLayout.setNickNobleStyle(user.isNoble(), user.nb_type)
        binding.nickLayout.nickTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)

        // Concatenating with an empty string turns the numeric value into display text.
        binding.subtitleText.text = "" + charm.mValue


        // Rank type 2 shows the hot icon, types 4 and 5 the heart icon
        var showId = R.drawable.icn_admire_38
        // Any other rank type keeps the admire icon chosen above.
        when (rankType) {
            2 -> {
                showId = R.drawable.hot1
            }
            4,
            5,
            -> {
                showId = R.drawable.heart_s_radio
            }
        }

        var drawableStart = resources.getDrawable(showId);
        // setCompoundDrawablesRelative draws with the drawable's own bounds, so they are fixed
        // here to a 13dp square.
        drawableStart.setBounds(
            0,
            0,
            ScreenUtil.dpToPx(13f),
            ScreenUtil.dpToPx(13f)
        );
        binding.subtitleText.setCompoundDrawablesRelative(drawableStart, null, null, null);

        binding.tagText.visibility = View.GONE

        // Without a reward, the title, avatar and level views are hidden. With one, they are shown
        // again, which matters when this view is rebound.
        if (reward == null) {
            binding.titleText.visibility = View.GONE
            binding.avatarImage.visibility = View.GONE
            binding.levelText.visibility = View.GONE
        } else {
            binding.titleText.visibility = View.VISIBLE
            binding.avatarImage.visibility = View.VISIBLE
            binding.levelText.visibility = View.VISIBLE

            binding.titleText.text = ""
            ImageLoader.getInstance().showUrl(binding.avatarImage, reward.mImg)
            // The multiplication sign prefixes the count, so an mNum of 3 displays as "×3".
            binding.levelText.text = "\u00d7" + reward.mNum
        }

    }


    fun bindRoom(room: KRoom) {

        binding.nickLayout.setNick(room.rname)
        binding.nickLayout.nickTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
        binding.tagText.visibility = View.VISIBLE
        binding.tagText.text = room.owner_nick

        binding.subtitleText.text = "" + room.score
        // Unlike bindCharm, the room icon keeps its intrinsic size rather than 13dp.
        var drawableStart = resources.getDrawable(R.drawable.hot1);
        drawableStart.setBounds(
            0,
            0,
            drawableStart.intrinsicWidth,
            drawableStart.intrinsicHeight
        );
        binding.subtitleText.setCompoundDrawablesRelative(drawableStart, null, null, null);

        // Room entries never show the reward views.
        binding.titleText.visibility = View.GONE
        binding.avatarImage.visibility = View.GONE
        binding.levelText.visibility = View.GONE


    }

}
