// Stand-in for Minecraft 1.20.1 (not the game): the damage type keys, and their types.
package net.minecraft.world.damagesource;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;

public class DamageTypes {
    /**
     * Holds only the types declared below, each with a fixed tag set and armor flag; the game
     * loads types and tags from data packs, so no data pack can change them here.
     */
    private static final Map<ResourceKey<DamageType>, DamageType> TYPES = new LinkedHashMap<>();

    public static final ResourceKey<DamageType> GENERIC = key("generic", "generic", Set.of(), false);
    public static final ResourceKey<DamageType> PLAYER_ATTACK = key("player_attack", "player", Set.of(), false);
    public static final ResourceKey<DamageType> MOB_ATTACK = key("mob_attack", "mob", Set.of(), false);
    public static final ResourceKey<DamageType> THORNS = key("thorns", "thorns", Set.of(), false);
    public static final ResourceKey<DamageType> f_268515_ = key("magic", "magic", Set.of(), true);
    public static final ResourceKey<DamageType> f_268530_ = key("indirect_magic", "indirectMagic", Set.of(), true);
    public static final ResourceKey<DamageType> WITHER = key("wither", "wither", Set.of(), true);
    public static final ResourceKey<DamageType> f_268722_ = key("drown", "drown", Set.of(), true);
    public static final ResourceKey<DamageType> ON_FIRE = key("on_fire", "onFire", Set.of(DamageTypeTags.f_268745_), true);
    public static final ResourceKey<DamageType> IN_FIRE = key("in_fire", "inFire", Set.of(DamageTypeTags.f_268745_), false);
    public static final ResourceKey<DamageType> FREEZE = key("freeze", "freeze", Set.of(DamageTypeTags.f_268419_), true);
    public static final ResourceKey<DamageType> FALL = key("fall", "fall", Set.of(), true);
    public static final ResourceKey<DamageType> ARROW = key("arrow", "arrow", Set.of(DamageTypeTags.f_268524_), false);
    public static final ResourceKey<DamageType> MOB_PROJECTILE = key("mob_projectile", "mob", Set.of(DamageTypeTags.f_268524_), false);
    public static final ResourceKey<DamageType> FIREBALL = key("fireball", "fireball",
            Set.of(DamageTypeTags.f_268524_, DamageTypeTags.f_268745_), false);
    public static final ResourceKey<DamageType> EXPLOSION = key("explosion", "explosion", Set.of(), false);

    private DamageTypes() {}

    private static ResourceKey<DamageType> key(String path, String msgId, Set<TagKey<DamageType>> tags, boolean bypassesArmor) {
        ResourceKey<DamageType> key = ResourceKey.create(Registries.DAMAGE_TYPE, new ResourceLocation("minecraft", path));
        TYPES.put(key, new DamageType(key, msgId, tags, bypassesArmor));
        return key;
    }

    /** The damage type for a key (generic for an unknown key). */
    public static DamageType get(ResourceKey<DamageType> key) {
        DamageType type = TYPES.get(key);
        return type != null ? type : TYPES.get(GENERIC);
    }
}
