// Stand-in for Forge 47 (not the game): posted around the drawing of each HUD overlay.
package net.minecraftforge.client.event;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.eventbus.api.Event;

public abstract class RenderGuiOverlayEvent extends Event {
    private final NamedGuiOverlay overlay;
    private final GuiGraphics guiGraphics;
    private final float partialTick;

    protected RenderGuiOverlayEvent(NamedGuiOverlay overlay, GuiGraphics g, float partialTick) {
        this.overlay = overlay;
        this.guiGraphics = g;
        this.partialTick = partialTick;
    }

    public NamedGuiOverlay getOverlay() { return overlay; }

    public GuiGraphics getGuiGraphics() { return guiGraphics; }

    public float getPartialTick() { return partialTick; }

    public static class Post extends RenderGuiOverlayEvent {
        public Post(NamedGuiOverlay overlay, GuiGraphics g, float partialTick) {
            super(overlay, g, partialTick);
        }
    }
}
