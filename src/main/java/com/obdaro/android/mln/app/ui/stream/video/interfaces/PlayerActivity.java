package com.obdaro.android.mln.app.ui.stream.video.interfaces;

/**
 * An activity that hosts a video stream and its fullscreen player: the fullscreen fragment steps
 * through the stream's videos and hands the player back through it.
 */
public interface PlayerActivity {
    /** Tag of the fullscreen player fragment opened from portrait (the player keeps its size). */
    String VIDEO_TAG = "PlayerActivity.VIDEO_TAG";
    /** Tag of the fullscreen player fragment opened by turning the device to landscape. */
    String FULLSCREEN_TAG = "PlayerActivity.FULLSCREEN_TAG";

    /** Plays the stream's video before the current one. */
    void previous();

    /** Plays the stream's video after the current one. */
    void next();

    /** Closes the fullscreen fragment tagged {@code fragTag} and gives the player back to the stream. */
    void returnToStream(String fragTag);

    /** Whether videos of this stream start playing by themselves. */
    boolean getAutoPlay();
}
