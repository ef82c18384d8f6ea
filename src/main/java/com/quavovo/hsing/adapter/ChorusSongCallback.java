package com.quavovo.hsing.adapter;

import android.content.Intent;

import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.ActivityLauncher;
import com.quavovo.hsing.utils.SongInfoManager;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.views.LoadingDialog2;

/**
 * Joining a chorus from the works list: once the original chorus work is loaded, opens the
 * recording screen on its song, with the chorus lyrics and the starter as singer.
 */
public class ChorusSongCallback implements SongInfoManager.SongInfoCallback {
    private final Intent intent;
    private final SongFriendsCircleItem item;

    public ChorusSongCallback(Intent intent, SongFriendsCircleItem item) {
        this.intent = intent;
        this.item = item;
    }

    @Override
    public void onSongInfo(boolean success, int error, int songId, SongFriendsCircleItem info, Object userData) {
        LoadingDialog2.dismiss();
        if (!success || info == null || songId != item.mChoursId) {
            return;
        }
        Song song = (Song) info.mSong.clone();
        song.lyricUrl = info.mChorusLyric;
        UserInfo userInfo = UserInfoManager.getInstance().getUserInfoAsync(info.mUid, null, null);
        if (userInfo != null) {
            song.setSinger(userInfo.nick);
        }
        intent.putExtra("song", song);
        intent.putExtra("extra_mode", 1);
        intent.putExtra("extra_type", info.mType);
        ActivityLauncher.startActivityForUid(intent, info.mUid);
    }
}
