// Stand-in for Minecraft 1.20.1 (stubs/): the one client instance with its screen, font, options, player and level.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.sounds.SoundManager;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public final Font f_91062_ = new Font();
    public final Options f_91066_ = new Options();
    public final KeyboardHandler f_91068_ = new KeyboardHandler();
    public ClientLevel f_91073_;
    public LocalPlayer f_91074_;
    public Screen f_91080_;

    private final Window window = new Window();
    private final SoundManager soundManager = new SoundManager();
    private ClientPacketListener connection;

    private Minecraft() {
    }

    public static Minecraft m_91087_() {
        return INSTANCE;
    }

    // Opens a screen (null closes the current one): the new screen is laid out for the window's gui size.
    public void m_91152_(Screen screen) {
        f_91080_ = screen;
        if (screen != null) {
            screen.init(this, window.m_85445_(), window.m_85446_());
        }
    }

    public void setScreen(Screen screen) {
        m_91152_(screen);
    }

    public ClientPacketListener m_91403_() {
        return connection;
    }

    // For the host: the connection the client is playing on (null when not in a world).
    public void setConnection(ClientPacketListener connection) {
        this.connection = connection;
    }

    public SoundManager m_91106_() {
        return soundManager;
    }

    public Window m_91268_() {
        return window;
    }

    public static boolean m_91404_() {
        return !INSTANCE.f_91066_.f_92062_;
    }
}
