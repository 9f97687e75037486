/*
 * Plays an audio stream from the static streamUrl in a draggable overlay titled with the static
 * songTitle, so both must be set before the service starts. onCreate adds the overlay and wires
 * play/pause, close, dragging and an ad hidden after 30 seconds. It then calls preparePlayer,
 * which creates the shared static MediaPlayer and prepares it asynchronously. After a data source
 * is set, a Timer polls each second and a Handler refreshes the time labels and seek bar.
 * onDestroy removes the overlay, cancels the timer and releases any remaining player.
 */
package jalnetro.circl.donkx.plx;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import jalnetro.circl.donkx.R;
import jalnetro.circl.donkx.external.volley.PrefsStore;

public class PLAYERW extends Service implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, View.OnTouchListener {
    public static String streamUrl;
    public static String songTitle;
    /**
     * Static, so other code can change the status line while the service runs.
     */
    public static TextView statusView;
    /**
     * Static, so the player is shared outside this service. The close button releases it and
     * resets it to null.
     */
    public static MediaPlayer mediaPlayer = null;
    // declaring objects of Layout
    private WindowManager windowManager;
    View overlayView;
    private SeekBar progressBar;
    ToggleButton playPauseButton;
    private Boolean running = true;

    @Override
    public IBinder onBind(Intent intent)
    {
        running = false;
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //getting the widget layout from xml using layout inflater
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        overlayView = LayoutInflater.from(this).inflate(R.layout.micixplrwidget_layout, null);
        // Overlay sized to its content that never takes focus. It is anchored at the top left, at
        // x 0 and y 100 px, and the drag handler below changes x and y.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = 0;
        params.y = 100;
        windowManager.addView(overlayView, params);
        statusView = (TextView) overlayView.findViewById(R.id.status);
        progressBar = (SeekBar) overlayView.findViewById(R.id.progress);
        // Touches on the seek bar are handled by this service's onTouch.
        progressBar.setOnTouchListener(this);
        playPauseButton = (ToggleButton) overlayView.findViewById(R.id.playPauseButton);
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A checked toggle means paused and an unchecked one resumes; the status text and
                // its colour show which state is current.
                if (playPauseButton.isChecked()) {
                    if (mediaPlayer != null) {
                        mediaPlayer.pause();
                        statusView.setText("||(Pause)"+songTitle);
                        statusView.setTextColor(Color.parseColor("#ff6666"));
                    }
                } else {
                    if (mediaPlayer != null) {
                        mediaPlayer.start();
                        statusView.setText("\u25BA"+songTitle+"..");
                        statusView.setTextColor(Color.parseColor("#751aff"));
                    }
                }
            }
        });
        final ImageButton closeButton = (ImageButton)overlayView.findViewById(R.id.closebt);
        statusView.setText("(Loading)"+songTitle+"...wait");
        // Preparation starts as soon as the overlay exists, so streamUrl must already be set.
        preparePlayer(this,streamUrl);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                if (mediaPlayer != null) {
                    // Stops playback, releases the player and clears the shared reference before
                    // stopSelf, which leads to onDestroy removing the overlay.
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                stopSelf();
                Toast.makeText(getApplicationContext(), "Player is Close Long Press By You", Toast.LENGTH_LONG).show();
            }
        });
        //for moving the widget on touch and slide
        try{
        overlayView.setOnTouchListener(new View.OnTouchListener() {
            // This is the same params object that was added to the window, so changing it and
            // calling updateViewLayout moves the overlay.
            private WindowManager.LayoutParams layoutParams = params;
            private int startX;
            private int startY;
            private float touchX;
            private float touchY;


            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        //get the start position of the widget when interaction starts
                        startX = layoutParams.x;
                        startY = layoutParams.y;
                        //get touch coordinates
                        touchX = event.getRawX();
                        touchY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        //calculate new position with difference and update on the screen
                        layoutParams.x = startX + (int) (event.getRawX() - touchX);
                        layoutParams.y = startY + (int) (event.getRawY() - touchY);
                        windowManager.updateViewLayout(overlayView, layoutParams);
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                }
                return false;
            }
        });} catch (Exception e){

        }
        final AdView mAdView = (AdView) overlayView.findViewById(R.id.adView);
        final TextView countdownView = (TextView)overlayView.findViewById(R.id.countdown);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // reverse timer 30 seconds
        new CountDownTimer(30000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                countdownView.setText("Ad Close within :" + (millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                mAdView.destroy();
                mAdView.setVisibility(View.GONE);
                countdownView.setVisibility(View.GONE);
            }
        }.start();
    }

    public void preparePlayer(Context context, String path) {
        // Each call makes a new player and replaces the static reference.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC); // Use music stream
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnCompletionListener(this);
        final TextView startTimeView= (TextView)overlayView.findViewById(R.id.startt);
        final TextView totalTimeView= (TextView)overlayView.findViewById(R.id.totalt);
        // The Handler is bound to the thread that calls this method, the main thread when called
        // from onCreate. The timer thread therefore only sends a message, and the views are
        // updated here.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // A poll queued before the close button cleared the player has nothing to show.
                if (mediaPlayer == null) return;
                int mediaPos = mediaPlayer.getCurrentPosition();
                // Kept in a field so that onTouch can turn the seek bar's percentage into
                // milliseconds.
                duration = mediaPlayer.getDuration();
                totalTimeView.setText(formatTime(duration));
                startTimeView.setText(formatTime(mediaPos));
                // The progress bar is set only once a positive duration is known.
                if (duration > 0) {
                    int pos = percentOf(mediaPos,duration);
                    progressBar.setProgress(pos);
                }
            }
        };
        TimerTask currentProgressTask = new TimerTask() {
            @Override
            public void run() {
                // Polls only while playing and while the seek bar is not pressed, so the user's
                // drag is not overwritten.
                if (mediaPlayer != null && mediaPlayer.isPlaying() && !progressBar.isPressed()) {
                    handler.sendEmptyMessage(0);
                }
            }
        };
        Uri uri = Uri.parse(path);
        HashMap<String, String> headers = new HashMap<String, String>();
        // The User-Agent comes from the "agent" preference, with the system's http.agent property
        // as the fallback.
        headers.put("User-Agent", PrefsStore.readString(this, "agent",  System.getProperty("http.agent")));
        // A rejected source leaves the player idle, where prepareAsync would throw, so these return.
        try{
            mediaPlayer.setDataSource(context, uri,headers);
        } catch (IllegalArgumentException e) {
            Toast.makeText(getApplicationContext(), "not set the music correctly!", Toast.LENGTH_LONG).show();
            return;
        } catch (SecurityException e) {
            Toast.makeText(getApplicationContext(), "not set the music correctly!", Toast.LENGTH_LONG).show();
            return;
        }
        catch (IllegalStateException e) {
            Toast.makeText(getApplicationContext(), "not set the music correctly!", Toast.LENGTH_LONG).show();
            return;
        }
        catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "not set the music correctly!", Toast.LENGTH_LONG).show();
            return;
        }
        // Preparation runs in the background; playback begins in the prepared listener below.
        mediaPlayer.prepareAsync();
        // The first poll runs at once, then every 1000 ms until onDestroy cancels the timer.
        timer.schedule(currentProgressTask, 0, 1000);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                new SeekOnPreparedListener(0);
                statusView.setText("\u25BA "+songTitle);
                statusView.setTextColor(Color.parseColor("#66ff66"));
                // Playback starts as soon as preparation ends, from the beginning of the stream.
                player.start();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Toast.makeText(getApplicationContext(), "Music Play This Songs Error -Try Again Later or \nContact Us From Main Menu", Toast.LENGTH_LONG).show();
                // Returning false makes MediaPlayer call the completion listener next, which does
                // nothing here.
                return false;
            }
        });
    }

    @Override
    public void onCompletion(MediaPlayer player) {
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // percent is how much of the stream has buffered, drawn as the seek bar's secondary
        // progress.
        progressBar.setSecondaryProgress(percent);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.progress && mediaPlayer != null) {
            SeekBar sb = (SeekBar) v;
            // Progress runs from 0 to 100, so the target is that share of the duration. For
            // example, 250000 ms at progress 40 gives 2500 * 40 = 100000 ms; the integer division
            // drops up to 99 ms first.
            int playPositionInMilliseconds = (duration / 100) * sb.getProgress();
            mediaPlayer.seekTo(playPositionInMilliseconds);
        }
        return false;
    }



    /**
     * Hours appear only when non-zero; minutes are not padded, but seconds are. For example,
     * 3725000 ms gives "1:2:05" and 65000 ms gives "1:05".
     */
    public String formatTime(long millis) {
        int hours = (int) (millis / 3600000);
        int minutes = (int) (millis % 3600000) / 60000;
        int seconds = (int) (millis % 3600000 % 60000/1000);
        String secondsString = seconds < 10 ? "0" + seconds : "" + seconds;
        return (hours > 0 ? hours + ":" : "") + minutes + ":" + secondsString;
    }

    /**
     * Works in whole seconds; for example, 45000 of 180000 ms gives 45 / 180 * 100 = 25.
     */
    public int percentOf(long current, long total) {
        Double percent = 0.0;
        Integer totalSeconds = (int)(total/1000);
        Integer currentSeconds = (int)(current/1000);
        percent = ((currentSeconds + 0.0) / totalSeconds) * 100;
        return percent.intValue();
    }
    /**
     * Last duration read by the progress handler; it stays zero until the first poll.
     */
    int duration;
    /**
     * Created with the service, so each service instance has one timer, cancelled in onDestroy.
     */
    private Timer timer = new Timer();


    /**
     * Starts playback on preparation, then seeks to the stored position when it is above zero.
     */
    private final class SeekOnPreparedListener implements MediaPlayer.OnPreparedListener {

        private int seekPosition;

        public SeekOnPreparedListener(int seekPosition) {
            this.seekPosition = seekPosition;
        }

        @Override
        public void onPrepared(MediaPlayer player) {
            player.start();
            if (this.seekPosition > 0) {
                player.seekTo(this.seekPosition);
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the overlay that onCreate added to the window manager.
        if(overlayView != null) windowManager.removeView(overlayView);
        // The progress poll and a player the close button did not release end with the service.
        timer.cancel();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
