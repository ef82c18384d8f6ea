/*
 * Holds requests that the server gates behind a verification code and releases them once a code is
 * accepted. requestConfig fills actions with the action names that need validation, and
 * matchesAction tests a name against that list. queryValidate parks a request in pending and asks
 * the server whether a code is needed. If the answer carries ret 1 and a url, a code dialog opens;
 * otherwise, or after checkCode succeeds, flushPending resends or redelivers every parked item.
 * The one shared instance is the HTTP callback for all three requests.
 */
package com.quavovo.hsing.utils

import android.text.TextUtils
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.event.EventBus
import com.quavovo.hsing.event.EventBus.EventMessage
import com.quavovo.hsing.event.IMEventDispatcher
import com.quavovo.hsing.model.ValidateData
import com.quavovo.hsing.utils.http.HttpUtils
import com.quavovo.hsing.utils.http.HttpUtils.HttpMethod
import com.quavovo.hsing.utils.http.HttpUtils.ResultCallback
import com.quavovo.hsing.views.CustomToast
import com.quavovo.hsing.views.ValidateCodeDialog
import org.json.JSONException
import org.json.JSONObject
import java.net.HttpURLConnection

class PendingValidator private constructor() : ResultCallback {
	private val actions = ArrayList<String>()
	private val pending = ArrayList<ValidateData>()
	/**
	 * actions and pending each have their own lock, so a config refresh does not wait on queue,
	 * flush or cancel.
	 */
	private val actionsLock = Any()
	private val pendingLock = Any()

	// requestType: 1 = validate.config, 2 = validate.query, 3 = validate.check
	override fun onResult(statusCode: Int, response: String?, requestType: Int, data: Any?) {
		// The requestType values match those passed in requestConfig, queryValidate and checkCode.
		// Any other value is ignored.
		when (requestType) {
			1 -> onConfigResponse(statusCode, response, data)
			2 -> onQueryResponse(statusCode, response, data)
			3 -> onCheckResponse(statusCode, response, data)
		}
	}

	/**
	 * 检查验证码是否正确，验证码是否需要验证，可以通过validate.query获取
	 *
	 * @param code   验证码
	 * @param action 验证码对应的action
	 */
	fun checkCode(action: String, code: String) {
		val param: MutableMap<String, Any> = HashMap()
		param["action"] = "validate.check"
		param["code"] = code
		param["from"] = action
		param["uid"] = HSingApplication.getContext().uid
		param["token"] = HSingApplication.getContext().token
		HttpUtils.request(UrlConfig.webIndexUrl, "validate.check", HttpMethod.POST, param, this@PendingValidator, 3, null)
	}

	/**
	 * Each parked HTTP request gets status 0 and an empty body along with its own taskId and info,
	 * so its caller sees a failure. Chat items are dropped without notice.
	 */
	fun cancelPending() {
		synchronized(pendingLock) {
			for (validateData in pending) {
				if (validateData is ValidateData.ValidateHTTP) {
					if (validateData.listener != null) {
						validateData.listener?.onResult(0, "", validateData.taskId, validateData.info)
					}
				}
			}
			pending.clear()
		}
	}

	fun requestConfig() {
		val param: MutableMap<String, Any> = HashMap()
		param["action"] = "validate.config"
		HttpUtils.request(UrlConfig.webIndexUrl, "validate.config", HttpMethod.POST, param, this@PendingValidator, 1, null)
	}

	fun matchesAction(action: String?): Boolean {
		synchronized(actionsLock) {
			for (element in actions) {
				// The match ignores case, so "Login" matches "login". A null action never matches.
				if (element.lowercase() == action?.lowercase()) {
					return true
				}
			}
			return false
		}
	}

	fun queryValidate(action: String, validateData: ValidateData) {
		// The item is queued before the query goes out so the reply handler finds it. The action
		// travels as the request's data and comes back in onQueryResponse.
		synchronized(pendingLock) { pending.add(validateData) }
		val param: MutableMap<String, Any> = HashMap()
		param["action"] = "validate.query"
		param["uid"] = HSingApplication.getContext().uid
		param["token"] = HSingApplication.getContext().token
		HttpUtils.request(UrlConfig.webIndexUrl, "validate.query", HttpMethod.POST, param, this@PendingValidator, 2, action)
	}

	private fun onCheckResponse(responseCode: Int, response: String?, data: Any?) {
		var ok = false
		var msg = ""
		val jRoot = if (responseCode == HttpURLConnection.HTTP_OK) try { JSONObject(response) } catch (e: JSONException) { e.printStackTrace(); null } else null
		if (jRoot != null && JsonUtils.isValid(jRoot)) {
			val jData = JsonUtils.getData(jRoot)
			ok = jData.optInt("ret") == 0
			msg = jData.optString("msg")
		}
		// On failure the parked items stay queued for another attempt or cancelPending. Event 6204
		// is posted either way, with success set to the outcome.
		if (ok) flushPending() else if (!TextUtils.isEmpty(msg)) CustomToast.showPlainText(HSingApplication.getContext(), msg)
		val msgEvent = EventMessage(6204)
		msgEvent.success = ok
		EventBus.getInstance().post(msgEvent)
	}

	private fun onConfigResponse(responseCode: Int, response: String?, data: Any?) {
		synchronized(actionsLock) {
			if (responseCode == HttpURLConnection.HTTP_OK) {
				try {
					val jRoot = JSONObject(response)
					if (!JsonUtils.isValid(jRoot)) return
					val jData = JsonUtils.getData(jRoot)
					// The list is cleared only after a valid response arrives. If validate is not
					// 1 it stays empty, so matchesAction returns false for every action.
					actions.clear()
					val needValidate = jData.optInt("validate") == 1
					if (!needValidate) return
					val jActions = jData.optJSONArray("action")
					val length = jActions.length()
					for (i in 0 until length) actions.add(jActions.get(i) as String)
				} catch (e: Exception) {
					e.printStackTrace()
				}
			}
		}
	}

	private fun onQueryResponse(responseCode: Int, response: String?, data: Any?) {
		var ret = 0
		var url: String? = null
		if (responseCode == HttpURLConnection.HTTP_OK) {
			try {
				val jRoot = JSONObject(response)
				if (JsonUtils.isValid(jRoot)) {
					val jData = JsonUtils.getData(jRoot)
					ret = jData.optInt("ret")
					url = jData.optString("url")
				}
			} catch (e: JSONException) {
				e.printStackTrace()
			}
		}
		// A non-200 status, bad JSON, a ret other than 1 or an empty url all lead to flushPending,
		// which sends the parked items without a code.
		if (ret == 1 && !TextUtils.isEmpty(url)) showDialog(data as String, url!!) else flushPending()
	}

	private fun flushPending() {
		synchronized(pendingLock) {
			for (vd in pending) {
				if (vd is ValidateData.ValidateHTTP) {
					// Each HTTP item is resent with its stored URL, method, params, listener,
					// headers and timeout.
					HttpUtils.requestAsync(vd.urlStr, vd.action, vd.requestMethod, vd.params, vd.listener, vd.taskId, vd.info, vd.headerMap, vd.timeout, vd.needSign, false)
				} else if (vd is ValidateData.ValidateChat) {
					IMEventDispatcher.getInstance().deliverMessage(vd.imm, vd.json, false, true)
				}
			}
			pending.clear()
		}
	}

	private fun showDialog(action: String, url: String) {
		val activity = ActivityLauncher.getCurrentActivity()
		// Without a live activity no dialog appears, and the items stay parked.
		if (activity != null && !activity.isFinishing) ValidateCodeDialog(activity, action, url).show()
	}

	companion object {
		private var instance: PendingValidator? = null

		fun getInstance(): PendingValidator {
			if (instance == null) {
				synchronized(PendingValidator::class.java) {
					if (instance == null) {
						instance = PendingValidator()
					}
				}
			}
			return instance!!
		}
	}
}
