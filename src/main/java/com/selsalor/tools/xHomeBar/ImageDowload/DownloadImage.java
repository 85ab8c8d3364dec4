/*
 * An activity that fetches a zip of background images, unpacks it under external storage and then
 * opens SellectImageActivity. onResume skips straight to the selector when the image folder
 * already holds enough files. A button click checks the network and storage, then either queues
 * the download, unpacks an existing zip, or opens the selector. DownloadListener reacts to the
 * queued request's progress, failure and completion, unpacking the zip on completion, and
 * onDestroy tears down the manager's queue.
 */
package com.selsalor.tools.xHomeBar.ImageDowload;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.c.a.d;
import com.c.a.e;
import com.c.a.h;
import com.selsalor.tools.xHomeBar.R;
import com.selsalor.tools.xHomeBar.utils.ActivityHelper;
import com.selsalor.tools.xHomeBar.utils.StorageUtils;

import java.io.File;
import java.util.Set;

public class DownloadImage extends AppCompatActivity {
	h downloadManager;
	/**
	 * Holds the id returned when the request is queued; every DownloadListener callback compares
	 * request.b with it and ignores other requests.
	 */
	int downloadId;
	TextView downloadButton;
	ProgressBar progressBar;
	private TextView progressText;
	String folderName = "DownloadImage";
	String zipFileName = "background" + ".zip";
	String imageFolderName = "background";
	String pathSeparator = "/";
	private ActivityHelper xHomeBarHelper;
	private DownloadListener downloadListener = new DownloadListener();

	/**
	 * Compares half the entry count of the image folder with SellectImageActivity.imageCount: 20
	 * or 21 files against 10 images gives 10 and returns false. A missing folder makes listFiles
	 * return null, the NullPointerException is caught and the result stays true.
	 */
	public final boolean needsDownload() {
		boolean result = true;

		try {
			Uri uri = Uri.parse(Environment.getExternalStorageDirectory() + pathSeparator + folderName + pathSeparator + imageFolderName + pathSeparator);

			File directory = new File(uri.getPath());
			if ((directory.listFiles().length / 2) == SellectImageActivity.imageCount) {
				result = false;
			}

		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Unpacks the already downloaded zip into the download folder; no network use. Returns false
	 * when the unpacking fails.
	 */
	public final boolean startDownload() {
		String zipFilePath = Environment.getExternalStorageDirectory() + pathSeparator + folderName + pathSeparator + zipFileName;
        String destDirectory = Environment.getExternalStorageDirectory() + pathSeparator + folderName + pathSeparator ;
        Unzipper unzipper = new Unzipper(zipFilePath, destDirectory);
        return unzipper.unzip();
    }

	public final void openSelectImageActivity() {
		Intent intent = new Intent(this, SellectImageActivity.class);
		// The activity finishes right after starting the selector, so Back from the selector does
		// not return here.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		xHomeBarHelper.stop();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_image);

		downloadButton = (TextView) findViewById(R.id.button1);
		progressText = (TextView) findViewById(R.id.progressTxt1);

		downloadManager = new h('\0');
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.text_green_cl), PorterDuff.Mode.MULTIPLY);

		com.c.a.a_2 downloadDelivery = new com.c.a.a_2();
		File root = Environment.getExternalStorageDirectory();
		// The download location comes from a default shared preference, with a built-in fallback
		// when the key is unset.
		Uri downloadUri = Uri.parse(PreferenceManager.getDefaultSharedPreferences(this).getString("com.selsalor.tools.xHomeBar.background_download_url", "https://files.example/backgrounds/background.zip?raw=true"));
		// Same path that startDownload unzips from and that the click handler checks for an
		// existing zip.
		Uri destinationUri = Uri.parse(root + pathSeparator + folderName + pathSeparator + zipFileName);
		final com.c.a.c request = new com.c.a.c(downloadUri);
		request.d = destinationUri;
		request.l = com.c.a.c.a_2.c;
		request.e = downloadDelivery;
		request.j = folderName;
		request.i = downloadListener;

		downloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				downloadButton.setText(getString(R.string.loadding));
				progressBar.setVisibility(View.VISIBLE);
				DownloadImage activity = DownloadImage.this;
				
				// Counts as online only when there is an active network that reports connected.
				boolean result = false;

				ConnectivityManager conMan = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo nInfo = conMan.getActiveNetworkInfo();

				if ((nInfo != null) && (nInfo.isConnected())) {
					result = true;
				}

				if (result && StorageUtils.isAvailable()) {
					h downloadManager = activity.downloadManager;
					int id = activity.downloadId;
					downloadManager.a("query(...) called on a released ThinDownloadManager.");

					// Only a status of 64 for the stored id leads to the file checks; any other
					// value closes this screen and opens the selector.
					if (downloadManager.a.a(id) == 64) {
						if (activity.needsDownload()) {
							// The zip is looked for where the download writes it and startDownload
							// unzips it from, one level above the image folder.
							Uri uri = Uri.parse(Environment.getExternalStorageDirectory() + activity.pathSeparator + activity.folderName + activity.pathSeparator + activity.zipFileName);
							boolean zipExists = false;
							if (new File(uri.getPath()).exists()) {
								zipExists = true;
							}

							// With no zip on disk the button is disabled and the request queued;
							// its id replaces downloadId so later callbacks match it.
							if (zipExists == false) {
								activity.downloadButton.setEnabled(false);

								downloadManager.a("add(...) called on a released ThinDownloadManager.");
								if (request == null) {
									throw new IllegalArgumentException("DownloadRequest cannot be null");
								}
								activity.downloadId = downloadManager.a.a(request);
							} else if (!activity.startDownload()) {
								// An existing zip that fails to unpack is reported through the
								// failure callback with code 0, which re-enables the button.
								activity.downloadListener.a(request, 0, "Unzip failed");
							}
						} else {
							// The image folder already matches imageCount, so the spinner is
							// hidden and the selector opened.
							activity.progressBar.setVisibility(View.GONE);
							activity.downloadButton.setEnabled(true);
							activity.openSelectImageActivity();
						}
					} else {
						activity.progressBar.setVisibility(View.GONE);
						activity.downloadButton.setEnabled(true);
						
						activity.openSelectImageActivity();

					}

				} else {
					Toast.makeText(activity, getString(R.string.dialog_internet_connect_title), Toast.LENGTH_SHORT).show();
				}
			}
		});

		xHomeBarHelper = new ActivityHelper(this);
		xHomeBarHelper.start();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		xHomeBarHelper.stop();

		h downloadManager = this.downloadManager;
		// The teardown runs only when downloadManager.a() returns false: it empties and drops the
		// request set while holding its monitor, drops queue.b, calls queue.b() before clearing
		// each slot of queue.c, and finally nulls the manager's queue reference.
		if (!downloadManager.a()) {
			d queue = downloadManager.a;
			if (queue.a != null) {
				Set<com.c.a.c> currentRequests;
				synchronized (currentRequests = queue.a) {
					queue.a.clear();
					queue.a = null;
				}
			}

			if (queue.b != null) {
				queue.b = null;
			}

			if (queue.c != null) {
				queue.b();

				for (int i = 0; i < queue.c.length; i++) {
					queue.c[i] = null;
				}

				queue.c = null;
			}

			downloadManager.a = null;
		}

		progressBar.setVisibility(View.GONE);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The download folder is created if missing before the image check; when enough images are
		// present this screen is skipped.
		File file = new File(Environment.getExternalStorageDirectory(), folderName);

		if (!file.exists()) {
			file.mkdirs();
		}

		if (!needsDownload()) {
			openSelectImageActivity();
		}

	}

	final class DownloadListener implements e {
		@Override
		public final void a(com.c.a.c request) {
			if (request.b == DownloadImage.this.downloadId) {
				downloadButton.setText("Completed");
				xHomeBarHelper.stop();
				progressBar.setVisibility(View.GONE);
				// The zip is unpacked before the selector opens, so the images exist when it lists
				// them; a failed unpacking is reported as a failed download.
				if (startDownload()) {
					openSelectImageActivity();
				} else {
					a(request, 0, "Unzip failed");
				}
			}
		}

		@Override
		public final void a(com.c.a.c request, int errorCode, String errorMessage) {
			if (request.b == DownloadImage.this.downloadId) {
				// The message shows the code and text, and re-enabling the button lets the user
				// try again.
				progressText.setText("Download Failed: ErrorCode " + errorCode + ", " + errorMessage);
				progressBar.setVisibility(View.GONE);
				DownloadImage.this.downloadButton.setEnabled(true);
			}
		}

		@Override
		public final void a(com.c.a.c request, long totalBytes, int progress) {
			if (request.b == DownloadImage.this.downloadId) {
				String progressMsg = "";
				// progress is a percentage, and the int times long product is computed as long, so
				// large files do not overflow int. With 2,500,000 total bytes at 45%, downloaded
				// is 1,125,000 and the text reads 1.1/2.5MB.
				long downloadedBytes = (progress * totalBytes) / 100;
				if (totalBytes >= 1000000) {
					progressMsg = String.format("%.1f", downloadedBytes / 1000000f) + "/" + String.format("%.1f", totalBytes / 1000000f) + "MB";
				} else if (totalBytes >= 1000) {
					// Between 1000 and 999,999 bytes the sizes are shown in thousands: 5000 bytes
					// at 50% gives 2.5/5.0Kb. Below 1000 the raw byte counts are shown.
					progressMsg = String.format("%.1f", downloadedBytes / 1000f) + "/" + String.format("%.1f", totalBytes / 1000f) + "Kb";
				} else {
					progressMsg = "" + downloadedBytes + "/" + totalBytes;
				}
				progressText.setText("Download progress : " + progressMsg);
				downloadButton.setTextSize(30);
				downloadButton.setText(progress + "%");
			}
		}
	}
}
