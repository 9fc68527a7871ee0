/*
 * Stand-in for the device that Robolectric runs the app on: lays out the paths the app uses
 * (/data/data/com.melnelia.videoeditor/ without the installed ffmpeg, so the app installs its own,
 * /system/bin/chmod linked to the machine's chmod, and an empty external storage at one path, as
 * a device has it), registers the MediaStore stand-in, gives the media player a short clip for
 * any source, and grants what a user grants.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.stream.Stream;

public class Device {

    public static final File FFMPEG = new File("/data/data/com.melnelia.videoeditor/ffmpeg");

    public static void setUp() throws IOException {
        FFMPEG.getParentFile().mkdirs();
        FFMPEG.delete();
        Path chmod = Paths.get("/system/bin/chmod");
        if (!Files.exists(chmod)) {
            Files.createDirectories(chmod.getParent());
            Files.createSymbolicLink(chmod, Paths.get("/bin/chmod"));
        }
        Path storage = Paths.get(System.getProperty("java.io.tmpdir"), "external-storage");
        if (Files.exists(storage)) {
            try (Stream<Path> files = Files.walk(storage)) {
                files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
            }
        }
        ShadowEnvironment.setExternalStorageDirectory(Files.createDirectories(storage));
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(200, 0));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
    }
}
