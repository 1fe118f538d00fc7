/*
 * Builds a table of window weights of the given length once, in the constructor, using either a
 * Gaussian or a Hann curve; any other type throws.
 */
package org.lordatec.gstrings.engine.fft;

public class SignalWindow
{
  public static final int WINDOW_GAUSS = 0;
  public static final int WINDOW_HANN  = 1;

  public float[] coefficient;
  public int     size;
  public int     type;

  public SignalWindow(int size, int type)
  {
    this.coefficient = new float[size];
    this.size = size;
    this.type = type;

    switch (type) {
    case WINDOW_GAUSS:
      init_gauss();
      break;
    case WINDOW_HANN:
      init_hann();
      break;
    default:
      throw new RuntimeException("Unknown sampling window type.");
    }
  }

  public void init_gauss()
  {
    float xc = (size-1)/2f;
    float xv = .4f;

    for (int i = 0; i < size; ++i) {
      // For size 5, xc is 2 and the spread is 0.8, so the middle weight is 1 and both ends are
      // exp(-3.125).
      coefficient[i] = (float)Math.exp(-0.5 * ((i-xc)/(xv*xc)) * ((i-xc)/(xv*xc)));
    }
  }

  public void init_hann()
  {
    for (int i = 0; i < size; ++i) {
      // Rises from 0 at the ends to 1 at the middle index.
      coefficient[i] = (float)(0.5 * (1. - Math.cos(2.*Math.PI*i/(size-1))));
    }
  }
}
