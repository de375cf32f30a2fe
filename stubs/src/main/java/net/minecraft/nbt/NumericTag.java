// Stand-in for Minecraft 1.20.1 (stubs/): byte, int and long tags.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record NumericTag(byte getId, long value) implements Tag {
    @Override
    public void write(DataOutput out) throws IOException {
        switch (getId) {
            case TAG_BYTE -> out.writeByte((int) value);
            case TAG_INT -> out.writeInt((int) value);
            default -> out.writeLong(value);
        }
    }

    /**
     * This gives the bare number, unlike the game, which prints byte and long tags with suffixes,
     * such as 1b and 3L.
     */
    @Override public String toString() { return Long.toString(value); }
}
