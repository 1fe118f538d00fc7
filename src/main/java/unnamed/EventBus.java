/*
 * Keeps a process-wide registry from subscriber interface types to sets of weak references to
 * handlers, so registration alone never keeps a handler alive. Types extending SingleSubscriber
 * hold at most one live handler, types extending MultiSubscriber hold any number of distinct
 * instances, and any other type is rejected. Every method locks the map itself; because Java
 * monitors are reentrant, registerWithCheck and registerUnique can call getMatchingSubscriber,
 * unregisterSubscriber and registerSubscriber while already holding it. Cleared references stay in
 * the sets until removeSubscribersOfType prunes them or a single-type registration replaces one.
 */
package unnamed;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public abstract class EventBus {
    /**
     * Key is the subscriber interface Class and value is a HashSet of WeakReference; the map is
     * assigned once, in the static initializer.
     */
    public static volatile HashMap subscribersByType;

    /**
     * Returns the one live handler for a SingleSubscriber type. Throws SubscriptionException when
     * nothing is registered or the only reference was cleared, and RuntimeException when the type
     * is not a SingleSubscriber or the set holds more than one entry.
     */
    public static SingleSubscriber getSingleSubscriber(Class type) {
        SingleSubscriber result;
        synchronized (subscribersByType) {
            Set handlersForType = (Set) subscribersByType.get(type);
            if (SingleSubscriber.class.isAssignableFrom(type)) {
                if (handlersForType != null && handlersForType.size() != 0) {
                    if (handlersForType.size() == 1) {
                        WeakReference handlerRef = (WeakReference) handlersForType.iterator().next();
                        if (handlerRef == null) {
                            throw new SubscriptionException("Fixme: no such handler.");
                        }
                        Object taskObj = handlerRef.get();
                        if (taskObj == null) {
                            throw new SubscriptionException("Fixme: registered handler likely got GCd!");
                        }
                        result = (SingleSubscriber) taskObj;
                    } else
                        throw new RuntimeException("Fixme: size=" + handlersForType.size());
                } else
                    throw new SubscriptionException("Fixme: no such handler.");
            } else
                throw new RuntimeException("Fixme: SingleSubscriber type iface expected!");
        }
        return result;
    }

    /**
     * Returns the first live handler whose runtime class is implType or a subtype of it, or null
     * when the type has no set, an empty set, or no such live handler. HashSet order is
     * unspecified, so with several matches which one comes back is not fixed. Only MultiSubscriber
     * types are accepted; any other type throws.
     */
    public static MultiSubscriber getMatchingSubscriber(Class type, Class implType) {
        synchronized (subscribersByType) {
            Set handlersForType = (Set) subscribersByType.get(type);
            if (MultiSubscriber.class.isAssignableFrom(type)) {
                if (handlersForType != null) {
                    if (handlersForType.size() == 0) {
                        return null;
                    }
                    Iterator it = handlersForType.iterator();
                    while (it.hasNext()) {
                        WeakReference handlerRef = (WeakReference) it.next();
                        MultiSubscriber candidate = (MultiSubscriber) handlerRef.get();
                        if (candidate != null) {
                            if (!implType.isAssignableFrom(candidate.getClass())) continue;
                            return candidate;
                        }
                    }
                    return null;
                }
                return null;
            } else
                throw new RuntimeException("Fixme: MultiSubscriber type iface expected!");
        }
    }

    /**
     * Snapshot of the live handlers for a MultiSubscriber type. A missing or empty set yields null
     * when allowNullHandlers is true and throws otherwise; a set whose references have all been
     * cleared throws even when allowNullHandlers is true.
     */
    public static ArrayList getSubscribers(Class type, boolean allowNullHandlers) {
        ArrayList result;
        synchronized (subscribersByType) {
            Set handlersForType = (Set) subscribersByType.get(type);
            if (MultiSubscriber.class.isAssignableFrom(type)) {
                if (handlersForType != null) {
                    if (handlersForType.size() == 0) {
                        if (allowNullHandlers) {
                            return null;
                        }
                        throw new RuntimeException("Fixme: size=" + handlersForType.size());
                    }
                    // A new list is built, so callers can iterate it after the lock is released.
                    ArrayList handlerList = new ArrayList(handlersForType.size());
                    Iterator it = handlersForType.iterator();
                    while (it.hasNext()) {
                        WeakReference handlerRef = (WeakReference) it.next();
                        MultiSubscriber handler = (MultiSubscriber) handlerRef.get();
                        if (handler != null) {
                            handlerList.add(handler);
                        }
                    }
                    if (handlerList.size() != 0) {
                        result = handlerList;
                    } else {
                        throw new RuntimeException("Fixme: no such handler.");
                    }
                } else if (allowNullHandlers) {
                    return null;
                } else {
                    throw new RuntimeException("Fixme: no such handler.");
                }
            } else
                throw new RuntimeException("Fixme: MultiSubscriber type iface expected!");
        }
        return result;
    }

    /**
     * Replaces handlers: for each type, every live handler that is an instance of implType is
     * unregistered, then handler is added through registerUnique. The loop repeats until
     * getMatchingSubscriber returns null because each call yields one match at most. Only
     * MultiSubscriber types work here, since getMatchingSubscriber throws for any other type.
     */
    public static void registerWithCheck(Object handler, Class implType, Class... types) {
        synchronized (subscribersByType) {
            for (Class type : types) {
                MultiSubscriber existingHandler;
                while ((existingHandler = getMatchingSubscriber(type, implType)) != null) {
                    unregisterSubscriber(existingHandler, type);
                }
            }
            registerUnique(handler, implType, types);
        }
    }

    /**
     * Adds handler under each type in order; handler must implement Subscriber or the cast fails.
     * If a later type throws, the registrations already made for earlier types remain.
     */
    public static void registerSubscriber(Object handler, Class... types) {
        synchronized (subscribersByType) {
            for (Class type : types) {
                if (SingleSubscriber.class.isAssignableFrom(type)) {
                    Set handlersForType = (Set) subscribersByType.get(type);
                    if (handlersForType == null) {
                        handlersForType = new HashSet();
                        subscribersByType.put(type, handlersForType);
                    }
                    // More than one entry breaks the one-handler rule for single types and is
                    // rejected.
                    if (handlersForType.size() > 1) {
                        throw new RuntimeException("FixMe!");
                    }
                    // A cleared reference counts as a free slot: it is dropped and the new handler
                    // takes its place. A live one blocks registration, even when it is the same
                    // instance.
                    if (handlersForType.size() == 1) {
                        WeakReference oldHandlerRef = (WeakReference) handlersForType.iterator().next();
                        if (oldHandlerRef.get() != null) {
                            throw new RuntimeException("SingleSubscriber type already registered.");
                        }
                        handlersForType.clear();
                    }
                    handlersForType.add(new WeakReference((Subscriber) handler));
                    continue;
                }
                if (MultiSubscriber.class.isAssignableFrom(type)) {
                    Set handlersForType = (Set) subscribersByType.get(type);
                    if (handlersForType == null) {
                        handlersForType = new HashSet();
                        subscribersByType.put(type, handlersForType);
                    }
                    // WeakReference uses identity equality, so the HashSet cannot detect a
                    // repeated handler by itself; this scan compares referents by identity
                    // instead. Cleared entries have null referents and never match.
                    Iterator it = handlersForType.iterator();
                    while (it.hasNext()) {
                        WeakReference ref = (WeakReference) it.next();
                        if (((Subscriber) ref.get()) == handler) {
                            throw new RuntimeException("FixMe: same handler for: " + type.getSimpleName());
                        }
                    }
                    handlersForType.add(new WeakReference((Subscriber) handler));
                    continue;
                }
                throw new RuntimeException("FixMe: " + type.getName());
            }
        }
    }

    /**
     * Fails if any type already has a live handler assignable to registeredType. All types are
     * checked before anything is added, so a conflict found here leaves the map unchanged; then
     * registerSubscriber does the adding.
     */
    public static void registerUnique(Object handler, Class registeredType, Class... types) {
        synchronized (subscribersByType) {
            for (Class type : types) {
                Object existingHandler = getMatchingSubscriber(type, registeredType);
                if (existingHandler != null) {
                    throw new RuntimeException("FixMe, already have an instance: type=" + registeredType.getSimpleName() + ", iface=" + type.getSimpleName());
                }
            }
            registerSubscriber(handler, types);
        }
    }

    /**
     * Removes handler from each type. For a SingleSubscriber type the one entry must be this live
     * instance: a cleared or missing entry raises SubscriptionException and a different live
     * instance raises RuntimeException. For a MultiSubscriber type the reference whose referent is
     * handler, by identity, is removed, or SubscriptionException is raised. Types handled before a
     * failing one stay removed.
     */
    public static void unregisterSubscriber(MultiSubscriber handler, Class... types) {
        synchronized (subscribersByType) {
            for (Class type : types) {
                if (SingleSubscriber.class.isAssignableFrom(type)) {
                    Set handlersForType = (Set) subscribersByType.get(type);
                    if (handlersForType != null && handlersForType.size() != 0) {
                        if (handlersForType.size() <= 1) {
                            Object existingRef = ((WeakReference) handlersForType.iterator().next()).get();
                            if (existingRef != null) {
                                if (existingRef == handler) {
                                    handlersForType.clear();
                                } else {
                                    throw new RuntimeException("FixMe: " + type.getSimpleName() + " previously registered by a different instance.");
                                }
                            } else
                                throw new SubscriptionException("FixMe: " + type.getSimpleName() + " not registered.");
                        } else
                            throw new RuntimeException("FixMe: cntHandlers=" + handlersForType.size());
                    } else
                        throw new SubscriptionException("FixMe: " + type.getSimpleName() + " not registered.");
                } else {
                    if (MultiSubscriber.class.isAssignableFrom(type)) {
                        Set handlersForType = (Set) subscribersByType.get(type);
                        if (handlersForType == null)
                            throw new SubscriptionException("FixMe: " + type.getSimpleName() + " not registered.");
                        Iterator it = handlersForType.iterator();
                        WeakReference target = null;
                        while (it.hasNext()) {
                            WeakReference ref = (WeakReference) it.next();
                            if (((Subscriber) ref.get()) == handler) {
                                target = ref;
                                break;
                            }
                        }
                        if (target == null)
                            throw new SubscriptionException("FixMe: " + type.getSimpleName() + " not registered.");
                        // Removing the found reference object works because set membership goes by
                        // reference identity.
                        handlersForType.remove(target);
                        continue;
                    } else
                        throw new RuntimeException("FixMe: " + type.getName());
                }
            }
        }
    }

    /**
     * Sweeps every set, dropping cleared references and handlers whose class is exactly
     * targetType; the two assignability checks both pass only when the classes are the same.
     * Example: with targetType A, an instance of A is removed, but an instance of a subclass B of
     * A is kept.
     */
    public static void removeSubscribersOfType(Class targetType) {
        synchronized (subscribersByType) {
            Iterator hashValues = subscribersByType.values().iterator();
            while (hashValues.hasNext()) {
                Set handlerSet = (Set) hashValues.next();
                Iterator handlerIt = handlerSet.iterator();
                while (handlerIt.hasNext()) {
                    WeakReference handlerRef = (WeakReference) handlerIt.next();
                    Subscriber handler = (Subscriber) handlerRef.get();
                    if (handler == null) {
                        handlerIt.remove();
                        continue;
                    }
                    Class handlerType = handler.getClass();
                    if (!handlerType.isAssignableFrom(targetType))
                        continue;
                    if (!targetType.isAssignableFrom(handlerType))
                        continue;
                    handlerIt.remove();
                }
            }
        }
    }

    /**
     * Removes the registered handler of a SingleSubscriber type from every set it appears in,
     * including those of other types it was registered under. Lookup failures are swallowed, so a
     * type that is unregistered, cleared or not a SingleSubscriber does nothing.
     */
    public static void unregisterSingle(Class type) {
        SingleSubscriber subscriber = null;
        try {
            // The lookup takes the lock on its own, before the sweep below takes it again.
            subscriber = getSingleSubscriber(type);
        } catch (Exception e) {
        }
        if (subscriber != null) {
            synchronized (subscribersByType) {
                Iterator hashValues = subscribersByType.values().iterator();
                boolean found = false;
                while (hashValues.hasNext()) {
                    Set handlerSet = (Set) hashValues.next();
                    Iterator handlerIt = handlerSet.iterator();
                    while (handlerIt.hasNext()) {
                        WeakReference handlerRef = (WeakReference) handlerIt.next();
                        Object handler = handlerRef.get();
                        if (handler == subscriber) {
                            handlerIt.remove();
                            found = true;
                        }
                    }
                }
                // Reached when no set held the instance by the time the sweep took the lock.
                if (!found)
                    throw new RuntimeException("FixMe: no registrations found!");
            }
        }
    }

    static {
        // The map is created before any static method can run.
        subscribersByType = new HashMap();
    }
}
