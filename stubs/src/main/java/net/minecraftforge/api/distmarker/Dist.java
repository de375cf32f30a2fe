// Stand-in for Forge 1.20.1 (stubs/): the physical side a piece of code runs on.
package net.minecraftforge.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
