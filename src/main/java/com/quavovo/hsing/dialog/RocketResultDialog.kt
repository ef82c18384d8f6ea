/*
 * Shows the outcome of a rocket red-packet grab in a centered dialog, plus a paged list of what
 * other users received. bindResult fills the header texts, picks one of three layouts (nothing
 * won, special item, or coin prize) and seeds the shared history list. Scrolling to the end of the
 * list asks RocketManager for the next page using the stored result's id and offset. The reply
 * arrives later as EventBus event 6308, which is only received while the dialog is attached to its
 * window. onEvent appends that page and writes the new offset back into the result.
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
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valtemex.hsing.R
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.adapter.LoadMoreAdapter
import com.quavovo.hsing.callback.ActionCallback
import com.quavovo.hsing.event.EventBus
import com.quavovo.hsing.event.EventBus.EventMessage
import com.quavovo.hsing.utils.BackgroundBuilder
import com.quavovo.hsing.utils.RocketManager
import com.quavovo.hsing.utils.ScreenUtil
import com.quavovo.hsing.utils.StringFormatter
import com.quavovo.hsing.utils.image.ImageDefaults
import com.quavovo.hsing.utils.image.loader.ImageLoader
import com.quavovo.hsing.views.CountdownDialog
import com.quavovo.hsing.views.RoundImageView1
import java.util.Locale

class RocketResultDialog(context: Context) : CountdownDialog(context, R.style.dialog), View.OnClickListener,
    EventBus.EventListener {
    /**
     * Inflated at construction, before onCreate, so every field lookup below works before the
     * dialog is shown. onCreate later installs this view as the window content.
     */
    private val rootView = layoutInflater.inflate(R.layout.dialog_rocket_result, null)
    private val numText = rootView.findViewById<TextView>(R.id.num_tv) // 参与人数
    private val specialIcon = rootView.findViewById<View>(R.id.rt_special_iv) // 特殊火箭内收色块
    private val specialStrokeIcon = rootView.findViewById<View>(R.id.rt_special_stroke_iv) // 特殊火箭内收画笔
    private val topLayout = rootView.findViewById<View>(R.id.top_layout)
    private val luckText = rootView.findViewById<TextView>(R.id.luck_tv)
    private val coinText = rootView.findViewById<TextView>(R.id.coin_tv)
    private val specialGroup = rootView.findViewById<Group>(R.id.group_special)
    private val nickText = rootView.findViewById<TextView>(R.id.nick_tv)
    private val coverIcon1 = rootView.findViewById<ImageView>(R.id.rt_result_cover_iv_1)
    private val coverIcon2 = rootView.findViewById<ImageView>(R.id.rt_result_cover_iv_2)
    private val nameText1 = rootView.findViewById<TextView>(R.id.rt_result_name_tv_1)
    private val nameText2 = rootView.findViewById<TextView>(R.id.rt_result_name_tv_2)
    private val tipText = rootView.findViewById<TextView>(R.id.rt_result_tip_tv)
    /**
     * The adapter holds this same list instance, so rows are added here and then announced with
     * notifyDataSetChanged. This class only ever appends to it and never clears it.
     */
    private val prizeHistoryList = ArrayList<RocketManager.PrizeHistory>()
    private val historyAdapter = RocketPrizeHistoryAdapter(prizeHistoryList)
    /**
     * Stays null until bindResult runs, and the load-more listener does nothing while it is null.
     * onEvent updates its offset after each page, so it carries the paging position.
     */
    private var result: RocketManager.RocketResult? = null // 领取结果

    init {
        BackgroundBuilder.ShapeBuilder.of(rootView.findViewById(R.id.bg_view)).setSolidStroke(
            HSingApplication.getColorById(R.color.pure_white),
            ScreenUtil.dpToPxFloat(24f), 0, 0
        )
        rootView.findViewById<ImageView>(com.km.wekara.R.id.close_iv).setOnClickListener(this)
        tipText.text = HSingApplication.getStringById(R.string.save_in_wallet)
        luckText.text = HSingApplication.getStringById(R.string.receive_luck)
        val recyclerView = rootView.findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(HSingApplication.getContext())
        recyclerView.adapter = historyAdapter
        // Nothing comes back from this call. The next page is handed over asynchronously through
        // event 6308 in onEvent, and it is requested from the offset that the previous page left
        // in result.
        historyAdapter.setLoadMoreListener(object : ActionCallback {
            override fun onAction() {
                if (result == null) {
                    return
                }
                RocketManager.getInstance()
                    .requestRedPackageHistory(result!!.redPackageId, result!!.offset)
            }
        })
    }

    /**
     * Used when prizeList is empty. Only the receive_luck text set in init stays visible, and the
     * tip and coin amount are hidden.
     */
    private fun showLuckOnly() {
        tipText.visibility = View.GONE
        coinText.visibility = View.GONE
        luckText.visibility = View.VISIBLE
    }

    /**
     * This layout shows only the amount of the first prize. Any further prizes are not displayed
     * in the header.
     */
    private fun showFirstPrize(result: RocketManager.RocketResult) {
        if (result.prizeList.size > 0) {
            coinText.text = result.prizeList[0].amount.toString()
        }
    }

    /**
     * Switches the header to the special look: a red background, 208dp height and adjusted
     * margins. It hides the coin amount and shows the special group and icons.
     */
    private fun showSpecialResult(result: RocketManager.RocketResult) {
        topLayout.setBackgroundResource(R.drawable.bg_hongbao_rt_red)
        topLayout.layoutParams.height = ScreenUtil.dpToPx(208f)
        (tipText.layoutParams as ConstraintLayout.LayoutParams).bottomMargin =
            ScreenUtil.dpToPx(19f)
        (nickText.layoutParams as ConstraintLayout.LayoutParams).topMargin =
            ScreenUtil.dpToPx(43f)
        coinText.visibility = View.GONE
        specialGroup.visibility = View.VISIBLE
        specialIcon.visibility = View.VISIBLE
        specialStrokeIcon.visibility = View.VISIBLE
        if (result.prizeList.size > 0) {
            val prize1 = result.prizeList[0]
            ImageLoader.getInstance().showUrl(coverIcon1, prize1.url)
            // The first name is shortened with StringFormatter.ellipsize using limit 8, and then
            // "x" and the amount are appended. For example, amount 3 gives the suffix "x3". The
            // second name below is not shortened.
            nameText1.text = StringFormatter.ellipsize(prize1.name, 8) + "x" + prize1.amount
            // coverIcon2 is made visible only when there are at least two prizes. Prizes after the
            // second are not shown.
            if (result.prizeList.size > 1) {
                val prize2 = result.prizeList[1]
                ImageLoader.getInstance().showUrl(coverIcon2, prize2.url)
                nameText2.text = prize2.name + "x" + prize2.amount
                coverIcon2.visibility = View.VISIBLE
            }
        }
    }

    // 绑定数据
    fun bindResult(result: RocketManager.RocketResult): RocketResultDialog {
        // Stored for later load-more requests and offset updates. The method returns this, so a
        // call can be chained straight into show().
        this.result = result
        // Locale.US keeps the number formatting the same whatever the device locale.
        val nickFrom = String.format(
            Locale.US,
            HSingApplication.getStringById(R.string.hongbao_from),
            result.launcherNick
        )
        nickText.text = nickFrom
        val joinRtNum = String.format(
            Locale.US,
            HSingApplication.getStringById(R.string.join_rt_num),
            result.openAmount
        )
        numText.text = joinRtNum
        // An empty list means nothing was grabbed. Otherwise hasSpecialItem decides the layout.
        // For example, a single coin prize with no special item goes to showFirstPrize, and
        // coinText shows its amount.
        if (result.prizeList.isEmpty()) {
            // 手慢了没抢到
            showLuckOnly()
        } else {
            if (result.hasSpecialItem()) {
                // 抢到特殊物品
                showSpecialResult(result)
            } else {
                // 抢到红包
                showFirstPrize(result)
            }
        }
        // Load-more is enabled only if this first page had rows. An empty page stops any further
        // requests.
        prizeHistoryList.addAll(result.historyList)
        historyAdapter.setLoadMoreEnabled(result.historyList.isNotEmpty())
        historyAdapter.notifyDataSetChanged()
        return this
    }

    /**
     * Only event 6308 is handled, and errors or unsuccessful replies are ignored. The data is cast
     * to RocketResultHistory, so any other payload on this id would throw.
     */
    override fun onEvent(event: EventMessage) {
        if (event.id == 6308) {
            if (event.isError()) {
                return
            }
            if (event.success) {
                val history = event.data as RocketManager.RocketResultHistory
                if (result != null) {
                    // Copying the offset back is what lets the next load-more continue after this
                    // page instead of repeating it.
                    result!!.offset = history.offset
                }
                prizeHistoryList.addAll(history.historyList)
                // An empty page turns load-more off, which ends the paging.
                historyAdapter.setLoadMoreEnabled(history.historyList.isNotEmpty())
                historyAdapter.notifyDataSetChanged()
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registration is tied to window attach and removed on detach, so pages that arrive while
        // the dialog is not attached are missed.
        EventBus.getInstance().register(this, 6308)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getInstance().unregister(this)
    }

    /**
     * Clicks on close_iv dismiss the dialog. The tracking call runs for every click, whichever
     * view was clicked.
     */
    @SensorsDataInstrumented
    override fun onClick(v: View) {
        if (v.id == com.km.wekara.R.id.close_iv) {
            dismiss()
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val mWindow = window
        mWindow?.setContentView(rootView)
        val params = mWindow?.attributes
        // The dialog is 347dp wide, its height wraps the content, it sits centered, and the screen
        // behind is dimmed by 0.6.
        params?.width = ScreenUtil.dpToPx(347f)
        params?.height = WindowManager.LayoutParams.WRAP_CONTENT
        params?.gravity = Gravity.CENTER
        params?.dimAmount = 0.6f
        params?.windowAnimations = R.style.popWindow_animation
        mWindow?.attributes = params
        // Clearing FLAG_ALT_FOCUSABLE_IM changes how this window relates to the input method, as
        // set out by the standard WindowManager flag.
        mWindow?.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
    }

    /**
     * Wraps the dialog's shared list through setItems, so rows that the dialog appends appear
     * after notifyDataSetChanged.
     */
    class RocketPrizeHistoryAdapter(prizeHistoryList: ArrayList<RocketManager.PrizeHistory>) :
        LoadMoreAdapter<RocketManager.PrizeHistory>() {
        init {
            setItems(prizeHistoryList)
        }

        override fun getItemType(position: Int): Int {
            // Every row uses the same view type -101, so all rows are built by
            // onCreateItemViewHolder with one layout.
            return -101
        }

        override fun onCreateItemViewHolder(
            group: ViewGroup?,
            viewType: Int
        ): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(HSingApplication.getContext())
                .inflate(R.layout.item_rocket_result, group, false)
            return ViewHolder(view)
        }

        override fun onBindItem(holder: RecyclerView.ViewHolder?, position: Int) {
            val viewHolder = holder as ViewHolder
            val item = getItem(position)
            viewHolder.bind(item)
        }

        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val avatarView = itemView.findViewById<RoundImageView1>(R.id.portrait_iv)
            private val nickText = itemView.findViewById<TextView>(R.id.nick_tv)
            private val prizeIcon = itemView.findViewById<ImageView>(R.id.prize_iv)
            private val coinText = itemView.findViewById<TextView>(R.id.coin_tv)

            fun bind(item: RocketManager.PrizeHistory) {
                ImageLoader.getInstance()
                    .showUrlWith(avatarView, item.avatar, ImageDefaults.loginOptions)
                nickText.text = item.name

                // 绑定数据
                prizeIcon.visibility = View.GONE
                coinText.visibility = View.GONE
                // Prizes of type 0 show their amount as text, and any other type shows its image.
                // If there are several prizes of one kind, the last one wins. For example, prizes
                // [type 0, amount 50] and [type 2, url] show both "50" and the icon.
                for (prize in item.prizeList) {
                    if (prize.type == 0) {
                        coinText.visibility = View.VISIBLE
                        coinText.text = prize.amount.toString()
                    } else {
                        prizeIcon.visibility = View.VISIBLE
                        ImageLoader.getInstance().showUrl(prizeIcon, prize.url)
                    }
                }
            }
        }

    }
}
