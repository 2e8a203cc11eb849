/*
 * Fills each player's bestiary from two paths: kills, through onDeath, and periodic line-of-sight
 * scans, through onPlayerTick. Both check candidates with ArenaService, SummonService and
 * EntityFilter before writing to BestiaryStorage. A kill also recomputes the player's defeated set
 * and announces any newly revealed fusion recipes. recordFusion is the entry point for monsters
 * produced by fusion. Chat text is built from translation keys, falling back to the raw species id
 * when no entity type exists.
 */
package com.aldabex.bestiary;

import com.aldabex.arena.ArenaService;
import com.aldabex.data.MonsterInstance;
import com.aldabex.fusion.FusionRecipe;
import com.aldabex.fusion.FusionRecipes;
import com.aldabex.species.EntityFilter;
import com.aldabex.species.SpeciesDefinition;
import com.aldabex.species.SpeciesRegistry;
import com.aldabex.summon.KillCredit;
import com.aldabex.summon.SummonService;

import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Fills the bestiary from periodic sightings of nearby mobs and from kills.
 * Owned and summoned mobs and arena foes are skipped.
 */
public class BestiaryHandler {

    private static final int SCAN_INTERVAL = 40;   // ~2s
    private static final double SIGHT_RANGE = 24.0;
    private static final int MAX_PER_SCAN = 6;      // new entries per scan

    /** Records a player's kill of an allowed, non-arena, non-summoned mob. */
    @SubscribeEvent
    public void onDeath(LivingDeathEvent event) {
        LivingEntity victim = event.getEntity();
        // The level flag ends the handler early, so recording happens only on the side that passes
        // this check.
        if (victim.m_9236_().f_46443_) return;
        // KillCredit decides which player earns the kill. A null result means no player gets
        // credit, and nothing is recorded.
        ServerPlayer killer = KillCredit.of(event.getSource());
        if (killer == null || victim instanceof Player) return;
        if (ArenaService.isFoe(victim) || SummonService.isSummoned(victim)) {
            return;
        }
        // The entity type's registry id is the bestiary key, so every mob of the same type shares
        // one entry.
        ResourceLocation id = BuiltInRegistries.f_256780_.m_7981_(victim.m_6095_());
        if (!EntityFilter.isAllowed(id)) return;
        SpeciesDefinition def = SpeciesRegistry.resolve(victim);
        BestiaryStorage store = BestiaryStorage.get(killer.f_8924_);
        // recordDefeated is true only on the first defeat of this species, so the message appears
        // once per species.
        if (store.recordDefeated(killer.m_20148_(), id, def)) {
            notify(killer, victim.m_6095_(), def.tier, "msg.aldabex.bestiary.defeated");
        }
        // A new defeat may reveal fusion recipes.
        announceRecipes(killer, store);
    }

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        // The player's own tick counter is used, so each player scans every 40 ticks at a phase
        // set by when that counter started.
        if (player.f_19797_ % SCAN_INTERVAL != 0) return;

        // The search area is the player's box grown by 24 in every direction. It is a box, so mobs
        // in its corners lie farther than 24 blocks away.
        List<Mob> nearby = player.m_284548_().m_45976_(
                Mob.class, player.m_20191_().m_82400_(SIGHT_RANGE));
        if (nearby.isEmpty()) return;

        BestiaryStorage store = BestiaryStorage.get(player.f_8924_);
        int added = 0;
        for (Mob mob : nearby) {
            // Only newly recorded species count toward the cap. Mobs past the cap are left for a
            // later scan.
            if (added >= MAX_PER_SCAN) break;
            if (SummonService.getOwnerOf(mob) != null) continue; // owned mobs are skipped
            if (ArenaService.isFoe(mob)) continue;
            ResourceLocation id = BuiltInRegistries.f_256780_.m_7981_(mob.m_6095_());
            if (!EntityFilter.isAllowed(id)) continue;
            // Mobs out of sight are skipped for this scan only and can be recorded on a later one.
            if (!player.m_142582_(mob)) continue; // only mobs in line of sight
            SpeciesDefinition def = SpeciesRegistry.resolve(mob);
            // Sightings pass authoritative=true, so seeing a real mob replaces a provisional
            // entry's estimated stats.
            if (store.recordSeen(player.m_20148_(), id, def, true)) {
                notify(player, mob.m_6095_(), def.tier, "msg.aldabex.bestiary.seen");
                added++;
            }
        }
    }

    /** Records a fused monster's species and tells the player when it is new. */
    public static void recordFusion(ServerPlayer player, MonsterInstance child) {
        BestiaryStorage store = BestiaryStorage.get(player.f_8924_);
        // recordFused returns false for any species the player already has, including provisional
        // entries, so no message is sent.
        if (!store.recordFused(player.m_20148_(), child)) return;
        // A fused species may have no entity type. In that case the raw id string is shown instead
        // of a translated name.
        EntityType<?> type = SpeciesRegistry.typeOf(child.getSpecies());
        player.m_5661_(
                Component.m_237110_("msg.aldabex.bestiary.seen",
                        type == null ? Component.m_237113_(child.getSpecies().toString())
                                : type.m_20676_(),
                        child.getTier())
                        .m_130940_(ChatFormatting.DARK_AQUA), true);
    }

    /** Announce each recipe revealed by the defeated species, once per player. */
    private void announceRecipes(ServerPlayer player, BestiaryStorage store) {
        Set<ResourceLocation> defeated = store.defeatedSpecies(player.m_20148_());
        // revealedFor receives the player's full defeated set, so recipes revealed by earlier
        // kills are also reconsidered here.
        for (FusionRecipe r : FusionRecipes.revealedFor(defeated)) {
            if (!store.markRecipeAnnounced(player.m_20148_(), r.id)) continue;
            player.m_213846_(
                    Component.m_237110_("msg.aldabex.recipe_found",
                            nameOf(r.result), ingredientText(r))
                            .m_130940_(ChatFormatting.GOLD));
        }
    }

    /** "A ×N" for more than two identical ingredients, "A + B" otherwise. */
    private Component ingredientText(FusionRecipe r) {
        List<ResourceLocation> parts = r.ingredients();
        ResourceLocation first = parts.get(0);
        boolean uniform = true;
        for (ResourceLocation p : parts) {
            if (!p.equals(first)) {
                uniform = false;
                break;
            }
        }
        // Worked cases: [x, x, x] gives "X ×3"; [x, x] gives "X + X", because a size of 2 does not
        // pass the check; [x, y, x] gives "X + Y + X".
        if (uniform && parts.size() > 2) {
            return Component.m_237119_().m_7220_(nameOf(first))
                    .m_7220_(Component.m_237113_(" ×" + parts.size()));
        }
        MutableComponent out = Component.m_237119_();
        for (int i = 0; i < parts.size(); i++) {
            if (i > 0) out.m_7220_(Component.m_237113_(" + "));
            out.m_7220_(nameOf(parts.get(i)));
        }
        return out;
    }

    private Component nameOf(ResourceLocation id) {
        EntityType<?> type = SpeciesRegistry.typeOf(id);
        // Falls back to the id string when SpeciesRegistry has no entity type for it.
        return type == null ? Component.m_237113_(id.toString()) : type.m_20676_();
    }

    private void notify(ServerPlayer player, EntityType<?> type,
                        int tier, String key) {
        player.m_5661_(
                Component.m_237110_(key, type.m_20676_(), tier)
                        .m_130940_(ChatFormatting.DARK_AQUA), true);
    }
}
