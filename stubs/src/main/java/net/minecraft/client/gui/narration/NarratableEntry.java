// Stand-in for Minecraft 1.20.1 (stubs/): marks an element that narration can describe.
package net.minecraft.client.gui.narration;

public interface NarratableEntry {
}
