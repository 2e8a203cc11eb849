/*
 * Boots one shared server for the class, then checks capture end to end: mobs are spawned, given a
 * lure value and beaten to death by the player or by a summon, after which the player's stored
 * roster and chat lines are checked. The first test runs through the cases that should add a
 * monster and those that should not, keeping a running roster count, so its steps depend on their
 * order. The second checks how lure meat items set the lure value and when an item is used up.
 * Both tests first drain the chat buffer so their assertions see only their own lines.
 */
package com.aldabex.capture;

import static org.junit.jupiter.api.Assertions.*;

import com.aldabex.QmConfig;
import com.aldabex.arena.ArenaService;
import com.aldabex.data.MonsterInstance;
import com.aldabex.data.MonsterInstance.Stat;
import com.aldabex.data.MonsterStorage;
import com.aldabex.item.QmItems;
import com.aldabex.species.SpeciesDefinition;
import com.aldabex.species.SpeciesRegistry;
import com.aldabex.summon.SummonService;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Capture: a defeated mob joins its killer (or its killer's owner), and lure meat raises the chance. */
class CaptureTest {
    /**
     * Created once in boot and stopped in stop, so roster and config changes made by one test are
     * still there in the other.
     */
    static Host host;

    @BeforeAll
    static void boot() throws Exception {
        // A fresh temporary directory gives each run its own world.
        host = Host.boot(Files.createTempDirectory("capture"), false);
        // The start's wild mobs would otherwise fight the summon and be captured by it.
        for (Entity e : new ArrayList<>(host.server().m_129783_().allEntities())) if (e instanceof Mob) e.m_146870_();
    }

    @AfterAll
    static void stop() { host.stop(); }

    /** The player hits the mob until it dies, one hit per 11 ticks (past the hurt cooldown). */
    static void kill(Mob victim) {
        // The 400-hit cap turns a mob that never dies into an assertion failure rather than an
        // endless loop.
        for (int i = 0; i < 400 && !victim.isGone(); i++) { host.attack(victim); host.tick(11); }
        assertTrue(victim.isGone(), victim + " did not die");
    }

    /** The summon hits the mob until it dies. */
    static void killBy(Mob killer, Mob victim) {
        // Same 400-round cap as kill, but the hit comes from the killer mob, so the kill is
        // credited to it and not to the player.
        for (int i = 0; i < 400 && !victim.isGone(); i++) { killer.m_7327_(victim); host.tick(11); }
        assertTrue(victim.isGone(), victim + " did not die");
    }

    /** A spawned mob lured to 4.0: with the multiplier 10, any tier 1-2 roll is at least 1.2, so it cannot miss. */
    static Mob lured(String id) {
        Mob mob = host.spawn(id);
        // The lure is set directly rather than by using an item, so these capture checks do not
        // depend on the item behaviour tested in lureMeatRaisesTheMultiplierOnce.
        CaptureLure.set(mob, 4f);
        return mob;
    }

    static List<MonsterInstance> roster() {
        // Reads the player's stored monsters by UUID from server-side storage, so captures show up
        // without opening any screen.
        return MonsterStorage.get(host.server()).getAll(host.player().m_20148_());
    }

    @Test
    void defeatedMobJoinsItsKillerUnlessGuarded() {
        // Drains chat lines left over from boot or the other test, so the join-message checks see
        // only this test's lines.
        host.chat();
        QmConfig.CAPTURE_RATE.set(10.0);
        Mob cow = lured("minecraft:cow");
        // Resolved before the kill, while the cow still exists; its definition is the reference
        // for the stored stats below.
        SpeciesDefinition def = SpeciesRegistry.resolve(cow);
        kill(cow);
        assertTrue(host.chat().contains("Cow has joined you!"));
        MonsterInstance m = roster().get(0);
        assertEquals("minecraft:cow", m.getSpecies().toString());
        assertEquals(1, def.tier);
        assertEquals(def.tier, m.getTier());
        assertEquals(def.baseHp, m.getBaseStat(Stat.HP));
        assertEquals(def.baseAtk, m.getBaseStat(Stat.ATK));
        assertEquals(def.baseDef, m.getBaseStat(Stat.DEF));
        assertEquals(def.baseSpd, m.getBaseStat(Stat.SPD));
        // Magic is compared with 0 directly rather than with a definition field.
        assertEquals(0f, m.getBaseStat(Stat.MAG));
        assertEquals(def.innateTrait, m.getInnateTrait());
        assertTrue(m.getParentSpecies().isEmpty());
        assertNull(m.getEntityData());
        // The list line shows the fresh capture as entry 1, with 0 of 20 experience and the IDLE
        // state.
        assertTrue(host.command("/qm list").contains(" 1. " + m + "  exp 0/20  [IDLE]"));

        // A summon's kill credits its owner.
        host.command("/qm add minecraft:ravager 4");
        // The ravager is #2 because the captured cow holds #1.
        host.command("/qm setlevel 2 99");
        host.command("/qm summon 2");
        Mob summon = SummonService.getActiveEntity(host.player());
        killBy(summon, lured("minecraft:cow"));
        assertTrue(host.chat().contains("Cow has joined you!"));
        // Three entries: the first cow, the ravager, and this cow, credited to the player through
        // the summon.
        assertEquals(3, roster().size());

        // An arena foe killed by the summon never joins.
        host.command("/qm arena start");
        Mob foe = null;
        // Polls up to 100 single ticks for the first entity that ArenaService reports as a foe,
        // since it does not exist straight after the start command.
        for (int i = 0; i < 100 && foe == null; i++) {
            host.tick(1);
            foe = (Mob) host.server().m_129783_().allEntities().stream().filter(ArenaService::isFoe).findFirst().orElse(null);
        }
        // Lured to the same 4.0 as the wild cows, so if it joined, that would come from the arena
        // rules and not from a lucky roll.
        CaptureLure.set(foe, 4f);
        killBy(summon, foe);
        host.command("/qm arena forfeit");

        // A summon never joins: players cannot hit summons, so only a duel kills one with credit.
        ServerPlayer rival = host.server().m_6846_().join("Rival", 4);
        host.server().runCommand(rival, "/qm add minecraft:cow");
        host.server().runCommand(rival, "/qm summon 1");
        Mob rivalCow = SummonService.getActiveEntity(rival);
        CaptureLure.set(rivalCow, 4f);
        host.command("/qm arena challenge Rival");
        host.server().runCommand(rival, "/qm arena accept");
        // The rival's cow is lured like the others, so only the rule about summons keeps it off
        // the roster.
        killBy(summon, rivalCow);

        // A boss and an excluded species never join.
        kill(host.spawn("minecraft:elder_guardian"));
        Mob pig = lured("minecraft:pig");
        // The pig is lured first and excluded afterwards; the list is saved and every COMMON
        // config is reloaded through the mod bus so that the exclusion is in effect before the pig
        // dies.
        QmConfig.ENTITY_EXCLUDED.set(List.of("minecraft:pig"));
        QmConfig.ENTITY_EXCLUDED.save();
        for (ModConfig c : ModLoadingContext.get().getConfigs()) if (c.getType() == ModConfig.Type.COMMON) c.reload(host.modBus());
        kill(pig);
        // With the multiplier 0 nothing joins.
        QmConfig.CAPTURE_RATE.set(0.0);
        kill(lured("minecraft:cow"));

        // Still three: the arena foe, the rival's summon, the boss, the excluded pig and the cow
        // killed at multiplier 0 added nothing; the message prints the roster if this fails.
        assertEquals(3, roster().size(), roster().toString());
        // No join message may appear after the drain that followed the summon's capture.
        assertFalse(host.chat().stream().anyMatch(l -> l.contains("has joined you")));
    }

    @Test
    void lureMeatRaisesTheMultiplierOnce() {
        host.chat();
        // The wither is only here as a mob that lure meat does not affect.
        Mob zombie = host.spawn("minecraft:zombie");
        Mob wither = host.spawn("minecraft:wither");
        // A stack of three, kept by reference so its count can be read after each use.
        ItemStack lure = new ItemStack(QmItems.LURE_MEAT.get(), 3);
        host.hold(lure);
        host.useOn(zombie);
        // Plain lure meat sets the value to 2.0 and uses one item, taking the stack from 3 to 2.
        assertEquals(2.0f, CaptureLure.get(zombie));
        assertEquals(2, lure.getCount());
        host.hold(new ItemStack(QmItems.PRIME_LURE_MEAT.get(), 1));
        host.useOn(zombie);
        // Prime lure meat raises an already lured mob from 2.0 to 4.0.
        assertEquals(4.0f, CaptureLure.get(zombie));
        host.hold(lure);
        host.useOn(zombie);
        // At 4.0 the plain lure is refused rather than used: the value stays 4.0 and the stack
        // stays at 2.
        assertEquals(4.0f, CaptureLure.get(zombie));
        assertEquals(2, lure.getCount());
        // The wither refuses the lure too, and again no item is taken.
        host.useOn(wither);
        assertEquals(2, lure.getCount());
        assertEquals(List.of("[action bar] Zombie is lured! Capture chance x2.0",
                "[action bar] Zombie is lured! Capture chance x4.0",
                "[action bar] Zombie is already lured (capture chance x4.0)",
                "[action bar] Lure meat has no effect on Wither"), host.chat());
        // The main-hand stack is the same object that was held, so the refused uses did not
        // replace it.
        assertSame(lure, host.player().m_21120_(InteractionHand.MAIN_HAND));
        // Both mobs are cleared from the shared world before the test ends.
        zombie.m_146870_();
        wither.m_146870_();
    }
}
