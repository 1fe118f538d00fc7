/*
 * Creates, once during class initialization, the dispatcher that sends work to the Android main
 * looper and publishes it as MAIN_DISPATCHER. It gathers the main-dispatcher factories, here a
 * single MainFactory, into a list. If one exists, it wraps an async handler on the main looper in
 * a HandlerDispatcher. With no factory or no main looper, Failures.raise is called instead of
 * building a dispatcher.
 */
package unnamed;

import android.os.Looper;

import java.util.Arrays;
import java.util.Iterator;
import java.util.ServiceConfigurationError;

public abstract class MainDispatcherHolder {
  public static final HandlerDispatcher MAIN_DISPATCHER;

  static {
    // read only so that the holder class is initialized first
    int cpuCount = RuntimeInfo.cpuCount;
    Object first = null;
    String fastLoader = null;
    // A SecurityException leaves the property unread, as if it were unset.
    try {
      fastLoader = System.getProperty("kotlinx.coroutines.fast.service.loader");
    } catch (SecurityException e) {
    }
    if (fastLoader != null) {
      Boolean.parseBoolean(fastLoader);
    }
    Iterator iterator;
    try {
      iterator = Arrays.asList(new MainFactory[]{new MainFactory()}).iterator();
    } catch (Throwable e) {
      throw new ServiceConfigurationError(e.getMessage(), e);
    }
    IteratorSequence sequence = new IteratorSequence(1, iterator);
    Iterator factories = ((Iterable) Sequences.toList(new OnceSequence(sequence))).iterator();
    if (factories.hasNext()) {
      first = factories.next();
      // Only the first factory is kept; any further ones are merely touched with getClass.
      if (factories.hasNext()) {
        ((MainFactory) first).getClass();
        do {
          ((MainFactory) factories.next()).getClass();
        } while (factories.hasNext());
      }
    }
    HandlerDispatcher dispatcher = null;
    if (first != null) {
      Looper mainLooper = Looper.getMainLooper();
      if (mainLooper != null) {
        dispatcher = new HandlerDispatcher(Handlers.createAsync(mainLooper), false);
      } else {
        Failures.raise("The main looper is not available");
      }
    } else {
      Failures.raise("Module with the Main dispatcher is missing. Add dependency providing the Main dispatcher, e.g. 'kotlinx-coroutines-android' and ensure it has the same version as 'kotlinx-coroutines-core'");
    }
    MAIN_DISPATCHER = dispatcher;
  }
}
