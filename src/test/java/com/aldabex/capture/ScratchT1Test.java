package com.aldabex.capture;

import java.nio.file.Files;
import org.junit.jupiter.api.Test;
import standin.Host;
import com.aldabex.QmConfig;
import com.aldabex.species.*;
import com.aldabex.summon.SummonService;
import net.minecraft.world.entity.Mob;

class ScratchT1Test {
    @Test
    void explore() throws Exception {
        Host host = Host.boot(Files.createTempDirectory("t1"), false);
        for (SpeciesDefinition d : SpeciesRegistry.allSpecies()) System.out.println("SP " + d.species + " T" + d.tier + " cap=" + d.capturable + " rate=" + d.captureRate + " hp=" + d.baseHp);
        QmConfig.CAPTURE_RATE.set(10.0);
        for (int i = 0; i < 5; i++) {
            Mob z = host.spawn("minecraft:zombie");
            int n = 0; while (!z.isGone() && n++ < 200) host.attack(z);
            System.out.println("KILL " + n + " " + host.chat());
        }
        System.out.println(host.command("/qm list"));
        host.command("/qm summon 1");
        Mob s = SummonService.getActiveEntity(host.player());
        System.out.println("summon " + s + " " + host.chat());
        int n = 0; while (!s.isGone() && n++ < 200) host.attack(s);
        System.out.println("ATTACK SUMMON " + n + " gone=" + s.isGone() + " " + host.chat());
        Mob w = host.spawn("minecraft:wither");
        n = 0; while (!w.isGone() && n++ < 2000) host.attack(w);
        System.out.println("WITHER " + n + " gone=" + w.isGone() + " " + host.chat());
        System.out.println(host.command("/qm arena start"));
        host.tick(200);
        System.out.println("ARENA " + host.chat());
        host.stop();
    }
}
