/*
 * Shows a small centred dialog with one icon and one string resource, built on CountdownDialog
 * with a countdown value of 3. The view is inflated and filled in the constructor, but attached to
 * the window only in onCreate, where the window is sized to 135 by 96 dp.
 */
package com.quavovo.hsing.dialog

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.valtemex.hsing.R
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.utils.ScreenUtil
import com.quavovo.hsing.views.CountdownDialog
import com.quavovo.hsing.views.HSingTextXView

/**
 * Toast Dialog
 */
class ToastDialog(mActivity: Activity, @DrawableRes iconId: Int, @StringRes hint: Int) : CountdownDialog(mActivity, R.style.dialog) {
    private val contentView: View

    init {
        val inflater = mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        contentView = inflater.inflate(R.layout.dialog_toast, null)
        contentView.findViewById<ImageView>(R.id.dialog_toast_iv).setBackgroundResource(iconId)
        val textView = contentView.findViewById<HSingTextXView>(R.id.dialog_toast_tv)
        // getText keeps any styling in the string resource.
        textView.text = HSingApplication.getInstance().getText(hint)

        setCountdown(3, contentView)
    }

    //对话框显示
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val win = window
        win?.setContentView(contentView)

        val lp = win?.attributes
        lp?.width = ScreenUtil.dp2px(135f)
        lp?.height = ScreenUtil.dp2px(96f)
        lp?.gravity = Gravity.CENTER
        // Size and gravity take effect only once the attributes are written back to the window.
        win?.attributes = lp
        // Both the back key and a touch outside close the dialog.
        setCancelable(true)
        setCanceledOnTouchOutside(true)
    }

}
