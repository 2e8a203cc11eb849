package com.aldabex.level;

import com.aldabex.arena.ArenaService;
import com.aldabex.data.MonsterInstance;
import com.aldabex.data.MonsterStorage;
import com.aldabex.summon.SummonService;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Grants EXP to the owner's summoned monster on kills.
 *
 * A kill by the summoned monster gives full EXP; a kill by the player themselves gives
 * {@link #OWNER_KILL_RATIO} of it. Other killers give nothing.
 *
 * Never awarded: players, summons, owned monsters, arena foes, or kills farther than
 * {@link #SHARE_RANGE} from the active summon.
 */
public class ExpHandler {

    /** Share of the EXP when the player made the kill themselves. */
    private static final float OWNER_KILL_RATIO = 0.6F;

    /** Max distance in blocks between the active summon and the victim. */
    private static final double SHARE_RANGE = 32.0D;

    /**
     * Runs on every living death, so cheap exits come first. Client-side deaths, player victims,
     * arena foes and summons never award EXP.
     */
    @SubscribeEvent
    public void onDeath(LivingDeathEvent event) {
        LivingEntity victim = event.getEntity();
        // Skips the client-side copy of the event so EXP is granted once, on the server only.
        if (victim.m_9236_().m_5776_() || victim instanceof Player) return;
        if (ArenaService.isFoe(victim) || SummonService.isSummoned(victim)) return;

        MinecraftServer server = victim.m_20194_();
        if (server == null) return;

        // Uses the attacking entity of the damage source, not the direct one, so a projectile's
        // shooter counts as the killer.
        Entity killer = event.getSource().m_7639_();
        if (killer == null) return;
        // A victim that has an owner is someone's monster; killing it earns nothing.
        if (SummonService.getOwnerOf(victim) != null) return; // owned victims earn nothing

        // Who earns, and how much of it.
        ServerPlayer owner = null;
        // Full EXP when the killer is a summon. A player's own kill drops to OWNER_KILL_RATIO
        // below.
        float ratio = 1.0F;
        // A summon killer is credited to its owner, looked up by UUID. This is null if the owner
        // is offline.
        UUID ownerId = SummonService.getOwnerOf(killer);
        if (ownerId != null) {
            owner = server.m_6846_().m_11259_(ownerId);
        } else if (killer instanceof ServerPlayer sp) {
            owner = sp;
            ratio = OWNER_KILL_RATIO;
        }
        // Any other killer, such as an unowned mob or an offline owner's summon, ends here.
        if (owner == null) return;

        MonsterStorage storage = MonsterStorage.get(server);
        // EXP goes to the stored record of the owner's summoned monster. With no monster summoned,
        // nothing is awarded.
        MonsterInstance m = storage.getSummoned(owner.m_20148_());
        if (m == null) return;

        // When no live entity is found, the range check is skipped and the stored monster still
        // earns.
        Mob mob = SummonService.getActiveEntity(owner);
        // The active summon must be near the victim for the kill to count.
        if (mob != null && mob.m_20280_(victim) > (SHARE_RANGE * SHARE_RANGE)) return;

        int before = m.getLevel();
        int base = LevelService.expFromKill(m, victim);
        // Example: a base of 26 for a player kill gives round(26 * 0.6) = round(15.6) = 16.
        int awarded = Math.round(base * ratio);
        int gained = LevelService.grant(m, awarded);
        // Marks the storage dirty so the changed level and EXP are saved.
        storage.m_77762_();

        // With one or more levels gained, a chat message is sent. Otherwise the actionbar shows
        // progress.
        if (gained > 0) {
            owner.m_213846_(Component.m_237110_("msg.aldabex.level_up",
                            m.getDisplayComponent(), m.getLevel())
                    .m_130940_(ChatFormatting.GREEN));
            // Apply the new level to the live summon.
            if (mob != null) SummonService.refresh(mob, m);
        } else {
            // Progress goes to the actionbar.
            owner.m_5661_(Component.m_237110_("msg.aldabex.exp_gain",
                            m.getDisplayComponent(), awarded,
                            LevelService.progress(m))
                    .m_130940_(ChatFormatting.DARK_GRAY), true);
        }
    }
}
