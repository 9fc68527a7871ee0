/*
 * The app's start under Robolectric, which stands in for the device: places the video files of
 * the folder given as -Dvideos=FOLDER in external storage (Movies/), grants the permissions as a
 * user would, launches GallaryActivity and prints what the gallery shows, a row per video.
 */
package host;

import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melnelia.videoeditor.Activity.GallaryActivity;
import com.melnelia.videoeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Device.setUp();
        File movies = new File(Environment.getExternalStorageDirectory(), "Movies");
        movies.mkdirs();
        for (File video : new File(System.getProperty("videos", ".")).listFiles()) {
            if (video.isFile()) {
                Files.copy(video.toPath(), new File(movies, video.getName()).toPath());
            }
        }
        GallaryActivity gallery = Robolectric.buildActivity(GallaryActivity.class).setup().get();
        ListView list = (ListView) gallery.findViewById(R.id.PhoneVideoList);
        System.out.println("Gallery: " + list.getAdapter().getCount() + " videos");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            System.out.println(((TextView) row.findViewById(R.id.txtTitle)).getText() + "  "
                    + ((TextView) row.findViewById(R.id.txtSize)).getText());
        }
    }
}
