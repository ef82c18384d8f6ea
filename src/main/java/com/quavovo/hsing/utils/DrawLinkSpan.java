/*
 * Clickable text span that opens a WebDialog for the page at ApiConfig.luckDrawUrl, with its own
 * draw id added as a draw_id query parameter. The dialog is shown through the fragment manager
 * held by the KRoomDialogManager singleton. The span also draws its text in a fixed color without
 * an underline.
 */
package com.quavovo.hsing.utils;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.kroomui.KRoomDialogManager;
import com.quavovo.hsing.views.popwindow.WebDialog;

import kotlin.jvm.internal.Intrinsics;

public final class DrawLinkSpan extends ClickableSpan {
    private final int drawId;

    public DrawLinkSpan(int drawId) {
        this.drawId = drawId;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View widget) {
        Intrinsics.checkNotNullParameter(widget, "widget");
        // Appends with "&", so the base URL must already carry a query string; a draw id of 7
        // yields the base plus "&draw_id=7".
        WebDialog dialog = WebDialog.Factory.create(ApiConfig.luckDrawUrl + "&draw_id=" + drawId, 1.32f);
        KRoomDialogManager kRoomDialogManager = KRoomDialogManager.getInstance();
        Intrinsics.checkNotNullExpressionValue(kRoomDialogManager, "KRoomPresenter.getInstance()");
        FragmentManager fragmentManager = kRoomDialogManager.getFragmentManager();
        Intrinsics.checkNotNullExpressionValue(fragmentManager, "KRoomPresenter.getInstance().fragmentManager");
        dialog.show(fragmentManager, "WebDialog");
        SensorsDataAutoTrackHelper.trackViewOnClick(widget);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        Intrinsics.checkNotNullParameter(ds, "ds");
        // Runs first so the underline and color set below override the defaults that super
        // applies.
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
        ds.setColor(Color.parseColor("#FFFFDA97"));
    }
}
