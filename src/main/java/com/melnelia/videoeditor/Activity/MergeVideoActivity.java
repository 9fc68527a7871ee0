/*
 * Lets the user collect two to five video clips, set a trim range for each, and join them into one
 * file. The clip named in the launching intent seeds videoInfo, more clips arrive from the gallery
 * screen through onActivityResult, and tapping a thumbnail loads that clip into the trimmer.
 * Before the shown clip changes, updatepathinarray writes the trimmer's range back into videoInfo
 * at selectedIndex, so it must run before loadVideo moves that index. On Done, a chain of
 * AsyncTasks passes each clip in turn, through the shared currentIndex and outputPath fields, to
 * cmdClass.setframerateFIX with a common frame size, writing into the temp folder, then merges
 * those files and opens the creations screen.
 */
package com.melnelia.videoeditor.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.melnelia.videoeditor.R;
import com.melnelia.videoeditor.ffmpeg.cmdClass;
import com.melnelia.videoeditor.trimvideo.K4LVideoTrimmer;
import com.melnelia.videoeditor.trimvideo.view.VideoInfo;
import com.melnelia.videoeditor.util.Utilities;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MergeVideoActivity extends ActionBarActivity implements OnClickListener {

	/**
	 * Position in videoInfo of the clip shown in the trimmer; updatepathinarray stores the trim
	 * range into this slot.
	 */
	int selectedIndex;
	View pathView1, pathView2, pathView3, pathView4, pathView5;
	ArrayList<String> videoPaths = new ArrayList<String>();
	ImageButton addVideoButton;
	ImageView doneButton;
	ImageView thumbnail1, thumbnail2, thumbnail3, thumbnail4, thumbnail5;

	private K4LVideoTrimmer mVideoTrimmer;

	String selectedVideoPath;

	ProgressDialog progressDialog;
	RelativeLayout mainLayout;

	final Handler handler = new Handler();

	/**
	 * durationSeconds, videoWidth and videoHeight hold the values from the most recent
	 * videogetDuration call; addpathinarray copies them, and a failed read leaves the previous
	 * clip's values in place.
	 */
	float durationSeconds;
	double aspectRatio;
	int videoWidth;
	int videoHeight;
	float minTime = 0;

	/**
	 * currentIndex and outputPath are shared by the AsyncTask chain: each onPreExecute sets them
	 * and the matching doInBackground reads them, so the tasks must run strictly one after
	 * another.
	 */
	int currentIndex;
	String outputPath;
	/**
	 * Frame size as "WxH", computed on Done and passed unchanged to every clip step.
	 */
	String outputSize;

	Uri videoUri;
	VideoInfo videoInfo = new VideoInfo();

	ArrayList<Integer> cachedWidths = new ArrayList<Integer>();
	ArrayList<Integer> cachedHeights = new ArrayList<Integer>();

	ArrayList<String> cachedPaths = new ArrayList<String>();
	ArrayList<Integer> cachedMinValues = new ArrayList<Integer>();
	ArrayList<Integer> cachedIndexes = new ArrayList<Integer>();

	String videoFileName;
	/**
	 * Static, so it is shared by every instance of this screen; true from the gallery launch until
	 * its result arrives.
	 */
	static boolean launchingGallery = false;

	SharedPreferences preferences;
	String premiumStatus;

	private InterstitialAd mInterstitialAdMob;



	private void loadAdmobAd() {
		mInterstitialAdMob.loadAd(new AdRequest.Builder().build());
	}
	/**
	 * The listener requests a new ad as soon as one is closed, so another is loading for the next
	 * showing.
	 */
	private InterstitialAd createAdmobFullAd() {
		InterstitialAd interstitial = new InterstitialAd(MergeVideoActivity.this);
		interstitial.setAdUnitId(getString(R.string.interstitial_full_screen));
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
			}

			@Override
			public void onAdOpened() {
				super.onAdOpened();
			}

			@Override
			public void onAdClosed() {
				loadAdmobAd();
			}
		});
		return interstitial;
	}
	/**
	 * Shows the ad only when one has finished loading; otherwise nothing is shown and the caller
	 * carries on.
	 */
	private void showAdmobInterstitial() {
		if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded()) {
			mInterstitialAdMob.show();
		}
	}

	/**
	 * Makes position the selected index, rereads the clip's metadata so the duration fields
	 * describe this clip, and points the trimmer at it.
	 */
	void loadVideo(String path, int position) {
		this.selectedIndex = position;
		videoUri = Uri.parse(path);
        mVideoTrimmer = (K4LVideoTrimmer) findViewById(R.id.timeLine);
        // The trimmer's limit is this clip's own length.
        videogetDuration(path);
        if (mVideoTrimmer != null) {
            // The cast drops the fraction, so a 12.5 second clip gives a limit of 12.
            mVideoTrimmer.setMaxDuration((int) durationSeconds);
            mVideoTrimmer.setVideoURI(videoUri);
            mVideoTrimmer.setVideoInformationVisibility(true);
        }
	}

	/**
	 * Appends one entry to each videoInfo list, so the new clip's index is the old size; the range
	 * runs from minTime to the duration in whole seconds. It must follow videogetDuration for the
	 * same path, or it stores another clip's values.
	 */
	public void addpathinarray(String path) {

		videoInfo.setVideoinputpath(path);
		videoInfo.setVideominvalue((int) minTime);
		videoInfo.setVideomaxvalue((int) durationSeconds);
		videoInfo.setVideoWidth(videoWidth);
		videoInfo.setVideoHeight(videoHeight);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 2 matches the gallery launch in onClick.
		if (requestCode == 2) {
			selectedVideoPath = data == null ? null : data.getStringExtra("videofilemerge");
			launchingGallery = false;
			// No path, or one of six characters or fewer, counts as no selection and leaves the
			// list unchanged.
			if (selectedVideoPath != null && selectedVideoPath.length() > 6) {
				// Metadata is read first so that addpathinarray stores this clip's duration and
				// size.
				videogetDuration(selectedVideoPath);
				addpathinarray(selectedVideoPath);
				// The newly added clip is always the last entry, and it becomes the selected one.
				loadVideo(videoInfo.getVideoinputpath().get(
						videoInfo.getVideoinputpath().size() - 1),
						videoInfo.getVideoinputpath().size() - 1);
				// Each branch reloads every thumbnail up to the clip count, so slots stay in list
				// order; the add button stops at five clips, so five branches cover every count.
				if (videoInfo.getVideoinputpath().size() == 1) {
					Glide.with(getApplicationContext())
							.load(videoInfo.getVideoinputpath().get(0))
							.placeholder(R.drawable.overlay).centerCrop()
							.into(thumbnail1);
				} else if (videoInfo.getVideoinputpath().size() == 2) {
					Glide.with(getApplicationContext())
							.load(videoInfo.getVideoinputpath().get(0))
							.placeholder(R.drawable.overlay).centerCrop()
							.into(thumbnail1);
					Glide.with(getApplicationContext())
							.load(videoInfo.getVideoinputpath().get(1))
							.placeholder(R.drawable.overlay).centerCrop()
							.into(thumbnail2);
				} else if (videoInfo.getVideoinputpath().size() == 3) {
					Glide.with(getApplicationContext())
							.load(videoInfo.getVideoinputpath().get(0))
							.placeholder(R.drawable.overlay).centerCrop()
							.into(thumbnail1);
					Glide.with(getApplicationContext())
							.load(videoInfo.getVideoinputpath().get(1))
							.placeholder(R.drawable.overlay).centerCrop()
							.into(thumbnail2);
					Glide.with(getApplicationContext())
							.load(videoInfo.getVideoinputpath().get(2))
							.placeholder(R.drawable.overlay).centerCrop()
							.into(thumbnail3);
				} else if (videoInfo.getVideoinputpath().size() == 4) {
					Glide.with(getApplicationContext())
							.load(videoInfo.getVideoinputpath().get(0))
							.placeholder(R.drawable.overlay).centerCrop()
							.into(thumbnail1);
					Glide.with(getApplicationContext())
							.load(videoInfo.getVideoinputpath().get(1))
							.placeholder(R.drawable.overlay).centerCrop()
							.into(thumbnail2);
					Glide.with(getApplicationContext())
							.load(videoInfo.getVideoinputpath().get(2))
							.placeholder(R.drawable.overlay).centerCrop()
							.into(thumbnail3);
					Glide.with(getApplicationContext())
							.load(videoInfo.getVideoinputpath().get(3))
							.placeholder(R.drawable.overlay).centerCrop()
							.into(thumbnail4);
				} else if (videoInfo.getVideoinputpath().size() == 5) {
					Glide.with(getApplicationContext())
							.load(videoInfo.getVideoinputpath().get(0))
							.placeholder(R.drawable.overlay).centerCrop()
							.into(thumbnail1);
					Glide.with(getApplicationContext())
							.load(videoInfo.getVideoinputpath().get(1))
							.placeholder(R.drawable.overlay).centerCrop()
							.into(thumbnail2);

					Glide.with(getApplicationContext())
							.load(videoInfo.getVideoinputpath().get(2))
							.placeholder(R.drawable.overlay).centerCrop()
							.into(thumbnail3);

					Glide.with(getApplicationContext())
							.load(videoInfo.getVideoinputpath().get(3))
							.placeholder(R.drawable.overlay).centerCrop()
							.into(thumbnail4);

					Glide.with(getApplicationContext())
							.load(videoInfo.getVideoinputpath().get(4))
							.placeholder(R.drawable.overlay).centerCrop()
							.into(thumbnail5);

				}

			}

		}

	}

	public void setupBackArrow() {
		// on Back Button Click
		ImageView backIcon = (ImageView) findViewById(R.id.imgicon);
		backIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

				onBackPressed();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Reopens the editor on the clip this screen started from, with EditorActivity.value set,
		// before super closes this screen.
		EditorActivity.value = true;
		Intent in = new Intent(MergeVideoActivity.this, EditorActivity.class);
		in.putExtra("videofilename", videoFileName);
		startActivity(in);
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merge_video);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mInterstitialAdMob = createAdmobFullAd();
        loadAdmobAd();

		preferences=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		premiumStatus = preferences.getString("AppPremiumAddremove", "");

		videoFileName = getIntent().getStringExtra("videofilename");
		videoUri = Uri.parse(videoFileName);

		// Empties every videoInfo list so the incoming clip becomes entry 0 and list indexes line
		// up with thumbnail slots.
		videoInfo.clearVideoinputpath();
		videoInfo.clearVideominvalue();
		videoInfo.clearVideomaxvalue();
		videoInfo.clearCmdinputpath();
		videoInfo.clearVideoWidth();
		videoInfo.clearVideoHeight();

		// Same order as a gallery result: read metadata, then append.
		videogetDuration(videoFileName);
		addpathinarray(videoFileName);

		pathView1 = findViewById(R.id.mvideopath1);
		pathView2 = findViewById(R.id.mvideopath2);
		pathView3 = findViewById(R.id.mvideopath3);
		pathView4 = findViewById(R.id.mvideopath4);
		pathView5 = findViewById(R.id.mvideopath5);
		mainLayout = (RelativeLayout) findViewById(R.id.layout);

		thumbnail1 = (ImageView) pathView1.findViewById(R.id.videopath);
		thumbnail2 = (ImageView) pathView2.findViewById(R.id.videopath);
		thumbnail3 = (ImageView) pathView3.findViewById(R.id.videopath);
		thumbnail4 = (ImageView) pathView4.findViewById(R.id.videopath);
		thumbnail5 = (ImageView) pathView5.findViewById(R.id.videopath);

		addVideoButton = (ImageButton) findViewById(R.id.btnaddvideo);
		doneButton = (ImageView) findViewById(R.id.btnDone);

		addVideoButton.setOnClickListener(this);
		doneButton.setOnClickListener(this);

		pathView1.setOnClickListener(this);
		pathView2.setOnClickListener(this);
		pathView3.setOnClickListener(this);
		pathView4.setOnClickListener(this);
		pathView5.setOnClickListener(this);

		if (videoInfo.getVideoinputpath().size() == 1) {
			Glide.with(getApplicationContext())
					.load(videoInfo.getVideoinputpath().get(0))
					.placeholder(R.drawable.overlay).centerCrop()
					.into(thumbnail1);

		}

		// With one entry this loads index 0, the incoming clip.
		loadVideo(videoInfo.getVideoinputpath().get(
				videoInfo.getVideoinputpath().size() - 1),
				videoInfo.getVideoinputpath().size() - 1);

		setupBackArrow();

		// Removes files left in the temp folder by an earlier run and recreates the empty folder.
		new delete().execute();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnDone) {
			// Stores the shown clip's current range first, so the chain uses what the user set
			// last.
			updatepathinarray(selectedIndex);
			Log.e("video min value", "" + videoInfo.getVideominvalue());
			Log.e("video max value", "" + videoInfo.getVideomaxvalue());
			try {
				// Finds the smallest and largest width and height over all clips.
				int width = videoInfo.getVideoWidth().get(0);
				int maxwidth = videoInfo.getVideoWidth().get(0);
				for (Integer intValue : videoInfo.getVideoWidth()) {
					if (intValue < width) {
						width = intValue;
					}
					if (intValue > maxwidth) {
						maxwidth = intValue;
					}
				}
				int height = videoInfo.getVideoHeight().get(0);
				int maxheight = videoInfo.getVideoHeight().get(0);
				for (Integer intValue : videoInfo.getVideoHeight()) {
					if (intValue < height) {
						height = intValue;
					}
					if (intValue > maxheight) {
						maxheight = intValue;
					}
				}

				// Example with 1920x1080 and 1280x720: ratio 1920/1080 ≈ 1.78 is above 1, so width
				// = (int)(720 × 1.78) = 1280 and height = 720, giving "1280x720".
				aspectRatio = (double) maxwidth / maxheight;
				if (aspectRatio > 1) {
					maxwidth = (int) (height * aspectRatio);
					maxheight = height;
				} else if (aspectRatio < 1) {
					maxwidth = (int) (width * aspectRatio);
					maxheight = width;
				} else {
					maxwidth = width;
					maxheight = height;
				}
				this.outputSize = maxwidth + "x" + maxheight;

			} catch (ArithmeticException e) {

			}
			// Merging needs at least two clips; with one, only a toast appears and no task starts.
			if (videoInfo.getVideoinputpath().size() > 1) {
				new VIDEOFIXMUX1().execute();
			} else {
				Toast.makeText(getApplicationContext(),
						"At leaset two video selected..", Toast.LENGTH_SHORT)
						.show();
			}

		} else if (v.getId() == R.id.btnaddvideo) {
			// Stores the range before leaving for the gallery, and pauses playback if it is
			// running.
			updatepathinarray(selectedIndex);
			if(K4LVideoTrimmer.mVideoView.isPlaying())
			{
				mVideoTrimmer.onClickVideoPlayPause();
			}

			// Five is the number of thumbnail slots.
			if (videoInfo.getVideoinputpath().size() < 5) {

				Intent intent = new Intent(MergeVideoActivity.this,
						GallaryActivity.class);
				launchingGallery = true;
				startActivityForResult(intent, 2);
			} else {
				Toast.makeText(getApplicationContext(),
						"Maximum 5 video Merge..", Toast.LENGTH_SHORT).show();
			}
		} else if (v.getId() == R.id.mvideopath1) {
			// Each slot reacts only if it holds a clip, and stores the current range before
			// switching.
			if (videoInfo.getVideoinputpath().size() >= 1) {
				updatepathinarray(selectedIndex);
				loadVideo(videoInfo.getVideoinputpath().get(0), 0);
			}

		} else if (v.getId() == R.id.mvideopath2) {
			if (videoInfo.getVideoinputpath().size() >= 2) {
				updatepathinarray(selectedIndex);
				loadVideo(videoInfo.getVideoinputpath().get(1), 1);
			}

		} else if (v.getId() == R.id.mvideopath3) {
			if (videoInfo.getVideoinputpath().size() >= 3) {
				updatepathinarray(selectedIndex);
				loadVideo(videoInfo.getVideoinputpath().get(2), 2);
			}

		} else if (v.getId() == R.id.mvideopath4) {
			if (videoInfo.getVideoinputpath().size() >= 4) {

				updatepathinarray(selectedIndex);
				loadVideo(videoInfo.getVideoinputpath().get(3), 3);
			}

		} else if (v.getId() == R.id.mvideopath5) {
			if (videoInfo.getVideoinputpath().size() == 5) {
				updatepathinarray(selectedIndex);
				loadVideo(videoInfo.getVideoinputpath().get(4), 4);
			}

		}

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * Deletes the temp folder recursively off the UI thread, then recreates it in onPostExecute.
	 * mkdir creates only the last directory, so the parent folder must already exist.
	 */
	class delete extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			File tempFolder = new File(Utilities.rootpath+"/VEditor/temp/");
			Utilities.DeleteRecursive(tempFolder);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			File tempFolder = new File(Utilities.rootpath+"/VEditor/temp/");
			if (!tempFolder.exists()) {
				tempFolder.mkdir();
			}
		}

	}

	/**
	 * First step of the chain: handles clip 0 and shows the progress dialog that stays up until
	 * the merge ends.
	 */
	class VIDEOFIXMUX1 extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... path) {
			// The clip's trim bounds are passed as whole-second strings, together with the common
			// size and this step's temp file.
			cmdClass.setframerateFIX(videoInfo.getVideoinputpath().get(currentIndex),
					""+videoInfo.getVideominvalue().get(currentIndex),""+videoInfo.getVideomaxvalue().get(currentIndex),
					outputSize, outputPath);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			currentIndex++;
			// Goes on to VIDEOFIXMUX2 without checking the count; onClick only starts the chain
			// with two or more clips, so index 1 exists.
			new VIDEOFIXMUX2().execute();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Resetting the index makes a repeated Done start again from the first clip.
			currentIndex = 0;
			progressDialog = new ProgressDialog(MergeVideoActivity.this);
			progressDialog.setTitle("Merge Video...");
			progressDialog
					.setMessage("Sit back and relax. This may take a while, depending on file size.");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.getWindow().setGravity(Gravity.CENTER);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.show();
			outputPath = Utilities.rootpath+"/VEditor/temp/"
					+ "Vid_" + currentIndex + ".mp4";
			// Records Vid_0.mp4 through setCmdinputpath; later steps append their outputs to the
			// same list, which VIDEOMerge joins.
			videoInfo.setCmdinputpath(outputPath);
		}
	}

	/**
	 * Handles one clip per run and starts itself again until every clip is done. With three clips:
	 * VIDEOFIXMUX1 handles 0, this task handles 1 and 2, then currentIndex is 3, which is not
	 * below the size of 3, so VIDEOMerge starts.
	 */
	class VIDEOFIXMUX2 extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... path) {
			cmdClass.setframerateFIX(videoInfo.getVideoinputpath().get(currentIndex),
					""+videoInfo.getVideominvalue().get(currentIndex),""+videoInfo.getVideomaxvalue().get(currentIndex),
					outputSize, outputPath);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			currentIndex++;
			if (videoInfo.getVideoinputpath().size() > currentIndex) {
				new VIDEOFIXMUX2().execute();
			} else {
				new VIDEOMerge().execute();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			outputPath = Utilities.rootpath+"/VEditor/temp/"
					+ "Vid_" + currentIndex + ".mp4";
			// Appends Vid_n.mp4 so the merge list keeps clip order.
			videoInfo.getCmdinputpath().add(outputPath);
		}
	}

	/** Merges the prepared clips into the output video. */
	class VIDEOMerge extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				// Every Throwable is caught and printed, so onPostExecute still runs and leaves
				// the screen even if the merge fails.
				cmdClass.mergeVideo(videoInfo.getCmdinputpath(), outputPath);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// The temp clips are cleared once the merge has run.
			new delete().execute();

			startActivity(new Intent(getApplicationContext(),
					MycreationActivity.class));
            // The interstitial appears only if one is loaded, then this screen closes.
            showAdmobInterstitial();
			finish();

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The time-and-date stamp names the result file; outputPath now points into the Videos
			// folder, no longer at a temp file.
			String timeStamp = new SimpleDateFormat(
					"HH-mm-ss_dd-MM-yyyy").format(new Date());
			outputPath = Utilities.rootpath+"/VEditor/Videos/" + "VidMerge_" + timeStamp
					+ ".mp4";
		}
	}

    /**
     * Reads duration and frame size from the clip at path; a null path leaves every field
     * unchanged.
     */
    public void videogetDuration(String path) {
        if (path != null) {
            MediaMetadataRetriever mdRet = new MediaMetadataRetriever();
            try {
                mdRet.setDataSource(getApplicationContext(),Uri.parse(path));
                // The duration metadata is in milliseconds, so "12500" gives 12.5 seconds.
                float millSeconds = Long.parseLong(mdRet
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                videoWidth = mdRet.getFrameAtTime().getWidth();
                videoHeight = mdRet.getFrameAtTime().getHeight();
                durationSeconds = millSeconds / 1000;

            } catch (IllegalArgumentException | NullPointerException ex) {
            } finally {
                try {
                    // Release runs in finally so the retriever is freed on success and on failure.
                    mdRet.release();
                } catch (IOException e) {
                }
            }

        }
    }

	/**
	 * Replaces the min and max at selectedpathindex with Utilities.MinTime and Utilities.TotalTime
	 * cast to int; remove then add at the same index keeps list length and order.
	 */
	public void updatepathinarray(int selectedpathindex) {

		videoInfo.removeVideominvalue(selectedpathindex);
		videoInfo.addVideominvalue(selectedpathindex,
				(int) Utilities.MinTime);
		videoInfo.removeVideomaxvalue(selectedpathindex);
		videoInfo.addVideomaxvalue(selectedpathindex,
				(int) Utilities.TotalTime);
	}

}
