/*
 * Shows the co-host video windows of a live room: a local camera preview and a remote video
 * window, both pinned to the bottom-end corner of this ConstraintLayout and draggable. Callers
 * drive it through onLinkStateChanged, onLinkConnected and onLinkDisconnected. These build the
 * windows lazily, give the TextureView or GLSurfaceView to VideoImpl, and write the current
 * speaker into LiveRoomViewModel.speakerUid. A lifecycle observer stops the local preview on stop
 * and restarts it on start while the user is on mic. The close buttons post a confirm dialog whose
 * callback hangs up through LiveRoomJNI, and touch events go to a ViewLongDragHelper that moves
 * windows by editing their margins.
 */
package com.quavovo.hsing.room.live.views

import JNI.pack.LiveRoomJNI
import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.opengl.GLSurfaceView
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelLazy
import com.valtemex.hsing.R
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.quavovo.hsing.agora.bigo.VideoImpl
import com.quavovo.hsing.base.ext.dpToPx
import com.quavovo.hsing.base.ext.dpToPxFloat
import com.quavovo.hsing.base.ext.getStringRes
import com.quavovo.hsing.base.ext.gone
import com.quavovo.hsing.base.ext.invisible
import com.quavovo.hsing.base.ext.requestPermissionsFromActivity
import com.quavovo.hsing.base.ext.visible
import com.quavovo.hsing.room.live.base.LiveDialogHelper
import com.quavovo.hsing.room.live.base.ViewModelFactoryProvider
import com.quavovo.hsing.room.live.base.ViewModelStoreProvider
import com.quavovo.hsing.room.live.base.lifecycleOwner
import com.quavovo.hsing.room.live.viewmodel.LiveRoomResultViewModel
import com.quavovo.hsing.room.live.viewmodel.LiveRoomViewModel
import com.quavovo.hsing.room.live.viewmodel.LiveViewModel
import com.quavovo.hsing.utils.ActivityLauncher
import com.quavovo.hsing.utils.ViewLongDragHelper
import java.util.Locale

/**
 * Only the Context-plus-AttributeSet constructor exists, so the view cannot be built from a
 * Context alone.
 */
class LiveLinkLayout(context: Context, attr: AttributeSet) : ConstraintLayout(context, attr), View.OnClickListener {

    /**
     * Each view model is looked up on first access from ViewModelStoreProvider.instance with
     * ViewModelFactoryProvider.instance; liveViewModel is first touched in init, the other two
     * inside callbacks.
     */
    private val liveViewModel: LiveViewModel by ViewModelLazy(LiveViewModel::class, ViewModelStoreProvider.instance, ViewModelFactoryProvider.instance)
    private val linkViewModel: LiveRoomViewModel by ViewModelLazy(LiveRoomViewModel::class, ViewModelStoreProvider.instance, ViewModelFactoryProvider.instance)
    private val dialogViewModel: LiveRoomResultViewModel by ViewModelLazy(LiveRoomResultViewModel::class, ViewModelStoreProvider.instance, ViewModelFactoryProvider.instance)

    /**
     * The window fields stay null until addLocalPreview or addRemotePreview builds them.
     * remoteGlView is replaced on every addRemotePreview and set back to null on disconnect.
     */
    private var localTextureView: TextureView? = null
    private var localWindowContainer: FrameLayout? = null
    private var remoteGlView: GLSurfaceView? = null
    private var remoteWindowContainer: FrameLayout? = null
    private var remoteWindowLayout: FrameLayout? = null
    private var closeLocalButton: ImageView? = null
    private var closeRemoteButton: ImageView? = null
    private var localPlaceholderView: View? = null
    private var remotePlaceholderView: View? = null
    /**
     * This is true only for the first setupLocalPreview call; startLocalPreview clears it, so
     * later restarts pass false for the life of this view.
     */
    private var firstLocalPreview = true

    /**
     * Pauses and resumes only the camera preview, and only while linkViewModel reports the user on
     * mic; every other lifecycle event is ignored.
     */
    init {
        lifecycleOwner.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_START) {
                    if (linkViewModel.isSelfOnMic) {
                        startLocalPreview()
                    }
                } else if (event == Lifecycle.Event.ON_STOP) {
                    if (linkViewModel.isSelfOnMic) {
                        stopLocalPreview()
                    }
                }
            }
        })

        // When toastLive is true, the remote window is hidden for audience members who are not on
        // mic; when it is false, the window is shown again only if a speaker exists. If the window
        // has not been built yet, both branches do nothing.
        liveViewModel.toastLive.observe(lifecycleOwner) {
            if (it) {
                if (!liveViewModel.isHost && !linkViewModel.isSelfOnMic) {
                    remoteWindowLayout?.gone()
                }
            } else {
                if (linkViewModel.hasSpeaker()) {
                    remoteWindowLayout?.visible()
                }
            }
        }
    }

    /**
     * Idempotent: each part is built only while its field is null, so repeated calls reuse the
     * same views. The outer window is 91x159dp and the card inside is 86x153dp at bottom-start,
     * which leaves a 5dp by 6dp margin at the top-end where the 19dp close button overlaps the
     * card corner.
     */
    private fun addLocalPreview() {
        if (localWindowContainer == null) {
            localWindowContainer = FrameLayout(context)
            val cardLayout = CardView(context)
            cardLayout.setCardBackgroundColor(Color.TRANSPARENT)
            cardLayout.cardElevation = 0f
            cardLayout.radius = 4.dpToPxFloat()

            val containerParam = LayoutParams(91.dpToPx(), 159.dpToPx())
            containerParam.bottomToBottom = LayoutParams.PARENT_ID
            containerParam.endToEnd = LayoutParams.PARENT_ID
            containerParam.marginEnd = 9.dpToPx()
            containerParam.bottomMargin = 108.dpToPx()
            // Index 0 puts the window below children that already exist in this layout.
            addView(localWindowContainer, 0, containerParam)

            localTextureView = TextureView(context)

            localPlaceholderView = View(context)
            localPlaceholderView?.setBackgroundColor(Color.parseColor("#33000000"))
            localPlaceholderView?.gone()

            val localGroup = FrameLayout(context)
            localGroup.addView(localPlaceholderView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            // Index 0 places the video under the placeholder, so the placeholder's dimming can
            // cover it while dragging.
            localGroup.addView(localTextureView, 0, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            cardLayout.addView(localGroup, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

            val cardParam = FrameLayout.LayoutParams(86.dpToPx(), 153.dpToPx())
            cardParam.gravity = Gravity.START or Gravity.BOTTOM
            localWindowContainer?.addView(cardLayout, cardParam)
        }

        // The button starts hidden; only startLocalPreview shows it.
        if (closeLocalButton == null) {
            closeLocalButton = ImageView(context)
            val closeParams = FrameLayout.LayoutParams(19.dpToPx(), 19.dpToPx())
            closeLocalButton!!.setOnClickListener(this)
            closeParams.gravity = Gravity.END or Gravity.TOP
            closeLocalButton!!.gone()
            closeLocalButton!!.setImageResource(R.drawable.live_link_close)
            localWindowContainer?.addView(closeLocalButton, closeParams)
        }
    }

    /**
     * Uses the same size and margins as the local window, so both windows open at the same spot
     * until one is dragged.
     */
    private fun addRemotePreview() {
        if (remoteWindowLayout == null) {
            remoteWindowLayout = FrameLayout(context)

            val cardRemote = CardView(context)
            cardRemote.setCardBackgroundColor(Color.TRANSPARENT)
            cardRemote.cardElevation = 0f
            cardRemote.radius = 4.dpToPxFloat()

            remoteWindowContainer = FrameLayout(context)
            remotePlaceholderView = View(context)
            remotePlaceholderView?.setBackgroundColor(Color.parseColor("#33000000"))
            remotePlaceholderView?.gone()
            remoteWindowContainer!!.addView(remotePlaceholderView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

            cardRemote.addView(remoteWindowContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

            // 通话窗口
            val parentParams = LayoutParams(91.dpToPx(), 159.dpToPx())
            parentParams.bottomToBottom = LayoutParams.PARENT_ID
            parentParams.endToEnd = LayoutParams.PARENT_ID
            parentParams.marginEnd = 9.dpToPx()
            parentParams.bottomMargin = 108.dpToPx()
            addView(remoteWindowLayout, 0, parentParams)

            val wrapParams = FrameLayout.LayoutParams(86.dpToPx(), 153.dpToPx())
            wrapParams.gravity = Gravity.START or Gravity.BOTTOM
            remoteWindowLayout?.addView(cardRemote, wrapParams)
        }

        // A fresh GLSurfaceView is made on every call and inserted at index 0, below the
        // placeholder. The old one is removed first so the container never holds two.
        // setZOrderMediaOverlay layers its surface as a media overlay.
        remoteWindowContainer?.run {
            removeView(remoteGlView)
            remoteGlView = GLSurfaceView(context)
            remoteGlView!!.setZOrderMediaOverlay(true)
            addView(remoteGlView, 0, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }

        if (closeRemoteButton == null) {
            closeRemoteButton = ImageView(context)
            val params = FrameLayout.LayoutParams(19.dpToPx(), 19.dpToPx())
            closeRemoteButton!!.setOnClickListener(this)
            params.gravity = Gravity.END or Gravity.TOP
            closeRemoteButton!!.gone()
            closeRemoteButton!!.setImageResource(R.drawable.live_link_close)
            remoteWindowLayout?.addView(closeRemoteButton, params)
        }
    }

    /**
     * addLocalPreview runs first so that localTextureView is non-null before the !! below.
     */
    private fun startLocalPreview() {
        addLocalPreview()
        localWindowContainer?.visible()
        closeLocalButton?.visible()

        val video = VideoImpl.getInstanceLazy()
        video.setupLocalPreview(localTextureView!!, firstLocalPreview, false)
        firstLocalPreview = false
    }

    /**
     * Stops only the engine preview; the preview views stay where they are.
     */
    private fun stopLocalPreview() {
        val video = VideoImpl.getInstanceLazy()
        video.stopPreview()
    }

    /**
     * Only non-hosts react, and only to the 0→1 and 1→0 transitions; any other pair is ignored. On
     * 0→1 the user's own uid becomes the speaker and camera permission is asked from the current
     * activity, which is cast to FragmentActivity. The preview starts only if every requested
     * permission is granted.
     */
    fun onLinkStateChanged(oldState: Int, newState: Int) {
        if (!liveViewModel.isHost) {
            if (oldState == 0 && newState == 1) {
                // 开始呼叫时, 显示本地视图
                linkViewModel.speakerUid.value = LiveRoomJNI.getMyUid()
                addLocalPreview()
                // The remote window is built only in onLinkConnected, so on a first call this is a
                // no-op.
                remoteWindowLayout?.visible()

                val activity = ActivityLauncher.currentActivity()
                if (activity != null) {
                    (activity as FragmentActivity).requestPermissionsFromActivity(
                        Manifest.permission.CAMERA
                    ).request { allGranted, _, _ ->
                        if (allGranted) startLocalPreview()
                    }
                }

            } else if (oldState == 1 && newState == 0) {
                // 结束呼叫时, 移除本地视图
                linkViewModel.speakerUid.value = 0
                // invisible keeps the window's space in layout, unlike the gone used in
                // onLinkDisconnected.
                stopLocalPreview()
                localWindowContainer?.invisible()
                closeLocalButton?.gone()
            }
        }
    }

    /**
     * toInt keeps only the low 32 bits of the Long uid, while the full uid still goes to
     * setRenderView.
     */
    fun onLinkConnected(uid: Long) {
        // 显示对端窗口
        linkViewModel.speakerUid.value = uid.toInt()
        addRemotePreview()
        remoteWindowLayout?.visible()

        // 设置对端画面
        val video = VideoImpl.getInstanceLazy()
        // The engine renders this uid's video into the GLSurfaceView just created by
        // addRemotePreview.
        video.setRenderView(remoteGlView, uid)

        // 主播窗口显示关闭按钮
        if (liveViewModel.isHost) {
            // Only the host gets a close button on the remote window.
            closeRemoteButton?.visible()
        }
    }

    /**
     * Teardown order matters: the view is removed while remoteGlView still refers to it, rendering
     * is detached with null, and only then is the field cleared, so the next addRemotePreview
     * starts clean.
     */
    fun onLinkDisconnected(uid: Long) {
        linkViewModel.speakerUid.value = 0

        // 隐藏对端窗口
        remoteWindowLayout?.gone()

        // 隐藏两侧按钮
        closeLocalButton?.gone()
        closeRemoteButton?.gone()

        // 移除对端画面
        remoteWindowContainer?.removeView(remoteGlView)

        // 停用对端画面
        val video = VideoImpl.getInstanceLazy()
        video.setRenderView(null, uid)
        remoteGlView = null
    }

    /**
     * Both close buttons share one path, and the dialog wording depends on the role. The host's
     * message is formatted under Locale.US with the speaker's nick, or an empty string if there is
     * none. A confirmed dialog calls hangup, then resets speakerUid and lastCallTime to 0. The
     * caller's branch also sets VideoImpl mode to 0.
     */
    @SensorsDataInstrumented
    override fun onClick(v: View) {
        if (v == closeLocalButton || v == closeRemoteButton) {
            if (liveViewModel.isHost) {
                dialogViewModel.postResult(
                    LiveDialogHelper.confirmType,
                    String.format(
                        Locale.US,
                        getStringRes(R.string.anchor_hangup_link_confirm),
                        linkViewModel.speakerInfo?.nick ?: ""
                    ),
                    getStringRes(R.string.confirm),
                    true,
                    null,
                    { confirmed: Boolean ->
                        if (confirmed) {
                            LiveRoomJNI.hangup()
                            remoteWindowLayout?.gone()
                            closeLocalButton?.gone()
                            linkViewModel.speakerUid.value = 0
                            linkViewModel.lastCallTime = 0
                        }
                    }
                )
            } else {
                dialogViewModel.postResult(
                    LiveDialogHelper.confirmType,
                    getStringRes(R.string.caller_hangup_link_confirm),
                    getStringRes(R.string.confirm),
                    true,
                    null,
                    { confirmed: Boolean ->
                        if (confirmed) {
                            LiveRoomJNI.hangup()
                            localWindowContainer?.gone()
                            closeLocalButton?.gone()
                            VideoImpl.getInstanceLazy().setMode(0)
                            linkViewModel.speakerUid.value = 0
                            linkViewModel.lastCallTime = 0
                        }
                    }
                )
            }
        }
        // Tracking runs for every click, including clicks that are not on a close button.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    /**
     * Property initializers run in declaration order, so this is set after the init block. It is
     * read only by the touch handlers.
     */
    private val dragHelper =
        ViewLongDragHelper.create(this, 1f, object : ViewLongDragHelper.ViewDragCallback() {

            override fun tryCaptureView(child: View, pointerId: Int): Boolean {
                // 关闭按钮不可移动
                return child != closeLocalButton
            }

            override fun clampViewPositionHorizontal(
                child: View,
                left: Int,
                dx: Int
            ): Int {
                // Keeps left within paddingLeft up to width - child.width. With width 1080 and
                // child width 273, a left of 900 is clamped to 807.
                return if (paddingLeft > left) {
                    paddingLeft
                } else if (width - child.width < left) {
                    width - child.width
                } else left
            }

            override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int {
                // The same clamp applies on the vertical axis. With height 1920 and child height
                // 477, a top of 1500 becomes 1443.
                return if (paddingTop > top) {
                    paddingTop
                } else if (height - child.height < top) {
                    height - child.height
                } else top
            }

            override fun onViewPositionChanged(
                changedView: View,
                left: Int,
                top: Int,
                dx: Int,
                dy: Int
            ) {
                if (changedView != null) {
                    val params = changedView.layoutParams as LayoutParams
                    // The window is positioned by its end and bottom margins, so the drag (dx, dy)
                    // is written back into those margins. Otherwise the next layout pass would
                    // return it to its constrained spot.
                    params.marginEnd -= dx
                    params.bottomMargin -= dy
                    changedView.layoutParams = params
                }
            }

            override fun onViewCaptured(capturedChild: View, activePointerId: Int) {
                // While dragging, the placeholder dims the captured window, either the user's own
                // preview or the remote window. Release hides both.
                if (capturedChild == localWindowContainer) {
                    localPlaceholderView?.visible()
                } else {
                    remotePlaceholderView?.visible()
                }
            }

            override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
                // Both placeholders are hidden regardless of which window was released.
                localPlaceholderView?.gone()
                remotePlaceholderView?.gone()
            }

            override fun onViewDragStateChanged(state: Int) {
                super.onViewDragStateChanged(state)
            }

            // The free horizontal travel for the child; 1080 - 273 = 807 in the example above.
            override fun getViewHorizontalDragRange(child: View): Int {
                return measuredWidth - child.measuredWidth
            }

            override fun getViewVerticalDragRange(child: View): Int {
                return measuredHeight - child.measuredHeight
            }
        })

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // The helper decides when a gesture becomes a drag and this layout takes it from its
        // children.
        return dragHelper.shouldInterceptTouchEvent(ev)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        dragHelper.processTouchEvent(event)
        // DOWN is claimed only when a child lies under the finger, so touches on empty areas fall
        // through to views beneath. Every later event returns true so that the rest of the gesture
        // keeps reaching the helper.
        return event.action != MotionEvent.ACTION_DOWN || dragHelper.findTopChildUnder(
            event.x.toInt(),
            event.y.toInt()
        ) != null
    }
}
