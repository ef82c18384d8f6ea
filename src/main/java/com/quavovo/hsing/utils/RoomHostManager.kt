/*
 * Sends room-host requests to the web index endpoint and turns each reply into an event on the
 * app's EventBus. Every request method builds a GET parameter map with uid, token and an action
 * name, then passes HttpUtils a request id from 1 to 7 plus an optional tag. HttpUtils reports
 * back through onResult on this shared singleton, which dispatches on that id, parses the JSON
 * with ResponseParser and posts an EventMessage coded 601 to 606 or 610. Parsed payloads travel in
 * the nested data classes, so subscribers read results from message.data rather than from a return
 * value.
 */
package com.quavovo.hsing.utils

import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.event.EventBus
import com.quavovo.hsing.event.EventBus.EventMessage
import com.quavovo.hsing.model.KRoom
import com.quavovo.hsing.model.UserInfo
import com.quavovo.hsing.utils.http.HttpUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * 房主相关管理
 */
class RoomHostManager private constructor() : HttpUtils.ResultCallback {

    companion object {

        /**
         * Backing field for the lazily created singleton; the private setter keeps assignment
         * inside this class.
         */
        private var instance: RoomHostManager? = null
            private set

        /**
         * Creates the instance on first access with double-checked locking. The outer null test
         * skips the lock once the instance exists, and the inner test stops a thread that waited
         * on the lock from building a second one.
         */
        val instance1: RoomHostManager
            get() {
                if (instance == null) {
                    synchronized(RoomHostManager::class) {
                        if (instance == null) {
                            instance = RoomHostManager()
                        }
                    }
                }
                return instance!!
            }

        /**
         * Exposed as a static method so Java callers can write RoomHostManager.getInstance().
         */
        @JvmStatic
        fun getInstance(): RoomHostManager = instance1
    }

    //查询房主能力信息
    fun queryAbility(hostUid: Int) {
        // uid and token come from the application context, and the action string is sent both as a
        // parameter and as the second argument to HttpUtils.request.
        val paramsMap = HashMap<String, Any>()
        paramsMap["uid"] = HSingApplication.getContext().uid
        paramsMap["token"] = HSingApplication.getContext().token
        paramsMap["action"] = "RoomHost.Ability"
        paramsMap["host_uid"] = hostUid
        // Request id 1 selects the ability branch of onResult, and hostUid is the tag that comes
        // back in message.tag, so subscribers of event 601 can tell which host the reply belongs
        // to.
        HttpUtils.request(UrlConfig.webIndexUrl, "RoomHost.Ability", HttpUtils.HttpMethod.GET, paramsMap, this, 1, hostUid)
    }

    //申请成为K房房主
    fun applyForHost(roomId: Int) {
        val paramsMap = HashMap<String, Any>()
        paramsMap["uid"] = HSingApplication.getContext().uid
        paramsMap["token"] = HSingApplication.getContext().token
        paramsMap["action"] = "RoomHost.ApplyHost"
        paramsMap["rid"] = roomId
        // Request id 2 maps to event 602, which carries no data, only the success and networkError
        // flags.
        HttpUtils.request(UrlConfig.webIndexUrl, "RoomHost.ApplyHost", HttpUtils.HttpMethod.GET, paramsMap, this, 2, null)
    }

    //房主信息
    fun queryInfo(roomId: Int) {
        val paramsMap = HashMap<String, Any>()
        paramsMap["uid"] = HSingApplication.getContext().uid
        paramsMap["token"] = HSingApplication.getContext().token
        paramsMap["action"] = "RoomHost.Info"
        paramsMap["rid"] = roomId
        // Request id 3 maps to event 603, whose data is a ResultInfo when the reply is valid.
        HttpUtils.request(UrlConfig.webIndexUrl, "RoomHost.Info", HttpUtils.HttpMethod.GET, paramsMap, this, 3, null)
    }

    //开启或关闭申请功能
    fun switchApply(roomId: Int, op: Int) {
        val paramsMap = HashMap<String, Any>()
        paramsMap["uid"] = HSingApplication.getContext().uid
        paramsMap["token"] = HSingApplication.getContext().token
        paramsMap["action"] = "RoomHost.SwitchApply"
        paramsMap["rid"] = roomId
        paramsMap["op"] = op
        // op is passed as the tag so onResult can echo it back as ResultSwitch, and subscribers
        // learn which switch was attempted even when the call fails.
        HttpUtils.request(UrlConfig.webIndexUrl, "RoomHost.SwitchApply", HttpUtils.HttpMethod.GET, paramsMap, this, 4, op)
    }

    //获取申请列表
    fun queryApplyList(roomId: Int) {
        val paramsMap = HashMap<String, Any>()
        paramsMap["uid"] = HSingApplication.getContext().uid
        paramsMap["token"] = HSingApplication.getContext().token
        paramsMap["action"] = "RoomHost.ApplyList"
        paramsMap["rid"] = roomId
        // Request id 5 maps to event 605, which carries a ResultApplyList.
        HttpUtils.request(UrlConfig.webIndexUrl, "RoomHost.ApplyList", HttpUtils.HttpMethod.GET, paramsMap, this, 5, null)
    }

    //拒绝申请
    fun refuseApply(roomId: Int) {
        val paramsMap = HashMap<String, Any>()
        paramsMap["uid"] = HSingApplication.getContext().uid
        paramsMap["token"] = HSingApplication.getContext().token
        paramsMap["action"] = "RoomHost.RefuseApply"
        paramsMap["rid"] = roomId
        //目标用户uid
        paramsMap["apply_uid"] = 0
        // Request id 6 maps to event 606, with flags only.
        HttpUtils.request(UrlConfig.webIndexUrl, "RoomHost.RefuseApply", HttpUtils.HttpMethod.GET, paramsMap, this, 6, null)
    }

    //房主设置收益比例
    fun setHostRatio(roomId: Int, ratio: Int) {
        val paramsMap = HashMap<String, Any>()
        paramsMap["uid"] = HSingApplication.getContext().uid
        paramsMap["token"] = HSingApplication.getContext().token
        paramsMap["action"] = "RoomHost.setRoomHostRatio"
        paramsMap["rid"] = roomId
        paramsMap["ratio"] = ratio
        // Request id 7 maps to event 610.
        HttpUtils.request(UrlConfig.webIndexUrl, "RoomHost.setRoomHostRatio", HttpUtils.HttpMethod.GET, paramsMap, this, 7, null)
    }

    /**
     * Each branch posts one EventMessage. A non-200 status sets networkError. A valid response
     * sets success. Status 200 with an invalid body sets neither flag. If the body fails to parse
     * as JSON, the exception is printed and an event with neither flag set is posted.
     */
    override fun onResult(httpStatusCode: Int, result: String?, requestId: Int, tag: Any?) {
        // Dispatches on the request id that the sending method passed to HttpUtils; an id outside
        // 1 to 7 matches no branch, so nothing is posted.
        when (requestId) {
            1 -> try {
                var resultAbility: ResultAbility? = null
                // The message is built before the status check, so every path here posts event
                // 601, with message.data left null unless parsing succeeds.
                val message = EventMessage(601)
                if (httpStatusCode == 200) {
                    val root = JSONObject(result)
                    val effective = ResponseParser.isValid(root)
                    if (effective) {
                        val jsonResult = ResponseParser.getData(root)
                        // optLong gives 0 when the field is absent; the value is scaled by 1000,
                        // so 90 becomes 90000.
                        val timelong = jsonResult.optLong("timelong") * 1000
                        val earn = jsonResult.optInt("earn")
                        val ability = jsonResult.optInt("ability")
                        val rlist = ArrayList<KRoom>()
                        // optJSONArray returns null when rlist is missing or is not an array,
                        // which leaves rlist empty instead of failing.
                        val array = jsonResult.optJSONArray("rlist")
                        array?.let {
                            for (i in 0 until array.length()) {
                                (array.optJSONObject(i) as JSONObject).let {
                                    rlist.add(KRoom.parseToKRoom(it))
                                }
                            }
                        }
                        // Arguments follow the constructor order earn, timelong, ability, rlist,
                        // which differs from the order in which the fields were read.
                        resultAbility = ResultAbility(earn, timelong, ability, rlist)
                        message.success = true
                    }
                } else {
                    message.networkError = true
                }
                // Only the ability branch copies the tag onto the message, and its catch block
                // does the same, so a failed ability lookup still names its host.
                message.tag = tag
                message.data = resultAbility
                EventBus.getInstance().post(message)
            } catch (e: JSONException) {
                e.printStackTrace()
                val message = EventMessage(601)
                message.tag = tag
                EventBus.getInstance().post(message)
            }

            2 -> try {
                val message = EventMessage(602)
                if (httpStatusCode == 200) {
                    val root = JSONObject(result)
                    // Requests 2, 4 and 6 need both isValid and isSuccess to set success, while 1,
                    // 3, 5 and 7 need only isValid.
                    if (ResponseParser.isValid(root) && ResponseParser.isSuccess(root)) {
                        message.success = true
                    }
                } else {
                    message.networkError = true
                }
                EventBus.getInstance().post(message)
            } catch (e: JSONException) {
                e.printStackTrace()
                EventBus.getInstance().post(EventMessage(602))
            }

            3 -> try {
                val message = EventMessage(603)
                var resultInfo: ResultInfo? = null
                if (httpStatusCode == 200) {
                    val root = JSONObject(result)
                    val effective = ResponseParser.isValid(root)
                    if (effective) {
                        val jsonResult = ResponseParser.getData(root)
                        val ratio = jsonResult.optInt("ratio")
                        // Only the value 1 counts as on; 0, any other number or a missing field
                        // gives false.
                        val applyOn = jsonResult.optInt("host_apply_on") == 1
                        // apply_st is kept as a raw number, and optInt yields 0 when it is
                        // missing.
                        val applyState = jsonResult.optInt("apply_st")
                        val ulist = ArrayList<UserInfo>()
                        val array = jsonResult.optJSONArray("ulist")
                        array?.let {
                            for (i in 0 until array.length()) {
                                (array.optJSONObject(i) as JSONObject).let {
                                    ulist.add(UserInfo.parseFromJson(it))
                                }
                            }
                        }
                        resultInfo = ResultInfo(ratio, applyOn, applyState, ulist)
                        message.success = true
                    }
                } else {
                    message.networkError = true
                }
                message.data = resultInfo
                EventBus.getInstance().post(message)
            } catch (e: JSONException) {
                e.printStackTrace()
                EventBus.getInstance().post(EventMessage(603))
            }

            4 -> try {
                val message = EventMessage(604)
                // The tag is the op that switchApply passed; the cast relies on request id 4 being
                // used only with an Int tag.
                val resultSwitch = ResultSwitch(tag as Int)
                if (httpStatusCode == 200) {
                    val root = JSONObject(result)
                    if (ResponseParser.isValid(root) && ResponseParser.isSuccess(root)) {
                        message.success = true
                    }
                } else {
                    message.networkError = true
                }
                message.data = resultSwitch
                EventBus.getInstance().post(message)
            } catch (e: JSONException) {
                e.printStackTrace()
                val message = EventMessage(604)
                // The parse-failure path still attaches the op, so a 604 subscriber can read it in
                // every case.
                message.data = ResultSwitch(tag as Int)
                EventBus.getInstance().post(message)
            }

            5 -> try {
                val message = EventMessage(605)
                var resultApplyList: ResultApplyList? = null
                if (httpStatusCode == 200) {
                    val root = JSONObject(result)
                    val effective = ResponseParser.isValid(root)
                    if (effective) {
                        val jsonResult = ResponseParser.getData(root)
                        val ulist = ArrayList<UserInfo>()
                        val array = jsonResult.optJSONArray("ulist")
                        array?.let {
                            for (i in 0 until array.length()) {
                                (array.optJSONObject(i) as JSONObject).let {
                                    ulist.add(UserInfo.parseFromJson(it))
                                }
                            }
                        }
                        // An absent ulist array still yields a ResultApplyList with an empty list,
                        // so a successful reply with no applicants differs from a failure, where
                        // data stays null.
                        resultApplyList = ResultApplyList(ulist)
                        message.success = true
                    }
                } else {
                    message.networkError = true
                }
                message.data = resultApplyList
                EventBus.getInstance().post(message)
            } catch (e: JSONException) {
                e.printStackTrace()
                EventBus.getInstance().post(EventMessage(605))
            }

            6 -> try {
                val message = EventMessage(606)
                if (httpStatusCode == 200) {
                    val root = JSONObject(result)
                    if (ResponseParser.isValid(root) && ResponseParser.isSuccess(root)) {
                        message.success = true
                    }
                } else {
                    message.networkError = true
                }
                EventBus.getInstance().post(message)
            } catch (e: JSONException) {
                e.printStackTrace()
                EventBus.getInstance().post(EventMessage(606))
            }

            7 -> try {
                val message = EventMessage(610)
                if (httpStatusCode == 200) {
                    val root = JSONObject(result)
                    // Success here depends only on isValid, and event 610 carries no data.
                    if (ResponseParser.isValid(root)) {
                        ResponseParser.getData(root)
                        message.success = true
                    }
                } else {
                    message.networkError = true
                }
                EventBus.getInstance().post(message)
            } catch (e: JSONException) {
                e.printStackTrace()
                EventBus.getInstance().post(EventMessage(610))
            }
        }
    }

    //切换房间的房主申请开关
    data class ResultSwitch(val op: Int)

    //查询申请列表
    data class ResultApplyList(val ulist: ArrayList<UserInfo>)

    //查询房主能力信息
    data class ResultAbility(
            val earn: Int,
            val timelong: Long,
            val ability: Int,
            val rlist: ArrayList<KRoom>) {
    }

    /**
     * Payload of event 603. ratio and applyState are the raw ratio and apply_st numbers, and
     * applyOn is true only when host_apply_on was 1. ulist holds the parsed users and is empty
     * when the array was absent.
     */
    data class ResultInfo(
            val ratio: Int,
            val applyOn: Boolean,
            val applyState: Int,
            val ulist: ArrayList<UserInfo>)
}
