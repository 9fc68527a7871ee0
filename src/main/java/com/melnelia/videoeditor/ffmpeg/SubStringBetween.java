package com.melnelia.videoeditor.ffmpeg;

public class SubStringBetween {

    /**
     * Returns the text between the first occurrence of after and the next occurrence of before,
     * or "" when either is missing.
     */
    public static String subStringBetween(String text, String after, String before) {
        int start = text.indexOf(after);
        if (start < 0) {
            return "";
        }
        start += after.length();
        int end = text.indexOf(before, start);
        if (end < 0) {
            return "";
        }
        return text.substring(start, end);
    }
}
