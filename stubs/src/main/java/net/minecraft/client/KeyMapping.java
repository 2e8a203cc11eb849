// Stand-in for Minecraft 1.20.1 (not the game): a named key binding that counts host-side presses.
package net.minecraft.client;

public class KeyMapping {
    private final String name;
    private final int key;
    private final String category;
    private int clicks;

    public KeyMapping(String name, int glfwKeyCode, String category) {
        this.name = name;
        this.key = glfwKeyCode;
        this.category = category;
    }

    public boolean m_90859_() {
        if (clicks == 0) return false;
        clicks--;
        return true;
    }

    /**
     * Ignores scanCode, which Minecraft compares when the key code is unknown.
     */
    public boolean m_90832_(int keyCode, int scanCode) {
        return keyCode == key;
    }

    public void press() { clicks++; }

    public String getName() { return name; }

    public int getKey() { return key; }

    public String getCategory() { return category; }
}
