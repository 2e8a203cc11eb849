/*
 * Builds the "qm" command tree and its handlers, which list, create, edit, fuse, summon and
 * inspect the monsters that MonsterStorage holds for each player, plus arena actions and read-only
 * reports on species, traits, spells, fusion pools and summon AI. Almost every per-monster handler
 * follows the same path: resolve the calling player, fetch MonsterStorage from the server, pick a
 * monster by its 1-based position in getAll for that player, change it, call m_77762_ on the
 * storage, and send feedback. Positions match the numbering printed by the list subcommand at the
 * moment of the call, so removing or fusing monsters renumbers the rest. A handler that changes
 * the monster currently summoned pushes the change to the live entity through SummonService; the
 * others leave it for the next summon.
 */
package com.aldabex.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.aldabex.data.MonsterInstance;
import com.aldabex.data.MonsterStorage;
import com.aldabex.data.Personality;
import com.aldabex.fusion.FusionService;
import com.aldabex.level.LevelService;
import com.aldabex.trait.TraitAttributes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;

/**
 * Holds only static members. The two suggestion arrays are built once when the class initialises,
 * and every handler reads storage and registries fresh on each call.
 */
public class MonsterCommands {

    /**
     * Personality constant names in lower case, built with Locale.ROOT so that casing does not
     * depend on the server locale. setNature upper-cases input with the same locale, so a
     * suggested word maps back to the constant's name.
     */
    private static final String[] NATURE_NAMES = Arrays.stream(Personality.values())
            .map(p -> p.name().toLowerCase(java.util.Locale.ROOT))
            .toArray(String[]::new);

    /**
     * Full namespaced ids of Traits.all(), captured once for the settrait suggestions. The
     * settrait handler itself checks Traits.all() again on every call, so suggestions show only
     * what existed when the class initialised.
     */
    private static final String[] TRAIT_NAMES = com.aldabex.trait.Traits.all().stream()
            .map(ResourceLocation::toString)
            .toArray(String[]::new);

    /**
     * Every branch except "arena" carries the same requires predicate, so the arena actions are
     * reachable by any source that can run "qm" at all. An optional argument works by giving both
     * the parent node and the argument node an executes. A bare "add <entity>" passes tier 1,
     * "settrait" without a rank passes rank 0, and a bare "ready" passes index 0, which the
     * handler reads as "all monsters".
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Brigadier enforces the declared ranges before any handler runs: index, exp, a and b must
        // be at least 1, tier runs from 1 to MAX_TIER, rank from 0 to MAX_TRAIT_RANK, and level
        // from 1 to 99. The "settrait" and short "trait" branches call different setTrait
        // overloads, chosen by whether the trait argument is read as a ResourceLocation or as a
        // String word. The short form has no executes before its rank node, so rank is required
        // there.
        dispatcher.register(Commands.m_82127_("qm")
                .then(Commands.m_82127_("list").requires(s -> s.m_6761_(2))
                        .executes(ctx -> list(ctx.getSource())))
                .then(Commands.m_82127_("add").requires(s -> s.m_6761_(2))
                        .then(Commands.m_82129_("entity", ResourceLocationArgument.m_106984_())
                                .suggests((ctx, b) -> SharedSuggestionProvider.m_82926_(
                                        net.minecraft.core.registries.BuiltInRegistries.f_256780_.m_6566_(), b))
                                .executes(ctx -> add(ctx.getSource(),
                                        ResourceLocationArgument.m_107011_(ctx, "entity"), 1))
                                .then(Commands.m_82129_("tier", IntegerArgumentType.integer(1, MonsterInstance.MAX_TIER))
                                        .executes(ctx -> add(ctx.getSource(),
                                                ResourceLocationArgument.m_107011_(ctx, "entity"),
                                                IntegerArgumentType.getInteger(ctx, "tier"))))))
                .then(Commands.m_82127_("remove").requires(s -> s.m_6761_(2))
                        .then(Commands.m_82129_("index", IntegerArgumentType.integer(1))
                                .executes(ctx -> remove(ctx.getSource(),
                                        IntegerArgumentType.getInteger(ctx, "index")))))
                .then(Commands.m_82127_("clear").requires(s -> s.m_6761_(2))
                        .executes(ctx -> clear(ctx.getSource())))
                .then(Commands.m_82127_("species").requires(s -> s.m_6761_(2))
                        .executes(ctx -> species(ctx.getSource())))
                .then(Commands.m_82127_("traitstats").requires(s -> s.m_6761_(2))
                        .executes(ctx -> traitStats(ctx.getSource())))
                .then(Commands.m_82127_("fusions").requires(s -> s.m_6761_(2))
                        .executes(ctx -> fusions(ctx.getSource())))
                .then(Commands.m_82127_("cleanup").requires(s -> s.m_6761_(2))
                        .executes(ctx -> cleanupStrays(ctx.getSource())))
                .then(Commands.m_82127_("filter").requires(s -> s.m_6761_(2))
                        .executes(ctx -> filterStatus(ctx.getSource())))
                .then(Commands.m_82127_("spells").requires(s -> s.m_6761_(2))
                        .executes(ctx -> spells(ctx.getSource())))
                .then(Commands.m_82127_("ai").requires(s -> s.m_6761_(2))
                        .executes(ctx -> ai(ctx.getSource())))
                .then(Commands.m_82127_("arena")
                        .then(Commands.m_82127_("start")
                                .executes(ctx -> arenaStart(ctx.getSource())))
                        .then(Commands.m_82127_("forfeit")
                                .executes(ctx -> arenaForfeit(ctx.getSource())))
                        .then(Commands.m_82127_("accept")
                                .executes(ctx -> arenaAccept(ctx.getSource())))
                        .then(Commands.m_82127_("decline")
                                .executes(ctx -> arenaDecline(ctx.getSource())))
                        .then(Commands.m_82127_("challenge")
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .executes(ctx -> arenaChallenge(ctx.getSource(),
                                                EntityArgument.m_91474_(ctx, "player"))))))
                .then(Commands.m_82127_("setlevel").requires(s -> s.m_6761_(2))
                        .then(Commands.m_82129_("index", IntegerArgumentType.integer(1))
                                .then(Commands.m_82129_("level", IntegerArgumentType.integer(1, 99))
                                        .executes(ctx -> setLevel(ctx.getSource(),
                                                IntegerArgumentType.getInteger(ctx, "index"),
                                                IntegerArgumentType.getInteger(ctx, "level"))))))
                .then(Commands.m_82127_("settrait").requires(s -> s.m_6761_(2))
                        .then(Commands.m_82129_("index", IntegerArgumentType.integer(1))
                                .then(Commands.m_82129_("trait", ResourceLocationArgument.m_106984_())
                                        .suggests((ctx, b) -> SharedSuggestionProvider.m_82967_(TRAIT_NAMES, b))
                                        .executes(ctx -> setTrait(ctx.getSource(),
                                                IntegerArgumentType.getInteger(ctx, "index"),
                                                ResourceLocationArgument.m_107011_(ctx, "trait"), 0))
                                        .then(Commands.m_82129_("rank", IntegerArgumentType.integer(0, MonsterInstance.MAX_TRAIT_RANK))
                                                .executes(ctx -> setTrait(ctx.getSource(),
                                                        IntegerArgumentType.getInteger(ctx, "index"),
                                                        ResourceLocationArgument.m_107011_(ctx, "trait"),
                                                        IntegerArgumentType.getInteger(ctx, "rank")))))))
                .then(Commands.m_82127_("ready").requires(s -> s.m_6761_(2))
                        .executes(ctx -> ready(ctx.getSource(), 0))
                        .then(Commands.m_82129_("index", IntegerArgumentType.integer(1))
                                .executes(ctx -> ready(ctx.getSource(),
                                        IntegerArgumentType.getInteger(ctx, "index")))))
                .then(Commands.m_82127_("setnature").requires(s -> s.m_6761_(2))
                        .then(Commands.m_82129_("index", IntegerArgumentType.integer(1))
                                .then(Commands.m_82129_("nature", StringArgumentType.word())
                                        .suggests((ctx, b) -> SharedSuggestionProvider.m_82967_(NATURE_NAMES, b))
                                        .executes(ctx -> setNature(ctx.getSource(),
                                                IntegerArgumentType.getInteger(ctx, "index"),
                                                StringArgumentType.getString(ctx, "nature"))))))
                .then(Commands.m_82127_("cleartraits").requires(s -> s.m_6761_(2))
                        .then(Commands.m_82129_("index", IntegerArgumentType.integer(1))
                                .executes(ctx -> clearTraits(ctx.getSource(),
                                        IntegerArgumentType.getInteger(ctx, "index")))))
                .then(Commands.m_82127_("addexp").requires(s -> s.m_6761_(2))
                        .then(Commands.m_82129_("index", IntegerArgumentType.integer(1))
                                .then(Commands.m_82129_("exp", IntegerArgumentType.integer(1))
                                        .executes(ctx -> addExp(ctx.getSource(),
                                                IntegerArgumentType.getInteger(ctx, "index"),
                                                IntegerArgumentType.getInteger(ctx, "exp"))))))
                .then(Commands.m_82127_("fuse").requires(s -> s.m_6761_(2))
                        .then(Commands.m_82129_("a", IntegerArgumentType.integer(1))
                                .then(Commands.m_82129_("b", IntegerArgumentType.integer(1))
                                        .then(Commands.m_82129_("form", StringArgumentType.word())
                                                .suggests((ctx, b) -> SharedSuggestionProvider.m_82967_(
                                                        new String[]{"a", "b", "new", "awaken"}, b))
                                                .executes(ctx -> fuse(ctx.getSource(),
                                                        IntegerArgumentType.getInteger(ctx, "a"),
                                                        IntegerArgumentType.getInteger(ctx, "b"),
                                                        StringArgumentType.getString(ctx, "form")))))))
                .then(Commands.m_82127_("summon").requires(s -> s.m_6761_(2))
                        .then(Commands.m_82129_("index", IntegerArgumentType.integer(1))
                                .executes(ctx -> summon(ctx.getSource(),
                                        IntegerArgumentType.getInteger(ctx, "index")))))
                .then(Commands.m_82127_("recall").requires(s -> s.m_6761_(2))
                        .executes(ctx -> recall(ctx.getSource())))
                // Short form: grants a aldabex trait as an inherited trait
                .then(Commands.m_82127_("trait").requires(s -> s.m_6761_(2))
                        .then(Commands.m_82129_("index", IntegerArgumentType.integer(1))
                                .then(Commands.m_82129_("trait", StringArgumentType.word())
                                        .suggests((ctx, b) -> SharedSuggestionProvider.m_82967_(
                                                new String[]{"sharp_claws", "thick_hide", "piercing"}, b))
                                        .then(Commands.m_82129_("rank", IntegerArgumentType.integer(0, MonsterInstance.MAX_TRAIT_RANK))
                                                .executes(ctx -> setTrait(ctx.getSource(),
                                                        IntegerArgumentType.getInteger(ctx, "index"),
                                                        StringArgumentType.getString(ctx, "trait"),
                                                        IntegerArgumentType.getInteger(ctx, "rank")))))))
                .then(Commands.m_82127_("preview").requires(s -> s.m_6761_(2))
                        .then(Commands.m_82129_("a", IntegerArgumentType.integer(1))
                                .then(Commands.m_82129_("b", IntegerArgumentType.integer(1))
                                        .executes(ctx -> preview(ctx.getSource(),
                                                IntegerArgumentType.getInteger(ctx, "a"),
                                                IntegerArgumentType.getInteger(ctx, "b"))))))
        );
    }

    /**
     * Prints every monster with the 1-based position that all index-taking subcommands expect. It
     * returns the number printed, or 0 when the player owns none.
     */
    private static int list(CommandSourceStack src) {
        ServerPlayer player;
        // A failure while resolving the player (for example a console source) is reported as an
        // error and yields 0. add, remove and clear repeat this inline, while the later handlers
        // use playerOf.
        try { player = src.m_81375_(); } catch (Exception e) {
            src.m_81352_(Component.m_237113_("Run this as a player")); return 0;
        }
        MonsterStorage storage = MonsterStorage.get(src.m_81377_());
        List<MonsterInstance> all = storage.getAll(player.m_20148_());
        if (all.isEmpty()) {
            src.m_288197_(() -> Component.m_237113_("You have no monsters").m_130940_(ChatFormatting.GRAY), false);
            return 0;
        }
        src.m_288197_(() -> Component.m_237113_("--- your monsters " + all.size() + " ---")
                .m_130940_(ChatFormatting.GOLD), false);
        for (int i = 0; i < all.size(); i++) {
            MonsterInstance m = all.get(i);
            // The loop counter changes on each pass, so it cannot be captured by the feedback
            // lambda. idx and line are fresh effectively-final copies for each iteration.
            int idx = i + 1;
            // The %2d width pads positions to two characters, so monster 3 prints as " 3." and
            // lines stay aligned up to 99 entries.
            String line = String.format("%2d. %s  exp %s  [%s]", idx, m, LevelService.progress(m), m.getState());
            src.m_288197_(() -> Component.m_237113_(line).m_130940_(ChatFormatting.WHITE), false);
        }
        return all.size();
    }

    /**
     * /qm add <entity> [tier] — give yourself a monster by hand.
     * If the species has already been observed, use its real stats; otherwise fall back to generic stats at the specified tier.
     */
    private static int add(CommandSourceStack src, ResourceLocation id, int tier) {
        ServerPlayer player;
        try { player = src.m_81375_(); } catch (Exception e) {
            src.m_81352_(Component.m_237113_("Run this as a player")); return 0;
        }
        // The registry check comes first, so the lookup in the next statement only ever receives
        // an id the registry holds. An unknown id returns 0 with a named error.
        if (!net.minecraft.core.registries.BuiltInRegistries.f_256780_.m_7804_(id)) {
            src.m_81352_(Component.m_237113_("No such entity: " + id)); return 0;
        }
        net.minecraft.world.entity.EntityType<?> type =
                net.minecraft.core.registries.BuiltInRegistries.f_256780_.m_7745_(id);

        // When the species registry already has a definition for this id, that definition's tier
        // wins over the argument. For example, "add" with tier 5 for a known tier-2 species still
        // yields tier 2, and the given tier is used only for unknown ids.
        com.aldabex.species.SpeciesDefinition known = com.aldabex.species.SpeciesRegistry.peek(id);
        MonsterInstance m = MonsterInstance.create(id, known != null ? known.tier : tier);
        if (known != null) {
            m.setBaseStat(MonsterInstance.Stat.HP, known.baseHp);
            m.setBaseStat(MonsterInstance.Stat.ATK, known.baseAtk);
            m.setBaseStat(MonsterInstance.Stat.DEF, known.baseDef);
            m.setBaseStat(MonsterInstance.Stat.SPD, known.baseSpd);
            // Only known species get an innate trait, copied at rank 0. The fallback branch leaves
            // the innate trait as create() set it.
            m.setInnateTrait(known.innateTrait, 0);
        } else {
            // Generic fallback stats are 20 HP, 4 ATK, 1 DEF and 100 SPD, independent of the tier
            // passed in.
            m.setBaseStat(MonsterInstance.Stat.HP, 20f);
            m.setBaseStat(MonsterInstance.Stat.ATK, 4f);
            m.setBaseStat(MonsterInstance.Stat.DEF, 1f);
            m.setBaseStat(MonsterInstance.Stat.SPD, 100f);
        }
        // Magic always starts at zero
        m.setBaseStat(MonsterInstance.Stat.MAG, 0f);
        MonsterStorage storage = MonsterStorage.get(src.m_81377_());
        storage.add(player.m_20148_(), m);
        // The message pairs the monster's own text with the entity type's display name, which was
        // looked up earlier only for this purpose.
        src.m_288197_(() -> Component.m_237113_("added: " + m + "  (" + type.m_20676_().getString() + ")")
                .m_130940_(ChatFormatting.GREEN), false);
        return 1;
    }

    /**
     * /qm remove <index> — remove the Nth monster.
     */
    private static int remove(CommandSourceStack src, int index) {
        ServerPlayer player;
        try { player = src.m_81375_(); } catch (Exception e) {
            src.m_81352_(Component.m_237113_("Run this as a player")); return 0;
        }
        MonsterStorage storage = MonsterStorage.get(src.m_81377_());
        List<MonsterInstance> all = storage.getAll(player.m_20148_());
        // Brigadier already guarantees the index is at least 1, so in practice only the upper
        // bound fails here. With an empty collection the message reads "(1-0)".
        if (index < 1 || index > all.size()) {
            src.m_81352_(Component.m_237113_("Index out of range (1-" + all.size() + ")"));
            return 0;
        }
        MonsterInstance m = all.get(index - 1);
        // Removal is by the picked monster's uuid, not by position. Every monster after it moves
        // up one place in the numbering.
        storage.remove(player.m_20148_(), m.getUuid());
        src.m_288197_(() -> Component.m_237113_("removed: " + m)
                .m_130940_(ChatFormatting.RED), false);
        return 1;
    }

    /**
     * /qm traitstats — distribution of innate traits over all species,
     * plus traits that no species has and the number of species without a trait.
     */
    private static int traitStats(CommandSourceStack src) {
        List<com.aldabex.species.SpeciesDefinition> all =
                com.aldabex.species.SpeciesRegistry.allSpecies();
        // LinkedHashMap keeps the order in which traits are first seen. Because List.sort is
        // stable, traits with equal counts stay in registry order after the descending sort.
        java.util.Map<ResourceLocation, Integer> count = new java.util.LinkedHashMap<>();
        int none = 0;
        for (com.aldabex.species.SpeciesDefinition d : all) {
            // Species with a null innate trait are only counted for the closing line and never
            // enter the per-trait map.
            if (d.innateTrait == null) { none++; continue; }
            count.merge(d.innateTrait, 1, Integer::sum);
        }
        src.m_288197_(() -> Component.m_237113_("--- innate traits over " + all.size() + " species ---")
                .m_130940_(ChatFormatting.GOLD), false);
        java.util.List<java.util.Map.Entry<ResourceLocation, Integer>> sorted =
                new java.util.ArrayList<>(count.entrySet());
        // Comparing y against x sorts by count in descending order, so the most common innate
        // trait prints first.
        sorted.sort((x, y) -> Integer.compare(y.getValue(), x.getValue()));
        for (java.util.Map.Entry<ResourceLocation, Integer> e : sorted) {
            // Percentages use all species as the denominator, including those without a trait. For
            // example, 10 of 40 species prints 25.0%, and the listed rows sum to less than 100%
            // when any species lack a trait. An empty registry leaves the map empty, so no
            // division by zero occurs.
            String line = String.format("  %-18s %4d  (%.1f%%)",
                    e.getKey().m_135815_(), e.getValue(),
                    100.0 * e.getValue() / all.size());
            src.m_288197_(() -> Component.m_237113_(line).m_130940_(ChatFormatting.GRAY), false);
        }
        // Collects traits from Traits.all() that no species uses as its innate trait. The closing
        // line turns red when this list is non-empty.
        java.util.List<String> unused = new java.util.ArrayList<>();
        for (ResourceLocation t : com.aldabex.trait.Traits.all()) {
            if (!count.containsKey(t)) unused.add(t.m_135815_());
        }
        // none is changed in the loop, so a final copy is needed for the lambda.
        final int missing = none;
        src.m_288197_(() -> Component.m_237113_(
                "  unassigned traits: " + (unused.isEmpty()
                        ? "none" : String.join(", ", unused))
                        + "  /  species without a trait: " + missing)
                .m_130940_(unused.isEmpty() ? ChatFormatting.GREEN : ChatFormatting.RED), false);
        return 1;
    }

    /**
     * /qm cleanup — discard owned summons that are no longer tracked by an online owner.
     */
    private static int cleanupStrays(CommandSourceStack src) {
        int removed = 0;
        int kept = 0;
        // Walks every level the server returns from m_129785_(). Entities are collected first and
        // removed in a second loop so the collection being iterated is not changed mid-walk.
        for (net.minecraft.server.level.ServerLevel level : src.m_81377_().m_129785_()) {
            List<net.minecraft.world.entity.Entity> doomed = new ArrayList<>();
            for (net.minecraft.world.entity.Entity e : level.m_8583_()) {
                // Entities for which SummonService reports no owner are neither kept nor removed,
                // so they appear in neither count.
                java.util.UUID ownerId = com.aldabex.summon.SummonService.getOwnerOf(e);
                if (ownerId == null) continue;
                // The owner lookup goes through the server's player list and yields null when that
                // id is not found there. That null case falls through to removal.
                ServerPlayer owner = src.m_81377_().m_6846_().m_11259_(ownerId);
                // Keep only summons whose owner is online and still tracks them;
                // everything else (including summons of offline owners) is removed.
                if (owner != null
                        && com.aldabex.summon.SummonService.isTracked(owner, e)) {
                    kept++;
                    continue;
                }
                doomed.add(e);
            }
            for (net.minecraft.world.entity.Entity e : doomed) {
                // Each collected entity gets m_146870_() and adds one to the removed count. The
                // handler returns 1 even when nothing was removed.
                e.m_146870_();
                removed++;
            }
        }
        // Copies of the counters for the lambda, since both were changed in the loop. Green marks
        // a run that removed something, grey one that removed nothing.
        final int gone = removed;
        final int alive = kept;
        src.m_288197_(() -> Component.m_237113_(
                "removed " + gone + " stray summons (" + alive + " still owned)")
                .m_130940_(gone > 0 ? ChatFormatting.GREEN : ChatFormatting.GRAY), false);
        return 1;
    }

    /**
     * /qm filter — the effective scope of the entity filter (how many are excluded / in the allow list).
     */
    private static int filterStatus(CommandSourceStack src) {
        // Both counts come straight from EntityFilter. The species total on the last line is read
        // inside its lambda, at the moment the message is built.
        int excluded = com.aldabex.species.EntityFilter.excludedCount();
        int allowed = com.aldabex.species.EntityFilter.allowedCount();
        src.m_288197_(() -> Component.m_237113_("--- entity filter ---")
                .m_130940_(ChatFormatting.GOLD), false);
        src.m_288197_(() -> Component.m_237113_("  excluded: " + excluded)
                .m_130940_(ChatFormatting.GRAY), false);
        src.m_288197_(() -> Component.m_237113_("  allowed:  " + allowed
                + (allowed == 0 ? "  (empty = every entity is used)" : ""))
                .m_130940_(ChatFormatting.GRAY), false);
        src.m_288197_(() -> Component.m_237113_(
                "  species in use: " + com.aldabex.species.SpeciesRegistry.allSpecies().size())
                .m_130940_(ChatFormatting.GRAY), false);
        return 1;
    }

    /**
     * /qm spells — spell overview.
     * Shows: Iron's present or not / number of excluded spells / spells owned by each monster and their stats.
     */
    private static int spells(CommandSourceStack src) {
        // Read once, so the header line and the per-spell cost details agree within one run.
        boolean present = com.aldabex.compat.ModCompat.ironsSpells();
        src.m_288197_(() -> Component.m_237113_("--- spells ---")
                .m_130940_(ChatFormatting.GOLD), false);
        src.m_288197_(() -> Component.m_237113_(
                "  Iron's Spells: " + (present ? "loaded" : "not installed"))
                .m_130940_(present ? ChatFormatting.GREEN : ChatFormatting.DARK_GRAY), false);

        int blocked = com.aldabex.spell.SpellExclusions.count();
        // Zero exclusions is shown in red, and any positive count in grey.
        src.m_288197_(() -> Component.m_237113_("  excluded spells: " + blocked)
                .m_130940_(blocked == 0 ? ChatFormatting.RED : ChatFormatting.GRAY), false);

        // Without a player, playerOf has already sent its error, but the header lines have gone
        // out too. The handler still returns 1 in that case.
        ServerPlayer player = playerOf(src);
        if (player == null) return 1;
        List<MonsterInstance> all = MonsterStorage.get(player.f_8924_)
                .getAll(player.m_20148_());
        // index advances for every monster, including those skipped below, so the printed numbers
        // match the list subcommand.
        int index = 0;
        int known = 0;
        for (MonsterInstance m : all) {
            index++;
            if (m.getSpells().isEmpty()) continue;
            known++;
            StringBuilder sb = new StringBuilder();
            sb.append("  ").append(index).append(". ").append(m.getDisplayName())
                    .append("  Lv").append(m.getLevel())
                    .append("  spellLv").append(m.getSpellLevel())
                    .append("  mana ").append(m.getMana()).append('/').append(m.getMaxMana())
                    .append("  [").append(m.getSpells().size()).append('/')
                    .append(m.getMaxSpells()).append("]");
            for (ResourceLocation s : m.getSpells()) {
                sb.append("  ").append(s.m_135815_());
                // An excluded spell gets only a marker and skips the cost lookup, even when the
                // spell library is loaded.
                if (com.aldabex.spell.SpellExclusions.isExcluded(s)) {
                    sb.append("(excluded)");
                    continue;
                }
                // Cost and cooldown are shown only when the spell library is present. The cooldown
                // uses integer division by 20, so 50 ticks prints as 2s.
                if (present) {
                    sb.append('(')
                            .append(com.aldabex.compat.IronsSpells.manaCost(s, m.getSpellLevel()))
                            .append("mp, ")
                            .append(com.aldabex.compat.IronsSpells.cooldownTicks(s) / 20)
                            .append("s)");
                }
            }
            String line = sb.toString();
            src.m_288197_(() -> Component.m_237113_(line)
                    .m_130940_(ChatFormatting.GRAY), false);
        }
        // The fallback line appears only when no monster has any spell, including when the player
        // owns no monsters.
        if (known == 0) {
            src.m_288197_(() -> Component.m_237113_("  nobody knows a spell yet")
                    .m_130940_(ChatFormatting.DARK_GRAY), false);
        }
        return 1;
    }

    /**
     * /qm fusions — the random fusion pool per tier and the loaded fusion recipes.
     */
    private static int fusions(CommandSourceStack src) {
        // Selectable and excluded species per tier (tiers clamped to 1-5)
        int[] pool = new int[6];
        // Both arrays are indexed directly by tier, leaving slot 0 unused, and are sized for tiers
        // up to 5.
        int[] excluded = new int[6];
        for (com.aldabex.species.SpeciesDefinition d :
                com.aldabex.species.SpeciesRegistry.allSpecies()) {
            // Out-of-range tiers are clamped into the printed rows. A definition with tier 0
            // counts as T1, and one above MAX_TIER counts in the MAX_TIER row.
            int t = Math.max(1, Math.min(MonsterInstance.MAX_TIER, d.tier));
            // A species is counted in exactly one of the two arrays, depending on
            // FusionExclusions.
            if (com.aldabex.fusion.FusionExclusions.isExcluded(d.species)) {
                excluded[t]++;
            } else {
                pool[t]++;
            }
        }
        src.m_288197_(() -> Component.m_237113_("--- random fusion pool ---")
                .m_130940_(ChatFormatting.GOLD), false);
        for (int t = 1; t <= MonsterInstance.MAX_TIER; t++) {
            String line = String.format("  T%d  %4d selectable  (%d excluded)", t, pool[t], excluded[t]);
            // A tier with no selectable species is dimmed rather than hidden, so gaps in the pool
            // stay visible.
            boolean empty = pool[t] == 0;
            src.m_288197_(() -> Component.m_237113_(line)
                    .m_130940_(empty ? ChatFormatting.DARK_GRAY : ChatFormatting.GRAY), false);
        }

        // Fusion recipes
        java.util.List<com.aldabex.fusion.FusionRecipe> all =
                com.aldabex.fusion.FusionRecipes.all();
        src.m_288197_(() -> Component.m_237113_("--- fusion recipes " + all.size() + " ---")
                .m_130940_(ChatFormatting.GOLD), false);
        for (com.aldabex.fusion.FusionRecipe r : all) {
            StringBuilder sb = new StringBuilder("  ");
            // Ingredient ids are shown as their m_135815_() text joined with " + ". The "[4x]"
            // marker is added only for recipes whose grandparents list is non-empty.
            sb.append(String.join(" + ", r.ingredients().stream().map(ResourceLocation::m_135815_).toList()));
            if (!r.grandparents.isEmpty()) sb.append("  [4x]");
            sb.append(" -> ").append(r.result).append("  T").append(r.tier);
            String line = sb.toString();
            src.m_288197_(() -> Component.m_237113_(line)
                    .m_130940_(ChatFormatting.GRAY), false);
        }
        return 1;
    }

    /**
     * /qm species — a list of classified species (query from the result cache).
     */
    private static int species(CommandSourceStack src) {
        // Reads SpeciesRegistry.cached() rather than allSpecies(), so this list and the species
        // totals in the other reports can differ.
        List<com.aldabex.species.SpeciesDefinition> all =
                com.aldabex.species.SpeciesRegistry.cached();
        if (all.isEmpty()) {
            src.m_288197_(() -> Component.m_237113_("Nothing classified yet. Defeat mobs to record them")
                    .m_130940_(ChatFormatting.GRAY), false);
            return 0;
        }
        src.m_288197_(() -> Component.m_237113_("--- classified " + all.size() + " ---")
                .m_130940_(ChatFormatting.GOLD), false);
        for (com.aldabex.species.SpeciesDefinition d : all) {
            // Tiers 1 to 4 each get their own colour. Tier 5 and any other value fall to gold.
            ChatFormatting color = switch (d.tier) {
                case 1 -> ChatFormatting.GRAY;
                case 2 -> ChatFormatting.GREEN;
                case 3 -> ChatFormatting.AQUA;
                case 4 -> ChatFormatting.LIGHT_PURPLE;
                default -> ChatFormatting.GOLD;
            };
            // Returns the number of species printed, or 0 when nothing is cached yet.
            src.m_288197_(() -> Component.m_237113_(d.toString()).m_130940_(color), false);
        }
        return all.size();
    }

    /**
     * Sends the player-only error itself and returns null, so callers only need to return.
     */
    private static ServerPlayer playerOf(CommandSourceStack src) {
        try { return src.m_81375_(); } catch (Exception e) {
            src.m_81352_(Component.m_237113_("Run this as a player")); return null;
        }
    }

    /**
     * Converts a 1-based position into the list entry, or reports the valid range and returns
     * null. In preview and fuse it runs for both positions, so two bad indexes produce two error
     * lines.
     */
    private static MonsterInstance pick(CommandSourceStack src, List<MonsterInstance> all, int index) {
        if (index < 1 || index > all.size()) {
            src.m_81352_(Component.m_237113_("Index out of range (1-" + all.size() + ")"));
            return null;
        }
        return all.get(index - 1);
    }

    /** Give exp directly to the Nth monster. */
    private static int addExp(CommandSourceStack src, int index, int exp) {
        ServerPlayer player = playerOf(src);
        if (player == null) return 0;
        MonsterStorage storage = MonsterStorage.get(src.m_81377_());
        MonsterInstance m = pick(src, storage.getAll(player.m_20148_()), index);
        if (m == null) return 0;
        // grant returns the number of levels gained. For example, 2 levels adds the suffix "▲2",
        // and 0 levels adds nothing.
        int levels = LevelService.grant(m, exp);
        // The handlers that change a monster in place call m_77762_ on the storage afterwards, as
        // here.
        storage.m_77762_();
        src.m_288197_(() -> Component.m_237113_(String.format(
                "+%d exp → Lv%d (%s)%s", exp, m.getLevel(), LevelService.progress(m),
                levels > 0 ? "  ▲" + levels : ""))
                .m_130940_(ChatFormatting.GREEN), false);
        return 1;
    }

    /** Grant a aldabex trait as an inherited trait. */
    private static int setTrait(CommandSourceStack src, int index, String traitName, int rank) {
        ServerPlayer player = playerOf(src);
        if (player == null) return 0;
        MonsterStorage storage = MonsterStorage.get(src.m_81377_());
        MonsterInstance m = pick(src, storage.getAll(player.m_20148_()), index);
        if (m == null) return 0;
        // The short form takes a bare path and always places it in the "aldabex" namespace, so
        // "thick_hide" becomes aldabex:thick_hide.
        ResourceLocation id = ResourceLocation.m_135820_("aldabex:" + traitName);
        // A null result from m_135820_ is treated as an invalid id, and the command stops before
        // touching the monster.
        if (id == null) {
            src.m_81352_(Component.m_237113_("Invalid trait id: " + traitName));
            return 0;
        }
        // A refused addition stops here with 0, and storage is left unmarked because nothing
        // changed.
        if (!m.addInheritedTrait(id, rank)) {
            src.m_81352_(Component.m_237113_(
                    "Could not add (no free slot, or an equal/higher rank is already present)"));
            return 0;
        }
        storage.m_77762_();
        src.m_288197_(() -> Component.m_237113_("granted " + MonsterInstance.traitId(id, rank)
                + " -> " + m).m_130940_(ChatFormatting.GREEN), false);
        return 1;
    }

    /** Summon the Nth monster. */
    private static int summon(CommandSourceStack src, int index) {
        ServerPlayer player = playerOf(src);
        if (player == null) return 0;
        MonsterStorage storage = MonsterStorage.get(src.m_81377_());
        MonsterInstance m = pick(src, storage.getAll(player.m_20148_()), index);
        if (m == null) return 0;
        // SummonService signals success with null and failure with a ready-made message, which is
        // forwarded unchanged.
        net.minecraft.network.chat.Component err =
                com.aldabex.summon.SummonService.summon(player, m);
        if (err != null) {
            src.m_81352_(err);
            return 0;
        }
        src.m_288197_(() -> Component.m_237113_("summoned " + m.getDisplayName())
                .m_130940_(ChatFormatting.LIGHT_PURPLE), false);
        return 1;
    }

    /** Recall the summoned monster. */
    private static int recall(CommandSourceStack src) {
        ServerPlayer player = playerOf(src);
        if (player == null) return 0;
        // Same null-means-success contract as summon. The 30s in the reply is fixed text in this
        // message.
        net.minecraft.network.chat.Component err =
                com.aldabex.summon.SummonService.recall(player);
        if (err != null) {
            src.m_81352_(err);
            return 0;
        }
        src.m_288197_(() -> Component.m_237113_("recalled (available again in 30s)")
                .m_130940_(ChatFormatting.GRAY), false);
        return 1;
    }

    // ===== Arena =====

    private static int arenaStart(CommandSourceStack src) {
        ServerPlayer player = playerOf(src);
        if (player == null) return 0;
        // ArenaService returns null on success or an error message, which the Component overload
        // of report turns into 1 or 0.
        return report(src, com.aldabex.arena.ArenaService.start(player));
    }

    private static int arenaForfeit(CommandSourceStack src) {
        ServerPlayer player = playerOf(src);
        if (player == null) return 0;
        // forfeit and decline return nothing here, so both subcommands report 1 whenever a player
        // is present.
        com.aldabex.arena.ArenaService.forfeit(player);
        return 1;
    }

    private static int arenaAccept(CommandSourceStack src) {
        ServerPlayer player = playerOf(src);
        if (player == null) return 0;
        return report(src, com.aldabex.arena.ArenaService.accept(player));
    }

    private static int arenaDecline(CommandSourceStack src) {
        ServerPlayer player = playerOf(src);
        if (player == null) return 0;
        com.aldabex.arena.ArenaService.decline(player);
        return 1;
    }

    /** /qm arena challenge <player> — challenge another player. */
    private static int arenaChallenge(CommandSourceStack src, ServerPlayer target) {
        ServerPlayer player = playerOf(src);
        if (player == null) return 0;
        // The target has already been resolved by Brigadier's entity argument. Any rule about who
        // may be challenged is left to ArenaService.challenge.
        return report(src, com.aldabex.arena.ArenaService.challenge(player, target));
    }

    /**
     * Shared by the arena handlers: null means success (1), otherwise the message is sent as an
     * error (0).
     */
    private static int report(CommandSourceStack src, net.minecraft.network.chat.Component error) {
        if (error == null) return 1;
        src.m_81352_(error);
        return 0;
    }

    /** Dump the summoned monster's running goals/targetGoals — verify that the AI overrides are in place. */
    private static int ai(CommandSourceStack src) {
        ServerPlayer player = playerOf(src);
        if (player == null) return 0;
        net.minecraft.world.entity.Mob mob =
                com.aldabex.summon.SummonService.getActiveEntity(player);
        // Only the entity SummonService holds as active is inspected, so with nothing summoned the
        // command fails with 0.
        if (mob == null) {
            src.m_81352_(Component.m_237113_("Nothing summoned"));
            return 0;
        }
        // Header: entity type and its current target
        src.m_288197_(() -> Component.m_237113_("--- " + mob.m_6095_().m_147048_()
                + "  target=" + (mob.m_5448_() == null
                        ? "none" : mob.m_5448_().m_6095_().m_147048_()) + " ---")
                .m_130940_(ChatFormatting.GOLD), false);
        // The two selectors are printed under the labels "goal" and "target" through the String
        // overload of report.
        report(src, "goal", mob.f_21345_);
        report(src, "target", mob.f_21346_);
        return 1;
    }

    /**
     * Shares its name with the Component overload but is chosen by its three parameters. It only
     * prints and returns nothing.
     */
    private static void report(CommandSourceStack src, String label,
                               net.minecraft.world.entity.ai.goal.GoalSelector selector) {
        List<String> names = new ArrayList<>();
        // Collects the simple class name of each entry's m_26015_() from m_25386_(), in the order
        // that stream yields them.
        selector.m_25386_().forEach(w -> names.add(w.m_26015_().getClass().getSimpleName()));
        // An empty selector prints one dimmed line instead of nothing, so both labels always
        // appear.
        if (names.isEmpty()) {
            src.m_288197_(() -> Component.m_237113_("  " + label + ": (none running)")
                    .m_130940_(ChatFormatting.DARK_GRAY), false);
            return;
        }
        for (String name : names) {
            // Matching uses simple class names only, so any class with one of these names is
            // tagged as aldabex's, whatever its package.
            boolean ours = name.equals("FollowOwnerGoal") || name.equals("FleeGoal")
                    || name.equals("PetMeleeAttackGoal") || name.equals("SpellCastGoal")
                    || name.equals("BehaviorEnforcerGoal") || name.equals("SelfDefenseGoal")
                    || name.equals("OwnerHurtByTargetGoal") || name.equals("OwnerHurtTargetGoal")
                    || name.equals("PartStrikeGoal");
            String line = "  " + label + ": " + name + (ours ? "  <- aldabex" : "");
            src.m_288197_(() -> Component.m_237113_(line)
                    .m_130940_(ours ? ChatFormatting.GREEN : ChatFormatting.GRAY), false);
        }
    }

    /**
     * /qm settrait <index> <trait> [rank]
     *
     * Give a monster a trait. It goes into an inherited slot when possible; if all inherited
     * slots are full, or the trait cannot be added there, it replaces the innate trait.
     * Rank defaults to 0.
     */
    private static int setTrait(CommandSourceStack src, int index, ResourceLocation trait, int rank) {
        ServerPlayer player = playerOf(src);
        if (player == null) return 0;
        // Unlike the short form, the id is validated against Traits.all() before any monster is
        // picked, so an unknown trait fails without touching storage.
        if (!com.aldabex.trait.Traits.all().contains(trait)) {
            src.m_81352_(Component.m_237113_("No such trait: " + trait));
            return 0;
        }
        MonsterStorage storage = MonsterStorage.get(src.m_81377_());
        MonsterInstance m = pick(src, storage.getAll(player.m_20148_()), index);
        if (m == null) return 0;

        // Placement: inherited slots first; with all 4 taken by other traits, overwrite the innate trait
        String where;
        // The innate slot is overwritten right away only when the inherited map is full and the
        // trait is not already one of its keys. For example, with MAX_INHERITED_TRAITS entries
        // none of which is this trait, the trait goes to innate. If the trait is already among
        // them, addInheritedTrait is still tried first.
        if (m.getInheritedTraits().size() >= MonsterInstance.MAX_INHERITED_TRAITS && !m.getInheritedTraits().containsKey(trait)) {
            m.setInnateTrait(trait, rank);
            where = "innate (inherited slots full)";
        } else if (m.addInheritedTrait(trait, rank)) {
            where = "inherited";
        } else {
            // Could not be added as inherited: overwrite the innate trait instead
            m.setInnateTrait(trait, rank);
            where = "innate (already held)";
        }
        // Marked after every branch, because each one changes the monster.
        storage.m_77762_();

        // Apply to the active summon right away
        Mob mob = com.aldabex.summon.SummonService.getActiveEntity(player);
        // If this monster is the summoned one, its attributes are reapplied at once. Otherwise the
        // change takes effect on its next summon.
        if (mob != null && m == storage.getSummoned(player.m_20148_())) {
            TraitAttributes.apply(mob, m);
            com.aldabex.summon.SummonService.refresh(mob, m);
        }

        final String line = trait.m_135815_() + "+" + rank + " -> " + m.getDisplayName()
                + "  [" + where + "]";
        src.m_288197_(() -> Component.m_237113_(line).m_130940_(ChatFormatting.GREEN), false);
        return 1;
    }

    /**
     * /qm ready [index]
     *
     * Clear the cooldown of stored monsters (reported as cooldown, wounds and mana reset).
     * index=0 or omitted → all monsters. Summoned monsters are skipped.
     */
    private static int ready(CommandSourceStack src, int index) {
        ServerPlayer player = playerOf(src);
        if (player == null) return 0;
        MonsterStorage storage = MonsterStorage.get(src.m_81377_());
        List<MonsterInstance> all = storage.getAll(player.m_20148_());
        List<MonsterInstance> targets = new ArrayList<>();
        // Index 0 can only come from the bare "ready" form, because the index argument node starts
        // at 1.
        if (index == 0) {
            targets.addAll(all);
        } else {
            MonsterInstance m = pick(src, all, index);
            if (m == null) return 0;
            targets.add(m);
        }
        int count = 0;
        for (MonsterInstance m : targets) {
            // Summoned monsters are skipped whether they were chosen by index or by the "all"
            // form. The reported count covers only monsters actually reset.
            if (m.getState() == MonsterInstance.State.SUMMONED) {
                continue; // Active summons are skipped
            }
            m.clearCooldown();
            count++;
        }
        // Marked even when no monster was reset. The handler returns 1 even for a count of 0.
        storage.m_77762_();
        final int done = count;
        src.m_288197_(() -> Component.m_237113_(
                done + " ready (cooldown, wounds and mana reset)")
                .m_130940_(ChatFormatting.GREEN), false);
        return 1;
    }

    /**
     * /qm setnature <index> <nature>
     *
     * Reset personality and live-apply it when that monster is the summoned one.
     */
    private static int setNature(CommandSourceStack src, int index, String name) {
        ServerPlayer player = playerOf(src);
        if (player == null) return 0;
        MonsterStorage storage = MonsterStorage.get(src.m_81377_());
        MonsterInstance m = pick(src, storage.getAll(player.m_20148_()), index);
        if (m == null) return 0;
        // The input is upper-cased with Locale.ROOT to match the constant names that NATURE_NAMES
        // lower-cased. The constant's name() is echoed back in the reply.
        Personality nature = Personality.byName(name.toUpperCase(java.util.Locale.ROOT));
        m.setPersonality(nature);
        storage.m_77762_();
        Mob mob = com.aldabex.summon.SummonService.getActiveEntity(player);
        // Only SummonService.refresh is applied to the live entity here. TraitAttributes.apply is
        // not called, unlike in settrait.
        if (mob != null && m == storage.getSummoned(player.m_20148_()))
            com.aldabex.summon.SummonService.refresh(mob, m);
        final String line = m.getDisplayName() + " -> " + nature.name();
        src.m_288197_(() -> Component.m_237113_(line).m_130940_(ChatFormatting.GREEN), false);
        return 1;
    }

    /**
     * /qm cleartraits <index>
     *
     * Clear inherited traits. Innate traits are kept.
     */
    private static int clearTraits(CommandSourceStack src, int index) {
        ServerPlayer player = playerOf(src);
        if (player == null) return 0;
        MonsterStorage storage = MonsterStorage.get(src.m_81377_());
        MonsterInstance m = pick(src, storage.getAll(player.m_20148_()), index);
        if (m == null) return 0;
        // The size is read before clearing so the reply can state how many were removed. The clear
        // acts on the map returned by getInheritedTraits().
        int removed = m.getInheritedTraits().size();
        m.getInheritedTraits().clear();
        storage.m_77762_();

        final String line = "cleared " + removed + " inherited traits (innate kept)";
        src.m_288197_(() -> Component.m_237113_(line).m_130940_(ChatFormatting.GRAY), false);
        return 1;
    }

    /**
     * /qm setlevel <index> <level> — set the monster directly to the given level.
     */
    private static int setLevel(CommandSourceStack src, int index, int level) {
        ServerPlayer player = playerOf(src);
        if (player == null) return 0;
        MonsterStorage storage = MonsterStorage.get(src.m_81377_());
        MonsterInstance m = pick(src, storage.getAll(player.m_20148_()), index);
        if (m == null) return 0;
        // The level is already limited to 1 to 99 by the argument node. No live summon is
        // refreshed here.
        m.setLevel(level);
        storage.m_77762_();
        src.m_288197_(() -> Component.m_237113_("Lv" + level + " -> " + m)
                .m_130940_(ChatFormatting.GREEN), false);
        return 1;
    }

    /**
     * /qm preview <a> <b> — only calculate the result; neither parent is consumed.
     *
     * Shows the outcome of each form but Catalyst, the maturity change and the inheritable traits.
     */
    private static int preview(CommandSourceStack src, int indexA, int indexB) {
        ServerPlayer player = playerOf(src);
        if (player == null) return 0;
        MonsterStorage storage = MonsterStorage.get(src.m_81377_());
        List<MonsterInstance> all = storage.getAll(player.m_20148_());
        MonsterInstance a = pick(src, all, indexA);
        MonsterInstance b = pick(src, all, indexB);
        if (a == null || b == null) return 0;

        // The same validate call gates fuse, so a pair the preview rejects is rejected by fuse
        // with the same reason.
        Component err = FusionService.validate(a, b);
        if (err != null) {
            src.m_81352_(Component.m_237113_("Cannot fuse: ").m_7220_(err));
            return 0;
        }

        src.m_288197_(() -> Component.m_237113_("--- fusion preview ---")
                .m_130940_(ChatFormatting.GOLD), false);
        src.m_288197_(() -> Component.m_237113_("parent A: " + a)
                .m_130940_(ChatFormatting.GRAY), false);
        src.m_288197_(() -> Component.m_237113_("parent B: " + b)
                .m_130940_(ChatFormatting.GRAY), false);

        // Walks every Form constant except CATALYST. The switch's default label "awaken" covers
        // AWAKEN and any other constant not named in it.
        for (FusionService.Form form : FusionService.Form.values()) {
            if (form == FusionService.Form.CATALYST) continue; // needs a boss heart the preview lacks
            String label = switch (form) {
                case PARENT_A -> "parent A form";
                case PARENT_B -> "parent B form";
                case NEW -> "new form";
                default -> "awaken";
            };
            // A non-null reason marks the form unavailable and skips the fuse call for it. Other
            // forms are still shown.
            Component why = FusionService.formUnavailableReason(a, b, form);
            if (why != null) {
                String line = String.format("  %-10s -> unavailable (%s)", label, why.getString());
                src.m_288197_(() -> Component.m_237113_(line).m_130940_(ChatFormatting.DARK_GRAY), false);
                continue;
            }
            // Computed only; nothing is stored
            MonsterInstance c = FusionService.fuse(a, b, form, null, null);
            if (c == null) { // no species resolved, e.g. an empty tier pool
                String none = String.format("  %-10s -> unavailable", label);
                src.m_288197_(() -> Component.m_237113_(none).m_130940_(ChatFormatting.DARK_GRAY), false);
                continue;
            }
            // NEW / AWAKEN species stay hidden in the preview
            boolean hidden = (form == FusionService.Form.NEW) || (form == FusionService.Form.AWAKEN);
            // NEW and AWAKEN results show "???" in place of their species, while their tier and
            // stats are still printed.
            String name = hidden ? "???" : c.getSpecies().m_135815_();
            // HP and ATK are base plus bonus. For example, base 20 HP with a 4.6 bonus prints HP25
            // under %.0f, while ATK keeps one decimal.
            String line = String.format("  %-8s → T%d %s  HP%.0f ATK%.1f",
                    label, c.getTier(), name,
                    c.getBaseStat(MonsterInstance.Stat.HP) + c.getBonusStat(MonsterInstance.Stat.HP),
                    c.getBaseStat(MonsterInstance.Stat.ATK) + c.getBonusStat(MonsterInstance.Stat.ATK));
            src.m_288197_(() -> Component.m_237113_(line).m_130940_(ChatFormatting.AQUA), false);
        }

        // Maturity carried into a NEW-form child and the amount this fusion adds (out of 100)
        int gain = FusionService.gainedAwakening(a, b);
        int childTier = FusionService.resolveTier(a, b, FusionService.Form.NEW);
        int carried = FusionService.carriedAwakening(a, b, childTier);
        String awk = String.format("  maturity: %d -> %d / %d  (+%d, carried at T%d)",
                carried, carried + gain, MonsterInstance.AWAKENING_THRESHOLD, gain, childTier);
        src.m_288197_(() -> Component.m_237113_(awk).m_130940_(ChatFormatting.YELLOW), false);

        // Each candidate trait is formatted with its rank and followed by a space, in the map's
        // own iteration order. An empty map leaves only the label.
        java.util.Map<ResourceLocation, Integer> cand = FusionService.candidateTraits(a, b);
        StringBuilder sb = new StringBuilder("  inheritable: ");
        for (java.util.Map.Entry<ResourceLocation, Integer> e : cand.entrySet()) {
            sb.append(MonsterInstance.formatTrait(e.getKey(), e.getValue()).getString()).append(" ");
        }
        src.m_288197_(() -> Component.m_237113_(sb.toString()).m_130940_(ChatFormatting.LIGHT_PURPLE), false);
        return 1;
    }

    /**
     * /qm fuse <a> <b> <form> — fuse two monsters.
     *
     * Both parents are removed from storage and the child is added.
     * form: a / b keep a parent's species, new picks a new form, awaken awakens into an unseen form.
     */
    private static int fuse(CommandSourceStack src, int indexA, int indexB, String formName) {
        ServerPlayer player = playerOf(src);
        if (player == null) return 0;
        MonsterStorage storage = MonsterStorage.get(src.m_81377_());
        List<MonsterInstance> all = storage.getAll(player.m_20148_());
        MonsterInstance a = pick(src, all, indexA);
        MonsterInstance b = pick(src, all, indexB);
        if (a == null || b == null) return 0;

        Component err = FusionService.validate(a, b);
        if (err != null) {
            src.m_81352_(Component.m_237113_("Cannot fuse: ").m_7220_(err));
            return 0;
        }

        // Accepts exactly the four suggested words in any case. Anything else maps to null and is
        // rejected just below.
        FusionService.Form form = switch (formName.toLowerCase()) {
            case "a" -> FusionService.Form.PARENT_A;
            case "b" -> FusionService.Form.PARENT_B;
            case "new" -> FusionService.Form.NEW;
            case "awaken" -> FusionService.Form.AWAKEN;
            default -> null;
        };
        if (form == null) {
            src.m_81352_(Component.m_237113_("form must be one of: a / b / new / awaken"));
            return 0;
        }
        // Checked after validate, so a pair that cannot fuse at all reports that first, and only a
        // valid pair gets a per-form reason.
        Component why = FusionService.formUnavailableReason(a, b, form);
        if (why != null) {
            src.m_81352_(Component.m_237113_("Form unavailable: ").m_7220_(why));
            return 0;
        }

        // A null child ends the command before either parent is removed, so a failed fusion leaves
        // storage unchanged.
        MonsterInstance child = FusionService.fuse(a, b, form, null, null);
        if (child == null) {
            src.m_81352_(Component.m_237113_("Fusion failed"));
            return 0;
        }

        // Remove both parents and add the child
        storage.remove(player.m_20148_(), a.getUuid());
        // Both parents are removed by uuid, so the second removal is unaffected by the first one
        // shifting positions. The child is added only after both removals.
        storage.remove(player.m_20148_(), b.getUuid());
        storage.add(player.m_20148_(), child);
        // Record the child in the bestiary
        com.aldabex.bestiary.BestiaryHandler.recordFusion(player, child);

        if (form == FusionService.Form.AWAKEN) {
            src.m_288197_(() -> Component.m_237113_("awakened into a form you have never seen")
                    .m_130940_(ChatFormatting.GOLD), false);
        }
        src.m_288197_(() -> Component.m_237113_("fusion complete: " + child)
                .m_130940_(ChatFormatting.LIGHT_PURPLE), false);
        // Shows the child's generation and the level FusionService requires for the child's tier.
        src.m_288197_(() -> Component.m_237113_(String.format(
                "  generation %d / fusion requires Lv%d",
                child.getGeneration(), FusionService.requiredLevel(child.getTier())))
                .m_130940_(ChatFormatting.GRAY), false);
        return 1;
    }

    private static int clear(CommandSourceStack src) {
        ServerPlayer player;
        try { player = src.m_81375_(); } catch (Exception e) {
            src.m_81352_(Component.m_237113_("Run this as a player")); return 0;
        }
        MonsterStorage storage = MonsterStorage.get(src.m_81377_());
        // The count is taken before clearing, so the reply and the return value give how many
        // monsters were removed. The return is 0 when the player had none, even though "0 removed"
        // is still printed.
        int count = storage.count(player.m_20148_());
        storage.clear(player.m_20148_());
        src.m_288197_(() -> Component.m_237113_(count + " removed")
                .m_130940_(ChatFormatting.RED), false);
        return count;
    }
}
