/*
 * Shows download tasks from TaskStore in two lists, one for downloading and one for downloaded,
 * and switches between them with tab buttons or a horizontal swipe. onCreate loads both lists into
 * TaskAdapters, wires click and long-click dialogs, starts each unfinished task with its own
 * DownloadCallback, may load an interstitial ad, and finally queues a download for a URL carried
 * in the launch intent. DownloadCallback writes progress and status into its task and refreshes
 * the adapters on the UI thread. When a download finishes, the callback moves the task from the
 * downloading adapter to the downloaded adapter.
 */
package jalnetro.circl.donkx;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.List;

import jalnetro.circl.donkx.external.volley.download.DownloadHelper;
import jalnetro.circl.donkx.external.volley.download.FileOpener;
import jalnetro.circl.donkx.external.volley.download.DownloadListener;
import jalnetro.circl.donkx.external.volley.download.TaskStatus;
import jalnetro.circl.donkx.external.volley.download.DownloadTask;
import jalnetro.circl.donkx.external.volley.download.TaskStore;
import jalnetro.circl.donkx.external.volley.download.TaskAdapter;
import jalnetro.circl.donkx.external.volley.PrefsStore;
import jalnetro.circl.donkx.external.volley.mob.AdStatusListener;
import jalnetro.circl.donkx.filemanager.ONETASKF;

public class DownloadManagerActivity extends Activity {
	private ListView downloadingListView;
	private ListView downloadedListView;
	private Context context;
	private Button downloadingTabButton;
	private Button downloadedTabButton;
	List<DownloadTask> downloadingTasks;
	List<DownloadTask> downloadedTasks;
	private static final String downloadDirectory = Environment
			.getExternalStorageDirectory().getPath() + "/Download";
	TaskAdapter downloadingAdapter;
	TaskAdapter downloadedAdapter;
	/**
	 * Set on ACTION_DOWN and compared with the lift point on ACTION_UP in onTouchEvent.
	 */
	private float touchStartX;
	/**
	 * Stays null on first launch, because it is only created when the "first_time" flag is already
	 * true.
	 */
	private InterstitialAd interstitialAd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.ddmmclist);
		downloadingTabButton = (Button) findViewById(R.id.buttonDownloading);
		downloadedTabButton = (Button) findViewById(R.id.buttonDownloaded);
		downloadedTabButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchTab(true);
			}
		});
		downloadingTabButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchTab(false);
			}
		});
		// Assigns the prefs field declared further down beside startDownload.
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		downloadingListView = (ListView) findViewById(R.id.downloadingListView);
		downloadedListView = (ListView) findViewById(R.id.downloadedListView);

		Intent intent = getIntent();
		boolean isDownloaded = intent.getBooleanExtra("isDownloaded", false);
		// switchTab runs before the adapters exist, which works because it only changes button
		// backgrounds and list visibility; with no "isDownloaded" extra the downloading tab is
		// shown.
		switchTab(isDownloaded);
		downloadedTasks = TaskStore.getInstance(context).getDownloadedTasks();
		downloadedAdapter = new TaskAdapter(this, 0, downloadedTasks);

		AdView ad = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		ad.loadAd(adRequest);
		downloadedListView.setAdapter(downloadedAdapter);
		downloadedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// position indexes downloadedTasks, the same list handed to downloadedAdapter, so
				// the tapped row and the task agree.
				DownloadTask task = downloadedTasks.get(position);
				showTaskOptions(task);
			}
		});
		downloadedListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> arg0, 
							View arg1, final int position,
							long arg3) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								context);
						builder.setItems(
								new String[] {
										context.getString(R.string.ddmmcdelete_task),
										context.getString(R.string.ddmmcdelete_task_file) },
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// which follows the order of the two items above: 0
										// deletes only the stored task, 1 also deletes its file.
										if (which == 0) {
											Toast.makeText(context,
													R.string.ddmmcdeleted_task_ok,
													Toast.LENGTH_LONG).show();
											TaskStore.getInstance(context).deleteTask(
													downloadedTasks.get(position));
											downloadedTasks.remove(position);
											downloadedAdapter.notifyDataSetChanged();
										} else if (which == 1) {
											Toast.makeText(context,
													R.string.ddmmcdeleted_task_file_ok,
													Toast.LENGTH_LONG).show();
											// Both TaskStore calls read the task by position, so
											// the list removal on the following lines has to come
											// after them.
											TaskStore.getInstance(context).deleteTask(
													downloadedTasks.get(position));
											TaskStore.getInstance(context).deleteTaskFile(
													downloadedTasks.get(position));
											downloadedTasks.remove(position);
											downloadedAdapter.notifyDataSetChanged();
										}
									}
								});
						builder.create().show();
						return true;
					}
				});
		downloadingTasks = TaskStore.getInstance(context).getDownloadingTasks();
		downloadingAdapter = new TaskAdapter(this, 0, downloadingTasks);
		downloadingListView.setAdapter(downloadingAdapter);
		downloadingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				final DownloadTask task = downloadingTasks.get(position);
				// PAUSE and FAILED resume the task, DOWNLOADING pauses it and FINISHED opens the
				// file actions; a status with no case here, such as INITIALIZE, makes the tap do
				// nothing.
				switch (task.getStatus()) {
				case PAUSE:
					TaskStore.getInstance(context).resumeTask(task);
					showToast(getString(R.string.ddmmcmsg_bt_c) + ":\n"
							+ task.getFileName());
					break;
				case FAILED:
					showToast(getString(R.string.ddmmcmsg_bt_c) + ":\n"
							+ task.getFileName());
					TaskStore.getInstance(context).resumeTask(task);
					break;
				case DOWNLOADING:
					showToast(getString(R.string.ddmmcmsg_bt_p) + ":\n"
							+ task.getFileName());
					TaskStore.getInstance(context).pauseTask(task);
					break;
				case FINISHED:
					showTaskOptions(task);
					break;
				}
			}
		});
		
		downloadingListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
							final int position, long arg3) {
						// The task itself is kept: a download that finishes while the dialog is
						// open leaves this list and shifts the positions.
						final DownloadTask task = downloadingTasks.get(position);
						AlertDialog.Builder builder = new AlertDialog.Builder(
								context);
						builder.setItems(
								new String[] {
										context.getString(R.string.ddmmcdelete_task),
										context.getString(R.string.ddmmcdelete_task_file) },
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										if (which == 0) {
											Toast.makeText(context,
													R.string.ddmmcdeleted_task_ok,
													Toast.LENGTH_LONG).show();
											TaskStore.getInstance(context).deleteTask(task);
											// The task is removed from both adapters because a
											// download that finishes while the dialog is open has
											// already been moved into the downloaded list.
											downloadingAdapter.remove(task);
											downloadedAdapter.remove(task);
										} else if (which == 1) {
											Toast.makeText(context,
													R.string.ddmmcdeleted_task_file_ok,
													Toast.LENGTH_LONG).show();
											TaskStore.getInstance(context).deleteTask(task);
											TaskStore.getInstance(context).deleteTaskFile(task);
											downloadingAdapter.remove(task);
											downloadedAdapter.remove(task);
										}
									}
								});
						builder.create().show();
						return true;
					}
				});
		// Resume every task that has not finished yet
		for (DownloadTask task : downloadingTasks) {
			// FINISHED tasks are skipped; every other task gets a new DownloadCallback through
			// startDownload.
			if (!task.getStatus().equals(TaskStatus.FINISHED)) {
				startDownload(task);
			}
		}
		// The same default preferences as prefs; the "first_time" flag is false until this block
		// first writes it.
		final SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);

		// The interstitial is only shown from the second launch on
		boolean isFirstTime = sharedpreferences.getBoolean("first_time",
				false);
		if (!isFirstTime) {
			SharedPreferences.Editor editor = sharedpreferences.edit();
			editor.putBoolean("first_time", true);
			editor.commit();
		} else {
			interstitialAd = new InterstitialAd(this);
			interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
			interstitialAd.setAdListener(new AdStatusListener(this) {
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					// Checked again before show(), then the display is reported to AppTracker as a
					// successful interstitial.
					if (interstitialAd.isLoaded()) {
						interstitialAd.show();
						((AppTracker) getApplication()).trackEvent(
								DownloadManagerActivity.this, "ADS", "INTERSTITIAL",
								"SUCCESS");
					}
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);
				}
			});
			// Loading is asynchronous; the ad is shown later from onAdLoaded, not here.
			interstitialAd.loadAd(new AdRequest.Builder().build());
		}
		// Runs last in onCreate, after both lists and adapters are set up.
		handleDataUrl();
	}

	/**
	 * Bound to one task; each callback updates that task's fields, then calls the adapters inside
	 * runOnUiThread so the list views change on the UI thread whichever thread reports.
	 */
	class DownloadCallback implements DownloadListener {
		private DownloadTask task;

		public DownloadCallback(DownloadTask task) {
			this.task = task;
		}

		@Override
		public void onFinished(String path) {
			// Size is forced to the full file size and progress to 100, so the row reads complete
			// even if the last progress report was lower.
			task.setStatus(TaskStatus.FINISHED);
			task.setDownloadedSize(task.getFileSize());
			task.setProgress(100);

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The task is added to the downloaded adapter before it is removed from the
					// downloading one.
					downloadingAdapter.notifyDataSetChanged();
					downloadedAdapter.add(task);
					downloadingAdapter.remove(task);
				}
			});

		}

		@Override
		public void onInitialize() {

			task.setStatus(TaskStatus.INITIALIZE);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					downloadingAdapter.notifyDataSetChanged();
				}
			});

		}

		@Override
		public void onPaused() {
			task.setStatus(TaskStatus.PAUSE);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					downloadingAdapter.notifyDataSetChanged();
				}
			});

		}

		@Override
		public void onStopped() {
			// A stop is shown as PAUSE, the same as onPaused, so tapping the row resumes it.
			task.setStatus(TaskStatus.PAUSE);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					downloadingAdapter.notifyDataSetChanged();
				}
			});

		}

		@Override
		public void onFailed() {
			task.setStatus(TaskStatus.FAILED);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					downloadingAdapter.notifyDataSetChanged();
				}
			});

		}

		@Override
		public void onProgress(int downloadedSize, int fileSize, int speed) {
			task.setStatus(TaskStatus.DOWNLOADING);
			task.setDownloadedSize(downloadedSize);
			task.setFileSize(fileSize);
			// The multiply uses long: with 30,000,000 bytes done, times 100 gives 3,000,000,000,
			// past the int limit; as a long, divided by a 60,000,000-byte file it gives 50.
			task.setProgress((int) (downloadedSize * 100L / fileSize));
			task.setSpeed(speed);

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					downloadingAdapter.notifyDataSetChanged();
				}
			});
		}
	}

	// Swiping right shows the downloading tab, swiping left the downloaded tab
	public boolean onTouchEvent(MotionEvent touchEvent) {
		// Every event is consumed because true is returned; only the x positions of ACTION_DOWN
		// and ACTION_UP are used.
		switch (touchEvent.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchStartX = touchEvent.getX();
			break;
		case MotionEvent.ACTION_UP:
			float touchEndX = touchEvent.getX();
			// Down at x=100 and up at x=300 selects the downloading tab; equal x, as in a plain
			// tap, falls to the else branch and selects the downloaded tab.
			if (touchStartX < touchEndX) {
				switchTab(false);
			} else {
				switchTab(true);
			}
			break;
		}
		return true;
	}

	/**
	 * true makes the downloaded list visible and highlights the right tab; false does the same for
	 * the downloading list and the left tab.
	 */
	private void switchTab(boolean isDownloaded) {
		if (isDownloaded) {
			downloadedTabButton
					.setBackgroundResource(R.drawable.ddmmcright_tab_selected);
			downloadingTabButton.setBackgroundResource(R.drawable.ddmmcleft_tab);
			downloadedListView.setVisibility(View.VISIBLE);
			downloadingListView.setVisibility(View.GONE);
		} else {
			downloadedTabButton.setBackgroundResource(R.drawable.ddmmcright_tab);
			downloadingTabButton
					.setBackgroundResource(R.drawable.ddmmcleft_tab_selected);
			downloadedListView.setVisibility(View.GONE);
			downloadingListView.setVisibility(View.VISIBLE);
		}
	}

	public void startDownload(DownloadTask task) {
		// Each call creates a fresh DownloadCallback, so a task started again reports through a
		// new callback bound to it.
		TaskStore.getInstance(context).startTask(task, new DownloadCallback(task));
	}

	SharedPreferences prefs;

	public void onStart() {
		super.onStart();
		((AppTracker) getApplication()).reportStart(this);
	}

	public void onStop() {
		super.onStop();
		((AppTracker) getApplication()).reportStop(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu2, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_home:
			startActivity(new Intent(DownloadManagerActivity.this,
					HomeActivity.class));
			break;
		case R.id.menu_user:
			// Indexes line up with R.array.useragents: the chosen row's index picks the agent
			// string, so that array needs at least four entries.
			String[] osNames = {"Windows OS","Android OS","Iphone OS","Crome Plus"};
			final String[] userAgents = getResources().getStringArray(R.array.useragents);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("UserAgent For Downloader Mangr.");
			builder.setItems(osNames, new DialogInterface.OnClickListener() {

	               public void onClick(DialogInterface dialog, int which) {
	            	        // Stored under the "agent" key through PrefsStore; the toast confirms
	            	        // the change.
	            	        PrefsStore.saveString(context, "agent", userAgents[which]);
		                    Toast.makeText(DownloadManagerActivity.this,"Succesfully Change Useragent Setting", Toast.LENGTH_SHORT).show(); 
	               }
	        });
			AlertDialog alert = builder.create();
			alert.show();
			break;
		case R.id.menu_dload:
			Toast.makeText(this, R.string.refresh , Toast.LENGTH_SHORT).show();
			// Starts this activity again with isDownloaded false; when an existing instance
			// receives the intent, onNewIntent shows the downloading tab, and a new instance
			// reloads both lists from TaskStore.
			Intent intent = new Intent(DownloadManagerActivity.this,
					DownloadManagerActivity.class);
			intent.putExtra("isDownloaded", false);
			startActivity(intent);
			break;
		case R.id.menu_about:
			// Consumed without doing anything.
			break;
		case R.id.menu_link:
			Toast.makeText(DownloadManagerActivity.this,"Save Location Path : SDCARD/Download", Toast.LENGTH_LONG).show();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	@Override
	protected void onNewIntent(Intent intent) {
		// Only the tab is switched here; handleDataUrl runs only from onCreate and reads
		// getIntent(), so a data URL in this intent is not queued.
		switchTab(intent.getBooleanExtra("isDownloaded", false));
		super.onNewIntent(intent);
	}

	public void showTaskOptions(final DownloadTask task) {
		// Built once and shared by all four actions below, as the save directory plus "/" plus the
		// file name.
		final String filePath = task.getSavePath() + 
				"/" + task.getFileName();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Select Action");
		builder.setItems(
                new String[] {
                		getString(R.string.openf),
                		getString(R.string.sharef),
                		"Extra Tool (File Manager)" ,
                		"File Save Location"	
                }, new DialogInterface.OnClickListener() {
                    @Override
					public void onClick(DialogInterface dialog, int id) {
						// The list dialog is dismissed before the chosen action runs.
						dialog.dismiss();
						switch (id) {
						case 0:
							Intent intent = FileOpener.getOpenIntent(
									filePath);
							// A null intent from FileOpener shows the filenexi message instead of
							// starting an activity.
							if (intent == null) {
								Toast.makeText(context, R.string.filenexi,
										Toast.LENGTH_LONG).show();
							} else {
								context.startActivity(intent);
							}
							break;
						case 1:
							Intent shareIntent = new Intent(
									Intent.ACTION_SEND);
							shareIntent.setType("*/*");
							shareIntent.putExtra(Intent.EXTRA_STREAM,
									Uri.fromFile(new File(filePath)));
							startActivity(Intent.createChooser(
									shareIntent,
									"Share File!" + task.getFileName()));
							break;
						case 2:
							// Starts ONETASKF with no extras, so the task's path is not passed
							// along.
							Intent intents= new Intent(DownloadManagerActivity.this, ONETASKF.class);
							startActivity(intents);
							break;
						case 3:
							Toast.makeText(
									context,
									"File Save Path is :" + filePath,
									Toast.LENGTH_LONG).show();
							break;
						}
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}


	public void showToast(String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public void handleDataUrl() {
		// Any exception while reading the intent or adding the download is caught and dropped, so
		// onCreate still finishes and no toast is shown.
		try {
			Intent intent = getIntent();
			String url = intent.getDataString();
			// A null data string means the activity was started without a URL, and nothing is
			// queued.
			if (url != null) {
				if (URLUtil.isValidUrl(url)) {
					DownloadHelper.addDownload(url, DownloadManagerActivity.this);
					Toast.makeText(context, "Download is Started :" + url, Toast.LENGTH_LONG).show();
				} else {
					showToast("Invalid Content URL Downloading");
				}
			}
		} catch (Exception e) {
		}
	}
}
