/*
 * Shows the streamer's current live cover and any cover awaiting audit, lets them pick a new image
 * and upload it for review. onCreate binds the layout, styles the backgrounds and registers the
 * view-model observers. It then subscribes to event code 108 and requests the cover info behind a
 * loading view. Picking starts from onClick through ImagePicker, and activity and permission
 * results are handed back to it. A File that arrives on the event bus under code 108 is kept in
 * coverFile and previewed, and the upload button sends it to updateCover.
 */
package com.quavovo.hsing.room.live.ui

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import androidx.core.view.MenuItemCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.valtemex.hsing.R
import com.valtemex.hsing.databinding.CoverBinding
import com.quavovo.hsing.activity.BaseWebViewActivity
import com.quavovo.hsing.activity.BasicActivity
import com.quavovo.hsing.base.ext.getStringRes
import com.quavovo.hsing.event.EventBus
import com.quavovo.hsing.event.EventBus.EventListener
import com.quavovo.hsing.event.EventBus.EventMessage
import com.quavovo.hsing.mvvm.data.Resource
import com.quavovo.hsing.room.live.bean.LiveCoverInfo
import com.quavovo.hsing.room.live.viewmodel.LiveSettingViewModel
import com.quavovo.hsing.utils.ActivityLauncher
import com.quavovo.hsing.utils.BackgroundBuilder
import com.quavovo.hsing.utils.ImagePicker
import com.quavovo.hsing.utils.ScreenUtil
import com.quavovo.hsing.utils.ToolbarHelper
import com.quavovo.hsing.utils.UrlConfig
import com.quavovo.hsing.utils.image.loader.ImageLoader
import com.quavovo.hsing.utils.image.loader.ImageRequest
import com.quavovo.hsing.views.CustomToast
import java.io.File

class LiveCoverActivity : BasicActivity(), View.OnClickListener, EventListener {
    private lateinit var binding: CoverBinding
    private lateinit var viewModel: LiveSettingViewModel
    /**
     * Picked image waiting for upload. onEvent sets it, and every update result clears it, whether
     * the upload succeeded or failed.
     */
    private var coverFile: File? = null
    /**
     * Assigned only in onCreateOptionsMenu; its id is the one onOptionsItemSelected checks.
     */
    private lateinit var doneMenuItem: MenuItem

    private fun observeViewModel() {
        // Hides the loading view first, so the spinner goes away on success and on error alike.
        viewModel.getCoverInfo().observe(this, Observer { resource: Resource<LiveCoverInfo> ->
            binding.loadingView.hideLoading()
            val data = resource.data
            if (data != null) {
                val currentCover = data.cover
                // The current-cover card is only made visible when a non-empty cover URL is
                // present; otherwise it keeps its layout default.
                if (!currentCover.isNullOrEmpty()) {
                    binding.currentCoverCard.visibility = View.VISIBLE
                    ImageLoader.getInstance().showUrlWith(
                        binding.currentCoverIcon,
                        data.cover,
                        ImageRequest.Builder().apply {
                            scaleType(ImageView.ScaleType.CENTER_CROP)
                        }.build()
                    )
                }
                val auditCover = data.cover_audit
                if (!auditCover.isNullOrEmpty()) {
                    // Switches the container into the audit state. Clearing its border and hiding
                    // the add icon also stops container taps from starting a pick, because onClick
                    // checks the add icon's visibility.
                    binding.currentCoverContainer.background = null
                    binding.addCoverIcon.visibility = View.GONE
                    binding.auditingCard.visibility = View.VISIBLE
                    binding.addCoverLayout.visibility = View.VISIBLE
                    ImageLoader.getInstance().showUrlWith(
                        binding.auditIcon,
                        data.cover_audit,
                        ImageRequest.Builder().apply {
                            fallbackRes(R.drawable.hsing_list_bg)
                            scaleType(ImageView.ScaleType.CENTER_CROP)
                        }.build()
                    )
                }
                // Only the value 1 shows the rejection toast; any other value shows nothing.
                if (data.reject_notice == 1) {
                    CustomToast.showStringById(this, R.string.live_cover_reject)
                }
            } else {
                // A null data payload is treated as failure and shows the error message.
                CustomToast.showPlainText(this, resource.errorInfo.message)
            }
        })
        viewModel.getCoverUpdate().observe(this, Observer { resource: Resource<Boolean> ->
            binding.loadingView.hideLoading()
            // Cleared before the result is checked. After a failed upload, pressing upload again
            // shows cover_not_changed until a new image is picked.
            coverFile = null
            val data = resource.data
            if (data != null) {
                if (data) {
                    // A true result reveals the auditing label over the preview that onEvent put
                    // in place.
                    binding.auditingText.visibility = View.VISIBLE
                    CustomToast.showStringById(this, R.string.cover_auditing_tip)
                } else {
                    CustomToast.showStringById(this, R.string.error)
                }
            } else {
                CustomToast.showPlainText(this, resource.errorInfo.message)
            }
        })
    }

    private fun setupViews() {
        ToolbarHelper.setBackTitleRes(
            toolbar, this,
            R.string.title_live_cover, clickListener
        )
        // Rounded, bordered background for the cover container (6dp radius, 1dp stroke).
        BackgroundBuilder.create(binding.currentCoverContainer)
            .setSolidStroke(
                Color.parseColor("#FFEEEEEE"),
                ScreenUtil.dpToPxFloat(6f),
                ScreenUtil.dpToPx(1f),
                Color.parseColor("#FFCCCCCC")
            )
        BackgroundBuilder.create(binding.addCoverLayout)
            .setSolidColor(Color.parseColor("#66000000"), ScreenUtil.dpToPxFloat(16f))
        // Both masks get the same top-to-bottom two-color gradient.
        BackgroundBuilder.create(binding.currentMask).setBackground(
            intArrayOf(Color.parseColor("#00000000"), Color.parseColor("#B3000000")),
            GradientDrawable.Orientation.TOP_BOTTOM, 0, 0f, 0, 0
        )
        BackgroundBuilder.create(binding.auditMask).setBackground(
            intArrayOf(Color.parseColor("#00000000"), Color.parseColor("#B3000000")),
            GradientDrawable.Orientation.TOP_BOTTOM, 0, 0f, 0, 0
        )
    }

    override fun onEvent(msg: EventMessage) {
        // Only code 108 is handled, matching the code registered in onCreate; other codes are
        // ignored.
        if (msg.code == 108) {
            // The cast accepts null. A null file clears coverFile and leaves the preview views
            // untouched.
            val file = msg.data as File?
            coverFile = file
            if (file != null) {
                binding.currentCoverContainer.background = null
                binding.addCoverIcon.visibility = View.GONE
                binding.auditingCard.visibility = View.VISIBLE
                binding.addCoverLayout.visibility = View.VISIBLE
                // Hides the audit mask and label, so a fresh local pick is not shown as already
                // under audit.
                binding.auditMask.visibility = View.GONE
                binding.auditingText.visibility = View.GONE
                ImageLoader.getInstance().showFile(
                    binding.auditIcon,
                    coverFile,
                    ImageRequest.Builder().apply {
                        // The preview is loaded from the local file with the memory cache skipped,
                        // cropped to fill the view.
                        skipMemoryCache(true)
                        localSource(true)
                        scaleType(ImageView.ScaleType.CENTER_CROP)
                    }.build()
                )
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is passed to ImagePicker without filtering by requestCode.
        ImagePicker.onPhotoResult(this, requestCode, resultCode, data)
    }

    override fun onClick(view: View?) {
        // Views are compared by identity. The container only opens the picker while the add icon
        // is visible, meaning no audit cover or local pick has replaced it yet.
        if (view === binding.currentCoverContainer) {
            if (binding.addCoverIcon.visibility == View.VISIBLE) {
                ImagePicker.startPick(this, "live_cover_audit.jpg")
            }
        } else if (view === binding.addCoverLayout) {
            // Both pick entry points pass the same file name to the picker.
            ImagePicker.startPick(this, "live_cover_audit.jpg")
        } else if (view === binding.uploadCoverButton) {
            // Local copy so the null check smart-casts the mutable field.
            val file = coverFile
            if (file != null) {
                // The loading view shown here is hidden by the update observer.
                binding.loadingView.showLoading()
                viewModel.updateCover(file)
            } else {
                CustomToast.showStringById(this, R.string.cover_not_changed)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_live_cover)
        // The layout routes its click bindings to onClick.
        binding.setClickListener(this)
        binding.setLifecycleOwner(this)
        viewModel = ViewModelProvider(this).get(LiveSettingViewModel::class.java)
        setupViews()
        // Observers are attached before getLiveCoverInfo is called, so its result has a listener.
        observeViewModel()
        // Subscribes to code 108, the only code onEvent acts on; onDestroy removes the
        // subscription.
        EventBus.getInstance().register(this, 108)
        viewModel.getLiveCoverInfo()
        binding.loadingView.showLoading()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Gray color and a 14dp size are spanned over the whole menu title.
        val ss = SpannableString(getStringRes(R.string.cover_skill))
        ss.setSpan(
            ForegroundColorSpan(Color.parseColor("#FF999999")),
            0,
            ss.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        ss.setSpan(
            AbsoluteSizeSpan(ScreenUtil.dpToPx(14f)),
            0,
            ss.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        doneMenuItem = menu.add(0, R.id.done_menu_id, 0, ss)
        // Always shown in the toolbar, together with its text
        MenuItemCompat.setShowAsAction(doneMenuItem, MenuItem.SHOW_AS_ACTION_ALWAYS or MenuItem.SHOW_AS_ACTION_WITH_TEXT)
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getInstance().unregister(this)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Opens the web view with liveCertSkillUrl under the "base_webview_url" extra; the super
        // result is still returned for every item.
        if (item.itemId == R.id.done_menu_id) {
            val intent = Intent(this, BaseWebViewActivity::class.java)
            intent.putExtra("base_webview_url", UrlConfig.liveCertSkillUrl)
            ActivityLauncher.startActivity(this, intent)
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the grant results are forwarded to ImagePicker, with no requestCode check.
        ImagePicker.handleCameraPermission(grantResults, this)
    }
}
