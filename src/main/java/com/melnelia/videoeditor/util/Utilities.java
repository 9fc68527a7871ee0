package com.melnelia.videoeditor.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Values shared by the screens and cmdClass. The times are in seconds: MinTime to MaxTime is the
 * chosen range and TotalTime its length.
 */
public class Utilities {

    public static float MinTime, MaxTime, TotalTime, TotalSlowTime, TotalFastTime, AudioStartTime, AudioTotalTime;
    public static String rootpath, newRotate;
    public static boolean forAct;
    public static int SplitVideo;

    /**
     * Formats milliseconds as m:ss, or h:mm:ss from one hour on.
     */
    public static String milliSecondsToTimer(long milliseconds) {
        long hours = milliseconds / (1000 * 60 * 60);
        long minutes = (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
        long seconds = (milliseconds % (1000 * 60)) / 1000;
        String timer = (seconds < 10 ? minutes + ":0" : minutes + ":") + seconds;
        if (hours > 0) {
            timer = hours + ":" + (minutes < 10 ? "0" : "") + timer;
        }
        return timer;
    }

    public static void DeleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                DeleteRecursive(child);
            }
        }
        fileOrDirectory.delete();
    }

    /**
     * Saves the bitmap as a JPEG under rootpath/VEditor/Videos/.
     */
    public static void SaveScreenShot(Bitmap bitmap) {
        String s = new SimpleDateFormat("HH-mm-ss_dd-MM-yyyy").format(new Date());
        File file = new File(rootpath + "/VEditor/Videos/" + "Snap_" + s + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The file path of a chosen item, as the editor reads a shared stream: its DATA column, else
     * the URI's path.
     */
    public static String pathFromUri(Context context, Uri uri) {
        String path = uri.getPath();
        Cursor cursor = context.getContentResolver().query(uri, new String[]{
                MediaStore.MediaColumns.DATA
        }, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
            }
            cursor.close();
        }
        return path;
    }
}
