// Stand-in for Minecraft 1.20.1 (stubs/): a byte buffer's capacity only; vertices are kept by the buffer source.
package com.mojang.blaze3d.vertex;

public class BufferBuilder {
    private final int capacity;

    public BufferBuilder(int capacity) {
        this.capacity = capacity;
    }

    public int capacity() {
        return capacity;
    }
}
