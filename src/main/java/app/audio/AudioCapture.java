/*
 * Records mono 16-bit PCM from the microphone at 44100 Hz on its own thread and passes it to a
 * Callback as stereo, with each sample written to both channels. start5 measures the minimum
 * buffer size, reports it through onBufferSize and launches the capture task. stop clears the
 * recording flag that both loops of the task check, then waits for the thread. After its loop the
 * task stops and releases the recorder and then calls onEnd.
 */
package app.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Process;
import android.util.Log;

public class AudioCapture {
	volatile boolean running;
	
	public interface Callback {
		void onBufferSize(int bufferSize);
		void onData(byte[] data, int offset, int len);
		void onError(String msg);
		void onEnd();
	}
		
	private String logTag = "KAudioCapture";
	private volatile boolean recording;
	private boolean paused;
	private int bufferSize;
	private AudioRecord recorder = null;
	private Callback listener = null;
	
	private Thread thread;
	private byte[] buffer;  //buffer pcm data to be read
	
	public AudioCapture(Callback listener){
		this.listener = listener;
	}
	
	public void start5(){
		// The size is reported before the thread starts, and the thread uses it both for the
		// AudioRecord buffer and for its read buffer.
		bufferSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		if( listener != null){
			listener.onBufferSize(bufferSize);
		}
		
		paused = false;
		recording = true;
		thread = new Thread(captureTask);
		thread.start();
	}
	
	
	

    Runnable captureTask  = new Runnable(){
        @Override
        public void run() {
        	recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        	buffer = new byte[bufferSize];
        	
    		Log.d(logTag, "Audio Thread Start ");
    		
    		Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
            running = false;
            
            if (recorder != null) {
                // Polls every 100 ms while the recorder is uninitialized; clearing recording in
                // stop is what ends this wait.
                while (recording && recorder.getState() == AudioRecord.STATE_UNINITIALIZED) {
                    try {
                        Thread.sleep(100);
                    }catch (InterruptedException e){
                    }
                }
                running = true;
                // If the recorder never initialized, recording is not started, so while still
                // recording the first read returns an error code and the loop leaves through
                // onError.
                if (recorder.getState() == AudioRecord.STATE_INITIALIZED) {
                    recorder.startRecording();
                }
                int recByte = 0;
                
                // mono input is duplicated into both channels of a stereo buffer
                byte[]sbuffer = new byte[bufferSize * 2];
                while (recording) {
                    recByte = recorder.read(buffer, 0, buffer.length);
                    if (recByte <= 0) {
                        if (listener != null) {
                            listener.onError("audio");
                        }
                        break;
                    } else if(recByte > 0 && (!paused)){
                    	// Sample i (bytes 2i, 2i+1) becomes left bytes 4i, 4i+1 and right bytes
                    	// 4i+2, 4i+3. For example, with bufferSize 4 the samples AB CD become ABAB
                    	// CDCD.
                    	for(int i=0; i<bufferSize / 2; i++){
                    		sbuffer[i * 4] = buffer[2 * i];
                    		sbuffer[i * 4 + 1] = buffer[2 * i + 1];
                    		sbuffer[i * 4 + 2] = buffer[2 * i];
                    		sbuffer[i * 4 + 3] = buffer[2 * i + 1];
                    	}
                        listener.onData(sbuffer, 0, sbuffer.length);
                    }
                }
            }
            if (null != recorder) {
                if (recorder.getState() == android.media.AudioRecord.STATE_INITIALIZED) {
                    recorder.stop();
                }
                recorder.release();
                recorder = null;
            }
            // onEnd comes after the recorder is released, and it also follows a read error.
            if (null != listener) {
    	        listener.onEnd();
            }
            
        }
    };
    
    
    
    
	/**
	 * Clearing recording ends the capture loop after its current read. The join waits at most 2000
	 * ms, and thread is dropped even if it has not finished.
	 */
	public void stop(){
		recording = false;
		Log.d(logTag, " stop auido record");
	
		try {
			if(thread != null)
				thread.join(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		paused = false;
		thread = null;
	}
}
