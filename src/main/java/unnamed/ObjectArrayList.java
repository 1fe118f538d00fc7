/*
 * Wraps an object array as an indexed list whose get reads straight from that array; EMPTY holds a
 * zero-length one.
 */
package unnamed;

public final class ObjectArrayList extends IndexedList {

    public static final ObjectArrayList EMPTY = new ObjectArrayList(new Object[0]);

    public final Object[] elements;

    public ObjectArrayList(Object[] array) {
        super(0, 0);
        this.elements = array;
    }

    @Override
    public final Object get(int index) {
        return this.elements[index];
    }

}
