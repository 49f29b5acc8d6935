package com.privenex.camerano.camera;

import android.util.Size;
import android.widget.MediaController;

import com.yqritc.scalablevideoview.ScalableVideoView;

/**
 * Video size choice and the media controller's hold on a video view.
 */
public final class VideoUtil {
    private static final Size MAX_DEFAULT_VIDEO_SIZE = new Size(1920, 1080);

    private VideoUtil() {}

    /**
     * The largest supported size up to 1920x1080, else the smallest one; 0x0 (unset) when the
     * camera lists none. Never null.
     */
    public static Size getDefaultVideoSize(CameraCapabilities capabilities) {
        Size best = null;
        Size smallest = null;
        for (Size size : capabilities.getSupportedVideoSizes()) {
            if( smallest == null || area(size) < area(smallest) ) smallest = size;
            if( size.getWidth() <= MAX_DEFAULT_VIDEO_SIZE.getWidth() && size.getHeight() <= MAX_DEFAULT_VIDEO_SIZE.getHeight()
                    && (best == null || area(size) > area(best)) ) best = size;
        }
        if( best == null ) best = smallest;
        return best != null ? best : new Size(0, 0);
    }

    /**
     * Lets a MediaController play, pause and seek the video view; the view has no buffering and
     * no audio session of its own to report.
     */
    public static MediaController.MediaPlayerControl createMediaPlayerControl(final ScalableVideoView view) {
        return new MediaController.MediaPlayerControl() {
            @Override public void start() { view.start(); }
            @Override public void pause() { view.pause(); }
            @Override public int getDuration() { return view.getDuration(); }
            @Override public int getCurrentPosition() { return view.getCurrentPosition(); }
            @Override public void seekTo(int pos) { view.seekTo(pos); }
            @Override public boolean isPlaying() { return view.isPlaying(); }
            @Override public int getBufferPercentage() { return 100; }
            @Override public boolean canPause() { return true; }
            @Override public boolean canSeekBackward() { return true; }
            @Override public boolean canSeekForward() { return true; }
            @Override public int getAudioSessionId() { return 0; }
        };
    }

    private static long area(Size size) {
        return (long) size.getWidth() * size.getHeight();
    }
}
