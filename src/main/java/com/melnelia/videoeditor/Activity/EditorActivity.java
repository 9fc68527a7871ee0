/*
 * Editor screen for one video: it finds the video path in the launching intent or in a shared
 * stream, shows a thumbnail until the first play request, and then plays it in a VideoView with a
 * seek bar. A grid of tool buttons follows. Most buttons start another activity with the file name
 * and a tool index, then close this screen. Convert, snapshot and split are handled here, through
 * dialogs and AsyncTasks that call cmdClass and then open MycreationActivity. Setup runs in a
 * fixed order: onCreate checks permissions, then setupVideoSource resolves videoFileName, then
 * initObjects wires the views. Fields such as outputPath, formatExtension and splitDuration are
 * set on the UI thread before a background task reads them.
 */
package com.melnelia.videoeditor.Activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.melnelia.videoeditor.R;
import com.melnelia.videoeditor.adapter.ImageAdapter;
import com.melnelia.videoeditor.ffmpeg.FileMover;
import com.melnelia.videoeditor.ffmpeg.cmdClass;
import com.melnelia.videoeditor.util.Utilities;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class EditorActivity extends ActionBarActivity implements SeekBar.OnSeekBarChangeListener {
    /**
     * Static, so every instance of this class shares it. True means the thumbnail is still
     * covering the player. Each of the two play handlers loads videoUri once and then clears the
     * flag, so later toggles only pause or resume.
     */
    public static boolean value;
    /**
     * Video length in seconds as a float, filled by videogetDuration. Being static, it keeps its
     * last value when a later read fails, and that value may come from an earlier editor screen.
     */
    public static float origionalduration;
    /**
     * Tool index handed to the next activity as the "position" extra. Each button writes its own
     * value from 0 to 15 just before it acts, so the field holds the last tool chosen.
     */
    public static int position;
    /**
     * Sent with the permission request and compared again in onRequestPermissionsResult, so both
     * places must use the same value.
     */
    int permissionRequestCode = 201;
    View rootView;
    GridView gridView;
    ImageView tempImage;
    String videoFileName;

    MediaMetadataRetriever mediaRetriever;
    SharedPreferences preferences;
    Spinner splitSpinner;

    /**
     * Parity of this counter drives play and pause: an odd count plays and an even count pauses.
     * Both the video touch listener and the play button increment it, so they share one toggle.
     */
    int touchCount = 0;
    /**
     * Holds the target extension with its leading dot, for example ".mkv". It is set by the format
     * spinner and appended to the conversion output path.
     */
    String formatExtension;

    ImageButton playButton;

    private ImageView zmp3, ztrim, zfast, zslow, zreverse, zconvert, zsnap, zmute, zmarge, zresize, zemoji,
            zrotate, zwatermark, zcrop, zspilt, gif, zaddm3;
    ImageAdapter imageAdapter;
    private String TAG = "jiskji";

    /**
     * snapshotPosition is in milliseconds, taken from the player. splitCount is the number of
     * parts, from 2 to 10. splitDuration is the length of each part in whole seconds.
     * frameInterval is read only by VIDEOtoIMAGES to build its scale string.
     */
    int frameInterval, snapshotPosition, splitCount, splitDuration;

    private InterstitialAd mInterstitialAdMob;
    private Utilities utils;
    private SeekBar sbVideo;
    private TextView txtTime, txtDuration;
    Uri videoUri;
    private VideoView vvVideo;
    ProgressDialog progressDialog;
    private Handler mHandler = new Handler();
    /**
     * outputPath is written by each task's onPreExecute on the UI thread and read afterwards in
     * doInBackground. A task therefore sees the path built for that run.
     */
    String premiumStatus, outputPath;

    /**
     * Entry 0 is used twice: as the asset name to open and as the file name in the app's data
     * directory.
     */
    public String[] libraryAssets = {
            "ffmpeg"
    };

    /**
     * Reposts itself every 100 ms on mHandler. The seek bar works in milliseconds: max is the
     * video duration and progress is the current position, so onStopTrackingTouch can pass
     * progress straight to seekTo. In this class, the seek bar callbacks and onDestroy remove
     * this task.
     */
    private Runnable updateTimeTask = new Runnable() {
        public void run() {
            // Progress and max are both in milliseconds, so the thumb position matches playback
            // time directly.
            sbVideo.setProgress(vvVideo.getCurrentPosition());
            // Updating progress bar

            sbVideo.setMax(vvVideo.getDuration());

            // Running this thread after 100 milliseconds
            mHandler.postDelayed(this, 100);
            // The labels are refreshed after the next tick is already queued, so the 100 ms
            // cadence does not depend on how long formatting takes.
            txtDuration.setText("" + Utilities.milliSecondsToTimer(vvVideo.getDuration()));
            txtTime.setText("" + Utilities.milliSecondsToTimer(vvVideo.getCurrentPosition()));

        }
    };


    /**
     * Guarded because the dialog exists only after a task's onPreExecute has run. Calling dismiss
     * on a dialog that is not showing is also skipped.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Looks up the player controls and reads the video duration. It then binds every tool button,
     * installs the play and pause toggles, resets the Utilities trim times and starts the library
     * install in the background. It needs videoFileName to be set first.
     */
    private void initObjects() {
        // Getting UX Components

        vvVideo = (VideoView) findViewById(R.id.ivPreview);
        playButton = (ImageButton) findViewById(R.id.btnPlay);



        sbVideo = (SeekBar) findViewById(R.id.seekBarVideo);

        txtTime = (TextView) findViewById(R.id.txtTime);
        txtDuration = (TextView) findViewById(R.id.txtDuration);
        gridView = (GridView) findViewById(R.id.gvDrawable);
        tempImage = (ImageView) findViewById(R.id.tempImage);
        // The URI is kept so the play handlers can load the video lazily, only on the first play
        // request.
        videoUri = Uri.parse(videoFileName);



        // This must run before the label below. It fills origionalduration, which is in seconds,
        // so the label multiplies by 1000: 12.345 s becomes 12345 ms.
        videogetDuration();
        txtDuration.setText(""
                + Utilities.milliSecondsToTimer((long) (origionalduration * 1000)));

        // The activity itself is the seek listener, and its start and stop callbacks pause and
        // restart updateTimeTask.
        sbVideo.setOnSeekBarChangeListener(this);

        zmp3 = (ImageView) findViewById(R.id.zmp3);
        // Each tool button that leaves this screen follows the same order: set position, start the
        // target with "videofilename" and "position", try to show an interstitial, then finish.
        // Index 0 goes to Mp3Activity.
        zmp3.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                position = 0;
                Intent zmp3Intent = new Intent(EditorActivity.this, Mp3Activity.class);
                zmp3Intent.putExtra("videofilename", videoFileName);
                zmp3Intent.putExtra("position", position);
                startActivity(zmp3Intent);

                showAdmobInterstitial();
                EditorActivity.this.finish();
            }
        });
        ztrim = (ImageView) findViewById(R.id.ztrim);
        ztrim.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Index 1 also goes to Mp3Activity, so that activity must tell tools apart by the
                // "position" extra.
                position = 1;
                Intent ztrimIntent = new Intent(EditorActivity.this, Mp3Activity.class);
                ztrimIntent.putExtra("videofilename", videoFileName);
                ztrimIntent.putExtra("position", position);
                startActivity(ztrimIntent);

                showAdmobInterstitial();
                EditorActivity.this.finish();
            }
        });
        zfast = (ImageView) findViewById(R.id.zfast);
        zfast.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Indices 2 and 3 both open FastMotionActivity and differ only in the index
                // passed.
                position = 2;
                Intent zfastIntent = new Intent(EditorActivity.this, FastMotionActivity.class);
                zfastIntent.putExtra("videofilename", videoFileName);
                zfastIntent.putExtra("position", position);
                startActivity(zfastIntent);

                showAdmobInterstitial();
                EditorActivity.this.finish();
            }
        });
        zslow = (ImageView) findViewById(R.id.zslow);
        zslow.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                position = 3;
                Intent zslowIntent = new Intent(EditorActivity.this, FastMotionActivity.class);
                zslowIntent.putExtra("videofilename", videoFileName);
                zslowIntent.putExtra("position", position);
                startActivity(zslowIntent);

                showAdmobInterstitial();
                EditorActivity.this.finish();
            }
        });
        zreverse = (ImageView) findViewById(R.id.zreverse);
        zreverse.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Index 4 goes to Mp3Activity, like 0, 1, 7 and 15.
                position = 4;
                Intent reverseIntent = new Intent(EditorActivity.this, Mp3Activity.class);
                reverseIntent.putExtra("videofilename", videoFileName);
                reverseIntent.putExtra("position", position);
                startActivity(reverseIntent);

                showAdmobInterstitial();
                EditorActivity.this.finish();
            }
        });
        zconvert = (ImageView) findViewById(R.id.zconvert);
        // Conversion stays on this screen. The dialog starts the task, and the screen closes only
        // when that task finishes.
        zconvert.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                position = 5;
                Videoformat();

                showAdmobInterstitial();

            }
        });
        zsnap = (ImageView) findViewById(R.id.zsnap);
        zsnap.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                position = 6;
                // The position is captured at click time, in milliseconds, and snapShot converts
                // it to microseconds for the retriever.
                snapshotPosition = vvVideo.getCurrentPosition();
                Log.e("currentPosition", "" + snapshotPosition);
                snapShot();

                showAdmobInterstitial();
            }
        });
        zmute = (ImageView) findViewById(R.id.zmute);
        zmute.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                position = 7;
                Intent zmuteIntent = new Intent(EditorActivity.this, Mp3Activity.class);
                zmuteIntent.putExtra("videofilename", videoFileName);
                zmuteIntent.putExtra("position", position);
                startActivity(zmuteIntent);

                showAdmobInterstitial();
                EditorActivity.this.finish();
            }
        });
        zspilt = (ImageView) findViewById(R.id.zspilt);
        // Splitting also stays here. The dialog chooses the part count and starts the split task.
        zspilt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                position = 8;

                splitVideo();

                showAdmobInterstitial();
            }
        });
        zwatermark = (ImageView) findViewById(R.id.zwatermark);
        zwatermark.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Indices 9 and 10 both open TouchDragActivity.
                position = 9;
                Intent zwatermarkIntent = new Intent(EditorActivity.this, TouchDragActivity.class);
                zwatermarkIntent.putExtra("videofilename", videoFileName);
                zwatermarkIntent.putExtra("position", position);
                startActivity(zwatermarkIntent);

                showAdmobInterstitial();
                EditorActivity.this.finish();
            }
        });
        // This field is bound to the view with id zemoji and sends index 10.
        zcrop = (ImageView) findViewById(R.id.zemoji);
        zcrop.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                position = 10;
                Intent zcropIntent = new Intent(EditorActivity.this, TouchDragActivity.class);
                zcropIntent.putExtra("videofilename", videoFileName);
                zcropIntent.putExtra("position", position);
                startActivity(zcropIntent);

                showAdmobInterstitial();
                EditorActivity.this.finish();
            }
        });
        zmarge = (ImageView) findViewById(R.id.zmarge);
        zmarge.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Index 11 goes to MergeVideoActivity.
                position = 11;
                Intent zmargeIntent = new Intent(EditorActivity.this, MergeVideoActivity.class);
                zmargeIntent.putExtra("videofilename", videoFileName);
                zmargeIntent.putExtra("position", position);
                startActivity(zmargeIntent);

                showAdmobInterstitial();
                EditorActivity.this.finish();
            }
        });
        zresize = (ImageView) findViewById(R.id.zresize);
        zresize.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Indices 12 and 13 open FastMotionActivity, like 2 and 3.
                position = 12;
                Intent zresizeIntent = new Intent(EditorActivity.this, FastMotionActivity.class);
                zresizeIntent.putExtra("videofilename", videoFileName);
                zresizeIntent.putExtra("position", position);
                startActivity(zresizeIntent);

                showAdmobInterstitial();
                EditorActivity.this.finish();
            }
        });
        zrotate = (ImageView) findViewById(R.id.zrotate);
        zrotate.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                position = 13;
                Intent zresizeIntent = new Intent(EditorActivity.this, FastMotionActivity.class);
                zresizeIntent.putExtra("videofilename", videoFileName);
                zresizeIntent.putExtra("position", position);
                startActivity(zresizeIntent);

                showAdmobInterstitial();
                EditorActivity.this.finish();
            }
        });
        zaddm3 = (ImageView) findViewById(R.id.zaddmp3);
        zaddm3.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Index 14 goes to Mp3AddActivity.
                position = 14;
                Intent zaddIntent = new Intent(EditorActivity.this, Mp3AddActivity.class);
                zaddIntent.putExtra("videofilename", videoFileName);
                zaddIntent.putExtra("position", position);
                startActivity(zaddIntent);

                showAdmobInterstitial();
                EditorActivity.this.finish();
            }


        });
        gif = (ImageView) findViewById(R.id.gif);
        gif.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                position = 15;
                Intent gifIntent = new Intent(EditorActivity.this, Mp3Activity.class);
                gifIntent.putExtra("videofilename", videoFileName);
                gifIntent.putExtra("position", position);
                startActivity(gifIntent);

                showAdmobInterstitial();
                EditorActivity.this.finish();
            }
        });

        // The listener runs for every touch event it receives and returns false, so the event is
        // not consumed. Each call advances the shared toggle counter.
        vvVideo.setOnTouchListener(new View.OnTouchListener() {


            @Override
            public boolean onTouch(View v, MotionEvent event) {


                touchCount++;

                // On the first toggle the thumbnail is hidden and the video source is set, so
                // nothing is decoded until the user asks to play.
                if (value) {
                    tempImage.setVisibility(View.INVISIBLE);
                    vvVideo.setVideoURI(videoUri);
                    value = false;
                }

                if (touchCount % 2 == 0) {
                    vvVideo.pause();
                    playButton.setVisibility(View.VISIBLE);
                    playButton.setBackgroundResource(R.drawable.playbtn);
                } else {
                    playVideo();
                    playButton.setVisibility(View.GONE);
                }
                return false;
            }
        });

        // Shares touchCount and the value flag with the touch listener above. Pressing the button
        // after a tap on the video therefore continues the same play and pause sequence.
        playButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                touchCount++;

                if (value) {
                    tempImage.setVisibility(View.INVISIBLE);
                    vvVideo.setVideoURI(videoUri);
                    value = false;
                }

                // Example: the first press makes the count 1, which is odd, so the video plays and
                // the button hides. A second toggle makes it 2, which pauses the video and shows
                // the button again.
                if (touchCount % 2 == 0) {
                    vvVideo.pause();
                    playButton.setVisibility(View.VISIBLE);
                    playButton.setBackgroundResource(R.drawable.playbtn);
                } else {
                    playVideo();
                    playButton.setVisibility(View.GONE);
                }
            }
        });

        utils = new Utilities();
        // Resets the static trim bounds so the tool screens opened from here do not inherit times
        // from an earlier edit.
        Utilities.MinTime = 0;
        Utilities.MaxTime = 0;
        Utilities.TotalTime = 0;

        // The background task copies and marks the bundled binary. It runs on each setup, but the
        // copy is skipped once the file exists.
        new libraryback().execute();
    }

    /**
     * Called at startup and again whenever an ad is closed, so a loaded ad is usually ready for
     * the next tool click.
     */
    private void loadAdmobAd() {
        AdRequest.Builder builder = new AdRequest.Builder();
        AdRequest adRequest = builder.build();
        mInterstitialAdMob.loadAd(adRequest);
    }


    /**
     * Starting playback also starts the progress loop, and its first tick comes 100 ms later.
     */
    private void playVideo() {
        vvVideo.start();
        updateProgressBar();
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void requestexternalPermission() {
        // Asks for both storage permissions in one request. The answer arrives in
        // onRequestPermissionsResult with the same request code.
        ActivityCompat.requestPermissions(EditorActivity.this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE}, permissionRequestCode);
    }

    /**
     * Builds the interstitial with the unit id from resources. Its closed callback reloads an ad
     * so that the next show call can succeed.
     */
    private InterstitialAd createAdmobFullAd() {
        InterstitialAd mInterstitialAdMob = new InterstitialAd(this);
        mInterstitialAdMob.setAdUnitId(getString(R.string.interstitial_full_screen));
        mInterstitialAdMob.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                loadAdmobAd();
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdOpened() {
            }
        });
        return mInterstitialAdMob;
    }


    /**
     * Shows the ad only when one has finished loading. Otherwise the click goes on without an ad.
     */
    private void showAdmobInterstitial() {
        if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded()) {
            mInterstitialAdMob.show();
        }
    }


    /**
     * Update timer on seekbar
     */
    private void updateProgressBar() {
        mHandler.postDelayed(updateTimeTask, 100);
    }

    /**
     * Shows a format picker. On Done it converts the video unless the chosen extension already
     * appears in its path, and it dismisses the dialog in both cases.
     */
    public void Videoformat() {
        final Dialog dia = new Dialog(EditorActivity.this);
        dia.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_conver, null);

        String list[] = {"avi",
                "mp4",
                "mkv",
                "vob"};


        Spinner spin = (Spinner) dialogView.findViewById(R.id.spinnerFormat);

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spin.setAdapter(dataAdapter);

        spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // Here position is the spinner index, which hides the static field of the same name.
            // Index 2, for example, gives ".mkv".
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                formatExtension = "." + list[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                formatExtension = ".avi";
            }

        });
        Button btnFormat = (Button) dialogView.findViewById(R.id.btnDone);

        btnFormat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The fallback covers a tap on Done before any selection callback has fired.
                if (formatExtension == null) {
                    formatExtension = ".avi";
                }

                System.out.println(formatExtension);

                // This is a substring test on the whole path. Example: "/x/clip.mp4" with ".mp4"
                // shows the error toast and starts no conversion.
                if (videoFileName.contains(formatExtension)) {
                    Toast.makeText(getApplicationContext(), R.string.error_dia_format, Toast.LENGTH_SHORT).show();
                } else {

                    new VIDEOtoVIDEOFORMAT().execute();
                }
                dia.dismiss();
            }
        });

        dia.setContentView(dialogView);
        dia.show();
    }


    /**
     * Resolves videoFileName and then builds the screen. It runs from onCreate when storage access
     * is already granted, or from the permission callback after a grant.
     */
    void setupVideoSource() {
        Utilities.rootpath = new File(Environment.getExternalStorageDirectory().getAbsolutePath()).toString();
        // Creates the output folder first, because every task writes its result under rootpath
        // plus "/VEditor/Videos".
        new File(Utilities.rootpath + "/VEditor/Videos").mkdirs();

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        String action = intent.getAction();



        // A normal launch carries the path in "videofilename". A share carries a content URI,
        // which is turned into a file path through the MediaStore DATA column.
        if (!Intent.ACTION_SEND.equals(action)) {
            videoFileName = intent.getStringExtra("videofilename");
        } else {
            if (extras.containsKey(Intent.EXTRA_STREAM)) {
                Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (uri != null) {
                    Cursor cursor = getContentResolver().query(uri, new String[]{
                            MediaStore.MediaColumns.DATA
                    }, null, null, null);

                    // With no cursor, the URI's own path is used as is. If the cursor has no rows,
                    // videoFileName stays unset.
                    if (cursor == null) {
                        videoFileName = uri.getPath();
                    } else {
                        if (cursor.moveToFirst()) {
                            int idx = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                            videoFileName = cursor.getString(idx);
                        }
                        cursor.close();
                    }
                }

            }
        }

        // videoFileName must be resolved above this call, because initObjects parses it into
        // videoUri and reads its duration. tempImage is looked up inside initObjects, so the Glide
        // load has to come after it.
        initObjects();
        setupBackArrow();


        Glide.with(getApplicationContext())
                .load(videoFileName)
                .placeholder(R.drawable.tra)
                .centerCrop()
                .into(tempImage);

        // Set after initObjects, so the first play request swaps the thumbnail for the video.
        value = true;
        // Fits as many 80 dp columns as the screen width allows. Example: 1080 px at density 3
        // gives 1080 / 240 = 4.5, so 4 columns. A count above 6, such as 12, is lowered to 5,
        // while exactly 6 stays 6.
        float width = getWindowManager().getDefaultDisplay().getWidth();
        float pixel = (getResources().getDisplayMetrics().density * 80);
        int size = (int) (width / pixel);
        if (size > 6) {
            size = 5;
        }
        gridView.setNumColumns(size);
        gridView.setAdapter(imageAdapter);
        Utilities.newRotate = "";
    }


    /**
     * Runs on the libraryback thread. It copies the "ffmpeg" asset into the app's data directory
     * only when the file is missing, then always runs chmod 755 on it so it can be executed.
     */
    public void libraryAdd() {

        File targetfile = new File("/data/data/com.melnelia.videoeditor" + "/" + "ffmpeg");
        if (!targetfile.exists()) {

            try {
                FileMover fmover = new FileMover(getAssets().open(libraryAssets[0]),
                        "/data/data/com.melnelia.videoeditor" + "/" + libraryAssets[0]);
                fmover.moveIt();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            Process process = new ProcessBuilder("/system/bin/chmod", "755",
                    "/data/data/com.melnelia.videoeditor" + "/" + "ffmpeg")
                    .start();
            try {
                // This blocks the background thread until chmod exits, so the permission bits are
                // set before the task returns.
                process.waitFor();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            process.destroy();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    /**
     * The header icon goes through onBackPressed, so tapping it and pressing the system back key
     * behave the same.
     */
    public void setupBackArrow() {

        ImageView backimg = (ImageView) findViewById(R.id.imgicon);

        //set click interface
        backimg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Both branches finish this activity, whatever Utilities.forAct holds.
        if (Utilities.forAct) {
            finish();
        } else {
            finish();
        }



    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);


        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        premiumStatus = preferences.getString("AppPremiumAddremove", "");

        rootView = findViewById(R.id.editor_activity);

        // The ad starts loading before any permission check, so it can be ready by the first tool
        // click.
        mInterstitialAdMob = createAdmobFullAd();
        loadAdmobAd();

        //  Handle Check Versions in Android

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            setupVideoSource();

        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {

            setupVideoSource();

        } else {

            requestexternalPermission();
        }


    }

    @Override
    protected void onDestroy() {
        // The progress dialog is dismissed and the timer task is removed before the activity goes
        // away. This way no posted tick or open dialog outlives the screen.
        dismissProgressDialog();
        mHandler.removeCallbacks(updateTimeTask);
        try {
            if (mediaRetriever != null) mediaRetriever.release();
        } catch (IOException e) {
        }


        super.onDestroy();
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {


    }

    /**
     * Setup continues only when two results come back and the first one is a grant. Otherwise a
     * snackbar is shown and the screen stays without a video.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        if (requestCode == permissionRequestCode) {

            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setupVideoSource();

            } else {

                // Show permissions not granted message
                Snackbar.make(rootView,
                        R.string.permissions_not_granted,
                        Snackbar.LENGTH_SHORT)
                        .show();

            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions,
                    grantResults);
        }
    }


    @Override
    protected void onStart() {
        super.onStart();

    }


    /**
     * Stops the ticks while the thumb is dragged, so the loop does not move the thumb back under
     * the user's finger.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // remove message Handler from updating progress bar
        mHandler.removeCallbacks(updateTimeTask);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Removes any pending tick before seeking, so the restart below leaves exactly one tick
        // pending. Progress is in milliseconds, which is the unit seekTo takes.
        mHandler.removeCallbacks(updateTimeTask);
        vvVideo.seekTo(sbVideo.getProgress());
        updateProgressBar();
    }

    /**
     * Creates a new retriever on each call. Errors while setting the source are caught, so the
     * field can hold a retriever that has no data source.
     */
    public void setMediaRetriver() {
        try {
            mediaRetriever = new MediaMetadataRetriever();
            mediaRetriever.setDataSource(getApplicationContext(), Uri.parse(videoFileName));
        } catch (IllegalArgumentException | NullPointerException e) {
        } catch (RuntimeException e) {
        }

    }

    /**
     * Grabs the frame at the clicked position and plays a shutter sound. It shows the frame full
     * screen for one second and saves it through Utilities.SaveScreenShot. If no frame comes back,
     * only an error toast is shown.
     */
    public void snapShot() {
        // getFrameAtTime takes microseconds, so 2500 ms becomes 2,500,000. The long literal keeps
        // the product from overflowing int once the position passes about 2147 seconds.
        Bitmap retrievedBitmap = mediaRetriever.getFrameAtTime(snapshotPosition * 1000L);

        if (retrievedBitmap == null) {
            Toast.makeText(EditorActivity.this, R.string.error_something_goes_wrong, Toast.LENGTH_LONG).show();
        } else {
            MediaPlayer shutter = MediaPlayer.create(this, R.raw.screen);
            // The player releases itself when the sound ends, so no field has to keep it.
            shutter.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            shutter.start();
            final Dialog progressDialog = new Dialog(EditorActivity.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.dialog_snapshot);
            progressDialog.setCancelable(false);

            Window window = progressDialog.getWindow();

            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
            // Clearing the dim flag keeps the video visible around the snapshot while it is shown.
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            ImageView imgSnap = (ImageView) progressDialog.findViewById(R.id.imgSnapshot);

            imgSnap.setImageBitmap(retrievedBitmap);

            progressDialog.show();

            Utilities.SaveScreenShot(retrievedBitmap);
            Toast.makeText(this, R.string.toast_capture_snapshot, Toast.LENGTH_SHORT).show();

            // The one second timer is posted on a Handler tied to the UI thread, which dismisses
            // the dialog. setCancelable(false) means the user cannot close it sooner.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                }
            }, 1000);
        }

    }

    /**
     * Shows a dialog with the total duration and a part count. On OK it computes the seconds per
     * part and starts the split task.
     */
    public void splitVideo() {


        final Dialog dia = new Dialog(EditorActivity.this);


        dia.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_split, null);

        splitSpinner = (Spinner) dialogView.findViewById(R.id.spinnersplit);

        String[] list = {"2",
                "3",
                "4",
                "5",
                "6",
                "7",
                "8",
                "9",
                "10"};

        Button btnSplit = (Button) dialogView.findViewById(R.id.btnokk2);

        TextView txtTotalTime = (TextView) dialogView.findViewById(R.id.txtTimetotal);
        // The total is cut to whole seconds for display, for example 25.7 becomes 25.
        txtTotalTime.setText("Total Time in(s) : " + (int) origionalduration);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        splitSpinner.setAdapter(adapter);

        splitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int index, long id) {
                // Each spinner index maps to index plus 2, so index 3 gives 5 parts, matching the
                // labels "2" to "10".
                if (index == 0) {
                    splitCount = 2;
                } else if (index == 1) {
                    splitCount = 3;
                } else if (index == 2) {
                    splitCount = 4;
                } else if (index == 3) {
                    splitCount = 5;
                } else if (index == 4) {
                    splitCount = 6;
                } else if (index == 5) {
                    splitCount = 7;
                } else if (index == 6) {
                    splitCount = 8;
                } else if (index == 7) {
                    splitCount = 9;
                } else if (index == 8) {
                    splitCount = 10;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                splitCount = 2;

            }

        });
        btnSplit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Example: a 25.7 s video split into 4 parts gives 6.425, cut to 6 s per part.
                splitDuration = (int) (origionalduration / splitCount);

                // A part shorter than one second truncates to 0: then no task starts and the
                // dialog stays open.
                if (splitDuration < 1) {
                    Utilities.SplitVideo = (int) (origionalduration / splitDuration);
                } else {
                    new VIDEOtoVIDEOS().execute();
                    dia.dismiss();
                }
            }
        });

        dia.setContentView(dialogView);
        dia.show();
    }

    /**
     * Reads the duration string, which is in milliseconds, and stores it in seconds: "12345"
     * becomes 12.345f. A missing value makes parseLong throw, and the catch keeps the earlier
     * duration.
     */
    public void videogetDuration() {
        try {
            setMediaRetriver();
            origionalduration = Long.parseLong(mediaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000f;

        } catch (NumberFormatException | Resources.NotFoundException e) {
        }
    }

    /**
     * Builds a still-image series from the video with cmdClass.videoTOimageseries. It reads its
     * inputs through the activity field rather than the outer instance, and opens
     * MycreationActivity when done.
     */
    class VIDEOtoIMAGES extends AsyncTask<String, Integer, String> {
        EditorActivity activity;

        protected String captureSnapshotsInBackground(String... args1) {

            String inputPath = activity.videoFileName;
            // The scale is written as a fraction of frameInterval, for example "1/5" when
            // frameInterval is 5.
            String scale = "1/" + activity.frameInterval;

            cmdClass.videoTOimageseries(inputPath, scale, activity.outputPath);
            return null;
        }

        protected void onSnapshotsFinished(String file_url) {
            super.onPostExecute(file_url);
            activity.dismissProgressDialog();
            Intent intent = new Intent(activity.getApplicationContext(), MycreationActivity.class);
            activity.startActivity(intent);
            activity.finish();
            Toast.makeText(activity.getApplicationContext(), R.string.toast_done, Toast.LENGTH_SHORT).show();
        }

        @Override
        protected String doInBackground(String... args) {
            return captureSnapshotsInBackground(args);
        }

        @Override
        protected void onPostExecute(String s) {
            onSnapshotsFinished(s);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity.progressDialog = new ProgressDialog(activity);
            activity.progressDialog.setMessage("Creating Snapshots...");
            activity.progressDialog.setIndeterminate(true);
            activity.progressDialog.setCancelable(false);
            activity.progressDialog.getWindow().setGravity(Gravity.CENTER);
            activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            activity.progressDialog.show();
            String s = new SimpleDateFormat("HH-mm-ss_dd-MM-yyyy").format(new Date());
            // The pattern keeps a literal %d. This class never substitutes it, and the string is
            // passed unchanged to cmdClass.
            activity.outputPath = Utilities.rootpath + "/" + "VEditor/Videos/" + "SnapSeries_%d_" + s + ".jpg";
        }
    }

    /**
     * Converts the video to the chosen container. onPreExecute builds the output name from
     * formatExtension, doInBackground passes input and output to cmdClass, and the finish step
     * opens MycreationActivity and closes this screen.
     */
    class VIDEOtoVIDEOFORMAT extends AsyncTask<String, Integer, String> {


        protected String convertFormatInBackground(String... args1) {

            String inputPath = videoFileName;


            cmdClass.videoTOchangeformat(inputPath, outputPath);
            return null;
        }


        /**
         * Runs on the UI thread through onPostExecute. It dismisses the progress dialog before
         * starting the next activity and finishing this one.
         */
        protected void onConvertFinished(String file_url) {
            super.onPostExecute(file_url);
            dismissProgressDialog();
            Intent intent = new Intent(getApplicationContext(), MycreationActivity.class);
            startActivity(intent);
            EditorActivity.this.finish();
            Toast.makeText(getApplicationContext(), R.string.toast_done, Toast.LENGTH_SHORT).show();
        }

        @Override
        protected String doInBackground(String... args) {
            return convertFormatInBackground(args);
        }

        @Override
        protected void onPostExecute(String s) {
            onConvertFinished(s);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(EditorActivity.this);
            progressDialog.setMessage("Converting...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setGravity(Gravity.CENTER);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
            // The timestamp gives hour-minute-second then day-month-year, so output names are
            // unique only down to the second.
            String s = new SimpleDateFormat("HH-mm-ss_dd-MM-yyyy").format(new Date());
            outputPath = Utilities.rootpath + "/" + "VEditor/Videos/" + "VidFormat_" + s + formatExtension;

        }

    }

    /**
     * Moves libraryAdd off the UI thread, since it copies a file and waits for chmod. It has no
     * pre or post step.
     */
    class libraryback extends AsyncTask<String, String, String> {

        protected String installLibraryInBackground(String... args) {
            libraryAdd();
            return null;
        }

        @Override
        protected String doInBackground(String... args) {
            return installLibraryInBackground(args);
        }

    }

    /**
     * Splits the video into parts of splitDuration seconds with cmdClass.videoTOsplit. It follows
     * the same show-dialog, run, then open-creations order as the conversion task.
     */
    class VIDEOtoVIDEOS extends AsyncTask<String, Integer, String> {


        protected String splitVideoInBackground(String... args1) {

            String inputPath = videoFileName;

            // splitDuration is read here on the background thread. It was computed by the dialog's
            // OK handler before the task was executed.
            cmdClass.videoTOsplit(inputPath, splitDuration, outputPath);
            return null;
        }


        protected void onSplitFinished(String file_url) {
            super.onPostExecute(file_url);
            dismissProgressDialog();
            Intent intent = new Intent(getApplicationContext(), MycreationActivity.class);
            startActivity(intent);
            EditorActivity.this.finish();
            Toast.makeText(getApplicationContext(), R.string.toast_done, Toast.LENGTH_SHORT).show();
        }

        @Override
        protected String doInBackground(String... args) {
            return splitVideoInBackground(args);
        }

        @Override
        protected void onPostExecute(String s) {
            onSplitFinished(s);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(EditorActivity.this);
            progressDialog.setMessage("Creating Videos...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setGravity(Gravity.CENTER);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
            String s = new SimpleDateFormat("HH-mm-ss_dd-MM-yyyy").format(new Date());
            // Like the snapshot series, this keeps a literal %d in the name, and the mp4 pattern
            // is passed to cmdClass as is.
            outputPath = Utilities.rootpath + "/" + "VEditor/Videos/" + "VidSeries_%d_" + s + ".mp4";

        }

    }


}
