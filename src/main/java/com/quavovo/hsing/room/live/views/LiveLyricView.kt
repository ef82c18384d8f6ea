/*
 * Shows the room's current song lyrics in a panel the user can drag up and down inside this frame.
 * Song updates from LiveMusicViewModel load lyrics into the LyricView2 drawer and show or hide the
 * view, while play-state updates only trigger redraws. The drawer takes its clock from the video
 * player's position. Touches go through a ViewDragHelper that captures only layoutRoot and keeps
 * its position as a top margin.
 */
package com.quavovo.hsing.room.live.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.customview.widget.ViewDragHelper
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelLazy
import com.valtemex.hsing.R
import com.valtemex.hsing.databinding.LyricBaseBinding
import com.quavovo.hsing.agora.bigo.VideoImpl
import com.quavovo.hsing.model.Song
import com.quavovo.hsing.room.live.base.LiveDialogHelper
import com.quavovo.hsing.room.live.base.ViewModelFactoryProvider
import com.quavovo.hsing.room.live.base.ViewModelStoreProvider
import com.quavovo.hsing.room.live.base.getLifecycleOwner
import com.quavovo.hsing.room.live.viewmodel.LiveMusicViewModel
import com.quavovo.hsing.room.live.viewmodel.LiveRoomResultViewModel
import com.quavovo.hsing.utils.ScreenUtil
import com.quavovo.hsing.views.LyricView2

class LiveLyricView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private val binding = DataBindingUtil.inflate<LyricBaseBinding>(LayoutInflater.from(context), R.layout.layout_live_lyric, this, true)
    private val viewModel by ViewModelLazy(LiveMusicViewModel::class, ViewModelStoreProvider.instance, ViewModelFactoryProvider.instance)
    private val dialogViewModel by ViewModelLazy(LiveRoomResultViewModel::class, ViewModelStoreProvider.instance, ViewModelFactoryProvider.instance)
    /**
     * Set only in setupDrawer; both setup methods return early in edit mode, so applySong never
     * runs while this is unset.
     */
    private lateinit var drawer: LyricView2

    init {
        setupDrawer()
        bindViewModels()
    }

    private fun bindViewModels() {
        if (isInEditMode) return

        viewModel.currentSong.observe(getLifecycleOwner(this), Observer { song ->
            applySong(song)
            // A null song hides the view; applySong ignores null, so the previous lyrics stay
            // loaded but unseen.
            visibility = if (song != null) VISIBLE else GONE
        })
        // 只在这两种播放状态时重绘歌词
        viewModel.playState.observe(getLifecycleOwner(this), Observer {
            // Only the first element of the pair, the state code, is checked; every other code is
            // ignored.
            when(it.first){
                710, 715 -> binding.lyric.invalidate()
            }

        })
    }

    private fun setupDrawer() {
        if (isInEditMode) return

        drawer = binding.lyric.drawer
        // The drawer asks this provider for the current time on each draw, so redraws follow
        // playback.
        drawer.setTimeSource(MillisecondProvider)
        drawer.setAltLayout(true)
        drawer.setHighlightColor(Color.parseColor("#FFFFAD38"))

        binding.tvTip.setOnClickListener {
            dialogViewModel.postResult(LiveDialogHelper.lyricTipDialogType)
        }
    }

    private fun applySong(song: Song?) {
        if (song != null) {
            // Any nonzero chorus id turns on the chorus layout; an id of 0 leaves it off.
            val chorusVisible = song.mChorusId != 0
            drawer.loadLyricsFromServer(song.songId, chorusVisible, LyricView2.DEFAULT_CURRENT_TEXT_SIZE, song.area)
            // Resets the highlighted line to time 0 and the scroll offset to 20dp converted to
            // pixels before the first redraw.
            drawer.findLineIndex(0)
            drawer.setScrollOffset(ScreenUtil.dpToPxFloat(20f))
            drawer.setDefaultTextSizes()
            binding.lyric.invalidate()
        }
    }

    private object MillisecondProvider : LyricView2.TimeSource {
        override fun getMillisecond(): Long {
            return VideoImpl.getInstanceLazy().position.toLong()
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return dragHelper.shouldInterceptTouchEvent(ev)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        dragHelper.processTouchEvent(event)
        // 如果是down事件且没有child在触点下 就不消费此事件
        return !(event.action == MotionEvent.ACTION_DOWN && dragHelper.findTopChildUnder(event.x.toInt(), event.y.toInt()) == null)
    }

    private val dragHelper = ViewDragHelper.create(this, 1.0f, object : ViewDragHelper.Callback() {
        override fun tryCaptureView(child: View, pointerId: Int): Boolean {
            return child == binding.layoutRoot
        }

        override fun getViewVerticalDragRange(child: View): Int {
            // Vertical range is the free space below the panel; the horizontal range of 0 means
            // sideways motion alone does not start a drag.
            return measuredHeight - child.measuredHeight
        }

        override fun getViewHorizontalDragRange(child: View): Int {
            return 0
        }

        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int {
            var fixLeft = left
            if (paddingLeft > left) {
                fixLeft = paddingLeft
            } else if (width - child.width < left) {
                fixLeft = width - child.width
            }
            return fixLeft
        }

        // Keeps top between paddingTop and height minus child height, e.g. height 800, child 200,
        // padding 0: a top of 700 becomes 600 and -10 becomes 0.
        override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int {
            var fixTop = top
            if (paddingTop > top) {
                fixTop = paddingTop
            } else if (height - child.height < top) {
                fixTop = height - child.height
            }
            return fixTop
        }

        override fun onViewDragStateChanged(state: Int) {
            super.onViewDragStateChanged(state)
        }

        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
        }

        override fun onViewPositionChanged(changedView: View, left: Int, top: Int, dx: Int, dy: Int) {
            super.onViewPositionChanged(changedView, left, top, dx, dy)
            // Saves the dragged top as topMargin with TOP gravity and no bottom margin, so the
            // next layout pass keeps the panel where it was dropped.
            val layoutParams = changedView.layoutParams as FrameLayout.LayoutParams
            layoutParams.bottomMargin = 0
            layoutParams.topMargin = top
            layoutParams.gravity = Gravity.TOP
            changedView.layoutParams = layoutParams
        }
    })
}
