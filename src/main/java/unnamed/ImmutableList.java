/*
 * Base for read-only, random-access lists. Factories snapshot elements into RegularImmutableList
 * instances after rejecting nulls, every mutator throws UnsupportedOperationException, and the
 * query methods are built on size() and get(i) from subclasses. Iterators and sublists wrap this
 * list rather than copying it, and empty results reuse the shared RegularImmutableList.EMPTY and
 * EMPTY_ITERATOR.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

public abstract class ImmutableList extends ImmutableCollectionBase implements List, RandomAccess {
    public static final ImmutableListIterator EMPTY_ITERATOR = new ImmutableListIterator(RegularImmutableList.EMPTY, 0);

    /**
     * Size 0 returns the shared empty list and ignores elements.
     */
    public static RegularImmutableList createFromArray(int size, Object[] elements) {
        return size == 0 ? RegularImmutableList.EMPTY : new RegularImmutableList(size, elements);
    }

    /**
     * Immutable inputs are reused as they are, unless they are partial views, which are copied
     * into a fresh list of just their elements. Other collections are copied with toArray and
     * checked for null elements.
     */
    public static ImmutableList copyOf(Collection collection) {
        if (collection instanceof ImmutableCollectionBase) {
            ImmutableList list = ((ImmutableCollectionBase) collection).asImmutableList();
            if (list.isPartialView()) {
                Object[] array = list.toArray(ImmutableCollectionBase.EMPTY_ARRAY);
                return createFromArray(array.length, array);
            }
            return list;
        }
        Object[] array = collection.toArray();
        ObjectArrays.checkElementsNotNull(array.length, array);
        return createFromArray(array.length, array);
    }

    /**
     * Example: pairOf(1, 2) yields a two-element list; a null argument fails the null check.
     */
    public static RegularImmutableList pairOf(Integer element1, Integer element2) {
        Object[] array = {element1, element2};
        ObjectArrays.checkElementsNotNull(array.length, array);
        return createFromArray(array.length, array);
    }

    public final void add(int index, Object element) {
        throw new UnsupportedOperationException();
    }

    public final boolean addAll(int index, Collection newElements) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final ImmutableList asImmutableList() {
        return this;
    }

    /**
     * Writes the elements into destination from index 0 and returns how many were written;
     * destination must have room for size() elements.
     */
    public int copyInto(Object[] destination) {
        int size = size();
        for (int i = 0; i < size; i++) {
            destination[i] = get(i);
        }
        return size;
    }

    @Override
    public boolean contains(Object object) {
        return indexOf(object) >= 0;
    }

    public final boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof List)) {
            return false;
        }
        List list = (List) object;
        int size = size();
        if (size != list.size()) {
            return false;
        }
        // Random-access lists are compared by index; other lists by walking both iterators, where
        // the final check catches a list that still has elements after ours runs out.
        if (list instanceof RandomAccess) {
            for (int i = 0; i < size; i++) {
                if (!GlUtil.objectsEqual(get(i), list.get(i))) {
                    return false;
                }
            }
            return true;
        }
        Iterator iterator1 = iterator();
        Iterator iterator2 = list.iterator();
        while (iterator1.hasNext()) {
            if (!iterator2.hasNext() || !GlUtil.objectsEqual(iterator1.next(), iterator2.next())) {
                return false;
            }
        }
        return !iterator2.hasNext();
    }

    public final int hashCode() {
        int size = size();
        int hashCode = 1;
        for (int i = 0; i < size; i++) {
            // The double complements leave the value unchanged, so this is the standard List hash:
            // for [1, 2], h = 31*1+1 = 32, then 32*31+2 = 994.
            hashCode = ~~(~~(hashCode * 31 + get(i).hashCode()));
        }
        return hashCode;
    }

    /**
     * Null gives -1 without scanning, as the factories reject null elements.
     */
    public int indexOf(Object object) {
        if (object == null) {
            return -1;
        }
        int size = size();
        for (int i = 0; i < size; i++) {
            if (object.equals(get(i))) {
                return i;
            }
        }
        return -1;
    }

    public Iterator iterator() {
        return listIterator(0);
    }

    public int lastIndexOf(Object object) {
        if (object == null) {
            return -1;
        }
        for (int i = size() - 1; i >= 0; i--) {
            if (object.equals(get(i))) {
                return i;
            }
        }
        return -1;
    }

    public ListIterator listIterator() {
        return listIterator(0);
    }

    @Override
    public final UnmodifiableListIterator iteratorAtStart() {
        return listIterator(0);
    }

    /**
     * Valid indexes run from 0 to size() inclusive; an empty list always gets the shared
     * EMPTY_ITERATOR.
     */
    public final ImmutableListIterator listIterator(int index) {
        Preconditions.checkPositionIndex(index, size());
        if (isEmpty()) {
            return EMPTY_ITERATOR;
        }
        return new ImmutableListIterator(this, index);
    }

    public final Object remove(int index) {
        throw new UnsupportedOperationException();
    }

    /**
     * Example: on a list of 10, subList(2, 5) returns a view of 3 elements starting at offset 2,
     * subList(0, 10) returns this list, and subList(4, 4) returns the shared empty list.
     */
    public ImmutableList subList(int fromIndex, int toIndex) {
        Preconditions.checkPositionIndexes(fromIndex, toIndex, size());
        int k = toIndex - fromIndex;
        if (k == size()) {
            return this;
        }
        if (k == 0) {
            return RegularImmutableList.EMPTY;
        }
        return new ImmutableSubList(this, fromIndex, k);
    }

    public final Object set(int index, Object element) {
        throw new UnsupportedOperationException();
    }
}
