package org.lordatec.gstrings.engine;

public final class AudioDataBuffer
{
  static final int CNT_BUFFERS = 3;

  /**
   * Three sample buffers of 4096 each; their states live in BuffLocks.
   */
  public static int[][] buffRe = new int[CNT_BUFFERS][4096];
  public static int[] buffIm = new int[4096];
  public static long[] buffIntensity = new long[4096];

  public static long buffDroppedCnt = 0;
  public static long buffConsumedCnt = 0;

  // shared state of the buffers; the instance serves as the lock between
  // producer and consumer
  static class BuffLocks
  {
    static final int BUFF_STATE_FREE = 0;
    static final int BUFF_STATE_TAKEN = 1;
    static final int BUFF_STATE_BUSY = 2;
    static final int BUFF_STATE_PRODUCER_BUSY = 3;

    // one of the BUFF_STATE_* values per buffer
    public static int[] buffState = new int[CNT_BUFFERS];
    /**
     * Both indices start at the last buffer, so the first buffer picked is 0, and equal indices
     * mean nothing new has been produced.
     */
    public static int buffLatestProduced = CNT_BUFFERS - 1;
    public static int buffLatestConsumed = CNT_BUFFERS - 1;
  }

  public static BuffLocks buffLocks = new BuffLocks(); 

  public AudioDataBuffer(int size)
  {
    resize(size);
  }

  /** Reallocates the buffers for windows of the given size, all of them free. */
  public void resize(int size)
  {
    synchronized(buffLocks)
    {
      buffRe = new int[CNT_BUFFERS][size];
      buffIm = new int[size];
      buffIntensity = new long[size];
      java.util.Arrays.fill(BuffLocks.buffState, BuffLocks.BUFF_STATE_FREE);
      BuffLocks.buffLatestProduced = BuffLocks.buffLatestConsumed = CNT_BUFFERS - 1;
    }
  }
}
