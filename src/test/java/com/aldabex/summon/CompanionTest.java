/*
 * Drives a summoned companion on one shared server through experience from kills and feed, the
 * mana vessel, following and targeting, blocked friendly damage and griefing, a refused effect on
 * the owner while a summon is out, and saved data surviving a restart. Before each test,
 * freshSummon recalls any summon, empties the roster, removes every mob and summons a single
 * zombie as roster entry 1. The helpers record(), summon() and me() then refer to that zombie's
 * record, the active entity and its owner. The zombie's tier comes from the classification done
 * during the boot ticks.
 */
package com.aldabex.summon;

import static org.junit.jupiter.api.Assertions.*;

import com.aldabex.QmConfig;
import com.aldabex.arena.ArenaStorage;
import com.aldabex.bestiary.BestiaryStorage;
import com.aldabex.data.Behavior;
import com.aldabex.data.MonsterInstance;
import com.aldabex.data.MonsterStorage;
import com.aldabex.item.QmItems;
import com.aldabex.network.ActionPacket;
import com.aldabex.network.QmNetwork;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityMobGriefingEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.eventbus.api.Event;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Host;

/** Issue 7, companion rows: EXP from kills, feed and vessel, companion AI, friendly fire and grief guard,
 *  darkness shield, persistence. Each test starts from a fresh roster with one summoned zombie. */
class CompanionTest {
    static Host host;

    @BeforeAll
    static void boot() throws Exception {
        host = Host.boot(Files.createTempDirectory("aldabex"), false);
        host.tick(40); // the first sighting classifies the species: a zombie is T3 from here on
    }

    @AfterAll
    static void stop() { host.stop(); }

    @BeforeEach
    void freshSummon() {
        // Recalls any summon left by the previous test before its record is cleared.
        host.command("/qm recall");
        host.command("/qm clear");
        // No stray hunters from the start or an earlier test: each test brings its own mobs.
        for (Entity e : List.copyOf(host.server().m_129783_().allEntities())) if (e instanceof Mob) e.m_146870_();
        // Full owner health, since an earlier test may have left the owner hurt.
        host.player().m_21153_(20f);
        host.command("/qm add minecraft:zombie");
        // The zombie is roster entry 1 because the roster was just cleared.
        assertTrue(host.command("/qm summon 1").contains("summoned zombie"));
    }

    static UUID me() { return host.player().m_20148_(); }
    /**
     * Index 0 is the zombie from freshSummon; records a test adds later come after it.
     */
    static MonsterInstance record() { return MonsterStorage.get(host.server()).getAll(me()).get(0); }
    /**
     * Whatever entity the player has out now, which is no longer the zombie once a test summons
     * another.
     */
    static Mob summon() { return SummonService.getActiveEntity(host.player()); }

    @Test
    void killsGrantExp() {
        // The owner's own kill: a T3 victim is worth 4 + 3*6 = 22 to a T3 zombie; 60% of it = 13.
        assertEquals(3, record().getTier());
        Mob victim = host.spawn("minecraft:zombie");
        // At 0.5 health the owner's single blow kills, so the kill counts as the owner's.
        victim.m_21153_(0.5f);
        host.attack(victim);
        List<String> chat = host.chat();
        // 22 × 0.6 = 13.2 is stored as 13, against a level-1 step of 20.
        assertEquals(13, record().getExp(), chat.toString());
        assertTrue(chat.contains("[action bar] Zombie +13 EXP (13/20)"), chat.toString());

        // The summon's kill: the full 22; 13 + 22 = 35 crosses the level-1 step of 20 -> Lv2, 15 left.
        double hpBefore = summon().m_21051_(Attributes.f_22276_).m_22135_();
        Mob prey = host.spawn("minecraft:zombie");
        prey.m_21153_(1.5f);
        host.attack(prey); // the owner's blow (0.92 after armour) does not kill; the summon joins in
        assertEquals(13, record().getExp(), "no EXP for a mere hit");
        // Gives the summon 60 ticks to reach and finish the prey.
        host.tick(60);
        assertFalse(prey.m_6084_());
        assertEquals(2, record().getLevel());
        assertEquals(15, record().getExp());
        chat = host.chat();
        assertTrue(chat.contains("Zombie reached level 2!"), chat.toString());
        assertTrue(summon().m_21051_(Attributes.f_22276_).m_22135_() > hpBefore, "summon refreshed to Lv2 stats");
    }

    @Test
    void feedAndVessel() {
        ItemStack feed = new ItemStack(QmItems.MONSTER_FEED.get(), 3);
        host.hold(feed);
        // Using the feed raises the summoned zombie's record and consumes one of the three items.
        host.use();
        assertEquals(2, record().getLevel());
        assertEquals(5, record().getExp());  // 25 EXP: Lv1 -> Lv2 (20), 5 left
        assertEquals(2, feed.getCount());
        List<String> chat = host.chat();
        assertTrue(chat.contains("Zombie reached level 2!"), chat.toString());

        // Level 50 is the cap, so the next feed is refused.
        host.command("/qm setlevel 1 50");
        host.use();
        assertEquals(2, feed.getCount(), "refused at the cap, item kept");
        assertTrue(host.chat().contains("[action bar] Zombie is already at the maximum level"));

        ItemStack vessel = new ItemStack(QmItems.MANA_VESSEL.get(), 2);
        host.hold(vessel);
        int mana = record().getMana();
        // On the summon, the vessel lifts spell capacity to 2 and adds 50 mana, capped at the new
        // maximum.
        assertEquals(InteractionResult.SUCCESS, host.useOn(summon()));
        assertEquals(2, record().getMaxSpells());
        assertEquals(Math.min(mana + 50, record().getMaxMana()), record().getMana());
        assertEquals(1, vessel.getCount());
        assertTrue(host.chat().contains("Zombie can now hold 2 spells (max mana " + record().getMaxMana() + ")"));
        // A second vessel on the same summon fails and leaves the stack at one.
        assertEquals(InteractionResult.FAIL, host.useOn(summon()));
        assertEquals(1, vessel.getCount(), "full vessel: refused, item kept");

        host.command("/qm recall");
        host.chat();
        // With no summon out, the vessel is refused rather than used.
        host.use();
        assertEquals(1, vessel.getCount(), "no summon: refused, item kept");
        assertTrue(host.chat().contains("[action bar] You have no monster summoned"));
    }

    @Test
    void companionAi() {
        Mob pet = summon();
        // Follows: the owner walks 15 blocks away; the pet closes in.
        host.player().m_6021_(15, 64, 0);
        host.tick(60);
        assertTrue(pet.m_20270_(host.player()) < 10, "follows, at " + pet.m_20270_(host.player()));

        // Never targets its owner (or any player).
        pet.m_6710_(host.player());
        assertNotSame(host.player(), pet.m_5448_());

        // The owner's blow on a sturdy cow makes it the summon's foe.
        Mob cow = host.spawn("minecraft:cow");
        // Max and current health of 1000 keep the cow alive through the owner's hit and the
        // summon's attacks for the rest of the test.
        cow.m_21051_(Attributes.f_22276_).m_22100_(1000);
        cow.m_21153_(1000);
        host.attack(cow);
        // Up to 20 single ticks, stopping as soon as the target becomes the cow.
        for (int i = 0; i < 20 && pet.m_5448_() != cow; i++) host.tick(1); // its own goals may hold the slot a tick
        assertSame(cow, pet.m_5448_());

        // A hostile skeleton hunts the owner; the summon takes the owner's attacker as its target
        // (over the cow, still alive) and hits it for its ATTACK_DAMAGE (3, less the skeleton's 0 armour).
        Mob foe = host.spawn("minecraft:skeleton");
        float ownerHp = host.player().m_21223_();
        // Ticks until the owner loses health, at most 200, so the skeleton has landed a hit and is
        // recorded as the owner's attacker.
        for (int i = 0; i < 200 && host.player().m_21223_() == ownerHp; i++) host.tick(1); // it targets now and then
        assertSame(foe, host.player().m_21188_());
        // One tick for the summon to react to the owner's attacker.
        host.tick(1);
        assertSame(foe, pet.m_5448_());
        host.tick(40);
        double dmg = pet.m_21051_(Attributes.f_22281_).m_22135_();
        assertEquals(3.0, dmg);
        // The test takes 20 as the skeleton's starting health. The loss must be a whole multiple
        // of 3: a loss of 9 gives round(3) × 3 = 9, while 7.5 would round to 9 and fail.
        float lost = 20 - foe.m_21223_();
        assertTrue(lost >= 3 && Math.abs(lost - 3 * Math.round(lost / 3)) < 1e-4, "whole hits of 3, lost " + lost);
        assertNotSame(host.player(), pet.m_5448_());
    }

    @Test
    void passiveBrainPetDropsItsTargetForGood() {
        // The warden becomes roster entry 2 and is summoned in the zombie's place.
        host.command("/qm add minecraft:warden");
        host.command("/qm recall");
        host.command("/qm summon 2");
        Mob warden = summon();
        Mob cow = host.spawn("minecraft:cow");
        // A million health keeps the cow alive while the warden attacks it.
        cow.m_21051_(Attributes.f_22276_).m_22100_(1e6);
        cow.m_21153_(1e6f);
        host.attack(cow);
        host.tick(10); // kept on the cow, the warden grows angry at it
        assertSame(cow, warden.m_5448_());

        List<LivingEntity> taken = new ArrayList<>();
        // Records any later attempt by the warden to take the cow as its target.
        MinecraftForge.EVENT_BUS.addListener((LivingChangeTargetEvent e) -> {
            if (e.getEntity() == warden && e.getNewTarget() == cow) taken.add(cow);
        });
        // Switches the behaviour through the server's action packet, addressed by the warden's
        // monster id.
        QmNetwork.toServer(ActionPacket.behavior(SummonService.getMonsterIdOf(warden), Behavior.PASSIVE));
        host.tick(20);
        assertNull(warden.m_5448_());
        // An empty list means the warden never took the cow back in those 20 ticks, so PASSIVE
        // drops the target for good, not just for one tick.
        assertEquals(List.of(), taken);
    }

    @Test
    void friendlyFireAndGriefGuard() {
        Mob pet = summon();
        float petHp = pet.m_21223_(), ownerHp = host.player().m_21223_();
        host.attack(pet);
        assertEquals(petHp, pet.m_21223_(), "owner's hit on its summon cancelled");
        pet.m_7327_(host.player());
        assertEquals(ownerHp, host.player().m_21223_(), "summon's hit on its owner cancelled");

        // The block under the summon, at y 63, must survive the power-2 explosion the summon
        // causes at y 64.
        BlockPos below = BlockPos.m_274561_(pet.m_20185_(), 63, pet.m_20189_());
        host.player().m_9236_().explode(pet, pet.m_20185_(), 64, pet.m_20189_(), 2f);
        assertFalse(host.player().m_9236_().m_8055_(below).m_60795_(), "summon's blast breaks no block");

        EntityMobGriefingEvent grief = new EntityMobGriefingEvent(pet);
        // With PREVENT_GRIEFING on, the guard answers the griefing event with DENY.
        MinecraftForge.EVENT_BUS.post(grief);
        assertEquals(Event.Result.DENY, grief.getResult());
        // The setting is restored before the assertion, so a failure cannot leave griefing allowed
        // for later tests.
        QmConfig.PREVENT_GRIEFING.set(false);
        EntityMobGriefingEvent allowed = new EntityMobGriefingEvent(pet);
        MinecraftForge.EVENT_BUS.post(allowed);
        QmConfig.PREVENT_GRIEFING.set(true);
        assertNotEquals(Event.Result.DENY, allowed.getResult());
    }

    @Test
    void darknessShield() {
        // While the zombie is out, the effect is refused: adding it returns false and the owner
        // ends up without it.
        assertFalse(host.player().m_7292_(new MobEffectInstance(MobEffects.f_216964_, 200, 0)));
        assertFalse(host.player().hasEffect(MobEffects.f_216964_));
        host.command("/qm recall");
        // After recall the same effect is accepted, so the shield depends on an active summon.
        assertTrue(host.player().m_7292_(new MobEffectInstance(MobEffects.f_216964_, 200, 0)));
    }

    @Test
    void persistence() {
        // Level, trait, arena loss and bestiary kill give each of the three stores data to save.
        host.command("/qm setlevel 1 7");
        host.command("/qm settrait 1 aldabex:sharp_claws 1");
        // Starting and then forfeiting records one loss.
        host.command("/qm arena start");
        host.command("/qm arena forfeit");
        assertEquals(1, ArenaStorage.get(host.server()).get(me()).losses);
        Mob cow = host.spawn("minecraft:cow");
        cow.m_21153_(0.5f);
        host.attack(cow);
        assertTrue(BestiaryStorage.get(host.server()).defeatedSpecies(me()).contains(new ResourceLocation("minecraft:cow")));
        // Recalled before the snapshot, so no active summon is part of the state compared after
        // the restart.
        host.command("/qm recall");
        List<CompoundTag> before = saved();
        List<String> list = host.command("/qm list");

        host.restart();
        // The three stores serialise to exactly the same tags after the restart.
        assertEquals(before, saved());
        assertEquals(7, record().getLevel());
        assertEquals(1, record().getTraitRank(new ResourceLocation("aldabex:sharp_claws")));
        assertEquals(list, host.command("/qm list"));
        // The new start classifies the species again at the first sighting, as at boot.
        host.spawn("minecraft:cow");
        host.tick(40);
    }

    /**
     * Serialises the roster, arena and bestiary stores, in that order, into fresh tags for
     * comparison.
     */
    static List<CompoundTag> saved() {
        return List.of(MonsterStorage.get(host.server()).m_7176_(new CompoundTag()),
                ArenaStorage.get(host.server()).m_7176_(new CompoundTag()),
                BestiaryStorage.get(host.server()).m_7176_(new CompoundTag()));
    }
}
