/*
 * Runs a floating window over other apps that holds a video player, an ad banner, a play button
 * and a close button, and lets the user drag it around. onCreate inflates the layout, adds it
 * through WindowManager, wires the player callback, starts the DLNA service and loads the ad.
 * Pressing play decodes the static playlistData from Base64 JSON into groups of named links and
 * hands them to the player. Orientation changes go through the static activity, and
 * onConfigurationChanged then resizes the player and records lastSize. Every stop path ends in
 * onDestroy, which removes the window.
 */
package jalnetro.circl.donkx.plx;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jalnetro.circl.donkx.R;
import jalnetro.circl.donkx.external.volley.player.dlna.controller.DLNAManager;
import jalnetro.circl.donkx.external.volley.player.dlna.service.DLNAService;
import jalnetro.circl.donkx.external.volley.player.model.VideoGroup;
import jalnetro.circl.donkx.external.volley.player.model.VideoUrl;
import jalnetro.circl.donkx.external.volley.player.util.ScreenUtils;
import jalnetro.circl.donkx.external.volley.player.view.MediaController;
import jalnetro.circl.donkx.external.volley.player.view.SuperVideoPlayer;
import jalnetro.circl.donkx.mango.main.VideoDetailActivity;

public class VPLAYERW extends Service {
    View rootView;
    /**
     * Read at the moment play is pressed, so it must be set by then; a null value throws
     * NullPointerException in playPlaylist, which is caught and stops the service.
     */
    public static String playlistData;
    /**
     * Set in onConfigurationChanged: the screen width in landscape, or the player height in pixels
     * (200dp) in portrait.
     */
    public static int lastSize;
    /**
     * The detail screen that started this player, which it turns; VideoDetailActivity hands
     * itself on here with playlistData before each start.
     */
    public static Activity activity = VideoDetailActivity.current;
    ImageButton closeButton;
    private WindowManager windowManager;
    private Boolean unbound = true;

    private SuperVideoPlayer videoPlayer;
    private View playButton;


    /**
     * Receives events from the player; close and page switches both act on the static activity, so
     * it must be set before either fires.
     */
    private SuperVideoPlayer.VideoPlayCallback mPlayCallback = new SuperVideoPlayer.VideoPlayCallback() {
        @Override
        public void onCloseVideo() {
            videoPlayer.close();
            playButton.setVisibility(View.VISIBLE);
            videoPlayer.setVisibility(View.GONE);
            restoreOrientation();
            // stopSelf leads to onDestroy, which removes the floating window, so the play button
            // shown above only matters until that runs.
            VPLAYERW.this.stopSelf();

        }

        @Override
        public void onSwitchPageType() {
            // Any requested orientation other than landscape, such as unspecified, counts as
            // portrait and switches to landscape with EXPAND mode.
            if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                videoPlayer.setPageType(MediaController.ScreenMode.SHRINK);
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                videoPlayer.setPageType(MediaController.ScreenMode.EXPAND);
            }
        }

        @Override
        public void onPlayFinish() {

        }
    };

    @Override
    public IBinder onBind(Intent i) {
        // Returning null gives binders no interface; the flag is only ever set to false here.
        unbound = false;
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        rootView = LayoutInflater.from(this).inflate(R.layout.palprlactivity_main, null);

        // TYPE_PHONE draws over other apps and needs the overlay permission, or addView fails.
        // FLAG_NOT_FOCUSABLE sends key input to the window behind, and WRAP_CONTENT sizes the
        // window to the layout.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);


        // With top-left gravity, x and y are pixel offsets from the screen's top-left corner, so
        // the window starts at the left edge, 100px down.
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.x = 0;
        params.y = 100;
        // The window must be added before the drag handler calls updateViewLayout on it.
        windowManager.addView(rootView, params);


        videoPlayer = (SuperVideoPlayer) rootView.findViewById(R.id.video_player_item_1);
        playButton = rootView.findViewById(R.id.play_btn);
        videoPlayer.setVideoPlayCallback(mPlayCallback);
        startDlnaService();

        AdView mAdView = (AdView) rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        playButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reads the static field at click time, so the latest value set before the click
                // is used.
                playPlaylist(playlistData);
            }
        });

        closeButton = (ImageButton) rootView.findViewById(R.id.close_one);
        closeButton.setVisibility(View.VISIBLE);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(), VPLAYERW.class);
                // Stops this service by its explicit class, so onDestroy removes the overlay.
                stopService(i);
            }
        });

        FrameLayout closeView = (FrameLayout) rootView.findViewById(R.id.video_close_view);
        // Sizes are raw pixels, not dp. A rule value of 0 removes ALIGN_PARENT_RIGHT, and 1
        // (RelativeLayout.TRUE) sets ALIGN_PARENT_LEFT, with margins of 3px left and 90px top.
        RelativeLayout.LayoutParams closeViewParams = new RelativeLayout.LayoutParams(30, 30);
        closeViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        closeViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
        closeViewParams.setMargins(3, 90, 0, 0);
        closeView.setLayoutParams(closeViewParams);

        try {
            // Drag the floating window around with the finger
            rootView.setOnTouchListener(new View.OnTouchListener() {
                // Window position and raw touch point captured at ACTION_DOWN; each move is
                // measured against them.
                private int x, y;
                private float touchedX, touchedY;

                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            x = params.x;
                            y = params.y;
                            // Raw screen coordinates are needed because the view moves with the
                            // finger, so view-relative coordinates would shift under it.
                            touchedX = motionEvent.getRawX();
                            touchedY = motionEvent.getRawY();
                            break;

                        case MotionEvent.ACTION_MOVE:
                            // Example: window at (0,100), touch down at (50,300), finger now at
                            // (80,340); the new position is (0+30, 100+40) = (30,140).
                            params.x = x + (int) (motionEvent.getRawX() - touchedX);
                            params.y = y + (int) (motionEvent.getRawY() - touchedY);
                            windowManager.updateViewLayout(rootView, params);
                            break;

                        case MotionEvent.ACTION_UP:
                            break;
                    }
                    // Returning false leaves the event to the view's own handling; later MOVE
                    // events reach this listener only while that handling claims the gesture.
                    return false;
                }
            });
        } catch (Exception e) {
            // ignored
        }
    }


    public void playPlaylist(String playlistEncoded) {
        try {
            // The buttons are hidden before parsing. If parsing fails (no playlist, not Base64 or
            // not JSON), the service stops and onDestroy removes the whole window.
            playButton.setVisibility(View.GONE);
            closeButton.setVisibility(View.GONE);
            videoPlayer.setVisibility(View.VISIBLE);

            videoPlayer.setAutoHideController(false);

            // Malformed Base64 throws IllegalArgumentException, caught below; the bytes and the
            // decoded text use the platform default charset.
            byte[] data = Base64.decode(playlistEncoded.getBytes(), Base64.NO_WRAP);
            String decodedPlaylist = new String(data);
            JSONObject object = new JSONObject(decodedPlaylist);
            ArrayList<VideoGroup> list = new ArrayList<>();

            // Expects {"result":[{"name":...,"player":[{"name":...,"link":...}]}]}; a missing key
            // or wrong type throws JSONException, which stops the service.
            JSONArray playlistArray = object.getJSONArray("result");
            for (int i = 0; i < playlistArray.length(); i++) {
                JSONObject currentObject = playlistArray.getJSONObject(i);
                VideoGroup videoGroup = new VideoGroup();
                videoGroup.setTitle(currentObject.getString("name"));

                ArrayList<VideoUrl> videoUrls = new ArrayList<>();
                JSONArray videoUrlArray = currentObject.getJSONArray("player");
                for (int j = 0; j < videoUrlArray.length(); j++) {
                    JSONObject videoUrlObject = videoUrlArray.getJSONObject(j);
                    VideoUrl videoUrl = new VideoUrl();
                    videoUrl.setName(videoUrlObject.getString("name"));
                    videoUrl.setUrl(videoUrlObject.getString("link"));
                    videoUrls.add(videoUrl);
                }

                videoGroup.setVideoUrls(videoUrls);
                list.add(videoGroup);
            }
            // The whole list is loaded in one call only after every entry parsed, so a bad entry
            // loads nothing. An empty result array passes an empty list.
            videoPlayer.loadMultipleVideo(list, 0, 0, 0);
        } catch (JSONException | IllegalArgumentException | NullPointerException e) {
            VPLAYERW.this.stopSelf();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        if (videoPlayer != null) {

            // Orientation is read from the service's current resources, not from newConfig.
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Landscape: the detail screen goes fullscreen and the player fills the screen;
                // lastSize takes the width.
                activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);

                activity.getWindow().getDecorView().invalidate();

                float height = ScreenUtils.getScreenHeight(this);
                float width = ScreenUtils.getScreenWidth(this);
                videoPlayer.getLayoutParams().height = (int) height;
                videoPlayer.getLayoutParams().width = (int) width;
                lastSize = (int) width;

            } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Portrait: the fullscreen bit is cleared through the window attributes, then
                // LAYOUT_NO_LIMITS is cleared too.
                WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
                attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                activity.getWindow().setAttributes(attrs);
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

                // 200dp converted to pixels; at density 2.0 this gives 400px of height, which also
                // becomes lastSize.
                float height = ScreenUtils.dpToPx(this, 200.0F);
                float width = ScreenUtils.getScreenWidth(this);

                videoPlayer.getLayoutParams().height = (int) height;
                videoPlayer.getLayoutParams().width = (int) width;
                lastSize = (int) height;
            }
        }
    }

    private void restoreOrientation() {

        // Acts only when landscape was requested, returning to portrait and SHRINK mode; any other
        // orientation is left as it is.
        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            videoPlayer.setPageType(MediaController.ScreenMode.SHRINK);
        }
    }

    private void startDlnaService() {
        // The manager is initialised before DLNAService starts.
        DLNAManager.getInstance().init();
        Intent intent = new Intent(getApplicationContext(), DLNAService.class);
        startService(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the overlay on every stop path: the close button, the player's close callback
        // and a failed parse.
        if (rootView != null) windowManager.removeView(rootView);
    }
}
