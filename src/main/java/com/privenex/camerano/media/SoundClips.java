/*
 * Maps the app's own sound codes onto the system's MediaActionSound clips and plays them through
 * one player object per caller.
 */
package com.privenex.camerano.media;

import android.content.Context;
import android.media.MediaActionSound;

/**
 * The camera's sounds, played through the system's camera sounds.
 */
public class SoundClips {
    /**
     * These are the app's own codes, not MediaActionSound's; play translates them, and 2 has no
     * meaning.
     */
    public static final int FOCUS_COMPLETE = 0;
    public static final int SHUTTER_CLICK = 1;
    public static final int START_VIDEO_RECORDING = 3;
    public static final int STOP_VIDEO_RECORDING = 4;

    public interface Player {
        void play(int action);
        void release();
    }

    /**
     * Each call builds a new player that loads four sounds, so every caller should release its
     * player.
     */
    public static Player getPlayer(Context context) {
        return new MediaActionSoundPlayer();
    }

    private static class MediaActionSoundPlayer implements Player {
        private final MediaActionSound mSound = new MediaActionSound();

        MediaActionSoundPlayer() {
            // Loading every clip up front lets the first play start without waiting for a load.
            mSound.load(MediaActionSound.FOCUS_COMPLETE);
            mSound.load(MediaActionSound.SHUTTER_CLICK);
            mSound.load(MediaActionSound.START_VIDEO_RECORDING);
            mSound.load(MediaActionSound.STOP_VIDEO_RECORDING);
        }

        @Override
        public void play(int action) {
            // Any code other than the four constants plays nothing.
            switch (action) {
                case FOCUS_COMPLETE: mSound.play(MediaActionSound.FOCUS_COMPLETE); break;
                case SHUTTER_CLICK: mSound.play(MediaActionSound.SHUTTER_CLICK); break;
                case START_VIDEO_RECORDING: mSound.play(MediaActionSound.START_VIDEO_RECORDING); break;
                case STOP_VIDEO_RECORDING: mSound.play(MediaActionSound.STOP_VIDEO_RECORDING); break;
            }
        }

        @Override
        public void release() {
            // Frees the system sound resources; the player is not used after this.
            mSound.release();
        }
    }
}
