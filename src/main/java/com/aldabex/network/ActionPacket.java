/*
 * Carries one monster-room request from client to server and carries it out there. Static
 * factories fill firstId, secondId, arg and extra for each Action. encode and decode write and
 * read those fields in the same order. handle runs the request on the server thread against the
 * sender's MonsterStorage, SummonService or ArenaService, and FUSE goes to doFuse. Every branch of
 * handle ends by sending the sender a fresh SyncMonstersPacket or SyncArenaPacket, so the client
 * view is resynced even when the request failed or named an unknown monster.
 */
package com.aldabex.network;

import com.aldabex.arena.ArenaService;
import com.aldabex.bestiary.BestiaryHandler;
import com.aldabex.bestiary.BestiaryStorage;
import com.aldabex.data.Behavior;
import com.aldabex.data.MonsterInstance;
import com.aldabex.data.MonsterStorage;
import com.aldabex.fusion.FusionService;
import com.aldabex.item.BossHeartItem;
import com.aldabex.spell.SpellNames;
import com.aldabex.summon.SummonService;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

/** Client → server monster-room actions. */
public class ActionPacket {

    /**
     * Selects the branch in handle. Where no trailing comment names a field, check the matching
     * case: TOGGLE_FAVORITE, for one, reads firstId, while RECALL reads nothing but the sender.
     */
    public enum Action {
        OPEN,        // sync bestiary + HUD + arena + monsters
        REFRESH,     // sync arena + monsters
        SUMMON,      // firstId = monster to summon
        RECALL,
        RELEASE,     // permanently let firstId go
        FUSE,        // first + second = parents; arg = Form name; extra[0] = catalyst species id, then trait ids
        RENAME,      // arg = nickname
        SET_BEHAVIOR,// arg = Behavior name
        TOGGLE_FAVORITE,
        QUICK_TOGGLE,   // summon-key tap: toggle summon / recall
        FORGET_SPELL,   // firstId + extra[0] = spell to remove
        ARENA_START,     // start an arena match
        ARENA_FORFEIT,   // forfeit the current match
        ARENA_CHALLENGE, // arg = target player's name: open a PvP duel request
        ARENA_ACCEPT,    // accept the pending duel request
        ARENA_DECLINE    // decline the pending duel request
    }

    private final Action action;
    /**
     * firstId and secondId may be null; encode writes a presence flag ahead of each, so null
     * survives the trip and the storage lookups in handle then receive a null id.
     */
    private final UUID firstId;
    private final UUID secondId;
    private final String arg;
    private final List<String> extra; // spare strings (fusion: catalyst species id, then trait ids)

    public ActionPacket(Action action, UUID firstId, UUID secondId, String arg) {
        this(action, firstId, secondId, arg, List.of());
    }

    /**
     * A null arg becomes "" and a null extra becomes an empty list, so encode and handle never see
     * null in either; a non-null extra list is stored as passed in.
     */
    public ActionPacket(Action action, UUID firstId, UUID secondId, String arg, List<String> extra) {
        this.action = action;
        this.firstId = firstId;
        this.secondId = secondId;
        this.arg = arg == null ? "" : arg;
        this.extra = extra == null ? List.of() : extra;
    }

    public static ActionPacket simple(Action action) {
        return new ActionPacket(action, null, null, "");
    }

    /**
     * Used for single-monster actions whose only input is firstId; arg stays empty and extra stays
     * an empty list.
     */
    public static ActionPacket target(Action action, UUID id) {
        return new ActionPacket(action, id, null, "");
    }

    public static ActionPacket fuse(UUID first, UUID second, FusionService.Form form,
                                    List<ResourceLocation> traitChoice) {
        return fuse(first, second, form, traitChoice, null);
    }

    /** The catalyst id (empty if none) leads the extra strings, followed by the trait ids. */
    public static ActionPacket fuse(UUID first, UUID second, FusionService.Form form,
                                    List<ResourceLocation> traitChoice,
                                    ResourceLocation catalyst) {
        // Index 0 is always the catalyst slot, written as "" when there is none, so doFuse can
        // split off the first string without knowing whether a catalyst was chosen; for example,
        // no catalyst and one trait gives ["", thatTraitId].
        List<String> extra = new ArrayList<>();
        extra.add(catalyst == null ? "" : catalyst.toString());
        if (traitChoice != null) {
            for (ResourceLocation t : traitChoice) extra.add(t.toString());
        }
        // form.name() travels in arg so that doFuse can turn it back into a Form with
        // Form.valueOf.
        return new ActionPacket(Action.FUSE, first, second, form.name(), extra);
    }

    public static ActionPacket favorite(UUID id) {
        return new ActionPacket(Action.TOGGLE_FAVORITE, id, null, "");
    }

    public static ActionPacket rename(UUID id, String nickname) {
        return new ActionPacket(Action.RENAME, id, null, nickname);
    }

    public static ActionPacket behavior(UUID id, Behavior b) {
        return new ActionPacket(Action.SET_BEHAVIOR, id, null, b.name());
    }

    public static ActionPacket arenaChallenge(String targetName) {
        return new ActionPacket(Action.ARENA_CHALLENGE, null, null, targetName);
    }

    /**
     * A null spell is sent as one empty string rather than an empty list.
     */
    public static ActionPacket forgetSpell(UUID id, ResourceLocation spell) {
        return new ActionPacket(Action.FORGET_SPELL, id, null, "",
                List.of(spell == null ? "" : spell.toString()));
    }

    // -------------------------------------------------------------------------

    public static void encode(ActionPacket p, FriendlyByteBuf buf) {
        // Field order must match decode exactly: action, a flag plus optional firstId, a flag plus
        // optional secondId, arg, then the count of extra strings followed by each string. The
        // values 64 for arg and 128 for each extra string are passed on both sides, so the pair
        // stays symmetric.
        buf.m_130068_(p.action);
        buf.writeBoolean(p.firstId != null);
        if (p.firstId != null) buf.m_130077_(p.firstId);
        buf.writeBoolean(p.secondId != null);
        if (p.secondId != null) buf.m_130077_(p.secondId);
        buf.m_130072_(p.arg, 64);
        buf.m_130130_(p.extra.size());
        for (String s : p.extra) buf.m_130072_(s, 128);
    }

    public static ActionPacket decode(FriendlyByteBuf buf) {
        Action action = buf.m_130066_(Action.class);
        // Each readBoolean mirrors a presence flag written by encode, so an id is read only when
        // one was sent.
        UUID first = buf.readBoolean() ? buf.m_130259_() : null;
        UUID second = buf.readBoolean() ? buf.m_130259_() : null;
        String arg = buf.m_130136_(64);
        int n = buf.m_130242_();
        // The declared count n only sizes the list up to the bytes still readable, so a large
        // count does not preallocate more room than the buffer could fill; the loop below still
        // reads n strings.
        List<String> extra = new ArrayList<>(Math.min(n, buf.readableBytes()));
        for (int i = 0; i < n; i++) extra.add(buf.m_130136_(128));
        return new ActionPacket(action, first, second, arg, extra);
    }

    public static void handle(ActionPacket p, Supplier<NetworkEvent.Context> ctx) {
        // The request body is queued onto the server's work queue, and setPacketHandled below is
        // set straight after queuing, without waiting for that work.
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // A packet without a sending player does nothing and sends no resync.
            if (player == null) return;
            // Looked up once from the player's server and shared by every branch below.
            MonsterStorage storage = MonsterStorage.get(player.f_8924_);

            switch (p.action) {
                // OPEN syncs everything (bestiary, HUD, arena, full party); REFRESH skips
                // the bestiary and HUD.
                case OPEN -> {
                    QmNetwork.toClient(player, SyncBestiaryPacket.of(player));
                    SummonService.syncHud(player);
                    QmNetwork.toClient(player, SyncArenaPacket.of(player));
                    QmNetwork.toClient(player, SyncMonstersPacket.of(player, true));
                }
                case REFRESH -> {
                    QmNetwork.toClient(player, SyncArenaPacket.of(player));
                    QmNetwork.toClient(player, SyncMonstersPacket.of(player, false));
                }
                case SUMMON -> {
                    // find is keyed by the sender's UUID plus firstId; when it returns null the
                    // summon is skipped, but the list is still resent.
                    MonsterInstance m = storage.find(player.m_20148_(), p.firstId);
                    if (m != null) {
                        // summon returns null on success or a message, which fail shows in red.
                        Component err = SummonService.summon(player, m);
                        if (err != null) fail(player, err);
                    }
                    QmNetwork.toClient(player, SyncMonstersPacket.of(player, false));
                }
                case RECALL -> {
                    // During an arena match the recall is refused with arena_no_recall and
                    // SummonService.recall is never called; QUICK_TOGGLE applies the same rule.
                    Component err = ArenaService.inMatch(player.m_20148_())
                            ? Component.m_237115_("msg.aldabex.arena_no_recall")
                            : SummonService.recall(player);
                    if (err != null) fail(player, err);
                    QmNetwork.toClient(player, SyncMonstersPacket.of(player, false));
                }
                case RELEASE -> {
                    MonsterInstance m = storage.find(player.m_20148_(), p.firstId);
                    if (m != null) {
                        // A summoned monster cannot be released; the player is told so and the
                        // record stays in storage.
                        if (m.getState() == MonsterInstance.State.SUMMONED) {
                            fail(player, Component.m_237115_("msg.aldabex.release_summoned"));
                        } else {
                            storage.remove(player.m_20148_(), m.getUuid());
                            player.m_213846_(Component.m_237110_("msg.aldabex.released", m.getDisplayComponent())
                                    .m_130940_(ChatFormatting.GRAY));
                        }
                    }
                    QmNetwork.toClient(player, SyncMonstersPacket.of(player, false));
                }
                case RENAME -> {
                    MonsterInstance m = storage.find(player.m_20148_(), p.firstId);
                    if (m != null) {
                        String name = p.arg.trim();
                        // Names are trimmed and then cut to 24 characters, so a 30-character entry
                        // keeps its first 24; a name of only spaces becomes "".
                        if (name.length() > 24) name = name.substring(0, 24);
                        m.setNickname(name);
                        // m_77762_ is called on the storage after each in-place field change in
                        // this switch: RENAME, SET_BEHAVIOR, TOGGLE_FAVORITE and FORGET_SPELL.
                        storage.m_77762_();
                        SummonService.syncHud(player);
                    }
                    QmNetwork.toClient(player, SyncMonstersPacket.of(player, false));
                }
                case SET_BEHAVIOR -> {
                    MonsterInstance m = storage.find(player.m_20148_(), p.firstId);
                    if (m != null) {
                        m.setBehavior(Behavior.byName(p.arg));
                        storage.m_77762_();
                        // Push the new behavior to the HUD right away.
                        SummonService.syncHud(player);
                    }
                    QmNetwork.toClient(player, SyncMonstersPacket.of(player, false));
                }
                case TOGGLE_FAVORITE -> {
                    MonsterInstance m = storage.find(player.m_20148_(), p.firstId);
                    if (m != null) {
                        m.setFavorite(!m.isFavorite());
                        storage.m_77762_();
                    }
                    QmNetwork.toClient(player, SyncMonstersPacket.of(player, false));
                }
                case ARENA_START -> {
                    // Errors from start are shown, and the arena state is resent either way.
                    Component err = ArenaService.start(player);
                    if (err != null) fail(player, err);
                    QmNetwork.toClient(player, SyncArenaPacket.of(player));
                }
                case ARENA_FORFEIT -> {
                    ArenaService.forfeit(player);
                    QmNetwork.toClient(player, SyncArenaPacket.of(player));
                }
                case ARENA_CHALLENGE -> {
                    // The target is resolved from arg through the server's player list; a null
                    // result ends the challenge with arena_gone before ArenaService is called.
                    ServerPlayer target = player.f_8924_.m_6846_().m_11255_(p.arg);
                    if (target == null) {
                        fail(player, Component.m_237115_("msg.aldabex.arena_gone"));
                    } else {
                        Component err = ArenaService.challenge(player, target);
                        // The target's resync below runs whether or not challenge returned an
                        // error.
                        if (err != null) fail(player, err);
                        // Both the target and the challenger get the new arena state.
                        QmNetwork.toClient(target, SyncArenaPacket.of(target));
                    }
                    QmNetwork.toClient(player, SyncArenaPacket.of(player));
                }
                case ARENA_ACCEPT -> {
                    Component err = ArenaService.accept(player);
                    if (err != null) fail(player, err);
                    QmNetwork.toClient(player, SyncArenaPacket.of(player));
                }
                case ARENA_DECLINE -> {
                    ArenaService.decline(player);
                    QmNetwork.toClient(player, SyncArenaPacket.of(player));
                }
                case FORGET_SPELL -> {
                    MonsterInstance m = storage.find(player.m_20148_(), p.firstId);
                    // Only extra[0] is read, and an empty extra list yields no spell. The storage
                    // update and the message happen only when forgetSpell reports true.
                    ResourceLocation spell = p.extra.isEmpty() ? null : ResourceLocation.m_135820_(p.extra.get(0));
                    if (m != null && spell != null && m.forgetSpell(spell)) {
                        storage.m_77762_();
                        player.m_213846_(Component.m_237110_("msg.aldabex.spell_forgotten",
                                m.getDisplayComponent(), SpellNames.of(spell))
                                .m_130940_(ChatFormatting.GRAY));
                    }
                    // The list changed — cards follow immediately.
                    QmNetwork.toClient(player, SyncMonstersPacket.of(player, false));
                }
                case QUICK_TOGGLE -> {
                    Component err = ArenaService.inMatch(player.m_20148_())
                            ? Component.m_237115_("msg.aldabex.arena_no_recall")
                            : SummonService.quickToggle(player);
                    if (err != null) fail(player, err);
                    QmNetwork.toClient(player, SyncMonstersPacket.of(player, false));
                }
                case FUSE -> {
                    // Either lookup may return null, for instance when secondId was not sent;
                    // doFuse leaves that case to FusionService.validate.
                    MonsterInstance first = storage.find(player.m_20148_(), p.firstId);
                    MonsterInstance second = storage.find(player.m_20148_(), p.secondId);
                    doFuse(player, storage, first, second, p.arg, p.extra);
                    QmNetwork.toClient(player, SyncMonstersPacket.of(player, false));
                }
            }
        });
        // Marks the packet handled at once, regardless of what the queued work later does.
        ctx.get().setPacketHandled(true);
    }

    /**
     * The checks run in a fixed order: parent validation, form name, form requirements, catalyst
     * presence, the fusion itself, then heart consumption. Storage is touched only after all of
     * these succeed. Any failure sends a single fail message and returns.
     */
    private static void doFuse(ServerPlayer player, MonsterStorage storage,
                               MonsterInstance first, MonsterInstance second,
                               String formName, List<String> chosen) {
        Component err = FusionService.validate(first, second);
        if (err != null) {
            fail(player, err);
            return;
        }
        FusionService.Form form;
        try {
            // An unknown or empty form name makes valueOf throw IllegalArgumentException, which
            // becomes fusion_bad_form.
            form = FusionService.Form.valueOf(formName);
        } catch (IllegalArgumentException e) {
            fail(player, Component.m_237115_("msg.aldabex.fusion_bad_form"));
            return;
        }
        // The form's requirements are checked here too — packets are spoofable.
        Component why = FusionService.formUnavailableReason(first, second, form);
        if (why != null) {
            fail(player, why);
            return;
        }
        ResourceLocation catalyst = null;
        List<String> traitIds = chosen;
        // For example, chosen ["", "ns:trait"] gives catalyst null and traitIds ["ns:trait"]; an
        // empty chosen list leaves both catalyst null and traitIds empty. subList is a view over
        // chosen, not a copy.
        if (!chosen.isEmpty()) {
            String c = chosen.get(0);
            catalyst = c.isEmpty() ? null : ResourceLocation.m_135820_(c);
            traitIds = chosen.subList(1, chosen.size());
        }
        // CATALYST: the named heart must be in the player's inventory (consumed after success).
        if (form == FusionService.Form.CATALYST) {
            // Only presence is checked here; the heart is taken later, after FusionService.fuse
            // returns a child.
            if (catalyst == null || !hasHeart(player, catalyst)) {
                fail(player, Component.m_237115_("msg.aldabex.catalyst_missing"));
                return;
            }
        } else {
            catalyst = null; // stray payload on a non-CATALYST form never burns a heart
        }
        // picks stays null, not an empty list, when no trait ids were sent, and it reaches fuse
        // that way.
        List<ResourceLocation> picks = null;
        if (!traitIds.isEmpty()) {
            picks = new ArrayList<>();
            for (String id : traitIds) {
                ResourceLocation t = ResourceLocation.m_135820_(id);
                // Ids for which parsing yields null are dropped rather than failing the fusion.
                if (t != null) picks.add(t);
            }
        }
        // The sender's defeated species from the bestiary are passed along with the parents, form,
        // picks and catalyst.
        MonsterInstance child = FusionService.fuse(first, second, form, picks, null,
                catalyst, BestiaryStorage.get(player.f_8924_)
                        .defeatedSpecies(player.m_20148_()));
        if (child == null) {
            fail(player, Component.m_237115_("msg.aldabex.fusion_failed"));
            return;
        }
        // The heart is consumed only on a successful fusion.
        if (form == FusionService.Form.CATALYST && !consumeHeart(player, catalyst)) {
            fail(player, Component.m_237115_("msg.aldabex.catalyst_missing"));
            return;
        }
        // Parents are replaced by the child.
        storage.remove(player.m_20148_(), first.getUuid());
        storage.remove(player.m_20148_(), second.getUuid());
        storage.add(player.m_20148_(), child);
        // Record the child in the bestiary.
        BestiaryHandler.recordFusion(player, child);
        // For AWAKEN the player gets the awakened message ahead of the general fusion result.
        if (form == FusionService.Form.AWAKEN) {
            // Awakening gets an extra message.
            player.m_213846_(Component.m_237115_("msg.aldabex.awakened").m_130940_(ChatFormatting.GOLD));
        }
        player.m_213846_(Component.m_237110_("msg.aldabex.fusion_result", child.getDisplayComponent())
                .m_130940_(ChatFormatting.LIGHT_PURPLE));
    }

    /** True if the player's own inventory holds a heart of this kind. */
    private static boolean hasHeart(ServerPlayer player, ResourceLocation species) {
        return findHeartSlot(player, species) >= 0;
    }

    /** Consume one such heart from the player's own inventory (creative keeps it). */
    private static boolean consumeHeart(ServerPlayer player, ResourceLocation species) {
        // Re-locates the slot instead of reusing the one hasHeart found. It returns false only
        // when no matching stack remains.
        int slot = findHeartSlot(player, species);
        if (slot < 0) return false;
        if (!player.m_7500_()) player.m_150109_().m_8020_(slot).m_41774_(1);
        return true;
    }

    /**
     * Scans every inventory slot from 0 and returns the first whose stack BossHeartItem.speciesOf
     * matches, or -1. species is the receiver of equals, so a null from speciesOf simply does not
     * match.
     */
    private static int findHeartSlot(ServerPlayer player, ResourceLocation species) {
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack s = player.m_150109_().m_8020_(i);
            if (species.equals(BossHeartItem.speciesOf(s))) return i;
        }
        return -1;
    }

    private static void fail(ServerPlayer player, Component message) {
        // Every error shown to the player goes through here: a "✖ " prefix followed by the
        // message, all in red.
        player.m_213846_(Component.m_237113_("✖ ").m_7220_(message).m_130940_(ChatFormatting.RED));
    }
}
