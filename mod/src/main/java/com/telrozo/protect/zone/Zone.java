/*
 * Holds one zone's state: an inclusive cuboid in one dimension, enable and view switches, a
 * priority, an optional parent name, a map of flag overrides and a member roster with optional
 * display names. Callers change it through setters and through the live maps and lists it hands
 * out. FlagResolver reads getRawFlag on this zone and then on each parent it finds by name, so an
 * absent key means inherit. toNbt and fromNbt round-trip the state through a compound that wraps
 * each flag as a type marker plus value, and ZoneSync appends derived sizes to the toNbt compound
 * before sending it.
 */
package com.telrozo.protect.zone;

import com.telrozo.protect.flag.Flag;
import com.telrozo.protect.flag.FlagType;
import com.telrozo.protect.flag.Flags;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;

import org.jetbrains.annotations.Nullable;

/**
 * A named, axis-aligned cuboid in a single dimension, carrying per-zone flag overrides
 * ({@code null} = inherit from the dimension map, then the flag default) and a member allow-list.
 */
public final class Zone {

    /**
     * Other zones point at this zone by this string in their parent field, and FlagResolver looks
     * that string up through ZoneManager.getZone.
     */
    private String name;
    private String dimension;

    /** Inclusive block bounds (normalized so min <= max). */
    private int minX;
    private int minY;
    private int minZ;
    private int maxX;
    private int maxY;
    private int maxZ;

    /**
     * A new zone starts enabled and not viewed, and fromNbt keeps the same defaults when the keys
     * are missing.
     */
    private boolean enabled = true;
    private boolean viewEnabled = false;

    private int priority = 0;

    /** Parent zone name for inheritance, or {@code null}. */
    @Nullable
    private String parent;

    /**
     * flag id -> value. Booleans/ints inherit when absent. String-list flags keep an ordered list
     * of entries (block ids, entity types, or item ids — depending on the flag).
     */
    private final Map<String, Object> flags = new LinkedHashMap<>();

    /** Members keyed by player UUID. */
    private final Map<UUID, Role> members = new LinkedHashMap<>();
    /**
     * Its keys are a subset of members, because addMember skips the name when none is given.
     */
    private final Map<UUID, String> memberNames = new LinkedHashMap<>();

    /**
     * Corners may come in any order; for example, (5,70,-3) and (1,60,2) become min (1,60,-3) and
     * max (5,70,2).
     */
    public Zone(String name, String dimension, int x1, int y1, int z1, int x2, int y2, int z2) {
        this.name = name;
        this.dimension = dimension;
        setBounds(x1, y1, z1, x2, y2, z2);
    }

    /**
     * Used only by fromNbt, which fills every field directly.
     */
    private Zone() {
    }

    /** Normalize a corner pair into ordered inclusive bounds. */
    public void setBounds(int x1, int y1, int z1, int x2, int y2, int z2) {
        // Each axis is normalized on its own, and bounds stay inclusive, so two equal corners make
        // a one-block zone.
        this.minX = Math.min(x1, x2);
        this.minY = Math.min(y1, y2);
        this.minZ = Math.min(z1, z2);
        this.maxX = Math.max(x1, x2);
        this.maxY = Math.max(y1, y2);
        this.maxZ = Math.max(z1, z2);
    }

    public boolean contains(int x, int y, int z) {
        // Both ends count: a zone spanning x 0 to 9 contains x 9 but not x 10.
        return x >= minX && x <= maxX && y >= minY && y <= maxY && z >= minZ && z <= maxZ;
    }

    public boolean contains(BlockPos pos) {
        return contains(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
    }

    /** Whether the horizontal (XZ) footprint covers a column regardless of height. */
    public boolean containsColumn(int x, int z) {
        // Y is ignored, so a column counts even above maxY or below minY.
        return x >= minX && x <= maxX && z >= minZ && z <= maxZ;
    }

    public long surface() {
        // The first factor is cast to long, so the multiplication is done in long; x 0 to 9 and z
        // 0 to 4 give 10 * 5 = 50.
        return (long) (maxX - minX + 1) * (maxZ - minZ + 1);
    }

    public long volume() {
        // With the 50-block footprint above and y 0 to 63, this gives 50 * 64 = 3200.
        return surface() * (maxY - minY + 1);
    }

    public int height() {
        return maxY - minY + 1;
    }

    public long chunks() {
        // The shift by 4 rounds toward negative infinity, so negative coordinates land in the
        // right chunk; x from -1 to 16 gives -1 and 1, so 3 chunk columns. The result counts chunk
        // columns under the XZ footprint only.
        long cx = (maxX >> 4) - (minX >> 4) + 1;
        long cz = (maxZ >> 4) - (minZ >> 4) + 1;
        return cx * cz;
    }

    public String name() {
        return name;
    }

    /**
     * Only this field changes; parent strings held by other zones are not touched here.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String dimension() {
        return dimension;
    }

    public void setDimension(String dimension) {
        this.dimension = dimension;
    }

    public int minX() {
        return minX;
    }

    public int minY() {
        return minY;
    }

    public int minZ() {
        return minZ;
    }

    public int maxX() {
        return maxX;
    }

    public int maxY() {
        return maxY;
    }

    public int maxZ() {
        return maxZ;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isViewEnabled() {
        return viewEnabled;
    }

    public void setViewEnabled(boolean viewEnabled) {
        this.viewEnabled = viewEnabled;
    }

    public int priority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public @Nullable String parent() {
        return parent;
    }

    /**
     * If the name cannot be found through ZoneManager.getZone, FlagResolver stops walking the
     * chain at this zone and falls back to the dimension map.
     */
    public void setParent(@Nullable String parent) {
        this.parent = parent;
    }

    /**
     * Null means there is no override at this layer, and resolution moves on to the parent.
     */
    public @Nullable Object getRawFlag(String id) {
        return flags.get(id);
    }

    public boolean hasFlag(String id) {
        return flags.containsKey(id);
    }

    /**
     * This is the live map, so writes change the zone directly; toNbt keeps only Boolean, Integer
     * and List values.
     */
    public Map<String, Object> rawFlags() {
        return flags;
    }

    /** Set a boolean flag override. */
    public void setBool(Flag flag, boolean value) {
        flags.put(flag.id(), value);
    }

    /** Set an int flag override. */
    public void setInt(Flag flag, int value) {
        // The stored value is whatever flag.clamp returns, so reading it back may differ from the
        // argument.
        flags.put(flag.id(), flag.clamp(value));
    }

    /** Get or lazily create the editable entry list for a string-list flag. */
    @SuppressWarnings("unchecked")
    public List<String> getOrCreateList(Flag flag) {
        // A stored boolean or int under this id is replaced by a new empty list.
        Object v = flags.get(flag.id());
        if (v instanceof List<?> list) {
            // The stored instance is returned, so adding to or removing from it edits the zone
            // directly.
            return (List<String>) list;
        }
        List<String> created = new ArrayList<>();
        flags.put(flag.id(), created);
        return created;
    }

    @SuppressWarnings("unchecked")
    public @Nullable List<String> getList(String id) {
        Object v = flags.get(id);
        // Returns null both when the id is absent and when the stored value is not a list.
        return v instanceof List ? (List<String>) v : null;
    }

    /** Reset a flag to inherit (clear the override). */
    public void clearFlag(String id) {
        // Once removed, getRawFlag returns null, and resolution falls through to the parent chain
        // and then the dimension map.
        flags.remove(id);
    }

    public int flagCount() {
        return flags.size();
    }

    public Map<UUID, Role> members() {
        return members;
    }

    public Map<UUID, String> memberNames() {
        return memberNames;
    }

    public void addMember(UUID uuid, String name, Role role) {
        // An existing UUID just gets its role replaced; a null name leaves any earlier stored name
        // in place.
        members.put(uuid, role);
        if (name != null) {
            memberNames.put(uuid, name);
        }
    }

    public void removeMember(UUID uuid) {
        // Both maps are cleared, so no name is left behind without a role.
        members.remove(uuid);
        memberNames.remove(uuid);
    }

    public @Nullable Role roleOf(UUID uuid) {
        return members.get(uuid);
    }

    public boolean isMember(UUID uuid) {
        return members.containsKey(uuid);
    }

    public int memberCount() {
        return members.size();
    }

    /** Serialize this zone to NBT (sparse: flags with values only). */
    public CompoundTag toNbt() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("name", name);
        tag.m_128359_("dimension", dimension);
        tag.m_128405_("minX", minX);
        tag.m_128405_("minY", minY);
        tag.m_128405_("minZ", minZ);
        tag.m_128405_("maxX", maxX);
        tag.m_128405_("maxY", maxY);
        tag.m_128405_("maxZ", maxZ);
        tag.m_128379_("enabled", enabled);
        tag.m_128379_("view", viewEnabled);
        tag.m_128405_("priority", priority);
        // The key is written only for a set parent, and fromNbt leaves parent null when the key is
        // absent.
        if (parent != null) {
            tag.m_128359_("parent", parent);
        }

        CompoundTag flagsTag = new CompoundTag();
        for (Map.Entry<String, Object> e : flags.entrySet()) {
            // Values of any type other than Boolean, Integer or List are skipped, so those keys
            // are lost from the saved compound.
            writeFlagValue(flagsTag, e.getKey(), e.getValue());
        }
        tag.m_128365_("flags", flagsTag);

        ListTag membersTag = new ListTag();
        for (Map.Entry<UUID, Role> e : members.entrySet()) {
            CompoundTag m = new CompoundTag();
            m.m_128362_("id", e.getKey());
            // The role is stored by its enum name and read back by Role.byName, which ignores
            // case.
            m.m_128359_("role", e.getValue().name());
            String n = memberNames.get(e.getKey());
            if (n != null) {
                m.m_128359_("playerName", n);
            }
            membersTag.add(m);
        }
        tag.m_128365_("members", membersTag);
        return tag;
    }

    private static void writeFlagValue(CompoundTag flagsTag, String id, Object value) {
        // The t marker b, i or l tells fromNbt which Java type to rebuild.
        if (value instanceof Boolean b) {
            CompoundTag v = new CompoundTag();
            v.m_128359_("t", "b");
            v.m_128379_("v", b);
            flagsTag.m_128365_(id, v);
        } else if (value instanceof Integer i) {
            CompoundTag v = new CompoundTag();
            v.m_128359_("t", "i");
            v.m_128405_("v", i);
            flagsTag.m_128365_(id, v);
        } else if (value instanceof List<?> list) {
            CompoundTag v = new CompoundTag();
            v.m_128359_("t", "l");
            ListTag entries = new ListTag();
            for (Object o : list) {
                // Elements are turned into strings with String.valueOf, so they always load back
                // as strings.
                entries.add(StringTag.m_129297_(String.valueOf(o)));
            }
            v.m_128365_("v", entries);
            flagsTag.m_128365_(id, v);
        }
    }

    /** Deserialize a zone from NBT. */
    public static Zone fromNbt(CompoundTag tag) {
        Zone z = new Zone();
        // Fields are read as stored, without going through setBounds.
        z.name = tag.m_128461_("name");
        z.dimension = tag.m_128461_("dimension");
        z.minX = tag.m_128451_("minX");
        z.minY = tag.m_128451_("minY");
        z.minZ = tag.m_128451_("minZ");
        z.maxX = tag.m_128451_("maxX");
        z.maxY = tag.m_128451_("maxY");
        z.maxZ = tag.m_128451_("maxZ");
        // A compound with no enabled key loads as enabled, matching the field default.
        z.enabled = !tag.m_128441_("enabled") || tag.m_128471_("enabled");
        z.viewEnabled = tag.m_128471_("view");
        z.priority = tag.m_128451_("priority");
        if (tag.m_128441_("parent")) {
            z.parent = tag.m_128461_("parent");
        }

        CompoundTag flagsTag = tag.m_128469_("flags");
        for (String id : flagsTag.m_128431_()) {
            // The registered flag is used only in the default branch, so b, i and l entries load
            // even for ids that Flags does not know.
            Flag flag = Flags.get(id);
            CompoundTag v = flagsTag.m_128469_(id);
            String t = v.m_128461_("t");
            switch (t) {
                case "b" -> z.flags.put(id, v.m_128471_("v"));
                case "i" -> z.flags.put(id, v.m_128451_("v"));
                case "l" -> {
                    List<String> list = new ArrayList<>();
                    ListTag entries = v.m_128437_("v", 8);
                    for (int i = 0; i < entries.size(); i++) {
                        list.add(entries.m_128778_(i));
                    }
                    z.flags.put(id, list);
                }
                // Any other marker is kept only when the id is a registered BOOL flag; otherwise
                // the entry is dropped.
                default -> {
                    // Unknown/legacy type: fall back on the flag's shape.
                    if (flag != null && flag.type() == FlagType.BOOL) {
                        z.flags.put(id, v.m_128471_("v"));
                    }
                }
            }
        }

        ListTag membersTag = tag.m_128437_("members", 10);
        for (int i = 0; i < membersTag.size(); i++) {
            CompoundTag m = membersTag.m_128728_(i);
            UUID id = m.m_128342_("id");
            Role role = Role.byName(m.m_128461_("role"));
            // An unrecognised role name keeps the player as a MEMBER rather than dropping them.
            if (role == null) {
                role = Role.MEMBER;
            }
            z.members.put(id, role);
            if (m.m_128441_("playerName")) {
                z.memberNames.put(id, m.m_128461_("playerName"));
            }
        }
        return z;
    }
}
