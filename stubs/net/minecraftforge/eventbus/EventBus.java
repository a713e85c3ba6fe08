// Stand-in for Forge's event bus, written for this mod so that it builds, runs and is tested here.
package net.minecraftforge.eventbus;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus {
    private record Listener(Object target, Method method) {}

    private final List<Listener> listeners = new ArrayList<>();

    /**
     * A Class subscribes its static @SubscribeEvent methods, any other object its instance ones; as in
     * Forge, a subscriber of the other kind is refused.
     */
    public void register(Object target) {
        boolean byClass = target instanceof Class<?>;
        for (Method method : (byClass ? (Class<?>) target : target.getClass()).getMethods()) {
            if (method.isAnnotationPresent(SubscribeEvent.class) && method.getParameterCount() == 1) {
                if (Modifier.isStatic(method.getModifiers()) != byClass) {
                    throw new IllegalArgumentException("@SubscribeEvent method " + method + " must "
                            + (byClass ? "" : "not ") + "be static when registered with " + target);
                }
                listeners.add(new Listener(byClass ? null : target, method));
            }
        }
    }

    /** Calls each subscriber whose parameter type the event is; true when the event was cancelled. */
    public boolean post(Event event) {
        for (Listener listener : List.copyOf(listeners)) {
            if (listener.method.getParameterTypes()[0].isInstance(event)) {
                try {
                    listener.method.invoke(listener.target, event);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e.getCause() != null ? e.getCause() : e);
                }
            }
        }
        return event.isCanceled();
    }
}
