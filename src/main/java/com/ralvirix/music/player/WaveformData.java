package com.ralvirix.music.player;

/**
 * Holds one frame of visual data provided by
 * {@link android.media.audiofx.Visualizer.OnDataCaptureListener}'s
 * onWaveformDataCapture method.
 */
public class WaveformData {

  private byte[] bytes;

  /**
   * Initialized this instance with captured data.
   * 
   * @param waveformBytes the single array as provided by onWaveformDataCapture.
   * 
   * @param offset the offset into the array to start reading.
   * 
   * @param len the number of bytes to read.
   * 
   * @throws RuntimeException if offset + len > waveformBytes.length.
   */
  public WaveformData(byte[] waveformBytes, int offset, int len) {

    // Copies the slice so the frame keeps its data after the caller reuses its buffer.
    if (offset + len > waveformBytes.length) {
      throw new RuntimeException("Illegal offset and len");
    }

    this.bytes = new byte[len];
    System.arraycopy(waveformBytes, offset, bytes, 0, len);
  }

  /**
   * @return the captured waveform bytes.
   */
  public byte[] getBytes() {

    // Returns the internal array itself, so changes made by callers change this frame.
    return bytes;
  }
}
