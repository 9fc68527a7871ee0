/*
 * Checks the merge tool. It joins clips picked one by one through the gallery, each with its own
 * trimmed range, and scales every frame to one size. It also covers the refusals for too few and
 * too many clips. The merge helper opens the tool from the editor with the first clip already in
 * place. Pick then plays the whole round trip: Add starts the gallery for a result, a row or back
 * is chosen there, and the gallery's result is handed back to the merge activity.
 */
package com.melnelia.videoeditor;

import static com.melnelia.videoeditor.Videos.clip;
import static com.melnelia.videoeditor.Videos.duration;
import static com.melnelia.videoeditor.Videos.editor;
import static com.melnelia.videoeditor.Videos.open;
import static com.melnelia.videoeditor.Videos.output;
import static com.melnelia.videoeditor.Videos.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;

import com.melnelia.videoeditor.Activity.EditorActivity;
import com.melnelia.videoeditor.Activity.GallaryActivity;
import com.melnelia.videoeditor.Activity.MergeVideoActivity;
import com.melnelia.videoeditor.Activity.MycreationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import host.Device;

@RunWith(RobolectricTestRunner.class)
public class MergeTest {

    /**
     * The first clip, placed in the merge tool when the tool is opened from the editor.
     */
    File first;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        first = clip("a_first.mp4");
    }

    MergeVideoActivity merge() throws Exception {
        EditorActivity editor = editor(first);
        editor.findViewById(R.id.zmarge).performClick();
        return open(started(editor));
    }

    /** btnaddvideo opens the gallery for a result; row (or back, at -1) hands its answer back. */
    static void pick(MergeVideoActivity merge, int row) throws Exception {
        // Add must start the gallery for a result with request code 2.
        merge.findViewById(R.id.btnaddvideo).performClick();
        ShadowActivity.IntentForResult request = shadowOf(merge).getNextStartedActivityForResult();
        assertEquals(2, request.requestCode);
        // The same start also sits in the plain started-activity queue; taking it off there means
        // later checks of that queue see only newer starts.
        shadowOf(merge).getNextStartedActivity();
        GallaryActivity gallery = open(request.intent);
        if (row < 0) {
            gallery.onBackPressed();
        } else {
            ((ListView) gallery.findViewById(R.id.PhoneVideoList)).performItemClick(null, row, row);
            // Runs main-looper work the gallery delays by up to 1.5 s after a tap, so its result
            // is set before it is read below.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        }
        // Hands the gallery's own result code and data back, as the system would when the gallery
        // finishes; after back they may be cancelled and null.
        shadowOf(merge).receiveResult(request.intent, shadowOf(gallery).getResultCode(),
                shadowOf(gallery).getResultIntent());
    }

    @Test
    public void mergesTwoClipsEachWithItsRange() throws Exception {
        // A 3 s, 640x480 clip with an 880 Hz tone; -g 25 puts a keyframe at each second of the 25
        // fps video.
        Videos.ffmpeg(new File(Environment.getExternalStorageDirectory(), "Movies/b_second.mp4"),
                "-f", "lavfi", "-i", "testsrc=s=640x480:d=3:r=25", "-f", "lavfi", "-i", "sine=f=880:d=3",
                "-g", "25", "-pix_fmt", "yuv420p", "-shortest");
        MergeVideoActivity merge = merge();
        // Row 1 is expected to be b_second, listed after a_first.
        pick(merge, 1);
        // The second clip is shown: its range is 0..2 s; the first, shown again, keeps its whole 4 s.
        ViewGroup trimmer = (ViewGroup) merge.findViewById(R.id.timeLine);
        ((SeekBar) trimmer.getChildAt(3)).setProgress(2);
        // Showing the first clip again leaves the second one's 0..2 s range as set.
        merge.findViewById(R.id.mvideopath1).performClick();
        merge.findViewById(R.id.btnDone).performClick();
        assertEquals(MycreationActivity.class.getName(), started(merge).getComponent().getClassName());
        File merged = output("VidMerge_");
        // 4 s of the first clip plus 2 s of the second gives 6 s, with 0.3 s allowed.
        assertEquals(6, duration(merged), 0.3);
        // Every frame takes the landscape size of the smaller clip.
        assertEquals("", Videos.run("ffprobe", "-v", "error", "-select_streams", "v", "-show_entries",
                "frame=width,height", "-of", "csv=p=0", merged.getPath()).replaceAll("320,240,*|\\s", ""));
    }

    @Test
    public void backFromTheGalleryAddsNothingAndOneClipIsRefused() throws Exception {
        MergeVideoActivity merge = merge();
        // Back out of the gallery without choosing a row.
        pick(merge, -1);
        // A gallery that ends with no result hands back no data.
        merge.findViewById(R.id.btnaddvideo).performClick();
        shadowOf(merge).getNextStartedActivity();
        // The same request answered directly with RESULT_CANCELED and null data must also add
        // nothing.
        shadowOf(merge).receiveResult(shadowOf(merge).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        merge.findViewById(R.id.btnDone).performClick();
        // With one clip in place, Done refuses with this toast, matched word for word.
        assertEquals("At leaset two video selected..", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        // Any message that was posted is run first, so the null shows that no activity was started
        // at all.
        assertNull(shadowOf(merge).getNextStartedActivity());
        // The gallery, started again as the launcher, opens the editor again.
        GallaryActivity gallery = Robolectric.buildActivity(GallaryActivity.class).setup().get();
        ((ListView) gallery.findViewById(R.id.PhoneVideoList)).performItemClick(null, 0, 0);
        assertEquals(EditorActivity.class.getName(),
                shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSixthClipIsRefused() throws Exception {
        MergeVideoActivity merge = merge();
        // Four picks plus the first clip fill five slots.
        for (int i = 0; i < 4; i++) {
            pick(merge, 0);
        }
        // The five slots and the Add control fit the screen's width.
        View add = merge.findViewById(R.id.btnaddvideo);
        int[] at = new int[2];
        add.getLocationOnScreen(at);
        // The Add control's right edge must lie within the display's width in pixels.
        assertTrue(at[0] + add.getWidth() <= merge.getResources().getDisplayMetrics().widthPixels);
        add.performClick();
        // A sixth pick is refused with this toast before the gallery is started.
        assertEquals("Maximum 5 video Merge..", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(merge).getNextStartedActivity());
    }
}
