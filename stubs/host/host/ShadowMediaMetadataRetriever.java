/*
 * Stand-in for Android's media framework, which Robolectric lacks: MediaMetadataRetriever reads
 * the duration, the video's size and its frames from the file itself with the machine's ffprobe
 * and ffmpeg. Registered as a shadow in robolectric.properties.
 */
package host;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

@Implements(MediaMetadataRetriever.class)
public class ShadowMediaMetadataRetriever {

    private String path;

    @Implementation
    protected void setDataSource(String path) {
        this.path = path;
    }

    /** Glide hands in an open file; Linux names it under /proc/self/fd. */
    @Implementation
    protected void setDataSource(FileDescriptor fd) throws Exception {
        Field number = FileDescriptor.class.getDeclaredField("fd");
        number.setAccessible(true);
        this.path = Files.readSymbolicLink(Paths.get("/proc/self/fd/" + number.getInt(fd))).toString();
    }

    @Implementation
    protected void setDataSource(Context context, Uri uri) {
        // Uses the uri's path alone; Android opens content uris through the context's resolver.
        this.path = uri.getPath();
    }

    @Implementation
    protected String extractMetadata(int keyCode) {
        // Only duration, width and height are answered; other keys give null, where Android reads
        // them from the file.
        String key = keyCode == MediaMetadataRetriever.METADATA_KEY_DURATION ? "duration="
                : keyCode == MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH ? "width="
                : keyCode == MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT ? "height=" : null;
        if (key == null) {
            return null;
        }
        for (String line : run("ffprobe", "-v", "error", "-show_entries", "format=duration:stream=width,height",
                "-of", "default=noprint_wrappers=1", path).split("\n")) {
            if (line.startsWith(key) && !line.endsWith("N/A")) {
                String value = line.substring(key.length());
                return key.equals("duration=") ? "" + Math.round(Double.parseDouble(value) * 1000) : value;
            }
        }
        return null;
    }

    @Implementation
    protected Bitmap getFrameAtTime(long timeUs, int option) {
        try {
            File frame = File.createTempFile("frame", ".png");
            // The option is ignored here, unlike Android, where it chooses a sync or closest
            // frame; a negative time counts as zero.
            run("ffmpeg", "-v", "error", "-y", "-ss", "" + Math.max(timeUs, 0) / 1e6, "-i", path,
                    "-frames:v", "1", frame.getPath());
            Bitmap bitmap = BitmapFactory.decodeFile(frame.getPath());
            frame.delete();
            return bitmap;
        } catch (IOException e) {
            return null;
        }
    }

    @Implementation
    protected Bitmap getFrameAtTime() {
        return getFrameAtTime(-1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
    }

    static String run(String... command) {
        StringBuilder output = new StringBuilder();
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = in.readLine()) != null) {
                output.append(line).append('\n');
            }
            process.waitFor();
        } catch (IOException | InterruptedException e) {
            throw new RuntimeException(e);
        }
        return output.toString();
    }
}
