package unnamed;

import java.util.HashSet;

/**
  * Keeps every created instance reachable in a static set.
 */
public final class InstanceRegistry {
    public static final HashSet instances = new HashSet<>();

    /**
     * Creates and registers a new instance.
     */
    public InstanceRegistry() {
        // Nothing in this class removes entries, so each instance stays reachable while the set
        // holds it.
        instances.add(this);
    }
}
