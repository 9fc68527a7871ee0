/*
 * Runs video editing jobs (trimming, cropping, speed changes, GIFs, audio swaps, merging,
 * splitting and frame extraction) through the ffmpeg binary kept in the app's data directory. Each
 * wrapper builds an argument list and starts the process with stderr merged into stdout. It then
 * reads that output line by line into the log until ffmpeg closes it, so each call blocks its
 * thread for the length of the job. Time ranges come from static fields in Utilities, which must
 * be set before a call. Two static fields pass results between calls: fpsfrominputvideo must run
 * before decodeimageFROMvideo, and that call sets the frame count that renameIMAGES uses.
 */
package com.melnelia.videoeditor.ffmpeg;

import android.os.Environment;
import android.util.Log;

import com.melnelia.videoeditor.util.Utilities;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class cmdClass {

    /**
     * Set by fpsfrominputvideo and passed as the -r rate in decodeimageFROMvideo. It stays 0 until
     * a video stream line with an fps value has been parsed, and every later such line overwrites
     * it.
     */
    public static float fpsfromvideo = 0;
    /**
     * Holds the frame count from the last decodeimageFROMvideo run, parsed from ffmpeg's final
     * progress line. renameIMAGES uses it as the number of frames to renumber. It keeps its old
     * value if no such line appears.
     */
    public static int totalFPSvideo = 0;

    /**
     * Encodes a numbered image sequence, read at the input rate FPS, into a video with audio as
     * its soundtrack. The output is converted to yuv420p and written at 2 frames per second.
     * -shortest stops at the end of whichever input finishes first.
     */
    public static void CreateVideoWithMusic(String FPS,String framesPath, String audio, float vdSpeed,String destpath){
        String line;

        try {
                // -strict -2 lets ffmpeg use encoders that it marks as experimental.
                ProcessBuilder ffmpeg = new ProcessBuilder("/data/data/com.melnelia.videoeditor/ffmpeg",
                        "-framerate",FPS, "-i", framesPath,
                        "-i", audio,"-pix_fmt", "yuv420p","-r","2",
                        "-shortest",
                        "-strict", "-2",destpath);
                // start process and log command line output
                ffmpeg.redirectErrorStream(true);
                Process process = ffmpeg.start();
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(process.getInputStream()));

                Log.v("", "***Starting FFMPEG***");

                // Reading to the end of the output is what makes the method wait for ffmpeg. The
                // lines are logged but not inspected, so a failed encode returns normally;
                // IOExceptions are printed and swallowed the same way.
                while ((line = in.readLine()) != null)
                    Log.w("", "***" + line + "***");
                Log.w("Stop", "After While");
            }
            catch (IOException e) {
                Log.v("", "Catch memory");
                e.printStackTrace();
            }
    }

    /**
     * Runs the same image-sequence encode as CreateVideoWithMusic but with no audio input, so the
     * output has video only.
     */
    public static void CreateVideoWithoutMusic(String FPS,String framesPath,String destpath){
        String line;

        try {
            ProcessBuilder ffmpeg = new ProcessBuilder("/data/data/com.melnelia.videoeditor/ffmpeg",
                    "-framerate",FPS, "-i", framesPath,"-pix_fmt", "yuv420p","-r","2",destpath);

            // start process and log command line output
            ffmpeg.redirectErrorStream(true);
            Process process = ffmpeg.start();
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));

            Log.v("", "***Starting FFMPEG***");

            while ((line = in.readLine()) != null)
                Log.w("", "***" + line + "***");
            Log.w("Stop", "After While");
        }
        catch (IOException e) {
            Log.v("", "Catch memory");
            e.printStackTrace();
        }
    }

    /**
     * Extracts frames from the Utilities time range into the framesPath pattern and stores how
     * many were written in totalFPSvideo.
     */
    public static void decodeimageFROMvideo(String videopath,String framesPath){
        String line;
        try {
            // -ss and -t before -i seek and limit the input. -r uses the rate parsed by
            // fpsfrominputvideo; while that is still 0, ffmpeg is given "-r 0.0".
            ProcessBuilder ffmpeg = new ProcessBuilder("/data/data/com.melnelia.videoeditor/ffmpeg","-ss",""+ Utilities.MinTime,
                    "-t",""+Utilities.TotalTime,"-i",videopath,"-r",""+fpsfromvideo,framesPath);

            // start process and log command line output
            ffmpeg.redirectErrorStream(true);
            Process process = ffmpeg.start();
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));

            Log.v("", "***Starting FFMPEG***");

            // Every line is logged, but only a summary line containing "Lsize" updates the count,
            // and the last such line wins.
            while ((line = in.readLine()) != null) {
                Log.w("", "***" + line + "***");
                // the final progress line carries the total number of extracted frames
                if (line.contains("Lsize")) {

                    // Removing whitespace turns padded output such as "frame=  240 fps= 60 q=-1.0
                    // Lsize=N/A" into "frame=240fps=60q=-1.0Lsize=N/A", which leaves "240" between
                    // the two markers.
                    String compactLine = line.replaceAll("\\s+", "");

                    String tframe = SubStringBetween.subStringBetween(compactLine, "frame=", "fps=");

                    // Text that is not an integer throws NumberFormatException, and the
                    // IOException handler below does not catch it.
                    totalFPSvideo = Integer.parseInt(tframe);
                    System.out.println("ttfps=="+totalFPSvideo);
                }

            }
        }
        catch (IOException e) {

            e.printStackTrace();
        }
    }

    /**
     * Builds a silent video from an image sequence. -r before -i sets the rate at which the images
     * are read, and -vcodec mjpeg before -i decodes them as MJPEG. -c:a copy keeps any audio as it
     * is, and -t caps the output at Utilities.TotalTime.
     */
    public static void encodeMuteREVERSEvideoSam(String FPS,String framesPath,String destpath){
        String line;

        try {
            ProcessBuilder ffmpeg = new ProcessBuilder("/data/data/com.melnelia.videoeditor/ffmpeg",
                    "-r",FPS,"-vcodec", "mjpeg", "-i",framesPath,"-c:a","copy","-preset","ultrafast",
                    "-t",""+Utilities.TotalTime,destpath);

            // start process and log command line output
            ffmpeg.redirectErrorStream(true);
            Process process = ffmpeg.start();
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));

            Log.v("", "***Starting FFMPEG***");

            while ((line = in.readLine()) != null)
                Log.w("", "***" + line + "***");
        }
        catch (IOException e) {

            e.printStackTrace();
        }
    }

    /**
     * Runs ffmpeg on the file only to read its stream description, and stores the video frame rate
     * in fpsfromvideo.
     */
    public static void fpsfrominputvideo(String path) {
        BufferedReader bufferedReader = null;
        try {

            String line;
            Process p = null;

            // Given only -i and no output, ffmpeg prints the input's stream details and exits, and
            // that text is what the loop below parses.
            ProcessBuilder ffmpeg = new ProcessBuilder("/data/data/com.melnelia.videoeditor/ffmpeg",
                    "-i", path);
            // start process and log command line output
            ffmpeg.redirectErrorStream(true);
            p = ffmpeg.start();
            bufferedReader = new BufferedReader(
                    new InputStreamReader(p.getInputStream()));

            // read the fps of the input from the video stream line of the ffmpeg output
            while ((line = bufferedReader.readLine()) != null) {

                // Matches lines such as "  Stream #0:0(und): Video: h264 ...", allowing any number
                // of parenthesised tags after the stream index. The pattern is compiled again for
                // each line read.
                Pattern p1 = Pattern.compile("\\s*Stream #\\d+:\\d+(\\(\\w+\\)\\s*)*:\\s*Video");

                Matcher m = p1.matcher(line);

                if (m.find()) {
                    System.out.println("MATCH");

                    // This branch takes only stream 0:0, with exactly four spaces of indent and an
                    // "eng", "und" or absent language tag. Other video stream lines go to the
                    // generic field scan further down.
                    if(line.startsWith("    Stream #0:0(eng): Video:") || line.startsWith("    Stream #0:0(und): Video:") || line.startsWith("    Stream #0:0: Video:")){

                        String compactLine = line.replaceAll("\\s+", "");

                        System.out.println(compactLine);

                        // For "Stream #0:0(und): Video: h264 (High), yuv420p, 1920x1080, 8000
                        // kb/s, 30 fps, 30 tbr, 90k tbn" the fields are the codec, "yuv420p",
                        // "1920x1080", "8000kb/s", "30fps" and "30tbr", so index 5 is the tbr
                        // field. A line with fewer than six fields throws
                        // ArrayIndexOutOfBoundsException, which is not caught here.
                        String[] fields = compactLine.split(",");

                        String tbrField = fields[5];
                        System.out.println("TBR line--"+tbrField);

                        if(tbrField.endsWith("tbr")){
                            System.out.println("FPS---"+SubStringBetween.subStringBetween(line, "kb/s, "," fps"));

                            // Reads from the original, uncompacted line, so it depends on the
                            // exact ", " and " fps" spacing that ffmpeg prints. In the example
                            // above it yields "30".
                            String fpsText = SubStringBetween.subStringBetween(line, "kb/s, "," fps");
                            Log.i("Fps From Uri-"+fpsText , fpsText + "");

                            // Fractional rates such as "29.97" parse as they stand; text that is
                            // not a number throws NumberFormatException, which is not caught.
                            fpsfromvideo = Float.parseFloat(fpsText);

                        }  else {

                            // A missing bitrate, or an extra comma earlier in the line such as in
                            // "yuv420p(tv, bt709)", shifts the fields, so the fps value is taken
                            // from the field that ends in "fps": "30fps" leaves "30".
                            for (String field : fields)
                                if (field.endsWith("fps")) fpsfromvideo = Float.parseFloat(field.split("fps")[0]);}


                        System.out.println("camera--"+fpsfromvideo);


                    } else {
                        // Other video stream lines read the fps from the field that ends in
                        // "fps". A line without one, such as attached cover art, leaves it as it is.
                        System.out.println("FPS---"+SubStringBetween.subStringBetween(line, "kb/s, "," fps"));
                        for (String field : line.replaceAll("\\s+", "").split(","))
                            if (field.endsWith("fps")) fpsfromvideo = Float.parseFloat(field.split("fps")[0]);
                    }


                }else
                {
                    System.out.println("NO MATCH");
                }
            }


        }
        catch(IOException e){
            e.printStackTrace();
        }
    }

    private static String generateList(ArrayList<String> fileList) throws IOException {
        // The list goes to a fixed file under external storage, which is overwritten on each call.
        // Its directory is created first if missing; a directory that cannot be created shows up
        // as the exception from FileOutputStream.
        File listFile = new File(Environment.getExternalStorageDirectory().getPath()+"/VEditor/temp/sample.txt");
        listFile.getParentFile().mkdirs();
        Writer writer = null;
        // A failed write throws to mergeVideo's caller, so ffmpeg never runs without a list.
        String result = "/";

        try {
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(listFile)));
            for (String toRender : fileList) {
                // Applies the concat demuxer's quoting: each path is wrapped in single quotes, and
                // an embedded quote closes the quote, adds an escaped one and reopens it, so
                // it's.mp4 becomes 'it'\''s.mp4'.
                String line = "file '" + toRender.replace("'", "'\\''") + "'";
                writer.write(line + "\n");
                Log.d("", "Writing to list file: " + line);
            }
            Log.d("Wrote list file to " + listFile.getAbsolutePath(), "");
            // Set only after every entry is written. An exception skips this line and propagates
            // once the writer has been closed in finally.
            result = listFile.getAbsolutePath();
        } finally {
            if (writer != null) {
                try {
                    // Closing flushes the buffered lines; an error at this point is printed rather
                    // than thrown.
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Joins the files into destpath in list order. An empty list writes an empty list file and
     * still starts ffmpeg.
     */
    public static void mergeVideo(ArrayList<String> fileList ,String destpath) throws IOException {
        String line;

        String listFileStr = generateList(fileList);

            try {
                // -safe 0 lets the concat demuxer accept the absolute paths written to the list.
                // -c copy joins the streams without re-encoding, so the inputs need matching codec
                // parameters.
                ProcessBuilder ffmpeg = new ProcessBuilder("/data/data/com.melnelia.videoeditor/ffmpeg",
                        "-f", "concat", "-safe", "0", "-i", listFileStr, "-c", "copy", destpath);

                ffmpeg.redirectErrorStream(true);
                Process process = ffmpeg.start();

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(process.getInputStream()));
                Log.v("", "---Starting FFMPEG---");

                while ((line = in.readLine()) != null)
                    Log.v("", "***" + line + "***");

                Log.v("", "---Ending FFMPEG---");

            } catch (IOException e) {
                Log.v("", "SAmple Catch memory");
                e.printStackTrace();
            }
        }

    /**
     * sfname and fnname are String.format patterns that take one int and are appended to the
     * external storage root, so they must start with a separator. With totalFPSvideo = 3, frame 1
     * is renamed to 3, frame 2 to 2 and frame 3 to 1. Because this is a do-while loop, a count of
     * 0 or less still renames frame 1, to number 0 or below, before stopping.
     */
    public static void renameIMAGES(String sfname,String fnname) {

        int count = 1;
        int noofiles=totalFPSvideo;
        boolean to_exit = false;
        // renames frames in reverse order: the first frame gets the last number
        do {
            String filename = String.format(sfname, count);
            File actualfile= new File(Environment.getExternalStorageDirectory().getAbsolutePath()+ filename);
            File renamed=new File(Environment.getExternalStorageDirectory().getAbsolutePath()+String.format(fnname, noofiles));

            // The result of renameTo is ignored, so a missing or unmovable frame is passed over
            // and the numbering carries on.
            actualfile.renameTo(renamed);



            noofiles--;
            if (noofiles <= 0)
                to_exit = true;
            count++;
        } while (!to_exit);

    }

    public static void setframerateFIX(String srcvideopath,String startValue,String duration,String resolution,String destpath){
        String line;
        try {

            Log.i("original", "original");

            // -r 25 placed before -i makes ffmpeg read the input as 25 frames per second instead
            // of its own rate. -s scales the picture to resolution, the video is re-encoded to
            // H.264 and the audio is copied.
            ProcessBuilder ffmpeg = new ProcessBuilder("/data/data/com.melnelia.videoeditor/ffmpeg","-ss",startValue,
                    "-t",duration,"-r","25","-i",srcvideopath,"-s",resolution,
                    "-c:v", "h264", "-preset","ultrafast","-c:a","copy",
                    "-strict", "-2",destpath);

            ffmpeg.redirectErrorStream(true);
            Process process = ffmpeg.start();

            BufferedReader in = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));
            Log.v("", "***Starting FFMPEG***");


            while ((line = in.readLine()) != null)
                Log.v("", "***" + line + "***");

            Log.v("", "***Ending FFMPEG***");

        } catch (IOException e) {
            Log.v("", "Catch memory");
            e.printStackTrace();
        }

    }

    public static void videoTOaddaudio(String srcvideopath, String audiopath, String destpath){
        String line;
                try {
            // Each input is trimmed on its own: the video by MinTime and TotalTime, the audio by
            // AudioStartTime and AudioTotalTime. -map takes the first video stream of input 0 and
            // the first audio stream of input 1, which drops the original sound. The video is
            // copied, the audio is encoded to AAC, and the last -t keeps the output to TotalTime
            // even when the audio range is longer.
            ProcessBuilder ffmpeg = new ProcessBuilder("/data/data/com.melnelia.videoeditor/ffmpeg",
                    "-ss",""+Utilities.MinTime,"-t",""+Utilities.TotalTime,"-i",srcvideopath,
                    "-ss",""+Utilities.AudioStartTime,"-t",""+Utilities.AudioTotalTime,
                    "-i",audiopath,"-c:v","copy","-c:a","aac","-strict","-2",
                    "-map","0:v:0","-map","1:a:0",
                    "-t",""+Utilities.TotalTime,destpath);

            ffmpeg.redirectErrorStream(true);
            Process process = ffmpeg .start();
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));

            Log.v("", "***Starting FFMPEG***");

            while ((line = in.readLine()) != null)
                Log.d("", "***" + line + "***");
            Log.d("Stop", "After While");
        }
        catch (IOException e) {
            Log.v("", "Catch memory");
            e.printStackTrace();
        }
    }

    public static void videoTOchangeformat(String srctempvideopath, String srctempDVd) {
        String line;
        try {

            // Re-encodes the whole file with libx264 at the fastest preset, with no time range
            // applied. The audio uses ffmpeg's default for the output container.
            ProcessBuilder ffmpeg = new ProcessBuilder("/data/data/com.melnelia.videoeditor/ffmpeg",
                    "-i",srctempvideopath,"-c:v","libx264","-preset","ultrafast",srctempDVd);

            ffmpeg.redirectErrorStream(true);
            Process process = ffmpeg.start();

            BufferedReader in = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));
            Log.v("", "***Starting FFMPEG***");


            while ((line = in.readLine()) != null)
                Log.d("", "***" + line + "***");

            Log.d("Stop", "After While");

        } catch (IOException e) {
            Log.v("", "Catch memory");
            e.printStackTrace();
        }
    }

    public static void videoTOcrop(String srcvideopath, float w, float h, float x, float y,String destpath) {
        String line;
        try {

                // The crop values are floats, so w=640, h=360, x=0, y=60 give
                // "crop=640.0:360.0:0.0:60.0", which is the output size followed by the top-left
                // offset.
                ProcessBuilder ffmpeg = new ProcessBuilder("/data/data/com.melnelia.videoeditor/ffmpeg",
                        "-ss",""+Utilities.MinTime,"-t",""+Utilities.TotalTime,"-i",srcvideopath,
                        "-vf","crop="+w+":"+h+":"+x+":"+y,"-c:a","copy","-preset","ultrafast","-strict",
                        "experimental", destpath);

            ffmpeg.redirectErrorStream(true);
            Process process = ffmpeg.start();

            BufferedReader in = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));
            Log.v("", "***Starting FFMPEG***");


            while ((line = in.readLine()) != null)
                Log.d("", "***" + line + "***");

            Log.d("Stop", "After While");

        } catch (IOException e) {
            Log.v("", "Catch memory");
            e.printStackTrace();
        }
    }

    public static void videoTOfast(String srcvideopath, String videoFilter, String destinationsrc) {
        String line;

        try {

                // -r 12 sets the output rate and -an drops the audio. All other picture changes
                // come from the caller's videoFilter.
                ProcessBuilder ffmpeg = new ProcessBuilder("/data/data/com.melnelia.videoeditor/ffmpeg",
                        "-ss",""+Utilities.MinTime,"-t",""+Utilities.TotalTime,"-i",srcvideopath,
                        "-r","12","-vf",videoFilter,"-an",destinationsrc);


            ffmpeg.redirectErrorStream(true);
            Process process = ffmpeg.start();

            BufferedReader in = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));
            Log.v("", "***Starting FFMPEG***");


            while ((line = in.readLine()) != null)
                Log.d("", "***" + line + "***");

            Log.d("Stop", "After While");

        } catch (IOException e) {
            Log.v("", "Catch memory");
            e.printStackTrace();
        }
    }

    /**
     * Second pass of a two-pass GIF. The video is sampled at 10 fps and scaled to 320 pixels wide,
     * with the height keeping the aspect ratio. paletteuse then maps each frame onto the palette
     * image from input 1. The filter must match the one in videoTOgifI so that the palette fits
     * the frames.
     */
    public static void videoTOgif(String videopath, String palettegiff, String destgif) {
        String line;
        try {

            // second input is the palette made by videoTOgifI
            ProcessBuilder ffmpeg = new ProcessBuilder("/data/data/com.melnelia.videoeditor/ffmpeg",
                    "-ss",""+Utilities.MinTime,"-t",""+Utilities.TotalTime,"-i",videopath, "-i",palettegiff,
                    "-filter_complex","fps=10,scale=320:-1:flags=lanczos[x];[x][1:v]paletteuse",destgif);


            ffmpeg.redirectErrorStream(true);
            Process process = ffmpeg.start();

            BufferedReader in = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));
            Log.v("", "***Starting FFMPEG***");


            while ((line = in.readLine()) != null)
                Log.d("", "***" + line + "***");

            Log.d("Stop", "After While");

        } catch (IOException e) {
            Log.v("", "Catch memory");
            e.printStackTrace();
        }
    }

    public static void videoTOgifI(String rev_vid, String gifpalettecreation) {
        String line;

        try {

            // -y overwrites an existing palette file without asking. palettegen reduces the
            // trimmed, scaled clip to a single palette image for videoTOgif.
            ProcessBuilder ffmpeg = new ProcessBuilder("/data/data/com.melnelia.videoeditor/ffmpeg",
                    "-y",
                    "-ss",""+Utilities.MinTime,"-t",""+Utilities.TotalTime,"-i",rev_vid,
                    "-vf","fps=10,scale=320:-1:flags=lanczos,palettegen",gifpalettecreation);


            ffmpeg.redirectErrorStream(true);
            Process process = ffmpeg.start();

            BufferedReader in = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));
            Log.v("", "***Starting FFMPEG***");


            while ((line = in.readLine()) != null)
                Log.d("", "***" + line + "***");

            Log.d("Stop", "After While");

        } catch (IOException e) {
            Log.v("", "Catch memory");
            e.printStackTrace();
        }
    }

    public static void videoTOimageseries(String rev_vid, String fps, String fullEncodingOutputFilename) {
        String line;

        try {

            // Unlike most wrappers here, this applies no Utilities range, so the whole input is
            // sampled. The fps filter keeps that many frames per second of input; for example,
            // fps=1 writes one image per second.
            ProcessBuilder ffmpeg = new ProcessBuilder("/data/data/com.melnelia.videoeditor/ffmpeg",
                    "-i",rev_vid,
                    "-vf","fps="+fps, fullEncodingOutputFilename);

            ffmpeg.redirectErrorStream(true);
            Process process = ffmpeg.start();

            BufferedReader in = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));
            Log.v("", "***Starting FFMPEG***");


            while ((line = in.readLine()) != null)
                Log.d("", "***" + line + "***");

            Log.d("Stop", "After While");

        } catch (IOException e) {
            Log.v("", "Catch memory");
            e.printStackTrace();
        }
    }

    public static void videoTOmp3(String srcvideopath, String mp3format) {
        String line;

        try {


                // -vn drops the video and -acodec copy keeps the audio stream unchanged, so
                // mp3format must name a container that can hold the source's audio codec. -y
                // overwrites an existing file.
                ProcessBuilder ffmpeg = new ProcessBuilder("/data/data/com.melnelia.videoeditor/ffmpeg",
                        "-ss",""+Utilities.MinTime,"-t",""+Utilities.TotalTime,"-i",srcvideopath,
                        "-y","-vn","-acodec","copy","-strict","experimental",mp3format);


            ffmpeg.redirectErrorStream(true);
            Process process = ffmpeg.start();

            BufferedReader in = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));
            Log.v("", "***Starting FFMPEG***");


            while ((line = in.readLine()) != null)
                Log.d("", "***" + line + "***");

            Log.d("Stop", "After While");

        } catch (IOException e) {
            Log.v("", "Catch memory");
            e.printStackTrace();
        }
    }

    public static void videoTOmute(String srcvideopath, String destvideopath) {
        String line;
        try {

                // Copies the video stream over the chosen range and drops the audio with -an, so
                // nothing is re-encoded.
                ProcessBuilder ffmpeg = new ProcessBuilder("/data/data/com.melnelia.videoeditor/ffmpeg",
                        "-ss",""+Utilities.MinTime,"-t",""+Utilities.TotalTime,"-i",srcvideopath,
                        "-vcodec","copy","-an",destvideopath);

            ffmpeg.redirectErrorStream(true);
            Process process = ffmpeg.start();

            BufferedReader in = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));
            Log.v("", "***Starting FFMPEG***");


            while ((line = in.readLine()) != null)
                Log.d("", "***" + line + "***");

            Log.d("Stop", "After While");

        } catch (IOException e) {
            Log.v("", "Catch memory");
            e.printStackTrace();
        }
    }

    public static void videoTOresize(String srcvideopath, String videoFilter, String destpath) {
        String line;

        try {
                // videoFilter comes straight from the caller, and the video is re-encoded with
                // ffmpeg's default encoder for the output container.
                ProcessBuilder ffmpeg = new ProcessBuilder("/data/data/com.melnelia.videoeditor/ffmpeg",
                        "-ss",""+Utilities.MinTime,"-t",""+Utilities.TotalTime,"-i",srcvideopath,
                        "-vf",videoFilter,"-strict","experimental",destpath);


            ffmpeg.redirectErrorStream(true);
            Process process = ffmpeg.start();

            BufferedReader in = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));
            Log.v("", "***Starting FFMPEG***");


            while ((line = in.readLine()) != null)
                Log.d("", "***" + line + "***");

            Log.d("Stop", "After While");



        } catch (IOException e) {
            Log.v("", "Catch memory");
            e.printStackTrace();
        }
    }

    public static void videoTOrotate(String srcvideopath, String videofilter, String destpath) {
        String line;
        try{
            // Here -r 25 follows -i, so it sets the output rate. The picture change comes from
            // videofilter, and the result is re-encoded with libx264.
            ProcessBuilder ffmpeg = new ProcessBuilder("/data/data/com.melnelia.videoeditor/ffmpeg",
                    "-ss",""+Utilities.MinTime,"-t",""+Utilities.TotalTime,"-i",srcvideopath,"-r","25",
                    "-vf",videofilter,
                    "-c:v","libx264","-preset","ultrafast",destpath);
            ffmpeg.redirectErrorStream(true);
            Process p = ffmpeg.start();
            BufferedReader br = new BufferedReader(
                    new InputStreamReader(p.getInputStream()));
            Log.v("", "***Starting FFMPEG***");

            while ((line = br.readLine()) != null)
                Log.d("", "***" + line + "***");

            Log.d("Stop", "After While");


        }catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void videoTOslow(String srcvideopath, String videoFilter, String destpath) {
        String line;
        try {
            // -t follows -i, so it limits the output to Utilities.TotalSlowTime, the slowed length
            // of the chosen range.
            ProcessBuilder ffmpeg = new ProcessBuilder("/data/data/com.melnelia.videoeditor/ffmpeg",
                    "-ss",""+Utilities.MinTime,"-i",srcvideopath,"-t",""+Utilities.TotalSlowTime,
                    "-r","12","-vf",videoFilter,"-an",destpath);

            ffmpeg.redirectErrorStream(true);
            Process p = ffmpeg.start();
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(p.getInputStream()));
            Log.v("", "***Starting FFMPEG***");


            while ((line = in.readLine()) != null)
                Log.d("", "***" + line + "***");

            Log.d("Stop", "After While");

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void videoTOsplit(String path, int duration, String filename){
        String line;
        try{
            // The segment muxer starts a new file about every duration seconds. With -c copy, cuts
            // can fall only on keyframes, so pieces may run longer. -map 0 keeps every stream of
            // the input, and filename needs a number pattern for the piece index.
            ProcessBuilder ffmpeg = new ProcessBuilder("/data/data/com.melnelia.videoeditor/ffmpeg",
                    "-i",path,"-f","segment","-segment_time",""+duration,"-c","copy",
                    "-map","0",filename);

            ffmpeg.redirectErrorStream(true);
            Process p = ffmpeg.start();
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(p.getInputStream()));
            Log.v("", "***Starting FFMPEG***");


            while ((line = in.readLine()) != null)
                Log.d("", "***" + line + "***");

            Log.d("Stop", "After While");
        }
        catch(IOException e){
            Log.v("", "Catch memory");
            e.printStackTrace();
        }
    }

    public static void videoTOtrim(String srcvideopath, String destvideopath) {
        String line;

        try {
                // -c copy trims without re-encoding, so the cut starts at a keyframe near MinTime
                // rather than at the exact time.
                ProcessBuilder ffmpeg = new ProcessBuilder("/data/data/com.melnelia.videoeditor/ffmpeg",
                        "-ss",""+Utilities.MinTime,"-t",""+Utilities.TotalTime,"-i",srcvideopath,
                        "-c","copy",
                        "-strict","experimental",destvideopath);


            ffmpeg.redirectErrorStream(true);
            Process p = ffmpeg.start();
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(p.getInputStream()));
            Log.v("", "***Starting FFMPEG***");


            while ((line = in.readLine()) != null)
                Log.d("", "***" + line + "***");

            Log.d("Stop", "After While");

        } catch (IOException e) {
            Log.v("", "Catch memory");
            e.printStackTrace();
        }
    }

    public static void videoTOwatermark(String srcvideopath, String imagepath,String overlayvideopath) {

        String line;

        try {
            // The image is the second input, and overlay draws it over the video at the filter's
            // default position, the top-left corner. The output is re-encoded to H.264 in yuv420p.
            ProcessBuilder ffmpeg = new ProcessBuilder("/data/data/com.melnelia.videoeditor/ffmpeg",
                    "-ss",""+Utilities.MinTime,"-t",""+Utilities.TotalTime,"-i",srcvideopath,
                    "-i",imagepath,
                    "-filter_complex",
                    "'overlay'","-pix_fmt","yuv420p", "-c:v","libx264","-preset","ultrafast",overlayvideopath);


            ffmpeg.redirectErrorStream(true);
            Process p = ffmpeg.start();
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(p.getInputStream()));
            Log.v("", "***Starting FFMPEG***");


            while ((line = in.readLine()) != null)
                Log.d("", "***" + line + "***");

            Log.d("Stop", "After While");

        } catch (IOException e) {

            e.printStackTrace();
        }
    }
}
