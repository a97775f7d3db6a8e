/*
 * Records microphone audio to an AMR narrowband file in a fixed folder on external storage. The
 * constructor fixes the path by appending the given name to that folder. startRecording checks
 * that storage is mounted, creates the parent folder, then configures and starts the one
 * MediaRecorder. stopRecording stops and releases it, and getMaxAmplitude can be polled in
 * between.
 */
package com.pridanor.together.view;

import android.annotation.SuppressLint;
import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class AudioRecorder {

    private static String storageDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/together/media/";
    /**
     * 8000 Hz is the sampling rate AMR narrowband encodes.
     */
    private static int sampleRate = 8000;

    final String filePath;
    final MediaRecorder recorder = new MediaRecorder();

    public AudioRecorder(final String file) {
        filePath = resolvePath(file);
    }

    private String resolvePath(final String file) {
        return storageDir +  file;
    }
    
	public String getFilePath() {
		return filePath;
	}

	@SuppressLint("NewApi")
	public void startRecording() throws IOException {
        String state = android.os.Environment.getExternalStorageState();
        if(!state.equals(android.os.Environment.MEDIA_MOUNTED))  {
            // Thrown before any recorder setup, so nothing has to be released.
            throw new IOException("SD Card is not mounted,It is  "+state+".");
        }

        File directory = new File(filePath).getParentFile();
        if (!directory.exists() && !directory.mkdirs()) {
            throw new IOException("Path to file could not be created");
        }

        // MediaRecorder needs this order: source, then output format, then encoder, rate and file,
        // then prepare before start.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(android.media.MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(android.media.MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setAudioSamplingRate(sampleRate);
        recorder.setOutputFile(filePath);
		recorder.prepare();
        recorder.start();
    }

    public void stopRecording() {
		// The error listener is cleared before stop and release.
		recorder.setOnErrorListener(null);
        recorder.stop();
        recorder.release();
    }
    
    public double getMaxAmplitude() {
    	if (recorder != null) {
			return (recorder.getMaxAmplitude());
		} else
			return 0;
    }
}
