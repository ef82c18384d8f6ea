/*
 * Shows the prizes won from a rocket as a grid of tiles. bindData turns the JSON items array into
 * Prize2 entries and sorts them by Prize2's own ordering. layoutPrizes then adjusts widths and
 * margins by prize count and adds one PrizeItemView tile per prize to the flexbox. Each bindData
 * call appends tiles without clearing the container. The close and confirm buttons both only
 * dismiss the dialog.
 */
package com.quavovo.hsing.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.valtemex.hsing.R
import com.google.android.flexbox.FlexboxLayout
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.utils.BackgroundBuilder
import com.quavovo.hsing.utils.RocketManager
import com.quavovo.hsing.utils.ScreenUtil
import com.quavovo.hsing.utils.StringFormatter
import com.quavovo.hsing.utils.image.loader.ImageLoader
import com.quavovo.hsing.views.CountdownDialog
import java.util.ArrayList
import org.json.JSONObject

class RocketPrizeDialog(context: Context) : CountdownDialog(context, R.style.dialog), View.OnClickListener {

    private var rootView: View = layoutInflater.inflate(R.layout.dialog_rocket_prize, null)
    private var confirmView: ImageView = rootView.findViewById(R.id.confirm_iv)
    private var tipView: ImageView = rootView.findViewById(R.id.tip_iv)
    private var prizeContainer: FlexboxLayout = rootView.findViewById(R.id.flexbox)

    init {
        rootView.findViewById<ImageView>(com.km.wekara.R.id.close_iv).setOnClickListener(this)
        confirmView.setOnClickListener(this)
    }

    /**
     * The layout depends only on the list size. With 3 or 5 prizes the container is narrowed to
     * 250dp. With more than 3, the tip, grid and confirm margins are tightened. With fewer than 3,
     * the container is 250dp wide with a 24dp top margin, and the tiles are built in the special
     * form. For example, 4 prizes get only the tightened margins and keep the layout's width. 2
     * prizes get 250dp and special tiles. An empty list still takes the fewer-than-3 changes but
     * adds no tiles.
     */
    private fun layoutPrizes(prizeList: ArrayList<RocketManager.Prize2>) {
        if (prizeList.size == 3 || prizeList.size == 5) {
            prizeContainer.layoutParams.width = ScreenUtil.dpToPx(250f)
        }

        if (prizeList.size > 3) {
            (tipView.layoutParams as ConstraintLayout.LayoutParams).topMargin = ScreenUtil.dpToPx(139f)
            (prizeContainer.layoutParams as ConstraintLayout.LayoutParams).topMargin = ScreenUtil.dpToPx(3f)
            (confirmView.layoutParams as ConstraintLayout.LayoutParams).bottomMargin = ScreenUtil.dpToPx(51f)
        }

        // The fewer-than-3 case never overlaps the 3-or-5 case, so only one of the two width
        // assignments runs for a given size.
        val special = if (prizeList.size < 3) {
            (prizeContainer.layoutParams as ConstraintLayout.LayoutParams).apply {
                width = ScreenUtil.dpToPx(250f)
                topMargin = ScreenUtil.dpToPx(24f)
            }
            true
        } else {
            false
        }

        prizeList.forEach { prize ->
            val item = PrizeItemView(prizeContainer, prize, special)
            prizeContainer.addView(item.getRootView())
        }
    }

    fun bindData(json: JSONObject?): RocketPrizeDialog? {
        json ?: return null

        // A missing or non-array items key returns null so the caller can skip showing. Each
        // element must be a JSONObject, or the cast throws.
        val list = json.optJSONArray("items") ?: return null
        val prizeList = ArrayList<RocketManager.Prize2>()
        for (index in 0 until list.length()) {
            val jb = list.get(index) as JSONObject
            val name = jb.optString("item_name")
            // Absent fields default to empty strings and 0, following the org.json opt methods.
            val amount = jb.optInt("item_amount")
            val url = jb.optString("item_url")
            val type = jb.optInt("item_type")
            prizeList.add(RocketManager.Prize2(name, amount, url, type))
        }

        // Sorting uses Prize2's natural ordering, so tiles appear in that order rather than in the
        // server's order.
        prizeList.sort()
        layoutPrizes(prizeList)
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val window = window
        window?.setContentView(rootView)

        val lp = window?.attributes
        lp?.width = ScreenUtil.dpToPx(332f)
        lp?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        lp?.gravity = Gravity.CENTER
        lp?.dimAmount = 0.6f
        lp?.windowAnimations = R.style.popWindow_animation
        window?.attributes = lp

        window?.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
    }

    @SensorsDataInstrumented
    override fun onClick(v: View) {
        when (v.id) {
            // Both buttons take the same path, and confirming has no other effect.
            com.km.wekara.R.id.close_iv, R.id.confirm_iv -> dismiss()
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    /**
     * Builds one prize tile. Inflating with attachToRoot false only borrows the parent to create
     * FlexboxLayout params, which the cast below relies on. The caller must add getRootView to the
     * parent itself.
     */
    class PrizeItemView(parent: ViewGroup, prize: RocketManager.Prize2, special: Boolean) {
        private var rootView: View = LayoutInflater.from(HSingApplication.getInstance()).inflate(R.layout.layout_rt_prize, parent, false)
        private var bgView: View = rootView.findViewById(R.id.bg_view)
        private var coverView: ImageView = rootView.findViewById(R.id.cover_iv)
        private var tagView: ImageView = rootView.findViewById(R.id.tag_iv)
        private var nameView: TextView = rootView.findViewById(R.id.name_tv)

        init {
            // Special tiles are fixed at 86dp wide with 10dp of margin around the cover. They are
            // used only when fewer than 3 prizes are shown.
            if (special) {
                (rootView.layoutParams as FlexboxLayout.LayoutParams).apply {
                    width = ScreenUtil.dpToPx(86f)
                }
                (coverView.layoutParams as ConstraintLayout.LayoutParams).apply {
                    topMargin = ScreenUtil.dpToPx(10f)
                    bottomMargin = ScreenUtil.dpToPx(10f)
                    marginStart = ScreenUtil.dpToPx(10f)
                    marginEnd = ScreenUtil.dpToPx(10f)
                }
            }
            // The tile background, including a white stroke, is built in code rather than taken
            // from the layout.
            BackgroundBuilder.factory.create(bgView).setSolidStroke(
                    0, ScreenUtil.dpToPxFloat(5f), ScreenUtil.dpToPx(1f),
                    HSingApplication.getResColor(R.color.pure_white))

            ImageLoader.getInstance().showUrl(coverView, prize.url)
            // The tag drawable is looked up by name from prize.type, so type 2 gives rk_prize_2.
            // For an unknown type getIdentifier returns 0, and setBackgroundResource(0) removes
            // the background.
            tagView.setBackgroundResource(HSingApplication.getInstance().resources.getIdentifier("rk_prize_${prize.type}", "drawable", HSingApplication.getInstance().packageName))
            // Shows the name as shortened by StringFormatter.ellipsize with a limit of 8, followed
            // by x and the amount, so an amount of 3 ends in x3.
            nameView.text = "${StringFormatter.ellipsize(prize.name, 8)}x${prize.amount}"
        }

        fun getRootView(): View {
            return rootView
        }
    }


}
