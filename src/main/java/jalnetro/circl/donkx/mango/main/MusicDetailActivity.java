/*
 * Shows the detail screen for one music item, starting from the launching intent's extras: id,
 * title, date, image address and an optional "open" value. It then fetches a JSON description and
 * fills text, images, background colour and ad slots from it. When "open" is set, loadDetails
 * first fetches that address and hands its URL-encoded response to loadVideo as the status;
 * otherwise loadVideo runs at once with a null status. The response sets downloadUrl, playUrl and
 * share, which the play button, download button and share menu read later. Bookmarks are written
 * through BookmarkDb under a category taken from the BMCAT table of the database opened at the end
 * of onCreate.
 */
package jalnetro.circl.donkx.mango.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import jalnetro.circl.donkx.AppTracker;
import jalnetro.circl.donkx.R;
import jalnetro.circl.donkx.external.volley.download.DownloadHelper;
import jalnetro.circl.donkx.external.volley.net.VolleyRequest;
import jalnetro.circl.donkx.external.volley.mob.AdStatusListener;
import jalnetro.circl.donkx.mango.db.BookmarkDb;
import jalnetro.circl.donkx.mango.db.DatabaseHelper;
import jalnetro.circl.donkx.mango.main.data.ApiUrls;
import jalnetro.circl.donkx.mango.main.util.AsyncImageLoader;
import jalnetro.circl.donkx.plx.PLAYERW;

public class MusicDetailActivity extends Activity{
	ProgressDialog progressDialog;
	/**
	 * downloadUrl, playUrl and share take their real values from loadVideo's response, and tag is
	 * the event label sent when that request is tracked.
	 */
	String videoId,title,date,url,downloadUrl, playUrl,open,share,tag="mp3652x";
	TextView titleView,descView,likeView,dateView,desc2View,dislikeView;
	ImageView image1View,image2View,image3View,image4View;
	ImageButton playButton;
	NativeExpressAdView nativeAdView;
	LinearLayout contentLayout;
	private BookmarkDb bookmarkDb;
	private Context context;
	/**
	 * Opened at the end of onCreate and read by addBookmark for the category names and counts in
	 * BMCAT.
	 */
	SQLiteDatabase database;
	private InterstitialAd interstitialAd;
	private AdView adView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cltmocmusicid);
		titleView = (TextView) findViewById(R.id.vidtitle);
		descView = (TextView) findViewById(R.id.des);
		desc2View = (TextView) findViewById(R.id.des2);
		likeView = (TextView) findViewById(R.id.like);
		dateView = (TextView) findViewById(R.id.date); 
		dislikeView = (TextView) findViewById(R.id.dlike);
		image1View=(ImageView) findViewById(R.id.musicimg1);
		image2View=(ImageView) findViewById(R.id.musicimg2);
		image3View=(ImageView) findViewById(R.id.musicimg3);
		image4View=(ImageView) findViewById(R.id.musicimg4);
        contentLayout=(LinearLayout) findViewById(R.id.layoutmusic);
		// With no extras, videoId, title, date, url and open all stay null, so loadVideo is called
		// with a null status and an id of "null".
		Bundle extras = getIntent().getExtras();
		context=this;
		share="";
		if(extras!=null) {
			videoId=extras.getString("vid");
			title=extras.getString("title");
			date=extras.getString("date");
			url=extras.getString("url");
			open=extras.getString("open");
			dateView.setText(date);
			titleView.setText(title);
		}
		adView=(AdView) findViewById(R.id.adView);
		nativeAdView=(NativeExpressAdView) findViewById(R.id.NativeMusic);
		// The banner is requested here but stays hidden until showBannerAd runs, which happens
		// when the response's "banner" value is "true".
		adView.setVisibility(View.GONE);
		adView.setAdListener(new AdStatusListener(this));
		AdRequest ads=new AdRequest.Builder().build();
		adView.loadAd(ads);
		playButton=(ImageButton) findViewById(R.id.imageButton);
		playButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only one stream plays at a time. A running PLAYERW is stopped and its static
				// player released and cleared before the new start.
				if(isServiceRunning(PLAYERW.class)) {
					PLAYERW.mediaPlayer.stop();
					PLAYERW.mediaPlayer.release();
					PLAYERW.mediaPlayer=null;
					Intent intent= new Intent(MusicDetailActivity.this, PLAYERW.class);
					stopService(intent); 
				}	
				// The title and stream address reach the service through static fields. playUrl is
				// null until a response arrives, so a tap before then starts the service with a
				// null address.
				PLAYERW.songTitle=title;
				PLAYERW.streamUrl=playUrl;
				Intent intent= new Intent(MusicDetailActivity.this, PLAYERW.class);
				startService(intent); 
				
				((AppTracker) getApplication()).trackEvent(MusicDetailActivity.this,"PLay", "Music",playUrl);
				Toast.makeText(getApplicationContext(), "Music Streaming Started ..Wait", Toast.LENGTH_LONG).show();
			}
		});
		Button downloadButton = (Button) findViewById(R.id.button);
		downloadButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// URLUtil.isValidUrl is false for null, so a tap before the response has set
				// downloadUrl shows the retry toast instead of downloading.
				if(URLUtil.isValidUrl(downloadUrl)) {
					DownloadHelper.download(downloadUrl,context);
				}else{
					Toast.makeText(MusicDetailActivity.this, "Try Again Or Use Latest Version or Clear Data From App Setting", Toast.LENGTH_LONG).show();
					}
				// A new interstitial is built on every tap, whether or not the download started.
				// It is shown from onAdLoaded only after loading finishes.
				interstitialAd=new InterstitialAd(context);
				interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
				interstitialAd.setAdListener(new AdStatusListener(context) {
					public void onAdLoaded() {
					super.onAdLoaded();
					if(interstitialAd.isLoaded()) {
					interstitialAd.show(); 
					((AppTracker) getApplication()).trackEvent(MusicDetailActivity.this,"XML", "INTERSTITIAL","SUCCESS");
					}}
					
					public void onAdFailedToLoad(int errorCode) {
						super.onAdFailedToLoad(errorCode);
					}});
				AdRequest ads=new AdRequest.Builder().build();
				interstitialAd.loadAd(ads);
				Toast.makeText(getApplicationContext(), "Download START NOW", Toast.LENGTH_LONG).show();
			}
		});
		// An empty or absent "open" value skips the extra request and loads the description
		// directly with a null status.
		if(open==null || open.isEmpty()) {
			loadVideo(videoId,null);
		}else {
			loadDetails();
		}
		// The intent's image address fills the first image at once. A successful response later
		// replaces it with its own "img1".
		new AsyncImageLoader(image1View).execute(url);
		database=new DatabaseHelper().open(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.cltmocvideoid, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result=false;
		switch(item.getItemId()){
		case R.id.share:
			shareVideo();
			result=true;
		break;
		case R.id.back:
			// This calls the superclass directly, so this class's onBackPressed toast and
			// progress-dialog dismissal are not run for this menu item.
			super.onBackPressed();
			result=true;
		break;
		case R.id.bookmark:
			addBookmark();
			result=true;
			break;
		default:
			result= super.onOptionsItemSelected(item);
		break;
		}
		return result;
	}

	private void shareVideo() {
		Intent sendIntent=new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		// An empty share base, whether never set or set to empty by the response, is replaced by a
		// fixed default before the links are built.
		if(share.isEmpty()) share="http://vvv.com";
		sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		// The id and image address are Base64-encoded with NO_WRAP so no line breaks enter the
		// link's query values; the title is appended as is. Both fields must be non-null here,
		// since getBytes on null throws.
		String v=Base64.encodeToString(videoId.getBytes(), Base64.NO_WRAP);
		String u=Base64.encodeToString(url.getBytes(), Base64.NO_WRAP);
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Watch/Download Video On "+getResources().getString(R.string.app_browser));
		sendIntent.putExtra(Intent.EXTRA_TEXT," Click On -> "+share+"/music/?app=app&id="+v+"&u="+u+"&t="+title+"  FREE\n"
					+"Watch/Play Online or Download Video FREE\n\n"
					+" if Link Not Work Then Install "+ getResources().getString(R.string.app_browser)+" Application "+
					"\n\n\n Click Here Get Application - "+share+"/app/?app=app&go=getit&id="+v+"&u="+u+"&t="+title+
					"\n Watch Unlimited Video On App");
		startActivity(Intent.createChooser(sendIntent, "Share Video!"));
	}
	
	
	/**
	 * Lists "Main Category(None)" first, followed by column 0 of each BMCAT row. The chosen entry
	 * decides the category stored with the bookmark and which row's count goes up. The cursor and
	 * BookmarkDb stay open until the dialog is dismissed.
	 */
	private void addBookmark() {
		if(videoId!=null) {
			String bookmarkTitle = (title!=null? title:"No Title....");
			bookmarkDb=new BookmarkDb(this);
			bookmarkDb.open();
			List<String> bookmarks = new ArrayList<String>();
			bookmarks.add("Main Category(None)");
			// The cursor must outlive this method because the dialog's click handler reads the
			// chosen row from it. It is closed in the dismiss listener.
			Cursor c=database.rawQuery("SELECT * FROM BMCAT", null);
			if(c.getCount()==0){
			}
			while (c.moveToNext()) {
				bookmarks.add(c.getString(0));
			}
			
			final CharSequence[] items = bookmarks.toArray(new String[ bookmarks.size() ]);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Select Bookmark Category For Add Video");
			builder.setItems(items, new DialogInterface.OnClickListener() {
			   public void onClick(DialogInterface dialog, int item) {
				   String category=items[item].toString();
				   if(category.equals("Main Category(None)")){
					   // The main entry stores the bookmark with a null category rather than its
					   // display text.
					   bookmarkDb.add(bookmarkTitle, videoId, date, url,"music",null);
				   }else{
				   bookmarkDb.add(bookmarkTitle, videoId, date, url,"music",category);
				   }
				   // The while loop left the cursor past the last row, so it is moved to the chosen
				   // category's row (item 0 is "Main Category(None)") before column 1 is read.
				   if (c.moveToPosition(item - 1)){
					   // Column 1 holds the count as text. For example, "4" becomes 5 and is
					   // written back as "5". Picking item 0 moves to position -1, which returns
					   // false, so no row is updated.
					   int count=Integer.parseInt(c.getString(1))+1;
					   database.execSQL("UPDATE BMCAT SET count=? WHERE cat=?", new Object[]{String.valueOf(count), category});
				   }
				   Toast.makeText(MusicDetailActivity.this, "Bookmark Added Category:"+category, Toast.LENGTH_SHORT).show();
			    	}
			});
			builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			   public void onDismiss(DialogInterface dialog) {
				   c.close();
				   bookmarkDb.close();
			   }
			});
			AlertDialog alert = builder.create();
			alert.show();	
		}else {
			Toast.makeText(MusicDetailActivity.this, "Not Valid For Bookmark", Toast.LENGTH_SHORT).show();
		}	
	}
	
    @SuppressLint("HandlerLeak")
	public void loadDetails(){
    	// Message 1 means the fetch failed and loads the description with status "error". Message
    	// 2 carries the response body, which is URL-encoded and passed on as the status.
    	Handler handler = new Handler() {
    		@Override
    		public void handleMessage(Message msg) {
    			switch (msg.what) {
    			case 1:
    				loadVideo(videoId, "error");
    				break;
    			case 2:
   					String result=(String)msg.obj;
    			String open=result;
				try {
					// For example, "a b&c" becomes "a+b%26c" so it can sit in the query string. If
					// encoding throws, the unencoded body is passed instead.
					open = URLEncoder.encode(result, "utf-8");
				} catch (UnsupportedEncodingException e) {}
   					loadVideo(videoId,open);
   					break;
    			default:
    				break;
    			}
    		}
    	};
    	// The "open" extra itself is used as the address fetched.
    	new VolleyRequest(handler).fetch(open);
    }



	@SuppressWarnings({ "HandlerLeak", "deprecation" })
	public void loadVideo(String vid,String status) {
         	// The id comes from the videoId field; vid is not read. A null status is
         	// concatenated as the text "null".
         	String urls=ApiUrls.BASE_URL+"?va="+730+"&app=main&des=html&id="+videoId+"&open="+status;
         	// The field holds only the latest dialog, and onBackPressed dismisses that one.
         	progressDialog = ProgressDialog.show(this, "", "Loading...");
         	Handler handler = new Handler() {
         		public void handleMessage(Message msg) {
					switch (msg.what) {
         			case 1:
						System.out.print("Failed");
						((Exception) msg.obj).printStackTrace();
						Toast.makeText(MusicDetailActivity.this, "Intenet/Wifi Net Disconnected\nCheck Network Setting", Toast.LENGTH_SHORT).show();
						progressDialog.dismiss();
						break;
         			case 2:
						// The dialog is dismissed before parsing so it closes even when the JSON
						// is malformed.
						progressDialog.dismiss();
         				String result=(String)msg.obj;
         				// The first missing key throws and skips the remaining steps in this
         				// block, though values already set are kept. This is why like, dlike, url
         				// and play come before the descriptions, colour and share.
         				try {
         					JSONObject jsonObject = new JSONObject(result);
         					likeView.setText(jsonObject.getString("like")); 
         					dislikeView.setText(jsonObject.getString("dlike"));
         					downloadUrl=jsonObject.getString("url");
         					playUrl=jsonObject.getString("play");
            				// Both descriptions arrive as Base64 HTML. They are decoded with the
            				// platform default charset and rendered with Html.fromHtml, and
            				// LinkMovementMethod makes their links tappable.
            				byte[] desc = Base64.decode(jsonObject.getString("des"), Base64.NO_WRAP);
            				String str = new String(desc);
        					descView.setText(Html.fromHtml(str));
        					descView.setLinksClickable(true);
        					descView.setMovementMethod(LinkMovementMethod.getInstance());
        					byte[] des2 = Base64.decode(jsonObject.getString("des2"), Base64.NO_WRAP);
        					String str2 = new String(des2);
        					desc2View.setText(Html.fromHtml(str2)); 
        					desc2View.setLinksClickable(true);
        					desc2View.setMovementMethod(LinkMovementMethod.getInstance());
        					if(jsonObject.getString("native").equals("true"))showNativeAd();
        					if(jsonObject.getString("banner").equals("true"))showBannerAd();
    						String color=jsonObject.getString("backcolor");
    						// Only the forms Color.parseColor accepts, #RRGGBB and #AARRGGBB, are
    						// passed to it; it throws on other text after "#".
    						if(color.matches("#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})")){
    						contentLayout.setBackgroundColor(Color.parseColor(color));	
    						}
        					share=jsonObject.getString("share");
         				} catch (JSONException e) {
         					e.printStackTrace();
         				}
         				try {
    						// The images sit in their own try so a missing image does not undo the
    						// text. A missing "img3" stops img3 and img4, while img1 and img2 have
    						// already started.
    						JSONObject jsonObject2 = new JSONObject(result).getJSONObject("img");
    						new AsyncImageLoader(image1View).execute(jsonObject2.getString("img1"));
    						new AsyncImageLoader(image2View).execute(jsonObject2.getString("img2"));
    						new AsyncImageLoader(image3View).execute(jsonObject2.getString("img3"));
    						new AsyncImageLoader(image4View).execute(jsonObject2.getString("img4"));
         				} catch (JSONException e) {
         					e.printStackTrace();
         				}
				try {
					// A response without "like" is treated as a failed load
					new JSONObject(result).getString("like"); 
					} catch (JSONException e) {
						e.printStackTrace();
					  	Toast.makeText(MusicDetailActivity.this, "Intenet/Wifi Net Slow Try Again", Toast.LENGTH_SHORT).show();
						// Closes the screen after the toast, going through this class's override
						// so the dialog is also dismissed.
						onBackPressed();
					}
         				break;	
         			default:
         				break;
         			}
         		}
         	};
         	// Back can cancel the loading dialog, but a touch outside it cannot.
         	progressDialog.setCancelable(true);
         	progressDialog.setCanceledOnTouchOutside(false);
			((AppTracker) getApplication()).trackEvent(this,"Stream", tag,urls);
         	new VolleyRequest(handler).fetch(urls);
     }

    public void onBackPressed() {
		Toast.makeText(this, "You Click on Back Button", Toast.LENGTH_SHORT).show();
		// A null dialog means loadVideo has not been called.
		if(progressDialog!=null) {
			if(progressDialog.isShowing()){
				progressDialog.dismiss();}
			}
		super.onBackPressed();
    }

	@Override
	protected void onResume() {
		super.onResume();
		}

	@Override
	protected void onPause() {
		super.onPause();
		}

	@Override
	protected void onStop() {
		super.onStop();
		}
	
    /**
     * Matches by fully qualified class name against the services the ActivityManager reports as
     * running.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
    	  ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
    	  for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
    	        if (serviceClass.getName().equals(service.service.getClassName())) {
    	                return true;
    	        }
    	  }
    	return false;
	}
    	
	/**
	 * Shows the banner and requests a fresh ad with a new listener, even though one was already
	 * requested in onCreate.
	 */
	public void showBannerAd(){
		adView.setVisibility(View.VISIBLE);
		adView.setAdListener(new AdStatusListener(this));
		AdRequest ads=new AdRequest.Builder().build();
		adView.loadAd(ads);
	}
	
	/**
	 * The native ad view becomes visible only once an ad loads, and is hidden again when loading
	 * fails or the ad is closed. The listener is attached after the load call.
	 */
	public void showNativeAd(){
		nativeAdView.loadAd(new AdRequest.Builder().build());
		nativeAdView.setAdListener(new AdListener() {
			public void onAdLoaded() {
				super.onAdLoaded();
		nativeAdView.setVisibility(View.VISIBLE);
			}
			
			public void onAdOpened() {
				super.onAdOpened();
			}
			
			public void onAdLeftApplication() {
				super.onAdLeftApplication();
			}

			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				nativeAdView.setVisibility(View.GONE);
			}

			public void onAdClosed() {
				super.onAdClosed();
				nativeAdView.setVisibility(View.GONE);
			}
		});
	}
}
