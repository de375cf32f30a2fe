// Stand-in for Forge 1.20.1 (stubs/): fired by the host when the client player joins or leaves a server.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

/**
 * Carries no player or connection, unlike Forge.
 */
public abstract class ClientPlayerNetworkEvent extends Event {
    // The client left the world.
    public static class LoggingOut extends ClientPlayerNetworkEvent {
    }
}
