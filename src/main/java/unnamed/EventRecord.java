/*
 * Wraps a Payload so that equality and hashing depend on the payload alone, since the priority
 * part is always Priority.DEFAULT; toString prints the code as null.
 */
package unnamed;

public final class EventRecord {
    public final Payload payload;

    public EventRecord(Payload payload) {
        this.payload = payload;
    }

    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof EventRecord) {
            EventRecord other = (EventRecord) o;
            return this.payload.equals(other.payload) && Priority.DEFAULT.equals(Priority.DEFAULT);
        }
        return false;
    }

    public final int hashCode() {
        // Combines the payload hash with fixed constants and the default priority's hash, so equal
        // payloads give equal hashes.
        return (this.payload.hashCode() ^ 1000003 * 1000003) * 1000003 ^ Priority.DEFAULT.hashCode();
    }

    public final String toString() {
        return "Event{code=" + null + ", payload=" + this.payload + ", priority=" + Priority.DEFAULT + "}";
    }
}
