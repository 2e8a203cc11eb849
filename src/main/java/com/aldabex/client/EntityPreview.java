package com.aldabex.client;

import com.aldabex.species.SpeciesRegistry;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * Draws a species as a small model in a GUI box. One client-side entity is
 * made per species and kept until the level changes.
 */
public final class EntityPreview {

    /** Species that can't be drawn map to null, so they are not retried every frame. */
    private static final Map<ResourceLocation, LivingEntity> CACHE = new HashMap<>();
    private static Level cachedFor;

    private EntityPreview() {
    }

    /**
     * Fits the entity into the size×size box at (x, y), feet at the bottom.
     * An icon faces straight ahead; a larger portrait is turned a little.
     */
    public static void render(GuiGraphics g, ResourceLocation species, int x, int y, int size, boolean icon) {
        Level level = Minecraft.m_91087_().f_91073_;
        if (species == null || level == null) return;
        // A new level drops every cached entity, so none outlives the level it was made in.
        if (level != cachedFor) {
            CACHE.clear();
            cachedFor = level;
        }
        // This checks containsKey, not get, so a cached null stops create from being called again.
        if (!CACHE.containsKey(species)) CACHE.put(species, create(species, level));
        LivingEntity entity = CACHE.get(species);
        if (entity == null) return;

        // The larger of height and width decides the scale, so wide mobs fit as well as tall ones.
        float extent = Math.max(0.5f, Math.max(entity.m_20206_(), entity.m_20205_()));
        // Example: a 48-pixel box and an entity 2.0 high give 43.2 / 2.0, which is scale 21. The
        // scale is never below 1.
        int scale = Math.max(1, (int) (size * 0.9f / extent));
        // An icon looks straight ahead; a 64-pixel portrait turns by -32 and -12.8.
        float look = icon ? 0f : -size * 0.5f;
        InventoryScreen.m_274545_(g, x + size / 2, y + size - 1, scale, look, look * 0.4f, entity);
    }

    private static LivingEntity create(ResourceLocation id, Level level) {
        EntityType<?> type = SpeciesRegistry.typeOf(id);
        if (type == null) return null;
        Entity e = type.m_20615_(level);
        // Anything that is not a LivingEntity, null included, is cached as null.
        return e instanceof LivingEntity living ? living : null;
    }
}
