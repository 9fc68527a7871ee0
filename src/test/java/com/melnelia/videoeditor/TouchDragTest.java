/*
 * Checks the two touch tools that share TouchDragActivity: cropping to a rectangle dragged on the
 * picture, and overlaying a chosen image. Each test opens the tool from an editor button and works
 * it through touch events or an image picked for a result. It then presses Done and checks the
 * output for frame size or pixel colour. A third test checks that Done refuses, with a toast,
 * while no rectangle or image has been given.
 */
package com.melnelia.videoeditor;

import static com.melnelia.videoeditor.Videos.clip;
import static com.melnelia.videoeditor.Videos.editor;
import static com.melnelia.videoeditor.Videos.open;
import static com.melnelia.videoeditor.Videos.output;
import static com.melnelia.videoeditor.Videos.probe;
import static com.melnelia.videoeditor.Videos.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;

import com.melnelia.videoeditor.Activity.EditorActivity;
import com.melnelia.videoeditor.Activity.MycreationActivity;
import com.melnelia.videoeditor.Activity.TouchDragActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import host.Device;

@RunWith(RobolectricTestRunner.class)
public class TouchDragTest {

    /**
     * The 320x240 clip each test edits, made again in setUp.
     */
    File video;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        video = clip("clip.mp4");
    }

    TouchDragActivity tool(int button) throws Exception {
        EditorActivity editor = editor(video);
        editor.findViewById(button).performClick();
        return open(started(editor));
    }

    static void touch(View view, int action, float x, float y) {
        // Down time and event time are both 0 and meta state is 0; each event is dispatched
        // straight to the view.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void cropsToTheRectangleDraggedOnThePicture() throws Exception {
        TouchDragActivity tool = tool(R.id.zemoji);
        View picture = tool.findViewById(R.id.imgFrame);
        // From the middle to the bottom right: the lower right quarter, 160x120 of the 320x240 video.
        touch(picture, MotionEvent.ACTION_DOWN, picture.getWidth() / 2f, picture.getHeight() / 2f);
        // The drag ends at the picture's bottom-right corner.
        touch(picture, MotionEvent.ACTION_MOVE, picture.getWidth(), picture.getHeight());
        touch(picture, MotionEvent.ACTION_UP, picture.getWidth(), picture.getHeight());
        // The drawn crop rectangle must be half the picture's width, matching the drag.
        assertEquals(picture.getWidth() / 2, tool.findViewById(R.id.cropRect).getLayoutParams().width);
        tool.findViewById(R.id.btnDone).performClick();
        assertEquals(MycreationActivity.class.getName(), started(tool).getComponent().getClassName());
        // The lower right quarter of a 320x240 video is 160x120.
        assertEquals("160,120", probe(output("VidCrop_"), "stream=width,height").substring(0, 7));
    }

    @Test
    public void overlaysTheChosenImage() throws Exception {
        // A 64x64 solid red PNG, written where the picker can read it.
        File red = Videos.ffmpeg(new File(Environment.getExternalStorageDirectory(), "Pictures/red.png"),
                "-f", "lavfi", "-i", "color=c=red:s=64x64", "-frames:v", "1");
        TouchDragActivity tool = tool(R.id.zwatermark);
        tool.findViewById(R.id.btnImage).performClick();
        Intent choose = shadowOf(tool).getNextStartedActivityForResult().intent;
        // The image picker must be an ACTION_GET_CONTENT intent.
        assertEquals(Intent.ACTION_GET_CONTENT, choose.getAction());
        shadowOf(tool).receiveResult(choose, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(red)));
        // Clears the plain started-activity queue, so the check after Done reads the tool's next
        // start.
        shadowOf(tool).getNextStartedActivity();
        tool.findViewById(R.id.btnDone).performClick();
        assertEquals(MycreationActivity.class.getName(), started(tool).getComponent().getClassName());
        // The top left corner of the first frame is the image's red.
        File pixels = Videos.ffmpeg(File.createTempFile("corner", ".rgb"), "-i", output("VidWatermark_").getPath(),
                "-frames:v", "1", "-vf", "crop=8:8:0:0", "-pix_fmt", "rgb24", "-f", "rawvideo");
        // The 8x8 crop in rgb24 takes 24 bytes per row and 3 bytes per pixel, 192 bytes in all.
        byte[] rgb = Files.readAllBytes(pixels.toPath());
        // Bytes 90..92 are pixel (6, 3): 3 rows times 24 plus 6 times 3 is 90. Red above 200 with
        // green and blue below 60 leaves room for encoding loss.
        assertTrue((rgb[90] & 0xff) > 200 && (rgb[91] & 0xff) < 60 && (rgb[92] & 0xff) < 60);
    }

    @Test
    public void doneRefusesWithoutARectangleOrAnImage() throws Exception {
        TouchDragActivity crop = tool(R.id.zemoji);
        crop.findViewById(R.id.btnDone).performClick();
        // Without a dragged rectangle, Done shows error_no_crop and starts nothing.
        assertEquals(crop.getString(R.string.error_no_crop), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(crop).getNextStartedActivity());

        TouchDragActivity watermark = tool(R.id.zwatermark);
        watermark.findViewById(R.id.btnDone).performClick();
        assertEquals(watermark.getString(R.string.error_no_image), ShadowToast.getTextOfLatestToast());
        // Without a chosen image, the watermark tool shows error_no_image and starts nothing.
        assertNull(shadowOf(watermark).getNextStartedActivity());
    }
}
