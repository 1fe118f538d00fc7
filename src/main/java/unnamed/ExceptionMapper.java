package unnamed;

/** Maps a failed request to a result. */
public abstract class ExceptionMapper {
  /**
   * Turns an HTTP code, a retry wait and an exception into a failure result.
   */
  public abstract FailureResult mapException(
      int httpCode, long nextRequestWaitMillis,
      Exception e);
}
