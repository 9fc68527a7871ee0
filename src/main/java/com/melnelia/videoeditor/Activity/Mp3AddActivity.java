/*
 * Lets the user pick a song, a starting second in it and a range of the video on the
 * K4LVideoTrimmer, then runs cmdClass.videoTOaddaudio on a background task and opens the creations
 * list. The range and the song start are not kept in this activity but in static Utilities fields.
 * The trimmer writes MinTime, MaxTime and TotalTime, the song bar writes AudioStartTime, and the
 * Done handler copies TotalTime into AudioTotalTime. Done needs a picked song. It stamps the
 * output name, then VIDEOtoADDAUDIO builds the path on the main thread, encodes on its worker
 * thread and finishes the screen afterwards.
 */
package com.melnelia.videoeditor.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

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

/**
 * Puts a chosen song, from a chosen point, under the chosen range of the video.
 */
public class Mp3AddActivity extends ActionBarActivity implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener {

	ImageView doneButton, songButton;
	TextView titleView, songView;
	SeekBar songSeekBar;
	String videoFileName;
	String audioPath;
	String outputPath;
	String timeStamp;
	/**
	 * Request code that onActivityResult matches to recognise the song picker's reply.
	 */
	int audioRequest = 4;
	private K4LVideoTrimmer mVideoTrimmer;
	Uri videoUri;
	/**
	 * Read once, when the activity object is constructed, and treated as seconds, since setupViews
	 * passes it to setMaxDuration as whole seconds.
	 */
	float duration = EditorActivity.origionalduration;
	ProgressDialog progressDialog;
	private InterstitialAd mInterstitialAdMob;

	private InterstitialAd createAdmobFullAd() {
		InterstitialAd fullScreenAdmob = new InterstitialAd(this);
		fullScreenAdmob.setAdUnitId(getString(R.string.interstitial_full_screen));
		// Closing the ad requests a new one at once, so a later showAdmobInterstitial can find one
		// loaded. The listener reads the field mInterstitialAdMob, which onCreate assigns before
		// it calls loadAdmobAd.
		fullScreenAdmob.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				loadAdmobAd();
			}
		});
		return fullScreenAdmob;
	}

	private void loadAdmobAd() {
		mInterstitialAdMob.loadAd(new AdRequest.Builder().build());
	}

	private void showAdmobInterstitial() {
		if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded()) {
			mInterstitialAdMob.show();
		}
	}

	void setupViews() {
		titleView = (TextView) findViewById(R.id.textView1);
		titleView.setText(R.string.title_add_music);
		doneButton = (ImageView) findViewById(R.id.btnDone);
		doneButton.setOnClickListener(this);
		songButton = (ImageView) findViewById(R.id.btnSong);
		songButton.setOnClickListener(this);
		songView = (TextView) findViewById(R.id.txtSong);
		songSeekBar = (SeekBar) findViewById(R.id.seekSong);
		songSeekBar.setOnSeekBarChangeListener(this);
		// The Utilities fields are static and keep values from earlier screens, so the song start
		// goes back to zero until the bar moves.
		Utilities.AudioStartTime = 0;

		mVideoTrimmer = (K4LVideoTrimmer) findViewById(R.id.timeLine);
		// This must come before setVideoURI, which moves the end bar to getMax and so publishes
		// the whole clip: 12.7 s becomes a range of 0 to 12.
		mVideoTrimmer.setMaxDuration((int) duration);
		mVideoTrimmer.setVideoURI(videoUri);
		mVideoTrimmer.setVideoInformationVisibility(true);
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
		EditorActivity.value = true;
		// Reopens the editor on the same file as a new activity, then lets the default back
		// handling finish this one.
		Intent intent = new Intent(Mp3AddActivity.this, EditorActivity.class);
		intent.putExtra("videofilename", videoFileName);
		startActivity(intent);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnSong) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("audio/*");
			startActivityForResult(intent, audioRequest);
		} else if (v.getId() == R.id.btnDone) {
			if (audioPath == null) {
				Toast.makeText(getApplicationContext(), R.string.error_no_song, Toast.LENGTH_SHORT).show();
				return;
			}
			// Stamped here on the main thread; onPreExecute reads it to name the output file.
			timeStamp = new SimpleDateFormat("HH-mm-ss_dd-MM-yyyy").format(new Date());
			// Both are zero only when the trimmer range is 0 to 0, either because both bars sit at
			// the start or because the clip is under a second and its int maximum is 0. That case
			// falls back to the whole float duration.
			if (Utilities.MinTime == 0 && Utilities.MaxTime == 0) {
				Utilities.MinTime = 0;
				Utilities.MaxTime = duration;
				Utilities.TotalTime = duration;
			}
			Utilities.AudioTotalTime = Utilities.TotalTime;
			new VIDEOtoADDAUDIO().execute();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == audioRequest && resultCode == RESULT_OK && data != null) {
			// pathFromUri prefers the MediaStore DATA column and falls back to the URI's own path.
			audioPath = Utilities.pathFromUri(this, data.getData());
			songView.setText(new File(audioPath).getName());
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			retriever.setDataSource(audioPath);
			// The metadata duration is in milliseconds and the bar counts whole seconds, so 215400
			// ms gives a maximum of 215.
			songSeekBar.setMax((int) (Long.parseLong(retriever
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000));
			// Returns a bar moved for an earlier song to second 0; any change reaches
			// AudioStartTime through onProgressChanged.
			songSeekBar.setProgress(0);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// The bar's value is the song's start second. It is written on every change, whether from
		// a drag or from setProgress.
		Utilities.AudioStartTime = progress;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_mp3);

		mInterstitialAdMob = createAdmobFullAd();
		loadAdmobAd();

		videoFileName = getIntent().getStringExtra("videofilename");
		videoUri = Uri.parse(videoFileName);

		setupViews();
		setupBackArrow();
	}

	/**
	 * Runs the add-music command between a non-cancelable spinner on the main thread and the
	 * hand-off to the creations list. Its String result is always null and is not read.
	 */
	class VIDEOtoADDAUDIO extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(Mp3AddActivity.this);
			progressDialog.setMessage("Adding Music...");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.getWindow().setGravity(Gravity.CENTER);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.show();
			// Built here rather than in doInBackground, so the name uses the timeStamp that
			// onClick sets just before execute.
			outputPath = Utilities.rootpath + "/VEditor/Videos/" + "VidMusic_" + timeStamp + ".mp4";
		}

		@Override
		protected String doInBackground(String... strings) {
			// Runs on the task's worker thread, so the main thread keeps drawing the spinner in
			// the meantime.
			cmdClass.videoTOaddaudio(videoFileName, audioPath, outputPath);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			Intent intent = new Intent(getApplicationContext(), MycreationActivity.class);
			startActivity(intent);
			// The ad shows only if one has loaded; the activity finishes either way.
			showAdmobInterstitial();
			finish();
		}
	}
}
