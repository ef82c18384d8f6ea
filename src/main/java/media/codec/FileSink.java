/*
 * Writes byte arrays to one file, flushing after each write. Every I/O error is printed rather
 * than thrown.
 */
package media.codec;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileSink
{

	private FileOutputStream stream;
	private File             file;

	public FileSink(File path, String fileName) { file = new File(path, fileName); }
	/**
	 * Creates or truncates the file. If that fails, the stream stays null.
	 */
	public void open() { try { stream = new FileOutputStream(file); } catch (IOException e) { e.printStackTrace(); } }
	public void close() { try { stream.close(); } catch (Exception e) { e.printStackTrace(); } }

	public void writeBytes(byte[] bs) {
		// Writes made before a successful open are dropped.
		if (stream == null) return;
		try { stream.write(bs); stream.flush(); } catch (Exception e) { e.printStackTrace(); }
	}

	public void writeRange(byte[] bs, int nPos, int nCount) {
		try { stream.write(bs, nPos, nCount); stream.flush(); } catch (Exception e) { e.printStackTrace(); }
	}
}
