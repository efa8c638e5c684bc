package com.ralvirix.music.player;

/**
 * Holds one frame of visual data provided by
 * {@link android.media.audiofx.Visualizer.OnDataCaptureListener}'s onFftDataCapture method. Also has
 * a method, {@link #computeMagnitudes(int, float[])}, for computing the
 * decibel magnitude in a series of frequency bands.
 */
public class FftData {

  private float[] magnitudes;
  private byte[] fftBytes;

  /**
   * Initializes this instance with captured FFT data.
   * 
   * @param waveformBytes
   *            the single array as provided by onFftDataCapture.
   * @param offset
   *            the offset into the array to start reading.
   * @param len
   *            the number of bytes to read.
   * @throws RuntimeException
   *             if offset + len > waveformBytes.length.
   */
  public FftData(byte[] waveformBytes, int offset, int len) {

    // Fails fast when the slice runs past the array. The bytes are copied, so later changes to the
    // source array do not affect this frame.
    if (offset + len > waveformBytes.length) {
      throw new RuntimeException("Illegal offset and len");
    }

    this.fftBytes = new byte[len];
    System.arraycopy(waveformBytes, offset, fftBytes, 0, len);
  }

  /**
   * Computes frequency band energy.
   * 
   * @param numBands
   *            the number of frequency bands to break the waveband data into.
   * @param outputStorage
   *            array receiving at least numBands values
   */
  public void computeMagnitudes(int numBands, float[] outputStorage) {

    // Reads the bytes as (real, imag) pairs. For example, 512 bytes give 255 pairs.
    int size = fftBytes.length / 2 - 1;

    if (magnitudes == null || magnitudes.length != size) {
      magnitudes = new float[size];
    }

    for (int i = 0; i < size; i++) {
      float real = fftBytes[i * 2];
      float imag = fftBytes[i * 2 + 1];
      // Example: real 3 and imag 4 give 25, and 20·log10(25) ≈ 28. Nonzero power is at least 1, so
      // results are never negative.
      magnitudes[i] = toDecibels(real * real + imag * imag);
    }

    for (int i = 0; i < numBands; i++) {
      // outputStorage needs at least numBands slots. Each band samples one bin: with size 255 and
      // 16 bands, band 1 reads bin 15. The largest power, from two -128 bytes, is about 90.3 dB,
      // which is about 1.19 after the division.
      outputStorage[i] = magnitudes[(int) (1f * i * size / numBands)] / 76;
    }
  }

  private static float toDecibels(float powerSquared) {

    // log10(0) would give -Infinity, so silence maps to 0.
    if (powerSquared == 0) {
      return 0f;
    } else {
      return (float) (Math.log10(powerSquared) * 20);
    }
  }
}
