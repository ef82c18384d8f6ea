/*
 * A ConfirmDialog preset with centred text, a sign-in title and message, a plain cancel button,
 * and a sign button that sends the sign-in request for the clan given to setData. If setData has
 * not been called, a tap on the sign button only closes the dialog.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.view.Gravity;

import com.valtemex.hsing.R;
import com.quavovo.hsing.model.Clan;
import com.quavovo.hsing.utils.FamilyRequests;
import com.quavovo.hsing.utils.ResourceHelper;

/**
 * Invites a clan member to the day's clan sign-in; signing sends it for the clan.
 */
public class ClanSignDialog extends ConfirmDialog {
    private Clan clan;

    public ClanSignDialog(Context context) {
        super(context);
        setContentGravity(Gravity.CENTER);
        setTitle(ResourceHelper.getInstance().getString(R.string.sign_in));
        setMessage(ResourceHelper.getInstance().getString(R.string.sign_in_per_day));
        setNegativeButton(ResourceHelper.getInstance().getString(R.string.cancel), null);
        setPositiveButton(ResourceHelper.getInstance().getString(R.string.go_to_sign), (handle, which) -> {
            if (clan != null) {
                FamilyRequests.getInstance().sign(clan.fid);
            }
        });
    }

    public void setData(Clan clan, Clan.ClanUserInfo userInfo) {
        this.clan = clan;
        // Switches to the already-signed message when the member has signed; it never switches
        // back, so otherwise the constructor's message stays.
        if (userInfo != null && userInfo.isSigned()) {
            setMessage(ResourceHelper.getInstance().getString(R.string.sign_in_per_day_signed));
        }
    }
}
