/*
 * Boots a data pack holding one cow-plus-pig recipe with doubled HP and an exclusion of enderman
 * and blaze, then checks fusion through both the FUSE network packet and /qm fuse. The roster is
 * shared and read by position, so tests that start with /qm clear can rely on positions 1 and 2;
 * dataPackRecipesAndExclusions reads /qm fusions before it clears. The checks cover level
 * requirements, how stats, traits, nature, generation and maturity pass to the child, the Boss
 * Heart cost of the Catalyst form, and how exclusions narrow a tier.
 */
package com.aldabex.fusion;

import static org.junit.jupiter.api.Assertions.*;

import com.aldabex.data.MonsterInstance;
import com.aldabex.data.MonsterInstance.Stat;
import com.aldabex.data.MonsterStorage;
import com.aldabex.data.Personality;
import com.aldabex.item.BossHeartItem;
import com.aldabex.network.ActionPacket;
import com.aldabex.network.QmNetwork;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import standin.Host;

/** Fusion through the FUSE packet and /qm fuse, the Catalyst form, and data-pack recipes and exclusions. */
class FusionTest {
    static Host host;

    static ResourceLocation id(String s) { return new ResourceLocation(s); }

    @BeforeAll
    static void boot() throws Exception {
        Path dir = Files.createTempDirectory("aldabex");
        // Files go in the fusions and fusion_excluded folders of a world data pack, so they are
        // loaded at boot.
        Path data = dir.resolve("world/datapacks/test/data/aldabex/aldabex");
        Files.createDirectories(data.resolve("fusions"));
        Files.createDirectories(data.resolve("fusion_excluded"));
        Files.writeString(data.resolve("fusions/x.json"),
                "{\"parents\": [\"minecraft:cow\", \"minecraft:pig\"], \"result\": \"minecraft:witch\", \"statScale\": {\"hp\": 2.0}}");
        Files.writeString(data.resolve("fusion_excluded/x.json"), "{\"species\": [\"minecraft:enderman\", \"minecraft:blaze\"]}");
        host = Host.boot(dir, false);
        host.command("/qm fusions"); // builds the species roster, so /qm add uses the real stats
    }

    static List<MonsterInstance> roster() {
        return MonsterStorage.get(host.server()).getAll(host.player().m_20148_());
    }

    static List<String> fuse(int a, int b, FusionService.Form form, ResourceLocation catalyst) {
        List<MonsterInstance> all = roster();
        // Turns the 1-based numbers into the records' UUIDs for the packet, then returns the chat
        // lines it produced.
        QmNetwork.toServer(ActionPacket.fuse(all.get(a - 1).getUuid(), all.get(b - 1).getUuid(), form, null, catalyst));
        return host.chat();
    }

    static void add(String species, int level) {
        host.command("/qm add " + species);
        // The new monster is last, so its number is the roster size.
        host.command("/qm setlevel " + roster().size() + " " + level);
    }

    @Test
    void fuseTwoMonsters() {
        host.command("/qm clear");
        add("minecraft:zombie", 1);
        add("minecraft:skeleton", 30);
        host.chat();
        // The same level rule fails through both paths, each with its own message style, and
        // neither fusion removes a monster.
        assertEquals(List.of("Cannot fuse: Parent A must be level 20"), host.command("/qm fuse 1 2 a"));
        assertEquals(List.of("✖ Parent A must be level 20"), fuse(1, 2, FusionService.Form.PARENT_A, null));
        assertEquals(2, roster().size());

        host.command("/qm setlevel 1 30");
        // Both parents get the same nature and the same trait at rank 0, so the child's nature and
        // trait rank can be checked.
        for (String c : List.of("/qm setnature 1 brave", "/qm setnature 2 brave", "/qm trait 1 sharp_claws 0", "/qm trait 2 sharp_claws 0"))
            host.command(c);
        // The parents are kept before fusing, since fusion removes both from the roster.
        MonsterInstance zombie = roster().get(0), skeleton = roster().get(1);
        assertTrue(fuse(1, 2, FusionService.Form.PARENT_A, null).contains("Fusion complete: Zombie is born!"));
        assertEquals(1, roster().size());
        MonsterInstance child = roster().get(0);
        assertEquals(id("minecraft:zombie"), child.getSpecies());
        assertEquals(3, child.getTier());
        assertEquals(1, child.getGeneration());
        assertEquals(1, child.getLevel());
        assertEquals(List.of(zombie.getUuid(), skeleton.getUuid()), child.getParents());
        assertEquals(List.of(id("minecraft:zombie"), id("minecraft:skeleton")), child.getParentSpecies());
        for (Stat s : Stat.values()) {
            assertEquals(zombie.getBaseStat(s), child.getBaseStat(s), s.name());
            // Each bonus is the parents' effective stats averaged and scaled by INHERIT_RATE,
            // capped at 1.5 times the child's base; with base HP 20 the cap is 30.
            float bonus = (zombie.getEffectiveStat(s) + skeleton.getEffectiveStat(s)) * 0.5f * FusionService.INHERIT_RATE;
            assertEquals(Math.min(bonus, zombie.getBaseStat(s) * 1.5f), child.getBonusStat(s), 1e-4, s.name());
        }
        // The child keeps the zombie's base HP of 20.
        assertEquals(20f, child.getBaseStat(Stat.HP));
        // shared trait at equal rank steps up; the zombie's innate stays innate; skeleton's innate is inherited
        assertEquals(id("aldabex:poison_immunity"), child.getInnateTrait());
        // sharp_claws, rank 0 on both parents, becomes rank 1, and undying enters at rank 0.
        assertEquals(Map.of(id("aldabex:sharp_claws"), 1, id("aldabex:undying"), 0), child.getInheritedTraits());
        assertEquals(Personality.BRAVE, child.getPersonality());
        // 8 + round((10 + 15 levels over) * 2/4)
        assertEquals(21, child.getAwakening());

        // The new skeleton is #2; setlevel 1 raises the level-1 child to 30 so that it qualifies.
        add("minecraft:skeleton", 30);
        host.command("/qm setlevel 1 30");
        List<String> lines = host.command("/qm fuse 1 2 new");
        // A generation 1 parent gives generation 2, and the command prints that generation's level
        // requirement.
        assertTrue(lines.contains("  generation 2 / fusion requires Lv20"), lines.toString());
        assertEquals(1, roster().size());
        MonsterInstance grandchild = roster().get(0);
        assertEquals(3, grandchild.getTier());
        assertEquals(2, grandchild.getGeneration());
        // The grandparent species are the zombie and skeleton that made the first parent.
        assertEquals(List.of(id("minecraft:zombie"), id("minecraft:skeleton")), grandchild.getGrandparentSpecies());
        assertTrue(lines.contains("fusion complete: " + grandchild), lines.toString());
    }

    @Test
    void catalystFusion() {
        host.command("/qm clear");
        add("minecraft:ravager", 99);
        add("minecraft:ravager", 99);
        host.command("/qm fuse 1 2 a"); // far over-levelled parents: the child reaches full maturity
        assertEquals(100, roster().get(0).getAwakening());
        // The child drops to 30 to match the level-30 enderman used for the Catalyst form.
        host.command("/qm setlevel 1 30");
        add("minecraft:enderman", 30);
        ResourceLocation wither = id("minecraft:wither");
        // Without a Boss Heart the Catalyst fusion is refused and both monsters stay.
        assertEquals(List.of("✖ You need the chosen Boss Heart in your inventory"), fuse(1, 2, FusionService.Form.CATALYST, wither));
        assertEquals(2, roster().size());

        ItemStack hearts = BossHeartItem.of(wither);
        hearts.setCount(2);
        host.give(hearts);
        List<String> lines = fuse(1, 2, FusionService.Form.CATALYST, wither);
        assertTrue(lines.contains("Fusion complete: Wither is born!"), lines.toString());
        assertEquals(1, roster().size());
        assertEquals(wither, roster().get(0).getSpecies());
        assertEquals(5, roster().get(0).getTier());
        // A Catalyst child starts at maturity 0, unlike the over-levelled child above at 100.
        assertEquals(0, roster().get(0).getAwakening());
        // The fusion used one of the two hearts.
        assertEquals(1, hearts.getCount());
    }

    @Test
    void dataPackRecipesAndExclusions() {
        List<String> lines = host.command("/qm fusions");
        // T4 shows one selectable species with two excluded.
        assertTrue(lines.contains("  T4     1 selectable  (2 excluded)"), lines.toString());
        assertTrue(lines.contains("--- fusion recipes 1 ---"), lines.toString());
        assertTrue(lines.contains("  cow + pig -> minecraft:witch  T0"), lines.toString());

        host.command("/qm clear");
        add("minecraft:cow", 10);
        add("minecraft:pig", 10);
        // The NEW form of a cow and a pig follows the data-pack recipe.
        assertTrue(fuse(1, 2, FusionService.Form.NEW, null).contains("Fusion complete: Witch is born!"));
        MonsterInstance witch = roster().get(0);
        assertEquals(id("minecraft:witch"), witch.getSpecies());
        assertEquals(3, witch.getTier());
        assertEquals(52f, witch.getBaseStat(Stat.HP)); // the witch's 26 HP, scaled by 2
        // Only HP is scaled; ATK keeps the witch's 2.
        assertEquals(2f, witch.getBaseStat(Stat.ATK));

        // T4 is blaze, enderman, ravager; with two excluded, two endermen can only make a ravager.
        host.command("/qm clear");
        add("minecraft:enderman", 30);
        add("minecraft:enderman", 30);
        fuse(1, 2, FusionService.Form.NEW, null);
        assertEquals(id("minecraft:ravager"), roster().get(0).getSpecies());
    }
}
