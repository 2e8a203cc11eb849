/*
 * Boots a world whose data pack already holds one fusion recipe, builds a roster with admin
 * commands, and checks the text that the fusion preview, the recipe list and the nature and trait
 * commands print. It also checks that changing a stored monster while another one is summoned
 * leaves the live summon's name, maximum health and attack as they were. The host is booted and
 * stopped inside the single test.
 */
package com.aldabex.command;

import static org.junit.jupiter.api.Assertions.*;

import com.aldabex.data.MonsterStorage;
import com.aldabex.data.Personality;
import com.aldabex.summon.SummonService;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import org.junit.jupiter.api.Test;
import standin.Host;

/** The /qm admin commands, run by the op player through the dispatcher. */
class AdminCommandsTest {

    @Test
    void previewFusionsAndSetnatureReportTheRightThings() throws Exception {
        Path dir = Files.createTempDirectory("admin");
        // Written under world/datapacks before boot, so the recipe is loaded with the world.
        Path recipes = Files.createDirectories(dir.resolve("world/datapacks/test/data/test/aldabex/fusions"));
        // A recipe keyed by four grandparent species, which the fusions listing shows as [4x].
        Files.writeString(recipes.resolve("quartet.json"), "{\"grandparents\": [\"minecraft:enderman\", "
                + "\"minecraft:enderman\", \"minecraft:blaze\", \"minecraft:blaze\"], \"result\": \"minecraft:ravager\"}");
        Host host = Host.boot(dir, false);

        // Two tier-4 parents, #1 at full maturity (a fusion of two Lv99 tier-4 endermen).
        for (String c : List.of("/qm add minecraft:enderman 4", "/qm add minecraft:enderman 4", "/qm setlevel 1 99",
                "/qm setlevel 2 99", "/qm settrait 1 aldabex:thick_hide", "/qm fuse 1 2 a",
                "/qm add minecraft:ravager 4", "/qm setlevel 1 99", "/qm addexp 2 100000")) host.command(c);
        // get(1) skips the first line the list prints and reads entry 1.
        assertTrue(host.command("/qm list").get(1).startsWith(" 1. enderman (T4 Lv99 [thick_hide] maturity100/100"));

        List<String> preview = host.command("/qm preview 1 2");
        assertEquals("--- fusion preview ---", preview.get(0), preview.toString());
        assertTrue(preview.get(3).startsWith("  parent A form → T4 enderman  HP"), preview.toString());
        assertTrue(preview.get(4).startsWith("  parent B form → T4 ravager  HP"), preview.toString());
        assertTrue(preview.get(5).startsWith("  new form → T4 ???  HP"), preview.toString());
        assertEquals("  awaken     -> unavailable (There is no species to awaken into at this tier)", preview.get(6));
        assertTrue(preview.get(7).startsWith("  maturity: 100 -> "), preview.toString());
        assertEquals("  inheritable: Thick Hide ", preview.get(8));
        // Exactly nine lines, so any extra preview line fails here.
        assertEquals(9, preview.size(), preview.toString());

        assertTrue(host.command("/qm fusions")
                .contains("  enderman + enderman + blaze + blaze  [4x] -> minecraft:ravager  T0"));

        // Changing #2 leaves the summoned #1 as it is.
        host.command("/qm summon 1");
        // The live entity's name, maximum health and attack are read before #2 is changed.
        Mob live = SummonService.getActiveEntity(host.player());
        String name = live.m_5446_().getString();
        float maxHp = live.m_21233_();
        double atk = live.m_21051_(Attributes.f_22281_).m_22135_();
        // setnature replies with the species and the new nature, and settrait with the rank and
        // the fact that the trait is now inherited.
        assertEquals(List.of("ravager -> BRAVE"), host.command("/qm setnature 2 brave"));
        assertEquals(List.of("thick_hide+0 -> ravager  [inherited]"), host.command("/qm settrait 2 aldabex:thick_hide"));
        assertEquals("Enderman (Lv99)", name);
        assertEquals(name, live.m_5446_().getString());
        assertEquals(maxHp, live.m_21233_());
        assertEquals(atk, live.m_21051_(Attributes.f_22281_).m_22135_());
        // get(1) is #2, the ravager, whose stored nature did change.
        assertEquals(Personality.BRAVE,
                MonsterStorage.get(host.server()).getAll(host.player().m_20148_()).get(1).getPersonality());
        host.stop();
    }
}
