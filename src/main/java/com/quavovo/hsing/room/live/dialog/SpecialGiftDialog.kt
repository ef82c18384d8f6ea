/*
 * Shows a bottom-anchored full-screen dialog for one discounted gift and lets the user either buy
 * it or go to recharge. The gift fields are filled in setArguments, and onCreateView then binds
 * them. onResume asks the server for the offer status on the IO dispatcher and passes it to
 * updateDescription, which switches the pay button into buy mode when the status is 1. A pay click
 * then either sends the buy request or sends the init request and opens the recharge screen.
 * canPay guards the buy path against repeated taps, and resultMessage carries the server's message
 * from buySpecialOffer to the failure toast.
 */
package com.quavovo.hsing.room.live.dialog

import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.valtemex.hsing.R
import com.valtemex.hsing.databinding.SpecialGiftBinding
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.mvvm.BaseViewModel
import com.quavovo.hsing.utils.ActivityUtil
import com.quavovo.hsing.utils.BackgroundBuilder
import com.quavovo.hsing.utils.Constants
import com.quavovo.hsing.utils.ReportUtil
import com.quavovo.hsing.utils.ScreenUtil
import com.quavovo.hsing.utils.ValuesUtil
import com.quavovo.hsing.utils.image.ImageDefaults
import com.quavovo.hsing.utils.image.loader.ImageLoader
import com.quavovo.hsing.utils.http.HttpUtils
import com.quavovo.hsing.views.ToastUtil
import com.quavovo.hsing.views.WrapSVGAImageView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * @description 特惠档
 */
class SpecialGiftDialog : DialogFragment(), View.OnClickListener {
    //gift info
    private lateinit var specialId: String
    private lateinit var giftName: String
    private lateinit var giftImage: String
    private lateinit var specialPrice: String
    private lateinit var previewUrl: String

    /**
     * Starts false and is set to true only by updateDescription on status 1; nothing here sets it
     * back, so once in buy mode the dialog stays there.
     */
    private var hasBuyOption = false

    /**
     * Response model filled by BaseViewModel.request; the private setter means status comes only
     * from the parsed response, and updateDescription treats 1 as "offer available".
     */
    class SpecialOffer {
        var status: Int = 0
            private set
    }

    /**
     * Cleared when a buy or init request starts and set again inside the IO block once the request
     * returns; while it is false, buy-mode clicks on the pay button do nothing.
     */
    private var canPay = true

    /**
     * Holds the error message from the latest buy response so buySpecialGift can show it as a
     * toast when the purchase does not succeed.
     */
    private var resultMessage = ""

    /**
     * The view.
     */
    private var rootView: View? = null
    /**
     * Assigned only in onCreateView, so onActivityCreated, updateDescription and the reporting
     * call all require the view to have been created first.
     */
    private lateinit var binding: SpecialGiftBinding

    /**
     * Called by buySpecialGift after a successful purchase, once the dialog has already been
     * dismissed.
     */
    interface BuyGiftSuccessListener {
        fun onBuySuccess()
    }

    private lateinit var buyGiftSuccessListener: BuyGiftSuccessListener
    fun setBuyGiftSuccessListener(buyGiftSuccessListener: BuyGiftSuccessListener) {
        this.buyGiftSuccessListener = buyGiftSuccessListener
    }

    /**
     * Runs after onCreateView, so binding is ready here; the title gets four explicit corner radii
     * (7dp, 0, 0, 9dp), while the container uses one uniform 7dp radius.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        //set backgrounds of the svga title and its container
        BackgroundBuilder.factory.create(binding.tvSpecialGiftSvgaTitle).apply {
            setSolidColor(HSingApplication.getResColor(R.color.color_AE74FF), 0f)
            setCornerRadii2(ScreenUtil.dpToPxFloat(7.toFloat()), ScreenUtil.dpToPxFloat(0.toFloat()), ScreenUtil.dpToPxFloat(0.toFloat()), ScreenUtil.dpToPxFloat(9.toFloat()))
        }
        BackgroundBuilder.factory.create(binding.clSpecialGiftSvga)
            .setSolidColor(HSingApplication.getResColor(R.color.pure_white_8), ScreenUtil.dpToPxFloat(7.toFloat()))
    }

    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_special_gift_close -> dismissAllowingStateLoss()
            // In buy mode a click buys only when no request is in flight; otherwise every click
            // goes through the init request and then the recharge screen.
            R.id.tv_special_gift_pay -> if (hasBuyOption) {
                if (canPay) {
                    buySpecialGift()
                }
            } else {
                requestBeforePayment()
            }
            else -> {
            }
        }
        // Reached for every click, including ids that match no branch, so each one is reported to
        // the analytics helper.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.KRoomModeDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The first call inflates the layout and wires the click listeners. Later calls reuse the
        // cached root, detach it from its old parent so it can be attached again, and recover its
        // binding.
        if (rootView == null) {
            binding = DataBindingUtil.inflate(inflater,
                R.layout.dialog_special_gift, container,
                false)
            binding.tvSpecialGiftPay.setOnClickListener(this)
            binding.ivSpecialGiftClose.setOnClickListener(this)
            rootView = binding.root
        } else {
            (rootView!!.parent as ViewGroup).removeView(rootView)
            rootView.apply {
                binding = DataBindingUtil.getBinding(rootView!!)!!
            }
        }


        // These fields are lateinit and are set only in setArguments, so the dialog must be given
        // arguments before its view is created; missing keys show as empty text.
        binding.tvSpecialGiftName.text = giftName
        binding.tvSpecialGiftPay.text = HSingApplication.getResString(R.string.special_gift_credit)
        binding.tvSpecialGiftTitle.text = HSingApplication.getResString(R.string.special_gift_title)
        binding.tvSpecialGiftSvgaTitle.text = HSingApplication.getResString(R.string.special_gift_title)
        binding.tvSpecialGiftPrice.text = specialPrice
        binding.tvSpecialGiftTips.text = HSingApplication.getResString(R.string.special_gift_tips)

        // With no preview URL a static gift image is loaded; otherwise the preview is played as an
        // SVGA animation with a black default-gift placeholder.
        if (TextUtils.isEmpty(previewUrl)) {
            ImageLoader.getInstance().showUrlWith(binding.svgaSpecialGift, giftImage, ImageDefaults.giftPlaceholderOptions)
        } else {
            binding.svgaSpecialGift.loadSvgaWithPlaceholder(previewUrl, R.drawable.ic_default_gift_black)
        }

        // Passing 0 puts the dialog in recharge mode until the status check in onResume returns.
        updateDescription(0)
        return rootView!!
    }

    private fun updateDescription(integer: Int?) {
        // Only a status of exactly 1 selects buy mode. A null status (no data) or any other value,
        // for example 0, keeps the recharge tip and leaves the pay text unchanged.
        if (integer == null || integer != 1) {//no special offer
            binding.tvSpecialGiftDesc.text = HSingApplication.getResString(R.string.special_recharge_tip)
        } else {//has special offer
            binding.tvSpecialGiftDesc.text = HSingApplication.getResString(R.string.special_buy_tip)
            binding.tvSpecialGiftPay.text = HSingApplication.getResString(R.string.buy_special_gift)
            hasBuyOption = true
        }
    }

    private fun requestBeforePayment() {
        // The init request is awaited before the recharge screen opens, but its Boolean result is
        // not used.
        lifecycleScope.launch {
            initForSpecialOffer()
            showRechargePrompt()
        }
    }

    private fun showRechargePrompt() {
        ActivityUtil.startRecharge(this.activity, "立即儲值")
        ReportUtil.setViewClickContent(binding.tvSpecialGiftPay, "特惠禮物-点击立即儲值")
    }

    private fun buySpecialGift() {
        lifecycleScope.launch {
            // The result is a nullable Boolean, so both false and null (no data) go to the failure
            // branch and show resultMessage.
            if (buySpecialOffer() == true) {
                showMessage(ValuesUtil.getInstance().getString(R.string.special_gift_buy_success))
                // The dialog is dismissed before the listener runs, so the listener sees the
                // dialog already closing.
                dismissAllowingStateLoss()
                buyGiftSuccessListener?.onBuySuccess()
            } else {
                showMessage(resultMessage)
            }
        }
    }

    private fun showMessage(message: String) {
        // Posts the toast to the main thread; if the fragment is no longer attached, activity is
        // null and nothing is shown.
        activity?.runOnUiThread { ToastUtil.showPlainText(activity, message) }
    }

    suspend fun buySpecialOffer(): Boolean? {
        // Cleared on the calling thread before switching to IO, so a second tap made while the
        // request is being sent is already ignored.
        canPay = false
        val result = withContext(Dispatchers.IO) {
            val map = HashMap<String, Any>()
            map["uid"] = HSingApplication.getContext().uid
            map["token"] = HSingApplication.getContext().token
            map["special_id"] = specialId
            map["action"] = "Gift.buySpecialOffer"

            // The action parameter names the server method, and uid and token come from the
            // application context. The call blocks inside the IO context until the response is
            // parsed into a Boolean.
            val baseResultRm = BaseViewModel.request<Boolean>(Constants.BASE_URL, HttpUtils.HttpMethod.GET, map, Boolean::class.java)
            canPay = true
            resultMessage = baseResultRm.errorInfo.message

            baseResultRm.data
        }

        return result
    }

    /**
     * Same request shape as the buy call, but the response is parsed into SpecialOffer; the caller
     * reads only its status.
     */
    suspend fun checkForSpecialOffer(): SpecialOffer? {
        val result = withContext(Dispatchers.IO) {
            val map = HashMap<String, Any>()
            map["uid"] = HSingApplication.getContext().uid
            map["token"] = HSingApplication.getContext().token
            map["special_id"] = specialId
            map["action"] = "Gift.checkForSpecialOffer"

            val resMap = BaseViewModel.request<SpecialOffer>(Constants.BASE_URL, HttpUtils.HttpMethod.GET, map, SpecialOffer::class.java)

            resMap.data
        }
        return result
    }

    /**
     * Uses the same canPay gating as buySpecialOffer, but ignores the response message and only
     * returns the parsed Boolean.
     */
    suspend fun initForSpecialOffer(): Boolean? {
        canPay = false
        val result = withContext(Dispatchers.IO) {
            val map = HashMap<String, Any>()
            map["uid"] = HSingApplication.getContext().uid
            map["token"] = HSingApplication.getContext().token
            map["special_id"] = specialId
            map["action"] = "Gift.initForSpecialOffer"

            val baseResultRm = BaseViewModel.request<Boolean>(Constants.BASE_URL, HttpUtils.HttpMethod.GET, map, Boolean::class.java)
            canPay = true
            baseResultRm.data
        }
        return result
    }

    @SensorsDataInstrumented
    override fun onResume() {
        super.onResume()
        lifecycleScope.launch {
            // The check runs on every resume, so returning from the recharge screen re-queries the
            // server and can move the dialog into buy mode.
            updateDescription(checkForSpecialOffer()?.status)
        }
        SensorsDataAutoTrackHelper.trackFragmentResume(this)
    }

    override fun onStart() {
        super.onStart()
        // Copied into a local value so the null checks smart-cast.
        val dialog = dialog
        if (dialog != null) {
            val dialogWindow = dialog.window
            if (dialogWindow != null) {
                val layoutParams = dialogWindow.attributes
                // FLAG_DIM_BEHIND is added and FLAG_FULLSCREEN is cleared, and the window fills
                // the screen anchored to the bottom; the attributes take effect only when
                // reassigned below.
                layoutParams.flags = layoutParams.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
                layoutParams.flags = layoutParams.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN.inv()
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
                layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT
                layoutParams.gravity = Gravity.BOTTOM
                dialogWindow.attributes = layoutParams
            }
        }
    }

    /**
     * Fields are read when the arguments are set, not in onCreate, so they are ready before
     * onCreateView; each missing key becomes an empty string.
     */
    override fun setArguments(args: Bundle?) {
        super.setArguments(args)
        arguments?.getString("id")
        giftName = arguments?.getString("name") ?: ""
        giftImage = arguments?.getString("image") ?: ""
        previewUrl = arguments?.getString("web_preview_url") ?: ""
        specialPrice = arguments?.getString("special_price") ?: ""
        specialId = arguments?.getString("special_id") ?: ""
    }

    private var viewCache: HashMap<Any, Any>? = null
    /**
     * Empties the map if it exists; onDestroyView calls this each time the view is torn down.
     */
    fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    @SensorsDataInstrumented
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden)
    }

    @SensorsDataInstrumented
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState)
    }

    @SensorsDataInstrumented
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser)
    }
}
