/*
 * Drives the fast-motion tool as a user would and checks the video files it writes. Each test
 * opens the tool from an editor button, selects a spinner entry, and sometimes moves the trimmer.
 * It then presses Done through the shared done helper, which requires MycreationActivity to be
 * started next. Only after that does the test locate the output by its name prefix and probe its
 * stream type, duration or frame size.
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
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.melnelia.videoeditor.Activity.EditorActivity;
import com.melnelia.videoeditor.Activity.FastMotionActivity;
import com.melnelia.videoeditor.Activity.MycreationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import host.Device;

@RunWith(RobolectricTestRunner.class)
public class FastMotionTest {

    /**
     * The clip every test edits; setUp makes it again before each test.
     */
    File video;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        video = clip("clip.mp4");
    }

    /** Opens the tool from its editor button and picks the spinner's entry. */
    FastMotionActivity tool(int button, int entry) throws Exception {
        EditorActivity editor = editor(video);
        editor.findViewById(button).performClick();
        // The activity the editor's button started is brought up, so the spinner below belongs to
        // the live tool.
        FastMotionActivity tool = open(started(editor));
        ((Spinner) tool.findViewById(R.id.spinnerfast)).setSelection(entry);
        // A Spinner reports a new selection through a posted message, so the main looper is idled
        // to let the tool see the entry before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
        return tool;
    }

    void done(FastMotionActivity tool) throws Exception {
        tool.findViewById(R.id.btnDone).performClick();
        // Done must hand over to MycreationActivity; every output check in the tests is made only
        // after this assertion passes.
        assertEquals(MycreationActivity.class.getName(), started(tool).getComponent().getClassName());
    }

    @Test
    public void fastMotionTwiceAsFast() throws Exception {
        done(tool(R.id.zfast, 1));
        File fast = output("VidFast_");
        assertEquals("video", probe(fast, "stream=codec_type"));
        // Entry 1 is expected to double the speed: a 4 s clip played at 2x lasts 2 s, allowed to
        // be off by 0.2 s.
        assertEquals(2, duration(fast), 0.2);
    }

    @Test
    public void slowMotionSlowsOnlyTheChosenRange() throws Exception {
        FastMotionActivity tool = tool(R.id.zslow, 0);
        ViewGroup trimmer = (ViewGroup) tool.findViewById(R.id.timeLine);
        ((SeekBar) trimmer.getChildAt(3)).setProgress(2);
        done(tool);
        // 0..2 s at 1/2x lasts 4 s.
        File slow = output("VidSlow_");
        assertEquals("video", probe(slow, "stream=codec_type"));
        assertEquals(4, duration(slow), 0.2);
    }

    @Test
    public void resizesToTheChosenSize() throws Exception {
        done(tool(R.id.zresize, 1));
        // The probe output starts with "width,height", and substring(0, 7) keeps just those seven
        // characters, here "480,320".
        assertEquals("480,320", probe(output("VidResize_"), "stream=width,height").substring(0, 7));
    }

    @Test
    public void rotatesByNinetyDegrees() throws Exception {
        done(tool(R.id.zrotate, 0));
        // A 320x240 clip turned by ninety degrees swaps its sides, so the first seven characters
        // must read "240,320".
        assertEquals("240,320", probe(output("VidRotate_"), "stream=width,height").substring(0, 7));
    }
}
