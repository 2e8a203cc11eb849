package com.aldabex.summon;

import static org.junit.jupiter.api.Assertions.*;

import com.aldabex.client.ClientSummonData;
import com.aldabex.data.Behavior;
import com.aldabex.data.MonsterInstance;
import com.aldabex.data.MonsterInstance.State;
import com.aldabex.data.MonsterInstance.Stat;
import com.aldabex.data.MonsterStorage;
import com.aldabex.data.Personality;
import com.aldabex.network.ActionPacket;
import com.aldabex.network.ActionPacket.Action;
import com.aldabex.network.QmNetwork;
import java.nio.file.Files;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import standin.Host;

/** Issue 7, rows 1-6: roster admin, editing, summoning, room actions, downed/revive, cleanup. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class) // the row order; no ticks before rosterAdmin
class RosterAndSummonTest {
    static Host host;

    @BeforeAll
    static void boot() throws Exception {
        host = Host.boot(Files.createTempDirectory("aldabex-roster"), false);
    }

    @AfterAll
    static void stop() { host.stop(); }

    @BeforeEach
    void emptyRoster() {
        host.command("/qm recall");
        host.command("/qm clear");
    }

    static List<MonsterInstance> roster() {
        return MonsterStorage.get(host.server()).getAll(host.player().m_20148_());
    }

    static List<String> send(Action action, MonsterInstance m, String arg, List<String> extra) {
        QmNetwork.toServer(new ActionPacket(action, m == null ? null : m.getUuid(), null, arg, extra));
        return host.chat();
    }

    @Test @Order(1)
    void rosterAdmin() {
        // Nothing has been classified yet (no ticks ran), so the unknown spider takes the given tier.
        assertEquals(List.of("added: spider (T2 Lv1 minecraft:spider)  (Spider)"), host.command("/qm add minecraft:spider 2"));
        host.command("/qm add minecraft:pig");
        assertEquals(List.of("--- your monsters 2 ---",
                " 1. spider (T2 Lv1 minecraft:spider)  exp 0/20  [IDLE]",
                " 2. pig (T1 Lv1 minecraft:pig)  exp 0/20  [IDLE]"), host.command("/qm list"));
        assertEquals(List.of("Index out of range (1-2)"), host.command("/qm remove 3"));
        assertEquals(List.of("removed: spider (T2 Lv1 minecraft:spider)"), host.command("/qm remove 1"));
        assertEquals(List.of("minecraft:pig"), roster().stream().map(m -> m.getSpecies().toString()).toList());
        assertEquals(List.of("1 removed"), host.command("/qm clear"));
        assertEquals(List.of("You have no monsters"), host.command("/qm list"));
    }

    @Test @Order(2)
    void editMonster() {
        host.command("/qm add minecraft:wolf");
        MonsterInstance m = roster().get(0);
        host.command("/qm setlevel 1 5");
        assertEquals(5, m.getLevel());
        // Lv5 needs 46, Lv6 needs 54: 100 exp climbs two levels and leaves 0/62.
        assertEquals(List.of("+100 exp → Lv7 (0/62)  ▲2"), host.command("/qm addexp 1 100"));
        assertEquals(7, m.getLevel());
        assertEquals(0, m.getExp());
        assertEquals(List.of("thick_hide+1 -> wolf  [inherited]"), host.command("/qm settrait 1 aldabex:thick_hide 1"));
        host.command("/qm trait 1 sharp_claws 2");
        assertEquals(1, m.getTraitRank(new ResourceLocation("aldabex", "thick_hide")));
        assertEquals(2, m.getTraitRank(new ResourceLocation("aldabex", "sharp_claws")));
        assertEquals(List.of("cleared 2 inherited traits (innate kept)"), host.command("/qm cleartraits 1"));
        assertTrue(m.getInheritedTraits().isEmpty());
        assertEquals(List.of("wolf -> BRAVE"), host.command("/qm setnature 1 brave"));
        assertEquals(Personality.BRAVE, m.getPersonality());
        // ready clears the recall cooldown, so the monster can be summoned again at once.
        host.command("/qm summon 1");
        host.command("/qm recall");
        assertFalse(m.canSummon());
        assertEquals(List.of("1 ready (cooldown, wounds and mana reset)"), host.command("/qm ready 1"));
        assertTrue(m.canSummon());
        assertEquals(List.of("Index out of range (1-1)"), host.command("/qm setlevel 2 3"));
    }

    @Test @Order(3)
    void summonRecallQuickToggle() {
        host.command("/qm add minecraft:zombie");
        host.command("/qm add minecraft:cow");
        MonsterInstance zombie = roster().get(0), cow = roster().get(1);
        assertEquals(List.of("summoned zombie"), host.command("/qm summon 1"));
        assertEquals(State.SUMMONED, zombie.getState());
        Mob mob = SummonService.getActiveEntity(host.player());
        assertNotNull(mob);
        assertEquals("Zombie (Lv1)", mob.getCustomName().getString());
        assertEquals(host.player().m_20148_(), SummonService.getOwnerOf(mob));
        assertTrue(mob.m_20270_(host.player()) < 3);
        assertEquals(zombie.getEffectiveStat(Stat.HP), mob.m_21233_(), 1e-4);
        assertEquals(zombie.getEffectiveStat(Stat.ATK), mob.m_21051_(Attributes.f_22281_).m_22135_(), 1e-4);
        assertTrue(mob.f_21345_.getAvailableGoals().stream().anyMatch(g -> g.m_26015_().getClass().getSimpleName().equals("FollowOwnerGoal")));
        assertTrue(ClientSummonData.active());
        assertEquals(mob.m_19879_(), ClientSummonData.getEntityId());
        assertEquals(List.of("Zombie is already summoned; recall it first"), host.command("/qm summon 2"));

        mob.m_21153_(7f);
        assertEquals(List.of("recalled (available again in 30s)"), host.command("/qm recall"));
        assertEquals(State.IDLE, zombie.getState());
        assertEquals(7f, zombie.getStoredHealth());
        assertTrue(mob.isGone());
        assertFalse(ClientSummonData.active());
        assertTrue(zombie.remainingCooldown() > 29_000 && zombie.remainingCooldown() <= 30_000);
        assertTrue(host.command("/qm summon 1").get(0).startsWith("This monster is resting; it can be summoned in "));

        // The room's packets: summon the cow, recall it, then the summon key toggles it out and back.
        assertEquals(List.of(), send(Action.SUMMON, cow, "", List.of()));
        assertEquals(State.SUMMONED, cow.getState());
        send(Action.RECALL, null, "", List.of());
        assertEquals(State.IDLE, cow.getState());
        assertEquals(List.of("✖ No monster is summoned"), send(Action.RECALL, null, "", List.of()));
        assertTrue(send(Action.QUICK_TOGGLE, null, "", List.of()).get(0).startsWith("✖ This monster is resting"));
        assertEquals(State.IDLE, cow.getState());
        host.command("/qm ready 2");
        send(Action.QUICK_TOGGLE, null, "", List.of());
        assertEquals(State.SUMMONED, cow.getState());
        assertEquals(cow.getUuid(), SummonService.getMonsterIdOf(SummonService.getActiveEntity(host.player())));
        send(Action.QUICK_TOGGLE, null, "", List.of());
        assertEquals(State.IDLE, cow.getState());
        assertNull(SummonService.getActiveEntity(host.player()));
    }

    @Test @Order(4)
    void roomActions() {
        host.command("/qm add minecraft:zombie");
        MonsterInstance m = roster().get(0);
        send(Action.RENAME, m, "  Grumbles  ", List.of());
        assertEquals("Grumbles", m.getNickname());
        send(Action.TOGGLE_FAVORITE, m, "", List.of());
        assertTrue(m.isFavorite());
        send(Action.SET_BEHAVIOR, m, "FLEE", List.of());
        assertEquals(Behavior.FLEE, m.getBehavior());
        ResourceLocation bolt = new ResourceLocation("irons_spellbooks", "firebolt");
        assertTrue(m.learnSpell(bolt));
        // No Iron's Spells loaded, so the spell's name shows as its translation key.
        assertEquals(List.of("Grumbles forgot spell.irons_spellbooks.firebolt"),
                send(Action.FORGET_SPELL, m, "", List.of(bolt.toString())));
        assertTrue(m.getSpells().isEmpty());

        host.command("/qm summon 1");
        assertEquals(List.of("✖ Recall this monster before releasing it"), send(Action.RELEASE, m, "", List.of()));
        assertEquals(1, roster().size());
        host.command("/qm recall");
        assertEquals(List.of("Grumbles was released"), send(Action.RELEASE, m, "", List.of()));
        assertTrue(roster().isEmpty());
    }

    @Test @Order(5)
    void downedAndRevive() {
        host.command("/qm add minecraft:zombie");
        MonsterInstance m = roster().get(0);
        host.command("/qm summon 1");
        Mob mob = SummonService.getActiveEntity(host.player());
        Mob foe = host.spawn("minecraft:skeleton");
        mob.m_6469_(mob.m_269291_().mobAttack(foe), 1000f);
        assertEquals(State.DOWNED, m.getState());
        assertEquals(List.of("Zombie was downed! It will recover in " + m.getTier() + " min"), host.chat());
        assertTrue(mob.isGone());
        assertNull(SummonService.getActiveEntity(host.player()));
        assertTrue(host.command("/qm summon 1").get(0).startsWith("This monster is downed; it recovers in "));

        m.setReviveAt(System.currentTimeMillis() - 1); // its downed time has passed
        host.tick(20);
        assertEquals(State.IDLE, m.getState());
        assertTrue(host.chat().contains("Zombie has recovered and is ready again"));
        assertEquals(List.of("summoned zombie"), host.command("/qm summon 1"));
    }

    @Test @Order(6)
    void cleanup() {
        host.command("/qm add minecraft:zombie");
        MonsterInstance m = roster().get(0);
        host.command("/qm summon 1");
        Mob mob = SummonService.getActiveEntity(host.player());
        Mob stray = host.spawn("minecraft:zombie");
        stray.getPersistentData().m_128362_(SummonService.TAG_OWNER, host.player().m_20148_());
        assertEquals(List.of("removed 1 stray summons (1 still owned)"), host.command("/qm cleanup"));
        assertTrue(stray.isGone());
        assertFalse(mob.isGone());

        // The owner logs out: the summon goes, the record rests without a cooldown.
        host.server().m_6846_().leave(host.player());
        assertTrue(mob.isGone());
        assertEquals(State.IDLE, m.getState());
        assertTrue(m.canSummon());

        // The server stops with a summon out: it is despawned and saved IDLE.
        host.restart();
        host.command("/qm summon 1");
        mob = SummonService.getActiveEntity(host.player());
        assertEquals(State.SUMMONED, roster().get(0).getState());
        host.restart();
        assertTrue(mob.isGone());
        assertEquals(State.IDLE, roster().get(0).getState());
    }
}
