package jalnetro.circl.donkx.external.volley.player.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import java.util.ArrayList;

import jalnetro.circl.donkx.R;
import jalnetro.circl.donkx.external.volley.player.model.VideoGroup;
import jalnetro.circl.donkx.external.volley.player.model.VideoUrl;

/**
 * A video player: a VideoView under a MediaController, playing one url of the loaded groups
 * and switching to the one picked in the controller.
 */
public class SuperVideoPlayer extends RelativeLayout {
    /**
     * What the player reports to its screen.
     */
    public interface VideoPlayCallback {
        void onCloseVideo();
        void onSwitchPageType();
        void onPlayFinish();
    }

    private VideoView videoView;
    private MediaController controller;
    private VideoPlayCallback callback;
    private boolean autoHide;

    private Runnable progress = new Runnable() {
        @Override
        public void run() {
            // getDuration is -1 until the video is prepared.
            controller.setProgress(videoView.getCurrentPosition(), Math.max(videoView.getDuration(), 0));
            controller.setPlaying(videoView.isPlaying());
            postDelayed(this, 500);
        }
    };

    private Runnable hide = new Runnable() {
        @Override
        public void run() {
            controller.setVisibility(GONE);
        }
    };

    public SuperVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.palpr_super_video_player, this);
        videoView = (VideoView) findViewById(R.id.palpr_video);
        controller = (MediaController) findViewById(R.id.palpr_controller);
        controller.setControlListener(new MediaController.ControlListener() {
            @Override
            public void onPlayPause() {
                if (videoView.isPlaying()) {
                    videoView.pause();
                } else {
                    videoView.start();
                }
                controller.setPlaying(videoView.isPlaying());
            }

            @Override
            public void onSeekTo(int ms) {
                videoView.seekTo(ms);
            }

            @Override
            public void onSwitchScreen() {
                callback.onSwitchPageType();
            }

            @Override
            public void onClose() {
                callback.onCloseVideo();
            }

            @Override
            public void onSelect(VideoUrl videoUrl) {
                play(videoUrl, 0);
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                controller.setPlaying(false);
                callback.onPlayFinish();
            }
        });
        // Handled here, as VideoView's own error dialog cannot show from the overlay service.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Toast.makeText(getContext(), R.string.palpr_error, Toast.LENGTH_SHORT).show();
                return true;
            }
        });
    }

    public void setVideoPlayCallback(VideoPlayCallback callback) {
        this.callback = callback;
    }

    /**
     * Plays url number url of group number group from seekMs, offering all groups in the controller.
     */
    public void loadMultipleVideo(ArrayList<VideoGroup> groups, int group, int url, int seekMs) {
        controller.setVideos(groups, group, url);
        play(groups.get(group).getVideoUrls().get(url), seekMs);
    }

    private void play(VideoUrl videoUrl, int seekMs) {
        videoView.setVideoURI(Uri.parse(videoUrl.getUrl()));
        videoView.seekTo(seekMs);
        videoView.start();
        removeCallbacks(progress);
        post(progress);
    }

    /**
     * With autoHide the controller hides 3 s after the last touch and a touch brings it back.
     */
    public void setAutoHideController(boolean autoHide) {
        this.autoHide = autoHide;
        showController();
    }

    public void setPageType(MediaController.ScreenMode mode) {
        controller.setScreenMode(mode);
    }

    public void close() {
        removeCallbacks(progress);
        videoView.stopPlayback();
        controller.setPlaying(false);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Shown after dispatching, so a touch on the hidden bar does not press its buttons.
        boolean handled = super.dispatchTouchEvent(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            showController();
        }
        return handled;
    }

    private void showController() {
        controller.setVisibility(VISIBLE);
        removeCallbacks(hide);
        if (autoHide) {
            postDelayed(hide, 3000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(progress);
        removeCallbacks(hide);
        super.onDetachedFromWindow();
    }
}
