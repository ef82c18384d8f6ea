package com.quavovo.hsing.event;

import com.quavovo.hsing.model.Song;

/**
 * 歌曲数据的监听器
 */
public interface SongEventListener {

	//当前歌曲发生改变
	void onSongChanged(Song song, boolean notice);
	//K歌麦的状态改变
	void onMicStateChanged(int micId, int state);
}
