/*
 * Bottom-sheet dialog that lets the host pick a melee mode and step its coin stake. Every change
 * of mode or arrow tap asks the module for the coin text and shows it in one TextView. The
 * module's config loads while the dialog is open, and the shown value is refreshed once it
 * arrives. Confirm hands the chosen mode to the module, and the dialog closes only when the module
 * accepts it.
 */
package com.quavovo.hsing.room.kroom

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.valtemex.hsing.R
import com.quavovo.hsing.room.kroom.helper.MeleeModule
import com.quavovo.hsing.room.kroom.helper.RoomModuleHub

/**
 * The host's melee (less wins more) setting: the play mode (1 normal, 2 treasure) and its coin
 * stake from the server's range, stepped with the arrows and applied on confirm.
 */
class MeleeSettingsDialog : DialogFragment() {

    /**
     * Starts at 1, normal, until the radio group reports a treasure pick.
     */
    private var mode = 1
    private var coinText: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.dialog_melee_settings, container, false)
        val module = RoomModuleHub.getTicketModule()
        coinText = root.findViewById(R.id.tv_melee_coin)
        root.findViewById<RadioGroup>(R.id.rg_melee_mode).setOnCheckedChangeListener { _, checkedId ->
            mode = if (checkedId == R.id.rb_melee_treasure) 2 else 1
            // A step of 0 rereads the current stake for the new mode, while the arrows pass -1 and
            // 1.
            showCoin(module.getCoinValue(mode, 0))
        }
        root.findViewById<View>(R.id.iv_melee_coin_down).setOnClickListener {
            showCoin(module.getCoinValue(mode, -1))
        }
        root.findViewById<View>(R.id.iv_melee_coin_up).setOnClickListener {
            showCoin(module.getCoinValue(mode, 1))
        }
        root.findViewById<View>(R.id.tv_melee_confirm).setOnClickListener {
            // On a false result the dialog stays open so the host can change the setting.
            if (module.applySetting(mode)) {
                dismiss()
            }
        }
        // Shows a value at once; it may change when the config arrives below.
        showCoin(module.getCoinValue(mode, 0))
        module.loadDefaultConfig(object : MeleeModule.ConfigCallback {
            override fun onLoaded() {
                // Posting to the root runs the update on the view's UI thread, whichever thread
                // reports the load.
                root.post { showCoin(module.getCoinValue(mode, 0)) }
            }
        })
        return root
    }

    override fun onStart() {
        super.onStart()
        // The window exists only once the dialog is created, so it is sized here and not in
        // onCreateView; it spans the full width and sits at the bottom.
        dialog?.window?.let { window ->
            val params = window.attributes
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.gravity = Gravity.BOTTOM
            window.attributes = params
        }
    }

    private fun showCoin(coin: String) {
        coinText?.text = coin
    }

    companion object {
        fun newInstance(): MeleeSettingsDialog = MeleeSettingsDialog()
    }
}
