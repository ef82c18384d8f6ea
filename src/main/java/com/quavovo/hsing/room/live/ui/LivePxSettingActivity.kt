/*
 * Lets the user choose a live resolution and returns the choice to the caller. The starting
 * selection comes from the "type" extra, used as an index into SnapshotResolution.values(). A tap
 * sends the tapped option's ordinal to setLivePx behind a non-cancelable dialog. On success the
 * activity returns the label and ordinal and finishes; on failure it shows the error and stays
 * open.
 */
package com.quavovo.hsing.room.live.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import com.valtemex.hsing.R
import com.valtemex.hsing.databinding.PanelFourBinding
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.activity.BasicActivity
import com.quavovo.hsing.agora.bigo.VideoImpl
import com.quavovo.hsing.room.live.LiveSnapshotDir.SnapshotResolution
import com.quavovo.hsing.room.live.viewmodel.LiveSettingViewModel
import com.quavovo.hsing.utils.ToolbarHelper
import com.quavovo.hsing.views.CustomToast
import com.quavovo.hsing.views.LoadingDialog

class LivePxSettingActivity : BasicActivity(), View.OnClickListener {
    lateinit var binding: PanelFourBinding
    /**
     * Holds the last tapped option; the success observer reads it to build the result.
     */
    private var pxType = SnapshotResolution.PX0
    /**
     * Created on first use. The dialog cannot be cancelled, so it stays up until the observer
     * dismisses it.
     */
    private val loadingDialog: LoadingDialog by lazy {
        LoadingDialog(this).apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
        }
    }
    private val viewModel by viewModels<LiveSettingViewModel>()

    override fun onClick(v: View) {
        // Taps are ignored while a request is pending, so only one setLivePx call is in flight at
        // a time.
        if (!loadingDialog.isShowing) {
            // Every clickable option must carry a SnapshotResolution tag, or this cast throws.
            pxType = v.tag as SnapshotResolution
            loadingDialog.show()
            viewModel.setLivePx(pxType.ordinal)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_live_px_setting)
        ToolbarHelper.setBackTitleRes(toolbar, this, R.string.live_px, clickListener)
        binding.clickHandler = this
        binding.lifecycleOwner = this
        val list = SnapshotResolution.values()
        // The "type" extra is an ordinal; when it is absent, index 0 selects the first value.
        binding.roomInfo = list[intent!!.getIntExtra("type", 0)]
        viewModel.getSuccessResult().observe(this, Observer {
            loadingDialog.dismiss()
            val data = it.data
            if (data != null && data.success) {
                var px = HSingApplication.getStringById(R.string.px_720)
                binding.roomInfo = pxType
                // Any value not listed, such as PX0, keeps the px_720 label set above.
                when (pxType) {
                    SnapshotResolution.PX720 -> px  = HSingApplication.getStringById(R.string.px_720)
                    SnapshotResolution.PX540 -> px  = HSingApplication.getStringById(R.string.px_540)
                    SnapshotResolution.PX480 -> px  = HSingApplication.getStringById(R.string.px_480)
                    SnapshotResolution.PX360 -> px  = HSingApplication.getStringById(R.string.px_360)
                    else -> {}
                }
                // Result code 1 carries the label under "px" and the ordinal under "type", the
                // same key this activity reads on start.
                setResult(1, Intent().putExtra("px", px).putExtra("type", pxType.ordinal))
                VideoImpl.getInstanceLazy().volume = pxType.ordinal
                finish()
            } else {
                CustomToast.showPlainText(this, it.errorInfo.message)
            }
        })
    }
}
