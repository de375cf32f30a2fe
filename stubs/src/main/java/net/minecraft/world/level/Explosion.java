// Stand-in for Minecraft 1.20.1 (stubs/): an explosion: the entity that caused it and the blocks it will destroy.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;

public class Explosion {
    @Nullable private final Entity source;
    private final List<BlockPos> toBlow;

    public Explosion(@Nullable Entity source, List<BlockPos> toBlow) {
        this.source = source;
        this.toBlow = new ArrayList<>(toBlow);
    }

    /** getToBlow */
    public List<BlockPos> m_46081_() { return toBlow; }
    /** getDirectSourceEntity */
    @Nullable public Entity m_253049_() { return source; }
}
