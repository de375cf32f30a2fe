// Stand-in for Minecraft 1.20.1 (stubs/): the clipboard, and which keys the host holds down (for Screen.hasControlDown / hasShiftDown).
package net.minecraft.client;

import java.util.HashSet;
import java.util.Set;

public class KeyboardHandler {
    private final Set<Integer> keysDown = new HashSet<>();

    // setClipboard: nothing reads the clipboard back, so it is not kept.
    public void m_90911_(String text) {
    }

    // For the host: GLFW key codes held down (e.g. 341 left control, 340 left shift).
    public void setKeyDown(int key, boolean down) {
        if (down) {
            keysDown.add(key);
        } else {
            keysDown.remove(key);
        }
    }

    public boolean isKeyDown(int key) {
        return keysDown.contains(key);
    }
}
