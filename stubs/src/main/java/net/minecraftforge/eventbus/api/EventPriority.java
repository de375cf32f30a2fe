// Stand-in for Forge 1.20.1 (stubs/): listener priority, highest first.
package net.minecraftforge.eventbus.api;

public enum EventPriority {
    HIGHEST,
    HIGH,
    NORMAL,
    LOW,
    LOWEST
}
