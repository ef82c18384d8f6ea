/*
 * Runs each song's download as a chain of stages: the lyric first, then an hsk score file when
 * score_file is set, then the accompaniment, and tells registered SongEventListeners of each state
 * change. startDownload queues the lyric, and onDownloadFinished, called for each finished task,
 * finds the id in a queue and starts the next stage or records the failure. Tasks are keyed
 * songId*100 for lyrics, songId*200 for scores and the plain songId for the accompaniment. State 2
 * means downloading, 1 done and 0 failed or cancelled.
 */
package com.quavovo.hsing.utils;

import android.text.TextUtils;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.db.SongDao;
import com.quavovo.hsing.event.SongEventListener;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.utils.http.DownloadCallbacks;
import com.quavovo.hsing.utils.http.DownloadTaskManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class SongDownloadManager implements DownloadCallbacks.DownloadListener {
	private ArrayList<SongEventListener> listeners = null;
	
	// 伴奏下载队列
	private LinkedHashMap<Long, Song> accompanyQueue = null;
	// 歌词下载队列
	private LinkedHashMap<Long, Song> lyricQueue = null;
	
	private static SongDownloadManager instance = null;
	private LinkedHashMap<Long, Song> readySongs = null;

	// hsk文件下载队列
	private LinkedHashMap<Long, Song> scoreQueue = null;
	
	private SongDownloadManager() {
		listeners = new ArrayList<SongEventListener>();
		accompanyQueue = new LinkedHashMap<Long, Song>();
		lyricQueue = new LinkedHashMap<Long, Song>();
		readySongs = new LinkedHashMap<Long, Song>();
		scoreQueue = new LinkedHashMap<>();
	}

	public void addListener(SongEventListener listener) {
		listeners.add(listener);
	}

	public void removeListener(SongEventListener listener) {
		listeners.remove(listener);
	}
	
	private void markSongDownloading(Song song) {
		// State 2 is saved to SongDao here, while notifyDownloadProgress only changes the
		// in-memory song.
		song.setDownloadState(2);
		SongDao.getInstance().save(song);
		
		for (SongEventListener listener : listeners) {
			listener.onSongChanged(song, false);
		}
	}
	
	private void notifyDownloadProgress(Song song) {	
		song.setDownloadState(2);
		
		for (SongEventListener listener : listeners) {
			listener.onSongChanged(song, false);
		}
	}
	
	private void markSongDownloaded(Song song) {
		song.setDownloadState(1); 
		SongDao.getInstance().save(song);
		
		for (SongEventListener listener : listeners) {
			listener.onSongChanged(song, false);
		}
	}

	/**
	 * Failure deletes the song's row for the current uid instead of saving state 0; isCancel lets
	 * listeners tell result 3 apart from other failures.
	 */
	private void markSongDownloadFailed(Song song, boolean isCancel) {
		song.setDownloadState(0);
		SongDao.getInstance().deleteBySongIdAndUid(song.SongId, HSingApplication.getInstance().getUid());

		for (SongEventListener listener : listeners) {
			listener.onSongChanged(song, isCancel);
		}
	}

	public static SongDownloadManager getInstance() {
		if (instance == null) {
			synchronized(SongDownloadManager.class) {
				if (instance == null)
					instance = new SongDownloadManager();
			}
		}
		
		return instance;
	}

	public ArrayList<Song> getReadySongs() {
		ArrayList<Song> ret = new ArrayList<Song>();
		ret.addAll(readySongs.values());
		return ret;
	}

	public ArrayList<Song> getAccompanySongs() {
		ArrayList<Song> ret = new ArrayList<Song>();

		// 下载队列
		ret.addAll(accompanyQueue.values());

		return ret;
	}

	public String getSongFileName(Song song) {
		// For song 123 this gives orig_123.hsing when hasOrig() is true and 123.hsing otherwise.
		if (song.hasOrig()) {
			// 有原唱
			return "orig_" + song.getSongId() + ".hsing";
		}

		// 没原唱
		return song.getSongId() + ".hsing";
	}
	
	// 先下载歌词，完成后再下载hsk和伴奏
	public void startDownload(Song song) {
		markSongDownloading(song);

		downloadLyric(song);
	}
	
	private synchronized void downloadLyric(Song song) {
		String url = song.getLyricUrl();
		// Song 57 gives lyric key 5700; cancelDownload derives the same key to cancel and dequeue
		// it.
		long key = song.getSongId() * 100;
		String name = String.valueOf(song.getSongId());

		String path = ApiConfig.accompanyDir;

		// 判断是否都包含这个歌曲了
		if (!lyricQueue.containsValue(song) && !accompanyQueue.containsValue(song)) {
			// 都不包含就把歌词放进去
			lyricQueue.put(key, song);
		} else {
			// 已经包含这个歌曲了
			return;
		}

		if (readySongs != null && !readySongs.containsValue(song)) {
			// 歌曲集合里面没包含当前歌曲
			readySongs.put((long)song.getSongId(), song);
		}

		// 特定歌曲或bgm不下载歌词，直接进入下一步
		if ((song.getSongId() == 52794) || song.isBgm) {
			// Reporting result 0 straight to onDownloadFinished starts the score or accompaniment
			// stage on this thread while the lock is still held, which Java's reentrant monitors
			// allow.
			onDownloadFinished(key, 0, 0, null);
		} else {
			// 下载歌词
			DownloadTaskManager.getInstance().download(url, key, name, path, this, false, false, null, false);
		}
	}

	// 下载伴奏
	private synchronized void downloadAccompany(Song song){
		String pathUrl;
		if (ReportUtil.isBackup() && song.pathBackup != null) {
			pathUrl = song.pathBackup;
		} else {
			pathUrl = song.getSongUrl();
		}
		long id = song.getSongId();
		String pathName = getSongFileName(song);
		String pathSave = ApiConfig.accompanyDir;

		if (accompanyQueue.containsKey(id)){
			return;
		}
		accompanyQueue.put(id, song);
		DownloadTaskManager.getInstance().download(pathUrl, id, pathName, pathSave, this, false, false, "accompany", true);
	}

	@Override
	public void onDownloadFinished(long id, int result, long size, String saveFile) {
		boolean completeFlag = false;
		// Result 0 means success; result 3 reaches listeners as a cancel and any other nonzero
		// value as a plain failure.
		if (result == 0) {
			completeFlag = true;
		}

		// The id is tried against the accompaniment, lyric and score queues in that order, and
		// only the first match is handled.
		Song song = accompanyQueue.get(id);

		if(song != null){
			//伴奏
			song.setSongSize(size);
			if (completeFlag){
				markSongDownloaded(song);
			}else {
				markSongDownloadFailed(song, result == 3);
			}

			accompanyQueue.remove(id);
			readySongs.remove(id);
		}else {
			song = lyricQueue.get(id);
			if (song != null) {
				//歌词
				if (completeFlag) {
					// 判断score是否有效
					if (TextUtils.isEmpty(song.score_file)) {
						//准备下载伴奏
						downloadAccompany(song);
					} else {
						//准备下载hsk文件
						downloadScore(song);
					}
				} else {
					// A lyric failure ends the chain, so no score or accompaniment download starts
					// for this song.
					markSongDownloadFailed(song, result == 3);
					readySongs.remove((long) song.getSongId());
				}
				lyricQueue.remove(id);
			} else {
				song = scoreQueue.get(id);
				if (song != null) {
					if (completeFlag){
						//下载hsk成功
						downloadAccompany(song);
					}else {
						markSongDownloadFailed(song, result == 3);
						readySongs.remove((long) song.getSongId());
					}
					scoreQueue.remove(id);
				}
			}
		}
	}

	private synchronized void downloadScore(Song song) {
		String url = song.getScore_file();
		// Song 57 gives score key 11400 and is saved as 57.hsk under FileUtil.hskPath().
		long key = song.getSongId() * 200;

		// 文件名
		String name = song.getSongId() + ".hsk";

		// 保存路径
		String path = FileUtil.hskPath();

		if (scoreQueue.containsValue(song) || scoreQueue.containsValue(song)) {
			// 已经包含这个歌曲了
			return;
		} else {
			// 不包含就放进去
			scoreQueue.put(key, song);
		}

		// 特定歌曲或bgm不下载hsk，直接进入下一步
		if ((song.getSongId() == 52794) || song.isBgm) {
			onDownloadFinished(key, 0, 0, null);
		} else {
			// 下载hsk
			DownloadTaskManager.getInstance().download(url, key, name, path, this, false, false, null, false);
		}
	}

	/**
	 * Cancels the accompaniment and lyric tasks, drops the song from all four maps and resets its
	 * progress and state to 0 in memory only; listeners are not told and SongDao is not touched.
	 */
	public synchronized void cancelDownload(Song song) {
		long id = song.getSongId();
		DownloadTaskManager.getInstance().cancel(id);

		long lyricId = song.getSongId() * 100;
		DownloadTaskManager.getInstance().cancel(lyricId);

		long readyId = song.getSongId() * 200;

		readySongs.remove(id);
		lyricQueue.remove(lyricId);
		accompanyQueue.remove(id);
		scoreQueue.remove(readyId);

		song.setDownloadProgress(0);
		song.setDownloadState(0);
	}

	@Override
	public void onDownloadProgress(long id, long current, long total, String saveFile) {
		//通知下载进度
		Song song = accompanyQueue.get(id);
		// Percentage of bytes received, e.g. 3500 of 10000 gives 35; the division is in float, so
		// a total of 0 does not throw.
		int progress = (int) (100 * current * 1.0f / total);

		if(song != null){
			//伴奏
			song.setSongSize(total);
			int iProgress = song.getDownloadProgress();
			// Stored progress and change events are throttled: with 20 stored, 31 notifies and 30
			// does not, and 100 always notifies.
			if (progress == 100 || progress - iProgress > 10) {
				song.setDownloadProgress(progress);
				notifyDownloadProgress(song);
			}

			// 发送进度
			for (SongEventListener listener : listeners) {
				// Every progress callback reaches onMicStateChanged with the raw percentage,
				// unlike the throttled change event.
				listener.onMicStateChanged(song.getSongId(), progress);
			}
		}else {
			// Lyric progress only re-sends the song with state 2 and leaves its stored progress
			// unchanged; score progress is not reported.
			song = lyricQueue.get(id);
			if (song != null) {
				notifyDownloadProgress(song);
			}
		}
	}
}
