/*
 * Drives the anchor's pre-live screen inside the live room fragment. It inflates or reuses the
 * start-live layout, starts the FaceUnity camera tooling, and wires clicks, a cover-image event
 * and several view-model streams. Construction fills the form from the base-info response. The
 * start button asks for camera and microphone, posts a loading state and calls prepareStartLive.
 * The prepare result then either shares to the selected platform, hands over the resolution and
 * signals dismissal before release(), or opens a status dialog. State is shared through the view
 * models, the coverFile field and the selected state of the share buttons.
 */
package com.quavovo.hsing.room.live.controller

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.location.LocationManager
import android.text.InputFilter
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.StaticLayout
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelLazy
import com.valtemex.hsing.R
import com.valtemex.hsing.databinding.LayoutStartLiveBinding
import com.valtemex.hsing.databinding.RendererBinding
import com.google.android.flexbox.FlexboxLayout
import com.google.gson.Gson
import com.permissionx.guolindev.PermissionX
import com.quavovo.hsing.activity.AccountBindingActivity
import com.quavovo.hsing.activity.BaseWebViewActivity
import com.quavovo.hsing.agora.bigo.VideoImpl
import com.quavovo.hsing.base.ext.getStringRes
import com.quavovo.hsing.base.ext.requestPermissionsFromFragment
import com.quavovo.hsing.event.EventBus
import com.quavovo.hsing.model.FUTool
import com.quavovo.hsing.model.HandTool
import com.quavovo.hsing.model.LRoomInfo
import com.quavovo.hsing.model.LRoomUserInfo
import com.quavovo.hsing.model.ShareItem
import com.quavovo.hsing.room.live.LiveRoomFragment
import com.quavovo.hsing.room.live.base.LiveDialogHelper
import com.quavovo.hsing.room.live.base.ViewModelFactoryProvider
import com.quavovo.hsing.room.live.base.ViewModelStoreProvider
import com.quavovo.hsing.room.live.viewmodel.LiveFUToolsViewModel
import com.quavovo.hsing.room.live.viewmodel.LiveRoomResultViewModel
import com.quavovo.hsing.room.live.viewmodel.LiveViewModel
import com.quavovo.hsing.room.live.viewmodel.StartLiveViewModel
import com.quavovo.hsing.utils.ActivityUtil
import com.quavovo.hsing.utils.ApiConfig
import com.quavovo.hsing.utils.BackgroundBuilder
import com.quavovo.hsing.utils.FaceUnityManager
import com.quavovo.hsing.utils.ImagePicker
import com.quavovo.hsing.utils.LiveRoomShareHandler
import com.quavovo.hsing.utils.ResourceProvider
import com.quavovo.hsing.utils.ScreenUtil
import com.quavovo.hsing.utils.ShareItemProvider
import com.quavovo.hsing.utils.StatusBarUtils
import com.quavovo.hsing.utils.ClickableSpanMovementMethod
import com.quavovo.hsing.utils.UserInfoManager
import com.quavovo.hsing.utils.image.loader.ImageLoader
import com.quavovo.hsing.utils.image.loader.ImageRequest
import com.quavovo.hsing.views.LinkSpan
import com.quavovo.hsing.views.ToastUtil
import java.io.File
import kotlin.random.Random
import org.json.JSONObject

/**
 * mDialogHelper shows the status confirm dialogs, and root supplies the prepareView stub that
 * holds the form. The controller is both the click listener for the binding and the EventBus
 * listener for cover picks.
 */
class LiveStartController(private val liveFragment: LiveRoomFragment, private val mDialogHelper: LiveDialogHelper, root: RendererBinding) : BaseController(liveFragment.lifecycle), View.OnClickListener, EventBus.EventListener {

    /**
     * All four view models are resolved lazily from ViewModelStoreProvider.instance with
     * ViewModelFactoryProvider.instance, so each is created or fetched there on first access, not
     * at construction.
     */
    private val prepareViewModel by ViewModelLazy(LiveViewModel::class, ViewModelStoreProvider.instance, ViewModelFactoryProvider.instance)
    private val startViewModel by ViewModelLazy(StartLiveViewModel::class, ViewModelStoreProvider.instance, ViewModelFactoryProvider.instance)
    private val statusViewModel by ViewModelLazy(LiveRoomResultViewModel::class, ViewModelStoreProvider.instance, ViewModelFactoryProvider.instance)
    private val toolViewModel by ViewModelLazy(LiveFUToolsViewModel::class, ViewModelStoreProvider.instance, ViewModelFactoryProvider.instance)

    /**
     * Runs before init. The stub is inflated only the first time; if prepareView is already
     * inflated, its existing binding is reused so the layout is never added twice. Each !! makes
     * construction throw if inflation or binding fails.
     */
    private val mBinding = run {
        val b =  if(!root.prepareView.isInflated){
            DataBindingUtil.bind<LayoutStartLiveBinding>(root.prepareView.viewStub!!.inflate()!!)!!
        }else{
            root.prepareView.binding as LayoutStartLiveBinding
        }
        b
    }
    /**
     * Set only by event 108 and passed to prepareStartLive. It stays null if no cover was picked,
     * and a null event value resets it to null.
     */
    private var coverFile : File?=null

    init {
        // Ties data-binding updates to the fragment's view lifecycle, so they stop when the view
        // is destroyed.
        mBinding.lifecycleOwner = liveFragment.viewLifecycleOwner
        mBinding.clickListener = this
        val act = liveFragment.requireActivity()
        // The anchor's camera: FaceUnity in the live room's mode (its "new_live" settings, 540x960
        // preview) with its beauty and filter panels; leaveRoom releases them
        FaceUnityManager.getInstance().init(act, 3, 3, true)
        FaceUnityManager.getInstance().initDialogs(act)
        // initViews must run before observeLiveData, because the observers write into etLiveTitle
        // and read shareGroup's children, which initViews fills.
        initViews(act)
        observeLiveData()
        // 108: a cover image has been picked
        EventBus.getInstance().register(this, 108)
        // The base-info request is sent after its observer is attached in observeLiveData.
        startViewModel.getLiveBaseInfo()
    }

    private fun observeLiveData() {
        // Runs on construction too, so the screen opens either with a location permission request
        // or with the hidden-location tip popup.
        updateLocationState()
        startViewModel.getBaseInfoLiveData().observe(liveFragment.viewLifecycleOwner, Observer {
            it.data?.apply {
                // Puts the cursor at the end of the loaded title.
                mBinding.etLiveTitle.setText(live_title)
                mBinding.etLiveTitle.setSelection(mBinding.etLiveTitle.text.length)

                // The anchor_cover URL is stored in roomTitle, and an empty string is used when it
                // is null. The prepare observer later copies roomTitle into pic_url.
                prepareViewModel.roomTitle = anchor_cover ?: ""

                ImageLoader.getInstance().showUrlWith(mBinding.ivImage4, anchor_cover, ImageRequest.Builder().scaleType(ImageView.ScaleType.CENTER_CROP).fallbackRes(R.drawable.hsing_list_bg).build())

                // Any status other than 1 hides tvUpdateCover. Because onClick checks that view's
                // visibility, this also turns off cover picking.
                if (status != 1) {
                    mBinding.tvUpdateCover.visibility = View.GONE
                }
            }
        })

        startViewModel.getStartLiveLiveData().observe(liveFragment.viewLifecycleOwner, Observer {
            // Only an explicit true result shows the cover-auditing toast; false or null shows
            // nothing.
            if (it.data == true) {
                ToastUtil.showStringById(liveFragment.requireActivity(), R.string.cover_auditing_tip)
            }
        })

        startViewModel.getPrepareLiveData().observe(liveFragment.viewLifecycleOwner, Observer {
            // Hides the loading dialog posted by the start button before the result is handled, so
            // it closes on success, on any status and on error alike.
            statusViewModel.postResult(LiveDialogHelper.typeCodes.hide)
            if (it.data != null) {
                // Status 1 means the room can start. Any other non-null status goes to
                // showLiveStatusDialog, and values it does not list show nothing.
                if (it.data!!.status == 1) {
                    val roomInfo = LRoomInfo()
                    // name takes roomCover, which the start button set to the typed title or the
                    // hint. pic_url takes roomTitle, which holds the anchor_cover URL.
                    roomInfo.name = prepareViewModel.roomCover
                    roomInfo.roomId = prepareViewModel.myUid
                    roomInfo.propers.pic_url = prepareViewModel.roomTitle

                    val hostInfo = LRoomUserInfo()
                    hostInfo.uid = prepareViewModel.myUid
                    hostInfo.nick = UserInfoManager.getInstance().selfUserInfo.nick

                    val shareHandler = LiveRoomShareHandler(liveFragment.requireActivity(), roomInfo, hostInfo)
                    // ShareItemClickListener keeps at most one button selected, so the first
                    // selected child is the only share target. With no button selected, nothing is
                    // shared.
                    for (i in 0 until mBinding.shareGroup.childCount) {
                        val v = mBinding.shareGroup.getChildAt(i)
                        if (v.isSelected) {
                            val item = mBinding.shareGroup.getChildAt(i).tag
                            item?.also {
                                ShareItem.share((item as ShareItem).mType, shareHandler)
                            }
                            break
                        }
                    }
                    prepareViewModel.videoResolution = it.data!!.live_resolution

                    // After the resolution is stored, dismissSignal is set to 1, and release()
                    // then unregisters the EventBus listener so no further cover events reach this
                    // controller.
                    prepareViewModel.dismissSignal.setValue(1)

                    release()
                } else {
                    showLiveStatusDialog(it.data!!.status)
                }
            } else {
                // A null data value counts as a failure, and the error message is shown as plain
                // text.
                ToastUtil.showPlainText(liveFragment.requireActivity(), it.errorInfo.message)
            }
        })

        // Both observers parse raw JSON responses and pass their results to FaceUnityManager. The
        // loads run with false right after the observers are attached.
        val faceListObject = ToolListObserver<JSONObject>()
        toolViewModel.faceToolData.observe(liveFragment.viewLifecycleOwner, faceListObject)

        val handListObject = HandToolListObserver<JSONObject>()
        toolViewModel.handToolData.observe(liveFragment.viewLifecycleOwner, handListObject)

        toolViewModel.loadFaceTools(false)

        toolViewModel.loadHandTools(false)
    }

    private fun updateLocationState() {
        // audioEnabled drives the location toggle here. True shows the location state and asks
        // for permission. False shows the hidden state plus a tip popup anchored below lyLocation.
        if (prepareViewModel.audioEnabled) {
            mBinding.ivClose.setImageResource(R.drawable.live_show_location)
            mBinding.tvShowLocation.text = getStringRes(R.string.live_show_location)
            requestLocation()
        } else {
            mBinding.ivClose.setImageResource(R.drawable.live_hide_location)
            mBinding.tvShowLocation.text = getStringRes(R.string.live_hide_location)

            val window = PopupWindow()
            val view = LayoutInflater.from(liveFragment.requireActivity()).inflate(R.layout.pop_live_location, null)
            view.layoutDirection = View.LAYOUT_DIRECTION_LTR
            val tvShowLocation = view.findViewById<TextView>(R.id.tvShowLocation)
            tvShowLocation.text = getStringRes(R.string.live_show_location_tip)
            window.contentView = view
            window.width = ViewGroup.LayoutParams.WRAP_CONTENT
            window.height = ViewGroup.LayoutParams.WRAP_CONTENT
            window.isOutsideTouchable = true
            BackgroundBuilder.of(tvShowLocation)
                .setSolidColor(Color.parseColor("#B091FF"), ScreenUtil.dpToPxFloat(16F))
            window.showAsDropDown(mBinding.lyLocation)
        }
    }

    /**
     * The lint suppression is covered at runtime by the PermissionX check: the location manager is
     * read only inside the allGranted branch.
     */
    @SuppressLint("MissingPermission")
    private fun requestLocation() {
        PermissionX.init(liveFragment)
            .permissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            .request { allGranted, _, _ ->
                if (allGranted) {
                    val locationManager = liveFragment.requireContext()
                        .getSystemService(Context.LOCATION_SERVICE) as LocationManager
                    // GPS is tried first and the network provider is the fallback. If both return
                    // null, scaleX and scaleY keep their previous values.
                    var location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                    if (location == null) {
                        location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
                    }
                    location?.let {
                        // Latitude goes into scaleX and longitude into scaleY.
                        prepareViewModel.scaleX = it.latitude.toFloat()
                        prepareViewModel.scaleY = it.longitude.toFloat()
                    }
                }
            }
    }

    private fun showLiveStatusDialog(status: Int) {
        // Status 4 and statuses 6–8 offer a web page (the not-qualified and certification URLs).
        // Status 5 offers account binding. Statuses 2 and 3 show an acknowledge-only dialog with
        // no callback.
        when (status) {
            4 -> {
                mDialogHelper.showConfirm(getStringRes(R.string.live_no_permission_tip),
                    getStringRes(R.string.look), true) {
                    // The callback's boolean is true only when the confirm button is pressed;
                    // anything else just closes the dialog.
                    if (it) {
                        val intent = Intent(liveFragment.activity, BaseWebViewActivity::class.java)
                        intent.putExtra("base_webview_url", ApiConfig.liveCertNotQualifiedUrl)
                        ActivityUtil.startActivity(liveFragment.activity, intent)
                    }
                }
            }
            2, 3 -> {
                mDialogHelper.showConfirm(getStringRes(R.string.live_anchor_ban),
                    getStringRes(R.string.i_know), false, null, null)
            }
            6, 7, 8 -> {
                mDialogHelper.showConfirm(getStringRes(R.string.live_anchor_audit_tip),
                    getStringRes(R.string.look), true) {
                    if (it) {
                        val intent = Intent(liveFragment.activity, BaseWebViewActivity::class.java)
                        intent.putExtra("base_webview_url", ApiConfig.liveCertUrl)
                        ActivityUtil.startActivity(liveFragment.activity, intent)
                    }
                }
            }
            5 -> {
                mDialogHelper.showConfirm(getStringRes(R.string.live_bind_phone_tip),
                    getStringRes(R.string.bind_phone), true) {
                    if (it) {
                        val intent = Intent(liveFragment.activity, AccountBindingActivity::class.java)
                        ActivityUtil.startActivity(liveFragment.activity, intent)
                    }
                }
            }
        }
    }

    private fun initViews(context: Context) {
        BackgroundBuilder.of(mBinding.lyLocation)
            .setSolidColor(Color.parseColor("#66000000"), ScreenUtil.dpToPxFloat(15F))

        // mask and maskBottom use the same two colours in reverse order with the same TOP_BOTTOM
        // orientation, so one gradient mirrors the other.
        BackgroundBuilder.of(mBinding.mask)
            .setBackground(intArrayOf(Color.parseColor("#4D000000"), Color.parseColor("#00000000")),
                GradientDrawable.Orientation.TOP_BOTTOM, 0, 0F, 0, 0)

        BackgroundBuilder.of(mBinding.maskBottom)
            .setBackground(intArrayOf(Color.parseColor("#00000000"), Color.parseColor("#4D000000")),
                GradientDrawable.Orientation.TOP_BOTTOM, 0, 0F, 0, 0)

        (mBinding.ivPreviewCancel.layoutParams as ViewGroup.MarginLayoutParams).also {
            // Moves the cancel button down by the status bar height so it sits below the status
            // bar.
            it.topMargin += StatusBarUtils.getStatusBarHeight(context)
        }

        var protocolText = getStringRes(R.string.live_protocol_one)
        var protocolLinkText = getStringRes(R.string.live_protocol_two)
        val spb = SpannableStringBuilder()
        spb.append(protocolText)
        var end = spb.length
        // Only the first string is tinted. For example, if the first string has 10 characters and
        // the second has 4, the tint covers 0..10 and the link covers 10..14.
        spb.setSpan(ForegroundColorSpan(Color.parseColor("#99FFFFFF")), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        val span = LinkSpan(ApiConfig.liveCertStandardUrl, context)
        span.setTextColor(Color.WHITE)
        span.setUnderline(true)
        spb.append(protocolLinkText)
        spb.setSpan(span, end, spb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without this movement method, taps on tvProtocol would not reach the LinkSpan that opens
        // liveCertStandardUrl.
        mBinding.tvProtocol.movementMethod = ClickableSpanMovementMethod.getInstance()
        mBinding.tvProtocol.text = spb


        val arr = ResourceProvider.getInstance().getStringArray(R.array.live_titles)
        // The live_titles array must not be empty, because Random.nextInt throws for a bound of 0.
        // The chosen hint becomes the title when the field is left empty at start.
        val idx = Random.nextInt(arr.size)
        val hint = arr[idx]
        mBinding.etLiveTitle.hint = hint


        mBinding.etLiveTitle.setShadowLayer(ScreenUtil.dpToPxFloat(0.5F), 0F, ScreenUtil.dpToPxFloat(0.5F), Color.parseColor("#66000000"))
        var temp: StaticLayout? = null
        val sb = StringBuilder()
        // reject input that would make the title wrap past two lines
        mBinding.etLiveTitle.filters = arrayOf(object : InputFilter {
            // Returning an empty string rejects the whole insertion, and returning source accepts
            // it unchanged. For dest "abc", dstart 1, dend 2 and source "X", the measured text is
            // "aXc".
            override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence {
                var tempDestLines = 0
                val tempLayout = mBinding.etLiveTitle.layout
                val destLines = mBinding.etLiveTitle.lineCount
                if (tempLayout != null) {
                    sb.clear()
                    sb.append(dest, 0, dstart)
                    sb.append(source, start, end)
                    sb.append(dest, dend, dest.length)
                    // The candidate text is measured as dest with its dstart..dend range replaced
                    // by the source range, using the
                    // field's own paint, width, alignment and spacing, so its line count matches
                    // what the EditText would wrap to.
                    temp = StaticLayout(sb, tempLayout.paint, tempLayout.width, tempLayout.alignment, tempLayout.spacingMultiplier, tempLayout.spacingAdd, false)
                    tempDestLines = temp!!.lineCount
                } else {
                    // Before the field has a layout, the current line count is used instead. With
                    // three or more lines, every edit is then rejected until a layout exists.
                    tempDestLines = destLines
                }
                if (tempDestLines > 2) {
                    return ""
                }
                return source
            }
        })

        mBinding.etLiveTitle.requestFocus()

        populateShareButtons(context)
    }

    private fun populateShareButtons(context: Context) {
        val layoutParams = FlexboxLayout.LayoutParams(ScreenUtil.dpToPx(29F), ScreenUtil.dpToPx(29F)).apply {
            setMargins(0, 0, ScreenUtil.dpToPx(12F), ScreenUtil.dpToPx(12F))
        }
        // One shared listener makes the buttons behave like a radio group that can be cleared. It
        // is created with shareGroup, the same container the buttons are added to.
        val listener = ShareItemClickListener(mBinding.shareGroup)
        // If getShareItems returns null, no share buttons are added.
        ShareItemProvider.create().getShareItems(7)?.also {
            for (item in it) addShareButton(context, item, listener)
        }
    }

    private class ShareItemClickListener(val flexbox: FlexboxLayout) : View.OnClickListener {

        override fun onClick(it: View) {
            for (i in 0 until flexbox.childCount) {
                flexbox.getChildAt(i).also { v ->
                    if (v != it) v.isSelected = false
                }
            }
            // Clicking a different button deselects all others and selects it. Clicking the
            // selected button deselects it, which leaves no share target.
            it.isSelected = !it.isSelected
        }
    }

    private fun addShareButton(context: Context, item: ShareItem, listener: View.OnClickListener) {
        val layoutParams = FlexboxLayout.LayoutParams(ScreenUtil.dpToPx(29F), ScreenUtil.dpToPx(29F)).apply {
            setMargins(0, 0, ScreenUtil.dpToPx(12F), ScreenUtil.dpToPx(10F))
        }
        Button(context).also {
            it.setOnClickListener(listener)
            mBinding.shareGroup.addView(it, layoutParams)
            // The tag holds the ShareItem that the prepare observer reads back to choose the share
            // type.
            it.tag = item
            it.setBackgroundResource(item.mResId)
        }
    }

    override fun release() {
        // Also runs after a successful prepare, and stops cover events.
        super.release()
        EventBus.getInstance().unregister(this)
    }

    override fun onEvent(event: EventBus.EventMessage) {
        if (event.code == 108) {
            // A null payload sets coverFile to null but leaves the previously shown image in
            // place.
            this.coverFile = event.data as File?
            coverFile?.also {f ->
                ImageLoader.getInstance().showFile(mBinding.ivImage4, f,
                    ImageRequest.Builder()
                        .localSource(true)
                        .skipMemoryCache(true)
                        .scaleType(ImageView.ScaleType.CENTER_CROP)
                        .build())
            }
        }
    }

    override fun onClick(v: View?) {
        when (v) {
            mBinding.ivPreviewCancel -> {
                prepareViewModel.leaveRoom()
            }
            mBinding.cardSend -> {
                // Picking a cover is possible only while tvUpdateCover is visible; the base-info
                // observer hides it for any status other than 1.
                if (mBinding.tvUpdateCover.visibility == View.VISIBLE) {
                    liveFragment.activity?.also {
                        ImagePicker.startPick(it, "live_cover.jpg")
                    }
                }
            }
            mBinding.ivImage5 -> {
                VideoImpl.getInstanceLazy().switchCamera()
            }
            mBinding.clInput -> {
                ScreenUtil.hideKeyboard(liveFragment.requireActivity(), mBinding.etLiveTitle)
            }
            mBinding.lyLocation -> {
                // Toggling this flag flips the location state. updateLocationState then either
                // requests permission again or shows the tip popup again.
                prepareViewModel.audioEnabled = !prepareViewModel.audioEnabled
                updateLocationState()
            }
            mBinding.tvTag4 -> {
                // If either permission is denied, nothing happens: there is no loading dialog and
                // no request.
                liveFragment.requestPermissionsFromFragment(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA).request { allGranted, grantedList, deniedList ->
                    if (allGranted) {
                        statusViewModel.postResult(LiveDialogHelper.typeCodes.loadingType)
                        // An empty title falls back to the random hint. The result is stored in
                        // roomCover, which the prepare observer uses as the room name.
                        val title = mBinding.etLiveTitle.text.toString().ifEmpty {
                            mBinding.etLiveTitle.hint.toString()
                        }
                        prepareViewModel.roomCover = title
                        startViewModel.prepareStartLive(title, coverFile)
                    }
                }
            }
            mBinding.ivImage2 -> {
                statusViewModel.postResult(LiveDialogHelper.typeCodes.redPacketRecordType, true)
            }
        }
    }

    private class ToolListObserver<T> : Observer<T> {

        /**
         * T is cast to JSONObject, so any other payload throws a ClassCastException that is not
         * caught, because the cast happens before the try block. A missing response_status, error
         * or response_data key throws inside try and is only printed, so the tool list is not
         * updated.
         */
        override fun onChanged(t: T) {
            t as JSONObject
            try {
                val status = t.getJSONObject("response_status")
                val err = status.getString("error")
                if (err == null || err == "") {
                    val list = ArrayList<FUTool>()
                    // A local "none" entry with id -1, already marked as downloaded, is always
                    // placed first so the face panel has a no-tool choice ahead of the fetched
                    // tools.
                    val none = FUTool()
                    none.id = -1
                    none.downloadState = 1
                    none.preview_id = R.drawable.face_tool_none
                    none.kind = 2
                    none.source_img = "none"
                    list.add(none)

                    t.getJSONObject("response_data").also {
                        for (key in it.keys()) {
                            // Each value in response_data is parsed as a HandTool, and only its
                            // nested list of tools is kept. A null list adds nothing.
                            val tool = Gson().fromJson<HandTool>(it.getString(key), HandTool::class.java)
                            tool?.also {
                                tool.list?.also { ls ->
                                    list.addAll(ls)
                                }
                            }
                        }
                    }

                    FaceUnityManager.getInstance().clearMissingFaceTool(list)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private class HandToolListObserver<T> : Observer<T> {

        override fun onChanged(t: T) {
            t as JSONObject
            try {
                val status = t.getJSONObject("response_status")
                val err = status.getString("error")
                if (err == null || err == "") {

                    t.getJSONObject("response_data").also {
                        val list = ArrayList<HandTool>()
                        for (key in it.keys()) {
                            val tool = Gson().fromJson(it.getString(key), HandTool::class.java)
                            // Each response_data key must be numeric. One key that is not a number
                            // throws NumberFormatException, the exception is caught, and
                            // pruneHandTools is not called for that response.
                            tool.type = key.toLong()
                            list.add(tool)
                        }
                        FaceUnityManager.getInstance().pruneHandTools(list)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
