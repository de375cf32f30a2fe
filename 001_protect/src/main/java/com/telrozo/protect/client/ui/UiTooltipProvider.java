package com.telrozo.protect.client.ui;

import java.util.List;

import net.minecraft.class_2561;

import org.jetbrains.annotations.Nullable;

/**
 * A widget that contributes lines to the app-wide tooltip.
 */
public interface UiTooltipProvider
{
    /** Tooltip lines for the current hover state, or {@code null} for none. */
    @Nullable
    List<class_2561> uiTooltip();
}
