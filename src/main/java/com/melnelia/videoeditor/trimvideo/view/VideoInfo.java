/*
 * Keeps per-clip data in six separate lists with no link between them; callers keep a clip's
 * values at the same index in each. The set methods append instead of replacing, except
 * setCmdinputpath. Getters hand out the live lists, so changes made through them show up here.
 */
package com.melnelia.videoeditor.trimvideo.view;

import java.util.ArrayList;

/**
 * The merge screen's clips, one entry per clip in each list: input path, start (min) and length
 * (max) in seconds, width and height; cmdinputpath holds the prepared clips to join.
 */
public class VideoInfo {

    private ArrayList<String> videoinputpath = new ArrayList<String>();
    private ArrayList<Integer> videominvalue = new ArrayList<Integer>();
    private ArrayList<Integer> videomaxvalue = new ArrayList<Integer>();
    private ArrayList<Integer> videoWidth = new ArrayList<Integer>();
    private ArrayList<Integer> videoHeight = new ArrayList<Integer>();
    private ArrayList<String> cmdinputpath = new ArrayList<String>();

    public ArrayList<String> getVideoinputpath() {
        return videoinputpath;
    }

    /**
     * Appends, so each call adds one more path.
     */
    public void setVideoinputpath(String path) {
        videoinputpath.add(path);
    }

    public void clearVideoinputpath() {
        videoinputpath.clear();
    }

    public ArrayList<Integer> getVideominvalue() {
        return videominvalue;
    }

    public void setVideominvalue(int value) {
        videominvalue.add(value);
    }

    /**
     * Inserts at the index and shifts later entries up; the index may equal the size but not
     * exceed it.
     */
    public void addVideominvalue(int index, int value) {
        videominvalue.add(index, value);
    }

    /**
     * With an int argument this is ArrayList.remove by position, not by value: on [5, 9], removing
     * 0 leaves [9].
     */
    public void removeVideominvalue(int index) {
        videominvalue.remove(index);
    }

    public void clearVideominvalue() {
        videominvalue.clear();
    }

    public ArrayList<Integer> getVideomaxvalue() {
        return videomaxvalue;
    }

    public void setVideomaxvalue(int value) {
        videomaxvalue.add(value);
    }

    /**
     * Same insertion rule as addVideominvalue; keep both lists in step.
     */
    public void addVideomaxvalue(int index, int value) {
        videomaxvalue.add(index, value);
    }

    /**
     * Removes by position, as in removeVideominvalue.
     */
    public void removeVideomaxvalue(int index) {
        videomaxvalue.remove(index);
    }

    public void clearVideomaxvalue() {
        videomaxvalue.clear();
    }

    public ArrayList<Integer> getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int width) {
        videoWidth.add(width);
    }

    public void clearVideoWidth() {
        videoWidth.clear();
    }

    public ArrayList<Integer> getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int height) {
        videoHeight.add(height);
    }

    public void clearVideoHeight() {
        videoHeight.clear();
    }

    public ArrayList<String> getCmdinputpath() {
        return cmdinputpath;
    }

    /**
     * Replaces the list with this one path.
     */
    public void setCmdinputpath(String path) {
        cmdinputpath.clear();
        cmdinputpath.add(path);
    }

    public void clearCmdinputpath() {
        cmdinputpath.clear();
    }
}
