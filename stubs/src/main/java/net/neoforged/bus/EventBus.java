// Stand-in for NeoForge's event bus implementation: only what MechTrowel calls.
package net.neoforged.bus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;

/**
 * A plain event bus. Listeners are called in the order they were added. A cancelled event is not
 * delivered to the listeners after the one that cancelled it.
 * <p>
 * {@link #addListener(Consumer)} cannot read the event type of a lambda or method reference at
 * runtime (it is erased). Such listeners are kept untyped and tried with every posted event: the
 * consumer casts its argument to its declared parameter type before running any of its body, so
 * a {@link ClassCastException} raised by that first cast (recognised by its top stack frame,
 * which is {@link #callUntyped} or the consumer's own class) means "not this listener's type"
 * and the listener is skipped. Any other exception passes through. The answer is remembered per
 * event class, so each listener meets each event class's cast failure at most once.
 */
public class EventBus implements IEventBus {
    private final String name;
    private final List<Listener> listeners = new ArrayList<>();
    private final Set<Object> registeredTargets = new HashSet<>();

    public EventBus(String name) {
        this.name = name;
    }

    /**
     * A listener: {@code type} is null for an untyped one added by {@link #addListener(Consumer)};
     * {@code accepts} then remembers, per event class, whether the consumer takes it.
     */
    private record Listener(Class<?> type, Consumer<Object> consumer, Map<Class<?>, Boolean> accepts) {
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> listener) {
        listeners.add(new Listener(null, (Consumer<Object>) (Consumer<?>) listener, new HashMap<>()));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Class<T> eventType, Consumer<T> listener) {
        listeners.add(new Listener(eventType, (Consumer<Object>) (Consumer<?>) listener, null));
    }

    @Override
    public void register(Object target) {
        register(target, type -> true);
    }

    /**
     * Registers the {@link SubscribeEvent} methods of the target whose event type passes the
     * filter (the loader uses it to split a subscriber between the mod bus and the game bus).
     * A target already registered on this bus is ignored.
     */
    public void register(Object target, Predicate<Class<?>> eventTypeFilter) {
        if (!registeredTargets.add(target)) {
            return;
        }
        boolean isClass = target instanceof Class<?>;
        Class<?> clazz = isClass ? (Class<?>) target : target.getClass();
        for (Method method : clazz.getDeclaredMethods()) {
            if (!method.isAnnotationPresent(SubscribeEvent.class)
                    || Modifier.isStatic(method.getModifiers()) != isClass) {
                continue;
            }
            Class<?> eventType = subscribedEventType(method);
            if (eventTypeFilter.test(eventType)) {
                listeners.add(new Listener(eventType, methodListener(isClass ? null : target, method), null));
            }
        }
    }

    /** The event type of a {@link SubscribeEvent} method: its single parameter's type. */
    public static Class<?> subscribedEventType(Method method) {
        Class<?>[] params = method.getParameterTypes();
        if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
            throw new IllegalArgumentException("@SubscribeEvent method " + method
                    + " must take exactly one Event parameter");
        }
        return params[0];
    }

    /** A consumer calling the method on the target (null for a static method). */
    private static Consumer<Object> methodListener(Object target, Method method) {
        method.setAccessible(true);
        return event -> {
            try {
                method.invoke(target, event);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException re) {
                    throw re;
                }
                if (cause instanceof Error err) {
                    throw err;
                }
                throw new RuntimeException(cause);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        };
    }

    @Override
    public <T extends Event> T post(T event) {
        // A copy, so a listener may add listeners while the event is being delivered.
        for (Listener listener : List.copyOf(listeners)) {
            if (event instanceof ICancellableEvent cancellable && cancellable.isCanceled()) {
                break;
            }
            if (listener.type() == null) {
                Boolean accepts = listener.accepts().get(event.getClass());
                if (accepts == null) {
                    listener.accepts().put(event.getClass(), callUntyped(listener.consumer(), event));
                } else if (accepts) {
                    listener.consumer().accept(event);
                }
            } else if (listener.type().isInstance(event)) {
                listener.consumer().accept(event);
            }
        }
        return event;
    }

    /** Calls an untyped listener; returns false if the event is not of its parameter type. */
    private static boolean callUntyped(Consumer<Object> consumer, Event event) {
        try {
            consumer.accept(event);
            return true;
        } catch (ClassCastException e) {
            StackTraceElement[] trace = e.getStackTrace();
            if (trace.length == 0) {
                return false;
            }
            String top = trace[0].getClassName();
            if (top.equals(EventBus.class.getName()) || top.equals(consumer.getClass().getName())) {
                return false;
            }
            throw e;
        }
    }

    @Override
    public String toString() {
        return "EventBus[" + name + "]";
    }
}
