/*
 * Tracks a live room's gift red packets, both the ordinary kind and the anchor kind, and calls the
 * server to open, inspect, check and list them. Room events arrive through the LiveRoomListener
 * overrides. Notify events add a packet to sendPackets or receivePackets and record its authtoken,
 * list events trigger requestRoomRedPackets, and finish events mark the id opened and drop it from
 * its list. Lists are published through sendPacketsData and receivePacketsData, and request
 * results go to openResult, redPacketDetails, roomRecords and tipMessage. onLiveRoomJoined must
 * run before any request, since it sets the roomId each request sends and empties both lists.
 */
package com.quavovo.hsing.room.live.viewmodel

import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.valtemex.hsing.R
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.model.GiftRedEnvelopeInfoModel
import com.quavovo.hsing.model.LRoomUserInfo
import com.quavovo.hsing.model.RedEnvelopeDetailsModel
import com.quavovo.hsing.model.RedEnvelopeOpenModel
import com.quavovo.hsing.model.RedEnvelopeRoomRecordModel
import com.quavovo.hsing.mvvm.BaseViewModel
import com.quavovo.hsing.room.live.base.LiveDialogHelper
import com.quavovo.hsing.room.live.base.LiveRoomListener
import com.quavovo.hsing.room.live.base.ViewModelFactoryProvider
import com.quavovo.hsing.room.live.base.ViewModelStoreProvider
import com.quavovo.hsing.room.live.bean.LiveMsgItem
import com.quavovo.hsing.room.live.bean.LiveRoomRedPacket
import com.quavovo.hsing.base.ext.getStringRes
import com.quavovo.hsing.utils.Constants
import com.quavovo.hsing.utils.GiftManager
import com.quavovo.hsing.utils.LogUtil
import com.quavovo.hsing.utils.RelationManager
import com.quavovo.hsing.utils.http.HttpUtils
import com.quavovo.hsing.utils.viewmodel.SharedViewModelHolder
import com.quavovo.hsing.views.CustomToast
import kotlinx.coroutines.launch
import org.json.JSONObject

class LiveRedPacketViewModel : BaseViewModel(), LiveRoomListener{

    /**
     * Stays 0 until onLiveRoomJoined runs; every request sends it as "rid".
     */
    private var roomId = 0
    private val msgViewModel by ViewModelLazy(LiveMsgViewModel::class, ViewModelStoreProvider.instance, ViewModelFactoryProvider.instance)
    private val giftViewModel by ViewModelLazy(LiveRoomResultViewModel::class, ViewModelStoreProvider.instance, ViewModelFactoryProvider.instance)
    /**
     * Resolved as soon as this view model is built, unlike the two lazily created view models
     * above.
     */
    private val treasureViewModel = ViewModelProvider(SharedViewModelHolder.getInstance().getStoreHolder())[LiveCherishViewModel::class.java]
    //gp=gift packet
    private val sendPackets = arrayListOf<LiveRoomRedPacket>()
    /**
     * Holds anchor-type packets; removeById and markPacketFinished use this list when isAnchor is
     * true and sendPackets otherwise.
     */
    private val receivePackets = arrayListOf<LiveRoomRedPacket>()
    /**
     * Keeps the first token seen for each packet id, and later events never overwrite it.
     * buildRedPacket reads it back for packets rebuilt from server records.
     */
    private val authtokenMap = mutableMapOf<String, String>()
    /**
     * Ids of finished packets; onLiveRoomJoined does not clear this set or authtokenMap, so both
     * persist across room changes.
     */
    private val openedIds= mutableSetOf<String>()
    private fun buildRedPacket(giftInfo: GiftRedEnvelopeInfoModel) :LiveRoomRedPacket{
        val redPacket = LiveRoomRedPacket().apply {
            id = giftInfo.id
            uid = giftInfo.uid
            type = giftInfo.type
            ftype = giftInfo.ftype
            gptype = giftInfo.gptype
            num = giftInfo.num
            btime = giftInfo.btime
            etime = giftInfo.etime
            // True if the server record says opened or this view model already saw the packet
            // finish; id!! throws if the record has no id.
            isOpened = giftInfo.isOpended || this@LiveRedPacketViewModel.isOpened(id!!)
            propers.packet_passwd=giftInfo.packet_passwd
            giftInfo.uinfo?.let {
                val userInfo = LRoomUserInfo()
                LRoomUserInfo.convertUserInfo(userInfo, it)
                this.userInfo = userInfo
            }
            // Null when no notification or list event ever carried a token for this id.
            authtoken = getAuthtoken(giftInfo.id)


        }
        return redPacket
    }

    /**
     * ftype 1 is refused when the user follows the sender, and ftype 2 when the fan level is
     * non-zero. Missing group info counts as level 0, so it is accepted, and any other ftype
     * always passes. For example, ftype 2 with fans_level 3 gives false.
     */
    private fun canReceive(redPacket: LiveRoomRedPacket): Boolean {
        when(redPacket.ftype){
            1 -> if (RelationManager.getInstance().isFocused(redPacket.uid)) return false
            2 -> {
                val treasureLevel = treasureViewModel.getGroupInfo().value?.fans_level ?:0
                if(treasureLevel != 0) return false
            }
        }
        return true
    }

    /**
     * Uses the iterator so entries can be removed while looping; every entry with the id is
     * removed, not just the first.
     */
    private fun removeById(id: String?,isAnchor:Boolean) {
        val arrayList =if (isAnchor) receivePackets else sendPackets
        val iterator = arrayList.iterator()
        while (iterator.hasNext()){
            if(iterator.next().id==id){
                iterator.remove()
            }
        }
    }

    val sendPacketsData = MutableLiveData<List<LiveRoomRedPacket>>()
    val receivePacketsData = MutableLiveData<List<LiveRoomRedPacket>>()
    var tipMessage: MutableLiveData<String> = MutableLiveData<String>()
    var openResult: MutableLiveData<Pair<Int, RedEnvelopeOpenModel.RedEnvelopeDatas?>> = MutableLiveData()
    var redPacketDetails: MutableLiveData<RedEnvelopeDetailsModel.RedEnvelopeDatas> = MutableLiveData()
    var roomRecords: MutableLiveData<RedEnvelopeRoomRecordModel.RedEnvelopeDatas> = MutableLiveData()

    /**
     * Anchor packets send the key "rtype" and others send "type", both with 1. On failure
     * openResult gets the error code with null data. On success the anchor branch posts only
     * non-null data, while the ordinary branch posts (0, data) even when data is null.
     */
    fun requestOpenRedPacket(redPacket: LiveRoomRedPacket) {
        val isAnchor=redPacket.isAnchorType
        val map = HashMap<String, Any>()
        map["action"]=if (isAnchor)"AnchorGiftPacket.Open" else "GiftPacket.Open"
        map["rid"]=roomId
        map["id"]=redPacket.id.toString()
        map["authtoken"]=redPacket.authtoken ?: ""
        map[if (isAnchor)"rtype" else"type"]=1
        viewModelScope.launch {
            request<RedEnvelopeOpenModel.RedEnvelopeDatas>(Constants.BASE_URL, HttpUtils.HttpMethod.POST, map, RedEnvelopeOpenModel.RedEnvelopeDatas::class.java).run {

                if (!isSuccess){
                    openResult.value = Pair(this.errorInfo.code, null)
                    return@launch
                }

                if (isAnchor){
                    data?.let{
                        openResult.value = Pair(0, data)
                    }
                }else{
                    openResult.value = Pair(0, data)
                }

            }
        }
    }

    /**
     * Asks for the first 100 detail records from offset 0; a failed call or null data leaves
     * redPacketDetails unchanged.
     */
    fun requestRedPacketDetails(redPacket: LiveRoomRedPacket) {
        val isAnchor=redPacket.isAnchorType
        val map = HashMap<String, Any>()
        //参数 id: 礼物红包id rid: 房间id
        map["action"]=if (isAnchor)"AnchorGiftPacket.GetOpenDetail" else"GiftPacket.GetOpenDetail"
        map["rid"]=roomId
        map["id"]=redPacket.id.toString()
        // A packet rebuilt from a sent-packet record has no token.
        map["authtoken"]=redPacket.authtoken ?: ""
        map["start"]=0
        map["num"]=100
        map[if (isAnchor)"rtype" else"type"]=1
        viewModelScope.launch {
            request<RedEnvelopeDetailsModel.RedEnvelopeDatas>(Constants.BASE_URL, HttpUtils.HttpMethod.POST, map, RedEnvelopeDetailsModel.RedEnvelopeDatas::class.java).run {
                if (!isSuccess) return@launch
                data?.let{
                    redPacketDetails.value = data
                }
            }
        }
    }


    /**
     * Fetches the first 20 records and always posts them to roomRecords. Only when updateList is
     * true are unopened records merged into the matching list.
     */
    fun requestRoomRedPackets(isAnchor:Boolean,updateList:Boolean=false) {
        val map = HashMap<String, Any>()
        map["action"]=if (isAnchor)"AnchorGiftPacket.GetRoomGPList" else "GiftPacket.GetRoomGPInfo"
        map["rid"]=roomId
        map["start"]=0
        map["num"]=20
        map[if (isAnchor)"rtype" else"type"]=1
        //获取房间礼物红包列表
        viewModelScope.launch {
            request<RedEnvelopeRoomRecordModel.RedEnvelopeDatas>(Constants.BASE_URL, HttpUtils.HttpMethod.POST, map, RedEnvelopeRoomRecordModel.RedEnvelopeDatas::class.java).run {
                if (!isSuccess) return@launch
                data?.let{
                    roomRecords.value = data
                    if (!updateList) return@launch
                    val giftList= mutableListOf<GiftRedEnvelopeInfoModel>()
                    data.gplist.forEach {
                        if(!it.isOpended){
                            giftList.add(it)
                        }
                    }
                    val gplist= giftList.map { buildRedPacket(it) }
                    if(isAnchor){
                        // For example, with receivePackets holding A and the server returning
                        // unopened A and C, only C is added, and only if canReceive accepts it.
                        val list=gplist.filter { p -> canReceive(p) && receivePackets.none { it.id == p.id } }
                        // This appends to the existing list. Only onLiveRoomJoined empties it.
                        this@LiveRedPacketViewModel.receivePackets.addAll(list)
                        // Posts the same list instance, so observers hold a list that later adds
                        // and removals change in place.
                        this@LiveRedPacketViewModel.receivePacketsData.value = this@LiveRedPacketViewModel.receivePackets
                    }else{
                        // The ordinary list is deduplicated by id but not filtered through
                        // canReceive.
                        this@LiveRedPacketViewModel.sendPackets.addAll(gplist.filter { p -> sendPackets.none { it.id == p.id } })
                        this@LiveRedPacketViewModel.sendPacketsData.value = this@LiveRedPacketViewModel.sendPackets
                    }
                }
            }
        }
    }

    /**
     * The id is added to openedIds first, so a later buildRedPacket for it sets isOpened even if
     * the server record still says unopened. The list is then republished after giftViewModel is
     * told.
     */
    fun markPacketFinished(id:String,isAnchor: Boolean) {
        openedIds.add(id)
        removeById(id, isAnchor)
        giftViewModel.postResult(LiveDialogHelper.typeCodes.redPacketType,isAnchor)
        if (isAnchor){
            receivePacketsData.value=receivePackets
        }else{
            sendPacketsData.value=sendPackets
        }
    }

    /**
     * Appends with no duplicate check and no canReceive filter, then posts chat item type 11
     * carrying the packet.
     */
    override fun onLiveRedPacket(redPacket: LiveRoomRedPacket, json: JSONObject?) {
        LogUtil.logWarn("LiveRedPacketViewModel", "onSendRedPacketNotify $redPacket $json")
        redPacket.run {
            sendPackets.add(this)
            sendPacketsData.value = sendPackets
            if (authtokenMap[id!!] == null) {
                authtokenMap[id!!] = authtoken
            }

            msgViewModel.addMsgItem(LiveMsgItem(null, null, null, 11, null, this))
        }
    }

    override fun onLiveRoomJoined(rid: Int, json: JSONObject?, vecList: List<LRoomUserInfo>?) {
        roomId = rid
        sendPackets.clear()
        receivePackets.clear()
        GiftManager.getInstance().setRoomId(rid)
    }

    /**
     * Any code other than 200 shows the server message as a toast; 200 only logs.
     */
    override fun onLiveSendAnchorGiftPacketResult(code: Int, msg: String?, redPacket: LiveRoomRedPacket?, json: JSONObject?) {
        LogUtil.logWarn("LiveRedPacketViewModel", "OnSendAnchorGiftPacketResult $code $msg $redPacket")
        if (code!= 200){
            CustomToast.showPlainText(HSingApplication.getContext(), msg)
        }
    }

    /**
     * Same handling as the anchor result: a toast for non-200 codes, nothing else.
     */
    override fun onLiveSendRedPacketResult(code: Int, msg: String?, redPacket: LiveRoomRedPacket?, json: JSONObject?) {
        LogUtil.logWarn("LiveRedPacketViewModel", "onSendRedPacketResult $code $msg $redPacket")
        if (code!= 200){
            CustomToast.showPlainText(HSingApplication.getContext(), msg)
        }
    }

    /**
     * Status 2 posts a chat item only when the packet's uid equals the current user's uid; any
     * other status always posts one. Either way the packet then leaves sendPackets, and a null id
     * throws.
     */
    override fun onLiveRedPacketFinish(redPacket: LiveRoomRedPacket, status: Int, timecost: Int) {
        LogUtil.logWarn("LiveRedPacketViewModel", "onSendRedPacketFinish $redPacket $status $timecost")
        if (status == 2) {
            if (redPacket.uid == HSingApplication.getContext().getUid()) {
                msgViewModel.addMsgItem(LiveMsgItem(null, null, null, 12, Bundle().apply {
                    putSerializable("redPacket", redPacket)
                    putInt("status", status)
                    putInt("timecost", timecost)
                }, null))
            }
        } else {
            msgViewModel.addMsgItem(LiveMsgItem(null, null, null, 12, Bundle().apply {
                putSerializable("redPacket", redPacket)
                putInt("status", status)
                putInt("timecost", timecost)
            }, null))
        }
        markPacketFinished(redPacket.id!!,false)

    }

    /**
     * Stores tokens for entries with a non-empty id before refreshing, so the records rebuilt by
     * requestRoomRedPackets can find them.
     */
    override fun onLiveAnchorGiftPacketList(list: ArrayList<LiveRoomRedPacket>?, json: JSONObject?) {
        LogUtil.logWarn("LiveRedPacketViewModel", "OnAnchorGiftPacketList $list $json")
        list?.run {
            forEach {
                if (!it.id.isNullOrEmpty() && authtokenMap[it.id!!] == null) {
                    authtokenMap[it.id!!] = it.authtoken
                }
            }
        }
        requestRoomRedPackets(true,true)
    }

    /**
     * Mirrors onLiveRedPacketFinish, but removes the packet from receivePackets.
     */
    override fun onLiveAnchorGiftPacketFinish(redPacket: LiveRoomRedPacket, status: Int, timecost: Int) {
        LogUtil.logWarn("LiveRedPacketViewModel", "OnAnchorGiftPacketFinish $redPacket $status $timecost")
        if (status == 2) {
            if (redPacket.uid == HSingApplication.getContext().getUid()) {
                msgViewModel.addMsgItem(LiveMsgItem(null, null, null, 12, Bundle().apply {
                    putSerializable("redPacket", redPacket)
                    putInt("status", status)
                    putInt("timecost", timecost)
                }, null))
            }
        } else {
            msgViewModel.addMsgItem(LiveMsgItem(null, null, null, 12, Bundle().apply {
                putSerializable("redPacket", redPacket)
                putInt("status", status)
                putInt("timecost", timecost)
            }, null))
        }
        markPacketFinished(redPacket.id!!,true)
    }

    /**
     * Stores tokens, then rebuilds sendPackets from the server list with updateList on.
     */
    override fun onLiveRedPacketsUpdate(list: ArrayList<LiveRoomRedPacket>?, json: JSONObject?) {
        LogUtil.logWarn("LiveRedPacketViewModel", "onSendRedPacketList $list $json")
        list?.run {
            forEach {
                if (!it.id.isNullOrEmpty() && authtokenMap[it.id!!] == null) {
                    authtokenMap[it.id!!] = it.authtoken
                }
            }
        }
        requestRoomRedPackets(false,true)
    }

    /**
     * Null for a null id or an id with no stored token.
     */
    fun getAuthtoken(id: String?) = id?.let { authtokenMap[id] }

    /**
     * The token is stored even when canReceive rejects the packet. Only accepted packets are
     * listed and posted to chat.
     */
    override fun onLiveAnchorGiftPacketNotify(redPacket: LiveRoomRedPacket, json: JSONObject?) {
        LogUtil.logWarn("LiveRedPacketViewModel", "OnAnchorGiftPacketNotify $redPacket $json")
        redPacket.run {
            if (authtokenMap[id!!] == null) {
                authtokenMap[id!!] = authtoken
            }
            if (canReceive(this)) {
                receivePackets.add(this)
                receivePacketsData.value = receivePackets
                msgViewModel.addMsgItem(LiveMsgItem(null, null, null, 11, null, this))
            }
        }
    }

    /**
     * A failure posts the server's error message, true posts the localized "open later" text and
     * false posts an empty string. Null data posts nothing.
     */
    fun requestIsReceived(redPacket: LiveRoomRedPacket) {
        val isAnchor=redPacket.isAnchorType
        val map = HashMap<String, Any>()
        //参数 id: 礼物红包id rid: 房间id
        map["action"]=if (isAnchor)"AnchorGiftPacket.CheckFinish" else "GiftPacket.CheckFinish"
        map["rid"]=roomId
        map["id"]=redPacket.id.toString()
        map["authtoken"]=redPacket.authtoken ?: ""
        map[if (isAnchor)"rtype" else"type"]=1

        viewModelScope.launch {
            request<Boolean>(Constants.BASE_URL, HttpUtils.HttpMethod.POST, map, Boolean::class.java).run {
                if (!isSuccess){
                    tipMessage.value = errorInfo.message

                }else{
                    data?.let{
                        when(data){
                            true->tipMessage.value = getStringRes(R.string.open_hongbao_later)
                            else-> tipMessage.value = ""
                        }
                    }

                }
            }
        }
    }

    fun isOpened(id: String): Boolean {
        return openedIds.contains(id)
    }

    /**
     * Swaps in new LiveData objects instead of clearing values, so observers of the old ones get
     * no further updates and must observe again.
     */
    fun resetDetailData(){
        tipMessage= MutableLiveData()
        openResult =MutableLiveData()
        redPacketDetails= MutableLiveData()
    }
    /**
     * Same replacement for roomRecords only; observers must re-attach to see later room lists.
     */
    fun resetRoomRecords(){
        roomRecords =MutableLiveData()
    }

    fun resetState() {
    }

}
