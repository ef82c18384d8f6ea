/*
 * Records audio while the view is shown and streams it out encoded. showAndStart starts the mic by
 * index, a background loop in run, and an AudioRecorder that fills ringBuffer. The loop pulls
 * fixed frames from ringBuffer, turns them into stereo, adds reverb, encodes them to the network,
 * and sends the frame's peak level to the set handler every 200 ms. Visibility is the shared
 * switch: the loop runs only while the view is VISIBLE, and hideView ends it by setting GONE
 * before it stops the mic and releases the recorder.
 */
package com.quavovo.hsing.views;

import JNI.pack.AudioJNI;
import JNI.pack.KMicJNI;
import JNI.pack.OpusEncoderJNI;
import JNI.pack.RoomRouter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.valtemex.hsing.R;
import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceHelper;

import app.audio.decode.RingBuffer;
import app.audio.duet.AudioRecorder;

public class HostTalkView extends RelativeLayout implements AudioRecorder.SettingsStore, AudioRecorder.RecordEndListener, Runnable {
    private AudioRecorder recorder;
    private RingBuffer ringBuffer = new RingBuffer(20480); // 20KB
    private int micIndex;

    private PopupWindow.OnDismissListener dismissListener;

    private Handler handler;
    /**
     * Holds one frame from ringBuffer. Its length stays equal to frameSize, because the loop pulls
     * only once that many bytes are available and then scans frameSize/2 samples of it.
     */
    private byte[] pcmFrame = new byte[1764];
    private int frameSize = 1764;
    /**
     * Twice the frame size, because it holds the stereo copy that convertToStereo writes and the
     * encoder reads.
     */
    private byte[] encodeBuffer = new byte[2 * frameSize];

    public HostTalkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    public void onEndOfStream() {
        ThreadPoolManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showPlainText(HostTalkView.this.getContext(), ResourceHelper.getInstance().getString(R.string.record_error_kroom));
                hideView();
            }
        });
    }

    @Override
    public Object getSetting(String s) {
        return null;
    }

    @Override
    public void putSetting(String s, Object o) {

    }

    public void hideView(){
        // Only a view that is not already GONE is torn down, so repeated calls stop the mic and
        // call the dismiss listener once.
        if (this.getVisibility() != View.GONE){
            this.setVisibility(GONE);
            KMicJNI.stop(this.micIndex);
            if (recorder != null){
                recorder.release();
                recorder = null;
            }
            if (dismissListener != null){
                dismissListener.onDismiss();
            }
        }
    }


    public long samplesToTicks(int samples){
        // Turns the running byte count into the encoder's tick value: after one frame 1764 / 176.0
        // = 10.02, truncated to 10; after two frames 3528 / 176.0 = 20.04, so 20.
        return (long) (samples * 1.0/176.0);
    }

    public void showAndStart(int micIndex){
        // A call while the view is already visible is ignored, so each showing has one loop thread
        // and one recorder.
        if (this.getVisibility() != View.VISIBLE) {
            this.micIndex = micIndex;
            this.setVisibility(View.VISIBLE);
            KMicJNI.start(micIndex);
            // The thread starts after the view becomes VISIBLE, since run's loop would exit at
            // once otherwise.
            new Thread(this).start();
            // Drops whatever a previous session left in the ring buffer.
            ringBuffer.skip(ringBuffer.getAvailable());
            recorder = new AudioRecorder(this, false);
            // A result of zero or less from prepare means recording cannot start: the error is
            // reported and the view is hidden, which also stops the mic and ends the loop.
            if (recorder.prepare(ringBuffer, this) <= 0){
                ReportUtil.reportType("record_audio_error", "xx");
                recorder.release();
                recorder = null;
                hideView();
                return;
            }
            recorder.start();
        }
    }
    public void releaseRecorder(){
        if (recorder != null){
            recorder.release();
            recorder = null;
        }
    }
    @Override
    public void run() {
        // The bit rate falls back to 96*1024 = 98304 when the router's rate is 10240 or less.
        long encoderPtr = OpusEncoderJNI.create(48000, 2, RoomRouter.getBitRate() > 10240 ? RoomRouter.getBitRate() : 96*1024, false);
        int packs = 0;
        long lastTime = System.currentTimeMillis();
        short max = 0;
        AudioJNI.initReverbEffect(0,0.5f,this.frameSize,44100);
        while (this.getVisibility() == View.VISIBLE){
            // setHandler must run before showAndStart, since the peak message is sent to that
            // handler.
            if (System.currentTimeMillis() - lastTime > 200) {
                // 每隔200ms回报一次峰值
                Message.obtain(handler, 1, max).sendToTarget();
                lastTime = System.currentTimeMillis();
                max = 0;
            }
            int available = ringBuffer.getAvailable();
            if (available >= frameSize) {
                // packs counts bytes, not samples; its running total goes to samplesToTicks as the
                // frame's time stamp.
                packs += frameSize;
                ringBuffer.pull(pcmFrame);
                AudioJNI.convertToStereo(pcmFrame, encodeBuffer);
                AudioJNI.applyReverb(encodeBuffer);
                OpusEncoderJNI.encodeToNetwork( this.micIndex,0, encoderPtr, encodeBuffer, (int) samplesToTicks(packs));
                // The peak is taken from the mono input, not the stereo or reverb output; 1764
                // bytes give 882 samples.
                for (int i = 0; i < frameSize/2; i++) {
                    // 小端16位采样
                    short a = (short) ((pcmFrame[i * 2 + 1] & 0xff) << 8 | (pcmFrame[i * 2] & 0xff));
                    short b = (short) Math.abs(a);
                    if (b > max) {
                        max = b;
                    }
                }
            }else {
                // Waits 10 ms while less than a full frame is buffered, so the loop does not spin.
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // The reverb and encoder are freed on the loop's own thread once the view leaves VISIBLE.
        AudioJNI.freeReverb();
        OpusEncoderJNI.destroy(encoderPtr,false);
    }
    public void setHandler(Handler handler) {
        this.handler = handler;
    }
    public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener){
        this.dismissListener = onDismissListener;
    }
}
