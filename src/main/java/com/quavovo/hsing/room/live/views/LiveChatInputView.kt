/*
 * Shows a chat input overlay for a live room, with a text field, an emoji panel and a send action,
 * and keeps it above the soft keyboard. Events from the shared LiveRoomStateViewModel open the
 * input: confirmed opens it with sendToRoom false, closeFlag opens it with sendToRoom true, and
 * selectedUser opens it in mention mode. Sending filters the text through SensitiveWordFilter and
 * routes it by sendToRoom. A global layout listener, added on attach and removed on detach,
 * watches the window's visible frame and moves the view's bottom margin up by the keyboard height.
 * binding.selected records whether the emoji panel is shown instead of the keyboard.
 */
package com.quavovo.hsing.room.live.views

import android.content.Context
import android.graphics.Rect
import android.text.Editable
import android.text.Selection
import android.text.Spannable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.valtemex.hsing.R
import com.valtemex.hsing.databinding.EmojiPanelBinding
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.model.LRoomUserInfo
import com.quavovo.hsing.room.live.base.getFragmentActivity
import com.quavovo.hsing.room.live.base.getLifecycleOwner
import com.quavovo.hsing.room.live.control.LiveRoomService
import com.quavovo.hsing.room.live.viewmodel.LiveMsgViewModel
import com.quavovo.hsing.room.live.viewmodel.LiveRoomStateViewModel
import com.quavovo.hsing.utils.EmojiUtil
import com.quavovo.hsing.utils.KeyboardUtils
import com.quavovo.hsing.utils.ResourceProvider
import com.quavovo.hsing.utils.ScreenUtil
import com.quavovo.hsing.utils.SensitiveWordFilter
import com.quavovo.hsing.utils.StringFormatter
import com.quavovo.hsing.views.EditItem
import com.quavovo.hsing.views.EmojiLayout
import com.quavovo.hsing.views.ToastUtil
import kotlin.math.abs

class LiveChatInputView : FrameLayout, View.OnClickListener,
    EditItem.TextChangeListener, ViewTreeObserver.OnGlobalLayoutListener,
    EmojiLayout.EmojiSelectListener {

    /**
     * Bottom margin last applied by onGlobalLayout; a layout pass with the same keyboard height
     * returns early.
     */
    private var keyboardHeight: Int = 0
    /**
     * Set once, on the first layout pass, to real screen height minus navigation bar height; zero
     * means not yet measured.
     */
    private var windowHeight: Int = 0

    private lateinit var binding: EmojiPanelBinding
    private lateinit var editText: EditText
    private var decorView: View? = null
    private var userInfo: LRoomUserInfo? = null
    /**
     * Chooses where sendMessage delivers text; each setInputShown call sets it.
     */
    private var sendToRoom: Boolean = false

    /**
     * Limit on display width as measured by StringFormatter, not on character count.
     */
    private val maxLength = 5000
    /**
     * Reused on every layout pass so no Rect is allocated per call.
     */
    private val visibleFrame = Rect()


    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyle: Int
    ) : super(context, attrs, defStyle)

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Must run before initViews, because binding and editText are lateinit and every handler
        // reads them.
        binding = DataBindingUtil.inflate(
            LayoutInflater.from(context),
            R.layout.layout_live_chat_input_view,
            this,
            true
        )
        initViews()
    }

    override fun onTextChanged(
        charSequence: CharSequence?,
        start: Int,
        befor: Int,
        count: Int
    ) {
    }

    override fun beforeTextChanged(
        charSequence: CharSequence?,
        p1: Int,
        p2: Int,
        p3: Int
    ) {
    }

    private fun hideKeyboard() {
        KeyboardUtils.hideKeyboard(editText)
    }

    private fun resetEmojiIcon() {
        binding.sendButton.setBackgroundResource(R.drawable.kroom_emoji)
        binding.selected = false
    }

    private fun initViews() {
        editText = binding.chatEdit.getEditText()
        editText.hint = HSingApplication.getResString(R.string.chat_with_us)
        editText.setOnClickListener(this)
        binding.chatEdit.setTextChangeListener(this)
        binding.emojiLayout.setEditText(editText)
        // Registers this view as the emoji listener, so onEmojiSent closes the input.
        binding.emojiLayout.setSendMode(2, this)
        binding.emojiLayout.loadBagEmojis()
        binding.bottomLayout.setOnClickListener(this)
        binding.sendButton.setOnClickListener(this)
        binding.chatAction.setOnClickListener(this)
        // Stays disabled until afterTextChanged sees non-blank text.
        binding.chatAction.isEnabled = false
        binding.selected = false
        observeViewModel()
    }

    private fun observeViewModel() {
        // The view model comes from LiveRoomService's owner, so other views using that owner share
        // it.
        val viewModel = ViewModelProvider(LiveRoomService.instance.viewModelOwner)
            .get(LiveRoomStateViewModel::class.java)

        // The emitted value is ignored; any emission opens the input with sendToRoom false.
        viewModel.confirmed.observe(
            getLifecycleOwner(this),
            Observer<Boolean> {
                setInputShown(false)
            }
        )

        viewModel.selectedUser.observe(
            getLifecycleOwner(this),
            Observer<LRoomUserInfo> {
                mentionUser(it)
            }
        )

        viewModel.closeFlag.observe(
            getLifecycleOwner(this),
            Observer<Boolean> {
                setInputShown(true)
            }
        )
    }

    private fun registerLayoutListener() {
        val window = getFragmentActivity()?.window
        window?.decorView?.let {
            decorView = it
            // Removing first keeps repeated attaches from registering the listener twice.
            decorView?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
            decorView?.viewTreeObserver?.addOnGlobalLayoutListener(this)
        }
    }

    private fun sendMessage() {
        // This checks only for empty text; the button is already disabled for blank text by
        // afterTextChanged.
        if (editText.text.isEmpty()) {
            binding.chatAction.isEnabled = false
            return
        }
        // Kotlin sees the nested Companion class, not its field: a Companion of its own reaches the creating getter
        val mask: String = SensitiveWordFilter.Companion(null).getInstance().filterSensitiveWords(editText.text.toString())
        // Room mode passes the filtered text to showToast instead of LiveMsgViewModel.
        if (sendToRoom) {
            ViewModelProvider(LiveRoomService.instance.viewModelOwner)
                .get(LiveRoomStateViewModel::class.java)
                .showToast(mask)

        } else {
            // userInfo is null unless a mention was set through mentionUser.
            ViewModelProvider(LiveRoomService.instance.viewModelOwner)
                .get(LiveMsgViewModel::class.java)
                .sendMessage(userInfo, mask)
        }
        // Clearing the text re-runs afterTextChanged, which disables the send action again.
        editText.setText("")
        hideInput()
    }

    /**
     * @param sendToRoom 是否是发给房间的消息。
     */
    private fun setInputShown(sendToRoom: Boolean) {
        this.sendToRoom = sendToRoom
        visibility = VISIBLE
        showKeyboard()
    }

    private fun showKeyboard() {
        resetEmojiIcon()
        KeyboardUtils.showKeyboardDelayed(editText, 100)
    }

    private fun showEmojiPanel() {
        hideKeyboard()
        binding.sendButton.setBackgroundResource(R.drawable.news_ic_kb)
        // The emoji flag flips 100 ms after the keyboard hide request, matching the delay used by
        // showKeyboard.
        handler.postDelayed({
            binding.selected = true
        }, 100)
    }

    private fun mentionUser(userInfo: LRoomUserInfo) {
        this.userInfo = userInfo
        // The mention only changes the hint; the typed text is left as is, and userInfo is passed
        // to sendMessage later.
        editText.hint = "@${userInfo.nick} "
        editText.setSelection(editText.text.toString().length)
        setInputShown(false)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        registerLayoutListener()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Uses the decorView stored during attach; it is null if no activity was found then.
        decorView?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.edit_item_input -> {
                showKeyboard()
            }
            R.id.chat_action -> {
                sendMessage()
            }
            R.id.chat_emoji_btn -> {
                // Toggles between the two panels: selected means the emoji panel is up, so a click
                // brings back the keyboard.
                if (binding.selected!!) {
                    showKeyboard()
                } else {
                    showEmojiPanel()
                }
            }
        }
    }

    override fun onEmojiSent(bagEmoji: EmojiUtil.Emoticon) {
        hideInput()
    }

    override fun afterTextChanged(editable: Editable?) {
        // Trim means text of only spaces keeps the button disabled.
        binding.chatAction.isEnabled = editText.text.trim().isNotEmpty()
        val strSource = editable.toString()
        val maxCount = maxLength
        // Text wider than maxLength in display width is cut to that width and set back into the
        // field, the caret is moved to the end, and a toast is shown.
        if (StringFormatter.getDisplayWidth(strSource) > maxCount) {
            // Setting the cut text, parsed into smiley spans at size 24, calls afterTextChanged
            // again on the shorter text.
            val string = EmojiUtil.parseSmiles(context, truncateToWidth(strSource, maxCount), 24)
            editText.setText(string)
            if (editable.toString().isNotEmpty()) {
                (editText.text as? Spannable)?.let {
                    Selection.setSelection(it, it.length)
                }
            }
            ToastUtil.showPlainText(
                context,
                ResourceProvider.getInstance().getString(R.string.input_too_long_basic)
            )
        }
    }

    /**
     * Binary search for the longest prefix whose display width fits maxWidth, assuming width never
     * drops as the prefix grows. Mid rounds up so low always advances. Example with one unit per
     * char, seven chars, max 5: mid 4 fits, low=4; mid 6 is too wide, high=5; mid 5 fits, low=5;
     * result is five chars.
     */
    private fun truncateToWidth(source: String, maxWidth: Int): String {
        var low = 0
        var high = source.length
        while (low < high) {
            val mid = (low + high + 1) / 2
            if (StringFormatter.getDisplayWidth(source.substring(0, mid)) <= maxWidth) low = mid else high = mid - 1
        }
        // Steps back one char so the cut never leaves a lone high surrogate.
        if (low > 0 && Character.isHighSurrogate(source[low - 1])) low--
        return source.substring(0, low)
    }

    /**
     * Returns true when the back press was used: first it closes the emoji panel, then the input,
     * and a hidden view returns false.
     */
    fun handleBackPress(): Boolean {
        if (visibility == VISIBLE) {
            if (binding.selected!!) {
                binding.selected = false
                return true
            }
            return hideInput()
        }
        return false
    }

    /**
     * Clears the mention and restores the default hint but keeps any typed text; returns false if
     * already hidden.
     */
    fun hideInput(): Boolean {
        if (visibility == VISIBLE) {
            visibility = GONE
            userInfo = null
            editText.hint = HSingApplication.getResString(R.string.chat_with_us)
            hideKeyboard()
            return true
        }
        return false
    }

    override fun onGlobalLayout() {
        val activity = getFragmentActivity() ?: return
        val window = activity.window
        window.decorView.getWindowVisibleDisplayFrame(visibleFrame)
        if (0 == windowHeight) {
            windowHeight = ScreenUtil.getRealScreenHeight() -
                    ScreenUtil.getNavigationBarHeight(HSingApplication.getInstance())
        }

        // Height hidden below the visible frame. Example: windowHeight 2000 and visible bottom
        // 1200 give 800, more than 2000/5=400, so the margin becomes 800. A visible bottom of 1950
        // gives 50, and the margin becomes 0.
        val hide = windowHeight - visibleFrame.bottom
        if (keyboardHeight == hide) {
            // skip repeated adding margin.
            return
        }
        // abs also covers a visible bottom below windowHeight's line, which makes hide negative.
        if (abs(hide) > windowHeight / 5) {
            // software keyboard probably was visible
            val mlp =
                layoutParams as ConstraintLayout.LayoutParams
            mlp.bottomMargin = hide
            keyboardHeight = hide
            // Assigning layoutParams back is what applies the new margin and requests a layout.
            layoutParams = mlp
        } else {
            // software keyboard is hidden
            val mlp =
                layoutParams as ConstraintLayout.LayoutParams
            mlp.bottomMargin = 0
            keyboardHeight = 0
            layoutParams = mlp
        }
    }
}
