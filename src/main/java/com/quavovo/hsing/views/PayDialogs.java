/*
 * Builds the three purchase dialogs for an accompaniment, each a centred ConfirmDialog with text
 * from ResourceHelper, and returns it without showing it, so the caller must call show. Only the
 * confirmation starts a purchase. Its positive button closes the dialog, puts up a LoadingDialog2
 * and hands musicId, payType, position and from to ListenHisManager.buyMusic. The coin dialog's
 * positive button opens the recharge page instead. The ticket dialog has a single button with no
 * listener.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.view.Gravity;

import com.valtemex.hsing.R;
import com.quavovo.hsing.utils.ActivityLauncher;
import com.quavovo.hsing.utils.ListenHisManager;
import com.quavovo.hsing.utils.ResourceHelper;

/**
 * The dialogs of buying an accompaniment: confirm the purchase, or learn that coins or tickets are
 * lacking.
 */
public class PayDialogs {

    /**
     * Only the static factories are used; the class is never instantiated.
     */
    private PayDialogs() {
    }

    /**
     * Confirming buys the song with payType (1 coins, 2 a ticket); the result comes back to
     * ListenHisManager's listeners tagged with position and from.
     */
    public static ConfirmDialog createConfirmDialog(Context context, int messageRes, int payType, int musicId,
                                                    int position, int from) {
        ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setContentGravity(Gravity.CENTER);
        dialog.setMessage(ResourceHelper.getInstance().getString(messageRes));
        dialog.setNegativeButton(ResourceHelper.getInstance().getString(R.string.cancel), null);
        // The confirmation is dismissed before the loading dialog appears, so the two are never on
        // screen together. Nothing in this class closes the loading dialog, so the code that
        // handles the buyMusic result has to close it.
        dialog.setPositiveButton(ResourceHelper.getInstance().getString(R.string.confirm), (handle, which) -> {
            handle.dismiss();
            LoadingDialog2.show(context, R.string.loading, false);
            ListenHisManager.getInstance().buyMusic(musicId, payType, position, from);
        });
        return dialog;
    }

    /** Paying opens the recharge page. */
    public static ConfirmDialog createNoCoinDialog(Context context) {
        ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setContentGravity(Gravity.CENTER);
        dialog.setMessage(ResourceHelper.getInstance().getString(R.string.coin_not_enough));
        dialog.setNegativeButton(ResourceHelper.getInstance().getString(R.string.cancel), null);
        dialog.setPositiveButton(ResourceHelper.getInstance().getString(R.string.go_to_pay), (handle, which) -> {
            handle.dismiss();
            // The second argument is a fixed string passed to ActivityLauncher.startRecharge
            // exactly as written.
            ActivityLauncher.startRecharge(context, "\u4f59\u989d\u4e0d\u8db3\u5f39\u7a97");
        });
        return dialog;
    }

    /**
     * The notice has one acknowledge button and no listener, so it leads nowhere: it only tells
     * the user that no ticket is available.
     */
    public static ConfirmDialog createNoTicketDialog(Context context) {
        ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setContentGravity(Gravity.CENTER);
        dialog.setMessage(ResourceHelper.getInstance().getString(R.string.no_insing_ticket));
        dialog.setButton(ResourceHelper.getInstance().getString(R.string.i_know), null);
        return dialog;
    }
}
