// Stand-in for Minecraft 1.20.1 (stubs/): an open menu; a resync is counted.
package net.minecraft.world.inventory;

public abstract class AbstractContainerMenu {
    public int resyncs;

    /** sendAllDataToRemote */
    public void m_150429_() { resyncs++; }
}
