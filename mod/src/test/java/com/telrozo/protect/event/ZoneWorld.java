package com.telrozo.protect.event;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import com.telrozo.protect.TmpProtect;

import host.Host;
import net.minecraft.server.level.ServerPlayer;

/** A fresh world where the OP "Admin" has defined zone z over 0 60 0 .. 10 70 10. */
final class ZoneWorld {

    private ZoneWorld() {}

    /** Boots the world, defines zone z and runs the given /tmpp commands as Admin. */
    static Host boot(Path world, String... commands) {
        Host host = Host.boot("tmpprotect", TmpProtect::new, world);
        // Admin joins as OP before anything else, because admin() finds the player by this name.
        host.join("Admin", true);
        admin(host, "zone define z minecraft:overworld 0 60 0 10 70 10");
        admin(host, commands);
        return host;
    }

    /** Runs /tmpp commands as Admin, whoever the client plays; each must succeed. */
    static void admin(Host host, String... commands) {
        // Admin is looked up by name, so commands still run as Admin after switchTo changes the
        // client's player.
        ServerPlayer admin = host.server.m_6846_().getPlayerByName("Admin");
        for (String c : commands) {
            // The "/tmpp " prefix is added here. A result of 0 or less fails, naming the command.
            assertTrue(host.server.m_129892_().m_230957_(admin.m_20203_(), "/tmpp " + c) > 0, c);
        }
    }
}
