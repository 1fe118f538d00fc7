/*
 * A contract for a store that keeps keyed entries, creates and compares node references, and
 * writes one entry to a byte output.
 */
package unnamed;

import java.io.IOException;

public interface NodeStore {
    void put(Object methodInfo, Object omittedSide);

    void remove(Object method);

    boolean containsKey(Object value);

    NodeRef newNode();

    int indexOfNode(NodeRef node);

    boolean nodesEqual(NodeRef a, NodeRef b);

    void writeEntry(Object value, ByteOutput output, EncodeOptions encodeOptions) throws IOException;
}
