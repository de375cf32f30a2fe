// Stand-in for Minecraft 1.20.1 (stubs/): the profiles of players who have joined, by name.
package net.minecraft.server.players;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import com.mojang.authlib.GameProfile;

public class GameProfileCache {
    private final Map<String, GameProfile> byName = new HashMap<>();

    public void add(GameProfile profile) { byName.put(profile.getName().toLowerCase(Locale.ROOT), profile); }

    /** get(name) */
    public Optional<GameProfile> m_10996_(String name) {
        return Optional.ofNullable(byName.get(name.toLowerCase(Locale.ROOT)));
    }
}
