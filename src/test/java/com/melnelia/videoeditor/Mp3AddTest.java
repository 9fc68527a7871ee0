/*
 * Checks the add-music tool. It lays a picked song under the video, starting from a point chosen
 * on a SeekBar, and it refuses Done while no song is picked. setUp opens the tool from the
 * editor's button for every test. The frequency helper estimates which tone is heard in one second
 * of an output file, which is how the test can tell which part of the song was used.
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
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melnelia.videoeditor.Activity.EditorActivity;
import com.melnelia.videoeditor.Activity.Mp3AddActivity;
import com.melnelia.videoeditor.Activity.MycreationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import host.Device;

@RunWith(RobolectricTestRunner.class)
public class Mp3AddTest {

    /**
     * The tool opened in setUp; each test starts with no song picked.
     */
    Mp3AddActivity tool;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        EditorActivity editor = editor(clip("clip.mp4"));
        editor.findViewById(R.id.zaddmp3).performClick();
        tool = open(started(editor));
    }

    /** The main frequency of one second of the audio from the given time, from its zero crossings. */
    static int frequency(File file, String from) throws Exception {
        // Takes one second from the given time as mono 44,100 Hz signed 8-bit samples.
        File pcm = Videos.ffmpeg(File.createTempFile("audio", ".pcm"), "-ss", from, "-t", "1", "-i", file.getPath(),
                "-vn", "-ac", "1", "-ar", "44100", "-f", "s8");
        byte[] samples = Files.readAllBytes(pcm.toPath());
        int crossings = 0;
        for (int i = 1; i < samples.length; i++) {
            // A change of sign between neighbouring samples counts as one zero crossing; a sine
            // crosses zero twice per cycle.
            if ((samples[i - 1] < 0) != (samples[i] < 0)) {
                crossings++;
            }
        }
        // For example, a 1320 Hz tone gives about 2640 crossings in one second, and halving that
        // gives 1320.
        return crossings / 2;
    }

    @Test
    public void putsTheSongFromTheChosenPointUnderTheVideo() throws Exception {
        // 5 s at 660 Hz, then 5 s at 1320 Hz.
        File song = Videos.ffmpeg(new File(Environment.getExternalStorageDirectory(), "Music/song.m4a"),
                "-f", "lavfi", "-i", "sine=f=660:d=5", "-f", "lavfi", "-i", "sine=f=1320:d=5",
                "-filter_complex", "concat=n=2:v=0:a=1");
        tool.findViewById(R.id.btnSong).performClick();
        Intent choose = shadowOf(tool).getNextStartedActivityForResult().intent;
        // The song picker must ask for any audio type.
        assertEquals("audio/*", choose.getType());
        shadowOf(tool).receiveResult(choose, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(song)));
        // Clears the plain started-activity queue, so the check after Done reads the tool's next
        // start.
        shadowOf(tool).getNextStartedActivity();
        assertEquals("song.m4a", ((TextView) tool.findViewById(R.id.txtSong)).getText().toString());
        ((SeekBar) tool.findViewById(R.id.seekSong)).setProgress(5);

        tool.findViewById(R.id.btnDone).performClick();
        assertEquals(MycreationActivity.class.getName(), started(tool).getComponent().getClassName());
        File music = output("VidMusic_");
        assertEquals("video,audio", probe(music, "stream=codec_type"));
        // The output keeps the video's 4 s, not the song's 10 s.
        assertEquals(4, duration(music), 0.3);
        // Hearing 1320 Hz, within 30 Hz, one second in shows that the song starts from 5 s; from 0
        // s the tone would be 660 Hz.
        assertEquals(1320, frequency(music, "1"), 30);
    }

    @Test
    public void doneRefusesWithoutASong() throws Exception {
        tool.findViewById(R.id.btnDone).performClick();
        assertEquals(tool.getString(R.string.error_no_song), ShadowToast.getTextOfLatestToast());
        // No activity is started when Done is refused.
        assertNull(shadowOf(tool).getNextStartedActivity());
    }
}
