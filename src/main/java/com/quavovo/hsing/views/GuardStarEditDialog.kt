/*
 * A dialog fragment that reads a number the user types, holds it between 1 and 9999, and passes it
 * to a callback when the right button is pressed. onCreateView inflates the layout once and reuses
 * it on later calls. onActivityCreated then styles the views and wires the text watcher and both
 * buttons, so it relies on binding already being set. onStart sizes the window to its content,
 * centers it and dims what lies behind.
 */
package com.quavovo.hsing.views

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import com.valtemex.hsing.R
import com.valtemex.hsing.databinding.InputBarBinding
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.utils.BackgroundBuilder
import com.quavovo.hsing.utils.ScreenUtil

class GuardStarEditDialog : DialogFragment(), View.OnClickListener {
    /**
     * The value is nullable in the signature, but this dialog only ever passes the parsed Int.
     */
    interface ValueCallback2<T> {
        fun onValueSelected(value: T?)
    }

    /**
     * Kept across onCreateView calls so the same inflated view and its binding are reused rather
     * than inflated again.
     */
    private var rootView: View? = null
    private lateinit var binding: InputBarBinding
    /**
     * Set by the caller; read only by the right button, so the left button and other dismissals
     * never call it.
     */
    var callback: ValueCallback2<Int>? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        BackgroundBuilder.create(binding.root).setSolidColor(HSingApplication.getColorById(R.color.pure_white), ScreenUtil.dpToPxFloat(15f))
        BackgroundBuilder.create(binding.editInput).setSolidStroke(HSingApplication.getColorById(R.color.pure_white), ScreenUtil.dpToPxFloat(10f), ScreenUtil.dpToPx(0.5f), HSingApplication.getColorById(R.color.color_bfbfbf))
        binding.editInput.textAlignment = View.TEXT_ALIGNMENT_CENTER
        binding.editInput.gravity = Gravity.CENTER
        binding.editInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int,
                                           after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int,
                                       count: Int) {
                // Empty text is let through, so the field can be cleared; the right button then
                // ignores the click.
                if (s.isNotEmpty()) {
                    // Keep the entered value within 1..9999
                    val v = s.toString().toInt()
                    if (v > 9999) {
                        binding.editInput.setText("9999")
                    }
                    if (v <= 0) {
                        binding.editInput.setText("1")
                    }
                    // setText moves the cursor to the start, so it is put back at the end for
                    // further typing.
                    val pos = binding.editInput.text.length
                    binding.editInput.setSelection(pos)
                }
            }

            override fun afterTextChanged(s: Editable) {

            }
        })
        binding.rightText.setOnClickListener {
            val s = binding.editInput.text.toString()
            // An empty field leaves the dialog open and calls nothing.
            if (s.isEmpty()) return@setOnClickListener
            if (null != callback) {
                callback!!.onValueSelected(s.toInt())
            }
            dismiss()
        }
        binding.leftText.setOnClickListener { dismiss() }
    }

    override fun onClick(v: View?) {}
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style has to be set before the dialog is created, which is why it happens here and
        // not in onCreateView.
        setStyle(STYLE_NO_TITLE, R.style.KRoomModeDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        if (rootView == null) {
            binding = DataBindingUtil.inflate(inflater,
                R.layout.dialog_guard_star_edit,
                container,
                false)
            rootView = binding.root
        } else {
            // Reuse the view inflated before, detached from its old parent
            val parent = rootView!!.parent as ViewGroup
            parent.removeView(rootView)
            // Recovers the binding from the reused view so the lateinit binding is set on this
            // path too.
            binding = DataBindingUtil.getBinding(rootView!!)!!
        }
        return rootView!!
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog ?: return
        val window = dialog.window ?: return
        val params = window.attributes
        params.flags = params.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
        params.width = WindowManager.LayoutParams.WRAP_CONTENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        params.gravity = Gravity.CENTER
        // Reassigning the attributes is what applies the changes to the window.
        window.attributes = params
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
