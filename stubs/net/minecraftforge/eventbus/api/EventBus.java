// Stand-in for Forge's event bus: finds handlers as Forge does and calls those whose event type fits.
package net.minecraftforge.eventbus.api;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.jodah.typetools.TypeResolver;

public final class EventBus implements IEventBus {
    private record Listener(Class<?> eventType, EventPriority priority, boolean receiveCanceled, Consumer<Event> handler) {
    }

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> consumer) {
        // The event type is read off the lambda or method reference, as Forge does.
        Class<?> eventType = TypeResolver.resolveRawArgument(Consumer.class, consumer.getClass());
        if (!Event.class.isAssignableFrom(eventType)) {
            throw new IllegalArgumentException("Could not resolve the event type of " + consumer);
        }
        listeners.add(new Listener(eventType, EventPriority.NORMAL, false, event -> consumer.accept((T) event)));
    }

    @Override
    public void register(Object target) {
        // Only the target's own class is scanned, so passing a Class registers none of its static
        // handlers, whereas Forge's register with a Class subscribes its static @SubscribeEvent
        // methods.
        for (Method method : target.getClass().getMethods()) {
            SubscribeEvent subscription = method.getAnnotation(SubscribeEvent.class);
            if (subscription == null) {
                continue;
            }
            Class<?>[] parameters = method.getParameterTypes();
            if (parameters.length != 1 || !Event.class.isAssignableFrom(parameters[0])) {
                throw new IllegalArgumentException(method + " must take exactly one event");
            }
            listeners.add(new Listener(parameters[0], subscription.priority(), subscription.receiveCanceled(),
                    event -> invoke(method, target, event)));
        }
    }

    @Override
    public boolean post(Event event) {
        List<Listener> matching = listeners.stream()
                .filter(listener -> listener.eventType().isInstance(event))
                .sorted(Comparator.comparing(Listener::priority))
                .toList();
        for (Listener listener : matching) {
            if (!event.isCanceled() || listener.receiveCanceled()) {
                listener.handler().accept(event);
            }
        }
        return event.isCanceled();
    }

    private static void invoke(Method method, Object target, Event event) {
        try {
            method.invoke(target, event);
        } catch (InvocationTargetException exception) {
            if (exception.getCause() instanceof RuntimeException runtime) {
                throw runtime;
            }
            throw new IllegalStateException(exception.getCause());
        } catch (IllegalAccessException exception) {
            throw new IllegalStateException(exception);
        }
    }
}
