// Stand-in for the YouTube Android Player API player interface, with its members under the names
// TPLAYR calls (a(boolean) fullscreen, a(String) load a video, the listeners' a()/b()/c()/d()).
package com.google.android.youtube.player;

/** A YouTube player handed out by YouTubePlayerView.initialize. */
public interface YouTubePlayer {
    /** Sets fullscreen. */
    void a(boolean fullscreen);

    /** Loads and plays a video. */
    void a(String videoId);

    void setPlayerStateChangeListener(PlayerStateChangeListener listener);

    void setPlaybackEventListener(PlaybackEventListener listener);

    void setPlayerStyle(PlayerStyle style);

    /** What gives players (the view). */
    interface Provider {
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface PlayerStateChangeListener {
        /** Loading. */
        void a();

        /** Ad started. */
        void b();

        /** Video started. */
        void c();

        /** Video ended. */
        void d();

        void onLoaded(String videoId);

        void onError(ErrorReason reason);
    }

    interface PlaybackEventListener {
        /** Playing. */
        void a();

        /** Paused. */
        void b();

        /** Stopped. */
        void c();

        void onBuffering(boolean isBuffering);

        void onSeekTo(int timeMillis);
    }

    enum PlayerStyle { DEFAULT, MINIMAL, CHROMELESS }

    enum ErrorReason { NETWORK_ERROR, NOT_PLAYABLE, UNKNOWN }
}
