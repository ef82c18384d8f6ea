/*
 * Callbacks from the video decode thread: progress as a fraction after each shown frame, and the
 * end of the stream.
 */
package app.mv.player;

public interface VideoPlayListener {

	public void onVideoProgress(float progress);

	public void onVideoFinished();

}
