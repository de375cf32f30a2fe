// Stand-in for Forge 1.20.1 (stubs/): creates the mods' network channels.
package net.minecraftforge.network;

import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

public final class NetworkRegistry {

    // The version a side reports when it does not have the channel.
    public static final String ABSENT = "ABSENT \uD83E\uDD14";

    private NetworkRegistry() {
    }

    public static SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> networkProtocolVersion,
                                                 Predicate<String> clientAcceptedVersions,
                                                 Predicate<String> serverAcceptedVersions) {
        return new SimpleChannel(name);
    }

    // Accepts the given version, or a remote side without the channel.
    public static Predicate<String> acceptMissingOr(String protocolVersion) {
        return version -> ABSENT.equals(version) || protocolVersion.equals(version);
    }
}
