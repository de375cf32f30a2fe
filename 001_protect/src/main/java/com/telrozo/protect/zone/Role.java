package com.telrozo.protect.zone;

import javax.annotation.Nullable;

/**
 * Trust roles a player can hold within a zone, listed in ascending order of
 * privilege.
 */
public enum Role
{
    MEMBER(0),
    MODERATOR(1),
    OWNER(2);

    private final int level;

    Role(int level) { this.level = level; }

    public int level() { return level; }

    /** True iff this role is at least as powerful as {@code other}. */
    public boolean atLeast(Role other)
    {
        return this.level >= other.level;
    }

    @Nullable
    public static Role byName(String name)
    {
        if (name == null) return null;
        for (Role r : values())
            if (r.name().equalsIgnoreCase(name)) return r;
        return null;
    }
}
