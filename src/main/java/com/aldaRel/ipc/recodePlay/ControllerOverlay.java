package com.aldaRel.ipc.recodePlay;

import android.view.View;

/**
 * A view interface for the playback controls overlay.
 */
public interface ControllerOverlay {

    /**
     * Receives the user's playback commands from the overlay.
     */
    interface Listener {
        void onReplay();

        void onPlayPause();

        /**
         * A seek is reported as onSeekStart, then onSeekMove while the position changes, then
         * onSeekEnd with the final time.
         */
        void onSeekStart();

        void onSeekMove(int time);

        void onSeekEnd(int time);

        void onShown();

        void onHidden();
    }

    // Sets the listener that receives the overlay's commands.
    void setListener(Listener listener);

    /**
     * Shows or hides the overlay.
     */
    void show();

    void hide();

    /**
     * Sets the current playback time and the total duration.
     */
    void setTimes(int currentTime, int totalTime);

    void resetTime();

    /**
     * Called if playback encountered an error.
     */
    void showErrorMessage(String message);

    /**
     * Controls whether the overlay offers the replay action that reaches onReplay.
     */
    void setCanReplay(boolean canReplay);

    void showLoading();

    /**
     * Called if playback is currently running.
     */
    void showPlaying();

    /**
     * Called if playback is currently paused.
     */
    void showPaused();

    /**
     * Called if playback has completed.
     * 表示播放已经结束
     */
    void showEnded();

    // Returns the concrete View for the overlay.
    View getView();
}
