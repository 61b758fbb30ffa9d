/*
 * Callers build a recorder with createRecorder, may set a listener, then call startRecord, which
 * runs record on a new thread; destroy interrupts that thread. record opens the renderer, an H.264
 * encoder and an MP4 muxer, fills one encoder input buffer per frame and calls drain after each to
 * pass encoded output to the muxer. The muxer starts only when drain sees the encoder's output
 * format and stops only after the end-of-stream buffer comes out. On failure or interruption no
 * finished report is sent, and the finally block releases every resource.
 */
package com.solrotec.melrenex.video_effect.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import com.solrotec.melrenex.video_effect.filter.GPUImageVideoEffectFilter;
import com.solrotec.melrenex.video_effect.render.MovieRenderer;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * Records a video effect to an MP4 file: every frame of the video is drawn through the filter at
 * the output size (MovieRenderer), turned into YUV 4:2:0 and encoded as H.264. Runs on its own
 * thread and reports progress 0..100 from there; the last report has finished set.
 */
public class GPUVideoRecorder {

    public interface OnRecordingProgressListener {
        void onRecordingProgress(GPUVideoRecorder recorder, boolean finished, int progress);
    }

    private static final String MIME = "video/avc";
    /**
     * Each dequeue call waits at most 10 ms before giving up.
     */
    private static final long TIMEOUT_US = 10000;

    private final Context context;
    private final GPUImageVideoEffectFilter filter;
    private final String videoPath;
    private final MovieRenderer.VideoLocationType location;
    private final String outputPath;
    private final int width;
    private final int height;
    /**
     * Called on the worker thread, not the main thread; while it is null, report drops the
     * progress.
     */
    private OnRecordingProgressListener listener;
    private Thread worker;
    /**
     * Stays -1 until drain sees the output format, and no sample is written before then.
     */
    private int track = -1;

    private GPUVideoRecorder(Context context, GPUImageVideoEffectFilter filter, String videoPath,
                             MovieRenderer.VideoLocationType location, String outputPath, int width, int height) {
        this.context = context.getApplicationContext();
        this.filter = filter;
        this.videoPath = videoPath;
        this.location = location;
        this.outputPath = outputPath;
        // 4:2:0 needs even sides
        this.width = width & ~1;
        this.height = height & ~1;
    }

    public static GPUVideoRecorder createRecorder(Context context, GPUImageVideoEffectFilter filter, String videoPath,
                                                  MovieRenderer.VideoLocationType location, String outputPath, int width, int height) {
        return new GPUVideoRecorder(context, filter, videoPath, location, outputPath, width, height);
    }

    public void setRecordingProgressListener(OnRecordingProgressListener listener) {
        this.listener = listener;
    }

    /**
     * Each call starts a new thread and overwrites worker, so destroy only reaches the latest one.
     */
    public void startRecord() {
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                record();
            }
        });
        worker.start();
    }

    public void destroy() {
        if (worker != null) {
            // The loops check the flag only between frames and drain rounds, so the current step
            // finishes first, and no finished report follows.
            worker.interrupt();
        }
    }

    private void record() {
        MovieRenderer renderer = null;
        MediaCodec encoder = null;
        MediaMuxer muxer = null;
        try {
            renderer = new MovieRenderer(context, videoPath, location, filter);
            new File(outputPath).getParentFile().mkdirs();
            MediaFormat format = MediaFormat.createVideoFormat(MIME, width, height);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
            // About four bits per pixel each second; for example 720x1280 gives 3,686,400 bits per
            // second.
            format.setInteger(MediaFormat.KEY_BIT_RATE, width * height * 4);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, MovieRenderer.FRAME_RATE);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            encoder = MediaCodec.createEncoderByType(MIME);
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();
            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

            int count = renderer.getFrameCount();
            int[] argb = new int[width * height];
            // One NV12 frame: for 720x1280 that is 921,600 Y bytes plus 460,800 UV bytes. Both
            // arrays are reused for every frame.
            byte[] yuv = new byte[width * height * 3 / 2];
            boolean ended = false;
            // The loop runs to count inclusive: the extra pass queues the end-of-stream flag
            // instead of a frame.
            for (int i = 0; i <= count && !Thread.currentThread().isInterrupted(); i++) {
                int in;
                // While no input buffer is free, draining output keeps the encoder from stalling
                // on full output buffers.
                while ((in = encoder.dequeueInputBuffer(TIMEOUT_US)) < 0) {
                    drain(encoder, muxer);
                }
                // Frame i is timed at i / FRAME_RATE seconds, in microseconds. The long literal
                // keeps i * 1000000 from overflowing int past frame 2147.
                long timeUs = i * 1000000L / MovieRenderer.FRAME_RATE;
                if (i == count) {
                    encoder.queueInputBuffer(in, 0, 0, timeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                } else {
                    Bitmap frame = renderer.drawFrame(i, width, height);
                    // When drawFrame returns null, yuv keeps the previous frame's bytes (all zeros
                    // before the first), so that content is encoded again.
                    if (frame != null) {
                        frame.getPixels(argb, 0, width, 0, 0, width, height);
                        frame.recycle();
                        toYuv420SemiPlanar(argb, yuv, width, height);
                    }
                    ByteBuffer input = encoder.getInputBuffer(in);
                    input.clear();
                    input.put(yuv);
                    encoder.queueInputBuffer(in, 0, yuv.length, timeUs, 0);
                    // With 200 frames, frame 50 reports 25; the highest value before the finished
                    // report is 99.
                    report(false, i * 100 / count);
                }
                ended = drain(encoder, muxer);
            }
            // After the end-of-stream flag is queued, draining continues until it comes out; an
            // interrupt leaves ended false.
            while (!ended && !Thread.currentThread().isInterrupted()) {
                ended = drain(encoder, muxer);
            }
            // The muxer is stopped and 100 is reported only when the stream really ended.
            if (ended) {
                muxer.stop();
                report(true, 100);
            }
        } catch (Exception e) {
            // A failure is only logged, so the listener never hears that recording stopped.
            Log.e("GPUVideoRecorder", "recording " + outputPath + " failed", e);
        } finally {
            // Each resource is released whether recording finished, failed or was interrupted.
            if (encoder != null) {
                encoder.release();
            }
            if (muxer != null) {
                muxer.release();
            }
            if (renderer != null) {
                renderer.release();
            }
        }
    }

    /**
     * Hands what the encoder has written to the muxer; true once the end of the stream came out.
     */
    private boolean drain(MediaCodec encoder, MediaMuxer muxer) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (true) {
            int out = encoder.dequeueOutputBuffer(info, TIMEOUT_US);
            if (out == MediaCodec.INFO_TRY_AGAIN_LATER) {
                return false;
            } else if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The muxer must have its track and be started before any writeSampleData call.
                track = muxer.addTrack(encoder.getOutputFormat());
                muxer.start();
            } else if (out >= 0) {
                // Codec-config buffers are skipped because the muxer takes that data from the
                // format given to addTrack.
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0 && track >= 0) {
                    muxer.writeSampleData(track, encoder.getOutputBuffer(out), info);
                }
                // Every output buffer is handed back to the encoder, skipped ones too, or the
                // encoder runs out of buffers.
                encoder.releaseOutputBuffer(out, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return true;
                }
            }
        }
    }

    private void report(boolean finished, int progress) {
        if (listener != null) {
            listener.onRecordingProgress(this, finished, progress);
        }
    }

    /**
     * BT.601 studio range: the Y plane, then U and V interleaved at half size, as NV12.
     */
    static void toYuv420SemiPlanar(int[] argb, byte[] yuv, int width, int height) {
        // The interleaved chroma starts right after the full-size Y plane.
        int uv = width * height;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = argb[y * width + x];
                // Alpha is dropped; only red, green and blue feed the conversion.
                int r = (c >> 16) & 0xff;
                int g = (c >> 8) & 0xff;
                int b = c & 0xff;
                // Integer BT.601: white (255,255,255) gives 235 and black gives 16.
                yuv[y * width + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                // Chroma is taken from the top-left pixel of each 2x2 block, not averaged over the
                // block.
                if ((y & 1) == 0 && (x & 1) == 0) {
                    // U is written before V, which gives NV12 order; any grey, such as white,
                    // gives 128 for both.
                    yuv[uv++] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    yuv[uv++] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                }
            }
        }
    }
}
