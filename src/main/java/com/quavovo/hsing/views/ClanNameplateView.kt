/*
 * Renders a clan nameplate with a background, a badge image, a level number and a name, and opens
 * the clan's space screen when tapped. The child views are inflated and looked up in
 * onFinishInflate, so setStyle and bind may only run after inflation. setStyle resizes the pieces
 * and records the style, and setLevel reads that style to pick the small or big background. Call
 * setStyle before bind if the background should match the new size. A positive clan id passed to
 * bind is what makes the view clickable.
 */
package com.quavovo.hsing.views

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.valtemex.hsing.R
import com.quavovo.hsing.activity.ClanSpaceActivity
import com.quavovo.hsing.utils.ActivityLauncher
import com.quavovo.hsing.utils.ScreenUtil

class ClanNameplateView : FrameLayout, View.OnClickListener {

    private lateinit var backgroundView: View
    private lateinit var badgeIv: ImageView
    private lateinit var levelTv: TextView
    private lateinit var nameplateTv: TextView

    /**
     * Set by setStyle. In setLevel, 0 selects the small backgrounds and any other value selects
     * the big ones.
     */
    private var style = 0
    /**
     * Stays 0 until bind. Values of 0 or below leave no click listener attached.
     */
    private var clanId = 0

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    /**
     * Takes the first band the level fits: up to 5, up to 10, up to 15, up to 20. For example,
     * level 12 fails the first two checks and gets the 15 band's color, badge and background.
     * Levels of 0 or below fall into the first band. Levels above 20 only update the text and keep
     * the previous color and images.
     */
    private fun setLevel(level: Int) {
        levelTv.text = "$level"
        if (level <= 5) {
            levelTv.setTextColor(Color.parseColor("#E63BA8"))
            badgeIv.setImageResource(R.drawable.clan_nameplate_level_5_icon)
            if (style == 0) {
                backgroundView.setBackgroundResource(R.drawable.clan_nameplate_level_5_bg_icon)
            } else {
                backgroundView.setBackgroundResource(R.drawable.clan_nameplate_level_5_bg_icon_big)
            }
        } else if (level <= 10) {
            levelTv.setTextColor(Color.parseColor("#A939FF"))
            badgeIv.setImageResource(R.drawable.clan_nameplate_level_10_icon)
            if (style == 0) {
                backgroundView.setBackgroundResource(R.drawable.clan_nameplate_level_10_bg_icon)
            } else {
                backgroundView.setBackgroundResource(R.drawable.clan_nameplate_level_10_bg_icon_big)
            }
        } else if (level <= 15) {
            levelTv.setTextColor(Color.parseColor("#A939FF"))
            badgeIv.setImageResource(R.drawable.clan_nameplate_level_15_icon)
            if (style == 0) {
                backgroundView.setBackgroundResource(R.drawable.clan_nameplate_level_15_bg_icon)
            } else {
                backgroundView.setBackgroundResource(R.drawable.clan_nameplate_level_15_bg_icon_big)
            }
        } else if (level <= 20) {
            levelTv.setTextColor(Color.parseColor("#4F5FF4"))
            badgeIv.setImageResource(R.drawable.clan_nameplate_level_20_icon)
            if (style == 0) {
                backgroundView.setBackgroundResource(R.drawable.clan_nameplate_level_20_bg_icon)
            } else {
                backgroundView.setBackgroundResource(R.drawable.clan_nameplate_level_20_bg_icon_big)
            }
        }
    }

    private fun setNameplateText(text: String) {
        nameplateTv.text = text
    }

    private fun setClanId(clanId: Int) {
        this.clanId = clanId
        if (this.clanId > 0) {
            setOnClickListener(this)
        } else {
            setOnClickListener(null)
        }
    }

    fun bind(level: Int, name: String, clanId: Int) {
        // Runs first only because it reads the current style; the name and id steps do not depend
        // on it.
        setLevel(level)
        setNameplateText(name)
        setClanId(clanId)
    }

    override fun onClick(v: View?) {
        if (clanId > 0) {
            val intent = Intent(context, ClanSpaceActivity::class.java)
            // The clan id travels as an Int extra under extra_clan_id.
            intent.putExtra("extra_clan_id", clanId)
            ActivityLauncher.startActivity(context, intent)
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Inflates the nameplate layout with this view as parent, then fills the lateinit fields;
        // touching them earlier throws.
        LayoutInflater.from(context).inflate(R.layout.layout_clan_nameplate_view, this)
        backgroundView = findViewById(R.id.background)
        badgeIv = findViewById(R.id.badge)
        levelTv = findViewById(R.id.level)
        nameplateTv = findViewById(R.id.nameplate)
    }

    // 0 is the small nameplate, 1 the big one
    fun setStyle(style: Int) {
        this.style = style
        // Values other than 0 and 1 are stored but change no sizes, and setLevel still treats them
        // as big.
        when (style) {
            0 -> {
                // Sizes are given in dp and converted to pixels by ScreenUtil.dpToPx; text sizes
                // use COMPLEX_UNIT_DIP to stay in dp.
                backgroundView.layoutParams.height = ScreenUtil.dpToPx(13.67F)
                (backgroundView.layoutParams as ConstraintLayout.LayoutParams).marginStart = ScreenUtil.dpToPx(0F)
                badgeIv.layoutParams.width = ScreenUtil.dpToPx(15.5F)
                badgeIv.layoutParams.height = ScreenUtil.dpToPx(15F)
                levelTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 5F)
                nameplateTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9F)
                (nameplateTv.layoutParams as ConstraintLayout.LayoutParams).marginStart = ScreenUtil.dpToPx(2.41F)
                (nameplateTv.layoutParams as ConstraintLayout.LayoutParams).marginEnd = ScreenUtil.dpToPx(4.32F)
            }
            1 -> {
                backgroundView.layoutParams.height = ScreenUtil.dpToPx(17.19F)
                (backgroundView.layoutParams as ConstraintLayout.LayoutParams).marginStart = ScreenUtil.dpToPx(4.3F)
                badgeIv.layoutParams.width = ScreenUtil.dpToPx(24.22F)
                badgeIv.layoutParams.height = ScreenUtil.dpToPx(17.91F)
                levelTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 6F)
                nameplateTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12F)
                (nameplateTv.layoutParams as ConstraintLayout.LayoutParams).marginStart = ScreenUtil.dpToPx(1.7F)
                (nameplateTv.layoutParams as ConstraintLayout.LayoutParams).marginEnd = ScreenUtil.dpToPx(5.06F)
            }
        }
    }
}
