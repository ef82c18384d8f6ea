/*
 * Top bar of a live room: it shows the host's info, a focus/cherish button, up to five ranked
 * gift-giver seats, a seat count, a live-duration timer, a guard-star avatar and a close button.
 * onFinishInflate runs initViews and then bindViewModels. initViews finds the views, wires clicks
 * and backgrounds, and hides the bar. bindViewModels observes the shared view models and redraws
 * each part when its LiveData changes. Clicks post dialog codes to LiveRoomResultViewModel, and
 * focus results come back through EventBus codes 3111, 3112 and -13. The duration timer is a
 * self-reposting LiveTimeTicker on uiHandler, stopped by TIME_STOP, by a new timelong and by
 * detach.
 */
package com.quavovo.hsing.room.live.views

import JNI.pack.LiveRoomJNI
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Shader
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import com.valtemex.hsing.R
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.event.EventBus
import com.quavovo.hsing.model.LRoomUserInfo
import com.quavovo.hsing.room.live.base.LiveDialogHelper
import com.quavovo.hsing.room.live.base.ViewModelFactoryProvider
import com.quavovo.hsing.room.live.base.ViewModelStoreProvider
import com.quavovo.hsing.room.live.base.getLifecycleOwner
import com.quavovo.hsing.room.live.control.LiveRoomService
import com.quavovo.hsing.room.live.viewmodel.InviteViewModel
import com.quavovo.hsing.room.live.viewmodel.LiveGuardViewModel
import com.quavovo.hsing.room.live.viewmodel.LiveRoomResultViewModel
import com.quavovo.hsing.room.live.viewmodel.LiveRoomStateViewModel2
import com.quavovo.hsing.room.live.viewmodel.LiveViewModel
import com.quavovo.hsing.base.ext.invisible
import com.quavovo.hsing.base.ext.visible
import com.quavovo.hsing.utils.BackgroundBuilder
import com.quavovo.hsing.utils.RelationManager
import com.quavovo.hsing.utils.ScreenUtil
import com.quavovo.hsing.utils.StatusBarUtils
import com.quavovo.hsing.utils.StringFormatter
import com.quavovo.hsing.utils.TimeFormatUtil
import com.quavovo.hsing.views.HSingTextXView
import com.quavovo.hsing.views.HeadPortraitView
import com.quavovo.hsing.views.MaxWidthHorizontalScrollView
import com.quavovo.hsing.views.UidView
import java.util.TimeZone

/**
 * Acts as its own click, global-layout and EventBus listener, so a single instance receives all
 * three kinds of callback.
 */
class LiveTopView : ConstraintLayout, View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener, EventBus.EventListener{

    private  var maskView :ImageView? = null

    private var uidView: UidView? = null

    /**
     * Both thresholds are shifted by the zone's raw offset in the same way as liveTime, so the
     * ticker can compare them by equality. For example, in UTC+8 (rawOffset 28,800,000) this is
     * 300,000 − 28,800,000 = −28,500,000.
     */
    private val fiveMinuteMillis: Long = 5 * 60 * 1000L - TimeZone.getDefault().rawOffset
    private val twoHourMillis: Long = 2 * 60 * 60 * 1000L - TimeZone.getDefault().rawOffset

    constructor(context: Context,attr : AttributeSet?) : super(context,attr)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :super(context, attrs, defStyleAttr)

    /**
     * Must run before bindViewModels: an observer that fires at once on registration would
     * otherwise find every view reference still null.
     */
    private fun initViews() {
        // Listens for focus results (3111 and -13) and unfocus results (3112).
        // onDetachedFromWindow undoes this registration.
        EventBus.getInstance().register(this,3111,3112,-13)
        // Inflates with this as the parent, so the layout's views become direct children and
        // childCount in the clear-mode observer counts them.
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_live_room_top, this)

        hostInfoLayout = rootView?.findViewById(R.id.cl_host_info)

        hostPortraitView = rootView?.findViewById(R.id.hpv_host)

        hostNickView = rootView?.findViewById(R.id.tv_host_nick_or_online_num)

        hostFansView = rootView?.findViewById(R.id.tv_host_fans_num)

        focusHostView = rootView?.findViewById(R.id.iv_focus_host)

        uidView = rootView?.findViewById(R.id.uv_host)

        closeButton = rootView?.findViewById(R.id.iv_close_live_room)

        sendGiftSeatNumView = rootView?.findViewById(R.id.tv_send_gift_seat_num)

        giftSeatContainer = rootView?.findViewById(R.id.ll_send_gift_seat)

        liveTimeView = rootView?.findViewById(R.id.tv_live_time)

        giftSeatScrollView = rootView?.findViewById(R.id.hsv_send_gift_seat)

        uidAndTimeLayout = rootView?.findViewById(R.id.cl_uid_and_time)

        guardStarView = rootView?.findViewById(R.id.hp_guard_star)

        focusHostView?.setOnClickListener(this)

        hostInfoLayout?.setOnClickListener(this)

        sendGiftSeatNumView?.setOnClickListener(this)

        closeButton?.setOnClickListener(this)

        guardStarView?.setOnClickListener(this)

        hostInfoLayout?.let { BackgroundBuilder.factory.setView(it).setSolidColor(HSingApplication.getAppColor(R.color.black_30), ScreenUtil.dpToPxFloatWithContext(context, 43f)) }
        sendGiftSeatNumView?.let { BackgroundBuilder.factory.setView(it).setSolidColor(HSingApplication.getAppColor(R.color.black_30), ScreenUtil.dpToPxFloatWithContext(context, 43f)) }
        // Top padding equals the status-bar height, so the content sits below the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setPaddingRelative(0, StatusBarUtils.getStatusBarHeight(HSingApplication.getAppContext()), 0, 0)
        }
        // onGlobalLayout further down is the callback for this registration.
        giftSeatScrollView?.viewTreeObserver?.addOnGlobalLayoutListener(this)

        // The bar stays hidden until applyHostInfo receives the first host info and sets it
        // VISIBLE.
        visibility = View.GONE

        // The background fades from translucent black at the top to fully transparent at the
        // bottom.
        BackgroundBuilder.factory.setView(this).setBackground(
                intArrayOf(Color.parseColor("#33000000"),Color.parseColor("#00000000")),
                GradientDrawable.Orientation.TOP_BOTTOM,0,0F,0,0)

        uidAndTimeLayout?.let { BackgroundBuilder.factory.setView(it).setSolidColor(HSingApplication.getAppColor(R.color.black_30),ScreenUtil.dpToPxFloat(25f)) }

        guardStarView?.loadDefaultHead(R.drawable.ic_guard_star_default)

        guardStarView?.showGuardStarFrame()
    }

    /**
     * Every observer is bound to getLifecycleOwner(), so updates arrive only while that owner is
     * active.
     */
    private fun bindViewModels() {

        topViewModel.userList.observe(this.getLifecycleOwner(), Observer{
            updateSeatList(it)
        })

        liveViewModel.roomUserInfoLive.observe(this.getLifecycleOwner(), Observer {
            applyHostInfo(it)
        })

        topViewModel.userNumber.observe(this.getLifecycleOwner(), Observer {
            applySendGiftSeatNum(it)
        })

        // Any focus-state change also shows the button and caps the nick width at 46 dp to leave
        // room for it. Both null and any non-FOCUSED state show the plain focus icon.
        topViewModel.focusState.observe(this.getLifecycleOwner(), Observer {
            focusHostView?.visibility = View.VISIBLE
            hostNickView?.maxWidth = ScreenUtil.dpToPx(46F)
            if (it != null) {
                when (it) {
                    LiveRoomStateViewModel2.FocusState.FOCUSED -> {
                        focusHostView?.setImageResource(R.drawable.ic_cherish_group)
                    }
                    else -> {
                        focusHostView?.setImageResource(R.drawable.ic_focus_host)
                    }
                }
            } else {
                focusHostView?.setImageResource(R.drawable.ic_focus_host)
            }
        })

        // Runs only in the user's own room. timelong is in seconds and becomes shifted
        // milliseconds: 90 becomes 90,000 − rawOffset, and the next tick shows 91 s. Removing
        // callbacks before posting keeps a single ticker chain running.
        liveViewModel.timelongLive.observe(this.getLifecycleOwner(), Observer {
            if (LiveRoomJNI.isMyRoom() && it != null) {
                uiHandler.removeCallbacks(tickRunnable)
                liveTime = it * 1000L
                liveTime -= TimeZone.getDefault().rawOffset
                uiHandler.post(tickRunnable)
            }
        })

        topViewModel.timeState.observe(this.getLifecycleOwner(), Observer {
            // Any other time state leaves the ticker running.
            if(it == LiveRoomStateViewModel2.TimeState.TIME_STOP){
                uiHandler.removeCallbacks(tickRunnable)
            }
        })

        // Clear mode hides every direct child except the close button, so the room can still be
        // left. Leaving clear mode shows all children again, whatever their earlier visibility.
        liveViewModel.clearModelOpenLive.observe(this.getLifecycleOwner(),Observer { isOpened ->
            if(isOpened){
                for(i in 0 until childCount){
                    val childView = getChildAt(i)
                    if(childView.id != R.id.iv_close_live_room)
                        childView.invisible()
                }
            }else{
                for(i in 0 until childCount){
                    val childView = getChildAt(i)
                    childView.visible()
                }
            }
        })

        // A null value or guard_type 0 shows the default guard-star head. Either way the
        // guard-star frame is redrawn.
        liveGuardViewModel.guardStar.observe(this.getLifecycleOwner(),Observer {
            if(it != null && it.guard_type != 0){
                guardStarView?.setUserInfo(it.knight_info)
                guardStarView?.showGuardStarFrame()
            }else{
                guardStarView?.loadDefaultHead(R.drawable.ic_guard_star_default)
                guardStarView?.showGuardStarFrame()
            }
        })
    }

    /**
     * Rebuilds the seat row from scratch on each list update. Only the first five users get seats,
     * ranked 1..5 in list order.
     */
    private fun updateSeatList(list : List<LRoomUserInfo>?) {
        //updata gradationmask

        val gradientStartColor = Color.TRANSPARENT
        val gradientMiddleColor = HSingApplication.getAppColor(R.color.black_5)
        val gradientEndColor = Color.BLACK
        val colors = intArrayOf(gradientStartColor,gradientMiddleColor,gradientEndColor)
        val stops = floatArrayOf(0F,0.35F,1F)
        val bh = gradientHeight
        // The vertical gradient spans gradientHeight (30 dp), with colour stops at 0, 35 % and 100
        // %.
        val shader = LinearGradient(0F,0F,0F,bh,colors, stops, Shader.TileMode.CLAMP)
        gradientPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
        gradientPaint.shader = shader
        val gradientCanvas = Canvas()
        gradientCanvas.drawRect(0F,0F,gradientWidth,gradientHeight,gradientPaint)
        maskView?.draw(gradientCanvas)

        // lp is one shared object for every seat after the first, and lpFirst is used only for
        // seat 0, so their margins are set per role rather than per seat.
        var lp = LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
        var lpFirst = LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
        // Caps the seat count at five and uses 0 for a null list. For example, 7 users give 5
        // seats and 3 users give 3.
        val size = if(list == null) 0 else if (list?.size!! < 5) list.size else 5

        // The cast needs the scroll view's parent to be a ConstraintLayout.
        scrollLayoutParams = giftSeatScrollView?.layoutParams as ConstraintLayout.LayoutParams
        // Clearing first stops repeated updates from stacking seats.
        giftSeatContainer?.removeAllViews()
        for (index in 0 until size) {
            val seatView = LiveSendGiftSeatView(this.context)
            val info = if (list != null) list[index] else null
            seatView.setUserInfo(info)
            // contrib_coins must be present for every shown user, because the !! throws otherwise.
            seatView.setGiftNum(info?.propers?.contrib_coins?.toLong()!!)
            seatView.setCallback(object : LiveSendGiftSeatView.OnSeatClickListener {
                override fun onSeatClick() {
                    // The room user info is looked up by uid when the seat is clicked, not when
                    // the list is built, and is then posted as a user-card request.
                    val userInfo = LiveRoomJNI.getRoomUserInfo(info!!.uid)
                    ViewModelProvider(LiveRoomService.instance.viewModelOwner).get(LiveRoomResultViewModel::class.java).postResult(LiveDialogHelper.userCardType, userInfo)
                }
            })
            seatView.setRanking(index + 1)
            // Seat 0 gets a 1 dp start margin and later seats get 8 dp, which gives the gap
            // between seats.
            if (index == 0){
                lpFirst.setMarginStart(ScreenUtil.dpToPx(1F))
            }
            else
            {
                lp.setMarginStart(ScreenUtil.dpToPx(8F))
            }
            // A lone seat gets 8 dp on both sides, and the scroll view's end margin drops to 0
            // below.
            if (size==1){
                lpFirst.setMarginStart(ScreenUtil.dpToPx(8F))
                lpFirst.setMarginEnd(ScreenUtil.dpToPx(8F))
            }
            if (index == 0)
                giftSeatContainer?.addView(seatView,lpFirst)
            else
                giftSeatContainer?.addView(seatView,lp)
        }

        if (size==1){
            scrollLayoutParams?.setMarginEnd(ScreenUtil.dpToPx(0F))
        }
        else
        {
            scrollLayoutParams?.setMarginEnd(ScreenUtil.dpToPx(8F))
        }
        giftSeatScrollView?.setLayoutParams(scrollLayoutParams)
    }

    /**
     * In the user's own room the nick view shows the online count, the uid is hidden and the timer
     * is shown. In someone else's room it shows the host's uid and nick, and the focus icon
     * follows RelationManager. The fans count and portrait are set in both cases.
     */
    private fun applyHostInfo(info: LRoomUserInfo?) {
        visibility = View.VISIBLE
        if (LiveRoomJNI.isMyRoom()) {
            focusHostView?.visibility = View.VISIBLE
            focusHostView?.setImageResource(R.drawable.ic_cherish_group)
            uidView?.visibility = View.GONE
            hostNickView?.setText(StringFormatter.format2(HSingApplication.getAppString(R.string.kroom_online_num_d), LiveRoomJNI.getUserNum()))
            liveTimeView?.visibility = View.VISIBLE
        } else {
            // info must carry a uid on this path, since the !! throws on null.
            if (!liveViewModel.isHost) {
                focusHostView?.visibility = View.VISIBLE
                if (RelationManager.getInstance().isFocused(info?.uid!!)) {
                    focusHostView?.setImageResource(R.drawable.ic_cherish_group)
                } else {
                    focusHostView?.setImageResource(R.drawable.ic_focus_host)
                }
            }
            uidView?.visibility = View.VISIBLE
            // A missing alias or uid falls back to 0 before it is passed to showUid.
            val socialId = info?.propers?.getAliasUid() ?: 0;
            val uid = info?.uid ?: 0
            uidView?.setLive(true)
            uidView?.setNormalAlpha(0.7F)
            uidView?.showUid(uid, socialId)
            hostNickView?.setText(info?.nick)
            liveTimeView?.visibility = View.GONE
        }
        // Runs for both room types. When info is null, fansNum is passed as null.
        hostFansView?.text = StringFormatter.format2(HSingApplication.getAppString(R.string.fans_count_d4), info?.fansNum)
        hostPortraitView?.setUserInfoFromLRoom(info)
    }

    /**
     * The same count feeds the seat-count badge and, in the user's own room, the online-number
     * text in the nick view.
     */
    private fun applySendGiftSeatNum(count: Int?) {
        sendGiftSeatNumView?.text = count.toString()
        if (LiveRoomJNI.isMyRoom()) {
            hostNickView?.text = StringFormatter.format2(HSingApplication.getAppString(R.string.kroom_online_num_d), count)
        }
    }

    /**
     * Unregistering and removing the ticker means no event or tick reaches the view after it
     * leaves the window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getInstance().unregister(this)
        uiHandler.removeCallbacks(tickRunnable)
    }

    /**
     * Codes -13 and 3111 are focus results, and 3111 is the code that onClick passes to focusUser.
     * 3112 is an unfocus result. On success it notifies through LiveRoomJNI (second argument 0 for
     * focus, 4 for unfocus) and updates topViewModel. On failure it toasts the event's error
     * message.
     */
    override fun onEvent(event: EventBus.EventMessage?) {
        if(event?.eventCode == -13 ||event?.eventCode == 3111){
            if (event?.success == true) {
                LiveRoomJNI.sendNotify(0, 0, null)
                topViewModel.setFocused()
            } else {
                val errorMsg = event?.errorMsg?.toString()
                Toast.makeText(this.context, errorMsg, Toast.LENGTH_LONG).show()
            }
        } else if(event?.eventCode == 3112) {
            if (event?.success == true) {
                LiveRoomJNI.sendNotify(0, 4, null)
                topViewModel.setNotFocused()
            } else {
                val errorMsg = event?.errorMsg?.toString()
                Toast.makeText(this.context, errorMsg, Toast.LENGTH_LONG).show()

            }
        }
    }

    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        // Each branch posts a request code to LiveRoomResultViewModel or changes view-model state.
        // trackViewOnClick runs after every click, matched or not.
        when (v?.id) {
            R.id.iv_focus_host -> {
                // In the user's own room the focus button opens the cherish dialog instead of
                // following anyone.
                if (LiveRoomJNI.isMyRoom()) {
                    ViewModelProvider(LiveRoomService.instance.viewModelOwner).get(LiveRoomResultViewModel::class.java).postResult(LiveDialogHelper.typeCodes.cherishType)
                } else {
                    // Needs the host info LiveData to hold a uid. A host who is already followed
                    // opens the cherish dialog. Otherwise focusUser is called with 3111, and the
                    // result arrives later in onEvent.
                    if (RelationManager.getInstance().isFocused(liveViewModel.roomUserInfoLive.value?.uid!!)) {
                        ViewModelProvider(LiveRoomService.instance.viewModelOwner).get(LiveRoomResultViewModel::class.java).postResult(LiveDialogHelper.typeCodes.cherishType)
                    } else {
                        RelationManager.getInstance().focusUser(liveViewModel.roomUserInfoLive.value?.uid!!, 3111)
                    }
                }
            }
            R.id.cl_host_info -> {
                // The user card opens only when the current room user info is non-null.
                if(LiveRoomJNI.getCurrentRoomUserInfo() != null){
                    ViewModelProvider(LiveRoomService.instance.viewModelOwner).get(LiveRoomResultViewModel::class.java).postResult(LiveDialogHelper.userCardType,LiveRoomJNI.getCurrentRoomUserInfo()!!)
                }
            }
            R.id.tv_send_gift_seat_num -> {
                ViewModelProvider(LiveRoomService.instance.viewModelOwner).get(LiveRoomResultViewModel::class.java).postResult(LiveDialogHelper.typeCodes.audienceType)

            }
            R.id.iv_close_live_room ->{
                // The close button sends dismiss signal 6 through liveViewModel.
                liveViewModel.dismissSignal.setValue(6)
            }
            R.id.hp_guard_star ->{
                // Reloads the guard star for the current room before opening the dialog, so the
                // guardStar observer can refresh the avatar.
                val roomInfo = LiveRoomJNI.getLRoomInfo()
                liveGuardViewModel.loadGuardStar(roomInfo.roomId)
                ViewModelProvider(LiveRoomService.instance.viewModelOwner).get(LiveRoomResultViewModel::class.java).postResult(LiveDialogHelper.typeCodes.redRacketType)
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);

    }

    /**
     * Role 1 shows the timer and hides the uid. Role 2 does the reverse. Any other value,
     * including null, changes nothing.
     */
    fun setRole(role: Int?) {
        when (role) {
            1 -> {
                uidView?.visibility = View.GONE
                liveTimeView?.visibility = View.VISIBLE
            }
            2 -> {
                uidView?.visibility = View.VISIBLE
                liveTimeView?.visibility = View.GONE

            }
        }
    }

    /**
     * Each view model is created lazily from the store and factory of the two providers, so views
     * that use the same store share these instances.
     */
    private val topViewModel: LiveRoomStateViewModel2 by ViewModelLazy(LiveRoomStateViewModel2::class, ViewModelStoreProvider.instance, ViewModelFactoryProvider.instance)

    private val liveViewModel: LiveViewModel by ViewModelLazy(LiveViewModel::class, ViewModelStoreProvider.instance, ViewModelFactoryProvider.instance)

    private val inviteViewModel: InviteViewModel by ViewModelLazy(InviteViewModel::class, ViewModelStoreProvider.instance, ViewModelFactoryProvider.instance)

    private val liveGuardViewModel: LiveGuardViewModel by ViewModelLazy(LiveGuardViewModel::class, ViewModelStoreProvider.instance, ViewModelFactoryProvider.instance)
    /**
     * Bound to the main looper, so ticker updates touch views on the UI thread.
     */
    private val uiHandler: Handler = Handler(Looper.getMainLooper())

    private val tickRunnable: Runnable = LiveTimeTicker()
    // views

    private var rootView: View? = null

    private var closeButton: ImageView? = null

    private var hostInfoLayout: ConstraintLayout? = null

    private var hostPortraitView: HeadPortraitView? = null

    private var hostNickView: HSingTextXView? = null

    private var hostFansView: HSingTextXView? = null

    private var focusHostView: ImageView? = null

    private var sendGiftSeatNumView: HSingTextXView? = null

    private var guardStarView : HeadPortraitView? = null

    private var liveTimeView: HSingTextXView? = null

    private var giftSeatContainer: LinearLayout? = null

    private var giftSeatScrollView: MaxWidthHorizontalScrollView? = null

    private var uidAndTimeLayout: ConstraintLayout? = null

    /**
     * Elapsed live time in milliseconds, minus the zone's raw offset. The value 0 means no
     * timelong has arrived yet.
     */
    private var liveTime: Long = 0

    // variable

    private var scrollLayoutParams: ConstraintLayout.LayoutParams? = null

    /**
     * Each run moves liveTime forward one second, schedules the next run and refreshes the time
     * label. It checks the two invite thresholds at exact equality.
     */
    private inner class LiveTimeTicker : Runnable {
        override fun run() {
            val intervalTime = 1000L
            // For example, at uptime 12,345 the next run is scheduled for 13,000.
            val startTime = SystemClock.uptimeMillis();
            // next tick lands on the next whole second of uptime
            val nextTime = startTime + (intervalTime - ( startTime % intervalTime))
            // With no timelong yet, the count starts from the same shifted zero as the thresholds.
            // In UTC+8, 0 becomes −28,800,000, and after +1000 the label reads one second.
            if( liveTime == 0L ) {
                liveTime -= TimeZone.getDefault().rawOffset
            }
            liveTime += 1000
            // The next run is scheduled before the label is updated. The chain goes on until
            // removeCallbacks is called.
            uiHandler.postAtTime(this, nextTime)

            liveTimeView?.setText(TimeFormatUtil.formatTimeSeconds(liveTime))

            // Equality means each message fires once, and only when a tick lands exactly on the
            // threshold. A timelong that jumps past the value skips it.
            if (liveTime == fiveMinuteMillis) {
                val content =  HSingApplication.getAppString(R.string.guide_invite_min_5)
                inviteViewModel.showInviteMessage(content)
            }else if(liveTime == twoHourMillis){
                val content =  HSingApplication.getAppString(R.string.guide_invite_min_120)
                inviteViewModel.showInviteMessage(content)
            }
        }
    }


    private val gradientPaint : Paint = Paint()

    /**
     * Both gradient dimensions are converted from dp to pixels once, when the view is constructed.
     */
    private val gradientHeight : Float = ScreenUtil.dpToPx(30F).toFloat()
    private val gradientWidth : Float = ScreenUtil.dpToPx(13F).toFloat()

    /**
     * initViews runs before bindViewModels, so the views exist before any observer writes to them.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        initViews()
        bindViewModels()
    }

    /**
     * Its only action is to unregister this listener through giftSeatContainer's ViewTreeObserver.
     */
    override fun onGlobalLayout() {
        giftSeatContainer?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
    }
}
