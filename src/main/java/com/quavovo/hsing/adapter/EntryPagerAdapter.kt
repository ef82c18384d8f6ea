/*
 * Shows a list of page entries as swipeable image pages, each opening its entry's link when
 * tapped. Page views go through a small recycle loop: destroyItem detaches a page and parks it in
 * viewCache, and instantiateItem takes a parked view before inflating a new one. Every image loads
 * with one shared set of request options, and EntryImageListener crops the result to a centered
 * 4:3 band. A click reads the entry from the view's tag and takes a pay-panel or link branch. It
 * then posts a report that carries the externally set position.
 */
package com.quavovo.hsing.adapter

import android.content.Intent
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.valtemex.hsing.R
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.activity.BaseWebViewActivity
import com.quavovo.hsing.model.Banner
import com.quavovo.hsing.utils.ActivityLauncher
import com.quavovo.hsing.utils.GuidePageHandler
import com.quavovo.hsing.utils.ReportUtil
import com.quavovo.hsing.utils.ScreenUtil
import com.quavovo.hsing.utils.UrlConfig
import com.quavovo.hsing.utils.http.HttpUtils
import com.quavovo.hsing.utils.image.loader.ImageRequest
import com.quavovo.hsing.utils.image.loader.ImageLoader
import com.quavovo.hsing.utils.image.loader.SimpleUrlCallback
import java.util.HashMap
import java.util.LinkedList

class EntryPagerAdapter(private val entries: ArrayList<GuidePageHandler.GetPageEntryResult>) : PagerAdapter(), View.OnClickListener {

    /**
     * Built once in init and shared by every page load: default_entry is the fallback, placeholder
     * and error image, and images are requested at 76x57 dp.
     */
    private val imageOption: ImageRequest
    /**
     * Holds pages removed by destroyItem. instantiateItem reuses them first-in first-out before
     * inflating.
     */
    private val viewCache = LinkedList<ViewGroup>()
    /**
     * Set from outside and never changed here. onClick sends it to showPayPannel and as the report
     * "type", whichever page was tapped.
     */
    var position: Int = 0


    init {
        val builder = ImageRequest.Builder()

        builder.fallbackRes(R.drawable.default_entry)
        builder.placeholder(R.drawable.default_entry)
        builder.errorRes(R.drawable.default_entry)

        builder.size(ScreenUtil.dpToPx(76f), ScreenUtil.dpToPx(57f))
        imageOption = builder.build()
    }

    override fun getCount(): Int {
        return entries.size
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // instantiateItem returns the page view itself as its key, so an identity check is enough.
        return view === obj
    }

    override fun destroyItem(container: ViewGroup, pos: Int, `object`: Any) {
        val view = `object` as ViewGroup
        // Cleared before the view is parked, so it is put back into the cache with no pending
        // animation.
        view.clearAnimation()
        container.removeView(view)
        viewCache.add(view)
    }

    override fun instantiateItem(container: ViewGroup, pos: Int): Any {
        val view = if (viewCache.size == 0) {
            LayoutInflater.from(HSingApplication.getContext()).inflate(R.layout.item_entry_pager, container, false)
        } else {
            viewCache.removeFirst()
        }!!

        // Listener and tag are set again on every bind, so a recycled view always points at the
        // entry for its current pos.
        val layout = view.findViewById(R.id.entry_iv) as ImageView
        layout.setOnClickListener(this)
        layout.tag = entries[pos]
        ImageLoader.getInstance().loadUrlWith(entries[pos].icon, imageOption, EntryImageListener(layout))

        container.addView(view)
        return view
    }


    class EntryImageListener(private val image: ImageView) : SimpleUrlCallback() {
        override fun onStart(imageUrl: String) {
            super.onStart(imageUrl)
            // Resets a recycled view to the default image while the new URL loads, so the previous
            // page's bitmap is not shown.
            image.setImageResource(R.drawable.default_entry)
        }

        override fun onSuccess(bitmap: Bitmap, imageUrl: String) {
            // Keeps full width and a 4:3 height taken from the middle. For 400x600, height is 300
            // and y is 150. For 400x200, y would be -50, so the whole 200-pixel height is kept
            // from y 0.
            var height = (bitmap.width / 1.3333334f).toInt()
            var y = (bitmap.height - height) / 2
            if (y < 0) {
                height = bitmap.height
                y = 0
            }

            val cropped = Bitmap.createBitmap(bitmap, 0, y, bitmap.width, height)

            image.setImageBitmap(cropped)
        }

    }

    override fun onClick(view: View) {
        if (view.id == R.id.entry_iv) {
            val entry = view.tag as GuidePageHandler.GetPageEntryResult
            // Matches the substring anywhere in the URL.
            if (entry.url.contains("payPannel")) {
                Banner.showPayPannel(null, position)

                //神策埋点
                val prop = HashMap<String, String>()
                prop["click_content"] = "首页发现-点击首储小banner"
                ReportUtil.trackAppClick(prop)
            } else {
                // Only when this returns false is the URL opened in BaseWebViewActivity under the
                // extra base_webview_url.
                val isAppUrl = Banner.goToAppUrl(entry.url, false)
                if (!isAppUrl) {
                    val intent = Intent(HSingApplication.getContext(), BaseWebViewActivity::class.java)
                    intent.putExtra("base_webview_url", entry.url)
                    ActivityLauncher.launch(HSingApplication.getContext(), intent)
                }
            }
            // Runs after either branch, so every tap on an entry image is reported. No response
            // callback is passed.
            val data = HashMap<String, Any>()
            data.put("uid", HSingApplication.getContext().uid)
            data.put("token", HSingApplication.getContext().token)
            data.put("action", "guide.reportPageEntry")
            data.put("type", position)

            HttpUtils.request(UrlConfig.webIndexUrl, "guide.reportPageEntry", HttpUtils.HttpMethod.POST, data, null, 0, null)
        }
    }
}
