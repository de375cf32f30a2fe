// Stand-in for Minecraft 1.20.1 (stubs/): a map of named tags; missing keys read as 0, "", false or empty.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CompoundTag implements Tag {
    /**
     * Keys keep insertion order here, so write emits them in that order, while Minecraft's
     * CompoundTag uses a hash map with no set order.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    @Override public byte getId() { return TAG_COMPOUND; }

    /** put */
    public Tag m_128365_(String key, Tag value) { return tags.put(key, value); }
    /** putString */
    public void m_128359_(String key, String value) { tags.put(key, StringTag.m_129297_(value)); }
    /** putInt */
    public void m_128405_(String key, int value) { tags.put(key, new NumericTag(TAG_INT, value)); }
    /** putLong */
    public void m_128356_(String key, long value) { tags.put(key, new NumericTag(TAG_LONG, value)); }
    /** putBoolean */
    public void m_128379_(String key, boolean value) { tags.put(key, new NumericTag(TAG_BYTE, value ? 1 : 0)); }
    public void putBoolean(String key, boolean value) { m_128379_(key, value); }
    /** putUUID */
    public void m_128362_(String key, UUID id) {
        long hi = id.getMostSignificantBits(), lo = id.getLeastSignificantBits();
        tags.put(key, new IntArrayTag(new int[]{(int) (hi >> 32), (int) hi, (int) (lo >> 32), (int) lo}));
    }

    private long number(String key) { return tags.get(key) instanceof NumericTag n ? n.value() : 0; }

    /** getString */
    public String m_128461_(String key) { return tags.get(key) instanceof StringTag s ? s.value() : ""; }
    public String getString(String key) { return m_128461_(key); }
    /** getInt */
    public int m_128451_(String key) { return (int) number(key); }
    public int getInt(String key) { return m_128451_(key); }
    /** getLong */
    public long m_128454_(String key) { return number(key); }
    /** getBoolean */
    public boolean m_128471_(String key) { return number(key) != 0; }
    public boolean getBoolean(String key) { return m_128471_(key); }
    /** getUUID */
    public UUID m_128342_(String key) {
        if (!m_128403_(key)) throw new IllegalArgumentException("Not a UUID: " + key);
        int[] v = ((IntArrayTag) tags.get(key)).values();
        return new UUID((long) v[0] << 32 | (v[1] & 0xFFFFFFFFL), (long) v[2] << 32 | (v[3] & 0xFFFFFFFFL));
    }
    /** hasUUID */
    public boolean m_128403_(String key) { return tags.get(key) instanceof IntArrayTag a && a.values().length == 4; }
    /** contains */
    public boolean m_128441_(String key) { return tags.containsKey(key); }
    /** getCompound */
    public CompoundTag m_128469_(String key) { return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }
    /** getList(key, element type) */
    public ListTag m_128437_(String key, int type) {
        if (tags.get(key) instanceof ListTag l && (l.isEmpty() || l.elementType() == type)) return l;
        return new ListTag();
    }
    public ListTag getList(String key, int type) { return m_128437_(key, type); }
    /** getAllKeys */
    public Set<String> m_128431_() { return tags.keySet(); }

    @Override
    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            out.writeByte(e.getValue().getId());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(0);
    }

    /**
     * Reads without Minecraft's NbtAccounter size and depth limits, so deeply nested or huge input
     * is not refused.
     */
    public static CompoundTag read(DataInput in) throws IOException {
        CompoundTag tag = new CompoundTag();
        for (byte type = in.readByte(); type != 0; type = in.readByte()) {
            String key = in.readUTF();
            tag.tags.put(key, Tag.read(type, in));
        }
        return tag;
    }

    /**
     * Prints Java's map form with key=value pairs, not the SNBT text Minecraft's toString gives.
     */
    @Override public String toString() { return tags.toString(); }
}
