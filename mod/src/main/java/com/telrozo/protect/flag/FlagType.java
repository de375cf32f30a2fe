package com.telrozo.protect.flag;

/**
 * Selects which of a Flag's defaults and bounds apply.
 */
public enum FlagType {
    /** ON/OFF toggle. */
    BOOL,
    /** Integer with min/max bounds. */
    INT,
    /** List of strings. */
    STRING_LIST
}
