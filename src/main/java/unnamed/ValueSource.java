/*
 * Interface for objects that supply one value through getValue.
 */
package unnamed;

public interface ValueSource {
    Object getValue();
}
