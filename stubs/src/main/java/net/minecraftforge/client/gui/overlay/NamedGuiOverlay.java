// Stand-in for Forge 47 (not the game): a HUD overlay known by its id.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;

public final class NamedGuiOverlay {
    private final ResourceLocation id;

    public NamedGuiOverlay(ResourceLocation id) {
        this.id = id;
    }

    public ResourceLocation id() { return id; }

    @Override
    public String toString() { return id.toString(); }
}
