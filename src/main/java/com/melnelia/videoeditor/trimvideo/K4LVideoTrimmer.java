/*
 * Builds its children in code: a video view taking the spare height, a time label, and the start
 * and end bars, which report to this class. setMaxDuration must come before setVideoURI, which
 * puts the bars at 0 and at the maximum and publishes that whole-video range. After that, each bar
 * change recomputes the range from both bars and writes it out, so the Utilities fields hold the
 * last range shown. Bar units are whole seconds.
 */
package com.melnelia.videoeditor.trimvideo;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.melnelia.videoeditor.util.Utilities;

/**
 * The video with a range chosen on it: two seek bars over the video's seconds set the start and
 * the end. Every change of the range is written to Utilities.MinTime, MaxTime and TotalTime.
 */
public class K4LVideoTrimmer extends LinearLayout implements SeekBar.OnSeekBarChangeListener {

    /**
     * Static, so it holds the video view of the trimmer constructed last.
     */
    public static VideoView mVideoView;
    private SeekBar mStartBar, mEndBar;
    private TextView mInformation;

    public K4LVideoTrimmer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mVideoView = new VideoView(context);
        mStartBar = new SeekBar(context);
        mEndBar = new SeekBar(context);
        mInformation = new TextView(context);
        mStartBar.setOnSeekBarChangeListener(this);
        mEndBar.setOnSeekBarChangeListener(this);
        // A height of 0 with weight 1 gives the video whatever height the label and bars leave.
        addView(mVideoView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(mInformation);
        addView(mStartBar);
        addView(mEndBar);
    }

    public void setMaxDuration(int seconds) {
        mStartBar.setMax(seconds);
        mEndBar.setMax(seconds);
    }

    /**
     * Loads the video and sets the range to the whole video.
     */
    public void setVideoURI(Uri uri) {
        mVideoView.setVideoURI(uri);
        mStartBar.setProgress(0);
        mEndBar.setProgress(mEndBar.getMax());
        onRangeChanged();
    }

    public void setVideoInformationVisibility(boolean visible) {
        mInformation.setVisibility(visible ? VISIBLE : GONE);
    }

    public void onClickVideoPlayPause() {
        if (mVideoView.isPlaying()) {
            mVideoView.pause();
        } else {
            mVideoView.start();
        }
    }

    private void onRangeChanged() {
        // The bars may cross: start 8 and end 3 still give the range 3 to 8, with TotalTime 5.
        int start = Math.min(mStartBar.getProgress(), mEndBar.getProgress());
        int end = Math.max(mStartBar.getProgress(), mEndBar.getProgress());
        Utilities.MinTime = start;
        Utilities.MaxTime = end;
        Utilities.TotalTime = end - start;
        // The bars count seconds and the timer takes milliseconds, so a range of 3 to 8 shows
        // "0:03 - 0:08 (0:05)".
        mInformation.setText(Utilities.milliSecondsToTimer(start * 1000L) + " - "
                + Utilities.milliSecondsToTimer(end * 1000L) + " ("
                + Utilities.milliSecondsToTimer((end - start) * 1000L) + ")");
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Also fires for setProgress calls, as in setVideoURI, not only for drags.
        onRangeChanged();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
