// Stand-in for the camera filter library's (com.seu.magicfilter) camera preview view. The camera and its
// GPU filters are a device here: the view keeps the settings and the recording state, shows no picture
// and produces no frames.
package com.seu.magicfilter.widget.base;

import android.content.Context;
import android.view.SurfaceView;

public class MagicBaseView extends SurfaceView {
    protected boolean recording;
    protected boolean recordingPaused;

    public MagicBaseView(Context context) {
        super(context);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /** Pauses the recording. */
    public void k() {
        recordingPaused = true;
    }

    /** Resumes the recording. */
    public void o() {
        recordingPaused = false;
    }

    /** Recording command: RECORDING_START, RECORDING_STOP or RECORDING_STOP_IMMEDIATE. */
    public void n(String command) {
        if ("RECORDING_START".equals(command)) {
            recording = true;
            recordingPaused = false;
        } else if (command != null && command.startsWith("RECORDING_STOP") && recording) {
            recording = false;
            onRecordingStopped();
        }
    }

    protected void onRecordingStopped() {
    }
}
