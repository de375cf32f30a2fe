// Stand-in for Minecraft 1.20.1 (stubs/): a tab-list entry: the player's profile and skin.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;
import net.minecraft.resources.ResourceLocation;

/**
 * Without a given skin this uses Steve's, unlike Minecraft, which picks a default by UUID.
 */
public class PlayerInfo {
    private final GameProfile profile;
    private final ResourceLocation skin;

    public PlayerInfo(GameProfile profile) {
        this(profile, new ResourceLocation("minecraft", "textures/entity/player/wide/steve.png"));
    }

    public PlayerInfo(GameProfile profile, ResourceLocation skin) {
        this.profile = profile;
        this.skin = skin;
    }

    public GameProfile m_105312_() {
        return profile;
    }

    public ResourceLocation m_105337_() {
        return skin;
    }
}
