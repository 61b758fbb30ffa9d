/*
 * Each playback runs on a background thread that opens a MovieRenderer, draws frames in a loop and
 * posts each frame to the UI thread for display. setVideo, setFilter and onResume all go through
 * restart, which interrupts any running thread and starts a new one only when resumed with both a
 * path and a filter set. The thread owns its renderer and releases it on exit; the UI thread owns
 * the shown bitmap.
 */
package com.solrotec.melrenex.video_effect.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.solrotec.melrenex.video_effect.filter.GPUImageVideoEffectFilter;
import com.solrotec.melrenex.video_effect.render.MovieRenderer;

/**
 * Live preview of a video effect: plays the video in a loop, each frame drawn through the filter
 * (the user's photo blended in) at the view's size. It plays while resumed, once the video and the
 * filter are set; onDestroy stops it for good.
 */
public class EffectVideoView extends ImageView {

    private String videoPath;
    private MovieRenderer.VideoLocationType location;
    private GPUImageVideoEffectFilter filter;
    private boolean resumed;
    /**
     * The current playback thread. stop interrupts it and drops it without waiting, so a thread
     * interrupted during drawFrame can still post one more frame.
     */
    private Thread player;
    private Bitmap shown;

    public EffectVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideo(String path, MovieRenderer.VideoLocationType location) {
        this.videoPath = path;
        this.location = location;
        restart();
    }

    public void setFilter(GPUImageVideoEffectFilter filter) {
        this.filter = filter;
        restart();
    }

    public void onResume() {
        resumed = true;
        restart();
    }

    public void onPause() {
        resumed = false;
        stop();
    }

    public void onDestroy() {
        onPause();
        // With the path cleared, a later onResume or setFilter starts nothing until setVideo is
        // called again.
        videoPath = null;
    }

    private void restart() {
        stop();
        if (!resumed || videoPath == null || filter == null) {
            return;
        }
        // The thread works from these copies, so later changes to the fields reach playback only
        // through the next restart.
        final String path = videoPath;
        final MovieRenderer.VideoLocationType where = location;
        final GPUImageVideoEffectFilter frameFilter = filter;
        player = new Thread(new Runnable() {
            @Override
            public void run() {
                MovieRenderer renderer = null;
                try {
                    renderer = new MovieRenderer(getContext(), path, where, frameFilter);
                    int count = renderer.getFrameCount();
                    // The modulo makes playback loop, and getFrameCount returns at least 1, so
                    // count is never zero. The loop ends only by interrupt, seen here or thrown by
                    // sleep.
                    for (int i = 0; !Thread.currentThread().isInterrupted(); i = (i + 1) % count) {
                        long start = SystemClock.uptimeMillis();
                        // Before layout, width and height are 0, and drawFrame then keeps the
                        // frame's own size.
                        final Bitmap frame = renderer.drawFrame(i, getWidth(), getHeight());
                        if (frame != null) {
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    show(frame);
                                }
                            });
                        }
                        // Sleeps for what is left of the 40 ms slot (1000 / 25): a 30 ms draw
                        // leaves 10 ms, and a draw over 40 ms still sleeps 1 ms.
                        Thread.sleep(Math.max(1, 1000 / MovieRenderer.FRAME_RATE - (SystemClock.uptimeMillis() - start)));
                    }
                } catch (InterruptedException e) {
                } catch (Exception e) {
                    // Any other failure, such as a missing video, ends this playback, and the view
                    // keeps its last frame.
                    Log.e("EffectVideoView", "cannot play " + path, e);
                } finally {
                    if (renderer != null) {
                        renderer.release();
                    }
                }
            }
        });
        player.start();
    }

    private void show(Bitmap frame) {
        Bitmap old = shown;
        shown = frame;
        setImageBitmap(frame);
        // The old bitmap is recycled only after the view holds the new one, and never when it is
        // that same bitmap.
        if (old != null && old != frame) {
            old.recycle();
        }
    }

    private void stop() {
        if (player != null) {
            player.interrupt();
            player = null;
        }
    }
}
