/*
 * One screen serves two edits, chosen by EditorActivity.position: 9 lays a picked image over the
 * video, and any other value crops it. setupViews fills frameView with a still from the video and
 * records the video's pixel size. In crop mode, CropTouchListener keeps the drag's two corners in
 * view pixels and draws cropView over them. Done checks the input for the mode, then one of two
 * AsyncTasks builds the output path and runs its cmdClass command on a worker thread. Finally
 * onEditFinished closes the dialog, opens the creations list and finishes, with the tasks sharing
 * progressDialog, outputPath and timeStamp with the activity.
 */
package com.melnelia.videoeditor.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melnelia.videoeditor.R;
import com.melnelia.videoeditor.ffmpeg.cmdClass;
import com.melnelia.videoeditor.util.Utilities;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Watermark (position 9): a chosen image is laid over the video. Crop (position 10): the video is
 * cut to the rectangle dragged on its picture.
 */
public class TouchDragActivity extends ActionBarActivity implements View.OnClickListener {

	ImageView doneButton, imageButton, frameView, watermarkView;
	View cropView;
	TextView titleView;
	String videoFileName;
	String imagePath;
	String outputPath;
	String timeStamp;
	/**
	 * Request code that onActivityResult matches to recognise the image picker's reply.
	 */
	int imageRequest = 3;
	/**
	 * The video's own size in pixels, read from its metadata; VIDEOtoCROP scales the drag by it.
	 */
	int videoWidth, videoHeight;
	/**
	 * Drag corners in frameView pixels. All four stay 0 until the first touch, which the Done
	 * check treats as no crop.
	 */
	float startX, startY, endX, endY;
	float duration = EditorActivity.origionalduration;
	ProgressDialog progressDialog;
	private InterstitialAd mInterstitialAdMob;

	private InterstitialAd createAdmobFullAd() {
		InterstitialAd fullScreenAdmob = new InterstitialAd(this);
		fullScreenAdmob.setAdUnitId(getString(R.string.interstitial_full_screen));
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
		imageButton = (ImageView) findViewById(R.id.btnImage);
		frameView = (ImageView) findViewById(R.id.imgFrame);
		watermarkView = (ImageView) findViewById(R.id.imgWatermark);
		cropView = findViewById(R.id.cropRect);
		doneButton = (ImageView) findViewById(R.id.btnDone);
		doneButton.setOnClickListener(this);

		// Position 9 is watermark mode; every other value, not only 10, takes the crop branch.
		if (EditorActivity.position == 9) {
			titleView.setText(R.string.title_watermark);
			imageButton.setOnClickListener(this);
		} else {
			// In crop mode the whole row holding the image button is hidden, since crop takes no
			// image, and drags on the frame draw the box.
			titleView.setText(R.string.title_crop);
			((View) imageButton.getParent()).setVisibility(View.GONE);
			frameView.setOnTouchListener(new CropTouchListener());
		}

		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		retriever.setDataSource(videoFileName);
		videoWidth = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
		videoHeight = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
		// With no time argument the retriever returns a representative frame. It serves as a still
		// to drag on, not as a player.
		frameView.setImageBitmap(retriever.getFrameAtTime());
	}

	/**
	 * The rectangle from the touch-down point to the current point is the crop area.
	 */
	class CropTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only the press sets the anchor; moves and the lift keep it and change the other
			// corner.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				startX = event.getX();
				startY = event.getY();
			}
			// Set on every event, the press included, so a fresh press draws a 0 by 0 box at the
			// finger.
			endX = event.getX();
			endY = event.getY();
			// Using min and abs lets a drag go in any direction: a press at (100, 50) dragged to
			// (40, 130) gives 60 by 80 at left 40, top 50.
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					(int) Math.abs(endX - startX), (int) Math.abs(endY - startY));
			params.leftMargin = (int) Math.min(startX, endX);
			params.topMargin = (int) Math.min(startY, endY);
			cropView.setLayoutParams(params);
			// Consuming the press is what makes the view send the following move events here.
			return true;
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
		EditorActivity.value = true;
		Intent intent = new Intent(TouchDragActivity.this, EditorActivity.class);
		intent.putExtra("videofilename", videoFileName);
		startActivity(intent);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnImage) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, imageRequest);
		} else if (v.getId() == R.id.btnDone) {
			timeStamp = new SimpleDateFormat("HH-mm-ss_dd-MM-yyyy").format(new Date());
			// No range was chosen on this screen unless both limits are set: the whole clip.
			if (Utilities.MinTime == 0 && Utilities.MaxTime == 0) {
				Utilities.MinTime = 0;
				Utilities.MaxTime = duration;
				Utilities.TotalTime = duration;
			}
			// Watermark needs a picked image. For crop, equal start and end on either axis means a
			// box with no size, which also covers no touch at all since all four start at 0.
			if (EditorActivity.position == 9) {
				if (imagePath == null) {
					Toast.makeText(getApplicationContext(), R.string.error_no_image, Toast.LENGTH_SHORT).show();
				} else {
					new VIDEOtoWATERMARK().execute();
				}
			} else if (startX == endX || startY == endY) {
				Toast.makeText(getApplicationContext(), R.string.error_no_crop, Toast.LENGTH_SHORT).show();
			} else {
				new VIDEOtoCROP().execute();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == imageRequest && resultCode == RESULT_OK && data != null) {
			imagePath = Utilities.pathFromUri(this, data.getData());
			// Shows the picked image on watermarkView as a preview; the command itself gets
			// imagePath.
			watermarkView.setImageBitmap(BitmapFactory.decodeFile(imagePath));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_touch_drag);

		mInterstitialAdMob = createAdmobFullAd();
		loadAdmobAd();

		videoFileName = getIntent().getStringExtra("videofilename");

		setupViews();
		setupBackArrow();
	}

	/**
	 * Not cancelable, so the user cannot dismiss it while the command runs; onEditFinished
	 * dismisses it.
	 */
	private void showProgressDialog(String message) {
		progressDialog = new ProgressDialog(TouchDragActivity.this);
		progressDialog.setMessage(message);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.getWindow().setGravity(Gravity.CENTER);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();
	}

	private void onEditFinished() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		Intent intent = new Intent(getApplicationContext(), MycreationActivity.class);
		startActivity(intent);
		showAdmobInterstitial();
		finish();
	}

	/**
	 * imagePath is non-null whenever this runs, since onClick starts it only after that check.
	 */
	class VIDEOtoWATERMARK extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog("Adding Watermark...");
			outputPath = Utilities.rootpath + "/VEditor/Videos/" + "VidWatermark_" + timeStamp + ".mp4";
		}

		@Override
		protected String doInBackground(String... strings) {
			cmdClass.videoTOwatermark(videoFileName, imagePath, outputPath);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			onEditFinished();
		}
	}

	class VIDEOtoCROP extends AsyncTask<String, Void, String> {

		/**
		 * The crop box in video pixels, fixed in onPreExecute before the worker thread reads it.
		 */
		float cropWidth, cropHeight, cropX, cropY;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog("Cropping Video...");
			// The picture fills frameView, so its pixels scale to the video's by the two ratios.
			float scaleX = (float) videoWidth / frameView.getWidth();
			float scaleY = (float) videoHeight / frameView.getHeight();
			// View sizes are read on the main thread. A 1280 by 720 video in a 640 by 360
			// frameView scales by 2, so the drag from (100, 50) to (40, 130) becomes 120 by 160 at
			// x 80, y 100.
			cropWidth = Math.abs(endX - startX) * scaleX;
			cropHeight = Math.abs(endY - startY) * scaleY;
			cropX = Math.min(startX, endX) * scaleX;
			cropY = Math.min(startY, endY) * scaleY;
			outputPath = Utilities.rootpath + "/VEditor/Videos/" + "VidCrop_" + timeStamp + ".mp4";
		}

		@Override
		protected String doInBackground(String... strings) {
			cmdClass.videoTOcrop(videoFileName, cropWidth, cropHeight, cropX, cropY, outputPath);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			onEditFinished();
		}
	}
}
