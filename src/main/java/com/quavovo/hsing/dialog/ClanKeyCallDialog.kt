/*
 * Shows a fixed-width dialog where a clan member writes a short notice and, optionally, a room id,
 * then asks the server to call the clan's members. Once the fragment is attached, the arguments
 * are read, the views are bound and the remaining call count is fetched, in that order. The send
 * button turns on only when the notice is non-empty, the clan level is at least 10 and the fetched
 * count is above zero. A successful call shows a toast and closes the dialog, and each send also
 * reports a click event.
 */
package com.quavovo.hsing.dialog

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.valtemex.hsing.R
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.model.Clan
import com.quavovo.hsing.utils.KeyboardUtils
import com.quavovo.hsing.utils.JsonResponseUtil
import com.quavovo.hsing.utils.ScreenUtil
import com.quavovo.hsing.utils.ReportUtil
import com.quavovo.hsing.utils.ApiConfig
import com.quavovo.hsing.utils.http.HttpUtils
import com.quavovo.hsing.views.LoadingDialogView
import com.quavovo.hsing.views.ToastUtil
import org.json.JSONObject
import java.util.HashMap
import java.util.Locale

/**
 * Callers build it through newInstance, so the settings travel in the arguments bundle and survive
 * recreation.
 */
class ClanKeyCallDialog : DialogFragment(), View.OnClickListener {

    private lateinit var rootView: View
    private lateinit var titleTv: TextView
    private lateinit var cancelIv: ImageView
    private lateinit var contentTitleTv: TextView
    private lateinit var contentEdit: EditText
    private lateinit var contentLimitTv: TextView
    private lateinit var kroomIdTitleTv: TextView
    private lateinit var kroomIdTipTv: TextView
    private lateinit var kroomIdEdit: EditText
    private lateinit var tipTv: TextView
    private lateinit var sendTv: TextView
    private lateinit var loadingView: LoadingDialogView
    /**
     * Set only by readArguments from the serialized clan; the id and level are copied out of it so
     * the later code doesn't read the clan again.
     */
    private lateinit var clan: Clan
    private var clanFid = 0
    private var level = 0
    private var kroomId = 0
    private var from = 0 // 入口，0:家族主页，非0:K房更多菜单
    private var showKroomId = false
    /**
     * Starts at 0 and is replaced only by the fetch reply, so sending stays off until that reply
     * reports a positive count.
     */
    private var callNum = 0

    /**
     * This runs after onCreateView, so rootView is already inflated when initViews looks up the
     * children. readArguments must come first because initViews reads level, kroomId and
     * showKroomId, and fetchCallNum reads clanFid.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        readArguments()
        initViews()
        fetchCallNum()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.RoomRedEnvelopeDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.layout_clan_key_call, container, false)
        return rootView
    }

    override fun onStart() {
        super.onStart()
        // The window is not available until the dialog is started, which is why the sizing happens
        // here and not in onCreate.
        val dialog = dialog
        val window = dialog?.window
        if (window != null) {
            val params = window.attributes
            // The dim flag is set with a zero amount, and setDimAmount below then raises it, so
            // the final dim behind the dialog is 0.5.
            params.dimAmount = 0f
            params.flags = params.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
            // The 264 dp width becomes pixels for the current screen, and the height wraps the
            // content.
            params.width = ScreenUtil.dpToPx(264f)
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            window.attributes = params
            window.setDimAmount(0.5f)
        }
    }

    /**
     * Below level 10 the fixed tip1 text is shown and the count is ignored. From level 10 up, the
     * count fills tip2, so a count of 3 puts 3 into that format.
     */
    private fun updateTipText(callNum: Int) {
        if (level < 10) {
            tipTv.text = HSingApplication.getStringById(R.string.clan_key_call_tip1)
        } else {
            val tipText = String.format(Locale.US, HSingApplication.getStringById(R.string.clan_key_call_tip2), callNum)
            tipTv.text = tipText
        }
    }

    private fun sendCallRequest() {
        loadingView.show()

        val map: MutableMap<String, Any> = HashMap()
        map["action"] = "family.callFamilyMember"
        map["uid"] = HSingApplication.getContext().uid
        map["token"] = HSingApplication.getContext().token
        map["msg"] = contentEdit.text.toString()
        // The room id is sent as whatever text the field holds, even when the field is hidden, in
        // which case it still carries kroomId from newInstance.
        map["rid"] = kroomIdEdit.text.toString()
        map["fid"] = clanFid
        HttpUtils.request(ApiConfig.webIndexUrl, "family.callFamilyMember", HttpUtils.HttpMethod.GET, map, object : HttpUtils.ResultCallback {
            override fun onResult(statusCode: Int, response: String?, requestTag: Int, cookies: Any?) {
                // The loader is hidden for every reply. Only ret 1 together with msg "ok" leads to
                // the toast and dismissal, and any other reply leaves the dialog open.
                loadingView.hide()
                if (statusCode == 200) {
                    val json = JSONObject(response)
                    if (JsonResponseUtil.isSuccess(json)) {
                        val jsonObject = JsonResponseUtil.getResponseData(json)
                        if (jsonObject != null) {
                            val ret = jsonObject.optInt("ret")
                            val msg = jsonObject.optString("msg")
                            if (ret == 1 && TextUtils.equals(msg, "ok")) {
                                ToastUtil.showPlainText(context, HSingApplication.getStringById(R.string.clan_key_call_tip3))
                                dismiss()
                            }
                        }
                    }
                }
            }
        }, 0, null)
        //tracker 点击log 上报
        val trackDataMapHashMap = HashMap<String, String>()
        // The report is built right after the request is queued, so it is sent whether or not the
        // call succeeds. The label depends only on whether the entry point is 0.
        trackDataMapHashMap["click_content"] = if (from == 0) "点击家族主页-一键召唤并发送召唤" else "点击K房更多菜单-一键召唤并发送召唤"
        trackDataMapHashMap["clan_id"] = clanFid.toString()
        trackDataMapHashMap["room_id"] = kroomIdEdit.text.toString()
        ReportUtil.trackAppClick(trackDataMapHashMap)
    }

    private fun readArguments() {
        val bundle = arguments
        if (bundle != null) {
            // These keys must match the ones newInstance writes, or the cast and the reads will
            // not find the values.
            clan = bundle.getSerializable("clan") as Clan
            clanFid = clan.fid
            level = clan.levelInfo.level
            kroomId = bundle.getInt("kroom_id")
            showKroomId = bundle.getBoolean("show_kroom_id")
            from = bundle.getInt("from")
        }
    }

    private fun initViews() {
        titleTv = rootView.findViewById(R.id.title)
        cancelIv = rootView.findViewById(R.id.cancel)
        contentTitleTv = rootView.findViewById(R.id.content_title)
        contentEdit = rootView.findViewById(R.id.et_content)
        contentLimitTv = rootView.findViewById(R.id.et_content_num_limit)
        kroomIdTitleTv = rootView.findViewById(R.id.kroom_id_title)
        kroomIdTipTv = rootView.findViewById(R.id.kroom_id_tip)
        kroomIdEdit = rootView.findViewById(R.id.et_kroom_id)
        tipTv = rootView.findViewById(R.id.tip)
        sendTv = rootView.findViewById(R.id.send)
        loadingView = rootView.findViewById(R.id.loading_view)

        // 文案相关
        titleTv.text = HSingApplication.getStringById(R.string.call_members)
        contentTitleTv.text = HSingApplication.getStringById(R.string.notify_content)
        kroomIdTitleTv.text = HSingApplication.getStringById(R.string.kroom_id_select_write)
        kroomIdTipTv.text = HSingApplication.getStringById(R.string.id_no_exist)
        sendTv.text = HSingApplication.getStringById(R.string.clan_key_call_send)
        // The tip starts with a count of 0 and is updated once fetchCallNum replies.
        updateTipText(0)

        cancelIv.setOnClickListener(this)
        sendTv.setOnClickListener(this)
        // Sending stays disabled until one of the text watchers below re-checks the content, the
        // level and the count.
        sendTv.isEnabled = false
        kroomIdTitleTv.visibility = if (showKroomId) View.VISIBLE else View.GONE
        // The cursor stays hidden until the content field is tapped, as handled in onClick.
        contentEdit.isCursorVisible = false
        contentEdit.setOnClickListener(this)
        contentEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(ed: Editable?) {
                // This shows the current length against the fixed 20, so typing "hello" formats 5
                // and 20 into the d_d string.
                contentLimitTv.text = String.format(Locale.US, getString(R.string.d_d),
                        contentEdit.text.length, 20)
                // This rule is repeated in the room id watcher, so editing either field re-checks
                // it. The room id text plays no part in it.
                sendTv.isEnabled = contentEdit.text.isNotEmpty() && level >= 10 && callNum > 0
            }
        })
        kroomIdEdit.visibility = if (showKroomId) View.VISIBLE else View.GONE
        // The initial id is filled in before the watcher is attached, so this does not hide the id
        // tip. Only the user's own edits hide it.
        kroomIdEdit.setText(kroomId.toString())
        kroomIdEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(editable: Editable?) {
                // Any edit to the room id hides the tip.
                kroomIdTipTv.visibility = View.GONE
                sendTv.isEnabled = contentEdit.text.isNotEmpty() && level >= 10 && callNum > 0
            }
        })
    }

    /**
     * This asks the server how many calls the clan has left. A 200 reply with success data stores
     * callNum and refreshes the tip, and any other reply only hides the loader and keeps the count
     * at 0.
     */
    private fun fetchCallNum() {
        loadingView.show()

        val map: MutableMap<String, Any> = HashMap()
        map["action"] = "family.getFamilyCallNum"
        map["uid"] = HSingApplication.getContext().uid
        map["token"] = HSingApplication.getContext().token
        map["fid"] = clanFid
        HttpUtils.request(ApiConfig.webIndexUrl, "family.getFamilyCallNum", HttpUtils.HttpMethod.GET, map, object : HttpUtils.ResultCallback {
            override fun onResult(statusCode: Int, response: String?, requestTag: Int, cookies: Any?) {
                loadingView.hide()
                if (statusCode == 200) {
                    val json = JSONObject(response)
                    if (JsonResponseUtil.isSuccess(json)) {
                        val jsonObject = JsonResponseUtil.getResponseData(json)
                        if (jsonObject != null) {
                            callNum = jsonObject.optInt("callNum")
                            updateTipText(callNum)
                        }
                    }
                }
            }
        }, 0, null)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.cancel -> {
                dismiss()
            }
            R.id.send -> {
                sendCallRequest()
                // The keyboard is hidden after the request has been started. The dialog itself
                // stays open until the success reply dismisses it.
                KeyboardUtils.hideKeyboard(v)
            }
            R.id.et_content -> {
                contentEdit.isCursorVisible = true
            }
        }
    }

    companion object {
        /**
         * Every setting goes into the arguments bundle rather than into fields, so a recreated
         * fragment can read it again in readArguments.
         */
        fun newInstance(clan: Clan, kroomId: Int, showKroomId: Boolean, from: Int): ClanKeyCallDialog {
            val dialog = ClanKeyCallDialog()
            val bundle = Bundle()
            bundle.putSerializable("clan", clan)
            bundle.putInt("kroom_id", kroomId)
            bundle.putBoolean("show_kroom_id", showKroomId)
            bundle.putInt("from", from)
            dialog.arguments = bundle
            return dialog
        }
    }
}
