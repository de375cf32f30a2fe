// Stand-in for Mojang's brigadier (stubs/): a text message (Component is one).
package com.mojang.brigadier;

public interface Message {
    String getString();
}
