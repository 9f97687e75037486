/*
 * Video screen built around SuperVideoPlayer. onCreate picks a source from the intent, and playUrl
 * or playEncodedPlaylist turns it into a list of VideoGroup entries, each holding VideoUrl
 * sections. Either method loads that list from its first entry and switches to landscape with the
 * EXPAND page type. The player callback and onConfigurationChanged keep the requested orientation,
 * page type and player size in step. A DLNA service is started in onCreate and stopped in
 * onDestroy, and failure to build the list closes the screen through onBackPressed.
 */
package jalnetro.circl.donkx.plx;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.format.Formatter;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jalnetro.circl.donkx.R;
import jalnetro.circl.donkx.external.media.VideoFile;
import jalnetro.circl.donkx.external.media.VideoScanner;
import jalnetro.circl.donkx.external.volley.player.dlna.controller.DLNAManager;
import jalnetro.circl.donkx.external.volley.player.dlna.service.DLNAService;
import jalnetro.circl.donkx.external.volley.player.model.VideoGroup;
import jalnetro.circl.donkx.external.volley.player.model.VideoUrl;
import jalnetro.circl.donkx.external.volley.player.util.ScreenUtils;
import jalnetro.circl.donkx.external.volley.player.view.MediaController;
import jalnetro.circl.donkx.external.volley.player.view.SuperVideoPlayer;

/**
 * Plays either a Base64 JSON playlist passed as the "videourl" extra, a plain link passed there
 * with "offline" set to "false", or a single URI opened through the intent's data; the plain link
 * and the URI are followed by the video files found on the device.
 */
public class PLAYER extends AppCompatActivity {
    /**
     * Static reference to the most recently created instance. It is set in onCreate and not
     * cleared in this class, so other code can reach the running screen.
     */
    public static Activity instance;
    private SuperVideoPlayer videoPlayer;
    private View playButton;
    /**
     * Static copy of the player width in pixels, updated on each orientation change handled below.
     */
    public static int videoWidth;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the DLNA service that onCreate started.
        stopDlnaService();
    }

    @Override
    public void onConfigurationChanged(Configuration config){
        super.onConfigurationChanged(config);

        // There is nothing to resize before onCreate has found the player view.
        if(videoPlayer != null){
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                //横屏
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().getDecorView().invalidate();
                // In landscape the player takes the whole screen; for example, a 1920x1080 screen
                // gives a 1920 by 1080 layout.
                float vg_width = ScreenUtils.getScreenWidth(this);
                float vg_height = ScreenUtils.getScreenHeight(this);
                videoPlayer.getLayoutParams().height = (int)vg_height;
                videoPlayer.getLayoutParams().width = (int)vg_width;
                videoWidth = (int) vg_width;
            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                //竖屏
                //取消全屏
                WindowManager.LayoutParams attr = getWindow().getAttributes();
                // Only the fullscreen bit is cleared; other window flags keep their values.
                attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().setAttributes(attr);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                // 竖屏下设置高度为200dp
                float vg_width = ScreenUtils.getScreenWidth(this);
                // Portrait keeps the full width but uses a fixed 200dp height converted to pixels,
                // for example 600 px at a density of 3.
                float vg_height = ScreenUtils.dpToPx(this, 200);
                videoPlayer.getLayoutParams().height = (int)vg_height;
                videoPlayer.getLayoutParams().width = (int)vg_width;
                videoWidth = (int) vg_width;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.palprlactivity_main);
        videoPlayer = (SuperVideoPlayer)findViewById(R.id.video_player_item_1);
        playButton = findViewById(R.id.play_btn);
        // Assigned before any source is loaded, so outside code can reach this screen from the
        // start.
        instance = this;
        videoPlayer.setVideoPlayCallback(playerCallback);

        // The DLNA manager is initialised before its service is started.
        startDlnaService();
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        Bundle extras = getIntent().getExtras();

        // A videourl extra takes priority over the data URI. When there is neither, the screen is
        // closed straight away.
        if (extras != null && extras.getString("videourl") != null){
            String videoUrl = extras.getString("videourl");
            // Only the exact string "false" selects the plain-link path; a missing or different
            // offline value makes videourl be read as an encoded playlist.
            if ("false".equals(extras.getString("offline"))) playUrl(videoUrl);
            else playEncodedPlaylist(videoUrl);
        } else {
            String dataString = getIntent().getDataString();
            if(dataString != null){
                playUrl(dataString);
            } else {
                onBackPressed();
            }
        }
    }

    public void playUrl(final String url){
        try{
            playButton.setVisibility(View.GONE);
            videoPlayer.setVisibility(View.VISIBLE);
            videoPlayer.setAutoHideController(false);
            ArrayList<VideoGroup> videoGroupList = new ArrayList<VideoGroup>();

            // display file opened
            // Keeps the last path segment and cuts it at the first '?', '#' or '&'. For example
            // ".../clip.mp4?t=1#x" becomes "clip.mp4".
            String filename = url.substring(url.lastIndexOf('/') + 1);
            filename = filename.split("\\?")[0].split("#")[0].split("&")[0];

            VideoGroup videoGroup = new VideoGroup();
            VideoUrl section = new VideoUrl();
            ArrayList<VideoUrl> videoUrlList = new ArrayList<VideoUrl>();

            section.setName("Local");
            section.setUrl(url);
            // Only links starting with "http" keep the section's default online state; anything
            // else, such as a file path or content URI, is marked offline.
            if(!url.startsWith("http")){
                section.setOnline(false);
            }

            videoUrlList.add(section);

            // The opened link forms the first group, titled by its trimmed file name, so it is the
            // entry loaded at the start.
            videoGroup.setTitle(filename);
            videoGroup.setVideoUrls(videoUrlList);
            videoGroupList.add(videoGroup);

            //get files list
            ArrayList<VideoUrl> fileUrlList;
            // Every video found on the device is added after the opened link, so it can be picked
            // from the same list.
            ArrayList<VideoFile> videoList = VideoScanner.getVideos(this);
            for(int i=0;i<videoList.size();i++){
                VideoFile videoFile = videoList.get(i);
                VideoGroup fileGroup = new VideoGroup();
                fileGroup.setTitle(videoFile.getName());
                // Each scanned file becomes its own group, with the formatted file size as its
                // section name.
                String size = videoFile.getSize();
                try {
                    size = Formatter.formatShortFileSize(this, Long.parseLong(size));
                } catch (NumberFormatException e) {
                    // A size string that does not parse as a long is shown as it is.
                }
                VideoUrl fileSection = new VideoUrl();
                fileUrlList = new ArrayList<VideoUrl>();
                fileSection.setOnline(false);
                fileSection.setName(size);
                fileSection.setUrl(videoFile.getPath());
                fileUrlList.add(fileSection);
                fileGroup.setVideoUrls(fileUrlList);
                videoGroupList.add(fileGroup);
            }

            // The list is loaded only once it is complete, and playback starts from its first
            // group.
            videoPlayer.loadMultipleVideo(videoGroupList, 0, 0, 0);
            // Loading forces landscape and the expanded controller, the state that exitFullscreen
            // and onSwitchPageType later undo.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            videoPlayer.setPageType(MediaController.ScreenMode.EXPAND);
        } catch (Exception e){
            onBackPressed();
        }
    }

    public void playEncodedPlaylist(final String videoUrl){
        try {
            playButton.setVisibility(View.GONE);
            videoPlayer.setVisibility(View.VISIBLE);
            videoPlayer.setAutoHideController(false);

            // The decoded text must be an object with a "result" array. Each item there holds a
            // "name" and a "player" array of objects with "name" and "link"; each item becomes one
            // group, and each link becomes one section. A missing key raises JSONException.
            byte[] byteDatas = videoUrl.getBytes();
            byte[] decoded = Base64.decode(byteDatas, Base64.NO_WRAP);
            // The bytes are turned into text with the platform default charset, which is UTF-8 on
            // Android.
            String decodedStr = new String(decoded);
            JSONObject myJson = new JSONObject(decodedStr);
            ArrayList<VideoGroup> videoGroupList = new ArrayList<VideoGroup>();
            VideoGroup videoGroup;
            JSONArray result = myJson.getJSONArray("result");
            JSONObject group;
            for (int i = 0; i < result.length(); i++) {
                group = result.getJSONObject(i);
                videoGroup = new VideoGroup();
                videoGroup.setTitle(group.getString("name"));
                ArrayList<VideoUrl> videoUrlList = new ArrayList<VideoUrl>();
                JSONArray player = group.getJSONArray("player");
                for (int j = 0; j < player.length(); j++) {
                    VideoUrl section = new VideoUrl();
                    JSONObject link = player.getJSONObject(j);
                    section.setName(link.getString("name"));
                    section.setUrl(link.getString("link"));
                    // Sections built here keep VideoUrl's default online state, unlike those built
                    // in playUrl.
                    videoUrlList.add(section);
                }
                videoGroup.setVideoUrls(videoUrlList);
                videoGroupList.add(videoGroup);
            }
            videoPlayer.loadMultipleVideo(videoGroupList, 0, 0, 0);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            videoPlayer.setPageType(MediaController.ScreenMode.EXPAND);
        } catch (JSONException | IllegalArgumentException e) {
            // JSON and Base64 errors are caught here. They close the screen.
            onBackPressed();
            e.printStackTrace();
        }
    }

    private void exitFullscreen(){
        // Acts only when landscape was requested, so a call made in portrait leaves the page type
        // alone.
        if(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            videoPlayer.setPageType(MediaController.ScreenMode.SHRINK);
        }
    }

    /**
     * Registered with the player in onCreate; it keeps the requested orientation and the
     * controller's page type in step.
     */
    private SuperVideoPlayer.VideoPlayCallback playerCallback = new SuperVideoPlayer.VideoPlayCallback() {
        @Override
        public void onCloseVideo() {
            // Closing releases the player, shows the play button instead, returns to portrait and
            // then leaves the screen.
            videoPlayer.close();
            playButton.setVisibility(View.VISIBLE);
            videoPlayer.setVisibility(View.GONE);
            exitFullscreen();
            onBackPressed();
        }

        @Override
        public void onSwitchPageType() {
            // Toggles on the requested orientation, not the measured one; landscape pairs with
            // EXPAND and portrait with SHRINK.
            if(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                videoPlayer.setPageType(MediaController.ScreenMode.SHRINK);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                videoPlayer.setPageType(MediaController.ScreenMode.EXPAND);
            }
        }

        @Override
        public void onPlayFinish() {}
    };

    private void startDlnaService(){
        DLNAManager.getInstance().init();
        // The service is started with the application context; stopDlnaService stops it with an
        // intent for the same class.
        startService(new Intent(getApplicationContext(), DLNAService.class));
    }

    private void stopDlnaService(){
        stopService(new Intent(getApplicationContext(), DLNAService.class));
    }
}
