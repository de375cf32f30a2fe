// Stand-in for Forge 1.20.1 (stubs/): an event bus; listeners by event type, priority and cancel.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {

    // The event type is read from the listener's type argument (typed lambda or method ref).
    <T extends Event> void addListener(Consumer<T> consumer);

    <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer);

    // Delivers the event to every matching listener; answers whether it ended up cancelled.
    boolean post(Event event);
}
