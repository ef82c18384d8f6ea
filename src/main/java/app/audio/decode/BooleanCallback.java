/*
 * A single-method callback that is given a stereo flag and returns a boolean.
 */
package app.audio.decode;

public interface BooleanCallback {
    boolean onResult(boolean stereo);
}
