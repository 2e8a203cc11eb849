package com.aldabex.summon;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Blocks the darkness effect on a player while a summoned mob is close by. If an unowned Warden is
 * in the wider search box, the effect is left alone so the Warden keeps its darkness.
 */
public class EffectGuard {

    /** Distance within which a summoned mob counts as the likely source. */
    private static final double OURS_RANGE = 24.0;
    /** Search radius around the player for summons and Wardens. */
    private static final double WILD_RANGE = 32.0;

    private static final ResourceLocation WARDEN = new ResourceLocation("minecraft", "warden");

    @SubscribeEvent
    public void onEffectApplicable(MobEffectEvent.Applicable event) {
        // Only the server decides; client-side checks are left untouched.
        if (!(event.getEntity() instanceof Player player) || player.m_9236_().m_5776_()) {
            return;
        }
        MobEffect effect = event.getEffectInstance().m_19544_();
        if (effect != MobEffects.f_216964_) {
            return;
        }

        Level level = player.m_9236_();
        // Searches the wider radius so a Warden up to 32 blocks away is still seen, even though
        // summons count only within 24.
        AABB box = player.m_20191_().m_82400_(WILD_RANGE);
        boolean ours = false;
        for (Mob mob : level.m_45976_(Mob.class, box)) {
            if (SummonService.getOwnerOf(mob) != null) {
                // Compares squared distance with 24 squared (576) to avoid a square root.
                if (mob.m_20280_(player) <= OURS_RANGE * OURS_RANGE) {
                    ours = true;
                }
            } else if (WARDEN.equals(BuiltInRegistries.f_256780_.m_7981_(mob.m_6095_()))) {
                // Any unowned Warden in range wins over nearby summons, so the effect is allowed
                // even if a summon was already found.
                return;
            }
        }

        // With no summon within 24 blocks the result stays at its default, leaving the decision to
        // other handlers.
        if (ours) {
            event.setResult(Event.Result.DENY);
        }
    }
}
