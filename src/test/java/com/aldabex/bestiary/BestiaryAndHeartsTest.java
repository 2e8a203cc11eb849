/*
 * Writes a data pack holding one fusion recipe into a temp world before booting the host. It also
 * raises the player's attack damage and sets the capture rate to zero. The first test follows
 * bestiary entries from sight, fusion and kills, including the one-time recipe reveal. The second
 * checks a boss heart drop, its tooltip and the creative tab. Both tests share the host, the
 * player's bestiary and the config values set here.
 */
package com.aldabex.bestiary;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aldabex.QmConfig;
import com.aldabex.item.BossHeartItem;
import com.aldabex.item.QmItems;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Host;

/** Bestiary entries from sight, kills and fusion (with a recipe revealed once), and boss-heart drops. */
class BestiaryAndHeartsTest {

    static Host host;

    @BeforeAll
    static void boot() throws Exception {
        Path dir = Files.createTempDirectory("aldabex");
        // The pack is written under world/datapacks before Host.boot so it loads with the world.
        Path recipe = dir.resolve("world/datapacks/t/data/aldabex/aldabex/fusions/creeper.json");
        Files.createDirectories(recipe.getParent());
        // One recipe: zombie plus skeleton makes creeper.
        Files.writeString(recipe, "{\"parents\":[\"minecraft:zombie\",\"minecraft:skeleton\"],"
                + "\"result\":\"minecraft:creeper\"}");
        host = Host.boot(dir, false);
        // A strong weapon: every hit kills; no kill is captured, so only the bestiary speaks.
        host.player().m_21051_(Attributes.f_22281_).m_22100_(1000);
        // With the rate at 0, CaptureHandler's chance is rate × 0 × lure = 0, and a roll of at
        // least 0 always skips the capture.
        QmConfig.CAPTURE_RATE.set(0.0);
    }

    @AfterAll
    static void stop() {
        host.stop();
    }

    private Map<ResourceLocation, BestiaryEntry> entries() {
        // Keyed by species; Collectors.toMap throws on a duplicate key, so each species must
        // appear once in storage.
        return BestiaryStorage.get(host.server()).getAll(host.player().m_20148_()).stream()
                .collect(Collectors.toMap(e -> e.species, Function.identity()));
    }

    @Test
    void seenDefeatedAndFusedEntries() {
        // The boot spawned a zombie, a cow and a skeleton in sight; the first scan records them.
        host.tick(1);
        List<String> seen = host.chat();
        // containsAll ignores the order of the lines and any other lines.
        assertTrue(seen.containsAll(List.of("[action bar] New bestiary entry: Zombie (T3)",
                "[action bar] New bestiary entry: Cow (T1)",
                "[action bar] New bestiary entry: Skeleton (T2)")), seen.toString());
        assertTrue(entries().keySet().containsAll(Set.of(rl("zombie"), rl("cow"), rl("skeleton"))));

        // A NEW fusion of a zombie and a skeleton makes a creeper (the data-pack recipe): a fused entry.
        host.command("/qm add minecraft:zombie");
        host.command("/qm add minecraft:skeleton");
        // Both parents are set to level 30 before the fuse.
        host.command("/qm setlevel 1 30");
        host.command("/qm setlevel 2 30");
        List<String> fused = host.command("/qm fuse 1 2 new");
        assertTrue(fused.contains("[action bar] New bestiary entry: Creeper (T2)"), fused.toString());
        BestiaryEntry creeper = entries().get(rl("creeper"));
        // A fused entry is recorded but not yet marked defeated.
        assertFalse(creeper.defeated);

        // Killing a creeper marks it defeated and reveals the recipe, announced once.
        assertTrue(host.attack(host.spawn("minecraft:creeper")));
        List<String> kill = host.chat();
        assertTrue(kill.contains("[action bar] Bestiary: Creeper (T2) defeated for the first time"), kill.toString());
        assertTrue(kill.contains("Fusion recipe found: Creeper from Zombie + Skeleton"), kill.toString());
        assertTrue(entries().get(rl("creeper")).defeated);
        // A second creeper kill must say nothing: no repeat entry, no repeat recipe line and no
        // capture.
        host.attack(host.spawn("minecraft:creeper"));
        assertEquals(List.of(), host.chat());
    }

    @Test
    void bossKillDropsItsHeart() {
        // A chance of 1.0 makes the drop certain; the value stays set for the rest of the run.
        QmConfig.BOSS_HEART_CHANCE.set(1.0);
        Mob wither = host.spawn("minecraft:wither");
        host.attack(wither);
        // The wither must be dead after the single attack.
        assertFalse(wither.m_6084_());
        List<String> lines = host.chat();
        assertTrue(lines.contains("Wither dropped a Boss Heart!"), lines.toString());
        List<ItemEntity> drops = host.player().m_284548_().m_45976_(ItemEntity.class,
                wither.m_20191_().m_82400_(2));
        // orElseThrow fails the test if no boss heart lies near the wither.
        ItemStack heart = drops.stream().map(ItemEntity::m_32055_)
                .filter(s -> s.m_150930_(QmItems.BOSS_HEART.get())).findFirst().orElseThrow();
        assertEquals(rl("wither"), BossHeartItem.speciesOf(heart));
        // The tooltip has exactly two lines: the heart's name, then its catalyst use.
        assertEquals(List.of("Heart of Wither", "A catalyst for fusing two tier 4+ monsters into this boss"),
                heart.tooltipLines(host.player().m_9236_(), TooltipFlag.NORMAL).stream()
                        .map(c -> c.getString()).toList());

        // The creative tab: the five items, then one heart per registered boss.
        List<String> tab = QmItems.TAB.get().getDisplayItems().stream()
                .map(s -> s.m_41786_().getString()).toList();
        // The five plain items come first, in this fixed order.
        assertEquals(List.of("Monster Feed", "Rich Monster Feed", "Lure Meat", "Prime Lure Meat", "Mana Vessel"),
                tab.subList(0, 5));
        // The hearts are compared as a set, so their order is not checked.
        assertEquals(Set.of("Heart of Wither", "Heart of Warden", "Heart of Ender Dragon", "Heart of Elder Guardian"),
                Set.copyOf(tab.subList(5, tab.size())));
        // 9 = 5 items + 4 hearts, so the tab holds nothing else.
        assertEquals(9, tab.size());
    }

    private static ResourceLocation rl(String path) {
        // Builds ids in the minecraft namespace from a bare path.
        return new ResourceLocation("minecraft", path);
    }
}
