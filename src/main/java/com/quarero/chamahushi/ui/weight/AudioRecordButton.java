/*
 * Records voice while the button is held. onTouchEvent maps a press to startRecord, and a release
 * or a cancel to stopRecord. These two methods share mRecorder, mFilePath and mStartTime, and a
 * null mRecorder means no recording is running, so after a failed start stopRecord only resets the
 * label. The listener receives the elapsed seconds as a float and the path of the kept file.
 */
package com.quarero.chamahushi.ui.weight;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;

/**
 * Hold-to-talk button: pressing starts an AMR recording into the cache dir, releasing stops it
 * and hands the length and file to the listener. Recordings under a second are dropped.
 */
public class AudioRecordButton extends Button {

    /**
     * Minimum length in milliseconds, compared against seconds * 1000 in stopRecord.
     */
    private static final long MIN_TIME = 1000;

    private AudioFinishRecorderListener mListener;
    private MediaRecorder mRecorder;
    private String mFilePath;
    private long mStartTime;

    public AudioRecordButton(Context context) {
        super(context);
        setText("按住 说话");
    }

    public AudioRecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("按住 说话");
    }

    public void setAudioFinishRecorderListener(AudioFinishRecorderListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startRecord();
                break;
            case MotionEvent.ACTION_UP:
                stopRecord(true);
                break;
            case MotionEvent.ACTION_CANCEL:
                stopRecord(false);
                break;
        }
        super.onTouchEvent(event);
        // Returning true for every event, ACTION_DOWN included, keeps the rest of the gesture
        // coming to this view, so the release or cancel reaches stopRecord.
        return true;
    }

    private void startRecord() {
        // Each press gets a new file in the cache dir, named after the current wall-clock time in
        // milliseconds.
        mFilePath = new File(getContext().getCacheDir(), System.currentTimeMillis() + ".amr").getAbsolutePath();
        mRecorder = new MediaRecorder();
        try {
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setOutputFile(mFilePath);
            mRecorder.prepare();
            mRecorder.start();
        } catch (Exception e) {
            // No microphone or no permission: nothing is reported.
            mRecorder.release();
            mRecorder = null;
            // Removing the file means a failed start leaves no file behind.
            new File(mFilePath).delete();
            return;
        }
        // elapsedRealtime is monotonic, so changing the wall clock during a recording does not
        // change its measured length.
        mStartTime = SystemClock.elapsedRealtime();
        setText("松开 结束");
    }

    /**
     * report false (a cancelled gesture) throws the recording away.
     */
    private void stopRecord(boolean report) {
        setText("按住 说话");
        if (mRecorder == null) {
            return;
        }
        // Measured before stop(), so the teardown time is not counted. For example, an 800 ms hold
        // gives 0.8, and 0.8 * 1000 < 1000 drops the file.
        float seconds = (SystemClock.elapsedRealtime() - mStartTime) / 1000f;
        boolean ok = true;
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            // stop() throws when no audio was captured.
            ok = false;
        }
        mRecorder.release();
        mRecorder = null;
        if (!ok || !report || seconds * 1000 < MIN_TIME) {
            new File(mFilePath).delete();
            // Only a completed recording that is too short gets the toast; a cancelled gesture or
            // a failed stop is dropped silently.
            if (ok && report) {
                Toast.makeText(getContext(), "录音时间太短", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        if (mListener != null) {
            mListener.onFinished(seconds, mFilePath);
        }
    }

    public interface AudioFinishRecorderListener {
        void onFinished(float seconds, String filePath);
    }
}
