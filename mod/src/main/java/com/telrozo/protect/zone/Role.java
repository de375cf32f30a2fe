package com.telrozo.protect.zone;

import org.jetbrains.annotations.Nullable;

/**
 * A zone member's role. {@link #atLeast(Role)} expresses the hierarchy: an {@code OWNER} includes
 * {@code MODERATOR} and {@code MEMBER}, a {@code MODERATOR} includes {@code MEMBER}.
 */
public enum Role {
    MEMBER(0),
    MODERATOR(1),
    OWNER(2);

    private final int level;

    Role(int level) {
        this.level = level;
    }

    public int level() {
        return level;
    }

    /** Whether this role grants the privileges of {@code other}. */
    public boolean atLeast(Role other) {
        // This compares level values, not declaration order. A new role needs a level that places
        // it correctly in the hierarchy.
        return this.level >= other.level;
    }

    /**
     * The match is case-insensitive. A null or unrecognised name gives null, which fromNbt turns
     * into MEMBER.
     */
    public static @Nullable Role byName(String name) {
        if (name == null) {
            return null;
        }
        for (Role r : values()) {
            if (r.name().equalsIgnoreCase(name)) {
                return r;
            }
        }
        return null;
    }
}
