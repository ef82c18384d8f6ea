/*
 * Shows a save-or-discard prompt after a recording, with a five-second countdown that closes the
 * dialog by itself. showWithSong starts the countdown on a Handler that ticks once a second. The
 * Save button first checks free space; saveRecording then writes an encrypted tag and the temp
 * recording into a new .hsing file, saves a MySong row, and copyLyricMark copies the song's lyric
 * mark file. Cancel, timeout and save are each reported, and onDismiss forwards to the caller's
 * listener and stops the countdown.
 */
package com.quavovo.hsing.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.db.MySongDao;
import com.quavovo.hsing.model.MySong;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.utils.FileUtil;
import com.quavovo.hsing.utils.LogUtil;
import com.quavovo.hsing.utils.Md5Util;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.SignKeyUtil;
import com.quavovo.hsing.utils.StorageUtils;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.CustomToast;
import com.quavovo.hsing.views.DialogHandle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Locale;

public class SaveSongDialog extends ConfirmDialog implements
		DialogButtonListener, DialogInterface.OnDismissListener {

	private DialogInterface.OnDismissListener dismissListener;
	private Song song;
	private long songTime;
	/**
	 * Seconds left before the dialog closes by itself; showWithSong sets it to 5.
	 */
	public int remainingSeconds;
	private Context context;
	private Handler countdownHandler;

	public SaveSongDialog(Context context, DialogInterface.OnDismissListener listener) {
		super(context);
		this.context = context;
		dismissListener = listener;

		setGravity(Gravity.CENTER);
		setTitle(ResourceHelper.getInstance().getString(R.string.save_song));
		setOnDismissListener(this);
		// The button label stays fixed at 5 while the countdown text goes into the message.
		setNegativeButton(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.cancel_d), 5), new DialogButtonListener() {
			@Override
			public void onButtonClick(DialogHandle handle, int which) {
				handle.dismiss();
				ReportUtil.reportType("kroom_record_artwork", "cancel");
			}
		});
		setPositiveButton(
				ResourceHelper.getInstance().getString(R.string.save),
				this);

		// Each tick lowers remainingSeconds and rewrites the message, so the 5 shown at start
		// becomes 4, 3, 2, 1, 0; at 0 it dismisses instead of scheduling another tick. It is built
		// without a Looper argument, so it runs on the thread that built the dialog.
		countdownHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				remainingSeconds--;
				setMessage(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.cancel_d), remainingSeconds));
				if (remainingSeconds > 0) {
					countdownHandler.sendEmptyMessageDelayed(0, 1000);
				} else {
					dismiss();
					ReportUtil.reportType("kroom_record_artwork", "timeout");
				}
			}
		};
	}

	/**
	 * Copies the per-song lyric mark into mySongDir under the same timestamp as the recording,
	 * which pairs the two files.
	 */
	private void copyLyricMark(long dateTime) {
		File markfile = new File(FileUtil.lyricMarkPath(), "lyric_mark_" + song
				.getSongId());
		File destfile = new File(UrlConfig.mySongDir, String.valueOf(dateTime));
		FileUtil.copyFile(markfile.getPath(), destfile.getPath());
	}

	/**
	 * Returns false when src is missing or any step throws; both streams are closed in finally
	 * either way.
	 */
	public boolean saveRecording(String src, String directory, long dateTime,
			String fileName) {
		FileOutputStream fos = null;
		RandomAccessFile raf = null;
		try {
			File srcFile = new File(src);
			if (!srcFile.exists()) {
				return false;
			}
			// The MD5 of the last 100 bytes goes into the tag; a source shorter than 100 bytes
			// makes the seek throw, so the method returns false.
			int size = 100;
			raf = new RandomAccessFile(src, "r");
			raf.seek(raf.length() - size);
			byte[] fsLast = new byte[size];
			raf.read(fsLast);
			// Rewinds so that the whole source, tail included, is copied after the tag.
			raf.seek(0);

			File dir = new File(directory);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File desFile = new File(dir, fileName);
			fos = new FileOutputStream(desFile.getPath());
			SignKeyUtil.writeEncryptedTag(fos, HSingApplication.getInstance().getUid(), song.getSongId(),
					dateTime, Md5Util.md5(new String(fsLast)));

			byte[] buffer = new byte[10240];
			int len;
			while ((len = raf.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
			}
			// 写入数据库
			MySong mySong = new MySong();
			mySong.isUpLoad = 0;
			mySong.Singer = song.getSinger();
			mySong.setSongID(song.getMusicId());
			mySong.SongName = song.getSongName();
			mySong.songTime = songTime;
			mySong.timeSpan = dateTime;
			mySong.type = 0;
			mySong.LyricUrl = song.getLyricUrl();
			AudioManager aManager = (AudioManager) HSingApplication.getInstance()
					.getSystemService(Context.AUDIO_SERVICE);
			mySong.headset = aManager.isWiredHeadsetOn() ? 1 : 0;
			mySong.volume = aManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			mySong.mChorusUid = song.mChorusUid;
			mySong.chorusId = song.mChorusId;
			// Mode 1 only when both the chorus uid and the chorus id are nonzero.
			if (song.mChorusUid == 0 || song.mChorusId == 0) {
				mySong.mode = 0;
			} else {
				mySong.mode = 1;
			}
			mySong.desc = song.desc;
			mySong.recordType = 1;
			mySong.mMusicCover = song.music_cover;
            mySong.mScore = "-1";
			MySongDao.getInstance(context).save(mySong);
			Toast.makeText(
					context,
					ResourceHelper.getInstance().getString(
							R.string.save_song_success), Toast.LENGTH_SHORT)
					.show();
			return true;
		} catch (Exception e) {
			LogUtil.logVerbose("SaveSongDialog", e.toString());
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (fos != null) {
					fos.flush();
					fos.close();
				}
				if (raf != null) {
					raf.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shows the dialog, stores the song and songTime that saving needs, and starts the five-second
	 * countdown.
	 */
	public void showWithSong(Song song, long datetime) {
		super.show();
		this.song = song;
		this.songTime = datetime;
		remainingSeconds = 5;
		setMessage(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.cancel_d), remainingSeconds));
		countdownHandler.sendEmptyMessageDelayed(0, 1000);
	}

	@Override
	public void onButtonClick(DialogHandle handle, int which) {
		if (!StorageUtils.hasEnoughSpace(105840000L)) {// 100.9M左右
			CustomToast.makeText(HSingApplication.getInstance(), R.string.no_memory_4,
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (song == null) {
			CustomToast.makeText(HSingApplication.getInstance(), R.string.save_song_fail,
					Toast.LENGTH_SHORT).show();
			return;
		}
		// One timestamp names the .hsing file, becomes mySong.timeSpan and names the copied lyric
		// mark.
		long datetime = System.currentTimeMillis();
		if (saveRecording(UrlConfig.songTempMp3Path, UrlConfig.mySongDir,
				datetime, datetime + ".hsing")) {
			copyLyricMark(datetime);
		} else {
			CustomToast.makeText(HSingApplication.getInstance(), R.string.save_song_fail,
					Toast.LENGTH_SHORT).show();
		}
		// Reported after every attempt that passes the two checks above, whether or not it
		// succeeded.
		ReportUtil.reportType("kroom_record_artwork", "save");
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		dismissListener.onDismiss(this);
		// Removing pending ticks stops the countdown from firing after the dialog is gone.
		countdownHandler.removeCallbacksAndMessages(null);
	}
}
