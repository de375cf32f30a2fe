// Stand-in for Forge 1.20.1 (stubs/): says whom a server-sent message goes to.
package net.minecraftforge.network;

import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;

public final class PacketDistributor<T> {

    // One player.
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>();

    private PacketDistributor() {
    }

    public PacketTarget with(Supplier<T> input) {
        // Reads the supplier at once, when the target is built; Forge reads it only when sending.
        return new PacketTarget(this, input.get());
    }

    public static final class PacketTarget {

        private final PacketDistributor<?> distributor;
        private final Object target;

        PacketTarget(PacketDistributor<?> distributor, Object target) {
            this.distributor = distributor;
            this.target = target;
        }

        public PacketDistributor<?> getDistributor() {
            return distributor;
        }

        public Object getTarget() {
            return target;
        }
    }
}
