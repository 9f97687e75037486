// Stand-in for the YouTube Android Player API view: initialize reports, posted to the main looper,
// success with a stand-in player when the developer key is not empty (else DEVELOPER_KEY_INVALID),
// or the result a test put in `result`. The player plays nothing: loading a video reports loading,
// loaded, video started and playing, in that order.
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The view a YouTube player shows in. */
public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {
    /** Set by a test to choose what initialize reports; null decides by the key. */
    public static YouTubeInitializationResult result;

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        final YouTubeInitializationResult outcome = result != null ? result
                : developerKey == null || developerKey.isEmpty()
                ? YouTubeInitializationResult.DEVELOPER_KEY_INVALID : YouTubeInitializationResult.SUCCESS;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (outcome == YouTubeInitializationResult.SUCCESS) {
                    listener.onInitializationSuccess(YouTubePlayerView.this, new Player(), false);
                } else {
                    listener.onInitializationFailure(YouTubePlayerView.this, outcome);
                }
            }
        });
    }

    /** A player that records its settings and reports a load as a started video. */
    private static class Player implements YouTubePlayer {
        private PlayerStateChangeListener stateListener;
        private PlaybackEventListener playbackListener;
        private PlayerStyle style = PlayerStyle.DEFAULT;
        private boolean fullscreen;

        public void setFullscreen(boolean fullscreen) {
            this.fullscreen = fullscreen;
        }

        public void loadVideo(final String videoId) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    if (stateListener != null) {
                        stateListener.onLoading();
                        stateListener.onLoaded(videoId);
                        stateListener.onVideoStarted();
                    }
                    if (playbackListener != null) playbackListener.onPlaying();
                }
            });
        }

        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            stateListener = listener;
        }

        public void setPlaybackEventListener(PlaybackEventListener listener) {
            playbackListener = listener;
        }

        public void setPlayerStyle(PlayerStyle style) {
            this.style = style;
        }
    }
}
