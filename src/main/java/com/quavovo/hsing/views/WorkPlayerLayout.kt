/*
 * Displays one work (song or MV) in a feed row: its cover, tags, counters, lyrics and progress
 * bar, with inline playback through the shared MediaService. Callers bind data with setItem and
 * then drive setState; updateView redraws for the state (1 playing, 2 stopped, 3 paused) and runs
 * start or stop side effects only when the state differs from mLastState. For a playing MV, the
 * video TextureView feeds onSurfaceTextureUpdated, which flags a frame for a background thread.
 * That thread copies the frame, blurs it, and paints it centre-cropped onto the background
 * TextureView. The UI thread and render thread share mRunning, mDrawing, mFrameBitmap and
 * mSrcRect, and stopRenderThread joins the thread before its RenderScript is released.
 */
package com.quavovo.hsing.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.SurfaceTexture
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group

import com.valtemex.hsing.R
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.adapter.WorksAdapter
import com.quavovo.hsing.async.PhotoSampler
import com.quavovo.hsing.base.ext.dpToPx
import com.quavovo.hsing.base.ext.dpToPxFloat
import com.quavovo.hsing.base.ext.gone
import com.quavovo.hsing.base.ext.visible
import com.quavovo.hsing.event.EventBus
import com.quavovo.hsing.media.frame.BitmapEffects
import com.quavovo.hsing.lyric.animation.FadeLyricTemplate
import com.quavovo.hsing.model.SongFriendsCircleItem
import com.quavovo.hsing.model.SongKRoom
import com.quavovo.hsing.service.MediaService
import com.quavovo.hsing.ui.songfriends.FriendsSongActivity
import com.quavovo.hsing.utils.ActivityLauncher
import com.quavovo.hsing.utils.BackgroundBuilder
import com.quavovo.hsing.utils.LyricUtil
import com.quavovo.hsing.utils.ReportUtil
import com.quavovo.hsing.utils.ResourceHelper
import com.quavovo.hsing.utils.ScreenUtil
import com.quavovo.hsing.utils.TextUtil
import com.quavovo.hsing.utils.image.loader.ImageLoader
import com.quavovo.hsing.utils.image.loader.ImageRequest
import com.quavovo.hsing.utils.image.loader.ImageStrategy
import com.quavovo.hsing.views.marquee.MarqueeHSingTextView

import java.lang.ref.WeakReference

import org.json.JSONObject

class WorkPlayerLayout constructor(context: Context, attrs: AttributeSet) :
        ConstraintLayout(context, attrs), View.OnClickListener, TextureView.SurfaceTextureListener {
    /**
     * Fetched once when the view is built and may be null; every service call is null-guarded, and
     * updateProgress returns early without it.
     */
    private val mMediaService: MediaService? = HSingApplication.getInstance()?.getMediaService()
    /**
     * Song id last drawn by updateView; setItem compares against it to tell a rebind to a
     * different song from a refresh of the same one.
     */
    private var mCurrentSongId = 0
    private lateinit var mVideoView: TextureView
    private lateinit var mBgTextureView: TextureView
    private lateinit var mProgressBar: ProgressBar

    private lateinit var mCoverIv: ImageView
    private lateinit var mCoverMask: View
    private lateinit var mSongMask: View
    private lateinit var mMvMask: View
    private lateinit var mControlIv: ImageView
    private lateinit var mVideoLayout: ViewGroup
    private lateinit var mTitleLayout: ViewGroup
    private lateinit var mHolderView: Group
    /**
     * Filled by the background texture's listener with that surface's size (0,0,w,h). The render
     * loop draws nothing while its width is 0 and uses it as the destination rectangle.
     */
    private val mSrcRect = android.graphics.Rect()
    /**
     * Recomputed each frame as the centred crop inside the blurred bitmap; the render loop uses it
     * as the source rectangle of drawBitmap.
     */
    private val mDstRect = android.graphics.Rect()
    private val mPaint = android.graphics.Paint()
    private lateinit var mMusicNotes: ImageView
    private var mLyricLoader: PhotoSampler? = null

    private var mRenderThread: Thread? = null
    private var mFromType: Int = 0

    /**
     * Written on the UI thread and read by the render thread; clearing it makes the loop exit
     * after its current sleep.
     */
    @Volatile
    private var mRunning: Boolean = false
    /**
     * One-frame handshake: onSurfaceTextureUpdated sets it and the render loop clears it before
     * drawing, so at most one blur runs per flag.
     */
    @Volatile
    private var mDrawing: Boolean = false

    private lateinit var mSongNameTv: TextView
    private lateinit var mChorusCountTv: TextView
    private lateinit var mTypeTv: TextView
    private lateinit var mScoreIv: ImageView
    private lateinit var mPrivateIv: ImageView
    private lateinit var mHeardCountTv: TextView
    private lateinit var mBestTv: TextView
    private lateinit var mTagTv: MarqueeHSingTextView
    private lateinit var mLyricView: VELyricView
    /**
     * Sized to the MV's dimensions by updateVideoTransform and reused as the target of
     * TextureView.getBitmap. While it is null, no frame is flagged for drawing.
     */
    private var mFrameBitmap: Bitmap? = null
    private var mVideoWidth: Int = 0
    private var mVideoHeight: Int = 0
    private var mBest: Boolean = false
    private var coverCallback: WeakCoverCallback.CoverCallback? = null
    /**
     * Polls about every 60 ms. When a frame is flagged, it copies the video frame, blurs it, crops
     * it to the background surface's aspect ratio and draws it with a dark overlay.
     */
    private var mRenderTask: Runnable = object: Runnable {
        override fun run() {
            while (mRunning) {
                try {
                    if (mDrawing) {
                        mDrawing = false
                        // All three checks are needed: getBitmap needs a live surface and an
                        // allocated bitmap, and a zero-width background surface would make the
                        // ratio below divide by zero.
                        if (mVideoView.isAvailable && mFrameBitmap != null && mSrcRect.width() > 0) {
                            mVideoView.getBitmap(mFrameBitmap!!)
                            val blurBitmap = BitmapEffects.blur(mFrameBitmap!!)
                            if (blurBitmap != null) {
                                if (!mBgTextureView.isAvailable) {
                                    // The background surface is gone, so the blurred copy is freed
                                    // at once; continue goes back to the loop condition without
                                    // sleeping.
                                    blurBitmap.recycle()
                                    continue
                                }
                                val canvas = mBgTextureView.lockCanvas()
                                if (canvas != null) {
                                    try {
                                        val ratio: Float
                                        // Compares height/width aspect ratios so the crop fills
                                        // one whole dimension of the blurred bitmap. Example:
                                        // bitmap 100x50 and surface 200x200: the surface ratio 1
                                        // is at least 0.5, so ratio = 50/200 = 0.25. The crop is
                                        // 50x50, placed at (25,0,75,50).
                                        if ((1f * mSrcRect.height()) / mSrcRect.width() >= (1f * blurBitmap.height) / blurBitmap.width) {
                                            ratio = blurBitmap.height.toFloat() / mSrcRect.height()
                                        } else {
                                            ratio = blurBitmap.width.toFloat() / mSrcRect.width()
                                        }
                                        // Centres a rectangle of the surface's shape, scaled by
                                        // ratio, inside the blurred bitmap. drawBitmap then
                                        // stretches that crop over the whole surface.
                                        mDstRect.set(
                                                ((blurBitmap.width - mSrcRect.width() * ratio) / 2).toInt(),
                                                ((blurBitmap.height - mSrcRect.height() * ratio) / 2).toInt(),
                                                ((blurBitmap.width + mSrcRect.width() * ratio) / 2).toInt(),
                                                ((blurBitmap.height + mSrcRect.height() * ratio) / 2).toInt())
                                        // Checked again because the surface can be destroyed on
                                        // the UI thread while this thread is working; this return
                                        // ends run(), and with it the thread.
                                        if (!mBgTextureView.isAvailable) {
                                            return
                                        }
                                        canvas.drawBitmap(blurBitmap, mDstRect, mSrcRect, mPaint)
                                        canvas.drawColor(resources.getColor(R.color.black_20))
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    } finally {
                                        if (!mBgTextureView.isAvailable) {
                                            return
                                        }
                                        // Every non-null canvas from lockCanvas has to be posted
                                        // back, so this sits in finally; it is skipped only when
                                        // the surface has already gone.
                                        mBgTextureView.unlockCanvasAndPost(canvas)
                                    }
                                }
                                blurBitmap.recycle()
                            }
                        }
                    }
                    // The fixed sleep caps the blur rate at about 16 frames per second, however
                    // often the video surface updates.
                    try {
                        Thread.sleep(60)
                    } catch (ignored: InterruptedException) {
                        ignored.printStackTrace()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        }
    }

    /**
     * Asks the service to pause unless the row is already paused (state 3); the stopped state 2
     * also sends setPaused(true).
     */
    private fun pausePlayback() {
        if (mState == 3) {
            return
        }
        mMediaService?.setPaused(true)
    }

    /**
     * Guarded by mRunning so that repeated frame updates start only one thread; stopRenderThread
     * resets the flag.
     */
    private fun startRenderThread() {
        if (!mRunning) {
            mRunning = true
            mRenderThread = Thread(mRenderTask)
            mRenderThread?.start()
        }
    }

    /**
     * Resumes a paused row in place. A stopped row is announced on the EventBus (message 2042
     * carrying mHolder) and then gets a whole new playlist starting at this item.
     */
    private fun startPlayback() {
        if (mState == 1) {
            return
        }
        // Reaching here means the state is not 1, so true means state 3 (paused) and false means
        // state 2 (stopped).
        val paused = mState != 2
        mControlIv.visibility = View.GONE
        if (paused) {
            mMediaService?.setPaused(false)
        } else {
            val message = EventBus.EventMessage(2042)
            message.data = mHolder
            EventBus.getInstance().post(message)
            val list: ArrayList<Int> = ArrayList()
            var index = 0
            // Builds the playlist from song ids, skipping SongKRoom entries. index is this item's
            // position in the filtered list. Example: [A, KRoom, B, C] with C current gives [A, B,
            // C] and index 2; if ids repeat, the last match wins.
            for (i in mItems.indices) {
                if (mItems[i] is SongKRoom) continue
                list.add(mItems[i].mSong.SongId)
                if (mItems[i].mSong.SongId == mItem.mSong.SongId) {
                    index = list.size - 1
                }
            }
            // The order matters: the old playback stops before the list and index change, and the
            // surface is handed over before resumePlayback.
            mMediaService?.stopPlayback()
            mMediaService?.setPlaylist(list)
            mMediaService?.setPlaylistIndex(index)
            mMediaService?.setPausedFlag(false)
            mMediaService?.setSurfaceTexture(mSurface)
            mMediaService?.resumePlayback()
        }
    }

    /**
     * join blocks the calling thread, which is usually the UI thread, for up to one sleep plus one
     * frame. It makes sure the loop has stopped before BitmapEffects.releaseRenderScript runs.
     */
    private fun stopRenderThread() {
        mRunning = false
        mRenderThread?.join()
        mRenderThread = null
        BitmapEffects.releaseRenderScript()
    }

    private fun releaseLyricLoader() {
        mLyricLoader?.cancel()
    }

    /**
     * Fits the MV frame to the view's width, centred, and reallocates mFrameBitmap. It does
     * nothing if the video surface isn't ready or the dimensions are unchanged.
     */
    private fun updateVideoTransform() {
        val size = IntArray(2)
        mItem.getMvDimension(size)
        val w = size[0]
        val h = size[1]
        if (!mVideoView.isAvailable || (mVideoWidth == w && mVideoHeight == h)) {
            return
        }
        mVideoWidth = w
        mVideoHeight = h
        // Zero dimensions leave the stored size updated but allocate nothing, so the next call
        // with the same zeros also returns early.
        if (!mVideoView.isAvailable || mVideoWidth == 0 || mVideoHeight == 0) {
            return
        }
        mFrameBitmap?.recycle()
        // RGB_565 uses 2 bytes per pixel; this bitmap is only a source for the blur.
        mFrameBitmap = Bitmap.createBitmap(mVideoWidth, mVideoHeight, Bitmap.Config.RGB_565)
        val w1 = mVideoView.width
        val h1 = mVideoView.height
        val matrix = Matrix() // identity
        val ex = w1.toFloat() / mVideoWidth
        // TextureView stretches content to the view's size. This scale first restores the video's
        // own size, the translate centres it, and the final scale by w1/videoWidth fits it to the
        // width. Example: view 1080x1920 and video 720x1280 give scale 2/3, translate (180,320),
        // then scale 1.5 about (540,960), which maps (0,0) to (0,0).
        matrix.postScale(mVideoWidth / w1.toFloat(), mVideoHeight.toFloat() / h1)
        matrix.postTranslate(((w1 - mVideoWidth) / 2).toFloat(), ((h1 - mVideoHeight) / 2).toFloat())
        val scale = ex
        matrix.postScale(scale, ex, (w1 / 2).toFloat(), (h1 / 2).toFloat())
        mVideoView.setTransform(matrix)
    }

    /**
     * Repeating the current state does nothing. mLastState is updated only after updateView, so
     * updateView can see the change from the old state to the new one.
     */
    fun setState(state: Int) {
        if (mState == state) return

        mState = state
        updateView()

        mLastState = mState
    }

    var mHolder: WorksAdapter.WorkHolder? = null
    private var mLastState = 0
    // 1: playing, 2: stopped, 3: paused
    private var mState = 2

    private lateinit var mItem: SongFriendsCircleItem
    private lateinit var mItems: List<SongFriendsCircleItem>

    /**
     * pos is not used. When the song differs from the one last drawn, the row is stopped using the
     * item still bound. mLastState is then reset to 0, so the next updateView runs the stop side
     * effects again. The first call does nothing here, because mState starts at 2.
     */
    fun setItem(pos: Int, item: SongFriendsCircleItem, items: List<SongFriendsCircleItem>, best: Boolean) {

        if (mCurrentSongId != item.mSong.songId) {
            setState(2)
            mLastState = 0
        }
        mItem = item
        mItems = items
        mBest = best
    }

    fun getItem(): SongFriendsCircleItem = mItem

    fun setFromType(type: Int) {
        mFromType = type
    }

    /**
     * Loads lyrics for audio works (mType 0), and for mType 1 only when mvRatio is exactly 1.0 and
     * the MV is not a user MV; every other case returns.
     */
    fun updateLyric() {
        if (mItem.mType != 0) {
            if (mItem.mType != 1) {
                return
            }
            if (mItem.mvRatio != 1.0f) {
                return
            }
            if (mItem.isUserMv()) {
                return
            }
        }
        val textSize = 15.dpToPxFloat()
        // Lyrics are laid out at 15dp text, 24dp narrower than this view.
        // LyricUtil.setAllLineFlags then applies flags based on the song's area.
        val lyricOrNotes = LyricUtil.loadLyricsByIndex(textSize, mItem.mSong.songId,
                true, false, null, width - 24.dpToPx())
        LyricUtil.setAllLineFlags(lyricOrNotes, mItem.mSong.area)

        val json = JSONObject()
        // Audio works get a translucent black lyric background; on MVs the lyrics sit on a
        // transparent background over the video.
        if (mItem.mType == 0) {
            json.put("bgColor", "#66000000")
        } else {
            json.put("bgColor", "#00000000")
        }
        json.put("alignType", "left")
        val anim = FadeLyricTemplate(lyricOrNotes, json.toString())
        mLyricView.setLyric(anim, null, mItem.mMVOffset)
    }

    /**
     * Called with the playback position. It also hides the cover and placeholder once this row's
     * MV surface is live and the service is playing the same song.
     */
    fun updateProgress(currentPosition: Int) {
        if (mItem.mType == 1) {
            if (mVideoView.isAvailable && mMediaService?.currentItem?.mSong?.songId == mItem.mSong.SongId) {
                mCoverIv.visibility = View.GONE
                mHolderView.gone()
            }
        }
        // The elvis return skips all progress updates when there is no media service. The
        // secondary progress is pinned to full length.
        mProgressBar.max = mMediaService?.getDuration(true, true) ?: return
        mProgressBar.secondaryProgress = mProgressBar.max
        mProgressBar.progress = currentPosition
        // The millisecond provider is installed only once; leaving or stopping the row clears it,
        // so it is set up again on the next play.
        if (mLyricView.getCallback() == null) {
            mLyricView.setCallback(object : VELyricView.MillisecondProvider {
                override fun getMillisecond(): Long {
                    return mMediaService.currentPosition.toLong()
                }
            })
        }
    }

    /**
     * Only while playing: it empties the video's parent and adds back the background texture, then
     * the video. Any other children of that parent are removed, and the video ends up drawn on
     * top.
     */
    fun detachVideoView() {
        if (mState != 1) {
            return
        }
        val parent = mVideoView.parent as ViewGroup
        parent.removeAllViews()
        parent.addView(mBgTextureView)
        parent.addView(mVideoView)
    }

    /**
     * Resets the info widgets to visible, applies the tags for mMode, then overrides for mState.
     * Side effects run only on a real state change. Finally it loads the cover unless that URL is
     * already shown.
     */
    fun updateView() {
        val uid = mItem.mUid
        mCurrentSongId = mItem.mSong.songId
        mSongNameTv.visibility = View.VISIBLE
        mChorusCountTv.visibility = View.VISIBLE
        mTypeTv.visibility = View.VISIBLE
        mScoreIv.visibility = View.VISIBLE
        mPrivateIv.visibility = View.VISIBLE
        mHeardCountTv.visibility = View.VISIBLE
        mBestTv.visibility = View.VISIBLE
        updateVideoTransform()

        // Modes 0 and 1 clear the tag's drawables, and mode 2 adds the chorus count and a left
        // icon on a gradient tag. Mode 0 shows the MV tag only when mType is 1, and mode 2 shows
        // its tag only when mType is 0.
        when (mItem.mMode) {
            0 -> {
                mChorusCountTv.visibility = View.GONE
                mTypeTv.setCompoundDrawables(null, null, null, null)
                if (mItem.mType == 1) {
                    mTypeTv.visibility = View.VISIBLE
                    mTypeTv.text = HSingApplication.getResString(R.string.mv)
                    mTypeTv.setBackgroundResource(R.drawable.shape_tag_mv)
                } else {
                    mTypeTv.visibility = View.GONE
                }
            }
            2 -> {
                mChorusCountTv.visibility = View.VISIBLE
                mChorusCountTv.text = TextUtil.formatNumber(mItem.mChorusCount.toLong())
                if (mItem.mType == 0) {
                    mTypeTv.visibility = View.VISIBLE
                    mTypeTv.text = HSingApplication.getResString(R.string.chrous_tag)
                    mTypeTv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.chrous_tag, 0, 0, 0)//加载图片
                    BackgroundBuilder.from(mTypeTv)
                            .setGradient(intArrayOf(Color.parseColor("#FF6363"), Color.parseColor("#8C54FF")),
                                    GradientDrawable.Orientation.LEFT_RIGHT, 0, 10.dpToPxFloat(), 0, 0)
                } else {
                    mTypeTv.visibility = View.GONE
                }
            }
            1 -> {
                mTypeTv.setCompoundDrawables(null, null, null, null)
                mChorusCountTv.visibility = View.GONE
                mTypeTv.visibility = View.VISIBLE
                if (mItem.mType == 1) {
                    mTypeTv.setBackgroundResource(R.drawable.tag_chorus_mv2)
                    mTypeTv.text = ResourceHelper.getInstance().getString(R.string.mv_chorus)
                } else {
                    mTypeTv.setBackgroundResource(R.drawable.tag_chorus2)
                    mTypeTv.text = ResourceHelper.getInstance().getString(R.string.chorus)
                }
            }
            else -> Unit
        }
        val scoreLevelImg = mItem.scoreLevelImg
        // A score image id of 0 means no score badge.
        if (scoreLevelImg == 0) {
            mScoreIv.visibility = View.GONE
        } else {
            mScoreIv.setImageResource(scoreLevelImg)
        }
        if (mItem.isPrivacy()) {
            mPrivateIv.visibility = View.VISIBLE
        } else {
            mPrivateIv.visibility = View.GONE
        }
        mSongNameTv.text = mItem.mSong.songName
        mHeardCountTv.text = TextUtil.formatNumber(mItem.mListenCount.toLong())
        if (mBest) {
            mBestTv.visibility = View.VISIBLE
        } else {
            mBestTv.visibility = View.GONE
        }
        if (!TextUtils.isEmpty(mItem.mSongTag)) {
            mTagTv.visibility = View.VISIBLE
            mTagTv.text = mItem.mSongTag
        } else {
            mTagTv.visibility = View.GONE
        }
        mCoverIv.tag = mItem
        mControlIv.tag = mItem
        // Paused (3) and playing (1) hide the title row's widgets. Stopped (2) shows the MV or
        // song mask by mType and zeroes the progress bar.
        when (mState) {
            3 -> {
                mSongMask.visibility = View.GONE
                mMvMask.visibility = View.GONE
                mControlIv.visibility = View.VISIBLE
                mCoverMask.visibility = View.VISIBLE
                mCoverIv.visibility = View.VISIBLE
                mSongNameTv.visibility = View.GONE
                mChorusCountTv.visibility = View.GONE
                mTypeTv.visibility = View.GONE
                mScoreIv.visibility = View.GONE
                mPrivateIv.visibility = View.GONE
                mHeardCountTv.visibility = View.GONE
                mBestTv.visibility = View.GONE
            }
            1 -> {
                mControlIv.visibility = View.GONE
                mCoverMask.visibility = View.GONE
                mSongMask.visibility = View.GONE
                mMvMask.visibility = View.GONE
                mProgressBar.visibility = View.VISIBLE
                mLyricView.visibility = View.VISIBLE
                mSongNameTv.visibility = View.GONE
                mChorusCountTv.visibility = View.GONE
                mTypeTv.visibility = View.GONE
                mScoreIv.visibility = View.GONE
                mPrivateIv.visibility = View.GONE
                mHeardCountTv.visibility = View.GONE
                mBestTv.visibility = View.GONE
            }
            2 -> {
                if (mItem.mType == 1) {
                    mMvMask.visible()
                    mSongMask.gone()
                } else {
                    mSongMask.visible()
                    mMvMask.gone()
                }
                mControlIv.visibility = View.VISIBLE
                mCoverMask.visibility = View.GONE
                mCoverIv.visibility = View.VISIBLE
                mProgressBar.visibility = View.GONE
                mLyricView.visibility = View.GONE
                mProgressBar.progress = 0
            }
        }
        // Side effects run only on transitions. Playing hands the surface to the service, except
        // while FriendsSongActivity is on top, and loads lyrics. Paused and stopped stop the
        // render thread and lyric loader and drop the lyric callback; stopped also rewinds the
        // lyrics.
        if (mState != mLastState) {
            when (mState) {
                1 -> {
                    onSongChanged(mItem)
                    if (ActivityLauncher.currentActivity() !is FriendsSongActivity) {
                        mMediaService?.setSurfaceTexture(mSurface)
                    }
                    updateLyric()
                }
                3 -> {
                    stopRenderThread()
                    releaseLyricLoader()
                    mLyricView.setCallback(null)
                }
                2 -> {
                    stopRenderThread()
                    releaseLyricLoader()
                    mLyricView.setCallback(null)
                    mLyricView.seekTo(0)
                }
            }
        }

        if (mItem.mType == 0) {
            mVideoLayout.visibility = View.GONE
            val layoutParams = mMusicNotes.layoutParams
            // Layout params are reassigned only when the width is wrong, which avoids an extra
            // layout pass when a row is redrawn without a type change.
            if (layoutParams.width != 83.dpToPx()) {
                layoutParams.width = 83.dpToPx()
                layoutParams.height = 90.dpToPx()
                mMusicNotes.layoutParams = layoutParams
            }
        } else {
            mVideoLayout.visibility = View.VISIBLE
            val layoutParams = mMusicNotes.layoutParams
            if (layoutParams.width != 100.dpToPx()) {
                layoutParams.width = 100.dpToPx()
                layoutParams.height = 109.dpToPx()
                mMusicNotes.layoutParams = layoutParams
            }
        }

        // Takes the MV cover for mType 1 and the song cover otherwise. TextUtils.isEmpty covers
        // both null and "", so either falls back to the user's head image.
        val safeUrl = if (mItem.mType == 1) {
            mItem.mMVCover
        } else {
            mItem.mSongCover
        }.takeIf { !TextUtils.isEmpty(it) } ?: mItem.mUserInfo.headImg

        // The URL is stored under tag_id_position; if the same URL is already shown with a
        // drawable, no request is made.
        if (mCoverIv.getTag(R.id.tag_id_position) == safeUrl && mCoverIv.drawable != null) {
            mHolderView.gone()
            return
        }
        // The callback is held in a field because WeakCoverCallback keeps only a weak reference;
        // without this field it could be collected before the load finishes.
        coverCallback = object : WeakCoverCallback.CoverCallback {
            override fun onLoadFailed(url: String?) {
                mHolderView.visible()
            }

            override fun onLoadSucceeded(url: String?, bitmap: Bitmap?) {
                // The tag check drops results for a URL this row no longer shows, which happens
                // when the row is rebound before an older load completes.
                if (bitmap != null && mCoverIv.getTag(R.id.tag_id_position) == url) {
                    mCoverIv.setImageBitmap(bitmap)
                    mHolderView.gone()
                }
            }
        }
        mCoverIv.setTag(R.id.tag_id_position, safeUrl)
        val request = ImageRequest.Builder().run {
            url(safeUrl)
            build()
        }
        ImageLoader.getInstance().loadInto(request, WeakCoverCallback(coverCallback))
    }

    /**
     * The control icon starts playback and logs a click for some origins. Taps on the cover or
     * video toggle playback, and the control icon's visibility marks the row as not playing.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.control_iv -> {
                val item = v.tag as SongFriendsCircleItem
                startPlayback()
                if (mFromType == 8 ||
                        mFromType == 3 ||
                        mFromType == 2 ||
                        mFromType == 6) {
                    val params = HashMap<String, String>()
                    params["sid"] = item.mSong.songId.toString()
                    if (item.mType == 1) {
                        // song_type encodes mType and mMode: an MV gives 3 for mode 0 and 4
                        // otherwise, and audio gives 0 for mode 0 and 1 otherwise.
                        params["song_type"] = (if (item.mMode == 0) 3 else 4).toString()
                    } else {
                        params["song_type"] = (if (item.mMode == 0) 0 else 1).toString()
                    }
                    if (mFromType == 8) {
                        params["click_content"] =
                                "首页发现-发现-作品点击播放"
                    } else if (mFromType == 3) {
                        params["click_content"] =
                                "首页发现-歌友圈-作品点击播放"
                    } else if (mFromType == 2) {
                        params["click_content"] =
                                "收藏-点击播放"
                    } else if (mFromType == 6) {
                        params["click_content"] =
                                "合唱过的人-点击播放作品"
                    } else if (mFromType == 1) {
                        params["click_content"] =
                                "个人主页-点击播放"
                    } else if (mFromType == 7) {
                        params["click_content"] =
                                "家族主页-点击播放"
                    }
                    ReportUtil.trackAppClick(params)
                }
            }
            R.id.cover_iv, R.id.texture_view -> {
                if (mControlIv.visibility == View.VISIBLE) {
                    startPlayback()
                } else {
                    pausePlayback()
                }
            }
        }
    }

    /**
     * Stops the render thread and drops the strong reference to the cover callback, so a late
     * image result finds nothing to call.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopRenderThread()
        coverCallback = null
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Views are not looked up in the layout editor, so the lateinit fields stay unset there.
        if (isInEditMode) return
        mHolderView = findViewById(R.id.holder)
        mMusicNotes = findViewById(R.id.ivMusic)
        mSongMask = findViewById(R.id.song_mask)
        mMvMask = findViewById(R.id.mv_mask)
        mCoverIv = findViewById(R.id.cover_iv)
        mCoverIv.setOnClickListener(this)
        mCoverMask = findViewById(R.id.cover_mask)
        mControlIv = findViewById(R.id.control_iv)
        mControlIv.setOnClickListener(this)

        mVideoLayout = findViewById(R.id.ly_video)
        mVideoView = findViewById(R.id.texture_view)
        mBgTextureView = findViewById(R.id.video_bg_texture)
        mVideoView.setOnClickListener(this)
        mVideoView.surfaceTextureListener = this
        // The background texture only records its size for the render loop; its destruction stops
        // the render thread.
        mBgTextureView.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureSizeChanged(
                    surface: SurfaceTexture,
                    width: Int,
                    height: Int
            ) {
                mSrcRect.set(0, 0, width, height)
            }

            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
            }

            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                stopRenderThread()
                // Returning true lets the TextureView release this SurfaceTexture itself.
                return true
            }

            override fun onSurfaceTextureAvailable(
                    surface: SurfaceTexture,
                    width: Int,
                    height: Int
            ) {
                mSrcRect.set(0, 0, width, height)
            }
        }
        mProgressBar = findViewById(com.facebook.R.id.progress_bar)

        mSongNameTv = findViewById(R.id.song_name_tv)
        mChorusCountTv = findViewById(R.id.song_chorus_count_tv)
        mTitleLayout = findViewById(R.id.title_layout)
        mTypeTv = findViewById(R.id.song_type_tv)
        mScoreIv = findViewById(R.id.song_score_iv)
        mPrivateIv = findViewById(R.id.song_private_iv)
        mHeardCountTv = findViewById(R.id.heard_count_tv)
        mBestTv = findViewById(R.id.clan_best)
        mBestTv.text = HSingApplication.getResString(R.string.best)
        BackgroundBuilder.from(mHeardCountTv)
                .setSolidColor(Color.parseColor("#33ffffff"), ScreenUtil.dp2pxF(2f))
        BackgroundBuilder.from(mChorusCountTv)
                .setSolidColor(Color.parseColor("#33ffffff"), ScreenUtil.dp2pxF(2f))
        BackgroundBuilder.from(mBestTv)
                .setSolidColor(Color.parseColor("#FCA82A"), ScreenUtil.dp2pxF(2f))
        mTagTv = findViewById(R.id.song_tag_tv)
        BackgroundBuilder.from(mTagTv).apply {
            setGradient(intArrayOf(0xffc348ff.toInt(), 0xff794aff.toInt()),
                    GradientDrawable.Orientation.LEFT_RIGHT, 0, 0f, 0, 0)
            setCornerRadii(ScreenUtil.dp2pxF(9f), 0f, 0f, ScreenUtil.dp2pxF(9f))
        }
        mLyricView = findViewById(R.id.lyric_view)
    }

    /**
     * Every new surface is recorded for startPlayback. It is passed to the service only when the
     * service's current item is an MV with this row's song id.
     */
    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        mSurface = surface
        val item = mMediaService?.currentItem
        if (item == null || item.mType != 1 || mMediaService == null) {
            return
        }
        if (item.mSong?.songId == mItem.mSong?.songId) {
            mMediaService.setSurfaceTexture(surface)
            updateVideoTransform()
        }
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
    }

    /**
     * The recorded surface is cleared. If this row's MV is still playing, the cover or placeholder
     * covers the blank area and the service's releaseSurfaceTexture result decides whether the
     * view frees the texture.
     */
    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        stopRenderThread()
        mSurface = null
        val item = mMediaService?.currentItem
        if (item == null || item.mType != 1) {
            return true
        }
        // 非当前播放的视频不需要拦截逻辑
        if (mMediaService != null && mMediaService.isPlaying &&
                item.mSong?.songId == mItem.mSong?.songId) {
            if (mCoverIv.drawable != null) {
                mCoverIv.visible()
            } else {
                mHolderView.visible()
            }
            return mMediaService.releaseSurfaceTexture(surface)
        }
        return true
    }

    private var mSurface: SurfaceTexture? = null

    /**
     * Runs on every video frame; for a playing mode-0 MV with an allocated frame bitmap, it flags
     * a blur frame and starts the render thread if needed.
     */
    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
        mSurface = surface
        val item = mMediaService?.currentItem
        if (item == null || item.mType != 1) {
            return
        }
        // 非当前播放的视频不需要拦截逻辑
        if (mMediaService != null && mMediaService.isPlaying &&
                item.mSong?.songId == mMediaService.currentItem?.mSong?.songId) {
            if (mVideoView.isAvailable && item.mMode == 0) {
                if (mFrameBitmap == null) return
                mDrawing = true
                startRenderThread()
            }
        }
    }


    private fun onSongChanged(item: SongFriendsCircleItem) {

    }


    /**
     * Passes loader callbacks on to a CoverCallback through a weak reference, so a pending load
     * does not keep the row alive; once the target has been collected, each result is dropped.
     */
    private class WeakCoverCallback constructor(callback: CoverCallback?) : ImageStrategy.UrlCallback {
        private val callbackRef: WeakReference<CoverCallback?>

        interface CoverCallback {
            fun onLoadFailed(url: String?)
            fun onLoadSucceeded(url: String?, bitmap: Bitmap?)
        }

        init {
            callbackRef = WeakReference(callback)
        }

        /**
         * The start of a load goes to onLoadFailed, so the placeholder group is shown until
         * onSuccess hides it.
         */
        override fun onStart(url: String?) {
            callbackRef.get()?.onLoadFailed(url)
        }

        /**
         * Load errors call nothing, so the placeholder shown at start stays visible.
         */
        override fun onLoadError(url: String?) {}
        override fun onSuccess(bitmap: Bitmap, url: String?) {
            callbackRef.get()?.onLoadSucceeded(url, bitmap)
        }

    }
}
