package com.telrozo.protect.client.ui;

import java.util.List;

import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/**
 * Lets a widget advertise tooltip lines to the screen that hosts it.
 */
public interface UiTooltipProvider {

    /** The tooltip lines for the hovered widget, or {@code null} for none right now. */
    @Nullable List<Component> uiTooltip();
}
