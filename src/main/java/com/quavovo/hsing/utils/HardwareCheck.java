/*
 * Probes whether the camera and microphone can really be used by opening, briefly using and
 * releasing each, reporting false on any failure.
 */
package com.quavovo.hsing.utils;

import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public class HardwareCheck {
    public static boolean isCameraAvailable(){
        Camera mCamera = null;
        boolean resp = true;
        try {
            // Camera.open() returns null when there is no back-facing camera; the call below then
            // throws and the result is false.
            mCamera = Camera.open();
            mCamera.getParameters();
            mCamera.release();
        } catch (Exception e) {
            resp = false;
            if (mCamera != null) {
                mCamera.release();
            }
        }
        return resp;
    }

    public static boolean isMicrophoneAvailable(){
        AudioRecord audioRecord = null;
        boolean resp = true;
        try {
            // Opens a 22050 Hz mono 16-bit recorder with the smallest buffer the device allows.
            final int sampleRate = 22050;
            final int bufferSize = AudioRecord.getMinBufferSize(
                    sampleRate, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);

            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                    sampleRate, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            audioRecord.startRecording();
            // A recorder still stopped after startRecording counts as unavailable; it is released
            // on both paths.
            if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
                resp = false;
                audioRecord.release();
            } else {
                audioRecord.release();
            }
        } catch (Exception e) {
            resp = false;
            if (audioRecord != null) {
                audioRecord.release();
            }
        }
        return resp;
    }
}
