/*
 * Lets the user crop the image given as the intent's data URI to a fixed aspect ratio, then
 * compresses the cropped result into the path the caller supplied. onCreate binds the layout and
 * calls readIntentParams, which sets up the crop view and registers this activity as its save
 * listener. The save menu item asks the view to write a bitmap into cacheDir. The view then
 * reports back through onBitmapSaveSuccess or onBitmapSaveError, and each of these sets the
 * activity result and finishes.
 */
package com.quavovo.hsing.activity

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.core.view.MenuItemCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import com.valtemex.hsing.R
import com.valtemex.hsing.databinding.CropImageBinding
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.image.ImageCompressor
import com.quavovo.hsing.base.ext.getStringRes
import com.quavovo.hsing.utils.ResourceProvider
import com.quavovo.hsing.utils.ToolbarHelper
import com.quavovo.hsing.utils.image.loader.ImageLoader
import com.quavovo.hsing.views.CropImageView
import com.quavovo.hsing.views.ToastUtil
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 图片裁剪
 */
class CropImageActivity : BasicActivity(), CropImageView.OnBitmapSaveCompleteListener {
    private var ratio = 1f
    private var maxWidth = 1080
    private var maxHeight = 1080
    private var outputPath: String? = null
    private lateinit var binding: CropImageBinding

    /**
     * Must run after binding is assigned in onCreate, because it configures binding.ivCrop. When
     * no ratio extra is passed, the 0f default makes the ratio follow the size limits, e.g. a
     * maximum of 1080 by 1920 gives 0.5625.
     */
    private fun readIntentParams() {
        ratio = intent.getFloatExtra("extra_ratio", 0f)
        maxWidth = intent.getIntExtra("extra_max_width", 1080)
        maxHeight = intent.getIntExtra("extra_max_height", 1080)
        if (ratio == 0f) {
            ratio = maxWidth.toFloat() / maxHeight
        }
        outputPath = intent.getStringExtra("extra_output")
        binding.ivCrop.apply {
            setFocusRatio(ratio)
            focusStyle = 0
            val uri = intent.data
            ImageLoader.getInstance().showUri(this, uri)
        }
        findViewById<CropImageView>(R.id.ivCrop).setOnBitmapSaveCompleteListener(this)
    }

    override fun onBitmapSaveSuccess(file: File) {
        // Compression runs on the IO dispatcher. Setting the result and finishing happen only
        // after it returns, back on the lifecycle scope's main dispatcher.
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                val f = File(outputPath)
                // The output is capped by the same width and height limits plus 500 KB, and is
                // written under the file name and directory taken from outputPath.
                val compress = ImageCompressor.Builder().apply {
                    setMaxWidth(maxWidth.toFloat())
                    setMaxHeight(maxHeight.toFloat())
                    setMaxSizeKb(500)
                    setFileName(f.name)
                    setDirectory(f.parent)
                }.build()
                compress.compress(HSingApplication.getContext(), file)
            }
            setResult(RESULT_OK, Intent())
            finish()
        }

    }

    override fun onBitmapSaveError(file: File) {
        ToastUtil.showPlainText(this, getStringRes(R.string.error))
        setResult(RESULT_CANCELED)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_crop_image)
        ToolbarHelper.setBackTitle(getToolbar(), this, "", clickListener)
        hideToolbarLine()
        readIntentParams()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        MenuItemCompat.setShowAsAction(
            menu.add(
                0,
                R.id.done_menu_id,
                0,
                ResourceProvider.getInstance().getString(R.string.save)
            ), MenuItem.SHOW_AS_ACTION_ALWAYS or MenuItem.SHOW_AS_ACTION_WITH_TEXT
        )
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Saving is asynchronous, so the activity finishes only from one of the two listener
        // callbacks, never from here.
        findViewById<CropImageView>(R.id.ivCrop).saveBitmap(cacheDir, true)
        return super.onOptionsItemSelected(item)
    }

}
