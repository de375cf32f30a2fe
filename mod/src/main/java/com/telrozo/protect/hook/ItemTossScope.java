package com.telrozo.protect.hook;

/** Tosses that the item-drop flag does not govern. */
public final class ItemTossScope {

    private ItemTossScope() { }

    /** No toss is exempt: nothing in the mod opens an exempt scope. */
    public static boolean isExempt() {
        // Always false, so every toss stays subject to the item-drop flag.
        return false;
    }
}
