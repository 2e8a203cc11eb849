/*
 * Boots one server whose config excludes spiders and whose world data pack excludes bees, then
 * checks the result through the /qm species, /qm traitstats and /qm filter commands and through
 * the stored roster and bestiary. The three tests share that server and the pack file. One test
 * rewrites the pack and restarts twice, restoring the single bee exclusion before it returns. The
 * other tests therefore still see two exclusions and 24 species, whichever order they run in.
 */
package com.aldabex.species;

import static org.junit.jupiter.api.Assertions.*;

import com.aldabex.QmConfig;
import com.aldabex.bestiary.BestiaryStorage;
import com.aldabex.data.MonsterInstance;
import com.aldabex.data.MonsterStorage;
import com.aldabex.item.QmItems;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import standin.Host;

/** Species classification and the entity filter (spider excluded in the config, bee by a data pack). */
class SpeciesTest {
    /**
     * Shared by all three tests; changedFilterReachesTheSpeciesTable restarts it, so the others
     * see whatever pack the last restart loaded.
     */
    static Host host;
    /**
     * Directory of the world's entity-filter pack; x.json in it is rewritten and is read again
     * only on restart.
     */
    static Path pack;

    @BeforeAll
    static void boot() throws Exception {
        Path dir = Files.createTempDirectory("aldabex");
        Files.createDirectories(dir.resolve("config"));
        // The config exclusion must be on disk before Host.boot starts the server; the spider is
        // then one of the two exclusions counted later.
        Files.writeString(dir.resolve("config/aldabex-common.toml"), "[entities]\nexcluded = [\"minecraft:spider\"]\n");
        // The pack sits under the world's datapacks folder, so it is loaded with the world and
        // read again on each restart.
        pack = dir.resolve("world/datapacks/filter/data/aldabex/aldabex/entity_filter");
        Files.createDirectories(pack);
        Files.writeString(pack.resolve("x.json"), "{\"excluded\": [\"minecraft:bee\"]}");
        host = Host.boot(dir, false);
    }

    /** Every registered mob is seen by the player; /qm species shows tiers 1-4 by score and shares, bosses T5. */
    @Test
    void speciesClassification() {
        // Spawns one of every registered type outside the MISC category, so each mob species is
        // sighted at least once.
        for (EntityType<?> t : BuiltInRegistries.f_256780_) {
            if (t.m_20674_() != MobCategory.MISC) host.spawn(BuiltInRegistries.f_256780_.m_7981_(t).toString());
        }
        // The 400 ticks give the server time to classify each sighted species before the tables
        // are read.
        host.tick(400);
        // Drains the chat produced by the spawns.
        host.chat();
        List<String> traits = host.command("/qm traitstats");
        assertEquals("--- innate traits over 24 species ---", traits.get(0));
        // The last line counts species with no innate trait; each of the 24 must have one.
        assertTrue(traits.get(traits.size() - 1).endsWith("species without a trait: 0"), traits.toString());

        List<String> lines = host.command("/qm species");
        assertEquals("--- classified 24 ---", lines.get(0), lines.toString());
        // Indexed by the tier digit; slot 0 is never hit, which is why the expected array starts
        // with 0.
        int[] perTier = new int[6];
        for (String l : lines.subList(1, lines.size())) {
            // The tier is the digit after the first "  T", e.g. "minecraft:wolf  T1 ..." gives '1'
            // - '0' = 1.
            int tier = l.charAt(l.indexOf("  T") + 3) - '0';
            perTier[tier]++;
            // The species id is the text before the first space of the line.
            boolean boss = BossList.isBoss(new ResourceLocation(l.substring(0, l.indexOf(' '))));
            // A species is T5 exactly when it is on the boss list, and exactly then its capture
            // shows no(0.0%).
            assertEquals(boss, tier == 5, l);
            assertEquals(boss, l.contains("capture:no(0.0%)"), l);
        }
        // 12 scored combat species; shares 0.40/0.68/0.88 cut at scores 36, 42, 96; non-combat are T1.
        assertArrayEquals(new int[] {0, 11, 4, 3, 2, 4}, perTier);
        // Spot checks of the line format: capture chance falls with tier (5.0, 3.0, 1.5, 0.5 %,
        // none at T5), then HP, ATK and, where present, DEF.
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("minecraft:wolf  T1  capture:yes(5.0%)  HP8 ATK2.0")), lines.toString());
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("minecraft:creeper  T2  capture:yes(3.0%)  HP20 ATK2.0")));
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("minecraft:zombie  T3  capture:yes(1.5%)  HP20 ATK3.0 DEF2")));
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("minecraft:ravager  T4  capture:yes(0.5%)  HP100 ATK12.0")));
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("minecraft:cow  T1  capture:yes(5.0%)  HP10 ATK1.0")));
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("minecraft:wither  T5  capture:no(0.0%)  HP300")));
        // The trailing space keeps each check to the exact id.
        assertTrue(lines.stream().noneMatch(l -> l.startsWith("minecraft:spider ") || l.startsWith("minecraft:bee ")));
    }

    /** An exclusion added to the world's filter pack reaches the species table when the server starts again. */
    @Test
    void changedFilterReachesTheSpeciesTable() throws Exception {
        ResourceLocation creeper = new ResourceLocation("minecraft:creeper");
        // Precondition: the creeper is in the table before the pack changes.
        assertTrue(SpeciesRegistry.allSpecies().stream().anyMatch(d -> d.species.equals(creeper)));
        // Only the file changes here; the running server keeps its table until the restart below.
        Files.writeString(pack.resolve("x.json"), "{\"excluded\": [\"minecraft:bee\", \"minecraft:creeper\"]}");
        host.restart();
        List<String> filter = host.command("/qm filter");
        // 3 is the config's spider plus the pack's bee and creeper; 24 species less the creeper
        // leaves 23.
        assertTrue(filter.containsAll(List.of("  excluded: 3", "  species in use: 23")), filter.toString());
        assertTrue(SpeciesRegistry.allSpecies().stream().noneMatch(d -> d.species.equals(creeper)));
        // The pack is put back for the other tests.
        Files.writeString(pack.resolve("x.json"), "{\"excluded\": [\"minecraft:bee\"]}");
        // Without this second restart, the other tests would run without the creeper.
        host.restart();
        assertTrue(SpeciesRegistry.allSpecies().stream().anyMatch(d -> d.species.equals(creeper)));
    }

    /** Excluded types are never lured, captured or recorded; allowed ones are, with rolls that cannot miss. */
    @Test
    void entityFilter() {
        // Expects the restored state: the config's spider plus the pack's bee, with 24 species in
        // use.
        assertEquals(List.of("--- entity filter ---", "  excluded: 2", "  allowed:  0  (empty = every entity is used)",
                "  species in use: 24"), host.command("/qm filter"));
        // Raises the capture rate so the wolf's capture does not depend on chance.
        QmConfig.CAPTURE_RATE.set(10.0);
        // A base of 1000 makes one attack finish each mob, so the kill, capture and bestiary entry
        // all happen within one loop pass.
        host.player().m_21051_(Attributes.f_22281_).m_22100_(1000);
        UUID me = host.player().m_20148_();
        // Roster size before the loop, so the check below counts only this test's capture.
        int before = MonsterStorage.get(host.server()).count(me);
        // Drains earlier chat so the expected list holds only this loop's messages.
        host.chat();
        for (String id : List.of("minecraft:spider", "minecraft:bee", "minecraft:wolf")) {
            Mob mob = host.spawn(id);
            // A fresh stack on each pass: the lure is tried on every mob, and the excluded ones
            // answer that it has no effect.
            host.hold(new ItemStack(QmItems.PRIME_LURE_MEAT.get(), 5));
            host.useOn(mob);
            host.attack(mob);
            assertFalse(mob.m_6084_());
        }
        // Only the wolf is lured, captured and recorded; spider and bee each produce just the
        // no-effect line.
        assertEquals(List.of("Wolf has joined you!", "[action bar] Lure meat has no effect on Spider",
                "[action bar] Lure meat has no effect on Bee", "[action bar] Wolf is lured! Capture chance x4.0",
                "[action bar] Bestiary: Wolf (T1) defeated for the first time"), host.chat());
        List<MonsterInstance> all = MonsterStorage.get(host.server()).getAll(me);
        assertEquals(before + 1, all.size());
        // The new record is appended at the end of the roster.
        assertEquals(new ResourceLocation("minecraft:wolf"), all.get(all.size() - 1).getSpecies());
        // The wolf is the only defeated species, so the excluded kills left no bestiary trace.
        assertEquals(java.util.Set.of(new ResourceLocation("minecraft:wolf")),
                BestiaryStorage.get(host.server()).defeatedSpecies(me));
        assertTrue(BestiaryStorage.get(host.server()).getAll(me).stream()
                .noneMatch(e -> e.species.m_135815_().equals("spider") || e.species.m_135815_().equals("bee")));
    }
}
