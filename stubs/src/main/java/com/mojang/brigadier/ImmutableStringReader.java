// Stand-in for Mojang's brigadier (stubs/): read-only view of a command line and a cursor in it.
package com.mojang.brigadier;

public interface ImmutableStringReader {
    String getString();

    int getCursor();

    String getRemaining();

    boolean canRead(int length);

    boolean canRead();

    char peek();
}
