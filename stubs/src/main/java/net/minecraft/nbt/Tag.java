// Stand-in for Minecraft 1.20.1 (stubs/): an NBT value, written and read as typed binary.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    byte TAG_BYTE = 1;
    byte TAG_INT = 3;
    byte TAG_LONG = 4;
    byte TAG_STRING = 8;
    byte TAG_LIST = 9;
    byte TAG_COMPOUND = 10;
    byte TAG_INT_ARRAY = 11;

    byte getId();

    void write(DataOutput out) throws IOException;

    static Tag read(byte type, DataInput in) throws IOException {
        switch (type) {
            case TAG_BYTE: return new NumericTag(TAG_BYTE, in.readByte());
            case TAG_INT: return new NumericTag(TAG_INT, in.readInt());
            case TAG_LONG: return new NumericTag(TAG_LONG, in.readLong());
            case TAG_STRING: return StringTag.m_129297_(in.readUTF());
            case TAG_LIST: return ListTag.read(in);
            case TAG_COMPOUND: return CompoundTag.read(in);
            case TAG_INT_ARRAY: {
                int[] values = new int[in.readInt()];
                for (int i = 0; i < values.length; i++) values[i] = in.readInt();
                return new IntArrayTag(values);
            }
            // This stub reads only these seven ids; Minecraft also reads short, float, double,
            // byte array and long array tags, which throw here.
            default: throw new IOException("Unknown tag type " + type);
        }
    }
}
