/*
 * Shows a closable, self-scrolling strip of paged entries that is kept in step with event-bus
 * messages for one type. While attached, it listens for codes 10110 and 10112. A 10110 event whose
 * extra equals type replaces the list, and a 10112 event drops the first entry whose url contains
 * payPannel. updateEntries decides visibility and tells the callback, while setEntryData copies
 * the list into the array the adapter shares and then refreshes the pager, the indicator and auto
 * scroll. Call setType before events arrive, because it keys both the event filter and the stored
 * close time.
 */
package com.quavovo.hsing.views

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.valtemex.hsing.R
import com.quavovo.hsing.adapter.EntryPagerAdapter
import com.quavovo.hsing.event.EventBus
import com.quavovo.hsing.utils.AppPrefs
import com.quavovo.hsing.utils.GuidePageHandler
import com.quavovo.hsing.utils.ScreenUtil
import com.quavovo.hsing.utils.TimeFormatUtil

class EntryLayout : ConstraintLayout, EventBus.EventListener {

    private lateinit var viewPager: AutoScrollViewPager
    private lateinit var indicator: CirclePageIndicator
    private lateinit var closeView: ImageView
    /**
     * This is the same list the adapter was built on. setEntryData edits it in place and notifies
     * the adapter instead of replacing it.
     */
    private val entries = ArrayList<GuidePageHandler.GetPageEntryResult>()
    private val pagerAdapter = EntryPagerAdapter(entries)
    private var callback: VisibilityCallback? = null
    private var type = 0
    /**
     * Set by setShow. When false, setEntryData hides the strip even after updateEntries has
     * reported it visible to the callback.
     */
    private var show = true

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    private fun initViews() {
        viewPager = findViewById(R.id.viewpager)
        viewPager.adapter = pagerAdapter
        viewPager.currentItem = 0
        indicator = findViewById(R.id.indicator)
        indicator.setViewPager(viewPager)
        indicator.setRadius(ScreenUtil.dpToPxFloat(2f).toFloat())
        indicator.setBetween(ScreenUtil.dpToPxFloat(4f).toFloat())

        closeView = findViewById(R.id.entry_close_iv)
        closeView.setOnClickListener {
            // remember when the entry was closed so it stays hidden for that day
            AppPrefs.getInstance3().putLong2("DATE_GET_PAGE_ENTRY_$type", System.currentTimeMillis())
            visibility = GONE
            stopAutoScroll()
        }
    }

    private fun startAutoScroll() {
        val adapter = viewPager.wrapperAdapter
        // A single page never rotates. With two or more pages, it advances every 5000 ms.
        if (adapter.count > 1) {
            viewPager.startAutoScroll(5000)
        }
    }

    fun stopAutoScroll() {
        viewPager.stopAutoScroll()
    }

    interface VisibilityCallback {
        fun onVisibilityChanged(visible: Boolean)
    }

    override fun onEvent(event: EventBus.EventMessage) {
        when (event.code) {
            10110 -> {
                // The extra is cast straight to Int, so any sender of 10110 must put the type id
                // there.
                val typeId = event.extra as Int
                if (typeId != type) {
                    return
                }
                if (event.success) {
                    updateEntries(event.payload as ArrayList<GuidePageHandler.GetPageEntryResult>)
                } else {
                    // A failed load passes null, which always hides the strip and reports false.
                    updateEntries(null)
                }
            }
            10112 -> {
                if (!event.success) {
                    return
                }
                // drop the pay panel entry
                val allEntries = ArrayList<GuidePageHandler.GetPageEntryResult>()
                // Works on a copy, so entries only changes through setEntryData. If no url
                // matches, the same items are applied again.
                allEntries.addAll(entries)
                for (entry in allEntries) {
                    if (entry.url.contains("payPannel")) {
                        allEntries.remove(entry)
                        break
                    }
                }
                updateEntries(allEntries)
            }
        }
    }

    private fun updateEntries(list: ArrayList<GuidePageHandler.GetPageEntryResult>?) {
        // Shows only when isSameDay says the stored close time is not today and the list has
        // items; 0 means never closed. For example, three entries on a day after the last close
        // make the view visible and call back true.
        if (!TimeFormatUtil.isSameDay(AppPrefs.getInstance3().getLong2("DATE_GET_PAGE_ENTRY_$type", 0L)) && list != null && list.isNotEmpty()) {
            this.visibility = VISIBLE
            callback?.onVisibilityChanged(true)
            setEntryData(list)
        } else {
            this.visibility = GONE
            callback?.onVisibilityChanged(false)
        }
    }

    private fun setEntryData(list: ArrayList<GuidePageHandler.GetPageEntryResult>) {
        entries.clear()
        entries.addAll(list)
        // Two or more entries refresh the pager and then try to start scrolling. Zero or one entry
        // stops scrolling first and then refreshes.
        if (entries.isNotEmpty() && entries.size != 1) {
            if (viewPager.adapter != null) {
                viewPager.wrapperAdapter.notifyDataSetChanged()
                startAutoScroll()
            }
        } else {
            if (viewPager.adapter != null) {
                stopAutoScroll()
                viewPager.wrapperAdapter.notifyDataSetChanged()
            }
        }

        // An empty list matches neither branch, so the indicator keeps its last visibility.
        if (entries.size == 1) {
            indicator.visibility = GONE
        } else if (entries.size > 1) {
            indicator.visibility = VISIBLE
        }
        visibility = if (show && entries.isNotEmpty()) VISIBLE else GONE
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registered only while attached, so events sent while detached are missed.
        EventBus.getInstance().register(
            this,
            10110,
            10112
        )
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getInstance().unregister(this)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        initViews()
    }

    fun setCallback(callback: VisibilityCallback) {
        this.callback = callback
    }

    fun setShow(show: Boolean) {
        this.show = show
    }

    fun setType(type: Int) {
        this.type = type
        // The adapter is given the type as its position.
        pagerAdapter.position = type
    }
}
