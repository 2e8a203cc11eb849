package com.aldabex.client;

import com.aldabex.data.Behavior;
import com.aldabex.species.SpeciesRegistry;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;

/** Client copy of the active summon, for the HUD and the room. Entity id -1 means none. */
public final class ClientSummonData {

    private static int entityId = -1;
    private static String name = "";
    private static ResourceLocation species;
    private static Behavior behavior = Behavior.GUARD;
    private static int level;
    private static int mana;
    private static int maxMana;

    private ClientSummonData() {
    }

    /** The tier is sent but nothing on the client shows it. */
    public static void accept(int id, String nickname, String speciesId, String behaviorName,
                              int tier, int lv, int currentMana, int max) {
        // Every field is overwritten, so a blank packet with id -1 clears the summon.
        entityId = id;
        name = nickname;
        // A blank packet has no species.
        species = speciesId.isEmpty() ? null : ResourceLocation.m_135820_(speciesId);
        // The behavior arrives as a name; Behavior.byName decides what an unknown name becomes.
        behavior = Behavior.byName(behaviorName);
        level = lv;
        mana = currentMana;
        maxMana = max;
    }

    public static boolean active() {
        // Any id of 0 or above counts as an active summon.
        return entityId >= 0;
    }

    public static int getEntityId() {
        return entityId;
    }

    public static ResourceLocation getSpecies() {
        return species;
    }

    /** The nickname, else the species' name, as {@code MonsterInstance.getDisplayComponent}. */
    public static Component getDisplayName() {
        // An empty nickname falls back to the species; with no species the result is an empty
        // component.
        if (!name.isEmpty()) return Component.m_237113_(name);
        if (species == null) return Component.m_237119_();
        EntityType<?> type = SpeciesRegistry.typeOf(species);
        // A species that has no entity type in the registry shows its id text instead of a
        // translated name.
        return type == null ? Component.m_237113_(species.m_135815_()) : type.m_20676_();
    }

    public static int getLevel() {
        return level;
    }

    public static Behavior getBehavior() {
        return behavior;
    }

    public static int getMana() {
        return mana;
    }

    public static int getMaxMana() {
        return maxMana;
    }
}
