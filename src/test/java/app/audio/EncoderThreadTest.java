package app.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The K room's mix-and-encode thread: stopping a recording with the mp3 kept ends the thread
 * once the frames already queued are mixed, without waiting out the 10 s limit.
 */
@RunWith(RobolectricTestRunner.class)
public class EncoderThreadTest {

    @Test
    public void shutdownWithLameEndsOnceQueuedFramesAreMixed() throws Exception {
        List<Integer> chunks = new ArrayList<>();
        EncoderThread encoder = new EncoderThread();
        // stream only (no file, mixed frames go to the sink), mode 2 (no chorus encoder)
        encoder.configure(1, 26000, 100, (data, len) -> chunks.add(len), 0, true, 2);
        encoder.start();
        while (encoder.getHandler() == null) {
            Thread.sleep(5);
        }
        Message frame = Message.obtain();
        Bundle data = new Bundle();
        data.putByteArray("RecordData", new byte[1920]);
        frame.setData(data);
        encoder.getHandler().sendMessage(frame);

        long begin = System.currentTimeMillis();
        encoder.shutdown(true);
        assertTrue(System.currentTimeMillis() - begin < 5000);
        assertFalse(encoder.isAlive());
        assertEquals(1, chunks.size());
    }

    // A recording whose mp3 file can't be opened (here the app's folder isn't there) streams on and
    // stops without an error
    @Test
    public void shutdownWithoutTheMp3FileEndsTheRecording() throws Exception {
        EncoderThread encoder = new EncoderThread();
        // to the network and the file, mode 2 (no chorus encoder)
        encoder.configure(1, 26000, 100, null, 0, false, 2);
        encoder.start();
        while (encoder.getHandler() == null) {
            Thread.sleep(5);
        }
        encoder.shutdown(true);
        assertFalse(encoder.isAlive());
    }
}
