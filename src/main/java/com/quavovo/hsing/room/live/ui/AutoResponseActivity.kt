/*
 * Lets the user edit one of three automatic reply messages (welcome, follow thanks, gift thanks),
 * shows a length/30 counter, then saves the text and returns it to the caller. The custom-type
 * extra picks the title and hint, and the stage extra picks how the text is saved. When the stage
 * extra is nonzero, the text goes synchronously to LiveRoomJNI.changeRoomInfo. When it is zero, a
 * coroutine sends it through the view model and finishes only on reported success. Either way the
 * result is RESULT_OK with the text under KEY_CUSTOM_MSG.
 */
package com.quavovo.hsing.room.live.ui

import JNI.pack.LiveRoomJNI

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider

import com.valtemex.hsing.R
import com.valtemex.hsing.databinding.InputBaseBinding
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.activity.BasicActivity
import com.quavovo.hsing.room.live.viewmodel.StageAssistViewModel
import com.quavovo.hsing.utils.ScreenUtil
import com.quavovo.hsing.utils.ToolbarHelper
import com.quavovo.hsing.views.CustomToast

import java.util.HashMap

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class AutoResponseActivity: BasicActivity() {
    lateinit var binding: InputBaseBinding
    val viewModel by lazy {
        ViewModelProvider(this).get(StageAssistViewModel::class.java)
    }
    val scope = MainScope()
    lateinit var tvSave: TextView
    /**
     * Defaults to 0, which is TYPE_WELCOME. It stays that way when the intent carries no type.
     */
    var customType :Int ?=0
    var stageType :Int ?=0

    companion object{
        val TYPE_WELCOME = 0
        val TYPE_FOLLOW = 1
        val TYPE_GIFT = 2
        val KEY_CUSTOM_TYPE =  "key_custom_type"
        val KEY_CUSTOM_MSG =  "key_custom_msg"

    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this,R.layout.activity_live_auto_response)


        // getIntExtra falls back to 0, so a missing extra behaves as TYPE_WELCOME. A value outside
        // 0..2 keeps the welcome title and hint set below, but saving then sets nothing for that
        // type.
        customType = intent?.getIntExtra(KEY_CUSTOM_TYPE,0)
        stageType = intent?.getIntExtra(StageAssistActivity.ridKey,0)

        var titleRes = R.string.custom_welcome_msg
        var tipRes = R.string.custom_welcome_msg_hint
        when(customType){
            TYPE_WELCOME->{
                titleRes = R.string.custom_welcome_msg
                tipRes = R.string.custom_welcome_msg_hint
            }
            TYPE_FOLLOW->{
                titleRes = R.string.custom_focus_thx
                tipRes = R.string.custom_focus_thx_hint
            }
            TYPE_GIFT->{
                titleRes = R.string.custom_gift_thx
                tipRes = R.string.custom_gift_thx_hint
            }
        }
        ToolbarHelper.setBackTitle(findViewById<Toolbar>(R.id.toolbar)!!,this, HSingApplication.getResString(titleRes),clickListener)
        initOptionMenu()
        binding.etInput.hint = HSingApplication.getResString(tipRes)
        // tvSave is lateinit and is only assigned inside initOptionMenu, so that call must stay
        // above this line or this read throws.
        tvSave.isActivated = binding.etInput.text.toString().isNotEmpty()
        binding.titleText.text = "0/30"

        binding.etInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                // Typing "hello" shows "5/30". The counter only displays the length and does not
                // limit input here.
                binding.titleText.text="${editable.toString().length}/30"
                tvSave.isActivated = editable.toString().isNotEmpty()
            }

            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the scope stops a pending view-model save from calling setResult or finish
        // after the activity is gone.
        scope.cancel()
    }

    fun initOptionMenu() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)!!
        val etInput = findViewById<EditText>(R.id.etInput)!!
        // Inflated without a parent, so its sizing comes from the Toolbar.LayoutParams built next.
        tvSave = layoutInflater.inflate(R.layout.textview_option_save, null) as TextView
        val params = Toolbar.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ScreenUtil.dpToPx(22.5f)
        )
        params.gravity = Gravity.END
        params.marginEnd = ScreenUtil.dpToPx(15f)
        toolbar.addView(tvSave, params)

        tvSave.text = HSingApplication.getResString(R.string.done)

        tvSave.setOnClickListener{
            // A nonzero stage value takes the native path. Zero takes the view-model path in the
            // else branch.
            if(stageType != 0){
                // Only this path refuses empty input. The view-model path sends even an empty
                // string.
                if(binding.etInput.text.toString().isNotEmpty()){
                    when(customType){
                        // The ten arguments form three groups of text, 1, -1, plus a final -1. The
                        // group matching customType gets the text and 1, and the other groups get
                        // "" and -1.
                        TYPE_WELCOME ->LiveRoomJNI.changeRoomInfo(etInput.text.toString(), 1, -1,
                            "", -1, -1,"", -1, -1, -1)
                        TYPE_FOLLOW ->LiveRoomJNI.changeRoomInfo("",-1,-1,
                            etInput.text.toString(), 1, -1, "", -1, -1, -1)
                        TYPE_GIFT ->LiveRoomJNI.changeRoomInfo("", -1, -1,
                            "", -1, -1,etInput.text.toString(), 1, -1, -1)
                    }
                    // The activity finishes right away, without waiting for any result from the
                    // native call.
                    setResult(Activity.RESULT_OK,Intent().putExtra(KEY_CUSTOM_MSG,etInput.text.toString()))
                    finish()
                }
            }
            else{
                // MainScope runs on the main thread, so setResult, finish and the toast after the
                // suspend call run there too.
                scope.launch {
                    val map = HashMap<String, Any>()
                    when(customType) {
                        TYPE_WELCOME -> map["welcome_join"] = etInput.text.toString()
                        TYPE_FOLLOW -> map["follow_thanks"] = etInput.text.toString()
                        TYPE_GIFT -> map["gift_thanks"] = etInput.text.toString()
                    }
                    val res = viewModel.changeFieldControlInfo(map)
                    val successRes = res?.data
                    // Success needs a non-null response, non-null data and a true success flag.
                    // Anything else keeps the activity open.
                    if (res != null && successRes != null && successRes.success) {
                        setResult(Activity.RESULT_OK,Intent().putExtra(KEY_CUSTOM_MSG,etInput.text.toString()))
                        finish()
                    } else if (res != null) {
                        if (res.errorInfo != null && res.errorInfo.message != null && res.errorInfo.message.isNotEmpty()) {
                            CustomToast.showPlainText(HSingApplication.getInstance(), res.errorInfo?.message)
                        }
                    }
                }
            }
        }
    }
}
