/*
 * Reads the video id, title, date, thumbnail url and an optional open url from the intent extras,
 * then requests the details. With an open url, that url is fetched first. Its body, url-encoded,
 * or "error" on failure, becomes the open parameter of the details request. The details reply
 * fills the playlist and the description and enables the two playlist-based buttons. The YouTube
 * button needs only the video id and works at once.
 */
package jalnetro.circl.donkx.mango.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import jalnetro.circl.donkx.R;
import jalnetro.circl.donkx.external.volley.net.VolleyRequest;
import jalnetro.circl.donkx.mango.main.data.ApiUrls;
import jalnetro.circl.donkx.mango.main.util.AsyncImageLoader;
import jalnetro.circl.donkx.mango.player.TPLAYR;
import jalnetro.circl.donkx.plx.PLAYER;
import jalnetro.circl.donkx.plx.VPLAYERW;

/**
 * Shows one video's details, fetched from ApiUrls.BASE_URL, and plays it in PLAYER, in the
 * floating VPLAYERW or in the YouTube player TPLAYR. The two play buttons stay disabled until the
 * response brings the Base64 playlist `play`.
 */
public class VideoDetailActivity extends Activity {
    /** The last created screen; VPLAYERW turns its orientation and window. */
    public static Activity current;
    /**
     * playlist stays null until loadVideo's reply sets it.
     */
    String videoId, open, playlist;
    TextView descView;
    View playButton, floatButton;

    @SuppressLint("HandlerLeak")
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each newly created screen replaces the previous one here.
        current = this;
        setContentView(R.layout.cltmocvideoid);
        Bundle extras = getIntent().getExtras();
        videoId = extras.getString("vid");
        open = extras.getString("open");
        ((TextView) findViewById(R.id.vidtitle)).setText(extras.getString("title"));
        ((TextView) findViewById(R.id.date)).setText(extras.getString("date"));
        new AsyncImageLoader((ImageView) findViewById(R.id.thumb)).execute(extras.getString("url"));
        descView = (TextView) findViewById(R.id.des);
        descView.setMovementMethod(LinkMovementMethod.getInstance());
        playButton = findViewById(R.id.play);
        playButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // PLAYER receives the Base64 playlist unchanged in the videourl extra.
                startActivity(new Intent(VideoDetailActivity.this, PLAYER.class).putExtra("videourl", playlist));
            }
        });
        floatButton = findViewById(R.id.play_float);
        floatButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // VPLAYERW reads these static fields, so they are set before startService.
                VPLAYERW.playlistData = playlist;
                VPLAYERW.activity = VideoDetailActivity.this;
                startService(new Intent(VideoDetailActivity.this, VPLAYERW.class));
            }
        });
        findViewById(R.id.play_yt).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(VideoDetailActivity.this, TPLAYR.class).putExtra("video", videoId));
            }
        });
        // As in MusicDetailActivity: with an "open" url its body is fetched first and passed on
        // url-encoded as the status ("error" when that fetch fails).
        if (open == null || open.isEmpty()) {
            // A null status is appended to the request url as the text "null".
            loadVideo(null);
        } else {
            new VolleyRequest(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Stays "error" unless the fetch succeeds (what 2) and the encoding works.
                    String status = "error";
                    if (msg.what == 2) {
                        try {
                            status = URLEncoder.encode((String) msg.obj, "utf-8");
                        } catch (UnsupportedEncodingException e) {}
                    }
                    loadVideo(status);
                }
            }).fetch(open);
        }
    }

    @SuppressLint("HandlerLeak")
    @SuppressWarnings("deprecation")
    void loadVideo(String status) {
        // In this reply what 1 means a network failure; any other value is treated as a reply
        // body.
        new VolleyRequest(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    Toast.makeText(VideoDetailActivity.this, R.string.cltmocvideo_net_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    JSONObject json = new JSONObject((String) msg.obj);
                    // Read only to require the key: a reply without "like" throws JSONException
                    // and gets the bad-reply toast, leaving the buttons disabled.
                    json.getString("like");
                    playlist = json.getString("play");
                    // The buttons are enabled only after playlist holds the reply's value.
                    playButton.setEnabled(true);
                    floatButton.setEnabled(true);
                    // des is Base64-encoded HTML; optString gives "" when the key is missing,
                    // which decodes to an empty description.
                    descView.setText(Html.fromHtml(new String(Base64.decode(json.optString("des"), Base64.NO_WRAP))));
                } catch (JSONException e) {
                    Toast.makeText(VideoDetailActivity.this, R.string.cltmocvideo_bad_reply, Toast.LENGTH_SHORT).show();
                }
            }
        }).fetch(ApiUrls.BASE_URL + "?va=730&app=main&des=html&id=" + videoId + "&open=" + status);
    }
}
