/*
 * Covers the tools the editor opens into Mp3Activity: trim, audio extraction, mute, reverse and
 * GIF, plus the back button. Each test opens the tool from an editor button, sometimes sets the
 * trimmer, presses Done and checks that MycreationActivity follows. It then finds the output by
 * its name prefix and checks it with probes, durations or frame comparisons. The difference and
 * frame helpers compare grey thumbnails taken at times measured from the end of a video.
 */
package com.melnelia.videoeditor;

import static com.melnelia.videoeditor.Videos.clip;
import static com.melnelia.videoeditor.Videos.duration;
import static com.melnelia.videoeditor.Videos.editor;
import static com.melnelia.videoeditor.Videos.open;
import static com.melnelia.videoeditor.Videos.output;
import static com.melnelia.videoeditor.Videos.probe;
import static com.melnelia.videoeditor.Videos.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;

import com.melnelia.videoeditor.Activity.EditorActivity;
import com.melnelia.videoeditor.Activity.Mp3Activity;
import com.melnelia.videoeditor.Activity.MycreationActivity;
import com.melnelia.videoeditor.util.Utilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import host.Device;

@RunWith(RobolectricTestRunner.class)
public class Mp3ActivityTest {

    File video;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        video = clip("clip.mp4");
    }

    /** Opens the tool from its editor button, as the editor does. */
    Mp3Activity tool(int button) throws Exception {
        EditorActivity editor = editor(video);
        editor.findViewById(button).performClick();
        // The activity started by the editor's button is brought up as the tool under test.
        return open(started(editor));
    }

    void done(Mp3Activity tool) throws Exception {
        tool.findViewById(R.id.btnDone).performClick();
        // Done must be followed by MycreationActivity before any output file is checked.
        assertEquals(MycreationActivity.class.getName(), started(tool).getComponent().getClassName());
    }

    @Test
    public void trimsToTheRangeChosenOnTheTrimmer() throws Exception {
        Mp3Activity tool = tool(R.id.ztrim);
        ViewGroup trimmer = (ViewGroup) tool.findViewById(R.id.timeLine);
        ((SeekBar) trimmer.getChildAt(3)).setProgress(3);
        ((SeekBar) trimmer.getChildAt(2)).setProgress(1);
        assertEquals(1, Utilities.MinTime, 0);
        assertEquals(3, Utilities.MaxTime, 0);
        // TotalTime is the range's length: 3 - 1 = 2.
        assertEquals(2, Utilities.TotalTime, 0);
        done(tool);
        // The trimmed output lasts the 2 s range, within 0.3 s.
        assertEquals(2, duration(output("VidTrim_")), 0.3);
    }

    @Test
    public void extractsTheAudioOfTheWholeClipWhenNoRangeWasChosen() throws Exception {
        // With the trimmer untouched, the whole 4 s clip is expected to become audio.
        done(tool(R.id.zmp3));
        File mp3 = output("Audio_");
        assertTrue(mp3.getName().endsWith(".mp3"));
        assertEquals("audio", probe(mp3, "stream=codec_type"));
        assertEquals(4, duration(mp3), 0.2);
    }

    @Test
    public void mutesAndMyCreationsListsTheResult() throws Exception {
        Mp3Activity tool = tool(R.id.zmute);
        tool.findViewById(R.id.btnDone).performClick();
        // Done opens My Creations, which must list the new file.
        MycreationActivity creations = open(started(tool));
        File muted = output("VidMute_");
        assertEquals("video", probe(muted, "stream=codec_type"));
        assertEquals(4, duration(muted), 0.2);
        ListView list = (ListView) creations.findViewById(R.id.creationList);
        assertEquals(1, list.getCount());
        assertEquals(muted.getName(), list.getItemAtPosition(0));
        // Tapping imgicon must finish the My Creations screen.
        creations.findViewById(R.id.imgicon).performClick();
        assertTrue(creations.isFinishing());
    }

    /** Mean difference of two frames, each scaled down to 32x24 grey. */
    static double difference(File a, String timeA, File b, String timeB) throws Exception {
        // Both thumbnails are 32x24 grey, 768 bytes each, so the loop compares pixel to pixel; the
        // result runs from 0 to 255.
        byte[] x = frame(a, timeA), y = frame(b, timeB);
        double sum = 0;
        for (int i = 0; i < x.length; i++) {
            // Masking with 0xff reads each byte as 0..255 instead of a signed value.
            sum += Math.abs((x[i] & 0xff) - (y[i] & 0xff));
        }
        return sum / x.length;
    }

    static byte[] frame(File video, String time) throws Exception {
        // -sseof seeks relative to the end, so "-4" is the start of a 4 s video and "-0.04" is its
        // last 0.04 s.
        File raw = Videos.ffmpeg(File.createTempFile("frame", ".gray"), "-sseof", time, "-i", video.getPath(),
                "-frames:v", "1", "-s", "32x24", "-pix_fmt", "gray", "-f", "rawvideo");
        return Files.readAllBytes(raw.toPath());
    }

    @Test
    public void reversesWithFramesFromExternalStorage() throws Exception {
        done(tool(R.id.zreverse));
        File reversed = output("VidReverse_");
        assertEquals(4, duration(reversed), 0.2);
        // Its first frame is the clip's last, not its first.
        assertTrue(difference(reversed, "-4", video, "-0.04") < difference(reversed, "-4", video, "-4") / 4);
        File temp = new File(Environment.getExternalStorageDirectory(), "VEditor/temp");
        // Waits up to 100 times 50 ms, about 5 s, for the temporary frame folder to be removed.
        for (int i = 0; i < 100 && temp.exists(); i++) {
            Thread.sleep(50);
        }
        assertFalse(temp.exists());
    }

    @Test
    public void makesAGifOfWidth320() throws Exception {
        done(tool(R.id.gif));
        // The GIF must be 320 pixels wide; the probe gives the codec name and width as "gif,320".
        assertEquals("gif,320", probe(output("GIF_"), "stream=codec_name,width"));
    }

    @Test
    public void backReopensTheEditorOnTheSameVideo() throws Exception {
        Mp3Activity tool = tool(R.id.zmute);
        // The static flag is cleared first, so its true value afterwards shows that back set it.
        EditorActivity.value = false;
        tool.findViewById(R.id.imgicon).performClick();
        Intent intent = started(tool);
        assertEquals(EditorActivity.class.getName(), intent.getComponent().getClassName());
        // Back restarts the editor on the same path through the "videofilename" extra and finishes
        // the tool.
        assertEquals(video.getPath(), intent.getStringExtra("videofilename"));
        assertTrue(EditorActivity.value);
        assertTrue(tool.isFinishing());
    }
}
