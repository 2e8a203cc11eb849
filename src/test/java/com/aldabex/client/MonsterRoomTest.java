/*
 * Drives the monster room's client screens against a live server and client by pressing keys,
 * clicking fixed screen points and ticking, then checks the stored roster, the chat lines and the
 * strings drawn in the last frame. Every test starts with no screen open and an empty roster, and
 * adds its monsters by command. The click points come from a fixed window layout, so a change to
 * the room's layout or to the window size means changing the constants.
 */
package com.aldabex.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aldabex.QmConfig;
import com.aldabex.arena.ArenaService;
import com.aldabex.data.MonsterInstance;
import com.aldabex.data.MonsterStorage;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Mob;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import standin.Host;

/** The monster room, its keys and the HUD, driven as a player would: keys, clicks on the room, server ticks. */
class MonsterRoomTest {

    // On the stand-in's 427x240 window the room's panel is 400x188 at (13, 22): list rows are 22 high
    // from y 56, and the Summon / Call back toggle sits under the panel's right end.
    private static final int ROW_X = 93, ROW_Y = 67, ROW_H = 22, TOGGLE_X = 376, TOGGLE_Y = 223;

    /**
     * One host and client shared by all tests; the per-test reset closes screens and empties the
     * roster, but config values such as the HUD anchor carry over between tests.
     */
    private static Host host;
    private static Minecraft mc;

    @BeforeAll
    static void boot() throws Exception {
        host = Host.boot(Files.createTempDirectory("aldabex"), false);
        // The host's client; its f_91080_ field is what the tests read as the screen currently
        // open.
        mc = host.client();
    }

    @AfterAll
    static void stop() {
        host.stop();
    }

    @BeforeEach
    void emptyRoster() {
        // Closes whatever screen a previous test left open before the roster is cleared.
        mc.m_91152_(null);
        host.command("/qm clear");
    }

    private static List<MonsterInstance> roster() {
        return MonsterStorage.get(host.server()).getAll(host.player().m_20148_());
    }

    /** Presses the open key; the room opens when the server's reply arrives. */
    private static void openRoom() {
        host.press(GLFW.GLFW_KEY_M);
        // One tick lets the server's reply come back, so the screen exists by the time the test
        // reads it.
        host.tick(1);
    }

    private static void clickRow(int row) {
        // Rows start at 56 + 22 * row, and ROW_Y is 11 below that, the middle of a row: row 0 is
        // clicked at y 67, row 1 at 89, row 5 at 177.
        mc.click(ROW_X, ROW_Y + row * ROW_H);
    }

    @Test
    void openKeyListsMonstersAndClosesRoom() {
        host.command("/qm add minecraft:zombie");
        host.command("/qm add minecraft:cow");
        openRoom();
        // Read right after a single tick, so the room must open within one tick of the key press.
        assertInstanceOf(MonsterListScreen.class, mc.f_91080_);
        List<String> frame = host.frame();
        // The frame holds the drawn strings; the count and both species names must be among them.
        assertTrue(frame.containsAll(List.of("Monsters: 2", "Zombie", "Cow")), frame.toString());

        host.press(GLFW.GLFW_KEY_M);
        // Two ticks leave time for any reply that might reopen the room.
        host.tick(2);
        assertNull(mc.f_91080_, "the open key closes the room and does not reopen it");
    }

    @Test
    void summonShowsHudAndQuickToggleKeySummonsAndRecalls() {
        host.command("/qm add minecraft:zombie");
        host.command("/qm setlevel 1 7");
        openRoom();
        // Selecting row 0 first makes the toggle act on the zombie.
        clickRow(0);
        mc.click(TOGGLE_X, TOGGLE_Y);
        host.tick(1);
        assertEquals(MonsterInstance.State.SUMMONED, roster().get(0).getState());
        // Once the zombie is summoned, the toggle's label reads Call back.
        assertTrue(host.frame().contains("Call back"));

        host.press(GLFW.GLFW_KEY_ESCAPE);
        host.tick(1);
        // With the room closed, the only strings drawn are the HUD's: the name twice and a line
        // with level 7 and Guard.
        assertEquals(List.of("Zombie", "Zombie", "Lv7  Guard"), host.frame());

        // Quick toggle outside the room: recall, then (cooldown lifted) summon again.
        host.press(GLFW.GLFW_KEY_R);
        host.tick(1);
        assertEquals(MonsterInstance.State.IDLE, roster().get(0).getState());
        // With nothing summoned the HUD draws nothing at all.
        assertEquals(List.of(), host.frame());
        // Needed before the second R, because the recall just before it started the cooldown.
        host.command("/qm ready");
        host.press(GLFW.GLFW_KEY_R);
        host.tick(1);
        assertEquals(MonsterInstance.State.SUMMONED, roster().get(0).getState());
        assertTrue(host.frame().contains("Lv7  Guard"));
        // A last R recalls the zombie so that no summon outlives the test.
        host.press(GLFW.GLFW_KEY_R);
        host.tick(1);
    }

    @Test
    void detailPageKeepsItsScrollWhileTheRoomRefreshes() {
        host.command("/qm add minecraft:zombie");
        // Six traits at rank 2 make the detail page longer than its area, which the down arrow
        // then shows.
        for (String t : List.of("sharp_claws", "thick_hide", "thorns", "regeneration", "lucky", "guardian")) {
            host.command("/qm trait 1 " + t + " 2");
        }
        openRoom();
        clickRow(0);
        assertTrue(host.frame().contains("▼"), "the page runs past its area");
        // Thirty wheel steps down at a point inside the panel; afterwards the up arrow marks the
        // page as scrolled.
        for (int i = 0; i < 30; i++) mc.scroll(300, 120, -1);
        assertTrue(host.frame().contains("▲"), "the long detail page scrolled down");
        host.tick(45); // past two refreshes
        assertTrue(host.frame().contains("▲"), "still scrolled after the refreshes");
    }

    @Test
    void fusionTabFormButtonFusesTwoMonsters() {
        host.command("/qm add minecraft:zombie");
        host.command("/qm add minecraft:cow");
        host.command("/qm setlevel 1 30"); // enough for any tier
        host.command("/qm setlevel 2 30");
        host.chat();
        openRoom();
        clickRow(0);
        // Each parent is sent to fusion from its own detail page, going back to the list in
        // between; the second parent is row 1.
        mc.pressButton("To Fusion");
        mc.pressButton("Monsters");
        clickRow(1);
        mc.pressButton("To Fusion");
        // The assert checks that a button with this label was found and pressed.
        assertTrue(mc.pressButton("Parent A's form"));
        host.tick(1);

        List<MonsterInstance> left = roster();
        assertEquals(1, left.size());
        assertEquals("minecraft:zombie", left.get(0).getSpecies().toString());
        // A single generation 1 zombie replaces both parents.
        assertEquals(1, left.get(0).getGeneration());
        assertEquals(List.of("Fusion complete: Zombie is born!"), host.chat());
        assertTrue(host.frame().contains("Monsters: 1"));
    }

    @Test
    void bestiaryTabListsDefeatedSpecies() {
        Mob cow = host.spawn("minecraft:cow");
        while (cow.m_6084_()) {
            host.attack(cow);
            host.tick(10);
        }
        openRoom();
        mc.pressButton("Bestiary");
        List<String> frame = host.frame();
        int row = frame.indexOf("Cow");
        // The entry's status line is drawn two strings after the name, so it is read at row + 2
        // and must show tier 1 and Defeated.
        assertTrue(row >= 0 && frame.get(row + 2).equals("T1  Defeated"), frame.toString());
        // The first drawn string is the header, which ends with the defeated count.
        assertTrue(frame.get(0).endsWith("Defeated: 1"), frame.get(0));
    }

    @Test
    void arenaTabStartStartsMatch() {
        host.command("/qm add minecraft:zombie");
        for (int i = 0; i < 5; i++) host.command("/qm add minecraft:cow");
        openRoom();
        clickRow(0);
        mc.click(TOGGLE_X, TOGGLE_Y);
        host.tick(1);
        // Drains chat so that only the arena's start message is compared.
        host.chat();
        mc.pressButton("Arena");
        // The left end of Start lies where the sixth list row is on the other tabs.
        mc.click(ROW_X, ROW_Y + 5 * ROW_H + 9);
        host.tick(1);

        // The match is looked up by the player's UUID.
        assertTrue(ArenaService.inMatch(host.player().m_20148_()));
        assertEquals(List.of("Rank E arena run begins: win 3 rounds!"), host.chat());
        List<String> frame = host.frame();
        assertTrue(frame.contains("Ranked run: round 1 of 3") && frame.contains("Forfeit"), frame.toString());

        mc.pressButton("Forfeit");
        host.tick(1);
        assertFalse(ArenaService.inMatch(host.player().m_20148_()));
    }

    @Test
    void settingsScreenChangesHudAnchor() {
        // Set first, because config carries over between tests and the button's label depends on
        // it.
        QmConfig.HUD_ANCHOR.set(QmConfig.Anchor.TOP_LEFT);
        openRoom();
        mc.pressButton("⚙");
        assertInstanceOf(QmConfigScreen.class, mc.f_91080_);
        // One press moves the corner from top left to top right.
        assertTrue(mc.pressButton("HUD corner: Top left"));
        assertEquals(QmConfig.Anchor.TOP_RIGHT, QmConfig.HUD_ANCHOR.get());
        assertTrue(host.frame().contains("HUD corner: Top right"));
    }
}
