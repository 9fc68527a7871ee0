/*
 * Checks the gallery screen against real files on emulated external storage. It covers rows with
 * shortened names, sizes and first-frame thumbnails, the refused-permission path, and row taps
 * that start the editor or show a toast. It also covers recording through a camera app and editing
 * a video shared from another app. Tests build GallaryActivity through Robolectric and read its
 * list adapter's row views, toasts and started intents. The text and shows helpers read TextViews
 * out of those views.
 */
package com.melnelia.videoeditor;

import static com.melnelia.videoeditor.Videos.clip;
import static com.melnelia.videoeditor.Videos.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.melnelia.videoeditor.Activity.EditorActivity;
import com.melnelia.videoeditor.Activity.GallaryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import host.Device;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    @Before
    public void setUp() throws Exception {
        Device.setUp();
    }

    /**
     * Throws ClassCastException if the view with this id is not a TextView, and
     * NullPointerException if the row has no such view.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void listsTheVideosWithShortenedNamesAndSizes() throws Exception {
        // The smaller of the two listed videos; its size is checked in KB at the end.
        clip("short.mp4");
        // 10 raw 320x240 frames: 1,152,000 bytes, shown in MB.
        Videos.ffmpeg(new File(Environment.getExternalStorageDirectory(), "DCIM/a_name_of_thirty_characters.avi"),
                "-f", "lavfi", "-i", "testsrc=s=320x240:d=0.4:r=25", "-c:v", "rawvideo", "-pix_fmt", "yuv420p");
        // Robolectric's native runtime fills its JNI class table on the first call that needs it,
        // and two Glide threads making that call together can crash it: fill it here first.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        // setup() takes the activity through create, start and resume, so the list is filled
        // before it is read.
        ListView list = (ListView) Robolectric.buildActivity(GallaryActivity.class).setup().get()
                .findViewById(R.id.PhoneVideoList);
        // Exactly two rows: the clip from clip and the AVI written above.
        assertEquals(2, list.getAdapter().getCount());
        // Row 0 is expected to be the big AVI and row 1 the short clip; getView with a null
        // convertView inflates a fresh row.
        View big = list.getAdapter().getView(0, null, list);
        // The 31-character file name is cut to its first 25 characters plus three dots.
        assertEquals("a_name_of_thirty_characte...", text(big, R.id.txtTitle));
        // 10 frames of 320x240 at 1.5 bytes per pixel come to 1,152,000 bytes of frame data, about
        // 1.1 MB in 1024-based units, which is shown as the whole number 1.
        assertEquals("1MB", text(big, R.id.txtSize));
        // Glide cross-fades from the placeholder, a single colour, to the video's first frame, or
        // shows the frame at once when the list's own row has already put it in memory.
        ImageView icon = (ImageView) big.findViewById(R.id.imgIcon);
        // Polls at most 400 times with 50 ms sleeps, about 20 s, idling the main looper each time
        // so that Glide's results posted there can reach the ImageView.
        for (int i = 0; i < 400 && !(icon.getDrawable() instanceof TransitionDrawable)
                && !(icon.getDrawable() instanceof GlideBitmapDrawable); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        Drawable shown = icon.getDrawable();
        // Layer 1 of a TransitionDrawable is the image faded to, so the frame is taken from there;
        // otherwise the drawable is the frame itself.
        Bitmap frame = ((GlideBitmapDrawable) (shown instanceof TransitionDrawable
                ? ((TransitionDrawable) shown).getDrawable(1) : shown)).getBitmap();
        // A one-colour bitmap has equal corner and centre pixels, so differing pixels show that a
        // real frame was decoded.
        assertNotEquals(frame.getPixel(0, 0), frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2));
        View small = list.getAdapter().getView(1, null, list);
        assertEquals("short.mp4", text(small, R.id.txtTitle));
        // Small files are shown in whole kilobytes, the byte length divided by 1024 with the
        // remainder dropped.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Movies/short.mp4").length() / 1024 + "KB",
                text(small, R.id.txtSize));
    }

    /**
     * Depth-first search of the view tree for any TextView whose text equals the given string
     * exactly.
     */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void refusedStoragePermissionShowsASnackbarAndNoList() throws Exception {
        // Read permission is refused before the activity is built, so its own check at startup
        // sees the refusal.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        GallaryActivity gallery = Robolectric.buildActivity(GallaryActivity.class).setup().get();
        // Delivers a permission answer with request code 0x4 in which both storage permissions are
        // denied.
        gallery.onRequestPermissionsResult(0x4, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        // The snackbar has no id the test can look up, so its message is searched for among all
        // views under the window's decor view.
        assertTrue(shows(gallery.getWindow().getDecorView(),
                gallery.getString(R.string.permissions_not_granted)));
        // A null adapter shows that the list was never filled after the refusal.
        assertNull(((ListView) gallery.findViewById(R.id.PhoneVideoList)).getAdapter());
    }

    @Test
    public void tappingARowOpensTheEditorUnlessTheFileWasDeleted() throws Exception {
        File first = clip("first.mp4");
        File second = clip("second.mp4");
        GallaryActivity gallery = Robolectric.buildActivity(GallaryActivity.class).setup().get();
        ListView list = (ListView) gallery.findViewById(R.id.PhoneVideoList);
        // The file is deleted after the list is built, so row 1 still shows it but tapping it must
        // find nothing on disk.
        second.delete();
        list.performItemClick(null, 1, 1);
        assertEquals(gallery.getString(R.string.error_file_not_exist), ShadowToast.getTextOfLatestToast());
        // No activity is started for a missing file; the toast is the only response.
        assertNull(shadowOf(gallery).getNextStartedActivity());

        list.performItemClick(null, 0, 0);
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), intent.getComponent().getClassName());
        // The editor receives the tapped file's path in the "videofilename" extra.
        assertEquals(first.getPath(), intent.getStringExtra("videofilename"));
    }

    @Test
    public void capturesAVideoAndEditsTheCapturedFile() throws Exception {
        File recorded = clip("recorded.mp4");
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        // A camera feature and an activity that answers ACTION_VIDEO_CAPTURE are both registered
        // so that the capture button has a camera to start.
        shadowOf(packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Record";
        shadowOf(packageManager).addResolveInfoForIntent(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), camera);
        GallaryActivity gallery = Robolectric.buildActivity(GallaryActivity.class).setup().get();

        gallery.findViewById(R.id.cap_video).performClick();
        // The capture intent is started for a result and carries the output URI in EXTRA_OUTPUT.
        Intent capture = shadowOf(gallery).getNextStartedActivityForResult().intent;
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI must be served by the app's content provider under this authority.
        assertEquals("hayanapps.android.mobile.total.videoeditor.cutter.provider", output.getAuthority());
        // The camera app records into the URI it was given.
        try (OutputStream out = gallery.getContentResolver().openOutputStream(output)) {
            // Copying bytes into the URI plays the part of the camera app recording into the place
            // it was given.
            Files.copy(recorded.toPath(), out);
        }
        // The result carries no data intent, so the activity has to take the video from the URI it
        // handed out.
        shadowOf(gallery).receiveResult(capture, Activity.RESULT_OK, null);

        String captured = shadowOf(gallery).getNextStartedActivity().getStringExtra("videofilename");
        // The captured file lands in DCIM/MyVideo with a name of eight date digits and six time
        // digits.
        assertTrue(captured.matches(".*/DCIM/MyVideo/VID_\\d{8}_\\d{6}\\.mp4"));
        // Equal lengths show that the bytes written through the URI are the file the editor is
        // given.
        assertEquals(recorded.length(), new File(captured).length());
    }

    @Test
    public void editsAVideoSharedFromAnotherApp() throws Exception {
        File shared = clip("shared.mp4");
        // The test expects row 1 of the external video store to resolve to the clip just made.
        Intent send = new Intent(Intent.ACTION_SEND).setType("video/mp4").putExtra(Intent.EXTRA_STREAM,
                Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "1"));
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, send).setup().get();
        // Tapping mute starts the next tool with the path the editor resolved, which is what the
        // assertion reads.
        editor.findViewById(R.id.zmute).performClick();
        assertEquals(shared.getPath(), started(editor).getStringExtra("videofilename"));
    }
}
