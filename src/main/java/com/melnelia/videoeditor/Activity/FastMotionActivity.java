/*
 * Turns the current video into a fast-motion, slow-motion, resized or rotated copy, picking the
 * mode from the static EditorActivity.position (2, 3, 12 or 13). setupViews fills a spinner with
 * the labels for that mode, and the spinner's listener stores the chosen index in pos. Pressing
 * Done stamps the time and starts one of four AsyncTasks. Each task builds an ffmpeg filter string
 * and an output path in onPreExecute, hands them to cmdClass on a background thread, then opens
 * MycreationActivity, shows an interstitial if one is loaded and finishes. The speed tasks also
 * write a scaled duration into static Utilities fields, based on the TotalTime set before they
 * run.
 */
package com.melnelia.videoeditor.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.melnelia.videoeditor.R;
import com.melnelia.videoeditor.ffmpeg.cmdClass;
import com.melnelia.videoeditor.trimvideo.K4LVideoTrimmer;
import com.melnelia.videoeditor.util.Utilities;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class FastMotionActivity extends ActionBarActivity implements
		OnClickListener {

	Uri videouri;
	ProgressDialog pd;
	private String[] spinnerarray;
	Spinner spinner;
	String videopath, path, timeStamp, speedFilter, rotateFilter,
			resizeFilter;
	ImageView btnDone;
	private K4LVideoTrimmer mVideoTrimmer;
	private InterstitialAd mInterstitialAdMob;

	TextView txtTitle, txtDiscription;
	/**
	 * pos is the spinner index that every task reads when it builds its filter; width and height
	 * hold the display size, used only by the last resize option.
	 */
	int width, height, pos, position;
	/**
	 * Copied from the static EditorActivity.origionalduration when this activity object is
	 * created; videogetDuration can later overwrite it with the file's own duration.
	 */
	float seconds = EditorActivity.origionalduration;
	SharedPreferences preferences;
	String remove_add;

	/**
	 * Needs mInterstitialAdMob to be assigned first; onCreate calls createAdmobFullAd before this
	 * for that reason.
	 */
	private void loadAdmobAd() {
		final AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
		mInterstitialAdMob.loadAd(adRequestBuilder.build());
	}

	private InterstitialAd createAdmobFullAd() {
		final InterstitialAd interstitialAdMob = new InterstitialAd(this);
		interstitialAdMob.setAdUnitId(getString(R.string.interstitial_full_screen));
		interstitialAdMob.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				// Requests a fresh ad as soon as one is closed, so another may be ready the next
				// time a task finishes.
				loadAdmobAd();
			}

			@Override
			public void onAdLoaded() {
			}

			@Override
			public void onAdOpened() {
			}
		});
		return interstitialAdMob;
	}

	private void showAdmobInterstitial() {
		// If no ad has finished loading, nothing is shown and the caller carries on without
		// waiting.
		if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded()) {
			mInterstitialAdMob.show();
		}
	}



	void setupViews() {
		spinner = (Spinner) findViewById(R.id.spinnerfast);
		txtTitle = (TextView) findViewById(R.id.textView1);
		txtDiscription = (TextView) findViewById(R.id.txtlable);

		// The mode comes from the static EditorActivity.position, not from the intent's "position"
		// extra. Each label array's order must match the index branches in the matching task's
		// onPreExecute.
		if (EditorActivity.position == 2) {
			txtTitle.setText(R.string.title_fastmotion);
			txtDiscription.setText(R.string.lable_fastmotion);
			spinnerarray = new String[] { "1.5x", "2x", "3x", "4x", "5x", "6x" };
		} else if (EditorActivity.position == 3) {
			txtTitle.setText(R.string.title_slowmotion);
			txtDiscription.setText(R.string.lable_slowmotion);
			spinnerarray = new String[] { "1/2x", "1/3x", "1/4x", "1/5x",
					"1/6x" };
		} else if (EditorActivity.position == 12) {
			txtTitle.setText(R.string.title_resize_video);
			txtDiscription.setText(R.string.lable_resize);
			spinnerarray = new String[] { "240x120", "480x320", "840x420",
					"1080x720", "120x240", "320x480", "420x840", "720x1080",
					"Display FIT" };
		} else if (EditorActivity.position == 13) {
			txtTitle.setText(R.string.title_rotate_video);
			txtDiscription.setText(R.string.lable_rotate);
			spinnerarray = new String[] { "90", "180", "270", "MiR\u042foR" };
		}

		btnDone = (ImageView) findViewById(R.id.btnDone);
		mVideoTrimmer = (K4LVideoTrimmer) findViewById(R.id.timeLine);
		if (mVideoTrimmer != null) {
			// The cast drops the fraction, so a 12.8 s clip gives a maximum of 12.
			mVideoTrimmer.setMaxDuration((int) seconds);
			mVideoTrimmer.setVideoURI(videouri);
			mVideoTrimmer.setVideoInformationVisibility(true);
		}

		btnDone.setOnClickListener(this);
		WindowManager wm = getWindowManager();
		Display display = wm.getDefaultDisplay();
		// Captured once here; VIDEOtoRESIZE reads these values later for its "Display FIT" entry.
		width = display.getWidth();
		height = display.getHeight();

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, spinnerarray);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);

		// pos ends up equal to the selected index for 0 to 8, and the longest label array has nine
		// entries, so every index is covered. If nothing is selected, pos falls back to 0.
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Get select item
				if (position == 0) {
					pos = 0;
				} else if (position == 1) {
					pos = 1;
				} else if (position == 2) {
					pos = 2;
				} else if (position == 3) {
					pos = 3;
				} else if (position == 4) {
					pos = 4;
				} else if (position == 5) {
					pos = 5;
				} else if (position == 6) {
					pos = 6;
				} else if (position == 7) {
					pos = 7;
				} else if (position == 8) {
					pos = 8;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				pos = 0;
			}
		});
	}

	public void setupBackArrow() {
		ImageView imgIcon = (ImageView) findViewById(R.id.imgicon);
		imgIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Sets the shared flag, then relaunches EditorActivity with the same path before super
		// closes this screen.
		EditorActivity.value = true;
		Intent iVideo = new Intent(FastMotionActivity.this,
				EditorActivity.class);
		iVideo.putExtra("videofilename", videopath);
		startActivity(iVideo);

		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btnDone:
			// When no trim range was set (both bounds zero), the whole clip is used; for example,
			// seconds = 30 gives MinTime 0, MaxTime 30 and TotalTime 30.
			if (Utilities.MinTime == 0 && Utilities.MaxTime == 0) {
				Utilities.MinTime = 0;
				Utilities.MaxTime = seconds;
				Utilities.TotalTime = seconds;
			}

			// Hours-minutes-seconds followed by day-month-year, so output names change each
			// second. Two presses within the same second would produce the same file name.
			SimpleDateFormat s = new SimpleDateFormat("HH-mm-ss_dd-MM-yyyy");
			timeStamp = s.format(new Date());

			// timeStamp must be set before execute, because each task's onPreExecute builds its
			// output path from it.
			if (EditorActivity.position == 2) {
				new VIDEOtoFAST().execute();
			} else if (EditorActivity.position == 3) {
				new VIDEOtoSLOW().execute();
			} else if (EditorActivity.position == 12) {
				new VIDEOtoRESIZE().execute();
			} else if (EditorActivity.position == 13) {
				new VIDEOtoROTATE().execute();
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fast_motion);
		// create object of interstitial
		mInterstitialAdMob = createAdmobFullAd();
		loadAdmobAd();
		preferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		remove_add = preferences.getString("AppPremiumAddremove", "");

		Intent mIntent = getIntent();
		videopath = mIntent.getStringExtra("videofilename");
		// Stored in the position field only; the branches in this class test
		// EditorActivity.position instead.
		position = mIntent.getIntExtra("position", 0);

		videouri = Uri.parse(videopath);

		setupViews();
		setupBackArrow();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Reads the duration metadata in milliseconds and divides by 1000, so "12500" becomes 12.5
	 * seconds. If videopath is null, or a NullPointerException or IllegalArgumentException occurs,
	 * seconds keeps its previous value.
	 */
	public void videogetDuration() {

		try {
			if (videopath != null) {

				MediaMetadataRetriever retriever = new MediaMetadataRetriever();
				retriever.setDataSource(videopath);
				seconds = Long
						.parseLong(retriever
								.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000.0F;
			}

		} catch (NullPointerException | IllegalArgumentException e) {
			// do nothing
		} catch (RuntimeException e) {
			// For any other RuntimeException, the read is retried using the setDataSource overload
			// that takes a header map, here an empty one.
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			retriever.setDataSource(videopath,
					new HashMap<String, String>());
			seconds = Long
					.parseLong(retriever
							.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000.0F;
		}

	}

	/**
	 * AsyncTask runs onPreExecute on the UI thread before doInBackground, so speedFilter and path
	 * are already set when cmdClass reads them.
	 */
	class VIDEOtoFAST extends AsyncTask<String, String, String> {

		protected String doInBackground(String... args) {
			// Blocks the background thread until cmdClass returns; the task's result value is
			// always null and is not used.
			cmdClass.videoTOfast(videopath, speedFilter, path);
			return null;
		}

		/**
		 * Runs on the UI thread after conversion. The next screen is started before the ad is
		 * shown, then this activity is closed.
		 */
		protected void onPostExecute(String file_url) {
			super.onPostExecute(file_url);
			if (pd != null) {
				pd.dismiss();
			}
			Intent intent = new Intent(getApplicationContext(),
					MycreationActivity.class);
			startActivity(intent);
			showAdmobInterstitial();
			FastMotionActivity.this.finish();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(FastMotionActivity.this);
			pd.setMessage("Speed Video...");
			pd.setIndeterminate(true);
			pd.setCancelable(false);
			pd.getWindow().setGravity(Gravity.CENTER);
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.show();

			// A factor below 1 compresses timestamps. For "2x" (index 1), 0.5*PTS turns a
			// TotalTime of 60 into a TotalFastTime of 30; "6x" (index 5) uses 0.1667.
			if (pos == 0) {
				speedFilter = "setpts=0.667*PTS";
				Utilities.TotalFastTime = (float) (Utilities.TotalTime * 0.667);
			} else if (pos == 1) {
				speedFilter = "setpts=0.5*PTS";
				Utilities.TotalFastTime = (float) (Utilities.TotalTime * 0.5);
			} else if (pos == 2) {
				speedFilter = "setpts=0.333*PTS";
				Utilities.TotalFastTime = (float) (Utilities.TotalTime * 0.333);
			} else if (pos == 3) {
				speedFilter = "setpts=0.25*PTS";
				Utilities.TotalFastTime = (float) (Utilities.TotalTime * 0.25);
			} else if (pos == 4) {
				speedFilter = "setpts=0.2*PTS";
				Utilities.TotalFastTime = (float) (Utilities.TotalTime * 0.2);
			} else if (pos == 5) {
				speedFilter = "setpts=0.1667*PTS";
				Utilities.TotalFastTime = (float) (Utilities.TotalTime * 0.1667);
			}

			// Every output goes under Utilities.rootpath in VEditor/Videos, with a prefix that
			// names the operation plus the timestamp.
			path = Utilities.rootpath + "/VEditor/Videos/VidFast_" + timeStamp
					+ ".mp4";
		}
	}

	class VIDEOtoSLOW extends AsyncTask<String, String, String> {

		protected String doInBackground(String... args) {
			// Same contract as the fast task: it uses the speedFilter and path set in onPreExecute
			// and ignores the result.
			cmdClass.videoTOslow(videopath, speedFilter, path);
			return null;
		}

		protected void onPostExecute(String file_url) {
			super.onPostExecute(file_url);
			if (pd != null) {
				pd.dismiss();
			}
			Intent intent = new Intent(getApplicationContext(),
					MycreationActivity.class);
			startActivity(intent);
			showAdmobInterstitial();
			FastMotionActivity.this.finish();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(FastMotionActivity.this);
			pd.setMessage("Slowing Video...");
			pd.setIndeterminate(true);
			pd.setCancelable(false);
			pd.getWindow().setGravity(Gravity.CENTER);
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.show();

			path = Utilities.rootpath + "/VEditor/Videos/VidSlow_" + timeStamp
					+ ".mp4";

			// A factor above 1 stretches timestamps, so 2.0*PTS ("1/2x") on a 60 s clip gives
			// TotalSlowTime 120. As with fast motion, only indexes 0 to 5 set a filter.
			if (pos == 0) {
				speedFilter = "setpts=2.0*PTS";
				Utilities.TotalSlowTime = (float) (Utilities.TotalTime * 2.0);
			} else if (pos == 1) {
				speedFilter = "setpts=3.0*PTS";
				Utilities.TotalSlowTime = (float) (Utilities.TotalTime * 3.0);
			} else if (pos == 2) {
				speedFilter = "setpts=4.0*PTS";
				Utilities.TotalSlowTime = (float) (Utilities.TotalTime * 4.0);
			} else if (pos == 3) {
				speedFilter = "setpts=5.0*PTS";
				Utilities.TotalSlowTime = (float) (Utilities.TotalTime * 5.0);
			} else if (pos == 4) {
				speedFilter = "setpts=6.0*PTS";
				Utilities.TotalSlowTime = (float) (Utilities.TotalTime * 6.0);
			} else if (pos == 5) {
				speedFilter = "setpts=4.0*PTS";
				Utilities.TotalSlowTime = (float) (Utilities.TotalTime * 4.0);
			}
		}
	}

	/**
	 * Rotation changes only the picture orientation, so unlike the speed tasks it does not touch
	 * any Utilities duration field.
	 */
	class VIDEOtoROTATE extends AsyncTask<String, String, String> {

		protected String doInBackground(String... args) {
			cmdClass.videoTOrotate(videopath, rotateFilter, path);
			return null;
		}

		protected void onPostExecute(String file_url) {
			super.onPostExecute(file_url);
			if (pd != null) {
				pd.dismiss();
			}
			Intent intent = new Intent(getApplicationContext(),
					MycreationActivity.class);
			// This is the only task that passes its output path to MycreationActivity as the
			// "videofilename" extra.
			intent.putExtra("videofilename", path);
			startActivity(intent);
			showAdmobInterstitial();
			FastMotionActivity.this.finish();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(FastMotionActivity.this);
			pd.setMessage("Rotating Video...");
			pd.setIndeterminate(true);
			pd.setCancelable(false);
			pd.getWindow().setGravity(Gravity.CENTER);
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.show();

			// transpose=1 turns the picture 90 degrees clockwise, so applying it twice gives 180.
			// transpose=2 turns it 90 degrees counter-clockwise, which equals 270 clockwise.
			if (pos == 0) {
				rotateFilter = "transpose=1";
			} else if (pos == 1) {
				rotateFilter = "transpose=1,transpose=1";
			} else if (pos == 2) {
				rotateFilter = "transpose=2";
			} else if (pos == 3) {
				// transpose=0 swaps rows and columns, and the clockwise turn after it leaves a
				// left-right mirror of the original frame.
				rotateFilter = "transpose=0,transpose=1";
			}

			path = Utilities.rootpath + "/VEditor/Videos/VidRotate_"
					+ timeStamp + ".mp4";
		}
	}

	/**
	 * Scales every frame to fixed pixel sizes, so the clip length and the Utilities time fields
	 * stay as they are.
	 */
	class VIDEOtoRESIZE extends AsyncTask<String, String, String> {

		protected String doInBackground(String... args) {
			cmdClass.videoTOresize(videopath, resizeFilter, path);
			return null;
		}

		protected void onPostExecute(String file_url) {
			super.onPostExecute(file_url);
			if (pd != null) {
				pd.dismiss();
			}
			Intent intent = new Intent(getApplicationContext(),
					MycreationActivity.class);
			startActivity(intent);
			showAdmobInterstitial();
			FastMotionActivity.this.finish();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(FastMotionActivity.this);
			pd.setMessage("Resizing Video...Sit back and relax."
					+ "This may take a while, depending on file size.");
			pd.setIndeterminate(true);
			pd.setCancelable(false);
			pd.getWindow().setGravity(Gravity.CENTER);
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.show();

			// Each "WxH" label maps to scale=W:H; for example, index 3, "1080x720", gives
			// scale=1080:720.
			if (pos == 0) {
				resizeFilter = "scale=240:120";
			} else if (pos == 1) {
				resizeFilter = "scale=480:320";
			} else if (pos == 2) {
				resizeFilter = "scale=840:420";
			} else if (pos == 3) {
				resizeFilter = "scale=1080:720";
			} else if (pos == 4) {
				resizeFilter = "scale=120:240";
			} else if (pos == 5) {
				resizeFilter = "scale=320:480";
			} else if (pos == 6) {
				resizeFilter = "scale=420:840";
			} else if (pos == 7) {
				resizeFilter = "scale=720:1080";
			} else if (pos == 8) {
				// "Display FIT" uses the screen pixel size read in setupViews; a 1080 by 1920
				// display gives scale=1080:1920.
				resizeFilter = "scale=" + width + ":" + height;
			}
			path = Utilities.rootpath + "/VEditor/Videos/VidResize_"
					+ timeStamp + ".mp4";
		}
	}
}
