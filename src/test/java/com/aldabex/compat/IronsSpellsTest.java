/*
 * Boots with the Iron's Spells integration switched on and a data pack that excludes fireball,
 * then checks teaching spells from scrolls, the summon casting them in combat, a trait that raises
 * the cast level, and forgetting a spell through a network packet. Each test recalls any summon,
 * removes every mob, adds a fresh pig and summons it, then works on the last roster entry. Nothing
 * clears the roster, so entries pile up across tests and only the last one is used.
 */
package com.aldabex.compat;

import static org.junit.jupiter.api.Assertions.*;

import com.aldabex.data.MonsterInstance;
import com.aldabex.data.MonsterStorage;
import com.aldabex.network.ActionPacket;
import com.aldabex.network.QmNetwork;
import com.aldabex.summon.SummonService;
import io.redspace.ironsspellbooks.item.ScrollItem;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Spell jobs, started with the stand-in Iron's Spells. */
class IronsSpellsTest {
    static final ResourceLocation MISSILE = new ResourceLocation("irons_spellbooks", "magic_missile");
    static Host host;
    static ServerPlayer player;

    @BeforeAll
    static void boot() throws Exception {
        Path dir = Files.createTempDirectory("irons");
        Path pack = dir.resolve("world/datapacks/test/data/test/aldabex/spell_excluded");
        Files.createDirectories(pack);
        // Fireball is listed here, so teaching it is refused, as learnSpellFromScroll checks.
        Files.writeString(pack.resolve("no.json"), "{\"spells\": [\"irons_spellbooks:fireball\"]}");
        // Unlike the other suites this passes true; switchReportsIronsSpells checks that the
        // integration reports itself loaded.
        host = Host.boot(dir, true);
        player = host.player();
    }

    @AfterAll
    static void stop() { host.stop(); }

    static MonsterInstance last() {
        List<MonsterInstance> all = MonsterStorage.get(host.server()).getAll(player.m_20148_());
        // The pig added last is the current summon, because summon() always adds a new one.
        return all.get(all.size() - 1);
    }

    static Mob summon(String... traits) {
        host.command("/qm recall");
        // Removes every mob, so the cow spawned later is the only target.
        for (Entity e : player.m_284548_().allEntities()) if (e instanceof Mob) e.m_146870_();
        host.command("/qm add minecraft:pig");
        // n is the new pig's 1-based number, which equals the roster size after adding it.
        int n = MonsterStorage.get(host.server()).getAll(player.m_20148_()).size();
        // Each trait must be granted, judged by the first line the command prints.
        for (String t : traits) assertTrue(host.command("/qm trait " + n + " " + t).get(0).startsWith("granted"));
        host.command("/qm summon " + n);
        return SummonService.getActiveEntity(player);
    }

    /** The owner uses a scroll of this spell on the summon; returns the new chat lines. */
    static List<String> teach(Mob pet, String spell) {
        // A stack of one scroll, so held() reads 0 once a taught spell uses it up and 1 after a
        // refusal.
        host.hold(ScrollItem.of(spell, 1));
        host.useOn(pet);
        return host.chat();
    }

    static int held() { return player.m_21120_(InteractionHand.MAIN_HAND).getCount(); }

    @Test
    void switchReportsIronsSpells() {
        assertTrue(host.command("/qm spells").contains("  Iron's Spells: loaded"));
    }

    @Test
    void learnSpellFromScroll() {
        Mob pet = summon();
        assertEquals(List.of("[action bar] Fireball cannot be taught to monsters"), teach(pet, "irons_spellbooks:fireball"));
        // A refused scroll stays in hand.
        assertEquals(1, held());
        assertEquals(List.of("Pig learned Magic Missile (spell level 1)!"), teach(pet, "irons_spellbooks:magic_missile"));
        // Learning a spell uses up the scroll.
        assertEquals(0, held());
        assertEquals(List.of(MISSILE), last().getSpells());
        assertEquals(List.of("[action bar] Pig already knows Magic Missile"), teach(pet, "irons_spellbooks:magic_missile"));
        assertEquals(1, held());
        // The pig's single spell slot is taken by Magic Missile, so Heal is refused and the spell
        // list is unchanged.
        assertEquals(List.of("[action bar] Pig cannot learn more spells (spell slots: 1)"), teach(pet, "irons_spellbooks:heal"));
        assertEquals(1, held());
        assertEquals(List.of(MISSILE), last().getSpells());
    }

    /** A cow far off (out of melee reach) becomes the summon's target just after a 20-tick pulse; ticks until
     *  the summon casts. Returns {cow damage, mana spent}. */
    static float[] castAtCow(Mob pet) {
        MonsterInstance m = last();
        int k = 0;
        while (m.getStoredHealth() < 0 && k++ < 40) host.tick(1);
        Mob cow = host.spawn("minecraft:cow");
        // Sets the cow to 100 health so the damage taken reads directly as 100 minus what is left.
        cow.m_21051_(Attributes.f_22276_).m_22100_(100);
        cow.m_21153_(100);
        // Placed 12 blocks along x from the player, outside melee reach.
        cow.m_7678_(player.m_20185_() + 12, player.m_20186_(), player.m_20189_(), 0f, 0f);
        pet.m_6710_(cow);
        int mana = m.getMana();
        // Ticks up to 10 times until mana drops, which marks the cast.
        for (int t = 0; m.getMana() >= mana && t < 10; t++) host.tick(1);
        // Damage is 100 minus the remaining health and mana spent is before minus after; a level-1
        // missile gives {4, 10}.
        return new float[] {100 - cow.m_21223_(), mana - m.getMana()};
    }

    @Test
    void summonCastsItsSpells() {
        Mob pet = summon();
        teach(pet, "irons_spellbooks:magic_missile");
        assertArrayEquals(new float[] {4f, 10f}, castAtCow(pet)); // level-1 missile, its cost
        MonsterInstance m = last();
        int gap = 0;
        // Counts ticks until mana falls again after the first cast; the loop stops on the tick of
        // the drop, so the cooldown is gap + 1, with the loop capped at 60.
        for (int prev = m.getMana(); gap < 60; gap++) {
            host.tick(1);
            if (m.getMana() < prev) break;
            prev = m.getMana();
        }
        assertEquals(40, gap + 1); // the next cast waits out the 40-tick cooldown
    }

    @Test
    void spellFocusRaisesCastLevel() {
        // Rank 1 of spell_focus lifts the missile's damage from 4 at level 1 to 6 at level 3.
        Mob pet = summon("spell_focus 1");
        teach(pet, "irons_spellbooks:magic_missile");
        assertEquals(6f, castAtCow(pet)[0]); // cast at level 1 + 2
    }

    @Test
    void forgetSpell() {
        Mob pet = summon();
        teach(pet, "irons_spellbooks:magic_missile");
        // The packet names the spell and the record's UUID; the chat and spell list then show the
        // result.
        QmNetwork.toServer(ActionPacket.forgetSpell(last().getUuid(), MISSILE));
        assertTrue(host.chat().contains("Pig forgot Magic Missile"));
        assertTrue(last().getSpells().isEmpty());
    }
}
