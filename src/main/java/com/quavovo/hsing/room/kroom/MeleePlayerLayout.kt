/*
 * Draws one game seat as a ConstraintLayout: avatar, nick, mute icon, a status badge and overlaid
 * gesture, result and emoji images. After inflation, onFinishInflate looks up the child views and
 * then builds every animator, so both depend on the layout's ids. bindSeat stores the seat record
 * in mSeatUserInfo and picks the badge from meleeUState. restoreAnimation starts the looping
 * gesture frame animation. When that animation finishes, a fade runs and then applyMeleeResult
 * shows the final gesture and plays animatorSet. The countdown runs as a GlobalScope coroutine
 * held in countdownJob, and every rebinding or stop call cancels it.
 */
package com.quavovo.hsing.room.kroom

import JNI.pack.RoomRouter
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.valtemex.hsing.R
import com.opensource.svgaplayer.SVGAImageView
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.room.kroom.bean.KRoomRadioSeatInfo
import com.quavovo.hsing.room.kroom.helper.RoomModuleHub
import com.quavovo.hsing.utils.BackgroundBuilder
import com.quavovo.hsing.utils.EmojiUtil
import com.quavovo.hsing.utils.FrameAnimator
import com.quavovo.hsing.utils.ScreenUtil
import com.quavovo.hsing.utils.StringFormatter
import com.quavovo.hsing.views.HeadPortraitView
import com.quavovo.hsing.views.UserNickTextView
import kotlin.properties.Delegates
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 猜拳位置控件
 * 显示座位上的手势图片
 */
class MeleePlayerLayout : ConstraintLayout {

    private var portraitView: HeadPortraitView?=null
    private var muteView: ImageView?=null
    private var nickView: UserNickTextView?=null

    /**
     * Shows either the looping frame animation or a still gesture drawable, so the fade, scale and
     * hide animators all target this one view.
     */
    private var animView: ImageView?=null

    private var winLightImageView: ImageView?=null
    private var winImageView: ImageView?=null

    private var emojiImageView: SVGAImageView? = null

    private var seatIndex:Int= 0

    /**
     * notNull delegate: reading it before the first bindSeat throws IllegalStateException, and
     * restoreAnimation, resetViews and the result callbacks all read it.
     */
    private var mSeatUserInfo: KRoomRadioSeatInfo by Delegates.notNull()

    private var statusView: TextView?=null

    private var meleeAnimHandle: FrameAnimator.FrameAnimation?=null

    private var fadeAnimator: ObjectAnimator?=null

    /**
     * Holds only the latest countdown coroutine; startCountdown cancels the previous one before
     * replacing it.
     */
    private var countdownJob: Job?=null

    /**
     * Built once in setupAnimations and replayed by applyMeleeResult for every result;
     * stopAnimations cancels it.
     */
    private val animatorSet = AnimatorSet()

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * 创建帧动画
     */
    private fun setupAnimations() {
        // Frame list anim_kroom_melee played into animView over 1800 ms, set to loop until
        // stopped.
        meleeAnimHandle = FrameAnimator.getInstance().createAnimation(animView, R.array.anim_kroom_melee, 1800)
        meleeAnimHandle?.isLoop = true
        //如果不是循环播放，可在动画监听器中执行 结束后的功能
        meleeAnimHandle?.setListener(object : FrameAnimator.AnimationCallback {
            override fun onFinished() {
                // The fade is the link from the gesture animation to the result display, because
                // the fade's end listener calls applyMeleeResult.
                fadeAnimator?.start()
            }
        })
        // 200 ms fade of animView. Its end hides the view, resets alpha to 1 so the next
        // showGesture is visible, then shows the result.
        fadeAnimator= ObjectAnimator.ofFloat(animView!!,"alpha",1f,0f).setDuration(200)
        fadeAnimator?.addListener(object :AnimatorListenerAdapter(){
            override fun onAnimationEnd(animation: Animator?) {
                animView?.visibility= View.GONE
                animView?.alpha=1f
                applyMeleeResult()
            }
        })
        /**
         * 结果图标出现相关
         */
        val winImageAnimatorX=ObjectAnimator.ofFloat(animView!!,"scaleX",1.8f,1f).setDuration(300)
        val winImageAnimatorY=ObjectAnimator.ofFloat(animView!!,"scaleY",1.8f,1f).setDuration(300)

        // The result card waits 1000 ms and then shrinks from 2x to normal in 200 ms; its start
        // listener below is what makes the card visible.
        val winCardAnimatorX = ObjectAnimator.ofFloat(winImageView!!, "scaleX", 2f, 1f).setDuration(200).apply {
            startDelay=1000
        }
        val winCardAnimatorY = ObjectAnimator.ofFloat(winImageView!!, "scaleY", 2f, 1f).setDuration(200).apply {
            startDelay=1000
        }

        // Light behind the card spins 360 degrees every 4000 ms, repeating with no end, starting
        // with the card at 1000 ms.
        val cardAnimator= ObjectAnimator.ofFloat(winLightImageView!!,"rotation",0f,360f).setDuration(4000).apply {
            repeatCount=ValueAnimator.INFINITE
            repeatMode= ValueAnimator.RESTART
            startDelay=1000
        }

        /**
         * 结果图标消失相关
         */
        val resultImageAnimator=ObjectAnimator.ofFloat(animView!!,"alpha",1f,0f).setDuration(200).apply {
            startDelay=6800
            addListener(object :AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    animView?.visibility = View.GONE
                    animView?.alpha = 1f
                }
            })
        }


        val resultCardAnimator=ObjectAnimator.ofFloat(winImageView!!,"alpha",1f,0f).setDuration(200).apply {
            startDelay=6800
            addListener(object:AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    winImageView?.visibility= View.GONE
                    winImageView?.alpha=1f
                }
            })
        }

        val cardLightAnimator=ObjectAnimator.ofFloat(winLightImageView!!,"alpha",1f,0f).setDuration(200).apply {
            startDelay=6800
            addListener(object:AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    winLightImageView?.visibility= View.GONE
                    winLightImageView?.alpha=1f
                }
            })
        }

        winCardAnimatorX.addListener(object :AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator?) {
                winImageView?.visibility= View.VISIBLE
                // 6: 赢
                if (mSeatUserInfo.meleeUState==6) {
                    winLightImageView?.visibility = View.VISIBLE
                }

            }
        })

        //播放结果图标
        animatorSet.playTogether(winImageAnimatorX,winImageAnimatorY)

        //播放结果卡片
        animatorSet.playTogether(winCardAnimatorX,winCardAnimatorY)

        //闪烁
        animatorSet.play(cardAnimator)

        //隐藏
        animatorSet.playTogether(resultImageAnimator,resultCardAnimator,cardLightAnimator)
    }

    //绑定View见
    private fun bindViews() {
        // Avatar badges for VIP and identity are turned off for seats in this layout.
        portraitView = findViewById<HeadPortraitView?>(R.id.portrait_iv)
        portraitView?.setSupportVip(false)
        portraitView?.setSupportIdentity(false)
        muteView =  findViewById<ImageView?>(R.id.mute_iv)
        nickView = findViewById<UserNickTextView?>(R.id.nick_tv)

        statusView = findViewById<TextView?>(R.id.status_tv)

        //内部座位状态
        animView=findViewById(R.id.anim_iv)
        winImageView=findViewById(R.id.win_iv)
        winLightImageView=findViewById(R.id.win_light_iv)

        emojiImageView = findViewById<SVGAImageView?>(R.id.emoji_iv)
        // Starts the emoji timestamp tag at 0L; showEmoji overwrites it with the play time.
        emojiImageView?.setTag(R.id.tag_id_timestamp, 0L)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // bindViews must come first, because setupAnimations dereferences animView, winImageView
        // and winLightImageView with !! and throws if any id is missing.
        bindViews()
        setupAnimations()
    }

    fun onRelease() {

    }

    /**
     * Must be set before bindSeat, which labels an empty seat with seatIndex + 1, so index 0 shows
     * as 1.
     */
    fun setSeatIndex(index: Int) {
        seatIndex=index
    }

    //绑定座位上数据
    fun bindSeat(kRoomUserInfo: KRoomRadioSeatInfo) {
        // Stored before any branch so the helpers called below, and later animation callbacks, see
        // this record.
        mSeatUserInfo=kRoomUserInfo
        if(kRoomUserInfo.userInfo==null){          // 麦位上没人
            portraitView?.startAvatarAnim()
            portraitView?.setUserInfoFromKRoom(null)
            if (kRoomUserInfo.enable) {
                portraitView?.loadDefaultHead(R.drawable.seat_melee)
            }else{
                portraitView?.loadDefaultHead(R.drawable.seat_melee_disable)
            }
            muteView?.visibility = GONE
            nickView?.text = StringFormatter.format2(HSingApplication.getResString(R.string.kroom_radio_seat_status_mic), seatIndex+1)
            nickView?.setTextColor(HSingApplication.getResColor(R.color.pure_white_40))
            statusView?.visibility=GONE
            animView?.visibility=View.GONE
            winImageView?.visibility=GONE
            winLightImageView?.visibility=GONE
            // An empty seat drops any running countdown and result animation, and hides every
            // gesture and result view.
            cancelCountdown()
            stopAnimations()
        }else{                                      // 麦位上有人
            portraitView?.setHeadBorder(1f,HSingApplication.getResColor(R.color.pure_white_40))
            portraitView?.setUserInfoFromKRoom(kRoomUserInfo.userInfo)
            muteView?.visibility = if (kRoomUserInfo.mute) VISIBLE else GONE
            nickView?.setTextColor(HSingApplication.getResColor(R.color.pure_white))
            nickView?.setNickText(kRoomUserInfo.nick,false)
        }

        // Runs for empty and occupied seats alike. Result states 5, 6 and 7 are not matched here
        // and leave the badge untouched; applyMeleeResult handles them.
        when(kRoomUserInfo.meleeUState){
            3 -> showReady()                                      // 准备中
            0 -> startCountdown(kRoomUserInfo.meleeCountdown)     // 倒计时
            1 -> resetToReady()                                   // 重置
            4 -> showGiveUp()                                     // 放弃
            -2 -> showGameOver()                                  // 结束

        }
    }

    /**
     * 重置至准备状态
     */
    private fun resetToReady() {
        cancelCountdown()
        // Shows the same ready badge as showReady, but without restoring the local player's
        // selected gesture.
        showStatus(true,false,false,0)
    }

    /**
     * 停止动画
     */
    private fun stopAnimations() {
        animView?.clearAnimation()
        winLightImageView?.clearAnimation()
        winImageView?.clearAnimation()
        meleeAnimHandle?.stop()
        fadeAnimator?.cancel()
        // Cancelling the set also stops the infinitely repeating light rotation, which otherwise
        // never ends on its own.
        animatorSet.cancel()
    }

    /**
     * 显示准备中
     */
    private fun showReady() {
        showStatus(true,false,false,0)
        // Only the local player's own seat shows a gesture while ready, taken from the ticket
        // module's current selection; other seats keep their gesture hidden.
        if(mSeatUserInfo.uid== RoomRouter.getMyUid()){
            showGesture(RoomModuleHub.getTicketModule().getSelectedQuan())
        }
    }

    /**
     * 显示结果
     */
    private fun applyMeleeResult() {
        // Replaces the animation frames with the seat's final gesture before the result card
        // background is chosen.
        showGesture(mSeatUserInfo.meleeQuan)
        when(mSeatUserInfo.meleeUState){
            5 -> winImageView?.setBackgroundResource(R.drawable.melee_lose)   // 输
            7 -> winImageView?.setBackgroundResource(R.drawable.melee_draw)   // 平
            6 -> winImageView?.setBackgroundResource(R.drawable.melee_win)    // 赢
            else -> winImageView?.background=null
        }
        //播放结果动画
        animatorSet.start()
    }

    /**
     * 显示放弃
     */
    private fun showGiveUp() {
        showStatus(false,true,false,0)
    }

    /**
     * 显示结束
     */
    private fun showGameOver() {
        showStatus(false,false,true,0)
    }

    /**
     * 开始倒计时
     */
    private fun startCountdown(seconds:Int){
        // Cancel first so two coroutines never update the same badge; for example, a rebind with
        // state 0 restarts the count from the new meleeCountdown.
        cancelCountdown()
        launchCountdown(seconds)
    }

    /**
     * 显示手势
     */
    private fun showGesture(quan:Int){
        animView?.visibility= View.VISIBLE
        // Codes 1, 2 and 3 select the melee_jiandao, melee_shitou and melee_bu drawables. Any
        // other code, including 0 from clearGesture, hides the view.
        when(quan){
            1 -> animView?.setBackgroundResource(R.drawable.melee_jiandao)
            2 -> animView?.setBackgroundResource(R.drawable.melee_shitou)
            3 -> animView?.setBackgroundResource(R.drawable.melee_bu)
            else -> {
                animView?.visibility= View.GONE
            }
        }
    }


    /**
     * 发起协程，每秒刷新倒计时
     */
    private fun launchCountdown(seconds: Int) {
        // Trace for seconds = 3: the badge shows 3 at once, then 2 and 1 about a second apart, and
        // the loop breaks roughly a second later without ever showing 0. Zero or negative input
        // shows nothing.
        var curSeconds=seconds

        var lastTimeStamp=0L

        countdownJob= GlobalScope.launch {
            if (curSeconds<=0){return@launch}

            curSeconds--
            withContext(Dispatchers.Main){
                // The isActive check skips the badge update once cancelCountdown has cancelled the
                // job.
                if (isActive) {
                    showStatus(false, false, false, curSeconds + 1)

                }
            }

            while (true){
                // lastTimeStamp holds either a delay length or a time mark. The first wait is a
                // full 1000 ms. Each later wait subtracts the time spent since the previous
                // wake-up, so the main-thread updates do not stretch the seconds. For example, 30
                // ms of work gives a 970 ms delay, and overruns clamp to 0.
                lastTimeStamp= if(lastTimeStamp==0L){
                    1000L
                }else{
                    1000L - (System.currentTimeMillis()-lastTimeStamp)
                }
                if(lastTimeStamp<0L){
                    lastTimeStamp=0L
                }

                delay(lastTimeStamp)

                // Marks the wake-up time so the next iteration can measure how long the badge
                // update took.
                lastTimeStamp= System.currentTimeMillis()

                if (curSeconds<=0){break}
                curSeconds--
                withContext(Dispatchers.Main){
                    if (isActive) {
                        showStatus(false, false, false, curSeconds + 1)

                    }
                }
            }
        }
    }

    /**
     * 取消之前的任务
     */
    private fun cancelCountdown() {
        countdownJob?.cancel()
    }

    /**
     *显示状态
     */
    private fun showStatus(isReady: Boolean, isGiveUp: Boolean, isGameOver: Boolean, countdown: Int) {
        // The flags are checked in order: ready, give-up, game over. The countdown value is used
        // only when all three are false. The alpha set in each branch applies to the whole seat,
        // dimming it to half for give-up and game over.
        statusView?.visibility= View.VISIBLE
        if(isReady){
            alpha=1f
            statusView?.setTextColor(HSingApplication.getResColor(R.color.pure_white))
            statusView?.text= HSingApplication.getResString(R.string.ready)
            //创建圆角的渐变色背景
            BackgroundBuilder.factory.create(statusView ?: return).apply {
                setBackground(intArrayOf(0xFFFFAE21.toInt(), 0xFFFF5353.toInt()), GradientDrawable.Orientation.LEFT_RIGHT,0,
                    ScreenUtil.dpToPxFloat(0f),0,0)
                setCornerRadii2(ScreenUtil.dpToPxFloat(7f),
                    ScreenUtil.dpToPxFloat(7f), ScreenUtil.dpToPxFloat(1f),
                    ScreenUtil.dpToPxFloat(7f))
            }
        }else if(isGiveUp){
            alpha=0.5f
            statusView?.setTextColor(HSingApplication.getResColor(R.color.pure_white))
            statusView?.text= HSingApplication.getResString(R.string.melee_give_up)
            //创建圆角的纯色背景
            BackgroundBuilder.factory.create(statusView ?: return).run {
                setSolidColor(0xFF464E84.toInt(),0f)
                setCornerRadii2(
                    ScreenUtil.dpToPxFloat(7f),
                    ScreenUtil.dpToPxFloat(7f),
                    ScreenUtil.dpToPxFloat(1f),
                    ScreenUtil.dpToPxFloat(7f))

            }
        }else if (isGameOver){
            alpha=0.5f
            statusView?.setTextColor(HSingApplication.getResColor(R.color.pure_white))
            statusView?.text= HSingApplication.getResString(R.string.game_over)
            //创建圆角的纯色背景
            BackgroundBuilder.factory.create(statusView ?: return).run {
                setSolidColor(0xFF464E84.toInt(),0f)
                setCornerRadii2(
                    ScreenUtil.dpToPxFloat(7f),
                    ScreenUtil.dpToPxFloat(7f),
                    ScreenUtil.dpToPxFloat(1f),
                    ScreenUtil.dpToPxFloat(7f))

            }
        } else{
            alpha=1f
            statusView?.setTextColor(HSingApplication.getResColor(R.color.pure_white_50))
            statusView?.text =
                StringFormatter.format2(HSingApplication.getResString(R.string.second_d), countdown)

            //创建圆角的纯色背景
            BackgroundBuilder.factory.create(statusView ?: return).run {
                setSolidColor(0xFF3B4FB1.toInt(),0f)
                setCornerRadii2(
                    ScreenUtil.dpToPxFloat(7f),
                    ScreenUtil.dpToPxFloat(7f),
                    ScreenUtil.dpToPxFloat(1f),ScreenUtil.dpToPxFloat(7f))

            }
        }

    }

    /**
     * 根据状态恢复动画
     */
    fun restoreAnimation(){
        // 4: 放弃, -2: 结束
        if(mSeatUserInfo.meleeUState== 4 || mSeatUserInfo.meleeUState== -2){
            statusView?.visibility= View.VISIBLE

        }else{
            statusView?.visibility= View.GONE
            // A meleeQuan of 0 means the seat has no gesture, so nothing animates; the badge has
            // already been hidden above.
            if(mSeatUserInfo.meleeQuan==0){
                return
            }
            // Clears any leftover result animation and countdown-free views before the looping
            // frame animation restarts on animView.
            stopAnimations()
            animView?.visibility= View.VISIBLE

            meleeAnimHandle?.start()
        }
    }

    fun resetIfCleared(isCleared:Boolean) {
        // Does nothing when the flag is false.
        if (isCleared) {
            stopAnimations()
            animView?.visibility= View.GONE
        }
    }

    fun showEmoji(emoji: EmojiUtil.Emoticon) {
        emojiImageView?.let {
            // Stamps the emoji view with the play time before handing playback to the radio seat
            // module.
            it.setTag(R.id.tag_id_timestamp,System.currentTimeMillis())
            RoomModuleHub.getRadioSeatModule().playEmoji(emojiImageView ,emoji.resourceUrl)
        }
    }

    /**
     * 停止倒计时、动画和表情
     */
    fun stopAll() {
        // Unlike stopAnimations, this also stops and hides the emoji view.
        cancelCountdown()
        stopAnimations()
        emojiImageView?.stopAnimation()
        emojiImageView?.visibility = View.GONE
    }

    /**
     * Stops the countdown coroutine and hides the gesture image, leaving the status badge and
     * result views as they are.
     */
    fun clearGesture() {
        //停止协程
        cancelCountdown()
        //隐藏手势
        showGesture(0)
    }

    /**
     * Uses the same badge rule as restoreAnimation but hides every gesture and result view without
     * cancelling their animators.
     */
    fun resetViews() {
        // 4: 放弃, -2: 结束
        if(mSeatUserInfo.meleeUState== 4 || mSeatUserInfo.meleeUState== -2){
            statusView?.visibility= View.VISIBLE
        }else{
            statusView?.visibility= View.GONE
        }
        animView?.visibility=View.GONE
        winImageView?.visibility=GONE
        winLightImageView?.visibility=GONE
    }




}
