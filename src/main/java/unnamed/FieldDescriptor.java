/*
 * Value object pairing a name with a property map. equals and hashCode both use the name and the
 * map, so descriptors with equal names and equal maps are interchangeable as map keys.
 */
package unnamed;

import java.util.Collections;
import java.util.Map;

public final class FieldDescriptor
{
    public final String name;
    public final Map properties;

    public FieldDescriptor(String name, Map properties) {
        this.name = name;
        this.properties = properties;
    }

    /**
     * Uses an empty map, so of("x") equals any descriptor named x whose map is empty.
     */
    public static FieldDescriptor of(String name) {
        return new FieldDescriptor(name, (Map)Collections.EMPTY_MAP);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof FieldDescriptor) {
            FieldDescriptor descriptor = (FieldDescriptor) obj;
            if (!this.name.equals(descriptor.name) || !this.properties.equals(descriptor.properties)) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        String name = this.name;
        // A null name or map makes hashCode throw NullPointerException, and equals throws likewise
        // when this descriptor's fields are null.
        return 31 * name.hashCode() + this.properties.hashCode();
    }

    @Override
    public final String toString() {
        // Only the map's values are printed, not its keys.
        return "FieldDescriptor{name=" + this.name + ", properties=" + this.properties.values() + "}";
    }
}
