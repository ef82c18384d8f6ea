// Stand-in for the Agora capture framework's (io.agora.capture, sample code not in any served artifact)
// video channel that carries camera frames to its consumers.
package io.agora.capture.framework.modules.channels;

public class VideoChannel {
    /** The GL context a channel's frames live in. */
    public static class ChannelContext {
    }
}
