/*
 * Draws a span of text in orange with no underline and, when tapped, opens the friends-song screen
 * for the song id the span was built with. The click is also reported through the analytics
 * auto-track helper.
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
import com.quavovo.hsing.ui.songfriends.FriendsSongActivity;

public class FriendsSongLinkSpan extends ClickableSpan {
	/**
	 * This context both starts the activity and resolves the color resource, so it must stay
	 * usable for as long as the span is shown.
	 */
	public Context context;
	public int songId;

	public FriendsSongLinkSpan(Context context, int songId) {
		this.context = context;
		this.songId = songId;
	}
	
	/**
	 * The song id is passed to the new screen under the "extra_song_id" key.
	 */
	public void startFriendsSongActivity(int songId) {
		Intent intent = new Intent(context, FriendsSongActivity.class);
		intent.putExtra("extra_song_id", songId);
		context.startActivity(intent);
	}
	
	@Override
	@SensorsDataInstrumented
	public void onClick(View widget) {
		startFriendsSongActivity(songId);
		SensorsDataAutoTrackHelper.trackViewOnClick(widget);
	}
	
	@Override
	public void updateDrawState(android.text.TextPaint ds) {
		// The base call applies the default link color and underline first, and the next two lines
		// then override both.
		super.updateDrawState(ds);
		ds.setUnderlineText(false);//去掉下划线
		ds.setColor(context.getResources().getColor(R.color.orange));
	}
}
