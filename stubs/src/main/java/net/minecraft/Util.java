// Stand-in for Minecraft 1.20.1 (stubs/): the clock.
package net.minecraft;

public final class Util {
    private Util() {}

    /** getMillis */
    public static long m_137550_() { return System.currentTimeMillis(); }
}
