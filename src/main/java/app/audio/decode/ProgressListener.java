/*
 * Callbacks from the MP3 encoder: rising whole percents, then completion.
 */
package app.audio.decode;

public interface ProgressListener {

	public void onComplete();
	
	public void onProgress3(int percent);

	
}
