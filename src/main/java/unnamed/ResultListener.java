/*
 * Callback interface with one method that takes a boolean state value.
 */
package unnamed;

public interface ResultListener {
    void onStateChanged(boolean status);
}
