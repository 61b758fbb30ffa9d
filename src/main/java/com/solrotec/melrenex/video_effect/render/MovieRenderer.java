package com.solrotec.melrenex.video_effect.render;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

import org.nordavia.instafilter.GPUFilter;
import org.nordavia.lib.filter.gpu.father.GPUImageFilter;

/**
 * Draws the frames of an effect video through a GPU filter, the frame being the filter's first
 * input: the live preview (EffectVideoView) and the recorder (GPUVideoRecorder) both draw with it.
 * Frames are read with MediaMetadataRetriever at FRAME_RATE frames a second.
 */
public class MovieRenderer {

    /**
     * Where the video path points: into the app's assets or to a file.
     */
    public enum VideoLocationType {
        Asset, SDCard
    }

    public static final int FRAME_RATE = 25;

    private final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    private final GPUImageFilter filter;
    private final long durationMs;

    public MovieRenderer(Context context, String path, VideoLocationType location, GPUImageFilter filter) throws IOException {
        this.filter = filter;
        if (location == VideoLocationType.Asset) {
            AssetFileDescriptor afd = context.getAssets().openFd(path);
            retriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
        } else {
            retriever.setDataSource(path);
        }
        String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        if (duration == null) {
            retriever.release();
            throw new IOException("no video in " + path);
        }
        durationMs = Long.parseLong(duration);
    }

    public int getFrameCount() {
        return (int) Math.max(1, durationMs * FRAME_RATE / 1000);
    }

    /**
     * Frame number index, scaled to width x height when both are above 0, drawn through the
     * filter; null when the video has no picture there.
     */
    public Bitmap drawFrame(int index, int width, int height) {
        Bitmap frame = retriever.getFrameAtTime(index * 1000000L / FRAME_RATE, MediaMetadataRetriever.OPTION_CLOSEST);
        if (frame == null) {
            return null;
        }
        if (width > 0 && height > 0) {
            frame = Bitmap.createScaledBitmap(frame, width, height, true);
        }
        return GPUFilter.filterForFilter(frame, filter);
    }

    public void release() {
        try {
            retriever.release();
        } catch (IOException e) {
        }
    }
}
