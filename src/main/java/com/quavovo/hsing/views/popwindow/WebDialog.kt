/*
 * Hosts a WebFragment in a full-screen translucent dialog whose web area spans the screen width,
 * with a height derived from a ratio. create packs the url and ratio into arguments, and
 * onActivityCreated reads them back before building the views, so setupViews relies on the view
 * from onCreateView already existing. show can be called again on the same instance because it
 * resets internal DialogFragment flags and re-adds the fragment in one transaction. Registered
 * listeners receive the url when the fragment is destroyed, and the showing flag stays true from
 * show until the next dismiss.
 */
package com.quavovo.hsing.views.popwindow

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.km.wekara.R
import com.quavovo.hsing.fragment.WebFragment
import com.quavovo.hsing.utils.ScreenUtil

class WebDialog : DialogFragment() {
    interface DismissListener {
        fun onDestroyed(dialog: WebDialog, url: String?)
    }

    companion object Factory {
        fun create(url: String, ratio: Float): WebDialog {
            return WebDialog().apply {
                arguments = Bundle().apply {
                    putString("extra_url", url)
                    putFloat("extra_ratio", ratio)
                }
            }
        }
    }

    /**
     * Overwritten from arguments in onActivityCreated, where getString may return null.
     */
    private var url: String? = ""
    /**
     * Height-to-width ratio of the web area; 0 means the full screen height.
     */
    private var ratio: Float = 1.0f
    private var showing: Boolean = false
    private val callbacks = mutableListOf<DismissListener>()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        arguments?.let {
            url = it.getString("extra_url")
            ratio = it.getFloat("extra_ratio")
        }
        setupViews()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(com.valtemex.hsing.R.layout.dialog_web, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // This runs on destroy, not on dismiss, so listeners are told only once the fragment is
        // torn down.
        callbacks.forEach { listener ->
            listener.onDestroyed(this, url)
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        showing = false
    }

    fun addCallback(callback: DismissListener) {
        // The equality check keeps one listener from being called twice.
        if (callback !in callbacks) {
            callbacks.add(callback)
        }
    }

    override fun show(manager: FragmentManager, tag: String?) {
        showing = true
        try {
            // Sets the private mDismissed and mShownByMe flags of DialogFragment to false by
            // reflection; if the lookup fails, the error is only printed and the transaction below
            // still runs.
            val c = Class.forName("androidx.fragment.app.DialogFragment")
            val obj = this
            var field = c.getDeclaredField("mDismissed")
            field.isAccessible = true
            field.set(obj, false)
            field = c.getDeclaredField("mShownByMe")
            field.isAccessible = true
            field.set(obj, false)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        // Removing before adding lets an instance that is already attached be added again under
        // the given tag in the same commit.
        manager
            .beginTransaction()
            .remove(this)
            .add(this, tag)
            .commit()
    }

    fun isShowing(): Boolean = showing

    private fun setupViews() {
        // Detects outside click
        view!!.setOnClickListener { dismissAllowingStateLoss() }
        val closeIv = view!!.findViewById<ImageView>(R.id.close_iv)
        closeIv.setOnClickListener { dismissAllowingStateLoss() }

        // Sets web view sizes
        val container = view!!.findViewById<View>(com.valtemex.hsing.R.id.frame_layout)
        val width = ScreenUtil.getScreenWidth()
        // For example, a 1080 px wide screen with ratio 0.75 gives an area 810 px tall.
        val height = if (ratio != 0f) {
            (width * ratio).toInt()
        } else {
            ScreenUtil.getScreenHeight()
        }
        (container.layoutParams as RelativeLayout.LayoutParams).apply {
            this.width = width
            this.height = height
        }

        // Show web view
        val voteId = arguments?.getInt("extra_vote_id") ?: 0
        val webData = arguments?.getString("extra_web_data")
        val frag = WebFragment().apply {
            arguments = Bundle().apply {
                putInt("extra_vote_id", voteId)
                putString("extra_web_data", webData)
                putString("base_webview_url", this@WebDialog.url)
                putBoolean("extra_handle_back", false)
            }
            setCallback(object : WebFragment.WebCallback {
                override fun onPageStart() {
                }

                override fun onPageFinish() {
                    // The close button is visible only until the page finishes loading.
                    closeIv.visibility = View.GONE
                }

                override fun onPageError() {
                    // A load error closes the whole dialog, not just the web content.
                    dismissAllowingStateLoss()
                }
            })
        }
        with(childFragmentManager.beginTransaction()) {
            // replace keeps only one WebFragment in the container, even if setupViews runs again.
            replace(com.valtemex.hsing.R.id.frame_layout, frag, "WebDialog")
            commit()
        }
    }
}
