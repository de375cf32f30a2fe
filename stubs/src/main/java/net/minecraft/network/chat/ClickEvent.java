// Stand-in for Minecraft 1.20.1 (stubs/): what clicking a chat text does.
package net.minecraft.network.chat;

public record ClickEvent(Action getAction, String getValue) {
    public enum Action { RUN_COMMAND, SUGGEST_COMMAND }
}
