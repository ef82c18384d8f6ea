/*
 * Runs the editing screen that appears after an MV recording: it previews the recorded video and
 * vocal with adjustable volumes, sound effect and template, then renders a saved work. Preview
 * starts from surface callbacks and template changes. startPreview builds either an
 * MvTemplatePlayer or an MvPlayer, whose progress and finish callbacks come back through a Handler
 * to update the seek bar and loop playback. Save or publish stamps recordingStartTime, releases
 * the player and runs an Mp3Encoder and then an MvComposer or MvComposer2. Their progress fills
 * one dialog, and the finished work is written to disk, stored through MySongDao and passed on to
 * upload or save screens.
 */
package com.quavovo.hsing.ui.recorded

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.TypedValue
import android.view.Gravity
import android.view.SurfaceHolder
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.LinearInterpolator
import android.widget.RelativeLayout
import android.widget.SeekBar
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.valtemex.hsing.R
import com.valtemex.hsing.databinding.PlayerPagerBinding
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.activity.BasicUmengReportActivity
import com.quavovo.hsing.activity.MvRecordActivity
import com.quavovo.hsing.activity.SaveSongActivity
import com.quavovo.hsing.activity.UploadWorksActivity
import com.quavovo.hsing.base.ext.bindViewPager
import com.quavovo.hsing.base.ext.dpToPxFloat
import com.quavovo.hsing.base.ext.getColorRes
import com.quavovo.hsing.base.ext.getStringRes
import com.quavovo.hsing.base.ext.gone
import com.quavovo.hsing.base.ext.visible
import com.quavovo.hsing.db.MySongDao
import com.quavovo.hsing.dialog.OnItemSelectListener
import com.quavovo.hsing.dialog.SingScoreDialog
import com.quavovo.hsing.model.LyricObject
import com.quavovo.hsing.model.MySong
import com.quavovo.hsing.model.Song
import com.quavovo.hsing.model.Template
import com.quavovo.hsing.ui.recorded.material.MaterialViewModel
import com.quavovo.hsing.ui.recorded.material.ViewModelFactorySupplier
import com.quavovo.hsing.ui.recorded.material.ViewModelStoreSupplier
import com.quavovo.hsing.utils.ActivityLauncher
import com.quavovo.hsing.utils.BackgroundBuilder
import com.quavovo.hsing.utils.FaceUnityManager
import com.quavovo.hsing.utils.BitmapUtil
import com.quavovo.hsing.utils.FileUtil
import com.quavovo.hsing.utils.LogUtil
import com.quavovo.hsing.utils.ReportUtil
import com.quavovo.hsing.utils.ResourceHelper
import com.quavovo.hsing.utils.ScreenUtil
import com.quavovo.hsing.utils.StatusBarUtils
import com.quavovo.hsing.utils.StorageUtils
import com.quavovo.hsing.utils.TextUtil
import com.quavovo.hsing.utils.UrlConfig
import com.quavovo.hsing.utils.firebase.FirebaseEvents
import com.quavovo.hsing.views.ConfirmDialog
import com.quavovo.hsing.views.CustomToast
import com.quavovo.hsing.views.DialogHandle
import com.quavovo.hsing.views.LyricView2
import com.quavovo.hsing.views.ProgressDialog
import com.quavovo.hsing.views.ScoreCalView
import com.quavovo.hsing.views.SoundEffectView
import app.audio.decode.AudioProcess
import app.audio.decode.Mp3Encoder
import app.audio.decode.ProgressListener
import app.mv.compose.MvComposer
import app.mv.compose.MvComposer2
import app.mv.player.MvPlayer
import app.mv.player.MvTemplatePlayer
import org.json.JSONObject
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.Random
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

/**
 * Serves as the listener for every stage it drives: MvPlayer callbacks (onProgress(Float),
 * onFinished), encoder progress (onProgress3, onComplete), composer progress (onProgress(Float,
 * Int), onCompleted), its own Handler messages, surface lifecycle and the lyric view's clock
 * through getMillisecond.
 */
class MvEditActivity : BasicUmengReportActivity(), View.OnClickListener, MvPlayer.MvPlayerListener,
    ProgressListener, MvComposer.ProgressListener, Handler.Callback, SurfaceHolder.Callback,
    LyricView2.TimeSource {
    /**
     * Set when the activity object is built; trackEditDisplay reports the time since then as the
     * event duration whenever finish runs.
     */
    private val startTime = System.currentTimeMillis()
    private val mViewModel: RecordingState by viewModels()
    /**
     * Kept in the store returned by ViewModelStoreSupplier rather than in this activity's own
     * store, so the template selection lives as long as that store does.
     */
    private val materialViewModel: MaterialViewModel by ViewModelLazy(
        MaterialViewModel::class,
        ViewModelStoreSupplier.viewModelStoreSupplier,
        ViewModelFactorySupplier.viewModelFactorySupplier
    )
    private lateinit var mBinding: PlayerPagerBinding
    /**
     * After startPreview at most one of videoComposer and templateVideoComposer is non-null,
     * because it releases and clears both before creating one.
     */
    private var videoComposer: MvPlayer? = null
    private var templateVideoComposer: MvTemplatePlayer? = null
    private var progressDialog: ProgressDialog? = null
    /**
     * Chosen by the button pressed (tvPublish true, tvSave false) and read in onCompleted to pick
     * between the upload screen and the save screen.
     */
    private var isPublishing = false
    /**
     * Set by startComposing; onStop treats a non-null value as a sign that composing was started.
     */
    private var audioProcessor: Mp3Encoder? = null
    private var handler: Handler? = null
    /**
     * Only one of audioComposer and templateAudioComposer is created per onComplete, chosen by
     * recordingType; both are set back to null in onCompleted after saveWork has read them.
     */
    private var audioComposer: MvComposer? = null
    private var templateAudioComposer: MvComposer2? = null
    private var rerecordDialog: ConfirmDialog? = null
    private var scoreView: ScoreCalView? = null
    private var tipDialog: ConfirmDialog? = null
    private var exitDialog: ConfirmDialog? = null
    /**
     * True while the user drags the seek bar; handleMessage then leaves the bar and time label
     * alone so playback updates do not fight the finger.
     */
    private var seeking = false
    /**
     * Set by surfaceDestroyed and cleared by surfaceCreated; startPreview does nothing while it is
     * true, so no player is built without a surface.
     */
    private var surfaceLost = false
    /**
     * Latched true by the first save or publish click; it blocks a second submit and stops
     * startPreview from rebuilding a player during composing.
     */
    private var submitted = false
    private var lyricDrawer: LyricView2? = null
    private var progressThread: Thread? = null
    /**
     * Loop flag for progressThread; stopProgressThread clears it and also interrupts the thread so
     * a sleeping loop ends at once.
     */
    private var progressRunning = false
    /**
     * Cleared only on the re-record path, so MvRecordActivity.sharedSession survives this
     * activity's onDestroy for the new recording screen to use.
     */
    private var releaseRecordOnDestroy = true

    /**
     * Streams oldPath into newPath/fileName and returns true only when every byte was written. A
     * missing source, or any exception during opening, reading or writing, gives false; the
     * exception is only logged.
     */
    fun copyFile(oldPath: String, newPath: String, fileName: String): Boolean {
        var isok = false
        try {
            if (File(oldPath).exists()) { //文件存在时
                FileInputStream(
                    oldPath //读入原文件
                ).use { inStream ->
                    val newPathFile = File(newPath)
                    // The target folder is created on demand, with parents, before the output
                    // stream is opened inside it.
                    if (!newPathFile.exists()) { //如果文件夹不存在 则建立新文件夹
                        newPathFile.mkdirs()
                    }
                    val newPathFile1 = File(newPathFile, fileName)
                    FileOutputStream(newPathFile1.path).use { fs ->
                        val buffer = ByteArray(1024 * 10)
                        var byteread: Int
                        // Copies in 10 KiB chunks until read returns -1 at end of file; each chunk
                        // writes only byteread bytes, so a short final read adds no stale buffer
                        // bytes.
                        while (inStream.read(buffer).also { byteread = it } != -1) {
                            fs.write(buffer, 0, byteread)
                        }
                        // Set only after the loop finishes without an exception, so a failure
                        // part-way leaves isok false even though a partial file may remain.
                        isok = true
                    }
                }
            }
        } catch (e: Exception) {
            LogUtil.logVerbose("MvEditActivity", e.toString())
            e.printStackTrace()
        }
        LogUtil.logVerbose(
            "MvEditActivity",
            "isok  " + isok + " , mViewModel.mySong " + mViewModel + ".mMySong"
        )
        return isok
    }

    /**
     * Random tag from 0 to 999 given to the composer in onComplete; onProgress(Float, Int) ignores
     * progress whose id does not match it.
     */
    private var composeId = 0
    /**
     * Stamped when composing begins in onComplete; onCompleted logs the elapsed time as
     * compositeDuration.
     */
    var composeStartTime: Long = 0

    /**
     * The ViewModel is filled from the intent before the views are built, because setupTopBar,
     * setupPreviewAndLyric and setupTabs read song, score, recordingType and isIdle from it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setLightMode(window, false)
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_mv_edit)
        handler = Handler(this)
        initViewModel()
        initViews()
        initFilePaths()
        observeViewModel()
    }

    private fun initViewModel() {
        // The recording screen's settings arrive as intent extras; the same keys are sent back by
        // showRerecordDialog, so a re-record restarts with identical settings.
        mViewModel.song = intent.getSerializableExtra("extra_song") as Song?
        mViewModel.recordingType = intent.getIntExtra("extra_mode", 0)
        mViewModel.pitchIndex = intent.getIntExtra("extra_up_down_key", 0)
        mViewModel.lyricIndex = intent.getIntExtra("extra_sound_effect", 0)
        mViewModel.lyricOffset = intent.getLongExtra("extra_song_offect", 0L)

        mViewModel.lyricLines =
            intent.getSerializableExtra("extra_lyric") as ArrayList<LyricObject>

        // -1 means no score was given; setupTopBar then shows no score text and no animation.
        mViewModel.scoreValue = intent.getIntExtra("extra_score", -1)

        // Defaults to "540x960" when the extra is absent; throughout the class any other value
        // yields 480x480 output.
        mViewModel.resolution =
            intent.getStringExtra("extra_mvsize_type") ?: "540x960"
        mViewModel.playbackEnd = intent.getLongExtra("extra_end_time", 0L)

        // playbackStart, playbackEnd and playbackEndIdx are not used for editing here; they are
        // only passed back to MvRecordActivity on re-record.
        mViewModel.playbackStart = intent.getIntExtra("extra_start_position", 0)
        mViewModel.playbackEndIdx = intent.getIntExtra("extra_end_position", 0)
        mViewModel.filterEffect = intent.getIntExtra("extra_filter_effect", 0)
        // Zero until the work is saved or published; the stamp then names the work's files.
        mViewModel.recordingStartTime = 0L
    }

    private fun initViews() {
        mBinding.clickListener = this
        setupTopBar()
        setupPreviewAndLyric()
        setupTabs()
        setupActionButtons()
    }

    /**
     * Preview and composing both read the same temporary recording files, so these paths must be
     * set before startPreview or onComplete runs.
     */
    private fun initFilePaths() {
        mViewModel.videoFile = File(UrlConfig.videoTmpPath)
        mViewModel.vocalFile = File(UrlConfig.recorderPcmPath)
        mViewModel.videoInfoPath = File(UrlConfig.videoInfoTmpPath)
        mViewModel.ptsPath = File(UrlConfig.timePtsTmpPath)
        mViewModel.accompanimentFile = File(UrlConfig.accompanyPcmPath)
        mViewModel.keyFrameTimePath = File(UrlConfig.keyFrameTmpPath)
    }

    private fun observeViewModel() {
        // Template switching only exists when isIdle is true, so only then is the current template
        // observed.
        if (mViewModel.isIdle) {
            materialViewModel.currentTemplate.observe(this, Observer<Template?> {
                // A new template whose aspect ratio differs from the surface's resizes the view
                // and restarts preview; otherwise the running template player just reloads the
                // template.
                if (adjustSurfaceRatio()) {
                    startPreview()
                } else {
                    templateVideoComposer?.inflateTemplate()
                }
            })
        }

        // The event value is ignored; the current mViewModel.templateIndex is read and pushed to
        // whichever player exists.
        mViewModel.progressLiveData.observe(this, Observer {
            videoComposer?.let {
                it.setVoiceOffset(mViewModel.templateIndex)
            }
            if (templateVideoComposer != null) {
                templateVideoComposer!!.setVoiceOffset(mViewModel.templateIndex)
            }
        })

        // The value says which setting changed; 3 and 4 push a gain to the running player, 5
        // reapplies the sound effect, and any other value is ignored.
        mViewModel.indexLiveData.observe(this, Observer { changeType ->
            when (changeType) {
                // musicGain goes to setHumanVolume here, matching startPreview and onComplete, so
                // live preview and final render use the same pairing.
                3 -> {
                    if (videoComposer != null) {
                        videoComposer!!.setHumanVolume(mViewModel.musicGain)
                    }
                    if (templateVideoComposer != null) {
                        templateVideoComposer!!.setHumanVolume(mViewModel.musicGain)
                    }
                    val reportEvent = HashMap<String, String>()
                    reportEvent["click_content"] = "MV编辑-调整人声"
                    ReportUtil.trackAppClick(reportEvent)
                }

                // micGain goes to setMusicVolume, the same pairing used when players and composers
                // are built.
                4 -> {
                    if (videoComposer != null) {
                        videoComposer!!.setMusicVolume(mViewModel.micGain)
                    }
                    if (templateVideoComposer != null) {
                        templateVideoComposer!!.setMusicVolume(mViewModel.micGain)
                    }
                    val reportEvent = HashMap<String, String>()
                    reportEvent["click_content"] = "MV编辑-调整伴奏"
                    ReportUtil.trackAppClick(reportEvent)
                }

                // lyricIndex serves as the sound effect index here; it also picks the effect's
                // name resource for the report.
                5 -> {
                    applySoundEffect()
                    ReportUtil.reportEvent(100103)
                    val reportEvent = HashMap<String, String>()
                    reportEvent["click_content"] = "MV编辑-选择音效"
                    val name =
                        HSingApplication.getStringById(SoundEffectView.effectNameResIds[mViewModel.lyricIndex])
                    reportEvent["beat_name"] = name
                    ReportUtil.trackAppClick(reportEvent)
                }
            }
        })
    }

    /**
     * The first stage of the save pipeline; if hasEnoughSpace is false the screen closes without
     * composing, otherwise the encoder reports through onProgress3 and then onComplete.
     */
    private fun startComposing() {
        if (!StorageUtils.hasEnoughSpace(317520000L)) {
            CustomToast.showPlainText(
                this,
                HSingApplication.getStringById(R.string.not_enough_memory_save)
            )
            finish()
            return
        }
        // The dialog is shown before encoding starts so onProgress3 finds it showing and can fill
        // its first 20 percent.
        showCompressingDialog()
        audioProcessor = Mp3Encoder()
        // Passes the song's erlo value, a 44100 sample rate, templateIndex, the effect type from
        // lyricIndex, both gains and the pitch shift, with this activity as the listener.
        audioProcessor!!.startEncoding(
            mViewModel.song!!.erlo, 44100, mViewModel.templateIndex,
            AudioProcess.getTypeFromIndex(mViewModel.lyricIndex),
            mViewModel.musicGain, mViewModel.micGain, this, mViewModel.pitchIndex.toFloat(), true
        )
    }

    // Copies the song's lyric mark file next to the saved work
    private fun copyLyricMarkFile() {
        // The source file is named after the song id; the copy is named by recordingStartTime, so
        // this must run after save or publish has set that stamp.
        val oldLyricMarkFile = FileUtil.lyricMarkPath()
        val oldFile = File(
            oldLyricMarkFile,
            "lyric_mark_" + mViewModel.song!!.getSongId()
        )
        val newLyricMarkFile = File(
            UrlConfig.mySongDir, mViewModel.recordingStartTime
                .toString()
        )
        FileUtil.copyFile(oldFile.path, newLyricMarkFile.path)
    }

    /**
     * Builds the dialog, stores it in exitDialog and returns it; a yes answer releases whichever
     * player exists, finishes and reports.
     */
    private fun createExitDialog(activity: Activity): ConfirmDialog {
        exitDialog = ConfirmDialog(activity).apply {
            setGravity(Gravity.CENTER)
            setTitle(ResourceHelper.getInstance().getString(R.string.tip))
            setMessage(ResourceHelper.getInstance().getString(R.string.play_back_exit_tip))
            setNegativeButton(
                ResourceHelper.getInstance().getString(R.string.no)
            ) { dialog, _ -> dialog.cancel() }
            setPositiveButton(
                ResourceHelper.getInstance().getString(R.string.yes),
                object : OnItemSelectListener {
                    override fun onItemSelect(
                        dialog: DialogHandle,
                        i: Int
                    ) {
                        // Releasing here stops playback right away instead of waiting for
                        // onDestroy; the fields are nulled so onDestroy does not release them
                        // twice.
                        dialog.cancel()
                        if (videoComposer != null) {
                            videoComposer!!.release()
                            videoComposer = null
                        }
                        if (templateVideoComposer != null) {
                            templateVideoComposer!!.release()
                            templateVideoComposer = null
                        }
                        this@MvEditActivity.finish()
                        ReportUtil.reportEvent(100110)
                    }
                })
        }
        return exitDialog!!
    }

    /**
     * Dismisses and drops the dialog, so the next showCompressingDialog builds a fresh one.
     */
    private fun dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog!!.dismiss()
            progressDialog = null
        }
    }

    /**
     * Gives the publish button a left-to-right gradient from the two theme colors; the save button
     * only gets its text.
     */
    private fun setupActionButtons() {
        BackgroundBuilder.factory.create(mBinding.tvPublish)
            .setBackground(
                intArrayOf(
                    getColorRes(R.color.zhuti_jianbian_start),
                    getColorRes(R.color.zhuti_jianbian_end)
                ), GradientDrawable.Orientation.LEFT_RIGHT, 0,
                dpToPxFloat(19), 0, 0
            )
        mBinding.tvSave.text = ResourceHelper.getInstance().getString(R.string.save_box)
    }

    /**
     * Shifts the top bar down by the status bar height, then shows the song name (or a generic
     * title) and, when a score was passed, the score and grade text.
     */
    @SuppressLint("SetTextI18n")
    private fun setupTopBar() {
        (mBinding.top.layoutParams as ViewGroup.MarginLayoutParams).topMargin += StatusBarUtils.getStatusBarHeight(
            this
        )
        mBinding.tvTitle.text = if (mViewModel.song != null) {
            mViewModel.song!!.getSongName()
        } else {
            getStringRes(R.string.edit)
        }
        if (mViewModel.scoreValue != -1) {
            val comment = mViewModel.scoreGrade(mViewModel.scoreValue)
            mBinding.tvLevel.text = comment
            mBinding.tvScore.text =
                mViewModel.scoreValue.toString() + getStringRes(R.string.score)
            // The flying-score animation plays only when recordingType is neither 1 nor 2; for
            // those types the text is set but left as laid out.
            if (mViewModel.recordingType != 2 && mViewModel.recordingType != 1) {
                scoreView = ScoreCalView(this)
                // The block given to SingScoreDialog adds the score view to the frame and animates
                // it from the dialog's area toward the score label.
                SingScoreDialog(
                    this,
                    scoreView
                ) {
                    mBinding.frameContainer.addView(
                        scoreView,
                        RelativeLayout.LayoutParams(
                            scoreView!!.getWH()[0], scoreView!!.getWH()[1]
                        )
                            .apply {
                                addRule(RelativeLayout.CENTER_IN_PARENT)
                            })
                    // Start point: ys is the score view's bottom edge inside a 221 dp box centered
                    // vertically, xs its left edge so that its right side lines up with the box's
                    // right edge.
                    val ys =
                        (ScreenUtil.getScreenHeight() - ScreenUtil.dp2px(221f)) / 2 + scoreView!!.getWH()[1]
                    val yd = ScreenUtil.dp2px(62f)
                    val xs = (ScreenUtil.getScreenWidth() + ScreenUtil.dp2px(221f)) / 2 - scoreView!!.getWH()[0]
                    val xd =
                        (ScreenUtil.getScreenWidth() - scoreView!!.getWH()[0] * 1.5).toInt()
                    // Animates y from ys to yd (62 dp) over 400 ms; x and alpha are derived from
                    // the same value in the listener.
                    ValueAnimator.ofInt(ys, yd)
                        .apply {
                            duration = 400
                            interpolator = LinearInterpolator()
                            addUpdateListener { animation ->
                                val value = animation.animatedValue as Int
                                // scale rises from 0 to 1 as y goes from ys to yd; with ys 1000
                                // and yd 200, y 600 gives scale 0.5, so x sits halfway from xs to
                                // xd and alpha is 0.5.
                                val scale = 1f * (ys - value) / (ys - yd)
                                scoreView!!.x = xs + scale * (xd - xs)
                                scoreView!!.y = value.toFloat()
                                scoreView!!.alpha = 1 - scale
                            }
                        }
                        .start()
                    // The score texts appear while the flying view fades; the 300 ms offset and
                    // 200 ms fade finish together with the 400 ms flight.
                    mBinding.tvLevel.visibility = View.VISIBLE
                    mBinding.tvScore.visibility = View.VISIBLE
                    val anim = AlphaAnimation(0f, 1f)
                    anim.duration = 200
                    anim.startOffset = 300
                    mBinding.tvLevel.startAnimation(anim)
                    mBinding.tvScore.startAnimation(anim)
                }.showWithScore(mViewModel.scoreValue)
            }
        }
    }

    /**
     * Insets the content and top mask below the status bar, draws the two fade masks, hooks
     * surface callbacks, sizes the surface and sets up the lyric view and seek bar.
     */
    private fun setupPreviewAndLyric() {
        (mBinding.lyContent.layoutParams as ViewGroup.MarginLayoutParams).topMargin += StatusBarUtils.getStatusBarHeight(
            this
        )
        (mBinding.topMask.layoutParams as ViewGroup.MarginLayoutParams).height += StatusBarUtils.getStatusBarHeight(
            this
        )
        BackgroundBuilder.factory.create(mBinding.mask)
            .setBackground(
                intArrayOf(
                    getColorRes(R.color.black_0),
                    getColorRes(R.color.black_60)
                ), GradientDrawable.Orientation.TOP_BOTTOM, 0, 0f, 0, 0
            )
        BackgroundBuilder.factory.create(mBinding.topMask)
            .setBackground(
                intArrayOf(
                    getColorRes(R.color.black_50),
                    getColorRes(R.color.black_0)
                ), GradientDrawable.Orientation.TOP_BOTTOM, 0, 0f, 0, 0
            )
        // Registering the callback here lets surfaceChanged start the first preview once the
        // surface has a size.
        mBinding.surfaceView.holder.addCallback(this)
        adjustSurfaceRatio()
        // Lyrics are drawn on screen only for recordingType 1 or 2; in other modes MvComposer2 and
        // MvTemplatePlayer receive the lyric lines instead.
        if (mViewModel.recordingType != 1 && mViewModel.recordingType != 2) {
            mBinding.lyricView.gone()
        } else {
            mBinding.lyricView.visible()
            mBinding.lyricView.setShowLines(0)
            lyricDrawer = mBinding.lyricView.drawer
            lyricDrawer!!.disableShadow()
            lyricDrawer!!.setHighlightColor(Color.parseColor("#FFAD38"))
            lyricDrawer!!.setTextSize(ScreenUtil.dp2px(20f))
            // Loads the song's lyrics from its accompaniment folder; the second argument is true
            // only for recordingType 1.
            lyricDrawer!!.applyLyricsFromFile(
                mViewModel.song!!.SongId,
                mViewModel.recordingType == 1,
                LyricView2.DEFAULT_OTHER_TEXT_SIZE,
                UrlConfig.accompanyDir + "/" + mViewModel.song!!.SongId,
                mViewModel.song!!.area
            )
            // The drawer reads time through getMillisecond, which gives the player position plus
            // lyricOffset.
            lyricDrawer!!.setTimeSource(this)
            lyricDrawer!!.enableBold()
        }

        // The bar's progress works in ten-thousandths of the duration, the same scale
        // onProgress(Float) writes into it.
        mBinding.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(
                seekBar: SeekBar,
                progress: Int,
                fromUser: Boolean
            ) {
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                seeking = true
            }

            // Seeks only when durationMs is known; it is 0 until an MvPlayer has been prepared.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                val progress = seekBar.progress
                if (videoComposer != null && mViewModel.durationMs != 0L) {
                    // Progress maps to milliseconds: with durationMs 60000 and progress 5000 the
                    // seek goes to 60000 * 5000 / 10000 = 30000.
                    videoComposer!!.seekTo(mViewModel.durationMs.toInt() * progress / 10000)
                }
                if (templateVideoComposer != null && mViewModel.durationMs != 0L) {
                    templateVideoComposer!!.seekTo(mViewModel.durationMs.toInt() * progress / 10000)
                }
                seekProgress = progress
                // Shows the pause icon after a seek, because playback continues from the new spot.
                mBinding.ivPause.setBackgroundResource(R.drawable.record_pause_ic)
                seeking = false
            }
        })
    }

    /**
     * Builds the bottom tabs: when isIdle, an adjust page and a template page, opening on the
     * template page; otherwise two SongAdjustFragment pages with different first arguments.
     */
    private fun setupTabs() {
        val fragments = if (mViewModel.isIdle) {
            listOf(
                SongAdjustFragment.newInstance(0, 2),
                TemplateFragment.newInstance(1)
            )
        } else {
            listOf(
                SongAdjustFragment.newInstance(2, 2),
                SongAdjustFragment.newInstance(1, 2)
            )
        }
        // Titles must match the fragment list in count and order, since the navigator and the
        // pager are indexed the same way.
        val headerTitles = if (mViewModel.isIdle) {
            listOf(
                getStringRes(R.string.tab_playback_adjust),
                getStringRes(R.string.tab_template)
            )
        } else {
            listOf(
                getStringRes(R.string.sound),
                getStringRes(R.string.volume)
            )
        }

        val commonNavigator = CommonNavigator(this)
        commonNavigator.isAdjustMode = true // 让标题平分空间
        mBinding.viewpager.apply {
            // Keeping every page off-screen alive stops a tab's controls from being rebuilt when
            // the user switches tabs.
            offscreenPageLimit = fragments.size
        }
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int = headerTitles.size
            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                return ColorTransitionPagerTitleView(context).apply {
                    text = headerTitles[index]
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
                    selectedColor = getColorRes(R.color.accent_color)
                    normalColor = getColorRes(R.color.pure_white_40)
                    // Tapping a title is the only way to change pages, because swiping is turned
                    // off below.
                    setOnClickListener {
                        mBinding.viewpager.currentItem = index
                    }
                }
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                return LinePagerIndicator(context).apply {
                    mode = 0
                    lineHeight = dpToPxFloat(3)
                    setColors(HSingApplication.getColorById(R.color.accent_color))
                }
            }
        }
        mBinding.indicator.navigator = commonNavigator
        mBinding.viewpager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount() = fragments.size
            override fun createFragment(position: Int): Fragment = fragments[position]
        }
        mBinding.indicator.bindViewPager(mBinding.viewpager)
        mBinding.viewpager.isUserInputEnabled = false
        // Index 1 is the template page, so template mode opens on template choice.
        if (mViewModel.isIdle) {
            mBinding.viewpager.currentItem = 1
        }
    }

    /**
     * Reports the screen's display time with a label chosen by recordingType: 2, 1, or any other
     * value each map to their own label.
     */
    private fun trackEditDisplay(mySong: Song?) {
        val map = HashMap<String, Any>()
        if (mViewModel.recordingType == 2) {
            map["song_type"] = "底版MV"
        } else if (mViewModel.recordingType == 1) {
            map["song_type"] = "合唱MV"
        } else {
            map["song_type"] = "独唱MV"
        }
        map["musicid"] = mySong!!.getMusicId()
        map["\$event_duration"] = System.currentTimeMillis() - startTime
        ReportUtil.trackSensors(
            "EditDisplay",
            map
        )
    }

    /**
     * Writes the work's files, all named by recordingStartTime: the cover image, a copy of
     * music.hsing, the lyric mark file, and then the database record.
     */
    private fun saveWork() {
        var bitmap: Bitmap? = null
        if (audioComposer != null) {
            bitmap = audioComposer!!.getCoverBitmap()
        }
        // If both composers exist the template composer's cover wins; if neither gives a bitmap no
        // cover file is written.
        if (templateAudioComposer != null) {
            bitmap = templateAudioComposer!!.getCoverBitmap()
        }
        if (bitmap != null) BitmapUtil.saveBitmapAsPng(
            FileUtil.converPath() + "/" + mViewModel.recordingStartTime + ".jpg",
            bitmap
        )
        // The return value of copyFile is not checked, so saving goes on even if this copy fails.
        copyFile(
            UrlConfig.rootDir + "music.hsing",
            UrlConfig.mySongDir,
            mViewModel.recordingStartTime
                .toString() + ".hsing"
        )
        copyLyricMarkFile()
        buildMySong()
        ReportUtil.reportSongRecord(
            mViewModel.song!!.SongId,
            mViewModel.mySong!!.songTime,
            mViewModel.song!!.SongTime,
            true
        )
    }

    /**
     * Builds a MySong from the source song and the current edit settings, inserts it through
     * MySongDao and shows a success toast.
     */
    private fun buildMySong() {
        mViewModel.mySong = MySong()
        val song = mViewModel.song!!
        mViewModel.mySong!!
            .apply {
                isUpLoad = 0
                Singer = song.getSinger()
                setSongID(song.getMusicId())
                SongName = song.getSongName()
                // durationMs is scaled by 1000 here and in the time labels; onCompleted compares
                // this product against 10000 to decide whether publishing is allowed.
                songTime = mViewModel.durationMs * 1000
                timeSpan = mViewModel.recordingStartTime

                type = 1
                LyricUrl = song.getLyricUrl()
                headset = song.headset
                volume = song.volume
                mode = mViewModel.recordingType
                mvOffset = mViewModel.lyricOffset
                chorusId = song.mChorusId
                desc = song.desc
                mChorusUid = song.mChorusUid
                mMusicCover = song.music_cover
                mScore = "" + mViewModel.scoreValue.toString()
                // A template id is stored only in template mode; other modes record 0.
                tid = if (mViewModel.isIdle) {
                    materialViewModel.selectedTemplateId()
                } else {
                    0
                }
                // Any chosen template forces the "540x960" size; this assignment comes before
                // mSizeType is set below, so the record stores the forced size.
                if (tid != 0) {
                    mViewModel.resolution = "540x960"
                }
                mMusicOrig = song.music_orig
                mMusicId = song.getMusicId()
                mSoundEffect = mViewModel.lyricIndex
                mVoiceOffset = mViewModel.templateIndex
                mHumanVolumn = mViewModel.musicGain
                mMusicVolumn = mViewModel.micGain
                mSizeType = mViewModel.resolution
            }
        MySongDao.getInstance(this).insert(mViewModel.mySong)
        CustomToast.showFull(
            this, resources.getDrawable(R.drawable.ic_), null,
            ResourceHelper.getInstance().getString(R.string.save_success)
        )
    }

    /**
     * Applies the effect for lyricIndex to whichever player exists; with no player it does
     * nothing.
     */
    private fun applySoundEffect() {
        if (videoComposer != null) {
            videoComposer!!.setSoundEffect(mViewModel.toRecordingStudio(mViewModel.lyricIndex))
        }
        templateVideoComposer?.setSoundEffect(mViewModel.toRecordingStudio(mViewModel.lyricIndex))
    }

    /**
     * The base activity's resume hook starts its report timer; reportDuration later receives the
     * counted time.
     */
    override fun onPageResumed() {
        startReportTimer()
    }

    override fun onPagePaused() {
        ReportUtil.reportEvent(100102)
    }

    /**
     * The encoder's finish callback and the second save stage; the work runs in lifecycleScope so
     * the composer is built on the main thread.
     */
    override fun onComplete() {
        lifecycleScope.launch {
            composeStartTime = System.currentTimeMillis()
            if (audioProcessor != null) {
                audioProcessor!!.release()
            }
            // A fresh random id per compose lets progress from an older composer be told apart
            // from the current one.
            val random = Random()
            composeId = random.nextInt(1000)
            // The rendered file goes to mySongDir named by the recordingStartTime stamp plus
            // ".mv", matching the cover and .hsing names in saveWork.
            val path = UrlConfig.mySongDir + mViewModel.recordingStartTime + ".mv"
            val file = File(path)
            // Modes other than 1 and 2 use MvComposer2, which also takes the lyric lines, song
            // name, lyric offset and key-frame file; modes 1 and 2 use MvComposer without them.
            if (mViewModel.recordingType != 1
                && mViewModel.recordingType != 2
            ) {
                // Output size comes from resolution: "540x960" gives 540 by 960, anything else 480
                // by 480.
                templateAudioComposer = MvComposer2(
                    this@MvEditActivity, mViewModel.templateIndex, this@MvEditActivity,
                    composeId, false,
                    if ("540x960" == mViewModel.resolution)
                        540
                    else
                        480,
                    if ("540x960" == mViewModel.resolution)
                        960
                    else
                        480,
                    mViewModel.lyricLines,
                    mViewModel.song!!.songName, mViewModel.lyricOffset
                )
                // The composer gets the same pitch, gains and effect the preview used, so the
                // render matches what the user heard.
                templateAudioComposer!!.setUpDownKey(mViewModel.pitchIndex.toFloat())
                templateAudioComposer!!.setMusicVolume(mViewModel.micGain)
                templateAudioComposer!!.setHumanVolume(mViewModel.musicGain)
                templateAudioComposer!!.setSoundType(AudioProcess.getTypeFromIndex(mViewModel.lyricIndex))
                templateAudioComposer!!.startCompose(
                    file.toString(),
                    mViewModel.videoFile, mViewModel.vocalFile, mViewModel.videoInfoPath,
                    mViewModel.keyFrameTimePath!!,
                    mViewModel.ptsPath,
                    mViewModel.accompanimentFile
                )
            } else {
                audioComposer = MvComposer(
                    this@MvEditActivity, mViewModel.templateIndex, this@MvEditActivity,
                    composeId, false,
                    if ("540x960" == mViewModel.resolution)
                        540
                    else
                        480,
                    if ("540x960" == mViewModel.resolution)
                        960
                    else
                        480
                )
                audioComposer!!.setUpDownKey(mViewModel.pitchIndex.toFloat())
                audioComposer!!.setMusicVolume(mViewModel.micGain)
                audioComposer!!.setHumanVolume(mViewModel.musicGain)
                audioComposer!!.setSoundType(AudioProcess.getTypeFromIndex(mViewModel.lyricIndex))
                audioComposer!!.startCompose(
                    file.toString(),
                    mViewModel.videoFile,
                    mViewModel.vocalFile, mViewModel.videoInfoPath,
                    mViewModel.ptsPath,
                    mViewModel.accompanimentFile
                )
            }
        }
    }

    /**
     * Lazily builds the exit dialog and shows it only if it is not already on screen, so repeated
     * back presses do not stack reports.
     */
    private fun showExitConfirm() {
        if (exitDialog == null) {
            exitDialog = createExitDialog(this)
        }
        if (!exitDialog!!.isShowing) {
            exitDialog!!.show()
            ReportUtil.reportEvent(100109)
        }
    }

    /**
     * Reuses one non-cancelable dialog; on reuse its progress is reset to 0 before showing again.
     */
    private fun showCompressingDialog() {
        if (progressDialog == null) {
            progressDialog = ProgressDialog(
                this, R.style.myProgressDialog,
                ResourceHelper.getInstance().getString(R.string.compressing)
            )
            progressDialog!!.setCanceledOnTouchOutside(false)
            progressDialog!!.setCancelable(false)
        } else {
            progressDialog!!.setProgress(0)
        }
        progressDialog!!.show()
    }

    /**
     * Confirming relaunches MvRecordActivity with the current settings and closes this screen.
     */
    private fun showRerecordDialog() {
        if (rerecordDialog == null) {
            rerecordDialog = ConfirmDialog(this).apply {
                setGravity(Gravity.CENTER)
                setMessage(ResourceHelper.getInstance().getString(R.string.sure_rerecord))
                setNegativeButton(
                    ResourceHelper.getInstance().getString(R.string.cancel)
                ) { dialog, _ -> dialog.cancel() }
                setPositiveButton(
                    ResourceHelper.getInstance().getString(R.string.confirm),
                    object : OnItemSelectListener {
                        override fun onItemSelect(
                            dialog: DialogHandle,
                            position: Int
                        ) {
                            val intent = Intent(
                                this@MvEditActivity,
                                MvRecordActivity::class.java
                            )
                            intent.putExtra("extra_song", mViewModel.song)
                            intent.putExtra(
                                "extra_mode",
                                mViewModel.recordingType
                            )
                            intent.putExtra(
                                "extra_sound_effect",
                                mViewModel.lyricIndex
                            )
                            intent.putExtra(
                                "extra_up_down_key",
                                mViewModel.pitchIndex
                            )
                            intent.putExtra(
                                "extra_filter_effect",
                                mViewModel.filterEffect
                            )
                            // Marks the new recording screen as opened for a re-record.
                            intent.putExtra("extra_is_record", true)
                            intent.putExtra(
                                "extra_song_offect",
                                mViewModel.lyricOffset
                            )
                            intent.putExtra(
                                "extra_end_time",
                                mViewModel.playbackEnd
                            )
                            intent.putExtra(
                                "extra_start_position",
                                mViewModel.playbackStart
                            )
                            intent.putExtra(
                                "extra_end_position",
                                mViewModel.playbackEndIdx
                            )
                            intent.putExtra(
                                "extra_from",
                                this@MvEditActivity.intent.getIntExtra("extra_from", -1)
                            )
                            intent.putExtra(
                                "extra_mvsize_type",
                                mViewModel.resolution
                            )
                            // Lyric lines are attached only when present.
                            if (mViewModel.lyricLines != null) {
                                intent.putExtra(
                                    "extra_lyric",
                                    mViewModel.lyricLines
                                )
                            }
                            dialog.cancel()
                            ActivityLauncher.startActivity(this@MvEditActivity, intent)
                            // Cleared before finish so onDestroy keeps
                            // MvRecordActivity.sharedSession alive for the relaunched recorder.
                            releaseRecordOnDestroy = false
                            this@MvEditActivity.finish()
                            ReportUtil.reportEvent(100107)
                        }
                    })
            }
        }
        rerecordDialog!!.show()
    }

    /**
     * Starts a background loop that redraws the lyric view every 50 ms, about 20 frames a second;
     * the drawer reads the playback time on each redraw.
     */
    private fun startProgressThread() {
        mBinding.ivPause.setBackgroundResource(R.drawable.record_pause_ic)
        // A running thread is kept as is; the pause icon above is still set on every call.
        if (progressThread != null
            && progressThread!!.isAlive
        )
            return
        // Stops any finished or stopping thread before a new one is made, so only one loop runs at
        // a time.
        stopProgressThread()
        progressThread = Thread(Runnable {
            // The flag is set inside the new thread, after stopProgressThread has cleared it on
            // the calling thread.
            progressRunning = true
            while (progressRunning) {
                if (Thread.currentThread().isInterrupted) {
                    break
                }
                try {
                    // postInvalidate is used because this runs off the main thread.
                    mBinding.lyricView.postInvalidate()
                    Thread.sleep(50)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                    progressRunning = false
                    // Restoring the interrupt flag makes the isInterrupted check end the loop even
                    // if the flag were set again.
                    Thread.currentThread().interrupt()
                }
            }
        })
        progressThread?.start()
    }

    /**
     * Holds the last released seek bar position; it is only written, in onStopTrackingTouch.
     */
    private var seekProgress = 0

    /**
     * Rebuilds playback from scratch: releases any player, creates the one the mode needs, applies
     * the settings and shows the total time.
     */
    private fun startPreview() {
        // No preview without a surface or once save or publish has started.
        if (!surfaceLost && !submitted) {
            if (templateVideoComposer != null) {
                templateVideoComposer!!.release()
            }
            if (videoComposer != null) {
                videoComposer!!.release()
            }
            videoComposer = null
            templateVideoComposer = null
            mBinding.ivPause.setBackgroundResource(R.drawable.record_pause_ic)

            // Template mode plays through the template player once a template or the tall size is in use
            if (mViewModel.isIdle && ("540x960" == mViewModel.resolution || materialViewModel.currentTemplate.value?.mvTemplate != null)) {
                // The template player gets lyric data because template output shows lyrics in the
                // video rather than in the lyric view.
                templateVideoComposer = MvTemplatePlayer(
                    mBinding.surfaceView,
                    if ("540x960" == mViewModel.resolution)
                        540
                    else
                        480,
                    if ("540x960" == mViewModel.resolution)
                        960
                    else
                        480,
                    mViewModel.lyricLines,
                    mViewModel.song!!.songName, mViewModel.lyricOffset, this
                )
                // Volumes and voice offset are set before prepare, so playback starts with the
                // current settings.
                templateVideoComposer!!.setListener(this@MvEditActivity)
                templateVideoComposer!!.setVoiceOffset(mViewModel.templateIndex)
                templateVideoComposer!!.setMusicVolume(mViewModel.micGain)
                templateVideoComposer!!.setHumanVolume(mViewModel.musicGain)
                templateVideoComposer!!.prepare(
                    mViewModel.videoFile, mViewModel.vocalFile, mViewModel.videoInfoPath,
                    mViewModel.ptsPath, mViewModel.accompanimentFile!!, mViewModel.keyFrameTimePath!!,
                    mViewModel.pitchIndex.toFloat()
                )
            } else {
                // MvPlayer is also the only branch here that sets mViewModel.durationMs.
                videoComposer = MvPlayer(
                    mBinding.surfaceView, if ("540x960" == mViewModel.resolution)
                        540
                    else
                        480, if ("540x960" == mViewModel.resolution)
                        960
                    else
                        480
                )
                videoComposer!!.setListener(this@MvEditActivity)
                videoComposer!!.setVoiceOffset(mViewModel.templateIndex)
                videoComposer!!.setMusicVolume(mViewModel.micGain)
                videoComposer!!.setHumanVolume(mViewModel.musicGain)
                videoComposer!!.prepare(
                    mViewModel.videoFile, mViewModel.vocalFile, mViewModel.videoInfoPath,
                    mViewModel.ptsPath,
                    mViewModel.accompanimentFile, mViewModel.keyFrameTimePath, mViewModel.pitchIndex.toFloat()
                )
                // The template branch does not update durationMs, so the total time and seek math
                // use whatever value was set before.
                mViewModel.durationMs = videoComposer!!.getDuration()
            }
            // The sound effect is applied after either player is built, so it survives each
            // rebuild.
            applySoundEffect()
            // The lyric view is reset to time 0 and redrawn in a loop only outside template mode.
            if (!mViewModel.isIdle) {
                lyricDrawer?.findLineIndex(0L)
                lyricDrawer?.setScrollOffset(0f)
                startProgressThread()
            }
            // tvAllTime uses the same ×1000 scale that onProgress(Float) uses for the elapsed
            // label.
            mBinding.tvAllTime.text = TextUtil.formatDuration(mViewModel.durationMs * 1000)
        }
    }

    /**
     * Clears the loop flag and interrupts the sleep so the thread ends within one pass; it is safe
     * to call when no thread exists.
     */
    private fun stopProgressThread() {
        progressRunning = false
        progressThread?.interrupt()
    }

    /**
     * @return true: changed false: not change
     */
    private fun adjustSurfaceRatio(): Boolean {
        // Template mode uses 9:16 when a template is chosen or the size is "540x960", else 1:1;
        // every other mode is 1:1.
        val params = mBinding.surfaceView.layoutParams as ConstraintLayout.LayoutParams
        val ratio = if (mViewModel.isIdle) {
            val mvTemplate = materialViewModel.currentTemplate.value
            if (mvTemplate?.mvTemplate != null) {
                "9:16"
            } else {
                if ("540x960" == mViewModel.resolution) {
                    "9:16"
                } else {
                    "1:1"
                }
            }
        } else {
            "1:1"
        }
        // Layout params are reassigned only when the ratio really changes, and the true result
        // tells the template observer to restart preview.
        if (params.dimensionRatio != ratio) {
            params.dimensionRatio = ratio
            mBinding.surfaceView.layoutParams = params
            return true
        }
        return false
    }

    /**
     * Playback reached the end: the player is released and message 2 makes handleMessage call
     * startPreview, so preview loops.
     */
    override fun onFinished() {
        if (videoComposer != null) {
            videoComposer!!.release()
        }
        if (templateVideoComposer != null) {
            templateVideoComposer!!.release()
        }
        // Posting through the Handler moves the restart to the main thread, and onDestroy can drop
        // it with removeCallbacksAndMessages.
        val msg = Message.obtain(handler, 2)
        msg.sendToTarget()
    }

    /**
     * Player progress f from 0 to 1 becomes a seek bar value and a time label, posted as message 1
     * unless the activity is closing.
     */
    override fun onProgress(f: Float) {
        if (!this@MvEditActivity.isFinishing && !this@MvEditActivity.isDestroyed) {
            val pts = (f * 10000).toInt()
            // With durationMs 60000 and f 0.25, pts is 2500 and time is 60000 * 2500 / 10000 *
            // 1000 = 15000000, the same scale as tvAllTime.
            val time = mViewModel.durationMs * pts / 10000 * 1000
            val msg = Message.obtain(
                handler, 1,
                pts, 0, TextUtil.formatDuration(time)
            )
            msg.sendToTarget()
        }
    }

    /**
     * Composer progress fills the dialog from 20 to 100 percent, continuing from the encoder's 0
     * to 20.
     */
    override fun onProgress(f: Float, templateId: Int) {
        val progress = (100 * f).toInt()
        // Odd percentages are dropped, which halves the number of dialog updates posted.
        if (progress % 2 != 0) {
            return
        }
        lifecycleScope.launch {
            // Progress from a composer whose id is not the current composeId is ignored.
            if (templateId == composeId
                && progressDialog != null && progressDialog!!.isShowing
            ) {
                if (f < 100) {
                    // progress 50 gives 50 * 0.8 + 20 = 60 percent in the dialog.
                    progressDialog!!.setProgress((progress * 0.8).toInt() + 20)
                } else {
                    progressDialog!!.setProgress(100)
                }
            }
        }
    }

    /**
     * Encoder progress from 0 to 100 fills only the first fifth of the dialog; odd values are
     * skipped.
     */
    override fun onProgress3(progress: Int) {
        if (progress % 2 != 0) {
            return
        }
        lifecycleScope.launch {
            if (progressDialog != null && progressDialog!!.isShowing) {
                if (progress < 100) {
                    // progress 50 becomes 10; 100 or more is pinned at 20, where composer progress
                    // takes over.
                    progressDialog!!.setProgress((progress * 0.2f).toInt())
                } else {
                    progressDialog!!.setProgress(20)
                }
            }
        }
    }

    /**
     * Final stage: logs timing, closes the dialog, releases the composers, saves the work, then
     * opens upload or save depending on isPublishing.
     */
    override fun onCompleted(templateId: Int) {
        lifecycleScope.launch {
            val compositeDuration = System.currentTimeMillis() - composeStartTime
            // tid and recordDuration are read before the composers are set to null a few lines
            // below.
            val tid = if (templateAudioComposer != null) materialViewModel.selectedTemplateId() else 0
            val recordDuration = if (templateAudioComposer != null) {
                templateAudioComposer!!.getRecordDuration()
            } else if (audioComposer != null) {
                audioComposer!!.getRecordDuration()
            } else {
                0L
            }
            val info = JSONObject()
            info.put("tid", tid)
            info.put("isMv", true)
            info.put("recordDuration", recordDuration)
            info.put("compositeDuration", compositeDuration)
            ReportUtil.sendLog("template_composite_info", info.toString())
            dismissProgressDialog()
            audioComposer?.release()
            templateAudioComposer?.release()
            // saveWork reads the composers' cover bitmaps, so it runs before they are cleared.
            saveWork()
            audioComposer = null
            templateAudioComposer = null
            if (isPublishing) {
                // Publishing needs songTime over 10000; since songTime is durationMs times 1000,
                // that means durationMs above 10. Shorter works show a tip that sends them to the
                // save screen as a draft.
                if (mViewModel.mySong!!.songTime > 10000L) {
                    val uploadIntent = Intent(this@MvEditActivity, UploadWorksActivity::class.java)
                    uploadIntent.putExtra("song", mViewModel.mySong)
                    uploadIntent.putExtra("extra_from", UrlConfig.EditMode.RECORD_EDIT.ordinal)
                    this@MvEditActivity.startActivity(uploadIntent)
                    this@MvEditActivity.finish()
                } else {
                    // The tip dialog cannot be dismissed except by its single button, which opens
                    // SaveSongActivity and finishes.
                    if (tipDialog == null) {
                        tipDialog = ConfirmDialog(this@MvEditActivity).apply {
                            setGravity(Gravity.CENTER)
                            setMessage(ResourceHelper.getInstance().getString(R.string.share_works_of_10_second_tip))
                            hideNegativeButton()
                            setCanceledOnTouchOutside(false)
                            setCancelable(false)
                            setPositiveButton(
                                ResourceHelper.getInstance().getString(R.string.ok),
                                object : OnItemSelectListener {
                                    override fun onItemSelect(
                                        dialog: DialogHandle,
                                        position: Int
                                    ) {
                                        dialog.cancel()
                                        val saveIntent = Intent(this@MvEditActivity, SaveSongActivity::class.java)
                                        saveIntent.putExtra("song", mViewModel.song)
                                        saveIntent.putExtra("mySong", mViewModel.mySong)
                                        saveIntent.putExtra(
                                            "mv_cover_path",
                                            FileUtil.converPath() + "/" + mViewModel.recordingStartTime + ".jpg"
                                        )
                                        saveIntent.putExtra("extra_mvsize_type", mViewModel.resolution)
                                        this@MvEditActivity.startActivity(saveIntent)
                                        this@MvEditActivity.finish()
                                        FirebaseEvents.instance.logEvent("Save_draft")
                                    }
                                })
                        }
                    }
                    tipDialog!!.show()
                }
            } else {
                // The save path replaces this activity's intent with the SaveSongActivity intent
                // and starts it.
                this@MvEditActivity.intent = Intent(this@MvEditActivity, SaveSongActivity::class.java)
                this@MvEditActivity.intent.putExtra("song", mViewModel.song)
                this@MvEditActivity.intent.putExtra("mySong", mViewModel.mySong)
                this@MvEditActivity.intent.putExtra(
                    "mv_cover_path",
                    FileUtil.converPath() + "/" + mViewModel.recordingStartTime + ".jpg"
                )
                this@MvEditActivity.intent.putExtra("extra_mvsize_type", mViewModel.resolution)
                this@MvEditActivity.startActivity(this@MvEditActivity.intent)
                this@MvEditActivity.finish()
                FirebaseEvents.instance.logEvent("Save_draft")
            }
        }
    }

    /**
     * Every way out of the screen goes through finish, so the display report is sent on each exit
     * path.
     */
    override fun finish() {
        super.finish()
        trackEditDisplay(mViewModel.song)
    }

    /**
     * The lyric clock: player position plus lyricOffset, or 0 when no player exists, for example
     * between release and rebuild.
     */
    override fun getMillisecond(): Long {
        if (videoComposer != null) {
            return videoComposer!!.getCurrentPosition() + mViewModel.lyricOffset
        }
        return if (templateVideoComposer != null) {
            templateVideoComposer!!.getCurrentPosition() + mViewModel.lyricOffset
        } else 0L
    }

    /**
     * Runs on the main thread for messages posted by player callbacks; messages arriving while
     * finishing are ignored.
     */
    override fun handleMessage(msg: Message): Boolean {
        if (isFinishing) {
            return false
        }
        when (msg.what) {
            1 -> {
                val time = msg.obj as String
                val pts = msg.arg1
                // Time and bar updates are skipped during a drag so they do not override the
                // user's position.
                if (!seeking) {
                    mBinding.tvInTime.text = time
                    mBinding.seekBar.progress = pts
                }
                // For the template player, progress arriving while it plays restores the pause
                // icon.
                if (templateVideoComposer != null) {
                    if (!templateVideoComposer!!.isPaused) {
                        mBinding.ivPause.setBackgroundResource(R.drawable.record_pause_ic)
                    }
                }
            }

            // Message 2 comes from onFinished and restarts the loop of preview.
            2 -> {
                startPreview()
            }
        }
        return false
    }

    override fun reportDuration(countTime: Long) {
        ReportUtil.reportEventCount(100101, countTime)
    }

    override fun onClick(v: View) {
        val id = v.id
        // Toggles play and pause on whichever player exists; with no player it starts a new
        // preview.
        if (id == R.id.ivPause) {
            if (videoComposer != null) {
                if (videoComposer!!.isPaused()) {
                    videoComposer!!.resume()
                    mBinding.ivPause.setBackgroundResource(R.drawable.record_pause_ic)
                } else {
                    videoComposer!!.pause()
                    mBinding.ivPause
                        .setBackgroundResource(R.drawable.record_play_ic)
                }
            } else if (templateVideoComposer != null) {
                if (templateVideoComposer!!.isPaused) {
                    templateVideoComposer!!.resume()
                    mBinding.ivPause.setBackgroundResource(R.drawable.record_pause_ic)
                } else {
                    templateVideoComposer!!.pause()
                    mBinding.ivPause
                        .setBackgroundResource(R.drawable.record_play_ic)
                }
            } else {
                startPreview()
            }
        } else if (id == R.id.playLayout) {
            // Tapping the video toggles the overlay masks; when they are shown they hide again
            // after 3 seconds.
            if (mBinding.topMask.visibility == View.VISIBLE) {
                mBinding.topMask.gone()
                mBinding.mask.gone()
            } else {
                mBinding.topMask.visible()
                mBinding.mask.visible()
                lifecycleScope.launch {
                    delay(3000)
                    mBinding.topMask.gone()
                    mBinding.mask.gone()
                }
            }
        } else if (id == R.id.tvSave) {
            // In template mode nothing can be saved until a template is chosen.
            if (mViewModel.isIdle &&
                materialViewModel.currentTemplate.value?.mvTemplate == null) {
                CustomToast.showPlainText(
                    this,
                    getStringRes(R.string.please_select_template)
                )
                return
            }
            // submitted makes the click act only once; the stamp set next names every output file
            // and stops surfaceChanged from restarting preview.
            if (!submitted) {
                submitted = true
                isPublishing = false
                // The stamp must be set before startComposing, because onComplete, saveWork and
                // buildMySong all build paths from it.
                mViewModel.recordingStartTime = System.currentTimeMillis()
                if (videoComposer != null) {
                    videoComposer!!.release()
                }
                videoComposer = null
                if (templateVideoComposer != null) {
                    templateVideoComposer!!.release()
                }
                startComposing()
                ReportUtil.reportEvent(100106)
                ReportUtil.setViewClickContent(v, "MV编辑-点击存草稿")
            }
        } else if (id == R.id.tvPublish) {
            if (mViewModel.isIdle &&
                materialViewModel.currentTemplate.value?.mvTemplate == null) {
                CustomToast.showPlainText(
                    this,
                    getStringRes(R.string.please_select_template)
                )
                return
            }
            // Same steps as saving, but isPublishing is true, so onCompleted goes to upload when
            // the work is long enough.
            if (!submitted) {
                submitted = true
                isPublishing = true
                mViewModel.recordingStartTime = System.currentTimeMillis()
                if (videoComposer != null) {
                    videoComposer!!.release()
                }
                videoComposer = null
                if (templateVideoComposer != null) {
                    templateVideoComposer!!.release()
                }
                startComposing()
                ReportUtil.reportEvent(100108)
                ReportUtil.setViewClickContent(v, "MV编辑-点击下一步")
            }
        } else if (id == R.id.tvRerecord) {
            // The re-record dialog opens only when FaceUnityManager reports isUninitialized as
            // true.
            val arePopToastShown = FaceUnityManager.getInstance().isUninitialized
            if (arePopToastShown) {
                showRerecordDialog()
            }
        }
    }

    /**
     * Back never closes the screen directly; it always asks through the exit dialog.
     */
    override fun onBackPressed() {
        showExitConfirm()
    }

    /**
     * Pauses playback whenever the screen loses focus and shows the play icon, so the user resumes
     * by hand.
     */
    override fun onPause() {
        super.onPause()
        if (videoComposer != null) {
            videoComposer!!.pause()
        }
        if (templateVideoComposer != null) {
            templateVideoComposer!!.pause()
        }
        mBinding.ivPause.setBackgroundResource(R.drawable.record_play_ic)
    }

    /**
     * Ends the lyric redraw loop; reports a screen view if composing had started before the screen
     * was left.
     */
    override fun onStop() {
        super.onStop()
        stopProgressThread()
        if (audioProcessor != null) {
            val map = HashMap<String, String>()
            map["\$screen_name"] = "MV编辑-显示合成时跳出"
            ReportUtil.trackScreenView(map)
        }
    }

    /**
     * Stops the loop, drops pending Handler messages so no startPreview runs after destroy, closes
     * dialogs and releases players.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopProgressThread()
        if (handler != null) {
            handler!!.removeCallbacksAndMessages(null)
        }
        if (rerecordDialog != null) {
            rerecordDialog!!.dismiss()
        }
        rerecordDialog = null
        if (videoComposer != null) {
            videoComposer!!.release()
            // The listener is cleared after release so a late player callback does not reach the
            // destroyed activity.
            videoComposer!!.setListener(null)
        }
        videoComposer = null
        if (templateVideoComposer != null) {
            templateVideoComposer!!.release()
            templateVideoComposer!!.setListener(null)
        }
        templateVideoComposer = null
        if (exitDialog != null) {
            exitDialog!!.dismiss()
        }
        exitDialog = null
        if (scoreView != null) {
            scoreView!!.reset()
        }
        scoreView = null
        dismissProgressDialog()
        // The shared recording session is released unless a re-record is taking it over.
        if (releaseRecordOnDestroy) {
            MvRecordActivity.sharedSession?.release()
            MvRecordActivity.sharedSession = null
        }
    }

    /**
     * Clearing surfaceLost lets the next surfaceChanged start preview again.
     */
    override fun surfaceCreated(holder: SurfaceHolder) {
        surfaceLost = false
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, w: Int, h: Int) {
        // Only before save or publish; afterwards recordingStartTime is non-zero and surface
        // changes leave composing alone.
        if (mViewModel.recordingStartTime == 0L) {
            startPreview()
        }
    }

    /**
     * A player must not draw to a destroyed surface, so both are released and cleared; surfaceLost
     * blocks startPreview until a new surface exists.
     */
    override fun surfaceDestroyed(holder: SurfaceHolder) {
        surfaceLost = true
        if (videoComposer != null) {
            videoComposer!!.release()
        }
        videoComposer = null
        if (templateVideoComposer != null) {
            templateVideoComposer!!.release()
        }
        templateVideoComposer = null
    }
}
