/*
 * Runs the cmdClass commands under Robolectric on media made by Videos.ffmpeg from lavfi test
 * sources, then reads the results back with probe and duration. The last test covers the pure
 * helpers milliSecondsToTimer and subStringBetween and does no device setup.
 */
package com.melnelia.videoeditor;

import static com.melnelia.videoeditor.Videos.clip;
import static com.melnelia.videoeditor.Videos.duration;
import static com.melnelia.videoeditor.Videos.editor;
import static com.melnelia.videoeditor.Videos.probe;
import static org.junit.Assert.assertEquals;

import android.os.Environment;

import com.melnelia.videoeditor.ffmpeg.SubStringBetween;
import com.melnelia.videoeditor.ffmpeg.cmdClass;
import com.melnelia.videoeditor.util.Utilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import host.Device;

@RunWith(RobolectricTestRunner.class)
public class CmdClassTest {

    @Test
    public void makesVideosFromFramesWithAndWithoutMusic() throws Exception {
        Device.setUp();
        // Opens the editor on a clip first, the same step after which EditorTest finds
        // Device.FFMPEG executable.
        editor(clip("clip.mp4"));
        File storage = Environment.getExternalStorageDirectory();
        // Ten numbered frames, a 2 s test pattern at 5 frames a second, written through the img_%d
        // pattern.
        Videos.ffmpeg(new File(storage, "frames/img_%d.jpg"), "-f", "lavfi", "-i", "testsrc=s=320x240:r=5:d=2");
        File song = Videos.ffmpeg(new File(storage, "song.m4a"), "-f", "lavfi", "-i", "sine=f=440:d=4");
        File silent = new File(storage, "silent.mp4");
        File music = new File(storage, "music.mp4");

        cmdClass.CreateVideoWithoutMusic("5", storage + "/frames/img_%d.jpg", silent.getPath());
        // The same frames at rate "5", this time with the 4 s sine tone added.
        cmdClass.CreateVideoWithMusic("5", storage + "/frames/img_%d.jpg", song.getPath(), 1, music.getPath());

        assertEquals("video", probe(silent, "stream=codec_type"));
        // 2 s of frames; -r 2 rounds the last frame's end up to the next half second or two.
        assertEquals(2.5, duration(silent), 0.5);
        assertEquals("video,audio", probe(music, "stream=codec_type"));
        // The 4 s song is cut where the frames end.
        assertEquals(duration(silent), duration(music), 0.1);
    }

    @Test
    public void readsTheFrameRateWhereverTheVideoStreamLineHoldsIt() throws Exception {
        Device.setUp();
        File storage = Environment.getExternalStorageDirectory();
        editor(clip("clip.mp4"));
        // The two -map options put the audio stream first, so the video's line is not the first
        // stream line.
        File clip = Videos.ffmpeg(new File(storage, "audio_first.mp4"), "-f", "lavfi", "-i", "sine=d=1",
                "-f", "lavfi", "-i", "testsrc=s=320x240:d=1:r=30", "-map", "0", "-map", "1");
        cmdClass.fpsfrominputvideo(clip.getPath());
        assertEquals(30, cmdClass.fpsfromvideo, 0);
        // Matroska lists no bitrate on the stream line.
        File mkv = Videos.ffmpeg(new File(storage, "no_bitrate.mkv"), "-f", "lavfi", "-i", "testsrc=d=1:r=20");
        cmdClass.fpsfrominputvideo(mkv.getPath());
        assertEquals(20, cmdClass.fpsfromvideo, 0);
        // Cover art is a second video stream with no fps; the clip's 25 fps stays.
        File cover = Videos.ffmpeg(new File(storage, "cover.png"), "-f", "lavfi", "-i", "color=s=64x64", "-frames:v", "1");
        File covered = Videos.ffmpeg(new File(storage, "covered.mp4"), "-i", storage + "/Movies/clip.mp4",
                "-i", cover.getPath(), "-map", "0", "-map", "1", "-c", "copy", "-disposition:v:1", "attached_pic");
        cmdClass.fpsfrominputvideo(covered.getPath());
        assertEquals(25, cmdClass.fpsfromvideo, 0);
    }

    @Test
    public void timerAndSubStringRules() {
        // Integer division drops the 999 ms, so 4999 ms counts as 4 s and shows as 0:04.
        assertEquals("0:04", Utilities.milliSecondsToTimer(4999));
        assertEquals("12:30", Utilities.milliSecondsToTimer(750000));
        // 3723000 ms is 1 h, 2 min and 3 s; from one hour on, the minutes get a leading zero.
        assertEquals("1:02:03", Utilities.milliSecondsToTimer(3723000));
        // Only the first "frame=" counts, and the end is the first "fps=" after it, so the later 9
        // is never reached.
        assertEquals("123", SubStringBetween.subStringBetween("frame=123fps=4frame=9fps=", "frame=", "fps="));
        // No "fps=" follows the start, so the result is empty.
        assertEquals("", SubStringBetween.subStringBetween("frame=123", "frame=", "fps="));
        // "frame=" never occurs here, so the result is empty even though "fps=" does.
        assertEquals("", SubStringBetween.subStringBetween("fps=frame", "frame=", "fps="));
    }
}
