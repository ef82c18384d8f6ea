package com.quavovo.hsing.room.live.dialog

import JNI.pack.LiveRoomJNI
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.valtemex.hsing.R
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.views.ToastUtil

/**
 * The anchor's red packet setting: how many packets to hand out to the room. Sending goes
 * through the live room client; the packets then arrive as room red packet events.
 */
class LiveAnchorRedRacketConfigDialog : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.dialog_live_anchor_red_packet, container, false)
        val countInput = root.findViewById<EditText>(R.id.et_red_packet_count)
        root.findViewById<TextView>(R.id.tv_red_packet_send).setOnClickListener {
            val count = countInput.text.toString().toIntOrNull() ?: 0
            if (count <= 0) {
                ToastUtil.showPlainText(context, HSingApplication.getResString(R.string.red_packet_count_tip))
                return@setOnClickListener
            }
            if (LiveRoomJNI.sendGiftPacket(count, ANCHOR_PACKET)) {
                dismiss()
            }
        }
        return root
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.let { window ->
            val params = window.attributes
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.gravity = Gravity.BOTTOM
            window.attributes = params
        }
    }

    companion object {
        // packet type of an anchor's red packet
        private const val ANCHOR_PACKET = 1
    }
}
