/*
 * Loads and changes a live room's treasure group and its fan data over HTTP, and hands each
 * outcome to the UI through one-shot observable events. Every action method launches a coroutine
 * in viewModelScope and builds a parameter map whose "action" entry names the server call. It
 * sends a GET to Constants.BASE_URL through BaseViewModel and posts the outcome into one of the
 * private SingleLiveEvent fields, which screens reach through the getter of the same name. Two
 * styles are mixed: some methods read the raw status and content and parse it themselves, posting
 * null or an empty object on failure, while others take a deserialized Resource and post only on
 * success. Joining a room starts the first group load, and a successful join of the group starts a
 * reload.
 */
package com.quavovo.hsing.room.live.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.reflect.TypeToken
import com.quavovo.hsing.mvvm.BaseViewModel
import com.quavovo.hsing.mvvm.SingleLiveEvent
import com.quavovo.hsing.mvvm.data.Resource
import com.quavovo.hsing.model.LGiftInfo
import com.quavovo.hsing.model.LMicItem
import com.quavovo.hsing.model.LRoomUserInfo
import com.quavovo.hsing.room.live.base.LiveRoomListener
import com.quavovo.hsing.room.live.bean.CherishBean
import com.quavovo.hsing.room.live.bean.CherishFansInfo
import com.quavovo.hsing.room.live.bean.CherishGiftBagBean
import com.quavovo.hsing.room.live.bean.CherishGiftDetailBean
import com.quavovo.hsing.room.live.bean.CherishListBean
import com.quavovo.hsing.room.live.bean.CherishTaskBean
import com.quavovo.hsing.room.live.bean.LiveRoomRedPacket
import com.quavovo.hsing.room.live.bean.TreasureGroupInfo
import com.quavovo.hsing.utils.Constants
import com.quavovo.hsing.utils.TreasureGroupCache
import com.quavovo.hsing.utils.http.HttpUtils
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Because this is a ViewModel, every coroutine launched in viewModelScope is cancelled when the
 * model is cleared, and a request still pending at that point posts nothing.
 */
class LiveCherishViewModel : ViewModel(), LiveRoomListener {

    /**
     * Fed by getGroupInfo(Int), which also runs after a successful addToGroup; null means a
     * non-200 status or content that failed to parse.
     */
    private var groupInfo = SingleLiveEvent<TreasureGroupInfo?>()
    /**
     * fansInfo and fansSummary always receive the same value from getFansInfo, so two separate
     * observers can each consume their own one-shot event; on failure both get a fresh empty
     * CherishFansInfo instead of null.
     */
    private val fansInfo = SingleLiveEvent<CherishFansInfo?>()
    private val fansSummary = SingleLiveEvent<CherishFansInfo?>()
    /**
     * Receives the Resource from addToGroup whether the request succeeded or not, so observers
     * must check it themselves.
     */
    private val addToGroupResult = SingleLiveEvent<Resource<Boolean>>()
    /**
     * Posted only when settingGroup succeeds with non-null data; a failed request produces no
     * event at all.
     */
    private var settingResult = SingleLiveEvent<Boolean>()
    /**
     * Each post is a new map holding a single entry, keyed by the caller's row index rather than
     * by group id.
     */
    private var renewStatusMap = SingleLiveEvent<HashMap<Int, Resource<Boolean>>>()
    /**
     * purchaseResult and bagPurchaseResult both get the identical Resource from purchaseBag,
     * success or failure.
     */
    private var purchaseResult = SingleLiveEvent<Resource<Boolean>>()
    private var bagPurchaseResult = SingleLiveEvent<Resource<Boolean>>()
    /**
     * taskList is fed by getFansTaskFinish, while taskFinishList is fed by getTaskFinishDetail;
     * the pairing does not follow the names.
     */
    private var taskList = SingleLiveEvent<List<CherishTaskBean>>()
    private var taskFinishList = SingleLiveEvent<List<CherishTaskBean>>()
    /**
     * Null here means the request or the parsing failed, unlike an empty list, which would come
     * from the parser.
     */
    private var windCloudRankList = SingleLiveEvent<List<CherishListBean>?>()
    private var inGroupList = SingleLiveEvent<List<CherishBean>?>()
    private var giftBagList = SingleLiveEvent<List<CherishGiftBagBean>>()
    private var giftDetailList = SingleLiveEvent<List<CherishGiftDetailBean>>()

    fun getAddToGroupResult() : SingleLiveEvent<Resource<Boolean>> {
        return addToGroupResult
    }

    fun getFansInfo() : SingleLiveEvent<CherishFansInfo?> {
        return fansInfo
    }

    fun getFansSummary() : SingleLiveEvent<CherishFansInfo?> {
        return fansSummary
    }

    fun getRenewStatusMap() : SingleLiveEvent<HashMap<Int, Resource<Boolean>>> {
        return renewStatusMap
    }

    fun getPurchaseResult() : SingleLiveEvent<Resource<Boolean>> {
        return purchaseResult
    }

    fun getBagPurchaseResult() : SingleLiveEvent<Resource<Boolean>> {
        return bagPurchaseResult
    }

    fun getSettingResult() : SingleLiveEvent<Boolean> {
        return settingResult
    }

    fun getTaskList() : SingleLiveEvent<List<CherishTaskBean>> {
        return taskList
    }

    fun getTaskFinishList() : SingleLiveEvent<List<CherishTaskBean>> {
        return taskFinishList
    }

    fun getWindCloudRankList() : SingleLiveEvent<List<CherishListBean>?> {
        return windCloudRankList
    }

    fun getInGroupList() : SingleLiveEvent<List<CherishBean>?> {
        return inGroupList
    }

    fun getGiftBagList() : SingleLiveEvent<List<CherishGiftBagBean>> {
        return giftBagList
    }

    fun getGiftDetailList() : SingleLiveEvent<List<CherishGiftDetailBean>> {
        return giftDetailList
    }

    /**
     * This no-argument overload only returns the event; getGroupInfo(Int) below is the one that
     * sends the request.
     */
    fun getGroupInfo() : SingleLiveEvent<TreasureGroupInfo?> {
        return groupInfo
    }

    /**
     * Sends the group id under the action TreasureGroup.getGroupInfo. On status 200 it parses the
     * content, stores the group in TreasureGroupCache, posts it and leaves the coroutine. Any
     * other status, or an exception while parsing or caching, falls through to the null post, so
     * each completed call posts exactly one event.
     */
    fun getGroupInfo(treasureGroupId: Int) {
        viewModelScope.launch {
            val params = HashMap<String, Any>()
            params["action"] = "TreasureGroup.getGroupInfo"
            params[""] = treasureGroupId
            val hr = BaseViewModel.requestResult(
                Constants.BASE_URL,
                HttpUtils.HttpMethod.GET,
                params,
                false
            )
            if (hr.resCode == 200) {
                try {
                    val group = TreasureGroupInfo.Companion.parseContent(hr.content)
                    TreasureGroupCache.getInstance().cacheTreasureGroup(group)
                    groupInfo.postValue(group)
                    // Leaving here skips the null post below; without it a successful load would
                    // be followed at once by a null event.
                    return@launch
                } catch (e: Exception) {
                    // a content that cannot be parsed is reported as no group
                }
            }
            groupInfo.postValue(null)
        }
    }

    /**
     * Same flow as getGroupInfo(Int), but nothing is cached and the one parsed object is posted to
     * both fan events.
     */
    fun getFansInfo(treasureGroupId: Int) {
        viewModelScope.launch {
            val params = HashMap<String, Any>()
            params["action"] = "TreasureGroup.getFansInfo"
            params[""] = treasureGroupId
            val hr = BaseViewModel.requestResult(
                Constants.BASE_URL,
                HttpUtils.HttpMethod.GET,
                params,
                false
            )
            if (hr.resCode == 200) {
                try {
                    val info = CherishFansInfo.Companion.parseContent(hr.content)
                    fansInfo.postValue(info)
                    fansSummary.postValue(info)
                    return@launch
                } catch (e: Exception) {
                    print("${e.message}")
                }
            } else {
                print("${hr.resCode} - ${hr.content}")
            }
            // Reached on a non-200 status or a parse exception; two separate empty instances are
            // posted, so observers of the nullable type still get a non-null value.
            fansInfo.postValue(CherishFansInfo())
            fansSummary.postValue(CherishFansInfo())
        }
    }

    /**
     * isAuto is passed through unchanged as is_auto. The result is posted first; only when its
     * data is exactly true does a second request start, which later posts to groupInfo. With data
     * true, observers see two events; with data false or null, they see one.
     */
    fun addToGroup(treasureGroupId: Int, isAuto: Int) {
        viewModelScope.launch {
            val params = HashMap<String, Any>()
            params["action"] = "TreasureGroup.addToGroup"
            params[""] = treasureGroupId
            params["is_auto"] = isAuto
            val result = BaseViewModel.request<Boolean>(
                Constants.BASE_URL,
                HttpUtils.HttpMethod.GET,
                params,
                Boolean::class.java
            )
            addToGroupResult.postValue(result)
            // Comparing with true also covers a null data value, which then counts as a failed
            // join.
            if (result.data == true) {
                getGroupInfo(treasureGroupId)
            }
        }
    }

    /**
     * The index is never sent to the server; it only tags the result. For example,
     * modifyRenewStatus(2, id, 1) posts a map of the form {2: result}, so the screen can tell
     * which row the reply belongs to.
     */
    fun modifyRenewStatus(index: Int, treasureGroupId: Int, isAuto: Int) {
        viewModelScope.launch {
            val params = HashMap<String, Any>()
            params["action"] = "TreasureGroup.modifyRenewStatus"
            params[""] = treasureGroupId
            params["is_auto"] = isAuto
            val result = BaseViewModel.request<Boolean>(
                Constants.BASE_URL,
                HttpUtils.HttpMethod.GET,
                params,
                Boolean::class.java
            )
            val maps = HashMap<Int, Resource<Boolean>>()
            maps[index] = result
            renewStatusMap.postValue(maps)
        }
    }

    /**
     * The bag type is the only parameter; no group id is sent for a purchase.
     */
    fun purchaseBag(type: Int) {
        viewModelScope.launch {
            val params = HashMap<String, Any>()
            params["action"] = "TreasureGroup.purchaseBag"
            params["type"] = type
            val result = BaseViewModel.request<Boolean>(
                Constants.BASE_URL,
                HttpUtils.HttpMethod.GET,
                params,
                Boolean::class.java
            )
            purchaseResult.postValue(result)
            bagPurchaseResult.postValue(result)
        }
    }

    /**
     * The name and slogan go out unchanged under group_name and slogan. A failed request, or a
     * success whose data is null, posts nothing, so a screen waiting on settingResult gets no
     * failure signal.
     */
    fun settingGroup(treasureGroupId: Int, groupName: String, slogan: String) {
        viewModelScope.launch {
            val params = HashMap<String, Any>()
            params["action"] = "TreasureGroup.settingGroup"
            params[""] = treasureGroupId
            params["group_name"] = groupName
            params["slogan"] = slogan
            val result = BaseViewModel.request<Boolean>(
                Constants.BASE_URL,
                HttpUtils.HttpMethod.GET,
                params,
                Boolean::class.java
            )
            if (!result.isSuccess) return@launch
            result.data?.let { settingResult.postValue(it) }
        }
    }

    /**
     * The TypeToken keeps the element type of the list for Gson, which a plain List class object
     * would lose to erasure. No group id is sent, and the parsed list goes to taskFinishList only
     * on success.
     */
    fun getTaskFinishDetail() {
        viewModelScope.launch {
            val params = HashMap<String, Any>()
            params["action"] = "TreasureGroup.getTaskFinishDetail"
            val objectType = object  : TypeToken<List<CherishTaskBean>>() {}.type
            val result = BaseViewModel.request<List<CherishTaskBean>?>(
                Constants.BASE_URL,
                HttpUtils.HttpMethod.GET,
                params,
                objectType
            )
            if (!result.isSuccess) return@launch
            result.data?.let { taskFinishList.postValue(it) }
        }
    }

    /**
     * Same flow as getTaskFinishDetail, but scoped to one group, and the list goes to taskList.
     */
    fun getFansTaskFinish(treasureGroupId: Int) {
        viewModelScope.launch {
            val params = HashMap<String, Any>()
            params["action"] = "TreasureGroup.getFansTaskFinish"
            params[""] = treasureGroupId
            val objectType = object  : TypeToken<List<CherishTaskBean>>() {}.type
            val result = BaseViewModel.request<List<CherishTaskBean>?>(
                Constants.BASE_URL,
                HttpUtils.HttpMethod.GET,
                params,
                objectType
            )
            if (!result.isSuccess) return@launch
            result.data?.let { taskList.postValue(it) }
        }
    }

    /**
     * page and pageSize are passed through unchanged as page and page_size. Each call posts just
     * the page it parsed, and nothing here merges it with earlier pages. On a non-200 status or a
     * parse exception, the event gets null.
     */
    fun windCloudRank(treasureGroupId: Int, page: Int, pageSize: Int) {
        viewModelScope.launch {
            val params = HashMap<String, Any>()
            params["action"] = "TreasureGroup.windCloudRank"
            params[""] = treasureGroupId
            params["page"] = page
            params["page_size"] = pageSize
            val hr = BaseViewModel.requestResult(
                Constants.BASE_URL,
                HttpUtils.HttpMethod.GET,
                params,
                false
            )
            if (hr.resCode == 200) {
                try {
                    val list = CherishListBean.parseWindCloud(hr.content)
                    windCloudRankList.postValue(list)
                    return@launch
                } catch (e: Exception) {
                    print("${e.message}")
                }
            } else {
                print("${hr.resCode} - ${hr.content}")
            }
            windCloudRankList.postValue(null)
        }
    }

    /**
     * The only call here that pages by page and page_size without a group id. Its error handling
     * matches windCloudRank: null on any failure.
     */
    fun inGroupList(page: Int, pageSize: Int) {
        viewModelScope.launch {
            val params = HashMap<String, Any>()
            params["action"] = "TreasureGroup.inGroupList"
            params["page"] = page
            params["page_size"] = pageSize
            val hr = BaseViewModel.requestResult(
                Constants.BASE_URL,
                HttpUtils.HttpMethod.GET,
                params,
                false
            )
            if (hr.resCode == 200) {
                try {
                    val list = CherishBean.parseInGroup(hr.content)
                    inGroupList.postValue(list)
                    return@launch
                } catch (e: Exception) {
                    print("${e.message}")
                }
            } else {
                print("${hr.resCode} - ${hr.content}")
            }
            inGroupList.postValue(null)
        }
    }

    /**
     * Requests the purchase options of a group and posts the parsed list to giftBagList only when
     * the request succeeds with non-null data.
     */
    fun getPurchases(treasureGroupId: Int) {
        viewModelScope.launch {
            val params = HashMap<String, Any>()
            params["action"] = "TreasureGroup.getPurchases"
            params[""] = treasureGroupId
            val objectType = object  : TypeToken<List<CherishGiftBagBean>>() {}.type
            val result = BaseViewModel.request<List<CherishGiftBagBean>?>(
                Constants.BASE_URL,
                HttpUtils.HttpMethod.GET,
                params,
                objectType
            )
            if (!result.isSuccess) return@launch
            result.data?.let { giftBagList.postValue(it) }
        }
    }

    /**
     * Looks up the gifts contained in a bag of the given type; failure or null data leaves
     * giftDetailList untouched.
     */
    fun getGiftFromBag(type: Int) {
        viewModelScope.launch {
            val params = HashMap<String, Any>()
            params["action"] = "TreasureGroup.getGiftFromBag"
            params["type"] = type
            val objectType = object  : TypeToken<List<CherishGiftDetailBean>>() {}.type
            val result = BaseViewModel.request<List<CherishGiftDetailBean>?>(
                Constants.BASE_URL,
                HttpUtils.HttpMethod.GET,
                params,
                objectType
            )
            if (!result.isSuccess) return@launch
            result.data?.let { giftDetailList.postValue(it) }
        }
    }

    // The names the Java screens load these by.
    fun loadGroupInfo(treasureGroupId: Int) = getGroupInfo(treasureGroupId)
    /**
     * These aliases add no behavior of their own: calling either name launches the same request
     * and feeds the same event, so calling both for one load posts twice.
     */
    fun loadFansInfo(treasureGroupId: Int) = getFansInfo(treasureGroupId)
    fun loadPurchases(treasureGroupId: Int) = getPurchases(treasureGroupId)
    fun loadGiftFromBag(type: Int) = getGiftFromBag(type)
    fun loadWindCloudRank(treasureGroupId: Int, page: Int, pageSize: Int) = windCloudRank(treasureGroupId, page, pageSize)
    /**
     * Forwards to settingGroup, so it shares that method's silence on failure.
     */
    fun setGroupSetting(treasureGroupId: Int, groupName: String, slogan: String) = settingGroup(treasureGroupId, groupName, slogan)

    /**
     * From here on, each callback only defers to the LiveRoomListener default with its arguments
     * unchanged; onLiveRoomJoined is the one that replaces its default.
     */
    override fun onLiveRoomError() {
        super.onLiveRoomError()
    }

    override fun onLiveRoomInfoChanged() {
        super.onLiveRoomInfoChanged()
    }

    override fun onLiveDynamicKey(type: Int, code: String?, text: String?) {
        super.onLiveDynamicKey(type, code, text)
    }

    override fun onLiveInviteJoin(content: JSONObject?) {
        super.onLiveInviteJoin(content)
    }

    override fun onLiveSystemMsg(type: Int, code: String?) {
        super.onLiveSystemMsg(type, code)
    }

    override fun onLiveFinishNotify(info: LRoomUserInfo?, php: JSONObject?) {
        super.onLiveFinishNotify(info, php)
    }

    override fun onLiveUserLeft(user: LRoomUserInfo?, php: JSONObject?) {
        super.onLiveUserLeft(user, php)
    }

    override fun onLiveClearCallList(user: LRoomUserInfo?, php: JSONObject?) {
        super.onLiveClearCallList(user, php)
    }

    /**
     * Mic list updates do not refresh any treasure group data here; the default handling alone
     * runs.
     */
    override fun onLiveMicListUpdate(list: List<LMicItem>?, type: Int, php: JSONObject?) {
        super.onLiveMicListUpdate(list, type, php)
    }

    override fun onLiveTurnMicQueueItem(user: LRoomUserInfo?, mic: Int, micItem: LMicItem?) {
        super.onLiveTurnMicQueueItem(user, mic, micItem)
    }

    override fun onLiveUserKick(user: LRoomUserInfo?, user2: LRoomUserInfo?, count: Int, state: String?, php: JSONObject?) {
        super.onLiveUserKick(user, user2, count, state, php)
    }

    override fun onLiveRoomNotify(mic: Int, challenger: LRoomUserInfo?, challengee: LRoomUserInfo?, php: JSONObject?) {
        super.onLiveRoomNotify(mic, challenger, challengee, php)
    }

    override fun onLiveRoleChanged(challenger: LRoomUserInfo?, mic: Int, challengee: LRoomUserInfo?) {
        super.onLiveRoleChanged(challenger, mic, challengee)
    }

    override fun onLiveOpTimeout(type: Int) {
        super.onLiveOpTimeout(type)
    }

    override fun onLiveOpFailed(eventType: Int, info: String?) {
        super.onLiveOpFailed(eventType, info)
    }

    override fun onLiveCallList(list: MutableList<LRoomUserInfo>?, php: JSONObject?) {
        super.onLiveCallList(list, php)
    }

    override fun onLiveAddMicQueueItem(user: LRoomUserInfo?, mic: LMicItem?) {
        super.onLiveAddMicQueueItem(user, mic)
    }

    /**
     * Gift events do not refresh the fan data or the group; observers must call getFansInfo
     * themselves to see changes.
     */
    override fun onLiveGiftSent(table: LGiftInfo?, sender: LRoomUserInfo?, recipient: LRoomUserInfo?, eventType: Int, recipients: List<LRoomUserInfo>?, php: JSONObject?) {
        super.onLiveGiftSent(table, sender, recipient, eventType, recipients, php)
    }

    override fun onLiveRedPacket(redPacket: LiveRoomRedPacket, php: JSONObject?) {
        super.onLiveRedPacket(redPacket, php)
    }

    override fun onLiveAnchorGiftPacketFinish(redPacket: LiveRoomRedPacket, now: Int, total: Int) {
        super.onLiveAnchorGiftPacketFinish(redPacket, now, total)
    }

    override fun onLiveAnchorGiftPacketNotify(redPacket: LiveRoomRedPacket, php: JSONObject?) {
        super.onLiveAnchorGiftPacketNotify(redPacket, php)
    }

    override fun onLiveSendAnchorGiftPacketResult(result: Int, message: String?, packet: LiveRoomRedPacket?, user: JSONObject?) {
        super.onLiveSendAnchorGiftPacketResult(result, message, packet, user)
    }

    override fun onLiveRedPacketsUpdate(list: ArrayList<LiveRoomRedPacket>?, php: JSONObject?) {
        super.onLiveRedPacketsUpdate(list, php)
    }

    override fun onLiveUserLeave(user: LRoomUserInfo?, php: JSONObject?) {
        super.onLiveUserLeave(user, php)
    }

    override fun onLiveRoomJoinFailed(type: Int, value: Int, text: String?) {
        super.onLiveRoomJoinFailed(type, value, text)
    }

    override fun onLiveEmojiResult(type: Int, text: String?, php: JSONObject?) {
        super.onLiveEmojiResult(type, text, php)
    }

    /**
     * The gift list pushed by the room is passed on unchanged and is not merged into
     * giftDetailList.
     */
    override fun onLiveGiftList(math: Int, version: Int, list: List<LGiftInfo>?) {
        super.onLiveGiftList(math, version, list)
    }

    override fun onLiveRemoveMicQueueItem(type: Int, user: LRoomUserInfo?, score: Int, roundNumber: JSONObject?) {
        super.onLiveRemoveMicQueueItem(type, user, score, roundNumber)
    }

    override fun onLiveOpenBoxResult(
            round: Int,
            uiProgress: Int,
            effectType: Int,
            remainingNumber: Int,
            totalNumber: Int,
            blockPositions: JSONObject?
    ) {
        super.onLiveOpenBoxResult(round, uiProgress, effectType, remainingNumber, totalNumber, blockPositions)
    }

    override fun onLiveSendGiftResult(userId: Int, text: String?, php: JSONObject?) {
        super.onLiveSendGiftResult(userId, text, php)
    }

    override fun onLiveCurrentCallInfo(user: LRoomUserInfo?, user2: LRoomUserInfo?, php: JSONObject?) {
        super.onLiveCurrentCallInfo(user, user2, php)
    }

    override fun onLiveCancelApplyCall(challenger: LRoomUserInfo?, challengee: LRoomUserInfo?, php: JSONObject?) {
        super.onLiveCancelApplyCall(challenger, challengee, php)
    }

    override fun onLiveCommMsg(type: Int, php: JSONObject?) {
        super.onLiveCommMsg(type, php)
    }

    override fun onLiveAnchorGiftPacketList(list: ArrayList<LiveRoomRedPacket>?, php: JSONObject?) {
        super.onLiveAnchorGiftPacketList(list, php)
    }

    override fun onLiveApplyCall(user: LRoomUserInfo?) {
        super.onLiveApplyCall(user)
    }

    override fun onLiveUserAdd(user: LRoomUserInfo?, php: JSONObject?) {
        super.onLiveUserAdd(user, php)
    }

    override fun onLiveCloseCall(user: LRoomUserInfo?, user2: LRoomUserInfo?, php: JSONObject?) {
        super.onLiveCloseCall(user, user2, php)
    }

    override fun onLiveConfirmApplyCall(user: LRoomUserInfo?, user2: LRoomUserInfo?, php: JSONObject?) {
        super.onLiveConfirmApplyCall(user, user2, php)
    }

    override fun onLiveCloseCallList(user: LRoomUserInfo?, php: JSONObject?) {
        super.onLiveCloseCallList(user, php)
    }

    override fun onLiveContribUsers(count: Int, version: Int, list: List<LRoomUserInfo>?) {
        super.onLiveContribUsers(count, version, list)
    }

    // On entering the room: loads the treasure group of the room (its id is the room's).
    override fun onLiveRoomJoined(treasureGroupId: Int, php: JSONObject?, users: List<LRoomUserInfo>?) {
        // Unlike the other callbacks, this one does not call the interface default, and it ignores
        // the php payload and the user list. The group id alone starts getGroupInfo(Int), whose
        // result arrives later on the groupInfo event.
        getGroupInfo(treasureGroupId)
    }

    override fun onLiveEmojiNotify(
            unused: Int,
            quadType: Int,
            challengerLeft: LRoomUserInfo?,
            challengerRight: LRoomUserInfo?,
            php: JSONObject?
    ) {
        super.onLiveEmojiNotify(unused, quadType, challengerLeft, challengerRight, php)
    }

    override fun onLiveUserText(
            key: String?,
            challengerLeft: LRoomUserInfo?,
            challengerRight: LRoomUserInfo?,
            php: JSONObject?
    ) {
        super.onLiveUserText(key, challengerLeft, challengerRight, php)
    }

    /**
     * The lucky box result goes to the interface default; no event in this model changes.
     */
    override fun onLiveLuckyBoxResult(result: Int, message: String?, roundNumber: JSONObject?, php: JSONObject?) {
        super.onLiveLuckyBoxResult(result, message, roundNumber, php)
    }
}
