// Stand-in for Minecraft 1.20.1 (not the game): the client singleton, with host-side input and a text-recording frame.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class Minecraft {
    private static Minecraft instance;

    public ClientLevel f_91073_;
    public LocalPlayer f_91074_;
    public Screen f_91080_;
    public final Font f_91062_ = new Font();
    public final Options f_91066_ = new Options();
    public final List<KeyMapping> keyMappings = new ArrayList<>();
    /**
     * Fixed window size here; in Minecraft the scaled size follows the real window and the GUI
     * scale.
     */
    private final Window window = new Window(427, 240);
    private double mouseX = -1;
    private double mouseY = -1;

    private Minecraft(ClientLevel level, LocalPlayer player) {
        this.f_91073_ = level;
        this.f_91074_ = player;
    }

    public static Minecraft m_91087_() {
        return instance;
    }

    public static Minecraft start(ClientLevel level, LocalPlayer player) {
        instance = new Minecraft(level, player);
        return instance;
    }

    public void setKeyMappings(List<KeyMapping> keys) {
        keyMappings.clear();
        keyMappings.addAll(keys);
    }

    public Window m_91268_() {
        return window;
    }

    /**
     * Unlike Minecraft, this never calls removed() on the screen being replaced, and null opens no
     * title screen when there is no level.
     */
    public void m_91152_(Screen screen) {
        f_91080_ = screen;
        if (screen != null) screen.open(this, window.m_85445_(), window.m_85446_());
    }

    public void pressKey(int glfwKey) {
        // An open screen takes the key; key mappings count clicks only in the game view.
        if (f_91080_ != null) {
            f_91080_.m_7933_(glfwKey, 0, 0);
            return;
        }
        for (KeyMapping k : keyMappings) {
            if (k.m_90832_(glfwKey, 0)) k.press();
        }
    }

    public void clientTick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (f_91080_ != null) f_91080_.m_86600_();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    public List<String> drawFrame() {
        GuiGraphics g = new GuiGraphics(f_91062_);
        if (f_91073_ != null && !f_91066_.f_92062_) {
            for (VanillaGuiOverlay overlay : VanillaGuiOverlay.values()) {
                MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(overlay.type(), g, 0f));
            }
        }
        if (f_91080_ != null) f_91080_.m_88315_(g, (int) mouseX, (int) mouseY, 0f);
        return g.drawnText();
    }

    public boolean click(double x, double y) {
        mouseX = x;
        mouseY = y;
        return f_91080_ != null && f_91080_.m_6375_(x, y, 0);
    }

    public boolean scroll(double x, double y, double delta) {
        mouseX = x;
        mouseY = y;
        return f_91080_ != null && f_91080_.m_6050_(x, y, delta);
    }

    public boolean pressButton(String label) {
        if (f_91080_ == null) return false;
        for (GuiEventListener l : f_91080_.widgets()) {
            if (!(l instanceof Button b) || !b.visible || !b.f_93623_) continue;
            String text = b.getMessage().getString();
            if (text.equals(label) || text.startsWith(label)) {
                click(b.getX() + b.getWidth() / 2.0, b.getY() + b.getHeight() / 2.0);
                return true;
            }
        }
        return false;
    }

    public boolean type(String text) {
        if (f_91080_ == null || !(f_91080_.focused() instanceof EditBox box)) return false;
        for (char c : text.toCharArray()) box.onChar(c);
        return true;
    }
}
