package com.aldabex.arena;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aldabex.network.ActionPacket;
import com.aldabex.network.QmNetwork;

import java.nio.file.Files;
import net.minecraft.world.entity.Mob;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Host;

class ArenaTest {

    static Host host;

    @BeforeAll
    static void boot() throws Exception {
        host = Host.boot(Files.createTempDirectory("aldabex"), false);
        // Clear the field: the wild mobs of the start would otherwise feed the summon EXP.
        for (Mob m : host.player().m_284548_().m_45976_(Mob.class, host.player().m_20191_().m_82400_(20))) m.m_146870_();
    }

    @AfterAll
    static void stop() {
        host.stop();
    }

    @Test
    void duel() {
        net.minecraft.server.level.ServerPlayer rival = host.server().m_6846_().join("Rival", 2);
        host.command("/qm add minecraft:zombie");
        host.command("/qm setlevel 1 40");
        System.out.println("SUM " + host.command("/qm summon 1"));
        host.server().runCommand(rival, "/qm add minecraft:cow");
        host.server().runCommand(rival, "/qm summon 1");
        System.out.println("CH " + host.command("/qm arena challenge Rival"));
        System.out.println("RV " + rival.chatLog + " " + rival.chatLog.stream().map(c -> c.getString()).toList());
        host.server().runCommand(rival, "/qm arena decline");
        System.out.println("DEC " + host.chat());
        host.command("/qm arena challenge Rival");
        host.server().runCommand(rival, "/qm arena accept");
        System.out.println("ACC " + host.chat());
        host.tick(20);
        host.command("/qm arena forfeit");
        System.out.println("FF " + host.chat());
        host.command("/qm arena challenge Rival");
        host.server().runCommand(rival, "/qm arena accept");
        for (int i = 0; i < 45; i++) {
            host.tick(50);
            List<String> c = host.chat();
            if (!c.isEmpty()) System.out.println("T" + i + " " + c);
        }
        System.out.println("RV " + rival.chatLog.stream().map(c -> c.getString()).toList());
        ArenaStorage st = ArenaStorage.get(host.server());
        System.out.println("REC " + st.get(host.player().m_20148_()).duelWins + " " + st.get(host.player().m_20148_()).duelLosses + " " + st.get(rival.m_20148_()).duelWins + " " + st.get(rival.m_20148_()).duelLosses);
    }

    @Test
    void rankedRun() {
        host.command("/qm add minecraft:zombie");
        host.command("/qm setlevel 1 40");
        System.out.println("SUM " + host.command("/qm summon 1"));
        QmNetwork.toServer(ActionPacket.simple(ActionPacket.Action.ARENA_START));
        System.out.println("START " + host.chat());
        for (int i = 0; i < 40; i++) {
            host.tick(50);
            List<String> c = host.chat();
            if (!c.isEmpty()) System.out.println("T" + i + " " + c);
        }
        ArenaRecord r = ArenaStorage.get(host.server()).get(host.player().m_20148_());
        System.out.println("REC " + r.rank + " " + r.clears + " " + r.losses);
        System.out.println("M " + host.command("/qm list"));
        System.out.println("RC " + host.command("/qm recall"));
        host.command("/qm add minecraft:cow");
        System.out.println("SUM " + host.command("/qm summon 2"));
        System.out.println("START " + host.command("/qm arena start"));
        for (int i = 0; i < 45; i++) {
            host.tick(50);
            List<String> c = host.chat();
            if (!c.isEmpty()) System.out.println("T" + i + " " + c);
        }
        System.out.println("REC " + r.rank + " " + r.clears + " " + r.losses);
        System.out.println("M " + host.command("/qm list"));
    }
}
