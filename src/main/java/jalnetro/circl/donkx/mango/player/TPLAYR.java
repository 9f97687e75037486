/*
 * Shows a YouTube video whose id arrives in the "video" intent extra and keeps an on-screen log of
 * player events. onCreate starts player initialization with the developer key, and the library
 * then calls either onInitializationFailure or onInitializationSuccess. On success the stored
 * player gets the two inner listeners. Both append to the shared logText string and copy it into
 * logView, so their entries interleave in the order events arrive. The fullscreen button has an
 * effect only once a player has been stored.
 */
package jalnetro.circl.donkx.mango.player;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import jalnetro.circl.donkx.R;
import jalnetro.circl.donkx.mango.config.VideoIdConstants;

public class TPLAYR extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

    /**
     * Created in onCreate, and attached to the player only in onInitializationSuccess.
     */
    private PlayerStateListener stateListener;
    private MyPlaybackEventListener eventListener;
    private YouTubePlayerView playerView;
    private YouTubePlayer youTubePlayer;
    private TextView logView;
    private Button fullscreenButton;
    /**
     * Shared log that only grows and is written by both inner listeners; each append replaces the
     * whole text of logView.
     */
    String logText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cltmocytplayer);
        playerView = (YouTubePlayerView) findViewById(R.id.youtubeplayerview);
        playerView.initialize(VideoIdConstants.DEVELOPER_KEY, this);

        logView = (TextView) findViewById(R.id.videolog);
        stateListener = new PlayerStateListener();
        eventListener = new MyPlaybackEventListener();

        fullscreenButton = (Button) findViewById(R.id.btnviewfullscreen);

        fullscreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no player before initialization succeeds.
                if (youTubePlayer != null) youTubePlayer.setFullscreen(true);
            }
        });
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
        // When the error is user-recoverable, the library's error dialog is shown with request
        // code 1. Otherwise a long toast carries the reason's text.
        if (errorReason.isUserRecoverableError()) {
            errorReason.getErrorDialog(this, 1).show();
        } else {
            String errorMessage = String.format("onInitialization Failure(): (Check Network Setting And Try Again)%s", errorReason.toString());
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        youTubePlayer = player;
        Toast.makeText(getApplicationContext(), "onInitialization Success()", Toast.LENGTH_LONG).show();
        // The listeners are attached before the video is loaded below, so its loading events can
        // reach the log.
        youTubePlayer.setPlayerStateChangeListener(stateListener);
        youTubePlayer.setPlaybackEventListener(eventListener);
        youTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.MINIMAL);
        // When the library reports a restored player, loading is skipped and the restored state is
        // kept.
        if (!wasRestored) {
            player.loadVideo(getIntent().getStringExtra("video"));
        }
        // Fullscreen is requested on every successful initialization, whether restored or not.
        youTubePlayer.setFullscreen(true);
    }

    /**
     *
     *	Player State Listener
     *
     */

    private final class PlayerStateListener implements YouTubePlayer.PlayerStateChangeListener {
        /**
         * Each entry is a header line, the message, a blank line and "=====" with no newline, so
         * the next header follows the separator on the same line. For example, onLoading then
         * onLoaded("x") gives "...onLoading()\n\n=====MyPlayerStateChangeListener\nonLoaded():
         * x\n\n=====".
         */
        private void appendStateLog(String message) {
            logText += "MyPlayerStateChangeListener\n" + message + "\n\n=====";
            logView.setText(logText);
        }
//        state listener
        @Override
        public void onAdStarted() {
            appendStateLog("onAdStarted()");
        }

        @Override
        public void onError(YouTubePlayer.ErrorReason reason) {
            appendStateLog("onError(): " + reason.toString());
        }

        @Override
        public void onLoaded(String name) {
            appendStateLog("onLoaded(): " + name);
        }

        @Override
        public void onLoading() {
            appendStateLog("onLoading()");
        }

        @Override
        public void onVideoEnded() {
            appendStateLog("onVideoEnded()");
        }

        @Override
        public void onVideoStarted() {
            appendStateLog("onVideoStarted()");
        }
    }

    /**
     *
     * PlaybackEventListener
     *
     */
    private final class MyPlaybackEventListener implements YouTubePlayer.PlaybackEventListener {
        /**
         * Same layout as the state log, but a "-" comes before the message, so entries from the
         * two listeners can be told apart in the shared text.
         */
        private void appendLog(String message) {
            logText += "MyPlaybackEventListener\n-" + message + "\n\n=====";
            logView.setText(logText);
        }

        @Override
        public void onBuffering(boolean isBuffering) {
            // isBuffering is true when buffering starts and false when it ends; both are logged.
            appendLog("onBuffering(): " + isBuffering);
        }

        @Override
        public void onPaused() {
            appendLog("onPaused()");
        }

        @Override
        public void onPlaying() {
            appendLog("onPlaying()");
        }

        @Override
        public void onSeekTo(int timeMillis) {
            // timeMillis is the seek target in milliseconds and is logged as a raw number.
            appendLog("onSeekTo(): " + timeMillis);
        }

        @Override
        public void onStopped() {
            appendLog("onStopped()");
        }
    }
}
