/*
 * Lets the user swipe through red-envelope options in a pager and send the one on screen. The type
 * argument picks the path: 2 posts the chosen envelope to LiveRoomResultViewModel, 1 sends it
 * through LiveRoomJNI and 0 through KRoomJNI. Types other than 2 first need GiftManager to report
 * that the wallet is enough. Page changes update position and the dot indicator, and the send
 * handler uses position to index the list again. The type must be stored in the arguments with
 * setType before the views are built.
 */
package com.quavovo.hsing.dialog

import JNI.pack.KRoomJNI
import JNI.pack.LiveRoomJNI
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.valtemex.hsing.R
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.activity.RedEnvelopeRecordsActivity
import com.quavovo.hsing.adapter.HongbaoPagerAdapter
import com.quavovo.hsing.fragment.BasicFragment
import com.quavovo.hsing.model.SendHongbao
import com.quavovo.hsing.room.live.base.LiveDialogHelper
import com.quavovo.hsing.room.live.control.LiveRoomService
import com.quavovo.hsing.room.live.viewmodel.LiveRoomResultViewModel
import com.quavovo.hsing.utils.ActivityLauncher
import com.quavovo.hsing.utils.GiftManager
import com.quavovo.hsing.utils.ResourceHelper
import com.quavovo.hsing.utils.ScreenUtil
import com.quavovo.hsing.views.AutoScrollViewPager
import com.quavovo.hsing.views.PointerLayout
import com.quavovo.hsing.views.ToastUtil

class SendHongbaoDialog : BasicFragment(), ViewPager.OnPageChangeListener, View.OnClickListener {
    private lateinit var rootView: View
    private lateinit var pointerLayout: PointerLayout

    /**
     * A copy of GiftManager's list taken when the views are built; it feeds the pager and sets the
     * dot count.
     */
    private val hongbaos = java.util.ArrayList<SendHongbao>()
    /**
     * Index of the current page, set in onPageSelected and read by the send handler.
     */
    private var position = 0
    private var type = 0

    private fun initViews() {
        // The non-null assertion fails if setType was never called.
        type = arguments!!.getInt("type")

        hongbaos.clear()
        val hongbaoList = GiftManager.getInstance().getHongbaoList(type == 2)
        if (hongbaoList != null) {
            for (i in hongbaoList.indices) {
                hongbaos.add(hongbaoList[i])
            }
        }
        val hongbaoPagerAdapter = HongbaoPagerAdapter(hongbaos)
        val viewPager: AutoScrollViewPager = rootView.findViewById(R.id.view_pager)
        viewPager.setAdapter(hongbaoPagerAdapter)
        // A limit equal to the page count keeps every page alive, so the scale transform applies
        // to all of them.
        viewPager.setOffscreenPageLimit(hongbaos.size)
        viewPager.setPageTransformer(
            false,
            ScalePageTransformer()
        )
        viewPager.setCurrentItem(0, false)
        viewPager.setOnPageChangeListener(this)
        pointerLayout = rootView.findViewById(R.id.pointer_layout)
        pointerLayout.setMargin(ScreenUtil.dpToPx(3.8f))
        pointerLayout.setDotResources(
            R.drawable.pointer_hongbao_selected,
            R.drawable.pointer_hongbao_normal
        )
        pointerLayout.createDots(hongbaos.size, false)
        pointerLayout.selectIndex(0)
        val sendTv = rootView.findViewById<TextView>(R.id.send_tv)
        // Type 2 only selects an envelope, so the button text changes and the records button is
        // hidden.
        if (type == 2) {
            sendTv.setText(HSingApplication.getResString(R.string.select_red_packet))
            val viewById = rootView.findViewById<ImageView>(R.id.record_iv)
            viewById.setVisibility(View.GONE)
        } else {
            sendTv.setText(HSingApplication.getResString(R.string.send_hongbao))
            val viewById = rootView.findViewById<ImageView>(R.id.record_iv)
            viewById.setVisibility(View.VISIBLE)
        }
        sendTv.setOnClickListener(this)
        rootView.findViewById<View>(R.id.record_iv).setOnClickListener(this)
        rootView.setOnClickListener(this)
        rootView.findViewById<View>(com.km.wekara.R.id.click_view).setOnClickListener(this)
    }

    /**
     * Keeping the type in the arguments Bundle lets it survive fragment recreation, which a plain
     * field would not.
     */
    fun setType(type: Int) {
        arguments = arguments ?: Bundle()
        requireArguments().putInt("type", type)
    }

    override fun onPageScrolled(i: Int, v: Float, i1: Int) {}
    override fun onPageSelected(i: Int) {
        position = i
        pointerLayout.selectIndex(i)
    }

    override fun onPageScrollStateChanged(i: Int) {}

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val dialog = dialog
        val window = dialog?.window
        // The dialog window is made to fill the screen with a 0.6 dim before the views are built.
        window?.attributes?.width = ViewGroup.LayoutParams.MATCH_PARENT
        window?.attributes?.height = ViewGroup.LayoutParams.MATCH_PARENT
        window?.setDimAmount(0.6f)
        initViews()
    }

    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.main_layout -> dismiss()
            R.id.send_tv -> {
                // GiftManager is asked for the list again instead of reading hongbaos, so position
                // is checked against this fresh list. For example, position 3 with three envelopes
                // returns without sending.
                val hongbaoList =
                    GiftManager.getInstance().getHongbaoList(type == 2)
                        ?: return
                if (position >= hongbaoList.size) {
                    return
                }
                val hongbao = hongbaoList.get(position) ?: return
                // Type 2 skips the wallet check because it only passes the choice back and does
                // not send anything.
                if (type != 2) {
                    val result: GiftManager.BuyCheckResult =
                        GiftManager.getInstance().checkHongbaoAffordable(hongbao)
                    // Any result other than BOTH_ENOUGH shows the not-enough toast and keeps the
                    // dialog open.
                    if (result != GiftManager.BuyCheckResult.BOTH_ENOUGH) {
                        ToastUtil.showPlainText(
                            context,
                            ResourceHelper.getInstance().getString(R.string.red_envelope_wallet_is_not_enough)
                        )
                        return
                    }
                }
                when (type) {
                    2 -> {
                        ViewModelProvider(LiveRoomService.getInstance().viewModelOwner)
                            .get(LiveRoomResultViewModel::class.java)
                            .postResult(LiveDialogHelper.getResultKey(), hongbao)
                    }
                    1 -> {
                        LiveRoomJNI.sendGiftPacket(hongbao.gpType, 0)
                    }
                    0 -> {
                        KRoomJNI.sendGiftPacket(hongbao.gpType, 0)
                    }
                }
                // Reached only after a send or post has been made; every early return leaves the
                // dialog open.
                dismiss()
            }
            R.id.record_iv -> {
                val intent = Intent(activity, RedEnvelopeRecordsActivity::class.java)
                // Passes the type on to the records screen.
                intent.putExtra("type_from", type)
                ActivityLauncher.startActivity(activity, intent)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.RoomRedEnvelopeDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view =
            inflater.inflate(R.layout.dialog_send_hongbao, container, false)
        rootView = view
        return view
    }

    /**
     * Only scaleY changes. The centered page (position 0) is at 1.0 and pages one width or more
     * away are at 0.8; for example, position -0.5 gives 0.8 + 0.5 × 0.2 = 0.9.
     */
    private class ScalePageTransformer : ViewPager.PageTransformer {
        override fun transformPage(pageView: View, position: Float) {
            if (position < -1) {
                pageView.scaleY = 0.8f
            } else if (position <= 1) {
                // Both branches measure distance from the center, 1 + position on the left and 1 -
                // position on the right, so the scale is symmetric.
                if (position < 0) {
                    val scaleX = 0.8f + (1 + position) * (1.0f - 0.8f)
                    pageView.scaleY = scaleX
                } else {
                    val scaleX = 0.8f + (1 - position) * (1.0f - 0.8f)
                    pageView.scaleY = scaleX
                }
            } else {
                pageView.scaleY = 0.8f
            }
        }
    }
}
