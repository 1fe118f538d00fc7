/*
 * Serializable snapshot of one analyzed spectrum, its chosen peak bin and harmonic ratio, for
 * debug dumps.
 */
package org.lordatec.gstrings.engine;

import java.io.Serializable;

public class AudioDataConsumerSpectrum implements Serializable
{
  private static final long serialVersionUID = -3565765994423445295L;

  public long[] spectrum;
  public int selectedMax;
  public int missingFundamentalRatio;
}
