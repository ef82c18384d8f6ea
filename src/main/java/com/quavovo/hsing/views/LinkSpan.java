/*
 * A clickable text span that opens one of three screens, chosen by the constructor that filled it:
 * a user's space, a song's friends page, or a web page in the app's web view. Each click is then
 * reported to analytics. updateDrawState underlines the link only when setUnderline(true) was
 * called. It draws the link in orange unless setTextColor gave it a non-zero colour.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.BaseWebViewActivity;
import com.quavovo.hsing.activity.UserSpaceActivity;
import com.quavovo.hsing.ui.songfriends.FriendsSongActivity;

public class LinkSpan extends ClickableSpan {

    /**
     * Zero means no user; onClick opens a user space only for a non-zero id.
     */
    private int userId;
    private Context context;
    private String songId;
    private String url;
    private int textColor;
    private boolean underline = false;

    public LinkSpan(int userId, Context context) {

        this.userId = userId;
        this.context = context;
    }

    public LinkSpan(String url, Context context) {

        this.url = url;
        this.context = context;
    }

    public LinkSpan(Context context, String songId) {
        this.songId = songId;
        this.context = context;
    }


    private void openUserSpace() {
        Intent intent = new Intent(context, UserSpaceActivity.class);
        intent.putExtra("uid", userId);
        // NEW_TASK lets startActivity work when context is not an Activity, for example the
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void openFriendsSong() {
        Intent intent = new Intent(context, FriendsSongActivity.class);
        // songId must be a decimal number, because it is parsed and sent as an Integer extra.
        intent.putExtra("extra_song_id", Integer.valueOf(songId));
        context.startActivity(intent);
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // The three targets are checked one after another. Each constructor fills only one of
        // them, so a span opens at most one screen.
        if (userId != 0) {
            openUserSpace();
        }
        if (!TextUtils.isEmpty(songId)){
            openFriendsSong();
        }

        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(context,
                    BaseWebViewActivity.class);
            intent.putExtra("base_webview_url",
                    url.contains("#/") ? url : url + "&uid=#ID#&token=#TOKEN#");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(underline);
        // A colour of 0 is read as unset, so a fully transparent colour cannot be chosen and falls
        // back to orange.
        if (textColor == 0) {
            ds.setColor(HSingApplication.getAppContext().getResources()
                    .getColor(R.color.orange));
        } else {
            ds.setColor(textColor);
        }
    }
}
