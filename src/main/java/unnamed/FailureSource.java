/*
 * Interface for objects that expose a Throwable through getFailure.
 */
package unnamed;

public interface FailureSource {
    Throwable getFailure();
}
