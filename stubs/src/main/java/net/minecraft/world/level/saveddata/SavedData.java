// Stand-in for Minecraft 1.20.1 (stubs/): data a level keeps on disk.
package net.minecraft.world.level.saveddata;

import net.minecraft.nbt.CompoundTag;

public abstract class SavedData {
    private boolean dirty;

    /** save */
    public abstract CompoundTag m_7176_(CompoundTag tag);

    /** setDirty */
    public void m_77762_() { dirty = true; }
    public void setDirty(boolean d) { dirty = d; }
    public boolean isDirty() { return dirty; }
}
