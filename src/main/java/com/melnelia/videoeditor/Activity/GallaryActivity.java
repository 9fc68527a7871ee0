/*
 * Lists every video the MediaStore reports on external storage and lets the user either open one
 * in EditorActivity, hand its path back to the merge screen, or record a new clip with the camera
 * app and open that in the editor. onCreate sets up the interstitial ad and capture button, then
 * builds the list through initialization, directly below Android M or after the storage permission
 * is granted. The list adapter and the click listeners all read the shared videoCursor, so
 * initialization must run before rows are drawn or tapped. Recording runs showCamera, then
 * checkCameraHardware, then dispatchTakeVideoIntent, then onActivityResult, with capturedFile
 * carrying the output file between the last two. The static MergeVideoActivity.launchingGallery
 * flag decides whether a tap or Back returns a result or opens the editor.
 */
package com.melnelia.videoeditor.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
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
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.melnelia.videoeditor.R;
import com.melnelia.videoeditor.util.Utilities;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GallaryActivity extends Activity {

    /**
     * Filled only by initialization and read by the adapter and both item listeners; it stays null
     * when storage permission is refused.
     */
    private Cursor videoCursor;
    /**
     * Scratch column index that getView and the click listeners each overwrite before every read.
     */
    private int videoColumnIndex;
    private int count;
    SharedPreferences prefs;
    String appPremiumValue;
    ListView videoList;
    /**
     * Request codes must match the values tested in onRequestPermissionsResult and
     * onActivityResult.
     */
    int storagePermissionRequest = 0x4;
    int videoCaptureRequest = 0x2;
    ImageView thumbnailView, captureButton;
    String videoPath;
    ProgressDialog progressDialog;
    private Uri fileUri;
    private File capturedFile;
    /**
     * getOutputMediaFile builds a file only for this type; any other value yields null.
     */
    public static final int MEDIA_TYPE_VIDEO = 0x3;
    private View mLayout;
    private InterstitialAd mInterstitialAdMob;
    int cameraPermissionRequest = 101;
    final Handler handler = new Handler();

    /**
     * Released in onDestroy.
     */
    MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();

    String[] videoColumns = {
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Thumbnails.VIDEO_ID
    };

    /**
     * Starts the capture intent as a side effect when the device reports a camera feature and
     * returns true; otherwise it returns false and launches nothing.
     */
    private boolean checkCameraHardware(Context context) {
        boolean returnresult = true;
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            dispatchTakeVideoIntent();
            returnresult = true;

        } else {
            returnresult = false;
        }
        return returnresult;
    }


    /**
     * Proceeds only if some installed app handles ACTION_VIDEO_CAPTURE and a target file can be
     * built. The first getOutputMediaFile call only tests that a path can be made; the second
     * supplies the file kept in capturedFile. FileProvider turns it into a content Uri that the
     * camera app can be given through EXTRA_OUTPUT.
     */
    private void dispatchTakeVideoIntent() {
        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        if (takeVideoIntent.resolveActivity(getPackageManager()) != null) {
            if (getOutputMediaFile(MEDIA_TYPE_VIDEO) != null) {
                // Continue only if the File was successfully created
                fileUri = FileProvider.getUriForFile(GallaryActivity.this,
                        "hayanapps.android.mobile.total.videoeditor.cutter.provider",
                        capturedFile = getOutputMediaFile(MEDIA_TYPE_VIDEO));
                takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                // Grants the receiving app read access to the FileProvider Uri.
                takeVideoIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivityForResult(takeVideoIntent, videoCaptureRequest);
            }
        }
    }

    /**
     * Create a File for saving an video
     */
    private static File getOutputMediaFile(int type) {
        // Stays null unless the type is MEDIA_TYPE_VIDEO, and the method returns null when the
        // DCIM/MyVideo folder cannot be created.
        File mediaFile = null;

        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM), "MyVideo");
        // This location works best if you want the created images to be shared
        // between applications and persist after your app has been uninstalled.

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            } else
                mediaStorageDir.mkdirs();
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(System
                .currentTimeMillis()));
        // The name is VID_ plus the current time in yyyyMMdd_HHmmss form plus .mp4, so two
        // captures within the same second get the same name.
        if (type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "VID_" + timeStamp + ".mp4");
        }
        return mediaFile;
    }

    private void initialization() {
        // With no selection, arguments or sort order, the query returns every external video in
        // the provider's default order. managedQuery ties the cursor's lifecycle to this activity.
        System.gc();
        String[] videoDataColumns = {MediaStore.Video.VideoColumns._ID,
                MediaStore.Video.VideoColumns.DATA, MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.SIZE};

        Uri videoContentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        videoCursor = managedQuery(videoContentUri, videoDataColumns, null,
                null, null);

        // Cached here, but the adapter asks the cursor for its count directly on each call.
        count = videoCursor.getCount();

        videoList = (ListView) findViewById(R.id.PhoneVideoList);
        videoList.setAdapter(new VideoListAdapter(getApplicationContext()));
        // The listener reaches the activity only through its activity field, which must be set
        // before any click or the handler throws a NullPointerException.
        MergeItemClickListener mergeItemClickListener = new MergeItemClickListener();
        mergeItemClickListener.activity = GallaryActivity.this;
        videoList.setOnItemClickListener(mergeItemClickListener);
    }

    class CaptureClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // Below M, permissions are granted at install, so it goes straight to the hardware
            // check; from M on, showCamera checks camera and audio permissions first.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                checkCameraHardware(getApplicationContext());

            } else {
                showCamera();
            }

        }
    }

    /**
     * Called once from onCreate and again from onAdClosed, so a new ad starts loading after each
     * one is dismissed.
     */
    private void loadAdmobAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAdMob.loadAd(adRequest);
    }

    /**
     * onRequestPermissionsResult expects exactly two results for this request and tests the first,
     * the camera grant.
     */
    private void requestCameraPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                cameraPermissionRequest);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void requestexternalPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE},
                storagePermissionRequest);
    }


    /**
     * Only onAdClosed has a body, and it triggers the next load.
     */
    private InterstitialAd createAdmobFullAd() {
        InterstitialAd mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdOpened() {
            }

            public void onAdClosed() {
                loadAdmobAd();
            }
        });
        return mInterstitialAd;
    }

    /**
     * Does nothing if the ad is missing or still loading, so a tap never waits on the ad.
     */
    private void showAdmobInterstitial() {
        if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded()) {
            mInterstitialAdMob.show();
        }
    }


    /**
     * -------------ListView ADAPTER---------------------
     */

    public class VideoListAdapter extends BaseAdapter {
        private Context vContext;

        public VideoListAdapter(Context c) {
            vContext = c;
        }

        /**
         * One row per cursor row.
         */
        public int getCount() {
            return videoCursor.getCount();
        }

        /**
         * Returns the position itself; rows are always read back through the cursor by position.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a new row on each call and fills it from the cursor row at position. It also
         * writes videoPath and thumbnailView, which other code can see.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(vContext);
            View rowView = inflater.inflate(R.layout.listitem, null);
            try {
                TextView txtTitle = (TextView) rowView.findViewById(R.id.txtTitle);
                TextView txtSize = (TextView) rowView.findViewById(R.id.txtSize);
                thumbnailView = (ImageView) rowView.findViewById(R.id.imgIcon);
                // The DATA column holds the file path, which Glide later loads as the thumbnail
                // source.
                videoColumnIndex = videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);

                videoCursor.moveToPosition(position);
                videoPath = videoCursor.getString(videoColumnIndex);

                videoColumnIndex = videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME);
                videoCursor.moveToPosition(position);
                String strTitle = videoCursor.getString(videoColumnIndex);
                // Names of 26 characters or fewer are shown as they are. A 30-character name
                // becomes its first 25 characters plus "...".
                if (strTitle.length() > 26) {
                    strTitle = strTitle.substring(0, 25) + "...";
                    txtTitle.setText(strTitle);
                } else {
                    txtTitle.setText(strTitle);
                }

                videoColumnIndex = videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
                videoCursor.moveToPosition(position);
                // The integer division truncates before the float conversion. For example,
                // 5,242,880 bytes gives 5120 KB, shown as 5MB, and 500,000 bytes gives 488 KB.
                float sizeKb = (Long.parseLong(videoCursor.getString(videoColumnIndex)) / 1024);
                if (sizeKb < 1024) {
                    txtSize.setText((int) sizeKb + "KB");
                } else {
                    txtSize.setText((int) (sizeKb / 1024) + "MB");
                }

                Glide
                        .with(vContext)
                        .load(videoPath)
                        .placeholder(R.drawable.loading_indicator)
                        .centerCrop()
                        .into(thumbnailView);
            } catch (NumberFormatException e) {
            } catch (RuntimeException e) {
            }
            return rowView;
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window flags are set before setContentView so the layout is inflated in full-screen
        // mode.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_gallary);

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Read from the default preferences under "AppPremiumAddremove", with an empty string if
        // unset.
        appPremiumValue = prefs.getString("AppPremiumAddremove", "");

        captureButton = (ImageView) findViewById(R.id.cap_video);
        mLayout = findViewById(R.id.gallary_activity);

        // The ad object must exist before loadAdmobAd, which calls loadAd on it.
        mInterstitialAdMob = createAdmobFullAd();
        loadAdmobAd();

        // start capture video
        captureButton.setOnClickListener(new CaptureClickListener());

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            initialization();
        } else {
            // Only READ_EXTERNAL_STORAGE is checked, but the request asks for both storage
            // permissions. The list is then built from onRequestPermissionsResult instead of here.
            int permissionStorage = ContextCompat.checkSelfPermission(GallaryActivity.this,
                    Manifest.permission.READ_EXTERNAL_STORAGE);
            if (permissionStorage != PackageManager.PERMISSION_GRANTED) {
                requestexternalPermission();
            } else
                initialization();
        }
        setupBackArrow();
        // Static flag in Utilities, reset each time this activity is created.
        Utilities.forAct=false;
    }

    /**
     * Both camera and audio must already be granted to record; if either is missing, both are
     * requested and recording continues from onRequestPermissionsResult.
     */
    public void showCamera() {
        int permissionCamera = ContextCompat.checkSelfPermission(GallaryActivity.this,
                Manifest.permission.CAMERA);
        int permissionAudio = ContextCompat.checkSelfPermission(GallaryActivity.this,
                Manifest.permission.RECORD_AUDIO);

        if (permissionCamera != PackageManager.PERMISSION_GRANTED || permissionAudio != PackageManager.PERMISSION_GRANTED) {
            requestCameraPermission();
        } else {
            checkCameraHardware(getApplicationContext());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // capturedFile is only set by dispatchTakeVideoIntent. If it is null when the result
        // arrives, the NullPointerException below is caught and a toast is shown instead of
        // opening the editor.
        if (requestCode == videoCaptureRequest && resultCode == RESULT_OK) {
            try {
                String capturedPath = capturedFile.getPath();
                Intent editorIntent = new Intent(GallaryActivity.this, EditorActivity.class);
                // This passes the captured file's path, as the list click does, under the
                // "videofilename" key.
                editorIntent.putExtra("videofilename", capturedPath);
                startActivity(editorIntent);
                // Finishing removes the gallery from the back stack once the editor is open.
                finish();

            } catch (NullPointerException e) {
                Toast toast = Toast.makeText(getApplicationContext(), R.string.error_file_not_exist, Toast.LENGTH_SHORT);
                toast.show();
            }
        }
    }

    /**
     * -------------ListView OnItemClickListener------------------------------------"
     */

    private OnItemClickListener videogridlistener = new OnItemClickListener() {
        // Checks that the tapped video's file still exists, opens it in EditorActivity in a new
        // task, and shows an interstitial if one is loaded. Unlike the merge listener, it leaves
        // this activity open.
        public void onItemClick(AdapterView parent, View v, int position, long id) {
            System.gc();
            videoColumnIndex = videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            videoCursor.moveToPosition(position);
            String filename = videoCursor.getString(videoColumnIndex);
            File fileExist = new File(filename);
            if (!fileExist.exists()) {
                Toast.makeText(getApplicationContext(), R.string.error_file_not_exist, Toast.LENGTH_SHORT).show();
            } else {
                Intent editorIntent = new Intent(GallaryActivity.this, EditorActivity.class);
                editorIntent.putExtra("videofilename", filename);
                editorIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                startActivity(editorIntent);
                showAdmobInterstitial();
            }
        }
    };

    /**
     * Item click handling that returns the chosen video to the merge screen when it launched the gallery
     */
    class MergeItemClickListener implements OnItemClickListener {
        /**
         * Set by initialization right after construction; the listener reaches the cursor, handler
         * and dialog only through this reference.
         */
        GallaryActivity activity;

        @Override
        public void onItemClick(AdapterView parent, View v, int position, long id) {
            System.gc();
            activity.videoColumnIndex = activity.videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            activity.videoCursor.moveToPosition(position);
            final String filename = activity.videoCursor.getString(activity.videoColumnIndex);
            // A MediaStore row can point at a deleted file, so existence is checked before
            // anything is launched or returned.
            if (!new File(filename).exists()) {
                Toast.makeText(activity.getApplicationContext(), R.string.error_file_not_exist, Toast.LENGTH_SHORT).show();
            } else if (MergeVideoActivity.launchingGallery) {
                activity.progressDialog = new ProgressDialog(activity);
                activity.progressDialog.setMessage("Wait");
                activity.progressDialog.setIndeterminate(true);
                activity.progressDialog.setCancelable(false);
                activity.progressDialog.getWindow().setGravity(Gravity.CENTER);
                activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                activity.progressDialog.show();
                // After 1500 ms, it puts the path under "videofilemerge", sets RESULT_OK and
                // finishes. The dialog cannot be cancelled, so the user waits out the delay.
                activity.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("videofilemerge", filename);
                        activity.progressDialog.dismiss();
                        activity.setResult(RESULT_OK, returnIntent);
                        activity.finish();
                    }
                }, 1500L);
            } else {
                Intent editorIntent = new Intent(activity, EditorActivity.class);
                editorIntent.putExtra("videofilename", filename);
                editorIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                activity.startActivity(editorIntent);
                // The activity finishes before the ad is shown, so Back from the editor does not
                // return to the gallery.
                activity.finish();
                activity.showAdmobInterstitial();
            }
        }
    }

    /**
     * Each of the two known requests continues only if exactly two results arrive and the first is
     * granted. Otherwise a Snackbar is shown in mLayout. Any other request code goes to the
     * superclass.
     */
    @Override
    @SuppressLint("NewApi")
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == cameraPermissionRequest) {
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Resumes the recording flow that showCamera paused to ask for permissions.
                checkCameraHardware(getApplicationContext());
            } else {
                Snackbar.make(mLayout, R.string.permissions_not_granted, Snackbar.LENGTH_SHORT).show();
            }
        } else if (requestCode == storagePermissionRequest) {
            if (grantResults.length == 2
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // When storage permission had to be requested, the list is built only from here.
                initialization();

            } else {
                Snackbar.make(mLayout, R.string.permissions_not_granted, Snackbar.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The R.id.imgicon view acts as an on-screen Back button that runs the same logic as the
     * hardware Back key.
     */
    public void setupBackArrow() {
        ImageView backList = (ImageView) findViewById(R.id.imgicon);
        backList.setOnClickListener(new BackClickListener());
    }

    class BackClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            onBackPressed();
        }
    }

    /**
     * In merge mode, it returns result code 2 with "videofilemerge" set to the string "null",
     * since "" + null concatenates to that text. Outside merge mode, it just finishes.
     */
    @Override
    public void onBackPressed() {
        if (MergeVideoActivity.launchingGallery) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("videofilemerge", "" + null);
            setResult(2, returnIntent);
            GallaryActivity.this.finish();
        } else {
            GallaryActivity.this.finish();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();


    }

    /**
     * release can throw a checked IOException here, which is ignored.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            metadataRetriever.release();
        } catch (IOException e) {
        }

    }


    @Override
    public void onStop() {
        super.onStop();

    }
}
