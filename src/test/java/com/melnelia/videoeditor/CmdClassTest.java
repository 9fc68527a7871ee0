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
        editor(clip("clip.mp4"));
        File storage = Environment.getExternalStorageDirectory();
        Videos.ffmpeg(new File(storage, "frames/img_%d.jpg"), "-f", "lavfi", "-i", "testsrc=s=320x240:r=5:d=2");
        File song = Videos.ffmpeg(new File(storage, "song.m4a"), "-f", "lavfi", "-i", "sine=f=440:d=4");
        File silent = new File(storage, "silent.mp4");
        File music = new File(storage, "music.mp4");

        cmdClass.CreateVideoWithoutMusic("5", storage + "/frames/img_%d.jpg", silent.getPath());
        cmdClass.CreateVideoWithMusic("5", storage + "/frames/img_%d.jpg", song.getPath(), 1, music.getPath());

        assertEquals("video", probe(silent, "stream=codec_type"));
        // 2 s of frames; -r 2 rounds the last frame's end up to the next half second or two.
        assertEquals(2.5, duration(silent), 0.5);
        assertEquals("video,audio", probe(music, "stream=codec_type"));
        // The 4 s song is cut where the frames end.
        assertEquals(duration(silent), duration(music), 0.1);
    }

    @Test
    public void readsTheFrameRateOfAVideoStreamThatIsNotTheFirst() throws Exception {
        Device.setUp();
        editor(clip("clip.mp4"));
        File clip = Videos.ffmpeg(new File(
                Environment.getExternalStorageDirectory(), "audio_first.mp4"), "-f", "lavfi", "-i", "sine=d=1",
                "-f", "lavfi", "-i", "testsrc=s=320x240:d=1:r=30", "-map", "0", "-map", "1");
        cmdClass.fpsfrominputvideo(clip.getPath());
        assertEquals(30, cmdClass.fpsfromvideo, 0);
    }

    @Test
    public void timerAndSubStringRules() {
        assertEquals("0:04", Utilities.milliSecondsToTimer(4999));
        assertEquals("12:30", Utilities.milliSecondsToTimer(750000));
        assertEquals("1:02:03", Utilities.milliSecondsToTimer(3723000));
        assertEquals("123", SubStringBetween.subStringBetween("frame=123fps=4frame=9fps=", "frame=", "fps="));
        assertEquals("", SubStringBetween.subStringBetween("frame=123", "frame=", "fps="));
        assertEquals("", SubStringBetween.subStringBetween("fps=frame", "frame=", "fps="));
    }
}
