/*
 * Shows a full-screen preview of one picked item and lets the user add it to or remove it from the
 * view model's temporary selection, which is capped at nine. onCreate reads the item from the
 * "photo" extra and sets the check mark from that list. It then shows the item in one of three
 * ways: a still image by uri, frames from thumbnailPath pushed to the image view by a
 * TimeAnimator, or a looping MediaPlayer drawing croppedPath onto a TextureView. onClick edits the
 * same list and writes it back. Launcher.start supplies the extra that onCreate requires.
 */
package com.quavovo.hsing.ui.recorded.material

import android.animation.TimeAnimator
import android.app.Activity
import android.content.Intent
import android.graphics.Matrix
import android.media.MediaPlayer
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.databinding.DataBindingUtil
import com.valtemex.hsing.R
import com.valtemex.hsing.databinding.AcMaterialPreviewBinding
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.quavovo.hsing.activity.BasicActivity
import com.quavovo.hsing.base.ext.getStringRes
import com.quavovo.hsing.media.frame.FrameVideoHelper
import com.quavovo.hsing.utils.StatusBarUtils
import com.quavovo.hsing.utils.StringFormatter
import com.quavovo.hsing.utils.image.loader.ImageLoader
import com.quavovo.hsing.utils.image.loader.ImageRequest
import com.quavovo.hsing.views.ToastUtil

class MaterialPreviewActivity : BasicActivity(), View.OnClickListener {

    private val viewModel: MaterialViewModel by materialViewModels()

    private lateinit var binding: AcMaterialPreviewBinding

    /**
     * Set from the intent in onCreate; list membership and removal rely on the item's equality.
     */
    private lateinit var selectedPhoto: SelectedPhoto

    /**
     * Both stay null unless the thumbnailPath branch runs, so onDestroy's calls then do nothing.
     */
    private var frameTimer: TimeAnimator? = null

    private var frameSource: FrameVideoHelper? = null

    override fun finish() {
        super.finish()
        // Same fade pair as Launcher.start, so opening and closing match.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        when (v) {
            binding.selectButton -> {
                // Requires the view model to already hold a list; a null value throws here.
                val selectedList = viewModel.tempSelectedPhoto.value!!
                // The check mark stands for list membership, kept in step with the list by
                // onCreate and by each branch below.
                if (binding.checkView.isChecked) {
                    selectedList.remove(selectedPhoto)
                    viewModel.tempSelectedPhoto.value = selectedList
                    binding.checkView.isChecked = false
                } else {
                    // With nine items selected, another add only shows the limit message with 9
                    // filled in; the list and the check mark stay unchanged.
                    if (selectedList.size >= 9) {
                        val format = StringFormatter.format2(getStringRes(R.string.photo_max_select), 9)
                        ToastUtil.showPlainText(this, format)
                    } else {
                        selectedList.add(selectedPhoto)
                        viewModel.tempSelectedPhoto.value = selectedList
                        binding.checkView.isChecked = true
                    }
                }
            }
            binding.backButton -> {
                finish()
            }
            binding.closeButton -> {
                finish()
            }
            else -> {
            }
        }
        // Runs after every click, including clicks that match no branch.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setStatusBarStyle(this, false)
        binding = DataBindingUtil.setContentView(this, R.layout.ac_material_preview)

        binding.run {
            (top.layoutParams as ViewGroup.MarginLayoutParams).topMargin += StatusBarUtils.getStatusBarHeight(this@MaterialPreviewActivity)
            clickListener = this@MaterialPreviewActivity
        }

        // Throws if the activity was opened without the "photo" extra.
        selectedPhoto = intent.getParcelableExtra("photo")!!

        val selectedList = viewModel.tempSelectedPhoto.value!!
        binding.checkView.isChecked = selectedPhoto in selectedList

        // Only the first non-null of uri, thumbnailPath and croppedPath is used; if all are null,
        // nothing is shown.
        when {
            selectedPhoto.uri != null -> {
                ImageLoader.getInstance().display(binding.imageView,
                    ImageRequest.Builder().apply {
                        uri(selectedPhoto.uri)
                        scaleType(ImageView.ScaleType.FIT_CENTER)
                    }.build())
            }
            selectedPhoto.thumbnailPath != null -> {
                frameTimer = TimeAnimator()
                frameSource = FrameVideoHelper(selectedPhoto.thumbnailPath!!, 25, true)
                // totalTime is the number of milliseconds since start; when getFrame returns null,
                // the last bitmap stays on screen.
                frameTimer!!.setTimeListener { _, totalTime, _ ->
                    val bitmap = frameSource?.getFrame(totalTime)
                    if (bitmap != null) {
                        binding.imageView.setImageBitmap(bitmap)
                    }
                }
                frameTimer!!.start()
            }
            selectedPhoto.croppedPath != null -> {
                val mediaPlayer = MediaPlayer()
                mediaPlayer.setDataSource(selectedPhoto.croppedPath)
                mediaPlayer.setOnVideoSizeChangedListener { _, width, height -> applyVideoTransform(width, height) }
                mediaPlayer.setOnPreparedListener(PreparedListener)
                mediaPlayer.isLooping = true
                // PreparedListener starts playback once preparation finishes; the player loops.
                mediaPlayer.prepareAsync()
                // The player has no output surface until the texture becomes available.
                binding.textureView.apply { surfaceTextureListener = PlayerSurfaceListener(mediaPlayer) }
            }
        }
    }

    // Fits the video into the texture view while keeping its aspect ratio.
    private fun applyVideoTransform(width: Int, height: Int) {
        // Skips the transform until the size is known, which also avoids dividing by zero.
        if (width == 0 || height == 0) return
        val surfaceWidth = binding.textureView.width
        val surfaceHeight = binding.textureView.height
        val matrix = Matrix()
        // Example: a 1080x1920 view and a 720x1280 video give scale 1920/1280 = 1.5; the next
        // scale of 0.667 shrinks the stretched frame to 720x1280, the translate by (180, 320)
        // centres it, and scaling by 1.5 about the centre fills 1080x1920.
        val scale = if (height > width) {
            surfaceHeight.toFloat() / height
        } else {
            surfaceWidth.toFloat() / width
        }
        val scaleX = width.toFloat() / surfaceWidth.toFloat()
        val scaleY = height.toFloat() / surfaceHeight.toFloat()
        matrix.postScale(scaleX, scaleY)
        matrix.postTranslate((surfaceWidth - width) / 2f, (surfaceHeight - height) / 2f)
        matrix.postScale(scale, scale, surfaceWidth / 2f, surfaceHeight / 2f)
        binding.textureView.setTransform(matrix)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the frame source and the timer.
        frameSource?.release()
        frameTimer?.cancel()
    }

    companion object Launcher {

        fun start(context: Activity, photo: SelectedPhoto) {
            val intent = Intent(context, MaterialPreviewActivity::class.java)
            intent.putExtra("photo", photo)
            context.startActivity(intent)
            // The caller must be an Activity so that it can set the transition.
            context.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        }
    }
}
