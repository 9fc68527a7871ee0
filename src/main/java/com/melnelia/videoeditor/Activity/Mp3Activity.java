/*
 * Runs one ffmpeg-backed edit (audio extraction, trim, reverse, mute or GIF) on a video chosen in
 * EditorActivity, with the edit picked by the static EditorActivity.position. onCreate reads the
 * video path from the launching intent, starts loading an interstitial ad and wires the title,
 * trimmer and buttons. Tapping done stamps a time-based file name, fills default range values in
 * Utilities when none are set, and starts the matching AsyncTask. Each task started from onClick
 * shows a non-cancelable spinner, sets its output path on the main thread, runs a cmdClass call in
 * the background, then opens MycreationActivity and finishes this screen. The GIF edit runs as two
 * chained tasks that share palettePath through a field.
 */
package com.melnelia.videoeditor.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnelia.videoeditor.R;
import com.melnelia.videoeditor.ffmpeg.cmdClass;
import com.melnelia.videoeditor.trimvideo.K4LVideoTrimmer;
import com.melnelia.videoeditor.util.Utilities;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Mp3Activity extends ActionBarActivity implements View.OnClickListener {

	ImageView doneButton;
	String videoFileName;
	String outputPath;
	String timeStamp;
	String palettePath;
	String gifPath;
	SharedPreferences preferences;
	String premiumStatus;
	int startPosition;
	private K4LVideoTrimmer mVideoTrimmer;
	TextView titleView;
	Uri videoUri;
	/**
	 * Field initializer, so this copies the static value once, when the activity instance is
	 * created; later changes to EditorActivity.origionalduration are not seen here.
	 */
	float duration = EditorActivity.origionalduration;
	ProgressDialog progressDialog;
	private InterstitialAd mInterstitialAdMob;// Admob Full Screen Object

	// /// Admob Full Screen Ad /////
	private InterstitialAd createAdmobFullAd() {
		// Builds the interstitial but does not load it; onCreate calls loadAdmobAd right after,
		// which relies on mInterstitialAdMob already being assigned.
		InterstitialAd fullScreenAdmob = new InterstitialAd(this);
		fullScreenAdmob
				.setAdUnitId(getString(R.string.interstitial_full_screen));
		fullScreenAdmob.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {
			}

			@Override
			public void onAdOpened() {
			}

			@Override
			public void onAdClosed() {
				// Requests a fresh ad as soon as one is dismissed, so a later
				// showAdmobInterstitial call has something loaded to show.
				loadAdmobAd();
			}

		});
		return fullScreenAdmob;

	}

	// /////////////// Admob Ad Load ///////////
	private void loadAdmobAd() {
		AdRequest adRequest = new AdRequest.Builder().build();
		mInterstitialAdMob.loadAd(adRequest);
	}

	// //////// Admob Ad Show //////
	private void showAdmobInterstitial() {
		// If the ad is missing or still loading, nothing is shown and the caller carries on.
		if (mInterstitialAdMob != null) {

			if (mInterstitialAdMob.isLoaded()) {
				mInterstitialAdMob.show();
			}
		}
	}

	void setupViews() {
		titleView = (TextView) findViewById(R.id.textView1);
		// Positions other than 0, 1, 4, 7 and 15 keep whatever text the layout gives the title.
		if (EditorActivity.position == 0)
			titleView.setText(R.string.title_extract_mp3);
		else if (EditorActivity.position == 1)
			titleView.setText(R.string.title_trim_video);
		else if (EditorActivity.position == 4)
			titleView.setText(R.string.title_reverse_video);
		else if (EditorActivity.position == 7)
			titleView.setText(R.string.title_mute_video);
		else if (EditorActivity.position == 15)
			titleView.setText(R.string.title_gif);
		doneButton = (ImageView) findViewById(R.id.btnDone);
		doneButton.setOnClickListener(this);
		mVideoTrimmer = (K4LVideoTrimmer) findViewById(R.id.timeLine);

		if (mVideoTrimmer != null) {
			// The float duration is cast down, so 12.9 becomes a maximum of 12.
			mVideoTrimmer.setMaxDuration((int) duration);
			mVideoTrimmer.setVideoURI(videoUri);
			mVideoTrimmer.setVideoInformationVisibility(true);
		}
	}

	public void setupBackArrow() {
		ImageView imgicon = (ImageView) findViewById(R.id.imgicon);
		imgicon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// The flag is set and the same file name is passed back, so the editor reopens on the same
		// video.
		EditorActivity.value = true;
		Intent intent = new Intent(Mp3Activity.this, EditorActivity.class);
		intent.putExtra("videofilename", videoFileName);
		startActivity(intent);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {

		 if (v.getId() == R.id.btnDone) {
			// Second-level resolution: two edits started within the same second get the same
			// output name and the later one overwrites the earlier.
			timeStamp = new SimpleDateFormat("HH-mm-ss_dd-MM-yyyy")
					.format(new Date());

			// Both values at zero means no range was picked, so the whole clip is used; with a
			// duration of 30 the range becomes 0 to 30 and the total is 30.
			if (Utilities.MinTime == 0 && Utilities.MaxTime == 0) {
				Utilities.MinTime = 0;
				Utilities.MaxTime = duration;
				Utilities.TotalTime = duration;
			}
			// Same position codes as the title in setupViews; any other value starts no task.
			if (EditorActivity.position == 0)
				new VIDEOtoMP3().execute();
			else if (EditorActivity.position == 1)
				new VIDEOtoTRIM().execute();
			else if (EditorActivity.position == 4)
				new VIDEOtoREVERSE().execute();
			else if (EditorActivity.position == 7)
				new VIDEOtoMUTE().execute();
			else if (EditorActivity.position == 15)
				new VIDEOtoGIFI().execute();

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trim);

		// Admob Full Screen
		mInterstitialAdMob = createAdmobFullAd();
		loadAdmobAd();

		preferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		premiumStatus = preferences.getString("AppPremiumAddremove", "");
		Intent intent = getIntent();

		videoFileName = intent.getStringExtra("videofilename");

		startPosition = intent.getIntExtra("position", 0);
		// videoUri must be set before setupViews, which hands it to the trimmer.
		videoUri = Uri.parse(videoFileName);

		setupViews();
		setupBackArrow();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	class VIDEOtoMUTE extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog = new ProgressDialog(Mp3Activity.this);
			progressDialog.setMessage("Mutting Video...");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.getWindow().setGravity(Gravity.CENTER);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.show();
			// Set here on the UI thread before doInBackground runs, which reads it through the
			// shared field.
			outputPath = Utilities.rootpath + "/VEditor/Videos/" + "VidMute_"
					+ timeStamp + ".mp4";

		}

		@Override
		protected String doInBackground(String... strings) {
			// The return value is unused; onPostExecute runs only after this call returns.
			cmdClass.videoTOmute(videoFileName, outputPath);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// The result is not checked; the creations screen opens whether or not the mute
			// produced a file.
			Intent intent = new Intent(getApplicationContext(),
					MycreationActivity.class);
			startActivity(intent);
			showAdmobInterstitial();
			finish();
		}

	}

	class VIDEOtoMP3 extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog = new ProgressDialog(Mp3Activity.this);
			progressDialog.setMessage("Extracting Mp3...");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.getWindow().setGravity(Gravity.CENTER);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.show();
			// Written first with an .aac extension; onPostExecute renames it afterwards.
			outputPath = Utilities.rootpath + "/VEditor/Videos/" + "Audio_"
					+ timeStamp + ".aac";

		}

		@Override
		protected String doInBackground(String... strings) {
			cmdClass.videoTOmp3(videoFileName, outputPath);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// Renames rather than converts, so the bytes stay as videoTOmp3 wrote them. The new
			// name takes a fresh timestamp, so it can differ from timeStamp when the clock has
			// moved on to the next second.
			File aacFile = new File(outputPath);
			File finalfile = new File(Utilities.rootpath
					+ "/VEditor/Videos/Audio_"
					+ new SimpleDateFormat("HH-mm-ss_dd-MM-yyyy")
							.format(new Date()) + ".mp3");
			aacFile.renameTo(finalfile);

			Intent intent = new Intent(getApplicationContext(),
					MycreationActivity.class);
			startActivity(intent);
			showAdmobInterstitial();
			finish();
		}

	}

	class VIDEOtoTRIM extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(Mp3Activity.this);
			progressDialog.setMessage("Cutting Video...");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.getWindow().setGravity(Gravity.CENTER);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.show();
			outputPath = Utilities.rootpath + "/VEditor/Videos/" + "VidTrim_"
					+ timeStamp + ".mp4";
		}

		@Override
		protected String doInBackground(String... strings) {
			cmdClass.videoTOtrim(videoFileName, outputPath);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			Intent intent = new Intent(Mp3Activity.this,
					MycreationActivity.class);
			// Unlike the other tasks, the ad is requested before the creations screen is started.
			showAdmobInterstitial();
			startActivity(intent);
			finish();

		}

	}

	class VIDEOtoREVERSE extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(Mp3Activity.this);
			progressDialog.setTitle("Reversing Video...");
			progressDialog
					.setMessage("Sit back and relax.This may take a while, depending on file size.");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.getWindow().setGravity(Gravity.CENTER);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.show();

			// mkdir creates only one level, so the folders are made parent first: temp, then
			// Reverse, then its temp and temp2.
			if (!new File(Utilities.rootpath + "/VEditor/temp/").exists()) {
				new File(Utilities.rootpath + "/VEditor/temp/").mkdir();
			}
			if (!new File(Utilities.rootpath + "/VEditor/temp/Reverse/")
					.exists()) {
				new File(Utilities.rootpath + "/VEditor/temp/Reverse/").mkdir();
			}
			if (!new File(Utilities.rootpath + "/VEditor/temp/Reverse/temp/")
					.exists()) {
				new File(Utilities.rootpath + "/VEditor/temp/Reverse/temp/")
						.mkdir();
			}
			if (!new File(Utilities.rootpath + "/VEditor/temp/Reverse/temp2/")
					.exists()) {
				new File(Utilities.rootpath + "/VEditor/temp/Reverse/temp2/")
						.mkdir();
			}
			outputPath = Utilities.rootpath + "/VEditor/Videos/" + "VidReverse_"
					+ timeStamp + ".mp4";
		}

		@Override
		protected String doInBackground(String... strings) {
			// The %d pattern makes the extraction write numbered frames into the first temp
			// folder.
			String dest = Utilities.rootpath + "/VEditor/temp/Reverse/temp/image_%d.jpg";
			// The steps depend on each other in this order: read the frame rate, extract frames,
			// move them renamed into temp2, then encode temp2 at cmdClass.fpsfromvideo into a mute
			// reversed video.
			cmdClass.fpsfrominputvideo(videoFileName);
			cmdClass.decodeimageFROMvideo(videoFileName, dest);
			cmdClass.renameIMAGES("/VEditor/temp/Reverse/temp/image_%d.jpg",
					"/VEditor/temp/Reverse/temp2/image_%d.jpg");

			String framesPattern = "/VEditor/temp/Reverse/temp2/image_%d.jpg";

			cmdClass.encodeMuteREVERSEvideoSam(cmdClass.fpsfromvideo + "",
					Utilities.rootpath + framesPattern,
					outputPath);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			// Deletion runs as its own task; the activity finishes without waiting for it.
			new delete().execute();
			Intent intent = new Intent(Mp3Activity.this, MycreationActivity.class);
			startActivity(intent);
			showAdmobInterstitial();
			finish();
		}

	}

	/**
	 * Second GIF stage, started only by VIDEOtoGIFI; it creates no dialog of its own and dismisses
	 * the one VIDEOtoGIFI left open.
	 */
	class VIDEOtoGIF extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Uses the timeStamp from the tap that started the first stage.
			gifPath = Utilities.rootpath + "/VEditor/Videos/" + "GIF_"
					+ timeStamp + ".gif";
		}

		@Override
		protected String doInBackground(String... strings) {
			// Reads palettePath, which VIDEOtoGIFI set and filled before starting this stage.
			cmdClass.videoTOgif(videoFileName, palettePath, gifPath);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Clears the temp folder, palette included, once the GIF has been written.
			new delete().execute();
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			Intent intent = new Intent(getApplicationContext(),
					MycreationActivity.class);
			startActivity(intent);
			// No interstitial is shown on the GIF path.
			finish();
		}

	}

	class VIDEOtoGIFI extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(Mp3Activity.this);
			progressDialog.setMessage("Converting Gif...");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.getWindow().setGravity(Gravity.CENTER);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.show();
			if (!new File(Utilities.rootpath + "/VEditor/temp/").exists()) {
				new File(Utilities.rootpath + "/VEditor/temp/").mkdir();
			}
			// The palette lives inside temp, which is why temp is created first.
			palettePath = Utilities.rootpath + "/VEditor/temp/palette.png";

		}

		@Override
		protected String doInBackground(String... strings) {
			// First pass: writes only the palette image that the second stage needs.
			cmdClass.videoTOgifI(videoFileName, palettePath);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Chains to the second stage while the spinner stays on screen.
			new VIDEOtoGIF().execute();
		}

	}

	class delete extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... strings) {
			// Removes the whole temp tree, which is shared by the reverse frames and the GIF
			// palette.
			Utilities.DeleteRecursive(new File(Utilities.rootpath
					+ "/VEditor/temp/"));
			return null;
		}
	}

}
