/*
 * Tells whether external storage is mounted and has at least the requested number of free bytes.
 * Free bytes are block size times available blocks.
 */
package com.quavovo.hsing.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class StorageUtils {
	public static boolean hasEnoughSpace(long needBytes) {
		long availableBytes = availableStorageBytes();
		
		if (availableBytes >= needBytes)
			return true;
		else
			return false;
	}
	
	private static long availableStorageBytes() {
		// The value stays -1 when storage is not mounted, so every request of 0 or more bytes then
		// returns false.
		long availStore = -1L;
		String state = Environment.getExternalStorageState();
		File mytemp = Environment.getExternalStorageDirectory();
		if (state.equals("mounted")) {
			StatFs tempStats = new StatFs(mytemp.getPath());
			// Both factors are cast to long before multiplying, so large volumes do not overflow
			// int.
			availStore = (long) (tempStats.getBlockSize()) * (long) (tempStats.getAvailableBlocks());
		}
		return availStore;
	}
}
