/*
 * Fixed-size circular byte queue shared by a producing thread and a consuming thread, with one
 * ReentrantLock guarding both positions. Data runs from readPos up to writePos and wraps at
 * capacity; equal positions mean empty, so the buffer never fills completely. Push methods copy
 * data in, pull and skip consume it, and flushToFiles consumes it straight into two files.
 */
package app.audio.decode;

import android.util.Log;

import com.quavovo.hsing.utils.LogUtil;

import java.io.RandomAccessFile;
import java.util.concurrent.locks.ReentrantLock;

public class RingBuffer {
	private byte[] buffer;
	private int readPos = 0;
	private int writePos = 0;
	private int capacity = 0;

	private final ReentrantLock lock = new ReentrantLock();
	/**
	 * A non-positive capacity leaves the array null and capacity 0.
	 */
	public RingBuffer(int capacity_)
	{
		if(capacity_ > 0)
		{
			buffer = new byte[capacity_];
			capacity = capacity_;
		}
		else
			return;
	}

	public int getCapacity() { return capacity; }

	/**
	 * Unlike the recording thread's gain, this version clamps to the 16-bit range, e.g. 30000 *
	 * 1.5 becomes 32767.
	 */
	private void applyGain(byte[] buffer,int readPos,int len,float gain)
	{
		for (int i = 0; i < len/2; i++)
		{
			short value = (short)((buffer[readPos + 2 * i + 1] << 8 | buffer[readPos + 2 * i] & 0x00ff) & 0xffff);
			short newVal = (short)Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, value * gain));
			buffer[2 * i + readPos] = (byte)(newVal & 0x00ff);
			buffer[2 * i + 1 + readPos] = (byte)((newVal >> 8) & 0x00ff);
		}
	}

	/**
	 * Consumes len bytes. The accompaniment file gets them unchanged, then the record file gets a
	 * gain-scaled copy. Returns false without writing if fewer than len bytes are buffered, and
	 * false, leaving the bytes buffered, if a file cannot be written. The
	 * swap loops step in 4-byte frames per segment, so len and the wrap point should both fall on
	 * frame boundaries.
	 */
	public boolean flushToFiles(int len,RandomAccessFile recordFile,RandomAccessFile accompanyFile,float gain,boolean swapLR)
	{
		if (getAvailable() < len)
		{
			return false;
		}
		else
		{
			lock.lock();
			if (len + readPos <= capacity)
			{
				try
				{
					if (swapLR)
					{
						for (int i = 0; i < len; i += 4)
						{
							buffer[readPos + i + 2] = buffer[readPos + i];
							buffer[readPos + i + 3] = buffer[readPos + i + 1];
						}
					}
					accompanyFile.write(buffer,readPos,len);
					long start = System.currentTimeMillis();
					applyGain(buffer,readPos,len,gain);
					Log.d("DataBuffer"," fac use time : " + (System.currentTimeMillis() - start));
					recordFile.write(buffer,readPos,len);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					lock.unlock();
					return false;
				}
			}
			else
			{
				// Wrapped case: the tail from readPos to the array end is handled first, then the
				// rest from index 0, e.g. capacity 100, readPos 90, len 20 gives 10 bytes then 10.
				try
				{
					if (swapLR)
					{
						for (int i = 0; i < capacity - readPos; i += 4)
						{
							buffer[readPos + i + 2] = buffer[readPos + i];
							buffer[readPos + i + 3] = buffer[readPos + i + 1];
						}
					}
					accompanyFile.write(buffer,readPos,capacity - readPos);
					applyGain(buffer,readPos,capacity - readPos,gain);
					recordFile.write(buffer,readPos,capacity - readPos);

					if (swapLR)
					{
						for (int i = 0; i < len - (capacity - readPos); i += 4)
						{
							buffer[i + 2] = buffer[i];
							buffer[i + 3] = buffer[i + 1];
						}
					}

					accompanyFile.write(buffer,0,len - (capacity - readPos));
					applyGain(buffer,0,len - (capacity - readPos),gain);
					recordFile.write(buffer,0,len - (capacity - readPos));
				}
				catch (Exception e)
				{
					e.printStackTrace();
					lock.unlock();
					return false;
				}
			}

			readPos = (readPos + len) % capacity;
			Log.e("xxxx","lookfor1 = " + buffer[readPos] + ", " + buffer[readPos + 1] + ", len = " + getAvailable());
			lock.unlock();
			return true;
		}
	}

	public int getFreeSpace()
	{
		lock.lock();
		// The lock is reentrant, so calling getAvailable while holding it does not block.
		int space = capacity - getAvailable();
		lock.unlock();
		return space;
	}

	public int getAvailable()
	{
		lock.lock();
		int len = writePos - readPos;
		if (len < 0)
		{
			// e.g. capacity 10, readPos 8, writePos 3 gives (3 - 8 + 10) % 10 = 5 bytes.
			len = (len + capacity) % capacity;
		}
		lock.unlock();
		return len;
	}

	public boolean pushData(byte[] src) {
		
		// Free space must exceed the length, and a failing push throws, so producers check
		// getFreeSpace first.
		if(getFreeSpace() > src.length)
		{
			lock.lock();
			if(writePos + src.length <= capacity) {
				// one-step copy
				System.arraycopy(src, 0, buffer, writePos, src.length);
			} else {
				// split copy
				System.arraycopy(src, 0, buffer, writePos, capacity - writePos);
				System.arraycopy(src, capacity - writePos, buffer, 0, src.length - (capacity - writePos));
			}
			
			// e.g. capacity 10, writePos 8, 5 bytes: 2 go to 8..9, 3 go to 0..2, and writePos
			// becomes 3.
			writePos = (writePos + src.length)%capacity;
			lock.unlock();
			return true;
		}
		else
		{
			LogUtil.logDebug("DataBuffer","push data error , left data is "+getFreeSpace()+", push data is"+ src.length);
			throw new RuntimeException("pushData failt");
		}
	}

	public boolean skip(int length) {
		// Rejects a zero or negative length, or one above the queued count, and leaves the buffer
		// unchanged.
		if (getAvailable() >= length && length > 0)
		{
			lock.lock();
			readPos = (readPos + length + capacity) % capacity;
			lock.unlock();
			return true;
		}
		else
		{
			return false;
		}
	}

	public boolean pull(byte[] dst) {
		// All or nothing: nothing is consumed when dst is null or holds more bytes than are
		// queued.
		if(dst != null && getAvailable() >= dst.length)
		{
			lock.lock();
			if(readPos + dst.length <= capacity) {
				// one-step copy
				System.arraycopy(buffer, readPos, dst, 0, dst.length);
			}
			else
			{
				// split copy
				System.arraycopy(buffer, readPos, dst, 0, capacity - readPos);
				System.arraycopy(buffer, 0, dst, capacity - readPos, dst.length - (capacity - readPos));
			}
			readPos = (readPos + dst.length) % capacity;
			lock.unlock();
			return true;
		}
		else
			return false;
	}

	public boolean pushRange(byte[] src, int start, int length)
	{
		// Same space rule as pushData, but returns false instead of throwing, and also rejects a
		// non-positive length.
		if(getFreeSpace() > length && length > 0)
		{
			lock.lock();
			if(writePos + length < capacity) {
				// one-step copy
				System.arraycopy(src, start, buffer, writePos, length);
			} else {
				// split copy
				System.arraycopy(src, start, buffer, writePos, capacity - writePos);
				System.arraycopy(src, start + capacity - writePos, buffer, 0, length - (capacity - writePos));
			}
			
			writePos = (writePos + length)%capacity;
			lock.unlock();
			return true;
		}
		return false;
	}

}
