/*
 * Keeps a room's melee game state: the current configuration, the selected coin fee for each of
 * two modes, the gesture choice and a countdown before the game starts. startCountdown resets the
 * countdown fields and sets the state, and then startCount runs a coroutine that ticks the
 * listener on the main thread. Every state setter cancels that job and sends a final zero tick.
 * The configuration comes from the server through loadDefaultConfig and from the native layer, and
 * changes go back through KRoomJNI. The short alias methods near the end forward to the same
 * methods under other names.
 */
package com.quavovo.hsing.room.kroom.helper

import JNI.pack.KRoomJNI
import JNI.pack.RoomRouter
import android.text.TextUtils
import com.valtemex.hsing.R
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.kroomui.KRoomPresenter
import com.quavovo.hsing.model.MsgItem
import com.quavovo.hsing.room.kroom.MeleeResultDialog
import com.quavovo.hsing.room.kroom.bean.KRoomRadioSeatInfo
import com.quavovo.hsing.room.kroom.bean.MeleeInfo
import com.quavovo.hsing.utils.ApiConfig
import com.quavovo.hsing.utils.ResponseParser
import com.quavovo.hsing.utils.StringFormatter
import com.quavovo.hsing.utils.UserInfoManager
import com.quavovo.hsing.utils.http.HttpUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.util.HashMap

/**
 * K房大乱斗玩法的状态与配置
 */
class MeleeModule {
    //配置变量
    /***
     * 普通匹配房间配置
     */
    private val normalCoinRange = arrayListOf("50")

    /**
     * 宝藏房间设置
     */
    private val ultimateCoinRange = arrayListOf("20")


    /**
     * 玩法配置
     */
    private var meleeInfo: MeleeInfo? = null

    /**
     * 当前选中值
     * 0使用服务端默认值
     */
    private var normalCoinIndex = 0


    /**
     * 当前选中值
     * 0使用服务端默认值
     */
    private var ultimateCoinIndex = 0

    /**
     * 手势控制模式
     */
    private var gestureLevel = 0

    /**
     * 游戏状态
     * 0未开始
     * 1倒计时中
     * 2等待中
     * 3已结束
     * 4已结束且自己获胜
     */
    private var state = 0
    //===================结束配置变量==========================


    private var countdown = 30
    /**
     * Remaining seconds as a fraction; the coroutine lowers it by 0.21 on each tick, and the loop
     * ends once it is no longer above 0.
     */
    private var countdownFloat = 30f
    /**
     * Starting length of the countdown, used to work out how many seconds have already been
     * counted off.
     */
    private var countdownTotal = 30f


    /**
     * Set 2000 ms after startCountdown runs. For the first two seconds the elapsed time is
     * negative, so ticks run at the plain 210 ms pace.
     */
    private var countStartTime = 0L

    /**
     * 开始游戏前倒计时的协程Job
     */
    private var countJob : Job? = null


    /**
     * 回调
     */
    private var countListener: CountListener? = null



    /**
     * 开始游戏前倒计时回调
     */
    interface CountListener {
        /**
         *
         * @param second 整数秒
         * @param floatSecond 浮点秒
         */
        fun onTick(second: Int, floatSecond: Float)
    }


    /**
     * Synchronized on this module, the same lock each tick takes, so a reset never lands in the
     * middle of a tick's arithmetic.
     */
    @Synchronized
    fun startCountdown(countdownSeconds: Int) {
        state = 1
        // Cancels the old job while the lock is held, so the old job's next tick sees that it is
        // inactive and returns.
        cancelCount()
        this.countdown = countdownSeconds

        this.countdownFloat = countdownSeconds * 1f
        this.countdownTotal = countdownSeconds * 1f
        // Only the fields change here; nothing ticks until startCount is called, so the order is
        // startCountdown and then startCount.
        countStartTime = System.currentTimeMillis() + 2000L
    }


    /**
     * 利用协程实现
     */
    fun startCount(countListener: CountListener) {
        // Kept so that resumeRound can restart the count with the same listener after pauseRound.
        this.countListener = countListener

        var delayTime = 0L


        // The earlier countJob is not cancelled here; it is stopped through startCountdown or
        // cancelCount before a new job is launched.
        countJob = GlobalScope.launch {
            //按已流逝的时间校正剩余秒数,约每210毫秒回调一次
            while (countdownFloat > 0) {

                synchronized(this@MeleeModule) {
                    // A cancelled job ends here before it touches the shared countdown fields.
                    if (!isActive) return@launch
                    var elapsedMs = System.currentTimeMillis() - countStartTime
                    // This is the seconds actually elapsed minus the seconds already counted down from
                    // the starting length. Example: 5 s elapsed from a 30 s start with countdownFloat
                    // at 27 gives 5 - 3 = 2, so two seconds are dropped at once.
                    var lagSeconds = (elapsedMs / 1000L) - (countdownTotal - countdownFloat)
                    // At least one whole second behind: the whole lag is dropped at once and the
                    // next tick runs without waiting.
                    if (lagSeconds >= 1) {
                        countdownFloat -= lagSeconds

                        delayTime = 0L
                    } else {
                        // Less than a second behind but more than one tick's worth (0.21 s), as
                        // with a lag of 0.5: no wait, so the quick ticks, each taking 0.21 off,
                        // catch up.
                        if (lagSeconds > 210L / 1000f) {
                            delayTime = 0L
                        } else {
                            delayTime = 210L
                        }
                    }

                    // Each tick counts off 210 ms whatever the real delay was; the lag check above
                    // corrects any drift.
                    countdownFloat = (countdownFloat * 1000 - 210L) / 1000f

                    // Rounds the shown second up, so 29.79 shows as 30 and 0.5 shows as 1.
                    countdown = countdownFloat.toInt() + 1
                }
                // The listener runs on the main thread, and only if the job was not cancelled
                // while it switched threads.
                withContext(Dispatchers.Main) {
                    if (isActive) {
                        this@MeleeModule.countListener?.onTick(countdown, countdownFloat)
                    }
                }
                // A zero delay still lets cancellation be seen, because delay checks whether the
                // job is still active.
                delay(delayTime)
            }
        }
    }

    /**
     * Listeners get onTick(0, 0f) on the calling thread at every cancel, including the one inside
     * startCountdown.
     */
    private fun cancelCount() {
        countJob?.cancel()
        countListener?.onTick(0, 0f)
    }

    /**
     *  设置等待状态
     */
    fun setWaiting() {
        state = 2
        cancelCount()
    }

    /**
     * 本轮游玩结束
     */
    fun setFinished(isSelfWinner: Boolean) {
        // 4 when this user won and 3 otherwise, matching the state values listed on the field.
        state = if (isSelfWinner) {
            4
        } else {
            3
        }
        cancelCount()
    }

    /**
     * 本轮游玩结束
     */
    fun endRound() {
        state = 0
        cancelCount()
        // Own assets are refreshed only when this user holds a seat.
        if(KRoomService.multiRadio().isSelfOnSeat) {
            clearCache()
        }
    }

    fun clearCache() {
        //更新自己的资产
        UserInfoManager.getInstance().fetchMyselfInfo(null)
    }

    fun setMeleeInfo(info: MeleeInfo?) {
        // A null config is ignored, so the stored one stays; only resetAll clears it.
        info ?: return
        this.meleeInfo = info
    }

    /**
     * 变更配置时,
     * 如果变更的是玩法模式或者金币门槛需要提示
     */
    fun updateMeleeInfo(info: MeleeInfo?) {
        //自己在麦上时弹窗提示
        if (info != null && KRoomService.multiRadio().isSelfOnSeat) {
            // A mode change wins over a fee change, so at most one dialog shows. While no config
            // is stored, the stored mode reads as null, so the first config that arrives shows the
            // mode-change tip.
            if (meleeInfo?.mode != info?.mode) {
                var tip = HSingApplication.getResString(R.string.changed_to_normal)
                // Mode 2 picks the other mode's wording; any other mode keeps the default text.
                if (info?.mode == 2) {
                    tip = HSingApplication.getResString(R.string.changed_to_jiuji)
                }
                KRoomPresenter.getInstance().showTipDialog(HSingApplication.getResString(R.string.game_notice), tip)
            } else if (meleeInfo?.cost != info?.cost) {
                var tip = HSingApplication.getResString(R.string.normal_fee_changed)
                if (info?.mode == 2) {
                    tip = HSingApplication.getResString(R.string.jiuji_fee_changed)
                }
                KRoomPresenter.getInstance().showTipDialog(HSingApplication.getResString(R.string.game_notice), tip)
            }
        }
        setMeleeInfo(info)
    }

    fun getState(): Int {
        return state
    }


    fun getMode(): Int {
        // Falls back to the room's own mode while no config is stored, and gives 0 when the room
        // has no info or no propers.
        var mode = 0
        if (meleeInfo == null) {
            //从房间 提取
            val roomInfo = RoomRouter.getRoomInfo()
            if (roomInfo != null) {
                if (roomInfo.propers != null) {
                    mode = roomInfo.propers.mode
                }
            }
        } else {
            meleeInfo?.let {
                mode = it.mode
            }
        }
        return mode
    }


    /**
     * 倒计时整数秒
     */
    fun getCountdownSeconds(): Int {
        return countdown
    }



    fun getGestureLevel():Int{
        return gestureLevel
    }


    /**
     * 获取赢更多设置
     */
    fun loadLessWinMoreInfo() {
        KRoomJNI.getLessWinMoreInfo()
    }


    /**
     * 判断用户余额是否够
     */
    fun hasEnoughBalance(curPayCoin: Int): Boolean {
        // Missing user info counts as not enough; the prompt from showGiftOrWarn shows on every
        // false result.
        if (UserInfoManager.getInstance().selfUserInfo != null && UserInfoManager.getInstance().selfUserInfo.balance >= curPayCoin) {
            return true
        }
        KRoomPresenter.getInstance().showGiftOrWarn()
        return false
    }


    /**
     * 游戏是否处于未开始以外的状态
     */
    fun isActive(): Boolean {
        return state != 0
    }

    /**
     * 获取配置
     */
    fun getMeleeInfo(): MeleeInfo? {
        // The load only starts a native request, so this call still returns null; a later
        // setMeleeInfo fills the value.
        if (meleeInfo == null) {
            //拉取配置
            loadLessWinMoreInfo()
        }
        return meleeInfo
    }

    /**
     * 获取玩法范围
     */
    fun loadDefaultConfig(callback: ConfigCallback?) {
        // The indexes are reset before the request, so index 0 points at the first value of
        // whichever range is in use.
        normalCoinIndex = 0
        ultimateCoinIndex = 0
        val map = HashMap<String, Any>()
        map["uid"] = HSingApplication.getContext().uid
        map["token"] = HSingApplication.getContext().token
        map["action"] = "LessWinMore.getDefaultConfig"
        HttpUtils.request(ApiConfig.webIndexUrl, "LessWinMore.getDefaultConfig", HttpUtils.HttpMethod.POST, map, object : HttpUtils.ResultCallback {
            override fun onResult(code: Int, result: String, requestCode: Int, data: Any?) {
                // On a non-200 code or a response that is not a success, both ranges stay as they
                // were and the callback is not called.
                if (code != 200) {
                    return
                }
                val resObj = JSONObject(result)
                if (ResponseParser.isSuccess(resObj)) {
                    val dataObj = ResponseParser.getData(resObj)
                    val normalObj = dataObj.optJSONObject("normal")
                    normalObj?.let {
                        val coinRangeArray = it.getJSONArray("coin_range")
                        coinRangeArray?.let {
                            // The old range is cleared only when the new array exists; each value
                            // is kept as a string through toString.
                            normalCoinRange.clear()
                            val len = coinRangeArray.length()
                            for (i in 0 until len) {
                                normalCoinRange.add(coinRangeArray.get(i).toString())
                            }
                        }
                    }

                    val ultimateObj = dataObj.optJSONObject("ultimate")

                    // A missing ultimate object leaves the ultimate range unchanged.
                    val coinRangeArray = ultimateObj?.getJSONArray("coin_range")
                    coinRangeArray?.let {
                        ultimateCoinRange.clear()
                        val len = coinRangeArray.length()
                        for (i in 0 until len) {
                            ultimateCoinRange.add(coinRangeArray.get(i).toString())
                        }
                    }
                    callback?.onLoaded()
                }
            }
        }, 0, null)
    }

    fun getNormalCoin(mode: Int): String {
        // Moves the selection for the given mode down one step, clamped, and returns the value it
        // lands on.
        return getCoinValue(mode, -1)
    }

    fun getUltimateCoin(mode: Int): String {
        // Moves the selection for the given mode up one step, clamped, and returns the value it
        // lands on.
        return getCoinValue(mode, 1)
    }

    /**
     * 设置赢更多
     * 如果是当前值就不设置了
     * @param mode 模式
     */
    fun applySetting(mode: Int): Boolean {
        // Direction 0 reads the current selection; an unknown mode gives an empty string, so the
        // method returns false.
        val coinStr = getCoinValue(mode, 0)
        if (TextUtils.isEmpty(coinStr)) {
            return false
        }

        val giftModule = KRoomService.status()
        // When the room status is not isMode7, an error tip shows and nothing is sent.
        if (!giftModule.isMode7()) {
            //游戏禁用
            KRoomPresenter.getInstance().showErrorTip(7)
            return false
        } else if (meleeInfo != null && mode == meleeInfo!!.mode && coinStr.toInt() == meleeInfo!!.cost) {
            //之前设置了,重复设置
            return true
        }
        KRoomJNI.changeLessWinMoreSetting(mode, coinStr.toInt())
        return true
    }



    /**
     * 设置手势控制
     */
    fun setGestureLevel(mode: Int) {
        // Stored locally before it is sent, so getGestureLevel reflects the choice at once.
        this.gestureLevel = mode
        KRoomJNI.gestureLessWinMore(mode)
    }




    // The names the melee dialogs and layouts use.
    fun checkCost(cost: Int): Boolean = hasEnoughBalance(cost)
    fun submitChoice(choice: Int) = setGestureLevel(choice)
    fun getSelectedQuan(): Int = getGestureLevel()
    fun isMatchStarted(): Boolean = isActive()

    /**
     * A fresh choice dialog starts with no gesture picked.
     */
    fun onChoiceDialogShown() {
        // Only the local value is reset; nothing is sent to the native layer.
        gestureLevel = 0
    }

    // The round steps of the melee messages: a round counts down (1), waits for the next (2) or
    // ends (0).
    private var nextRound: List<KRoomRadioSeatInfo>? = null

    fun getInfo(): MeleeInfo? = getMeleeInfo()
    fun setInfo(info: MeleeInfo?) = setMeleeInfo(info)
    fun updateInfo(info: MeleeInfo?) = updateMeleeInfo(info)
    fun setRoundCountdown(seconds: Int) = startCountdown(seconds)
    fun resetRound() = endRound()
    fun finishRound() = endRound()

    fun setRoundActive(active: Boolean) {
        // True moves to the waiting state (2); false ends the round as endRound does.
        if (active) setWaiting() else endRound()
    }

    fun setNextRound(players: List<KRoomRadioSeatInfo>?) {
        nextRound = players
    }

    /**
     * The room left melee mode: the countdown stops.
     */
    fun pauseRound() = cancelCount()

    /**
     * Back in melee mode: a round that was counting goes on counting.
     */
    fun resumeRound() {
        // Nothing restarts if startCount was never called. The lag check works from
        // countStartTime, so a 5 s pause is dropped on the first tick after resuming.
        val listener = countListener ?: return
        if (state == 1) startCount(listener)
    }

    fun showMeleeResult(winnerList: ArrayList<KRoomRadioSeatInfo>?) {
        //逻辑上,先弹窗,后聊天公告
        state = 0
        cancelCount()

        if (winnerList == null || winnerList.isEmpty()) {
            return
        }


        val instance = KRoomPresenter.getInstance();
        // The dialog shows only while an activity is available; the chat notice below is added
        // either way.
        if (instance.activityOrNull != null) {
            MeleeResultDialog(instance.activityOrNull, winnerList).show()
        }


        var tip = StringFormatter.format2(HSingApplication.getResString(R.string.melee_winner_tip1), winnerList[0].userInfo.nick, winnerList[0].meleeWinCoins)

        // With two or more winners only the first two nicks are named, and the coin amount is
        // always the first winner's.
        if (winnerList.size > 1) {
            tip = StringFormatter.format2(HSingApplication.getResString(R.string.melee_winner_tip2), winnerList[0].userInfo.nick,
                winnerList[1].userInfo.nick, winnerList[0].meleeWinCoins)
        }

        val item = MsgItem(null, null, tip, 27)
        KRoomService.messageModule().addMessage(item)
    }



    /**
     * 获取玩法金币范围
     * @param mode 玩法模式
     * @param direction 1向上选择，-1向下选择，0获取当前选择
     */
    fun getCoinValue(mode: Int, direction: Int): String {
        var result = ""

        when (mode) {
            1 -> {
                // 普通
                val index = normalCoinIndex + direction * 1
                // A step out of range keeps the old index: with the range ["20","50","100"] at
                // index 2, direction 1 gives 3, which is not below 3, so "100" comes back again.
                if (index >= 0 && index < normalCoinRange.size) {
                    normalCoinIndex = index
                }
                result = normalCoinRange[normalCoinIndex]
            }

            2 -> {
                //宝藏
                val index = ultimateCoinIndex + direction * 1
                if (index >= 0 && index < ultimateCoinRange.size) {
                    ultimateCoinIndex = index
                }
                result = ultimateCoinRange[ultimateCoinIndex]
            }
        }
        return result
    }


    /**
     * Puts back the same one-entry ranges the fields start with, clears the config and the state,
     * and stops the countdown.
     */
    fun resetAll() {
        normalCoinRange.clear()
        normalCoinRange.add("50")
        ultimateCoinRange.clear()
        ultimateCoinRange.add("20")
        normalCoinIndex = 0
        ultimateCoinIndex = 0

        meleeInfo = null
        state = 0
        gestureLevel = 0

        countdown = 30
        countdownFloat = 30f
        cancelCount()
    }


    /**
     * 拉取默认配置成功后回调，更新ui
     */
    interface ConfigCallback {
        fun onLoaded()
    }
}
