/*
 * Shows a full-window, bottom-aligned dialog with a user portrait and a fixed tip, then dismisses
 * itself after a delay. setArguments copies the room mode and message items into fields, so
 * arguments must be set before the view is created. onCreateView then picks whose sender feeds the
 * portrait and caches the inflated view in rootView for reuse. onStart reapplies the window layout
 * each time the dialog becomes visible.
 */
package com.quavovo.hsing.ui.treasure

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.valtemex.hsing.R
import com.valtemex.hsing.databinding.PortraitTipBaseBinding
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.async.ThreadPoolManager
import com.quavovo.hsing.model.MsgItem
import com.quavovo.hsing.room.live.bean.LiveMsgItem

class BeTreasureCandidateDialog : DialogFragment() {

    private lateinit var binding: PortraitTipBaseBinding
    private var rootView: View? = null
    private var liveMsgItem: LiveMsgItem? = null
    private var msgItem: MsgItem? = null
    private var kRoomMode = false
    private var extraViews: HashMap<String, Any>? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.KRoomModeDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (rootView == null) {
            // The dialog_be_treasure_candidate layout is bound through PortraitTipBaseBinding, so
            // ivPortrait and tvTip come from that layout.
            binding = DataBindingUtil.inflate(inflater, R.layout.dialog_be_treasure_candidate, container, false)
            rootView = binding.root
        } else {
            // Reuse the cached view: detach it from its previous parent first
            (rootView!!.parent as ViewGroup).removeView(rootView)
            binding = DataBindingUtil.getBinding(rootView!!)!!
        }

        // K-room mode reads the sender from msgItem and otherwise from liveMsgItem; a missing item
        // passes a null user to the portrait.
        if (kRoomMode) {
            binding.ivPortrait?.setUserInfoFromKRoom(msgItem?.fromUser)
        } else {
            binding.ivPortrait?.setUserInfoFromLRoom(liveMsgItem?.fromUser)
        }
        binding.tvTip.text = HSingApplication.getResString(R.string.room_be_treasure_candidate)
        return rootView
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.let {
            val params = it.attributes
            // Dims the content behind the dialog and clears FLAG_FULLSCREEN, so the status bar is
            // not hidden while the dialog fills the rest of the window.
            params.flags = params.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
            params.flags = params.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN.inv()
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = ViewGroup.LayoutParams.MATCH_PARENT
            params.gravity = Gravity.BOTTOM
            it.attributes = params
        }
    }

    override fun setArguments(args: Bundle?) {
        super.setArguments(args)
        // The keys isKRoom, mLiveMsgItem and mMsgItem must match what the caller puts in the
        // Bundle; an absent key yields false or null.
        kRoomMode = args?.getBoolean("isKRoom", false) as Boolean
        liveMsgItem = args?.getSerializable("mLiveMsgItem") as LiveMsgItem?
        msgItem = args?.getSerializable("mMsgItem") as MsgItem?
    }

    override fun show(manager: FragmentManager, tag: String?) {
        super.show(manager, tag)
        // Dismiss automatically after 3 seconds
        ThreadPoolManager.getInstance().mainHandler.postDelayed({
            // dismissAllowingStateLoss avoids the exception that a plain dismiss throws if the
            // host has already saved its state when the timer fires.
            dismissAllowingStateLoss()
        }, 3000)
    }

    
    /**
     * Empties extraViews if the map exists; a null map makes this a no-op.
     */
    fun clearExtraViews() {
        extraViews?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearExtraViews()
    }
}
