/*
 * Shows and edits three automatic room replies: a welcome on join, thanks for a follow and thanks
 * for a gift, each with an on/off switch and a message text. The `mode` read from the launching
 * intent picks the data source. When it is 0, settings are fetched and changed through
 * `StageAssistViewModel` in coroutines on `scope`, and a successful change triggers a refetch that
 * the LiveData observer redraws. Any other mode reads `LiveRoomJNI.getCurrentRoomInfo()`, writes
 * with `LiveRoomJNI.changeRoomInfo`, and redraws whenever `roomListener` reports a room change.
 * Both paths build a `StageAssistInfo` and render it through `bindAssistInfo`. Tapping a row opens
 * `AutoResponseActivity`, and an OK result carrying a non-empty message reloads the screen.
 */
package com.quavovo.hsing.room.live.ui

import JNI.pack.LiveRoomJNI
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.valtemex.hsing.R
import com.valtemex.hsing.databinding.StageAssistBinding
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.activity.BasicActivity
import com.quavovo.hsing.room.live.base.EmptyRoomListener
import com.quavovo.hsing.room.live.bean.StageAssistInfo
import com.quavovo.hsing.room.live.control.LiveRoomService
import com.quavovo.hsing.room.live.viewmodel.StageAssistViewModel
import com.quavovo.hsing.switchbutton.SwitchButton
import com.quavovo.hsing.utils.TextUtil
import com.quavovo.hsing.utils.ToolbarHelper
import com.quavovo.hsing.views.CustomToast
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import java.util.Locale

class StageAssistActivity : BasicActivity(), View.OnClickListener {

    companion object {
        /**
         * Extra key under which the current `mode` is handed to `AutoResponseActivity`.
         */
        val ridKey = "rid"
    }

    /**
     * Assigned in onCreate before anything reads it; the switch listeners, `bindAssistInfo` and
     * `roomListener` all depend on it.
     */
    lateinit var binding: StageAssistBinding

    // 0: settings are changed through the view model; otherwise through the live room
    private var mode: Int = 0


    /**
     * Created on first access; `ViewModelProvider(this)` ties it to this activity, so it outlives
     * configuration changes.
     */
    val viewModel by lazy {
        ViewModelProvider(this).get(StageAssistViewModel::class.java)
    }

    /**
     * Coroutines here run on the main thread and may touch views; `onDestroy` cancels the scope so
     * pending requests stop with the screen.
     */
    private val scope = MainScope()

    public fun getMode() = mode

    /**
     * Each row opens the same editor with a different type constant. Request codes 0, 1 and 2
     * differ per row, but `onActivityResult` ignores them and reloads everything.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.clCustomWelcomeMsg -> {
                val intent = Intent(this, AutoResponseActivity::class.java)
                intent.putExtra(AutoResponseActivity.KEY_CUSTOM_TYPE, AutoResponseActivity.TYPE_WELCOME)
                intent.putExtra(ridKey, mode)
                startActivityForResult(intent, 0)
            }
            R.id.clCustomFocusThx -> {
                val intent = Intent(this, AutoResponseActivity::class.java)
                intent.putExtra(AutoResponseActivity.KEY_CUSTOM_TYPE, AutoResponseActivity.TYPE_FOLLOW)
                intent.putExtra(ridKey, mode)
                startActivityForResult(intent, 1)
            }
            R.id.clCustomGiftThx -> {
                val intent = Intent(this, AutoResponseActivity::class.java)
                intent.putExtra(AutoResponseActivity.KEY_CUSTOM_TYPE, AutoResponseActivity.TYPE_GIFT)
                intent.putExtra(ridKey, mode)
                startActivityForResult(intent, 2)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(
            this,
            R.layout.activity_live_stage_assist
        )
        ToolbarHelper.setBackTitle(
            toolbar,
            this,
            HSingApplication.getStringById(R.string.stage_assist_title),
            clickListener
        )
        binding.clickListener = this
        // The key comes from `BlackBlockActivity.getRid()`, not `ridKey`. If the extra is missing,
        // mode falls back to 0, the view-model path.
        mode = intent.getIntExtra(BlackBlockActivity.getRid(), 0)

        // In live-room mode the first render happens synchronously here, before the switch
        // listeners below are attached.
        loadAssistInfo()

        findViewById<SwitchButton>(R.id.ivEnableWelcomeMsg)
            .setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                    if (mode == 0) {
                        val fd = HashMap<String, Any>()
                        // The view-model path sends only the changed field, as 1 or 0.
                        fd["on_welcome_join"] = if (isChecked) 1 else 0
                        requestChangeAssistInfo(fd)
                    } else {
                        // Of the ten arguments, only the third carries the new value and the rest
                        // are -1 or empty strings. The follow and gift listeners place their value
                        // in the sixth and ninth positions instead.
                        LiveRoomJNI.changeRoomInfo(
                            "",
                            -1,
                            if (isChecked) 1 else 0,
                            "",
                            -1,
                            -1,
                            "",
                            -1,
                            -1,
                            -1
                        )
                    }
                }
            })

        findViewById<SwitchButton>(R.id.ivEnableFocusThx)
            .setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                    if (mode == 0) {
                        val fd = HashMap<String, Any>()
                        fd["on_follow_thanks"] = if (isChecked) 1 else 0
                        requestChangeAssistInfo(fd)
                    } else {
                        LiveRoomJNI.changeRoomInfo(
                            "",
                            -1,
                            -1,
                            "",
                            -1,
                            if (isChecked) 1 else 0,
                            "",
                            -1,
                            -1,
                            -1
                        )
                    }
                }
            })
        findViewById<SwitchButton>(R.id.ivEnableGiftThx)
            .setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                    if (mode == 0) {
                        val fd = HashMap<String, Any>()
                        fd["on_gift_thanks"] = if (isChecked) 1 else 0
                        requestChangeAssistInfo(fd)
                    } else {
                        LiveRoomJNI.changeRoomInfo(
                            "",
                            -1,
                            -1,
                            "",
                            -1,
                            -1,
                            "",
                            -1,
                            if (isChecked) 1 else 0,
                            -1
                        )
                    }
                }

            })
    }


    /**
     * Runs on the main scope. On success it refetches so the observer redraws. On failure a toast
     * appears only when the error message is non-empty, and a null result does nothing.
     */
    private fun requestChangeAssistInfo(params: HashMap<String, Any>) {
        scope.launch {
            val result = viewModel.changeFieldControlInfo(params)
            if (result?.data?.success == true) {
                viewModel.requestStageAssistInfo()
            } else if (result?.errorInfo?.message?.isNotEmpty() == true) {
                CustomToast.showPlainText(
                    HSingApplication.getInstance(),
                    result.errorInfo?.message
                )
            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled result, or an OK result whose message is missing or empty, leaves the screen
        // as it is.
        if (resultCode == Activity.RESULT_OK) {
            val customMsg = data?.getStringExtra(AutoResponseActivity.KEY_CUSTOM_MSG) ?: ""
            if (customMsg.isNotEmpty())
                loadAssistInfo()
        }
    }

    private fun loadAssistInfo() {
        if (mode == 0) {
            // The observer is bound to this activity's lifecycle, and null values are skipped.
            viewModel.stageAssistInfo
                .observe(this, Observer { res ->
                    res?.let {
                        binding.stageAssistInfo = it
                        bindAssistInfo(it)
                        // Applies the binding now rather than on the next frame, so the bound
                        // fields and the text set in `bindAssistInfo` appear together.
                        binding.executePendingBindings()
                    }
                })
            // Only starts the fetch; the data reaches the UI through the observer above.
            viewModel.requestStageAssistInfo()
        } else {
            // Registered only in live-room mode so onLiveRoomInfoChanged can redraw from the room state.
            LiveRoomService.getInstance().eventBus?.register(roomListener)
            // The property fields are passed in the constructor's order; `onLiveRoomInfoChanged`
            // repeats this same mapping.
            val roomInfo = LiveRoomJNI.getCurrentRoomInfo()
            roomInfo.propers.apply {
                val info = StageAssistInfo(
                    welcome_join,
                    on_welcome_join,
                    follow_thanks,
                    on_follow_thanks,
                    gift_thanks,
                    on_gift_thanks
                )
                binding.stageAssistInfo = info
                bindAssistInfo(info)
                binding.executePendingBindings()
            }
        }
    }


    /**
     * A switch is checked only when its flag converts to exactly 1; a null flag or any other value
     * leaves it unchecked.
     */
    private fun bindAssistInfo(info: StageAssistInfo) {
        findViewById<SwitchButton>(R.id.ivEnableWelcomeMsg).isChecked =
            info.on_welcome_join?.toInt() == 1
        findViewById<SwitchButton>(R.id.ivEnableFocusThx).isChecked =
            info.on_follow_thanks?.toInt() == 1
        findViewById<SwitchButton>(R.id.ivEnableGiftThx).isChecked =
            info.on_gift_thanks?.toInt() == 1

        // A non-empty custom text is inserted into the default template. A null or empty text
        // instead inserts a lowercased placeholder string from the resources.
        if (info.welcome_join?.isNotEmpty() == true) {
            binding.tvWelcomeMsg.text = TextUtil.format2(
                HSingApplication.getStringById(R.string.welcome_msg_default),
                info.welcome_join
            )
        } else {
            binding.tvWelcomeMsg.text = TextUtil.format2(
                HSingApplication.getStringById(R.string.welcome_msg_default),
                HSingApplication.getStringById(R.string.custom_welcome_msg).lowercase(Locale.getDefault())
            )
        }
        // Same rule as the welcome text. The follow and gift rows share the `custom_thx`
        // placeholder, while the welcome row uses `custom_welcome_msg`.
        if (info.follow_thanks?.isNotEmpty() == true) {
            binding.tvFocusThx.text = TextUtil.format2(
                HSingApplication.getStringById(R.string.focus_thx_default),
                info.follow_thanks
            )
        } else {
            binding.tvFocusThx.text = TextUtil.format2(
                HSingApplication.getStringById(R.string.focus_thx_default),
                HSingApplication.getStringById(R.string.custom_thx).lowercase(Locale.getDefault())
            )
        }
        if (info.gift_thanks?.isNotEmpty() == true) {
            binding.tvGiftThx.text = TextUtil.format2(
                HSingApplication.getStringById(R.string.gift_thx_default),
                info.gift_thanks
            )
        } else {
            binding.tvGiftThx.text = TextUtil.format2(
                HSingApplication.getStringById(R.string.gift_thx_default),
                HSingApplication.getStringById(R.string.custom_thx).lowercase(Locale.getDefault())
            )
        }
    }

    /**
     * Registered only in live-room mode, from `loadAssistInfo`, and unregistered in `onDestroy`.
     */
    private val roomListener = object : EmptyRoomListener() {

        override fun onLiveOpFailed(errorCode: Int, lianmaiNameEvent: String) {
            super.onLiveOpFailed(errorCode, lianmaiNameEvent)
            // The second argument is shown to the user as the toast text.
            CustomToast.showPlainText(baseContext, lianmaiNameEvent)
        }

        override fun onLiveRoomInfoChanged() {
            super.onLiveRoomInfoChanged()
            // Rebuilds from the current room state rather than from the event, using the same
            // mapping as `loadAssistInfo`.
            val roomInfo = LiveRoomJNI.getCurrentRoomInfo()
            roomInfo.propers.apply {
                val info = StageAssistInfo(
                    welcome_join,
                    on_welcome_join,
                    follow_thanks,
                    on_follow_thanks,
                    gift_thanks,
                    on_gift_thanks
                )
                binding.stageAssistInfo = info
                bindAssistInfo(info)
                binding.executePendingBindings()
            }

        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Cancelling first stops in-flight view-model calls before the views go away.
        scope.cancel()
        // Runs in both modes. A null `eventBus` makes the safe call a no-op.
        LiveRoomService.getInstance().eventBus?.unregister(roomListener)
    }
}
