/*
 * Keeps one process-wide Visualizer attached to an audio session and forwards each capture to a
 * single AudioDataListener. start builds the visualizer for a session, stop releases it only for
 * the session it was started with, and the capture callbacks wrap half of each byte array in
 * WaveformData or FftData objects.
 */
package com.ralvirix.music.player;

import android.media.audiofx.Visualizer;

import com.android.audio.player.manager.ManagerLock;
import com.ralvirix.music.player.visualizer.AudioDataListener;

/**
 * visualizer manager
 */
public class VisualizerManager implements Visualizer.OnDataCaptureListener{

    private static VisualizerManager instance;
    private Visualizer visualizer = null;
    /**
     * Volatile so the latest session id is seen across threads; stop keeps it, so a later start
     * with the same id rebuilds the released visualizer.
     */
    private volatile int sessionId = -1;
    private AudioDataListener listener = null;

    private int captureSize = 0;
    private VisualizerManager() {
    }

    public void setListener(AudioDataListener l){
        if(listener == l){
            return;
        }

        if(listener != null){
            listener = null;
        }

        listener = l;
    }

    public int getCaptureSize(){
        return captureSize;
    }

    public static VisualizerManager getInstance() {
        if (instance == null) {
            synchronized (ManagerLock.class) {
                if (instance == null) {
                    instance = new VisualizerManager();
                }
            }
        }

        return instance;
    }

    public void start(int audioSessionId){
        try {
            // The same session with a live visualizer is a no-op; otherwise the old one is
            // released before a new one is made.
            if (visualizer != null && audioSessionId == sessionId){
                return;
            }

            sessionId = audioSessionId;

            if(visualizer != null){
                visualizer.release();
                visualizer = null;
            }
            visualizer = new Visualizer(audioSessionId);

            // largest supported capture size, capped at 512
            captureSize = Visualizer.getCaptureSizeRange()[1];
            captureSize = captureSize <= 512 ? captureSize : 512;
            visualizer.setCaptureSize(captureSize);

            // Both waveform and FFT capture are requested at the highest rate; any failure in
            // start is caught and printed.
            visualizer.setDataCaptureListener(VisualizerManager.this, Visualizer.getMaxCaptureRate(), true, true);
            visualizer.setEnabled(true);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void stop(int audioSessionId){
        if(sessionId != audioSessionId){
            return;
        }

        if(visualizer != null){
            visualizer.release();
            visualizer = null;
        }
    }

    @Override
    public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes,
                                      int samplingRate) {
        if(listener != null){
            // Only the first half of the capture array is copied, e.g. 256 of 512 bytes.
            listener.onWaveformData(new WaveformData(bytes, 0, bytes.length / 2));
        }
    }

    @Override
    public void onFftDataCapture(Visualizer visualizer, byte[] bytes,
                                 int samplingRate) {
        if(listener != null){
            listener.onFftData(new FftData(bytes, 0, bytes.length / 2));
        }
    }
}
