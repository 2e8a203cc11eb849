package com.aldabex;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

import standin.Host;

/** The start's job: the mod loads, the server starts, and /qm add then /qm list show the new monster. */
class StartTest {

    @Test
    void addedMonsterIsListed() throws Exception {
        Host host = Host.boot(Files.createTempDirectory("aldabex"), false);
        host.command("/qm add minecraft:zombie");
        List<String> lines = host.command("/qm list");
        // This exact line fixes the list format. A fresh monster is T1 Lv1 with 0 of 20 EXP and
        // IDLE.
        assertTrue(lines.contains(" 1. zombie (T1 Lv1 minecraft:zombie)  exp 0/20  [IDLE]"), lines.toString());
        host.stop();
    }
}
