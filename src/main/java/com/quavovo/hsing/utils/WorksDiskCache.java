/*
 * Keeps a single WorksLruCache over the song-friends folder, sized from the free disk space. All
 * opening, closing, flushing, clearing and importing of the cache is serialized on lock.
 * clearCache and trimCacheAsync run on the short-task thread pool. clearCache deletes the cache
 * and reopens it, then reports the outcome as event 208. trimCache keeps the newest .hsing files
 * that fit within maxSize, deletes the rest, imports the kept files in age order, and reopens the
 * cache.
 */
package com.quavovo.hsing.utils;

import android.util.Log;

import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.async.ThreadPoolManager;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class WorksDiskCache {

	private static final String WORKSCACHE_TAG = "WorksCache";

	private static final int DISK_CACHE_INDEX = 0;

	private static final File cacheDir = new File(ApiConfig.songFriendsDir);
	private static final File baseDir = new File(ApiConfig.songDir);
	private static final File diskCacheDir = new File(baseDir, "disk_lru_cache");

	/**
	 * One megabyte, so the upper cap is 500 MB.
	 */
	private static final long MIN_DISK_CACHE_SIZE = 1024 * 1024;//M
	private static final long MAX_DISK_CACHE_SIZE = MIN_DISK_CACHE_SIZE * 500;//M

	private static volatile WorksDiskCache _instance = null;

	private WorksLruCache diskCache;
	private final Object lock = new Object();

	private long maxSize;

	/**
	 * Fast Double Check Locking
	 */
	public static WorksDiskCache getInstance() {
		if (_instance == null) {
			synchronized (WorksDiskCache.class) {
				if (_instance == null) {
					_instance = new WorksDiskCache();
				}
			}
		}
		return _instance;
	}

	private WorksDiskCache() {
		initDiskCache();
	}

	/**
	 * Sorts by descending lastModified, so newer files come first. OldestFirstComparator is its
	 * exact reverse.
	 */
	private static class NewestFirstComparator implements Comparator<File> {
		@Override
		public int compare(File file1, File file2) {
			if (file1.lastModified() == file2.lastModified()) {
				return 0;
			} else if (file1.lastModified() < file2.lastModified()) {
				return 1;
			}
			return -1;
		}
	}

	private static class OldestFirstComparator implements Comparator<File> {
		@Override
		public int compare(File file1, File file2) {
			if (file1.lastModified() == file2.lastModified()) {
				return 0;
			} else if (file1.lastModified() < file2.lastModified()) {
				return -1;
			}
			return 1;
		}
	}

	/**
	 * Detect usable space of destination File container
	 */
	private static long usableSpaceOf(File file) {
		return file.getUsableSpace();
	}

	private boolean clearing;

	public void initDiskCache() {
		synchronized (lock) {
			if (diskCache == null || diskCache.isClosed()) {
				File diskCacheDir = cacheDir;
				if (diskCacheDir != null) {
					if (!diskCacheDir.exists()) {
						diskCacheDir.mkdirs();
					}

					long usableSpace = usableSpaceOf(diskCacheDir);

					long diskSpace = usableSpaceOf(diskCacheDir);
					// Above 500 MB of free space the cap is 500 MB; otherwise it is half the free
					// space. For example, 300 MB free gives a 150 MB cache, and 0 bytes free
					// leaves the cache unopened.
					if (diskSpace > MAX_DISK_CACHE_SIZE) {
						maxSize = MAX_DISK_CACHE_SIZE;
					} else {
						maxSize = usableSpace / 2;
					}
					if (maxSize > 0) {
						try {
							diskCache = WorksLruCache.open(diskCacheDir, 1, 1, maxSize);
							Log.d(WORKSCACHE_TAG, "Disk cache initialized");
						} catch (IOException e) {
							Log.e(WORKSCACHE_TAG, "initDiskCache - " + e);
						}
					}
				}
			}
			// Wakes any threads waiting on lock, whether or not the cache opened.
			lock.notifyAll();
		}
	}

	/**
	 * @return The cache size.
	 */
	public String getCacheSize() {
		WorksLruCache cache = diskCache;
		if (cache != null) {
			return formatSize(cache.size());
		}
		return null;
	}

	public static String formatSize(long cacheSize) {
		DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.US);
		DecimalFormat df = new DecimalFormat("0.00", dfs);
			
		// Bytes are shown in megabytes with two decimals and a US decimal point. For example,
		// 1572864 bytes gives "1.50M".
		return df.format(cacheSize / (double) (1024 * 1024)) + "M";
	}

	public void clearCache() {
		ThreadPoolManager.getInstance().executeShort(new Runnable() {

			@Override
			public void run() {
				FileUtil.deleteFilesInFolder(new File(FileUtil.downloadPath()));
				synchronized (lock) {
					clearing = true;
					EventDispatcher.EventMessage eMsg = new EventDispatcher.EventMessage(208);
					eMsg.success = false;

					// When the cache is null or closed, nothing is deleted or reopened, and the
					// event reports success as false.
					if (diskCache != null && !diskCache.isClosed()) {
						try {
							diskCache.delete();
							Logger.logVerbose(WORKSCACHE_TAG, "Disk cache cleared");
							eMsg.success = true;
						} catch (Exception e) {
							Logger.logDebug(WORKSCACHE_TAG, "clearCache - " + e.getMessage());

							// If deleting the cache fails, the whole songFriendsPath folder is
							// removed instead, and success counts as true.
							File songPath = new File(FileUtil.songFriendsPath());
							try {
								FileUtil.deleteFolder(songPath);
								eMsg.success = true;
							} catch (Exception exception) {
								Logger.logDebug(WORKSCACHE_TAG, "clearCache - " + exception.getMessage());
							}
						}
						// initDiskCache reopens the cache only when diskCache is null or closed.
						// It can run here because Java monitors are reentrant while lock is held.
						diskCache = null;
						initDiskCache();
					}
					EventDispatcher.getInstance().post(eMsg);
				}
			}
		});
	}

	private static class HsingFileFilter implements FileFilter {
		@Override
		public boolean accept(File file) {
			if (file.getName().endsWith(".hsing")) {
				return true;
			}
			return false;
		}
	}

	public void trimCacheAsync() {
		ThreadPoolManager.getInstance().executeShort(new Runnable() {
			@Override
			public void run() {
				trimCache();
			}
		});
	}

	/**
	 * Handle disk cache files out of space loop. Older files should be removed
	 * if exceeds maxSize. Trim the cache folder within the limits of max count
	 * and weight
	 */
	private void trimCache() {
		if (!cacheDir.exists()) {
			return;
		}
		// Trimming runs only while the disk_lru_cache entry under the song directory is absent.
		// That entry is created as an empty file just below, so later calls return at this check.
		if (diskCacheDir.exists()) {
			return;
		}
		try {
			diskCacheDir.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		File[] files = cacheDir.listFiles(new HsingFileFilter());

		if (files.length == 0) {
			return;
		}

		ArrayList<File> allFiles = new ArrayList<File>();
		for (File file : files) {
			allFiles.add(file);
		}

		// 按照修改时间倒序排列文件
		Collections.sort(allFiles, new NewestFirstComparator());

		ArrayList<File> files4Cache = new ArrayList<File>();
		long cacheSize = 0;
		// Files are kept until the running total reaches maxSize, so the file that crosses the
		// limit is also kept. With maxSize 100 and newest-first sizes 60, 50 and 30, the files of
		// 60 and 50 are kept, and the file of 30 is deleted.
		for (File file : allFiles) {
			if (cacheSize >= maxSize) {
				break;
			}
			cacheSize += file.length();
			files4Cache.add(file);
		}

		// 删除超出maxSize的文件
		allFiles.removeAll(files4Cache);
		for (File file : allFiles) {
			if (file.exists()) {
				file.delete();
			}
		}

		// 按照修改时间顺序排列，写入缓存
		Collections.sort(files4Cache, new OldestFirstComparator());
		// The kept files are imported oldest first, in ascending modification time.
		synchronized (lock) {
			if (diskCache != null) {
				try {
					diskCache.importFiles(files4Cache);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Closes and reopens the cache so that it is built again from the directory after the
		// import.
		closeDiskCache();
		initDiskCache();
	}

	/**
	 * 删除不符合的文件
	 */
	public boolean removeFromCache(File file) {
		boolean successfully = false;

		if (file == null || !file.exists()) {
			return false;
		}
		String fileName = file.getName();
		String key = null;
		// The key is the file name without ".temp". A name without ".temp" leaves the key null.
		if (fileName.contains(".temp")) {
			key = fileName.replace(".temp", "");
		}
		synchronized (lock) {
			if (diskCache != null) {
				WorksLruCache.Snapshot snapshot;
				try {
					snapshot = diskCache.get(key);
					// When no entry exists, an editor is opened and aborted, and only then is true
					// returned. An existing entry just has its stream closed, and the method
					// returns false.
					if (snapshot == null) {
						WorksLruCache.Editor editor = diskCache.edit(key);
						if (editor != null) {
							editor.abort();
							successfully = true;
						}
						flushDiskCache();
					} else {
						snapshot.getInputStream(DISK_CACHE_INDEX).close();
					}
				} catch (IOException e) {
					Log.e("WorksCache", "addBitmapToCache - " + e);
				} catch (Exception e) {
					Log.e("WorksCache", "addBitmapToCache - " + e);
				}
			}
		}

		return successfully;
	}

	public void closeDiskCache() {
		synchronized (lock) {
			if (diskCache != null) {
				try {
					if (!diskCache.isClosed()) {
						diskCache.close();
						// The field is nulled only after a successful close, so a failed close
						// leaves the old instance in place.
						diskCache = null;
						Log.d(WORKSCACHE_TAG, "Disk cache closed");
					}
				} catch (IOException e) {
					Log.e(WORKSCACHE_TAG, "close - " + e);
				}
			}
		}
	}

	public void flushDiskCache() {
		synchronized (lock) {
			if (diskCache != null) {
				try {
					diskCache.flush();
					Log.d(WORKSCACHE_TAG, "Disk cache flushed");
				} catch (IOException e) {
					Log.e(WORKSCACHE_TAG, "flush - " + e);
				}
			}
		}
	}
}
