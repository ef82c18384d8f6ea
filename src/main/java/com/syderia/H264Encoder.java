package com.syderia;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;

import JNI.pack.Mp4Muxer;

/**
 * Encodes YUV frames to H.264 with the device's AVC encoder and writes the stream into the MP4
 * file that Mp4Muxer has open: the codec config becomes the video track, each encoded frame a
 * sample. The caller gives each frame's time (us) with addTimestamp before encodeFrame.
 */
public class H264Encoder {
    private static final long TIMEOUT_US = 10000;

    private final int width;
    private final int height;
    private final float frameRate;
    private final MediaCodec codec;
    private final int colorFormat;
    private final ArrayDeque<Long> timestamps = new ArrayDeque<>();
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    private long lastPtsUs = -1;

    public H264Encoder(int width, int height, float frameRate) {
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        try {
            codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        colorFormat = chooseColorFormat(codec.getCodecInfo().getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC));
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
        format.setInteger(MediaFormat.KEY_BIT_RATE, width * height * 4);
        format.setFloat(MediaFormat.KEY_FRAME_RATE, frameRate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();
    }

    /**
     * The YUV 4:2:0 layout the frames must be given in (a MediaCodecInfo.CodecCapabilities
     * COLOR_Format constant).
     */
    public int getColorFormat() {
        return colorFormat;
    }

    public void addTimestamp(long ptsUs) {
        timestamps.add(ptsUs);
    }

    public void encodeFrame(byte[] yuv) {
        int index = codec.dequeueInputBuffer(TIMEOUT_US);
        // The frame's time is taken even when no input buffer is free and the frame is dropped.
        Long pts = timestamps.poll();
        if (index >= 0) {
            ByteBuffer buffer = codec.getInputBuffer(index);
            buffer.clear();
            buffer.put(yuv, 0, Math.min(yuv.length, buffer.remaining()));
            codec.queueInputBuffer(index, 0, buffer.position(), pts != null ? pts : 0, 0);
        }
        drain(false);
    }

    /**
     * Ends the stream, writes what the codec still holds and releases it.
     */
    public void stopEncoding() {
        int index = codec.dequeueInputBuffer(TIMEOUT_US);
        if (index >= 0) {
            codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }
        drain(true);
        codec.stop();
        codec.release();
    }

    private void drain(boolean untilEnd) {
        int idle = 0;
        while (true) {
            int index = codec.dequeueOutputBuffer(info, TIMEOUT_US);
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                continue;
            }
            if (index < 0) {
                // At the end the codec gets up to a second to hand out what it still holds.
                if (untilEnd && ++idle < 100) {
                    continue;
                }
                return;
            }
            ByteBuffer buffer = codec.getOutputBuffer(index);
            byte[] data = new byte[info.size];
            buffer.position(info.offset);
            buffer.get(data);
            if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                Mp4Muxer.mp4AddH264Track(data, data.length, width, height, Math.round(frameRate));
            } else if (data.length > 0) {
                long deltaMs = lastPtsUs < 0 ? 0 : (info.presentationTimeUs - lastPtsUs) / 1000;
                lastPtsUs = info.presentationTimeUs;
                Mp4Muxer.mp4WriteH264Data(data, data.length, deltaMs);
            }
            boolean end = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
            codec.releaseOutputBuffer(index, false);
            if (end) {
                return;
            }
        }
    }

    private static int chooseColorFormat(MediaCodecInfo.CodecCapabilities capabilities) {
        for (int format : capabilities.colorFormats) {
            if (format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar
                    || format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar
                    || format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar
                    || format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar) {
                return format;
            }
        }
        return MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
    }
}
