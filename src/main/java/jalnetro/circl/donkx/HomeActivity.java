/*
 * HomeActivity is the app's main screen and switches between two views by toggling visibility: a
 * RecyclerView list of items sent by a server, and an embedded web app in an AdvancedWebView.
 * fetchResults appends device and counter parameters to a request URL and hands it to
 * VolleyRequest, whose Handler messages report a wait, a failure (with one fallback to a backup
 * server) or a body. A body with a known scheme prefix runs an action; any other body goes to
 * parseSearchResponse, which stores server preferences, history and counters and then calls
 * showResults. Static fields (webView, prefs, designMode, perItemAd, bannerEnabled) are shared
 * with other classes, and setupWebView and setupRecyclerView must run in onCreate before any load
 * or fetch.
 */
package jalnetro.circl.donkx;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jalnetro.circl.donkx.external.volley.PrefsStore;
import jalnetro.circl.donkx.external.volley.mob.IpLocationFetcher;
import jalnetro.circl.donkx.external.volley.net.AppInit;
import jalnetro.circl.donkx.external.volley.net.VolleyRequest;
import jalnetro.circl.donkx.external.volley.download.DownloadHelper;
import jalnetro.circl.donkx.external.volley.tools.UrlOpener;
import jalnetro.circl.donkx.filemanager.ONETASKF;
import jalnetro.circl.donkx.mango.FrequentUseHandler;
import jalnetro.circl.donkx.mango.db.BookmarkDb;
import jalnetro.circl.donkx.mango.db.DatabaseHelper;
import jalnetro.circl.donkx.mango.db.view;
import jalnetro.circl.donkx.mango.main.AlarmReceiver;
import jalnetro.circl.donkx.mango.main.MusicDetailActivity;
import jalnetro.circl.donkx.mango.main.ShowSettingsActivity;
import jalnetro.circl.donkx.mango.main.VideoDetailActivity;
import jalnetro.circl.donkx.mango.main.adapter.BaseItemAdapter;
import jalnetro.circl.donkx.mango.main.adapter.HeaderFooterAdapter;
import jalnetro.circl.donkx.mango.main.adapter.ItemClickListener;
import jalnetro.circl.donkx.mango.main.adapter.ItemFactory;
import jalnetro.circl.donkx.mango.main.adapter.VideoListAdapter;
import jalnetro.circl.donkx.mango.main.data.ApiUrls;
import jalnetro.circl.donkx.mango.main.data.OnboardingHelper;
import jalnetro.circl.donkx.mango.main.data.VideoItem;
import jalnetro.circl.donkx.plx.PLAYER;
import jalnetro.circl.donkx.sheracooo.DownloadStarter;
import jalnetro.circl.donkx.sheracooo.DownloadUrl;
import jalnetro.circl.donkx.sheracooo.DownloadUtils;
import jalnetro.circl.donkx.sheracooo.WebBrowserActivity;
import jalnetro.circl.donkx.support.MAN;
import jalnetro.circl.donkx.wwebadv.AdvancedWebView;

/**
 * Acts as the navigation drawer's listener and as the AdvancedWebView listener; the web callbacks
 * near the end drive the shared progress dialog, error page and download prompt for the embedded
 * web app.
 */
public class HomeActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, AdvancedWebView.Listener {
    /**
     * Set to this instance in onCreate and passed to UrlOpener and to the preference writes in the
     * design dialog, so those calls reach the most recently created screen.
     */
    public static Activity activity;
    public static Context appContext;
    private Context context;
    private BookmarkDb bookmarkDb;
    CoordinatorLayout coordinator;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private BaseItemAdapter itemAdapter;
    private HeaderFooterAdapter listAdapter;
    Cursor cursor;
    /**
     * openCount mirrors the stored "m_c" counter and grows once per parsed response; rowCount is
     * the grid span count from "req_row"; layoutMode stays 0 here, so showResults keeps the layout
     * manager built in setupRecyclerView; uplinkIndex 1 forms the preference key "uplink1".
     */
    int openCount,rowCount,layoutMode,uplinkIndex=1;
    /**
     * lastUrl holds the full URL of the latest request so the retry button can repeat it; dateKey
     * is the two-digit day of month, such as "07", used both for the cached-list check and as the
     * key of a per-day counter.
     */
    String lastUrl,apx,requestLimit,info,rid,dateKey,searchQuery,searchType;
    /**
     * Copied from the "prefcheck" field of each parsed response and passed as the "pref" extra to
     * the detail screens on item click.
     */
    String prefCheck;
    long categoryId;
    ProgressDialog progressDialog;
    public static AdvancedWebView webView;
    FloatingActionButton fab;
    RelativeLayout webContainer;
    SQLiteDatabase database;
    public static SharedPreferences prefs;
    String appQueryParams;
    /**
     * webReady is set in setupWebView; webFabEnabled makes the floating button reload the web home
     * page; bannerEnabled starts true and drops to false after the first banner is added, so at
     * most one AdView is inserted per activity instance.
     */
    public static boolean webReady,webFabEnabled,bannerEnabled;
    /**
     * Defaults set in onCreate and overwritten by server responses: perItemAd from "PER_ITEM_AD"
     * when native ads are on, designMode from "desingf" or set to 2 when subscribed channels load.
     */
    public static int designMode,perItemAd;
    ImageButton retryButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cltmocnav_activity_main);
        activity=this;context=this;
        appContext=getApplicationContext();
        prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        retryButton= (ImageButton) findViewById(R.id.retry_btns);
        info=PrefsStore.readString(this,"info",null);
        designMode=0;
        // The parameter block starts with "&" because it is appended after a URL that already
        // carries a query; with info "abc" it reads
        // "&package=jalnetro.circl.donkx&v=1&a=1&info=abc", and a missing info value is
        // concatenated as the text "null".
        appQueryParams="&package=jalnetro.circl.donkx&v=1&a=1&info="+info;
        openCount= PrefsStore.readInt(this,"m_c",0);
        rid=PrefsStore.readString(this,"rid","");
        String up1= PrefsStore.readString(this,"uplink"+uplinkIndex,null);
        if(up1!=null&&!up1.equals("")){
            UrlOpener.open(activity,up1);
        }
        perItemAd=6;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
         coordinator = (CoordinatorLayout) findViewById(R.id.cordinator);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        bannerEnabled=true;
        apx= PrefsStore.readString(this,"apx","");
        // When no "apx" value is stored yet, a location lookup is started and the key is read
        // again; whatever is stored at that moment is sent as the "apx" header and query
        // parameter.
        if(apx.isEmpty()){
            IpLocationFetcher.fetchLocation();
            apx= PrefsStore.readString(this,"apx","");
        }
        webContainer=(RelativeLayout)findViewById(R.id.webapp);
        webView=(AdvancedWebView)webContainer.findViewById(R.id.webview);
         setupWebView();
        
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Enter Search Keyword (Search) ", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                webFabEnabled=PrefsStore.readBoolean(context,"webfab",false);
                if(webContainer.isShown()&&webFabEnabled){
                    // go to webapp home page on this click on fab
                    webView.loadUrl(getHomeUrl());
                }
                else {
                    // With the list showing, or the web flag off, the button opens the search
                    // dialog instead of reloading the web home page.
                    showSearchDialog(context);
                }

            }
        });
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
         ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.fopen, R.string.fclose);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

       NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Kept as a string because it is inserted into request URLs as the "limit" parameter; "20"
        // is used until the server or settings store another value.
        requestLimit= PrefsStore.readString(this,"req_content","20");
        layoutMode=0;
         setupRecyclerView();
        // Hides or shows the action bar according to the direction of the last scroll; see
        // scrollListener below.
        recyclerView.setOnScrollListener(scrollListener);
        if(PrefsStore.readBoolean(this,"web_theme",false)){
            // auto load web view home;
            loadWebApp("");
        }
        // openCount counts parsed responses, so until the first one arrives most drawer entries
        // and the floating button are hidden.
        if(openCount<1){
            hideMenuItems(navigationView);
        }
        if(openCount>3){
            // Runs only after more than three responses have been parsed across all sessions,
            // because openCount is the persisted "m_c" total.
            FrequentUseHandler.handle(this);
        }




    }

    /**
     * Switches to the web view and sets the web-app titles only when it is not already visible, so
     * repeated calls leave the subtitle set by the page title; an empty URL loads the stored home
     * page.
     */
    public void loadWebApp(String url){
        if(!webContainer.isShown()){
            recyclerView.setVisibility(View.GONE);
            webContainer.setVisibility(View.VISIBLE);
            getSupportActionBar().setTitle(getString(R.string.label)+"- WebApp Version");
            getSupportActionBar().setSubtitle("HOME WEBAPP");
        }
        // Example: loadWebApp("") loads the "webadvhome" preference, or the bundled index page
        // when none is stored.
        url=url.isEmpty()?getHomeUrl():url;
        webView.loadUrl(url);
    }



    /**
     * Like loadWebApp but titles the bar "Web Browsing..." and shows the URL as subtitle; the
     * subtitle is only set on the switch, after which page titles replace it.
     */
    public void loadWebBrowse(String url){
        if(!webContainer.isShown()){
            recyclerView.setVisibility(View.GONE);
            webContainer.setVisibility(View.VISIBLE);
            getSupportActionBar().setTitle("Web Browsing...");
            getSupportActionBar().setSubtitle(url);
        }
        webView.loadUrl(url);
    }
    /**
     * Loads into the shared web view without changing which view is visible.
     */
    public void loadUrl(String url){
        webView.loadUrl(url);
    }
    /**
     * Brings the list back into view; a non-empty argument is fetched with noError false, so a
     * failed request shows the retry button instead of trying the backup server.
     */
    public void showSearchResults(String query){
        if(!recyclerView.isShown()){
            recyclerView.setVisibility(View.VISIBLE);
            webContainer.setVisibility(View.GONE);
            getSupportActionBar().setTitle(getString(R.string.label)+"- App");
            getSupportActionBar().setSubtitle("Search...Video....");
        }
        if(!query.isEmpty()){
           fetchResults(query,false);
        }
    }

    public String getHomeUrl(){
        // Defaults to the bundled index page when no home URL has been stored.
        return PrefsStore.readString(appContext,"webadvhome","file:///android_asset/myasindex.html");
    }
    /**
     * Builds two lists in step from the web view's back/forward history, titles for display and
     * URLs for loading, so the index the user taps in the dialog picks the URL at the same
     * position.
     */
    public void showWebHistory(){
        List list=new ArrayList();
        List urlArr=new ArrayList();
        WebBackForwardList mWebBackForwardList = webView.copyBackForwardList();
        int size=mWebBackForwardList.getSize();
        for (int i=0;i<size; i++)
        {
            WebHistoryItem mWebHistoryItem = mWebBackForwardList.getItemAtIndex(i);
            urlArr.add(mWebHistoryItem.getUrl());
            list.add(mWebHistoryItem.getTitle());

        }
        // The arrays keep the history order, oldest entry first, so entry i in the dialog matches
        // uArr[i].
        final String[]tArr=(String[])list.toArray(new String[list.size()]);
        final String[]uArr=(String[])urlArr.toArray(new String[urlArr.size()]);
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle("History WebApp");
        builder.setItems(tArr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                webView.loadUrl(uArr[i]);
                showToast("Wait...Loading..");
            }
        });
        AlertDialog dialog=builder.create();
        dialog.show();
    }
    /**
     * Must run before any web load, because the progress dialog it creates is reused by
     * onProgressChanged and dismissed by onPageFinished.
     */
    public void setupWebView() {
        webReady=true;
        progressDialog=new ProgressDialog(this);
        webView.setListener(this,this);
        webView.setGeolocationEnabled(false);
        webView.setMixedContentAllowed(true);
        webView.setCookiesEnabled(true);
        webView.setThirdPartyCookiesEnabled(true);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                // A toast is shown once each page finishes loading.
                Toast.makeText(HomeActivity.this, "Finished loading", Toast.LENGTH_SHORT).show();

            }
        });
        webView.setWebChromeClient(new WebChromeClient(){

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The page title is wrapped in a green font tag and rendered as HTML in the action
                // bar subtitle.
                getSupportActionBar().setSubtitle(Html.fromHtml("<font color='#00FF00'>"+title+" </font>"));
            }
        });
        // These headers go with the web view's requests: the app's "apx" value, the same parameter
        // block appended to API URLs, and the package name as an app id.
        webView.addHttpHeader("X-Requested-With","");
        webView.addHttpHeader("apx",apx);
        webView.addHttpHeader("simple",appQueryParams);
        webView.addHttpHeader("appid","jalnetro.circl.donkx");

    }
      
    @Override
    public void onBackPressed() {
        DrawerLayout drawer =
                (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if(webContainer.isShown()){
                  webView.onBackPressed();
            }
            else{
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results are forwarded to the web view only while it is visible.
        if(webContainer.isShown()){
            webView.onActivityResult(requestCode, resultCode, intent);
        }
    }

    public void openDrawer() {
        DrawerLayout drawer =
                (DrawerLayout) findViewById(R.id.drawer_layout);
            // Opens the drawer from the left edge for the toolbar's menu button.
            drawer.openDrawer(Gravity.LEFT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.cltmocnav_main, menu);
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView)
                MenuItemCompat.getActionView(searchItem);


        // Submitting a query sends a search to the API and collapses the search field; typing
        // alone does nothing because onQueryTextChange returns false.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The raw query is kept for the subtitle before encoding; URLEncoder turns a space
                // into "+", so "cat video" is sent as "q=cat+video".
                searchQuery=query;
                try {
                    query = URLEncoder.encode(query, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
               // An action-bar search resets categoryId and sends type=0 and radio=null, unlike
               // the dialog search, which sends the spinner choices.
               categoryId=0;
                // noError is true, so a failed request is retried once against the backup server
                // and a successful JSON body is saved to search history.
                fetchResults(ApiUrls.searchUrl+"?q="+query.replace(" ","%20")+"&limit="+requestLimit+"&type=0&radio=null&on=actionbar",true);
                getSupportActionBar().setSubtitle("Search :" + searchQuery);
                searchView.setIconified(true);
                searchView.clearFocus();
                searchView.onActionViewCollapsed();
               // Collapsing the menu item is only done on API level 14 and above, where
               // collapseActionView exists.
               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    // for 14 api and above
                    searchItem.collapseActionView();
                }
                return true;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Settings and the menu button are handled here; any other item goes to the superclass,
        // whose answer is returned.
        boolean handled=true;
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            Intent newIntent = new Intent(this, ShowSettingsActivity.class);
            startActivity(newIntent);
        }
        else if(id==R.id.nav_main_menu){
            openDrawer();
        }
        else {
            handled = super.onOptionsItemSelected(item);
        }
         return handled;
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // Each branch reacts to one drawer entry; after the chain the drawer is closed and true is
        // returned for every item.
        if(id==R.id.nav_start){
            showToast("Enter Search Keyword (Search Video)\n");
            showSearchDialog(context);
        }
        else if(id==R.id.nav_dmanage){
            showToast("Download Manager..Start");
            startActivity(new Intent(this,DownloadManagerActivity.class));
        }
        else if(id==R.id.nav_setting){
            startActivity(new Intent(this,ShowSettingsActivity.class));
        }
        else if(id==R.id.nav_gallery){
            // With the web app visible the gallery entry shows web history; otherwise it shows
            // bookmark categories; either way the floating button is hidden.
            if(webContainer.isShown()){
             showWebHistory();
            }
            else{
                showBookmarkDialog();
            }

            fab.setVisibility(View.GONE);
        }
        else if(id==R.id.nav_subchnl){
            showSubscribedChannels();
             fab.setVisibility(View.GONE);
        }
        else if(id==R.id.nav_histroy){
                  // Same split as the gallery entry: web history while the web app is shown,
                  // stored search history otherwise.
                  if(webContainer.isShown()){
                      showWebHistory();
                  }
                      else{
                      showSearchHistory();
                  }
            fab.setVisibility(View.GONE);
        }

        else if(id==R.id.nav_set_instant){
            showViewTypeDialog();
        }
        else if (id == R.id.nav_topv) {
            // The three "top" entries differ only in the "cat" parameter: video, channel or more.
            fetchResults(ApiUrls.topUrl+"?cat=video&type=top",true);
        } else if (id == R.id.nav_filemanager) {
            startActivity(new Intent(this,ONETASKF.class));
        } else if (id == R.id.online_browser) {
            startActivity(new Intent(this,WebBrowserActivity.class));
        } else if (id == R.id.nav_topc) {
            fetchResults(ApiUrls.topUrl+"?cat=channel&type=top",true);
        } else if (id == R.id.nav_more) {
            fetchResults(ApiUrls.topUrl+"?cat=more&type=top",true);
        } else if (id == R.id.nav_bm_set) {
            startActivity(new Intent(this,view.class));
        } else if (id == R.id.nav_supp) {
            Intent supportIntent=new Intent(this,MAN.class);
            supportIntent.putExtra("from","web");
            startActivity(supportIntent);
            showToast("Contact US");
        }
        else if(id==R.id.nav_fb_like){
            // The browser screen reads the "web_custom" flag and the "web_u" address, so both are
            // written before it starts; the address is built from the stored "faceb" value.
            PrefsStore.saveBoolean(this,"web_custom",true);
            String facebook= PrefsStore.readString(this,"faceb","");
            PrefsStore.saveString(this,"web_u","https://touch.facebook.com/"+facebook);
            startActivity(new Intent(this,WebBrowserActivity.class));
        }

        else if(id==R.id.nav_exit){
            AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
            builder.setMessage(R.string.exit_confirmation_title);
            builder.setCancelable(false);
            builder.setTitle(R.string.exit_confirmation_summary);
            // Exit sends the user to the home screen, finishes this activity and ends the process
            // with System.exit.
            builder.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intents = new Intent(Intent.ACTION_MAIN);
                    intents.addCategory(Intent.CATEGORY_HOME);
                    intents.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intents);
                    finish();
                    System.exit(0);
                }
            });
            // Background posts a notification that reopens this screen and sends the user home
            // without finishing the activity.
            builder.setNegativeButton("Background", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showMinimizedNotification(context);
                    Intent intents = new Intent(Intent.ACTION_MAIN);
                    intents.addCategory(Intent.CATEGORY_HOME);
                    intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intents);
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }


        // Reached for every drawer item, including the ones that start other screens.
        DrawerLayout drawer =
                (DrawerLayout) findViewById(R.id.drawer_layout);
         drawer.closeDrawer(GravityCompat.START);
         return true;
    }
    /**
     * Sets up the list view, decides whether to show cached or live default results, reads
     * incoming intent data and opens the database; onCreate calls it after the action bar exists.
     */
    public void setupRecyclerView() {

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Code here executes on main thread after user presses button
                fetchResults(lastUrl,false);
                showToast("Start Retry Service");
                retryButton.setVisibility(View.GONE);
            }
        });
        getSupportActionBar().setTitle(getString(R.string.label)+"- Video Search, Download");
        getSupportActionBar().setSubtitle("Search Video");

          AppInit.init(this);
        info= PrefsStore.readString(this,"info",null);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // "req_row" is a string preference parsed as an int; a non-numeric value would throw
        // NumberFormatException here.
        rowCount=Integer.parseInt(PrefsStore.readString(this,"req_row","2"));
        // Zero rows means a single vertical list on white; any other value is the span count of a
        // vertical grid, for example "3" gives three columns.
        if(rowCount==0){
            recyclerView.setBackgroundColor(Color.WHITE);
            layoutManager=new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false);
        }
        else{
            recyclerView.setBackgroundResource(R.drawable.cltmocbgdialog);
            layoutManager = new GridLayoutManager(context, rowCount, LinearLayoutManager.VERTICAL,false);
        }
        // First launch only: schedule the daily alarm, clear the flag so this branch is not taken
        // again, and run onboarding; no default list is requested in this branch.
        if(PrefsStore.readBoolean(context,"my_first_time",true)){
            scheduleDailyAlarm();
            // only for first time
            PrefsStore.saveBoolean(context,"my_first_time",false);
            OnboardingHelper.onFirstLaunch();
        }
        else{
            Calendar c = Calendar.getInstance();
            // Formats the day of month, such as "07"; stored "toplast" equal to it means the
            // cached list for today is already saved under "stop".
            dateKey = new SimpleDateFormat("dd").format(c.getTime());
            //check if current day is changed
            String toplastGet= PrefsStore.readString(context,"toplast",null);
            if (dateKey.equals(toplastGet)){
                // load default top video from stored "stop" response
               parseSearchResponse(PrefsStore.readString(context,"stop","null"),false);
               ((AppTracker)getApplication()).trackEvent(this,"AlaramAct","Loaded","JSONFile");
            }
            else {
                // for live results from server
                fetchResults(ApiUrls.homeUrl + "?limit=" + requestLimit,true);
                // After a live request, a broadcast with "send_data" set to "manual" is sent to
                // the receiver action named here.
                Intent alarmBroadcast = new Intent("jalnetro.circl.donkx.broadcast.AlarmReceiver");
                Bundle values=new Bundle();
                values.putString("send_data","manual");
                alarmBroadcast.putExtras(values);
                sendBroadcast(alarmBroadcast);
                ((AppTracker)getApplication()).trackEvent(this,"AlaramAct","DATA","JSONFile");
            }
        }
         // Deep links and notification extras are handled after the default list request has been
         // sent.
         handleIntentData();
        // This database handle serves search history, bookmark categories and subscribed channels,
        // so those dialogs depend on this line having run.
        database = new DatabaseHelper().open(this);
        // "full_scr" hides the action bar; "full_bsb" sets the fullscreen window flag only below
        // API level 16.
        if(PrefsStore.readBoolean(this,"full_scr",false)){
            getSupportActionBar().hide();
        }
        if(PrefsStore.readBoolean(this,"full_bsb",false)){
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }
    /**
     * Hides most drawer entries and the floating button until the first response has been parsed.
     */
    private void hideMenuItems(NavigationView naviView){
        Menu nav_Menu = naviView.getMenu();
        // The browser entry is hidden only on the first call; the flag is then cleared, so on
        // later starts with openCount still below 1 the browser entry stays visible.
        if(PrefsStore.readBoolean(context,"my_first_web",true)){
            nav_Menu.findItem(R.id.online_browser).setVisible(false);
            PrefsStore.saveBoolean(context,"my_first_web",false);
        }
        nav_Menu.findItem(R.id.nav_start).setVisible(false);
        nav_Menu.findItem(R.id.nav_topv).setVisible(false);
        nav_Menu.findItem(R.id.nav_topc).setVisible(false);
        nav_Menu.findItem(R.id.nav_supp).setVisible(false);
        nav_Menu.findItem(R.id.nav_filemanager).setVisible(false);
        nav_Menu.findItem(R.id.nav_fb_like).setVisible(false);
        nav_Menu.findItem(R.id.nav_dmanage).setVisible(false);
        nav_Menu.findItem(R.id.nav_histroy).setVisible(false);
        nav_Menu.findItem(R.id.nav_subchnl).setVisible(false);
        nav_Menu.findItem(R.id.nav_more).setVisible(false);
        nav_Menu.findItem(R.id.nav_setting).setVisible(false);
        nav_Menu.findItem(R.id.nav_set_instant).setVisible(false);
        nav_Menu.findItem(R.id.nav_bm_set).setVisible(false);
        fab.setVisibility(View.GONE);
    }
    /**
     * Turns one JSON response into preference writes, counters, an optional history row and a list
     * of VideoItem objects. The getters used throw JSONException when a key is missing, which ends
     * parsing at that point and jumps to the catch block.
     */
    private void parseSearchResponse(String rawResponse,boolean noError){
        ArrayList<VideoItem> videoItems=new ArrayList<>();
        try {
            JSONObject baseObject =new JSONObject(rawResponse);
            boolean wakePref=baseObject.getBoolean("pref");
            // When "pref" is true, every key in "prefs" is written to preferences: a key starting
            // with "@" becomes a boolean with "@" removed, for example "@webfab":"true" stores
            // webfab=true, and any other key is stored as a string, for example "req_row":"3".
            if(wakePref){
                JSONObject prefObj=baseObject.getJSONObject("prefs");
                Iterator<?>keys=prefObj.keys();
                while(keys.hasNext()){
                    String key =(String)keys.next();
                    String prefValue=prefObj.getString(key);
                    if(key.startsWith("@")){
                        boolean value=prefValue.equals("true");
                        PrefsStore.saveBoolean(this,key.replace("@",""),value);
                    }else{
                       PrefsStore.saveString(this,key,prefValue);
                    }
                }
            }
            String type=baseObject.getString("type");
            // Only live responses record history: a row of the response's "history" name, the raw
            // JSON and a timestamp such as "07/Mar[6:35 PM]"; the search-history dialog later
            // replays the raw JSON from the second column.
            if(noError){
                String historyName=baseObject.getString("history");
                // store the response in the search history
                String dataString =new SimpleDateFormat("dd/MMM[h:mm a]").format(new Date());
                database.execSQL("INSERT INTO HISTORY VALUES(?,?,?);",
                        new Object[]{historyName, rawResponse, dataString});
            }
            //up-link checking
            String uplink=baseObject.getString("uplink");
            // An "uplink" value of "update" opens "upurl" and shows "uptitle" as a toast.
            if(uplink.equals("update")){
                UrlOpener.open(activity,baseObject.getString("upurl"));
                showToast(baseObject.getString("uptitle"));
            }
            String color=baseObject.getString("backcolor");
            // Only the forms parseColor takes: #RRGGBB and #AARRGGBB.
            if(color.matches("#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})")){
                recyclerView.setBackgroundColor(Color.parseColor(color));
            }

            JSONArray resultArray= baseObject.getJSONArray("result");
            // The top-level "type" is copied into every item; per item, "shr" becomes the
            // description, "dte" the date, "lnk" the link, "bm" the bookmark flag and "act" the
            // click action.
            for(int i=0;i<resultArray.length();i++){
                JSONObject resultObject=resultArray.getJSONObject(i);
                 VideoItem item=new VideoItem();
                item.setType(type);
                item.setTitle(resultObject.getString("title"));
                item.setDescription(resultObject.getString("shr"));
                item.setDate(resultObject.getString("dte"));
                item.setThumbnail(resultObject.getString("thumb"));
                item.setLink(resultObject.getString("lnk"));
                item.setBookmark(resultObject.getString("bm"));
                item.setAction(resultObject.getString("act")); // Next Page,external app ,main content.
                item.setOpen(resultObject.getString("open"));
                videoItems.add(item);
            }
            rid= PrefsStore.readString(this,"rid","");
            // The first server-issued "rid" is stored and kept; later responses do not replace it.
            if(rid.equals("")||rid.isEmpty()){
               PrefsStore.saveString(this,"rid",baseObject.getString("rid"));
            }
            // Both counters grow for every parsed response, including cached lists and history
            // replays: "m_c" as a total and a per-day count under the dateKey key.
            openCount= PrefsStore.readInt(this,"m_c",0);
            openCount=openCount+1;
            PrefsStore.saveInt(this,"m_c",openCount);
            int dayCount= PrefsStore.readInt(this,dateKey,0);
            dayCount=dayCount+1;
            PrefsStore.saveInt(this,dateKey,dayCount);
            String headerMessage="";
            String footerMessage="";
            if(baseObject.getBoolean("header")){
                // Header and footer texts arrive Base64 encoded without line wrapping and are
                // decoded to strings here; when the flag is false the message stays empty and no
                // header or footer is added.
                byte[] headBytes=Base64.decode(baseObject.getString("head").getBytes(),Base64.NO_WRAP);
                headerMessage=new String(headBytes);
            }
            if(baseObject.getBoolean("footer")){
                byte[] footBytes=Base64.decode(baseObject.getString("foot").getBytes(),Base64.NO_WRAP);
                footerMessage =new String(footBytes);

            }
            if(baseObject.getBoolean("nativead")){
                perItemAd=baseObject.getInt("PER_ITEM_AD");
            }
            if(baseObject.getBoolean("df")){
                designMode=baseObject.getInt("desingf");
            }
            // showBannerAd checks bannerEnabled before adding a view, and clearing it afterwards
            // means a second response with "banner" true adds nothing.
            if(baseObject.getBoolean("banner")){
                showBannerAd();
                bannerEnabled=false;
            }
            // Show Result
            showResults(videoItems,headerMessage,footerMessage,baseObject.getBoolean("nativead"));
            // The "show" and "close" counts from "adset" are stored with the "moads" flag on;
            // without web ads the flag is turned off.
            if(baseObject.getBoolean("webads")){
                PrefsStore.saveBoolean(context,"moads",true);
                JSONObject adSet=baseObject.getJSONObject("adset");
                PrefsStore.saveInt(context,"show",adSet.getInt("show"));
                PrefsStore.saveInt(context,"close",adSet.getInt("close"));

            }else{
                PrefsStore.saveBoolean(context,"moads",false);             
            }
            // A non-empty "webopenback" loads that address into the web view; the lines below
            // still bring the list to the front.
            String webnextPageURL=baseObject.getString("webopenback");
            if(!webnextPageURL.isEmpty()){
                loadUrl(webnextPageURL);
            }//show url on webview
            prefCheck=baseObject.getString("prefcheck");
            if(!recyclerView.isShown()){
                //if web is open and next page load from another button
                recyclerView.setVisibility(View.VISIBLE);
                webContainer.setVisibility(View.GONE);
            }
        }
        catch (JSONException jsoe){
             // Bodies starting with "null", such as the default for a missing cached list, are
             // ignored without an error; anything else shows the retry button, logs the URL and
             // shows an error toast.
             if(!rawResponse.startsWith("null")){
                 retryButton.setVisibility(View.VISIBLE);
                 ((AppTracker)getApplication()).trackEvent(this,"ERROR","JSON:"+lastUrl,jsoe.toString());
                 showToast("Error :(Parse Search Result)\n"+getString(R.string.note_c));
             }

        }
    }
    /**
     * Builds the full request URL, shows a progress dialog and starts an asynchronous request
     * whose result comes back through the Handler. noError true marks a first attempt: on failure
     * it switches to the backup server once, and on success the body is saved to history.
     */
    public void fetchResults(String url, final boolean noError) {
        // Example: with openCount 5, a day counter of 2, rid "r1" and apx "IN", the URL ends with
        // the parameter block then "&count=5&dc=2&rid=r1&apx=IN".
        final String finalUrl=url+appQueryParams+"&count="+openCount+"&dc="+PrefsStore.readInt(this,dateKey,0)+"&rid="+rid+"&apx="+apx;
        // Saved before the request so the retry button repeats exactly this URL.
        lastUrl=finalUrl;
        final ProgressDialog pd = ProgressDialog.show(this, "", noError?  "Loading..." : "Loading...Wait");
        // Created on the calling thread, so the messages are handled on the UI thread; what 0, 1
        // and 2 mean is set by VolleyRequest.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        showToast(getString(R.string.wait));
                        break;
                    case 1:
                        // On the first failure the same URL is retried with the primary server
                        // replaced by the backup one and noError false, so a second failure stops
                        // at the error dialog instead of looping; the already complete URL gets
                        // the parameter block appended again.
                        if (noError) {
                            pd.dismiss();
                            // retry once on the backup server
                            fetchResults(finalUrl.replace(ApiUrls.primaryServer,ApiUrls.backupServer),false);

                        } else {
                            retryButton.setVisibility(View.VISIBLE);
                            pd.dismiss();
                            showToast(getString(R.string.note_d));
                            showNetworkErrorDialog();
                        }
                        break;
                    case 2:
                        pd.dismiss();
                        retryButton.setVisibility(View.GONE);
                        fab.setVisibility(View.VISIBLE);//floating action button
                        // The body is routed by its prefix; the prefixes are distinct, so at most
                        // one branch matches, and a body with none of them is parsed as JSON.
                        String value = (String) msg.obj;
                        if(value.startsWith("update://")){
                            value=value.replace("update://","http://");
                            // The rewritten address is stored under "uplink1", opened now, and
                            // reopened by onCreate on later starts; it is read back from the
                            // default shared preferences, falling back to ApiUrls.updateUrl.
                            PrefsStore.saveString(context,"uplink"+uplinkIndex,value);
                            UrlOpener.open(HomeActivity.activity,
                                    prefs.getString("uplink"+uplinkIndex,ApiUrls.updateUrl));

                        }
                        else if(value.startsWith("theme://")){
                            PrefsStore.saveBoolean(HomeActivity.this,"web_theme",true);
                            PrefsStore.saveBoolean(context,"webfab",true);
                            webFabEnabled=true;
                            // switch from recycler view into web view;
                            loadWebApp("");
                            showToast(value.replace("theme://",""));
                        }
                         else if(value.startsWith("intent://")){
                            value=value.replace("intent://","");
                            launchAppFromJson(value);
                        }
                        else if(value.startsWith("actv://")){
                            Intent intent=new Intent(Intent.ACTION_VIEW);
                            Uri data=Uri.parse(value.replace("actv://",""));
                            intent.setData(data);
                            startActivity(intent);
                        }
                        else if(value.startsWith("open://")){
                            // Webview Show
                            PrefsStore.saveBoolean(HomeActivity.this,"web_custom",true);
                            PrefsStore.saveString(HomeActivity.this,"web_u",value.replace("open://","http://"));
                            startActivity(new Intent(HomeActivity.this,WebBrowserActivity.class));
                       }
                        else if(value.startsWith("webapp://")){
                            loadWebApp(value.replace("webapp://","http://"));
                        }
                        else if(value.startsWith("plays://")){
                            loadWebBrowse(value.replace("plays://", "http://"));
                        }
                        else {
                            // A plain body is parsed with noError true, so it is also stored in
                            // search history.
                            parseSearchResponse(value,true);
                        }
                        break;
                }
            }
        };
        // Back can dismiss the progress dialog, but a touch outside it cannot.
        pd.setCancelable(true);
        pd.setCanceledOnTouchOutside(false);
        ((AppTracker)getApplication()).trackEvent(this,"SEARCHACT","Stream",url);
        // The request starts only after the Handler and dialog are ready, because VolleyRequest
        // reports to this Handler.
        new VolleyRequest(handler).fetch(finalUrl);
    }
    /**
     * Shown after the backup attempt also fails; the Setting button opens the system Wi-Fi picker
     * through its action string.
     */
    public void showNetworkErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Internet Network Error");
        builder.setMessage("Click On Setting For Go To Internet Setting!")
                .setCancelable(false)
                .setPositiveButton("Setting", new DialogInterface.OnClickListener() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                       startActivity(new Intent("android.net.wifi.PICK_WIFI_NETWORK"));
                    }
                })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {

                            public void onClick(final DialogInterface dialog, final int id) {

                                dialog.cancel();

                            }
                        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    public void showBookmarkDialog() {
        // Two lists are kept in step: listItem holds the keys used on click, labelItem the shown
        // text, so a row ("Music","4") shows "Music (4)" and looks up "Music".
        final List listItem = new ArrayList();
        final List labelItem =new ArrayList();
        listItem.add("All Boomark Video");
        labelItem.add("All Boomark Video");
        Cursor cursor= database.rawQuery("SELECT * FROM BMCAT",null);
        if(cursor.getCount()==0){
        }
        while (cursor.moveToNext()){
           listItem.add(cursor.getString(0));
           labelItem.add(cursor.getString(0)+" ("+cursor.getString(1)+")");
        }
        cursor.close();

        // The fixed first and last entries are matched by their text, so a category with exactly
        // one of these names would run that action instead of listing it.
        listItem.add("Add New Category( + )");
        labelItem.add("Add New Category( + )");

        final String[]labelArr=(String[])labelItem.toArray(new String[labelItem.size()]);
        final String[]listArr=(String[])listItem.toArray(new String[listItem.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("BookMark Category");
        builder.setItems(labelArr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String uquery = listArr[i];
                if(uquery.equals("Add New Category( + )")){
                    showAddCategoryDialog();
                }
                else if(uquery.equals("All Boomark Video")){
                    // null asks loadBookmarks for every bookmark instead of one category.
                    showBookmarks(null);
                }
                else {
                    showBookmarks(uquery);
                }
            }
        });


        AlertDialog alert1 =builder.create();
        alert1.show();
    }
    public void showSearchHistory(){
        final List labelItem=new ArrayList();
        final List querylist= new ArrayList();
        // Position 0 is always the clear entry; each stored row shows as "name(date)" and is
        // paired with its raw JSON response.
        Cursor cursor= database.rawQuery("SELECT * FROM HISTORY",null);
        labelItem.add("** Clear History");
        querylist.add("** Clear History");
        // With no rows only a toast appears; the dialog is built only when there is history to
        // show.
        if(cursor.getCount()==0){
          showToast("No Search History records found");
        }
        else {
            while (cursor.moveToNext()) {
                labelItem.add(cursor.getString(0) + "(" + cursor.getString(2) + ")");
                querylist.add(cursor.getString(1));
            }
            final String[] labelArr = (String[]) labelItem.toArray(new String[labelItem.size()]);
            final String[] qArr = (String[]) querylist.toArray(new String[querylist.size()]);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Search History");
            builder.setItems(labelArr, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    String label = labelArr[i];
                    if (label.equals("** Clear History")) {
                        // Deletes all rows; a dialog already open is not refreshed, so the next
                        // call shows the empty state.
                        database.execSQL("DELETE FROM HISTORY");
                        showToast("Success Fully Delete Histroy");
                    } else {
                        String uquery = qArr[i];
                        // Replays the stored response with noError false, so viewing history does
                        // not add a new history row.
                        parseSearchResponse(uquery,false);
                    }
                }
            });

          AlertDialog alert1 =builder.create();
            alert1.show();
        }
        cursor.close();
    }
    public void showAddCategoryDialog(){
// Use an EditText view to get user input.
        final EditText input = new EditText(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Create Bookmark Category");
        builder.setMessage("Enter New Bookmark Category Name");
        builder.setView(input);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String result=input.getText().toString();
                try {
                    // A new category starts with the count '0'; an insert rejected by the table,
                    // for example a duplicate name, raises SQLiteException and only a toast is
                    // shown.
                    database.execSQL("INSERT INTO BMCAT VALUES(?,'0');", new Object[]{result});
                    showToast("Successfully Added Category:, "+result+"!");
                }
                catch (SQLiteException sqle){
                    showToast("Category Not Added (it may exist already):, "+result+"!");
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        });

        builder.show();
    }


    /**
     * Shows bookmarks as a list without header, footer or native ads; an empty result still
     * replaces the current list with an empty one.
     */
    public void showBookmarks(String catName){
        getSupportActionBar().setSubtitle("Content :"+"Bookmarks");
        retryButton.setVisibility(View.GONE);
        showResults(loadBookmarks(catName),"","",false);
    }
    private ArrayList<VideoItem> loadBookmarks(String catName) {
        ArrayList<VideoItem> videoItems=new ArrayList<>();
         // A new BookmarkDb is opened on each call and closed before returning, and the cursor is
         // kept in the shared field.
         bookmarkDb = new BookmarkDb(this); bookmarkDb.open();
        if(catName==null){
            cursor = bookmarkDb.getAll();
        }
        else {
            cursor = bookmarkDb.getByCategory(catName);
        }
        if(cursor.moveToFirst()){
            do{
                // Stored columns map to item fields: "sid" becomes the title, "sname" the link,
                // "sroll" both the type and the date, and "shr" goes in the description.
                String sid=cursor.getString(cursor.getColumnIndex("sid"));
                String sname=cursor.getString(cursor.getColumnIndex("sname"));
                String shr=cursor.getString(cursor.getColumnIndex("shr"));
                String thumb = cursor.getString(cursor.getColumnIndex("thumb"));
                String sroll=cursor.getString(cursor.getColumnIndex("sroll"));
                VideoItem item=new VideoItem();
                item.setType(sroll);
                item.setTitle(sid);
                item.setDescription("Your Bookmark List -"+shr);
                item.setDate(sroll);
                item.setThumbnail(thumb);
                item.setLink(sname);
                item.setBookmark("null");
                // Action "null" and a type from "sroll" send a click to the music or video detail
                // screen, depending on that type.
                item.setAction("null");
                item.setOpen("");
                videoItems.add(item);
            } while (cursor.moveToNext());
            ((AppTracker)getApplication()).trackEvent(this,"Bookmark","OfflinePage","Bookmark");
      }
        else {
            // An empty bookmark set shows the retry button and a toast.
            retryButton.setVisibility(View.VISIBLE);
            showToast("Bookmark Is Empty");
        }
        cursor.close();
        bookmarkDb.close();

        return videoItems;
    }
    public void showSubscribedChannels(){
        getSupportActionBar().setSubtitle("Subcribed :"+"Channels By You");
        retryButton.setVisibility(View.GONE);
        showResults(loadChannels(),"","",false);
    }
    private ArrayList<VideoItem> loadChannels() {
        ArrayList<VideoItem> videoItems=new ArrayList<>();
        // Channel rows are read by column position: 0 the name, 1 the id and 2 the description.
        Cursor cur= database.rawQuery("SELECT * FROM Channel",null);
        boolean wake=true;
         if(cur.getCount()==0){
              retryButton.setVisibility(View.VISIBLE);
              showToast("Your Are Not Subcribed Any Channel");
             wake=false;
        }
        while (cur.moveToNext()){
            String name=cur.getString(0);
            String id=cur.getString(1);
            String desc=cur.getString(2);
            VideoItem item=new VideoItem();
            item.setType("null");
            item.setTitle(name);
            item.setDescription(desc);
            item.setDate("Channel");
            // The thumbnail and link are built from the channel id on the base API address, and
            // action "next" makes a click fetch that link with noError false.
            item.setThumbnail(ApiUrls.baseUrl+"/img/cs.php?id="+id); //making channel image url ;
            item.setLink(ApiUrls.baseUrl+"/subc.php?id="+id);
            item.setBookmark("null");
            item.setAction("next"); // Sub channel for another function;
            item.setOpen("");
            videoItems.add(item);
        }
        cur.close();
       // When at least one channel exists, designMode becomes 2 for the adapters that read it.
       if(wake){
           ((AppTracker)getApplication()).trackEvent(this,"SubChannles","OfflinePage","Bookmark");
           designMode=2;
       }


        return videoItems;
    }
     
    public void showToast(String msg){
        Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
    }
    /**
     * Builds a translucent search dialog; the radio buttons set searchType and the main spinner's
     * list, and the search button builds the query URL from the text and every spinner choice.
     */
    private void showSearchDialog(Context cntext) {
        // Reset on each opening so a search without touching the radio buttons sends the text
        // "null" as radio.
        searchType=null;
        final Dialog dialog = new Dialog(HomeActivity.this,android.R.style.Theme_Translucent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.cltmocsearch);

        final EditText text = (EditText) dialog.findViewById(R.id.sbox);
        final Spinner spinner =(Spinner) dialog.findViewById(R.id.option);
        ArrayAdapter<String>adapter=new ArrayAdapter<>(this,android.R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.country_arrays));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        Button search = (Button) dialog.findViewById(R.id.btnsearch);
        Button cancelBtn= (Button) dialog.findViewById(R.id.btncancel);
        Button keypadBtn=(Button) dialog.findViewById(R.id.keypad);
        final RadioGroup selectionGroup= (RadioGroup) dialog.findViewById(R.id.radiogroup);
        final ImageButton expandBtn= (ImageButton) dialog.findViewById(R.id.expands);
        final LinearLayout advanceLayout=(LinearLayout) dialog.findViewById(R.id.advance);
        advanceLayout.setVisibility(View.GONE);
        final Spinner durationSpinner=(Spinner)dialog.findViewById(R.id.duration);
         //Spinner for Advanced Search
         final Spinner opt2=(Spinner)dialog.findViewById(R.id.option2);
         final Spinner opt3=(Spinner)dialog.findViewById(R.id.option3);
         final Spinner opt4=(Spinner)dialog.findViewById(R.id.option4);


        expandBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(advanceLayout.getVisibility()==View.VISIBLE){
                    advanceLayout.setVisibility(View.GONE);
                    expandBtn.setImageResource(R.drawable.cltmocarrow_down);
                }
                else {
                    advanceLayout.setVisibility(View.VISIBLE);
                    expandBtn.setImageResource(R.drawable.cltmocarrow_up);

                }
            }
        });

        selectionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // The checked button is found to label the toast; the switch uses the id passed
                // in.
                int selectedId=selectionGroup.getCheckedRadioButtonId();
                RadioButton radioButton=(RadioButton)dialog.findViewById(selectedId);
                switch (i){
                    case R.id.radioButton17:
                        // The first choice keeps the advanced filters available; the other three
                        // hide them and set searchType to "1", "2" or "3", each with its own
                        // spinner list.
                        searchType=null;
                        expandBtn.setVisibility(View.VISIBLE);
                        showToast(getString(R.string.radio_msg)+radioButton.getText().toString());
                        ArrayAdapter<String>adapter1=new ArrayAdapter<>(HomeActivity.this,android.R.layout.simple_spinner_item,
                                getResources().getStringArray(R.array.country_arrays));
                        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinner.setAdapter(adapter1);
                        break;

                    case R.id.radioButton18:
                        searchType="1";
                        expandBtn.setVisibility(View.GONE);
                        advanceLayout.setVisibility(View.GONE);
                        showToast(getString(R.string.radio_msg)+radioButton.getText().toString()+" Videos");
                        ArrayAdapter<String>adapter2=new ArrayAdapter<>(HomeActivity.this,android.R.layout.simple_spinner_item,
                                getResources().getStringArray(R.array.channel_arrays));
                        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinner.setAdapter(adapter2);
                        break;

                    case R.id.radioButton19:
                        searchType="2";
                        expandBtn.setVisibility(View.GONE);
                        advanceLayout.setVisibility(View.GONE);
                        showToast(getString(R.string.radio_msg)+radioButton.getText().toString()+" Videos");
                        ArrayAdapter<String>adapter3=new ArrayAdapter<>(HomeActivity.this,android.R.layout.simple_spinner_item,
                                getResources().getStringArray(R.array.country_arrays));
                        adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinner.setAdapter(adapter3);
                        break;

                    case R.id.radioButton20:
                        searchType="3";
                        expandBtn.setVisibility(View.GONE);
                        advanceLayout.setVisibility(View.GONE);
                        showToast(getString(R.string.radio_msg)+radioButton.getText().toString()+" Mp3");
                        ArrayAdapter<String>adapter4=new ArrayAdapter<>(HomeActivity.this,android.R.layout.simple_spinner_item,
                                getResources().getStringArray(R.array.musjokekzarrays));
                        adapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinner.setAdapter(adapter4);
                        break;
                }
            }
        });
        keypadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

            }
        });


        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Surrounding spaces are trimmed before the query is shown and encoded.
                searchQuery=text.getText().toString().trim();
                String appendQuery="";
                long opt4Id,opt3Id,opt2Id,durationId;
                // Spinners backed by ArrayAdapter return the position as the item id, so each
                // value below is the index of the chosen entry.
                opt4Id= opt4.getSelectedItemId();
                durationId=durationSpinner.getSelectedItemId();
                opt3Id=opt3.getSelectedItemId();
                opt2Id=opt2.getSelectedItemId();

                // Index 0 of each filter adds nothing; a chosen duration is turned into its value
                // from the "dfiltervalue" array, while category and country are sent as indexes.
                // Example: duration 2 and country 5 give "&dur=" plus that array's third entry,
                // then "&co=5".
                if((int)durationId !=0){
                    String[]values= getResources().getStringArray(R.array.dfiltervalue);
                    appendQuery="&dur="+values[(int)durationId];
                }
                if((int)opt3Id!=0){
                    appendQuery=appendQuery+"&cat="+opt3Id;
                }
                if((int)opt2Id!=0){
                    appendQuery=appendQuery+"&co="+opt2Id;
                }

                showToast("Loading Wait : \n Search : "+searchQuery+"\n"+"("+spinner.getSelectedItem()+") Result");
                 getSupportActionBar().setSubtitle("Search :" + searchQuery);
                // The main spinner's index is stored and sent as the "type" parameter; "time" is
                // always sent, even when its index is 0.
                categoryId=spinner.getSelectedItemId();
                try {
                    searchQuery = URLEncoder.encode(searchQuery, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }

                // URLEncoder has already turned spaces into "+", so the search is sent with
                // noError true and the dialog closes straight after.
                fetchResults(ApiUrls.searchUrl+"?q="+searchQuery.replace(" ","%20")+"&limit="+requestLimit+"&radio="+searchType+"&type="+spinner.getSelectedItemId()+"&on=popup&time="+opt4Id+appendQuery,true);
                dialog.dismiss();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }


    /**
     * Lets the user pick a layout for the current list: the spinner selects linear or grid, and
     * its index doubles as the grid span count.
     */
    private void showViewTypeDialog() {
        final Dialog dialog = new Dialog(HomeActivity.this,android.R.style.Theme_Translucent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.cltmocrecyclerviewer_popup_viewtypechange);
        dialog.setCanceledOnTouchOutside(true);
        final Spinner spinner =(Spinner)dialog.findViewById(R.id.option);
        // Starts at position 1, so the grid buttons are shown first.
        spinner.setSelection(1);
        final ImageButton btn1=(ImageButton)dialog.findViewById(R.id.button1);
        final ImageButton btn2=(ImageButton)dialog.findViewById(R.id.button2);
        final ImageButton btn3=(ImageButton)dialog.findViewById(R.id.button3);
        final ImageButton btn4=(ImageButton)dialog.findViewById(R.id.button4);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
               // Position 0 shows only the linear buttons; any other position shows the grid
               // buttons, so a grid is never built with a span count of 0 from this dialog.
               if(i==0){
                   btn1.setVisibility(View.GONE);
                   btn2.setVisibility(View.GONE);
                   btn3.setVisibility(View.VISIBLE);
                   btn4.setVisibility(View.VISIBLE);
               }
                else {
                   btn3.setVisibility(View.GONE);
                   btn4.setVisibility(View.GONE);
                   btn1.setVisibility(View.VISIBLE);
                   btn2.setVisibility(View.VISIBLE);
               }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long row=spinner.getSelectedItemId();
                // Type 9 falls to the default vertical grid case; the choice is not stored in
                // layoutMode, so the next showResults puts back the manager built in
                // setupRecyclerView.
                setLayoutType(9, (int)row);
                dialog.dismiss();
            }
        });
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long row=spinner.getSelectedItemId();
                setLayoutType(1, (int)row);
                dialog.dismiss();
            }
        });
        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long row=spinner.getSelectedItemId(); //HOrizontal
                // The linear types ignore the row argument.
                setLayoutType(3, (int)row);
                dialog.dismiss();
            }
        });
        btn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long row=spinner.getSelectedItemId();//Vertical Linear
                setLayoutType(4, (int)row);
                dialog.dismiss();
            }
        });

         // design Support
        final Button desingButton=(Button)dialog.findViewById(R.id.button5);
        final LinearLayout linearLayout=(LinearLayout)dialog.findViewById(R.id.desingchange);
        linearLayout.setVisibility(View.GONE);

        desingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                linearLayout.setVisibility(View.VISIBLE);
                desingButton.setVisibility(View.GONE);
            }
        });
        ImageButton desingOne=(ImageButton)dialog.findViewById(R.id.desing1);
        ImageButton desingTwo=(ImageButton)dialog.findViewById(R.id.desing2);
        desingOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                linearLayout.setVisibility(View.GONE);
                desingButton.setVisibility(View.VISIBLE);
                // The design choice is only saved as the "desing_row" preference here, with "0"
                // for the first design and "1" for the second; the current list is not redrawn.
                PrefsStore.saveString(HomeActivity.activity,"desing_row","0");
            }
        });
        desingTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                linearLayout.setVisibility(View.GONE);
                desingButton.setVisibility(View.VISIBLE);
                PrefsStore.saveString(HomeActivity.activity,"desing_row","1");
            }
        });
        dialog.show();
    }
    /**
     * Reads two sources in turn: the intent's data URI, with one of four custom schemes, and
     * extras sent with a notification. Any exception, including a missing "uri" extra, is caught
     * and ignored.
     */
    public void handleIntentData(){
        try {
            Bundle data = getIntent().getExtras();
            String onneuriData = getIntent().getDataString();
            if(onneuriData != null) {
               if(onneuriData.startsWith("onneto://") && onApiServer(onneuriData)){
                    onneuriData = onneuriData.replace("onneto://","http://");
                   getSupportActionBar().setSubtitle("Open App Link");
                    fetchResults(onneuriData+"&on=link&limit="+requestLimit,true);
                }

                else if(onneuriData.startsWith("onetu://")){
                    onneuriData = onneuriData.replace("onetu://","http://");
                    UrlOpener.open(activity,onneuriData);
                }
                   else if(onneuriData.startsWith("onnepl://")){
                    Intent playerIntent=new Intent(this,PLAYER.class);
                    playerIntent.putExtra("videourl",onneuriData.replace("onnepl://","http://"));
                    playerIntent.putExtra("offline","false");
                    startActivity(playerIntent);
                }
                else if(onneuriData.startsWith("onetw://")){
                    PrefsStore.saveBoolean(this,"web_custom",true);
                    PrefsStore.saveString(this,"web_u",onneuriData.replace("onetw://","http://"));
                    startActivity(new Intent(this,WebBrowserActivity.class));

                }

            }
            if (data != null) {
                try {
                    // The "uri" extra chooses the action; "http", "not" and "webapp" also need an
                    // API-server host in the "http" extra, while "dl" and "url" act on it without
                    // that check.
                    if (data.getString("uri").equalsIgnoreCase("http") && onApiServer(data.getString("http"))) {
                        String url = data.getString("http");
                         String from = data.getString("user");
                        getSupportActionBar().setSubtitle("Upload By :" + from);
                        fetchResults(url + "&on=getextra&limit=" + requestLimit, true);

                    } else if (data.getString("uri").equalsIgnoreCase("not") && onApiServer(data.getString("http"))) {

                        String url = data.getString("http").replace("onneto://","http://");
                        String title = data.getString("title");
                        getSupportActionBar().setSubtitle(title);
                        fetchResults(url + "&on=notification&limit=" + requestLimit, true);
                        ((AppTracker)getApplication()).trackEvent(this,"Notification Firebase 2.5","ID:"+data.getInt("id"),"type:API,url:"+url);
                    } else if (data.getString("uri").equalsIgnoreCase("dl")) {
                        String url = data.getString("http");
                         // Starts the download, names the file in a toast and opens the download
                         // manager screen.
                         DownloadHelper.download(url, this);
                       showToast("Downloading :" + data.getString("title"));
                        Intent i = new Intent(this, DownloadManagerActivity.class);
                         startActivity(i);
                        ((AppTracker)getApplication()).trackEvent(this,"Notification Firebase 2.5","ID:"+data.getInt("id"),"type:Downloading,url:"+url);
                    } else if (data.getString("uri").equalsIgnoreCase("url")) {
                        String url = data.getString("http");
                        ((AppTracker)getApplication()).trackEvent(this,"Notification Firebase 2.5","ID:"+data.getInt("id"),"type:ActionView,url:"+url);
                        Intent intent=new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                     } else if(data.getString("uri").equalsIgnoreCase("webapp") && onApiServer(data.getString("http"))){
                        String web=data.getString("http");
                        loadWebApp(web);
                        ((AppTracker)getApplication()).trackEvent(this,"Notification Firebase 2.5","ID:"+data.getInt("id"),"type:WEBAPP,url:"+web);
                       }
                } catch (Exception e) {
                }

             }
        }
        catch (Exception e){}
    }
    /** Links and extras from other apps may only point the app at its own API server's host. */
    private static boolean onApiServer(String url) {
        // The check compares hosts only: a URL with no host gives null, which never equals the
        // stored host, so it is refused.
        return ApiUrls.host.equals(Uri.parse(url).getHost());
    }
    /**
     * Sets a daily repeating wake-up alarm at 6:35:00 local time today; the platform fires an
     * alarm whose start time has already passed right away. Request code 0 with
     * FLAG_UPDATE_CURRENT means a later call replaces the same pending broadcast.
     */
    public void scheduleDailyAlarm(){
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 6);
        calendar.set(Calendar.MINUTE, 35);
        calendar.set(Calendar.SECOND, 0);
        AlarmManager alarmManager = (AlarmManager) getApplicationContext().getSystemService(ALARM_SERVICE);
        Intent intent = new Intent(getApplicationContext(), AlarmReceiver.class);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),AlarmManager.INTERVAL_DAY, alarmIntent);
    }

    /**
     * A new adapter pair is built for every list; a click on a row goes to onItemClicked, and
     * nativeAd tells the list adapter whether to mix in native ads.
     */
    private void showResults(ArrayList<VideoItem> videoItems, String headMessage, String bottomMessage,boolean nativeAd) {
        try {
            itemAdapter = new VideoListAdapter(this, videoItems, new ItemClickListener() {
                @Override
                public void onItemClick(View v, int position, VideoItem item) {
                    onItemClicked(item);
                }
            },nativeAd);
            // The header/footer wrapper takes the layout manager, which is also set on the list,
            // so both use the same span setup.
            listAdapter = new HeaderFooterAdapter(layoutManager, itemAdapter);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(listAdapter);
            // With layoutMode 0, set in onCreate, the manager from setupRecyclerView is kept.
            if (layoutMode != 0) {
                // design mode set for row
                setLayoutType(layoutMode, rowCount);
            }
            // Header and footer views are added only when a message was decoded; callers with no
            // message pass "".
            if (headMessage != "") {
                listAdapter.setHeader(ItemFactory.create(context, headMessage));
            }
            if (bottomMessage != "") {
                listAdapter.setFooter(ItemFactory.create(context, bottomMessage));
            }
        }
        catch(Exception e){
            showToast("Unable To Show Result \n Please Try Again or Use Another Keyword");
        }


    }
    /**
     * Routes a click by the item's type first: "music" opens the music detail screen and "error"
     * shows a note; anything else is routed by its action.
     */
    private void onItemClicked(VideoItem item) {
        String videoType = item.getType();
         if (videoType.equalsIgnoreCase("music")) {
            Intent intent = new Intent(this, MusicDetailActivity.class);
            intent.putExtra("vid", item.getLink());
            intent.putExtra("title", item.getTitle());
            intent.putExtra("date", item.getDate());
            intent.putExtra("url", item.getThumbnail());
            intent.putExtra("open", item.getOpen());
            intent.putExtra("pref",prefCheck);
            startActivity(intent);

        }
        else if(videoType.equalsIgnoreCase("error")){
            showToast(getString(R.string.note_a));
        }
        else{
            // "actionview" opens the link with the system; "next" fetches it as a new list; "web"
            // opens it in the browser screen; any other action opens the video detail screen with
            // the same extras as music.
            if(item.getAction().equalsIgnoreCase("actionview")){
                try {
                    Uri uri = Uri.parse(item.getLink());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
                catch (ActivityNotFoundException e){
                    // Shown when no installed app can open the link.
                    showToast(getString(R.string.note_b));
                }
            }
            else if(item.getAction().equalsIgnoreCase("next")){
                // for subchannels
                fetchResults(item.getLink(), false);

            }
            else if(item.getAction().equalsIgnoreCase("web")){
                // for web view
                PrefsStore.saveBoolean(this,"web_custom",true);
                PrefsStore.saveString(this,"web_u",item.getLink());
                startActivity(new Intent(this,WebBrowserActivity.class));

            }
            else {
                Intent intent = new Intent(this, VideoDetailActivity.class);
                intent.putExtra("vid", item.getLink());
                intent.putExtra("title", item.getTitle());
                intent.putExtra("date", item.getDate());
                intent.putExtra("url", item.getThumbnail());
                intent.putExtra("open",item.getOpen());
                intent.putExtra("pref",prefCheck);
                startActivity(intent);
            }
        }
    }
    private void showMinimizedNotification(Context context){
        try {
            // Notification.Builder needs API 11; the notification opens this screen and clears
            // itself on tap.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
                NotificationManager notificationManager =(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
                Notification.Builder builder=new Notification.Builder(context);
                PendingIntent pIntent = PendingIntent.getActivity(context, 0, new Intent( context,HomeActivity.class), 0);
                builder.setSmallIcon(R.drawable.jokekzlauncher)
                        .setContentTitle("App is Minimized")
                        .setContentText("Click On")
                        .setContentInfo("Play")
                        .setTicker("Ticker")
                        .setLights(Color.RED,500,500)
                        .setContentIntent(pIntent)
                        .setAutoCancel(true);



                // The drawable id is reused as the notification id, so a second post replaces the
                // first one instead of stacking.
                Notification notification=builder.getNotification();
                notificationManager.notify(R.drawable.jokekzlauncher,notification);

            }

        }catch(Exception e){

        }

    }
    /**
     * Adds one bottom-aligned banner to the main content layout and loads an ad; the caller clears
     * bannerEnabled after this, so later calls add nothing.
     */
    private void showBannerAd(){
        if(bannerEnabled){
            AdView mAdView = new AdView(this);
            mAdView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/NNNNNNNNNN");
            mAdView.setAdSize(AdSize.BANNER);
            RelativeLayout layout=(RelativeLayout)findViewById(R.id.content_main);
            RelativeLayout.LayoutParams adParams =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
            adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layout.addView(mAdView, adParams);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mAdView.loadAd(adRequest);
        }

    }

    /**
     * Replaces the list's layout manager: 1 horizontal grid, 2 vertical grid, 3 horizontal list, 4
     * vertical list, and any other type a vertical grid; row is the span count for the grid types.
     */
    private void setLayoutType(int type, int row){
        switch (type) {
            case 1:// horizontal Grid ROW-COL Support for Tablet
                recyclerView.setLayoutManager(
                        new GridLayoutManager(context, row, LinearLayoutManager.HORIZONTAL, false));
                break;

            case 2://Vertical Grid Row col support for Tablet
                recyclerView.setLayoutManager(
                        new GridLayoutManager(context, row, LinearLayoutManager.VERTICAL, false));
                break;

            case 3: // OLd Horizontal Recycler For special condition
                recyclerView.setLayoutManager(
                        new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                break;

            case 4:// old Vertical Linear Recycler Profile;
                recyclerView.setLayoutManager(
                        new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
                break;

            default:// Default Value Shows Vertical Recyclerview Grid Row-col
                recyclerView.setLayoutManager(
                        new GridLayoutManager(context, row, LinearLayoutManager.VERTICAL, false));


        }

    }

    /**
     * Expects JSON such as {"package":...,"class":...,"extra":[{"name":...,"action":...}]} and
     * starts that component.
     */
    public void launchAppFromJson(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            JSONArray jsonArray = jsonObject.getJSONArray("extra");
            Intent intent = new Intent();
            // getActivityInfo throws when the component is not installed, and the catch turns
            // that, a non-exported screen or bad JSON into one toast.
            intent.setComponent(new ComponentName(jsonObject.getString("package"), jsonObject.getString("class")));
            // Only a screen that any app may open: the app lends none of its own private ones.
            if (!getPackageManager().getActivityInfo(intent.getComponent(), 0).exported) throw new ActivityNotFoundException();
            // Each entry becomes a string extra keyed by "name" with "action" as its value.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject dataObj = jsonArray.getJSONObject(i);
                intent.putExtra(dataObj.getString("name"), dataObj.getString("action"));
            }
            startActivity(intent);
        } catch (Exception e) {
            showToast("App is NOt Exist in Your Device..or Other Issue");
        }

    }
    /**
     * Decides from scroll direction whether to hide the action bar and applies the decision when
     * the scroll state changes.
     */
    public RecyclerView.OnScrollListener scrollListener=new RecyclerView.OnScrollListener() {
        boolean hideActionBar=false;
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if(hideActionBar){
                getSupportActionBar().hide();
            }
            else{
                getSupportActionBar().show();

            }

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // A step of more than 20 pixels down marks the bar for hiding and more than 5 up marks
            // it for showing; smaller steps keep the previous choice.
            if(dy>20){
                hideActionBar=true;
            }
            else if(dy<-5){
                hideActionBar=false;
            }

        }
    };

    /*
    *  Advanced Web View callbacks
    * */

    @Override
    public void onPageStarted(String url, Bitmap favicon) {
    }

    @Override
    public void onPageFinished(String url) {
        // Closes the dialog that onProgressChanged keeps showing during the load.
        progressDialog.dismiss();
    }

    @Override
    public void onExternalPageRequest(String url) {
          // The page's URL is passed to showSearchResults as a query, so it is fetched as a list
          // request with noError false.
          showSearchResults(url);
    }

    @Override
    public void onProgressChanged(int progress) {
        // The shared dialog is refreshed on each progress step while the web app is visible, with
        // the message showing the percent, for example "Loading:40 %".
        if(webContainer.isShown()){
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setTitle("Progress Request");
            progressDialog.setMessage("Loading:"+progress+" %");
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFD4D9D0")));
            progressDialog.setIndeterminate(false);
            progressDialog.show();
        }
    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setMessage(description)
                .setPositiveButton(R.string.ok, null)
                .setTitle("Error");
        builder.show();

        // After the alert, a bundled error page is loaded with the error code and description in
        // its query string.
        webView.loadUrl("file:///android_asset/myaserror.html?code="+errorCode+"&error="+description);
        Toast.makeText(this,R.string.error,Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onDownloadRequested(String url, String suggestedFileName, String mimeType, long contentLength, String contentDisposition, String userAgent) {

        //inspect the filename in the URL
        final String filename = url.substring(url.lastIndexOf('/') + 1).split("\\?")[0].split("#")[0].split("&")[0];

        // A name ending in ".apk" skips the dialog, so such downloads are not started here.
        if (!filename.endsWith(".apk")) {
            // apk files are not offered for download

           final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The file name from the Content-Disposition header, if any, is used by both download
            // choices.
            final String headerFileName = DownloadUtils.parseFileName(contentDisposition);
            builder.setTitle(R.string.dselect);
            builder.setMessage("Choose Download Manager\nFor Downloading Content :"+mimeType);
           builder.setCancelable(false)
                    .setPositiveButton(R.string.avpdm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                             // The app's own download path uses the header file name.
                             DownloadHelper.downloadAs(url,HomeActivity.appContext,headerFileName);
                            Toast.makeText(HomeActivity.this, R.string.d_start, Toast.LENGTH_SHORT).show();
                            new DownloadStarter(HomeActivity.this).start();
                        }
                    })
                    .setNegativeButton(R.string.ddmmccancel,
                            new DialogInterface.OnClickListener() {

                                public void onClick(final DialogInterface dialog, final int id) {
                                    dialog.cancel();
                                }
                            })
                    .setNeutralButton(R.string.anddm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            final String filenameFromUrl = Uri.parse(url).getLastPathSegment();
                            new DownloadStarter(HomeActivity.this).start();
                            // The system path prefers the header name and falls back to the URL's
                            // last path segment.
                            final String filename = (headerFileName != null) ? headerFileName : filenameFromUrl;
                            startDownload(HomeActivity.this, url, userAgent, contentDisposition, mimeType, filename, false);
                        }
                    });
           AlertDialog dialog = builder.create();
            dialog.show();

        }
    }

    /**
     * Enqueues a download with the system download manager.
     *
     * @param activity           activity used to reach the download service
     * @param url                url to download
     * @param userAgent          user agent header value
     * @param contentDisposition content disposition of the response
     * @param mimeType           mime type of the content
     * @param forcedFilename     file name used for title and destination
     * @param privateBrowsing    not used
     */
    public static void startDownload(final Activity activity, String url, String userAgent, String contentDisposition, String mimeType, String forcedFilename, boolean privateBrowsing) {
        // Any failure while parsing the URL or escaping its path ends the method without a
        // message.
        DownloadUrl downloadUrl;
        try {
            downloadUrl = new DownloadUrl(url);
            downloadUrl.setPath(escapeBrackets(downloadUrl.getPath()));
        } catch (Exception e) {
            return;
        }
        final String escapedUrl = downloadUrl.toString();

        final Uri uri = Uri.parse(escapedUrl);

        // DownloadManager.Request rejects URIs other than http or https with
        // IllegalArgumentException, which also ends the method without a message.
        final DownloadManager.Request request;
        try {
            request = new DownloadManager.Request(uri);
        } catch (IllegalArgumentException e) {
            return;
        }
        request.setTitle(forcedFilename);
        request.setMimeType(mimeType);
        // The file is saved under the public Downloads folder with the chosen name, which is also
        // the notification title.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, forcedFilename);
        request.allowScanningByMediaScanner();
        request.setDescription(downloadUrl.getDisplayName());

        // Cookies the web view holds for this URL are sent with the download so sessions carry
        // over.
        final String cookies = CookieManager.getInstance().getCookie(url);
        request.addRequestHeader("cookie", cookies);
        request.addRequestHeader("NEXTONE", "true");
        request.addRequestHeader("User-Agent", userAgent);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The download is enqueued only when a MIME type is known; with a null type nothing is
        // queued.
        if (mimeType == null) {
            if (TextUtils.isEmpty(escapedUrl)) {

                return;
            }
        } else {
            final DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
            // enqueue runs on a new thread, and the start message is shown without waiting for it.
            Thread thread = new Thread("Browser download") {
                @Override
                public void run() {
                    manager.enqueue(request);
                }
            };
            thread.start();
            DownloadUtils.showMessage(R.string.d_start, activity);
        }
    }

    /**
     * Percent-escapes the characters [, ] and | in the given string.
     *
     * @param s string to escape
     * @return the string with [, ] and | replaced by '%' and their hex code
     */
    private static String escapeBrackets(final String s) {
        // A first pass looks for any of the three characters, so the common case returns the same
        // string without building a new one.
        final char[] charz = s.toCharArray();
        boolean escapeNeeded = false;

        for (final char c : charz) {
            if (c == '[' || c == ']' || c == '|') {
                escapeNeeded = true;
                break;
            }
        }

        if (escapeNeeded) {
            final StringBuilder sb = new StringBuilder("");
            for (final char c : charz) {
                if (c == '[' || c == ']' || c == '|') {
                    sb.append('%');
                    // Integer.toHexString gives lowercase digits, so "a[1]|b" becomes
                    // "a%5b1%5d%7cb".
                    sb.append(Integer.toHexString(c));
                } else {
                    sb.append(c);
                }
            }

            return sb.toString();
        } else {
            return s;
        }
    }

}
