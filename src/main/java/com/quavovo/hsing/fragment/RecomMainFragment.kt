/*
 * Shows the main recommendation tab: a list of songs with live, KTV and user rows inserted among
 * them, plus a muted preview of whichever live row becomes current. LiveListPlayerManager reports
 * the current live row and its visible percent, and this fragment fetches a token and joins that
 * anchor's stream through VideoImpl. AgoraEventListener then updates `connectStatus` and the cover
 * of `currentHolder`. The cover is hidden only while the stream is connected and the row is at
 * least 70 percent visible. Music starting in MediaService, or the current row going away, leaves
 * the stream. Load-more pages arrive as events and are appended to the adapter.
 */
package com.quavovo.hsing.fragment

import android.graphics.Rect
import android.opengl.GLSurfaceView
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.adapter.HomeRecomAdapter
import com.quavovo.hsing.adapter.LoadMoreAdapter
import com.quavovo.hsing.agora.bigo.VideoImpl
import com.quavovo.hsing.callback.IntPairCallback
import com.quavovo.hsing.event.EventBus
import com.quavovo.hsing.async.RecommendLoader
import com.quavovo.hsing.event.EventBus.EventMessage
import com.quavovo.hsing.model.LiveToken
import com.quavovo.hsing.model.RecomModule
import com.quavovo.hsing.model.SongFriendsCircleItem
import com.quavovo.hsing.mvvm.BaseViewModel
import com.quavovo.hsing.room.live.LiveSnapshotDir
import com.quavovo.hsing.service.MediaService
import com.quavovo.hsing.base.ext.gone
import com.quavovo.hsing.base.ext.visible
import com.quavovo.hsing.utils.AppPrefs
import com.quavovo.hsing.utils.Constants
import com.quavovo.hsing.utils.LiveAnchorUtils
import com.quavovo.hsing.utils.LiveListPlayerManager
import com.quavovo.hsing.utils.GuideManager
import com.quavovo.hsing.utils.RtlAwareItemDecoration
import com.quavovo.hsing.utils.http.HttpUtils
import kotlinx.coroutines.Job

/**
 * Fragment của Recom tab chính.
 * Hiển thị list bài hát kết hợp các recom module.
 */
class RecomMainFragment : RecomDataFragment(), IntPairCallback,
    LiveListPlayerManager.PlaybackListener, MediaService.PlayerListener {

    /**
     * The live row being previewed. It is null when no stream is wanted, and it is compared by
     * anchor with incoming rows and with uids reported by the engine.
     */
    private var currentHolder: HomeRecomAdapter.RecommendLiveHolder? = null
    /**
     * The pending token request. It is cancelled before each new one, so only the latest selected
     * row can trigger a join.
     */
    private var liveTokenJob: Job? = null
    private val agoraEngine: VideoImpl = VideoImpl.getInstance()
    /**
     * Starts as Fail and becomes Succ only in onError. Cover hiding and video muting are gated on
     * Succ.
     */
    private var connectStatus: VideoImpl.JoinState = VideoImpl.JoinState.Fail
    /**
     * This single listener instance is passed to every join, so all engine events land on the same
     * `currentHolder` state.
     */
    private val agoraCallback = AgoraEventListener()
    /**
     * Assigned in onActivityCreated. onVisibleChanged reaches it only inside a posted runnable.
     */
    private lateinit var mPlayManager: LiveListPlayerManager

    /**
     * Every callback acts through `currentHolder`, so events arriving after the row was cleared
     * change nothing visible.
     */
    private inner class AgoraEventListener : VideoImpl.VideoListener {

        override fun onUserJoined(uid: Long) {
            currentHolder?.let { holder ->
                if (holder.anchorInfo?.let { it.mUserInfo!!.uid.toLong() == uid } == true) {
                    holder.binding2.ivCover.visible()
                }
            }
        }

        override fun onUserOffline(uid: Long) {
            currentHolder?.let { holder ->
                if (holder.anchorInfo?.let { it.mUserInfo!!.uid.toLong() == uid } == true) {
                    // Any render view with id 1 is removed and replaced by a fresh one, and that
                    // view is rebound to the uid with setRenderView. This means at most one render
                    // view sits in the container.
                    currentHolder?.let { item ->
                        val renderView = item.binding2.videoContainer.findViewById<GLSurfaceView>(1)
                        if (renderView != null) {
                            item.binding2.videoContainer.removeView(renderView)
                        }
                        val param = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                        val surfaceView = GLSurfaceView(context)
                        surfaceView.id = 1
                        // Index 0 puts the render view beneath the container's other children.
                        item.binding2.videoContainer.addView(surfaceView, 0, param)
                        agoraEngine.setRenderView(surfaceView, uid)
                    }
                }
            }
        }

        override fun onJoinResult(status: VideoImpl.JoinState, message: String?) {
            if (status == VideoImpl.JoinState.Fail) {
                // On failure, `connectStatus` always returns to Fail. `currentHolder` is kept only
                // when the message equals the string "-10".
                if (message != (-10).toString()) {
                    currentHolder = null
                }
                connectStatus = VideoImpl.JoinState.Fail
            }
        }

        // The engines report the first remote video frame here (onFirstRemoteVideoFrame), so the
        // video is revealed and the join counts as done.
        override fun onError(code: Int) {
            currentHolder?.binding2?.ivCover?.gone()
            connectStatus = VideoImpl.JoinState.Succ
        }

        override fun onReady() {
            currentHolder?.binding2?.ivCover?.visible()
        }

        override fun onStateChanged(status: VideoImpl.JoinState) {
            super.onStateChanged(status)
            if (status == VideoImpl.JoinState.Fail) {
                currentHolder?.binding2?.ivCover?.visible()
                connectStatus = VideoImpl.JoinState.Fail
            }
        }
    }

    /**
     * Adds no offsets, so rows sit directly against each other.
     */
    class EmptyItemDecoration : RtlAwareItemDecoration() {
        override fun computeItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
        }
    }

    override fun createAdapter(): LoadMoreAdapter<SongFriendsCircleItem> {
        // The adapter works over the same `songList` instance that bindModule and onEvent mutate,
        // so those lists must change before the notify calls.
        val adapter = HomeRecomAdapter(songList, 8)
        setVisibleCallback(adapter)
        adapter.setClickListener(this)
        return adapter
    }

    override fun createLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(HSingApplication.getContext())
    }

    override fun createItemDecoration(): RtlAwareItemDecoration = EmptyItemDecoration()

    /**
     * Example: at 69 percent the cover shows even when connected. At 70 percent with Succ it
     * hides. For a row that is not the current anchor, it always shows.
     */
    override fun onItemVisibilityChanged(
        holder: HomeRecomAdapter.RecommendLiveHolder,
        percent: Int
    ) {
        if (LiveAnchorUtils.isSameAnchor(currentHolder, holder)) {
            if (percent < 70 || connectStatus != VideoImpl.JoinState.Succ) {
                holder.binding2.ivCover.visible()
            } else {
                holder.binding2.ivCover.gone()
            }
        } else {
            holder.binding2.ivCover.visible()
        }
    }

    override fun onEvent(eventMsg: EventMessage) {
        // Only successful results for the bound module are applied. A missing module, an ignored
        // event, a mismatched moduleId or a failed load leaves the list untouched.
        if (eventMsg.code == 514) {
            if (recomModule == null) return
            if (eventMsg.isIgnored) return
            if (eventMsg.success) {
                val moduleId = eventMsg.extra as Int
                if (moduleId != recomModule!!.moduleId) return

                // This is captured before anything is appended, because totalCount grows once the
                // extras and songs are added.
                val position = adapter.totalCount
                val moreData = eventMsg.extraData as RecommendLoader.RecommendBundle
                val pos = appendMoreData(moreData)

                val module = eventMsg.data as RecomModule
                module.moduleId = moduleId
                songList.addAll(module.songList)
                // Load-more stops when the incremented index equals `pagenum`. For example, going
                // from 2 to 3 with pagenum 3 disables it.
                recomModule!!.pageIndex++

                adapter.setLoadMoreEnabled(recomModule!!.pageIndex != module.pagenum)
                // The extras appendMoreData added (pos rows) and the page's songs follow position.
                adapter.notifyItemRangeInserted(position, pos + module.songList.size)
            }
        } else {
            super.onEvent(eventMsg)
        }
    }

    /**
     * Counts one per block handed to the adapter, each at its own position. Example: users
     * present, `kroom` null, `liveInfo` set gives 2.
     */
    private fun appendMoreData(moreData: RecommendLoader.RecommendBundle): Int {
        var pos = 0
        if (!moreData.users.isEmpty()) {
            pos++
            (adapter as HomeRecomAdapter).addRecomUsers(moreData.users, moreData.ulistPos)
        }
        if (moreData.ktv.kroom != null) {
            pos++
            (adapter as HomeRecomAdapter).addRecomKTV(moreData.ktv, moreData.ktvPos)
        }
        if (moreData.liveInfo != null) {
            pos++
            (adapter as HomeRecomAdapter).addRecomLive(moreData.liveInfo, moreData.livePos)
        }
        return pos
    }

    /**
     * Replaces everything: the extras and songs are cleared first, then refilled and redrawn with
     * one full notify.
     */
    override fun bindModule(module: RecomModule) {
        recomModule = module
        (adapter as HomeRecomAdapter).clearRecomData()
        songList.clear()
        // The live row is added only if its position fits within the songs. With 10 songs,
        // positions 0 to 10 are accepted and 11 is dropped.
        if (module.mLiveInfo != null && module.mPosLive <= module.songList.size) {
            (adapter as HomeRecomAdapter).addRecomLive(module.mLiveInfo, module.mPosLive)
        }
        songList.addAll(module.songList)
        adapter.notifyDataSetChanged()
        // When the guide flag is set and the module has songs, the first song is handed to
        // GuideManager before event 525 is posted.
        if (AppPrefs.getInstance3().getBoolean("key_guide_song", false)) {
            if (module.songList != null && module.songList.size > 0) {
                GuideManager.getInstance().circleItem = module.songList[0]
                EventBus.getInstance()
                    .post(EventMessage(525))
            }
        }
    }

    // MediaService.PlayerListener: only the play state matters here (a playing work stops the live preview).
    override fun onItemPlaying(item: SongFriendsCircleItem) {}

    override fun onItemPreparing(item: SongFriendsCircleItem) {}

    override fun onItemStopped(item: SongFriendsCircleItem) {}

    override fun onPlaybackCompleted() {}

    override fun onPlaybackReset() {}

    override fun onPositionUpdate(position: Int) {}

    override fun onVideoSizeChanged2(width: Int, height: Int, sarNum: Int, sarDen: Int) {}

    override fun onPlayStateChanged(isPlaying: Boolean) {
        if (!isPlaying) {
            // MediaService passes its paused flag, so false means music has started playing. This
            // is treated the same as no current row, so any stream is left.
            onCurrentItemChanged(null, 0)
        }
    }

    /**
     * Called by LiveListPlayerManager. It restores the cover and leaves the stream but leaves
     * `connectStatus` as is. The next different row resets it in onCurrentItemChanged.
     */
    override fun onPlaybackStop() {
        if (currentHolder != null) {
            currentHolder!!.binding2.ivCover.visible()
        }
        agoraEngine.leave()
        currentHolder = null
    }

    override fun onValuesChanged(first: Int, second: Int) {}

    /**
     * There are three cases. With no row, the stream is left. With the same anchor, the video is
     * muted below 70 percent and unmuted from 70 up, but only while connected. With a different
     * anchor, the old stream is left, and a new join starts only at exactly 100 percent. At 99
     * percent, nothing new starts and `currentHolder` keeps the previous row.
     */
    override fun onCurrentItemChanged(
        holder: HomeRecomAdapter.RecommendLiveHolder?,
        subPercent: Int
    ) {
        if (holder == null) {
            connectStatus = VideoImpl.JoinState.Fail
            agoraEngine.leave()
            currentHolder?.binding2?.ivCover?.visible()
            currentHolder = null
        } else if (LiveAnchorUtils.isSameAnchor(currentHolder, holder)) {
            if (subPercent < 70) {
                if (connectStatus == VideoImpl.JoinState.Succ) {
                    agoraEngine.setVideoMuted(true)
                    currentHolder?.binding2?.ivCover?.visible()
                }
            } else if (connectStatus == VideoImpl.JoinState.Succ) {
                agoraEngine.setVideoMuted(false)
                currentHolder?.binding2?.ivCover?.gone()
            }
        } else {
            connectStatus = VideoImpl.JoinState.Fail
            agoraEngine.leave()
            if (subPercent == 100) {
                val userInfo = holder.anchorInfo
                currentHolder = holder
                // This keeps an older response from joining after a newer row was chosen.
                liveTokenJob?.cancel()
                if (userInfo != null) {
                    // The request runs only while the lifecycle is at least CREATED and suspends
                    // otherwise.
                    liveTokenJob = lifecycleScope.launchWhenCreated {
                        val map = HashMap<String, Any>()
                        // The `!!` throws inside the coroutine if the anchor has no user info.
                        map["anchor"] = userInfo.mUserInfo!!.uid
                        map["action"] = "Live.getLiveToken"
                        val resource = BaseViewModel.request<LiveToken>(
                            Constants.BASE_URL, HttpUtils.HttpMethod.GET,
                            map, LiveToken::class.java
                        )
                        if (resource.data == null) {
                            // Clearing the row makes the next report for it count as a new anchor,
                            // so the token request is retried.
                            currentHolder = null
                        } else {
                            val token = resource.data
                            if (token != null) {
                                val service = HSingApplication.getContext().mediaService
                                // Music in MediaService is paused before the join, which can be
                                // null-skipped if the service is absent.
                                service?.setPaused(true)
                                // This joins with uid 0, the fetched token and channel, the shared
                                // listener, and the 720px snapshot resolution ordinal.
                                agoraEngine.join(
                                    0,
                                    token.token,
                                    token.channelName,
                                    agoraCallback,
                                    null,
                                    LiveSnapshotDir.SnapshotResolution.PX720.ordinal
                                )
                                agoraEngine.localVideo = true
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mRecyclerView.setPaddingRelative(0, 0, 0, 0)
        // With no item animator, inserted rows and cover changes appear without animation.
        mRecyclerView.itemAnimator = null
        // The cast assumes createLayoutManager returns a LinearLayoutManager, which it does here.
        mPlayManager =
            LiveListPlayerManager(
                mRecyclerView,
                mRecyclerView.layoutManager as LinearLayoutManager,
                this
            )
        mPlayManager.registerListener(this)
        val musicPlayService = HSingApplication.getContext().mediaService
        // Registering here is paired with the removal in onDestroyView.
        musicPlayService?.addPlayerListener(this)
    }

    override fun onVisibleChanged(isVisibleToUser: Boolean) {
        super.onVisibleChanged(isVisibleToUser)
        // Posting runs setActive after the queued view work, once `mPlayManager` has been
        // assigned.
        mRecyclerView.post {
            mPlayManager.setActive(isVisibleToUser)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        val musicPlayService = HSingApplication.getContext().mediaService
        musicPlayService?.removePlayerListener(this)
    }

    companion object {
        /**
         * The category id is set right after construction, before the fragment is attached.
         */
        fun newInstance(tabId: Int): RecomDataFragment {
            val fragment = RecomMainFragment()
            fragment.setCategoryId(tabId)
            return fragment
        }
    }
}
