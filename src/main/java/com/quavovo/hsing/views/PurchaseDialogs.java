/*
 * Forwards each call unchanged to the matching PayDialogs factory, so both sets of names build the
 * same dialogs. Any change to the dialogs belongs in PayDialogs.
 */
package com.quavovo.hsing.views;

import android.content.Context;

/**
 * PayDialogs under the names the song list uses.
 */
public class PurchaseDialogs {

    /**
     * Only the static forwarders are used; the class is never instantiated.
     */
    private PurchaseDialogs() {
    }

    public static ConfirmDialog createConfirm(Context context, int messageRes, int payType, int musicId,
                                              int position, int from) {
        return PayDialogs.createConfirmDialog(context, messageRes, payType, musicId, position, from);
    }

    public static ConfirmDialog createNoCoin(Context context) {
        return PayDialogs.createNoCoinDialog(context);
    }

    public static ConfirmDialog createNoTicket(Context context) {
        return PayDialogs.createNoTicketDialog(context);
    }
}
