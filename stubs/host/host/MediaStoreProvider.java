/*
 * Stand-in for Android's media provider, which Robolectric lacks: answers MediaStore video
 * queries with the video files found under external storage, one row each (_id, _data,
 * _display_name, _size, video_id); content://media/.../<id> answers that row alone.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {

    static final String[] COLUMNS = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.SIZE, MediaStore.Video.Thumbnails.VIDEO_ID};

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<File> videos = new ArrayList<>();
        findVideos(Environment.getExternalStorageDirectory(), videos);
        Collections.sort(videos);
        String[] columns = projection == null ? COLUMNS : projection;
        MatrixCursor cursor = new MatrixCursor(columns);
        String last = uri.getLastPathSegment();
        for (int i = 0; i < videos.size(); i++) {
            // Unlike Android's provider, selection, its arguments and sortOrder are ignored, and
            // the id is the file's 1-based place in path order.
            if (last.matches("\\d+") && Integer.parseInt(last) != i + 1) {
                continue;
            }
            File video = videos.get(i);
            Object[] row = new Object[columns.length];
            for (int c = 0; c < columns.length; c++) {
                String column = columns[c];
                row[c] = column.equals(MediaStore.Video.Media.DATA) ? video.getPath()
                        : column.equals(MediaStore.Video.Media.DISPLAY_NAME) ? video.getName()
                        : column.equals(MediaStore.Video.Media.SIZE) ? video.length()
                        : i + 1;
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    private static void findVideos(File folder, List<File> videos) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                findVideos(file, videos);
            } else if (file.getName().matches("(?i).*\\.(mp4|3gp|mkv|avi|mov|webm|vob)")) {
                videos.add(file);
            }
        }
    }

    @Override
    public String getType(Uri uri) {
        return "video/*";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Stores nothing and gives null, where Android's provider adds a row and returns its uri.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
