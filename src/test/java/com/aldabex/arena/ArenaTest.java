/*
 * Boots one server host shared by both tests and clears the mobs near its player. Each test drives
 * the game through commands, action packets and ticks, then checks the chat, the stored
 * ArenaRecord and the client's ClientArenaData. The two tests share the same player and records.
 * The ranked test changes only rank, clears and losses, and the duel test changes only the duel
 * counts, so their assertions do not overlap.
 */
package com.aldabex.arena;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aldabex.client.ClientArenaData;
import com.aldabex.data.MonsterInstance;
import com.aldabex.data.MonsterStorage;
import com.aldabex.item.BossHeartItem;
import com.aldabex.network.ActionPacket;
import com.aldabex.network.QmNetwork;
import com.aldabex.summon.SummonService;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Host;

/** Ranked arena runs (a win of 3 rounds, a loss, a top-rank clear) and duels between two players. */
class ArenaTest {

    static Host host;
    /**
     * UUID of the host's own player, the challenger in every match.
     */
    static UUID dev;

    @BeforeAll
    static void boot() throws Exception {
        host = Host.boot(Files.createTempDirectory("aldabex"), false);
        dev = host.player().m_20148_();
        // Clear the field: the start's wild mobs would otherwise feed the summon EXP.
        for (Mob m : host.player().m_284548_().m_45976_(Mob.class, host.player().m_20191_().m_82400_(20))) {
            m.m_146870_();
        }
    }

    @AfterAll
    static void stop() {
        host.stop();
    }

    /** Ticks until the player's match is over; returns the chat seen meanwhile. */
    private static List<String> runMatch() {
        List<String> lines = new ArrayList<>();
        // Up to 200 passes of host.tick(50), stopping as soon as the match ends; the assert below
        // fails if the match is still running after the cap.
        for (int i = 0; i < 200 && ArenaService.inMatch(dev); i++) {
            host.tick(50);
            lines.addAll(host.chat());
        }
        assertFalse(ArenaService.inMatch(dev));
        return lines;
    }

    private static ArenaRecord record(UUID player) {
        // Returns the live stored record, so the test can also set fields on it directly, as with
        // the rank later on.
        return ArenaStorage.get(host.server()).get(player);
    }

    @Test
    void rankedRunWonThenLost() {
        // Starting empty makes the new zombie monster number 1.
        host.command("/qm clear");
        host.command("/qm add minecraft:zombie");
        // Level 40 is enough for the zombie to win all three rank E rounds.
        host.command("/qm setlevel 1 40");
        host.command("/qm summon 1");
        // Sends the same packet the client's arena button would send, rather than using the
        // command.
        QmNetwork.toServer(ActionPacket.simple(ActionPacket.Action.ARENA_START));
        assertEquals(List.of("Rank E arena run begins: win 3 rounds!"), host.chat());

        // After the 3-second countdown the first foe spawns, tagged for this player.
        host.tick(61);
        Entity foe = host.player().m_284548_().m_8791_(ArenaService.matchOf(dev).foeEntity);
        assertEquals(dev, ArenaService.foeOwnerOf(foe));
        List<String> lines = host.chat();
        lines.addAll(runMatch());
        // The exact order matters, down to the reward line showing 60 of the 615 EXP.
        assertEquals(List.of("Round 1 of 3: Bee enters the arena!", "Round won! (1/3)",
                "Round 2 of 3: Cave Spider enters the arena!", "Round won! (2/3)",
                "Round 3 of 3: Spider enters the arena!", "Rank E arena run cleared!",
                "Zombie +60 EXP (60/615)", "Promoted to Rank D!"), lines);
        assertEquals(ArenaRank.D, record(dev).rank);
        assertEquals(1, record(dev).clears);
        // The client learns that the run is over and of the new rank.
        assertFalse(ClientArenaData.inMatch());
        assertEquals(ArenaRank.D, ClientArenaData.getRank());
        // Index 0 is the zombie, the only monster present after the clear.
        MonsterInstance zombie = MonsterStorage.get(host.server()).getAll(dev).get(0);
        assertEquals(60, zombie.getExp());
        // No arena foe may outlive the finished run.
        assertTrue(host.player().m_284548_().allEntities().stream().noneMatch(ArenaService::isFoe));

        // A Lv1 cow at rank D falls: a loss, the rank kept.
        host.command("/qm recall");
        host.command("/qm add minecraft:cow");
        host.command("/qm summon 2");
        // The command form returns the same start line as the packet.
        assertEquals(List.of("Rank D arena run begins: win 3 rounds!"), host.command("/qm arena start"));
        lines = runMatch();
        assertTrue(lines.contains("Your monster fell. The arena run is lost."), lines.toString());
        assertEquals(1, record(dev).losses);
        assertEquals(1, record(dev).clears);
        assertEquals(ArenaRank.D, record(dev).rank);

        // A top-rank clear gives the heart of a boss the player defeated, named in the reward line.
        host.player().m_21051_(Attributes.f_22281_).m_22100_(1e6);
        host.attack(host.spawn("minecraft:wither"));
        // The stored rank is set straight to A to reach a top-rank run without clearing ranks D to
        // B.
        record(dev).rank = ArenaRank.A;
        host.command("/qm add minecraft:zombie");
        // The third added monster is number 3.
        host.command("/qm setlevel 3 99");
        host.command("/qm summon 3");
        // The summon's damage is raised too, so each round ends quickly.
        SummonService.getActiveEntity(host.player()).m_21051_(Attributes.f_22281_).m_22100_(1e6);
        host.command("/qm arena start");
        lines = runMatch();
        assertTrue(lines.contains("Reward: Heart of Wither"), lines.toString());
        List<String> hearts = new ArrayList<>();
        // Only the first 36 inventory slots are searched for hearts.
        for (int i = 0; i < 36; i++) {
            ItemStack s = host.player().m_150109_().m_8020_(i);
            if (s.m_41720_() instanceof BossHeartItem) hearts.add(s.m_41786_().getString());
        }
        assertEquals(List.of("Heart of Wither"), hearts);
    }

    @Test
    void duelDeclinedForfeitedAndFought() {
        ServerPlayer rival = host.server().m_6846_().join("Rival", 2);
        host.command("/qm clear");
        host.command("/qm add minecraft:zombie");
        host.command("/qm setlevel 1 40");
        host.command("/qm summon 1");
        host.server().runCommand(rival, "/qm add minecraft:cow");
        host.server().runCommand(rival, "/qm summon 1");
        // Clearing the log puts the invite at index 0.
        rival.chatLog.clear();

        // The invite reaches the rival with its two clickable buttons; declining tells the challenger.
        assertEquals(List.of("Duel challenge sent to Rival"), host.command("/qm arena challenge Rival"));
        Component invite = rival.chatLog.get(0);
        assertEquals("Dev challenges you to a monster duel! [Accept] [Decline]", invite.getString());
        List<String> clicks = new ArrayList<>();
        // Collects, in order, the click commands of the sibling parts that carry a click event.
        for (Component part : ((MutableComponent) invite).getSiblings()) {
            if (part instanceof MutableComponent m && m.getStyle().getClickEvent() != null) {
                clicks.add(m.getStyle().getClickEvent().getValue());
            }
        }
        assertEquals(List.of("/qm arena accept", "/qm arena decline"), clicks);
        host.server().runCommand(rival, "/qm arena decline");
        // The decline reaches the challenger, and no match starts.
        assertEquals(List.of("Rival declined your duel"), host.chat());
        assertFalse(ArenaService.inMatch(dev));

        // Accepted, then the challenger forfeits: the rival wins.
        host.command("/qm arena challenge Rival");
        host.server().runCommand(rival, "/qm arena accept");
        assertEquals(List.of("Duel against Rival begins!"), host.chat());
        // One second of play (20 ticks) passes before the forfeit.
        host.tick(20);
        // The forfeit gives the challenger its one duel loss and the rival its one win.
        assertEquals(List.of("You lost the duel."), host.command("/qm arena forfeit"));
        assertEquals("You won the duel!", rival.chatLog.get(rival.chatLog.size() - 1).getString());

        // Accepted and fought: the Lv40 zombie downs the cow.
        host.command("/qm arena challenge Rival");
        host.server().runCommand(rival, "/qm arena accept");
        List<String> lines = runMatch();
        // The fought duel gives the challenger its one win and the rival its one loss, so each
        // side ends at 1 and 1.
        assertEquals("You won the duel!", lines.get(lines.size() - 1));
        assertFalse(ClientArenaData.inMatch());
        assertEquals("You lost the duel.", rival.chatLog.get(rival.chatLog.size() - 1).getString());
        assertEquals(1, record(dev).duelWins);
        assertEquals(1, record(dev).duelLosses);
        assertEquals(1, record(rival.m_20148_()).duelWins);
        assertEquals(1, record(rival.m_20148_()).duelLosses);
        // Recalls the summon so it does not stay in the shared world.
        host.command("/qm recall");
    }
}
