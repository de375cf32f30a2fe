// Stand-in for Minecraft 1.20.1 (stubs/): what a player may do (fly).
package net.minecraft.world.entity.player;

public class Abilities {
    /** flying */
    public boolean f_35935_;
    /** mayfly */
    public boolean f_35936_;
}
