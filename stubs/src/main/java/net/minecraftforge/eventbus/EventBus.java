// Stand-in for Forge 1.20.1 (stubs/): the event bus: delivers to listeners of the event's type or a
// supertype, highest priority first, then in registration order; a cancelled event reaches no later
// listener.
package net.minecraftforge.eventbus;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.jodah.typetools.TypeResolver;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;

public class EventBus implements IEventBus {

    private record Listener(EventPriority priority, Class<?> type, Consumer<Event> consumer) {
    }

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public <T extends Event> void addListener(Consumer<T> consumer) {
        addListener(EventPriority.NORMAL, consumer);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer) {
        listeners.add(new Listener(priority, eventTypeOf(consumer), (Consumer<Event>) consumer));
    }

    @Override
    public boolean post(Event event) {
        List<Listener> matching = new ArrayList<>();
        for (Listener listener : listeners) {
            if (listener.type().isInstance(event)) {
                matching.add(listener);
            }
        }
        // Stable sort: equal priorities keep registration order.
        matching.sort(Comparator.comparing(Listener::priority));
        for (Listener listener : matching) {
            // Every listener here is skipped once the event is cancelled, whereas Forge still
            // delivers cancelled events to listeners registered with receiveCanceled set true,
            // which this stub has no way to register.
            if (event.isCanceled()) {
                break;
            }
            listener.consumer().accept(event);
        }
        return event.isCanceled();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Event> Class<T> eventTypeOf(Consumer<T> consumer) {
        Class<?> type = TypeResolver.resolveRawArguments(Consumer.class, consumer.getClass())[0];
        if (type == TypeResolver.Unknown.class || !Event.class.isAssignableFrom(type)) {
            throw new IllegalStateException("Cannot tell the event type of listener " + consumer
                    + "; give the lambda parameter an explicit type");
        }
        return (Class<T>) type;
    }
}
