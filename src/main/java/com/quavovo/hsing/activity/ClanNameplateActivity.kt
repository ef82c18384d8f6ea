/*
 * Lets the user edit their clan alias, up to five characters, and save it to the server.
 * `onCreate` loads the cached self `UserInfo` and the clan fid from the intent, then builds the
 * views. Each edit updates a length counter and enables confirm only for non-empty text. Confirm
 * sends a `family.updateBaseInfo` GET request. On success, the cached user info is updated, event
 * 6828 is posted with the new alias and fid, and the screen closes.
 */
package com.quavovo.hsing.activity

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import com.valtemex.hsing.R
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.event.EventBus
import com.quavovo.hsing.model.UserInfo
import com.quavovo.hsing.base.ext.dpToPxFloat
import com.quavovo.hsing.base.ext.gone
import com.quavovo.hsing.base.ext.visible
import com.quavovo.hsing.utils.BackgroundBuilder
import com.quavovo.hsing.utils.KeyboardUtils
import com.quavovo.hsing.utils.ReportUtil
import com.quavovo.hsing.utils.ResponseParser
import com.quavovo.hsing.utils.ToolbarHelper
import com.quavovo.hsing.utils.UrlConfig
import com.quavovo.hsing.utils.UserInfoManager
import com.quavovo.hsing.utils.http.HttpUtils
import com.quavovo.hsing.views.InputLengthFilter
import com.quavovo.hsing.views.LoadingDialogView
import org.json.JSONObject
import java.util.HashMap
import java.util.Locale

class ClanNameplateActivity : BasicActivity(), TextWatcher, View.OnClickListener {
    private lateinit var editText: EditText
    private lateinit var limitTv: TextView
    private lateinit var errorTv: TextView
    private lateinit var tipTv: TextView
    private lateinit var confirmTv: TextView
    private lateinit var loadingView: LoadingDialogView
    /**
     * Taken from the `clan_fid` intent extra. It stays 0 when the extra is absent, and that 0 is
     * still sent as `fid`.
     */
    private var clanFid: Int = 0
    /**
     * Filled by `loadUserInfo`. It is read by `initViews` and written back after a successful
     * save.
     */
    private lateinit var myUserInfo: UserInfo


    /**
     * 读取clan对应的fid
     */
    private fun readClanFid() {
        clanFid = intent.getIntExtra("clan_fid", 0)
    }

    private fun loadUserInfo() {
        myUserInfo = UserInfoManager.getInstance().selfUserInfo
    }

    private fun initViews() {
        ToolbarHelper.setBackTitle(toolbar, this, HSingApplication.getStringById(R.string.clan_nameplate), clickListener)
        editText = findViewById(R.id.edit)
        limitTv = findViewById(R.id.limit)
        errorTv = findViewById(R.id.error)
        tipTv = findViewById(R.id.tip)
        confirmTv = findViewById(R.id.confirm)
        loadingView = findViewById(R.id.loading)
        loadingView.setOnClickListener(this)
        BackgroundBuilder
                .create(editText)
                .setSolidColor(Color.WHITE, dpToPxFloat(10))
        // Sets the counter before any edit, from the current alias length and the limit of 5. An
        // alias "abc" fills the format with 3 and 5.
        limitTv.text = String.format(Locale.US, HSingApplication.getStringById(R.string.d_d), myUserInfo.familyAlias.length, 5)
        tipTv.text = HSingApplication.getStringById(R.string.clan_nameplate_edit_tip)
        // The watcher is attached before `setText` below. That `setText` then runs
        // `afterTextChanged`, which replaces the counter and the disabled state set here, so a
        // non-empty alias starts with confirm enabled.
        editText.addTextChangedListener(this)
        // The limit of 5 here must match the 5 used in both counter strings.
        editText.filters = arrayOf(InputLengthFilter(5))
        // The keyboard is requested after a short delay rather than right away during setup.
        editText.postDelayed({
            KeyboardUtils.showKeyboard(editText)
        }, 100)
        confirmTv.setOnClickListener(this)
        with(confirmTv) {
            text = HSingApplication.getStringById(R.string.confirm)
            isEnabled = false
        }
        with(editText) {
            setText(myUserInfo.familyAlias)
            // Puts the cursor after the prefilled alias.
            setSelection(text.length)
        }
    }

    /**
     * Shows the loading view, then sends the text as `name_alias` together with the session `uid`,
     * `token` and `fid`. The same text is also passed as the request's last argument.
     */
    private fun submitAlias() {
        loadingView.show()
        val params = HashMap<String, Any>()
        params["action"] = "family.updateBaseInfo"
        params["uid"] = HSingApplication.getContext().uid
        params["token"] = HSingApplication.getContext().token
        params["fid"] = clanFid
        params["name_alias"] = editText.text.toString()
        HttpUtils.request(UrlConfig.webIndexUrl, "family.updateBaseInfo", HttpUtils.HttpMethod.GET, params
                , object : HttpUtils.ResultCallback {
            override fun onResult(code: Int, result: String?, responseCode: Int, obj: Any?) {
                // The reply can arrive after the screen has started closing, so views are left
                // untouched then.
                if (isFinishing || isDestroyed) {
                    return
                }
                loadingView.hide()
                // Only code 200 is handled. Any other code just hides the loading view, and no
                // error is shown.
                when (code) {
                    200 -> {
                        val json = JSONObject(result)
                        if (ResponseParser.isSuccess(json)) {
                            //成功
                            val respJson = ResponseParser.getResponseData(json)
                            if (respJson != null) {
                                val res = respJson.optInt("result")
                                val msg = respJson.optString("msg")
                                // Both `result` 0 and `msg` equal to `success` are needed. A
                                // successful envelope without them changes nothing and shows
                                // nothing.
                                if (res == 0 && TextUtils.equals(msg, "success")) {
                                    // `obj` is cast to `String` and taken as the saved alias. It
                                    // is stored locally, sent in the event and added to the
                                    // analytics map.
                                    myUserInfo.familyAlias = obj as String
                                    UserInfoManager.getInstance().updateUserInfo(myUserInfo)
                                    val event = EventBus.EventMessage(6828)
                                    event.payload = obj
                                    event.fid = clanFid
                                    EventBus.getInstance().post(event)
                                    finish()
                                    val eventMap = HashMap<String, String>()
                                    eventMap["click_content"] = "\u6210\u529f\u4fee\u6539\u5bb6\u65cf\u94ed\u724c"
                                    eventMap["family_alias"] = obj as String
                                    ReportUtil.trackAppClick(eventMap)
                                }
                            }
                        } else {
                            // Shows the server's error text under the field. A null message leaves
                            // the error view as it was.
                            showError(ResponseParser.getErrorMsg(json))
                        }
                    }
                }
            }

        }, 0, editText.text.toString())

    }

    private fun showError(msg: String?) {
        // Only a non-null message reveals the error view. An empty string still makes it visible
        // with no text.
        msg?.let {
            errorTv.visible()
            errorTv.text = msg
        }
    }

    /**
     * Runs on every edit. It hides any earlier error, refreshes the counter with the new length,
     * and disables confirm when the field is empty.
     */
    override fun afterTextChanged(s: Editable?) {
        s?.let {
            errorTv.gone()
            limitTv.text = String.format(Locale.US, HSingApplication.getStringById(R.string.d_d), s.length, 5)
            confirmTv.isEnabled = s.isNotEmpty()
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }


    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.confirm -> {
                // Passes an empty, non-null message before the request starts. This shows the
                // error view with no text.
                showError("")
                KeyboardUtils.hideKeyboard(editText)
                submitAlias()
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_clan_nameplate)
        // Must run before `initViews`, which reads the lateinit `myUserInfo`.
        loadUserInfo()
        readClanFid()
        initViews()
    }


    /**
     * Touches that reach the activity itself hide the soft keyboard of whatever view has focus.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        val view = currentFocus
        if (view != null) {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.applicationWindowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
        return super.onTouchEvent(event)
    }
}
