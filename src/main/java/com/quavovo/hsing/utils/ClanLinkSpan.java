/*
 * A clickable text span holding a context and a clan id: a tap opens ClanSpaceActivity with that
 * id under the "extra_clan_id" extra and then reports the click to the Sensors Data tracker. The
 * text is drawn orange with no underline.
 */
package com.quavovo.hsing.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.activity.ClanSpaceActivity;

public class ClanLinkSpan extends ClickableSpan {

    public Context context;
    public int clanId;

    public ClanLinkSpan(Context context, int clanId) {
        this.context = context;
        this.clanId = clanId;
    }

    public void openClanSpace(int id) {
        Intent intent = new Intent(context, ClanSpaceActivity.class);
        intent.putExtra("extra_clan_id", id);
        context.startActivity(intent);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View widget) {
        openClanSpace(clanId);
        // Tracking runs after the activity is started, so it still reports the click even though
        // the screen change has already been requested.
        SensorsDataAutoTrackHelper.trackViewOnClick(widget);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The base call applies the default link styling, which the next two lines then override,
        // so it has to run first.
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
        ds.setColor(context.getResources().getColor(R.color.orange));
    }
}
