package media.codec;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads a file from its start, the counterpart of FileSink. A failed open is only logged; reads
 * then return -1, as at the end of the file.
 */
public class FileStreamReader {

    private final File file;
    private RandomAccessFile stream;

    public FileStreamReader(File file) {
        this.file = file;
    }

    public void open() {
        try {
            stream = new RandomAccessFile(file, "r");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills as much of buffer as the file has left; returns the bytes read, or -1 at the end.
     */
    public int read(byte[] buffer) {
        return readRange(buffer, 0, buffer.length);
    }

    public int readRange(byte[] buffer, int offset, int length) {
        if (stream == null) {
            return -1;
        }
        try {
            int total = 0;
            while (total < length) {
                int n = stream.read(buffer, offset + total, length - total);
                if (n < 0) {
                    break;
                }
                total += n;
            }
            return total == 0 && length > 0 ? -1 : total;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Bytes left to read.
     */
    public long available() {
        if (stream == null) {
            return 0;
        }
        try {
            return stream.length() - stream.getFilePointer();
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public void close() {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            stream = null;
        }
    }
}
