package com.aldabex.summon;

import static org.junit.jupiter.api.Assertions.*;

import com.aldabex.QmConfig;
import com.aldabex.arena.ArenaStorage;
import com.aldabex.bestiary.BestiaryStorage;
import com.aldabex.data.MonsterInstance;
import com.aldabex.data.MonsterStorage;
import com.aldabex.item.QmItems;

import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityMobGriefingEvent;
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
    }

    @AfterAll
    static void stop() { host.stop(); }

    @BeforeEach
    void freshSummon() {
        host.command("/qm recall");
        host.command("/qm clear");
        host.command("/qm add minecraft:zombie");
        assertTrue(host.command("/qm summon 1").contains("summoned zombie"));
    }

    static UUID me() { return host.player().m_20148_(); }
    static MonsterInstance record() { return MonsterStorage.get(host.server()).getAll(me()).get(0); }
    static Mob summon() { return SummonService.getActiveEntity(host.player()); }

    @Test
    void killsGrantExp() {
        // The owner's own kill: a tier-1 victim is worth 10 to a tier-1 zombie, 60% of it = 6.
        Mob victim = host.spawn("minecraft:zombie");
        victim.m_21153_(1f);
        host.attack(victim);
        assertEquals(6, record().getExp());
        assertTrue(host.chat().contains("[action bar] zombie +6 EXP (6/20)"));

        // The summon's kill: full 10, crossing the level-1 step of 20 (6 + 10 + 10 = 26 -> Lv2, 6 left).
        host.command("/qm addexp 1 10");
        double hpBefore = summon().m_21051_(Attributes.f_22276_).m_22135_();
        Mob prey = host.spawn("minecraft:zombie");
        prey.m_21153_(1f);
        summon().m_6710_(prey);
        host.tick(60);
        assertFalse(prey.m_6084_());
        assertEquals(2, record().getLevel());
        assertEquals(6, record().getExp());
        assertTrue(host.chat().contains("zombie reached level 2!"));
        assertTrue(summon().m_21051_(Attributes.f_22276_).m_22135_() > hpBefore, "summon refreshed to Lv2 stats");
    }

    @Test
    void feedAndVessel() {
        ItemStack feed = new ItemStack(QmItems.MONSTER_FEED.get(), 3);
        host.hold(feed);
        host.use();
        assertEquals(2, record().getLevel());
        assertEquals(5, record().getExp());  // 25 EXP: Lv1 -> Lv2 (20), 5 left
        assertEquals(2, feed.m_41613_());
        assertTrue(host.chat().contains("zombie reached level 2!"));

        host.command("/qm setlevel 1 50");
        host.use();
        assertEquals(2, feed.m_41613_(), "refused at the cap, item kept");
        assertTrue(host.chat().contains("[action bar] zombie is already at the maximum level"));

        ItemStack vessel = new ItemStack(QmItems.MANA_VESSEL.get(), 2);
        host.hold(vessel);
        int mana = record().getMana();
        assertEquals(InteractionResult.SUCCESS, host.useOn(summon()));
        assertEquals(2, record().getMaxSpells());
        assertEquals(Math.min(mana + 50, record().getMaxMana()), record().getMana());
        assertEquals(1, vessel.m_41613_());
        assertTrue(host.chat().contains("zombie can now hold 2 spells (max mana " + record().getMaxMana() + ")"));
        assertEquals(InteractionResult.FAIL, host.useOn(summon()));
        assertEquals(1, vessel.m_41613_(), "full vessel: refused, item kept");

        host.command("/qm recall");
        host.chat();
        host.use();
        assertEquals(1, vessel.m_41613_(), "no summon: refused, item kept");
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
        assertNull(pet.m_5448_());

        // Takes the owner's attacker as its target and hits it for its ATTACK_DAMAGE.
        Mob foe = host.spawn("minecraft:skeleton");
        foe.m_6021_(host.player().m_20185_() + 2, 64, 0);
        foe.m_7327_(host.player());
        host.tick(1);
        assertSame(foe, pet.m_5448_());
        float hp = foe.m_21223_();
        host.tick(40);
        double dmg = pet.m_21051_(Attributes.f_22281_).m_22135_();
        assertTrue(hp - foe.m_21223_() >= dmg, "foe took " + (hp - foe.m_21223_()) + ", attack " + dmg);
        assertNotSame(host.player(), pet.m_5448_());
    }

    @Test
    void friendlyFireAndGriefGuard() {
        Mob pet = summon();
        float petHp = pet.m_21223_(), ownerHp = host.player().m_21223_();
        host.attack(pet);
        assertEquals(petHp, pet.m_21223_(), "owner's hit on its summon cancelled");
        pet.m_7327_(host.player());
        assertEquals(ownerHp, host.player().m_21223_(), "summon's hit on its owner cancelled");

        BlockPos below = BlockPos.m_274561_(pet.m_20185_(), 63, pet.m_20189_());
        host.player().m_9236_().explode(pet, pet.m_20185_(), 64, pet.m_20189_(), 2f);
        assertFalse(host.player().m_9236_().m_8055_(below).m_60795_(), "summon's blast breaks no block");

        EntityMobGriefingEvent grief = new EntityMobGriefingEvent(pet);
        MinecraftForge.EVENT_BUS.post(grief);
        assertEquals(Event.Result.DENY, grief.getResult());
        QmConfig.PREVENT_GRIEFING.set(false);
        EntityMobGriefingEvent allowed = new EntityMobGriefingEvent(pet);
        MinecraftForge.EVENT_BUS.post(allowed);
        QmConfig.PREVENT_GRIEFING.set(true);
        assertNotEquals(Event.Result.DENY, allowed.getResult());
    }

    @Test
    void darknessShield() {
        assertFalse(host.player().m_7292_(new MobEffectInstance(MobEffects.f_216964_, 200, 0)));
        assertFalse(host.player().hasEffect(MobEffects.f_216964_));
        host.command("/qm recall");
        assertTrue(host.player().m_7292_(new MobEffectInstance(MobEffects.f_216964_, 200, 0)));
    }

    @Test
    void persistence() {
        host.command("/qm setlevel 1 7");
        host.command("/qm settrait 1 aldabex:sharp_claws 1");
        host.command("/qm arena start");
        host.command("/qm arena forfeit");
        assertEquals(1, ArenaStorage.get(host.server()).get(me()).losses);
        Mob cow = host.spawn("minecraft:cow");
        cow.m_21153_(1f);
        host.attack(cow);
        assertTrue(BestiaryStorage.get(host.server()).defeatedSpecies(me()).contains(new ResourceLocation("minecraft:cow")));
        host.command("/qm recall");
        List<CompoundTag> before = saved();

        host.restart();
        assertEquals(before, saved());
        assertEquals(7, record().getLevel());
        assertEquals(1, record().getTraitRank(new ResourceLocation("aldabex:sharp_claws")));
        assertTrue(host.command("/qm list").contains(" 1. zombie (T1 Lv7 minecraft:zombie)  exp 0/" + (15 + 35 + 12) + "  [IDLE]"));
    }

    static List<CompoundTag> saved() {
        return List.of(MonsterStorage.get(host.server()).m_7176_(new CompoundTag()),
                ArenaStorage.get(host.server()).m_7176_(new CompoundTag()),
                BestiaryStorage.get(host.server()).m_7176_(new CompoundTag()));
    }
}
