/*
 * Drives EditorActivity through Robolectric on a clip from Videos.clip and checks what it leaves
 * behind: the ffmpeg binary, playback state, converted and split videos, a snapshot, and refusals.
 * Dialogs are reached through ShadowDialog, and the main looper is idled before their buttons are
 * pressed. Outputs are found by file-name prefix with Videos.output and inspected with probe.
 */
package com.melnelia.videoeditor;

import static com.melnelia.videoeditor.Videos.clip;
import static com.melnelia.videoeditor.Videos.editor;
import static com.melnelia.videoeditor.Videos.output;
import static com.melnelia.videoeditor.Videos.probe;
import static com.melnelia.videoeditor.Videos.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import com.melnelia.videoeditor.Activity.EditorActivity;
import com.melnelia.videoeditor.Activity.MycreationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import host.Device;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    /**
     * A fresh clip for each test, made by setUp.
     */
    File video;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        video = clip("clip.mp4");
    }

    @Test
    public void installsItsFfmpegFromTheAssets() throws Exception {
        editor(video);
        assertTrue(Device.FFMPEG.canExecute());
        // Running it shows the copied binary is a working ffmpeg, not just a file with the execute
        // bit set.
        assertTrue(Videos.run(Device.FFMPEG.getPath(), "-version").startsWith("ffmpeg version"));
    }

    @Test
    public void touchAndPlayButtonPlayAndPauseWhileTheTimeFollows() throws Exception {
        ActivityController<EditorActivity> screen = Robolectric.buildActivity(EditorActivity.class,
                new Intent().putExtra("videofilename", video.getPath())).setup();
        EditorActivity editor = screen.get();
        VideoView videoView = (VideoView) editor.findViewById(R.id.ivPreview);
        View play = editor.findViewById(R.id.btnPlay);
        // The clip's length as shown before playing.
        assertEquals("0:04", ((TextView) editor.findViewById(R.id.txtDuration)).getText().toString());

        play.performClick();
        // Play also hides the placeholder image and the button, and the video plays from the same
        // path the intent carried.
        assertTrue(videoView.isPlaying());
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.tempImage).getVisibility());
        assertEquals(View.GONE, play.getVisibility());
        assertEquals(video.getPath(), shadowOf(videoView).getVideoURIString());

        // 4000 ms matches the 0:04 label.
        shadowOf(videoView).setDuration(4000);
        videoView.seekTo(2500);
        // 200 ms of main-looper time lets the time display catch up. 2500 ms shows as 0:02, while
        // the seek bar keeps milliseconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("0:02", ((TextView) editor.findViewById(R.id.txtTime)).getText().toString());
        assertEquals(2500, ((SeekBar) editor.findViewById(R.id.seekBarVideo)).getProgress());

        // A press on the video pauses it and brings the play button back.
        videoView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertFalse(videoView.isPlaying());
        assertEquals(View.VISIBLE, play.getVisibility());

        // Once the editor is gone, the time stops following.
        shadowOf(Looper.getMainLooper()).idle();
        screen.pause().stop().destroy();
        // Had the updates survived destroy, the label would now read 0:03.
        videoView.seekTo(3500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("0:02", ((TextView) editor.findViewById(R.id.txtTime)).getText().toString());
    }

    /**
     * Opens the convert dialog, picks a format by spinner position and presses Done. Idling first
     * delivers the spinner's selection callback before Done is pressed.
     */
    private void convert(EditorActivity editor, int format) {
        editor.findViewById(R.id.zconvert).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.spinnerFormat)).setSelection(format);
        shadowOf(Looper.getMainLooper()).idle();
        dialog.findViewById(R.id.btnDone).performClick();
    }

    @Test
    public void convertsToTheChosenFormat() throws Exception {
        EditorActivity editor = editor(video);
        // Position 2 yields a .mkv that keeps both the video and audio streams.
        convert(editor, 2);
        assertEquals(MycreationActivity.class.getName(), started(editor).getComponent().getClassName());
        File mkv = output("VidFormat_");
        assertTrue(mkv.getName().endsWith(".mkv"));
        assertEquals("video,audio", probe(mkv, "stream=codec_type"));
    }

    @Test
    public void refusesTheFormatTheVideoAlreadyHas() throws Exception {
        EditorActivity editor = editor(video);
        // Position 1 is the clip's own format, so the editor only shows a toast.
        convert(editor, 1);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_dia_format),
                ShadowToast.getTextOfLatestToast());
        // An empty output folder shows that no file was written.
        assertEquals(0, new File(Environment.getExternalStorageDirectory(), "VEditor/Videos").list().length);
    }

    @Test
    public void savesASnapshotOfTheCurrentFrame() throws Exception {
        EditorActivity editor = editor(video);
        editor.findViewById(R.id.zsnap).performClick();
        // Taking a snapshot leaves a dialog showing along with the capture toast.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.toast_capture_snapshot),
                ShadowToast.getTextOfLatestToast());
        // The saved file is a 320 by 240 JPEG, which probe reads as an mjpeg stream.
        assertEquals("mjpeg,320,240", probe(output("Snap_"), "stream=codec_name,width,height"));
    }

    @Test
    public void refusesPartsShorterThanOneSecond() throws Exception {
        // A 3.5 s clip with a keyframe every 25 frames, which is one a second at 25 fps.
        EditorActivity editor = editor(Videos.ffmpeg(new File(video.getParent(), "short.mp4"),
                "-f", "lavfi", "-i", "testsrc=s=320x240:d=3.5:r=25", "-g", "25", "-pix_fmt", "yuv420p"));
        editor.findViewById(R.id.zspilt).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.spinnersplit)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        dialog.findViewById(R.id.btnokk2).performClick();
        // The dialog still showing after OK is how the refusal is detected.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void splitsIntoTheChosenNumberOfParts() throws Exception {
        EditorActivity editor = editor(video);
        editor.findViewById(R.id.zspilt).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        // With the spinner left at its default, the split makes two parts, numbered from 0 in
        // their file names.
        dialog.findViewById(R.id.btnokk2).performClick();
        started(editor);
        // 4 s at 25 fps in two parts of 2 s: 50 frames each.
        assertTrue(probe(output("VidSeries_0_"), "stream=codec_type,nb_frames").startsWith("video,50,"));
        assertTrue(probe(output("VidSeries_1_"), "stream=codec_type,nb_frames").startsWith("video,50,"));
    }
}
