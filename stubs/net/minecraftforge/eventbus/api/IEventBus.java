// Stand-in for Forge's IEventBus; EventBus in this folder implements it.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    <T extends Event> void addListener(Consumer<T> consumer);

    void register(Object target);

    /** Returns whether the event ended cancelled. */
    boolean post(Event event);
}
