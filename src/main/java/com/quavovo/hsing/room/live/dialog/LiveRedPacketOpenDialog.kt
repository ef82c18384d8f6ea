/*
 * Shows a live-room red packet as a dialog and moves it between a cover or pending panel, an open
 * attempt, and a detail panel with the received gift and the list of receivers. The caller stores
 * the packet with setRedPacket before showing. onCreateView inflates or reuses the binding.
 * onActivityCreated then reads the arguments, picks the first request, and observes tipMessage,
 * openResult and redPacketDetails from LiveRedPacketViewModel, plus the join-group result from
 * LiveCherishViewModel. The open button branches on the packet's ftype, and the follow and share
 * paths finish through EventBus codes -13 and 6908, which call requestOpen.
 */
package com.quavovo.hsing.room.live.dialog

import JNI.pack.LiveRoomJNI
import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.valtemex.hsing.R
import com.valtemex.hsing.databinding.GiftCardBinding
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.adapter.RedEnvelopeReceiveAdapter
import com.quavovo.hsing.dialog.OnItemSelectListener
import com.quavovo.hsing.event.EventBus
import com.quavovo.hsing.model.RedEnvelopeDetailsModel
import com.quavovo.hsing.model.RedEnvelopeOpenModel
import com.quavovo.hsing.room.live.base.LiveDialogHelper
import com.quavovo.hsing.room.live.base.ViewModelFactoryProvider
import com.quavovo.hsing.room.live.base.ViewModelStoreProvider
import com.quavovo.hsing.room.live.bean.LiveRoomRedPacket
import com.quavovo.hsing.room.live.viewmodel.LiveCherishViewModel
import com.quavovo.hsing.room.live.viewmodel.LiveMsgViewModel
import com.quavovo.hsing.room.live.viewmodel.LiveRedPacketViewModel
import com.quavovo.hsing.room.live.viewmodel.LiveRoomResultViewModel
import com.quavovo.hsing.base.ext.str
import com.quavovo.hsing.utils.GiftManager
import com.quavovo.hsing.utils.RelationManager
import com.quavovo.hsing.utils.ResourceHelper
import com.quavovo.hsing.utils.ScreenUtil
import com.quavovo.hsing.utils.TextUtil
import com.quavovo.hsing.utils.image.ImageDefaults
import com.quavovo.hsing.utils.image.loader.ImageLoader
import com.quavovo.hsing.utils.viewmodel.SharedViewModelHolder
import com.quavovo.hsing.views.ConfirmDialog
import com.quavovo.hsing.views.DialogHandle

/**
 * Receives EventBus codes 6908 and -13 from the registration in onActivityCreated until onDestroy
 * unregisters it, so events during that window can trigger an open.
 */
class LiveRedPacketOpenDialog : DialogFragment(), View.OnClickListener,
    EventBus.EventListener {
    /**
     * Resolved eagerly at construction from the SharedViewModelHolder store, so this dialog reads
     * the same LiveCherishViewModel instance, including its fans group info, as anything else
     * using that store.
     */
    private val viewModel: LiveCherishViewModel = ViewModelProvider(
        SharedViewModelHolder.getInstance().getStoreHolder()
    ).get(
        LiveCherishViewModel::class.java
    )
    /**
     * These three are created lazily on first access and are scoped to
     * ViewModelStoreProvider.instance, not to this fragment's own store.
     */
    private val giftViewModel: LiveRoomResultViewModel by ViewModelLazy(
        LiveRoomResultViewModel::class, ViewModelStoreProvider.instance,  ViewModelFactoryProvider.instance)
    private val redEnvelopeViewModel: LiveRedPacketViewModel by ViewModelLazy(
        LiveRedPacketViewModel::class, ViewModelStoreProvider.instance,  ViewModelFactoryProvider.instance)
    private val anchorViewModel: LiveMsgViewModel by ViewModelLazy(
        LiveMsgViewModel::class, ViewModelStoreProvider.instance,  ViewModelFactoryProvider.instance)
    private lateinit var binding: GiftCardBinding
    /**
     * Kept across onCreateView calls so a re-created view reuses the first inflated layout and its
     * binding.
     */
    private var rootView: View? = null
    private lateinit var redPacket: LiveRoomRedPacket
    /**
     * True when the packet's sender uid equals the logged-in user's uid; combined with isAnchor it
     * decides the first panel.
     */
    private var isSelf = false
    /**
     * True when the packet itself says opened or the view model has this id recorded as opened; it
     * sends the dialog straight to details.
     */
    private var isReceived = false
    private var isLookUp = false
    private var isAnchor = false
    private var adapter: RedEnvelopeReceiveAdapter? = null
    /**
     * Set only after the user confirms joining the fans group for an ftype 2 packet; the
     * join-group observer consumes it once and opens the packet.
     */
    private var autoOpenPending = false
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Precondition: setRedPacket must have run, because a null argument or a missing
        // "red_packet" fails this cast to the non-null type.
        redPacket =
            (if (arguments != null) requireArguments().getSerializable("red_packet") else null) as LiveRoomRedPacket
        // A missing "is_look_up" key reads as false, but null arguments fail the cast to Boolean.
        isLookUp = (if (arguments != null) requireArguments().getBoolean("is_look_up") else null) as Boolean
        isAnchor = redPacket.isAnchorType
        isSelf = redPacket.uid == HSingApplication.getContext().uid
        // Only asks the view model when the packet is not already flagged opened; redPacket.id
        // must be non-null here.
        isReceived = if (!redPacket.isOpened) {
            redEnvelopeViewModel.isOpened(redPacket.id!!)
        } else true
        // These codes match the two branches in onEvent; any other code reaching onEvent is
        // ignored.
        EventBus.getInstance().register(this, 6908, -13)

        // 展示发红包用户头像
        ImageLoader.getInstance().showUrlWith(
            binding.avatarImage,
            redPacket.userHeadImg,
            ImageDefaults.loginOptions
        )
        // Anchor packets get their own background, and resetViews later replaces either one with
        // the inner background once a request starts.
        binding.contentLayout.setBackgroundResource(if (isAnchor) R.drawable.anchor_hongbao_bg else R.drawable.hongbao_bg)
        binding.titleFrom.setText(
            TextUtil.format(str(R.string.red_envelope_from), redPacket.userNick, "")
        )
        binding.viewDetails.setText(
            Html.fromHtml(
                "<u>" + str(R.string.view_collection_details) + "</u>"
            )
        )
        binding.setClickHandler(this)
        // The four inner result views start hidden; showGold or showTips later decides which of
        // them appear.
        binding.innerGoldIcon.setVisibility(View.GONE)
        binding.innerGoldNum.setVisibility(View.GONE)
        binding.innerStatus.setVisibility(View.GONE)
        binding.innerTips.setVisibility(View.GONE)
        updateLayout()
        autoOpenPending = false
        // An empty tip means the packet can still be opened, so the full panel with the badge is
        // shown. Any other text is shown on the later panel, and the packet is marked finished so
        // it is not offered again.
        redEnvelopeViewModel.tipMessage.observe(viewLifecycleOwner, Observer{ message ->
            if (message.isEmpty()) {
                showFullPanel()
            } else {
                showLaterText(message)
                redEnvelopeViewModel.markPacketFinished(redPacket.id!!, isAnchor)
            }
        })
        // pair.first is an error code and pair.second the data; a positive code goes to
        // handleOpenError. Zero or a negative code with null data changes nothing.
        redEnvelopeViewModel.openResult.observe(viewLifecycleOwner, Observer{ pair ->
            val error = pair.first
            val datas = pair.second
            if (error > 0) {
                handleOpenError(error)
            } else if (datas != null) {
                bindOpenResult(datas)
                redEnvelopeViewModel.markPacketFinished(redPacket.id!!, isAnchor)
            }
        })
        redEnvelopeViewModel.redPacketDetails.observe(viewLifecycleOwner, Observer{ datas ->
            bindDetails(datas)
        })
        // Opens only when a confirmed fans-group join is pending, the result data is true and the
        // packet is ftype 2; clearing the flag first keeps a later emission from opening twice.
        viewModel.getAddToGroupResult().observe(viewLifecycleOwner, Observer { result ->
            if (autoOpenPending && result != null && result.data == true) {
                if (redPacket.ftype == 2) {
                    autoOpenPending = false
                    requestOpen()
                }
            }
        })
        // Example: a packet from someone else that is not yet opened goes to loadRedPacket. Your
        // own non-anchor packet shows the pending panel. Your own anchor packet, or any packet
        // being looked up or already received, loads details.
        if (isLookUp || isReceived) {
            requestDetails()
        } else if (isSelf) {
            if (isAnchor) {
                requestDetails()
            } else {
                showPendingPanel()
            }
        } else {
            loadRedPacket()
        }
    }

    private fun loadRedPacket() {
        // Only anchor packets show the cover here; the answer to requestIsReceived comes back
        // through the tipMessage observer.
        applyVisibility(showCover = isAnchor)
        redEnvelopeViewModel.requestIsReceived(redPacket)
    }

    private fun showPendingPanel() {
        applyVisibility(showGift = true, showCover = isAnchor)
    }

    private fun requestDetails() {
        // resetViews runs first so a fresh adapter exists before redPacketDetails emits and
        // bindDetails fills it.
        resetViews()
        redEnvelopeViewModel.requestRedPacketDetails(redPacket)
    }

    /**
     * Each unit is an integer division that truncates. Examples: 45 gives 45 seconds, 3599 gives
     * 59 minutes, 7200 gives 2 hours, and 90000 gives 1500 minutes, then 25 hours, then 1 day.
     */
    private fun formatTime(seconds: Int): String {
        if (seconds < 60) {
            return seconds.toString() + str(R.string.seconds)
        }
        val minute = seconds / 60
        if (seconds < 60 * 60) {
            return minute.toString() + str(R.string.minute)
        }
        val hour = minute / 60
        return if (seconds < 24 * 60 * 60) {
            hour.toString() + str(R.string.hour)
        } else (hour / 24).toString() + str(R.string.day)
    }

    private fun bindDetails(details: RedEnvelopeDetailsModel.RedEnvelopeDatas) {
        // An opened packet shows the gift this user got. Otherwise status 0, 1 and 2 show not
        // received, empty and expired; any other status leaves the inner views as they were.
        if (details.isOpened()) {
            showGold(details.opened_giftid)
            redEnvelopeViewModel.markPacketFinished(redPacket.id!!, isAnchor)
        } else {
            when (details.gpinfo.status) {
                0 -> showTips(str(R.string.red_envelope_have_not_reveive))
                1 -> showTips(str(R.string.red_envelope_already_empty))
                2 -> showTips(str(R.string.red_envelope_has_expired))
            }
        }
        val remaining = details.remain
        val total = details.gpinfo.num
        val interval = details.gpinfo.timecost
        // While packets remain, the text shows the total and how many were taken, for example num
        // 10 with remain 3 gives 10 and 7. At zero or below it shows the total and timecost
        // formatted by formatTime.
        if (remaining > 0) {
            binding.innerInfo.setText(
                TextUtil.format(
                    str(R.string.n_red_envelope_m_reveived),
                    total,
                    total - remaining
                )
            )
        } else {
            binding.innerInfo.setText(
                TextUtil.format(
                    str(R.string.n_red_envelope_m_reveived_empty),
                    total,
                    formatTime(interval)
                )
            )
        }
        // adapter stays null until resetViews has run once; in that case the receiver list is not
        // shown.
        adapter?.replaceData(details.list)
    }

    private fun handleOpenError(error: Int) {
        // Only these two codes trigger a reload of the details; any other positive code leaves the
        // panel unchanged.
        when (error) {
            40010, 40011 -> redEnvelopeViewModel.requestRedPacketDetails(redPacket)
        }
    }

    /**
     * Fills the same panel as bindDetails from an open response, but takes the gift from giftid
     * and decides between gold and tips in handleOpenStatus.
     */
    private fun bindOpenResult(details: RedEnvelopeOpenModel.RedEnvelopeDatas) {
        val isOpened = details.isOpened()
        val status = details.gpinfo.status
        val giftId = details.giftid
        handleOpenStatus(isOpened, status, giftId)
        val remaining = details.remain
        val total = details.gpinfo.num
        val interval = details.gpinfo.timecost
        if (remaining > 0) {
            binding.innerInfo.setText(
                TextUtil.format(
                    str(R.string.n_red_envelope_m_reveived),
                    total,
                    total - remaining
                )
            )
        } else {
            binding.innerInfo.setText(
                TextUtil.format(
                    str(R.string.n_red_envelope_m_reveived_empty),
                    total,
                    formatTime(interval)
                )
            )
        }
        adapter?.replaceData(details.list)
        // The room is notified only when this open newly won a gift, meaning the packet was not
        // already opened and giftId is positive. The notify goes to gpinfo.uid with code 6 through
        // LiveRoomJNI.
        if (!isOpened && giftId > 0) {
            notifyRoom(details.gpinfo.uid)
        }
    }

    private fun notifyRoom(uid: Int) {
        LiveRoomJNI.sendNotify(uid, 6, null)
    }

    private fun handleOpenStatus(
        isOpened: Boolean,
        status: Int,
        giftId: Int
    ) {
        // Status 0 always shows the gold view, even with giftId 0. Status 1 still shows the gold
        // view when the user had opened the packet or just won a gift, and only otherwise reports
        // it empty.
        when (status) {
            0 -> showGold(giftId)
            1 -> if (isOpened || giftId > 0) {
                showGold(giftId)
            } else {
                showTips(str(R.string.red_envelope_already_empty))
            }
            2 -> showTips(str(R.string.red_envelope_has_expired))
        }
    }

    /**
     * Every flag defaults to false, so a call with named arguments turns on only the panels it
     * names. executePendingBindings applies the new visibility before this method returns rather
     * than on a later frame.
     */
    private fun applyVisibility(
        showGift: Boolean = false,
        showBadge: Boolean = false,
        showBorder: Boolean = false,
        showStats: Boolean = false,
        showCover: Boolean = false
    ) {
        binding.showGift = showGift
        binding.showBadge = showBadge
        binding.showBorder = showBorder
        binding.showStats = showStats
        binding.showCover = showCover
        binding.executePendingBindings()
    }

    private fun requestOpen() {
        // Switches to the stats panel with a new empty adapter; the outcome arrives later through
        // the openResult observer.
        resetViews()
        redEnvelopeViewModel.requestOpenRedPacket(redPacket)
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private fun updateLayout() {
        // The title color and open-button drawable follow the anchor flag; the join condition
        // texts are cleared before the ftype switch refills them.
        if (isAnchor) {
            binding.titleFrom.setTextColor(Color.parseColor("#FFECCC"))
            binding.open.setBackground(resources.getDrawable(R.drawable.anchor_hongbao_receive_bg))
        } else {
            binding.titleFrom.setTextColor(Color.parseColor("#ffffff"))
            binding.open.setBackground(resources.getDrawable(R.drawable.hongbao_receive_bg))
        }
        binding.joinCondition.setText("")
        binding.joinTip.setText("")
        binding.joinFocus.visibility =
            if (RelationManager.getInstance().isFocused(redPacket.uid)) View.GONE else View.VISIBLE
        binding.open.setText(str(R.string.receive_hongbao))
        // ftype 0 and any unlisted value keep the plain receive text. Only ftype 1 without a
        // follow, and ftype 2 without fans level, change the button to the join-and-receive text.
        when (redPacket.ftype) {
            1 -> if (!RelationManager.getInstance().isFocused(redPacket.uid)) {
                binding.joinCondition.setText(
                    TextUtil.format(
                        str(R.string.anchor_condition),
                        str(R.string.anchor_condition_focus)
                    )
                )
                binding.joinTip.setText(str(R.string.anchor_condition_tips))
                binding.joinFocus.visibility = View.VISIBLE
                binding.open.text = str(R.string.one_key_join_receive_hongbao)
            }
            2 -> {
                // Reads the current group info value without observing it; missing info counts as
                // fans level 0.
                val fansGroupInfo = viewModel.getGroupInfo().value
                val fansLevel =
                    fansGroupInfo?.fans_level ?: 0
                if (fansLevel == 0) {
                    binding.joinCondition.setText(
                        TextUtil.format(
                            str(R.string.anchor_condition),
                            str(R.string.anchor_condition_fans)
                        )
                    )
                    binding.joinTip.setText(str(R.string.anchor_condition_tips))
                    binding.open.text = str(R.string.one_key_join_receive_hongbao)
                }
            }
            4 -> binding.joinCondition.setText(
                TextUtil.format(
                    str(R.string.anchor_condition),
                    str(R.string.anchor_condition_share)
                )
            )
            // A null packet_passwd is shown as an empty password inside the command condition.
            3 -> binding.joinCondition.setText(
                TextUtil.format(
                    str(R.string.anchor_condition),
                    TextUtil.format(
                        str(R.string.anchor_condition_command),
                        redPacket.propers.packet_passwd ?: ""
                    )
                )
            )
        }
    }

    private fun resetViews() {
        // Leaves only the stats panel visible and hides the follow button and join texts, since
        // they belong to the unopened state.
        applyVisibility(false, false, false, true, false)
        binding.joinFocus.visibility = View.GONE
        binding.joinCondition.setText("")
        binding.joinTip.setText("")
        binding.contentLayout.setBackgroundResource(R.drawable.hongbao_inner_bg)
        binding.innerTitleFrom.setText(
            TextUtil.format(
                str(R.string.red_envelope_from), redPacket.userNick, ""
            )
        )
        // A new adapter with no data is created on every reset, so the previous receiver list is
        // dropped until replaceData refills it.
        adapter = RedEnvelopeReceiveAdapter(
            context,
            null,
            isAnchor
        )
        binding.innerDetailRecyclerView.setLayoutManager(LinearLayoutManager(context))
        binding.innerDetailRecyclerView.setAdapter(adapter)
        binding.innerDetailRecyclerView.setHasFixedSize(true)
    }

    private fun showFullPanel() {
        applyVisibility(false, true, false, false, isAnchor)
    }

    private fun showLaterText(message: String) {
        applyVisibility(false, true, true, false, false)
        binding.later.setText(message)
        binding.joinTip.setText("")
    }

    private fun showGold(giftId: Int) {
        // The icon is loaded only if GiftManager knows this gift id for the anchor or normal list.
        // The gold views are made visible and the wallet status text is set in every case.
        val ui =
            GiftManager.getInstance().findGiftItem(giftId, isAnchor)
        if (ui != null) {
            ImageLoader.getInstance().showUrlWith(
                binding.innerGoldIcon,
                ui.mImage,
                ImageDefaults.giftPlaceholderOptions
            )
        }
        binding.innerGoldIcon.visibility = View.VISIBLE
        binding.innerGoldNum.visibility = View.VISIBLE
        binding.innerStatus.visibility = View.VISIBLE
        binding.innerTips.visibility = View.GONE
        binding.innerStatus.text =
            ResourceHelper.getProvider().getString(R.string.deposited_in_wallet)
    }

    private fun showTips(message: String) {
        // The reverse of showGold: hides the gift views and shows only the tip text.
        binding.innerGoldIcon.visibility = View.GONE
        binding.innerGoldNum.visibility = View.GONE
        binding.innerStatus.visibility = View.GONE
        binding.innerTips.visibility = View.VISIBLE
        binding.innerTips.text = message
    }

    override fun onEvent(message: EventBus.EventMessage?) {
        when (message?.code) {
            -13 -> {
                // Only a -13 event whose success is set and whose arg2 equals the sender uid opens an
                // ftype 1 packet. This is the follow started from this dialog with code -13. Any
                // -13 event hides the follow button, whatever the ftype.
                if (redPacket.ftype == 1 && message!!.success) {
                    val result = message.arg2
                    val userId = redPacket.uid
                    if (result is Int && userId == result) {
                        requestOpen()
                    }
                }
                binding.joinFocus.visibility = View.GONE
            }
            // Code 6908 opens only share-type packets (ftype 4); for other types it does nothing.
            6908 -> if (redPacket.ftype == 4) requestOpen()
        }
    }

    /**
     * ftype 0 opens at once. ftype 1 opens at once if already followed, otherwise it asks to
     * follow, and the -13 event later opens it. ftype 2 opens at once with a fans level, otherwise
     * it asks to join and the join-group observer opens it. ftype 4 only asks for a share and
     * waits for 6908. ftype 3 sends the password, then opens.
     */
    private fun handleOpenClick() {
        when (redPacket.ftype) {
            0 -> requestOpen()
            1 -> {
                val relationManager = RelationManager.getInstance()
                if (!relationManager.isFocused(redPacket.uid)) {
                    showConfirmDialog(str(R.string.live_anchor_red_packet_focus_tip)) {
                        RelationManager.getInstance().focusUser(redPacket.uid, -13)
                    }
                } else requestOpen()
            }
            2 -> {
                val fansGroupInfo = viewModel.getGroupInfo().value
                val fansLevel =
                    fansGroupInfo?.fans_level ?: 0
                if (fansLevel == 0) {
                    showConfirmDialog(
                        TextUtil.format(
                            str(R.string.live_anchor_red_packet_join_fans_tip),
                            10
                        )
                    ) {
                        autoOpenPending = true
                        // Marks the open as pending before posting, so the join result produced by
                        // the cherish dialog finds the flag already set.
                        giftViewModel.postResult(LiveDialogHelper.cherishType)
                    }
                } else requestOpen()
            }
            4 -> {
                giftViewModel.postResult(LiveDialogHelper.shareType)
            }
            3 -> {
                val msg = redPacket.propers.packet_passwd
                if (msg != null) {
                    // The password is sent as a chat message before the open request, with null as
                    // the first argument; a null password skips the message but still opens.
                    anchorViewModel.sendMessage(null, msg)
                }
                requestOpen()
            }
        }
    }

    /**
     * 确认对话框
     */
    private fun showConfirmDialog(message: String, confirm: ((Boolean) -> Unit)?) {
        // The dialog cannot be dismissed by the back key or an outside touch, so the user must
        // press confirm or cancel. Only confirm runs the callback, always with true.
        val confirmDialog = ConfirmDialog(context)
        confirmDialog.setGravity(Gravity.CENTER)
        confirmDialog.setTitle(HSingApplication.getResString(R.string.tip))
        confirmDialog.setCancelable(false)
        confirmDialog.setCanceledOnTouchOutside(false)
        confirmDialog.setMessage(message)
        confirmDialog.setConfirmButton(
            str(R.string.confirm),
            ConfirmListener(confirm)
        )
        confirmDialog.finishButtons()
        confirmDialog.setCancelButton(str(R.string.cancel), CancelListener)
        confirmDialog.show()
    }

    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        val viewId = v?.id
        when (viewId) {
            // Both close buttons dismiss. view_details reloads details, and join_focus follows
            // with the same -13 code used by the ftype 1 confirm path, so the event handler can
            // react to it.
            R.id.cancel, R.id.inner_cancel -> this.dismiss()
            R.id.view_details -> requestDetails()
            R.id.open -> handleOpenClick()
            R.id.join_focus -> RelationManager.getInstance().focusUser(
                redPacket.uid,
                -13
            )
        }
        // Runs for every click, including views that match no branch above.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    /**
     * 设置弹窗尺寸与背景遮罩
     */
    override fun onStart() {
        super.onStart()
        val window: Window? = dialog?.window
        if (window != null) {
            val wl = window.attributes
            // The dim flag is set with zero amount first; it becomes 0.2 unless "is_shadow" is
            // explicitly false. A missing key or null arguments both compare as not false, so the
            // shadow is the default.
            wl.dimAmount = 0f
            wl.flags = wl.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
            // Fixed density-based size, so the dialog does not size itself to its content.
            wl.width = ScreenUtil.dpToPx(269F)
            wl.height = ScreenUtil.dpToPx(373F)
            wl.gravity = Gravity.CENTER
            window.attributes = wl
            if (arguments?.getBoolean("is_shadow", true) != false) {
                window.setDimAmount(0.2f)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The title bar is removed and the red-envelope dialog theme applied before any view is
        // created.
        setStyle(STYLE_NO_TITLE, R.style.RoomRedEnvelopeDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // When rootView already exists, it must still have a ViewGroup parent to detach from
        // before it is returned again; its existing binding is recovered instead of inflating a
        // new one.
        if (rootView == null) {
            binding = DataBindingUtil.inflate(
                inflater,
                R.layout.layout_dialog_live_red_packet_open,
                container,
                false
            )
            rootView = binding.getRoot()
        } else {
            (rootView!!.parent as ViewGroup).removeView(rootView)
            binding = DataBindingUtil.getBinding(rootView!!)!!
        }
        return rootView!!
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the detail data held by the view model, which is not scoped to this fragment,
        // then stops receiving events.
        redEnvelopeViewModel.resetDetailData()
        EventBus.getInstance().unregister(this)
    }

    /**
     * 设置红包信息
     */
    fun setRedPacket(packet: LiveRoomRedPacket, isLookUp: Boolean) {
        // Reuses an existing bundle so other keys set by the caller, such as is_shadow, are kept
        // alongside the packet and the look-up flag.
        arguments = if (arguments != null) requireArguments() else Bundle()
        requireArguments().putSerializable("red_packet", packet)
        requireArguments().putBoolean("is_look_up", isLookUp)
    }

    /**
     * Closes the confirm dialog before calling the callback, so anything the callback shows
     * appears without it on screen.
     */
    private class ConfirmListener constructor(private val confirm: ((Boolean) -> Unit)?) : OnItemSelectListener{
        override fun onItemSelect(dialog: DialogHandle, index: Int) {
            dialog.cancel()
            confirm?.invoke(true)
        }
    }

    /**
     * Stateless, so one shared instance serves every confirm dialog; it only closes the dialog.
     */
    private object CancelListener : OnItemSelectListener {
        override fun onItemSelect(dialog: DialogHandle, index: Int) {
            dialog.cancel()
        }
    }
}
