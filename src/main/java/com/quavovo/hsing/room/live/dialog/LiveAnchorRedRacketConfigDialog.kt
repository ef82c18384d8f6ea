/*
 * Two pieces of state drive the view: condition, set by a click in the two-column condition grid,
 * and hongbao, set by showSendHongbao. Every change to either ends in updateViews, which derives
 * the command input's visibility and the two labels from them. A click on the packet row posts a
 * request to the room-wide LiveRoomResultViewModel instead of opening the picker here. A click on
 * the cost row calls send, which checks both pieces of state before calling the live room client.
 */
package com.quavovo.hsing.room.live.dialog

import JNI.pack.LiveRoomJNI
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import com.valtemex.hsing.R
import com.valtemex.hsing.databinding.CommandInputBinding
import com.quavovo.hsing.base.ext.str
import com.quavovo.hsing.model.SendHongbao
import com.quavovo.hsing.room.live.adapter.RedPacketAdapter
import com.quavovo.hsing.room.live.base.LiveDialogHelper
import com.quavovo.hsing.room.live.base.ResultCallback
import com.quavovo.hsing.room.live.bean.LiveAnchorRedPacket
import com.quavovo.hsing.room.live.bean.LiveRoomRedPacket
import com.quavovo.hsing.room.live.control.LiveRoomService
import com.quavovo.hsing.room.live.viewmodel.LiveRoomResultViewModel
import com.quavovo.hsing.utils.TextUtil
import com.quavovo.hsing.views.ToastUtil
import org.json.JSONObject

/**
 * The anchor's red packet setting: the condition a viewer must meet to open the packet (follow,
 * fans group, command or share), the command text, and the packet type. The type is picked in
 * SendHongbaoDialog (type 2), whose choice comes back through showSendHongbao. Sending goes through
 * the live room client; the packet then arrives as a room red packet event.
 */
class LiveAnchorRedRacketConfigDialog : DialogFragment(), View.OnClickListener {

    private lateinit var binding: CommandInputBinding
    private var hongbao: SendHongbao? = null
    /**
     * Follow is the default condition, and it is marked in the grid right after the rows are set.
     */
    private var condition = LiveRoomRedPacket.FTYPE_FOCUS
    /**
     * The callback calls updateViews, which uses binding; binding is set in onCreateView, before
     * any row can be clicked.
     */
    private val conditionAdapter = RedPacketAdapter(object : ResultCallback<LiveAnchorRedPacket> {
        override fun onResult(liveResponse: LiveAnchorRedPacket) {
            condition = liveResponse.type
            updateViews()
        }
    })

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.layout_dialog_live_anchor_red_packet_config, container, false)
        binding.rvSuggest.layoutManager = GridLayoutManager(context, 2)
        binding.rvSuggest.adapter = conditionAdapter
        // Four rows in a fixed order (follow, fans, command, share), each with the same icon; a
        // row's type is what becomes condition when it is clicked.
        conditionAdapter.setPackets(listOf(
            LiveAnchorRedPacket(LiveRoomRedPacket.FTYPE_FOCUS, R.drawable.live_anchor_red_packet_icon, "", str(R.string.anchor_condition_focus)),
            LiveAnchorRedPacket(LiveRoomRedPacket.FTYPE_FANS, R.drawable.live_anchor_red_packet_icon, "", str(R.string.anchor_condition_fans)),
            LiveAnchorRedPacket(LiveRoomRedPacket.FTYPE_COMMAND, R.drawable.live_anchor_red_packet_icon, "", TextUtil.format(str(R.string.anchor_condition_command), "")),
            LiveAnchorRedPacket(LiveRoomRedPacket.FTYPE_SHARE, R.drawable.live_anchor_red_packet_icon, "", str(R.string.anchor_condition_share))))
        conditionAdapter.setSelectedType(condition)
        // The packet type row opens the packet picker; the cost row sends.
        binding.clEditor.setOnClickListener(this)
        binding.tvSave.setOnClickListener(this)
        binding.tvHint.setOnClickListener(this)
        // Fills the labels and the command input's visibility once, before any click.
        updateViews()
        return binding.root
    }

    /**
     * The packet picked in SendHongbaoDialog.
     */
    fun showSendHongbao(value: SendHongbao) {
        // Both labels depend on hongbao, so they are refreshed right away.
        hongbao = value
        updateViews()
    }

    private fun updateViews() {
        // The command input is only asked for the command condition.
        binding.clRoot.visibility = if (condition == LiveRoomRedPacket.FTYPE_COMMAND) View.VISIBLE else View.GONE
        binding.etContent.visibility = binding.clRoot.visibility
        // Before a packet is picked, the packet row asks for one and the cost row just reads as
        // send; afterwards they show the packet's name and its cost.
        binding.tvSave.text = hongbao?.name ?: str(R.string.select_red_packet)
        binding.tvHint.text = hongbao?.let { TextUtil.format(str(R.string.hongbao_cost_coins), it.cost) } ?: str(R.string.send)
    }

    override fun onClick(v: View?) {
        when (v) {
            // The request carries sendHongbaoType with the value 2 and goes to the ViewModel of
            // LiveRoomService's owner, so whatever observes that result opens the picker.
            binding.clEditor, binding.tvSave -> ViewModelProvider(LiveRoomService.instance.viewModelOwner)
                .get(LiveRoomResultViewModel::class.java).postResult(LiveDialogHelper.sendHongbaoType, 2)
            binding.tvHint -> send()
        }
    }

    private fun send() {
        val packet = hongbao
        // Without a packet nothing is sent; a toast asks for one.
        if (packet == null) {
            ToastUtil.showPlainText(context, str(R.string.select_red_packet))
            return
        }
        // The text is trimmed, so a command of spaces counts as empty.
        val command = binding.etContent.text?.toString()?.trim() ?: ""
        if (condition == LiveRoomRedPacket.FTYPE_COMMAND && command.isEmpty()) {
            ToastUtil.showPlainText(context, str(R.string.input_command))
            return
        }
        // For the command condition with the text "abc", the properties become {"ftype":<command
        // type>,"packet_passwd":"abc"}; for any other condition only ftype is sent, and typed text
        // is dropped.
        val propers = JSONObject().put("ftype", condition)
        if (condition == LiveRoomRedPacket.FTYPE_COMMAND) {
            propers.put("packet_passwd", command)
        }
        // The dialog closes only when the client reports success; on false it stays open and the
        // user can try again.
        if (LiveRoomJNI.sendAnchorGiftPacket(packet.gpType, LiveRoomJNI.getLRoomInfo().roomId, 1, propers.toString())) {
            dismiss()
        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.let { window ->
            val params = window.attributes
            // Set in onStart, once the dialog's window exists, to make it full width at the
            // bottom.
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.gravity = Gravity.BOTTOM
            window.attributes = params
        }
    }
}
