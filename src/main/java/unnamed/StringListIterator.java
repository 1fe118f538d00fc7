/*
 * Read-only ListIterator that exposes a delegate iterator's elements as Strings, forwarding all
 * movement and index calls and refusing remove, set and add.
 */
package unnamed;

import java.util.ListIterator;

public final class StringListIterator implements ListIterator<String> {
  /**
   * Must be set before any call; a non-String element makes next or previous throw
   * ClassCastException.
   */
  public ListIterator<?> delegate;

  @Override
  public final boolean hasNext() {
    return delegate.hasNext();
  }

  @Override
  public final String next() {
    return (String) delegate.next();
  }

  @Override
  public final boolean hasPrevious() {
    return delegate.hasPrevious();
  }

  @Override
  public final String previous() {
    return (String) delegate.previous();
  }

  @Override
  public final int nextIndex() {
    return delegate.nextIndex();
  }

  @Override
  public final int previousIndex() {
    return delegate.previousIndex();
  }

  @Override
  public final void remove() {
    throw new UnsupportedOperationException();
  }

  @Override
  public final void set(String e) {
    throw new UnsupportedOperationException();
  }

  @Override
  public final void add(final String e) {
    throw new UnsupportedOperationException();
  }
}
