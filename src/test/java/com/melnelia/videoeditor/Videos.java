package com.melnelia.videoeditor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.melnelia.videoeditor.Activity.EditorActivity;

import org.robolectric.Robolectric;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.Device;

/** Real files made with ffmpeg, checked with ffprobe, and the app's screens followed as it joins them. */
public class Videos {

    /** A 4 s 320x240 clip with a 440 Hz tone and a keyframe each second, under external storage. */
    public static File clip(String name) throws Exception {
        return ffmpeg(new File(Environment.getExternalStorageDirectory(), "Movies/" + name),
                "-f", "lavfi", "-i", "testsrc=s=320x240:d=4:r=25", "-f", "lavfi", "-i", "sine=f=440:d=4",
                "-g", "25", "-pix_fmt", "yuv420p", "-shortest");
    }

    public static File ffmpeg(File out, String... args) throws Exception {
        out.getParentFile().mkdirs();
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y"));
        command.addAll(Arrays.asList(args));
        command.add(out.getPath());
        run(command.toArray(new String[0]));
        return out;
    }

    /** ffprobe's values for the entries, e.g. "stream=codec_type", comma separated. */
    public static String probe(File file, String entries) throws Exception {
        return run("ffprobe", "-v", "error", "-show_entries", entries, "-of", "csv=p=0", file.getPath()).trim()
                .replace('\n', ',');
    }

    public static double duration(File file) throws Exception {
        return Double.parseDouble(probe(file, "format=duration"));
    }

    static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        StringBuilder output = new StringBuilder();
        BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
        for (String line; (line = in.readLine()) != null; ) {
            output.append(line).append('\n');
        }
        process.waitFor();
        return output.toString();
    }

    /** The editor on the video, as the gallery opens it, once it has installed its ffmpeg. */
    public static EditorActivity editor(File video) throws Exception {
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class,
                new Intent().putExtra("videofilename", video.getPath())).setup().get();
        for (int i = 0; i < 200 && !Device.FFMPEG.canExecute(); i++) {
            Thread.sleep(50);
        }
        return editor;
    }

    /** Waits, running the main looper, until the activity starts another; returns its intent. */
    public static Intent started(Activity from) throws Exception {
        for (long end = System.currentTimeMillis() + 120000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(from).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
        }
        throw new AssertionError("nothing started");
    }

    /** Starts the activity that the intent names, as the system does. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The file an edit wrote under VEditor/Videos whose name starts with the prefix. */
    public static File output(String prefix) {
        for (File file : new File(Environment.getExternalStorageDirectory(), "VEditor/Videos").listFiles()) {
            if (file.getName().startsWith(prefix)) {
                return file;
            }
        }
        throw new AssertionError("no " + prefix + " file");
    }
}
