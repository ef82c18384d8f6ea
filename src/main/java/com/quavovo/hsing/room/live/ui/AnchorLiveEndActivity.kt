/*
 * Shows the anchor's end-of-live summary from a LiveEndInfo passed as the "liveInfo" intent extra.
 * onCreate inflates the layout and moves the title below the status bar. fillData then loads the
 * local snapshot as the background and the avatar with rounded corners, and fills the count,
 * duration, audience, fans and income views. The only click handled returns to MainActivity and
 * closes this screen.
 */
package com.quavovo.hsing.room.live.ui

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.databinding.DataBindingUtil
import com.valtemex.hsing.R
import com.valtemex.hsing.databinding.LiveFinishedBaseBinding
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.activity.BasicActivity
import com.quavovo.hsing.activity.MainActivity
import com.quavovo.hsing.room.live.LiveSnapshotDir
import com.quavovo.hsing.room.live.bean.LiveEndInfo
import com.quavovo.hsing.utils.ScreenUtil
import com.quavovo.hsing.utils.StatusBarUtils
import com.quavovo.hsing.utils.TimeFormatUtil
import com.quavovo.hsing.utils.image.loader.ImageLoader
import com.quavovo.hsing.utils.image.loader.ImageRequest
import java.util.Locale

class AnchorLiveEndActivity : BasicActivity(), View.OnClickListener{
    private lateinit var binding : LiveFinishedBaseBinding
    private val liveInfo : LiveEndInfo by lazy {
        // Read on first use, in fillData; the !! makes the activity crash if the extra is missing,
        // so every launcher must put a LiveEndInfo under "liveInfo".
        intent.getParcelableExtra<LiveEndInfo>("liveInfo")!!
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setLightMode(this,false)
        binding = DataBindingUtil.setContentView(this,R.layout.activity_live_end_anchor)
        binding.setClickListener(this)
        adjustTitleMargin()
        fillData()
    }

    private fun fillData(){
        val loader = ImageLoader.getInstance()
        val imageRequestBuilder = ImageRequest.Builder()
        imageRequestBuilder.localSource(true)
        // Skipping the memory cache means a bitmap cached earlier for the same snapshot path is
        // not reused, so the file is decoded again.
        imageRequestBuilder.skipMemoryCache(true)
        imageRequestBuilder.scaleType(ImageView.ScaleType.CENTER_CROP)
        val imageRequest = imageRequestBuilder.build()
        loader.showFile(binding.ivBg, LiveSnapshotDir.INSTANCE.snapshotDir, imageRequest)

        val loaderAvatar = ImageLoader.getInstance()
        val loadAvatarBuilder = ImageRequest.Builder()
        loadAvatarBuilder.radius(ScreenUtil.dpToPx(8.0F))
        loadAvatarBuilder.fallbackRes(R.drawable.hsing_list_bg)
        loadAvatarBuilder.thumbnail(true)
        loadAvatarBuilder.url(liveInfo.avatar)
        loaderAvatar.display(binding.ivAvatar,loadAvatarBuilder.build())

        // highlight the live count inside the formatted message
        val count = liveInfo.liveCount.toString()
        val finishCountMessage = HSingApplication.getResString(R.string.live_times_info)
        val finishCount = String.format(Locale.US, finishCountMessage ,count)
        val spannableString = SpannableString(finishCount)
        // The spans cover the first place the count's text occurs; for a formatted text "Live 12
        // times" with count 12, start is 5 and end is 7.
        val start = spannableString.indexOf(count,0,false)
        val end = start + count.length
        val strForegroundSpan = ForegroundColorSpan(Color.parseColor("#FAD014"))
        spannableString.setSpan(strForegroundSpan,start,end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // AbsoluteSizeSpan built from an int takes pixels, so 24dp is converted first.
        val strSizeSpan = AbsoluteSizeSpan(ScreenUtil.dpToPx(24F).toInt())
        spannableString.setSpan(strSizeSpan,start,end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        binding.tvCount.text = spannableString

        binding.tvDuration.text = TimeFormatUtil.formatDuration(liveInfo.liveDuration.toLong())
        binding.tvAudience.text = liveInfo.users.toString()
        binding.tvFans.text = liveInfo.newFans.toString()
        binding.tvIncome.text = liveInfo.liveIncome.toString()
    }

    /**
     * Adds the status bar height to the title's existing top margin, so calling this twice would
     * add it twice; the layoutParams must be set back for the change to be laid out.
     */
    private fun adjustTitleMargin(){
        val layoutParams = binding.tvTitle.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.topMargin += StatusBarUtils.getStatusBarHeight(this)
        binding.tvTitle.layoutParams = layoutParams
    }

    override fun onClick(v: View) {
        if(v == binding.tvGoBack){
            val intent = Intent(this, MainActivity::class.java)
            startActivity(intent)
            // Finishing after starting MainActivity removes this summary from the back stack.
            finish()
        }
    }
}
