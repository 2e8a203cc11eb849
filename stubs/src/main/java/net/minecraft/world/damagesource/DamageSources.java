// Stand-in for Minecraft 1.20.1 (not the game): the factory for the common damage sources.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    public DamageSources() {}

    public DamageSource source(ResourceKey<DamageType> key, Entity direct, Entity causing) {
        // An unknown key quietly becomes generic here, where the game's registry lookup throws.
        return new DamageSource(DamageTypes.get(key), direct, causing);
    }

    public DamageSource m_269264_() { return source(DamageTypes.GENERIC, null, null); }

    public DamageSource m_269374_(Entity source) { return source(DamageTypes.THORNS, source, source); }

    public DamageSource m_269075_(Player attacker) { return source(DamageTypes.PLAYER_ATTACK, attacker, attacker); }

    public DamageSource mobAttack(LivingEntity attacker) { return source(DamageTypes.MOB_ATTACK, attacker, attacker); }

    public DamageSource mobProjectile(Entity projectile, LivingEntity owner) {
        return source(DamageTypes.MOB_PROJECTILE, projectile, owner);
    }

    public DamageSource magic() { return source(DamageTypes.f_268515_, null, null); }

    public DamageSource indirectMagic(Entity direct, Entity causing) { return source(DamageTypes.f_268530_, direct, causing); }

    public DamageSource wither() { return source(DamageTypes.WITHER, null, null); }

    public DamageSource onFire() { return source(DamageTypes.ON_FIRE, null, null); }

    public DamageSource inFire() { return source(DamageTypes.IN_FIRE, null, null); }

    public DamageSource freeze() { return source(DamageTypes.FREEZE, null, null); }

    public DamageSource drown() { return source(DamageTypes.f_268722_, null, null); }

    public DamageSource fall() { return source(DamageTypes.FALL, null, null); }

    /**
     * Always the plain explosion type; the game picks player_explosion when both entities are
     * given.
     */
    public DamageSource explosion(Entity direct, Entity causing) { return source(DamageTypes.EXPLOSION, direct, causing); }
}
