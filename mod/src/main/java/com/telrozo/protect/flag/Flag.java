/*
 * Holds the immutable definition of one protection flag: its id, value type, default value,
 * integer bounds, category and an optional required mod id. A static factory picks the type and
 * starts a Builder. Optional setters then adjust it, and build() copies the builder's current
 * fields into the final Flag. Callers use clamp() to keep integer values within bounds and the
 * id-derived translation key for display text.
 */
package com.telrozo.protect.flag;

import net.minecraft.network.chat.Component;

/**
 * Immutable descriptor for a single protection-flag.
 *
 * <p>Built via {@link Builder}. Use static factories
 * {@link #bool}, {@link #intFlag}, or {@link #list} to construct.
 *
 * <p>Mod-specific flags register a required mod id.
 */
public final class Flag {

    private final String id;
    private final FlagType type;
    private final boolean defaultBool;
    private final int defaultInt;
    private final int min;
    private final int max;
    private final String category;
    /**
     * Stays null unless requiresMod was called with a non-null id; isModFlag() reports on exactly
     * this.
     */
    private final String requiredMod; // null = universal flag

    private Flag(Builder b) {
        this.id = b.id;
        this.type = b.type;
        this.defaultBool = b.defaultBool;
        this.defaultInt = b.defaultInt;
        this.min = b.min;
        this.max = b.max;
        this.category = b.category;
        this.requiredMod = b.requiredMod;
    }

    /* ------------------------------------------------------------------ */
    /*  identity                                                            */
    /* ------------------------------------------------------------------ */

    public String id() { return id; }
    public FlagType type() { return type; }
    public boolean defaultBool() { return defaultBool; }
    public int defaultInt() { return defaultInt; }
    public int min() { return min; }
    public int max() { return max; }
    public String category() { return category; }
    public String requiredMod() { return requiredMod; }
    public boolean isModFlag() { return requiredMod != null; }

    /* ------------------------------------------------------------------ */
    /*  presentation                                                        */
    /* ------------------------------------------------------------------ */

    /** Translation key for the flag's description. */
    public String descriptionKey() {
        // For example, the id "pvp" yields "tmpprotect.flag.pvp.description".
        return "tmpprotect.flag." + id + ".description";
    }

    /** Renders {@link #descriptionKey()} as a component. */
    public Component description() {
        return Component.translatable(descriptionKey());
    }

    /* ------------------------------------------------------------------ */
    /*  helpers                                                             */
    /* ------------------------------------------------------------------ */

    public int clamp(int value) {
        // Inner min caps at max, outer max raises to min: with bounds 0..10, 15 becomes 10 and -3
        // becomes 0. Flags built without defaultInt keep the full int range, so values pass
        // through unchanged.
        return Math.max(min, Math.min(max, value));
    }

    @Override
    public String toString() {
        return "Flag[" + id + ":" + type + "]";
    }

    /* ------------------------------------------------------------------ */
    /*  builder                                                             */
    /* ------------------------------------------------------------------ */

    public static Builder bool(String id, boolean defaultValue) {
        // The integer fields keep the builder defaults of 0 and the full int range.
        return new Builder(id, FlagType.BOOL).defaultBool(defaultValue);
    }

    public static Builder intFlag(String id, int defaultValue, int min, int max) {
        return new Builder(id, FlagType.INT)
            .defaultInt(defaultValue, min, max);
    }

    public static Builder list(String id) {
        // No default is set here, so defaultBool stays true and defaultInt stays 0, as in the
        // builder.
        return new Builder(id, FlagType.STRING_LIST);
    }

    public static final class Builder {
        private final String id;
        private final FlagType type;
        /**
         * These defaults apply to any field whose setter is never called before build().
         */
        private boolean defaultBool = true;
        private int defaultInt = 0;
        private int min = Integer.MIN_VALUE;
        private int max = Integer.MAX_VALUE;
        private String category = "general";
        private String requiredMod = null;

        private Builder(String id, FlagType type) {
            this.id = id;
            this.type = type;
        }

        public Builder defaultBool(boolean v) { this.defaultBool = v; return this; }
        /**
         * Default and both bounds are set together in one call, so the bounds cannot be set
         * without also setting the default.
         */
        public Builder defaultInt(int v, int min, int max) {
            this.defaultInt = v; this.min = min; this.max = max; return this;
        }
        public Builder category(String c) { this.category = c; return this; }
        public Builder requiresMod(String modId) { this.requiredMod = modId; return this; }

        /**
         * The current field values are copied, so setter calls made after build() do not change a
         * Flag already built.
         */
        public Flag build() { return new Flag(this); }
    }
}
