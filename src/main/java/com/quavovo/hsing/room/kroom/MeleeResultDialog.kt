/*
 * A CountdownDialog that lists one or two winners of a melee round, showing each one's avatar,
 * nickname and won coins. The constructor inflates the view and checks whether the current user is
 * among the winners. Winners get a taller window, a confirm button that dismisses the dialog,
 * reward texts and a win tip. Other users are handed to setCountdown instead. onCreate sizes the
 * window from the height chosen in the constructor, and show() fills the rows from the list after
 * the window is shown.
 */
package com.quavovo.hsing.room.kroom

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.valtemex.hsing.R
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.room.kroom.bean.KRoomRadioSeatInfo
import com.quavovo.hsing.utils.BackgroundBuilder
import com.quavovo.hsing.utils.ScreenUtil
import com.quavovo.hsing.views.CountdownDialog
import com.quavovo.hsing.views.HeadPortraitView
import com.quavovo.hsing.views.UserNickTextView
import JNI.pack.RoomRouter

/**
 * The list must hold at least one entry, because show() reads index 0 unconditionally. Only the
 * first two entries are displayed.
 */
class MeleeResultDialog(context: Context?, mUserInfoList: ArrayList<KRoomRadioSeatInfo>) :
    CountdownDialog(context, R.style.dialog) {
    private val seatInfoList = mUserInfoList
    private val dialogView: View = layoutInflater.inflate(R.layout.dialog_melee_result, null)
    private val bgView: ImageView = dialogView.findViewById(R.id.bg_iv)
    private val layout0: View = dialogView.findViewById(R.id.result_item_layout0)
    private val layout1: View = dialogView.findViewById(R.id.result_item_layout1)
    private val portrait0: HeadPortraitView = layout0.findViewById(R.id.portrait_iv)
    private val portrait1: HeadPortraitView = layout1.findViewById(R.id.portrait_iv)
    private val nick0: UserNickTextView = layout0.findViewById(R.id.nick_tv)
    private val nick1: UserNickTextView = layout1.findViewById(R.id.nick_tv)
    private val reward0: TextView = layout0.findViewById(R.id.reward_tv)
    private val reward1: TextView = layout1.findViewById(R.id.reward_tv)
    private val winTipTv: TextView = dialogView.findViewById(R.id.win_tip_tv)
    /**
     * True when any seat's uid equals RoomRouter.getMyUid(). It selects the winner layout and the
     * taller height.
     */
    private var isWinner = false
    /**
     * The default is 162dp, raised to 229dp for a winner. It is read in onCreate, so it has to be
     * settled in init, before the window is created.
     */
    private var dialogHeight = ScreenUtil.dpToPx(162f)

    init {
        dialogView.findViewById<TextView>(R.id.title_tv).setText(HSingApplication.getStringById(R.string.round_win))
        winTipTv.setText(HSingApplication.getStringById(R.string.round_win_tip))
        val confirmTv: TextView = dialogView.findViewById(R.id.confirm_tv)
        confirmTv.setText(HSingApplication.getStringById(R.string.confirm))
        // Stops at the first matching seat, so a duplicate uid changes nothing.
        for (seatInfo in mUserInfoList){
            if(seatInfo.uid == RoomRouter.getMyUid()){
                isWinner = true
                break
            }
        }
        portrait0.setHeadBorder(3f, Color.parseColor("#241911FF"))
        portrait1.setHeadBorder(3f, Color.parseColor("#241911FF"))
        if(isWinner){
            dialogHeight = ScreenUtil.dpToPx(229f)
            BackgroundBuilder.factory.setView(confirmTv).setBackground(
                intArrayOf(
                    0xFFFFAE21.toInt(),
                    0xFFFF5353.toInt()
                ),
                GradientDrawable.Orientation.LEFT_RIGHT,
                0,
                ScreenUtil.dpToPxFloat(17f),
                0,
                0
            )
            confirmTv.setOnClickListener(object : View.OnClickListener{
                @SensorsDataInstrumented
                override fun onClick(v: View) {
                    dismiss()
                }

            })
            confirmTv.visibility = View.VISIBLE
            bgView.setBackgroundResource(R.drawable.melee_result_bg)
            // Changes the existing params object of the first row so that the rows start 66dp from
            // the top, below the winner background.
            val layoutParams = layout0.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.topMargin = ScreenUtil.dpToPx(66f)
            reward0.visibility = View.VISIBLE
            reward1.visibility = View.VISIBLE
            winTipTv.visibility = View.VISIBLE
        } else {
            // This branch makes none of the winner-only views visible. It passes the value 2 and
            // the content view to CountdownDialog.setCountdown.
            setCountdown(2,dialogView)
        }
    }

    /**
     * The window is 269dp wide and centred, with its height taken from dialogHeight.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val window = window
        window?.setContentView(dialogView)
        val params = window?.attributes
        params?.width = ScreenUtil.dpToPx(269f)
        params?.height = dialogHeight
        params?.gravity = Gravity.CENTER
        params?.windowAnimations = R.style.KRoom_fade
        window?.attributes = params
        window?.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
    }

    /**
     * The rows are filled after super.show(). A null userInfo still reaches setUserInfoFromKRoom
     * but skips the nickname and noble level. The second row is made visible only when the list
     * has more than one entry; with a single winner, only row 0 is filled.
     */
    override fun show() {
        super.show()
        val userInfo = seatInfoList[0].userInfo
        portrait0.setUserInfoFromKRoom(userInfo)
        userInfo?.let {
            nick0.setNickText(it.nick,it.isVip)
            val proper = it.propers
            nick0.setNobleLevel(proper.is_noble,proper.nbType)
        }
        reward0.setText(seatInfoList[0].meleeWinCoins.toString())
        if(seatInfoList.size > 1){
            layout1.visibility = View.VISIBLE
            val userInfo2 = seatInfoList[1].userInfo
            portrait1.setUserInfoFromKRoom(userInfo2)
            userInfo2?.let {
                nick1.setNickText(it.nick,it.isVip)
                val proper = it.propers
                nick1.setNobleLevel(proper.is_noble,proper.nbType)
            }
            reward1.setText(seatInfoList[1].meleeWinCoins.toString())
        }
    }
}
