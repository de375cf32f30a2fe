// Stand-in for Minecraft 1.20.1 (stubs/): a server dimension; addFreshEntity is a mixin target.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
        String dir = dimension.location().m_135815_();
        this.dataStorage = new DimensionDataStorage(server.worldDir().resolve(dir).resolve("data"));
    }

    @Override public MinecraftServer m_7654_() { return server; }
    @Override public ServerLevel m_6018_() { return this; }

    /** getDataStorage */
    public DimensionDataStorage m_8895_() { return dataStorage; }

    /** addFreshEntity: adds an entity that has just been made; false when it did not join. */
    public boolean m_7967_(Entity entity) {
        // This stub always returns true, even for an entity already present, while Minecraft
        // refuses an entity whose UUID the level already holds.
        entities().add(entity);
        return true;
    }

    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : entities()) if (e instanceof ServerPlayer p) out.add(p);
        return out;
    }
}
