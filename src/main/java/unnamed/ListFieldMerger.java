/*
 * Keeps repeated-field lists inside message objects either writable or frozen, reading and writing
 * the field directly at a raw memory offset through UnsafeAccess. getMutableListAt replaces an
 * empty, unmodifiable, read-only string or frozen MessageList value with a writable list of
 * matching kind and stores it back. mergeListsAt and mutableListAt build on it, and
 * makeImmutableListAt does the reverse. Each method expects the field at the offset to already
 * hold a non-null list.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ListFieldMerger extends ListFieldSchema {
  /**
   * Class of an unmodifiable wrapper around a random-access list; the isAssignableFrom checks
   * treat lists of this class as already frozen.
   */
  public static final Class<?> UNMODIFIABLE_LIST_CLASS =
      Collections.unmodifiableList(Collections.emptyList()).getClass();

  @Override
  @SuppressWarnings("unchecked")
  public final void makeImmutableListAt(Object message, long offset) {
    Object immutable;
    List<Object> oldCopy = (List<Object>) UnsafeAccess.memoryAccessor.getObject(message, offset);

    if (oldCopy instanceof LazyStringList) {
      immutable = ((LazyStringList) oldCopy).getUnmodifiableView();
    } else {
      if (UNMODIFIABLE_LIST_CLASS.isAssignableFrom(oldCopy.getClass())) {
        return;
      } else if (oldCopy instanceof NonBoxingList && oldCopy instanceof MessageList) {
        MessageList list = (MessageList) oldCopy;
        if (list.mutable) {
          list.mutable = false;
        }
        return;
      } else {
        immutable = Collections.unmodifiableList(oldCopy);
      }
    }

    UnsafeAccess.putObject(offset, message, immutable);
  }

  @Override
  @SuppressWarnings("unchecked")
  public final <E> void mergeListsAt(long offset, Object msg, Object otherMsg) {
    List<E> other = (List<E>) UnsafeAccess.memoryAccessor.getObject(otherMsg, offset);
    // Other's size is passed as the extra capacity, so the writable list has room for the append.
    List<E> mine = getMutableListAt(other.size(), offset, msg);

    int size = mine.size();
    int otherSize = other.size();
    if (size > 0 && otherSize > 0) {
      mine.addAll(other);
    }
    // When mine was empty, the field takes other's list object itself, so both messages then hold
    // the same list; when other is empty, mine is stored unchanged.
    List<E> merged = (size > 0) ? mine : other;
    UnsafeAccess.putObject(offset, msg, merged);
  }

  @SuppressWarnings("unchecked")
  public static <L> List<L> getMutableListAt(int additionalCapacity, long offset, Object msg) {
    List<L> current = (List<L>) UnsafeAccess.memoryAccessor.getObject(msg, offset);

    // An empty list is swapped for a new list of the same kind, for example with capacity 10 when
    // called from mutableListAt.
    if (current.isEmpty()) {
      List<L> created;
      if (current instanceof LazyStringList) {
        created = new LazyStringArrayList(additionalCapacity);
      } else if (current instanceof NonBoxingList && current instanceof MessageList) {
        created = ((MessageList) current).copyWithCapacity(additionalCapacity);
      } else {
        created = new ArrayList<>(additionalCapacity);
      }
      UnsafeAccess.putObject(offset, msg, created);
      return created;
    }

    if (UNMODIFIABLE_LIST_CLASS.isAssignableFrom(current.getClass())) {
      ArrayList<L> newCurrent = new ArrayList<>(current.size() + additionalCapacity);
      newCurrent.addAll(current);
      UnsafeAccess.putObject(offset, msg, newCurrent);
      return newCurrent;
    }

    if (current instanceof ReadOnlyStringList) {
      ReadOnlyStringList readOnly = (ReadOnlyStringList) current;
      LazyStringArrayList newCurrent =
          new LazyStringArrayList(readOnly.delegate.size() + additionalCapacity);
      newCurrent.addAll(readOnly);
      UnsafeAccess.putObject(offset, msg, newCurrent);
      return newCurrent;
    }

    if (current instanceof NonBoxingList
        && current instanceof MessageList) {
      MessageList mutableList = (MessageList) current;
      // Only a frozen MessageList is copied; a still-mutable one falls through and is returned as
      // is, like any other list.
      if (!mutableList.mutable) {
        MessageList mutableListAfterEnsureCapacity =
            mutableList.copyWithCapacity(current.size() + additionalCapacity);
        UnsafeAccess.putObject(offset, msg, mutableListAfterEnsureCapacity);
        return mutableListAfterEnsureCapacity;
      }
    }

    return current;
  }

  @Override
  public final <L> List<L> mutableListAt(Object message, long offset) {
    return getMutableListAt(10, offset, message);
  }
}
