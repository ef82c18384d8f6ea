/*
 * Shows a centered dialog with the room's red packet records, titled for either the anchor or a
 * regular user by a flag that setAnchorType stores in the arguments. onActivityCreated reads that
 * flag, builds the adapter, observes recordViewModel.roomRecords and then requests them. Each
 * record shown has its opened flag merged with the opened state that recordViewModel tracks, both
 * in showRecords and in the public refreshAdapter. A click on a row's "look" child turns that
 * record into a LiveRoomRedPacket and posts it to roomViewModel. The root view is kept across view
 * recreations, and onDestroy clears the view model's room records.
 */
package com.quavovo.hsing.room.live.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelLazy
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valtemex.hsing.R
import com.valtemex.hsing.databinding.ContentListBinding
import com.quavovo.hsing.adapter.ClickableListAdapter
import com.quavovo.hsing.adapter.CachedViewHolder
import com.quavovo.hsing.adapter.RedEnvelopeRecordAdapter
import com.quavovo.hsing.model.GiftRedEnvelopeInfoModel
import com.quavovo.hsing.model.LRoomUserInfo
import com.quavovo.hsing.model.RedEnvelopeRoomRecordModel
import com.quavovo.hsing.room.live.base.LiveDialogHelper
import com.quavovo.hsing.room.live.base.ViewModelFactoryProvider
import com.quavovo.hsing.room.live.base.ViewModelStoreProvider
import com.quavovo.hsing.room.live.bean.LiveRoomRedPacket
import com.quavovo.hsing.room.live.viewmodel.LiveRedPacketViewModel
import com.quavovo.hsing.room.live.viewmodel.LiveRoomResultViewModel
import com.quavovo.hsing.base.ext.getStringRes
import com.quavovo.hsing.utils.ScreenUtil

class LiveRedPacketRecordDialog : DialogFragment(), ClickableListAdapter.OnChildClickListener<GiftRedEnvelopeInfoModel> {

    /**
     * Rebound on every onCreateView, either from a fresh inflate or from the binding already
     * attached to cachedView.
     */
    private lateinit var binding: ContentListBinding
    private lateinit var adapter: RedEnvelopeRecordAdapter
    /**
     * Outlives each view destruction for as long as this fragment instance lives, so onCreateView
     * can return the same root.
     */
    private var cachedView: View? = null
    /**
     * The last list handed to the adapter. It stays null until the first delivery, and until then
     * refreshAdapter does nothing.
     */
    private var records: List<GiftRedEnvelopeInfoModel>? = null
    private var isAnchorType = false

    private val recordViewModel by ViewModelLazy(LiveRedPacketViewModel::class, ViewModelStoreProvider.instance, ViewModelFactoryProvider.instance)

    private val roomViewModel by ViewModelLazy(LiveRoomResultViewModel::class, ViewModelStoreProvider.instance, ViewModelFactoryProvider.instance)

    /**
     * Copies the record into a packet. It counts as opened if the record says so or if
     * recordViewModel has the id marked opened. packet.id!! requires a non-null id. User info is
     * converted only when uinfo is present, and the authtoken comes from recordViewModel by id.
     */
    private fun buildRoomPacket(data: GiftRedEnvelopeInfoModel): LiveRoomRedPacket {
        val packet = LiveRoomRedPacket()

        packet.id = data.id
        packet.uid = data.uid
        packet.type = data.type
        packet.ftype = data.ftype
        packet.gptype = data.gptype
        packet.num = data.num
        packet.btime = data.btime
        packet.etime = data.etime
        packet.isOpened = data.isOpended || recordViewModel.isOpened(packet.id!!)
        packet.propers.packet_passwd = data.packet_passwd
        data.uinfo?.let {
            val userInfo = LRoomUserInfo()
            LRoomUserInfo.convertUserInfo(userInfo, it)
            packet.userInfo = userInfo
        }
        packet.authtoken = recordViewModel.getAuthtoken(data.id)

        return packet
    }

    /**
     * Only records not already marked opened are checked against the local opened state. A record
     * already marked opened keeps its flag.
     */
    private fun showRecords(datas: RedEnvelopeRoomRecordModel.RedEnvelopeDatas) {
        binding.nums.text = datas.total_num.toString()

        val list = datas.gplist
        for (item in list) {
            if (!item.isOpended) {
                val isOpenedByMine = recordViewModel.isOpened(item.id)
                // setOpened takes 1 for opened and 0 for not opened.
                item.setOpened(if (isOpenedByMine) 1 else 0)
            }
        }

        records = list
        adapter.replaceData(list)
    }

    /**
     * Merges the flag into any existing arguments rather than replacing them. It has to be set
     * before onActivityCreated reads it.
     */
    fun setAnchorType(isAnchorType: Boolean) {
        arguments = (arguments ?: Bundle()).also {
            it.putBoolean(KEY_IS_ANCHOR_TYPE, isAnchorType)
        }
    }

    /**
     * data!! throws if the adapter passes a null item.
     */
    override fun onChildClick(vh: CachedViewHolder?, data: GiftRedEnvelopeInfoModel?, position: Int) {
        val packet = buildRoomPacket(data!!)
        roomViewModel.postResult(LiveDialogHelper.redPacketOpenType, packet)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // getBoolean gives false when the key was never stored.
        isAnchorType = arguments?.getBoolean(KEY_IS_ANCHOR_TYPE) as Boolean
        binding.title.text = getStringRes(if (isAnchorType) R.string.room_anchor_red_envelope_records else R.string.room_red_envelope_records)
        binding.image.setOnClickListener {
            dismiss()
        }

        val manager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        adapter = RedEnvelopeRecordAdapter(context, null, isAnchorType)
        // Only taps on the R.id.look child are delivered to onChildClick.
        adapter.addChildClickListener(R.id.look, this)
        binding.detailRecyclerView.layoutManager = manager
        binding.detailRecyclerView.adapter = adapter
        binding.detailRecyclerView.setHasFixedSize(true)

        // Every emission replaces the whole list and the total count.
        recordViewModel.roomRecords.observe(viewLifecycleOwner) {
            showRecords(it)
        }

        // The records requested here arrive through the observer registered above.
        recordViewModel.requestRoomRedPackets(isAnchorType)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setStyle(STYLE_NO_TITLE, R.style.RoomRedEnvelopeDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflates only on the first call, and later calls reuse cachedView.
        if (cachedView == null) {
            binding = DataBindingUtil.inflate(inflater, R.layout.layout_dialog_live_red_packet_record, container, false)
            cachedView = binding.root
        } else {
            // Reuse the view inflated earlier, detached from its previous parent.
            val vg = cachedView!!.parent as ViewGroup
            vg.removeView(cachedView)
            // Recovers the binding that data binding attached to the root when it was inflated.
            binding = DataBindingUtil.getBinding(cachedView!!)!!
        }

        return cachedView!!
    }

    override fun onDestroy() {
        super.onDestroy()

        // recordViewModel lives in the shared store and outlives this dialog, so its records are
        // cleared here explicitly.
        recordViewModel.resetRoomRecords()
    }

    override fun onStart() {
        super.onStart()

        val dialog = dialog ?: return
        val window = dialog.window ?: return
        val lp = window.attributes
        lp.dimAmount = 0.2f
        lp.flags = lp.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
        // A fixed 268 by 373 dp box, converted to pixels and centered.
        lp.width = ScreenUtil.dpToPx(268f)
        lp.height = ScreenUtil.dpToPx(373f)
        lp.gravity = Gravity.CENTER
        window.attributes = lp
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Re-applies the local opened state to the stored records and redraws the whole list. It does
     * nothing before records exist.
     */
    fun refreshAdapter() {
        records?.run {
            for (item in this) {
                if (!item.isOpended) {
                    val isOpenedByMine = recordViewModel.isOpened(item.id)
                    item.setOpened(if (isOpenedByMine) 1 else 0)
                }
            }

            adapter.replaceData(this)
            adapter.notifyDataSetChanged()
        }
    }

    companion object {
        private const val KEY_IS_ANCHOR_TYPE = "is_anchor_type"
    }
}
