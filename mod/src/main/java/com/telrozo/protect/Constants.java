package com.telrozo.protect;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Constants {

    private Constants() {}

    public static final String MOD_ID = "tmpprotect";
    public static final String MOD_NAME = "TMP This mod Protect";

    /**
     * The logger is named after the display name, not the mod id.
     */
    public static final Logger LOG = LoggerFactory.getLogger(MOD_NAME);

    /** Hard cap for any zone coordinate. */
    public static final int WORLD_COORD_LIMIT = 30_000_000;

    /** Maximum allowed zone footprint. */
    public static final long MAX_ZONE_SURFACE = 10_000_000L;
    /** Maximum length of a zone name. */
    public static final int MAX_ZONE_NAME_LENGTH = 64;
    /** Maximum number of log entries kept. */
    public static final int MAX_LOG_ENTRIES = 200;
}
