// Stand-in for Minecraft 1.20.1 (stubs/): a list of tags of one type.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type;

    @Override public byte getId() { return TAG_LIST; }

    public byte elementType() { return type; }

    @Override public Tag get(int index) { return list.get(index); }
    @Override public int size() { return list.size(); }
    /**
     * In this stub, set accepts a tag of any type, while Minecraft's ListTag throws when the tag's
     * type differs from the list's.
     */
    @Override public Tag set(int index, Tag tag) { return list.set(index, tag); }
    @Override public Tag remove(int index) { return list.remove(index); }

    @Override
    public void add(int index, Tag tag) {
        if (list.isEmpty()) type = tag.getId();
        else if (tag.getId() != type) throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of " + type);
        list.add(index, tag);
    }

    /** getCompound */
    public CompoundTag m_128728_(int index) {
        return index >= 0 && index < size() && get(index) instanceof CompoundTag c ? c : new CompoundTag();
    }
    public CompoundTag getCompound(int index) { return m_128728_(index); }

    /** getString */
    public String m_128778_(int index) {
        return index >= 0 && index < size() && get(index) instanceof StringTag s ? s.value() : "";
    }

    @Override
    public void write(DataOutput out) throws IOException {
        // A list emptied by remove still writes its last element type here, while Minecraft writes
        // the end type for an empty list.
        out.writeByte(type);
        out.writeInt(list.size());
        for (Tag t : list) t.write(out);
    }

    static ListTag read(DataInput in) throws IOException {
        ListTag tag = new ListTag();
        byte type = in.readByte();
        int n = in.readInt();
        for (int i = 0; i < n; i++) tag.add(Tag.read(type, in));
        return tag;
    }
}
