/*
 * Plays back a finished recording and lets the user adjust it, preview it as an MV, and then save
 * it as a draft or publish it. onCreate reads the intent extras into RecordingState, then builds
 * the views, starts AudioPlayer and subscribes to the view models, in that order. Template and
 * photo changes from MaterialViewModel go through inflateVeEditor and initVEEditor, which rebuild
 * the VEEditor tracks; a PlayerClock keeps those tracks on the player's time. PlaybackThread polls
 * the player every 50 ms and posts progressRunnable to the main Handler, which refreshes the time
 * label and seek bar. Save and publish both run Mp3Encoder, and its onComplete writes the draft
 * file, stores a MySong record, packs the MV materials and then opens the next screen.
 */
package com.quavovo.hsing.ui.recorded

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.SeekBar
import androidx.activity.viewModels
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.audio.decode.AudioConfig
import audio.engine.core.AudioPlayer
import app.audio.decode.BooleanCallback
import app.audio.decode.Mp3Encoder
import app.audio.decode.ProgressListener
import com.valtemex.hsing.R
import com.valtemex.hsing.databinding.VideoRecordBinding
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.activity.BasicUmengReportActivity
import com.quavovo.hsing.activity.SaveSongActivity
import com.quavovo.hsing.activity.UploadWorksActivity
import com.quavovo.hsing.base.ext.bindViewPager
import com.quavovo.hsing.base.ext.dpToPx
import com.quavovo.hsing.base.ext.dpToPxFloat
import com.quavovo.hsing.base.ext.getColorRes
import com.quavovo.hsing.base.ext.getStringRes
import com.quavovo.hsing.base.ext.invisible
import com.quavovo.hsing.base.ext.visible
import com.quavovo.hsing.db.MySongDao
import com.quavovo.hsing.dialog.OnDialogClickListener
import com.quavovo.hsing.dialog.SingScoreDialog
import com.quavovo.hsing.fragment.BasicFragment
import com.quavovo.hsing.videoedit.VEEditor
import com.quavovo.hsing.video.edit.clock.PlayerClock
import com.quavovo.hsing.lyric.animation.LyricPaintUtilsKt
import com.quavovo.hsing.media.frame.BitmapLoader
import com.quavovo.hsing.media.frame.TimelineBuilder
import com.quavovo.hsing.video.render.track.SequenceTrack
import com.quavovo.hsing.video.render.track.OffsetTrack
import com.quavovo.hsing.video.render.track.CanvasTrack
import com.quavovo.hsing.model.LyricObject
import com.quavovo.hsing.model.MvTemplate
import com.quavovo.hsing.model.MySong
import com.quavovo.hsing.model.Song
import com.quavovo.hsing.error.Base64Util
import com.quavovo.hsing.ui.recorded.material.MaterialPickerActivity
import com.quavovo.hsing.ui.recorded.material.MaterialViewModel
import com.quavovo.hsing.ui.recorded.material.materialViewModels
import com.quavovo.hsing.utils.ActivityLauncher
import com.quavovo.hsing.utils.BackgroundBuilder
import com.quavovo.hsing.utils.FileUtil
import com.quavovo.hsing.utils.JsonResponseUtil
import com.quavovo.hsing.utils.LogUtil
import com.quavovo.hsing.utils.LyricUtil
import com.quavovo.hsing.utils.Md5Util
import com.quavovo.hsing.utils.ReportUtil
import com.quavovo.hsing.utils.ResourceProvider
import com.quavovo.hsing.utils.ScreenUtil
import com.quavovo.hsing.utils.SignKeyUtil
import com.quavovo.hsing.utils.StatusBarUtils
import com.quavovo.hsing.utils.TextUtil
import com.quavovo.hsing.utils.UrlConfig
import com.quavovo.hsing.utils.UserInfoManager
import com.quavovo.hsing.utils.firebase.FirebaseEvents
import com.quavovo.hsing.utils.http.HttpUtils
import com.quavovo.hsing.utils.http.NetworkUtils
import com.quavovo.hsing.views.ConfirmDialog
import com.quavovo.hsing.views.DialogHandle
import com.quavovo.hsing.views.ProgressDialog
import com.quavovo.hsing.views.ScoreCalView
import com.quavovo.hsing.views.SoundEffectView
import com.quavovo.hsing.views.ToastUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.RandomAccessFile

/**
 * Acts as the click and seek bar listener and as the callback target passed to AudioPlayer.init
 * and Mp3Encoder.startEncoding. The two onResult overloads, onProgress3 and onComplete are where
 * those callbacks arrive.
 */
class PlaybackActivity : BasicUmengReportActivity(), View.OnClickListener, BooleanCallback,
    SeekBar.OnSeekBarChangeListener, ProgressListener, HttpUtils.ResultCallback {

    /**
     * Assigned in onCreate by DataBindingUtil.setContentView; any use before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: VideoRecordBinding
    /**
     * Holds every recording parameter (song, gains, offset, effect index, duration, lyrics). The
     * viewModels delegate keeps it across configuration changes.
     */
    private val viewModel: RecordingState by viewModels()

    /**
     * Supplies the currentTemplate and selectedPhoto LiveData that observeViewModel watches to
     * rebuild the MV preview.
     */
    private val materialViewModel: MaterialViewModel by materialViewModels()

    /**
     * Becomes non-null once exportStart runs, and is released in onComplete but not set back to
     * null, so onStop treats any non-null value as "an export has started".
     */
    private var encoder: Mp3Encoder? = null
    /**
     * Created at the end of setupViews over binding.surfaceView; every later use is null-checked.
     */
    private var renderer: VEEditor? = null
    /**
     * A null player means playback has ended or was released. The ivPause click, onActivityResult,
     * the seek bar release and inflateVeEditor all call startPlayback to build a new one in that
     * case, and PlaybackThread stops looping when it sees null.
     */
    private var player: AudioPlayer? = null
    private var progressThread: PlaybackThread? = null
    /**
     * Built during field initialisation with the no-argument constructor, so it binds to the
     * looper of the thread creating the activity, and progressRunnable runs there.
     */
    private val handler: Handler = Handler()
    /**
     * Created lazily by showProgressDialog and reused for every later export.
     */
    private var progressDialog: ProgressDialog? = null
    private var shareDialog: ConfirmDialog? = null
    private var exitDialog: ConfirmDialog? = null
    private var rerecordDialog: ConfirmDialog? = null
    // 页面创建时间，用于上报编辑时长
    private val startTime = System.currentTimeMillis()
    /**
     * Loaded once on the IO dispatcher inside initVEEditor and reused as the cover for every later
     * rebuild.
     */
    private var coverBitmap: Bitmap? = null


    /**
     * Only the first save or publish tap starts an export; nothing in this class sets it back to
     * false.
     */
    private var isSubmitting = false

    /**
     * True while the user drags the seek bar, so progressRunnable leaves the thumb alone instead
     * of pulling it back to the playing position.
     */
    private var isSeeking = false
    // MV 编辑器初始化任务
    private var veJob: Job? = null

    /**
     * Kept so the dismiss listener built in setupViews can size and animate it, and so onDestroy
     * can reset it.
     */
    private var scoreView: ScoreCalView? = null

    companion object {
        /**
         * Matched in onActivityResult to spot a successful return from material selection.
         */
        private const val REQUEST_SELECT_MATERIAL = 35 // 选择素材请求码
    }

    /**
     * LiveData observers added here in onCreate receive their current values once the activity
     * starts, so both observers can call inflateVeEditor right away. Each call cancels the
     * previous veJob, so only the last rebuild runs to completion.
     */
    private fun observeViewModel() {
        val templateInit = materialViewModel.currentTemplate.value
        // Makes sure a template is selected before the first rebuild; initVEEditor returns false
        // while no template carries an mvTemplate.
        if (templateInit == null) {
            materialViewModel.selectTemplate(0)
        }
        // Any change to the photo list rebuilds the timelines; the emitted list is ignored because
        // initVEEditor reads selectedPhoto.value itself.
        materialViewModel.selectedPhoto.observe(this) { photos ->
            inflateVeEditor()
        }

        // The surface is shown only for templates that have an mvTemplate, but the rebuild runs
        // either way and simply fails for templates without one.
        materialViewModel.currentTemplate.observe(this) {
            it?.let {
                if (it.mvTemplate != null) {
                    binding.surfaceView.visible()
                }

            }
            inflateVeEditor()
        }

        // Values 1 to 5 stand for the adjust panel's controls. For 1 and 2 the view model flags
        // serve only as once-per-screen guards for the report calls, while 3, 4 and 5 also push
        // the changed setting into the live player.
        viewModel.indexLiveData.observe(this, Observer {
            when (it) {
                1 -> {
                    if (!viewModel.isSaved) {
                        // The isSaved flag is set here only so the report below fires once; it
                        // does not mark the recording as saved.
                        viewModel.setSaved(true)
                        ReportUtil.reportType("audio_play_voice_dec", "")
                    }
                }
                2 -> {
                    if (!viewModel.isAutoScroll) {
                        viewModel.setAutoScroll(true)
                        ReportUtil.reportType("audio_play_voice_acc", "")
                    }
                }
                3 -> {
                    // Both gains are re-sent together whichever slider moved, because setVolumes
                    // takes the pair.
                    player?.setVolumes(viewModel.musicGain, viewModel.micGain)
                    if (!viewModel.isPreviewing) {
                        viewModel.setPreviewing(true)
                        ReportUtil.reportType("audio_play_orgin_voice", "")
                    }
                    val map2 = HashMap<String, String>()
                    map2["click_content"] = "音频编辑页面-调整人声"
                    ReportUtil.trackAppClick(map2)
                }
                4 -> {
                    // Same call as for value 3, so the player always has the latest musicGain and
                    // micGain pair.
                    player?.setVolumes(viewModel.musicGain, viewModel.micGain)
                    if (!viewModel.isMonitoring) {
                        viewModel.setMonitoring(true)
                        ReportUtil.reportType("audio_play_acc_voice", "")
                    }
                    val map2 = HashMap<String, String>()
                    map2["click_content"] = "音频编辑页面-调整伴奏"
                    ReportUtil.trackAppClick(map2)

                }
                5 -> {
                    ReportUtil.reportEvent(100103)
                    ReportUtil.reportType("audio_play_effect_type", viewModel.lyricIndex.toString())
                    // lyricIndex is both the AudioConfig effect index and the index into
                    // SoundEffectView.effectNameResIds, so it must be within that array's range or
                    // the name lookup below throws.
                    player?.setEffect(AudioConfig.effectOf(viewModel.lyricIndex))
                    val map2 = HashMap<String, String>()
                    map2["click_content"] = "音频编辑页面-选择音效"
                    val s =
                        HSingApplication.getStringRes(SoundEffectView.effectNameResIds[viewModel.lyricIndex])
                    map2["beat_name"] = s
                    ReportUtil.trackAppClick(map2)
                }
            }
        })


        // 调整人声偏移
        viewModel.progressLiveData.observe(this, Observer {
            // Any emission re-applies templateIndex as the voice offset; the emitted value itself
            // is not used.
            player?.setVoiceOffset(viewModel.templateIndex)
        })
    }

    /**
     * Shows the dialog before encoding starts so onProgress3 has a visible dialog to update. The
     * encoder gets the same sample rate, offset, effect, gains and pitch as the live player, so
     * the export matches the preview, and this activity receives its progress and completion
     * calls.
     */
    private fun exportStart() {
        showProgressDialog()
        val encode = Mp3Encoder()
        encoder = encode
        encode.startEncoding(
            viewModel.song!!.erlo,
            viewModel.sampleRate,
            viewModel.templateIndex,
            AudioConfig.effectOf(viewModel.lyricIndex),
            viewModel.musicGain,
            viewModel.micGain,
            this,
            viewModel.pitchIndex.toFloat(),
            false
        )
    }

    /**
     * Set by stopPlayback and cleared by startPlayback; onStopTrackingTouch restarts playback when
     * it is true.
     */
    private var playerStopped = false
    /**
     * Written here and polled by the PlaybackThread loop; setting it to true ends that loop within
     * one 50 ms sleep.
     */
    private var isStopped = false
    /**
     * The result of packetResources in saveMusic. Once true it disables the save button, lets back
     * finish without the exit dialog, and is required for the publish route in onComplete.
     */
    private var saved = false

    /**
     * Copies the per-song lyric mark file into mySongDir under the bare recordingStartTime name,
     * next to the "<recordingStartTime>.hsing" draft that saveMusic writes with the same
     * timestamp. FileUtil.copyFile gets both paths as strings.
     */
    private fun copyLyricMark() {
        val markDir = FileUtil.lyricMarkPath()
        val source = File(markDir, "lyric_mark_" + viewModel.song!!.songId)
        val destination = File(
            UrlConfig.mySongDir, viewModel.recordingStartTime.toString()
        )
        FileUtil.copyFile(source.path, destination.path)
    }

    /**
     * Builds the dialog and stores it in exitDialog; returning it as well lets showExitDialog
     * assign it. Confirming finishes the activity, and the finish override then adds the
     * EditDisplay report.
     */
    private fun createExitDialog(activity: Activity): ConfirmDialog {
        exitDialog = ConfirmDialog(activity)
        exitDialog!!.setGravity(Gravity.CENTER)
        exitDialog!!.setTitle(ResourceProvider.get().getString(R.string.tip))
        exitDialog!!.setMessage(ResourceProvider.get().getString(R.string.play_back_exit_tip))
        exitDialog!!.setNegativeButton(ResourceProvider.get().getString(R.string.no), object : OnDialogClickListener {
            override fun onClick(dialog: DialogHandle, which: Int) {
                dialog.cancel()
            }
        })
        exitDialog!!.setPositiveButton(ResourceProvider.get().getString(R.string.yes),
            object : OnDialogClickListener {
                override fun onClick(dialog: DialogHandle, which: Int) {
                    dialog.cancel()
                    this@PlaybackActivity.finish()
                    ReportUtil.reportType("audio_play_exit_confirm", "")
                    ReportUtil.reportEvent(100110)
                }
            })
        return exitDialog!!
    }

    /**
     * Closes only the progress dialog; exit and rerecord dialogs go through dismissDialogsPublic.
     */
    private fun dismissDialogs() {
        if (progressDialog != null) {
            progressDialog!!.dismiss()
        }
    }

    // 根据模板与素材重新初始化 MV 编辑器
    private fun inflateVeEditor() {
        binding.let {
            if (it.surfaceView.width == 0) {
                // SurfaceView 尚未布局，等布局完成后再初始化
                it.surfaceView.post {
                    // Cancelling first means a quick series of template or photo changes leaves
                    // only the newest rebuild running.
                    veJob?.cancel()
                    veJob = lifecycleScope.launch {

                        val initSucceeded = this@PlaybackActivity.initVEEditor()
                        // init 成功才继续
                        if (initSucceeded) {

                            // No player yet means playback was stopped or released, so it starts
                            // fresh; startPlayback calls back into inflateVeEditor, which then
                            // finds a player and takes the resume branch.
                            if (player == null) {
                                startPlayback()

                            } else {
                                // initVEEditor paused the renderer before swapping tracks, so a
                                // successful rebuild restarts both audio and video and sets the
                                // pause icon.
                                player!!.setPaused(false)
                                binding.ivBack.setBackgroundResource(R.drawable.record_pause_ic)
                                renderer?.resume()
                            }
                        }

                    }
                }
            } else {

                // Same sequence as the posted branch, run at once because the surface already has
                // a width.
                veJob?.cancel()
                veJob = lifecycleScope.launch {

                    val initSucceeded = this@PlaybackActivity.initVEEditor()
                    // init 成功才继续
                    if (initSucceeded) {

                        if (player == null) {

                            startPlayback()

                        } else {
                            player!!.setPaused(false)
                            binding.ivBack.setBackgroundResource(R.drawable.record_pause_ic)
                            renderer?.resume()
                        }
                    }
                }
            }
        }

    }

    /**
     * Every extra except extra_lyric has a default: 44100 Hz sample rate, 0 for mode, type, key
     * and effect, and -1 for the score. The cast of extra_lyric to a non-null ArrayList throws if
     * that extra is missing.
     */
    private fun readIntentExtras() {
        viewModel.mySong = intent.getSerializableExtra("mySong") as MySong?
        viewModel.setSong(intent.getSerializableExtra("song") as Song?)
        viewModel.setSampleRate(intent.getIntExtra("sampleRate", 44100))

        viewModel.setRecordingType(intent.getIntExtra("extra_mode", 0))
        viewModel.setSongType(intent.getIntExtra("extra_type", 0))

        @Suppress("UNCHECKED_CAST")
        viewModel.setLyricLines(intent.getSerializableExtra("extra_lyric") as ArrayList<LyricObject>)
        viewModel.setPitchIndex(intent.getIntExtra("updown_key", 0))
        viewModel.lyricIndex = intent.getIntExtra("sound_effect", 0)

        // Extract score data
        viewModel.setScoreValue(intent.getIntExtra("extra_score", -1))

        // This timestamp names the draft file and lyric mark copy and is passed to
        // packetResources, so every saved artifact of one session shares it.
        viewModel.setRecordingStartTime(System.currentTimeMillis())
    }

    @SuppressLint("SetTextI18n")
    private fun setupViews() {
        (binding.lyContent.layoutParams as ViewGroup.MarginLayoutParams).topMargin += StatusBarUtils.getStatusBarHeight(
            this
        )
        (binding.top.layoutParams as ViewGroup.MarginLayoutParams).topMargin +=
            StatusBarUtils.getStatusBarHeight(this)
        (binding.topMask.layoutParams as ViewGroup.MarginLayoutParams).height +=
            StatusBarUtils.getStatusBarHeight(this)

        BackgroundBuilder.of(binding.mask)
            .setGradient(
                intArrayOf(
                    getColorRes(R.color.black_0),
                    getColorRes(R.color.black_60)
                ),
                GradientDrawable.Orientation.TOP_BOTTOM, 0, 0f, 0, 0
            )
        BackgroundBuilder.of(binding.topMask)
            .setGradient(
                intArrayOf(
                    getColorRes(R.color.black_50),
                    getColorRes(R.color.black_0)
                ),
                GradientDrawable.Orientation.TOP_BOTTOM, 0, 0f, 0, 0
            )
        BackgroundBuilder.of(binding.tvSelectMaterial)
            .solid(Color.parseColor("#6641445A"), dpToPxFloat(4))

        BackgroundBuilder.of(binding.tvPublish)
            .setGradient(
                intArrayOf(
                    getColorRes(R.color.zhuti_jianbian_start),
                    getColorRes(R.color.zhuti_jianbian_end)
                ),
                GradientDrawable.Orientation.LEFT_RIGHT, 0, dpToPx(19).toFloat(), 0, 0
            )

        // Falls back to the generic edit title when no Song extra was passed.
        val t1 = if (viewModel.song != null) viewModel.song!!.songName else getStringRes(R.string.edit)
        binding.tvTitle.text = t1
        binding.tvSave.isEnabled = !saved
        binding.tvInTime.text = getStringRes(R.string.re_start_time)
        binding.tvAllTime.text = getStringRes(R.string.re_start_time)
        binding.seekBar.setOnSeekBarChangeListener(this)

        val fragments = java.util.ArrayList<BasicFragment>()
        fragments.add(SongAdjustFragment.newInstance(0, 1))
        fragments.add(TemplateFragment.newInstance(0))
        val tabNames = java.util.ArrayList<String>()
        tabNames.add(getStringRes(R.string.tab_playback_adjust))
        tabNames.add(getStringRes(R.string.tab_template))

        val navigator = CommonNavigator(this)
        navigator.isAdjustMode = true
        // A limit equal to the fragment count keeps both tabs alive, so switching tabs does not
        // recreate the adjust and template fragments.
        binding.viewpager.offscreenPageLimit = fragments.size
        navigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int = tabNames.size
            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.mode = 0
                indicator.lineHeight = dpToPx(3).toFloat()
                indicator.setColors(HSingApplication.getResColor(R.color.accent_color))
                return indicator
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = ColorTransitionPagerTitleView(context)
                simplePagerTitleView.text = tabNames[index]
                simplePagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                simplePagerTitleView.selectedColor = getColorRes(R.color.accent_color)
                simplePagerTitleView.normalColor = getColorRes(R.color.pure_white_40)
                // Swipe input is disabled further down, so tapping these titles is the only way to
                // change tabs.
                simplePagerTitleView.setOnClickListener { v ->
                    binding.viewpager.currentItem = index
                }
                return simplePagerTitleView
            }
        }
        binding.indicator.navigator = navigator
        binding.viewpager.adapter = (object : FragmentStateAdapter(this@PlaybackActivity) {
            override fun createFragment(position: Int): Fragment {
                return fragments[position]
            }

            override fun getItemCount(): Int {
                return fragments.size
            }
        })
        binding.indicator.bindViewPager(binding.viewpager)
        // Turns off swiping between pages; only the indicator titles move the pager.
        binding.viewpager.isUserInputEnabled = false

        // The screen opens on the template tab, index 1, rather than the adjust tab.
        binding.viewpager.currentItem = 1

        if (viewModel.scoreValue != -1) {
            val scoreText = viewModel.scoreGrade(viewModel.scoreValue)
            binding.tvLevel.text = scoreText
            binding.tvScore.text = viewModel.scoreValue.toString() + getStringRes(R.string.score)
            // The score dialog is shown only when recordingType is neither 1 nor 2. For those two
            // modes the score text is still set, but the fade-in below never runs.
            if (viewModel.recordingType != 2 && viewModel.recordingType != 1) {
                scoreView = ScoreCalView(this@PlaybackActivity)
                // Runs when the score dialog closes: the score view is re-added centered on the
                // root layout and then flown toward the top right while the level and score labels
                // fade in.
                val listener = DialogInterface.OnDismissListener {
                    val scoreContainer = FrameLayout.LayoutParams(
                        (scoreView!!.getWH()[0]),
                        (scoreView!!.getWH()[1])
                    )
                    scoreContainer.gravity = Gravity.CENTER
                    binding.rootLayout.addView(scoreView, scoreContainer)
                    // 执行动画
                    val startY = (ScreenUtil.getScreenHeight() - ScreenUtil.dp2px(221f)) / 2 + scoreView!!
                        .getWH()[1]
                    val endY = ScreenUtil.dp2px(62f)

                    val startX =
                        (ScreenUtil.getScreenWidth() + ScreenUtil.dp2px(221f)) / 2 - scoreView!!.getWH()[0]
                    // Ends one and a half view widths left of the screen's right edge.
                    val endX = (ScreenUtil.getScreenWidth() - scoreView!!.getWH()[0] * 1.5).toInt()

                    val animator = ValueAnimator.ofInt(startY, endY)
                    animator.duration = 400
                    animator.interpolator = LinearInterpolator()
                    animator.addUpdateListener { animation ->
                        val progress = animation.animatedValue as Int
                        // fraction goes from 0 at startY to 1 at endY. For example, with startY
                        // 900, endY 186 and progress 543, fraction is 357 / 714 = 0.5, so x is
                        // halfway to endX and alpha is 0.5.
                        val fraction = (startY - progress) * 1.0f / (startY - endY)
                        scoreView!!.x = (startX + (endX - startX) * fraction)
                        scoreView!!.y = progress.toFloat()
                        scoreView!!.alpha = (1 - fraction)
                    }
                    animator.start()

                    binding.tvLevel.visibility = View.VISIBLE
                    binding.tvScore.visibility = View.VISIBLE
                    // The labels start fading in 300 ms into the 400 ms flight and take 200 ms, so
                    // they finish just after the view reaches its end point.
                    val aa = AlphaAnimation(0f, 1f)
                    aa.duration = 200
                    aa.startOffset = 300
                    binding.tvLevel.startAnimation(aa)
                    binding.tvScore.startAnimation(aa)
                }
                val dialog = SingScoreDialog(this@PlaybackActivity, scoreView, listener)
                dialog.showWithScore(viewModel.scoreValue)
            }
        }
        binding.clickListener = this
        // Must exist before startPlayback in onCreate, which sets its clock and seeks it.
        renderer = VEEditor(binding.surfaceView)
    }

    fun dismissAllDialogs() {
        dismissDialogsPublic()
    }

    /**
     * Maps recordingType 2, 1 and anything else to the three song_type labels. It also reports the
     * time since startTime as the event duration, and needs a non-null song because of musicId.
     */
    private fun reportEditDisplay(song: Song?) {
        val map = HashMap<String, Any>()
        if (viewModel.recordingType == 2) {
            map["song_type"] = "底版作品-普通歌曲"
        } else if (viewModel.recordingType == 1) {
            map["song_type"] = "合唱作品-普通歌曲"
        } else {
            map["song_type"] = "独唱作品-普通歌曲"
        }
        map["musicid"] = song!!.musicId
        map["\$event_duration"] = (System.currentTimeMillis() - startTime)
        ReportUtil.trackSensors("EditDisplay", map)
    }

    private fun showExitDialog() {
        // Avoids building or showing a dialog on an activity that is already finishing.
        if (isFinishing) {
            return
        }
        if (exitDialog == null) {
            exitDialog = createExitDialog(this)
        }
        // Keeps a second back press from showing the dialog again and sending the exit reports
        // twice.
        if (!exitDialog!!.isShowing) {
            exitDialog!!.show()
            ReportUtil.reportType("audio_play_exit_pop", "")
            ReportUtil.reportEvent(100109)
        }
    }

    /**
     * A reused dialog is reset to 0 so a second export does not start from the last progress. It
     * cannot be cancelled, so it stays up until onComplete dismisses it.
     */
    private fun showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = ProgressDialog(
                this,
                R.style.myProgressDialog,
                ResourceProvider.get().getString(R.string.compressing)
            )
        } else {
            progressDialog!!.setProgress(0)
        }
        progressDialog!!.show()
        progressDialog!!.setCanceledOnTouchOutside(false)
        progressDialog!!.setCancelable(false)
    }

    private fun showRerecordDialog() {
        // The click report is sent every time the dialog is requested, even though the dialog
        // itself is built only once.
        ReportUtil.reportType("audio_play_restart_click", "")
        if (rerecordDialog == null) {
            rerecordDialog = ConfirmDialog(this)
            rerecordDialog!!.setGravity(Gravity.CENTER)
            rerecordDialog!!.setMessage(ResourceProvider.get().getString(R.string.sure_rerecord))
            rerecordDialog!!.setNegativeButton(
                ResourceProvider.get().getString(R.string.cancel),
                object : OnDialogClickListener {
                    override fun onClick(dialog: DialogHandle, which: Int) {
                        dialog.cancel()
                    }
                })
            rerecordDialog!!.setPositiveButton(
                ResourceProvider.get().getString(R.string.confirm),
                object : OnDialogClickListener {
                    override fun onClick(dialog: DialogHandle, which: Int) {
                        // Restarts recording with the same song, effect, key, mode, type and
                        // lyrics, marks it as a rerecord, and forwards this screen's extra_from
                        // (-1 if absent) before finishing.
                        val intent: Intent =
                            Intent(this@PlaybackActivity, KMusicActivity::class.java)
                        intent.putExtra("song", viewModel.song)
                        intent.putExtra("sound_effect", viewModel.lyricIndex)
                        intent.putExtra("updown_key", viewModel.pitchIndex)
                        intent.putExtra("extra_mode", viewModel.recordingType)
                        intent.putExtra("extra_type", viewModel.songType)
                        intent.putExtra("extra_lyric", viewModel.lyricLines)
                        intent.putExtra("extra_rerecord", true)
                        intent.putExtra(
                            "extra_from",
                            this@PlaybackActivity.getIntent().getIntExtra("extra_from", -1)
                        )
                        dialog.cancel()
                        ActivityLauncher.start(intent)
                        this@PlaybackActivity.finish()
                        ReportUtil.reportType("audio_play_restart_confirm", "")
                        ReportUtil.reportEvent(100107)
                    }
                }
            )
        }
        rerecordDialog!!.show()
    }

    /**
     * A new thread is made when there is none or the old one was interrupted; stopPlayback nulls
     * the field, so every start after a stop gets a fresh thread.
     */
    private fun startProgressThread() {
        if ((progressThread == null) || progressThread!!.isInterrupted) {
            progressThread = PlaybackThread()
        }
        progressThread?.start()
    }

    private fun startPlayback() {
        if (player != null) {
            // Any previous player is stopped and dropped before a new one is built, so only one
            // instance produces sound.
            player!!.stop();player=null
        }
        player = AudioPlayer()
        player!!.init(
            this,
            viewModel.sampleRate, viewModel.song!!.erlo, viewModel.pitchIndex.toFloat()
        )
        // The gains, voice offset and effect are applied before start so the first audio already
        // matches the current settings.
        player!!.setVolumes(viewModel.musicGain, viewModel.micGain)
        player!!.setVoiceOffset(viewModel.templateIndex)

        player!!.setEffect(AudioConfig.effectOf(viewModel.lyricIndex))
        // The duration is read right after init and is in milliseconds; the seek bar max uses the
        // same unit, so seek bar progress equals playback position in ms.
        viewModel.setDurationMs(player!!.duration)
        startProgressThread()
        binding.seekBar.max = viewModel.durationMs.toInt()
        binding.tvAllTime.text = TextUtil.formatDuration(viewModel.durationMs)
        player!!.start()

        // A rebuild is requested here because initVEEditor refuses to run while durationMs is
        // still 0.
        inflateVeEditor()
        // PlayerClock ties the renderer's timeline to the new player's position, and the
        // renderer's own audio is turned off so only AudioPlayer is heard.
        renderer?.setClock(PlayerClock(player!!))
        renderer?.setAudioEnabled(false)
        renderer?.seek(0)
        renderer?.resume()
        binding.ivBack.setBackgroundResource(R.drawable.record_pause_ic)
        playerStopped = false
    }

    /**
     * Returns without touching playerStopped when no thread exists. Otherwise it sets isStopped
     * and waits up to 2000 ms for the loop to notice, interrupts the thread if it is still alive,
     * then drops it.
     */
    private fun stopPlayback() {
        if (progressThread == null) {
            return
        }
        val s = System.currentTimeMillis()
        isStopped = true
        try {
            progressThread!!.join(2000L)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
        if (progressThread!!.isAlive) {
            progressThread!!.interrupt()
            LogUtil.logError("PlaybackActivity", "call stop, but thread is alive")
        }
        LogUtil.logFatal("TEST", "draw_PlayRunable free  " + (System.currentTimeMillis() - s))
        progressThread = null
        playerStopped = true
    }

    /**
     * Returns true only when the source file exists and the tag write, copy and database save all
     * complete. Any exception is logged and false is returned, and the streams are closed either
     * way.
     */
    fun writeMusicFile(myMusic: String, filePath: String, timeStamp: Long, fileName: String): Boolean {
        var isok = false
        var `out`: FileOutputStream? = null
        var fis: RandomAccessFile? = null
        try {
            val file = File(myMusic)
            if (file.exists()) {
                fis = RandomAccessFile(myMusic, "r")
                // the last 100 bytes feed the signature digest
                fis.seek(fis.length() - 100)
                val bytes = ByteArray(100)
                fis.read(bytes)
                // Rewinds so the copy below includes the whole source, with the 100 bytes just
                // read.
                fis.seek(0)
                val destDir = File(filePath)
                if (!destDir.exists()) {
                    destDir.mkdirs()
                }
                val destFile = File(destDir, fileName)
                `out` = FileOutputStream(destFile.path)
                // The destination starts with the tag from SignKeyUtil: app version, song id,
                // timestamp, and the MD5 of the Base64 text of those last 100 bytes. The unchanged
                // audio bytes follow it.
                SignKeyUtil.writeEncryptedTag(
                    `out`, HSingApplication.getContext().appVersion(), viewModel.song!!.songId, timeStamp,
                    Md5Util.md5Bytes(Base64Util.encode(bytes).toByteArray())
                )
                // Copies in 10240-byte chunks until read returns -1.
                val buffer = ByteArray(10240)
                var length: Int
                while ((fis.read(buffer).also { length = it }) != -1) {
                    `out`.write(buffer, 0, length)
                }
                // A new MySong replaces any earlier one and copies the song metadata and the
                // current mix settings, so a reopened draft can restore effect, offset and
                // volumes.
                viewModel.mySong = MySong()
                viewModel.mySong!!.isUpLoad = 0
                viewModel.mySong!!.Singer = viewModel.song!!.singer
                viewModel.mySong!!.setSongID(viewModel.song!!.musicId)
                viewModel.mySong!!.SongName = viewModel.song!!.songName
                viewModel.mySong!!.songTime = viewModel.durationMs
                viewModel.mySong!!.timeSpan = timeStamp
                viewModel.mySong!!.type = viewModel.songType
                viewModel.mySong!!.tid = materialViewModel.selectedTemplateId()
                viewModel.mySong!!.LyricUrl = viewModel.song!!.lyricUrl
                viewModel.mySong!!.headset = viewModel.song!!.headset
                viewModel.mySong!!.volume = viewModel.song!!.volume
                viewModel.mySong!!.mode = viewModel.recordingType
                viewModel.mySong!!.chorusId = viewModel.song!!.mChorusId
                viewModel.mySong!!.desc = viewModel.song!!.desc
                viewModel.mySong!!.mChorusUid = viewModel.song!!.mChorusUid
                viewModel.mySong!!.mMusicCover = viewModel.song!!.music_cover
                // Stored as text, so a missing score is saved as "-1".
                viewModel.mySong!!.mScore = "" + viewModel.scoreValue.toString()
                viewModel.mySong!!.mMusicOrig = viewModel.song!!.music_orig
                viewModel.mySong!!.mMusicId = viewModel.song!!.musicId
                viewModel.mySong!!.mSoundEffect = viewModel.lyricIndex
                viewModel.mySong!!.mVoiceOffset = viewModel.templateIndex
                viewModel.mySong!!.mHumanVolumn = viewModel.musicGain
                viewModel.mySong!!.mMusicVolumn = viewModel.micGain
                // The record is saved only after the file copy finished without an exception.
                MySongDao.getInstance(this).save(viewModel.mySong)
                isok = true
            }
        } catch (ex: Exception) {
            LogUtil.logVerbose("PlaybackActivity", ex.toString())
            ex.printStackTrace()
        } finally {
            try {
                `out`?.flush()
                `out`?.close()
                fis?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        LogUtil.logVerbose(
            "PlaybackActivity",
            "isok  " + isok + " , mViewModel.mMySong " + viewModel.mySong
        )
        return isok
    }

    // 播放器回调：结束时停止播放并重置界面
    override fun onResult(result: Boolean): Boolean {
        if (result && !isFinishing) {
            this@PlaybackActivity.runOnUiThread {
                stopPlayback()
                if (player != null) {
                    player!!.stop()
                    player = null
                }
                renderer?.pause()
                binding.ivBack.setBackgroundResource(R.drawable.record_play_ic)
            }
        }
        return false
    }

    /**
     * The upload screen opens for every response. is_sync_family is set only for status 200 with
     * flag 2 and a success body: 1 for a nonzero fid, 0 for zero.
     */
    override fun onResult(result: Int, data: String, flag: Int, extra: Any) {
        var intent: Intent = Intent(this, UploadWorksActivity::class.java)
        intent.putExtra("extra_from", UrlConfig.EditMode.RECORD_EDIT.ordinal)
        intent.putExtra("song", viewModel.mySong)
        if (result == 200 && flag == 2) {
            try {
                val json = JSONObject(data)
                if (JsonResponseUtil.isSuccess(json)) {
                    // A fid that is not a number throws here; the catch then leaves is_sync_family
                    // unset, and the upload screen still opens.
                    val fid: Int? = Integer.valueOf(json.getJSONObject("response_data").getString("fid"))
                    if (fid != 0) {
                        intent.putExtra("is_sync_family", 1)
                    } else {
                        intent.putExtra("is_sync_family", 0)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        ActivityLauncher.start(this, intent)
        finish()
    }

    /**
     * Dismissing and nulling both dialogs makes the next request build fresh instances.
     */
    fun dismissDialogsPublic() {
        exitDialog?.dismiss()
        exitDialog = null

        rerecordDialog?.dismiss()
        rerecordDialog = null
    }

    /**
     * Returns false without changing any tracks when there is no mvTemplate, no photos, or
     * durationMs is still 0. On success the renderer is left paused, and inflateVeEditor resumes
     * it.
     */
    suspend fun initVEEditor(): Boolean {
        val photos = materialViewModel.selectedPhoto.value
        if (materialViewModel.currentTemplate.value?.mvTemplate == null) {
            return false
        }
        if (photos.isNullOrEmpty() || viewModel.durationMs == 0L) {
            return false
        }
        var mvTemplate: MvTemplate = materialViewModel.currentTemplate.value!!.mvTemplate!!

        // The renderer is paused before old tracks are released so it does not draw from tracks
        // being replaced.
        renderer?.pause()

        var videoTracks: List<CanvasTrack>? = null
        var bgEffect: SequenceTrack? = null
        var lyricEffect: SequenceTrack? = null
        var lyrics: OffsetTrack? = null
        val user = UserInfoManager.getInstance().userInfo

        // Build MV timelines via builder APIs
        val ret = withContext(Dispatchers.IO) {
            if (coverBitmap == null) {
                coverBitmap = BitmapLoader.loadBitmap(R.drawable.default_template_red)
            }
            // bufferSize caches the id of the template the lyrics were laid out for. Lyrics are
            // rebuilt only when none exist or the template changed, because text size, typeface
            // and width all depend on the template.
            if (viewModel.lyrics.isNullOrEmpty() ||
                viewModel.bufferSize != materialViewModel.currentTemplate.value!!.id
            ) {
                val width = binding.surfaceView.width
                // Requires the template to carry a lyric block, as the non-null assertion throws
                // otherwise.
                val maxWidth = mvTemplate.lyric!!.maxWidth
                // The lyric width is a fraction of the surface width, 0.75 when the template gives
                // none; for example, 1080 px × 0.75 = 810 px.
                val lyricWidth = (width * (maxWidth ?: 0.75f)).toInt()
                viewModel.setLyrics(
                    LyricUtil.loadLyricsByIndex(
                        LyricPaintUtilsKt.scaleLyricTextSize(mvTemplate, width),
                        viewModel.song!!.SongId,
                        false,
                        viewModel.recordingType == 1,
                        LyricPaintUtilsKt.getLyricTypeface(mvTemplate),
                        lyricWidth
                    )
                )
                viewModel.setBufferSize(materialViewModel.currentTemplate.value!!.id)
            }

            // Convert photos to (path, duration) pairs.
            val fileModels = ArrayList<Pair<String, Long>>()
            for (item in photos) {
                val path = item.path
                if (path.isNullOrEmpty()) continue
                fileModels.add(path to item.dateAdded)
            }
            if (fileModels.isEmpty()) {
                return@withContext false
            }
            // All four tracks span durationMs, so the video timeline is exactly as long as the
            // audio.
            videoTracks = TimelineBuilder.buildImageTracks(
                mvTemplate,
                fileModels,
                coverBitmap!!,
                viewModel.durationMs
            )
            bgEffect = TimelineBuilder.buildBackEffectTrack(mvTemplate, viewModel.durationMs)
            lyricEffect = TimelineBuilder.buildEffectTrack(mvTemplate, viewModel.durationMs)
            // The lyric track also gets the song name and the user's nick.
            lyrics = TimelineBuilder.buildLyricTrack(
                mvTemplate,
                viewModel.durationMs,
                viewModel.lyrics!!,
                viewModel.song!!.songName,
                user.nick,
                0L
            )
            true
        }
        // If no image tracks were built, the renderer keeps its previous tracks.
        if (videoTracks.isNullOrEmpty()) {
            return false
        }

        // Release the previous tracks, then add the built ones.
        renderer?.getTracks()?.let { tracks ->
            for (i in 0 until tracks.size()) {
                tracks.valueAt(i).release()
            }
        }
        renderer?.getTracks()?.clear()
        renderer?.addVideoTracks(videoTracks!!)
        renderer?.addEffectTrack(bgEffect!!)
        renderer?.addEffectTrack(lyricEffect!!)
        renderer?.addTextTrack(lyrics!!)
        // Seeks to the current clock time so a rebuild keeps the preview at the playing position
        // instead of jumping to 0.
        renderer?.seek(renderer?.getClockTime() ?: 0L)
        // ret is true only when the IO block ran to its end.
        return ret

    }

    // Export callbacks
    override fun onProgress3(progress: Int) {
        // Odd values are dropped to halve the UI updates; for example, 57 is ignored while 58 is
        // shown.
        if (progress % 2 != 0) {
            return
        }
        // lifecycleScope dispatches to the main thread, so the dialog is updated there whatever
        // thread calls this; values of 100 and above are clamped to 100.
        lifecycleScope.launch {
            if (progressDialog != null && progressDialog!!.isShowing) {
                if (progress < 100) {
                    progressDialog!!.setProgress(progress)
                } else {
                    progressDialog!!.setProgress(100)
                }
            }
        }
    }

    /**
     * Writes the draft audio as "<recordingStartTime>.hsing" in mySongDir, then saves the MV
     * materials.
     */
    suspend fun saveMusic() {
        // The file write, lyric mark copy and material packing all run on the IO dispatcher; the
        // code after this block returns to the caller's context for the toasts.
        withContext(Dispatchers.IO) {
            // Save MySong
            val saveSuccess = writeMusicFile(
                UrlConfig.rootDir + "/music.hsing",
                UrlConfig.mySongDir,
                viewModel.recordingStartTime,
                viewModel.recordingStartTime.toString() + ".hsing"
            )
            // The lyric mark is copied even when the draft write failed.
            copyLyricMark()
            if (!saveSuccess) {
                // On failure saved keeps its earlier value, so the toast below reflects that
                // value.
                return@withContext
            }

            //保存MV
            saved = materialViewModel.packetResources(viewModel.recordingStartTime)
        }

        if (saved) {
            ToastUtil.showWithIcon(
                this@PlaybackActivity, resources.getDrawable(R.drawable.ic_)
                , null, getStringRes(R.string.save_success)
            )
            binding.tvSave.isEnabled = false
            // The report compares the recorded length with the song's full length.
            ReportUtil.reportSongRecord(
                viewModel.song!!.SongId, viewModel.mySong!!.songTime, viewModel.song!!.SongTime, true
            )
        } else {
            ToastUtil.show(
                HSingApplication.getContext(),
                ResourceProvider.get().getString(R.string.save_failed)
            )
        }

    }

    /**
     * Every exit goes through here, including back, rerecord, upload and the save screen, so the
     * EditDisplay report is sent once per close; it needs viewModel.song to be non-null.
     */
    override fun finish() {
        super.finish()
        reportEditDisplay(viewModel.song)
    }

    override fun reportDuration(duration: Long) {
        ReportUtil.reportEventCount(100101, duration)
    }

    override fun onPageResumed() {
        ReportUtil.reportType("audio_play_access", "")
        startReportTimer()
    }

    override fun onPagePaused() {
        ReportUtil.reportType("audio_play_out", "")
        ReportUtil.reportEvent(100102)
        // Leaving while the export dialog is still showing gets an extra report.
        if (progressDialog != null && progressDialog!!.isShowing) {
            ReportUtil.reportType("audip_play_wait_compos_out", "")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful return from material selection is handled; playback is rebuilt only if
        // the player had been released.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                REQUEST_SELECT_MATERIAL -> {
                    // 播放器已释放时重新开始播放
                    if (player == null) {
                        startPlayback()
                    }
                }
            }
        }
    }

    /**
     * Once the draft is saved, back closes at once; otherwise the user must confirm leaving.
     */
    override fun onBackPressed() {
        if (saved) {
            finish()
        } else {
            showExitDialog()
        }
    }

    @SuppressLint("NonConstantResourceId")
    override fun onClick(v: View) {
        when (v.id) {
            R.id.ivPause -> if (player != null) {
                // Pause and resume switch the player and renderer together and swap the icon on
                // ivBack, so audio, video and icon stay in step.
                if (player!!.isPlaying()) {
                    player!!.setPaused(true)
                    binding.ivBack.setBackgroundResource(R.drawable.record_play_ic)
                    renderer?.pause()
                } else {
                    player!!.setPaused(false)
                    binding.ivBack.setBackgroundResource(R.drawable.record_pause_ic)
                    renderer?.resume()
                }
            } else {
                // 播放器已释放时重新开始播放
                startPlayback()
            }

            R.id.playLayout -> {
                // topMask visibility decides the toggle. Showing the masks also hides them again
                // after 3 seconds.
                if (binding.topMask.visibility == View.VISIBLE) {
                    binding.topMask.invisible()
                    binding.mask.invisible()
                } else {
                    binding.topMask.visible()
                    binding.mask.visible()
                    // Each show launches its own delayed hide, and that hide runs even if the user
                    // toggled the masks again within the 3 seconds.
                    lifecycleScope.launch {
                        delay(3000)
                        binding.topMask.invisible()
                        binding.mask.invisible()
                    }
                }
            }

            R.id.tvRerecord -> showRerecordDialog()
            R.id.tvSelectMaterial -> MaterialPickerActivity.start(this)
            R.id.tvPublish -> {
                // A template id of 0 means no template is chosen, and both save and publish
                // require a template and at least one photo.
                if (materialViewModel.selectedTemplateId() == 0) {
                    ToastUtil.show(this, getStringRes(R.string.please_select_template))
                    return
                }

                val photos = materialViewModel.selectedPhoto.value
                if (photos.isNullOrEmpty()) {
                    ToastUtil.show(this, getStringRes(R.string.please_select_material))
                    return
                }
                if (!isSubmitting) {
                    isSubmitting = true
                    // The player is stopped and the renderer paused before encoding.
                    // setHasSecondary(true) marks this as a publish, so onComplete opens upload or
                    // share instead of only saving.
                    player?.stop();renderer?.pause()
                    exportStart()
                    viewModel.setHasSecondary(true)
                    ReportUtil.reportType("audio_play_publish_click", "")
                    ReportUtil.reportEvent(100108)
                    ReportUtil.trackViewClick(v, "音频编辑页面-点击下一步")
                }
            }


            R.id.tvSave -> {
                if (materialViewModel.selectedTemplateId() == 0) {
                    ToastUtil.show(this, getStringRes(R.string.please_select_template))
                    return
                }

                val photos = materialViewModel.selectedPhoto.value
                if (photos.isNullOrEmpty()) {
                    ToastUtil.show(this, getStringRes(R.string.please_select_material))
                    return
                }

                if (!isSubmitting) {
                    isSubmitting = true
                    // Same as publish but without setHasSecondary, so onComplete goes straight to
                    // the save screen.
                    player?.stop();renderer?.pause()
                    exportStart()
                    ReportUtil.reportType("audio_play_save_click", "")
                    ReportUtil.reportEvent(100106)
                    ReportUtil.trackViewClick(v, "音频编辑页面-点击存草稿")

                }
            }
        }
    }

    /**
     * Runs on the main thread via lifecycleScope: it closes the progress dialog, releases the
     * encoder, and waits for saveMusic before choosing where to go next.
     */
    override fun onComplete() {
        lifecycleScope.launch {
            this@PlaybackActivity.dismissDialogs()
            encoder?.release()
            saveMusic()
            // A publish whose save worked splits on length. Recordings of 60000 ms or more go to
            // upload when online; shorter ones, for example 45000 ms, get a one-button dialog that
            // leads to the save screen.
            if (viewModel.hasSecondary && saved) {
                if (viewModel.mySong!!.songTime >= 60000L) {
                    // Without a network the toast is shown and the activity stays open;
                    // isSubmitting stays true, so save and publish no longer respond.
                    if (!NetworkUtils.isConnected()) {
                        ToastUtil.show(
                            this@PlaybackActivity,
                            ResourceProvider.get().getString(R.string.net_is_invalid_tip)
                        )
                    } else {
                        val intent = Intent(this@PlaybackActivity, UploadWorksActivity::class.java)
                        intent.putExtra("extra_from", UrlConfig.EditMode.RECORD_EDIT.ordinal)
                        intent.putExtra("song", viewModel.mySong)
                        intent.putExtra("is_sync_family", 0)
                        ActivityLauncher.start(this@PlaybackActivity, intent)
                        this@PlaybackActivity.finish()
                    }
                } else {
                    if (shareDialog == null) {
                        shareDialog = ConfirmDialog(this@PlaybackActivity)
                        shareDialog!!.setGravity(Gravity.CENTER)
                        shareDialog!!.setMessage(ResourceProvider.get().getString(R.string.share_works_tip))
                        // Having no negative button and being non-cancelable leaves OK, which
                        // opens the save screen, as the only way out.
                        shareDialog!!.hideNegativeButton()
                        shareDialog!!.setCanceledOnTouchOutside(false)
                        shareDialog!!.setCancelable(false)
                        shareDialog!!.setPositiveButton(
                            ResourceProvider.get().getString(R.string.ok),
                            object : OnDialogClickListener {
                                override fun onClick(dialog: DialogHandle, which: Int) {
                                    dialog.cancel()
                                    val `in` = Intent(this@PlaybackActivity, SaveSongActivity::class.java)
                                    `in`.putExtra("mySong", viewModel.mySong)
                                    `in`.putExtra("song", viewModel.song)
                                    this@PlaybackActivity.startActivity(`in`)
                                    this@PlaybackActivity.finish()
                                    FirebaseEvents.logEvent("Save_draft")
                                }
                            }
                        )
                    }
                    shareDialog!!.show()
                }
            } else {
                // Saves, and publishes whose save failed, go straight to the save screen with
                // whatever mySong the view model holds.
                val `in` = Intent(this@PlaybackActivity, SaveSongActivity::class.java)
                `in`.putExtra("mySong", viewModel.mySong)
                `in`.putExtra("song", viewModel.song)
                this@PlaybackActivity.startActivity(`in`)
                this@PlaybackActivity.finish()
                FirebaseEvents.logEvent("Save_draft")
            }
        }
    }

    /**
     * Order matters here. Extras are read before setupViews uses the song and score, setupViews
     * creates the renderer that startPlayback configures, and observeViewModel comes after
     * startPlayback so durationMs is set when its rebuilds run.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setLightStatusBar(window, false)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_playback)
        readIntentExtras()
        setupViews()

        startPlayback();observeViewModel()
    }

    override fun onDestroy() {
        // The player is stopped and nulled before the renderer is released; stopPlayback then
        // joins the progress thread, whose loop also ends once it sees a null player.
        dismissDialogs();dismissAllDialogs();player?.let {
            it.stop()
            player = null
        };renderer?.release();stopPlayback();shareDialog?.dismiss()
        shareDialog = null

        scoreView?.reset()

        scoreView = null
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The first back key press follows the same rule as onBackPressed and is consumed;
        // repeated key events fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.repeatCount == 0) {
            if (saved) {
                finish()
            } else {
                showExitDialog()
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        if (seekBar == binding.seekBar) {
            // Updates made by progressRunnable arrive with fromUser false and clear isSeeking.
            // Drags only record elapsedTime, and the actual seek waits for the finger to lift.
            isSeeking = fromUser
            if (fromUser) {
                viewModel.setElapsedTime(progress.toLong())
                LogUtil.logVerbose(
                    PlaybackActivity::class.java.name,
                    "onProgressChanged: progress=$progress"
                )
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {

    }

    override fun onStop() {
        super.onStop()
        if (encoder != null) {
            val map = HashMap<String, String>()
            map["\$screen_name"] = "音频编辑页面-显示合成时跳出"
            ReportUtil.trackScreenView(map)
        }
    }

    /**
     * If playback had ended, it is rebuilt first; startPlayback resets both player and renderer to
     * 0, and the seeks below then move them to the dragged position.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar) {
        if (seekBar == binding.seekBar) {
            isSeeking = false
            if (playerStopped) {
                startPlayback()
                playerStopped = false
                binding.ivBack.setBackgroundResource(R.drawable.record_pause_ic)
            }
            viewModel.setSeekPosition(viewModel.elapsedTime)
            // The player seeks by a fraction scaled to 0 to 10000, while the renderer takes
            // milliseconds. For example, 30000 ms of 120000 ms gives 0.25, so the player is sent
            // 2500 and the renderer 30000.
            val progress = (viewModel.elapsedTime.toFloat()) / (player!!.duration).toFloat()
            renderer?.seek(viewModel.elapsedTime)
            player!!.seekTo((progress * 10000).toInt())
            LogUtil.logVerbose(
                PlaybackActivity::class.java.name,
                "onStopTrackingTouch: progress=$progress"
            )
        }
    }

    /**
     * Posted about every 50 ms while playing, but it updates the label and seek bar only when 1000
     * ms have passed since lastProgressUpdateMillis, so the UI changes at most once per second.
     */
    private val progressRunnable = Runnable {
        if (player != null) {
            val now = System.currentTimeMillis()
            if (now - viewModel.lastProgressUpdateMillis >= 1000) {
                val playerCurrentPosition: Long = player!!.millisecond

                binding.tvInTime.text = TextUtil.formatDuration(playerCurrentPosition)

                if (!isSeeking) {
                    binding.seekBar.progress = playerCurrentPosition.toInt()
                    LogUtil.logVerbose(
                        PlaybackActivity::class.java.name,
                        "PlayRunnable: progress=" + playerCurrentPosition
                    )
                }
                viewModel.lastProgressUpdateMillis = now
            }
        }
    }

    /**
     * An inner class, so it reads the activity's player and isStopped directly. Each pass posts
     * progressRunnable only while the player is playing, then sleeps 50 ms. The loop ends when
     * player becomes null or stopPlayback sets isStopped.
     */
    inner class PlaybackThread : Thread() {
        override fun run() {
            // The flag is reset when the thread begins running, so a thread started after a
            // previous stop does not exit at once.
            isStopped = false

            while (player != null && !isStopped) {
                try {
                    val p = player
                    if (p != null) {
                        if (p.isPlaying()) {
                            handler.post(progressRunnable)
                        }
                    }
                    sleep(50)
                } catch (e: InterruptedException) {
                    currentThread().interrupt()
                    e.printStackTrace()
                }
            }
        }
    }

}
